/*
 * Supplies this module's icons and localized strings from its classpath resources through one
 * lazily created shared instance.
 */
package weldalin.ecosafe.air.f2tp;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class F2tpResources implements Resources {

    private static F2tpResources resources;

    public static F2tpResources getInstance() {
        if (resources == null) resources = new F2tpResources();
        return resources;
    }

    @Override
    public Icon getIcon(String fileName) {
        // Resolves the file name under the module's resources folder on the classpath.
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/f2tp/resources/" + fileName));
    }

    /**
     * Looks up the bundle for the JVM default locale on each call; getString throws
     * MissingResourceException for an unknown key.
     */
    public ResourceBundle getResourceBungle() {
        return ResourceBundle.getBundle("weldalin.ecosafe.air.f2tp.resources.resource",
                Locale.getDefault());
    }

    public String getString(final String name) {
        return getResourceBungle().getString(name);
    }

}
