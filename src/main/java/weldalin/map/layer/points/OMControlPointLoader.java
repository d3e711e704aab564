/*
 * Registers one kind of control point with the drawing tool: init pairs the subclass's
 * graphicClassName with the EditableControlPoint editor, the kind's icon path and the label "Точка
 * <kind>".
 */
package weldalin.map.layer.points;

import weldalin.ecosafe.air.inventory.PointKind;

import com.bbn.openmap.tools.drawing.EditClassWrapper;
import com.bbn.openmap.tools.drawing.OMPointLoader;

/**
 * Загрузчик
 */
public abstract class OMControlPointLoader extends OMPointLoader {

	public abstract PointKind getKind();

	public void init() {

		// The icon path follows IMAGE_KIND as it stands when init runs.
		EditClassWrapper ecw = new EditClassWrapper(graphicClassName, EditableControlPoint.class.getName(),
				OMControlPoint.getIcon(getKind()), getName());
		addEditClassWrapper(ecw);

	}

	private String getName() {
		return "Точка " + getKind().toString();
	}

}
