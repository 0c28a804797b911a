/*
 * Stand-in for the android-pc IoC library's internet module (com.android.pc.ioc.internet.FastHttpHander):
 * ajax makes a form POST (application/x-www-form-urlencoded, UTF-8), ajaxForm a multipart/form-data POST with
 * the files under their map keys, both with HttpURLConnection on a worker thread. The answer goes, with the
 * config's key, to the target's public onHttpOk(ResponseEntity) on the main thread; after an I/O error the
 * answer's content is empty.
 */
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class FastHttpHander {

	private static final int TIMEOUT = 15000;

	private FastHttpHander() {
	}

	/** form POST of params to url */
	public static void ajax(final String url, final Map<String, String> params, InternetConfig config, final Object target) {
		final int key = config == null ? 0 : config.getKey();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content;
				try {
					content = postForm(url, params);
				} catch (IOException e) {
					content = "";
				}
				deliver(target, new ResponseEntity(key, content));
			}
		}, "FastHttpHander").start();
	}

	/** multipart POST of params and files (each file under its map key) to url */
	public static void ajaxForm(final String url, final Map<String, String> params, final Map<String, File> files, InternetConfig config, final Object target) {
		final int key = config == null ? 0 : config.getKey();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content;
				try {
					content = postMultipart(url, params, files);
				} catch (IOException e) {
					content = "";
				}
				deliver(target, new ResponseEntity(key, content));
			}
		}, "FastHttpHander").start();
	}

	private static String postForm(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection connection = open(url);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static String postMultipart(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		String boundary = "----FastHttpHander" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection connection = open(url);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			OutputStream out = connection.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					writeText(out, "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
							+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					String type = URLConnection.guessContentTypeFromName(file.getName());
					writeText(out, "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
							+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					writeText(out, "\r\n");
				}
			}
			writeText(out, "--" + boundary + "--\r\n");
			out.close();
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** calls target.onHttpOk(entity) on the main thread */
	private static void deliver(final Object target, final ResponseEntity entity) {
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Method method;
				try {
					method = target.getClass().getMethod("onHttpOk", ResponseEntity.class);
				} catch (NoSuchMethodException e) {
					return;
				}
				try {
					method.invoke(target, entity);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new IllegalStateException(cause);
				}
			}
		});
	}
}
