/*
 * Hosts a ShellPanel as the main window, taking its title, menu bar and saved position from it,
 * and lets the panel veto closing. On closing, canClose switches the close operation before the
 * frame applies it, and the setDefaultCloseOperation override remembers the last real operation so
 * it can be restored.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskShell;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class ShellFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** Действие при закрытии приложения по умолчанию */
	private int defaultOnClose = WindowConstants.HIDE_ON_CLOSE;

	private ShellPanel shellPanel;

	public ShellFrame(Startup service, String title) {
		this(service, title, null);
	}

	public ShellFrame(Startup service, String title, StartupConfig sc) {
		// createShellPanel is called from the constructor, so an override runs before a subclass's
		// own field initializers.
		this.shellPanel = createShellPanel(service, title, sc);
		initialize();
	}

	protected ShellPanel createShellPanel(Startup service, String title, StartupConfig sc) {
		return new ShellPanel(this, service, title, sc);
	}

	public ShellPanel getShellPanel() {
		return shellPanel;
	}

	public TaskShell getTaskShell() {
		return shellPanel;
	}

	protected void initialize() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setTitle(shellPanel.getDefaultTitle());
		setJMenuBar(shellPanel.createMenuBar());
		setContentPane(shellPanel);
		// Errors from readWindowPos are printed and not rethrown, so the frame still gets its
		// close listener.
		try {
			getShellPanel().readWindowPos();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent evt) {
				if (canClose()) {
					shellPanel.exitForm();
				}
			}
		});
	}

	protected boolean canClose() {
		boolean result = shellPanel.canClose();

		// JFrame runs window listeners before applying the close operation, so the value set here
		// decides the close in progress.
		if (!result) {
			// программа сообщила, что она занята
			// поэтому игнорируем попытку закрыть ее
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		} else {
			setDefaultCloseOperation(defaultOnClose);
		}
		return result;
	}

	/**
	 * Переопределение метода для запоминания действия при закрытии по умолчанию
	 */
	@Override
	public void setDefaultCloseOperation(int operation) {
		super.setDefaultCloseOperation(operation);
		// DO_NOTHING_ON_CLOSE is never remembered: after initialize sets DISPOSE_ON_CLOSE, a veto
		// switches to DO_NOTHING_ON_CLOSE and a later allowed close restores DISPOSE_ON_CLOSE.
		if (operation != WindowConstants.DO_NOTHING_ON_CLOSE) {
			defaultOnClose = operation;
		}
	}

	public void showError(Throwable e) {
		getShellPanel().showError(e);
	}

	public void showError(String s) {
		getShellPanel().showError(s);
	}

}
