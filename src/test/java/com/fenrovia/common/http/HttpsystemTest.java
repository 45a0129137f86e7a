package com.fenrovia.common.http;

import static org.junit.Assert.*;

import com.fenrovia.common.convert.Encryption;
import com.fenrovia.stubs.DiaryServer;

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
		for (String mode : new String[] { "NONE", "AES16" }) {
			Httpsystem h = new Httpsystem(new Encryption(0));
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
			assertEquals(mode, Httpsystem.ERRORCODE, h.GetErrorState());
		}
		server.setUrlLogonAes16(true);
		Httpsystem h = new Httpsystem(new Encryption(0));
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
			assertEquals(mode, Httpsystem.ERRORCODE, h.GetErrorState());
		}
		com.fenrovia.common.convert.Httpsystem h = new com.fenrovia.common.convert.Httpsystem(new Encryption(0));
		h.SetProfilData("alice", "geheim 1", "", "", 0);
		assertTrue(h.GetMessage(), h.DoLogonToServer(url));
		assertEquals(server.getPort(), h.GetProfilData().PORT);
		assertTrue(h.GetMessage(), h.DoLogout());
	}
}
