package com.privedor.pdv.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//Download de um arquivo por GET
public class HttpDownload {

	private HttpURLConnection connection;
	private String fileName;

	//abre a conexao; qualquer resposta diferente de 200 e erro
	public void downloadFile(String url) throws IOException {
		System.out.println("HttpDownload.downloadFile: " + url);
		URL link = new URL(url);
		connection = (HttpURLConnection)link.openConnection();
		connection.setRequestMethod("GET");
		int responseCode = connection.getResponseCode();
		if(responseCode != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HttpDownload: resposta " + responseCode + " de " + url);
		}
		
		//nome do arquivo: filename do Content-Disposition, senao o ultimo trecho do caminho da URL
		String disposition = connection.getHeaderField("Content-Disposition");
		int index = disposition == null ? -1 : disposition.indexOf("filename=");
		if(index >= 0) {
			fileName = disposition.substring(index + 9).split(";")[0].replace("\"", "").trim();
		}
		else {
			fileName = link.getPath().substring(link.getPath().lastIndexOf('/') + 1);
		}
	}

	public String getFileName() {
		return fileName;
	}

	public long getContentLength() {
		return connection.getContentLengthLong();
	}

	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	public void disconnect() {
		connection.disconnect();
	}

}
