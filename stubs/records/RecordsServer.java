// Stand-in for the game's records server: GN_GET.php, GN_INS.php and GN_UPD.php under /php/, on the
// JDK's own HTTP server, keeping each player's CPU records in memory while it runs. It listens on
// 127.0.0.1: java -cp target/classes records.RecordsServer PORT
package records;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordsServer {
	static final String[] FIELDS = {"PJ_CPU", "PG_CPU", "PP_CPU", "MJ_CPU", "MG_CPU", "MP_CPU", "MejM_CPU", "PerM_CPU"};
	private final Map<String, long[]> records = new ConcurrentHashMap<>();
	private final HttpServer server;

	public RecordsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/php/GN_GET.php", x -> answer(x, get(form(x).get("username"))));
		server.createContext("/php/GN_INS.php", x -> answer(x, put(form(x), false)));
		server.createContext("/php/GN_UPD.php", x -> answer(x, put(form(x), true)));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		RecordsServer s = new RecordsServer(Integer.parseInt(args[0]));
		System.out.println("Records server on http://127.0.0.1:" + s.port() + "/php/");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** GN_GET: the player's record as one line of JSON, or "" for a player it doesn't hold. */
	public String get(String username) {
		long[] r = username == null ? null : records.get(username);
		if (r == null) return "";
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < FIELDS.length; i++) json.append(i > 0 ? "," : "").append('"').append(FIELDS[i]).append("\":").append(r[i]);
		return json.append('}').toString();
	}

	/** GN_INS (a new player) and GN_UPD (a held one): "1" when stored, else "0". */
	public synchronized String put(Map<String, String> form, boolean update) {
		String username = form.get("username");
		if (username == null || records.containsKey(username) != update) return "0";
		long[] r = new long[FIELDS.length];
		try {
			for (int i = 0; i < FIELDS.length; i++) r[i] = Long.parseLong(form.get(FIELDS[i]));
		} catch (NumberFormatException e) {
			return "0";
		}
		records.put(username, r);
		return "1";
	}

	private static Map<String, String> form(HttpExchange x) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange x, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}
}
