/*
 * Gives OpenMap an editable point whose nested subclasses each create a control point graphic of
 * one fixed kind. createGraphic resets the editor and asks the subclass for a new point only for
 * the lat/lon render type, which is how each kind gets a matching OMControlPoint and ControlPoint.
 * The editor offers no GUI component of its own.
 */
package weldalin.map.layer.points;

import weldalin.air.ond86.ControlPoint;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.omGraphics.EditableOMPoint;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;

import java.awt.Component;

public abstract class EditableControlPoint extends EditableOMPoint{
	
	public EditableControlPoint(OMPoint omc) {
		super(omc);
	}

	public EditableControlPoint(GraphicAttributes ga) {
		super(ga);
	}

	/**
	 * With a null attribute set or any render type other than lat/lon, no point is created, yet
	 * the grab points are still asserted.
	 */
	@Override
	public void createGraphic(GraphicAttributes ga) {
        init();
        stateMachine.setUndefined();
        int renderType = OMGraphic.RENDERTYPE_UNKNOWN;
        if (ga != null) {
            renderType = ga.getRenderType();
        }
        
        switch(renderType) {
        case OMGraphic.RENDERTYPE_LATLON:
        	point = createPoint();
            break;
        }
		
        assertGrabPoints();
	}
	
	public Component getGUI(GraphicAttributes graphicAttributes) {
		return null;
	}

	/**
	 * Called from createGraphic. Each implementation casts the editor's projection to
	 * UTMProjection, so a projection of any other type throws ClassCastException.
	 */
	abstract protected OMControlPoint createPoint();
	
	/**
	 * Like its siblings, this class takes attributes to start a new point or an existing OMPoint
	 * to edit, and creates a point of its own kind.
	 */
	public static class User extends EditableControlPoint{
		public User(GraphicAttributes ga) {
			super(ga);
		}

		public User(OMPoint omc) {
			super(omc);
		}
		
		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.User((UTMProjection)getProjection(),
					new ControlPoint(PointKind.User_Point));
		}
	}

	public static class House extends EditableControlPoint{
		public House(GraphicAttributes ga) {
			super(ga);
		}

		public House(OMPoint omc) {
			super(omc);
		}
		
		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.House((UTMProjection)getProjection(),
					new ControlPoint(PointKind.House_Point));
		}
	}

	public static class Szz extends EditableControlPoint{
		public Szz(GraphicAttributes ga) {
			super(ga);
		}

		public Szz(OMPoint omc) {
			super(omc);
		}
		
		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.Szz((UTMProjection)getProjection(),
					new ControlPoint(PointKind.SZZ_Point));
		}
	}

	public static class JZone extends EditableControlPoint{
		public JZone(GraphicAttributes ga) {
			super(ga);
		}

		public JZone(OMPoint omc) {
			super(omc);
		}
		
		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.JZone((UTMProjection)getProjection(),
					new ControlPoint(PointKind.JZone_Point));
		}
	}

	public static class OZone extends EditableControlPoint{
		public OZone(GraphicAttributes ga) {
			super(ga);
		}

		public OZone(OMPoint omc) {
			super(omc);
		}
		
		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.OZone((UTMProjection)getProjection(),
					new ControlPoint(PointKind.OZone_Point));
		}
	}

	public static class PZone extends EditableControlPoint{
		public PZone(GraphicAttributes ga) {
			super(ga);
		}

		public PZone(OMPoint omc) {
			super(omc);
		}

		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.PZone((UTMProjection)getProjection(),
					new ControlPoint(PointKind.PZone_Point));
		}
	}

	public static class Calc extends EditableControlPoint{
		public Calc(GraphicAttributes ga) {
			super(ga);
		}

		public Calc(OMPoint omc) {
			super(omc);
		}
		
		@Override
		protected OMControlPoint createPoint() {
			return new OMControlPoint.Calc((UTMProjection)getProjection(),
					new ControlPoint(PointKind.Calc_Point));
		}
	}
	
}
