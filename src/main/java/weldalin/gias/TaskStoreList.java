/*
 * Keeps a named list of TaskStore entries and writes it to and reads it from DOM elements, one
 * "task_store" element per entry with name, number and tHash attributes. store and load use the
 * same attributes, so a stored list reads back with the same values.
 */
package weldalin.gias;

import and.properties.XMLStored;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class TaskStoreList implements XMLStored {
	public static final String tag = "task_store_list";

	private String name;
	private List<TaskStore> list;

	public List<TaskStore> getList() {
		if (list == null) {
			list = new ArrayList<TaskStore>();
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean contains(int inHash) {
		// Linear scan that matches by hash value alone.
		for (TaskStore ts : getList()) {
			if (ts.getHash() == inHash) {
				return true;
			}
		}
		return false;
	}

	public void load(Element parent) {
		// getElementsByTagName searches all descendants, not only direct children, and the entries
		// found are appended to the current list without clearing it.
		NodeList nodes = parent.getElementsByTagName("task_store"); 
		for (int i = 0; i < nodes.getLength(); i++) {
	        Element node = (Element) nodes.item(i);
	        NamedNodeMap atrs = node.getAttributes();
	        // A missing name, number or tHash attribute makes getNamedItem return null, which then
	        // throws a NullPointerException.
	        String tsName = atrs.getNamedItem("name").getNodeValue();
	        String tns = atrs.getNamedItem("number").getNodeValue();
	        int titleHash = Integer.parseInt(atrs.getNamedItem("tHash").getNodeValue());
	        // An empty number reads as 0; a non-numeric number or tHash throws
	        // NumberFormatException.
	        TaskStore ts = new TaskStore(tsName, tns != null && !"".equals(tns) ? Integer.parseInt(tns) : 0, titleHash);
	        getList().add(ts);
		}
	}

	public void store(Element parent) {
		for (TaskStore ts : getList()) {
		    Element node = parent.getOwnerDocument().createElement("task_store");
		    node.setAttribute("name", ts.getName());
		    node.setAttribute("number", ts.getTaskNumber() + "");
		    node.setAttribute("tHash", ts.getHash() + "");
		    parent.appendChild(node);
		}
	}

}
