/*
 * Import task view that asks a lazily created DataViewFactory for a panel for each data kind,
 * falling back to the superclass's panel when the factory returns null.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;

import javax.swing.Icon;
import javax.swing.JPanel;

public class NuAllDataImportView extends ImportTaskView {
  private DataViewFactory dataViewFactory;
  
  protected Icon createIcon() {return ShellResources.getInstance().getIcon("alldata.png"); }

  private DataViewFactory getDataViewFactory()
  {
    if(dataViewFactory==null)dataViewFactory=new DataViewFactory();
    return dataViewFactory;
  }

  public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
    JPanel panel=getDataViewFactory().getDataPanel(kind, data);
    if(panel!=null)return panel;
    return super.getDataPanel(kind,data);
  }
}
