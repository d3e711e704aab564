/*
 * Stores a collection of TaskStoreList objects under DOM elements, recording each list's concrete
 * class so that load can recreate the same type by reflection. Each list then writes and reads its
 * own entries inside its element.
 */
package weldalin.gias;

import and.properties.XMLStored;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class TaskStoreListArray implements XMLStored {
	private static final String tag = "task_store_list_array";

	private List<TaskStoreList> list;

	public List<TaskStoreList> getList() {
		if (list == null) {
			list = new ArrayList<TaskStoreList>();
		}
		return list;
	}


	public void store(Element parent) {
		for (TaskStoreList tsl: getList()) {
		    Element node = parent.getOwnerDocument().createElement("task_store_list");
		    node.setAttribute("name", tsl.getName());
		    // The runtime class name is saved so that subclasses of TaskStoreList are restored as
		    // the same type.
		    node.setAttribute("class", tsl.getClass().getName());
		    tsl.store(node);
		    parent.appendChild(node);
		}
	}

	public void load(Element parent) {
	    // Unlike TaskStoreList.load, this replaces the current contents instead of appending to
	    // them.
	    list = null;
		NodeList nodes = parent.getElementsByTagName("task_store_list");
		for (int i = 0; i < nodes.getLength(); i++) {
	        Element node = (Element) nodes.item(i);
	        NamedNodeMap atrs = node.getAttributes();
			try {
				// The class needs an accessible no-argument constructor; objects that are not
				// TaskStoreList instances are skipped silently.
				Object o = Class.forName(atrs.getNamedItem("class").getNodeValue()).newInstance();
		        if (o instanceof TaskStoreList) {
		        	TaskStoreList tsl = (TaskStoreList)o;
		        	tsl.setName(atrs.getNamedItem("name").getNodeValue());
		        	tsl.load(node);
			        getList().add(tsl);
		        }
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			}
		}
	}
}
