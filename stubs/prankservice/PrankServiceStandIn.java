/*
 * Stand-in for the prank call web service. The real one places phone calls between two numbers and
 * records them, so it is not rebuilt: this small HTTP server answers the app's calls from each
 * request and its own state, on 127.0.0.1. Purchases stay unpaid, so a token id is known only when
 * a test's own call adds it. Started by itself (see the README):
 *   java -cp target/classes prankservice.PrankServiceStandIn 8080
 */
package prankservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PrankServiceStandIn {

	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int MAX_USER_NAME = 20;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, LocalDate> freeCallDays = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, Call> calls = new HashMap<>();
	private boolean down;
	private String lastCaptcha;

	private static class Call {
		String shortName, phone1, phone2;
		boolean recorded, submitted;
	}

	public PrankServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = new PrankServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port();
		System.out.println("Prank service stand-in on http://127.0.0.1:" + port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setDown(boolean down) {
		this.down = down;
	}

	public synchronized void addTokens(String tokenId, int count) {
		tokens.merge(tokenId, count, Integer::sum);
	}

	public synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		String type = "text/plain";
		byte[] body;
		Call call;
		synchronized (this) {
			if (path.equals("/constants")) {
				body = json("down", down ? 1 : 0);
			} else if (path.equals("/freepranks")) {
				body = json("number", freePranksLeft(q.get("deviceid")));
			} else if (path.equals("/prankcount")) {
				Integer left = tokens.get(q.get("tokenid"));
				body = text(left == null ? "<error>Unknown token ID</error>" : "<number>" + left + "</number>");
			} else if (path.equals("/captcha")) {
				type = "image/png";
				body = captcha(exchange);
			} else if (path.equals("/login")) {
				body = text("<result>" + login(exchange, q) + "</result>");
			} else if (path.equals("/freecall")) {
				body = freeCall(q);
			} else if (path.equals("/tokencall")) {
				body = tokenCall(q);
			} else if (path.equals("/submit")) {
				body = text("<error>" + submit(q) + "</error>");
			} else if (path.startsWith("/recordings/") && recorded(path)) {
				type = "audio/mpeg";
				body = text("Placeholder recording of " + path);
			} else if (path.startsWith("/share/") && (call = shared(path)) != null) {
				type = "text/html";
				body = text("<html><body>Prank call from " + call.phone1 + " to " + call.phone2 + "</body></html>");
			} else {
				body = null;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	private int freePranksLeft(String deviceId) {
		return LocalDate.now().equals(freeCallDays.get(deviceId)) ? 0 : 1;
	}

	private byte[] captcha(HttpExchange exchange) throws IOException {
		String session = session(exchange);
		if (session == null) {
			session = Long.toHexString(random.nextLong());
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4; i++)
			text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		lastCaptcha = text.toString();
		captchas.put(session, lastCaptcha);
		System.out.println("captcha for session " + session + ": " + lastCaptcha);
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		g.drawString(lastCaptcha, 14, 30);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static String session(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of()))
			for (String cookie : header.split(";"))
				if (cookie.trim().startsWith("session="))
					return cookie.trim().substring("session=".length());
		return null;
	}

	// 1 logged in, 2 unknown token id, 3 wrong captcha text; each captcha answers one attempt.
	private int login(HttpExchange exchange, Map<String, String> q) {
		String expected = captchas.remove(String.valueOf(session(exchange)));
		if (expected == null || !expected.equalsIgnoreCase(q.getOrDefault("captcha", "")))
			return 3;
		return tokens.containsKey(q.get("tokenid")) ? 1 : 2;
	}

	private byte[] freeCall(Map<String, String> q) {
		String device = q.getOrDefault("deviceid", "");
		if (blank(q.get("phone1")) || blank(q.get("phone2")))
			return json("error", "Both phone numbers are needed.");
		if (freePranksLeft(device) == 0)
			return json("error", "You have used today's free prank. Come back tomorrow!");
		freeCallDays.put(device, LocalDate.now());
		return placeCall(q, 0);
	}

	// A token call costs one token a minute of its length.
	private byte[] tokenCall(Map<String, String> q) {
		Integer left = tokens.get(q.get("tokenid"));
		int minutes = Integer.parseInt(q.getOrDefault("length", "1"));
		if (left == null)
			return json("error", "Unknown token ID.");
		if (blank(q.get("phone1")) || blank(q.get("phone2")) || blank(q.get("callerid1")) || blank(q.get("callerid2")))
			return json("error", "Both phone numbers and both caller IDs are needed.");
		if (left < minutes)
			return json("error", "A " + minutes + " minute call costs " + minutes + " tokens, you have " + left + ".");
		tokens.put(q.get("tokenid"), left - minutes);
		return placeCall(q, left - minutes);
	}

	private byte[] placeCall(Map<String, String> q, int left) {
		Call call = new Call();
		String id = String.valueOf(calls.size() + 1);
		call.shortName = Long.toString(random.nextLong() >>> 1, 36).substring(0, 6);
		call.phone1 = q.get("phone1");
		call.phone2 = q.get("phone2");
		call.recorded = "1".equals(q.get("record"));
		calls.put(id, call);
		String base = "http://127.0.0.1:" + port();
		return json("phone1", call.phone1, "phone2", call.phone2, "callid", id, "shortname", call.shortName,
				"mp3path", base + "/recordings/" + id + ".mp3", "shareurl", base + "/share/" + call.shortName,
				"number", left);
	}

	// 0 submitted, 1 missing fields, 2 short name not the call's, 3 name too long, 4 already submitted.
	private int submit(Map<String, String> q) {
		if (blank(q.get("callid")) || blank(q.get("shortname")))
			return 1;
		Call call = calls.get(q.get("callid"));
		if (call == null || !call.shortName.equals(q.get("shortname")))
			return 2;
		if (q.getOrDefault("username", "").length() > MAX_USER_NAME)
			return 3;
		if (call.submitted)
			return 4;
		call.submitted = true;
		return 0;
	}

	private boolean recorded(String path) {
		Call call = calls.get(path.substring("/recordings/".length()).replace(".mp3", ""));
		return call != null && call.recorded;
	}

	private Call shared(String path) {
		for (Call call : calls.values())
			if (call.shortName.equals(path.substring("/share/".length())))
				return call;
		return null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] json(Object... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			json.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":");
			if (value instanceof Integer)
				json.append(value);
			else
				json.append('"').append(String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return text(json.append('}').toString());
	}
}
