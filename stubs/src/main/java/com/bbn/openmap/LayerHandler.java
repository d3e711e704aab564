// Stand-in for OpenMap's com.bbn.openmap.LayerHandler: a plain replacement with the members this program calls.
package com.bbn.openmap;

import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.util.PropUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.beancontext.BeanContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Keeps all layers of a map in order (the first on top) and puts the ones that are on onto the
 * map bean. Layers come from the properties: "openmap.layers" lists their prefixes, each with
 * "prefix.class"; those in "openmap.startUpLayers" start on. Listeners hear LayersProperty when
 * the list or a layer's state changes.
 */
public class LayerHandler extends OMComponent {

	public static final String LayersProperty = "layers";

	protected final List<Layer> layers = new ArrayList<Layer>();
	protected transient MapBean mapBean;
	protected transient PropertyHandler propertyHandler;
	protected transient InformationDelegator infoDelegator;
	protected final transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public LayerHandler() {
	}

	public LayerHandler(Properties props) {
		this(null, props);
	}

	public LayerHandler(String prefix, Properties props) {
		setProperties(prefix, props);
	}

	public LayerHandler(Layer[] layers) {
		setLayers(layers);
	}

	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		if (props != null) {
			init(props);
		}
	}

	/** Makes the layers that the properties list. */
	protected void init(Properties props) {
		// The prefix is ignored here, so the list always comes from openmap.layers and
		// openmap.startUpLayers; OpenMap's LayerHandler reads its layers and startUpLayers
		// properties under its own property prefix.
		String list = props.getProperty("openmap.layers");
		if (list == null || list.trim().isEmpty()) {
			return;
		}
		List<String> startup = Arrays.asList(PropUtils.stringArrayFromProperty(
				props.getProperty("openmap.startUpLayers", ""), " "));
		List<Layer> made = new ArrayList<Layer>();
		for (String marker : PropUtils.stringArrayFromProperty(list, " ")) {
			Layer layer = createLayer(marker, props);
			if (layer != null) {
				layer.setVisible(startup.contains(marker));
				made.add(layer);
			}
		}
		setLayers(made.toArray(new Layer[0]));
	}

	/** The layer of this prefix, or null when its class cannot be made. */
	public static Layer createLayer(String marker, Properties props) {
		String className = props.getProperty(marker + ".class");
		if (className == null) {
			System.err.println("LayerHandler: no class for layer " + marker);
			return null;
		}
		try {
			Object o = Class.forName(className).getDeclaredConstructor().newInstance();
			Layer layer;
			if (o instanceof PlugIn) {
				PlugInLayer pil = new PlugInLayer();
				pil.setPlugIn((PlugIn) o);
				layer = pil;
			} else {
				layer = (Layer) o;
			}
			layer.setProperties(marker, props);
			if (layer.getName() == null) {
				layer.setName(marker);
			}
			return layer;
		} catch (Throwable e) {
			System.err.println("LayerHandler: can't create layer " + marker + " (" + className + "): " + e);
			return null;
		}
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public void setLayers(Layer[] newLayers) {
		for (Layer l : new ArrayList<Layer>(layers)) {
			removeFromContext(l);
		}
		layers.clear();
		for (Layer l : newLayers) {
			if (l != null && !layers.contains(l)) {
				layers.add(l);
				prepare(l);
			}
		}
		update();
	}

	public void addLayer(Layer layer) {
		addLayer(layer, layers.size());
	}

	public void addLayer(Layer layer, int position) {
		if (layer == null || layers.contains(layer)) {
			return;
		}
		position = Math.max(0, Math.min(position, layers.size()));
		layers.add(position, layer);
		prepare(layer);
		update();
	}

	public void removeLayer(Layer layer) {
		// This stub removes any layer, even one whose removable flag is false, while OpenMap's
		// LayerHandler leaves a layer that is not removable in place.
		if (layers.remove(layer)) {
			removeFromContext(layer);
			update();
		}
	}

	public void removeLayer(int index) {
		if (index >= 0 && index < layers.size()) {
			removeLayer(layers.get(index));
		}
	}

	public void removeAll() {
		setLayers(new Layer[0]);
	}

	public void moveLayer(Layer layer, int toPosition) {
		if (layers.remove(layer)) {
			toPosition = Math.max(0, Math.min(toPosition, layers.size()));
			layers.add(toPosition, layer);
			update();
		}
	}

	/** Turns the layer on (shown on the map) or off. */
	public void turnLayerOn(boolean setting, Layer layer) {
		if (layer == null) {
			return;
		}
		if (!layers.contains(layer)) {
			addLayer(layer);
		}
		layer.setVisible(setting);
		update();
	}

	public boolean hasLayer(Layer layer) {
		return layers.contains(layer);
	}

	private void prepare(Layer layer) {
		if (infoDelegator != null) {
			layer.addInfoDisplayListener(infoDelegator);
		}
		BeanContext bc = getBeanContext();
		if (bc != null && layer.getAddToBeanContext() && !bc.contains(layer)) {
			bc.add(layer);
		}
	}

	private void removeFromContext(Layer layer) {
		BeanContext bc = getBeanContext();
		if (bc != null && bc.contains(layer)) {
			bc.remove(layer);
		}
	}

	/** Puts the layers that are on onto the map bean and tells the listeners. */
	protected void update() {
		if (mapBean != null) {
			List<Layer> on = new ArrayList<Layer>();
			for (Layer l : layers) {
				if (l.isVisible()) {
					on.add(l);
				}
			}
			mapBean.setLayers(on.toArray(new Layer[0]));
		}
		pcs.firePropertyChange(LayersProperty, null, getLayers());
	}

	public void addLayerListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removeLayerListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public PropertyHandler getPropertyHandler() {
		return propertyHandler;
	}

	public void setPropertyHandler(PropertyHandler ph) {
		propertyHandler = ph;
	}

	public MapBean getMapBean() {
		return mapBean;
	}

	public void setBeanContext(BeanContext bc) throws java.beans.PropertyVetoException {
		super.setBeanContext(bc);
		if (bc != null) {
			for (Layer l : getLayers()) {
				prepare(l);
			}
		}
	}

	public void findAndInit(Object someObj) {
		if (someObj instanceof MapBean) {
			mapBean = (MapBean) someObj;
			update();
		} else if (someObj instanceof PropertyHandler) {
			propertyHandler = (PropertyHandler) someObj;
		} else if (someObj instanceof InformationDelegator) {
			infoDelegator = (InformationDelegator) someObj;
			for (Layer l : layers) {
				l.addInfoDisplayListener(infoDelegator);
			}
		}
	}

	public void findAndUndo(Object someObj) {
		if (someObj == mapBean) {
			mapBean.setLayers(new Layer[0]);
			mapBean = null;
		} else if (someObj == propertyHandler) {
			propertyHandler = null;
		} else if (someObj == infoDelegator) {
			for (Layer l : layers) {
				l.removeInfoDisplayListener(infoDelegator);
			}
			infoDelegator = null;
		}
	}
}
