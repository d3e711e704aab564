/*
 * Puts another window's content or a TaskView's panel into a JFrame that can block its caller
 * until it closes. A constructor records the source window; for a JDialog it also copies the
 * content pane, title, size and location through setPanel. getKlass shows the frame and then opens
 * an off-screen modal dialog whose setVisible call blocks. Closing through the window button or
 * the close action runs canClose and then exitForm, which hides the source window and disposes
 * that dialog so getKlass returns. dispose swaps in an empty panel and drops the source window
 * reference.
 */
package weldalin.common.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.common.TaskView;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Frame that takes over the content of another window and can be shown
 * modally by means of a hidden modal dialog.
 */
public class JModalFrame extends JFrame {
        
	private static final long serialVersionUID = 1L;
	/**
	 * wnd is null after the no-argument constructor, and exitForm skips it then. modal stays null
	 * until getKlass runs.
	 */
	private Window wnd;        
        private JDialog modal;
        private TaskView view;

        public JModalFrame(){
                super();
                initialize();
        }

        public JModalFrame(JFrame frame){
                super();
                this.wnd = frame;
                initialize();
        }

        public JModalFrame(Dialog frame){
                super();
                this.wnd = frame;
                initialize();
        }

        public JModalFrame(JDialog dlg){
                super();
                this.wnd = dlg;
                setPanel(dlg);
                initialize();
        }

	public Window getWindow() {
		return wnd;
	}

	/**
	 * The two checks are independent, so a window that is neither a JDialog nor a JFrame leaves
	 * this frame unchanged. An AWT component has one parent, so the pane moves out of the source
	 * window rather than being shared.
	 */
	public void setPanel(Window wnd){
                if (wnd instanceof JDialog){
                        JDialog dlg = (JDialog)wnd;
                        setContentPane(dlg.getContentPane());
                        setTitle(dlg.getTitle());
                        setSize(dlg.getSize());
                        setLocation(dlg.getLocation());
                } 
                
                if (wnd instanceof JFrame){
                        JFrame dlg = (JFrame)wnd;
                        setContentPane(dlg.getContentPane());
                        setTitle(dlg.getTitle());
                        setSize(dlg.getSize());
                        setLocation(dlg.getLocation());
                } 
        }       

        public void setTaskView(TaskView view){
                this.view = view;                
                // getPanel must return a Container, or this cast throws ClassCastException.
                setContentPane((Container)view.getPanel());
                setTitle(view.getTitle());
        }
        
        protected void initialize(){
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                
                addWindowListener(new WindowAdapter(){
                        // Window listeners run before the default close operation, so
                        // DISPOSE_ON_CLOSE disposes the frame after this handler.
                        public void windowClosing(WindowEvent evt){
                                if (canClose()) exitForm();
                        }
                });
        }
        
        protected Action createCloseAction(){
                return new EcosafeBaseAction("close"){
 				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e){
                                        if (canClose()) exitForm();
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
                // Hides this frame and releases a caller blocked in getKlass. If getKlass never
                // ran, only the frame is hidden.
                setVisible(false);
                if (modal != null){
                        modal.setVisible(false);
                        modal.dispose();
                }
        }

        public boolean canClose(){
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                return true;
        }

        protected String getWindowId(){
                return getContentPane().getClass().getName();
        }
        
        protected Font getDefaultFont(){
                return ShellConsts.DEFAULT_FONT;
        }
        
        public void exitForm(){
                // Hides the source window rather than this frame. Exceptions are printed so that
                // closing continues.
                try{
                        if (wnd != null) wnd.setVisible(false);
                        if (modal != null){
                                modal.setVisible(false);
                                modal.dispose();
                        }
                }catch(Exception e){e.printStackTrace();}
        }

        public void dispose(){
                setContentPane(new JPanel());
                // Clearing wnd leaves the disposed frame with no reference to the source window.
                wnd = null;                
                super.dispose();
        }
} // class JModalFrame
