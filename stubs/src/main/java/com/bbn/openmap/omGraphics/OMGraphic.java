// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphic: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Map;

/**
 * A thing drawn on the map: it works out its screen shape for a projection (generate) and
 * draws it (render); it carries paints, a selection state and attributes (the "Label" attribute
 * holds its label).
 */
public interface OMGraphic extends OMGraphicConstants, java.io.Serializable {

	boolean generate(Projection proj);

	boolean regenerate(Projection proj);

	void render(Graphics g);

	/** Pixel distance from the point to the shape (0 inside a filled one), or +infinity. */
	float distance(double x, double y);

	boolean contains(double x, double y);

	boolean isRenderable();

	int getRenderType();

	void setRenderType(int renderType);

	int getLineType();

	void setLineType(int lineType);

	boolean getNeedToRegenerate();

	void setNeedToRegenerate(boolean value);

	boolean isVisible();

	void setVisible(boolean visible);

	GeneralPath getShape();

	void setShape(GeneralPath shape);

	Paint getLinePaint();

	void setLinePaint(Paint paint);

	Color getLineColor();

	Paint getFillPaint();

	void setFillPaint(Paint paint);

	Color getFillColor();

	Paint getSelectPaint();

	void setSelectPaint(Paint paint);

	Paint getTextureMask();

	void setTextureMask(Paint paint);

	Stroke getStroke();

	void setStroke(Stroke stroke);

	void select();

	void deselect();

	boolean isSelected();

	void setSelected(boolean set);

	Object getAttribute(Object key);

	void putAttribute(Object key, Object value);

	Object removeAttribute(Object key);

	Map<Object, Object> getAttributes();

	void setAttributes(Map<?, ?> attributes);

	Object getAppObject();

	void setAppObject(Object obj);

	String getDescription();
}
