/*
 * Points pdv.ws.uri at a port that has nothing listening and checks the fallbacks. The version
 * call gives 0 and no download starts. A slow task gets a timeout error. The company id is read
 * from lib/config/empresa.txt.
 */
package com.privedor.pdv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.privedor.pdv.task.ConnectionTaskOld;
import com.privedor.pdv.task.GMTask;
import com.privedor.pdv.task.GMTaskExecutor;
import com.privedor.pdv.task.GMTaskResponse;
import com.privedor.pdv.util.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

//Nenhum servidor escutando no endereco do servico
public class SemServidorTest {

	@BeforeClass
	public static void semServidor() throws Exception {
		// The socket closes at the end of this block, so nothing listens on that port afterwards.
		try(ServerSocket livre = new ServerSocket(0)) {
			System.setProperty("pdv.ws.uri", "http://localhost:" + livre.getLocalPort() + "/VendasServico");
		}
	}

	@Test
	public void semVersaoNaoBaixaNada() throws Exception {
		// With no server the version call is expected to give 0 instead of throwing.
		assertEquals(0, GMTaskExecutor.execute(new ConnectionTaskOld(), 10, TimeUnit.SECONDS).getResponse());
		AutoUpdater frame = new AutoUpdater();
		frame.atualizar();
		assertEquals("Não foi possível verificar a versão do PDV", frame.status.getText());
		// Version 0 makes atualizar return before any MD5 request or download.
		assertNull(frame.task);
	}

	@Test
	public void tarefaAlemDoLimiteTerminaEmTimeout() {
		GMTask lenta = new GMTask() {
			@Override
			public GMTaskResponse<Integer> call() throws Exception {
				// Sleeps far past the 100 ms limit, so the executor gives up first.
				Thread.sleep(5000);
				return new GMTaskResponse<Integer>(1);
			}
		};
		// The executor is expected to throw with the message task.timeout.
		assertEquals("task.timeout", assertThrows(Exception.class, () -> GMTaskExecutor.execute(lenta, 100, TimeUnit.MILLISECONDS)).getMessage());
	}

	@Test
	public void empresaDeLibConfigEmpresaTxt() throws Exception {
		File config = new File("lib/config/empresa.txt");
		// With no file the id is expected to be 0.
		config.delete();
		assertEquals(0, Utils.getEmpId());
		config.getParentFile().mkdirs();
		try {
			Files.writeString(config.toPath(), "12\n3\n");
			assertEquals(123, Utils.getEmpId());
			Files.writeString(config.toPath(), "abc");
			assertEquals(0, Utils.getEmpId());
		}
		finally {
			// Deleted even on failure, so later runs start without the file.
			config.delete();
		}
	}

}
