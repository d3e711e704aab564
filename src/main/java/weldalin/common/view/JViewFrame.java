/*
 * Shows a TaskPanel in a top-level JFrame with the view's icon, the panel's title and menu bar,
 * and saved bounds that include the maximized state. initialize uses the given panel or else the
 * view's panel. Closing runs canClose, where the panel can veto, notify the view and save its
 * properties, and then exitForm, which stores the bounds and hides the panel. getKlass and
 * closeKlass add optional blocking through a hidden modal dialog, and the close action disposes
 * the frame itself only when no such dialog was created.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.IWindowConfig;
import weldalin.common.TaskView;
import weldalin.common.WindowConfig;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class JViewFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    
    private TaskView view;
    private TaskPanel taskPanel;
    private JDialog modal;
    
    public JViewFrame(TaskView view) {
        // A null panel makes initialize take the panel from view.getPanel().
        this(view, null);
    }

    public JViewFrame(TaskView view, TaskPanel panel) {
            super();
            this.view = view;
            this.taskPanel = panel;
            initialize();
    }

    protected void initialize(){
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Only an ImageIcon yields an Image; any other Icon leaves the default frame icon.
            if (view.getIcon() != null && (view.getIcon() instanceof ImageIcon))
                setIconImage(((ImageIcon)view.getIcon()).getImage());

            if (taskPanel == null)
                taskPanel = (TaskPanel)getView().getPanel();
            setContentPane(taskPanel);
            setTitle(taskPanel.getTitle());

            taskPanel.setCloseAction(createCloseAction());
            
            JMenuBar menuBar = getTaskPanel().getJMenuBar();
            if (menuBar != null) {
                setJMenuBar(menuBar);
            }
            readWindowPos();

            addWindowListener(new WindowAdapter(){
                    public void windowClosing(WindowEvent evt){
                            if (canClose()) exitForm();
                    }
            });
    }

    protected Action createCloseAction(){
            return new EcosafeBaseAction("close"){
            	private static final long serialVersionUID = 1L;
                    public void actionPerformed(ActionEvent e){
                            if (canClose()){
                                exitForm();
                                // modal is non-null only after getKlass; in that case exitForm has
                                // already disposed the modal dialog, and this frame is not
                                // disposed here.
                                if (modal == null) dispose();
                            }
                    }
            };
    }        

    public void getKlass(){
        setVisible(true);
        // an invisible off-screen modal dialog blocks the caller until it is closed
        modal = new JDialog();
        modal.setModal(true);
        modal.setBounds(-1000,-1000,0,0);
        modal.setVisible(true);
    }
        
    public void closeKlass(){
        // Hides the panel, not the frame, and releases a caller blocked in getKlass.
        taskPanel.setVisible(false);
        if (modal != null){
            modal.setVisible(false);
            modal.dispose();
        }
    }
    
    public TaskPanel getTaskPanel(){
            if (getContentPane() instanceof TaskPanel)
                    return (TaskPanel)getContentPane();
            return null;
    }

    public boolean canClose(){
        TaskPanel taskPanel = getTaskPanel();
        // Unlike JViewDialog, a frame with no TaskPanel content may close.
        if (taskPanel != null){
	        if (!taskPanel.canClose()){
	            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	            return false;
	        }
            taskPanel.getTaskView().panelClosed(taskPanel);
            taskPanel.saveProperties();
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        return true;
    }

    private void writeWindowPos(){
        IWindowConfig wc = new WindowConfig(getWindowId());
        // Stores 1 only when the frame is maximized in both directions and 0 otherwise;
        // readWindowPos maps 1 back to MAXIMIZED_BOTH.
        int state = 0; if ((getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH) state = 1; 
        wc.setWindowPos(state,getX(),getY(),getWidth(),getHeight());
        getView().getTaskShell().setProperty(wc.getName(), wc);
    }

    protected String getWindowId(){
        // The key depends on the content pane, so it matches the saved entry only while the
        // TaskPanel is installed. For that reason exitForm writes the position first.
        return getContentPane().getClass().getName();
    }

    private void readWindowPos(){
        IWindowConfig wc = (IWindowConfig)getView().getTaskShell().getProperty(getWindowId());
        if (wc != null){
	        setBounds(wc.getWindowBounds());
	        if (wc.getWindowState() == 1) setExtendedState(MAXIMIZED_BOTH);
        } else {
            // With no saved entry, the frame opens at 800x580, centred on the screen.
            setSize(800,580);
            and.swing.Utils.screenCenter(this);
        }
    }
            
    public TaskView getView() {
            return view;
    }

    protected Font getDefaultFont(){
        return ShellConsts.DEFAULT_FONT;
    }
    
    public void exitForm(){
            // Does not dispose the frame. The window button relies on the DISPOSE_ON_CLOSE set by
            // canClose, and the close action disposes it when no modal dialog exists.
            try{
                writeWindowPos();
                TaskPanel taskPanel = getTaskPanel();
                if (taskPanel != null) taskPanel.setVisible(false);
                if (modal != null){
                    modal.setVisible(false);
                    modal.dispose();
                }
            }catch(Exception e){e.printStackTrace();}
    }

    public void dispose(){
            setContentPane(new JPanel());
            // Both references to the panel are dropped, so getTaskPanel returns null afterwards.
            taskPanel = null;
            super.dispose();
    }
    
}
