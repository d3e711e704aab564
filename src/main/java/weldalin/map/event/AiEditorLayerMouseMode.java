package weldalin.map.event;

import weldalin.map.util.coordFormatter.CoordFormatter;

import com.bbn.openmap.layer.editor.EditorLayerMouseMode;

/**
 * Режим мыши редактора слоёв с собственным форматированием координат.
 */
public class AiEditorLayerMouseMode extends EditorLayerMouseMode {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct a AiEditorLayerMouseMode with the id.
	 * 
	 * @param idToUse
	 *        String to answer getID() with.
	 */
	public AiEditorLayerMouseMode(String idToUse) {
		super(idToUse);
		// Replaces the formatter the superclass constructor installed, so coordinates shown while
		// editing use this application's format.
		coordFormatter = new CoordFormatter();
	}

	/**
	 * Construct a AiEditorLayerMouseMode, with the id, and set the consume
	 * events flag.
	 * 
	 * @param idToUse String to answer getID() with.
	 * @param consumeEvents flag to let the MouseDelegator know if
	 * the events should be gobbled up.
	 */
	public AiEditorLayerMouseMode(String idToUse, boolean consumeEvents) {
		// Same as the other constructor; the formatter must be assigned after super() because the
		// parent sets its own default.
		super(idToUse, consumeEvents);
		coordFormatter = new CoordFormatter();
	}
}
