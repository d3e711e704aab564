// Stand-in for the jdbreport library's Utils: the error handler of the report engine and window helpers.
package jdbreport.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JOptionPane;

public class Utils {

	/** Shows the engine's errors; when null they go to a message box (or the console without a screen). */
	public static ErrorHandler errorHandler;

	public static void showError(Throwable e) {
		if (errorHandler != null) {
			errorHandler.showError(e);
			return;
		}
		e.printStackTrace();
		String message = e.getMessage() != null ? e.getMessage() : e.toString();
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(String message) {
		if (errorHandler != null) {
			errorHandler.showError(message);
			return;
		}
		System.err.println(message);
		if (!GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
	}

	/** Puts the window in the middle of the screen. */
	public static void screenCenter(Window window) {
		Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, 1024, 768)
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = window.getSize();
		window.setLocation(screen.x + Math.max(0, (screen.width - size.width) / 2),
				screen.y + Math.max(0, (screen.height - size.height) / 2));
	}
}
