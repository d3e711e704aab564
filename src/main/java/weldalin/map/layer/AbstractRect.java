/*
 * Models a rotatable rectangle for an OpenMap layer as four corner points in radians, stored as
 * lat, lon pairs in drawllpts, together with a UTM description of the same shape: axis endpoints
 * p1 and p2, a width across the axis, and an angle alpha. Each edit converts the corners to UTM
 * through a UTMProjection, reshapes them there and writes them back through getRect or pointToRad.
 * Those two methods keep both descriptions in step, and the edit then marks the graphic for
 * regeneration. generate projects the corners to screen polygons. When an image is set, generate
 * also caches the corners' screen points, and drawImage uses them to draw the image rotated inside
 * the rectangle.
 */
package weldalin.map.layer;

import weldalin.map.proj.UTMProjection;

import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMGraphicAdapter;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.io.Serializable;
import java.util.ArrayList;

public class AbstractRect extends OMGraphicAdapter implements Serializable, ImageObserver {

    private static final long serialVersionUID = 1L;

    /**
     * Corner coordinates in radians as lat, lon pairs, with corners 1 to 4 at indices 0 to 7.
     * Corners 1 and 4 flank p1 and corners 2 and 3 flank p2. The edit methods index all eight
     * entries, so the array must hold at least eight.
     */
    protected double[] drawllpts;
    /**
     * Both setLocation overloads set this to RADIANS, whatever unit they are given.
     */
    protected int units = RADIANS;
    /**
     * Axis angle from asin(|dy| / length), so it lies within 0 to pi/2 and carries no slope sign;
     * the corner setters and drawImage recover direction elsewhere.
     */
    private double alpha;
    /**
     * Distance across the axis, between corners 1 and 4 in UTM units. A value of 0 makes getCoords
     * use half the axis length.
     */
    private double width;
    /**
     * Passed unchanged to forwardPoly in generate.
     */
    protected int nsegs = -1;
    /**
     * Axis endpoints in UTM x, y, the midpoints of sides 1-4 and 2-3. They stay null until
     * getCoords or pointToRad sets them, which is what initPoints tests.
     */
    private Point2D p1, p2;

    /**
     * Transient, so it is not serialized; drawImage does nothing while it is null.
     */
    protected transient Image image = null;

    protected String imageFormat;

    /**
     * Screen points of the four corners, refilled by generate only while image is set.
     */
    private Point2D[] imgPoints;

    public AbstractRect() {
        renderType = RENDERTYPE_LATLON;
        setLineType(LINETYPE_STRAIGHT);
        // Eight zeros: initPoints reads a zero first corner as not yet placed and seeds a default
        // rectangle.
        drawllpts = new double[8];
    }

    /**
     * p1 and p2 are UTM x, y points; see getCoords for how a width of 0 is handled.
     */
    public AbstractRect(UTMProjection proj, Point2D p1, Point2D p2, double width) {
        renderType = RENDERTYPE_LATLON;
        setLineType(LINETYPE_STRAIGHT);
        drawllpts = getRect(proj, p1, p2, width);
    }

    public void setValues(UTMProjection proj, Point2D p1, Point2D p2, double width) {
        // Replaces p1, p2, width and alpha through getCoords as well as the corners.
        drawllpts = getRect(proj, p1, p2, width);
        setNeedToRegenerate(true);
    }

    /**
     * Seeds a default 10-unit axis along x from the given point, only when p1 is still unset and
     * no corners are set. This lets the corner setters work on a rectangle that has never been
     * given its two points; corners given through setLocation keep their axis, width and angle.
     */
    private void initPoints(UTMProjection proj, double x, double y) {
        // Corners exist but the UTM description does not, as after setLocation. pointToRad derives
        // p1, p2, width and alpha from the corners, so the second check is skipped.
        if ( p1 == null && (drawllpts[0] != 0 || drawllpts[1] != 0) ) {
            pointToRad(proj, proj.radtoUTM(drawllpts[0], drawllpts[1]), proj.radtoUTM(drawllpts[2], drawllpts[3]),
                    proj.radtoUTM(drawllpts[4], drawllpts[5]), proj.radtoUTM(drawllpts[6], drawllpts[7]));
        }
        if ( p1 == null ) {
            p1 = new Point2D.Double(x, y);
            p2 = new Point2D.Double(x + 10 , y);
            // width is still 0 here, so getCoords makes it 5, half the 10-unit axis. This gives
            // corners (x, y+2.5), (x+10, y+2.5), (x+10, y-2.5) and (x, y-2.5).
            drawllpts = getRect(proj, p1, p2, width);
        }
    }

