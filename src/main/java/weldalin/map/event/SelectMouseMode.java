/*
 * Select mouse mode in which each constructor, after the parent constructor runs, replaces the
 * inherited coordFormatter with a CoordFormatter and sets prettyName to the Russian label, so the
 * mode shows the local coordinate format and name.
 */
package weldalin.map.event;

import weldalin.map.util.coordFormatter.CoordFormatter;

/**
 * Режим выбора с собственным форматированием координат.
 */
public class SelectMouseMode extends com.bbn.openmap.event.SelectMouseMode {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct a SelectMouseMode with a localized name.
	 */
	public SelectMouseMode() {
		coordFormatter = new CoordFormatter();
		prettyName = "Выбор";
	}

	public SelectMouseMode(boolean consumeEvents) {
		super(consumeEvents);
		coordFormatter = new CoordFormatter();
		prettyName = "Выбор";
	}

	public SelectMouseMode(String id, boolean consumeEvents) {
		super(id, consumeEvents);
		coordFormatter = new CoordFormatter();
		prettyName = "Выбор";
	}
}
