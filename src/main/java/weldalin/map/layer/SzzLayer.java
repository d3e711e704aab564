/*
 * Builds a map layer of translucent green polygons, either from the point lists held by the
 * calculator's inventory or as buffer zones of a given width around other graphics. prepare fills
 * the layer list lazily, trying load and then init. generateBySources and generateByPromZ add
 * polygons to the current list, generate it for the projection and then call unionGraphics, which
 * replaces the list with the merged outline of every screen shape. Coordinates move between UTM,
 * latitude/longitude and screen pixels through the layer projection, which the casts require to be
 * a UTMProjection.
 */
package weldalin.map.layer;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.proj.UTMProjection;

import and.swing.Utils;
import and.util.Utilities;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SzzLayer extends BaseEditorLayer
{
    public static final String LAYER_NAME = "SZZ";
    private static final long serialVersionUID = 1L;

    /**
     * Fill and outline paints applied to the whole list after each rebuild; an alpha of 25 out of
     * 255 leaves the fill mostly transparent.
     */
    private Paint defaultFillPaint = new Color(0, 255, 0, 25);
    private Paint defaultLinePaint = new Color(0, 255, 0, 50).darker();

    /**
     * An existing list is only projected again. Otherwise load is tried first, and init builds
     * polygons from the inventory when load yields null. Returns null when both give nothing, or
     * after the calculator has shown a WeldalinException.
     */
    @Override
    public synchronized OMGraphicList prepare()
    {
        OMGraphicList list = getList();
        if (list == null)
        {
            try
            {
                list = load();

                if (list == null)
                {
                    list = init();
                }

                if (list == null)
                {
                    return null;
                }
            }
            catch (WeldalinException e)
            {
                getOND86Calculator().showError(e);
                return null;
            }
        }
        list.generate(getProjection());
        return list;
    }

    /**
     * Adds a polygon for each inventory point list to the current layer list, which must already
     * exist, then merges everything. generate has to run before unionGraphics because the union
     * reads each graphic's screen shape. The paints are set again afterwards because unionGraphics
     * replaces the graphics with new polygons.
     */
    public void generateBySources()
    {
        OMGraphicList list = getList();

        try
        {
            genBySources(list);

            list.setFillPaint(defaultFillPaint);
            list.setLinePaint(defaultLinePaint);

            list.generate(getProjection());

            unionGraphics();

            list.setFillPaint(defaultFillPaint);
            list.setLinePaint(defaultLinePaint);
        }
        catch (WeldalinException e)
        {
            getOND86Calculator().showError(e);
        }
        // Runs even after an error was shown, so whatever the list holds is still projected for
        // drawing.
        list.generate(getProjection());
    }

    /**
     * Same sequence as generateBySources, but the new polygons are buffer zones of half-width
     * size, in UTM coordinate units, around each graphic of prz (see genByPrZ).
     */
    public void generateByPromZ(int size, OMGraphicList prz)
    {
        OMGraphicList list = getList();

        try
        {
            genByPrZ(list, prz, size);

            list.setFillPaint(defaultFillPaint);
            list.setLinePaint(defaultLinePaint);

            list.generate(getProjection());
            unionGraphics();

            list.setFillPaint(defaultFillPaint);
            list.setLinePaint(defaultLinePaint);
        }
        catch (WeldalinException e)
        {
            getOND86Calculator().showError(e);
        }
        list.generate(getProjection());
    }

    /**
     * Returns null when there is no calculator, and prepare then returns null as well.
     */
    private OMGraphicList init() throws WeldalinException
    {
        OMGraphicList omList = null;
        if (getOND86Calculator() != null)
        {
            omList = new OMGraphicList();
            genBySources(omList);

            omList.setFillPaint(defaultFillPaint);
            omList.setLinePaint(defaultLinePaint);
        }

        return omList;
    }

    /**
     * Turns each inventory point list into a closed, straight-edged polygon. Each point passes
     * through inv.convertPoint and then UTMtoRad with y and x swapped in. The radian result's y is
     * stored as latitude and x as longitude, interleaved as lat, lon pairs for OMPoly in RADIANS
     * mode.
     */
    private void genBySources(OMGraphicList omList) throws WeldalinException
    {
        Inventory inv = getOND86Calculator().getInventory();

        for (List<Point2D.Float> szz : inv.getSzzPointList())
        {
            OMPoly poly = new OMPoly();
            double[] llPoints = new double[szz.size() * 2];

            int i = 0;
            for (Point2D.Float p : szz)
            {
                Point2D point1 = inv.convertPoint(p.getX(), p.getY());
                Point2D.Double dp = ((UTMProjection) getProjection()).UTMtoRad(point1.getY(), point1.getX());
                llPoints[i++] = dp.y; // lat
                llPoints[i++] = dp.x; // lon
            }

            poly.setLocation(llPoints, OMGraphic.RADIANS);
            poly.setIsPolygon(true);
            poly.setLineType(OMGraphic.LINETYPE_STRAIGHT);

            omList.add(poly);
        }
    }

    /**
     * Builds a buffer outline at distance size around each graphic in plist and adds it to omList.
     * OMPoly vertices are handled as UTM easting/northing. Other graphics use the first subpath of
     * their screen shape in pixels, with size converted to pixels. Each visited vertex gets a
     * circle of radius size, and each segment gets two offset points at distance size. The offset
     * points join into a closed path that is unioned with the circles.
     */
    private void genByPrZ(OMGraphicList omList, OMGraphicList plist, int size) throws WeldalinException
    {
        UTMProjection proj = (UTMProjection) getProjection();
        Iterator<OMGraphic> it = plist.iterator();
        int sizeUtm = size;
        while (it.hasNext())
        {
            OMGraphic omg = it.next();
            // Reset for each graphic because the pixel branch below overwrites size.
            size = sizeUtm;
            Shape shape = omg.getShape();
            // Graphics without a screen shape are skipped, since the side tests below need one.
            if (shape == null) continue;

            List<Point2D> list = null;

            boolean pixels = false;
            if (omg instanceof OMPoly)
            {
                list = new ArrayList<Point2D>();
                double[] points = ((OMPoly) omg).getLatLonArray();
                // The array holds lat, lon pairs in radians. Each pair is turned into degrees for
                // LatLonPoint and then into easting/northing, and a trailing unpaired element is
                // ignored.
                for (int i = 0; i < points.length - 1; i += 2)
                {
                    LatLonPoint llp = new LatLonPoint.Double(Math.toDegrees(points[i]), Math.toDegrees(points[i + 1]));
                    UTMPoint up = proj.LLtoUTM(llp);
                    Point2D.Double p = new Point2D.Double(up.easting, up.northing);

                    // Dropping consecutive repeats keeps every segment the loop below visits at
                    // non-zero length, so the asin argument never divides by zero.
                    if (i == 0 || !p.equals(list.get(list.size() - 1)))
                    {
                        list.add(p);
                    }
                }
            }
            else
            {
                // Only the first subpath is used; its points are pixel coordinates.
                List<List<Point2D.Float>> lst = Utils.pathToListPoint(shape.getPathIterator(null));
                List<Point2D.Float> points = lst.get(0);

                list = new ArrayList<Point2D>();
                for (int i = 0; i < points.size(); i++)
                {
                    Point2D p = points.get(i);

                    if (i == 0 || !p.equals(list.get(list.size() - 1)))
                    {
                        list.add(p);
                    }
                }

                pixels = true;
            }

            // Zone size in pixels when the shape points are screen coordinates
            if (pixels)
            {
                // Projects two UTM points that are size apart in easting (UTMtoLL takes northing
                // first, as in toPixels) and measures their screen distance. Example: a size of
                // 500 whose points land 40 pixels apart becomes 40. The int cast truncates, so a
                // zone narrower than one pixel becomes 0.
                LatLonPoint llp1 = proj.UTMtoLL(0, size);
                LatLonPoint llp2 = proj.UTMtoLL(0, 0);
                Point2D p1 = getProjection().forward(llp1);
                Point2D p2 = getProjection().forward(llp2);
                size = (int) p1.distance(p2);
            }

            // Circle diameter; each circle below is centred on a vertex with radius size.
            float dszz = size * 2;

            Point2D point;

            GeneralPath path = null;

            Area area = new Area();

            // Walks the segments from vertex i to vertex i+1, stopping at the second-to-last
            // vertex.
            for (int i = 0; i < list.size() - 1; i++)
            {
                point = list.get(i);

                area.add(new Area(new Ellipse2D.Double(point.getX() - size, point.getY() - size, dszz, dszz)));

                // Расчет направления на следующую точку
                Point2D point2;
                if (i == list.size() - 1)
                {
                    point2 = list.get(0);
                }
                else
                {
                    point2 = list.get(i + 1);
                }

                Point2D point3;

                double segLength = point2.distance(point);
                double deltaY = point.getY() - point2.getY();

                // The angle comes from the y change alone, so alpha lies in -π/2..π/2, and the x
                // direction is folded in by the sign flip below. Example: from (0,0) to (10,0),
                // deltaY is 0, so alpha is 0 and alpha1 stays 0. The offset point is then (0,
                // size), straight above the vertex.
                double alpha = Math.asin(deltaY / segLength);

                // Расчет кординат точки
                double alpha1 = alpha;
                if (point.getX() < point2.getX()) alpha1 = -alpha;

                // The offset point is the point size units above the vertex, rotated about the
                // vertex by alpha1, so it always lies at distance size from it.
                point3 = Utilities.rotatePoint(point.getX(), point.getY(), point.getX(), point.getY() + size, alpha1);

                // p3 is the offset point in pixels, for the test against the screen shape.
                Point2D p3 = point3;
                if (!pixels)
                {
                    p3 = toPixels(p3);
                }

                Point2D point4 = null;
                if (i == 0)
                {
                    point4 = list.get(list.size() - 1);
                }
                else
                {
                    point4 = list.get(i - 1);
                }

                boolean contains = shape.contains(p3);
                // The offset counts as being on the wrong side when it is nearer the previous
                // vertex than the vertex itself is, or when it lies inside the shape; it is then
                // turned by 180 degrees. If it was inside, the turned point is always used.
                // Otherwise the turned point is used only in UTM mode, and only when its pixel
                // position lies outside the shape.
                if (point4.distance(point3) < point4.distance(point) || contains)
                {
                    alpha1 = Math.toRadians(180 + Math.toDegrees(alpha1));
                    Point2D _point3 = Utilities.rotatePoint(point.getX(), point.getY(), point.getX(), point.getY() + size, alpha1);

                    if (!contains)
                    {
                        if (!pixels)
                        {
                            p3 = toPixels(_point3);
                            if (!shape.contains(p3))
                            {
                                point3 = _point3;
                            }
                        }
                    }
                    else
                    {
                        point3 = _point3;
                    }

                }

                // The first offset point opens the path and later ones extend it, so the outline
                // follows one side of the polyline.
                if (path == null)
                {
                    path = new GeneralPath();

                    path.moveTo((float) point3.getX(), (float) point3.getY());
                }
                else
                {
                    path.lineTo((float) point3.getX(), (float) point3.getY());
                }

                // Расчет кординат точки 2
                alpha1 = alpha;
                if (point.getX() < point2.getX()) alpha1 = -alpha;
                // Same offset, taken at the segment's end vertex. The vertex after it, wrapping to
                // the first, is the neighbour for the side test.
                point3 = Utilities.rotatePoint(point2.getX(), point2.getY(), point2.getX(), point2.getY() + size, alpha1);

                p3 = point3;
                if (!pixels)
                {
                    p3 = toPixels(p3);
                }

                point4 = null;
                if (i < list.size() - 2)
                {
                    point4 = list.get(i + 2);
                }
                else
                {
                    point4 = list.get(0);
                }

                contains = shape.contains(p3);
                if (point4.distance(point3) < point4.distance(point2) || contains)
                {
                    alpha1 = Math.toRadians(180 + Math.toDegrees(alpha1));
                    Point2D _point3 = Utilities.rotatePoint(point2.getX(), point2.getY(), point2.getX(), point2.getY() + size, alpha1);

                    if (!contains)
                    {
                        if (!pixels)
                        {
                            p3 = toPixels(_point3);
                            if (!shape.contains(p3))
                            {
                                point3 = _point3;
                            }
                        }
                    }
                    else
                    {
                        point3 = _point3;
                    }
                }

                path.lineTo((float) point3.getX(), (float) point3.getY());
            }

            if (path != null)
            {
                // Closing the path and adding it to the circles fills the band along the segments
                // and merges it with the rounded vertex caps.
                path.closePath();

                area.add(new Area(path));
            }

            List<List<Point2D.Float>> lst = Utils.pathToListPoint(area.getPathIterator(null));

            // Pixel results are converted back through the projection's inverse, and UTM results
            // through UTMtoLL.
            if (pixels)
            {
                genByPixelPointList(omList, lst);
            }
            else
            {
                genByPointList(omList, lst);
            }
        }
    }

    /**
     * Converts a UTM point (x as easting, y as northing) to screen pixels by way of
     * latitude/longitude in the current projection.
     */
    private Point2D toPixels(Point2D p)
    {
        LatLonPoint llp = ((UTMProjection) getProjection()).UTMtoLL(p.getY(), p.getX());
        return getProjection().forward(llp);
    }

    /**
     * Replaces all graphics in the list with the union of their screen shapes, so overlapping
     * zones become one outline. It works in pixels, so the graphics must be generated first, and
     * the result is only as precise as the current zoom. An empty list gives an empty area and no
     * polygons.
     */
    protected void unionGraphics() throws WeldalinException
    {
        OMGraphicList list = getList();
        if (list == null) return;

        Area area = new Area();

        Iterator<OMGraphic> it = list.iterator();
        while (it.hasNext())
        {
            Shape shape = it.next().getShape();
            if (shape != null)
            {
                area.add(new Area(shape));
            }
        }

        // Cleared only after the shapes have been collected, because they come from the graphics
        // being removed.
        list.clear();

        List<List<Point2D.Float>> lst = Utils.pathToListPoint(area.getPathIterator(null), .1f);

        genByPixelPointList(list, lst);
    }

    /**
     * Converts UTM point lists (x as easting, y as northing) to closed polygons in decimal
     * degrees.
     */
    private void genByPointList(OMGraphicList omList, List<List<Point2D.Float>> list) throws WeldalinException
    {
        for (List<Point2D.Float> szz : list)
        {
            OMPoly poly = new OMPoly();
            double[] llpoints = new double[szz.size() * 2];

            int i = 0;
            for (Point2D.Float p : szz)
            {
                LatLonPoint llp = ((UTMProjection) getProjection()).UTMtoLL(p.getY(), p.getX());
                llpoints[i++] = llp.getLatitude(); // lat
                llpoints[i++] = llp.getLongitude(); // lon
            }

            poly.setLocation(llpoints, OMGraphic.DECIMAL_DEGREES);
            poly.setIsPolygon(true);
            poly.setLineType(OMGraphic.LINETYPE_STRAIGHT);

            omList.add(poly);
        }
    }

    /**
     * Converts pixel point lists to closed polygons in decimal degrees, rounding each point to the
     * nearest whole pixel before the inverse projection.
     */
    private void genByPixelPointList(OMGraphicList omList, List<List<Point2D.Float>> list) throws WeldalinException
    {
        for (List<Point2D.Float> szz : list)
        {
            OMPoly poly = new OMPoly();
            double[] llpoints = new double[szz.size() * 2];

            int i = 0;
            for (Point2D.Float p : szz)
            {
                LatLonPoint llp = (LatLonPoint) getProjection().inverse(
                        (int) Math.round(p.getX()),
                        (int) Math.round(p.getY()));
                llpoints[i++] = llp.getLatitude(); // lat
                llpoints[i++] = llp.getLongitude(); // lon
            }

            poly.setLocation(llpoints, OMGraphic.DECIMAL_DEGREES);
            poly.setIsPolygon(true);
            poly.setLineType(OMGraphic.LINETYPE_STRAIGHT);

            omList.add(poly);
        }
    }

    @Override
    protected String getLayerName()
    {
        return LAYER_NAME;
    }

    /**
     * Empties the polygons but keeps the list, so the next prepare projects an empty layer instead
     * of loading again.
     */
    public void clear()
    {
        OMGraphicList list = getList();
        if (list != null)
        {
            list.clear();
        }
    }
}
