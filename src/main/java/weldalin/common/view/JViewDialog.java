/*
 * Shows a TaskPanel in a modal JDialog owned by a frame or a dialog. Every constructor ends in
 * initialize, which installs the panel as the content pane, sizes the dialog and wires the panel's
 * close action and menu bar. It then restores saved bounds from the task shell, keyed by
 * getWindowId. Closing through the window button or the close action asks canClose, where the
 * panel can veto; if it agrees, exitForm stores the bounds, removes the view from the shell and
 * disposes the dialog.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.IWindowConfig;
import weldalin.common.TaskView;
import weldalin.common.WindowConfig;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Modal Dialog, used for view implementations, inheritants of TaskPanel
 */

public class JViewDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private TaskView view;

	public JViewDialog(Frame owner, TaskView view) {
	    // The second argument makes the dialog modal. view is set before initialize because
	    // getView is used there.
	    super(owner,true);
            this.view = view;
            initialize((TaskPanel)getView().getPanel());
	}
        
        public JViewDialog(Dialog owner, TaskView view) {
            super(owner,true);
            this.view = view;
            initialize((TaskPanel)getView().getPanel());
        }

	public JViewDialog(TaskView view) {
            // The shell's window must be a Frame, or this cast throws ClassCastException.
            this((Frame)view.getTaskShell().getWindow(), view);
	}

	public JViewDialog(Frame owner, TaskPanel panel) {
	    super(owner,true);
            this.view = panel.getTaskView();
            initialize(panel);
	}
        
        public JViewDialog(Dialog owner, TaskPanel panel) {
            super(owner, true);
            this.view = panel.getTaskView();
            initialize(panel);
        }

	protected void initialize(TaskPanel panel){
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setContentPane(panel);
            setTitle(panel.getTitle());

            Dimension size = panel.getSize();
            // A panel that has not been laid out can report zero size. If either dimension is
            // zero, 800x600 is used, so 640x0 becomes 800x600.
            if ((size.getHeight() == 0.0D) || (size.getWidth() == 0.0D))
                    size = new Dimension(800,600);
            setSize(size);

            panel.setCloseAction(createCloseAction());
            
            // getTaskPanel reads the content pane set above, so it returns this panel.
            JMenuBar menuBar = getTaskPanel().getJMenuBar();
            if (menuBar != null) {
                setJMenuBar(menuBar);
            }
            try {
                    // Saved bounds override the size chosen above; with no saved entry the dialog
                    // is centred at that size. Errors are printed so the dialog still opens.
                    readWindowPos();
            } catch (NumberFormatException e) {
                    e.printStackTrace();
            } catch (RemoteException e) {
                    e.printStackTrace();
            }

            addWindowListener(new WindowAdapter(){
                public void windowClosed(WindowEvent e)
                {
                }

                public void windowClosing(WindowEvent evt){
                        if (canClose()) exitForm();
                }
            });
	}

        public TaskPanel getTaskPanel(){
                if (getContentPane() instanceof TaskPanel)
                        return (TaskPanel)getContentPane();
                return null;
        }
        
        public boolean canClose(){
                TaskPanel taskPanel = getTaskPanel();
                if (taskPanel == null){
                    // The close operation is set before returning because the default close
                    // operation runs after windowClosing. DO_NOTHING_ON_CLOSE therefore keeps a
                    // vetoed dialog open.
                    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                    return false;
                }
                
                if ((taskPanel != null) && (!taskPanel.canClose())){
                    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);                     
                    return false;
                }
                
                // Runs only after the panel agrees to close: first the view is notified, then the
                // panel's properties are saved.
                taskPanel.getTaskView().panelClosed(taskPanel);
                taskPanel.saveProperties();
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                return true;
        }

        private void writeWindowPos(){
                IWindowConfig wc = new WindowConfig(getWindowId());
                // The state is always stored as 0, so no maximized state is recorded for dialogs.
                int state = 0;
                wc.setWindowPos(state,getX(),getY(),getWidth(),getHeight());
                getView().getTaskShell().setProperty(wc.getName(), wc);
        }
        
        protected String getWindowId(){
                // The key is the panel class name with the task name appended, or with nothing
                // appended when there is no controller, so class a.B with task "T" gives "a.BT".
                // readWindowPos and writeWindowPos build the same key, so bounds round-trip.
                if (getTaskPanel() != null) 
                    return getTaskPanel().getClass().getName() + (getView().getTaskController() != null ? getView().getTaskController().getTaskName():"");
                return getClass().getName() + (getView().getTaskController() != null ? getView().getTaskController().getTaskName():"");
        }
        
        private void readWindowPos() throws NumberFormatException, RemoteException{
                IWindowConfig wc = (IWindowConfig)getView().getTaskShell().getProperty(getWindowId());
                if (wc != null){
                        setBounds(wc.getWindowBounds());
                } else {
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
                try{
                        // Must come before dispose, which replaces the content pane and would
                        // change the key that getWindowId builds.
                        writeWindowPos();
                        getView().getTaskShell().removeView(getView(), 6);
                        dispose();
                }catch(Exception e){e.printStackTrace();}
        }
        
        protected Action createCloseAction(){
            return new EcosafeBaseAction("close"){
            	private static final long serialVersionUID = 1L;
                public void actionPerformed(ActionEvent e){
                    if (canClose()) exitForm();
                }
            };
	}        

        public void dispose(){
                // After this, getTaskPanel returns null because the content pane is a plain
                // JPanel.
                setContentPane(new JPanel());
                super.dispose();
        }
} // class JViewDialog
