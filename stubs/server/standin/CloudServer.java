/*
 * Stand-in for the app's cloud, on 127.0.0.1: the Azure Mobile Services backend (tables of JSON
 * rows and push registrations, behind the application key) and HERE's route matching. Started by
 * the tests and by the README's start with a port, an application key and optionally a JSON file
 * of rows ({"table": [rows]}), what a tenant's admin set up.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
	private static final Pattern CONDITION = Pattern.compile("(\\S+) eq '((?:[^']|'')*)'");
	/**
	 * Reads only trkpt elements written with lat before lon and time as the first child; a point
	 * with ele before time, the order GPX sets, is skipped, where HERE reads standard GPX.
	 */
	private static final Pattern TRACK_POINT = Pattern.compile("<trkpt lat=\"([^\"]+)\" lon=\"([^\"]+)\"><time>([^<]*)</time>");

	private final HttpServer http;
	private final String applicationKey;
	private final Map<String, Map<String, JsonObject>> tables = new HashMap<String, Map<String, JsonObject>>();
	private final List<JsonObject> registrations = new ArrayList<JsonObject>();
	private long version;

	public CloudServer(int port, String applicationKey, String rowsFile) throws IOException {
		this.applicationKey = applicationKey;
		if (rowsFile != null) {
			JsonObject tenant = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(rowsFile)), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> table : tenant.entrySet()) {
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					insert(table.getKey(), row.getAsJsonObject());
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public CloudServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized List<JsonObject> rows(String table) {
		return new ArrayList<JsonObject>(table(table).values());
	}

	public synchronized List<JsonObject> registrations() {
		return new ArrayList<JsonObject>(registrations);
	}

	private Map<String, JsonObject> table(String name) {
		if (!tables.containsKey(name)) {
			tables.put(name, new LinkedHashMap<String, JsonObject>());
		}
		return tables.get(name);
	}

	private synchronized JsonObject insert(String table, JsonObject row) {
		if (!row.has("id")) {
			row.addProperty("id", UUID.randomUUID().toString());
		}
		row.addProperty("__version", String.valueOf(++version));
		table(table).put(row.get("id").getAsString(), row);
		return row;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/2/matchroute.json")) {
				matchRoute(exchange);
			} else if (!applicationKey.equals(exchange.getRequestHeaders().getFirst("X-ZUMO-APPLICATION"))) {
				send(exchange, 401, null);
			} else if (path.equals("/push/registrations")) {
				synchronized (this) {
					registrations.add(body(exchange));
				}
				send(exchange, 201, null);
			} else if (path.startsWith("/tables/")) {
				String[] parts = path.substring("/tables/".length()).split("/", 2);
				tableRequest(exchange, parts[0], parts.length > 1 ? parts[1] : null);
			} else {
				send(exchange, 404, null);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, null);
		}
	}

	private void tableRequest(HttpExchange exchange, String name, String id) throws IOException {
		String method = exchange.getRequestMethod();
		if (method.equals("POST")) {
			// A POST with an id already in the table replaces that row here; the service answers a
			// duplicate id with a conflict.
			send(exchange, 201, insert(name, body(exchange)));
			return;
		}
		JsonObject requested = method.equals("PUT") ? body(exchange) : null;
		synchronized (this) {
			JsonObject row = id == null ? null : table(name).get(id);
			String expected = exchange.getRequestHeaders().getFirst("If-Match");
			if (method.equals("GET") && id == null) {
				send(exchange, 200, select(name, exchange.getRequestURI().getRawQuery()));
			} else if (row == null) {
				send(exchange, 404, null);
			} else if (expected != null && !expected.equals(row.get("__version").getAsString())) {
				send(exchange, 412, row);
			} else if (method.equals("PUT")) {
				for (Map.Entry<String, JsonElement> field : requested.entrySet()) {
					row.add(field.getKey(), field.getValue());
				}
				row.addProperty("id", id);
				row.addProperty("__version", String.valueOf(++version));
				send(exchange, 200, row);
			} else if (method.equals("DELETE")) {
				table(name).remove(id);
				send(exchange, 204, null);
			} else {
				send(exchange, 200, row);
			}
		}
	}

	/** $filter holds "field eq 'value'" conditions joined by "and"; values match as text. */
	private JsonArray select(String name, String rawQuery) {
		Map<String, String> conditions = new HashMap<String, String>();
		String filter = parameters(rawQuery).get("$filter");
		// Only eq conditions are read, and all must hold; any other operator, or an or between
		// conditions, is ignored, where the service evaluates the whole OData filter.
		Matcher matcher = CONDITION.matcher(filter == null ? "" : filter);
		while (matcher.find()) {
			conditions.put(matcher.group(1), matcher.group(2).replace("''", "'"));
		}
		// All matching rows come back in one response, where the service pages results.
		JsonArray rows = new JsonArray();
		for (JsonObject row : table(name).values()) {
			boolean matches = true;
			for (Map.Entry<String, String> condition : conditions.entrySet()) {
				JsonElement value = row.get(condition.getKey());
				matches &= value != null && !value.isJsonNull() && value.getAsString().equals(condition.getValue());
			}
			if (matches) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * HERE route matching: each trace point is matched to itself, and each pair of consecutive
	 * points makes a route link with its great-circle length in metres. Link ids count from
	 * 100000001, as road link ids are large numbers.
	 */
	private void matchRoute(HttpExchange exchange) throws IOException {
		Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
		// Any non-empty app_id and app_code pass here, where HERE checks them against registered
		// credentials.
		if (isEmpty(parameters.get("app_id")) || isEmpty(parameters.get("app_code")) || parameters.get("file") == null) {
			send(exchange, 400, null);
			return;
		}
		String gpx = new String(Base64.getMimeDecoder().decode(parameters.get("file")), StandardCharsets.UTF_8);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonArray tracePoints = new JsonArray();
		JsonArray routeLinks = new JsonArray();
		Matcher matcher = TRACK_POINT.matcher(gpx);
		JsonObject previous = null;
		while (matcher.find()) {
			JsonObject point = new JsonObject();
			double lat = Double.parseDouble(matcher.group(1));
			double lon = Double.parseDouble(matcher.group(2));
			point.addProperty("lat", lat);
			point.addProperty("lon", lon);
			point.addProperty("latMatched", lat);
			point.addProperty("lonMatched", lon);
			try {
				point.addProperty("timestamp", time.parse(matcher.group(3)).getTime());
			} catch (ParseException e) {
				send(exchange, 400, null);
				return;
			}
			if (previous != null) {
				JsonObject link = new JsonObject();
				link.addProperty("linkId", 100000001L + routeLinks.size());
				link.addProperty("shape", previous.get("lat") + "," + previous.get("lon") + " " + lat + "," + lon);
				link.addProperty("linkLength", distance(previous.get("lat").getAsDouble(), previous.get("lon").getAsDouble(), lat, lon));
				routeLinks.add(link);
			}
			tracePoints.add(point);
			previous = point;
		}
		JsonObject result = new JsonObject();
		result.add("TracePoints", tracePoints);
		result.add("RouteLinks", routeLinks);
		send(exchange, 200, result);
	}

	private static long distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	private static Map<String, String> parameters(String rawQuery) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			parameters.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return parameters;
	}

	private static JsonObject body(HttpExchange exchange) throws IOException {
		return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
