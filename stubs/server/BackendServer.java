/*
 * Stand-in for the SDK's backend (JDK only), for the example and the tests on this machine:
 * - GET  /configuration       the configuration index, built from the index file in the config
 *                             folder (res/raw/teltevik_config's shape): each entry's url points at
 *                             /files/<name> here and its ETag is a hash of that file, so a changed
 *                             file is fetched by the next sync
 * - GET  /files/<name>         a configuration file from the config folder (404 when it is missing)
 * - POST /analytics            stores each analytics batch as <out>/analytics/batch-<n>.json
 * - GET  /gifs/search?q=&limit=&offset=, /gifs/<id>       GIF search over <data>/gifs.tsv
 * - GET  /venues/search?ll=lat,lng&limit=&categoryId=, /venues/<id>   venues of a category over
 *                             <data>/venues.tsv, nearest to the point first
 * - GET  /images/[<size>/]<name>  a file from <data>/images (a venue photo or icon URL is prefix + size + suffix)
 * - GET  /icons/<id>.<ext>     an icon: teltevik_ic_id_<id>.<ext> from the config folder
 * Run: java stubs/server/BackendServer.java PORT CONFIG_DIR DATA_DIR OUT_DIR
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	private static final Pattern ENTRY = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

	private final Path config, data, out;
	private final AtomicInteger batches = new AtomicInteger();

	BackendServer(Path config, Path data, Path out) {
		this.config = config;
		this.data = data;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		BackendServer backend = new BackendServer(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", backend::handle);
		server.start();
		System.out.println("backend stand-in listening on 127.0.0.1:" + args[0]);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			if (path.equals("/configuration")) {
				send(ex, 200, index(host));
			} else if (path.startsWith("/files/") && Files.isRegularFile(config.resolve(name(path)))) {
				send(ex, 200, Files.readString(config.resolve(name(path))));
			} else if (path.equals("/analytics") && ex.getRequestMethod().equals("POST")) {
				Files.createDirectories(out.resolve("analytics"));
				Files.write(out.resolve("analytics/batch-" + batches.incrementAndGet() + ".json"), ex.getRequestBody().readAllBytes());
				send(ex, 200, "{\"status\":\"ok\"}");
			} else if (path.equals("/gifs/search")) {
				// The reply carries only data, with no pagination or meta object, unlike the GIF
				// search service's responses.
				send(ex, 200, "{\"data\":[" + gifs(host, query.getOrDefault("q", ""), null, query) + "]}");
			} else if (path.startsWith("/gifs/")) {
				String gif = gifs(host, null, name(path), query);
				send(ex, gif.isEmpty() ? 404 : 200, "{\"data\":" + (gif.isEmpty() ? "null" : gif) + "}");
			} else if (path.equals("/venues/search")) {
				send(ex, 200, "{\"response\":{\"venues\":[" + venues(host, query, null) + "]}}");
			} else if (path.startsWith("/venues/")) {
				String venue = venues(host, query, name(path));
				send(ex, venue.isEmpty() ? 404 : 200, "{\"response\":{\"venue\":" + (venue.isEmpty() ? "null" : venue) + "}}");
			} else if ((path.startsWith("/images/") || path.startsWith("/icons/")) && Files.isRegularFile(image(path))) {
				byte[] image = Files.readAllBytes(image(path));
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
				ex.sendResponseHeaders(200, image.length);
				try (OutputStream body = ex.getResponseBody()) {
					body.write(image);
				}
			} else {
				send(ex, 404, "{}");
			}
		} catch (Exception e) {
			send(ex, 500, "{\"error\":\"" + e + "\"}");
		}
	}

	private Path image(String path) {
		return path.startsWith("/icons/") ? config.resolve("teltevik_ic_id_" + name(path)) : data.resolve("images").resolve(name(path));
	}

	/** The index file's entries with url and ETag made for this server. */
	private String index(String host) throws Exception {
		List<String> entries = new ArrayList<>();
		Matcher entry = ENTRY.matcher(Files.readString(config.resolve("teltevik_config")));
		while (entry.find()) {
			Map<String, String> fields = new HashMap<>();
			Matcher field = FIELD.matcher(entry.group());
			while (field.find()) {
				fields.put(field.group(1), field.group(2));
			}
			String file = fields.get("url");
			Path local = config.resolve(file);
			String eTag = Files.isRegularFile(local) ? hash(Files.readAllBytes(local)) : "missing-" + file;
			entries.add(String.format("{\"type\":\"%s\",\"language\":\"%s\",\"url\":\"%s/files/%s\",\"ETag\":\"%s\",\"action\":\"%s\"}",
					fields.get("type"), fields.getOrDefault("language", ""), host, file, eTag, fields.getOrDefault("action", "add")));
		}
		return "[" + String.join(",", entries) + "]";
	}

	/** gifs.tsv rows: id, space-separated tags, image file. A search matches any tag word of the term. */
	private String gifs(String host, String term, String id, Map<String, String> query) throws IOException {
		List<String> found = new ArrayList<>();
		List<String> words = term == null ? List.of() : List.of(term.toLowerCase().split("[ +]+"));
		for (String[] row : rows("gifs.tsv")) {
			boolean match = id != null ? row[0].equals(id)
					: List.of(row[1].split(" ")).stream().anyMatch(words::contains);
			if (match) {
				String image = String.format("{\"url\":\"%s/images/%s\",\"width\":\"%s\",\"height\":\"%s\"}", host, row[2], row[3], row[4]);
				// All four renditions point at the one image file with the same width and height,
				// unlike the service, where fixed_height is scaled to a set height and
				// fixed_height_still is a still frame.
				found.add(String.format("{\"id\":\"%s\",\"images\":{\"original\":%s,\"fixed_height\":%s,\"fixed_height_downsampled\":%s,\"fixed_height_still\":%s}}",
						row[0], image, image, image, image));
			}
		}
		return page(found, query, id == null);
	}

	/** venues.tsv rows: id, name, category id, lat, lng, address, city, rating, icon file. */
	private String venues(String host, Map<String, String> query, String id) throws IOException {
		String[] point = query.getOrDefault("ll", "0,0").split(",");
		double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
		List<String[]> found = new ArrayList<>();
		for (String[] row : rows("venues.tsv")) {
			if (id != null ? row[0].equals(id) : row[2].equals(query.get("categoryId"))) {
				found.add(row);
			}
		}
		found.sort(Comparator.comparingDouble(row -> distance(lat, lng, Double.parseDouble(row[3]), Double.parseDouble(row[4]))));
		List<String> json = new ArrayList<>();
		for (String[] row : found) {
			// The size a client puts between prefix and suffix becomes a path folder that image()
			// drops, so every size gets the same unscaled file, and bestPhoto is this same icon,
			// unlike the venue service, which serves the size asked for.
			String icon = String.format("{\"prefix\":\"%s/images/\",\"suffix\":\"/%s\"}", host, row[8]);
			json.add(String.format("{\"id\":\"%s\",\"name\":\"%s\",\"categories\":[{\"id\":\"%s\",\"icon\":%s}],\"bestPhoto\":%s,"
					+ "\"location\":{\"address\":\"%s\",\"city\":\"%s\",\"lat\":%s,\"lng\":%s},\"rating\":%s,\"ratingSignals\":10}",
					row[0], row[1], row[2], icon, icon, row[5], row[6], row[3], row[4], row[7]));
		}
		return page(json, query, id == null);
	}

	private static String page(List<String> items, Map<String, String> query, boolean isSearch) {
		if (!isSearch) {
			return items.isEmpty() ? "" : items.get(0);
		}
		int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
		return String.join(",", items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())));
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	private static String hash(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
