/*
 * Layer control pane whose two constructors only forward to the OpenMap LayerPane: one takes a
 * layer, its LayerHandler and a button group, the other a title.
 */
package weldalin.map.gui;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;

import javax.swing.ButtonGroup;

/**
 * Панель управления слоем.
 */
public class LayerPane extends com.bbn.openmap.gui.LayerPane {
	private static final long serialVersionUID = 1L;
	
	public LayerPane(Layer layer, LayerHandler layerHandler,ButtonGroup bg) {
		super(layer, layerHandler, bg);
	}
	
	/**
	 * Конструктор с заданным названием.
	 * 
	 * @param title
	 */
	public LayerPane(String title) {
		super(title);
	}
	
}
