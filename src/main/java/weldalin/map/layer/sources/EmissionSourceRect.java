/*
 * Draws an area emission source as a rectangle, built by AbstractRect from two UTM points and a
 * width, and keeps its inventory and source. The four bounds getters scan the drawn corner array,
 * which alternates latitude and longitude in radians, for its minimum or maximum and return
 * degrees at float precision. generate() projects the bounding box's min and max corners and
 * stores their screen midpoint, where renderLabel() later draws the source number.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.InventorySource;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.layer.AbstractRect;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A surge source graphic based upon AbstractRect.
 * 
 */
public class EmissionSourceRect extends AbstractRect implements EmissionSourceGraphic {

    private static final long serialVersionUID = 1L;
    private InventorySource emissionSource;
    private Inventory inv;
    private Point centerPoint;
    private boolean labelVisible;

    public EmissionSourceRect() {
    }

    /**
     * Delegates with 0 as the units argument.
     */
    public EmissionSourceRect(UTMProjection proj, Point2D point1, Point2D point2, double width, Inventory inv, InventorySource surgeSource) {
        this(proj, point1, point2, width, inv, surgeSource, 0);
    }

    public EmissionSourceRect(UTMProjection proj, Point2D point1, Point2D point2, double width, Inventory inv, InventorySource surgeSource, int units) {
        super(proj, point1, point2, width);
        this.inv = inv;
        emissionSource = surgeSource;
        // fillColor and selectedColor are inherited, and the fill colour also serves as the line
        // colour.
        setFillPaint(fillColor);
        setLinePaint(fillColor);
        setSelectPaint(selectedColor);
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public InventorySource getEmissionSource() {
        return emissionSource;
    }

    private double getMaxLat() {
        // Starts from Integer.MIN_VALUE so any real value replaces it; with an empty array that
        // sentinel is returned.
        double result = Integer.MIN_VALUE;
        // Even indexes hold latitudes and odd indexes longitudes.
        for (int i = 0; i < drawllpts.length; i += 2) {
            result = Math.max(drawllpts[i], result);
        }
        return result;
    }

    private double getMaxLon() {
        double result = Integer.MIN_VALUE;
        for (int i = 1; i < drawllpts.length; i += 2) {
            result = Math.max(drawllpts[i], result);
        }
        return result;
    }

    private double getMinLat() {
        // Starts from Integer.MAX_VALUE so any real value replaces it.
        double result = Integer.MAX_VALUE;
        for (int i = 0; i < drawllpts.length; i += 2) {
            result = Math.min(drawllpts[i], result);
        }
        return result;
    }

    private double getMinLon() {
        double result = Integer.MAX_VALUE;
        for (int i = 1; i < drawllpts.length; i += 2) {
            result = Math.min(drawllpts[i], result);
        }
        return result;
    }

    @Override
    public double getLat1() {
        // The float cast reduces the converted degrees to single precision.
        return (float) ProjMath.radToDeg(getMinLat());
    }

    @Override
    public double getLat2() {
        return (float) ProjMath.radToDeg(getMaxLat());
    }

    @Override
    public double getLon1() {
        return (float) ProjMath.radToDeg(getMinLon());
    }

    @Override
    public double getLon2() {
        return (float) ProjMath.radToDeg(getMaxLon());
    }

    public void set(float[] latlon) {
        setLocation(latlon, 0);
    }

    @Override
    public void set(double[] latlon) {
        setLocation(latlon, 1);
    }

    @Override
    public void setInventory(Inventory inv) {
        this.inv = inv;
    }

    @Override
    public void setEmissionSource(InventorySource ss) {
        this.emissionSource = ss;
        if (ss != null) {
            // Marks the wrapped EmissionSource as the area kind; passing null only clears the
            // reference.
            ss.getEs().setKind(EmissionSource.Kind.площадной);
        }
    }

    /**
     * Computes the label anchor point, then generates the rectangle.
     */
    public boolean generate(Projection proj) {
        Point2D p1 = proj.forward(new LatLonPoint.Double(getLat1(), getLon1()));
        Point2D p2 = proj.forward(new LatLonPoint.Double(getLat2(), getLon2()));
        // Screen centre of the bounding box, halfway between its projected min and max corners and
        // truncated to int.
        this.centerPoint = new Point((int) (p1.getX() + (p2.getX() - p1.getX()) / 2), (int) (p1.getY() + (p2.getY() - p1.getY()) / 2));
        return super.generate(proj);
    }

    /**
     * The OMGraphic parent labeling is replaced with nothing; the label
     * position is computed in generate().
     */
    protected void initLabelingDuringGenerate() {

    }

    /**
     * If labeled, paints the source number near the center.
     */
    public void renderLabel(Graphics g) {
        if (getHasLabel() && emissionSource != null) {
            g.setColor(Color.blue);
            // The number is drawn 2 px left of and above the centre, so this needs generate() to
            // have run.
            g.drawString(emissionSource.getNumber() + "", this.centerPoint.x - 2, this.centerPoint.y - 2);
        }
    }

    public void setHasLabel(boolean hasLabel) {
        this.labelVisible = hasLabel;
    }

    public boolean getHasLabel() {
        return labelVisible;
    }
}
