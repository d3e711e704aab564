/*
 * Draws an emission source as a straight red map line between two lat/lon endpoints and keeps the
 * inventory and source it depicts. generate() projects both endpoints and stores their screen
 * midpoint before the OMLine parent generates, so renderLabel() relies on generate() having run at
 * least once. When the label flag is set, renderLabel() draws the source number in blue at the end
 * of a short leader from that midpoint.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.InventorySource;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;

import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A surge source graphic based upon OMLine.
 * 
 */
public class EmissionSourceLine extends OMLine implements EmissionSourceGraphic {

    private static final long serialVersionUID = 1L;
    private Inventory inv;
    private InventorySource emissionSource;
    private Point centerPoint;
    private boolean labelVisible;

    public EmissionSourceLine(float lat1, float lon1, float lat2, float lon2, Inventory inv, InventorySource emissionSource) {
        super(lat1, lon1, lat2, lon2, LINETYPE_STRAIGHT);
        this.inv = inv;
        this.emissionSource = emissionSource;
        setLinePaint(Color.red);
        setSelectPaint(Color.yellow);
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public InventorySource getEmissionSource() {
        return emissionSource;
    }

    @Override
    public double getLat1() {
        // OMLine keeps its endpoints as one array ordered lat1, lon1, lat2, lon2, so indexes 0 to
        // 3 back the four endpoint getters.
        return getLL()[0];
    }

    @Override
    public double getLon1() {
        return getLL()[1];
    }

    @Override
    public double getLat2() {
        return getLL()[2];
    }

    @Override
    public double getLon2() {
        return getLL()[3];
    }

    @Override
    public void set(double[] latlon) {
        super.setLL(latlon);
    }

    @Override
    public void setInventory(Inventory inv) {
        this.inv = inv;
    }

    @Override
    public void setEmissionSource(InventorySource ss) {
        this.emissionSource = ss;
        if (ss != null) {
            // A non-null source has the kind of its wrapped EmissionSource set to the line kind;
            // passing null only clears the reference.
            ss.getEs().setKind(EmissionSource.Kind.линейный);
        }
    }

    /**
     * The OMGraphic parent labeling is replaced with nothing; the label
     * position is computed in generate().
     */
    protected void initLabelingDuringGenerate() {

    }

    /**
     * Computes the label anchor point, then generates the line.
     */
    public boolean generate(Projection proj) {
        Point2D p1 = proj.forward(new LatLonPoint.Double(getLat1(), getLon1()));
        Point2D p2 = proj.forward(new LatLonPoint.Double(getLat2(), getLon2()));
        // Screen midpoint of the two endpoints, truncated to int: p1 (100, 40) and p2 (160, 80)
        // give (130, 60).
        this.centerPoint = new Point((int) (p1.getX() + (p2.getX() - p1.getX()) / 2), (int) (p1.getY() + (p2.getY() - p1.getY()) / 2));
        return super.generate(proj);
    }

    /**
     * If labeled, paints the source number with a leader line.
     */
    public void renderLabel(Graphics g) {
        // centerPoint is only assigned in generate(), so this needs a prior generate(). The leader
        // runs 20 px right and 20 px up from the midpoint, then 20 px right, and the number sits 5
        // px into that segment.
        if (labelVisible && emissionSource != null) {
            g.setColor(Color.blue);
            int dx = 20;
            int dy = 20;
            int x1 = centerPoint.x + dx;
            int y1 = centerPoint.y - dy;
            g.drawLine(centerPoint.x, centerPoint.y, x1, y1);
            g.drawLine(x1, y1, x1 + 20, y1);
            g.drawString(emissionSource.getNumber() + "", x1 + 5, y1);
        }
    }

    public void setHasLabel(boolean hasLabel) {
        this.labelVisible = hasLabel;
    }

    public boolean getHasLabel() {
        return labelVisible;
    }

}
