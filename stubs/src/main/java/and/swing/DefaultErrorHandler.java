// Stand-in for the and library's Swing component DefaultErrorHandler: logs an error and shows its message in a dialog.
package and.swing;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DefaultErrorHandler {

	private static final Logger LOG = Logger.getLogger(DefaultErrorHandler.class.getName());

	private static DefaultErrorHandler instance;

	protected DefaultErrorHandler() {
	}

	public static synchronized DefaultErrorHandler getInstance() {
		if (instance == null) {
			instance = new DefaultErrorHandler();
		}
		return instance;
	}

	/** Logs the exception with its stack and shows its message. */
	public void showError(Throwable e) {
		LOG.log(Level.SEVERE, String.valueOf(e), e);
		show(messageOf(e));
	}

	/** Logs the message and shows it. */
	public void showError(String message) {
		LOG.severe(message);
		show(message);
	}

	/** The message of the exception, or of its first cause that has one, or its class name. */
	static String messageOf(Throwable e) {
		if (e == null) {
			return "";
		}
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t.getMessage() != null && t.getMessage().trim().length() > 0) {
				return t.getMessage();
			}
			if (t.getCause() == t) {
				break;
			}
		}
		return e.getClass().getName();
	}

	private void show(final String message) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				JOptionPane.showMessageDialog(owner, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
