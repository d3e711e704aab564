/*
 * Main window of the "Русь" shell. It holds the application name and file-name constants and
 * builds a private inner RusShellPanel, which reports those constants and the tree task controller
 * class to AbstractGiasShellPanel.
 */
package weldalin.shell.rus;

import weldalin.common.view.ShellFrame;
import weldalin.common.view.ShellPanel;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;
import weldalin.gias.tree.request.RusTreeTaskController;
import weldalin.shell.AbstractGiasShellPanel;

import java.awt.Window;

public class RusFrame extends ShellFrame
{
	private static final long serialVersionUID = 1L;
    public static final String APPNAME = "Пакет прикладных программ в области промышленной, пожарной, эксплуатационной, энергетической, экологической безопасности ПК \"Русь\"";
    public static final String TITLE = "Русь";
    /** Имя ini-файла */
    static final String INI_FILE = "rus.ini";
    /** Имя log-файла */
    public static final String LOG_FILE = "rus.out";
    /** Имя конфигурационного файла */
	public static final String CONF_FILE = "rus.conf";

	public RusFrame(Startup service, StartupConfig sc)
	{
		// A trailing ".0" is dropped from the version, so "9.0" would give the title "Русь 9";
		// "8.9" does not match and stays "Русь 8.9".
		super(service, "Русь " + ("8.9".endsWith(".0") ? "8.9".substring(0, "8.9".length() - 2) : "8.9"), sc);
	}
	
    protected ShellPanel createShellPanel(Startup service, String title, StartupConfig sc) {
	    // The frame passes itself as the owner window of the panel it creates.
	    return new RusShellPanel(this, service, title, sc);
    }

    /**
     * Панель оболочки приложения.
     */
    private class RusShellPanel extends AbstractGiasShellPanel
    {
		private static final long serialVersionUID = 1L;

		public RusShellPanel(Window owner, Startup service, String title, StartupConfig sc)
		{
			super(owner, service, title, sc);
		}
		
        @Override
        public String getApplicationName()
        {
            return RusFrame.APPNAME;
        }
        
        public String getApplicationRegNo()
        {
            return "0000";
        }
        
        public String getConfFileName() {
            return RusFrame.CONF_FILE;
        }
        
        public String getLogFileName() {
            return RusFrame.LOG_FILE;
        }
        
        @Override
        public String getIniFile() {
            return RusFrame.INI_FILE;
        }

		@Override
		protected String getGiasTaskName() {
	        // The controller is named by its fully qualified class name as a string, not passed as
	        // an instance.
	        return RusTreeTaskController.class.getName();
		}
    }

}
