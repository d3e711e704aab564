/*
 * Builds and manages the map graphics for every emission source in the inventories supplied by the
 * map worker, and handles selection, tooltips and coordinate editing for them. getRectangle()
 * records the projection and returns a list holding the selected graphics ahead of all source
 * graphics. The source list is built once, lazily, by converting each source's coordinates through
 * its inventory and the UTM projection, so proj must already be set and must be a UTMProjection.
 * Building the list also accumulates the lat/lon extents that getDataBounds() reports. The
 * coordinate dialog later moves the edited inventory's points and recomputes those extents.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.view.CoordDlg;
import weldalin.map.MapWorker;
import weldalin.map.MapWorkerComponent;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.Layer;
import com.bbn.openmap.dataAccess.shape.ShapeConstants;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.plugin.BeanContextAbstractPlugIn;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.DataBounds;
import com.bbn.openmap.util.DataBoundsProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A OpenMap plugin that provides surge source graphics and editing functions
 * 
 */
public class EmissionSourcePlugin extends BeanContextAbstractPlugIn implements ShapeConstants, DataBoundsProvider,
        MapWorkerComponent {

    /**
     * Inventories fetched once from the calculator by getSources().
     */
    private Collection<Inventory> sources;
    // The current drawing projection.
    protected Projection proj;

    // A list of selected OMGraphics that are managed by the rectangle
    // OMGraphicList.
    protected OMGraphicList selectedGraphics = new OMGraphicList();
    /**
     * Lazily built list holding one EmissionSourcePoint per source; once created it is not
     * rebuilt, only repositioned.
     */
    private OMGraphicList ssList;
    // Box to hold extents of all surge sources.
    private double[] extents;
    private Layer parentLayer;
    protected ListSelectionModel lsm = null;
    protected DrawingAttributes drawingAttributes = DrawingAttributes.getDefaultClone();

    /**
     * Assigned through setMapWorker(); getSources() dereferences it, so it must be set before the
     * graphic list is first built.
     */
    private OND86Calculator ond86Calculator;

    /**
     * The graphic selected through selectGraphic(); it is deselected when another graphic is
     * chosen.
     */
    private OMGraphic selectedOmg;

    public EmissionSourcePlugin() {
        drawingAttributes.setPointOval(true);
        drawingAttributes.setFillPaint(Color.red);
        drawingAttributes.setSelectPaint(Color.yellow);
    }

    public EmissionSourcePlugin(Component comp) {
        super(comp);
        drawingAttributes.setPointOval(true);
        drawingAttributes.setFillPaint(Color.red);
        drawingAttributes.setSelectPaint(Color.yellow);
    }

    /**
     * Return the rectangle OMGraphicList for the projection. The rectangle
     * OMGraphicList is the OMGraphicList used by Layer to draw the rectangles.
     * 
     * @param p the current map projection
     */
    public OMGraphicList getRectangle(Projection p) {

        // Stored because addPoint() and showCoordDlg() convert coordinates with this projection.
        proj = p;

        OMGraphicList list = getSurgeSourceGraphicList(); // all of the rectangles
        // painted here

        if (list != null) {
            list.generate(proj);
            OMGraphicList newList = new OMGraphicList();
            newList.add(selectedGraphics); // selected one are painted on
            // top of graphic so they show
            // through
            newList.add(list);
            list = newList;
        }

        return list;
    }

    private OMGraphicList getSurgeSourceGraphicList() {
        if (ssList == null) {
            ssList = new OMGraphicList();
            // Extents are reset so that the addPoint() calls below accumulate bounds only from the
            // graphics being built.
            extents = null;
            // Resolves the local sources, which shadows the field of the same name.
            Collection<Inventory> sources = getSources();
            if (sources != null) {
                for (Inventory inv : sources) {
                    for (EmissionSource ss : inv.getSources()) {
                        // Every source becomes a point graphic, wrapped with its inventory's
                        // NuCode.
                        ssList.add(addPoint(inv, new InventorySource(inv.getNuCode(), ss)));
                    }
                }
            }
            ssList.setFillPaint(Color.red);
            ssList.setSelectPaint(Color.yellow);
            ssList.setLineType(OMGraphic.LINETYPE_GREATCIRCLE);
        }
        return ssList;
    }

    public double[] getExtents() {
        if (extents == null) {
            // The box is ordered minLat, minLon, maxLat, maxLon and starts inverted, so the first
            // addExtents() call replaces all four values.
            extents = new double[] { 90f, 180f, -90f, -180f
            };
        }
        return extents;
    }

    public void addExtents(double[] graphicExtents) {
        double[] ex = getExtents();
        // Input is lat/lon pairs and must have an even length. Starting from the inverted box,
        // adding (55.1, 37.6) gives [55.1, 37.6, 55.1, 37.6]; adding (54.9, 38.0) next gives
        // [54.9, 37.6, 55.1, 38.0].
        for (int i = 0; i < graphicExtents.length; i += 2) {
            if (ex[0] > graphicExtents[i])
                ex[0] = graphicExtents[i];
            if (ex[1] > graphicExtents[i + 1])
                ex[1] = graphicExtents[i + 1];

            if (ex[2] < graphicExtents[i])
                ex[2] = graphicExtents[i];
            if (ex[3] < graphicExtents[i + 1])
                ex[3] = graphicExtents[i + 1];
        }
    }

    public OMPoint addPoint(Inventory inv, InventorySource ss) {
        // The inventory converts the source's first coordinate. The point's Y is passed first to
        // UTMtoLL, and the cast throws unless proj is a UTMProjection.
        Point2D point = inv.convertPoint(ss.getX1(), ss.getY1());
        LatLonPoint llp = ((UTMProjection) proj).UTMtoLL(point.getY(), point.getX());
        OMPoint p = new EmissionSourcePoint(llp.getLatitude(), llp.getLongitude(), inv, ss);
        p.setOval(true);
        p.generate(proj);
        // A single point is added as a zero-size box.
        double[] ex = new double[] { p.getLat(), p.getLon(), p.getLat(), p.getLon()
        };
        addExtents(ex);
        return p;
    }

    /**
     * Return the DataBounds of the Shapes.
     * 
     * @return DataBounds of Shapes, in lat/lon decimal degrees.
     */
    public DataBounds getDataBounds() {
        DataBounds box = null;

        // Called so the extents are filled in before they are read.
        OMGraphicList list = getSurgeSourceGraphicList();
        if (list != null) {

            double[] extents = getExtents();
            // DataBounds takes x before y, so longitude values come first: minLon, minLat, maxLon,
            // maxLat.
            box = new DataBounds(extents[1], extents[0], extents[3], extents[2]);
        }

        return box;
    }

    private Collection<Inventory> getSources() {
        if (sources == null) {
            // A null result is not cached, so it is fetched again on the next call.
            sources = getOND86Calculator().getInventoryList();
        }
        return sources;
    }

    /**
     * Sets a rectangle as selected, and adds it to selectedOMG list.
     * 
     * @param graphic The OMGraphic that represents the rectangle
     */
    public void selectGraphic(OMGraphic graphic) {
        // deselect existing selected.
        selectedGraphics.clear();
        // Passing null only clears the selection.
        if (selectedOmg != null) {
            selectedOmg.deselect();
        }
        selectedOmg = graphic;
        if (graphic != null) {
            graphic.select();
            // Regenerated so the select paint is projected before the next paint.
            graphic.regenerate(proj);
            selectedGraphics.add(graphic);
        }
    }

    public boolean mouseClicked(MouseEvent e) {

        OMGraphicList list = getSurgeSourceGraphicList();
        boolean ret = false;

        if (list != null) {
            // Finds the closest graphic within 4 pixels. This local variable shadows the field,
            // which selectGraphic() then updates.
            OMGraphic selectedOmg = (OMGraphic) list.selectClosest(e.getX(), e.getY(), 4);
            if (selectedOmg != null) {
                selectGraphic(selectedOmg);
                repaintGraphics(getSurgeSourceGraphicList()); // this
                // is
                // the
                // rectangle
                // OMGraphicList
                ret = true;
            } else {
                // Clicking empty space deselects the whole list but leaves the selectedOmg field
                // as it was, so the coordinate button still targets the last graphic selected.
                list.deselect();
                selectedGraphics.clear();
                repaint();
            }
        }
        return ret;
    }

    public boolean mouseMoved(MouseEvent e) {
        boolean ret = false;

        OMGraphicList list = getSurgeSourceGraphicList();
        if (list != null) {
            OMGraphic omg = (OMGraphic) list.findClosest(e.getX(), e.getY(), 4);
            if (omg != null) {
                // Called to cache parentLayer; the hide branch below only acts once a Layer has
                // been cached.
                getParentLayer();

                if (parentLayer != null)
                    parentLayer.fireRequestToolTip(getDescription(omg));
                ret = true;
            } else if (parentLayer != null) {
                parentLayer.fireHideToolTip();
            }
        }
        return ret;
    }

    /**
     * Lazily resolves the parent layer from the component this plugin is
     * attached to.
     */
    private Layer getParentLayer() {
        if (parentLayer == null) {
            Component comp = getComponent();
            // Only a Layer counts as the parent; otherwise the field stays null and the lookup is
            // retried on the next call.
            if (comp != null && comp instanceof Layer) {
                parentLayer = (Layer) comp;
            }
        }
        return parentLayer;
    }

    private String getDescription(OMGraphic omg) {
        if (omg instanceof EmissionSourcePoint) {
            InventorySource ss = ((EmissionSourcePoint) omg).getEmissionSource();
            Inventory inv = ((EmissionSourcePoint) omg).getInventory();
            // HTML lets the tooltip show the number and name on one line and the inventory user's
            // name below; graphics other than points get a null description.
            return new StringBuilder().append("<html>").append(ss.getNumber()).append(" ").append(ss.getName()).append("<br>").append(inv.getNatureUser().getName()).append("</html>").toString();
        }
        return null;
    }

    public java.awt.Component getGUI() {

        JPanel holder = new JPanel(new BorderLayout());

        holder.add(drawingAttributes.getGUI(), BorderLayout.CENTER);

        // button panel
        JPanel btnPanel = new JPanel(new GridLayout(3, 1));
        // Opens the coordinate dialog for the current selection and does nothing without one.
        JButton coordButton = new JButton("Координаты");
        coordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectedOmg != null) {
                    showCoordDlg(selectedOmg);
                }
            }
        });
        btnPanel.add(coordButton);
        JButton redrawAll = new JButton("Применить");
        btnPanel.add(redrawAll);

        JButton tableTrigger = new JButton("Данные");
        btnPanel.add(tableTrigger);

        holder.add(btnPanel, BorderLayout.SOUTH);

        redrawAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reapplies the attributes edited in the panel to every source graphic, then
                // repaints.
                repaintGraphics(getSurgeSourceGraphicList());
            }
        });

        tableTrigger.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
            }
        });

        return holder;
    }

    /**
     * Show the coordinate dialog for the selected source.
     * 
     * @param selectedOmg The selected source graphic.
     */
    protected void showCoordDlg(OMGraphic selectedOmg) {
        // The dialog's owner is the enclosing window, used as a Frame if it is one and otherwise
        // cast to Dialog.
        Window w = SwingUtilities.getWindowAncestor(getComponent());
        // The cast requires the selection to be a point graphic.
        EmissionSourcePoint esp = (EmissionSourcePoint) selectedOmg;
        Inventory inv = esp.getInventory();
        final CoordDlg dlg;
        if (w instanceof Frame) {
            dlg = new CoordDlg((Frame) w, inv);
        } else {
            dlg = new CoordDlg((Dialog) w, inv);
        }
        dlg.setVisible(true);
        // Nothing changes unless the dialog reports OK.
        if (dlg.isOk()) {
            // Cleared so the loop rebuilds the extents from every graphic.
            extents = null;
            OMGraphic omg = esp;
            // Deselects before moving the points; omg keeps the edited graphic so it can be
            // reselected afterwards.
            selectGraphic(null);
            Iterator<?> it = getSurgeSourceGraphicList().iterator();
            while (it.hasNext()) {
                // The cast holds because the list is built only from EmissionSourcePoint graphics.
                esp = (EmissionSourcePoint) it.next();
                // Identity check: only graphics of the edited inventory are moved, but every
                // graphic adds to the extents.
                if (esp.getInventory() == inv) {
                    Point2D point = inv.convertPoint(esp.getEmissionSource().getX1(), esp.getEmissionSource().getY1());
                    LatLonPoint llp = ((UTMProjection) proj).UTMtoLL(point.getY(), point.getX());
                    esp.set(llp.getLatitude(), llp.getLongitude());
                    esp.regenerate(proj);
                }
                double[] ex = new double[] { esp.getLat(), esp.getLon(), esp.getLat(), esp.getLon()
                };
                addExtents(ex);
            }
            getSurgeSourceGraphicList().regenerate(proj);
            selectGraphic(omg);
            repaintGraphics(getSurgeSourceGraphicList()); // this
            // is
            // the
            // rectangle
            // OMGraphicList
        }
    }

    /**
     * Causes redrawing of omgl, which should be OMGraphicList with DrawingAttributes
     * applied.
     * 
     * @param omgl OMGraphicList
     */
    private void repaintGraphics(OMGraphic omgl) {
        // Copies the current drawing attributes onto the given graphic or list before repainting.
        drawingAttributes.setTo(omgl);
        repaint();
    }

    /**
     * Copy the drawing attributes from the given OMGraphic.
     */
    public void setDrawingAttributes(OMGraphic omg) {
        if (drawingAttributes != null && omg != null) {
            drawingAttributes.setFrom(omg);
        }
    }

    /**
     * Set the DrawingAttributes object to use with the Rect.
     */
    public void setDrawingAttributes(DrawingAttributes da) {
        this.drawingAttributes = da;
        // Applies the new attributes immediately only if the list already exists.
        if (ssList != null) {
            this.drawingAttributes.setTo(ssList);
        }
    }

    /**
     * Get the DrawingAttributes object used by the Rect.
     */
    public DrawingAttributes getDrawingAttributes() {
        return drawingAttributes;
    }

    public OND86Calculator getOND86Calculator() {
        return ond86Calculator;
    }

    public MapWorker getMapWorker() {
        return ond86Calculator;
    }

    public void setMapWorker(MapWorker ond) {
        // The worker must be an OND86Calculator, or this cast throws.
        this.ond86Calculator = (OND86Calculator) ond;
    }

}
