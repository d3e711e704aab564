/*
 * Makes an AbstractRect editable on an OpenMap map by keeping eight grab points (center, four
 * corners, two edge points and an offset point) in screen pixels, indexed by the constants below.
 * Mouse handling runs through a RectStateMachine. When a point is dragged, setGrabPoints() inverts
 * its pixel position to lat/lon through a UTMProjection and passes it to the matching rect setter.
 * regenerate then rebuilds the rect and moves the grab points back in line with it. The rect is
 * kept invisible and is drawn only through render. An image file chosen by the user can be loaded
 * into the rect, scaled down to fit 1600x1200.
 */
package weldalin.map.layer;

import weldalin.map.proj.UTMProjection;

import and.swing.DefaultErrorHandler;
import and.swing.ImagePreview;
import and.util.Utilities;

import com.bbn.openmap.Environment;
import com.bbn.openmap.layer.util.stateMachine.State;
import com.bbn.openmap.omGraphics.EditableOMGraphic;
import com.bbn.openmap.omGraphics.GrabPoint;
import com.bbn.openmap.omGraphics.GraphicAttributes;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OffsetGrabPoint;
import com.bbn.openmap.omGraphics.editable.GraphicEditState;
import com.bbn.openmap.omGraphics.editable.GraphicSelectedState;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.FileUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

public class EditableAbstractRect extends EditableOMGraphic implements ActionListener
{
  /**
   * Grab point 1. Used to control the point1 of the rectangle.
   */
  protected GrabPoint gp1;
  /**
   * Grab point 2. Used to control point2 of the rectangle.
   */
  protected GrabPoint gp2;
  /**
   * Corner grab points in pixels; in lat/lon mode they follow coordinate pairs 0-1 (nw), 2-3 (ne),
   * 4-5 (se) and 6-7 (sw) of the rect's array.
   */
  protected GrabPoint gpnw;
  protected GrabPoint gpne;
  protected GrabPoint gpsw;
  protected GrabPoint gpse;

  /**
   * Grab point to control the rectangle's offset point.
   */
  protected OffsetGrabPoint gpo;
  /**
   * Grab point to control the rectangle's center point.
   */
  protected OffsetGrabPoint gpc;

  /**
   * The rectangle that we're making editable
   */
  protected AbstractRect rect;

  /** center point of the gPoints array. */
  public static final int CENTER_POINT_INDEX = 0;
  /** north-west corner of the gPoints array. */
  public static final int NW_POINT_INDEX = 1;
  /** north-east corner of the gPoints array. */
  public static final int NE_POINT_INDEX = 2;
  /**
   * With these, indices 0 to 7 fill the eight-slot gPoints array made in init, one slot per grab
   * point.
   */
  public static final int SW_POINT_INDEX = 3;
  public static final int SE_POINT_INDEX = 4;
  public static final int POINT1_INDEX = 5;
  public static final int POINT2_INDEX = 6;

  /** offset point of the gPoints array. */
  public static final int OFFSET_POINT_INDEX = 7;

  /**
   * Main Constructor to create an empty EOMGraphic.
   */
  public EditableAbstractRect()
  {
    createGraphic(null);
  }

  /**
   * Main Constructor to create an empty EOMGraphic, using a GraphicsAttributes
   * object to paint the proper colors.
   */
  public EditableAbstractRect(GraphicAttributes ga)
  {
    createGraphic(ga);
  }

  /**
   * The Constructor to create an EOMGraphic from an existing AbstractRect, which
   * is assumed to not have been added to the rendering list of the map.
   */
  public EditableAbstractRect(AbstractRect omp)
  {
    setGraphic(omp);
  }

  /**
   * EOMGraphic interface methods.
   */
  public void init()
  {
    // Every constructor path goes through init, so each graphic gets its own RectStateMachine and
    // an empty eight-slot gPoints array.
    setCanGrabGraphic(false);
    setStateMachine(new RectStateMachine(this));
    gPoints = new GrabPoint[8];
  }

