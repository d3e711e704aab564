/*
 * Export task view that asks a DataViewFactory for a panel for each data kind and falls back to
 * the superclass when the factory returns null. Its task parameters copy the region codes, the
 * child-region flag and getNuCode from the shell's parameters. isAllowed returns true only when
 * TaskParams.KIND_PROG equals 1.
 */
package weldalin.shell;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ExportTaskView;

import javax.swing.Icon;
import javax.swing.JPanel;

public class NuAllDataExportView extends ExportTaskView {
  private DataViewFactory dataViewFactory;
  
  protected Icon createIcon() {return ShellResources.getInstance().getIcon("alldata.png"); }

  private DataViewFactory getDataViewFactory()
  {
    // Created on first use and reused afterwards.
    if(dataViewFactory==null)dataViewFactory=new DataViewFactory();
    return dataViewFactory;
  }

  public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
    JPanel panel=getDataViewFactory().getDataPanel(kind, data);
    if(panel!=null)return panel;
    return super.getDataPanel(kind,data);
  }
  
  public TaskParams getTaskParams(){return new TaskParams(getTaskShell().getTaskParams().getRegionCodes(),
		  getTaskShell().getTaskParams().isIncludeChildReg(),-1,-1, getTaskShell().getTaskParams().getNuCode());}
  
    public boolean isAllowed() throws WeldalinException {
		if(TaskParams.KIND_PROG==1)return true;
	return false;
    }
}