    /**
     * Returns p1, p2 and the midpoint between them as three lat, lon radian pairs. UTMtoRad is
     * called with y first here, as at every call site in the class.
     */
    public double[] getRadMiddlePoints(UTMProjection proj) {
        double[] points = getMiddlePoints(proj);
        Point2D.Double up1 = proj.UTMtoRad(points[0], points[1]);
        Point2D.Double up2 = proj.UTMtoRad(points[2], points[3]);
        Point2D.Double up3 = proj.UTMtoRad(points[0] + (points[2] - points[0]) / 2d,
                points[1] + (points[3] - points[1]) / 2d);
        double[] result = new double[6];
        result[0] = up1.getY();
        result[1] = up1.getX();
        result[2] = up2.getY();
        result[3] = up2.getX();
        result[4] = up3.getY();
        result[5] = up3.getX();
        return result;
    }

    /**
     * UTM to middle of rect
     *
     * @return y1, x1, y2, x2 (UTM) and length
     */
    public double[] getMiddlePoints(UTMProjection proj) {
        double[] result = new double[5];
        double dy, dx, lp, c;
        Point2D.Double up1 = proj.radtoUTM(drawllpts[0], drawllpts[1]);
        Point2D.Double up2 = proj.radtoUTM(drawllpts[2], drawllpts[3]);
        Point2D.Double up4 = proj.radtoUTM(drawllpts[6], drawllpts[7]);
        // This vector runs from corner 4 to corner 1, so lp is the width across the axis, and
        // pointToRad stores result[4] as width.
        dy = up1.y - up4.y;
        dx = up1.x - up4.x;
        lp = Math.sqrt(dx * dx + dy * dy);
        double a = Math.asin(dy / lp);
        // asin keeps the sign of dy but cos(a) is never negative, so kfx restores the sign of dx
        // before half the side vector is subtracted from corners 1 and 2.
        int kfx = dx < 0 ? -1 : 1;

        // With corners 1 (0, 2.5), 2 (10, 2.5) and 4 (0, -2.5): lp = 5, a = pi/2 and kfx = 1,
        // which yields 0, 0, 0, 10 and 5. Coincident corners 1 and 4 make lp 0 and the results
        // NaN.
        c = lp / 2.0;
        dy = Math.sin(a) * c;
        dx = Math.cos(a) * c;
        result[0] = up1.y - dy;
        result[2] = up2.y - dy;
        result[1] = up1.x - dx * kfx;
        result[3] = up2.x - dx * kfx;
        result[4] = lp;
        return result;
    }

    /**
     * Copies the float array into doubles and converts degrees to radians when units is
     * DECIMAL_DEGREES. Either way the stored units are always RADIANS. Unlike the double overload
     * this resets alpha.
     */
    public void setLocation(float[] llPoints, int units) {
        this.units = RADIANS;
        // The copy means later in-place corner edits never reach the caller's float array.
        drawllpts = new double[llPoints.length];
        for (int i = 0; i < drawllpts.length; i++) {
            drawllpts[i] = llPoints[i];
        }
        if (units == DECIMAL_DEGREES) {
            ProjMath.arrayDegToRad(drawllpts);
        }
        alpha = 0;
        setNeedToRegenerate(true);
        setRenderType(RENDERTYPE_LATLON);
    }

