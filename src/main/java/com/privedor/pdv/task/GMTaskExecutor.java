/*
 * Runs one GMTask on a new single-thread executor and waits at most the given time for its
 * GMTaskResponse. On timeout, interruption or task failure the task is cancelled and a new
 * Exception is thrown. The executor is shut down on every path, including success.
 */
package com.privedor.pdv.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GMTaskExecutor {
	
	@SuppressWarnings("rawtypes")
	public static GMTaskResponse execute(GMTask task, Integer time, TimeUnit unit) throws Exception {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<GMTaskResponse> future = executor.submit(task);
		try {
		    System.out.println("Started...");
		    GMTaskResponse response = future.get(time, unit);
		    System.out.println("Finished!");
		    return response;
		} catch (TimeoutException | InterruptedException | ExecutionException ex) {
		    // cancel(true) asks for the running task thread to be interrupted.
		    future.cancel(true);
		    System.out.println("Terminated!");
		    //falha da propria tarefa segue com a sua causa; o resto e timeout
		    throw ex instanceof ExecutionException ? new Exception(ex.getCause()) : new Exception("task.timeout");
		} finally {
			executor.shutdownNow();
		}
	}
	
}
