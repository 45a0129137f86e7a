/*
 * Parses XML strings into TXMLNODE trees and checks names, prefixes, attributes, values and
 * sibling walks. It also writes a built tree with TXMLWRITER and reads it back, and encrypts and
 * decrypts a node's children with TXMLCIPHER. The parse helper fills a new root node: the document
 * element becomes that root, and processing instructions go to PInfo. The cipher text is checked
 * with Encryption.DecodeToString directly, which ties TXMLCIPHER to the format Encryption
 * produces.
 */
package com.fenrovia.common.xml;

import static org.junit.Assert.*;

import com.fenrovia.common.convert.Encryption;

import org.junit.Test;

/** F1 parse and walk (TXMLREADER, TXMLNODE), F2 write and read back (TXMLWRITER), F4 TXMLCIPHER. */
public class XmlTest {

	private static TXMLNODE parse(String xml) {
		TXMLNODE root = new TXMLNODE();
		// The given node is filled in place; the reader's return value is not used.
		new TXMLREADER().DoProcessFromString(xml, root);
		return root;
	}

	@Test
	public void parsesAndWalksPrefixedAttributes() {
		TXMLNODE root = parse("<?xml version='1.0'?>\n<a:list xmlns:a='urn:x'>"
				+ "<item id=\"1\" b:c='2' d=\"3\">one</item><!-- skip -->"
				+ "<other>x</other><item id='2'></item><item id='3'>three&#x20;&#xe4;</item></a:list>");
		assertEquals("xml", root.PInfo.elementAt(0).Name);
		assertEquals("list", root.Name);
		assertEquals("a", root.NameSpace);
		assertEquals("xmlns", root.Attribute.elementAt(0).NameSpace);

		// Finds "item" although "ITEM" is asked for, so with these flag values the lookup does not
		// depend on letter case.
		TXMLNODE item = root.GetChildNode("ITEM", "", true, true, false);
		assertEquals("one", item.GetValueString());
		int[] v = new int[1];
		// The attribute is found by name c and prefix b; the number comes back through the
		// one-element array.
		assertTrue(item.GetAttributeDWORD("c", "b", false, true, v));
		assertEquals(2, v[0]);
		// an attribute after a prefixed one has no prefix of its own
		assertEquals("", item.Attribute.elementAt(2).NameSpace);
		assertTrue(item.GetAttributeDWORD("d", "", false, true, v));
		assertEquals(3, v[0]);

		StringBuilder ids = new StringBuilder();
		// With these flags the walk passes over the other element and the comment and visits the
		// items with ids 1, 2 and 3.
		for (TXMLNODE n = item; n != null; n = n.GetNextNode(true, true, false)) {
			assertTrue(n.GetAttributeDWORD("id", "", false, false, v));
			ids.append(v[0]);
		}
		assertEquals("123", ids.toString());
		assertNull(item.GetNextNode(false, true, false).GetNextNode(false, true, false));	// id 2 is empty: skipped
		// Index 3 is the third item, so the comment is not kept as a child; &#x20; and &#xe4; come
		// back as a space and ä.
		assertEquals("three \u00e4", root.Childs.elementAt(3).GetValueString());
	}

	@Test
	public void skipsDoctypeAndRoundsFloats() {
		// The DOCTYPE is skipped, so the root is the list element.
		TXMLNODE root = parse("<!DOCTYPE list><list><item>1</item></list>");
		assertEquals("list", root.Name);
		assertEquals("1", root.GetChildNode("item", "", true, true, false).GetValueString());
		// Rounded to 2 digits: 1.23456 becomes "1.23".
		root.SetValueFloat(1.23456f, 0, 2);
		assertEquals("1.23", root.GetValueString());
	}

	@Test
	public void writesTreeAndReadsItBack() throws Exception {
		TXMLNODE root = new TXMLNODE();
		root.NameSpace = "disco";
		root.Name = "Envelope";
		// The arguments are name, prefix and value, as the written xmlns:disco='urn:x' shows.
		root.AddAttribute("disco", "xmlns", "urn:x");
		TXMLNODE body = root.AppendChild();
		body.Name = "Body";
		body.AddAttribute("ID", "", "7");
		TXMLNODE xn = body.AppendChild();
		xn.Name = "Text";
		xn.SetValueString("a b<c>\u00fc");
		xn = body.AppendChild();
		xn.Name = "Count";
		xn.SetValueINT(42);
		xn = body.AppendChild();
		xn.Name = "Day";
		// Parsed at local midnight, so the written date and the value read back compare equal.
		java.util.Date day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05");
		xn.SetValueDate(day);

		StringBuilder sb = new StringBuilder();
		new TXMLWRITER().WriteDocumentString(root, sb);
		// The writer declares ISO-8859-1, uses single quotes, writes dates as yyyy-MM-dd and
		// escapes space, < and > and non-ASCII as hex character references.
		assertEquals("<?xml version='1.0' encoding='ISO-8859-1' standalone='yes'?>"
				+ "<disco:Envelope xmlns:disco='urn:x'><Body ID='7'><Text>a&#x20;b&#x3c;c&#x3e;&#xfc;</Text>"
				+ "<Count>42</Count><Day>2024-03-05</Day></Body></disco:Envelope>", sb.toString());

		TXMLNODE back = parse(sb.toString());
		assertEquals("disco", back.NameSpace);
		TXMLNODE b = back.GetChildNode("Body", "", true, false, false);
		int[] id = new int[1];
		assertTrue(b.GetAttributeDWORD("ID", "", false, false, id));
		assertEquals(7, id[0]);
		assertEquals("a b<c>\u00fc", b.GetChildNode("Text", "", true, false, false).GetValueString());
		assertEquals(42, b.GetChildNode("Count", "", true, false, false).GetValueINT());
		assertEquals(day, b.GetChildNode("Day", "", true, false, false).GetValueDate());
	}

	@Test
	public void cipherRoundTrip() {
		TXMLNODE root = parse("<Data><data><Password>geheim&#x20;1</Password><LogonType>X</LogonType></data></Data>");
		TXMLNODE data = root.Childs.elementAt(0);
		Encryption en = new Encryption(0);
		TXMLCIPHER xc = new TXMLCIPHER();

		// Replaces the children of data with EncryptedData/CipherData, whose value is the Base64
		// AES text of the children's XML; the key contains a non-ASCII character.
		xc.EncodeNode(data, en, "s\u00e4lt", 1);
		assertNull(data.GetChildNode("Password", "", true, true, false));
		String cipher = data.GetChildNode("EncryptedData", "", true, true, false).GetChildNode("CipherData", "", true, true, false)._Value;
		// The plain text is the serialised children, still in writer escaping (&#x20;).
		assertEquals("<Password>geheim&#x20;1</Password><LogonType>X</LogonType>", en.DecodeToString(cipher, "s\u00e4lt"));

		assertFalse(xc.DecodeNode(data, en, "wrong", 1));	// fails and keeps the cipher text
		assertTrue(xc.DecodeNode(data, en, "s\u00e4lt", 1));
		assertEquals("data", data.Name);
		// After decoding, the node keeps its name and its place in the tree: it is the same
		// object, its parent is still root, and it has exactly the two original children.
		assertSame(root, data.parent);
		assertEquals("geheim 1", data.GetChildNode("Password", "", true, true, false).GetValueString());
		assertEquals("X", data.GetChildNode("LogonType", "", true, true, false).GetValueString());
		assertEquals(2, data.Childs.size());
	}
}