    /**
     * Keeps the caller's array itself, with no copy. The degree conversion and every later
     * pointToRad write go into it, and getLatLonArray hands it back. alpha, p1, p2 and width are
     * left as they were.
     */
    public void setLocation(double[] llPoints, int units) {
        this.units = RADIANS;
        drawllpts = llPoints;
        if (units == DECIMAL_DEGREES) {
            ProjMath.arrayDegToRad(drawllpts);
        }
        setNeedToRegenerate(true);
        setRenderType(RENDERTYPE_LATLON);
    }

    /**
     * Returns the live array; changing it alters the rectangle without marking it for
     * regeneration.
     */
    public double[] getLatLonArray() {
        return drawllpts;
    }

    public void setPoint1(UTMProjection proj, double latPoint, double lonPoint) {
        // The local p1 shadows the field. getRect stores it as the new field p1 while p2 and width
        // stay, so the far end of the axis holds still.
        Point2D.Double p1 = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
        initPoints(proj, p1.getX(), p1.getY());
        drawllpts = getRect(proj, p1, p2, this.width);
        setNeedToRegenerate(true);
    }

    public void setPoint2(UTMProjection proj, double latPoint, double lonPoint) {
        Point2D.Double p2 = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
        initPoints(proj, p2.getX(), p2.getY());        
        drawllpts = getRect(proj, p1, p2, this.width);
        setNeedToRegenerate(true);
    }

    /**
     * Drags corner 1 while the opposite corner 3 stays fixed. Corners 2 and 4 are rebuilt so the
     * shape stays a rectangle at the same angle.
     */
    public void setLatLon1(UTMProjection proj, double latPoint, double lonPoint) {
        Point2D.Double newup = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
        initPoints(proj, newup.getX(), newup.getY());        
        Point2D.Double up3 = proj.radtoUTM(drawllpts[4], drawllpts[5]);

        double a = alpha;

        // alpha cannot tell a rising axis from a falling one, so when p1 to p2 has x and y both
        // rising or both falling the angle becomes 2pi - alpha. For example, alpha = pi/6 gives
        // 11pi/6.
        if (p1.getX() < p2.getX() && p1.getY() < p2.getY() || p1.getX() > p2.getX() && p1.getY() > p2.getY()) {                    
            a = Math.toRadians(360f - Math.toDegrees(alpha));
        }

        // The dragged point is rotated by a about corner 3, and its x and y offsets from corner 3
        // are taken as the new length l and width w.
        Point2D p = Utilities.rotatePoint(up3.getX(), up3.getY(), newup.getX(), newup.getY(), a);
        double l = up3.getX() - p.getX();
        double w = p.getY() - up3.getY();

        // A drag past the fixed corner would give a zero or negative side; the edit is then
        // dropped, and width and drawllpts are left unchanged.
        if (w <= 0 || l <= 0) {
            return;
        }
        width = w;

        // Turning by -a restores the rectangle's angle. Before that turn, corner 2 sits width
        // above corner 3 and corner 4 sits l to its left.
        double a2 = Math.toRadians(-(Math.toDegrees(a)));

        Point2D.Double up2 =
                Utilities.rotatePoint(up3.getX(),
                        up3.getY(), up3.getX(), up3.getY() + width, a2);
        Point2D.Double up4 =
                Utilities.rotatePoint(up3.getX(),
                        up3.getY(), up3.getX() - l, up3.getY(), a2);

        // pointToRad rederives p1, p2, width and alpha from the new corners, overwriting the width
        // just set.
        pointToRad(proj, newup, up2, up3, up4);
        setNeedToRegenerate(true);
    }    
    
