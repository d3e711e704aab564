/*
 * Draws each control point as a map symbol whose look is set by the shared static IMAGE_KIND. The
 * FLAG style draws a PNG icon chosen by the point's kind, while TRIANGLE, SQUARE and CIRCLE draw a
 * small shape filled with a half-transparent color that each nested subclass supplies through
 * getColor. createOMPoint picks the subclass from the point's kind, and setControlPoint converts
 * the point's UTM coordinates to degrees through the projection and stores the point as the
 * graphic's app object. On each generate the icon is reloaded and the screen geometry rebuilt, and
 * a concentration label is attached once when that value is positive; render then gives the label
 * the current font.
 */
package weldalin.map.layer.points;

import weldalin.air.ond86.ControlPoint;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMLabeler;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Обозначение контрольной точки на карте.
 */
public class OMControlPoint extends OMPoint.Image {

    private static final long serialVersionUID = 1L;

	/**
	 * Values for IMAGE_KIND; only FLAG makes isUseImage true and makes updateImage load the kind's
	 * PNG icon.
	 */
	public static final int FLAG = 0;
	public static final int TRIANGLE = 1;
	public static final int SQUARE = 2;
	public static final int CIRCLE = 3;

	/**
	 * Static, so one change alters every point: generate reads it again on each call, and getIcon
	 * and updateImage read it whenever they run.
	 */
	public static int IMAGE_KIND = FLAG;
	public static boolean SHOW_LABEL = true;

	/**
	 * Created at most once, in generate or generatePoint, and also stored under the "Label"
	 * attribute; it is transient, so it is null after deserialization and is rebuilt on the next
	 * generate.
	 */
	private transient OMLabeler labeler;
	/**
	 * Taken from the control point in the constructor and passed to updateImage on every generate;
	 * the lat/lon constructor leaves it null.
	 */
	private PointKind kind;


	protected OMControlPoint(UTMProjection proj, ControlPoint cp) {
		// Starts at latitude 90, longitude -180; setControlPoint replaces this position only when
		// a projection is given.
		super(90.0f, -180.0f);
		// An attribute map must exist, because generate puts the label into it.
		if (this.getAttributes() == null) {
			setAttributes(new HashMap<>());
		}
		setRadius(3);
		setControlPoint(proj, cp);
		kind = cp.getKind();
	}
	
	public PointKind getPointKind(){
		return this.kind;
	}

	/**
	 * Chooses the nested subclass, and with it the fill color, from the point's kind; Max_Point
	 * gets the base class and any other kind yields null.
	 */
	public static OMControlPoint createOMPoint(UTMProjection proj, ControlPoint cp) {
		PointKind kind = cp.getKind();
		if (kind == PointKind.Max_Point) {
			return new OMControlPoint(proj, cp);
		} else if (kind == PointKind.House_Point) {
			return new House(proj, cp);
		} else if (kind == PointKind.JZone_Point) {
			return new JZone(proj, cp);
		} else if (kind == PointKind.OZone_Point) {
			return new OZone(proj, cp);
		} else if (kind == PointKind.PZone_Point) {
			return new PZone(proj, cp);
		} else if (kind == PointKind.SZZ_Point) {
			return new Szz(proj, cp);
		} else if (kind == PointKind.User_Point) {
			return new User(proj, cp);
		} else if (kind == PointKind.Calc_Point) {
			return new Calc(proj, cp);
		}
		return null;
	}

	protected OMControlPoint(double lat, double lon) {
		super((float) lat, (float) lon);
		setRadius(3);
		// getColor is overridden in the subclasses, so the subclass color is used even from this
		// constructor.
		setFillPaint(getColor());
	}

	protected Paint getColor() {
		return new Color(255, 50, 50, 128);
	}

	public ControlPoint getControlPoint() {
		return (ControlPoint) getAppObject();
	}

	/**
	 * Stores cp as the app object that getControlPoint casts back. With a null cp nothing else
	 * changes; with a null proj the position is kept, but the icon and color are still updated.
	 */
	public void setControlPoint(UTMProjection proj, ControlPoint cp) {
		setAppObject(cp);
		if (cp != null) {
			if (proj != null) {
				// The point's Y goes in first; the result is turned into degrees with its Y used
				// as latitude and its X as longitude.
				Point2D.Double dp = proj.UTMtoRad(cp.getY(), cp.getX());
				set(Math.toDegrees(dp.getY()), Math.toDegrees(dp.getX()));
			}
			updateImage(cp.getKind());
			setFillPaint(getColor());
		}
	}

	private void updateImage(PointKind kind) {
		String iconName = getIcon(kind);
		// Only the FLAG style uses an icon; for the other styles the image is left as it is, and
		// isUseImage sends drawing to generatePoint.
		if ((IMAGE_KIND == FLAG) && (iconName != null)) {
			ImageIcon icon = new ImageIcon(this.getClass().getResource(iconName));
			this.setImage(icon.getImage());
		}
	}