  /**
   * EOMGraphic Interface method.
   */
  public void setGraphic(OMGraphic graphic)
  {
    init();
    if (graphic instanceof AbstractRect)
    {
      rect = (AbstractRect) graphic;
      // The given rect is taken as already defined, so editing starts in the selected state; it is
      // hidden because render draws it.
      stateMachine.setSelected();
      setGrabPoints(rect);
      rect.setVisible(false);
    }
    else
    {
      // Anything other than an AbstractRect is replaced by a new empty rect with no attributes.
      createGraphic(null);
    }
  }

  /**
   * EOMGraphic interface method.
   */
  public void createGraphic(GraphicAttributes ga)
  {
    init();
    // A new graphic starts undefined, so the first press goes to RectUndefinedState, which places
    // the corners.
    stateMachine.setUndefined();

    int lineType = OMGraphic.LINETYPE_GREATCIRCLE;
    if (ga != null)
    {
      lineType = ga.getLineType();
    }
    // Reached with a null ga only if LINETYPE_GREATCIRCLE equalled LINETYPE_UNKNOWN, so ga is
    // not null here in practice.
    if (lineType == OMGraphic.LINETYPE_UNKNOWN)
    {
      lineType = OMGraphic.LINETYPE_GREATCIRCLE;
      ga.setLineType(lineType);
    }

    // The attributes take the new rect's render type and are then applied to it.
    rect = (AbstractRect) createGraphic();
    if (ga != null && rect != null)
    {
      ga.setRenderType(rect.getRenderType());
      ga.setTo(rect, true);
    }
  }

  /**
   * Factory used by createGraphic; whatever it returns is cast to AbstractRect there.
   */
  public OMGraphic createGraphic()
  {
    AbstractRect g = new AbstractRect();
    g.setVisible(false);
    return g;
  }

  /**
   * Answer the OMGraphic being edited.
   */
  public OMGraphic getGraphic()
  {
    return rect;
  }

  public void attachToMovingGrabPoint(OffsetGrabPoint gp)
  {
    // Makes the offset point follow the given moving grab point; detachFromMovingGrabPoint undoes
    // this.
    gp.addGrabPoint(gpo);
  }

  public void detachFromMovingGrabPoint(OffsetGrabPoint gp)
  {
    gp.removeGrabPoint(gpo);
  }

  /**
   * Render type seen by the last assertGrabPoints call; a change clears every grab point so all
   * are rebuilt for the new type.
   */
  protected int lastRenderType = -1;

  /**
   * Brings the GrabPoints in line with the rectangle after it has been changed.
   */
  public void assertGrabPoints()
  {

    int rt = getGraphic().getRenderType();
    if (rt != lastRenderType)
    {
      clearGrabPoints();
      lastRenderType = rt;
    }

    if (gp1 == null)
    {
      gp1 = new GrabPoint(-1, -1);
      gPoints[POINT1_INDEX] = gp1;
    }
    if (gp2 == null)
    {
      gp2 = new GrabPoint(-1, -1);
      gPoints[POINT2_INDEX] = gp2;
    }
    if (gpnw == null)
    {
      gpnw = new GrabPoint(-1, -1);
      gPoints[NW_POINT_INDEX] = gpnw;
    }
    if (gpne == null)
    {
      gpne = new GrabPoint(-1, -1);
      gPoints[NE_POINT_INDEX] = gpne;
    }
    if (gpsw == null)
    {
      gpsw = new GrabPoint(-1, -1);
      gPoints[SW_POINT_INDEX] = gpsw;
    }
    if (gpse == null)
    {
      gpse = new GrabPoint(-1, -1);
      gPoints[SE_POINT_INDEX] = gpse;
    }
    if (gpc == null)
    {
      gpc = new OffsetGrabPoint(-1, -1);
      gPoints[CENTER_POINT_INDEX] = gpc;
      // Outside lat/lon mode the center drags the other six points along in pixel space; in
      // lat/lon mode they are recomputed from the rect after setCenter instead.
      if (getGraphic().getRenderType() != OMGraphic.RENDERTYPE_LATLON)
      {
        gpc.addGrabPoint(gp1);
        gpc.addGrabPoint(gp2);
        gpc.addGrabPoint(gpnw);
        gpc.addGrabPoint(gpne);
        gpc.addGrabPoint(gpsw);
        gpc.addGrabPoint(gpse);
      }
    }
    if (gpo == null)
    {
      gpo = new OffsetGrabPoint(-1, -1);
      gPoints[OFFSET_POINT_INDEX] = gpo;
      // The offset point carries the center, and through it the other points outside lat/lon mode,
      // so moving the offset moves the whole rect.
      gpo.addGrabPoint(gpc);
    }// end-if
  }

