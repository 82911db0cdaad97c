/*
 * Tests DOMUtils.toSAX, which replays a DOM document as SAX events to a content handler and a
 * lexical handler. One test checks the layout written by SAXPrettyPrinter. The other checks that
 * attribute lookup by namespace URI and local name works as in a SAX parser.
 */
package com.selbedor.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DOMUtilsTest {

	@Test
	public void printsDocumentWithIndentation() throws Exception {
		String xml = "<!--note--><root><a k=\"v\" l=\"w\"><b/></a>"
				+ "<e x=\"1\" y=\"a&amp;b\" z=\"&lt;&quot;&gt;\"/></root>";
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SAXPrettyPrinter printer = new SAXPrettyPrinter(out);
		DOMUtils.toSAX(document, printer, printer);
		// Each level is indented by one tab, and the comment stays on the declaration's line. The
		// two attributes of "a" share one line, while the three of "e" take one line each, aligned
		// under the first. The "/>" of "e" goes on its own line, and the entities stay escaped.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!--note-->\n"
				+ "<root>\n"
				+ "\t<a k=\"v\" l=\"w\">\n"
				+ "\t\t<b/>\n"
				+ "\t</a>\n"
				+ "\t<e x=\"1\"\n"
				+ "\t   y=\"a&amp;b\"\n"
				+ "\t   z=\"&lt;&quot;&gt;\"\n"
				+ "\t/>\n"
				+ "</root>", out.toString("UTF-8"));
	}

	@Test
	public void looksUpAttributesAsSAXHandlersDo() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness gives "p:k" the URI "urn:p" and the local name "k".
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
				"<a xmlns:p=\"urn:p\" p:k=\"v\" l=\"w\"/>".getBytes("UTF-8")));
		final List<String> values = new ArrayList<String>();
		DOMUtils.toSAX(document, new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				values.addAll(Arrays.asList(attributes.getValue("urn:p", "k"), attributes.getValue("", "l"),
						attributes.getValue("", "k"), attributes.getValue("missing")));
			}
		}, null);
		// "k" is found only under "urn:p", not under the empty URI, and an unknown qualified name
		// gives null.
		assertEquals(Arrays.asList("v", "w", null, null), values);
	}
}
