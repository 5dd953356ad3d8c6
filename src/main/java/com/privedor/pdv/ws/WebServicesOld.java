/*
 * Client for an HTTP query service whose base address comes from the system property pdv.ws.uri,
 * with a default. Each query sends an op code and its parameters as a GET query string through
 * executeRequest, which returns the body text, or null when an exception occurs. Callers map null,
 * blank, [invalid_request] or text containing Exception to a fallback of 0 or null.
 * getFileDownloadUrl builds an address without sending a request.
 */
package com.privedor.pdv.ws;

import com.privedor.pdv.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class WebServicesOld {
	
	/**
	 * Read once when the class loads, so changing the property later does not affect requests.
	 */
	private static final String uri = System.getProperty("pdv.ws.uri", "https://app.vendas.example/VendasServico");
	
	//Consultar versao do PDV
	public static int getPdvVersaoAtual(int empId) {
		System.out.println("WebServicesOld.getPdvVersaoAtual: " + empId);
		String params = "op=201&emp_idf=" + empId;
		String result = executeRequest(params);
		if(result == null || result.trim().equals("") || result.trim().equals("[invalid_request]") || result.trim().contains("Exception")) {
			return 0;
		}
		else {
			//resposta que nao e numero (ex.: pagina de erro) tambem e invalida
			try {
				// Trimmed first because executeRequest appends a newline after every line, e.g. a
				// body of 42 arrives as 42 followed by a newline.
				return Integer.parseInt(result.trim());
			}
			catch (NumberFormatException ex) {
				return 0;
			}
		}
	}
		
	//consultar MD5 do arquivo
	public static synchronized String getFileMD5(String file, int version) {
		System.out.println("WebServicesOld.getFileMD5: " + file + " | " + version);
		String params = "op=997&file=" + file + "&version=" + version;
		String result = executeRequest(params);
		if(result == null || result.trim().equals("") || result.trim().equals("[invalid_request]") || result.trim().contains("Exception")) {
			return null;
		}
		else {
			return result.trim();
		}
	}	
	
	//endereco de download do arquivo da versao
	public static String getFileDownloadUrl(String file, int version) {
		return uri + "?op=998&file=" + file + "&version=" + version;
	}
	
	private static String executeRequest(String params) {
		
		System.out.println("executeRequest:" + params);
		
		StringBuilder response = new StringBuilder();
		
		try {
			
			URL url  = new URL(uri + "?" + params);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestProperty("Accept-Charset", "UTF-8");		
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Connecting and reading may each take up to 3 seconds; a SocketTimeoutException then
			// ends the request with null.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			
			// Only a 200 body is kept; for any other status the error body is read and dropped,
			// and an empty string is returned, which callers treat as invalid.
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamReader in = new InputStreamReader(connection.getInputStream());
				BufferedReader buff = new BufferedReader(in);
				String line;
				do {
					line = buff.readLine();
					if(line != null){
						response.append(line);
						response.append("\n");
					}
				} while (line != null);
			}
			else {
				//descarta o corpo da resposta de erro
				InputStreamReader in = new InputStreamReader(connection.getErrorStream());
				BufferedReader buff = new BufferedReader(in);
				String line;
				do {
					line = buff.readLine();
				} while (line != null);
			}
		}
		catch (UnknownHostException ex) {
			Utils.print(Utils.getStackTrace(ex));
			return null;
		}
		catch (SocketTimeoutException ex) {
			Utils.print(Utils.getStackTrace(ex));
			return null;
		}
		catch (Exception ex) {
			Utils.print(Utils.getStackTrace(ex));
			return null;
		}
		
		System.out.println("executeRequest:" + response.toString());
		return response.toString();
	}
	
}
