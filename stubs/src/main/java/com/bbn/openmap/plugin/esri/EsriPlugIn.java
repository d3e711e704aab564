// Stand-in for OpenMap's com.bbn.openmap.plugin.esri.EsriPlugIn: a plain replacement with the members this program calls.
package com.bbn.openmap.plugin.esri;

import com.bbn.openmap.dataAccess.shape.ShapeConstants;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.plugin.BeanContextAbstractPlugIn;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.UTMProjection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Shows an ESRI shape file (.shp): points, polylines and polygons. Coordinates within
 * longitude/latitude ranges are taken as degrees, others as UTM meters of the map's zone.
 * Settings: "prefix.shp", "prefix.shx", "prefix.dbf" (URLs).
 */
public class EsriPlugIn extends BeanContextAbstractPlugIn implements ShapeConstants {

	/**
	 * The dbf URL is only stored and written back here; OpenMap's EsriPlugIn also reads the .dbf
	 * attributes, for example to show them in its table.
	 */
	protected URL dbf, shp, shx;
	/** Shapes read: each a type and its parts, each part x,y pairs. */
	protected transient List<Object[]> shapes;
	protected transient OMGraphicList list;
	protected transient Projection listProj;

	public EsriPlugIn() {
	}

	public EsriPlugIn(String name, URL dbf, URL shp, URL shx) {
		this.name = name;
		this.dbf = dbf;
		this.shp = shp;
		this.shx = shx;
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		try {
			if (props.getProperty(p + "shp") != null) {
				shp = new URL(props.getProperty(p + "shp"));
			}
			if (props.getProperty(p + "shx") != null) {
				shx = new URL(props.getProperty(p + "shx"));
			}
			if (props.getProperty(p + "dbf") != null) {
				dbf = new URL(props.getProperty(p + "dbf"));
			}
		} catch (IOException e) {
			System.err.println("EsriPlugIn: " + e);
		}
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		String p = PropUtils.getScopedPropertyPrefix(this);
		if (shp != null) {
			props.put(p + "shp", shp.toString());
		}
		if (shx != null) {
			props.put(p + "shx", shx.toString());
		}
		if (dbf != null) {
			props.put(p + "dbf", dbf.toString());
		}
		return props;
	}

	/** Reads the shapes of the .shp file. */
	protected List<Object[]> read() throws IOException {
		List<Object[]> out = new ArrayList<Object[]>();
		if (shp == null) {
			return out;
		}
		byte[] all;
		try (InputStream in = shp.openStream()) {
			all = in.readAllBytes();
		}
		ByteBuffer bb = ByteBuffer.wrap(all);
		int pos = 100;
		while (pos + 8 <= all.length) {
			bb.order(ByteOrder.BIG_ENDIAN);
			int len = bb.getInt(pos + 4) * 2;
			int start = pos + 8;
			pos = start + len;
			if (pos > all.length) {
				break;
			}
			bb.order(ByteOrder.LITTLE_ENDIAN);
			int type = bb.getInt(start);
			// Only plain point, multipoint, polyline and polygon records become shapes in this
			// stub, and records of any other type, such as the Z and M kinds OpenMap's reader also
			// takes, are skipped.
			if (type == SHAPE_TYPE_POINT) {
				out.add(new Object[] { type, new double[][] { { bb.getDouble(start + 4), bb.getDouble(start + 12) } } });
			} else if (type == SHAPE_TYPE_MULTIPOINT) {
				int n = bb.getInt(start + 36);
				for (int i = 0; i < n; i++) {
					int o = start + 40 + 16 * i;
					out.add(new Object[] { SHAPE_TYPE_POINT, new double[][] { { bb.getDouble(o), bb.getDouble(o + 8) } } });
				}
			} else if (type == SHAPE_TYPE_POLYLINE || type == SHAPE_TYPE_POLYGON) {
				int nParts = bb.getInt(start + 36);
				int nPoints = bb.getInt(start + 40);
				int[] parts = new int[nParts + 1];
				for (int i = 0; i < nParts; i++) {
					parts[i] = bb.getInt(start + 44 + 4 * i);
				}
				parts[nParts] = nPoints;
				int pts = start + 44 + 4 * nParts;
				double[][] rings = new double[nParts][];
				for (int i = 0; i < nParts; i++) {
					int n = parts[i + 1] - parts[i];
					rings[i] = new double[n * 2];
					for (int j = 0; j < n; j++) {
						int o = pts + 16 * (parts[i] + j);
						rings[i][2 * j] = bb.getDouble(o);
						rings[i][2 * j + 1] = bb.getDouble(o + 8);
					}
				}
				out.add(new Object[] { type, rings });
			}
		}
		return out;
	}

	/** Radians lat, lon of a point of the file. */
	public static double[] toRad(Projection proj, double x, double y) {
		if (Math.abs(x) <= 180 && Math.abs(y) <= 90) {
			return new double[] { Math.toRadians(y), Math.toRadians(x) };
		}
		if (proj instanceof UTMProjection) {
			Point2D.Double r = ((UTMProjection) proj).UTMtoRad(y, x);
			return new double[] { r.y, r.x };
		}
		return new double[] { 0, 0 };
	}

	public OMGraphicList getRectangle(Projection p) {
		if (shapes == null) {
			try {
				shapes = read();
			} catch (IOException e) {
				System.err.println("EsriPlugIn: can't read " + shp + ": " + e);
				shapes = new ArrayList<Object[]>();
			}
		}
		if (list == null || listProj == null || !listProj.getClass().equals(p.getClass())) {
			list = new OMGraphicList();
			for (Object[] s : shapes) {
				int type = (Integer) s[0];
				for (double[] ring : (double[][]) s[1]) {
					double[] ll = new double[ring.length];
					for (int i = 0; i + 1 < ring.length; i += 2) {
						double[] r = toRad(p, ring[i], ring[i + 1]);
						ll[i] = r[0];
						ll[i + 1] = r[1];
					}
					OMGraphic g;
					if (type == SHAPE_TYPE_POINT) {
						g = new OMPoint(Math.toDegrees(ll[0]), Math.toDegrees(ll[1]));
					} else {
						OMPoly poly = new OMPoly(ll, OMGraphic.RADIANS, OMGraphic.LINETYPE_STRAIGHT);
						poly.setIsPolygon(type == SHAPE_TYPE_POLYGON);
						g = poly;
					}
					// Every graphic gets a fixed dark gray line here, while OpenMap's EsriPlugIn
					// takes its drawing attributes from the layer's properties.
					g.setLinePaint(Color.darkGray);
					list.add(g);
				}
			}
			listProj = p;
		}
		list.generate(p);
		return list;
	}
}
