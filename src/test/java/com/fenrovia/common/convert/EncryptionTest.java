package com.fenrovia.common.convert;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** F3: AES-128 + Base64 through Encryption and its converters. */
public class EncryptionTest {

	@Test
	public void roundTripAndStandardCiphertext() throws Exception {
		String text = "Blutzucker über 180 mg/dl – Grüße aus Köln, ÄÖÜß";
		String key = "Schlüssel";	// UTF-8 key with bytes >= 0x80, shorter than 16 bytes
		Encryption en = new Encryption(0);

		String cipher = en.EncodeToString(text, key);
		assertEquals(text, en.DecodeToString(cipher, key));

		// key rule: the first 16 bytes of the UTF-8 key, zero-padded
		Cipher jdk = Cipher.getInstance("AES/ECB/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		assertEquals(Base64.getEncoder().encodeToString(jdk.doFinal(text.getBytes(StandardCharsets.UTF_8))), cipher);

		// a longer key is cut after 16 bytes; a wrong key does not give the text back
		assertEquals(text, en.DecodeToString(en.EncodeToString(text, "0123456789abcdefXYZ"), "0123456789abcdef"));
		assertNotEquals(text, en.DecodeToString(cipher, "Schlussel"));

		// key bytes >= 0x80 at the top of a key word (bytes 3, 7, 11, 15)
		key = "abc\u00e4";
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		cipher = en.EncodeToString(text, key);
		assertEquals(Base64.getEncoder().encodeToString(jdk.doFinal(text.getBytes(StandardCharsets.UTF_8))), cipher);
		assertEquals(text, en.DecodeToString(cipher, key));
	}
}
