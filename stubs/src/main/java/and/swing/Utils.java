// Stand-in for the and library's Swing component Utils: window centring, tree expansion, fonts, colours and path points.
package and.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTree;

public class Utils {

	private Utils() {
	}

	/** Centres the window on the screen. */
	public static void screenCenter(Window w) {
		screenCenter(w, null);
	}

	/** Centres the window over the owner when it is showing, else on the screen; keeps it on the screen. */
	public static void screenCenter(Window w, Component owner) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Rectangle area = owner != null && owner.isShowing()
				? new Rectangle(owner.getLocationOnScreen(), owner.getSize())
				: screen;
		Dimension size = w.getSize();
		int x = area.x + (area.width - size.width) / 2;
		int y = area.y + (area.height - size.height) / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
		w.setLocation(new Point(x, y));
	}

	/** Expands every node of the tree. */
	public static void expandTree(JTree tree) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	/** Collapses every node below the root; the root stays expanded. */
	public static void collapseTree(JTree tree) {
		collapseTree(tree, true);
	}

	/** Collapses every node below the root, and the root too unless keepRoot. */
	public static void collapseTree(JTree tree, boolean keepRoot) {
		for (int row = tree.getRowCount() - 1; row >= 1; row--) {
			tree.collapseRow(row);
		}
		if (!keepRoot && tree.isRootVisible()) {
			tree.collapseRow(0);
		} else if (tree.getRowCount() > 0) {
			tree.expandRow(0);
		}
	}

	/** Sets the font on the component and on all it holds, menu items included. */
	public static void setChildFont(Component c, Font font) {
		c.setFont(font);
		if (c instanceof JMenu) {
			for (Component child : ((JMenu) c).getMenuComponents()) {
				setChildFont(child, font);
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				setChildFont(child, font);
			}
		}
	}

	/**
	 * A colour from its text: "#RRGGBB" (or 0x...) as red-green-blue, a plain decimal number as a
	 * Windows colour value with red in the low byte.
	 */
	public static Color stringToColor(String text) {
		String s = text.trim();
		if (s.startsWith("#") || s.startsWith("0x") || s.startsWith("0X")) {
			return Color.decode(s);
		}
		int bgr = Integer.parseInt(s);
		return new Color(bgr & 0xFF, (bgr >> 8) & 0xFF, (bgr >> 16) & 0xFF);
	}

	/** The points of each closed or open subpath of the path, curves flattened. */
	public static List<List<Point2D.Float>> pathToListPoint(PathIterator iterator) {
		return pathToListPoint(iterator, 0.5f);
	}

	/** The points of each subpath of the path, curves flattened to the given flatness. */
	public static List<List<Point2D.Float>> pathToListPoint(PathIterator iterator, float flatness) {
		List<List<Point2D.Float>> result = new ArrayList<List<Point2D.Float>>();
		PathIterator it = new FlatteningPathIterator(iterator, flatness);
		float[] c = new float[6];
		List<Point2D.Float> current = null;
		while (!it.isDone()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				current = new ArrayList<Point2D.Float>();
				result.add(current);
				current.add(new Point2D.Float(c[0], c[1]));
				break;
			case PathIterator.SEG_LINETO:
				if (current == null) {
					current = new ArrayList<Point2D.Float>();
					result.add(current);
				}
				current.add(new Point2D.Float(c[0], c[1]));
				break;
			case PathIterator.SEG_CLOSE:
				current = null;
				break;
			default:
				break;
			}
			it.next();
		}
		return result;
	}

	/** The handler that shows errors to the user. */
	public static DefaultErrorHandler getErrorHandler() {
		return DefaultErrorHandler.getInstance();
	}
}
