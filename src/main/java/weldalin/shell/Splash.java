/*
 * Shows an undecorated startup window with the application logo over a progress bar, with a wait
 * cursor on both. While it is built, a background thread removes listed files and prefix-matched
 * help files under the working directory. After construction, callers set the bar's maximum, its
 * current value and the logo panel's message text.
 */
package weldalin.shell;

import weldalin.common.TaskShell;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Splash extends JWindow {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(Splash.class);
	private JPanel jContentPane = null;

	private JProgressBar jProgressBar = null;

	private String appName;
	private String version;

	private JPanel logoPanel;

	private String year;

	private TaskShell taskShell;
	
	public Splash(String appName, String version, String year) {
		super();
		this.appName = appName;
		this.version = version;
		this.year = year;			
		initialize();
	}
	
	private void initialize() {
		// The deletion thread starts before positioning and runs on its own, so it does not hold
		// up the constructor.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		setContentPane(getJContentPane());		

		runAsynchronouslyMethod(new KillClass());
		Utils.screenCenter(this);	
	}
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			logoPanel = new LogoPanel(appName, version, year);
			// Width is at least 300 and height is the logo's plus 16 pixels for the bar beneath; a
			// 250x200 logo gives a 300x216 window.
			setSize(Math.max(logoPanel.getWidth(), 300), logoPanel.getHeight() + 16);
			logoPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(logoPanel, BorderLayout.CENTER);
			jContentPane.add(getJProgressBar(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes jProgressBar	
	 * 	
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
		return jProgressBar;
	}

	/**
	 * Установка максимального значения для индикатора
	 */
	public void setProgressMaxValue(int max) {
		// The field is used directly because getJContentPane has already created the bar during
		// construction.
		jProgressBar.setMaximum(max);
	}
	
	/**
	 * Установить значение индикатора
	 */
	public void setProgressValue(int level) {
		getJProgressBar().setValue(level);
		repaint();
	}
	
	/**
	 * Установить текстовое сообщение
	 */
	public void setMessage(String message) {
		((LogoPanel)logoPanel).setMessage(message);
	}
	
	public class KillClass {
        /**
         * Entries without a star are exact paths under the working directory. A trailing star
         * marks a file-name prefix, and only that last character is stripped to form it.
         */
        private final String fileList[] = {
                "apps/export-gias.jar",
                "apps/export-nu.jar",
                "apps/import-gias.jar",
                "help/mon582*",
                "help/mon432*"
        };
        /**
         * Holds the current prefix where the anonymous filter can read it; it is set for each
         * starred entry before root.list runs.
         */
        private String mask = "";

        public void kill() {
            String path = System.getProperty("user.dir");
            File file;
            for (int i = 0; i < fileList.length; i++) {
                String filePath = fileList[i];
                if (filePath.contains("*")) {
                    String addPath = "";
	                // Splits the entry at its last slash: for help/mon582* the loop leaves addPath
	                // as help/ and filePath as mon582*. That gives the mask mon582 and the folder
	                // user.dir/help/.
	                while (filePath.contains("/")) {
		                addPath = addPath + filePath.substring(0, filePath.indexOf("/") + 1);
		                filePath = filePath.substring(filePath.indexOf("/") + 1);
	                }
                    File root = new File(path + "/" + addPath);
                    mask = filePath.substring(0, filePath.length() - 1);
                    String[] files = root.list(new FilenameFilter() {
                        public boolean accept(File path, String name) {
                            // Names are lower-cased before comparison, so MON582.TXT also matches;
                            // the mask itself is used as written.
                            String sname = name.toLowerCase();
                            return sname.startsWith(mask);
                        }
                    });
                    // list returns null when the folder is missing or cannot be read, and then the
                    // entry is skipped.
                    if (files != null) {
                            for (int j = 0; j < files.length; j++) {
                            file = new File(path + "/" + addPath + "/" + files[j]);
                                if (file.exists()) {
                                    // The result of delete is not checked, so a file that cannot
                                    // be removed is passed over silently.
                                    file.delete();
                                }
                        }
                    }
                } else {
                    file = new File(path + "/" + filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

	/**
	 * Runs kill on a new thread, so deletion overlaps the rest of startup and anything thrown
	 * there never reaches the constructor.
	 */
	void runAsynchronouslyMethod(final KillClass killer) {
	    final Runnable task = new Runnable() {
	        public void run() {
	            killer.kill();
	        }
	    };
	    new Thread(task).start();
	}

}
