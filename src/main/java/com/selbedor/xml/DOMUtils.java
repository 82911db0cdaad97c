package com.selbedor.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * DOM Utility.
 */
public class DOMUtils {

	/**
	 * Send DOM Document/node (and its children) for serialization using SAX ContentHandler and LexicalHandler handlers.
	 */
	public static void toSAX(Node node, ContentHandler ch, LexicalHandler lh) throws SAXException {
		
		// Each node kind maps to one SAX event, or a pair of events around a recursive walk of the
		// children. Node kinds not listed fall through to the final branch, which only recurses.
		if (node instanceof Document)
		{
			// A null ContentHandler makes the whole document a no-op, even when a LexicalHandler
			// is given.
			if (ch == null) return;
			ch.startDocument();

			toSAX(node.getChildNodes(), ch, lh);

			ch.endDocument();
		}
		else if (node instanceof Element)
		{
			if (ch == null) return;
			
			Element elem = (Element)node;
			// The attribute map is wrapped rather than copied, so the handler sees the live DOM
			// attributes only for the duration of this call.
			ch.startElement(elem.getNamespaceURI(), elem.getLocalName(), elem.getNodeName(), new AttributesWrapper(elem.getAttributes()));
			
			toSAX(elem.getChildNodes(), ch, lh);
			
            // The end event repeats the start event's names so the handler can match the pair.
            ch.endElement(elem.getNamespaceURI(), elem.getLocalName(), elem.getNodeName());
		}
        else if (node instanceof Text)
        {
        	// Unlike the other branches there is no null check here, so text reached with a null
        	// ContentHandler throws. CDATA sections are Text nodes and are sent as plain
        	// characters.
        	Text text = (Text)node;
        	String txt = text.getTextContent();
            ch.characters(txt.toCharArray(), 0, txt.length());
        }
        else if (node instanceof Comment)
        {
        	// Comments and the DTD need only the LexicalHandler and are skipped without it.
        	if (lh == null) return;
        	Comment comment = (Comment)node;
    		String txt = comment.getTextContent();
    		lh.comment(txt.toCharArray(), 0, txt.length());
        }
        else if (node instanceof DocumentType)
        {
        	if (lh == null) return;
        	DocumentType docType = (DocumentType)node;
        	// Only the name and identifiers are reported, so the internal subset is not emitted
        	// between startDTD and endDTD.
        	lh.startDTD(docType.getName(), docType.getPublicId(), docType.getSystemId());
        	lh.endDTD();
        }
        else if (node instanceof ProcessingInstruction)
        {
        	if (ch == null) return;
        	ProcessingInstruction pi = (ProcessingInstruction)node;
        	ch.processingInstruction(pi.getTarget(), pi.getData());
        }
        else
        {
        	// Covers nodes such as entity references and fragments, which produce no event of
        	// their own; only their children are emitted.
        	if (node.getChildNodes().getLength()>0)
        		toSAX(node.getChildNodes(), ch, lh);
        }
	}
	
	/**
	 * Send DOM nodes (and its children) for serialization using SAX ContentHandler and LexicalHandler handlers.
	 */	
	public static void toSAX(NodeList nodes, ContentHandler ch, LexicalHandler lh) throws SAXException {
		// The list length is read on each pass, so handlers that change the DOM during the walk
		// affect the iteration.
		for (int i = 0; i < nodes.getLength(); i++)
			toSAX(nodes.item(i), ch, lh);
	}
	
	/**
	 * Wrapper allowing a DOM map of attribute nodes to be used as SAX Attributes.
	 */
	private static class AttributesWrapper implements Attributes {

		private final NamedNodeMap attributes;
		
		public AttributesWrapper(NamedNodeMap attributes) {
			this.attributes = attributes;
		}
		
		@Override
		public int getIndex(String name) {
			// SAX names must not be null, and a null name is rejected rather than treated as
			// absent.
			if (name == null) throw new IllegalArgumentException();
			
			 for (int i = 0; i < attributes.getLength(); i++)
			 {
				 Attr attr = (Attr)attributes.item(i);
				 if (attr != null && name.equals(attr.getName()))
					 return i;
			 }
			 
			return -1;
		}

		@Override
		public int getIndex(String uri, String localName) {
			// A null or empty URI, as SAX gives for an attribute with no namespace, falls back to
			// a lookup by qualified name, so the local name is then compared against getName().
			if (uri == null || uri.isEmpty())
				return getIndex(localName);

			if (localName == null) throw new IllegalArgumentException();
			
			 for (int i = 0; i < attributes.getLength(); i++)
			 {
				 Attr attr = (Attr)attributes.item(i);
				 // Attributes created without namespaces have a null local name and URI and never
				 // match here; they are found by the lookup by qualified name above.
				 if (localName.equals(attr.getLocalName()) && uri.equals(attr.getNamespaceURI()))
					 return i;
			 }
			 
			return -1;
		}

		@Override
		public int getLength() {
			return attributes.getLength();
		}

		@Override
		public String getLocalName(int index) {
			Attr attr = (Attr)attributes.item(index);
			return attr.getLocalName();
		}

		@Override
		public String getQName(int index) {
			Attr attr = (Attr)attributes.item(index);
			return attr.getName();
		}

		@Override
		public String getType(int index) {
			// The index of a missing attribute is -1, which has no type.
			if (index < 0) return null;
			Attr attr = (Attr)attributes.item(index);
			// Returns the schema type name, or null without type info. It is not the SAX default
			// of "CDATA".
			if (attr.getSchemaTypeInfo() != null)
				return attr.getSchemaTypeInfo().getTypeName();
			return null;
		}

		@Override
		public String getType(String name) {
			// For an unknown name the index is -1, and the type is null.
			return getType(getIndex(name));
		}

		@Override
		public String getType(String uri, String localName) { 
			return getType(getIndex(uri, localName));
		}

		@Override
		public String getURI(int index) { 
			Attr attr = (Attr)attributes.item(index);
			return attr.getNamespaceURI();
		}

		@Override
		public String getValue(int index) { 
			// The index of a missing attribute is -1, which has no value.
			if (index < 0) return null;
			Attr attr = (Attr)attributes.item(index);
			return attr.getValue();
		}

		@Override
		public String getValue(String qName) { 
			return getValue(getIndex(qName));
		}

		@Override
		public String getValue(String uri, String localName) {
			return getValue(getIndex(uri, localName));
		}
	}
	
}
