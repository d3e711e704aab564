/*
 * Lazily created singleton for map-module resources: icons are loaded from
 * /weldalin/map/resources/ on the classpath, and strings come from the
 * weldalin.map.resources.resource bundle for the default locale.
 */
package weldalin.map.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MapResources implements Resources {

	private static MapResources resources;
	
	public static MapResources getInstance() {

		if (resources == null)  resources = new MapResources();
		
		return resources;
		
	}
	
	public Icon getIcon(String fileName) {
		
		return new ImageIcon(getClass().getResource("/weldalin/map/resources/" + fileName));
		
	}
		
	public ResourceBundle getResourceBungle() {
				
		return ResourceBundle.getBundle("weldalin.map.resources.resource", Locale.getDefault());
		
	}

	/**
	 * A missing key makes ResourceBundle.getString throw MissingResourceException.
	 */
	public String getString(String name) {
		
		return getResourceBungle().getString(name);
		
	}

}
