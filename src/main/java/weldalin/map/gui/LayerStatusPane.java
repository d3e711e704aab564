package weldalin.map.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import javax.swing.ButtonGroup;

/**
 * Панель управления слоем с отображением состояния.
 */
public class LayerStatusPane extends com.bbn.openmap.gui.LayerStatusPane {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Builds the status-showing pane for the given layer; bg groups panes so that only one is
	 * selected at a time.
	 */
	public LayerStatusPane(Layer layer, LayerHandler layerHandler,ButtonGroup bg) {
		super(layer, layerHandler, bg);
	}
	
	/**
	 * Конструктор с заданным названием.
	 * 
	 * @param title
	 */
	public LayerStatusPane(String title) {
		super(title);
	}
	
}
