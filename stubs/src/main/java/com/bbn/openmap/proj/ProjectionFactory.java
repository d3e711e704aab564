// Stand-in for OpenMap's com.bbn.openmap.proj.ProjectionFactory: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.Environment;
import com.bbn.openmap.OMComponent;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Makes projections by class name through its loaders; it always knows {@link UTMProjection}
 * (zone taken from the center's longitude, WGS 84).
 */
public class ProjectionFactory extends OMComponent {

	public static final String CENTER = "CENTER";
	public static final String SCALE = "SCALE";
	public static final String WIDTH = "WIDTH";
	public static final String HEIGHT = "HEIGHT";

	protected final List<ProjectionLoader> loaders = new ArrayList<ProjectionLoader>();

	public ProjectionFactory() {
		loaders.add(new BasicProjectionLoader(UTMProjection.class, "UTM", "Universal Transverse Mercator") {
			public Projection create(Properties props) {
				Point2D c = center(props);
				int zone = (int) ((c.getX() + 180) / 6) + 1;
				return new UTMProjection(new LatLonPoint.Double(c.getY(), c.getX()), scale(props, 100000f),
						intValue(props, WIDTH, 640), intValue(props, HEIGHT, 480), zone, c.getY() >= 0,
						Ellipsoid.WGS_84);
			}
		});
	}

	/** Adds a loader; it takes precedence over loaders of the same class added before. */
	public void addProjectionLoader(ProjectionLoader loader) {
		loaders.add(0, loader);
	}

	public void removeProjectionLoader(ProjectionLoader loader) {
		loaders.remove(loader);
	}

	public List<ProjectionLoader> getProjectionLoaders() {
		return loaders;
	}

	public ProjectionLoader getProjectionLoader(String className) {
		for (ProjectionLoader l : loaders) {
			if (l.getProjectionClass().getName().equals(className)) {
				return l;
			}
		}
		return null;
	}

	/** A projection of the named class, or null when no loader makes it. */
	public Projection makeProjection(String className, Point2D center, float scale, int width, int height) {
		ProjectionLoader loader = getProjectionLoader(className);
		if (loader == null) {
			return null;
		}
		Properties props = new Properties();
		props.put(CENTER, new LatLonPoint.Double(center.getY(), center.getX()));
		props.put(SCALE, Float.valueOf(scale));
		props.put(WIDTH, Integer.valueOf(width));
		props.put(HEIGHT, Integer.valueOf(height));
		return loader.create(props);
	}

	public Projection makeProjection(Class<?> projClass, Point2D center, float scale, int width, int height) {
		return makeProjection(projClass.getName(), center, scale, width, height);
	}

	/** The projection that the environment's settings describe (UTM when it names none known). */
	public Projection getDefaultProjectionFromEnvironment(Environment env) {
		Point2D center = new LatLonPoint.Double(env.getDouble(Environment.Latitude, 55.75),
				env.getDouble(Environment.Longitude, 37.62));
		float scale = (float) env.getDouble(Environment.Scale, 50000);
		int w = (int) env.getDouble(Environment.Width, 640);
		int h = (int) env.getDouble(Environment.Height, 480);
		Projection p = makeProjection(env.getString(Environment.Projection, UTMProjection.class.getName()), center,
				scale, w, h);
		if (p == null) {
			p = makeProjection(UTMProjection.class, center, scale, w, h);
		}
		return p;
	}

	/** Settings of the loaders that keep any. */
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		for (ProjectionLoader l : loaders) {
			if (l instanceof PropertyConsumer && l.getClass() != getClass()) {
				((PropertyConsumer) l).getProperties(props);
			}
		}
		return props;
	}
}
