/*
 * Export task in the tasks tree. When the selected nature user has child entries, it opens a
 * JViewFrame whose panel is a NuListExportPanel; otherwise it passes the title, block, user code,
 * region code and year to the native showExport. The native methods come from the j2d library,
 * which the static initializer loads only on Windows. The block number and byReg flag come from
 * the controller, which must be an ExportItemController.
 */
package weldalin.tasks;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.NuListExportPanel;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.gias.RusData;
import weldalin.gias.RusPackage;
import weldalin.gias.tree.ExportItemController;

import and.swing.DefaultErrorHandler;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JPanel;

public class ExportItemTask extends AbstractTaskView
{
	private JPanel mainPanel;
	private SelectController selectController;
	
	public static native String exportData(int block, String nu, String reg, int year, int type, int kind, boolean doTag);
	public native void showExport(String title, int block, String nu, String reg, int year, int kind);

	static
	{
	    try {
	        // On other systems the library is not loaded, so calls to the native methods fail with
	        // UnsatisfiedLinkError. A load failure is printed and shown, but it does not stop the
	        // class from loading.
	        if(TaskParams.isWindows)
	            System.loadLibrary("j2d");
	    }
	    catch(Throwable e)
	    {
	        e.printStackTrace();
	        DefaultErrorHandler.getInstance().showError("Не удается загрузить библиотеку - j2d.dll");
	    }
	}
	

	protected Icon createIcon()
	{
		return null;
	}
	
	private NuListExportPanel exportTask = null;

	@Override
	protected JPanel createPanel() {
		// The panel is created once and reused until showExportView clears it.
		if( exportTask == null )
			exportTask = new NuListExportPanel(this.getTaskShell(), this);
		return exportTask;
    }
	
	private RusPackage exportData(int block) {
		TaskParams params = getTaskShell().getTaskParams();
		
		String nu = params.getNuCode();
		if (nu == null)
			nu = "";
		
		String reg = params.getRegionCode();
		if (reg == null)
			reg = "";
				
		String fileName = exportData(block, nu, reg, params.getYear(), 0, TaskParams.KIND_PROG, true);
		if (fileName != null && fileName.length() > 0) {
			File file = new File(fileName);
			if (file.exists()) {
				RusData data = new RusData(nu, file, "");
				return new RusPackage(data);
			}
		}
		return null;
	}
	
	public int getBlock() {
		return ((ExportItemController) getTaskController()).getBlock();
	}
	
	private boolean byReg() {
		return ((ExportItemController) getTaskController()).byReg();
	}
	
	public void showView() throws WeldalinException
	{
		TaskParams params = getTaskShell().getTaskParams();
		
		String nu = params.getNuCode();
		// Null codes become empty strings before they reach the native call.
		if (nu == null)
			nu = "";
		
		String reg = params.getRegionCode();
		if (reg == null)
			reg = "";
		
		if (getTaskShell().getNatureUser() != null && getTaskShell().getNatureUser().isExistsChilds())
			showExportView();
		else
			showExport(getTitle(), getBlock(), nu, reg, params.getYear(), TaskParams.KIND_PROG);
	}
	
	private void showExportView()
	{
		// Clearing the cached panel makes the next createPanel call build a fresh
		// NuListExportPanel.
		exportTask = null;
		exportFrame = new JViewFrame(this); 
		exportFrame.setVisible(true);
	}
	
	private JViewFrame exportFrame;
	
	public void showView(int mode) throws WeldalinException
	{
		showView();
	}
	
	@Override
	public boolean isAllowed() {
		// When byReg is set, the task is offered only if no nature user is selected; otherwise
		// only if one is selected.
		if (byReg()) {
			return getTaskShell().getNatureUser() == null;
		} else {
			return getTaskShell().getNatureUser() != null;
		}
	}
}
