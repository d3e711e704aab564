package weldalin.map.layer;

import com.bbn.openmap.layer.util.stateMachine.State;
import com.bbn.openmap.omGraphics.editable.EOMGStateMachine;

public class RectStateMachine extends EOMGStateMachine
{
  /**
   * Construct the state machine.
   * 
   * @param eomr the graphic using this state machine.
   */
  public RectStateMachine (EditableAbstractRect eomr)
  {
    super (eomr);
  }

  /**
   * Replaces the standard undefined, selected and set-offset states, at the slots given by the
   * base machine, with rectangle-specific ones.
   */
  protected State[] init ()
  {
    State[] states= super.init ();
    // undefined, selected and set-offset states
    states[0]= new RectUndefinedState ((EditableAbstractRect) graphic);
    states[2]= new RectSelectedState ((EditableAbstractRect) graphic);
    states[4]= new RectSetOffsetState ((EditableAbstractRect) graphic);
    return states;
  }

}
