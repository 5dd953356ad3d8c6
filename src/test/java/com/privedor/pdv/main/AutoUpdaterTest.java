/*
 * Runs AutoUpdater and DownloadTask end to end against a VendasServico HTTP server. The server is
 * started once on a free port and serves stubs/versoes, whose highest version the tests expect to
 * be 3. Tests start a download, poll the window until Cancel is disabled, then compare the saved
 * bytes with the server's file. The first test writes the real lib/PDV.jar in the working
 * directory; the others use a temporary folder.
 */
package com.privedor.pdv.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privedor.pdv.download.DownloadTask;
import com.privedor.pdv.task.ConnectionTaskHttpURLConnection;
import com.privedor.pdv.task.GMTaskExecutor;
import com.privedor.pdv.ws.WebServicesOld;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.VendasServico;

//Contra o servico substituto (stubs/VendasServico.java), servindo stubs/versoes
public class AutoUpdaterTest {

	/**
	 * Every downloaded copy is compared byte for byte with this file.
	 */
	private static final File servidor = new File("stubs/versoes/3/PDV.jar");

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@BeforeClass
	public static void iniciarServidor() throws Exception {
		int porta;
		// Binding to port 0 picks a free port; it is only held until the socket closes.
		try(ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		VendasServico.main(new String[] {String.valueOf(porta), "stubs/versoes"});
		// The tests rely on the service calls taking their base address from this property.
		System.setProperty("pdv.ws.uri", "http://localhost:" + porta + "/VendasServico");
	}

	//espera o fim do download: a janela desabilita o botao cancelar
	static String esperar(AutoUpdater frame) throws InterruptedException {
		// At most 200 waits of 50 ms, about 10 s. The method returns whatever status is shown
		// then, finished or not.
		for(int i = 0; i < 200 && frame.cancelar.isEnabled(); i++) {
			Thread.sleep(50);
		}
		return frame.status.getText();
	}

	@Test
	public void baixaAVersaoAtualEDepoisDizQueEstaAtualizado() throws Exception {
		// With no local jar confereMd5 fails, so the first run must download.
		new File("lib/PDV.jar").delete();
		AutoUpdater frame = new AutoUpdater();
		frame.atualizar();
		assertEquals("Atualização concluída", esperar(frame));
		// The progress listener must have received 100 before the task finished.
		assertEquals(100, frame.progresso.getValue());
		assertArrayEquals(Files.readAllBytes(servidor.toPath()), Files.readAllBytes(new File("lib/PDV.jar").toPath()));

		AutoUpdater segunda = new AutoUpdater();
		segunda.atualizar();
		assertEquals("PDV atualizado (versão 3)", segunda.status.getText());
		// The MD5 now matches, so the second window never creates a DownloadTask.
		assertNull(segunda.task);
	}

	@Test
	public void versaoAtualEMd5DoServidor() throws Exception {
		assertEquals(3, GMTaskExecutor.execute(new ConnectionTaskHttpURLConnection(), 10, TimeUnit.SECONDS).getResponse());
		//md5sum stubs/versoes/3/PDV.jar
		assertEquals("1945b710c4f1f8919fa54aec4f81ef62", WebServicesOld.getFileMD5("PDV.jar", 3));
		assertNull(WebServicesOld.getFileMD5("Outro.jar", 3));
	}

	@Test
	public void downloadSemNomeUsaONomeDoServidor() throws Exception {
		AutoUpdater frame = new AutoUpdater();
		// The file name is null, so the test expects the name from the Content-Disposition header,
		// which the server sets to PDV.jar.
		new DownloadTask(frame, WebServicesOld.getFileDownloadUrl("PDV.jar", 3), pasta.getRoot().getPath(), null).execute();
		//a janela nao esperava este arquivo (nenhuma versao verificada), mas o download terminou
		assertTrue(esperar(frame).startsWith("Arquivo inválido"));
		assertArrayEquals(Files.readAllBytes(servidor.toPath()), Files.readAllBytes(new File(pasta.getRoot(), "PDV.jar").toPath()));
	}

	@Test
	public void downloadSemTamanhoBaixaOArquivoInteiro() throws Exception {
		// 10000 zero bytes; only their full arrival matters.
		byte[] conteudo = new byte[10000];
		HttpServer semTamanho = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		semTamanho.createContext("/PDV.jar", exchange -> {
			//tamanho 0: corpo em partes (chunked), sem Content-Length
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(conteudo);
			exchange.close();
		});
		semTamanho.start();
		AutoUpdater frame = new AutoUpdater();
		// This server sends no Content-Disposition, so the expected name comes from the last
		// segment of the URL path.
		new DownloadTask(frame, "http://localhost:" + semTamanho.getAddress().getPort() + "/PDV.jar", pasta.getRoot().getPath(), null).execute();
		// The status is not checked; waiting only lets the download end before the server stops.
		esperar(frame);
		semTamanho.stop(0);
		assertArrayEquals(conteudo, Files.readAllBytes(new File(pasta.getRoot(), "PDV.jar").toPath()));
	}

	@Test
	public void downloadComErroTerminaCancelado() throws Exception {
		AutoUpdater frame = new AutoUpdater();
		// Version 99 has no folder, so the server answers 404, and the window should show the
		// cancelled status.
		new DownloadTask(frame, WebServicesOld.getFileDownloadUrl("PDV.jar", 99), pasta.getRoot().getPath(), null).execute();
		assertEquals("Atualização cancelada", esperar(frame));
		// An empty folder shows that no partial file was left behind.
		assertEquals(0, pasta.getRoot().list().length);
	}

}
