/*
 * Edit state for a rectangle that still needs its offset point. When the mouse is released, it
 * moves the offset grab point there and marks the shape as selected.
 */
package weldalin.map.layer;

import com.bbn.openmap.omGraphics.GrabPoint;
import com.bbn.openmap.omGraphics.OffsetGrabPoint;
import com.bbn.openmap.omGraphics.editable.GraphicSetOffsetState;

import java.awt.event.MouseEvent;

/** Прямоугольник со смещением: точка смещения ставится мышью, после чего он выбран. */
public class RectSetOffsetState extends GraphicSetOffsetState
{
  public RectSetOffsetState (EditableAbstractRect eomr)
  {
    super (eomr);
  }

  @Override
  public boolean mouseReleased (MouseEvent e)
  {
    // Only an OffsetGrabPoint is moved to the mouse position and has its offsets updated. Any
    // other grab point is left unchanged.
    GrabPoint gpo= graphic.getGrabPoint (EditableAbstractRect.OFFSET_POINT_INDEX);
    if (gpo instanceof OffsetGrabPoint)
    {
      ((OffsetGrabPoint) gpo).set (e.getX (), e.getY ());
      ((OffsetGrabPoint) gpo).updateOffsets ();
    }
    // Clears the offset flag before selecting, so the state machine stops asking for an offset
    // point.
    graphic.getStateMachine ().setOffsetNeeded (false);
    graphic.getStateMachine ().setSelected ();
    graphic.redraw (e);
    return getMapMouseListenerResponse ();
  }
}