  /**
   * Nulls every grab point field and its gPoints slot, so the next assertGrabPoints creates all
   * eight anew.
   */
  protected void clearGrabPoints()
  {
    gp1 = null;
    gp2 = null;
    gpc = null;
    gpnw = null;
    gpne = null;
    gpsw = null;
    gpse = null;
    gpo = null;

    gPoints[POINT1_INDEX] = gp1;
    gPoints[POINT2_INDEX] = gp2;
    gPoints[CENTER_POINT_INDEX] = gpc;
    gPoints[NW_POINT_INDEX] = gpnw;
    gPoints[NE_POINT_INDEX] = gpne;
    gPoints[SW_POINT_INDEX] = gpsw;
    gPoints[SE_POINT_INDEX] = gpse;
    gPoints[OFFSET_POINT_INDEX] = gpo;
  }

  /**
   * Copies the rect's geometry into the grab points' pixel positions. It does nothing for a
   * graphic that is not an AbstractRect, while the rect still needs regenerating, or without a
   * projection.
   */
  public void setGrabPoints(OMGraphic graphic)
  {
    if (!(graphic instanceof AbstractRect))
      return;
    assertGrabPoints();
    AbstractRect rect = (AbstractRect) graphic;
    boolean ntr = rect.getNeedToRegenerate();
    int renderType = rect.getRenderType();

    int latoffset = 0;
    int lonoffset = 0;

    if (!ntr)
    {
      if ((renderType == OMGraphic.RENDERTYPE_LATLON || renderType == OMGraphic.RENDERTYPE_OFFSET)
          && projection != null)
      {
        // Pairs are latitude then longitude in radians, so each value is converted to degrees
        // before projecting; for example 0.5 rad becomes about 28.65 degrees.
        double[] coords = rect.getLatLonArray();
        // first point of the coordinate array
        LatLonPoint llp = new LatLonPoint.Double(ProjMath.radToDeg(coords[0]), ProjMath.radToDeg(coords[1]));
        Point2D p = projection.forward(llp);

        if (renderType == OMGraphic.RENDERTYPE_LATLON)
        {
          gpnw.set((int) p.getX(), (int) p.getY());

          p = projection.forward((float) ProjMath.radToDeg(coords[2]), (float) ProjMath.radToDeg(coords[3]));
          gpne.set((int) p.getX(), (int) p.getY());

          p = projection.forward((float) ProjMath.radToDeg(coords[4]), (float) ProjMath.radToDeg(coords[5]));
          gpse.set((int) p.getX(), (int) p.getY());

          p = projection.forward((float) ProjMath.radToDeg(coords[6]), (float) ProjMath.radToDeg(coords[7]));
          gpsw.set((int) p.getX(), (int) p.getY());

          // теперь установим gp1 и gp2
          coords = rect.getRadMiddlePoints((UTMProjection) projection);
          p = projection.forward((float) ProjMath.radToDeg(coords[0]), (float) ProjMath.radToDeg(coords[1]));
          gp1.set((int) p.getX(), (int) p.getY());

          p = projection.forward((float) ProjMath.radToDeg(coords[2]), (float) ProjMath.radToDeg(coords[3]));
          gp2.set((int) p.getX(), (int) p.getY());

          p = projection.forward((float) ProjMath.radToDeg(coords[4]), (float) ProjMath.radToDeg(coords[5]));
          gpc.set((int) p.getX(), (int) p.getY());

        }
        else
        {
          // first point is the offset point
          latoffset = (int) p.getY();
          lonoffset = (int) p.getX();

          gpo.set(lonoffset, latoffset);
        }
      }

      if (renderType == OMGraphic.RENDERTYPE_OFFSET)
      {
        // Lets the points attached to the offset point recompute their offsets from its new
        // position.
        gpo.updateOffsets();
      }

    }
  }

