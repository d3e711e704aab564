package weldalin.jdbreport.books;

import and.actions.BaseAction;
import and.properties.Resources;

import java.awt.event.ActionListener;

/**
 * Action whose text and icons come from ReportResources instead of the resources BaseAction uses
 * by default.
 */
public class ReportBaseAction extends BaseAction
{
  private static final long serialVersionUID = 1L;
  
  public ReportBaseAction (String name, ActionListener l)
  {
    super (name, l);
  }
  
  @Override
  public Resources getResource ()
  {
    return ReportResources.getInstance ();
  }
}
