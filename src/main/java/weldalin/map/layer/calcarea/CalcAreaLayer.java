/*
 * Displays the calculator's CalcArea objects as CalcAreaRect graphics and keeps the calculator in
 * step with edits. load builds one graphic per area, while getCalcAreaList and saveOMGraphics read
 * the areas back out of the graphics and hand them to the calculator. Incoming AiGraphicEvents
 * replace, remove or restyle graphics. Finished map edits reaching drawingComplete become remove,
 * change or selection events for registered AiGraphicListeners. The line colour is read from the
 * calculator on each use rather than stored here.
 */
package weldalin.map.layer.calcarea;

import weldalin.air.ond86.CalcArea;
import weldalin.map.layer.BaseEditorLayer;
import weldalin.map.proj.UTMProjection;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;

import com.bbn.openmap.omGraphics.OMAction;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalcAreaLayer extends BaseEditorLayer implements AiGraphicListener
{
    public static final String LAYER_NAME = "AREALAYER";
    private static final long serialVersionUID = 1L;

    /**
     * Areas cached from the calculator until the layer list exists; after that, getCalcAreaList
     * rebuilds this from the graphics.
     */
    private List<CalcArea> caList;

    @Override
    protected String getLayerName()
    {
        return LAYER_NAME;
    }

    /**
     * Builds one CalcAreaRect per area, fetching the area list from the calculator only on first
     * use and reusing the cached list afterwards.
     */
    @Override
    public OMGraphicList load()
    {
        OMGraphicList list = new OMGraphicList();

        list.setLinePaint(getCalcAreaColor());

        if (getOND86Calculator() != null)
        {
            if (caList == null)
            {
                caList = getOND86Calculator().getCalcAreaList();
            }

            for (CalcArea ca : caList)
            {
                list.add(addGraphic(ca));
            }

            return list;
        }

        return list;
    }

    /**
     * Writes the areas back to the calculator through getCalcAreaList, so changes made on the map
     * are included.
     */
    @Override
    public void saveOMGraphics()
    {
        List<CalcArea> caList = getCalcAreaList();

        getOND86Calculator().saveCalcAreaList(caList);
    }

    /**
     * Before the layer list exists, returns the cached or calculator list. Afterwards it builds a
     * fresh list from the CalcAreaRect graphics in list order, skipping other graphic types, and
     * caches it.
     */
    public List<CalcArea> getCalcAreaList()
    {
        if (getList() == null)
        {
            if (caList == null)
            {
                caList = getOND86Calculator().getCalcAreaList();
            }
            return caList;
        }

        caList = new ArrayList<CalcArea>();

        for (int i = 0; i < getList().size(); i++)
        {
            OMGraphic omg = getList().getOMGraphicAt(i);

            if (omg instanceof CalcAreaRect)
            {
                CalcArea ca = ((CalcAreaRect) omg).getCalcArea();

                caList.add(ca);
            }
        }

        return caList;
    }

    /**
     * The tooltip is an HTML label carrying the area number; other graphics get null.
     */
    public String getToolTipTextFor(OMGraphic omg)
    {
        if (omg instanceof CalcAreaRect)
        {
            CalcArea ca = ((CalcAreaRect) omg).getCalcArea();
            return "<html>Площадка №" + ca.getNumber() + "</html>";
        }
        return null;
    }

    /**
     * New graphics take the calculator's current colour and are generated at once, so they can be
     * drawn without a separate regenerate.
     */
    public OMGraphic addGraphic(CalcArea ca)
    {
        OMGraphic result = new CalcAreaRect((UTMProjection) getProjection(), ca);

        result.setLinePaint(getCalcAreaColor());

        result.generate(getProjection());

        return result;
    }

    /**
     * A CalcArea event replaces the old graphic with a fresh one at the end of the list, or simply
     * adds one if none matched. A Color or Font event stores the value in the calculator and
     * projects the list again. Turning visibility off and on afterwards makes the layer repaint.
     */
    public void graphicChange(AiGraphicEvent e)
    {
        if (e.getObject() instanceof CalcArea)
        {
            CalcArea calcArea = (CalcArea) e.getObject();
            CalcAreaRect ca = findCalcArea(calcArea);
            OMGraphicList list = getList();
            if (list != null)
            {
                if (ca != null)
                {
                    list.remove(ca);
                }
                list.add(addGraphic(calcArea));
            }
        }
        else if (e.getObject() instanceof Color)
        {
            getOND86Calculator().setCalcAreaColor((Color) e.getObject());
            getList().setLinePaint(getCalcAreaColor());
            getList().generate(getProjection());
        }
        else if (e.getObject() instanceof Font)
        {
            getOND86Calculator().setAreaFont((Font) e.getObject());
            setFont((Font) e.getObject());
            getList().generate(getProjection());
        }

        if (this.isVisible())
        {
            this.setVisible(false);
            this.setVisible(true);
        }
    }

    /**
     * Linear search by equals; returns the first match, or null when the list is missing or holds
     * no match.
     */
    private CalcAreaRect findCalcArea(CalcArea ca)
    {
        OMGraphicList list = getList();
        if (list != null)
        {
            for (Iterator<OMGraphic> it = list.iterator(); it.hasNext();)
            {
                OMGraphic omg = it.next();

                if (omg instanceof CalcAreaRect)
                {
                    if (((CalcAreaRect) omg).getCalcArea().equals(ca))
                    {
                        return (CalcAreaRect) omg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The event object must be a CalcArea, or the cast throws. The visibility toggle repaints the
     * layer after the removal.
     */
    @Override
    public void graphicRemoved(AiGraphicEvent e)
    {
        CalcArea ca = (CalcArea) e.getObject();
        CalcAreaRect calcAreaRect = findCalcArea(ca);
        if (calcAreaRect != null)
        {
            getList().remove(calcAreaRect);
        }

        if (this.isVisible())
        {
            this.setVisible(false);
            this.setVisible(true);
        }
    }

    @Override
    public void graphicSelected(AiGraphicEvent e)
    {
    }

    /**
     * Listeners are kept in the inherited listenerList, keyed by AiGraphicListener.class.
     */
    public void addAiGraphicListener(AiGraphicListener x)
    {
        listenerList.add(AiGraphicListener.class, x);
    }

    public void removeAiGraphicListener(AiGraphicListener x)
    {
        listenerList.remove(AiGraphicListener.class, x);
    }

    /**
     * listenerList stores class and listener in pairs, so the walk steps by two from the end and
     * the listener added last is notified first. The two fire methods below use the same walk with
     * a different callback.
     */
    protected void fireSelectionChanged(CalcArea ca)
    {
        AiGraphicEvent e = new AiGraphicEvent(this, ca);

        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == AiGraphicListener.class)
            {
                ((AiGraphicListener) listeners[i + 1]).graphicSelected(e);
            }
        }
    }

    protected void fireGraphicChanged(CalcArea ca)
    {
        AiGraphicEvent e = new AiGraphicEvent(this, ca);

        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == AiGraphicListener.class)
            {
                ((AiGraphicListener) listeners[i + 1]).graphicChange(e);
            }
        }
    }

    protected void fireGraphicRemoved(CalcArea ca)
    {
        AiGraphicEvent e = new AiGraphicEvent(this, ca);

        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == AiGraphicListener.class)
            {
                ((AiGraphicListener) listeners[i + 1]).graphicRemoved(e);
            }
        }
    }

    /**
     * Checks the action's mask bits in the order 4, then 64 or 128, then 8, and only the first
     * matching branch runs. The removal and selection branches cast omg to CalcAreaRect.
     */
    @Override
    public void drawingComplete(OMGraphic omg, OMAction action)
    {
        super.drawingComplete(omg, action);

        if (action.isMask(4))
        {
            CalcAreaRect car = (CalcAreaRect) omg;
            CalcArea ca = car.getCalcArea();
            if (ca != null)
            {
                fireGraphicRemoved(ca);
            }
        }
        else if (action.isMask(64)
                || action.isMask(128))
        {
            changeCoord(omg);
        }
        else if (action.isMask(8))
        {
            CalcAreaRect car = (CalcAreaRect) omg;
            CalcArea ca = car.getCalcArea();
            if (ca != null)
            {
                fireSelectionChanged(ca);
            }
        }
    }

    /**
     * Reads the edited rectangle back into its CalcArea. fs[1], fs[0] and fs[3], fs[2] become the
     * two points as (x, y), and fs[4] is passed as the third value. A rectangle with no area gets
     * a new one numbered 0. The area is marked not automatic, the rectangle is reset from it, the
     * layer is regenerated and listeners are notified.
     */
    private void changeCoord(OMGraphic omGraphic)
    {
        CalcAreaRect car = (CalcAreaRect) omGraphic;

        car.setLinePaint(getCalcAreaColor());

        double fs[] = car.getMiddlePoints((UTMProjection) getProjection());

        Point2D newP1 = new Point2D.Double(fs[1], fs[0]);
        Point2D newP2 = new Point2D.Double(fs[3], fs[2]);

        CalcArea ca = car.getCalcArea();
        if (ca == null)
        {
            ca = new CalcArea();
            ca.setNumber(0);
        }
        ca.setAuto(false);

        ca.setValues(newP1, newP2, fs[4]);

        car.setCalcArea((UTMProjection) getProjection(), ca);

        regenerate();

        fireGraphicChanged(ca);
    }

    /**
     * A selection event goes out only when exactly one graphic is selected and it is a
     * CalcAreaRect carrying an area.
     */
    @Override
    public void select(OMGraphicList omgl)
    {
        super.select(omgl);

        if (omgl != null && omgl.size() > 0 && omgl.size() == 1)
        {
            OMGraphic omg = omgl.getOMGraphicAt(0);

            if (omg instanceof CalcAreaRect)
            {
                CalcAreaRect car = (CalcAreaRect) omg;
                CalcArea ca = car.getCalcArea();

                if (ca != null)
                {
                    fireSelectionChanged(ca);
                }
            }
        }
    }

    /**
     * While the layer is not editable, the select paint equals the normal colour, so selected
     * rectangles look unchanged.
     */
    @Override
    public void setEditable(boolean editable)
    {
        super.setEditable(editable);

        OMGraphicList list = getList();
        if (list != null)
        {
            list.setSelectPaint(editable ? CalcAreaRect.selectedColor : getCalcAreaColor());
        }
    }

    /**
     * Flags the list so that regenerate recomputes every graphic for the current projection. The
     * layer is hidden during the work and shown again so it repaints.
     */
    public void regenerate()
    {
        if (getList() != null)
        {
            setVisible(false);
            getList().setNeedToRegenerate(true);
            getList().regenerate(getProjection());
            setVisible(true);
        }
    }

    /**
     * Read from the calculator on each call, so a colour set through graphicChange applies to
     * graphics created later.
     */
    public Color getCalcAreaColor()
    {
        return getOND86Calculator().getCalcAreaColor();
    }
}
