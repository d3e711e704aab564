// Stand-in for OpenMap's com.bbn.openmap.MapHandler: a plain replacement with the members this program calls.
package com.bbn.openmap;

import java.beans.beancontext.BeanContextServicesSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the components of one map (map bean, layers, tools, ...) and introduces each new member
 * to the others: every LightMapHandlerChild gets findAndInit for each other member, and
 * findAndUndo when one leaves. Members added while an addition is being handled are queued
 * (addLater) and added right after it.
 */
public class MapHandler extends BeanContextServicesSupport {

	private static final long serialVersionUID = 1L;

	private transient LinkedList<Object> later = new LinkedList<Object>();
	private transient boolean adding;
	private transient List<Object> order = new ArrayList<Object>();

	/**
	 * This stub accepts any number of members of the same kind. OpenMap's MapHandler applies a
	 * SoloMapComponent policy, which can refuse a second instance.
	 */
	public boolean add(Object obj) {
		if (obj == null || contains(obj)) {
			return false;
		}
		addLater(obj);
		if (adding) {
			return true;
		}
		adding = true;
		try {
			while (true) {
				Object next;
				synchronized (this) {
					if (later.isEmpty()) {
						break;
					}
					next = later.removeFirst();
				}
				if (!contains(next)) {
					super.add(next);
					synchronized (this) {
						order.add(next);
					}
					introduce(next);
				}
			}
		} finally {
			adding = false;
		}
		return true;
	}

	/** Queues a member; it is added when the addition in progress ends. */
	protected synchronized void addLater(Object obj) {
		later.add(obj);
	}

	private void introduce(Object obj) {
		for (Object member : members()) {
			if (member == obj) {
				continue;
			}
			if (member instanceof LightMapHandlerChild) {
				((LightMapHandlerChild) member).findAndInit(obj);
			}
			if (obj instanceof LightMapHandlerChild) {
				((LightMapHandlerChild) obj).findAndInit(member);
			}
		}
	}

	public boolean remove(Object obj) {
		if (!contains(obj)) {
			return false;
		}
		boolean ret = super.remove(obj);
		synchronized (this) {
			order.remove(obj);
		}
		for (Object member : members()) {
			if (member instanceof LightMapHandlerChild) {
				((LightMapHandlerChild) member).findAndUndo(obj);
			}
			if (obj instanceof LightMapHandlerChild) {
				((LightMapHandlerChild) obj).findAndUndo(member);
			}
		}
		return ret;
	}

	private synchronized List<Object> members() {
		List<Object> list = new ArrayList<Object>();
		for (Object o : order) {
			if (contains(o)) {
				list.add(o);
			}
		}
		return list;
	}

	/** The first member that is an instance of the class, or null. */
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> c) {
		for (Object o : members()) {
			if (c.isInstance(o)) {
				return (T) o;
			}
		}
		return null;
	}

	/** The first member whose class has this name (or extends it), or null. */
	public Object get(String className) {
		try {
			return get(Class.forName(className));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** All members that are instances of the class, in the order they were added. */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getAll(Class<T> c) {
		List<T> list = new ArrayList<T>();
		for (Object o : members()) {
			if (c.isInstance(o)) {
				list.add((T) o);
			}
		}
		return list;
	}

	/** Removes every member. */
	public void dispose() {
		for (Object o : members()) {
			remove(o);
		}
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		later = new LinkedList<Object>();
		order = new ArrayList<Object>();
	}
}
