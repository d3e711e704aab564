// Stand-in for OpenMap's com.bbn.openmap.proj.ProjectionLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.proj;

import java.util.Properties;

/**
 * Makes projections of one class. The properties passed to {@link #create} hold the values under
 * ProjectionFactory.CENTER (a Point2D, x = longitude), SCALE (Float), WIDTH and HEIGHT (Integer).
 */
public interface ProjectionLoader {

	Class<?> getProjectionClass();

	String getPrettyName();

	String getDescription();

	Projection create(Properties props) throws ProjectionException;

	/** Thrown when the properties do not describe a projection. */
	class ProjectionException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ProjectionException(String s) {
			super(s);
		}
	}
}
