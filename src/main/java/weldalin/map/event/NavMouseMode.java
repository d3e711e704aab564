package weldalin.map.event;

import weldalin.map.util.coordFormatter.CoordFormatter;

/**
 * Режим навигации (центрирование по щелчку, увеличение выделенной рамкой) с показом
 * координат в метрах и градусах.
 */
public class NavMouseMode extends com.bbn.openmap.event.NavMouseMode {
	private static final long serialVersionUID = 1L;

	public NavMouseMode() {
		// Both constructors set the formatter and name after the parent constructor has run,
		// replacing what it set.
		coordFormatter = new CoordFormatter();
		prettyName = "Навигация";
	}

	public NavMouseMode(boolean consumeEvents) {
		super(consumeEvents);
		coordFormatter = new CoordFormatter();
		prettyName = "Навигация";
	}
}
