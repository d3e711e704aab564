/*
 * Selected state for an EditableAbstractRect. Mouse presses go to OpenMap's selected-state
 * handling unchanged, while mouse movement only changes the cursor: the edit cursor with a hint
 * message over a grab point, and the default cursor elsewhere.
 */
package weldalin.map.layer;

import com.bbn.openmap.omGraphics.GrabPoint;
import com.bbn.openmap.omGraphics.editable.EOMGCursors;
import com.bbn.openmap.omGraphics.editable.GraphicSelectedState;

import java.awt.event.MouseEvent;

/** Прямоугольное изоображение выбрано. */
public class RectSelectedState extends GraphicSelectedState
{
  public RectSelectedState (EditableAbstractRect eomr)
  {
    super (eomr);
  }

  @Override
  public boolean mousePressed (MouseEvent e)
  {
    return super.mousePressed (e);
  }

  @Override
  public boolean mouseMoved (MouseEvent e)
  {
    GrabPoint mp= graphic.getMovingPoint (e);
    if (mp == null)
    {
      graphic.fireEvent (EOMGCursors.DEFAULT, "");
    }
    else
    {
      graphic.fireEvent (EOMGCursors.EDIT, "Щелкните для изменения размера и перемещения.");
    }
    return false;
  }
}
