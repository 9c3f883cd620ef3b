// Stand-in for the DocQ document service (the real service can't be had): a small HTTP server on
// loopback serving the three calls the docq upload makes. It checks the login it is given (accounts
// from the command line), hands out signed upload URLs, stores uploaded files in a folder and
// answers in the JSON the code reads.
//   POST /rest/signed-url/get-extended  loginUsr, loginPwd, url, days -> result, url, user_id, expiration, signature
//   POST /rest/file/put[?signedUser=&expiration=&signature=]  file (+ loginUsr, loginPwd) -> result, sharedFileId
//   GET  /app/viewer?id=...  -> the stored document
// Run: java -cp ... com.galdalix.docqservice.DocQService [--port 8792] [--dir folder] --user name:password ...
// and start the program with -Ddocq.base.url=http://127.0.0.1:8792
package com.galdalix.docqservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class DocQService {

	private final HttpServer server;
	private final File storage;
	private final Map<String, String> passwords = new LinkedHashMap<String, String>(); // user -> password
	private final Map<String, String> userIds = new HashMap<String, String>(); // user id -> user
	private final Map<String, File> files = new HashMap<String, File>(); // shared file id -> stored file
	private final Map<String, AtomicInteger> calls = new HashMap<String, AtomicInteger>();
	private final byte[] secret = new byte[32];
	private final SecureRandom random = new SecureRandom();

	public DocQService(int port, File storage, Map<String, String> accounts) throws IOException {
		this.storage = storage;
		storage.mkdirs();
		random.nextBytes(secret);
		int n = 1000;
		for (Map.Entry<String, String> account : accounts.entrySet()) {
			passwords.put(account.getKey(), account.getValue());
			userIds.put(String.valueOf(++n), account.getKey());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rest/signed-url/get-extended", new Handler() {
			void handle(HttpExchange x, Map<String, Object> form) throws IOException {
				signedUrl(x, form);
			}
		});
		server.createContext("/rest/file/put", new Handler() {
			void handle(HttpExchange x, Map<String, Object> form) throws IOException {
				put(x, form);
			}
		});
		server.createContext("/app/viewer", new Handler() {
			void handle(HttpExchange x, Map<String, Object> form) throws IOException {
				viewer(x);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** How often a path was called. */
	public int getCalls(String path) {
		synchronized (calls) {
			AtomicInteger c = calls.get(path);
			return c == null ? 0 : c.get();
		}
	}

	/** The stored file for a shared file id, or null. */
	public File getFile(String id) {
		synchronized (files) {
			return files.get(id);
		}
	}

	// . calls

	private void signedUrl(HttpExchange x, Map<String, Object> form) throws IOException {
		String user = (String) form.get("loginUsr");
		if (!loggedIn(user, (String) form.get("loginPwd"))) {
			fail(x, 403, "failed to authenticate");
			return;
		}
		String url = form.containsKey("url") ? (String) form.get("url") : "/rest/file/put";
		long days = form.containsKey("days") ? Long.parseLong((String) form.get("days")) : 1;
		String id = idOf(user);
		String expiration = String.valueOf(System.currentTimeMillis() / 1000 + days * 86400);
		JSONObject jo = new JSONObject();
		put(jo, "result", "success");
		put(jo, "url", url);
		put(jo, "user_id", id);
		put(jo, "expiration", expiration);
		put(jo, "signature", sign(id + "|" + expiration + "|" + url));
		reply(x, 200, jo);
	}

	private void put(HttpExchange x, Map<String, Object> form) throws IOException {
		Map<String, String> query = query(x);
		String user;
		if (query.containsKey("signedUser")) {
			user = userIds.get(query.get("signedUser"));
			String expiration = query.get("expiration");
			boolean valid = user != null && expiration != null
					&& sign(query.get("signedUser") + "|" + expiration + "|" + x.getRequestURI().getPath()).equals(query.get("signature"))
					&& Long.parseLong(expiration) > System.currentTimeMillis() / 1000;
			if (!valid) {
				fail(x, 403, "failed to authenticate: signed URL not valid");
				return;
			}
		} else {
			user = (String) form.get("loginUsr");
			if (!loggedIn(user, (String) form.get("loginPwd"))) {
				fail(x, 403, "failed to authenticate");
				return;
			}
		}
		Object[] file = (Object[]) form.get("file");
		if (file == null || ((byte[]) file[1]).length == 0) {
			fail(x, 400, "no file received");
			return;
		}
		String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		String name = new File(((String) file[0]).length() == 0 ? "document" : (String) file[0]).getName();
		File dir = new File(storage, id);
		dir.mkdirs();
		File stored = new File(dir, name);
		OutputStream out = new FileOutputStream(stored);
		out.write((byte[]) file[1]);
		out.close();
		synchronized (files) {
			files.put(id, stored);
		}
		System.out.println("DocQ stand-in: stored " + stored + " for " + user);
		JSONObject jo = new JSONObject();
		put(jo, "result", "success");
		put(jo, "sharedFileId", id);
		put(jo, "name", name);
		reply(x, 200, jo);
	}

	private void viewer(HttpExchange x) throws IOException {
		File file = getFile(query(x).get("id"));
		if (file == null) {
			reply(x, 404, "text/plain", "No such document".getBytes("UTF-8"));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		reply(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	// . helpers

	private boolean loggedIn(String user, String password) {
		return user != null && password != null && password.equals(passwords.get(user));
	}

	private String idOf(String user) {
		for (Map.Entry<String, String> e : userIds.entrySet()) {
			if (e.getValue().equals(user)) {
				return e.getKey();
			}
		}
		return null;
	}

	private String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void put(JSONObject jo, String key, String value) {
		try {
			jo.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void fail(HttpExchange x, int status, String message) throws IOException {
		JSONObject jo = new JSONObject();
		put(jo, "result", "fail");
		put(jo, "message", message);
		reply(x, status, jo);
	}

	private static void reply(HttpExchange x, int status, JSONObject jo) throws IOException {
		reply(x, status, "application/json", jo.toString().getBytes("UTF-8"));
	}

	private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		OutputStream os = x.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> query(HttpExchange x) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String q = x.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/**
	 * Parses a multipart/form-data body: a plain field maps to its String value, a file field to
	 * { file name, bytes }.
	 */
	private static Map<String, Object> form(HttpExchange x) throws IOException {
		Map<String, Object> form = new HashMap<String, Object>();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.indexOf("boundary=") < 0) {
			return form;
		}
		byte[] body = x.getRequestBody().readAllBytes();
		byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			int contentEnd = next - 2; // CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			String name = param(headers, "name");
			String fileName = param(headers, "filename");
			if (name != null) {
				form.put(name, fileName == null ? new String(content, "UTF-8") : new Object[] { fileName, content });
			}
			pos = next;
		}
		return form;
	}

	private static String param(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		i += key.length() + 4;
		return headers.substring(i, headers.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Counts the call, parses the form and hands both to the call's method. */
	private abstract class Handler implements HttpHandler {
		abstract void handle(HttpExchange x, Map<String, Object> form) throws IOException;

		public void handle(HttpExchange x) throws IOException {
			String path = x.getRequestURI().getPath();
			synchronized (calls) {
				if (!calls.containsKey(path)) {
					calls.put(path, new AtomicInteger());
				}
				calls.get(path).incrementAndGet();
			}
			try {
				handle(x, form(x));
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 8792;
		File dir = new File(System.getProperty("java.io.tmpdir"), "docq-standin");
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--dir")) {
				dir = new File(args[i + 1]);
			} else if (args[i].equals("--user")) {
				String[] up = args[i + 1].split(":", 2);
				accounts.put(up[0], up.length > 1 ? up[1] : "");
			}
		}
		DocQService service = new DocQService(port, dir, accounts);
		service.start();
		System.out.println("DocQ stand-in on " + service.getBaseUrl() + ", files in " + dir + ", accounts " + accounts.keySet());
	}
}
