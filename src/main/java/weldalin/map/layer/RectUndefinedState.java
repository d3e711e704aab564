package weldalin.map.layer;

import com.bbn.openmap.omGraphics.GrabPoint;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.editable.GraphicUndefinedState;

import java.awt.event.MouseEvent;

/**
 * First click creates a zero-size rectangle whose SE corner follows the drag.
 */
public class RectUndefinedState extends GraphicUndefinedState
{
  public RectUndefinedState (EditableAbstractRect eomp)
  {
    super (eomp);
  }

  public boolean mousePressed (MouseEvent e)
  {
    // Let's start out with a very small Rect
    graphic.getGrabPoint (EditableAbstractRect.NW_POINT_INDEX).set (e.getX (), e.getY ());

    GrabPoint gb= graphic.getGrabPoint (EditableAbstractRect.SE_POINT_INDEX);
    gb.set (e.getX (), e.getY ());

    // Call this so we can tell if we have to wait.
    graphic.setMovingPoint (gb);

    if (graphic.getGraphic ().getRenderType () == OMGraphic.RENDERTYPE_OFFSET)
    {
      // In offset mode the offset point must be placed before editing starts.
      graphic.getStateMachine ().setOffsetNeeded (true);
    }

    // Ready to go on the next action...
    graphic.getStateMachine ().setEdit ();

    return getMapMouseListenerResponse ();
  }
}
