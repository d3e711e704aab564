/*
 * Draws an emission source as a small red oval point and keeps the inventory and source it belongs
 * to. Both endpoint getter pairs return the single position, so callers can treat it like the
 * two-point source graphics. generate() stores the projected screen position for renderLabel(),
 * which draws the source number at the end of a leader. The leader uses a random 10–19 pixel
 * offset on each axis, picked at construction and again whenever a non-null source is set.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.InventorySource;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;

import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Random;

public class EmissionSourcePoint extends OMPoint implements EmissionSourceGraphic {

    private static final long serialVersionUID = 1L;
    private InventorySource emissionSource;
    private Inventory inv;
    private Point2D centerPoint;
    private int dx;
    private int dy;
    private boolean labelVisible;

    public EmissionSourcePoint(float lat, float lon, Inventory inv, InventorySource emissionSource) {
        // The 3 is the point's radius in pixels.
        super(lat, lon, 3);
        setOval(true);
        setFillPaint(Color.red);
        setSelectPaint(Color.yellow);
        this.inv = inv;
        this.emissionSource = emissionSource;
        createLabel();
    }

    private void createLabel() {
        Random random = new Random();
        // nextInt(10) yields 0 to 9, so both offsets fall between 10 and 19 pixels.
        dx = 10 + random.nextInt(10);
        dy = 10 + random.nextInt(10);
    }

    @Override
    public InventorySource getEmissionSource() {
        return emissionSource;
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public double getLat1() {
        return getLat();
    }

    @Override
    public double getLat2() {
        return getLat();
    }

    @Override
    public double getLon1() {
        return getLon();
    }

    @Override
    public double getLon2() {
        return getLon();
    }

    /**
     * latlon[0] is the latitude and latlon[1] the longitude; any further entries are ignored.
     */
    @Override
    public void set(double[] latlon) {
        set(latlon[0], latlon[1]);
    }

    @Override
    public void setInventory(Inventory inv) {
        this.inv = inv;
    }

    @Override
    public void setEmissionSource(InventorySource ss) {
        this.emissionSource = ss;
        if (ss != null) {
            // Sets the point kind on the InventorySource itself and picks a fresh random label
            // offset.
            ss.setKind(EmissionSource.Kind.точечный);
            createLabel();
        }
    }

    /**
     * Computes the label anchor point, then generates the point.
     */
    public boolean generate(Projection proj) {
        // Only assigned here, so renderLabel() needs a prior generate().
        centerPoint = proj.forward(new LatLonPoint.Double(getLat1(), getLon1()));
        return super.generate(proj);
    }

    /**
     * If labeled, paints the source number with a leader line.
     */
    public void renderLabel(Graphics g) {
        if (labelVisible && emissionSource != null) {
            g.setColor(Color.blue);
            int x1 = (int) centerPoint.getX() + dx;
            int y1 = (int) centerPoint.getY() - dy;
            // With the point at (100, 50), dx 12 and dy 15, the leader runs from (102, 48) to
            // (112, 35), the underline to (128, 35), and the number is drawn at (114, 35).
            g.drawLine((int) centerPoint.getX() + 2, (int) centerPoint.getY() - 2, x1, y1);
            g.drawLine(x1, y1, x1 + 16, y1);
            g.drawString(emissionSource.getNumber() + "", x1 + 2, y1);
        }
    }

    public void setHasLabel(boolean hasLabel) {
        this.labelVisible = hasLabel;
    }

    public boolean getHasLabel() {
        return labelVisible;
    }


    /**
     * The OMGraphic parent labeling is replaced with nothing; the label
     * position is computed in generate().
     */
    protected void initLabelingDuringGenerate() {
    }

}
