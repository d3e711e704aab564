package weldalin.map.layer;

import weldalin.map.AiMapPanel;
import weldalin.map.MapWorker;
import weldalin.map.MapWorkerComponent;
import weldalin.map.event.AiEditorLayerMouseMode;
import weldalin.map.omGraphics.ImageRect;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.layer.editor.EditorLayer;
import com.bbn.openmap.layer.editor.EditorLayerMouseMode;
import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.tools.drawing.DrawingTool;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Editor layer whose graphics come from and go back to a map worker, accepting only UTM
 * projections and keeping images underneath other graphics.
 */
public class AiEditorLayer extends EditorLayer implements MapWorkerComponent{
	
	private static final long serialVersionUID = 1L;
	private static final String editInstruction = "\u0429\u0435\u043b\u043a\u043d\u0443\u0442\u044c \u0434\u043b\u044f \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f"; //Щелкнуть для редактирования
    protected boolean editable;
    protected List<OMGraphic> graphicList;
    protected static final String LABEL_VISIBLE   = "labelVisible";
    public static final String HIDE_LABEL         = "hideLabel";
    protected boolean labelVisible;
    private MapWorker mapWorker;
    
    public boolean isEditable() {
        return editable;
    }

    /**
     * Turning editing off also deactivates any drawing in progress; the toolbar is shown only
     * while the layer is both visible and editable.
     */
    public void setEditable(boolean set) {
        if (editorTool != null) {
            if (set) {
                editorTool.setVisible(isVisible());
            } else {
                editorTool.setVisible(false);
                drawingTool.deactivate();
            }
        }
        editable = set;
    }

    public void setVisible(boolean set) {
        super.setVisible(set);

        if (editorTool != null) {
            editorTool.setVisible(set && isEditable());
        }
    }
    
    public boolean shouldEdit(OMGraphic omgr) {
        if (editable && super.shouldEdit(omgr)) {
            return true;
        }
        return false;
    }

    protected String getLayerName(){ return null; }
    
    /**
	 * Calls getList() on the layer to get the list of graphics that
	 * should be displayed, loading it if there is none. It then calls
	 * generate with the layers' projection on all the graphics. Called
	 * by the layer mechanism to fetch the graphics list that will be
	 * painted.
	 * 
	 * @return the graphics list object to be painted.
	 */
    public synchronized OMGraphicList prepare() {
		OMGraphicList list = getList();
		Projection proj = getProjection();

		if (list == null) {
			list = load();
		} else {
			// Clearing the cached source list means the next load asks the map worker for fresh
			// contents instead of reusing stale ones.
			graphicList = null;//пересоздадим в следующий раз
		}
		if ((list != null) && (proj != null)) {
			list.generate(proj);
		}
		return list;
	}
    
    public void setProjection(Projection projection) {
    	if(projection instanceof UTMProjection) super.setProjection(projection);
	}
    
    public boolean isProjectionOK(Projection proj) {
        // The null test is never reached on its own, since instanceof already rejects null.
        if(   !(proj instanceof UTMProjection) 
        	|| proj == null
			|| proj.getScale() < minScale 
        	|| proj.getScale() > maxScale) return false;
		return true;
	}
    
    //удаление пустых геометрических объектов
    protected void checkEmpty(List<OMGraphic> graphicList){
    	// Walks backwards so removing an element does not shift the indices still to be visited.
    	for (int i = graphicList.size()-1; i >=0; i--) {
    		OMGraphic omg = graphicList.get(i);
    		if (omg instanceof OMPoly){
    			double[] lla = ((OMPoly)omg).getLatLonArray();
    			// A poly whose array holds at most two values has at most one point and is dropped
    			// as empty; text with null or empty data is dropped too.
    			if (lla.length <= 2) graphicList.remove(i);
        	}else if (omg instanceof OMText){
    			if (((OMText)omg).getData() == null
    				|| ((OMText)omg).getData().length() == 0)
    				graphicList.remove(i);
    		}
		}
    	// Images are moved to the end of the list after empty shapes are removed.
    	moveImageBack(graphicList);
    }
    
