/*
 * Loads and edits calculation control points. It sets the Calc graphic class name, reports
 * Calc_Point as its kind, and returns an EditableControlPoint.Calc only for that class name or for
 * a Calc graphic, otherwise null.
 */
package weldalin.map.layer.points;

import weldalin.ecosafe.air.inventory.PointKind;

import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;

public class OMCalcPointLoader extends OMControlPointLoader{
	@Override
	public void init() {
		// The class name is assigned before the parent init runs, so it already holds the Calc
		// value at that point.
		graphicClassName = OMControlPoint.Calc.class.getName();
		super.init();
	}
	
	@Override
	public PointKind getKind(){
		return PointKind.Calc_Point;
	}
	
	public EditableOMGraphic getEditableGraphic(String classname,
			GraphicAttributes ga) {
		if (classname.equals(graphicClassName)){
			return new EditableControlPoint.Calc(ga);
		}
		return null;
	}

	public EditableOMGraphic getEditableGraphic(OMGraphic graphic) {
		if (graphic instanceof OMControlPoint.Calc){
			return new EditableControlPoint.Calc(
					(OMControlPoint.Calc)graphic);
		}
		return null;	
	}	
}
