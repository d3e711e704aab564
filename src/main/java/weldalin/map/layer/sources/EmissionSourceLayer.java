/*
 * Map layer that draws each emission source of each inventory held by the OND86 calculator as a
 * point, line or rectangle. Each source's coordinates are converted through its inventory and then
 * through the UTMProjection to lat/lon. load builds the graphic list once and grows a lat/lon
 * bounding box that getDataBounds reports. updateInventory, updateCoord and updateSource rebuild
 * graphics after the data changes. Edits finished in the drawing tool are announced to
 * AiGraphicListeners. As a listener itself, the layer mirrors changes, removals and selections
 * made elsewhere. Tooltips show either inventory emissions or calculation results, depending on
 * whether the map panel has an area pollutant chosen.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.PointSource;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.CoordDlg;
import weldalin.map.MapWorkerComponent;
import weldalin.map.air.view.Ond86MapPanel;
import weldalin.map.layer.BaseEditorLayer;
import weldalin.map.proj.UTMProjection;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.DataBounds;
import com.bbn.openmap.util.DataBoundsProvider;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class EmissionSourceLayer extends BaseEditorLayer implements MapWorkerComponent,
        DataBoundsProvider, AiGraphicListener {

    private static final long serialVersionUID = 1L;

    public static final String LAYER_NAME = "SOURCES";

    /**
     * Cached graphic list built by load. Null means the next load rebuilds it from the
     * inventories.
     */
    private OMGraphicList ssList;
    /**
     * Null means no bounds have been gathered yet; getExtents then starts a new inverted box.
     */
    private double[] extents; // min lat, min lon, max lat, max lon

    public EmissionSourceLayer() {
        super();
    }


    /**
     * Builds only when nothing is cached and a calculator exists; otherwise it returns the cached
     * list, which may be null. extents is cleared first so the box covers only the sources added
     * here.
     */
    @Override
    public OMGraphicList load() {
        if (ssList == null && getOND86Calculator() != null) {
            ssList = new OMGraphicList();
            extents = null;

            // A null inventory list still yields an empty but styled graphic list.
            Collection<Inventory> sources = getInvList();
            if (sources != null) {
                for (Inventory inv : sources) {
                    for (EmissionSource ss : inv.getSources()) {
                        ssList.add(addSSGraphic(inv, new InventorySource(inv.getNuCode(), ss)));
                    }
                }
            }
            ssList.setFillPaint(EmissionSourceGraphic.fillColor);
            ssList.setSelectPaint(EmissionSourceGraphic.selectedColor);
            ssList.setLineType(OMGraphic.LINETYPE_GREATCIRCLE);
        }
        return ssList;
    }

    @Override
    public void setList(OMGraphicList omgl) {
        super.setList(omgl);
        // Dropping the list also drops the cache, so the next load rebuilds every graphic from the
        // inventories.
        if (omgl == null) {
            ssList = null;
        }
    }


    /**
     * Replaces the graphics of the given inventories with new ones.
     *
     * @param invList
     */
    public void updateInventory(List<Inventory> invList) {
        // Removal matches inventories by identity, not equality. It goes through the iterator so
        // the list can shrink while it is walked. The fresh graphics added below only widen
        // extents, which is never reset here.
        if (getList() == null) return;
        for (Iterator<?> it = getList().iterator(); it.hasNext();) {
            OMGraphic omg = (OMGraphic) it.next();
            EmissionSourceGraphic ssg = (EmissionSourceGraphic) omg;
            for (Inventory inv : invList) {
                if (ssg.getInventory() == inv) {
                    it.remove();
                }
            }
        }
        for (Inventory inv : invList) {
            for (EmissionSource ss : inv.getSources()) {
                getList().add(addSSGraphic(inv, new InventorySource(inv.getNuCode(), ss)));
            }
        }
        getList().regenerate(getProjection());
        repaint();
    }
    
    /**
     * Saves each dirty inventory through the calculator. A DaoException is shown to the user
     * instead of thrown, so the remaining inventories are still saved. Each source's calc kind is
     * then collected by source number and handed to the calculator under "CALC_KINDS". A later
     * source with the same number replaces the earlier entry.
     */
    public void saveOMGraphics() {
        Map<Object, EmissionSource.CalcKind> map = new HashMap<>();

        Collection<Inventory> sources = getInvList();
        for (Inventory inv : sources) {
            if (inv.isDirty()) {
                try {
                    getOND86Calculator().updateInventory(inv);
                } catch (DaoException e) {
                    getOND86Calculator().showError(e);
                }
            }
            for (EmissionSource es : inv.getSources()) {
                map.put(es.getNumber(), es.getCalcKind());
            }
        }
        
        getOND86Calculator().setLayer("CALC_KINDS", map);
    }
    
    private Collection<Inventory> getInvList() {
        return getOND86Calculator().getInventoryList();
    }
    /**
     * Matches on the inventory's NuCode and the source number, returning the first hit or null.
     * Every graphic in the list is cast to EmissionSourceGraphic.
     */
    private OMGraphic findOMGraphic(InventorySource source) {
        for (Iterator<?> it = getList().iterator(); it.hasNext();) {
            OMGraphic omg = (OMGraphic) it.next();
            EmissionSourceGraphic ssg = (EmissionSourceGraphic) omg;
            if (ssg.getInventory().getNuCode().equals(source.getNuCode())
                    && ssg.getEmissionSource().getNumber() == source.getNumber()) {
                return omg;
            }
        }
        return null;
    }

    private void updateSource(Inventory inventory, InventorySource source) {
        // A source that is no longer in its inventory's list (indexOf uses equals) loses its
        // graphic. Otherwise its graphic is replaced, or added if absent, using current
        // coordinates.
        if (inventory.getSources().indexOf(source.getEs()) < 0) {
            deleteSource(source);
        } else {
            OMGraphic omg = findOMGraphic(source);
            if (omg == null) {
                getList().add(addSSGraphic(inventory, source));
            } else {
                getList().remove(omg);
                getList().add(addSSGraphic(inventory, source));
            }
        }
        repaint();
    }

    private void deleteSource(InventorySource source) {
        OMGraphic omg = findOMGraphic(source);
        if (omg != null) {
            getList().remove(omg);
        }
    }

    /**
     * implementation of DataBoundsProvider interface
     */
    public DataBounds getDataBounds() {
        // Returns null when no list exists. extents holds latitude first, so indices 1, 0, 3, 2
        // pass longitude before latitude as x before y.
        DataBounds box = null;
        OMGraphicList list = getList();
        if (list != null) {
            double[] extents = getExtents();
            box = new DataBounds(extents[1], extents[0], extents[3], extents[2]);
        }
        return box;
    }

    public double[] getExtents() {
        // Starts inverted (min lat 90, min lon 180, max lat -90, max lon -180), so the first
        // addExtents call overwrites all four values. The same array is returned and changed in
        // place.
        if (extents == null) {
            extents = new double[] { 90, 180, -90, -180 };
        }
        return extents;
    }

    /**
     * Takes (lat, lon) pairs, so the length must be even. Example: on a fresh box, {55.1, 37.2,
     * 55.3, 37.0} first sets all four to 55.1/37.2. The second pair then lowers min lon to 37.0
     * and raises max lat to 55.3, giving {55.1, 37.0, 55.3, 37.2}.
     */
    public void addExtents(double[] graphicExtents) {
        double[] ex = getExtents();
        for (int i = 0; i < graphicExtents.length; i += 2) {
            if (ex[0] > graphicExtents[i]) ex[0] = graphicExtents[i];
            if (ex[1] > graphicExtents[i + 1]) ex[1] = graphicExtents[i + 1];
            if (ex[2] < graphicExtents[i]) ex[2] = graphicExtents[i];
            if (ex[3] < graphicExtents[i + 1]) ex[3] = graphicExtents[i + 1];
        }
    }

    /**
     * Requires a UTMProjection. UTMtoLL is called with Y before X. Point kinds use only the first
     * coordinate, so both bounds corners are that point. Line kinds become an EmissionSourceLine
     * between the two converted points. Any other kind becomes a rectangle built from the UTM
     * points and the area width. The graphic is generated at once with the current label setting.
     */
    public OMGraphic addSSGraphic(Inventory inv, InventorySource ss) {
        OMGraphic result = null;
        Point2D point1 = inv.convertPoint(ss.getX1(), ss.getY1());
        Point2D point2 = point1;

        UTMProjection proj = (UTMProjection) getProjection();
        LatLonPoint llp1 = proj.UTMtoLL(point1.getY(), point1.getX());
        LatLonPoint llp2 = llp1;

        Object o;

        if (ss.getKind() == EmissionSource.Kind.точечный
                || ss.getKind() == EmissionSource.Kind.точечный_зонт) {
            o = new EmissionSourcePoint(llp1.getLatitude(), llp1.getLongitude(), inv, ss);
        } else {
            point2 = inv.convertPoint(ss.getX2(), ss.getY2());
            llp2 = proj.UTMtoLL(point2.getY(), point2.getX());

            if (ss.getKind() == EmissionSource.Kind.линейный
                    || ss.getKind() == EmissionSource.Kind.автомагистраль) {
                o = new EmissionSourceLine(llp1.getLatitude(), llp1.getLongitude(),
                        llp2.getLatitude(), llp2.getLongitude(), inv, ss);
            } else {
                o = new EmissionSourceRect((UTMProjection) getProjection(), point1, point2,
                        ss.getAreaWidth(), inv, ss, OMGraphic.RENDERTYPE_LATLON);
            }
        }

        ((EmissionSourceGraphic) o).setHasLabel(isLabelVisible());
        ((OMGraphic) o).generate(getProjection());

        // With d at zero, the bounds use the exact end points with no margin.
        float d = 0;
        LatLonPoint ll1 = proj.UTMtoLL(point1.getY() - d, point1.getX() - d);
        LatLonPoint ll2 = proj.UTMtoLL(point2.getY() + d, point2.getX() + d);
        double[] ex = {ll1.getY(), ll1.getX(), ll2.getY(), ll2.getX()};
        addExtents(ex);
        return (OMGraphic) o;
    }

    /**
     * Expects getRect to give at least ten values: four x/y corners plus room for a closing point.
     * Each corner is converted through the inventory, then to radians, and written back as
     * latitude then longitude into that same array. Slots 8 and 9 repeat the first corner to close
     * the polygon.
     */
    private double[] getRadRect(Inventory inv, EmissionSource ss) {
        double[] rect = ss.getRect();
        for (int i = 0; i < 4; i++) {
            Point2D p = inv.convertPoint(rect[i * 2], rect[i * 2 + 1]);
            p = ((UTMProjection) getProjection()).UTMtoRad(p.getY(), p.getX());
            rect[i * 2] = p.getY();
            rect[i * 2 + 1] = p.getX();
        }
        rect[8] = rect[0];
        rect[9] = rect[1];
        return rect;
    }

    /**
     * Builds an HTML tooltip: the source number, its name (empty when null), the owner's name when
     * the calc type is non-zero, then a table row per pollutant with a positive emission. Graphics
     * that are not sources get null.
     */
    private String getDescription(OMGraphic omg) {
        if (omg instanceof EmissionSourceGraphic) {
            InventorySource es = ((EmissionSourceGraphic) omg).getEmissionSource();
            Inventory inv = ((EmissionSourceGraphic) omg).getInventory();

            StringBuffer s = new StringBuffer("<html><b>");
            s.append(es.getNumber());
            s.append(" "); 
            s.append(es.getName() != null ? es.getName() : "");
            if (getOnd86MapPanel().getCalcType() != 0) {
                s.append(" ");
                s.append(inv.getNatureUser().getName());
            }
            s.append("</b><br>");

            if (es.getPollutants() != null) {
                s.append("<table border=\"0\" >");
                for (PollutantES poll : es.getPollutants()) {
                    if (poll.getEmissionS() > 0) {
                        s.append("<tr><td><font size=\"-2\">");
                        s.append(poll.getCode());
                        s.append("</font></td>");
                        s.append("<td><font size=\"-2\">");
                        s.append(poll.getName());
                        s.append("</font></td>");
                        s.append("<td><font size=\"-2\">");
                        s.append(poll.getEmissionS());
                        s.append("</font></td></tr>");
                    }
                }
                s.append("</table>");
            }
            s.append("</html>");
            return s.toString();
        } 
        return null;
    }

    /**
     * Uses the same header as getDescription. When the panel has a calculation result for this
     * source, it adds the area, the pollutant code, Cm/ПДК rounded to 3 places and Xm and Um
     * rounded to 1. It reads getAreaPollutant without a null check; getToolTipTextFor only calls
     * it when that value is set.
     */
    private String getCalcInfo(OMGraphic omg) {
        if (omg instanceof EmissionSourceGraphic) {
            InventorySource es = ((EmissionSourceGraphic) omg).getEmissionSource();
            PointSource ps = getOnd86MapPanel().getCalcSource(es);

            StringBuffer s = new StringBuffer("<html><b>");

            s.append(es.getNumber());
            s.append(" ");
            if (es.getName() != null) s.append(es.getName());
            if (getOnd86MapPanel().getCalcType() != 0) {
                s.append(" ");
                Inventory inv = ((EmissionSourceGraphic) omg).getInventory();
                s.append(inv.getNatureUser().getName());
            }
            s.append("</b><br>");

            if (ps != null) {
                AreaPollutant areaPoll = getOnd86MapPanel().getAreaPollutant();

                s.append("<small>");
                s.append("<b> Площадка: ");
                s.append(areaPoll.getCalcArea());
                s.append(", вещество: ");
                s.append(areaPoll.getPollCode());
                s.append("</b><br>");
                s.append("  Cm/ПДК: ");
                s.append(Utilities.round(ps.getCmPdk(), 3));
                s.append("  Xm: ");
                s.append(Utilities.round(ps.getXm(), 1));
                s.append("  Um: ");
                s.append(Utilities.round(ps.getUm(), 1));
                s.append("</small>");
            }
            s.append("</html>");
            return s.toString();
        } 
        return null;
    }

    public String getInfoText(OMGraphic omg) {
        return null;
    }

    @Override
    public String getToolTipTextFor(OMGraphic omgr) {
        // A chosen area pollutant switches tooltips from inventory emissions to calculation
        // results.
        return getOnd86MapPanel().getAreaPollutant() != null ? getCalcInfo(omgr)
                : getDescription(omgr);
    }

    /**
     * Layer GUI panel.
     */
    public Component getGUI() {
        return null;
    }

    protected void showCoordDlg(OMGraphic selectedOmg) {
        // Any window ancestor that is not a Frame is cast to Dialog. isOk is read after setVisible
        // returns, and coordinates are refreshed only when it is true.
        Window w = SwingUtilities.getWindowAncestor(this);
        Inventory inv = ((EmissionSourceGraphic)selectedOmg).getInventory();
        CoordDlg dlg;
        if (w instanceof Frame) {
            dlg = new CoordDlg((Frame) w, inv);
        } else {
            dlg = new CoordDlg((Dialog) w, inv);
        }
        dlg.setVisible(true);
        if (dlg.isOk()) {
            updateCoord(inv);
        }
    }

    /**
     * Update coordinates source in the UTM system
     *
     * @param inv
     */
    public void updateCoord(Inventory inv) {
        // extents is cleared and then widened only by this inventory's graphics, so afterwards the
        // box covers just those sources.
        extents = null;

        UTMProjection proj = (UTMProjection) getProjection();
        for (Iterator<?> it = getList().iterator(); it.hasNext();) {
            OMGraphic omg = (OMGraphic) it.next();
            EmissionSourceGraphic ssp = (EmissionSourceGraphic) omg;
            if (ssp.getInventory() == inv) {
                Point2D point1 = inv.convertPoint(ssp.getEmissionSource().getX1(), ssp
                        .getEmissionSource().getY1());
                LatLonPoint llp1 = proj.UTMtoLL(point1.getY(), point1.getX());
                LatLonPoint llp2 = llp1;
                // Rectangles get the radian polygon and keep llp2 equal to llp1, so only their
                // first point widens the bounds. Points and lines get a lat/lon pair array.
                if (ssp instanceof EmissionSourceRect) {
                    ((EmissionSourceRect) ssp).set(getRadRect(inv, ssp.getEmissionSource().getEs()));

                } else {
                    Point2D point2 = inv.convertPoint(ssp.getEmissionSource().getX2(), ssp
                            .getEmissionSource().getY2());
                    llp2 = proj.UTMtoLL(point2.getY(), point2.getX());

                    double[] llp = { llp1.getLatitude(), llp1.getLongitude(), llp2.getLatitude(),
                            llp2.getLongitude() };
                    ssp.set(llp);
                }
                omg.regenerate(getProjection());
                double[] ex = {llp1.getY(), llp1.getX(), llp2.getY(), llp2.getX()};
                addExtents(ex);
            }
        }
        getList().regenerate(getProjection());
        repaint();
    }
    
    @Override
    public void findAndInit(Object someObj) {
        super.findAndInit(someObj);
        // Only the first ESDrawingTool found is adopted, and only when no drawing tool is set yet.
        if (drawingTool == null && someObj instanceof ESDrawingTool) {
            setDrawingTool((ESDrawingTool) someObj);
        }
    }

    /**
     * This method is called when the EditTool knows it has finished
     * creating or editing a graphic. The layer should now do whatever
     * it has to do to add this graphic to the viewer and anything
     * behind the scenes.
     * 
     * @param omg
     *            the OMGraphic
     * @param action
     *            the EditTool action
     */
    public void drawingComplete(OMGraphic omg, OMAction action) {
        // For mask 4 the user must confirm. Only on yes does the base handling run, the source
        // leave its inventory and listeners hear of the removal. Masks 64 or 128 report the
        // graphic as changed, and mask 8 selects it. Graphics that are not sources go straight to
        // the base class.
        if (omg instanceof EmissionSourceGraphic) {
            if (action.isMask(4)) {
                InventorySource ss = ((EmissionSourceGraphic) omg).getEmissionSource();
                if (JOptionPane.showConfirmDialog(this,
                        "Удалить источник ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    super.drawingComplete(omg, action);
                    ((EmissionSourceGraphic) omg).getInventory().deleteSource(ss.getEs());
                    if (ss != null) {
                        fireGraphicRemoved(ss);
                    }
                }
            } else
            if (action.isMask(64) || action.isMask(128)) {
                super.drawingComplete(omg, action);
                EmissionSourceGraphic esg = (EmissionSourceGraphic) omg;
                InventorySource es = esg.getEmissionSource();
                if (es != null) {
                    fireGraphicChanged(esg);
                }
            } else
            if (action.isMask(8)) {
                super.drawingComplete(omg, action);
                selectSource(omg);
            }
            
        } else
            super.drawingComplete(omg, action);
    }

    public void hideNotCalcSource(boolean hide) {
        // With an area pollutant chosen and hide true, only graphics that have a calculation
        // result stay visible. In every other case all graphics are shown again.
        if (getOnd86MapPanel().getAreaPollutant() != null && hide) {
            OMGraphic omg;
            for (Iterator<?> it = getList().iterator(); it.hasNext();) {
                omg = (OMGraphic) it.next();
                InventorySource es = ((EmissionSourceGraphic) omg).getEmissionSource();
                PointSource ps = getOnd86MapPanel().getCalcSource(es);
                omg.setVisible(ps != null);
            }
        } else if (getList() != null) {
            OMGraphic omg;
            for (Iterator<?> it = getList().iterator(); it.hasNext();) {
                omg = (OMGraphic) it.next();
                omg.setVisible(true);
            }
        }
        repaint();
    }

    public void addAiGraphicListener(AiGraphicListener x) {
        // Listeners live in the inherited listenerList, keyed by the AiGraphicListener class.
        listenerList.add(AiGraphicListener.class, x);
    }

    public void removeAiGraphicListener(AiGraphicListener x) {
        listenerList.remove(AiGraphicListener.class, x);
    }

    protected void fireSelectionChanged(Object object) {
        AiGraphicEvent e = new AiGraphicEvent(this, object);
        Object[] listeners = listenerList.getListenerList();
        // The listener array alternates class and listener, and is walked from the end, so the
        // most recently added listener is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AiGraphicListener.class) {
                ((AiGraphicListener) listeners[i + 1]).graphicSelected(e);
            }
        }
    }

    protected void fireGraphicChanged(Object object) {
        AiGraphicEvent e = new AiGraphicEvent(this, object);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AiGraphicListener.class) {
                ((AiGraphicListener) listeners[i + 1]).graphicChange(e);
            }
        }
    }

    protected void fireGraphicRemoved(Object object) {
        AiGraphicEvent e = new AiGraphicEvent(this, object);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AiGraphicListener.class) {
                ((AiGraphicListener) listeners[i + 1]).graphicRemoved(e);
            }
        }
    }

    @Override
    public void graphicChange(AiGraphicEvent e) {
        // The event object must be an EmissionSourceGraphic. The graphic is rebuilt or removed to
        // match its source.
        updateSource(((EmissionSourceGraphic) e.getObject()).getInventory(),
                ((EmissionSourceGraphic) e.getObject()).getEmissionSource());
    }

    @Override
    public void graphicRemoved(AiGraphicEvent e) {
        deleteSource(((EmissionSourceGraphic) e.getObject()).getEmissionSource());
    }

    @Override
    public void graphicSelected(AiGraphicEvent e) {
        // The graphic is selected directly and no selection event is fired back, so two layers
        // listening to each other do not loop.
        OMGraphic omg = findOMGraphic(((EmissionSourceGraphic) e.getObject()).getEmissionSource());
        if (omg != null) {
            omg.select();
        }
    }

    /**
     * Announces the source, not the graphic, and only when the graphic has one.
     */
    private void selectSource(OMGraphic omg) {
        if (omg instanceof EmissionSourceGraphic) {
            EmissionSourceGraphic esg = (EmissionSourceGraphic) omg;
            InventorySource source = esg.getEmissionSource();
            if (source != null) {
                fireSelectionChanged(source);
            }
        }
    }

    @Override
    public void highlight(OMGraphic omg) {
        // Highlighting a graphic also announces its source as selected to listeners.
        super.highlight(omg);
        selectSource(omg);
    }


    @Override
    public void setLabelVisible(boolean visible) {
        // The flag also applies to graphics created later by addSSGraphic. getList must be
        // non-null here.
        labelVisible = visible;
        for (int i = 0; i < getList().getTargets().size(); i++) {
            OMGraphic omg = (OMGraphic) getList().getTargets().get(i);
            if (omg instanceof EmissionSourceGraphic) {
                ((EmissionSourceGraphic) omg).setHasLabel(labelVisible);
            }
        }
        repaint();
    }
    
    private Ond86MapPanel getOnd86MapPanel() {
        // The map worker must be an Ond86MapPanel; otherwise the cast fails.
        return (Ond86MapPanel)getMapWorker();
    }

}