	/**
	 * Builds a classpath resource path. The folder comes from IMAGE_KIND (the root folder for FLAG
	 * or an unknown value) and the file name from the kind, e.g. SQUARE with House_Point gives
	 * /weldalin/map/layer/points/square/house_point.png; an unlisted or null kind returns null.
	 */
	public static String getIcon(PointKind kind) {
		String path = null;
		if (IMAGE_KIND == TRIANGLE) {
			path = "/weldalin/map/layer/points/triangle/";
		} else if (IMAGE_KIND == SQUARE) {
			path = "/weldalin/map/layer/points/square/";
		} else if (IMAGE_KIND == CIRCLE) {
			path = "/weldalin/map/layer/points/circle/";
		} else {
			path = "/weldalin/map/layer/points/";
		}

		if (kind == PointKind.Max_Point) {
			return path + "max_point.png";
		} else if (kind == PointKind.House_Point) {
			return path + "house_point.png";
		} else if (kind == PointKind.JZone_Point) {
			return path + "jzone_point.png";
		} else if (kind == PointKind.OZone_Point) {
			return path + "ozone_point.png";
		} else if (kind == PointKind.PZone_Point) {
			return path + "pzone_point.png";
		} else if (kind == PointKind.SZZ_Point) {
			return path + "szz_point.png";
		} else if (kind == PointKind.User_Point) {
			return path + "user_point.png";
		} else if (kind == PointKind.Calc_Point) {
			return path + "calc_point.png";
		}
		return null;
	}

	public boolean isUseImage() {
		if (IMAGE_KIND == 0)
			return true;
		return false;
	}

	@Override
	public boolean generate(Projection proj) {

		// Dropped first so that an early return false does not keep the previous geometry.
		setShape(null);

		if (proj == null) {
			System.err.println("OMControlPoint: null projection in generate!");
			return false;
		}

		// Reloaded on every generate, so a change to IMAGE_KIND shows on the next redraw.
		updateImage(kind);

		if (isUseImage()) {
			if (image != null) {
				int imageHeight = image.getHeight(null);
				int imageWidth = image.getWidth(null);
				int imageOffsetX = imageWidth / 2;

				// A flag stands with its bottom edge on the point, while other images are centred
				// on it; e.g. a 16x24 flag projected to (100,200) with zero offset gives imageX 92
				// and imageY 176.
				int imageOffsetY = (IMAGE_KIND == FLAG ? imageHeight : imageHeight / 2);
				Point2D p1;

				switch (renderType) {
				case OMGraphic.RENDERTYPE_XY:
					imageX = x - imageOffsetX;
					imageY = y - imageOffsetY;
					break;
				case OMGraphic.RENDERTYPE_OFFSET:
				case OMGraphic.RENDERTYPE_LATLON:
					if (proj.isPlotable(lat1, lon1)) {
						p1 = proj.forward(lat1, lon1);
						imageX = (int) p1.getX() + x - imageOffsetX;
						imageY = (int) p1.getY() + y - imageOffsetY;

						// The label text is the concentration as String.valueOf prints it, e.g.
						// 0.25 shows as "0.25". Zero or negative values get no label, and once a
						// label is created it is kept.
						if (SHOW_LABEL && (labeler == null)) {
							float c = getControlPoint().getConcPdk();
							if (c > 0.0f) {
								labeler = new OMTextLabeler(String.valueOf(c));
								(getAttributes()).put("Label", labeler);
							}
						}
					} else {
						// The point can't be plotted under this projection, so it is marked for
						// regeneration and generate reports failure.
						setNeedToRegenerate(true);
						return false;
					}
					break;
				case OMGraphic.RENDERTYPE_UNKNOWN:
					System.err.println("OMControlPoint.Image.generate(): invalid RenderType");
					return false;
				}

				shape = createBoxShape(imageX, imageY, imageWidth, imageHeight);

				initLabelingDuringGenerate();
				// The label sits at the image's right edge, level with the anchor row, which for a
				// flag is the point itself.
				setLabelLocation(new Point(imageX + imageWidth, imageY + imageOffsetY));
				setNeedToRegenerate(false);

				return true;
			}
		}

		// Reached when the style is not FLAG or no image is loaded.
		return generatePoint(proj);
	}

