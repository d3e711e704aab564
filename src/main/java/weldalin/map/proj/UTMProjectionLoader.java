package weldalin.map.proj;

import com.bbn.openmap.proj.BasicProjectionLoader;
import com.bbn.openmap.proj.Ellipsoid;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.ProjectionFactory;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;
import java.util.Properties;

/**
 * Загрузчик проекции UTM для карт: по общим для всех карт настройкам создает либо проекцию
 * UTM зоны zoneNumber на эллипсоиде ellp (projectionKind = 1), либо локальную систему
 * координат с началом в точке (startLat, startLon) и поворотом angle (projectionKind = 0).
 * Настройки сохраняются в свойствах карты под префиксом utmLoader.
 */
public class UTMProjectionLoader extends BasicProjectionLoader {

	/** Префикс свойств загрузчика. */
	public static final String PREFIX = "utmLoader";

	/** Номер зоны UTM. */
	public static int zoneNumber = 37;
	/** Вид системы координат: 0 - локальная, 1 - UTM. */
	public static int projectionKind = 1;
	/** Начало локальной системы координат, градусы. */
	public static double startLat = 55;
	public static double startLon = 39;
	/** Поворот осей локальной системы, радианы. */
	public static double angle = 0;
	/** Эллипсоид проекции UTM. */
	public static Ellipsoid ellp = Ellipsoid.WGS_84;
	/**
	 * Центр карты в координатах проекции (x - восток, y - север); если задан, следующая
	 * созданная проекция центрируется по нему, после чего он сбрасывается.
	 */
	public static Point2D utmCenter;

	public UTMProjectionLoader() {
		super(UTMProjection.class, "UTM", "Универсальная поперечная проекция Меркатора");
		setPropertyPrefix(PREFIX);
	}

	public Projection create(Properties props) {
		// Center and scale come from props. Width and height default to 640 by 480 when absent.
		Point2D c = center(props);
		LatLonPoint center = new LatLonPoint.Double(c.getY(), c.getX());
		float scale = scale(props, 50000f);
		int w = intValue(props, ProjectionFactory.WIDTH, 640);
		int h = intValue(props, ProjectionFactory.HEIGHT, 480);
		UTMProjection proj;
		// Any projectionKind other than 0 builds a plain UTM projection. Because LocalProjection
		// is assigned to a UTMProjection variable, UTMtoLL below works for both kinds.
		if (projectionKind == 0) {
			proj = new LocalProjection(center, scale, w, h, startLat, startLon, angle);
		} else {
			proj = new UTMProjection(center, scale, w, h, zoneNumber, true, ellp);
		}
		// utmCenter is static and one-shot: it applies only to the next create call, for whichever
		// map that is, and is then cleared. UTMtoLL takes northing first, so y is passed before x.
		if (utmCenter != null) {
			LatLonPoint llp = proj.UTMtoLL(utmCenter.getY(), utmCenter.getX());
			proj.setCenter(llp.getY(), llp.getX());
			utmCenter = null;
		}
		return proj;
	}

	/**
	 * These static settings are shared by all maps, so every map's props get the same current
	 * values. The keys projKind and startAngle differ from the field names.
	 */
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		props.put(PREFIX + ".zoneNumber", String.valueOf(zoneNumber));
		props.put(PREFIX + ".projKind", String.valueOf(projectionKind));
		props.put(PREFIX + ".startLat", String.valueOf(startLat));
		props.put(PREFIX + ".startLon", String.valueOf(startLon));
		props.put(PREFIX + ".startAngle", String.valueOf(angle));
		return props;
	}
}