    /**
     * Same scheme as setLatLon1, with corner 2 dragged and corner 4 fixed. The rotated point must
     * lie right of and above corner 4 for the edit to apply.
     */
    public void setLatLon2(UTMProjection proj, double latPoint, double lonPoint) {
        Point2D.Double newup = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
        initPoints(proj, newup.getX(), newup.getY());        
        Point2D.Double up4 = proj.radtoUTM(drawllpts[6], drawllpts[7]);
        
        double a = alpha;
        if (p1.getX() < p2.getX() && p1.getY() < p2.getY() ||
                p1.getX() > p2.getX() && p1.getY() > p2.getY()) {
            a = Math.toRadians(360f - Math.toDegrees(alpha));
        }
        Point2D p = Utilities.rotatePoint(up4.getX(), up4.getY(), newup.getX(), newup.getY(), a);
        double l = p.getX() - up4.getX();
        double w = p.getY() - up4.getY();
        
        // A zero or negative side drops the edit, as in setLatLon1.
        if ( w <= 0 || l <= 0 )
            return;
        width = w;

        double a2 = Math.toRadians(-(Math.toDegrees(a)));
        // Corner 3 sits l right of corner 4 and corner 1 sits width above it, before the turn by
        // a2.
        Point2D.Double up3 = Utilities.rotatePoint(up4.getX(), up4.getY(), up4.getX() + l, up4.getY(), a2);
        Point2D.Double up1 = Utilities.rotatePoint(up4.getX(), up4.getY(), up4.getX(), up4.getY() + width, a2);
        
        pointToRad(proj, up1, newup, up3, up4);
        setNeedToRegenerate(true);
    }
    
    /**
     * Corner 3 is dragged and corner 1 stays fixed. The rotated point must lie right of and below
     * corner 1, or the edit is dropped.
     */
    public void setLatLon3(UTMProjection proj, double latPoint, double lonPoint) {
        Point2D.Double newup = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
        initPoints(proj, newup.getX(), newup.getY());        
        Point2D.Double up1 = proj.radtoUTM(drawllpts[0], drawllpts[1]);
        
        double a = alpha;
        if (p1.getX() < p2.getX() && p1.getY() < p2.getY() ||
                p1.getX() > p2.getX() && p1.getY() > p2.getY()) {
            a = Math.toRadians(360f - Math.toDegrees(alpha));
        }
        Point2D p = Utilities.rotatePoint(up1.getX(), up1.getY(), newup.getX(), newup.getY(), a);
        double l = p.getX() - up1.getX();
        double w = up1.getY() - p.getY();
        
        if ( w <= 0 || l <= 0 )
            return;
        width = w;

        double a2 = Math.toRadians(-(Math.toDegrees(a)));
        // Corner 2 sits l right of corner 1 and corner 4 sits width below it, before the turn.
        Point2D.Double up2 = Utilities.rotatePoint(up1.getX(), up1.getY(), up1.getX() + l, up1.getY(), a2);
        Point2D.Double up4 = Utilities.rotatePoint(up1.getX(), up1.getY(), up1.getX(), up1.getY() - width, a2);
        
        pointToRad(proj, up1, up2, newup, up4);
        setNeedToRegenerate(true);
    }
    
    /**
     * Corner 4 is dragged and corner 2 stays fixed. The rotated point must lie left of and below
     * corner 2, or the edit is dropped.
     */
    public void setLatLon4(UTMProjection proj, double latPoint, double lonPoint) {
        Point2D.Double newup = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
        initPoints(proj, newup.getX(), newup.getY());        
        Point2D.Double up2 = proj.radtoUTM(drawllpts[2], drawllpts[3]);
        
        double a = alpha;
        if (p1.getX() < p2.getX() && p1.getY() < p2.getY() ||
                p1.getX() > p2.getX() && p1.getY() > p2.getY()) {
            a = Math.toRadians(360f - Math.toDegrees(alpha));
        }
        Point2D p = Utilities.rotatePoint(up2.getX(), up2.getY(), newup.getX(), newup.getY(), a);
        double l = up2.getX() - p.getX();
        double w = up2.getY() - p.getY();
        
        if ( w <= 0 || l <= 0 )
            return;
        width = w;

        double a2 = Math.toRadians(-(Math.toDegrees(a)));
        // Corner 1 sits l left of corner 2 and corner 3 sits width below it, before the turn.
        Point2D.Double up1 = Utilities.rotatePoint(up2.getX(), up2.getY(), up2.getX() - l, up2.getY(), a2);
        Point2D.Double up3 = Utilities.rotatePoint(up2.getX(), up2.getY(), up2.getX(), up2.getY() - width, a2);
        
        pointToRad(proj, up1, up2, up3, newup);
        setNeedToRegenerate(true);
    }
    
