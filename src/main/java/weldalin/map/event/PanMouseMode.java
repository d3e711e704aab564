package weldalin.map.event;

import weldalin.map.util.coordFormatter.CoordFormatter;

/**
 * Режим перемещения карты с собственным форматированием координат.
 */
public class PanMouseMode extends com.bbn.openmap.event.PanMouseMode {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Construct a PanMouseMode with a localized name.
	 */
	public PanMouseMode() {
		// Set the formatter and the user-visible name; the name shows in mode menus and toolbars.
		coordFormatter = new CoordFormatter();
		prettyName = "Переместить";
	}
}
