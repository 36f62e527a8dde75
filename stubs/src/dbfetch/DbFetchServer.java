/*
 * Stand-in for the EBI dbfetch service, which no run or test may reach: a small HTTP server on
 * loopback that answers the app's query (db, id, format=fasta, style=raw, separated by ';') from
 * a FASTA file of made-up entries. An unknown id gets a plain error line, which is not FASTA.
 *
 * Start: java -cp target/classes dbfetch.DbFetchServer [port] [fasta file]
 */
package dbfetch;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class DbFetchServer {
	// The databases the app asks for, and the first header field of their entries
	private static final Map<String, String> SOURCES = new HashMap<String, String>();
	static {
		SOURCES.put("refseqp", "ref");
		SOURCES.put("uniprotkb", "sp");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/dbfetch.fasta"));
		System.out.println("Run the app with -Dmixedit.dbfetch=http://127.0.0.1:" + server.getAddress().getPort() + "/dbfetch");
	}

	/** Serves the entries of fasta at http://127.0.0.1:port/dbfetch; port 0 takes a free one. */
	public static HttpServer start(int port, Path fasta) throws IOException {
		final String entries = new String(Files.readAllBytes(fasta), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/dbfetch", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getQuery();
			for (String pair : (raw == null ? "" : raw).split("[;&]")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
			String entry = find(entries, SOURCES.get(query.get("db")), query.get("id"));
			byte[] body = (entry != null ? entry : "ERROR 12 No entries found.\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	// The entry whose header is source|id or source|id.version, or a plain RefSeq id, or null
	private static String find(String entries, String source, String id) {
		if (source == null || id == null) return null;
		for (String entry : entries.split("(?m)^(?=>)")) {
			String[] fields = entry.substring(1).split("\\|");
			if (fields.length < 3) fields = new String[] {"ref", entry.substring(1).split(" ")[0]};
			if (fields[0].equals(source)
					&& (fields[1].equalsIgnoreCase(id) || fields[1].toUpperCase().startsWith(id.toUpperCase() + ".")))
				return entry;
		}
		return null;
	}
}
