// Stand-in for OpenMap's com.bbn.openmap.proj.BasicProjectionLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import com.bbn.openmap.OMComponent;

import java.awt.geom.Point2D;
import java.util.Properties;

/** A projection loader with its class, name and description, and readers of the values. */
public abstract class BasicProjectionLoader extends OMComponent implements ProjectionLoader {

	protected Class<?> projClass;
	protected String prettyName;
	protected String description;

	public BasicProjectionLoader(Class<?> projClass, String prettyName, String description) {
		this.projClass = projClass;
		this.prettyName = prettyName;
		this.description = description;
	}

	public Class<?> getProjectionClass() {
		return projClass;
	}

	public String getPrettyName() {
		return prettyName;
	}

	public String getDescription() {
		return description;
	}

	protected static Point2D center(Properties props) {
		Object o = props.get(ProjectionFactory.CENTER);
		if (o instanceof Point2D) {
			return (Point2D) o;
		}
		throw new ProjectionException("no center");
	}

	protected static float scale(Properties props, float def) {
		Object o = props.get(ProjectionFactory.SCALE);
		return o instanceof Number ? ((Number) o).floatValue() : def;
	}

	protected static int intValue(Properties props, String key, int def) {
		Object o = props.get(key);
		return o instanceof Number ? ((Number) o).intValue() : def;
	}
}
