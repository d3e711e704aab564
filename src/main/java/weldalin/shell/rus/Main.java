/*
 * Starts the "Русь" desktop shell. Main supplies AbstractMain with the ini, log and config file
 * names, the icon, the splash, the data kind and the RusFrame to open. The static main method sets
 * the shared configuration file name and then calls run on a new thread. It also keeps a running
 * flag, which is set before the thread starts and cleared if run throws.
 */
package weldalin.shell.rus;

import weldalin.common.TaskParams;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;
import weldalin.shell.AbstractMain;
import weldalin.shell.Splash;

import java.awt.Image;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends AbstractMain
{
	private static final Logger log = LoggerFactory.getLogger(Main.class);
		
	// Имя ini-файла
	@Override
	protected String getIniFileName() {
		// The ini file is looked up under TaskParams.APP_PATH, for example APP_PATH + "/rus.ini",
		// while the log name is returned without a directory.
		return TaskParams.APP_PATH + "/" + RusFrame.INI_FILE;
	}

    // Иконка для оконного приложения (shell)
    @Override
    protected Image getAppIcon() {
        return new ImageIcon(RusFrame.class.getResource("/weldalin/shell/resources/rus.png")).getImage();
    }

    // Имя log-файла
    @Override
    protected String getLogFileName() {
        return RusFrame.LOG_FILE;
    }

    //  Создаёт фрейм
    @Override
    protected JFrame createFrame(Startup service, StartupConfig sc) {
        return new RusFrame(service, sc);
    }

    //  К какому вложению данных относится приложение
    @Override
    protected int getKind() {
        return 1;
    }

    // Сплэш окно при загрузке приложения
    @Override
    protected Splash createSplash() {
        return new Splash(
            RusFrame.APPNAME,
            "8.9",
            "2026"
        );
    }
	
    /**
     * The main program for Running Forms.
     */
    public static void main(final String[] args) throws Exception
    {
System.out.println("Start params=" + Arrays.toString(args) );    	
        // Делаем всё, что можно до запуска сеанса.
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    try {
                        Main main = new Main();
                        StartupConfig.CONF_FILE = RusFrame.CONF_FILE;
                        // Any Throwable from startup, errors included, is swallowed here; the only
                        // trace it leaves is running becoming false.
                        main.run(args);
                    } catch (Throwable e) {
                        // Дополнительные действия при фатальной ошибке
                        running = false;
                    }
                }
            };
            // The flag is set before start, so it is already true by the time the new thread could
            // clear it.
            running = true;
            new Thread(runnable).start();

    }

	@Override
	protected Logger getLogger() {
		return log;
	}
}
