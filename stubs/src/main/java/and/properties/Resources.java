// Stand-in for the and library's Resources: icons and strings of a module, as BaseAction reads them.
package and.properties;

import java.util.ResourceBundle;

import javax.swing.Icon;

public interface Resources {

	/** The icon file of the module's resource folder. */
	Icon getIcon(String fileName);

	/** The module's resource bundle. */
	ResourceBundle getResourceBungle();

	/** A string of the module's resource bundle. */
	String getString(String name);
}
