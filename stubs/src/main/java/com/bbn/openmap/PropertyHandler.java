// Stand-in for OpenMap's com.bbn.openmap.PropertyHandler: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the properties of one map and makes its components from them: every prefix listed in
 * "openmap.components" with its "prefix.class" goes into the map handler after taking its
 * settings; the layers come through the LayerHandler. It also writes a map handler back out as
 * properties text.
 */
public class PropertyHandler extends OMComponent {

	protected Properties properties;
	protected final Set<String> usedPrefixes = new HashSet<String>();

	public PropertyHandler() {
		this(new Properties());
	}

	public PropertyHandler(Properties props) {
		properties = props == null ? new Properties() : props;
		Environment.init(properties);
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties props) {
		properties = props;
	}

	/** Makes the components of the properties and adds them to the map handler. */
	public void createComponents(MapHandler mapHandler) {
		if (!mapHandler.contains(this)) {
			mapHandler.add(this);
		}
		String list = properties.getProperty("openmap.components", "");
		for (String marker : PropUtils.stringArrayFromProperty(list, " ")) {
			String className = properties.getProperty(marker + ".class");
			if (className == null) {
				continue;
			}
			try {
				Object o = Class.forName(className).getDeclaredConstructor().newInstance();
				if (o instanceof PropertyConsumer) {
					((PropertyConsumer) o).setProperties(marker, properties);
				}
				usedPrefixes.add(marker);
				mapHandler.add(o);
			} catch (Throwable e) {
				System.err.println("PropertyHandler: can't create " + marker + " (" + className + "): " + e);
			}
		}
		if (mapHandler.get(LayerHandler.class) == null) {
			mapHandler.add(new LayerHandler(null, properties));
		}
		for (String marker : PropUtils.stringArrayFromProperty(properties.getProperty("openmap.layers", ""), " ")) {
			usedPrefixes.add(marker);
		}
	}

	/** A prefix that no component uses yet, made from the given one; it is then taken. */
	public String getUniquePrefix(String prefix) {
		String base = prefix.replace(' ', '_');
		String p = base;
		int n = 2;
		while (usedPrefixes.contains(p)) {
			p = base + n++;
		}
		usedPrefixes.add(p);
		return p;
	}

	public void addUsedPrefix(String prefix) {
		usedPrefixes.add(prefix);
	}

	public void removeUsedPrefix(String prefix) {
		usedPrefixes.remove(prefix);
	}

	/**
	 * Writes the map handler's map as properties text: the view (openmap.Projection, Latitude,
	 * Longitude, Scale, Width, Height), the components with their settings, the layers
	 * (openmap.layers, openmap.startUpLayers) with theirs.
	 */
	public static void createOpenMapProperties(MapHandler mapHandler, PrintStream ps) {
		Properties out = new Properties();
		List<String> components = new ArrayList<String>();
		MapBean mb = mapHandler.get(MapBean.class);
		if (mb != null && mb.getProjection() != null) {
			Projection p = mb.getProjection();
			out.put(Environment.Projection, p.getClass().getName());
			out.put(Environment.Latitude, String.valueOf(p.getCenter().getY()));
			out.put(Environment.Longitude, String.valueOf(p.getCenter().getX()));
			out.put(Environment.Scale, String.valueOf(p.getScale()));
			out.put(Environment.Width, String.valueOf(p.getWidth()));
			out.put(Environment.Height, String.valueOf(p.getHeight()));
		}
		LayerHandler lh = mapHandler.get(LayerHandler.class);
		Collection<Layer> layerSet = new ArrayList<Layer>();
		if (lh != null) {
			StringBuilder all = new StringBuilder();
			StringBuilder on = new StringBuilder();
			for (Layer l : lh.getLayers()) {
				String prefix = l.getPropertyPrefix();
				if (prefix == null) {
					continue;
				}
				layerSet.add(l);
				all.append(all.length() > 0 ? " " : "").append(prefix);
				if (l.isVisible()) {
					on.append(on.length() > 0 ? " " : "").append(prefix);
				}
				l.getProperties(out);
			}
			out.put("openmap.layers", all.toString());
			out.put("openmap.startUpLayers", on.toString());
		}
		for (Object o : mapHandler.getAll(Object.class)) {
			if (!(o instanceof PropertyConsumer) || layerSet.contains(o)) {
				continue;
			}
			PropertyConsumer pc = (PropertyConsumer) o;
			String prefix = pc.getPropertyPrefix();
			if (prefix != null && !prefix.isEmpty()) {
				components.add(prefix);
				out.put(prefix + ".class", o.getClass().getName());
			}
			pc.getProperties(out);
		}
		out.put("openmap.components", String.join(" ", components));
		for (String key : new TreeSet<String>(out.stringPropertyNames())) {
			ps.println(saveConvert(key, true) + "=" + saveConvert(out.getProperty(key), false));
		}
		ps.flush();
	}

	/**
	 * The text as java.util.Properties writes it: \ \t \n \r \f = : # ! escaped, leading (or,
	 * with escapeSpace, all) spaces escaped, characters outside 0x20..0x7e as \\uXXXX.
	 */
	public static String saveConvert(String text, boolean escapeSpace) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case ' ':
				sb.append(i == 0 || escapeSpace ? "\\ " : " ");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '=':
			case ':':
			case '#':
			case '!':
			case '\\':
				sb.append('\\').append(c);
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04X", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
