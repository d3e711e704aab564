/*
 * Serves the shell package's icons and localized strings from class-path resources, through one
 * lazily created shared instance.
 */
package weldalin.shell;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ShellResources implements Resources {
	
	private static ShellResources resources;

    public static ShellResources getInstance() {
        if (resources == null) {
            resources = new ShellResources();
        }
        return resources;
    }	
	
	public Icon getIcon(String fileName) {
		// Icons are loaded from the class path folder weldalin/shell/resources.
		return new ImageIcon(getClass().getResource("/weldalin/shell/resources/" + fileName));
	}
	public ResourceBundle getResourceBungle() {
		// The bundle is looked up on each call with the JVM default locale at that moment.
		// getString throws MissingResourceException for an unknown key.
		return ResourceBundle.getBundle("weldalin.shell.resources.resource", Locale.getDefault());
	}

	public String getString(String name) {
		return getResourceBungle().getString(name);
	}

}
