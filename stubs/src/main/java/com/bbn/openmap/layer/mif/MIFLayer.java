// Stand-in for OpenMap's com.bbn.openmap.layer.mif.MIFLayer: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.mif;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.plugin.esri.EsriPlugIn;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Shows a MapInfo interchange file (.mif, setting "prefix.mifFile"): Point, Line, Pline,
 * Region and Text objects. Coordinates as in EsriPlugIn: degrees, else UTM meters of the map.
 */
public class MIFLayer extends OMGraphicHandlerLayer {

	private static final long serialVersionUID = 1L;

	protected String mifFile;
	/** Objects read: a kind (P point, L line, Y poly, R region, T text), its x,y pairs and text. */
	protected transient List<Object[]> objects;
	protected transient Projection made;

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		mifFile = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + "mifFile", mifFile);
		objects = null;
	}

	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		if (mifFile != null) {
			props.put(PropUtils.getScopedPropertyPrefix(this) + "mifFile", mifFile);
		}
		return props;
	}

	protected List<Object[]> read() throws IOException {
		List<Object[]> out = new ArrayList<Object[]>();
		String cs = "windows-1251";
		List<String> lines = Files.readAllLines(Paths.get(mifFile), Charset.forName(cs));
		int i = 0;
		while (i < lines.size() && !lines.get(i).trim().equalsIgnoreCase("data")) {
			i++;
		}
		i++;
		while (i < lines.size()) {
			String[] t = lines.get(i).trim().split("\\s+");
			String kw = t[0].toLowerCase(Locale.ROOT);
			i++;
			if (kw.equals("point") && t.length >= 3) {
				out.add(new Object[] { "P", new double[] { d(t[1]), d(t[2]) }, null });
			} else if (kw.equals("line") && t.length >= 5) {
				out.add(new Object[] { "L", new double[] { d(t[1]), d(t[2]), d(t[3]), d(t[4]) }, null });
			} else if (kw.equals("pline") || kw.equals("region")) {
				boolean region = kw.equals("region");
				int sections = 1;
				boolean multiple = t.length > 1 && t[1].equalsIgnoreCase("multiple");
				if (region && t.length > 1) {
					sections = Integer.parseInt(t[1]);
				} else if (multiple && t.length > 2) {
					sections = Integer.parseInt(t[2]);
				}
				for (int s = 0; s < sections; s++) {
					int n;
					if (!region && !multiple && t.length > 1 && s == 0) {
						n = Integer.parseInt(t[1]);
					} else {
						n = Integer.parseInt(lines.get(i).trim());
						i++;
					}
					double[] xy = new double[n * 2];
					for (int k = 0; k < n && i < lines.size(); k++, i++) {
						String[] c = lines.get(i).trim().split("\\s+");
						xy[2 * k] = d(c[0]);
						xy[2 * k + 1] = d(c[1]);
					}
					out.add(new Object[] { region ? "R" : "Y", xy, null });
				}
			} else if (kw.equals("text") && i + 1 < lines.size()) {
				String text = lines.get(i).trim().replace("\"", "");
				String[] c = lines.get(i + 1).trim().split("\\s+");
				i += 2;
				out.add(new Object[] { "T", new double[] { d(c[0]), d(c[1]) }, text });
			}
		}
		return out;
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	public OMGraphicList prepare() {
		Projection p = getProjection();
		if (p == null || mifFile == null) {
			return getList();
		}
		if (objects == null) {
			try {
				objects = read();
			} catch (IOException | RuntimeException e) {
				System.err.println("MIFLayer: can't read " + mifFile + ": " + e);
				objects = new ArrayList<Object[]>();
			}
		}
		if (getList() == null || made == null || made.getClass() != p.getClass()) {
			OMGraphicList list = new OMGraphicList();
			for (Object[] o : objects) {
				double[] xy = (double[]) o[1];
				double[] ll = new double[xy.length];
				for (int k = 0; k + 1 < xy.length; k += 2) {
					double[] r = toRad(p, xy[k], xy[k + 1]);
					ll[k] = r[0];
					ll[k + 1] = r[1];
				}
				OMGraphic g;
				switch ((String) o[0]) {
				case "P":
					g = new OMPoint(Math.toDegrees(ll[0]), Math.toDegrees(ll[1]));
					break;
				case "L":
					g = new OMLine(Math.toDegrees(ll[0]), Math.toDegrees(ll[1]), Math.toDegrees(ll[2]),
							Math.toDegrees(ll[3]), OMGraphic.LINETYPE_STRAIGHT);
					break;
				case "T":
					g = new OMText(Math.toDegrees(ll[0]), Math.toDegrees(ll[1]), (String) o[2], OMText.JUSTIFY_LEFT);
					break;
				default:
					OMPoly poly = new OMPoly(ll, OMGraphic.RADIANS, OMGraphic.LINETYPE_STRAIGHT);
					poly.setIsPolygon("R".equals(o[0]));
					g = poly;
				}
				// Every object is drawn dark gray, and any Pen, Brush or Symbol clause in the file
				// is skipped as an unknown line; the OpenMap class reads those styles.
				g.setLinePaint(Color.darkGray);
				list.add(g);
			}
			setList(list);
			made = p;
		}
		getList().generate(p);
		return getList();
	}

	private static double[] toRad(Projection p, double x, double y) {
		return EsriPlugIn.toRad(p, x, y);
	}
}