    /**
     * Moves all four corners so the axis midpoint lands on the given point, keeping size and
     * angle. For example, a midpoint at (5, 0) moved to (7, 3) shifts every corner by dx = 2, dy =
     * 3.
     */
    public void setCenter(UTMProjection proj, double latPoint, double lonPoint) {
    	Point2D.Double newup = proj.radtoUTM(ProjMath.degToRad(latPoint), ProjMath.degToRad(lonPoint));
    	initPoints(proj, newup.getX(), newup.getY());      
    	Point2D.Double up1 = proj.radtoUTM(drawllpts[0], drawllpts[1]);
        Point2D.Double up2 = proj.radtoUTM(drawllpts[2], drawllpts[3]);
    	Point2D.Double up3 = proj.radtoUTM(drawllpts[4], drawllpts[5]);
        Point2D.Double up4 = proj.radtoUTM(drawllpts[6], drawllpts[7]);
    	
    	double[] ps = getMiddlePoints(proj);
    	double y = ps[0] + (ps[2] - ps[0]) / 2d;
    	double x = ps[1] + (ps[3] - ps[1]) / 2d;
    	
    	double dx = newup.getX() - x;
    	double dy = newup.getY() - y;
    	
    	up1.setLocation(up1.getX() + dx, up1.getY() + dy);
    	up2.setLocation(up2.getX() + dx, up2.getY() + dy);
    	up3.setLocation(up3.getX() + dx, up3.getY() + dy);
    	up4.setLocation(up4.getX() + dx, up4.getY() + dy);
    	
    	pointToRad(proj, up1, up2, up3, up4);
    	setNeedToRegenerate(true);
    }
    
    /**
     * Writes the four UTM corners into drawllpts in place, so the array must already hold eight
     * entries. It then rebuilds p1, p2, width and alpha from those corners.
     */
    protected void pointToRad(UTMProjection proj, Point2D up1, Point2D up2, Point2D up3, Point2D up4) {
    	up1 = proj.UTMtoRad(up1.getY(), up1.getX());
        drawllpts[0] = up1.getY();
        drawllpts[1] = up1.getX();

        up2 = proj.UTMtoRad(up2.getY(), up2.getX());
        drawllpts[2] = up2.getY();
        drawllpts[3] = up2.getX();

        up3 = proj.UTMtoRad(up3.getY(), up3.getX());
        drawllpts[4] = up3.getY();
        drawllpts[5] = up3.getX();
        
        up4 = proj.UTMtoRad(up4.getY(), up4.getX());
        drawllpts[6] = up4.getY();
        drawllpts[7] = up4.getX();

        // getMiddlePoints reads the corners just written, so this call must follow the four
        // writes.
        double[] d = getMiddlePoints(proj);
        p1 = new Point2D.Double(d[1], d[0]);
        p2 = new Point2D.Double(d[3], d[2]);
        width = d[4];

        double dy = Math.abs(p1.getY() - p2.getY());
        double dx = Math.abs(p1.getX() - p2.getX());
        double c = Math.sqrt(dy * dy + dx * dx);
        // Same 0 to pi/2 angle as in getCoords; coincident p1 and p2 give 0/0, so alpha becomes
        // NaN.
        alpha = Math.asin(dy / c);
    }
    
    public boolean shouldRenderFill() {
        return !isClear(getFillPaint());
    }

    public Point2D getP1() {
        return p1;
    }

    public Point2D getP2() {
        return p2;
    }

    public double getWidth() {
        return width;
    }

