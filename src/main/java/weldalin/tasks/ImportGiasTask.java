package weldalin.tasks;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.view.ImportTaskView;

import java.beans.PropertyChangeEvent;

import javax.swing.Icon;

public class ImportGiasTask extends ImportTaskView {
    private String fileName;
    private int kind;
    private int typeImp;

    public ImportGiasTask(int kind) {
        // Import type defaults to 0.
        this(kind, 0);
    }
    
    public ImportGiasTask(int kind, int typeImp)  {
        this.kind = kind;
        this.typeImp = typeImp;
    }
    
    /**
     * No icon for this task.
     * @return null
     */
    protected Icon createIcon() 
    {
        // No icon for this task
        return null;
    }

    /**
     * No panel for this task.
     * @return null
     */
    protected Object createPanel() 
    {
        // Нет панели
        return null;
    }
    
    @Override
    public void setFile(String fileName) {
        this.fileName = fileName;
    }
    
    public String getFile() {
        return fileName;
    }
        
     /**
     * Show a import view.
     * @throws WeldalinException an error while showing the view
     */
    public void showView() throws WeldalinException
    {
		// The import is native, so on non-Windows systems it fails with a user message before the
		// native call.
		if (!TaskParams.isWindows) {
			throw new UserException("Не загружена библиотека j2d.dll");
		}

        try {
            ImportItemTask.showImport(getFile(), kind, typeImp);
            // The shell is told through an "importData" event that data has changed, so views can
            // refresh.
            getTaskShell().propertyChange(new PropertyChangeEvent(this, "importData", null, 1));
        } catch(Throwable th) {
            // Every Throwable, native link errors included, reaches the caller as an
            // WeldalinException.
            throw new WeldalinException(th);
        }
     }

    public void showView(int mode) throws WeldalinException
    {            
        showView();
    }
}
