// Stand-in for the and library's Resources: icons and strings of a module, as BaseAction reads them.
package and.properties;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.Icon;

public interface Resources {

	/** The icon file of the module's resource folder. */
	Icon getIcon(String fileName);

	/** The module's resource bundle. */
	ResourceBundle getResourceBungle();

	/** The image file of the module's resource folder; by default drawn from its icon. */
	default BufferedImage getImage(String fileName) {
		Icon icon = getIcon(fileName);
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return image;
	}

	/** A string of the module's resource bundle. */
	String getString(String name);
}