    /**
     * Builds four UTM corners around the axis from p1 to p2, storing p1, p2, width and alpha as it
     * goes. The result holds x, y pairs, which getRect swaps into lat, lon order.
     */
    protected double[] getCoords(Point2D p1, Point2D p2, double w) {
        this.p1 = p1;
        this.p2 = p2;

        double y1 = p1.getY();
        double x1 = p1.getX();
        double y2 = p2.getY();
        double x2 = p2.getX();

        double dy = Math.abs(y2 - y1);
        double dx = x2 - x1;
        double c = Math.sqrt(dy * dy + dx * dx);        
        alpha = Math.asin(dy / c);

        // A width of 0 means half the axis length.
        width = w == 0 ? c / 2d : w;
        dx = (width / 2d) * Math.sin(alpha);
        dy = (width / 2d) * Math.cos(alpha);

        double[] result = new double[8];
        // The sign branches put corners 1 and 2 on one side of the axis and 3 and 4 on the other.
        // For p1 (0, 0), p2 (10, 0) and w 0: alpha = 0, width = 5 and offsets are 0 and 2.5,
        // giving (0, 2.5), (10, 2.5), (10, -2.5), (0, -2.5).
        if (x1 < x2) {
            result[1] = y1 + dy;
            result[3] = y2 + dy;
            result[5] = y2 - dy;
            result[7] = y1 - dy;
        } else {
            result[1] = y1 - dy;
            result[3] = y2 - dy;
            result[5] = y2 + dy;
            result[7] = y1 + dy;
        }

        if (y1 < y2) {
            result[0] = x1 - dx;
            result[2] = x2 - dx;
            result[4] = x2 + dx;
            result[6] = x1 + dx;
        } else {
            result[0] = x1 + dx;
            result[2] = x2 + dx;
            result[4] = x2 - dx;
            result[6] = x1 - dx;
        }
        return result;
    }

    /**
     * Converts each UTM corner to radians in place, turning x, y pairs into lat, lon pairs.
     */
    protected double[] getRect(UTMProjection proj, Point2D p1, Point2D p2, double w) {
        double[] result = getCoords(p1, p2, w);
        for (int i = 0; i < 4; i++) {
            Point2D.Double up1 = proj.UTMtoRad(result[i * 2 + 1], result[i * 2]);
            result[i * 2] = up1.getY();
            result[i * 2 + 1] = up1.getX();
        }
        return result;
    }

    public boolean generate(Projection proj) {
        // Cleared first so a generate that returns false leaves no stale shape.
        setShape(null);
        if (proj == null) {
            return false;
        }
        if (drawllpts == null || drawllpts.length == 0) {
            return false;
        }
        switch (renderType) {
            // Only case 1 builds a shape. Any other nonzero type reaches default, which leaves the
            // shape null but still clears the flag and returns true.
            case (0):
                System.err.println("AbstractRect.generate(): invalid RenderType");
                return false;
            case (1):
                // Four to seven values are read as the two axis points in radians and expanded to
                // a full eight-value rectangle using the current width.
                if (drawllpts.length >= 4 && drawllpts.length < 8) {
                    Point2D.Double up1 = ((UTMProjection) proj).radtoUTM(drawllpts[0], drawllpts[1]);
                    Point2D.Double up2 = ((UTMProjection) proj).radtoUTM(drawllpts[2], drawllpts[3]);
                    drawllpts = getRect((UTMProjection) proj, up1, up2, width);
                }

                // The list holds coordinate arrays in pairs, and each pair becomes one polygon
                // through createShape.
                ArrayList<float[]> rects = ((UTMProjection) proj).forwardPoly(drawllpts, 1, nsegs, true);

                int size = rects.size();

                // Caches the corners' screen points for drawImage; this loop reads all eight
                // values.
                if (image != null) {
                    imgPoints = new Point2D[4];
                    for (int i = 0, j = 0; i < 8; i += 2, j++) {
                        LatLonPoint llp = new LatLonPoint.Double(Math.toDegrees(drawllpts[i]),
                                Math.toDegrees(drawllpts[i + 1]));
                        imgPoints[j] = proj.forward(llp);
                    }
                }

                for (int i = 0; i < size; i += 2) {
                    GeneralPath gp = createShape(rects.get(i), rects.get(i + 1), true);

                    // The first polygon becomes the shape, and any later ones are appended without
                    // being connected to it.
                    if (shape == null) {
                        setShape(gp);
                    } else {
                        shape.append(gp, false);
                    }
                }
                break;
            default:
                break;
        }
        setNeedToRegenerate(false);
        return true;
    }

