// Stand-in for the jdbreport library's GraphicUtil: the screen's scale against 96 dpi.
package jdbreport.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class GraphicUtil {

	public static double getScreenScaleX() {
		if (GraphicsEnvironment.isHeadless())
			return 1.0;
		try {
			double k = Toolkit.getDefaultToolkit().getScreenResolution() / 96.0;
			return k > 0 ? k : 1.0;
		} catch (Exception e) {
			return 1.0;
		}
	}

	public static double getScreenScaleY() {
		return getScreenScaleX();
	}
}
