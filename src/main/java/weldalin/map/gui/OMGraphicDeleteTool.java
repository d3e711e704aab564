/*
 * Subclass of the OpenMap graphic delete tool that adds no behavior.
 */
package weldalin.map.gui;

/**
 * Инструмент удаления графики.
 */
public class OMGraphicDeleteTool extends com.bbn.openmap.gui.OMGraphicDeleteTool {
	private static final long serialVersionUID = 1L;
}
