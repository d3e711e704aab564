/*
 * Reads the properties of one kind through PropertyDAO on first access and serves every later
 * lookup from that map.
 */
package weldalin.common;

import weldalin.common.dao.jdbc.PropertyDAO;

import and.dbcomp.dao.DaoException;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Перечень свойств одного вида, прочитанный из базы (например, 43 - периоды контроля).
 */
public class Propertys {

	private static final Logger log = LoggerFactory.getLogger(Propertys.class);

	private final int kind;

	private Map<Integer, Property> map;

	public Propertys(int kind) {
		this.kind = kind;
	}

	private Map<Integer, Property> getMap() {
		// Loaded only once; on DaoException the error is logged and an empty map is kept, so later
		// calls give size 0 and null lookups without trying the database again.
		if (map == null) {
			try {
				map = new PropertyDAO().getPropertyList(kind);
			} catch (DaoException e) {
				log.error(e.getMessage(), e);
				map = Collections.emptyMap();
			}
		}
		return map;
	}

	public int size() {
		return getMap().size();
	}

	public Property getProperty(int id) {
		return getMap().get(id);
	}

	/**
	 * Returns null both for an unknown id and after a failed load.
	 */
	public String getPropertyName(int id) {
		Property p = getProperty(id);
		return p == null ? null : p.getName();
	}

	/** Свойства по возрастанию кода */
	public Property[] getPropertyList() {
		return getMap().values().toArray(new Property[0]);
	}
}
