/*
 * Tests logon and logout against a local DiaryServer through both Httpsystem classes, first with
 * plain and then with AES16 coding, then a logon from a full URL, and finally a refusal read from
 * a chunked UTF-8 reply. All tests share one server, which is started before the class and stopped
 * after it; url points at its /logon path. Each test makes new Httpsystem objects and calls
 * SetProfilData and SetCodeType before DoLogonToServer. It then checks isLoggedOn, the profile URL
 * or PORT the logon leaves behind, and GetErrorState or GetMessage on failure.
 */
package com.fenrovia.common.http;

import static org.junit.Assert.*;

import com.fenrovia.common.convert.Encryption;
import com.fenrovia.stubs.DiaryServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * F7: log on to and off the diary server through both Httpsystem classes (common.http and
 * common.convert), against the stand-in server in stubs/diaryserver on 127.0.0.1.
 */
public class HttpsystemTest {
	private static DiaryServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server takes this user and password; the tests that expect success use the same
		// pair. They read the real port back through getPort and never use 0.
		server = new DiaryServer(0, "alice", "geheim 1");
		server.start();
		url = "http://127.0.0.1:" + server.getPort() + "/logon";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void httpClassLogsOnAndOff() {
		// Each mode runs a successful logon, a logout and then a failed logon, all on one new
		// object.
		for (String mode : new String[] { "NONE", "AES16" }) {
			Httpsystem h = new Httpsystem(new Encryption(0));
			h.SetProfilData("alice", "geheim 1", "127.0.0.1", "/logon", server.getPort());
			h.SetCodeType("AES", mode, "PKCS7");
			assertTrue(mode + ": " + h.GetMessage(), h.DoLogonToServer());
			assertTrue(h.isLoggedOn());
			// After a logon the profile URL holds the server's session URL instead of the /logon
			// path that was set.
			assertEquals(DiaryServer.SESSION_URL, h.GetProfilData().URL);
			assertTrue(mode + ": " + h.GetMessage(), h.DoLogout());
			assertFalse(h.isLoggedOn());

			// The same object is reused after logout; a different password must make the logon
			// fail and set ERRORCODE. The mode is the assertion message, so a failure shows which
			// mode broke.
			h.SetProfilData("alice", "falsch", "127.0.0.1", "/logon", server.getPort());
			assertFalse(h.DoLogonToServer());
			assertFalse(h.isLoggedOn());
			assertEquals(mode, Httpsystem.ERRORCODE, h.GetErrorState());
		}
		// The server flag is set only around this URL logon and is cleared at the end, so the
		// other tests see the default server.
		server.setUrlLogonAes16(true);
		Httpsystem h = new Httpsystem(new Encryption(0));
		// Host, path and port are left empty or zero, so the logon must take them from url; the
		// PORT assertion below checks that the port was parsed from it.
		h.SetProfilData("alice", "geheim 1", "", "", 0);
		h.SetCodeType("AES", "AES16", "PKCS7");
		assertTrue(h.GetMessage(), h.DoLogonToServer(url));
		assertEquals(server.getPort(), h.GetProfilData().PORT);
		assertTrue(h.GetMessage(), h.DoLogout());
		server.setUrlLogonAes16(false);
	}

	@Test
	public void convertClassLogsOnAndOff() {
		for (String mode : new String[] { "NONE", "AES16" }) {
			com.fenrovia.common.convert.Httpsystem h = new com.fenrovia.common.convert.Httpsystem(new Encryption(0));
			h.SetProfilData("alice", "geheim 1", "127.0.0.1", "/logon", server.getPort());
			h.SetCodeType("AES", mode, "PKCS7");
			assertTrue(mode + ": " + h.GetMessage(), h.DoLogonToServer());
			assertTrue(h.isLoggedOn());
			assertEquals(DiaryServer.SESSION_URL, h.GetProfilData().URL);
			assertTrue(mode + ": " + h.GetMessage(), h.DoLogout());
			assertFalse(h.isLoggedOn());

			h.SetProfilData("alice", "falsch", "127.0.0.1", "/logon", server.getPort());
			assertFalse(h.DoLogonToServer());
			assertFalse(h.isLoggedOn());
			// This compares against the common.http ERRORCODE constant, so both classes must
			// report the same error value.
			assertEquals(mode, Httpsystem.ERRORCODE, h.GetErrorState());
		}
		com.fenrovia.common.convert.Httpsystem h = new com.fenrovia.common.convert.Httpsystem(new Encryption(0));
		h.SetProfilData("alice", "geheim 1", "", "", 0);
		assertTrue(h.GetMessage(), h.DoLogonToServer(url));
		assertEquals(server.getPort(), h.GetProfilData().PORT);
		assertTrue(h.GetMessage(), h.DoLogout());
	}

	@Test
	public void readsChunkedUtf8Reply() throws Exception {
		// a refusal sent chunked (no Content-Length) in UTF-8, with a non-ASCII character
		byte[] reply = ("<Envelope><Header><Request><ID>1</ID><TYPE>1</TYPE></Request></Header><Body><Data ID='1'>"
				+ "<ResultCode>0</ResultCode><ResultText>f\u00fcr&#x20;alice</ResultText></Data></Body></Envelope>").getBytes(StandardCharsets.UTF_8);
		// Port 0 in the InetSocketAddress gives a free port, which is read back below. Every path
		// answers with the same refusal.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// The request body is read fully before the reply is sent.
			ex.getRequestBody().readAllBytes();
			// A length of 0 in sendResponseHeaders makes the JDK server send the body chunked, so
			// the client gets no Content-Length and must read until the stream ends.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply);
			}
		});
		chunked.start();
		try {
			int port = chunked.getAddress().getPort();
			// The expected message is the ResultText after XML decoding, with &#x20; turned into a
			// space and ü kept intact by UTF-8 decoding, behind a fixed prefix.
			String refused = "login not possible: f\u00fcr alice";
			Httpsystem h = new Httpsystem(new Encryption(0));
			h.SetProfilData("alice", "geheim 1", "127.0.0.1", "/logon", port);
			assertFalse(h.DoLogonToServer());
			assertEquals(refused, h.GetMessage());
			assertFalse(h.DoLogonToServer("http://127.0.0.1:" + port + "/logon"));
			assertEquals(refused, h.GetMessage());
			com.fenrovia.common.convert.Httpsystem c = new com.fenrovia.common.convert.Httpsystem(new Encryption(0));
			c.SetProfilData("alice", "geheim 1", "127.0.0.1", "/logon", port);
			assertFalse(c.DoLogonToServer());
			assertEquals(refused, c.GetMessage());
			assertFalse(c.DoLogonToServer("http://127.0.0.1:" + port + "/logon"));
			assertEquals(refused, c.GetMessage());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			chunked.stop(0);
		}
	}
}
