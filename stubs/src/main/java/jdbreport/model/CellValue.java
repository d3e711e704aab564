// Stand-in for the jdbreport library's cell value wrappers: a typed value (image, colour, title)
// that a cell holds instead of the raw object once its class is registered.
package jdbreport.model;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public abstract class CellValue<T> implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** Registered wrappers: value class -> wrapper class (with a constructor taking the value). */
	private static final Map<Class<?>, Class<?>> REGISTRY = new LinkedHashMap<>();

	private T value;

	protected CellValue(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/** The renderer the grid uses for this value; null means the plain text renderer. */
	public TableCellRenderer getRenderer() {
		return null;
	}

	public String toString() {
		return value == null ? "" : value.toString();
	}

	public static void register(Class<?> valueClass, Class<? extends CellValue<?>> wrapperClass) {
		synchronized (REGISTRY) {
			REGISTRY.put(valueClass, wrapperClass);
		}
	}

	/** Wraps the value when its class (or a super class) is registered; otherwise returns it as is. */
	public static Object wrap(Object value) {
		if (value == null || value instanceof CellValue)
			return value;
		Class<?> wrapper = null;
		synchronized (REGISTRY) {
			for (Map.Entry<Class<?>, Class<?>> e : REGISTRY.entrySet()) {
				if (e.getKey().isInstance(value)) {
					wrapper = e.getValue();
					break;
				}
			}
		}
		if (wrapper == null)
			return value;
		try {
			for (Constructor<?> c : wrapper.getConstructors()) {
				if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(value))
					return c.newInstance(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
