/*
 * Edits a raster image rectangle: createGraphic loads an image file into an ImageRect, and a
 * right-click popup offers loading, coordinate binding and natural size. Binding runs through a
 * CoordDlg. While the dialog is open, left clicks and its "coord" events place up to two red
 * markers. On "apply", linkCoord shifts, rotates and scales the raster so the two picked pixels
 * land on the UTM points entered in the dialog. The markers live in points, are generated and
 * drawn together with the rectangle, and are dropped when the dialog closes.
 */
package weldalin.map.omGraphics;

import weldalin.map.layer.AbstractRect;
import weldalin.map.layer.EditableAbstractRect;
import weldalin.map.proj.UTMProjection;
import weldalin.map.view.AbstractCoordDlg;
import weldalin.map.view.CoordDlg;

import and.swing.DefaultErrorHandler;
import and.util.Utilities;

import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.omGraphics.event.EOMGListener;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Масштабируемый растровый образ.
 */
public class EditableImageRect extends EditableAbstractRect implements ActionListener, PropertyChangeListener {

	/**
	 * actionPerformed matches these commands plus the dialog's "close" and "apply", and passes
	 * anything else to the superclass.
	 */
	private final static String LOAD_IMAGE_COMMAND = "loadImage";

    private final static String CHANGE_COORD_COMMAND = "changeCoord";

    private final static String NATURE_SIZE_COMMAND = "natureSize";

    /**
     * Holds the open binding dialog, or null. Each shown path that closes it also removes this
     * listener and sets the field back to null.
     */
    protected CoordDlg coordDlg;

    /**
     * One marker per binding point, indexed by the dialog's active point (0 or 1). getCoordPoint
     * creates them lazily, and they are cleared by replacing the array.
     */
    protected OMPoint[] points = new OMPoint[2];

	public EditableImageRect() {
		super();
	}

	public EditableImageRect(GraphicAttributes ga) {
		super(ga);
	}

	public EditableImageRect(AbstractRect omc) {
		super(omc);
	}

	@Override
	public OMGraphic createGraphic() {
		// A null path means no file was chosen, and no graphic is created.
		String pathToFile = selectFile();
		if (pathToFile == null) {
			return null;
		}
		String format = Utilities.getFileExtension(pathToFile);
		try {
			BufferedImage ii = ImageIO.read(new File(pathToFile));
			// ImageIO.read returns null when no installed reader recognises the file, so that case
			// is reported like a read failure.
			if (ii == null) throw new IOException(pathToFile);
			return createImageRect(ii, format);
		} catch (IOException e) {
			e.printStackTrace();
			DefaultErrorHandler.getInstance().showError(
					"Ошибка чтения файла - " + pathToFile);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			DefaultErrorHandler.getInstance().showError(
					"Не хватает памяти для загрузки рисунка");
		}
		// Every failure has been reported to the user by this point; the caller gets null instead
		// of a graphic.
		return null;
	}

	protected ImageRect createImageRect(BufferedImage ii, String format) {
		return new ImageRect(ii, format);
	}

	/**
	 * Sets the image to its natural pixel size on the current projection.
	 * @param g
	 */
	protected void initLocation(ImageRect g) {
		RenderedImage ii = (RenderedImage)g.getImage();
		double[] llp = new double[8];
		double[] ll = g.getLatLonArray();
        // Projects the first lat/lon pair (radians) to screen point p, then inverts the four
        // corners p, p+(w,0), p+(w,h) and p+(0,h). For example, a 400x300 image at p=(100,50)
        // gives corners (100,50), (500,50), (500,350) and (100,350).
        Point2D p = getProjection().forward(new LatLonPoint.Double(
                Math.toDegrees(ll[0]), Math.toDegrees(ll[1])));
        
		LatLonPoint llp1 = (LatLonPoint)getProjection().inverse(
				p.getX(), p.getY());
		LatLonPoint llp2 = (LatLonPoint)getProjection().inverse(
				p.getX() + ii.getWidth(), p.getY());
		LatLonPoint llp3 = (LatLonPoint)getProjection().inverse(
				p.getX() + ii.getWidth(), p.getY() + ii.getHeight());
		LatLonPoint llp4 = (LatLonPoint)getProjection().inverse(
				p.getX(), p.getY() + ii.getHeight());

		// Corners are stored clockwise from the top-left as latitude/longitude pairs in degrees,
		// matching DECIMAL_DEGREES below.
		llp[0] = llp1.getLatitude();
		llp[1] = llp1.getLongitude();
		llp[2] = llp2.getLatitude();
		llp[3] = llp2.getLongitude();
		llp[4] = llp3.getLatitude();
		llp[5] = llp3.getLongitude();
		llp[6] = llp4.getLatitude();
		llp[7] = llp4.getLongitude();

		g.setLocation(llp, OMGraphic.DECIMAL_DEGREES);
		g.generate(getProjection());
		regenerate(getProjection());
		repaint();
	}