    /**
     * Returns the EditorLayerMouseMode for this EditorLayer. This
     * mouse mode only selects and edits existing graphics.
     * 
     */
    public EditorLayerMouseMode getMouseMode() {
        if (elmm == null) {
            String ln = getName();
            // Assumes the layer already has a name; a null name would fail here.
            elmm = new AiEditorLayerMouseMode(ln.intern(), true);
            elmm.setIconName("/weldalin/map/event/Drawing.gif");
        }

        return elmm;
    }

    public String getInfoText(OMGraphic omg) {
        DrawingTool dt = getDrawingTool();
        if (editable && dt != null && dt.canEdit(omg.getClass()))
            return editInstruction;
        else
            return null;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setFont(Font f) {
        Font oldFont = getFont();
        super.setFont(f);
        if (!f.equals(oldFont)) {
            OMGraphicList list = getList();
            if (list != null) {

                OMGraphic omg;
                Object theLabel;
                // Labels may sit under either the hidden or the shown attribute key, so both are
                // updated to keep fonts in step whichever state a graphic is in.
                for (int i = 0; i < list.getTargets().size(); i++) {
                    omg = (OMGraphic) list.getTargets().get(i);
                    theLabel = omg.getAttribute(HIDE_LABEL);
                    if (theLabel != null) {
                        ((OMTextLabeler) theLabel).setFont(f);
                    }
                    theLabel = omg.getAttribute("Label");
                    if (theLabel != null) {
                        ((OMTextLabeler) theLabel).setFont(f);
                    }
                }
            }
        }
    }


    /**
     * Shows or hides the labels of the graphics on this layer.
     * 
     * @param expected true if labels are expected to be visible.
     */
    public void setLabelVisible(boolean expected) {

        // Showing or hiding moves each labeler between the Label and hideLabel attributes rather
        // than deleting it, so toggling back restores the same label object.
        labelVisible = expected;

        if (getList() == null) {
            return;
        }

        if (labelVisible) {
            OMGraphic omg;
            Object labeler;
            for (int i = 0; i < getList().getTargets().size(); i++) {
                omg = (OMGraphic) getList().getTargets().get(i);
                labeler = omg.getAttribute(HIDE_LABEL);
                if (labeler != null) {
                    ((OMTextLabeler) labeler).setFont(getFont());
                    omg.putAttribute("Label", labeler);
                    omg.removeAttribute(HIDE_LABEL);
                    omg.setNeedToRegenerate(true);
                }
            }
        } else {
            OMGraphic omg;
            Object labeler;
            for (int i = 0; i < getList().getTargets().size(); i++) {
                omg = (OMGraphic) getList().getTargets().get(i);
                labeler = omg.getAttribute("Label");
                if (labeler != null) {
                    ((OMTextLabeler) labeler).setFont(getFont());
                    omg.putAttribute(HIDE_LABEL, labeler);
                    omg.getAttributes().remove("Label");
                    omg.setNeedToRegenerate(true);
                }
            }
        }

        // Regeneration is needed because attribute changes alone do not refresh the screen
        // positions of the labels.
        getList().regenerate(getProjection());
        repaint();
    }



    /**
     * Called by the LayerFactory, passes in a property setting that
     * this layer can consider to set itself up.
     * 
     * @param prefix a String, should be pre-pended to any lookups
     *        into the Properties object to isolate the values of
     *        interest.
     * @param props a Properties object to use to configure
     *        itself.
     */
    public void setProperties(String prefix, Properties props) {

        super.setProperties(prefix, props);

        String addNameString;

        // The key here is built from the given prefix plus a dot, while getProperties relies on
        // the scoped prefix returned by PropUtils.
        addNameString = prefix + "." + LABEL_VISIBLE;

        String realString = props.getProperty(addNameString);
        if (realString != null) {
            labelVisible = Boolean.parseBoolean(realString);
        }

    }

    /**
     * Called by the LayerFactory, passes out the current property
     * settings for clients to examine.
     * 
     * @param props a Properties object to set properties of. If it is
     *        null, a new one will be created.
     */
    public Properties getProperties(Properties props) {
        props = super.getProperties(props);

        String prefix = PropUtils.getScopedPropertyPrefix(this);

        props.put(prefix + LABEL_VISIBLE, new Boolean(labelVisible).toString());

        return props;
    }


	/**
	 * Called by the LayerFactory, passes in a property setting that
	 * this layer can consider when trying to create a GUI palette.
	 * 
	 * @return a Component that can be used as a GUI to select
	 *         properties for the layer. Can return null for no
	 *         controls.
	 */
    public Component getGUI() {
        return null;
    }
    
    /**
	 * Loads the OMGraphics of this layer from the map worker.
	 * 
	 * @return OMGraphicList with the layer's graphics, empty if there are none.
	 */
	public OMGraphicList load(){
		if(getMapWorker() != null){
			// The map worker is asked only when there is no cached list; empty shapes are removed
			// from the cached list itself before it is wrapped.
			if (graphicList == null) 
				graphicList = (List<OMGraphic>)getMapWorker().getLayer(getLayerName());
			if (graphicList != null){
				checkEmpty(graphicList);
				return new OMGraphicList(graphicList);
			}
		}
		// Returns an empty list, never null, when there is no map worker or no stored data.
		return new OMGraphicList();
	}
	
	/**
	 * Passes the OMGraphics of this layer to the map worker.
	 */
	public void saveOMGraphics() {
		if(getMapWorker() != null){
			OMGraphicList graphicList = getList();
			if (graphicList != null) {
				// A plain copy is handed over so the map worker receives an ordinary list of the
				// graphics as they are now.
				List<OMGraphic> list = new ArrayList<OMGraphic>();
				for (Iterator<OMGraphic> it = graphicList.iterator(); it.hasNext();) list.add(it.next());
				getMapWorker().setLayer(getLayerName(), list);
			}
		}
	}
	
	public MapWorker getMapWorker() { return mapWorker; }
	public void setMapWorker(MapWorker mw) { mapWorker = mw; }
	
	/**
     * Called that gets passed the OMGraphic that has been created
     * from a drawing action by the user.
     * 
     * @param omg
     */
    public void drawingComplete(OMGraphic omg, OMAction action) {
        super.drawingComplete(omg, action);

        // the layer's graphics have changed
        if (action.isMask(4)
         || action.isMask(64)
         || action.isMask(128)
           ) {
        	getMapWorker().setDirty();
        }
        
        // After a mask-64 action the images are pushed back to the end of the list again.
        if(action.isMask(64)){
        	moveImageBack(getList());
        }
    }

    /**
     * Moves every ImageRect to the end of the list, dropping any with no image. Gathered from the
     * back, they are put back in their original order.
     */
    protected void moveImageBack(List<OMGraphic> graphicList){
    	List<OMGraphic> list = null;
		for (int i = graphicList.size()-1; i >=0; i--) {
    		OMGraphic omg = graphicList.get(i);
			if (omg instanceof ImageRect) {
    			if(list == null) list = new ArrayList<OMGraphic>();
    			graphicList.remove(i);
    			list.add(0, omg);
    		}
    	}
    	if(list != null){
    		for (OMGraphic omg : list) {
    			if( ((ImageRect)omg).getImage() != null) graphicList.add(omg);
			}
    	}
    }

    public void reload(){
		// Clearing both the layer list and the cached source list forces prepare to load
		// everything again from the map worker.
		setList(null);
		graphicList = null;
		setList(prepare());
	}

	public AiMapPanel getMapPanel() {
		Component parent = getParent();
		// Starts the search with the parent's parent, so a direct parent that is the panel is
		// never returned.
		while(parent != null){
			parent = parent.getParent();
			if(parent instanceof AiMapPanel) return (AiMapPanel)parent;
		}
		return null;
	}

}
