package com.selbedor.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX printer: writes the SAX events it receives as XML text, with no
 * indentation.
 */
public class SAXPrinter extends DefaultHandler implements LexicalHandler {

	/** The writer on the output stream, in the document encoding. */
	protected Writer writer;

	/** True while a start tag is written but not yet closed by '&gt;'. */
	protected boolean inTag = false;

	/**
	 * Kept so that the XML declaration names the encoding the writer really uses.
	 */
	private final Charset encoding;

	/**
	 * Constructs a <code>SAXPrinter</code> instance writing UTF-8 to the
	 * supplied outputStream.
	 * @param outputStream the <code>OutputStream</code> to serialize to.
	 */
	public SAXPrinter(OutputStream outputStream) {
		this(outputStream, Charset.forName("UTF-8"));
	}

	/**
	 * Constructs a <code>SAXPrinter</code> instance writing to the supplied
	 * outputStream with the specified encoding.
	 * @param outputStream the <code>OutputStream</code> to serialize to.
	 * @param encoding the document encoding.
	 */
	public SAXPrinter(OutputStream outputStream, Charset encoding) {
		// Text may stay buffered in the writer until endDocument flushes it.
		this.writer = new OutputStreamWriter(outputStream, encoding);
		this.encoding = encoding;
	}

	/**
	 * Escapes '&amp;', '&lt;', '&gt;' and '"' for text and attribute values.
	 */
	protected String escape(String s) {
		// "&" goes first, so the entities written by the later replacements are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Writes text, closing an open start tag first.
	 */
	private void write(String s) throws SAXException {
		try {
			// A start tag is left open so that endElement can still close it with "/>". Any other
			// output first closes it with ">".
			if (inTag) {
				writer.write(">");
				inTag = false;
			}
			writer.write(s);
		} catch (IOException ioe) {
			// SAX handler methods may only throw SAXException, so the IOException is wrapped.
			throw new SAXException(ioe);
		}
	}

	/**
	 * Writes the XML declaration with the document encoding, and no line end.
	 */
	@Override
	public void startDocument() throws SAXException {
		// encoding.name() gives the canonical charset name, e.g. "UTF-8".
		write("<?xml version=\"1.0\" encoding=\"" + encoding.name() + "\"?>");
	}

	/**
	 * Flushes the writer. The stream is left open for its owner.
	 */
	@Override
	public void endDocument() throws SAXException {
		try {
			writer.flush();
		} catch (IOException ioe) {
			throw new SAXException(ioe);
		}
	}

	/**
	 * Writes the opening tag of an element, and leaves it open so that an
	 * empty element can be closed with "/&gt;".
	 */
	@Override
	public void startElement(String ns, String name, String qName, Attributes atts) throws SAXException {
		StringBuilder sb = new StringBuilder("<" + qName);
		// Attributes are written in the given order by qualified name. Only their values are
		// escaped.
		for (int i = 0; i < atts.getLength(); i++)
			sb.append(' ' + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + '"');
		write(sb.toString());
		// This is set after write, because write clears inTag when it closes the parent's open
		// start tag.
		inTag = true;
	}

	/**
	 * Writes the closing tag of an element, or closes an empty element's open
	 * start tag with "/&gt;".
	 */
	@Override
	public void endElement(String ns, String name, String qName) throws SAXException {
		if (inTag) {
			// Cleared before writing so that write does not put ">" in front of "/>".
			inTag = false;
			write("/>");
		} else
			write("</" + qName + ">");
	}

	/**
	 * Writes escaped text.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Even empty text closes the open start tag, so the element then ends with a closing tag
		// rather than "/>".
		write(escape(new String(ch, start, length)));
	}

	/**
	 * Writes a processing instruction.
	 */
	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		// Target and data are written as given, without escaping.
		write("<?" + target + " " + data + "?>");
	}

	/**
	 * Writes a comment.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		write("<!--" + new String(ch, start, length) + "-->");
	}

	/**
	 * Writes the document type declaration with the identifiers given.
	 */
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		// A public identifier takes the PUBLIC form, which also writes the system identifier. A
		// system identifier alone takes the SYSTEM form.
		if (publicId != null)
			write("<!DOCTYPE " + name + " PUBLIC \"" + publicId + "\" \"" + systemId + "\">");
		else if (systemId != null)
			write("<!DOCTYPE " + name + " SYSTEM \"" + systemId + "\">");
		else
			write("<!DOCTYPE " + name + ">");
	}

	/** Does nothing. */
	public void endDTD() throws SAXException {
	}

	/** Does nothing. */
	public void startEntity(String name) throws SAXException {
	}

	/** Does nothing. */
	public void endEntity(String name) throws SAXException {
	}

	/** Does nothing. */
	public void startCDATA() throws SAXException {
	}

	/** Does nothing. */
	public void endCDATA() throws SAXException {
	}
}
