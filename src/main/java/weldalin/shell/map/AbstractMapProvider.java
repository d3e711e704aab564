package weldalin.shell.map;

import java.util.EnumMap;
import java.util.Map;

/**
 * Основа поставщика карты: уровни масштаба, заданные поставщиком для {@link ZoomLevel}.
 */
public abstract class AbstractMapProvider implements MapProvider {

	private final Map<ZoomLevel, Integer> zoomLevels = new EnumMap<ZoomLevel, Integer>(ZoomLevel.class);

	/**
	 * Registering the same level again replaces the earlier zoom; EnumMap keeps one entry per
	 * level.
	 */
	protected void registerZoomLevel(ZoomLevel level, int zoom) {
		zoomLevels.put(level, zoom);
	}

	/** Масштаб уровня; для незаданного - начальный масштаб */
	public int getZoomLevel(ZoomLevel level) {
		Integer zoom = zoomLevels.get(level);
		return zoom != null ? zoom : getInitialZoomLevel();
	}
}
