package weldalin.map.layer;

import weldalin.map.AiMapPanel;
import weldalin.map.proj.UTMProjection;

import and.util.Utilities;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;

import java.awt.Component;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/** Слой для рисования изолиний */
public class IzoLineLayer extends OMGraphicHandlerLayer
{
  private static final long serialVersionUID= 1L;

  /**
   * Все точки в изолинии будут перейдены из координат UTM в координаты ll (в
   * радианах)
   */
  protected double[] pointsToLL (List<Point2D> izoLine)
  {
    final double[] llPoints= new double[izoLine.size () * 2];

    // Размещаем точки линии в массиве точек
    int i= 0;
    for (Point2D p : izoLine)
    {
      // UTMtoRad takes Y first, then X; the result's Y holds latitude.
      final Point2D.Double llp1= ((UTMProjection) getProjection ()).UTMtoRad (p.getY (), p.getX ());
      llPoints[i++]= llp1.getY ();
      llPoints[i++]= llp1.getX ();
    }
    return llPoints;
  }

  @Override
  public Component getGUI ()
  {
    return null;
  }

  /**
   * Дополняем точки кривыми безье.<br/>
   * В итоговом массиве точек должна быть окрестность каждой исходной точки.
   */
  protected List<Point2D> getPointList (List<? extends Point2D> src)
  {
    final boolean isPolygon= isPolygon (src);
    final float dt= .2f;
    List<Point2D> points= new ArrayList<Point2D> ();
    // Кривая Безье проходит через точки P1 и P4, но не через Р2,Р3, которые
    // являются опорными для кривой.
    Point2D prev= src.get (0);
    int i= 1;
    boolean lastPoint= false;
    while (i < src.size () - 1 && !lastPoint)
    {
      Point2D p1= src.get (i++);
      Point2D p2= src.get (i++);
      Point2D p3= null;
      // Input used up: an open line ends with its last two points as they are, while a polygon
      // closes back to its first output point.
      if (i == src.size ())
      {
        if (!isPolygon)
        {
          points.add (p1);
          points.add (p2);
          return points;
        }
        // Полигон
        i= 0;
        lastPoint= true;
        if (points.size () > 0)
        {
          p3= points.get (0);
        }
      }
      else
      {
        p3= src.get (i);
      }

      if (p3 != null)
      {
        float[] qpx= new float[]
          {
              (float) prev.getX (), (float) p1.getX (), (float) p2.getX (), (float) p3.getX ()
          };
        float[] qpy= new float[]
          {
              (float) prev.getY (), (float) p1.getY (), (float) p2.getY (), (float) p3.getY ()
          };

        // Five samples per segment (t = 0, .2, .4, .6, .8); t = 1 is left out and covered by the
        // next segment's start.
        for (float t= 0.0f; t < 1.0f; t+= dt)
        {
          Point2D.Float p= new Point2D.Float ();
          p.x= Utilities.cubicBezier (t, qpx);
          p.y= Utilities.cubicBezier (t, qpy);
          points.add (p);
        }
        prev= points.get (points.size () - 1);
      }
    }
    if (points.size () > 2)
    {
      // Добавляем последнюю точку - если это не полигон
      if (!isPolygon)
      {
        points.add (src.get (src.size () - 1));
      }
      else
      {
        // For a polygon the first sample is dropped because the closing segment already ends near
        // it.
        points.remove (0);
      }
    }

    return points;
  }

  /**
   * Проверяем полигон ли это.
   * 
   * @param izoLine контур
   * @return true - если isPolygon
   */
  protected boolean isPolygon (final List<? extends Point2D> izoLine)
  {
    final double d= izoLine.get (0).distance (izoLine.get (izoLine.size () / 2));
    final double l= izoLine.get (0).distance (izoLine.get (izoLine.size () - 1));
    if (l < d)
    {
      return true;
    }
    return false;
  }

  protected GeneralPath listToPath (List<Point2D> izoLine)
  {
    // Always closed, even for open isolines.
    GeneralPath path= new GeneralPath ();
    Point2D p= izoLine.get (0);
    path.moveTo (p.getX (), p.getY ());
    for (int i= 1; i < izoLine.size (); i++)
    {
      Point2D p1= izoLine.get (i);
      path.lineTo (p1.getX (), p1.getY ());
    }
    path.closePath ();
    return path;
  }

  public AiMapPanel getMapPanel ()
  {
    Component parent= getParent ();
    // Starts from the grandparent, so a direct parent that is an AiMapPanel is never returned.
    for (;;)
    {
      if (parent == null)
      {
        break;
      }
      parent= parent.getParent ();
      if (parent instanceof AiMapPanel)
      {
        return (AiMapPanel) parent;
      }
    }
    return null;
  }
}
