package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.NatureUser;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.BorderLayout;

/**
 * 生態資訊資料的任務處理單一視窗內容，
 * 它是讓 <code>NuDataPanel</code> 能在任務面板內部顯示的函式類別。
 * 
 * 產生生態系統資訊檢視類別
 * @see NuDataPanel
 * @see NuDataTask
 */
public class NuDataTaskPanel extends TaskPanel {
    
    private static final long serialVersionUID = 1L;
    private NuDataPanel dataPanel;

    
    public NuDataTaskPanel(TaskView taskView) {
        super(taskView);
        initComponents();
    }


    private void initComponents() {
        setLayout(new BorderLayout());
        // The data panel works in the task's shell (its controllers, parameters, errors and
        // reports) and starts out with the shell's current nature user.
        dataPanel = new NuDataPanel(getTaskView().getTaskShell(),
                getTaskView().getTaskShell().getNatureUserExt());
        add(dataPanel, BorderLayout.CENTER);
    }

    /**
     * Changing the user here also changes the key that NuDataTask uses when the panel closes.
     */
    public void setNatureUser(NatureUser nu){
        dataPanel.setNatureUser(nu);
    }

    @Override
    public NatureUser getNatureUser() {
        return dataPanel.getNatureUser();
    }
    
    
}