	/**
	 * Click mouse for edit graphic.
	 */
	public boolean mouseClicked(MouseEvent e) {
		// The superclass decides whether the click belongs to this editor. A false result while
		// the dialog is open closes the dialog.
		boolean result = super.mouseClicked(e);

		if (coordDlg != null) {
			// Dialog open
			if (! result) {
				coordDlg.removePropertyChangeListener(this);
				coordDlg.dispose();
				coordDlg = null;
			} else if (e.getButton() == MouseEvent.BUTTON1) {
                // A left click places the marker for the dialog's active point at the click
                // position and sends the same pixel coordinates to the dialog.
                int i = coordDlg.getActivePoint();
				getCoordPoint(i, "Точка №" + (i + 1)).set(e.getX(), e.getY());
				coordDlg.setCoord(e.getX(), e.getY());
				regenerate(getProjection()); // refresh
				repaint();
			}
		} else {
			if (e.getButton() == MouseEvent.BUTTON3) {
				JPopupMenu popupMenu = createPopupMenu();
				if (popupMenu != null) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

		return result;
	}

	protected JPopupMenu createPopupMenu() {
		JPopupMenu popupMenu = super.createPopupMenu();

		JMenuItem menuItem = new JMenuItem("Загрузить рисунок...");
		menuItem.setActionCommand(LOAD_IMAGE_COMMAND);
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);

		menuItem = new JMenuItem("Привязка координат...");
		menuItem.setActionCommand(CHANGE_COORD_COMMAND);
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);

		menuItem = new JMenuItem("Натуральный размер");
		menuItem.setActionCommand(NATURE_SIZE_COMMAND);
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);

