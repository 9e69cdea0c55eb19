// Stand-in for the CRM server: a small working replacement on 127.0.0.1 that keeps its records
// in memory (Store, seeded from the *.json files of the folder named by the system property
// crm.data, default stubs/data) and answers the HTTP paths and SOAP methods that the areas
// (LoginApi, UserApi, ...) register.
package com.crm.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The CRM server stand-in.
 * <ul>
 * <li>GET (and a POST outside the SOAP paths): the path's HTTP handler answers the body text
 * (UTF-8, 200); a handler that answers null, or an unknown path, gives 404. The parameters come
 * from the query and, for a POST, from the form body ("&amp;a=1&amp;b=2"); values are taken as
 * sent (the app encodes only some of them), %xx is decoded only where present, and a name sent
 * several times gets its values joined with ",".</li>
 * <li>POST under /crm-portlet/, /oa-portlet/, /operator-portlet/: a SOAP 1.1 call. The handler
 * registered for the end point and the method element's name gets each child element's text
 * (the app sends one, "params", a JSON text) and answers the text that goes back as
 * &lt;methodResponse&gt;&lt;return&gt;TEXT&lt;/return&gt;&lt;/methodResponse&gt;. An unknown
 * method or a failing handler gives a SOAP Fault (HTTP 500).</li>
 * <li>A file handler answers bytes with its own content type (GET or POST).</li>
 * </ul>
 * Requests are served one at a time.
 */
public class CrmServer {

	/** The SOAP envelope namespace (SOAP 1.1). */
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * An HTTP or SOAP handler: the answer text for the request's parameters.
	 */
	public interface Handler {
		String answer(Store store, Map<String, String> params) throws Exception;
	}

	/**
	 * A file handler: the answer's bytes for the request's parameters (null gives 404).
	 */
	public interface FileHandler {
		byte[] answer(Store store, Map<String, String> params) throws Exception;
	}

	/** The server started in this class loader. */
	private static CrmServer started;

	private final Store store;
	private final int port;
	private final Map<String, Handler> httpHandlers = new HashMap<String, Handler>();
	private final Map<String, Handler> soapHandlers = new HashMap<String, Handler>();
	private final Map<String, FileHandler> fileHandlers = new HashMap<String, FileHandler>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();

	private CrmServer(Store store, int port) {
		this.store = store;
		this.port = port;
	}

	/**
	 * Registers the handler of an HTTP path, e.g. "/ymcrmapi/json/project-data/user!vilidateUser".
	 */
	public void http(String path, Handler handler) {
		httpHandlers.put(path, handler);
	}

	/**
	 * Registers the handler of a SOAP method at its end point, e.g.
	 * ("/oa-portlet/api/axis/Plugin_OA_WorkReportService", "saveWorkReport"). The namespace is
	 * not looked at.
	 */
	public void soap(String endPoint, String method, Handler handler) {
		soapHandlers.put(endPoint + "#" + method, handler);
	}

	/**
	 * Registers a path that answers bytes of the given content type, e.g. ("/ymcrmapi/version.xml", "text/xml").
	 */
	public void file(String path, String contentType, FileHandler handler) {
		fileHandlers.put(path, handler);
		fileTypes.put(path, contentType);
	}

	/**
	 * The absolute address of a path on this server, e.g. for portrait URLs:
	 * url("/image/user_portrait?img_id=0").
	 */
	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/**
	 * Starts the server on 127.0.0.1:port once. A later call does nothing, and so does a call
	 * when the port is already bound (by a start in another class loader).
	 */
	public static synchronized void start(int port) {
		if (started != null) {
			return;
		}
		HttpServer httpServer;
		try {
			httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Store store;
		try {
			store = Store.load(new File(System.getProperty("crm.data", "stubs/data")));
		} catch (Exception e) {
			httpServer.stop(0);
			throw new IllegalStateException(e);
		}
		final CrmServer server = new CrmServer(store, port);
		LoginApi.register(server);
		UserApi.register(server);
		CustomerApi.register(server);
		EntityApi.register(server);
		SocialApi.register(server);
		RecordApi.register(server);
		ProjectApi.register(server);
		SignInApi.register(server);
		WorkReportApi.register(server);
		AuditApi.register(server);
		PushChatApi.register(server);
		SettingApi.register(server);
		httpServer.createContext("/", exchange -> server.handle(exchange));
		httpServer.setExecutor(Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "crm-server");
			thread.setDaemon(true);
			return thread;
		}));
		httpServer.start();
		started = server;
	}

	/**
	 * Runs the server until killed: port from the first argument, else 8888.
	 */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		start(port);
		if (started == null) {
			System.err.println("Port " + port + " is in use");
			System.exit(1);
		}
		System.out.println("CRM server stand-in on http://127.0.0.1:" + port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			if (post && (path.startsWith("/crm-portlet/") || path.startsWith("/oa-portlet/")
					|| path.startsWith("/operator-portlet/"))) {
				answerSoap(exchange, path, body);
				return;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			addParams(params, exchange.getRequestURI().getRawQuery());
			if (post) {
				addParams(params, body);
			}
			FileHandler fileHandler = fileHandlers.get(path);
			if (fileHandler != null) {
				send(exchange, 200, fileTypes.get(path), fileHandler.answer(store, params));
				return;
			}
			Handler handler = httpHandlers.get(path);
			String answer = handler == null ? null : handler.answer(store, params);
			send(exchange, 200, "application/json;charset=UTF-8",
					answer == null ? null : answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Sends the answer; null bytes give 404.
	 */
	private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		if (bytes == null) {
			status = 404;
			contentType = "text/plain;charset=UTF-8";
			bytes = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Adds the pairs of "a=1&amp;b=2" (a leading or doubled "&amp;" is skipped).
	 */
	private static void addParams(Map<String, String> params, String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			String before = params.get(name);
			params.put(name, before == null ? value : before + "," + value);
		}
	}

	/**
	 * Decodes the %xx sequences (UTF-8) of a value; everything else, "+" included, stays as sent.
	 */
	private static String decode(String text) {
		if (text.indexOf('%') < 0) {
			return text;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] raw = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(raw, 0, raw.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/**
	 * Reads Envelope/Body/method, calls the method's handler and answers
	 * &lt;methodResponse xmlns=ns&gt;&lt;return&gt;TEXT&lt;/return&gt;&lt;/methodResponse&gt;.
	 */
	private void answerSoap(HttpExchange exchange, String endPoint, String body) throws IOException {
		String answer;
		int status = 200;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(body));
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, ENV, "Body");
			parser.nextTag();
			String namespace = parser.getNamespace();
			String method = parser.getName();
			Map<String, String> params = new LinkedHashMap<String, String>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				params.put(name, parser.nextText());
			}
			Handler handler = soapHandlers.get(endPoint + "#" + method);
			if (handler == null) {
				throw new IllegalArgumentException("No SOAP method " + method + " at " + endPoint);
			}
			String text = handler.answer(store, params);
			if (text == null) {
				throw new IllegalStateException("No answer from " + method);
			}
			answer = "<soapenv:Body><" + method + "Response xmlns=\"" + escape(namespace) + "\"><return>"
					+ escape(text) + "</return></" + method + "Response></soapenv:Body>";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soapenv:Fault></soapenv:Body>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV + "\">"
				+ answer + "</soapenv:Envelope>";
		send(exchange, status, "text/xml;charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
