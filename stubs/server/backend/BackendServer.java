// Stand-in for the school's backend (which can't be had): an HTTP server on a free loopback port, reached as the JVM's HTTPS proxy.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.conscrypt.Conscrypt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's https URLs arrive through the proxy as a tunnel ("CONNECT host:443"): the stand-in ends the TLS with a
 * certificate made at start for the app's hosts, which this JVM is set to trust, and hands the requests inside on to
 * the HTTP server; plain http URLs (the stored files) reach that server directly. A request is dispatched on its
 * path's last two segments. GET of a path under /static/ or /upload/ serves a stored file.
 */
public final class BackendServer {

	private static Store store;
	private static HttpServer server;
	private static int port;
	private static Map<String, Endpoint> routes;
	private static int tlsPort;
	private static SSLContext clientTls;

	/** The hosts that the app's https URLs name. */
	private static final String HOSTS = "service.example,service.school.example,service.dingdong.example,"
			+ "service.edu-app.example,service.payment.example,service.teacher-app.example,api.example,api.school.example,"
			+ "api.service.example,app-server.example";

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
			startTunnels();
			log("listening on 127.0.0.1:" + port + " (tunnels on " + tlsPort + ") with " + routes.size() + " endpoints");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tlsPort));
		HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
		return port;
	}

	/** Makes the key and certificate (the JDK's keytool), the TLS sides of server and JVM, and the CONNECT listener. */
	private static void startTunnels() {
		try {
			File keys = File.createTempFile("backend", ".p12");
			keys.delete();
			keys.deleteOnExit();
			char[] pass = "backend".toCharArray();
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "30", "-dname", "CN=backend", "-ext", "SAN=dns:" + HOSTS.replace(",", ",dns:"),
					"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "backend").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			// Conscrypt, as on the device (the JDK's own TLS cannot start beside it in this JVM)
			Provider tlsProvider = Conscrypt.newProvider();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				store.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", tlsProvider);
			kmf.init(store, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", tlsProvider);
			tmf.init(store);
			SSLContext serverTls = SSLContext.getInstance("TLS", tlsProvider);
			serverTls.init(kmf.getKeyManagers(), null, null);
			clientTls = SSLContext.getInstance("TLS", tlsProvider);
			clientTls.init(null, tmf.getTrustManagers(), null);
			ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			tlsPort = listener.getLocalPort();
			daemon("backend-tunnels", () -> {
				while (true) {
					Socket s = listener.accept();
					daemon("backend-tunnel", () -> tunnel(s, serverTls));
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in's TLS side could not start", e);
		}
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(String name, Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the connection ended
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}

	/** Answers the CONNECT, ends the TLS and pipes the requests and answers between the app and the HTTP server. */
	private static void tunnel(Socket app, SSLContext tls) throws IOException {
		InputStream raw = app.getInputStream();
		int last4 = 0;
		while (last4 != 0x0d0a0d0a) {
			int b = raw.read();
			if (b < 0) {
				app.close();
				return;
			}
			last4 = (last4 << 8) | b;
		}
		app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(app, "127.0.0.1", app.getPort(), true);
		secure.setUseClientMode(false);
		Socket http = new Socket(InetAddress.getByName("127.0.0.1"), port);
		daemon("backend-tunnel-in", () -> pipe(secure.getInputStream(), http.getOutputStream(), http));
		pipe(http.getInputStream(), secure.getOutputStream(), secure);
	}

	private static void pipe(InputStream from, OutputStream to, Socket closeAtEnd) throws IOException {
		try {
			from.transferTo(to);
		} finally {
			closeAtEnd.close();
		}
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
