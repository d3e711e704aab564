/*
 * Extends the OpenMap distance-measuring mouse mode so that its status line shows the clicked
 * point as UTM easting and northing, followed by the distance in meters. Each constructor first
 * passes its arguments to the parent and then replaces the inherited coordFormatter with a
 * CoordFormatter.
 */
package weldalin.map.event;

import weldalin.map.proj.UTMProjection;
import weldalin.map.util.coordFormatter.CoordFormatter;

import com.bbn.openmap.Environment;
import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.geom.Point2D;

/**
 * Режим измерения расстояний с выводом координат UTM и расстояния в метрах.
 */
public class DistanceMouseMode extends
		com.bbn.openmap.event.DistanceMouseMode {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public DistanceMouseMode() {
		coordFormatter = new CoordFormatter();
	}

	public DistanceMouseMode(boolean consumeEvents) {
		super(consumeEvents);
		coordFormatter = new CoordFormatter();
	}

	public DistanceMouseMode(String name, boolean consumeEvents) {
		super(name, consumeEvents);
		coordFormatter = new CoordFormatter();
	}

	public DistanceMouseMode(boolean consumeEvents,
			InformationDelegator informationDelegator, Length defaultUnit) {
		super(consumeEvents, informationDelegator, defaultUnit);
		coordFormatter = new CoordFormatter();
	}

	public DistanceMouseMode(boolean consumeEvents,
			InformationDelegator informationDelegator, Length defaultUnit,
			int layerDistanceMeasureType) {
		super(consumeEvents, informationDelegator, defaultUnit,
				layerDistanceMeasureType);
		coordFormatter = new CoordFormatter();
	}

	public DistanceMouseMode(boolean consumeEvents,
			InformationDelegator informationDelegator) {
		super(consumeEvents, informationDelegator);
		coordFormatter = new CoordFormatter();
	}

	public DistanceMouseMode(String name, boolean consumeEvents,
			InformationDelegator informationDelegator) {
		super(name, consumeEvents, informationDelegator);
		coordFormatter = new CoordFormatter();
	}

	protected String createDistanceInformationLine(Point2D p1, double distance,
			double azimuth) {

		String unitInfo = null;

		// The map bean's projection must be a UTMProjection, because its LLtoUTM does the
		// conversion; any other projection makes this cast throw ClassCastException.
		UTMProjection proj = (UTMProjection) getMapBean().getProjection();

		// The distance is treated as radians: it is cast to float, Length.METER converts it to
		// meters, and df formats it.
		unitInfo = df.format(Length.METER.fromRadians((float) distance))
				+ " метров";

		// Point2D keeps longitude in x and latitude in y, so the two are swapped to build the
		// lat/lon point.
		LatLonPoint llp = new LatLonPoint.Double(p1.getY(), p1.getX());
		UTMPoint p = proj.LLtoUTM(llp);
		String[] params = new String[] { df.format(p.easting),
				df.format(p.northing), unitInfo };
		// Easting, northing and distance fill the i18n infoLine template; its default is empty, so
		// a missing key leaves only any azimuth text.
		String infoLine = Environment.getI18n().get(DistanceMouseMode.class,
				"infoLine", "", params);

		if (getShowAzimuth()) {
			infoLine += Environment.getI18n().get(DistanceMouseMode.class,
					"angle", "", df.format(azimuth));
		}

		return infoLine;
	}
}
