// Stand-in for the app's own server (a small working replacement), which cannot be had. A plain
// JDK program on loopback: the XML feeds (GET /<Name>.aspx), the fused feed (GET /Fusion.aspx),
// the SOAP 1.2 web services (POST *.asmx), the web pages and pictures the feeds link to, and a
// second TCP port for the raw-socket file upload of news tips and avatars. Everything is computed
// from the seed file (stubs/server/seed.xml) plus what the app sends. The SMS gateway is not
// rebuilt: each code it would send is printed as "[sms] PHONE CODE" and kept for lastSmsCode.
//
// Start: java -cp <classes> stubserver.StubServer [port, default 18080] [seed file, default
// stubs/server/seed.xml relative to the working directory]. Uploads go to the folder named by the
// system property stub.uploads (default: a new temp folder, printed at start).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import stubserver.Store.*;

public final class StubServer {
	private final Store st;
	private final Feeds feeds;
	private final Soap soap;
	private final HttpServer http;
	private final ServerSocket uploads;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubServer(int port, Path seed) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, port), 50);
		int p = http.getAddress().getPort();
		ServerSocket up;
		try { up = new ServerSocket(port == 0 ? 0 : p + 1, 50, lo); } catch (IOException e) { up = new ServerSocket(0, 50, lo); }
		uploads = up;
		String dir = System.getProperty("stub.uploads");
		try {
			st = new Store(seed, "http://localhost:" + p + "/", dir != null ? Files.createDirectories(Paths.get(dir)) : Files.createTempDirectory("stub-uploads"));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad seed " + seed + ": " + e, e);
		}
		feeds = new Feeds(st);
		feeds.revelationPort = uploads.getLocalPort();
		soap = new Soap(st, feeds);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
		pool.submit(this::acceptUploads);
	}

	public static StubServer start(int port) throws IOException { return start(port, defaultSeed()); }

	public static StubServer start(int port, Path seed) throws IOException { return new StubServer(port, seed); }

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		StubServer s = start(port, args.length > 1 ? Paths.get(args[1]) : defaultSeed());
		System.out.println("stub server listening on http://localhost:" + s.port() + "/");
		System.out.println("upload port " + s.revelationPort() + ", uploaded files in " + s.st.uploadDir);
	}

	private static Path defaultSeed() { return Paths.get("stubs", "server", "seed.xml"); }

	public void stop() {
		http.stop(0);
		try { uploads.close(); } catch (IOException ignored) { }
		pool.shutdownNow();
	}

	public int port() { return http.getAddress().getPort(); }

	/** The raw-socket upload port handed out as Revelations_Port. */
	public int revelationPort() { return uploads.getLocalPort(); }

	/** The last SMS code "sent" to this phone, as the user would read it, or null. */
	public String lastSmsCode(String phone) { synchronized (st) { return st.lastSms.get(phone); } }

	/** Publishes another app version in the version feed (must 1 = forced update). */
	public void setAndroidVersion(String version, int must) {
		synchronized (st) { feeds.version[0] = version; feeds.version[1] = String.valueOf(must); }
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String svc = Soap.service(path);
			if (svc != null && ex.getRequestMethod().equals("POST")) {
				String[] r;
				synchronized (st) { r = soap.call(svc, ex.getRequestBody()); }
				send(ex, Integer.parseInt(r[0]), "application/soap+xml; charset=utf-8", r[1].getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] file = file(URLDecoder.decode(path, "UTF-8"));
			if (file != null) { send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file); return; }
			String body, type = "text/xml; charset=utf-8";
			synchronized (st) {
				body = path.equalsIgnoreCase("/Fusion.aspx") ? fusion(q) : feed(path, q, user(q));
				if (body == null) { body = feeds.page(path, q); type = "text/html; charset=utf-8"; }
				else body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body;
			}
			if (body == null) send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	/** The user named by the encoded credentials Utils.changeURL appends (_userID, _password), or null. */
	private User user(Map<String, String> q) {
		String id = Soap.decrypt(q.get("_userid"));
		return id == null ? null : st.auth(id, Soap.decrypt(q.get("_password")));
	}

	/** A feed by the file name of its path, whatever the host or folder (e.g. /ajax/tq.aspx). */
	private String feed(String path, Map<String, String> q, User me) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.toLowerCase(Locale.ROOT).endsWith(".aspx") ? feeds.feed(name.substring(0, name.length() - 5), q, me) : null;
	}

	/** Fusion.aspx?urls=A|B|...: one Table per inner URL, answered by the same feed code (FusionHandle). */
	private String fusion(Map<String, String> q) throws Exception {
		User outer = user(q);
		Feeds.X x = new Feeds.X().open("NewDataSet");
		for (String url : q.getOrDefault("urls", "").split("\\|")) {
			if (url.isEmpty()) continue;
			String rest = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
			int i = rest.indexOf('?');
			Map<String, String> iq = query(i < 0 ? null : rest.substring(i + 1));
			User me = iq.containsKey("_userid") ? user(iq) : outer;
			String body = feed(i < 0 ? rest : rest.substring(0, i), iq, me);
			// FusionHandle un-escapes "&amp;" once (Utils.escapeURL) after the XML parse, so escape it once more here.
			x.open("Table").el("FusionURL", url).el("XMLContent", body == null ? "" : body.replace("&amp;", "&amp;amp;"))
					.el("state", body == null ? -1 : 1).close("Table");
		}
		return x.close("NewDataSet").toString();
	}

	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

	/** Where the app keeps avatars: its upload handler's face address, moved onto this server (app_hosts). */
	static final String FACE = "/app_pic/Upload/File/app/face";

	/** Pictures (/img/NAME.png: a small generated picture), uploaded files (/upload/..., avatars under FACE), the update package (/apk/...). */
	private byte[] file(String path) throws IOException {
		if (path.startsWith("/img/") && path.endsWith(".png")) return pictures.computeIfAbsent(path, StubServer::picture);
		if (path.startsWith(FACE)) path = "/upload/face" + path.substring(path.lastIndexOf('/')); // an avatar, by its name whatever the hour folder
		if (path.startsWith("/upload/") && !path.contains("..")) {
			Path f = st.uploadDir.resolve(path.substring(8));
			return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
		}
		if (path.startsWith("/apk/")) return ("stub update package " + path).getBytes(StandardCharsets.UTF_8);
		return null;
	}

	private static byte[] picture(String name) {
		boolean face = name.contains("face") || name.contains("ico");
		BufferedImage img = new BufferedImage(face ? 64 : 160, face ? 64 : 100, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			return b.toByteArray();
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}

	// ---- raw-socket upload (Utils.WebFile / tools.WebFile) ----
	// Header: md5 (32) + userID (9 digits) + stored md5 password + type (3 digits) + file length (9
	// digits), then the bytes (from the resume offset on). Nothing is written back. The first 32
	// characters name the news tip (md5 of the ADD_Post_V2 answer) or, for an avatar, the file.

	private void acceptUploads() {
		while (!uploads.isClosed()) {
			try {
				Socket s = uploads.accept();
				pool.submit(() -> { try (Socket c = s) { upload(c.getInputStream()); } catch (Exception e) { System.out.println("[upload] " + e); } });
			} catch (IOException e) {
				if (!uploads.isClosed()) System.out.println("[upload] " + e);
			}
		}
	}

	private void upload(InputStream in) throws IOException {
		String head = ascii(in, 41), md5 = head.substring(0, 32);
		User u;
		synchronized (st) { u = st.user(Feeds.num(head.substring(32), -1)); }
		String password = ascii(in, u == null ? 32 : u.md5.length());
		int type = Feeds.num(ascii(in, 3), 0), length = Feeds.num(ascii(in, 9), 0);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; data.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - data.size()))) > 0; ) data.write(buf, 0, n);
		byte[] b = data.toByteArray();
		synchronized (st) {
			if (u == null || !u.md5.equalsIgnoreCase(password)) { System.out.println("[upload] refused: bad user or password"); return; }
			Post p = st.postByHash(md5);
			if (p == null && type == 0) { // avatar: kept where UserActivity's upload handler says, FACE + yyyy/MM/dd/HH/ + name + ".jpg"
				String name = "face/" + md5 + ".jpg";
				st.saveFile(name, b, 0);
				u.face = st.base + FACE.substring(1) + new SimpleDateFormat("yyyy/MM/dd/HH/").format(new Date()) + md5 + ".jpg";
				System.out.println("[upload] avatar of user " + u.id + ": " + name);
				return;
			}
			if (p == null || p.user != u.id) { System.out.println("[upload] refused: no such news tip"); return; }
			Upload f = null;
			for (Upload x : p.uploads) if (x.size == length && x.received < x.size) f = x;
			if (f == null) {
				f = new Upload();
				f.size = length;
				f.file = "post/" + p.id + "_" + (p.uploads.size() + 1) + ext(b);
				p.uploads.add(f);
			}
			st.saveFile(f.file, b, f.received);
			f.received += b.length;
			if (f.received >= f.size && !f.file.endsWith(".amr") && !f.file.endsWith(".bin")) p.pics.add(st.base + "upload/" + f.file);
			System.out.println("[upload] post " + p.id + ": " + f.file + " " + f.received + "/" + f.size);
		}
	}

	private static String ascii(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, r; off < n; off += r) if ((r = in.read(b, off, n - off)) < 0) throw new EOFException("short upload header");
		return new String(b, StandardCharsets.US_ASCII);
	}

	private static String ext(byte[] b) {
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return ".jpg";
		if (b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return ".png";
		if (b.length > 5 && new String(b, 0, 5, StandardCharsets.US_ASCII).equals("#!AMR")) return ".amr";
		return ".bin";
	}
}
