// Stand-in for the jdbreport library's AbstractDataSet: the id, master id and field lookup shared by data sets.
package jdbreport.source;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import and.dbcomp.DataSetParams;

import jdbreport.model.ReportException;

public abstract class AbstractDataSet implements ReportDataSet {

	private final String id;
	private String masterId;

	public AbstractDataSet(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String id) {
		masterId = id;
	}

	public DataSetParams getParams() {
		return null;
	}

	public Collection<String> getColumnNames() throws ReportException {
		return propertyNames(getCurrentObject());
	}

	public String toString() {
		return id;
	}

	// ---- fields of objects

	private static final Object NONE = new Object();
	private static final Map<String, Object> MEMBERS = new ConcurrentHashMap<>();

	/**
	 * The field of an object: a map's entry, an array's element (by index or "length"), else the
	 * getter getName / isName, a method name(), or a field name of the object's class, the name
	 * also tried without regard to case.
	 */
	public static Object getProperty(Object bean, String name) throws ReportException {
		if (bean == null || name == null)
			return null;
		if (bean instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) bean;
			if (map.containsKey(name))
				return map.get(name);
			for (Map.Entry<?, ?> e : map.entrySet())
				if (e.getKey() != null && name.equalsIgnoreCase(e.getKey().toString()))
					return e.getValue();
			return null;
		}
		if (bean.getClass().isArray()) {
			if ("length".equals(name))
				return java.lang.reflect.Array.getLength(bean);
			try {
				int i = Integer.parseInt(name);
				return i < java.lang.reflect.Array.getLength(bean) ? java.lang.reflect.Array.get(bean, i) : null;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (bean instanceof List && name.matches("\\d+")) {
			List<?> list = (List<?>) bean;
			int i = Integer.parseInt(name);
			return i < list.size() ? list.get(i) : null;
		}
		Object member = findMember(bean.getClass(), name);
		try {
			if (member instanceof Method)
				return ((Method) member).invoke(bean);
			if (member instanceof Field)
				return ((Field) member).get(bean);
		} catch (Exception e) {
			Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
			throw new ReportException("Поле " + name + " объекта " + bean.getClass().getSimpleName() + ": " + t, t);
		}
		return null;
	}

	/** True when the object has a field of that name. */
	public static boolean hasProperty(Object bean, String name) {
		if (bean == null)
			return false;
		if (bean instanceof Map)
			return true;
		return findMember(bean.getClass(), name) != null;
	}

	private static Object findMember(Class<?> cls, String name) {
		String key = cls.getName() + "#" + name;
		Object m = MEMBERS.get(key);
		if (m == null) {
			m = lookup(cls, name);
			MEMBERS.put(key, m == null ? NONE : m);
		}
		return m == NONE ? null : m;
	}

	private static Object lookup(Class<?> cls, String name) {
		String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
		String[] names = { "get" + cap, "is" + cap, name };
		for (String n : names) {
			Method m = method(cls, n, false);
			if (m != null)
				return m;
		}
		Field f = field(cls, name, false);
		if (f != null)
			return f;
		for (String n : names) {
			Method m = method(cls, n, true);
			if (m != null)
				return m;
		}
		return field(cls, name, true);
	}

	private static Method method(Class<?> cls, String name, boolean ignoreCase) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getParameterCount() == 0 && m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers())
						&& (ignoreCase ? m.getName().equalsIgnoreCase(name) : m.getName().equals(name))) {
					try {
						m.setAccessible(true);
						return m;
					} catch (RuntimeException e) {
						// a member of a closed module: try the public one
					}
				}
			}
		}
		for (Method m : cls.getMethods())
			if (m.getParameterCount() == 0 && m.getReturnType() != void.class
					&& (ignoreCase ? m.getName().equalsIgnoreCase(name) : m.getName().equals(name)))
				return m;
		return null;
	}

	private static Field field(Class<?> cls, String name, boolean ignoreCase) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()
						&& (ignoreCase ? f.getName().equalsIgnoreCase(name) : f.getName().equals(name))) {
					try {
						f.setAccessible(true);
						return f;
					} catch (RuntimeException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/** Names of an object's getters and fields. */
	public static Collection<String> propertyNames(Object bean) {
		List<String> names = new ArrayList<>();
		if (bean == null)
			return names;
		if (bean instanceof Map) {
			for (Object k : ((Map<?, ?>) bean).keySet())
				names.add(String.valueOf(k));
			return names;
		}
		for (Method m : bean.getClass().getMethods()) {
			if (m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class)
				continue;
			String n = m.getName();
			if (n.startsWith("get") && n.length() > 3)
				names.add(Character.toLowerCase(n.charAt(3)) + n.substring(4));
			else if (n.startsWith("is") && n.length() > 2)
				names.add(Character.toLowerCase(n.charAt(2)) + n.substring(3));
		}
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !names.contains(f.getName()))
					names.add(f.getName());
		return names;
	}
}
