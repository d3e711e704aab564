/*
 * Supplies the fire-safety icons and localized strings through one lazily created instance. Icons
 * are loaded from classpath image files, and strings are looked up in a bundle for the default
 * locale.
 */
package weldalin.firesafety;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Ресурсы пакета weldalin.firesafety: пиктограммы и строки
 */

public class FireResources implements Resources {

	private static FireResources resources;
	
	/**
	 * The instance is created on the first call, and later calls return that same object.
	 */
	public static FireResources getInstance() {
		if (resources == null) {
			resources = new FireResources();
		}
		return resources;
	}
	
	/**
	 * The name is relative to /weldalin/firesafety/resources/ on the classpath.
	 */
	public Icon getIcon(String name) {
		return new ImageIcon(getClass().getResource("/weldalin/firesafety/resources/" + name));
	}
	
	/**
	 * The bundle is requested again on each call, using whatever default locale is in effect at
	 * that moment.
	 */
	public ResourceBundle getResourceBungle(){
		return ResourceBundle.getBundle("weldalin.firesafety.resources.resource", Locale.getDefault());
	}
	
	/**
	 * ResourceBundle.getString throws MissingResourceException when the key is absent.
	 */
	public String getString(String property) {
		return getResourceBungle().getString(property);
	}
	
}
