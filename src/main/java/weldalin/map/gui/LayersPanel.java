package weldalin.map.gui;

import weldalin.map.PropertyHandler;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import java.awt.Container;

import javax.swing.ButtonGroup;

/**
 * Панель слоев, отмечающая изменение настроек при перемещении слоя.
 */
public class LayersPanel extends com.bbn.openmap.gui.LayersPanel {
	
	private static final long serialVersionUID = 1L;
	
	public LayersPanel() {
		super();
	}

	public LayersPanel(LayerHandler handler) {
		super(handler);
	}

	
	/**
	 * Returns null, so this panel offers no face component of its own for tool bars.
	 */
	public Container getFace() {		
		return null;		
	}
	
	/**
	 * Создает панель для слоя: с отображением состояния, если оно включено.
	 * @param layer 
	 * @param layerHandler 
	 * @param bg
	 */
	protected com.bbn.openmap.gui.LayerPane createLayerPaneForLayer(
			Layer layer, LayerHandler layerHandler, ButtonGroup bg) {
		// With status display on, each layer gets a pane that also shows the layer's status.
		if (showStatus) {
			return new LayerStatusPane (layer, layerHandler, bg);
		}
		return new com.bbn.openmap.gui.LayerPane(layer, layerHandler, bg);
	}

	public void dispose() {
		// Clearing the pane list drops references to the layer panes.
		getPanes().clear();
	}
	
	//после перемещения слоя помечаем настройки измененными
	@Override
	protected void moveLayer(com.bbn.openmap.gui.LayerPane lp, String command) {
		// The move happens first, then the settings are marked changed so the new layer order is
		// saved.
		super.moveLayer(lp, command);
		PropertyHandler propertyHandler = (PropertyHandler) getLayerHandler().getPropertyHandler();
		propertyHandler.setDirty();
	}

}
