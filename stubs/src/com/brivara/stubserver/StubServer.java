/*
 * Serves an in-memory fake of the print server through the JDK's built-in HttpServer on the
 * loopback address. One root handler sends POST calls ending in /HttpReq to StubStore and serves
 * image and page GETs. Anything else gets a 404, and a RuntimeException gets a 500 carrying the
 * exception text. For a call, the JSON body is parsed and its MsgContent is turned into a map,
 * whether it arrives as an object, a JSON string, blank or missing. The store's reply map is then
 * written as XML under a root named by swapping a trailing Req for Rsp, and sent as the MsgContent
 * of a JSON envelope. Request threads are daemons, so they do not keep the JVM alive, and reset
 * reloads the seed into the same store.
 */
package com.brivara.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the print shop's server (the app's HttpReq endpoint, its image store and its
 * web pages), for runs and tests on 127.0.0.1. Plain JDK (com.sun.net.httpserver), no other
 * library. State lives in memory and is loaded from stubs/seed.json on every start().
 *
 * <pre>
 * POST /print/HttpReq  {"MsgType":"XxxReq","MsgContent":{...}}
 *   -> {"MsgType":"XxxRsp","MsgContent":"&lt;XxxRsp&gt;&lt;Status&gt;1&lt;/Status&gt;&lt;ErrorMsg&gt;&lt;/ErrorMsg&gt;...&lt;/XxxRsp&gt;"}
 * GET  /print/image/ID  (also /image/ID)  seeded and uploaded images
 * GET  /print/page/NAME, /print/kdinfo    small HTML pages (about, disclaimer, product info, logistics)
 * </pre>
 *
 * Alone: {@code java -cp CLASSES com.brivara.stubserver.StubServer [port] [seed.json]} (port 8089 by
 * default). In-process: {@code StubServer s = StubServer.start(0); Global.SERVER_URL = s.getUrl(); ... s.stop();}
 */
public final class StubServer {

	public static final int DEFAULT_PORT = 8089;

	private final HttpServer server;
	private final ExecutorService executor;
	private final StubStore store;
	private final String seedPath;
	private volatile boolean verbose;

	private StubServer(HttpServer server, ExecutorService executor, StubStore store, String seedPath) {
		this.server = server;
		this.executor = executor;
		this.store = store;
		this.seedPath = seedPath;
	}

	/** Starts on 127.0.0.1 (port 0 = any free port) with fresh state from stubs/seed.json. */
	public static StubServer start(int port) {
		return start(port, null);
	}

	/** Same, with the seed read from the given file (null = stubs/seed.json, see StubStore.findSeed). */
	public static StubServer start(int port, String seedPath) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			StubStore store = new StubStore(base, StubStore.readSeed(seedPath));
			ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			final StubServer stub = new StubServer(http, executor, store, seedPath);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					stub.handle(exchange);
				}
			});
			http.setExecutor(executor);
			http.start();
			return stub;
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start on port " + port + ": " + e.getMessage(), e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Address for Global.SERVER_URL, e.g. http://127.0.0.1:8089/print/HttpReq. */
	public String getUrl() {
		return getBaseUrl() + "/print/HttpReq";
	}

	/** http://127.0.0.1:PORT */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Puts the state back to the seed. */
	public void reset() {
		store.load(StubStore.readSeed(seedPath));
	}

	/** Prints one line per request to stdout. */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/** The last phone code sent to this number, or null (the SMS gateway stand-in). */
	public String getLastPhoneCode(String phoneNo) {
		return store.lastPhoneCode(phoneNo);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(method) && path.endsWith("/HttpReq")) {
				handleCall(exchange);
			} else if ("GET".equals(method) && path.matches("(/print)?/image/[^/]+")) {
				String id = path.substring(path.lastIndexOf('/') + 1);
				byte[] image = store.image(id);
				if (image == null) {
					send(exchange, 404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, imageType(image), image);
				}
			} else if ("GET".equals(method) && (path.startsWith("/print/page/") || path.equals("/print/kdinfo"))) {
				String html = path.equals("/print/kdinfo")
						? store.logisticsPage(exchange.getRequestURI().getRawQuery())
						: store.page(path.substring("/print/page/".length()));
				if (html == null) {
					send(exchange, 404, "text/plain; charset=UTF-8", "no such page".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void handleCall(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String msgType;
		Map<String, Object> content;
		try {
			Map<String, Object> request = Json.parseObject(body);
			msgType = String.valueOf(request.get("MsgType"));
			Object raw = request.get("MsgContent");
			if (raw instanceof String) {
				raw = ((String) raw).trim().length() == 0 ? new LinkedHashMap<String, Object>() : Json.parse((String) raw);
			}
			if (raw == null) {
				raw = new LinkedHashMap<String, Object>();
			}
			if (!(raw instanceof Map)) {
				throw new IllegalArgumentException("MsgContent is not an object");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) raw;
			content = map;
		} catch (IllegalArgumentException e) {
			send(exchange, 400, "text/plain; charset=UTF-8", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String rspType = msgType.endsWith("Req") ? msgType.substring(0, msgType.length() - 3) + "Rsp" : msgType + "Rsp";
		Map<String, Object> reply = store.handle(msgType, content);
		if (verbose) {
			String request = Json.writeText(content);
			if (request.length() > 300) {
				request = request.substring(0, 300) + "...";
			}
			System.out.println("[stub] " + msgType + " " + request + " -> Status " + reply.get("Status")
					+ (String.valueOf(reply.get("ErrorMsg")).length() > 0 ? " " + reply.get("ErrorMsg") : ""));
		}
		Map<String, Object> envelope = new LinkedHashMap<String, Object>();
		envelope.put("MsgType", rspType);
		envelope.put("MsgContent", toXml(rspType, reply));
		send(exchange, 200, "application/json; charset=UTF-8", Json.write(envelope).getBytes(StandardCharsets.UTF_8));
	}

	/** One element per reply field; maps and lists go in as JSON text (escaped as XML text). */
	static String toXml(String root, Map<String, Object> fields) {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(root).append('>');
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			Object value = field.getValue();
			String text;
			if (value instanceof Map || value instanceof java.util.List) {
				text = Json.writeText(value);
			} else {
				text = value == null ? "" : String.valueOf(value);
			}
			xml.append('<').append(field.getKey()).append('>').append(escapeText(text))
					.append("</").append(field.getKey()).append('>');
		}
		xml.append("</").append(root).append('>');
		return xml.toString();
	}

	/** Escapes XML element text (&amp;, &lt;, &gt;); the parser gives the text back unchanged. */
	static String escapeText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Escapes text for XML/HTML attributes and text. */
	static String escapeXml(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String imageType(byte[] image) {
		if (image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P') {
			return "image/png";
		}
		if (image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String seed = args.length > 1 ? args[1] : null;
		StubServer stub = start(port, seed);
		stub.setVerbose(true);
		System.out.println("Stub server on " + stub.getUrl() + " (Ctrl-C to stop)");
		Thread.currentThread().join();
	}
}
