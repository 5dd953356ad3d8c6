// Substituto (stand-in) do servico de vendas (VendasServico), que nao pode ser usado aqui: responde as chamadas
// do atualizador (op=201, 997 e 998) a partir de uma pasta <pasta>/<versao>/<arquivo>.
// Uso: java stubs/VendasServico.java [porta] [pasta]   (padrao: 8080 stubs/versoes)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.stream.Stream;

public class VendasServico {

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File pasta = new File(args.length > 1 ? args[1] : "stubs/versoes");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		server.createContext("/VendasServico", exchange -> {
			try {
				responder(exchange, pasta);
			}
			catch (Exception ex) {
				throw new IOException(ex);
			}
		});
		server.start();
		System.out.println("VendasServico: http://localhost:" + porta + "/VendasServico servindo " + pasta);
	}

	private static void responder(HttpExchange exchange, File pasta) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println("VendasServico: " + query);
		Map<String, String> params = new HashMap<>();
		for(String par : query == null ? new String[0] : query.split("&")) {
			String[] nomeValor = par.split("=", 2);
			params.put(nomeValor[0], nomeValor.length > 1 ? URLDecoder.decode(nomeValor[1], StandardCharsets.UTF_8) : "");
		}
		String op = params.getOrDefault("op", "");
		String file = params.getOrDefault("file", "");
		File arquivo = new File(new File(pasta, params.getOrDefault("version", "")), file);
		
		int codigo = 200;
		byte[] corpo = "[invalid_request]".getBytes(StandardCharsets.UTF_8);
		if(op.equals("201") && params.getOrDefault("emp_idf", "").matches("\\d+")) {
			//maior pasta de versao presente
			int maior = Stream.of(pasta.list()).filter(n -> n.matches("\\d+") && new File(pasta, n).isDirectory())
					.mapToInt(Integer::parseInt).max().orElse(0);
			if(maior > 0) {
				corpo = String.valueOf(maior).getBytes(StandardCharsets.UTF_8);
			}
		}
		else if(op.equals("997") && arquivo.isFile()) {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(arquivo.toPath()));
			corpo = HexFormat.of().formatHex(md5).getBytes(StandardCharsets.UTF_8);
		}
		else if(op.equals("998")) {
			if(arquivo.isFile()) {
				corpo = Files.readAllBytes(arquivo.toPath());
				exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file + "\"");
			}
			else {
				codigo = 404;
			}
		}
		//Content-Length vem do tamanho do corpo
		exchange.sendResponseHeaders(codigo, corpo.length);
		exchange.getResponseBody().write(corpo);
		exchange.close();
	}

}
