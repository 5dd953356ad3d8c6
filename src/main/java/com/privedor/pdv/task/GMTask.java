/*
 * Base type for Callable tasks that GMTaskExecutor.execute runs with a timeout.
 */
package com.privedor.pdv.task;

import java.util.concurrent.Callable;

public abstract class GMTask implements Callable<GMTaskResponse>{

    public GMTask() {}
     
}
