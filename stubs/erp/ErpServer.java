/*
 * ERP web service stand-in: a small working replacement of the company ERP's service.php, which
 * can't be had here. Written from the app's callers (RequestTask, GSonData and the dao classes),
 * on the JDK's HTTP server and Gson, listening on 127.0.0.1 only. Its users, master data and
 * current app version are in erp-data.json beside it; uploaded inspections live in memory.
 */
package erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErpServer {

	private static final String[] MASTER_DATA = { "subtypes", "punctuations", "checkpoints", "templatecheckpoints", "ubications", "inspectorTypes" };

	private final JsonObject data;
	/** Uploaded inspections by employee ID. */
	private final Map<String, JsonArray> inspections = new HashMap<>();
	private int nextInspectionId = 1;
	private HttpServer server;

	public ErpServer(JsonObject data) {
		this.data = data;
	}

	/** Reads erp-data.json; callers may change it (another app version, say) before start. */
	public static JsonObject loadData() throws IOException {
		try (Reader reader = new InputStreamReader(ErpServer.class.getResourceAsStream("erp-data.json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	/** Listens on a free port of 127.0.0.1 and returns the service's URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/service.php", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/service.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject auth = data.getAsJsonObject("auth");
		String basic = "Basic " + Base64.getEncoder().encodeToString(
				(auth.get("user").getAsString() + ":" + auth.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
		if (!"POST".equals(exchange.getRequestMethod()) || !basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body = answer(form).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized JsonObject answer(Map<String, String> form) {
		String cmd = form.getOrDefault("cmd", "");
		JsonObject user = JsonParser.parseString(form.getOrDefault("user", "{}")).getAsJsonObject();
		String employee = user.has("idEmpleado") ? user.get("idEmpleado").getAsString() : "";
		if (!data.getAsJsonArray("users").contains(user)) {
			return answer("Unauthorized");
		}
		String[] ours = data.get("version").getAsString().split("\\.");
		String[] theirs = form.getOrDefault("version", "").split("\\.");
		if (!ours[0].equals(theirs[0])) {
			return answer("MajorVersionMismatch");
		}
		boolean minorMismatch = theirs.length < 2 || !ours[1].equals(theirs[1]);
		if (cmd.equals("sync")) {
			store(employee, JsonParser.parseString(form.getOrDefault("datacheckpoints", "[]")).getAsJsonArray());
		} else if (!cmd.equals("getList")) {
			JsonObject error = answer("Error");
			error.addProperty("error", "Comando desconocido: " + cmd);
			return error;
		}
		if (minorMismatch || cmd.equals("sync")) {
			JsonObject masterData = answer(minorMismatch ? "MinorVersionMismatch" : "sync");
			for (String name : MASTER_DATA) {
				masterData.add(name, data.get(name).deepCopy());
			}
			return masterData;
		}
		JsonObject list = answer("getList");
		list.add("inspections", inspections.getOrDefault(employee, new JsonArray()).deepCopy());
		return list;
	}

	private static JsonObject answer(String cmd) {
		JsonObject answer = new JsonObject();
		answer.addProperty("cmd", cmd);
		return answer;
	}

	/** Groups the uploaded datacheckpoints by their inspection and keeps each as a new inspection. */
	private void store(String employee, JsonArray datacheckpoints) {
		Map<Integer, List<JsonObject>> byInspection = new LinkedHashMap<>();
		Map<Integer, JsonObject> heads = new HashMap<>();
		for (JsonElement element : datacheckpoints) {
			JsonObject datacheckpoint = element.getAsJsonObject();
			JsonObject inspection = datacheckpoint.remove("inspection").getAsJsonObject();
			int deviceId = inspection.get("id").getAsInt();
			heads.putIfAbsent(deviceId, inspection);
			byInspection.computeIfAbsent(deviceId, id -> new ArrayList<>()).add(datacheckpoint);
		}
		for (Map.Entry<Integer, List<JsonObject>> entry : byInspection.entrySet()) {
			JsonObject inspection = heads.get(entry.getKey());
			inspection.remove("closed");
			inspection.addProperty("id", nextInspectionId++);
			entry.getValue().sort(Comparator.comparingInt(d -> d.get("order").getAsInt()));
			JsonArray ordered = new JsonArray();
			int evaluable = 0;
			int conforming = 0;
			for (JsonObject datacheckpoint : entry.getValue()) {
				ordered.add(datacheckpoint);
				if (datacheckpoint.getAsJsonObject("checkpoint").get("evaluable").getAsBoolean()) {
					evaluable++;
					if (!datacheckpoint.getAsJsonObject("punctuation").get("requireSolution").getAsBoolean()) {
						conforming++;
					}
				}
			}
			inspection.add("datacheckpoints", ordered);
			if (evaluable > 0) {
				inspection.addProperty("conformity", String.valueOf(100 * conforming / evaluable));
			}
			inspections.computeIfAbsent(employee, e -> new JsonArray()).add(inspection);
		}
	}
}
