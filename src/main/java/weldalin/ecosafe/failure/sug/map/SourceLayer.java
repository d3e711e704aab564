/*
 * Keeps the emission source as a single SourcePoint on a hidden map layer and keeps it in step
 * with the model in both directions. setSourceSug(), also reached through graphicChange(),
 * converts the source's UTM position to lat/lon and replaces the list contents. When the user
 * finishes moving the point, drawingComplete() converts it back to UTM and notifies the registered
 * AiGraphicListeners. getDataBounds() reports the box around the source points.
 */
package weldalin.ecosafe.failure.sug.map;

import weldalin.ecosafe.failure.sug.SourceSug;
import weldalin.map.layer.AiEditorLayer;
import weldalin.map.proj.UTMProjection;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;
import com.bbn.openmap.util.DataBounds;
import com.bbn.openmap.util.DataBoundsProvider;

import java.awt.geom.Point2D;
import java.util.Iterator;

/**
 * Слой, который хранит источник выброса
 */
public class SourceLayer extends AiEditorLayer implements AiGraphicListener,DataBoundsProvider{

	private static final long serialVersionUID = 1L;
	
	private SourcePoint sourcePoint;
	
	public SourceLayer(){
		this.setVisible(false);
		this.setName("Источник выброса");
	}
	
	/**
	 * Обновление источника выброса
	 * @param source
	 */
	public void setSourceSug(SourceSug source){
		// If initSource returns null (no projection or no point), the list is left empty after the
		// clear below.
		sourcePoint = initSource(source.getPoint());
		if (sourcePoint != null)
			sourcePoint.setName(source.getName());
		if (getList() != null){
			getList().clear();
			if (sourcePoint != null)
				getList().add(sourcePoint);
			getList().regenerate(getProjection());
			this.repaint();
		}
	}
	
	private SourcePoint initSource(Point2D p){
		if (getProjection() == null || p ==null)
			return null;
		// UTMtoLL is called northing first; the returned point's y is latitude and x is longitude,
		// matching SourcePoint(lat, lon).
		Point2D ll = ((UTMProjection)getProjection()).UTMtoLL(p.getY(), p.getX());
		SourcePoint source  = new SourcePoint((float)ll.getY(),(float)ll.getX());
		
		source.setNeedToRegenerate(true);		
		return source;
	}
	
	@Override
	public OMGraphicList prepare() {

        OMGraphicList list = getList();
        if (list == null)
        	list = new OMGraphicList();
        
        SourcePoint p = getSource();
        // The stored point is added only when the list holds no SourcePoint yet, so repeated
        // prepare() calls do not duplicate it.
        if (p == null){
        	if (sourcePoint != null){
        		list.add(sourcePoint);
        	}
        }
        list.generate(getProjection());
        
        
        return list;
	}

	public String getToolTipTextFor(OMGraphic omgr) {
        return this.getName();
	}
	
	@Override
	public void drawingComplete(OMGraphic omg, OMAction action) {
		
		super.drawingComplete(omg, action);
		// Mask bit 4 adds the finished graphic to the list. Bits 64 or 128 treat it as a moved
		// SourcePoint, so any other graphic type fails the cast, and report its new UTM
		// easting/northing to listeners.
		if (action.isMask(4))
		{
			getList().add(omg);
		}
		else
			if ((action.isMask(64)) || (action.isMask(128)))
			{
				super.drawingComplete(omg, action);
				SourcePoint sp = (SourcePoint)omg; 
				LatLonPoint ll = new LatLonPoint.Double(sp.getLat(), sp.getLon());
				UTMPoint p = ((UTMProjection)getProjection()).LLtoUTM(ll);
				fireGraphicChanged(new Point2D.Double(p.easting,p.northing));
			}
	}

	@Override
	public void saveOMGraphics() {
	}

	@Override
	public OMGraphicList load() {
		return getList();
	}

	/**
	 * Returns the first SourcePoint in the list, or null when there is no list or none is present.
	 */
	public SourcePoint getSource(){
		OMGraphicList omList = getList();
		if (omList != null){
			for (Iterator iterator = omList.iterator(); iterator.hasNext();) {
				OMGraphic omg = (OMGraphic) iterator.next();
				if (omg instanceof SourcePoint) {
					return (SourcePoint) omg;
				}
			}
		}
		return null;
	}
	
	// 	обработка событий

	public void addAiGraphicListener(AiGraphicListener x) {
         listenerList.add(AiGraphicListener.class, x);
	}

    public void removeAiGraphicListener(AiGraphicListener x) {
         listenerList.remove(AiGraphicListener.class, x);
    }

    /**
     * Listener entries come as (class, listener) pairs, so the loop steps by two and calls
     * graphicChange only for AiGraphicListener entries.
     */
    protected void fireGraphicChanged(Object ca) {
         AiGraphicEvent e = new AiGraphicEvent(this, ca);
         // Guaranteed to return a non-null array
         Object[] listeners = listenerList.getListenerList();
         // Process the listeners last to first, notifying
         // those that are interested in this event
         for (int i = listeners.length-2; i>=0; i-=2) {
             if (listeners[i]==AiGraphicListener.class) {
                 ((AiGraphicListener)listeners[i+1]).graphicChange(e);
             }
         }
    }
    
    // обработчик события
    
	@Override
	public void graphicChange(AiGraphicEvent e) {
			// The event object must be a SourceSug; anything else throws ClassCastException.
			setSourceSug((SourceSug)e.getObject());
	}

	@Override
	public void graphicRemoved(AiGraphicEvent e) {
		
	}

	@Override
	public void graphicSelected(AiGraphicEvent e) {
		
	}

	@Override
	public DataBounds getDataBounds() {
		DataBounds box = null;
        OMGraphicList list = getList();
        // Returns null when there is no list or no projection. Otherwise the box covers every
        // SourcePoint, with longitude as x and latitude as y.
        if (list != null) {
            Projection p = getProjection();
            if (p == null) {
                return box;
            }
            
            double[] extents = new double[] {90,180,-90,-180}; 
            for (OMGraphic omg:this.getList()){
                if (omg instanceof SourcePoint){
                	SourcePoint sp = (SourcePoint)omg;
                	double[] ex = new double[] {sp.getLat(),sp.getLon(),sp.getLat(),sp.getLon()};
                	addExtents(extents, ex);
                }
            }
            
            box = new DataBounds(extents[1],extents[0],extents[3],extents[2]);
        }
        return box;
	}
	
	/**
	 * Uses the same folding rule as GasLayer, applied to the caller's array: even entries
	 * (latitude here) set the min/max at 0 and 2, and odd entries (longitude) set those at 1 and
	 * 3.
	 */
	private void addExtents(double[] ex,double[] graphicExtents){
        for (int i = 0; i < graphicExtents.length; i+=2) {
            if (ex[0] > graphicExtents[i]) {
            	ex[0] = graphicExtents[i];
            }
            if (ex[1] > graphicExtents[i + 1]) {
            	ex[1] = graphicExtents[i + 1];
            }
            if (ex[2] < graphicExtents[i]) {
            	ex[2] = graphicExtents[i];
            }
            if (ex[3] < graphicExtents[i + 1]) {
            	ex[3] = graphicExtents[i + 1];
            }
        }
   }
	
}