  /**
   * Sets the LatLon based on the Graph points' locations.
   */
  public void setGrabPoints()
  {
    int renderType = rect.getRenderType();

    if (renderType == OMGraphic.RENDERTYPE_LATLON && projection != null)
    {
      if (movingPoint == gp1)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gp1.getX(), gp1.getY());
        rect.setPoint1((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      else if (movingPoint == gp2)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gp2.getX(), gp2.getY());
        rect.setPoint2((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      else if (movingPoint == gpnw)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gpnw.getX(), gpnw.getY());
        rect.setLatLon1((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      else if (movingPoint == gpne)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gpne.getX(), gpne.getY());
        rect.setLatLon2((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      else if (movingPoint == gpse)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gpse.getX(), gpse.getY());
        rect.setLatLon3((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      else if (movingPoint == gpsw)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gpsw.getX(), gpsw.getY());
        rect.setLatLon4((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      else if (movingPoint == gpc)
      {
        LatLonPoint llp1 = (LatLonPoint) projection.inverse(gpc.getX(), gpc.getY());
        rect.setCenter((UTMProjection) projection, llp1.getLatitude(), llp1.getLongitude());
      }
      // Marks the rect so that its regenerate rebuilds the shape from the new coordinates.
      rect.setNeedToRegenerate(true);
    }
    if (projection != null)
    {
      // Without a projection nothing is recomputed and the grab points stay where the mouse left
      // them.
      regenerate(projection);
    }
  }

  public void move(MouseEvent e) {
  }

  /**
   * Projects the rect and each grab point that exists; the result is always true.
   */
  public boolean generate(Projection proj)
  {
    if (rect != null)
    {
      rect.generate(proj);
    }

    for (int i = 0; i < gPoints.length; i++)
    {
      GrabPoint gp = gPoints[i];
      if (gp != null)
      {
        gp.generate(proj);
      }
    }

    return true;
  }

  /**
   * Order matters: the rect is regenerated first, so setGrabPoints(rect) reads its new
   * coordinates, and generate then projects the rect and the points to pixels.
   */
  public void regenerate(Projection proj)
  {
    // Tell the render to refigure itself
    if (rect != null)
    {
      rect.regenerate(proj);
    }

    // And the EditableOMGraphic's points too
    setGrabPoints(rect);

    // Tell the rect to turn it's rendering into
    // pixel space
    generate(proj);

  }

  public void render(Graphics graphics)
  {

    State state = getStateMachine().getState();

    if (rect != null)
    {
      // The rect is kept invisible elsewhere so that only this wrapper draws it; visibility is
      // switched on just for this call.
      rect.setVisible(true);
      rect.render(graphics);
      rect.setVisible(false);
    }
    else
    {
      System.err.println("EditableAbstractRect.render: null rect.");
    }

    int renderType = rect.getRenderType();

    // Grab points show only while selected or editing. During editing the offset point is drawn
    // only while it is dragged in offset mode. When selected, offset mode draws all eight points
    // and other modes draw all but the offset point.
    if (state instanceof GraphicSelectedState || state instanceof GraphicEditState)
    {
      for (int i = 0; i < gPoints.length; i++)
      {
        GrabPoint gp = gPoints[i];
        if (gp != null)
        {
          if (i == OFFSET_POINT_INDEX && renderType == OMGraphic.RENDERTYPE_OFFSET
              && movingPoint == gpo)
          {
            gp.setVisible(true);
            gp.render(graphics);
            gp.setVisible(false);
          }
          else if ((state instanceof GraphicSelectedState)
              && (i != OFFSET_POINT_INDEX && renderType != OMGraphic.RENDERTYPE_OFFSET || renderType == OMGraphic.RENDERTYPE_OFFSET))
          {
            gp.setVisible(true);
            gp.render(graphics);
            gp.setVisible(false);
          }
        }
      }

    }
  }

  /**
   * Asks for an image file, reads it with ImageIO and gives it to the rect, with the file
   * extension as its format; a file that cannot be read as an image prints a message and leaves
   * the rect unchanged.
   */
  protected void openPicture()
  {
    String fileName = selectFile();
    if (fileName != null)
    {
      String imageFormat = Utilities.getFileExtension(fileName);
      try
      {
        Image image = ImageIO.read(new File(fileName));
        if (image == null)
        {
          throw new IllegalArgumentException(fileName);
        }
        // The cast relies on ImageIO.read returning a BufferedImage, which is a RenderedImage.
        int w = ((RenderedImage) image).getWidth();
        int h = ((RenderedImage) image).getHeight();
        final double maxW = 1600;
        final double maxH = 1200;
        // Scales down to fit 1600x1200 while keeping the aspect ratio, width first and then
        // height. For example, 2000x2000 gets kf 0.8 and becomes 1600x1600, then kf 0.75 gives
        // 1200x1200; 3200x1200 becomes 1600x600 and stops.
        if (w > maxW || h > maxH)
        {
          if (w > maxW)
          {
            final double kf = maxW / w;
            w = (int) maxW;
            h *= kf;
          }
          if (h > maxH)
          {
            final double kf = maxH / h;
            w *= kf;
            h = (int) maxH;
          }
          image = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
        }
        ((AbstractRect) getGraphic()).setImage(image, imageFormat);
      }
      catch (IllegalArgumentException iae)
      {
        System.err.println("EditableAbstractRect:  " + fileName + " doesn't appear to be an image file");
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return;
      }
    }
  }

  /**
   * Shows an open dialog that lists directories and gif, jpg, jpeg, bmp and png files, comparing
   * extensions ignoring case. It starts in the lastchosendirectory environment setting or the
   * user's home, and returns the chosen path, or null on cancel or for a file over the size limit.
   */
  protected String selectFile()
  {
    final FileFilter fileFilter = new FileFilter()
    {
      public boolean accept(final File f)
      {
        String format = Utilities.getFileExtension(f);
        if (format != null)
        {
          format = format.toLowerCase();
        }
        if (!(f.isDirectory() || "gif".equals(format) || "jpg".equals(format) || "jpeg".equals(format)
            || "bmp".equals(format) || "png".equals(format)))
        {
          return false;
        }
        return true;
      }

      public String getDescription()
      {
        return "Файлы с рисунками";
      }
    };
    File startingPoint = new File(Environment.get("lastchosendirectory", System
        .getProperty("user.home")));

    final JFileChooser fileChooser = new JFileChooser(startingPoint);

    fileChooser.setFileFilter(fileFilter);
    fileChooser.setDialogTitle("Выберите файл с рисунком");
    final ImagePreview ip = new ImagePreview(fileChooser);
    ip.setPreferredSize(new Dimension(200, 100));
    fileChooser.setAccessory(ip);
    final int state = fileChooser.showOpenDialog(null);
    String pathToFile = FileUtils.handleResponse(fileChooser, state);
    if (pathToFile == null)
    {
      return null;
    }
    File file = new File(pathToFile);
    // Ограничение на размер файла
    if (file.exists() && file.length() > (1024 * 1024))
    {
      DefaultErrorHandler.getInstance().showError("Размер файла должен быть не более 1 Mb");
      return null;
    }
    return pathToFile;
  }

  /**
   * Create the popup menu for the component.
   */
  protected JPopupMenu createPopupMenu()
  {
    return new JPopupMenu();
  }

  /**
   * Only the property command is handled; showProperty does nothing in this class.
   */
  public void actionPerformed(ActionEvent e)
  {
    final String command = e.getActionCommand();
    if (PROPERTY_COMMAND.equals(command))
    {
      showProperty();
    }
  }

  protected void showProperty()
  {
  }

  private static final String PROPERTY_COMMAND= "property";
}
