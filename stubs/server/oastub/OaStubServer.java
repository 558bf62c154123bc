/*
 * Replacement for the OA business web service and the mobile manager: the HTTP server on 127.0.0.1:18080.
 * One JDK HttpServer serves the mobile-manager SOAP endpoint (axis2), the OA SOAP endpoint (.NET asmx)
 * and the plain HTTP routes; SOAP methods and routes are dispatched to the module classes (LoginMethods,
 * OrgMethods, ...), each owning its part of the in-memory state, loaded from its key of seed.json.
 * Tests: OaStubServer.start() once, OaStubServer.reset() before each test, state through
 * OaStubServer.module(X.class) / X.get(), calls() / called(name) for the calls received.
 * A new module: class XMethods extends Module (seedKey, load, register: r.oa / r.mm / r.route / r.jspx),
 * one line in MODULES below, its section in seed.json.
 */
package oastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class OaStubServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18080;
	public static final String BASE = "http://" + HOST + ":" + PORT;
	/** 移动管理平台 (axis2) */
	public static final String MM_PATH = "/MobileOAManage/services/MobileOaManage";
	public static final String MM_NS = "http://server.service.axis2";
	/** MMBASE: MM URL without services/MobileOaManage?wsdl */
	public static final String MMBASE = BASE + "/MobileOAManage/";
	/** OA 业务 WebService (.NET) */
	public static final String OA_PATH = "/OA/OAWebService.asmx";
	public static final String OA_URL = BASE + OA_PATH;
	public static final String OA_NS = "http://tempuri.org/";
	/** OADIR: OA URL cut after its last / */
	public static final String OADIR = BASE + "/OA/";
	/** the seed file, relative to the project directory (also looked up on the classpath as /oastub/seed.json) */
	public static final String SEED = "stubs/server/oastub/seed.json";

	/** The modules: add one line per module class. */
	private static final Module[] MODULES = {
			new ManagerMethods(),
			new OrgMethods(),
			new LoginMethods(),
			new WebInfoMethods(),
			new AttachMethods(),
			new TodoMethods(),
			new ContactsMethods(),
			new MailMethods(),
			new ScheduleMethods(),
			new OAuthMethods(),
			new NetStoreMethods(),
			new MeetingMethods(),
	};

	private static final Map<String, SoapMethod> mmMethods = new LinkedHashMap<>();
	private static final Map<String, SoapMethod> oaMethods = new LinkedHashMap<>();
	private static final Map<String, HttpRoute> routes = new LinkedHashMap<>();
	private static final Map<String, HttpRoute> jspx = new LinkedHashMap<>();
	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static boolean registered;
	private static boolean loaded;
	/** shared by every class loader of this JVM (Robolectric loads test classes in its own sandbox loader) */
	private static final String SERVER_KEY = "oastub.httpserver";

	private OaStubServer() {
	}

	/** Registration of SOAP methods and HTTP routes, given to Module.register. */
	public static final class Registry {
		/** a mobile-manager (axis2) SOAP method */
		public void mm(String method, SoapMethod m) {
			mmMethods.put(method, m);
		}

		/** an OA (.NET) SOAP method */
		public void oa(String method, SoapMethod m) {
			oaMethods.put(method, m);
		}

		/** a plain HTTP route: the longest registered path prefix wins (e.g. "/MobileOAManage/mobileconfig/mainimg/") */
		public void route(String pathPrefix, HttpRoute r) {
			routes.put(pathPrefix, r);
		}

		/** MMBASE/interface.jspx?mbtype=com.quaralia.mobile.httpbiz.MobileCommonService;{method}&... */
		public void jspx(String method, HttpRoute r) {
			jspx.put(method, r);
		}
	}

	/** Starts the server once per JVM (and loads the seed the first time). */
	public static synchronized void start() {
		MqttPush.startBroker();
		register();
		if (!loaded)
			reset();
		HttpHandler handler = OaStubServer::handle;
		Object shared = System.getProperties().get(SERVER_KEY);
		if (shared instanceof HttpServer) {
			// already listening: this class loader's copy takes the requests over
			HttpServer s = (HttpServer) shared;
			if (System.getProperties().get(SERVER_KEY + ".owner") != OaStubServer.class) {
				s.removeContext("/");
				s.createContext("/", handler);
				System.getProperties().put(SERVER_KEY + ".owner", OaStubServer.class);
			}
			return;
		}
		try {
			HttpServer s = null;
			// the port is one per machine: a test run in another checkout may hold it, wait until it ends
			for (int i = 0; s == null; i++) {
				try {
					s = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
				} catch (java.net.BindException e) {
					if (i == 1800)
						throw e;
					Thread.sleep(1000);
				}
			}
			s.createContext("/", handler);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "oastub");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			System.getProperties().put(SERVER_KEY, s);
			System.getProperties().put(SERVER_KEY + ".owner", OaStubServer.class);
		} catch (Exception e) {
			throw new RuntimeException("oastub: cannot listen on " + HOST + ":" + PORT, e);
		}
	}

	/** Reloads every module's state from the seed file and clears the record of calls. */
	public static synchronized void reset() {
		register();
		JSONObject seed = readSeed();
		for (Module m : MODULES) {
			JSONObject part = seed.optJSONObject(m.seedKey());
			m.load(part == null ? new JSONObject() : part);
		}
		calls.clear();
		loaded = true;
	}

	/** The module object holding that part of the state, e.g. module(OrgMethods.class).users. */
	public static <T extends Module> T module(Class<T> type) {
		register();
		for (Module m : MODULES)
			if (type.isInstance(m))
				return type.cast(m);
		throw new IllegalArgumentException(type.getName());
	}

	/**
	 * The calls received since the last reset, in order: SOAP method names (e.g. "UserLogin2"),
	 * interface.jspx methods as "interface.jspx;getUserPhoto", other HTTP requests as "GET /path" / "POST /path".
	 */
	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	/** true when a call of that name (see calls()) was received since the last reset */
	public static boolean called(String name) {
		return calls().contains(name);
	}

	private static synchronized void register() {
		if (registered)
			return;
		registered = true;
		Registry r = new Registry();
		for (Module m : MODULES)
			m.register(r);
	}

	private static JSONObject readSeed() {
		try {
			String text;
			File f = new File(SEED);
			if (f.isFile()) {
				text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			} else {
				try (InputStream in = OaStubServer.class.getResourceAsStream("/oastub/seed.json")) {
					if (in == null)
						throw new IllegalStateException("oastub: seed not found: " + f.getAbsolutePath());
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			return new JSONObject(text);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void handle(HttpExchange ex) {
		try {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String path = ex.getRequestURI().getRawPath();
			path = URLDecoder.decode(path, "UTF-8");
			HttpReply reply;
			synchronized (OaStubServer.class) {
				reply = dispatch(ex, path, body);
			}
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			if (reply.location != null)
				ex.getResponseHeaders().set("Location", reply.location);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static HttpReply dispatch(HttpExchange ex, String path, byte[] body) throws Exception {
		String verb = ex.getRequestMethod();
		boolean mm = path.equals(MM_PATH);
		if ((mm || path.equals(OA_PATH)) && verb.equals("POST")) {
			SoapCall c = Soap.parse(body);
			calls.add(c.method);
			SoapMethod m = (mm ? mmMethods : oaMethods).get(c.method);
			if (m == null)
				return Soap.fault(500, "No such operation '" + c.method + "'");
			String payload;
			try {
				payload = m.call(c);
			} catch (Exception e) {
				e.printStackTrace();
				return Soap.fault(500, String.valueOf(e));
			}
			return mm ? Soap.axis2Response(c.method, payload) : Soap.dotNetResponse(c.method, payload);
		}
		HttpCall call = new HttpCall(verb, path, ex.getRequestURI().getRawQuery(), body,
				ex.getRequestHeaders().getFirst("Content-Type"));
		if (path.equals("/MobileOAManage/interface.jspx")) {
			String mbtype = call.param("mbtype");
			String method = mbtype.substring(mbtype.indexOf(';') + 1);
			calls.add("interface.jspx;" + method);
			HttpRoute r = jspx.get(method);
			return r == null ? HttpReply.notFound() : r.serve(call);
		}
		calls.add(verb + " " + path);
		String best = null;
		for (String prefix : routes.keySet())
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		if (best == null)
			return HttpReply.notFound();
		call.rest = path.substring(best.length());
		return routes.get(best).serve(call);
	}

	/** Runs the server standalone: java oastub.OaStubServer (from the project directory). */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("oastub listening on " + BASE + " (MM " + MMBASE + "services/MobileOaManage?wsdl, OA " + OA_URL + ")");
		Thread.currentThread().join();
	}

	/** parses "a=b&c=d" with UTF-8 percent decoding */
	static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty())
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			try {
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				q.put(k, v);
			}
		}
		return q;
	}
}
