/*
 * Runs a loopback HTTP server on a free port and answers the app's requests from in-memory lists
 * and maps loaded from tab-separated seed files at start. Each request's query string and form
 * body are merged into one map, with body values winning on duplicate keys. Paths ending in .png,
 * .mp3, .apk or .html, and the bdmusic call, get generated content: a one-colour picture, a silent
 * WAV clip, a zero-filled package or a small page. All other requests go to Api.answer under the
 * server's lock, so the shared collections change one request at a time. The synchronized
 * accessors give tests a view of users, task results, reset codes and feedback under that same
 * lock. A null answer becomes a 404 JSON reply, and a RuntimeException becomes a 500 with the
 * exception's text.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which cannot be had here: http://api.example/index.php?m=..&c=..&f=..
 * and the hosts beside it (apphtml5json.site.example, update.example, stats.example). Plain JDK HTTP
 * server on a loopback port; the app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so
 * it reads the host and query from each request line. It keeps users, balances and what users post in
 * memory, seeded from the files in stubs/seed, decrypts the fields the app encrypts (AES as
 * tools.Basekeyaes does) and serves the images and files whose URLs it hands out.
 */
public class StandInServer {
	static final String API = "http://api.example/";
	private static final byte[] KEY = "briledex.wenxue!".getBytes(StandardCharsets.UTF_8);

	final List<Map<String, String>> works = new ArrayList<>();
	final List<Map<String, String>> users = new ArrayList<>();
	final List<Map<String, String>> chapters = new ArrayList<>();
	final List<Map<String, String>> marks = new ArrayList<>();
	final List<Map<String, String>> threads = new ArrayList<>();
	final List<Map<String, String>> projects = new ArrayList<>();
	final List<Map<String, String>> tiers = new ArrayList<>();
	final List<Map<String, String>> tasks = new ArrayList<>();
	final Map<String, String> supports = new LinkedHashMap<>(); // userid:pid:zid -> amount
	final Map<String, String> addresses = new LinkedHashMap<>();
	final java.util.Set<String> claims = new java.util.HashSet<>();
	final Map<String, String> taskResults = new LinkedHashMap<>(); // userid:pid -> submitted result
	final List<Map<String, String>> replies = new ArrayList<>();
	final List<String[]> stores = new ArrayList<>(); // oid, userid, pid
	final Map<String, String> resetCodes = new java.util.HashMap<>(); // username -> mailed code
	final Map<String, String[]> orders = new java.util.HashMap<>(); // recharge order id -> userid, amount
	int orderCount;
	final java.util.Set<String> bought = new java.util.HashSet<>(); // "userid:pid"
	final List<String[]> banners = new ArrayList<>();
	final List<Map<String, String>> ads = new ArrayList<>();
	final List<String> feedback = new ArrayList<>();
	private HttpServer server;

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		Path seed = Paths.get(System.getProperty("stub.seed", "stubs/seed"));
		s.works.addAll(readTsv(seed.resolve("works.tsv"), "pid navid tuijian subject authorid price isvip pv isend text"));
		s.chapters.addAll(readTsv(seed.resolve("chapters.tsv"), "pid workid subject price isvip music text"));
		s.marks.addAll(readTsv(seed.resolve("marks.tsv"), "pid userid marks text changed"));
		s.threads.addAll(readTsv(seed.resolve("threads.tsv"), "pid userid title tops top pv islock areward changed text"));
		s.replies.addAll(readTsv(seed.resolve("replies.tsv"), "pid userid text changed"));
		s.projects.addAll(readTsv(seed.resolve("projects.tsv"), "pid userid title totals iskindall islock endtime txt"));
		s.tiers.addAll(readTsv(seed.resolve("tiers.tsv"), "zid pid zprice iskind maxpeople ztitle ztxt"));
		s.tasks.addAll(readTsv(seed.resolve("tasks.tsv"), "pid userid title price iskindall islock maxpeople endtime gourl txt"));
		s.users.addAll(readTsv(seed.resolve("users.tsv"), "userid username password nickname jine isvip vipendtime isauthor email txt since"));
		s.ads.addAll(readTsv(seed.resolve("ads.tsv"), "f openurl image activitys opentime paymoney"));
		for (Map<String, String> b : readTsv(seed.resolve("banners.tsv"), "image target")) {
			s.banners.add(new String[] { b.get("image"), b.get("target") });
		}
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	int taskDone(String pid) {
		int n = 0;
		for (String key : taskResults.keySet()) {
			n += key.endsWith(":" + pid) ? 1 : 0;
		}
		return n;
	}

	/** What a user submitted for a task, for a test to look at. */
	public synchronized String taskResult(String userid, String pid) {
		return taskResults.get(userid + ":" + pid);
	}

	/** What the server keeps of a user (a copy), for a test to look at. */
	public synchronized Map<String, String> user(String username) {
		return new LinkedHashMap<>(Api.user(this, "username", username));
	}

	/** Gives a user a bank account for withdrawals, as Setting bank does. */
	public synchronized void setBank(String username, String banknum) {
		Map<String, String> u = Api.user(this, "username", username);
		u.put("bankname", "1");
		u.put("bankusername", u.get("nickname"));
		u.put("banknum", banknum);
	}

	/** The reset code "mailed" to a user, as the user would read it in the mail. */
	public synchronized String mailedCode(String username) {
		return resetCodes.get(username);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	static List<Map<String, String>> readTsv(Path file, String columns) throws IOException {
		String[] names = columns.split(" ");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < names.length; i++) {
				row.put(names[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			Map<String, String> q = parse(uri.getRawQuery());
			q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = uri.getPath();
			if (path.endsWith(".png")) {
				send(ex, 200, "image/png", image(path));
			} else if (path.endsWith(".mp3")) {
				send(ex, 200, "audio/wav", silence(30));
			} else if ("bdmusic".equals(q.get("c"))) { // text to speech: a clip as long as the text takes to read
				send(ex, 200, "audio/wav", silence(Math.max(1, q.getOrDefault("txts", "").length() / 5)));
			} else if (path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", new byte[64 * 1024]);
			} else if (path.endsWith("/appupdate.html")) { // Userm's update check on update.example
				send(ex, 200, "application/json; charset=utf-8", Json.write(Api.update()).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".html")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + path + "</title></head><body>"
						+ path + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if ("stats.example".equals(host)) {
				send(ex, 200, "text/plain", "ok".getBytes());
			} else {
				Object answer;
				synchronized (this) {
					answer = Api.answer(this, q);
				}
				send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
						Json.write(answer == null ? Json.obj("statuserror", "404") : answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** The plain text of a field that the app sent as hex(AES(text)); null when it is not such a field. */
	static String decrypt(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** A silent 8 kHz mono WAV clip of the given seconds (speech is not synthesised here). */
	static byte[] silence(int seconds) {
		int data = 8000 * seconds;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(data);
		for (int i = 0; i < data; i++) {
			b.put((byte) 128);
		}
		return b.array();
	}

	/** A plain picture in one colour, taken from its name, for every image URL it hands out. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
		g.fillRect(0, 0, 120, 90);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
