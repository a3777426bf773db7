/*
 * A stand-in for the Kite Connect API server, for runs and tests on this machine. Orders are
 * kept in memory; one priced over 20% away from its last price in QUOTES_FILE is REJECTED.
 */
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;

/**
 * One synchronized handler serves last prices (re-read from the quotes file on each request), the
 * order list, and order placement or modification.
 */
public class KiteServer {

	static Path quotesFile;
	static List<Map<String, String>> orders = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		quotesFile = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", KiteServer::handle);
		server.start();
	}

	/**
	 * Unlike Kite Connect, the HTTP method and the Authorization header are never checked.
	 */
	static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> quotes = new HashMap<>();
		for (String line : Files.readAllLines(quotesFile)) {
			quotes.put(line.replaceAll("=[^=]*$", ""), line.replaceAll(".*=", ""));
		}
		Map<String, String> sent = new LinkedHashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
			sent.put(URLDecoder.decode(pair.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), "UTF-8"));
		}
		StringJoiner data = new StringJoiner(",", "{", "}");
		if (path.equals("/quote/ltp")) {
			for (String i : URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8").split("&?i=")) {
				if (quotes.containsKey(i)) {
					data.add("\"" + i + "\":{\"last_price\":" + quotes.get(i) + "}");
				}
			}
		} else if (path.equals("/orders")) {
			data = new StringJoiner(",", "[", "]");
			for (Map<String, String> order : orders) {
				StringJoiner json = new StringJoiner("\",\"", "{\"", "\"}");
				order.forEach((key, value) -> json.add(key + "\":\"" + value));
				data.add(json.toString());
			}
		} else {
			String orderId = path.equals("/orders/regular") ? "" + (orders.size() + 1) : path.replace("/orders/regular/", "");
			if (path.equals("/orders/regular")) {
				String last = quotes.get(sent.get("exchange") + ":" + sent.get("tradingsymbol"));
				boolean inBand = last != null && Math.abs(Double.valueOf(sent.get("price")) / Double.valueOf(last) - 1) <= 0.2;
				sent.put("status", inBand ? "OPEN" : "REJECTED");
				sent.put("status_message", inBand ? "" : "Price outside the band");
				sent.put("order_id", orderId);
				orders.add(sent);
			} else if (orders.stream().noneMatch(o -> o.get("order_id").equals(orderId) && o.get("status").equals("OPEN"))) {
				reply(exchange, 400, "{\"status\":\"error\",\"error_type\":\"OrderException\",\"message\":\"Order is not open\"}");
				return;
			} else {
				// A DELETE only merges fields here and the order stays OPEN, whereas Kite Connect
				// would cancel it.
				orders.get(Integer.valueOf(orderId) - 1).putAll(sent);
			}
			data.add("\"order_id\":\"" + orderId + "\"");
		}
		reply(exchange, 200, "{\"status\":\"success\",\"data\":" + data + "}");
	}

	static void reply(HttpExchange exchange, int code, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, json.length());
		exchange.getResponseBody().write(json.getBytes());
		exchange.close();
	}
}
