/*
 * Shows the calculator's control points on the map as OMControlPoint graphics, keeps that list in
 * step with point changes, and writes map edits back into the ControlPoint objects. load builds
 * the first list, and updatePoints replaces every OMControlPoint when the map worker reports
 * another areaPollutant. graphicChange and graphicRemoved patch single graphics in place. Drawing
 * results arrive in drawingComplete, which stores new coordinates through changeCoord and notifies
 * AiGraphicListener subscribers through the fire methods. Graphics are matched to points by object
 * identity, so events must carry the same ControlPoint instance the graphic holds.
 */
package weldalin.map.layer.points;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.ControlPoint;
import weldalin.map.MapWorker;
import weldalin.map.layer.BaseEditorLayer;
import weldalin.map.proj.UTMProjection;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;

import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.tools.drawing.DrawingTool;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PointsLayer extends BaseEditorLayer implements AiGraphicListener,
		PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	public static final String LAYER_NAME = "POINTS";

	protected String getLayerName() {
		return LAYER_NAME;
	}
	
	/**
	 * Builds a new graphic list from every control point the calculator holds. Points for which
	 * createOMPoint returns null are left out, so the list can be shorter than the point list.
	 */
	@Override
	public OMGraphicList load() {
        List<ControlPoint> list = getOND86Calculator().getControlPoints();
        List<OMGraphic> graphicList = new ArrayList<OMGraphic>();
        for (ControlPoint cp:list) {
        	OMControlPoint ocp = OMControlPoint.createOMPoint((UTMProjection)getProjection(), cp);
        	if (ocp!=null) {
        		graphicList.add(ocp);
        	}
        }
        
        return new OMGraphicList(graphicList);
	}
	
	@Override
	public void saveOMGraphics() {
	}

	/**
	 * Returns null for any graphic that is not a control point. The header always has the kind and
	 * number. The block with concentration and wind is added only when getConcPdk is positive, and
	 * the mg/m3 value only when getConc is positive too: conc 0 with a share of 0.4 shows only the
	 * share. Concentration is rounded to 5 places and wind speed to 1.
	 */
	public String getToolTipTextFor(OMGraphic omgr) {
		if (omgr instanceof OMControlPoint) {
			ControlPoint controlPoint = ((OMControlPoint)omgr).getControlPoint();
			StringBuffer s = new StringBuffer("<html>Точка ");
			s.append(controlPoint.getKind());
			s.append(" №");
			s.append(controlPoint.getNumber());
			if (controlPoint.getConcPdk()>0) {
				s.append("<br><small>");
				s.append("Концентрация: ");
				if (controlPoint.getConc()>0) {
					s.append(Utilities.round(controlPoint.getConc(), 5));
					s.append(" (мг/м3), ");
				}
				s.append(controlPoint.getConcPdk());
				s.append(" (доли ПДК)");
				s.append("<br>Направление ветра: ");
				s.append(controlPoint.getAngle());
				s.append(" °");
				s.append("<br>Скорость ветра: ");
				s.append(Utilities.round(controlPoint.getU(), 1));
				s.append(" (м/с)");
				//NB дополнительное описание, если задано
				if (controlPoint.getComment() != null) {
					s.append("<br>").append(controlPoint.getComment());
				}				
				s.append("</small>");
			}
			s.append("</html>");
			return s.toString();
		}
		return null;
	}
	
	/**
	 * Subscribers go into the inherited listenerList under the AiGraphicListener key, and the fire
	 * methods below walk only entries with that key.
	 */
	public void addAiGraphicChangeListener(AiGraphicListener x) {
		listenerList.add(AiGraphicListener.class, x); 
	}
	
    public void removeAiGraphicChangeListener(AiGraphicListener x) { 
        listenerList.remove(AiGraphicListener.class, x); 
    }	
    
	/**
	 * A non-null event carries one ControlPoint, whose graphic is moved, replaced or added. A null
	 * object regenerates the whole list for the current projection.
	 */
	@Override
	public void graphicChange(AiGraphicEvent e) {
		if (e.getObject()==null) {//NB с оповещением, что всё сбросить и загрузить заново
			OMGraphicList list = getList();
			if (list!=null) {
				list.setNeedToRegenerate(true);
				list.regenerate(getProjection());
				if (isVisible()) {
					setVisible(false);
					setVisible(true);
				}
			}
			return;
		}
		
		ControlPoint controlPoint = (ControlPoint)e.getObject();
		OMControlPoint cp = find(controlPoint);
		if (cp != null) {
			// When the kind is unchanged the graphic is kept and only moved. A changed kind drops
			// the old graphic so that a new one is created below.
			if (cp.getPointKind()==controlPoint.getKind()) { //тип не меняется
				// UTMtoRad is given the point's Y before its X and returns radians, so both parts
				// are turned into degrees before set, the result's Y first.
				Point2D.Double dp = ((UTMProjection)getProjection()).UTMtoRad(controlPoint.getY(), controlPoint.getX());
				cp.set((float)Math.toDegrees(dp.getY()), (float)Math.toDegrees(dp.getX()));
				cp.generate(getProjection());
			}
			else {
				getList().remove(cp);
				cp = null;
			}
		}
		// Reached both when no graphic matched and after a kind change. If the layer has no list
		// yet, nothing is added.
		if (cp==null) {
			OMGraphicList list = getList();
			if (list!=null) {
				cp = OMControlPoint.createOMPoint((UTMProjection)getProjection(), controlPoint);
				if (cp!=null) {
					cp.generate(getProjection());
					list.add(cp);
				}
			}
		}

		// Hiding and showing the layer again makes it redraw after the list change. A hidden layer
		// is left hidden.
		if (isVisible()) {
			setVisible(false);
			setVisible(true);
		}
	}
    
	/**
	 * Linear scan for the first OMControlPoint holding this very instance (==, not equals).
	 * Returns null when nothing matches or the layer has no list.
	 */
	private OMControlPoint find(ControlPoint cp) {
		OMGraphicList list = getList();
		if (list!=null) {
			for (Iterator<OMGraphic> it = list.iterator(); it.hasNext();) {
				OMGraphic omg = it.next();
				if (omg instanceof OMControlPoint) {
					if (((OMControlPoint)omg).getControlPoint()==cp) {
						return (OMControlPoint)omg;
					}
				}
			}
		}		
		return null;
	}
	
	/**
	 * An unknown point only causes the redraw.
	 */
	@Override
	public void graphicRemoved(AiGraphicEvent e) {
		OMControlPoint cp = find((ControlPoint)e.getObject());
		if (cp!=null) {
			getList().remove(cp);
		}
		if (isVisible()) {
			setVisible(false);
			setVisible(true);
		}
	}

	@Override
	public void graphicSelected(AiGraphicEvent e) {
		//NB нет действия
	}
	
	/**
	 * Walks listenerList's flat array of key and listener pairs from the end, so the last
	 * registered listener is told first. i steps by 2 because even slots hold the class key and
	 * odd slots the listener.
	 */
	protected void fireSelectionChanged(ControlPoint cp) {
		AiGraphicEvent e = new AiGraphicEvent(this, cp);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class ) {
				((AiGraphicListener)listeners[i+1]).graphicSelected(e);
			}
		}
	}
	
	/**
	 * Same dispatch as fireSelectionChanged, calling graphicChange.
	 */
	protected void firePointChanged(ControlPoint cp) {
		AiGraphicEvent e = new AiGraphicEvent(this, cp);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class ) {
				((AiGraphicListener)listeners[i+1]).graphicChange(e);
			}
		}
	}

	/**
	 * Same dispatch, calling graphicRemoved.
	 */
	protected void firePointRemoved(ControlPoint cp) {
		AiGraphicEvent e = new AiGraphicEvent(this, cp);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AiGraphicListener.class ) {
				((AiGraphicListener)listeners[i+1]).graphicRemoved(e);
			}
		}
	}
	
	/**
	 * After the superclass handling, only the first matching mask is acted on, tested in the order
	 * 4, 64, 128, 8. Mask 4 reports a removal, 64 and 128 write the position back (64 also picks a
	 * calculation area), and 8 reports a selection.
	 */
	@Override
	public void drawingComplete(OMGraphic graphic, OMAction action) {
		super.drawingComplete(graphic, action);
		if (action.isMask(4)) {
			// The cast is unchecked, so only OMControlPoint graphics may reach this branch.
			OMControlPoint ocp = (OMControlPoint) graphic;
			ControlPoint cp = ocp.getControlPoint();
			if (cp!=null) {
				firePointRemoved(cp);
			}
		}
		else
		if (action.isMask(64)) {
			changeCoord(graphic);	
			ControlPoint cp = ((OMControlPoint)graphic).getControlPoint();
			List<CalcArea> calcAreaList = getOND86Calculator().getCalcAreaList();
			// With no areas the point keeps its area. One area gives that area's number. With
			// several, the first area whose shape contains the point wins, falling back to the
			// first area: areas 3 and 5 with the point only inside 5 gives 5, and inside neither
			// gives 3.
			if (calcAreaList.size()>0) {
				int number = calcAreaList.get(0).getNumber();
				if (calcAreaList.size()>1) {
					for (CalcArea ca:calcAreaList) {
						Shape shape = ca.createShape();
						if (shape.contains(cp)) {
							number = ca.getNumber();
							break;
						}
					}
				}
				cp.setCalcArea(number);
			}
		}
		else
		if (action.isMask(128)) {
			changeCoord(graphic);
		}
		else
		if (action.isMask(8)) {
			OMControlPoint ocp = (OMControlPoint) graphic;
			ControlPoint cp = ocp.getControlPoint();
			if (cp!=null) {
				fireSelectionChanged(cp);
			}
		}		
	}

	/**
	 * Converts the graphic's degree position to radians and then to UTM, and stores it rounded to
	 * the nearest whole unit, so an easting of 512345.6 becomes 512346. Subscribers are then told
	 * through firePointChanged.
	 */
	private void changeCoord(OMGraphic graphic) {
		OMControlPoint omPoint = (OMControlPoint)graphic;
		Point2D.Double up1 = ((UTMProjection)getProjection()).radtoUTM(java.lang.Math.toRadians(omPoint.getLat()),java.lang.Math.toRadians(omPoint.getLon()));
		ControlPoint cp = omPoint.getControlPoint();
		cp.setLocation(Math.round(up1.getX()), Math.round(up1.getY()));
		firePointChanged(cp);
	}
	
	/**
	 * Reports a selection only when exactly one graphic is selected and it is a control point with
	 * a ControlPoint attached. Selecting several graphics notifies nobody.
	 */
	@Override
	public void select(OMGraphicList omgl) {
		super.select(omgl);
		if (omgl != null && omgl.size() > 0) {
		    if (omgl.size() == 1) {
		        OMGraphic omg = omgl.getOMGraphicAt(0);
		        if (omg instanceof OMControlPoint) {
		        	OMControlPoint omPoint = (OMControlPoint)omg;
		        	ControlPoint cp = omPoint.getControlPoint();
		        	if (cp!=null) {
		        		fireSelectionChanged(cp);
		        	}
		        }
		    }
		}
	}

	/**
	 * Moves the maxPoints and areaPollutant subscriptions from the old map worker to the new one.
	 * If the calculator already has an area pollutant, its maximum points are shown at once.
	 * Passing null only unsubscribes.
	 */
	@Override
	public void setMapWorker(MapWorker ond) {
		if (getMapWorker()!=null) {
			getMapWorker().removePropertyChangeListener("maxPoints", this);
			getMapWorker().removePropertyChangeListener("areaPollutant", this);
		}
		super.setMapWorker(ond);
		if (ond!=null) {
			ond.addPropertyChangeListener("maxPoints", this);
			ond.addPropertyChangeListener("areaPollutant", this);
			AreaPollutant areaPoll = getOND86Calculator().getAreaPollutant();
			if (areaPoll!=null) {
				updatePoints(getOND86Calculator().getMaxPoints(areaPoll));
			}
		}
	}
	
	/**
	 * Last areaPollutant value received in propertyChange. Null selects the full control-point
	 * list.
	 */
	private AreaPollutant areaPoll;
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("areaPollutant".equals(evt.getPropertyName())) {
			areaPoll = (AreaPollutant)evt.getNewValue();
			List<ControlPoint> controlPoints;
			if (areaPoll==null) {
				controlPoints = getOND86Calculator().getControlPoints();
			}
			else {
				controlPoints = getOND86Calculator().getControlPoints(areaPoll);
			}
			updatePoints(controlPoints);
		}
	}
	
	/**
	 * Removes every OMControlPoint, walking backwards so that a removal does not shift entries
	 * still to be visited, then adds a generated graphic for each point. Other graphics stay. A
	 * null list only clears the points, and with no layer list the call does nothing. The list's
	 * monitor is held while copying, so a writer that also locks it cannot change it mid-loop.
	 */
	synchronized
	public void updatePoints(List<ControlPoint> list) {
		OMGraphicList g = getList();
		if (g!=null) {
			for (int i=g.size()-1; i>=0; i--) {
				OMGraphic omg = g.getOMGraphicAt(i);
				if (omg instanceof OMControlPoint) {
					g.remove(omg);
				}			
			}
			if (list!=null) {
				synchronized (list) {
					for (ControlPoint cp:list) {
						OMControlPoint ocp = OMControlPoint.createOMPoint((UTMProjection)getProjection(), cp);
						if (ocp!=null) {
							ocp.generate(getProjection());
							g.add(ocp);
						}
					}
				}
			}
			if (isVisible()) {
				setVisible(false);
				setVisible(true);
			}
		}
	}
	
	/**
	 * Besides the superclass handling, any PointsDrawingTool found becomes this layer's drawing
	 * tool.
	 */
	@Override
	public void findAndInit(Object someObj) {
		super.findAndInit(someObj);
		if (someObj instanceof PointsDrawingTool) {
			setDrawingTool((PointsDrawingTool)someObj);
		}
	}
	
	/**
	 * When this layer's own drawing tool goes away, the calculator subscriptions are dropped and
	 * the map worker is cleared before the superclass sees the object.
	 */
	@Override
	public void findAndUndo(Object someObj) {
		if (someObj instanceof DrawingTool) {
			if (getDrawingTool()==someObj) {
				if (getOND86Calculator()!=null) {
					getOND86Calculator().removePropertyChangeListener("maxPoints", this);
					getOND86Calculator().removePropertyChangeListener("areaPollutant", this);
					setMapWorker(null);
				}
			}
		}
		super.findAndUndo(someObj);
	}
	

}
