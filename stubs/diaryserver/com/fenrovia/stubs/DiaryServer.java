package com.fenrovia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small stand-in for the diary server, for tests. It is not the real server: it only answers
 * Logon and Logout of com.fenrovia.common.http.Httpsystem and com.fenrovia.common.convert.Httpsystem
 * as ../shared/spec/httpsystem-protocol.md describes (CMode NONE and AES16), on 127.0.0.1, for one
 * user and password. Plain JDK (com.sun.net.httpserver, javax.crypto, java.util.Base64).
 *
 * Start by hand: java com.fenrovia.stubs.DiaryServer PORT USER PASSWORD  (PORT 0 = any free port)
 * Clients then log on with SetProfilData(USER, PASSWORD, "127.0.0.1", "/logon", PORT).
 */
public class DiaryServer {
	/** Session key handed out by every logon (ASCII, as the client's cipher needs). */
	public static final String SESSION_KEY = "sess1234";
	/** Path the logon reply names as SessionURL; the logout goes there. */
	public static final String SESSION_URL = "/session";
	/** Default cipher suffix of the client (SetXMLDefaults): logon key = password + suffix. */
	public static final String CIPHER_SUFFIX = "DIARYOFFLINE";

	private final HttpServer server;
	private final String user;
	private final String password;
	/** A logon by URL (empty body) tells no mode: the test says whether the client uses AES16. */
	private volatile boolean urlLogonAes16;

	public DiaryServer(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void setUrlLogonAes16(boolean aes16) { urlLogonAes16 = aes16; }

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	public static void main(String[] args) throws IOException {
		DiaryServer s = new DiaryServer(Integer.parseInt(args[0]), args[1], args[2]);
		s.start();
		System.out.println("diary stand-in listening on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			reply = answer(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
		} catch (Exception e) {
			reply = refuse(1, "server error: " + e);
		}
		byte[] out = reply.getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(200, out.length);	// fixed Content-Length, no compression
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Reply text for one request body. */
	String answer(String body) throws Exception {
		if (body.isEmpty())	// DoLogonToServer(url) posts nothing
			return logonOk(1, urlLogonAes16);
		int id = Integer.parseInt(tag(body, "ID"));
		String cmd = unescape(tag(body, "CMD"));
		if ("Logon".equals(cmd)) {
			boolean aes16 = "AES16".equals(unescape(tag(body, "CMode")));
			String data = tag(body, "data");
			if (aes16)	// a wrong password means another key: null
				data = plain(data, password + CIPHER_SUFFIX);
			if (data == null || !user.equals(unescape(tag(body, "Username"))) || !password.equals(unescape(tag(data, "Password"))))
				return logonRefused(id);
			return logonOk(id, aes16);
		}
		if ("Logout".equals(cmd)) {
			String content = tag(body, "Body");
			// CMode other than NONE: the Body content is Base64 text under the session key
			if (content != null && !content.startsWith("<"))
				content = plain(content, SESSION_KEY);
			if (content == null || !content.startsWith("<DATA ID='" + id + "'>"))
				return refuse(id, "bad session");
			return envelope(id, 1, "", "<Body/>");
		}
		return refuse(id, "unknown command");
	}

	private String logonOk(int id, boolean aes16) throws Exception {
		String data = "<Key>" + SESSION_KEY + "</Key><SessionServer>127.0.0.1</SessionServer><SessionPort>" + getPort()
				+ "</SessionPort><SessionURL>" + SESSION_URL + "</SessionURL>";
		if (aes16)
			data = encrypt(data, password + CIPHER_SUFFIX);
		return envelope(id, 1, "", "<Body><Data ID='" + id + "'><ResultCode>1</ResultCode><data>" + data + "</data></Data></Body>");
	}

	private String logonRefused(int id) {
		return envelope(id, 1, "", "<Body><Data ID='" + id + "'><ResultCode>0</ResultCode><ResultText>wrong&#x20;user&#x20;or&#x20;password</ResultText></Data></Body>");
	}

	private String refuse(int id, String error) {
		return envelope(id, 0, "<error>" + error.replace(" ", "&#x20;") + "</error>", "<Body/>");
	}

	private static String envelope(int id, int type, String error, String body) {
		return "<?xml version='1.0' encoding='ISO-8859-1'?><Envelope><Header><Request><ID>" + id + "</ID><TYPE>" + type
				+ "</TYPE>" + error + "</Request></Header>" + body + "</Envelope>";
	}

	/** Content of the first element with this local name (any prefix), or null. */
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** The client escapes values as &#x..; (numeric references only). */
	static String unescape(String s) {
		if (s == null) return null;
		Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16))));
		return m.appendTail(sb).toString();
	}

	/** AES-128/ECB/PKCS5 with key = first 16 bytes of the UTF-8 key string, zero-padded; Base64 text. */
	private static String encrypt(String plain, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, aesKey(key));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** Decrypted text, or null when it does not decrypt with this key. */
	private static String plain(String base64, String key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, aesKey(key));
			return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec aesKey(String key) {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; )
			b.write(buf, 0, n);
		return b.toByteArray();
	}
}
