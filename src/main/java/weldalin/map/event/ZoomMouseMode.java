package weldalin.map.event;

import weldalin.map.util.coordFormatter.CoordFormatter;

/**
 * Режим масштабирования с собственным форматированием координат.
 */
public class ZoomMouseMode extends com.bbn.openmap.event.ZoomMouseMode {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct a ZoomMouseMode.
	 */
	public ZoomMouseMode() {
		// Overrides the parent's default formatter so zoom feedback uses the application's
		// coordinate format.
		coordFormatter = new CoordFormatter(); 
	}
}