    public void setImage(Image image, String imageFormat) {
        this.image = image;
        this.imageFormat = imageFormat;
        // Regeneration refills imgPoints, which drawImage reads.
        setNeedToRegenerate(true);
    }

    /**
     * Requires imgPoints from a generate run made after the image was set.
     */
    protected void drawImage(Graphics g) {
        if (image != null) {
            double angle = alpha;
            if (angle != 0) {
                // The sign and quadrant of alpha come from the screen positions of corners 1 and
                // 2. The angle is negated when corner 1 is lower on screen and replaced by pi -
                // angle when corner 1 lies to the right. For example, alpha = pi/6 with corner 1
                // right of and above corner 2 gives 5pi/6.
                if (imgPoints[0].getY() > imgPoints[1].getY()) {
                    angle = -angle;
                }
                if (imgPoints[0].getX() > imgPoints[1].getX()) {
                    angle = Math.PI - angle;
                }
                ((Graphics2D) g).rotate(angle, imgPoints[0].getX(), imgPoints[0].getY());
            }
            // Drawn at corner 1 in the rotated Graphics. Its size is the corner 1 to 2 distance by
            // the corner 1 to 4 distance.
            g.drawImage(image, (int) imgPoints[0].getX(), (int) imgPoints[0].getY(),
                    (int) imgPoints[0].distance(imgPoints[1]), (int) imgPoints[0].distance(imgPoints[3]), this);
            // Undoes the rotation so later drawing on the same Graphics is unaffected.
            if (angle != 0) {
                ((Graphics2D) g).rotate(-angle, imgPoints[0].getX(), imgPoints[0].getY());
            }
        }
    }

    /**
     * Returning true asks AWT to keep sending updates; nothing is done with them here.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        return true;
    }

    public Point2D[] getImgPoints() {
        return imgPoints;
    }

    /**
     * Translates every corner by dx, dy in UTM units, keeping size and angle.
     */
    public void shift(UTMProjection proj, double dx, double dy) {
        Point2D[] up = new Point2D[4];
        for (int i = 0, j = 0; i < 4; i++, j += 2) {
            up[i] = proj.radtoUTM(drawllpts[j], drawllpts[j + 1]);
            up[i].setLocation(up[i].getX() + dx, up[i].getY() + dy);
        }
        pointToRad(proj, up[0], up[1], up[2], up[3]);
        setNeedToRegenerate(true);
    }

    /**
     * Always within 0 to pi/2, or NaN for a zero-length axis, so direction must come from p1 and
     * p2.
     */
    public double getAngle() {
        return alpha;
    }

    /**
     * Each corner is rotated about p by -angle; pointToRad then rederives alpha, which is again
     * within 0 to pi/2.
     */
    public void rotate(UTMProjection proj, double angle, Point2D p) {
        Point2D[] up = new Point2D[4];
        for (int i = 0, j = 0; i < 4; i++, j += 2) {
            up[i] = proj.radtoUTM(drawllpts[j], drawllpts[j + 1]);
            up[i] = Utilities.rotatePoint(p.getX(), p.getY(), up[i].getX(), up[i].getY(), -angle);
        }
        pointToRad(proj, up[0], up[1], up[2], up[3]);
        setNeedToRegenerate(true);
    }

    /**
     * Multiplies each corner's offset from p by scaleX and scaleY, using new = p - (p - corner) *
     * scale. With p (0, 0), corner (4, 2) and scales 2 and 1, the corner moves to (8, 2).
     */
    public void scale(UTMProjection proj, double scaleX, double scaleY, Point2D p) {

        Point2D[] up = new Point2D[4];
        for (int i = 0, j = 0; i < 4; i++, j += 2) {
            up[i] = proj.radtoUTM(drawllpts[j], drawllpts[j + 1]);


            double p1X = p.getX() - ((p.getX() - up[i].getX()) * scaleX);
            double p1Y = p.getY() - ((p.getY() - up[i].getY()) * scaleY);
            up[i].setLocation(p1X, p1Y);
        }
        pointToRad(proj, up[0], up[1], up[2], up[3]);

        setNeedToRegenerate(true);
    }

    public Image getImage() {
        return image;
    }
}
