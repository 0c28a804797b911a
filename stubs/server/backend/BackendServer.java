// Stand-in for the school's backend (which can't be had): an HTTP server on a free loopback port, reached as the JVM's HTTP proxy.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's absolute URLs arrive through the proxy ("POST http://host/dingdong-app//teacher/login HTTP/1.1"); a request
 * is dispatched on its path's last two segments. GET of a path under /static/ or /upload/ serves a stored file.
 */
public final class BackendServer {

	private static Store store;
	private static HttpServer server;
	private static int port;
	private static Map<String, Endpoint> routes;

	private BackendServer() {
	}

	/** Every area, one line each. */
	private static void registerAreas(Map<String, Endpoint> r) {
		AccountArea.register(r);
		ImArea.register(r);
		BrochureArea.register(r);
		TeacherArea.register(r);
		ContactsArea.register(r);
		HomeArea.register(r);
		ToolArea.register(r);
		HomeWorkArea.register(r);
		SettingArea.register(r);
		ProfileArea.register(r);
		BalanceArea.register(r);
		GroupArea.register(r);
		PaymentArea.register(r);
		NoticeArea.register(r);
		LeaveArea.register(r);
		LabelArea.register(r);
		SignArea.register(r);
	}

	/**
	 * Starts the server once (later calls return the same port) and points the JVM's HTTP proxy at it; every call
	 * sets the proxy again, so the server of the calling class loader is the one in use.
	 */
	public static synchronized int start() {
		if (server == null) {
			store();
			Map<String, Endpoint> r = new HashMap<>();
			registerAreas(r);
			routes = r;
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.createContext("/", BackendServer::handle);
			// started from a daemon thread, so that the server's own thread is a daemon and never holds the JVM open
			Thread starter = new Thread(server::start, "backend-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			port = server.getAddress().getPort();
			log("listening on 127.0.0.1:" + port + " with " + routes.size() + " endpoints");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	/** The store (loaded from the seed file on first use). */
	public static synchronized Store store() {
		if (store == null) {
			store = Store.load();
		}
		return store;
	}

	/** Drops the store, so that the next request starts again from the seed file. */
	public static synchronized void reset() {
		store = null;
	}

	/** Writes "[backend] " + line to System.out. */
	public static void log(String line) {
		System.out.println("[backend] " + line);
	}

	private static void handle(HttpExchange ex) {
		try {
			log(ex.getRequestMethod() + " " + ex.getRequestURI());
			String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && (path.contains("/static/") || path.contains("/upload/"))) {
				serveFile(ex, path);
				return;
			}
			Store store = store();
			Req req = new Req(ex, store);
			Endpoint endpoint = routes.get(req.endpoint);
			if (endpoint == null) {
				log("404 no endpoint \"" + req.endpoint + "\"");
				send(ex, 404, "text/plain; charset=UTF-8", ("no endpoint " + req.endpoint).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String answer;
			synchronized (store) {
				try {
					answer = endpoint.handle(req);
				} catch (Json.Fail f) {
					answer = Json.fail(f.getMessage());
				}
			}
			send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			log("500 " + t);
			t.printStackTrace(System.out);
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the answer could not be sent
			}
		} finally {
			ex.close();
		}
	}

	private static void serveFile(HttpExchange ex, String path) throws IOException {
		int at = path.lastIndexOf("/static/");
		if (at < 0) {
			at = path.lastIndexOf("/upload/");
		}
		String key = path.substring(at + 1);
		Store.StoredFile file;
		Store store = store();
		synchronized (store) {
			file = store.files.get(key);
		}
		if (file == null) {
			log("404 no file \"" + key + "\"");
			send(ex, 404, "text/plain; charset=UTF-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, file.contentType, file.bytes);
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
