/*
 * Lazily created singleton that supplies the methodics module's icons, loaded from its resources
 * folder on the classpath, and its localized strings from the resource bundle for the default
 * locale.
 */
package weldalin.ecosafe.air.methodics;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MethodicsResources implements Resources {
    private static MethodicsResources resources;

    public static MethodicsResources getInstance() {
        if (resources == null)
            resources = new MethodicsResources();
        return resources;
    }

    public Icon getIcon(String fileName) {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/methodics/resources/" + fileName));
    }

    public ResourceBundle getResourceBungle() {
        return ResourceBundle.getBundle("weldalin.ecosafe.air.methodics.resources.resource", Locale.getDefault());
    }

	public String getString(String name) {
		// Throws MissingResourceException when the key is absent from the bundle.
		return getResourceBungle().getString(name);
	}
}