		return popupMenu;
	}

	/**
	 * Index i must be 0 or 1. A new marker is a red oval of radius 3 at (-1,-1) with a clear fill;
	 * an existing marker only has its label text replaced.
	 */
	protected OMPoint getCoordPoint(int i, String text) {
		if (points[i] == null) {
			points[i] = new OMPoint(-1, -1);
			points[i].setOval(true);
			points[i].setRadius(3);
			points[i].setLinePaint(Color.red);
			points[i].setFillPaint(OMGraphic.clear);

			OMTextLabeler label = new OMTextLabeler(text);
			label.setLinePaint(Color.red);
			points[i].setAttributes(new HashMap<Object, Object>()); // not share Labeler attributes
			points[i].getAttributes().put("Label", label);
		} else {
			OMTextLabeler label = (OMTextLabeler)points[i].getAttribute(
					"Label");
			label.setData(text);
		}

		return points[i];
	}

	protected void showCoordDlg() {
		if (coordDlg == null) {
			coordDlg = new CoordDlg(this);
			coordDlg.addPropertyChangeListener(this);
		}
		coordDlg.setVisible(true);
	}

	/**
	 * Slot for process menu items command.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (LOAD_IMAGE_COMMAND.equals(e.getActionCommand())) {
			openPicture();
		} else if (CHANGE_COORD_COMMAND.equals(e.getActionCommand())) {
			showCoordDlg();
		} else if ("close".equals(e.getActionCommand())) {
			// Closing from the dialog's button disposes the dialog without binding and drops the
			// markers.
			coordDlg.removePropertyChangeListener(this);
			coordDlg.dispose();
			coordDlg = null;
			points = new OMPoint[2]; // super view point clear
		} else if ("apply".equals(e.getActionCommand())) {
			linkCoord(coordDlg); // link and close
			coordDlg.removePropertyChangeListener(this);
			coordDlg.dispose();
			coordDlg = null;
			points = new OMPoint[2];
		} else if (NATURE_SIZE_COMMAND.equals(e.getActionCommand())) {
			// Отображение в натуральную величину.
			initLocation((ImageRect)getGraphic());
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Reads the two picked pixels and their target UTM points from the dialog. The dialog is
	 * closed and the markers dropped before the raster is transformed.
	 */
	protected void linkCoord(AbstractCoordDlg dlg) {
		UTMProjection proj = (UTMProjection)getProjection();
		ImageRect scalingRaster = (ImageRect) getGraphic();
		Point p1 = dlg.getPixelsCoord(0);
		Point p2 = dlg.getPixelsCoord(1);
		Point2D dstP1 = dlg.getProjCoord(0); // start point at UTM
		Point2D dstP2 = dlg.getProjCoord(1);

		dlg.removePropertyChangeListener(this);
		dlg.dispose();
		dlg = null;
		points = new OMPoint[2]; // super view point clear

		LatLonPoint llp1 = (LatLonPoint)getProjection().inverse(p1);
		UTMPoint up1 = proj.LLtoUTM(llp1);
		LatLonPoint llp2 = (LatLonPoint)getProjection().inverse(p2);
		UTMPoint up2 = proj.LLtoUTM(llp2);
		// dx and dy move the first picked point onto its target. For example, easting 1000 with
		// target 1100 gives dx = 100, and a second point at 1200 is moved by the same amount to
		// 1300.
		double dx = dstP1.getX() - up1.easting;
		double dy = dstP1.getY() - up1.northing;

		// Линейный сдвиг
		Point2D srcP1 = dstP1;
		Point2D srcP2 = new Point2D.Double(up2.easting + dx, up2.northing + dy);

		double srcL = srcP1.distance(srcP2);
		double dstL = dstP1.distance(dstP2);

		// Из линейного сдвига получим точки в системе координат исходного образа.
		// Фактически из масштабируемого растра получим растр пригодный для
		// дальнейшего линейного скалирования, аналогично линейному преобразованию.
		scalingRaster.shift(proj, dx, dy);
		
		// Линейное масштабирование с поворотом.
		double dstA = Math.acos((dstP2.getX() - dstP1.getX()) / dstL);
		// Each direction is acos of the x difference over the segment length, negated when the
		// first point has the smaller y. For example, the target pair (0,0),(0,10) gives acos(0) =
		// pi/2, which becomes -pi/2.
		if (dstP1.getY() < dstP2.getY()) {
			dstA = -dstA;
		}
		double srcA = Math.acos((srcP2.getX() - srcP1.getX()) / srcL);
		if (srcP1.getY() < srcP2.getY()) {
			srcA = -srcA;
		}
		// angle is how far the shifted source direction must turn to match the target. Rotation
		// and scaling both pivot on dstP1, where the shift placed the first picked point.
		double angle = dstA - srcA;
		scalingRaster.rotate(proj, angle, dstP1);

		Point2D srcP2_ = Utilities.rotatePoint(srcP1.getX(), srcP1.getY(),
				srcP2.getX(), srcP2.getY(), -angle);

		// Both axes use the same ratio of the target length to the rotated point's distance from
		// dstP1, so scaling is uniform: 200 over 100 gives 2.
		double scaleX = dstP2.distance(dstP1) / srcP2_.distance(dstP1);
		double scaleY = dstP2.distance(dstP1) / srcP2_.distance(dstP1);
		scalingRaster.scale((UTMProjection)getProjection(), scaleX, scaleY, dstP1);

		scalingRaster.regenerate(getProjection());
		regenerate(getProjection());
		repaint();
	}

	/*
	 * Property Change Events
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// A "coord" event carries a Point and moves the marker of the dialog's active point there.
		if ("coord".equals(evt.getPropertyName())) {
            int i = coordDlg.getActivePoint();
			Point p = (Point)evt.getNewValue();
			getCoordPoint(i, "Точка №" + (i + 1)).set(p.x, p.y);
			regenerate(getProjection()); // refresh
			repaint();
		} else if ("close".equals(evt.getPropertyName())) {
			// When the dialog reports that it is closing itself, it is only detached, not
			// disposed; the markers are cleared and the editor is redrawn.
			coordDlg.removePropertyChangeListener(this);
			coordDlg = null;
			points = new OMPoint[2]; // super view point clear
			regenerate(getProjection());
			repaint();
		}
	}

	public boolean generate(Projection proj) {
		// Markers are projected together with the rectangle so render draws them at current screen
		// positions.
		for (OMPoint omp: points) {
			if (omp != null) {
				omp.generate(proj);
			}
		}
		return super.generate(proj);
	}

	public void render(Graphics graphics) {
		super.render(graphics);
		for (OMPoint omp: points) {
			if (omp != null) {
				// Markers are made visible only for the length of this draw call.
				omp.setVisible(true);
				omp.render(graphics);
				omp.setVisible(false);
			}
		}
	}

	public synchronized void removeEOMGListener(EOMGListener l) {
		// Removing an editor listener also disposes any open binding dialog.
		super.removeEOMGListener(l);
		if (coordDlg != null) {
			coordDlg.removePropertyChangeListener(this);
			coordDlg.dispose();
			coordDlg = null;
		}
	}
}
