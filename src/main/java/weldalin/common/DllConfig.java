/*
 * A named set of string properties kept in a key-sorted map and stored in a DOM tree. store
 * appends an element named after the config, holding one dll_prop element whose attributes are the
 * properties. load reads the name from the element it is given and the attributes from the first
 * dll_prop below it. The name always passes through XMLCoder.replaceIllegalCharacter.
 */
package weldalin.common;

import and.properties.XMLStored;
import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DllConfig implements Serializable, XMLStored {
	
	private static final String DLL_PROP = "dll_prop";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * TreeMap keeps keys sorted, so store writes the attributes in key order.
	 */
	private Map<String,String> properties = new TreeMap<String,String>();
	
	private String name;
	
	public DllConfig(){
		
	}
	
	public DllConfig(String name) {
		this();
		this.name = XMLCoder.replaceIllegalCharacter(name);
	}

	public void setName(String name){
		this.name = XMLCoder.replaceIllegalCharacter(name);
	}
	
	public String getName(){
		return name;
	}
	
	public Object getProperty(String name) {
		return properties.get(name);
	}
	
	public void setProperty(String name, Object value){
		// A null value is ignored. Any other value is stored as its toString().
		if (value != null){
			properties.put(name, value.toString());
		}
	}
	public void load(Element parent) {
		// Cleared first, so keys absent from the XML do not survive a reload.
		properties.clear();
		// Pairs with store only when given the element that store appended, not the parent that
		// was passed to store.
		this.setName( parent.getNodeName());
		
		// getElementsByTagName searches all descendants, and only the first match is read.
		NodeList nodes = parent.getElementsByTagName(DLL_PROP);
		if (nodes != null && nodes.getLength() > 0){
			Element node = (Element)nodes.item(0);
			NamedNodeMap atrs = node.getAttributes();
			for (int i = 0; i < atrs.getLength(); i++){
				Node atr = atrs.item(i);
				properties.put(atr.getNodeName(), atr.getNodeValue());
			}
		}
	}

	public void store(Element parent) {
		Element node = parent.getOwnerDocument().createElement(DLL_PROP);
		
		for (String key: properties.keySet()){
			node.setAttribute(key, properties.get(key));
		}
		Element rootNode = parent.getOwnerDocument().createElement(this.getName());
		rootNode.appendChild(node);
		parent.appendChild(rootNode);
	}


}
