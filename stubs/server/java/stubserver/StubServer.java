/*
 * Stands in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the app's form posts from an in-memory state loaded from a JSON data file.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. From the command line: {@code java stubserver.StubServer <data.json> [port]}
 * (port 18080 unless given). From tests: {@link #start(String, int)}, {@link #state()},
 * {@link #stop()}.
 */
public class StubServer {

	public static final int DEFAULT_PORT = 18080;
	/** The sample data file, relative to the project root. */
	public static final String SAMPLE = "stubs/server/sample-data.json";

	private final State state;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static void main(String[] args) throws IOException {
		StubServer s = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
		System.out.println("stub server on http://127.0.0.1:" + s.port() + " with " + args[0]);
	}

	/**
	 * Loads the data file (a path, or null for the sample) and starts serving on 127.0.0.1:port
	 * (0 picks a free port).
	 */
	public static StubServer start(String dataJson, int port) throws IOException {
		File f = new File(dataJson != null ? dataJson : SAMPLE);
		if (!f.isFile() && dataJson == null) {
			// run from elsewhere: look upwards from the compiled classes for the project root
			File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().getPath());
			while (dir != null && !new File(dir, SAMPLE).isFile()) dir = dir.getParentFile();
			if (dir != null) f = new File(dir, SAMPLE);
		}
		String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		return new StubServer(State.load(json, f.getAbsoluteFile().getParentFile()), port);
	}

	private StubServer(State state, int port) throws IOException {
		this.state = state;
		final Api api = new Api(state);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				Req req = Req.read(ex);
				Reply r;
				synchronized (state) {
					r = api.handle(req);
				}
				send(ex, r);
			} catch (Throwable e) {
				e.printStackTrace();
				send(ex, Reply.json(500, Api.err("-1", String.valueOf(e))));
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	public State state() {
		return state;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	/** A reply: status, content type and bytes. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, JsonObject o) {
			return new Reply(status, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String page) {
			return new Reply(status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A request: path, method, the form fields (query string and body) and uploaded files. */
	static class Req {
		String method, path, base;
		final Map<String, String> form = new HashMap<>();
		final Map<String, State.Upload> files = new HashMap<>();

		String get(String name) {
			String v = form.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parseUrlencoded(ex.getRequestURI().getRawQuery(), r.form);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
			} else {
				parseUrlencoded(new String(body, StandardCharsets.UTF_8), r.form);
			}
			return r;
		}

		private static void parseUrlencoded(String s, Map<String, String> form) throws IOException {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}

		/** Text parts become form fields; parts with a filename become uploads. */
		private static void parseMultipart(byte[] body, String boundary, Req r) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			String delim = "--" + boundary;
			int pos = all.indexOf(delim);
			while (pos >= 0) {
				int start = pos + delim.length();
				if (all.startsWith("--", start)) break;
				int headEnd = all.indexOf("\r\n\r\n", start);
				int next = all.indexOf("\r\n" + delim, headEnd);
				if (headEnd < 0 || next < 0) break;
				String head = all.substring(start, headEnd);
				byte[] data = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				if (filename != null) {
					State.Upload u = new State.Upload();
					u.name = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					u.bytes = data;
					r.files.put(name, u);
				} else if (name != null) {
					r.form.put(name, new String(data, StandardCharsets.UTF_8));
				}
				pos = next + 2;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf("; " + key + "=\"");
			if (i < 0) return null;
			i += key.length() + 4;
			return head.substring(i, head.indexOf('"', i));
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
