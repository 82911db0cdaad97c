package com.selbedor.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX Pretty printer.
 */
public class SAXPrettyPrinter extends SAXPrinter {

    /**
     * Constructs a <code>SAXPrettyPrinter</code> instance writing to the
     * supplied outputStream.
     * @param outputStream the <code>OutputStream</code> to serialize to.
     */
    public SAXPrettyPrinter(OutputStream outputStream) {
    	super(outputStream);
    }

    /**
     * Constructs a <code>SAXPrettyPrinter</code> instance writing to the
     * supplied outputStream with the specified encoding.
     * @param outputStream the <code>OutputStream</code> to serialize to.
     * @param encoding the document encoding.
     */
    public SAXPrettyPrinter(OutputStream outputStream, Charset encoding) {
    	super(outputStream, encoding);
    }

    /**
     * Writes the closing tag of an element.
     * 
     * <em>Note:</em> This events get generated always. For empty elements
     * (such as <code>&lt;a/&gt;</code>) you get consecutive startElement
     * and endElement events.
     */
    @Override
    public void endElement(String ns, String name, String qName)
		throws SAXException
	{
	    try {
		// The start tag is still open, so the element has no content and closes as a self-closing
		// tag.
		if (inTag) {
		    writer.write("/>");
		    inTag = false;
		} else {
		    // The guard keeps an unbalanced end event from making substring throw on an empty
		    // indent.
		    if (indent.length()>0)
			    indent = indent.substring(0, indent.length() - 1);
		    writer.write("\n" + indent + "</" + qName + ">");
		}
	    } catch (IOException ioe) {
		throw new SAXException(ioe);
	    }
	}
    
    /**
     * Writes the opening tag of an element.
     * With more than two attributes, each attribute goes on its own line.
     */
    @Override
    public void startElement(String ns, String name, String qName, Attributes atts)
		throws SAXException
	{
	    try {
    		if (inTag) {
    		    // The first child closes the parent's open tag and adds one tab of nesting depth.
    		    writer.write(">");
    		    indent += '\t';
    		}
    		writer.write("\n" + indent);
    		writer.write('<' + qName);
    		// With two or fewer attributes the start tag stays on one line.
    		if (atts.getLength()<=2)
    		{
	    		for (int i=0; i<atts.getLength(); i++)
	    			writer.write(' ' + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + '"');
    		}
    		else
    		{
    			String subindent = "";
    			// The loop runs qName.length()+1 times, which aligns continued attributes under
    			// the first one, past "<" plus the name. For a qName of "ab" that gives 3 spaces.
    			for (int i=qName.length(); i>=0; i--)
    				subindent += ' ';
    			
	    		for (int i=0; i<atts.getLength(); i++)
	    		{
	    			// Each attribute ends with a newline and the current indent, so the closing
	    			// ">" or "/>" lands on its own line.
	    			writer.write(' ' + atts.getQName(i) + "=\"" + escape(atts.getValue(i)) + "\"\n" + indent);
	    			if (i<atts.getLength()-1)
	    				writer.write(subindent);
    			}
    		}
    		// The tag is left open so that endElement can still choose "/>" for an empty element.
    		inTag = true;
	    } catch (IOException ioe) {
    		throw new SAXException(ioe);
	    }
	}
	
    private String indent = "";

}
