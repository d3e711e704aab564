/*
 * Describes a map tile source: tile settings, name, starting zoom, zoom for each named scale, and
 * whether satellite imagery exists.
 */
package weldalin.shell.map;

import org.jxmapviewer.viewer.TileFactoryInfo;

public interface MapProvider {
	
	public enum ZoomLevel {
		STREET,
		TOWN,
		PROVINCE,
		REGION,
		COUNTRY,
		CONTINENT
	}

	public abstract TileFactoryInfo getTileProviderInfo();

	public abstract String getName();

	public abstract int getInitialZoomLevel();

	public abstract int getZoomLevel(ZoomLevel level);

	public abstract boolean isSatelliteImageryAvailable();

}