	/**
	 * Строит обозначение точки фигурой (круг, треугольник или квадрат)
	 * вместо картинки.
	 */
	public boolean generatePoint(Projection proj) {

		// These are the corners of a square of side 2*radius around the point; e.g. radius 3 at
		// (50,40) gives (47,37)-(53,43), a 6x6 box.
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;

		switch (renderType) {
		case OMGraphic.RENDERTYPE_XY:
			x1 = x - radius;
			y1 = y - radius;
			x2 = x + radius;
			y2 = y + radius;
			break;

		case OMGraphic.RENDERTYPE_OFFSET:
		case OMGraphic.RENDERTYPE_LATLON:
			if (proj.isPlotable(lat1, lon1)) {
				// For OFFSET, x and y are added to the projected point as a pixel offset.
				Point p1 = (Point) proj.forward(lat1, lon1, new Point());
				x1 = p1.x + x - radius;
				y1 = p1.y + y - radius;
				x2 = p1.x + x + radius;
				y2 = p1.y + y + radius;
			} else {
				setNeedToRegenerate(true);
				return false;
			}
			break;

		case OMGraphic.RENDERTYPE_UNKNOWN:
			System.err.println("OMControlPoint.generate(): invalid RenderType");
			return false;
		}

		if (SHOW_LABEL && (labeler == null)) {
			float c = getControlPoint().getConcPdk();
			if (c > 0.0f) {
				labeler = new OMTextLabeler(String.valueOf(c));
				(getAttributes()).put("Label", labeler);
			}
		}

		// SQUARE, and FLAG without an image, both end in the box branch.
		if (IMAGE_KIND == CIRCLE) {
			shape = new GeneralPath(new Ellipse2D.Float(Math.min(x2, x1), Math.min(y2, y1), Math.abs(x2 - x1),
					Math.abs(y2 - y1)));
		} else if (IMAGE_KIND == TRIANGLE) {
			shape = createTriangleShape(Math.min(x2, x1), Math.min(y2, y1), Math.abs(x2 - x1), Math.abs(y2 - y1));
		} else {
			shape = createBoxShape(Math.min(x2, x1), Math.min(y2, y1), Math.abs(x2 - x1), Math.abs(y2 - y1));
		}

		initLabelingDuringGenerate();
		// The label goes at the top-right corner of the symbol.
		setLabelLocation(new Point(x2, y1));
		setNeedToRegenerate(false);
		return true;
	}

	/**
	 * Рисует точку, подпись выводится текущим шрифтом графического контекста.
	 * 
	 * @param g
	 *            Graphics context for drawing attributes.
	 */
	@Override
	public void render(Graphics g) {
		if (labeler != null) {
			((OMTextLabeler) labeler).setFont(g.getFont());
		}
		super.render(g);
	}

	/**
	 * Creates a triangle shape (apex at the top center) inside the given box.
	 * 
	 * @return closed shape of the triangle.
	 */
	public static GeneralPath createTriangleShape(int x, int y, int width, int height) {
		// The vertices are (x + width/2, y) using integer halving, then (x + width, y + height)
		// and (x, y + height); the true flag closes the path.
		float[] xs = new float[3];
		float[] ys = new float[3];
		xs[0] = x + width / 2;
		ys[0] = y;
		xs[1] = x + width;
		ys[1] = y;
		ys[1] = y + height;
		xs[2] = x;
		ys[2] = y + height;
		return createShape(xs, ys, true);
	}


	/**
	 * Each nested class changes only the fill color; alpha 128 keeps the symbols half-transparent
	 * so the map shows through.
	 */
	public static class User extends OMControlPoint{
		private static final long serialVersionUID = 1L;

		public User(UTMProjection proj, ControlPoint cp) {
			super(proj,cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(236, 199, 51, 128);
		}
	}

	public static class House extends OMControlPoint {
		private static final long serialVersionUID = 1L;

		public House(UTMProjection proj, ControlPoint cp) {
			super(proj, cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(202, 134, 255, 128);
		}
	}

	public static class Szz extends OMControlPoint {
		private static final long serialVersionUID = 1L;

		public Szz(UTMProjection proj, ControlPoint cp) {
			super(proj, cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(124, 207, 104, 128);
		}
	}

	public static class JZone extends OMControlPoint {
		private static final long serialVersionUID = 1L;

		public JZone(UTMProjection proj, ControlPoint cp) {
			super(proj, cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(84, 188, 255, 128);
		}
	}

	public static class OZone extends OMControlPoint {
		private static final long serialVersionUID = 1L;

		public OZone(UTMProjection proj, ControlPoint cp) {
			super(proj, cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(255, 165, 84, 128);
		}
	}

	public static class PZone extends OMControlPoint {
		private static final long serialVersionUID = 1L;

		public PZone(UTMProjection proj, ControlPoint cp) {
			super(proj, cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(255, 81, 227, 128);
		}
	}

	public static class Calc extends OMControlPoint {
		private static final long serialVersionUID = 1L;

		public Calc(UTMProjection proj, ControlPoint cp) {
			super(proj, cp);
		}

		@Override
		protected Paint getColor() {
			return new Color(124, 207, 104, 128);
		}
	}
}
