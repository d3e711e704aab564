/*
 * Process-wide singleton map from string keys to objects; get and put of a single key are
 * synchronized on the instance, so threads can share it.
 */
package weldalin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Реестр объектов приложения: значения по ключу или по группе и ключу ("группа.ключ").
 */
public class Reestr {

	private static final Reestr instance = new Reestr();

	private final Map<String, Object> map = new HashMap<String, Object>();

	private Reestr() {
	}

	public static Reestr getInstance() {
		return instance;
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	/**
	 * Joins group and key with a dot, so group "a" with key "b" reads the same entry as the plain
	 * key "a.b".
	 */
	public Object get(String group, String key) {
		return get(group + "." + key);
	}

	public void put(String group, String key, Object value) {
		put(group + "." + key, value);
	}
}
