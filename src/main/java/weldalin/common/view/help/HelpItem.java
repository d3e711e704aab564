/*
 * Tree node for a help table of contents: the title is the user object and the node has an
 * optional link. toXML writes the node and its children as nested "topic" elements with "label"
 * and "href" attributes. While parsing, each topic start creates a child, adds it and pushes it as
 * the current handler so nested topics attach to it; end tags clear a flag or pop the handler.
 * Only a node with a handler set serves the handler stack; other nodes reach it by walking up
 * their parents.
 */
package weldalin.common.view.help;

import and.util.xml.XMLCoder;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HelpItem extends DefaultMutableTreeNode implements XMLParser {
	static final String ITEM = "topic";
	private static final String URL = "href";
	static final String TITLE = "label";
	
	private static final long serialVersionUID = 1L;
	
	private String url;
	private XMLReaderHandler handler;
	/** Внутри элемента - дочерний элемент. */
	private boolean inChild;
	
	public HelpItem(String title) {
		this(title, null);
	}

	public HelpItem(String title, String url) {
		super(title);
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getTitle() {
		// A node built with a null title, for example from a topic with no label attribute, has a
		// null user object, and this call then throws NullPointerException.
		return this.getUserObject().toString();
	}
	
	public void setTitle(String title) {
		this.setUserObject(title);
	}

	
	public void toXML(Writer writer) throws IOException {
		writer.append('<');
		writer.append(ITEM);
		writer.append(' ');
		writer.append(XMLCoder.field2Xml(TITLE, this.getTitle()));
		if (this.getUrl() != null) {
			writer.append(XMLCoder.field2Xml(URL, this.getUrl()));
		}
		writer.append(">");
		// Children are written recursively in child order; each child must be a HelpItem or the
		// cast throws ClassCastException.
		if (this.getChildCount() > 0) {
			Enumeration<TreeNode> childs = this.children();
			while (childs.hasMoreElements()) {
				((HelpItem)childs.nextElement()).toXML(writer);
			}
		}
		writer.append("</");
		writer.append(ITEM);
		writer.append('>');
	}

	@Override
	public void characters(StringBuffer ch) throws SAXException {
	}

	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		boolean res = false;
    	if (name.equals(ITEM)) {
    	    HelpItem helpItem = new HelpItem(attributes.getValue(TITLE), attributes.getValue(URL));
    	    this.add(helpItem);
    	    // Later parse events go to the new child until it pops itself.
    	    this.pushHandler(helpItem);
    	    this.inChild = true;
    	    res = true;
        }
        return res;
	}

	@Override
	public void endElement(String name, StringBuffer str) throws SAXException {
    	if (name.equals(ITEM)) {
    		// An end tag seen while inChild is set only clears the flag; one seen with the flag
    		// clear pops this node off the handler stack.
    		if (inChild) {
    			this.inChild = false;
    		} else {
    			this.popHandler(name);
    		}
    	}
	}

	public XMLReaderHandler getHandler() {
		// The root must get setHandler before parsing. A node with no handler and no parent throws
		// NullPointerException here.
		return this.handler == null ? ((HelpItem)this.getParent()).getHandler() : this.handler; 
	}

	public void setHandler(XMLReaderHandler handler) {
		this.handler = handler;
	}

	public void popHandler(String name) throws SAXException {
		this.getHandler().popHandler(name);
	}
	
	public void pushHandler(XMLParser handler) {
		this.getHandler().pushHandler(handler);
	}

}
