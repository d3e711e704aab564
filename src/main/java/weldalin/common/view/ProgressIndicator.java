/*
 * Shows a ProgressWindow with a message and hides it on request. The window is created on the
 * event dispatch thread and made visible in a later event; hideProgress hides it and drops the
 * reference.
 */
package weldalin.common.view;

import weldalin.common.dao.ProgressObject;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class ProgressIndicator implements ProgressObject {
	private String message;
	ProgressWindow window;
	public void hideProgress() {
		if(window != null) {
			window.setVisible(false);
			window = null;
		}
	}

	public void showProgress(String message) {
		this.message = message;
		Runnable t = new Runnable() {
			public void run() {
				window = new ProgressWindow((Frame)null, ProgressIndicator.this.message);
				final ProgressWindow w = window;
				// Shown in a later event so the caller is not held while the modal window is open.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// If hideProgress has run in between, window no longer equals w and this
						// window is never shown.
						if(window == w) {
							w.setVisible(true);
						}
					}
				});
			}
		};
		try {
			// Blocks until the window exists; called from the event dispatch thread, invokeAndWait
			// throws an Error.
			SwingUtilities.invokeAndWait(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
