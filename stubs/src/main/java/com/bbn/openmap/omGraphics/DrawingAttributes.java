// Stand-in for OpenMap's com.bbn.openmap.omGraphics.DrawingAttributes: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Properties;

/**
 * The paints and stroke that new graphics get. Settings: lineColor, fillColor, selectColor
 * (hex ARGB), lineWidth.
 */
public class DrawingAttributes implements PropertyConsumer, Cloneable {

	public static final DrawingAttributes DEFAULT = new DrawingAttributes();

	protected Paint linePaint = Color.black;
	protected Paint fillPaint = OMGraphicConstants.clear;
	protected Paint selectPaint = Color.red;
	protected Paint mattingPaint = Color.darkGray;
	protected Stroke stroke = OMGraphicConstants.BASIC_STROKE;
	protected String propertyPrefix;
	protected boolean pointOval;

	public DrawingAttributes() {
	}

	public static DrawingAttributes getDefaultClone() {
		return (DrawingAttributes) DEFAULT.clone();
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the graphic these paints and stroke. */
	public void setTo(OMGraphic graphic) {
		if (graphic == null) {
			return;
		}
		// Only the line, fill and select paints, the stroke and the point oval flag are passed on;
		// the OpenMap class also sets the matting and the point radius.
		graphic.setLinePaint(linePaint);
		graphic.setFillPaint(fillPaint);
		graphic.setSelectPaint(selectPaint);
		graphic.setStroke(stroke);
		setPointOval(graphic);
	}

	private void setPointOval(OMGraphic graphic) {
		if (graphic instanceof OMPoint) {
			((OMPoint) graphic).setOval(pointOval);
		} else if (graphic instanceof OMGraphicList) {
			for (OMGraphic g : (OMGraphicList) graphic) {
				setPointOval(g);
			}
		}
	}

	public boolean isPointOval() {
		return pointOval;
	}

	public void setPointOval(boolean set) {
		pointOval = set;
	}

	/** A palette: buttons that choose the line, fill and select colors. */
	public java.awt.Component getGUI() {
		javax.swing.JPanel p = new javax.swing.JPanel(new java.awt.GridLayout(1, 3, 2, 2));
		p.add(colorButton("Line", 0));
		p.add(colorButton("Fill", 1));
		p.add(colorButton("Select", 2));
		return p;
	}

	private javax.swing.JButton colorButton(final String name, final int which) {
		final javax.swing.JButton b = new javax.swing.JButton(name);
		b.addActionListener(e -> {
			Paint cur = which == 0 ? linePaint : which == 1 ? fillPaint : selectPaint;
			Color c = OMColorChooser.showDialog(b, name, cur instanceof Color ? (Color) cur : Color.black);
			if (c != null) {
				if (which == 0) {
					linePaint = c;
				} else if (which == 1) {
					fillPaint = c;
				} else {
					selectPaint = c;
				}
			}
		});
		return b;
	}

	/** Takes the paints and stroke of the graphic. */
	public void setFrom(OMGraphic graphic) {
		if (graphic == null) {
			return;
		}
		linePaint = graphic.getLinePaint();
		fillPaint = graphic.getFillPaint();
		selectPaint = graphic.getSelectPaint();
		stroke = graphic.getStroke();
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLinePaint(Paint p) {
		linePaint = p;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public void setFillPaint(Paint p) {
		fillPaint = p;
	}

	public Paint getSelectPaint() {
		return selectPaint;
	}

	public void setSelectPaint(Paint p) {
		selectPaint = p;
	}

	public Paint getMattingPaint() {
		return mattingPaint;
	}

	public void setMattingPaint(Paint p) {
		mattingPaint = p;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke s) {
		stroke = s;
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	/**
	 * Only lineColor, fillColor, selectColor and lineWidth are read here; the OpenMap class also
	 * reads settings such as mattingColor, matted, dashPattern, pointRadius and pointOval.
	 */
	public void setProperties(String prefix, Properties props) {
		setPropertyPrefix(prefix);
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		linePaint = PropUtils.parseColor(props.getProperty(p + "lineColor"), (Color) (linePaint instanceof Color ? linePaint : Color.black));
		fillPaint = PropUtils.parseColor(props.getProperty(p + "fillColor"), (Color) (fillPaint instanceof Color ? fillPaint : OMGraphicConstants.clear));
		selectPaint = PropUtils.parseColor(props.getProperty(p + "selectColor"), (Color) (selectPaint instanceof Color ? selectPaint : Color.red));
		String w = props.getProperty(p + "lineWidth");
		if (w != null) {
			try {
				stroke = new java.awt.BasicStroke(Float.parseFloat(w));
			} catch (NumberFormatException e) {
				// the stroke stays
			}
		}
	}

	public Properties getProperties(Properties props) {
		if (props == null) {
			props = new Properties();
		}
		String p = PropUtils.getScopedPropertyPrefix(this);
		if (linePaint instanceof Color) {
			props.put(p + "lineColor", PropUtils.getProperty((Color) linePaint));
		}
		if (fillPaint instanceof Color) {
			props.put(p + "fillColor", PropUtils.getProperty((Color) fillPaint));
		}
		if (selectPaint instanceof Color) {
			props.put(p + "selectColor", PropUtils.getProperty((Color) selectPaint));
		}
		if (stroke instanceof java.awt.BasicStroke) {
			props.put(p + "lineWidth", String.valueOf(((java.awt.BasicStroke) stroke).getLineWidth()));
		}
		return props;
	}

	/**
	 * The list comes back with no property descriptions added, unlike the OpenMap class, which
	 * describes each setting.
	 */
	public Properties getPropertyInfo(Properties list) {
		return list == null ? new Properties() : list;
	}

	public void setPropertyPrefix(String prefix) {
		propertyPrefix = prefix;
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}
}
