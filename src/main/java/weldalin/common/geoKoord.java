/*
 * Holds a fixed latitude and longitude and returns them as a new GeoPosition on each call to
 * getPosition.
 */
package weldalin.common;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Начальная точка карты: центр Москвы.
 */
public class geoKoord {

	private double latitude = 55.7558;

	private double longitude = 37.6173;

	public GeoPosition getPosition() {
		return new GeoPosition(latitude, longitude);
	}
}
