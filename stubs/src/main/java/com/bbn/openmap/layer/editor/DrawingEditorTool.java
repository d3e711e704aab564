// Stand-in for OpenMap's com.bbn.openmap.layer.editor.DrawingEditorTool: a plain replacement with the members this program calls.
package com.bbn.openmap.layer.editor;

import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.tools.drawing.EditClassWrapper;
import com.bbn.openmap.tools.drawing.EditToolLoader;
import com.bbn.openmap.tools.drawing.OMCircleLoader;
import com.bbn.openmap.tools.drawing.OMDrawingTool;
import com.bbn.openmap.tools.drawing.OMDrawingToolMouseMode;
import com.bbn.openmap.tools.drawing.OMLineLoader;
import com.bbn.openmap.tools.drawing.OMPointLoader;
import com.bbn.openmap.tools.drawing.OMPolyLoader;
import com.bbn.openmap.tools.drawing.OMRectLoader;
import com.bbn.openmap.util.PropUtils;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The editor tool of a layer that draws with a drawing tool: a tool bar button per kind of
 * graphic that its loaders know ("prefix.loaders", each "prefix.loader.class"); pressing one
 * starts drawing that kind for the layer.
 */
public class DrawingEditorTool extends AbstractEditorTool implements PropertyChangeListener, PropertyConsumer {

	protected OMDrawingTool drawingTool;
	protected MouseDelegator mouseDelegator;
	protected GraphicAttributes ga = GraphicAttributes.getGADefaultClone();
	protected final List<EditToolLoader> loaders = new ArrayList<EditToolLoader>();
	protected ButtonGroup buttons;
	protected JToggleButton unpressed;
	protected String propertyPrefix;

	public DrawingEditorTool(EditorLayer layer) {
		super(layer);
		drawingTool = createDrawingTool();
	}

	protected OMDrawingTool createDrawingTool() {
		return new OMDrawingTool();
	}

	public OMDrawingTool getDrawingTool() {
		return drawingTool;
	}

	public GraphicAttributes getGraphicAttributes() {
		return ga;
	}

	public void initDefaultDrawingToolLoaders() {
		addEditToolLoader(new OMPointLoader());
		addEditToolLoader(new OMLineLoader());
		addEditToolLoader(new OMRectLoader());
		addEditToolLoader(new OMCircleLoader());
		addEditToolLoader(new OMPolyLoader());
	}

	public void addEditToolLoader(EditToolLoader loader) {
		loaders.add(loader);
		if (drawingTool != null) {
			drawingTool.addLoader(loader);
		}
		face = null;
	}

	public EditToolLoader[] getEditToolLoaders() {
		return loaders.toArray(new EditToolLoader[0]);
	}

	public Container getFace() {
		if (face == null) {
			JToolBar tb = new JToolBar();
			tb.setFloatable(false);
			buttons = new ButtonGroup();
			unpressed = new JToggleButton();
			buttons.add(unpressed);
			for (EditToolLoader l : loaders) {
				for (final EditClassWrapper w : l.getEditClassWrappers()) {
					Icon icon = w.getIcon();
					JToggleButton b = new JToggleButton(w.getPrettyName(), icon);
					b.setToolTipText(w.getPrettyName());
					b.setFocusPainted(false);
					b.addActionListener(e -> activateDrawingTool(w.getClassName()));
					buttons.add(b);
					tb.add(b);
				}
			}
			face = tb;
			face.setVisible(visible);
		}
		return face;
	}

	/** Starts drawing a new graphic of the class for the layer. */
	protected OMDrawingToolMouseMode activateDrawingTool(String className) {
		if (drawingTool == null || className == null) {
			return null;
		}
		drawingTool.create(className, (GraphicAttributes) ga.clone(), layer);
		return drawingTool.getMouseMode();
	}

	public void setMouseDelegator(MouseDelegator md) {
		if (mouseDelegator != null) {
			mouseDelegator.removePropertyChangeListener(this);
		}
		mouseDelegator = md;
		if (md != null) {
			if (layer != null) {
				md.addMouseMode(layer.getMouseMode());
			}
			md.addPropertyChangeListener(this);
		}
	}

	public MouseDelegator getMouseDelegator() {
		return mouseDelegator;
	}

	/** When another mouse mode than drawing becomes active, no kind stays pressed. */
	public void propertyChange(PropertyChangeEvent evt) {
		if (MouseDelegator.ActiveModeProperty.equals(evt.getPropertyName()) && drawingTool != null
				&& evt.getNewValue() != drawingTool.getMouseMode() && unpressed != null) {
			unpressed.setSelected(true);
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MouseDelegator) {
			setMouseDelegator((MouseDelegator) someObj);
		}
		if (drawingTool != null) {
			drawingTool.findAndInit(someObj);
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == mouseDelegator) {
			setMouseDelegator(null);
		}
		if (drawingTool != null) {
			drawingTool.findAndUndo(someObj);
		}
	}

	public void setProperties(Properties props) {
		setProperties(getPropertyPrefix(), props);
	}

	public void setProperties(String prefix, Properties props) {
		propertyPrefix = prefix;
		String p = PropUtils.getScopedPropertyPrefix(prefix);
		String list = props.getProperty(p + "loaders");
		if (list == null) {
			initDefaultDrawingToolLoaders();
			return;
		}
		for (String name : PropUtils.stringArrayFromProperty(list, " ")) {
			String className = props.getProperty(p + name + ".class");
			if (className == null) {
				continue;
			}
			try {
				addEditToolLoader((EditToolLoader) Class.forName(className).getDeclaredConstructor().newInstance());
			} catch (Throwable e) {
				System.err.println("DrawingEditorTool: can't create loader " + name + " (" + className + "): " + e);
			}
		}
	}

	/**
	 * Nothing is written here, so the "loaders" list that setProperties reads is not saved back;
	 * the OpenMap class writes its loader settings out.
	 */
	public Properties getProperties(Properties props) {
		return props == null ? new Properties() : props;
	}

	/**
	 * The list comes back with no property descriptions added, unlike the OpenMap class, which
	 * describes its settings for editors.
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
