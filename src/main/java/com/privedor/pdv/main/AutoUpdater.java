/*
 * Runs the PDV update in a Swing window. atualizar asks the service for the current version and
 * that version's MD5, and starts a DownloadTask into lib only when lib/PDV.jar is missing,
 * unreadable or has a different MD5. The task's "progress" property drives the bar. The window
 * expects the task to finish through updateComplete or updateCanceled, which disable Cancel.
 * md5Servidor is shared by the check before the download and the check after it.
 */
package com.privedor.pdv.main;

import com.privedor.pdv.download.DownloadTask;
import com.privedor.pdv.task.ConnectionTaskHttpURLConnection;
import com.privedor.pdv.task.GMTaskExecutor;
import com.privedor.pdv.ws.WebServicesOld;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

//Janela de atualizacao do PDV: verifica a versao, baixa o lib/PDV.jar e confere o MD5
public class AutoUpdater extends JFrame {

	/**
	 * Relative path, so the jar goes to lib/PDV.jar under the working directory.
	 */
	private static final String pasta = "lib";
	private static final String arquivo = "PDV.jar";

	final JLabel status = new JLabel("Verificando versão do PDV...");
	final JProgressBar progresso = new JProgressBar(0, 100);
	final JButton cancelar = new JButton("Cancelar");
	/**
	 * Stays null when no download starts; the tests rely on this.
	 */
	DownloadTask task;
	/**
	 * Null when the service gave no MD5, and then no comparison ever matches.
	 */
	private String md5Servidor;

	public AutoUpdater() {
		super("Atualizador do PDV");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		progresso.setStringPainted(true);
		cancelar.addActionListener(e -> {
			if(task != null) {
				task.cancel(true);
			}
		});
		add(status, BorderLayout.NORTH);
		add(progresso, BorderLayout.CENTER);
		add(cancelar, BorderLayout.SOUTH);
		setSize(400, 120);
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {
		AutoUpdater frame = new AutoUpdater();
		frame.setVisible(true);
		frame.atualizar();
	}

	//versao atual no servidor; baixa o PDV quando o MD5 local for diferente
	void atualizar() {
		// 0 means no version. It stays 0 when the call throws or times out, and when it returns
		// null, because unboxing null throws inside the try.
		int versao = 0;
		try {
			versao = (Integer)GMTaskExecutor.execute(new ConnectionTaskHttpURLConnection(), 10, TimeUnit.SECONDS).getResponse();
		}
		catch (Exception ex) {
			System.out.println("AutoUpdater: " + ex.getMessage());
		}
		if(versao == 0) {
			status.setText("Não foi possível verificar a versão do PDV");
			return;
		}
		
		md5Servidor = WebServicesOld.getFileMD5(arquivo, versao);
		if(confereMd5()) {
			status.setText("PDV atualizado (versão " + versao + ")");
			return;
		}
		
		status.setText("Baixando versão " + versao + " do PDV...");
		// Creates lib on a first install so the task has somewhere to write.
		new File(pasta).mkdirs();
		task = new DownloadTask(this, WebServicesOld.getFileDownloadUrl(arquivo, versao), pasta, arquivo);
		task.addPropertyChangeListener(e -> {
			if("progress".equals(e.getPropertyName())) {
				progresso.setValue((Integer)e.getNewValue());
			}
		});
		task.execute();
	}

	//confere o MD5 do arquivo baixado com o do servidor
	public void updateComplete() {
		// The digest is recomputed from disk, so a corrupted or truncated file is reported as
		// invalid.
		if(confereMd5()) {
			status.setText("Atualização concluída");
		}
		else {
			status.setText("Arquivo inválido: o MD5 não confere com o do servidor");
		}
		// A disabled button marks the end of the update; the tests poll it.
		cancelar.setEnabled(false);
	}

	public void updateCanceled() {
		status.setText("Atualização cancelada");
		cancelar.setEnabled(false);
	}

	//o MD5 do lib/PDV.jar (hex, minusculo) confere com o do servidor
	private boolean confereMd5() {
		try {
			byte[] local = Files.readAllBytes(new File(pasta, arquivo).toPath());
			// HexFormat.of() gives lowercase hex, and equals is case-sensitive.
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(local)).equals(md5Servidor);
		}
		catch (Exception ex) {
			// A missing or unreadable file counts as a mismatch, which leads to a download.
			return false;
		}
	}

}
