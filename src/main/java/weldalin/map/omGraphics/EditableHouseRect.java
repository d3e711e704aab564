/*
 * Editable rectangle whose createGraphic returns a new HouseRect, so drawing with this editor
 * yields house rectangles. The constructors only pass their arguments on to EditableAbstractRect.
 */
package weldalin.map.omGraphics;

import weldalin.map.layer.AbstractRect;
import weldalin.map.layer.EditableAbstractRect;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

/**
 * Редактируемый прямоугольник дома.
 */
public class EditableHouseRect extends EditableAbstractRect {

	public EditableHouseRect() {
		super();
	}

	public EditableHouseRect(GraphicAttributes ga) {
		super(ga);
	}

	public EditableHouseRect(AbstractRect omc) {
		super(omc);
	}

	@Override
	public OMGraphic createGraphic() {
		return new HouseRect();
	}
}
