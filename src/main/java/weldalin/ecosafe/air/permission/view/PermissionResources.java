/*
 * Supplies icons and localized strings for the permission views from the permission resources
 * package, through one shared instance that is created on the first call to getInstance.
 */
package weldalin.ecosafe.air.permission.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PermissionResources implements Resources {
	private static PermissionResources resources;
	
	public static PermissionResources getInstance() {
		if(resources == null){
			resources = new PermissionResources();
		}
		return resources;
	}
	
	public Icon getIcon(String fileName){
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/permission/resources/"+fileName));
	}

	public ResourceBundle getResourceBungle() {
		return ResourceBundle.getBundle("weldalin.ecosafe.air.permission.resources.resource", Locale.getDefault());
	}
	
	/**
	 * Loads the bundle for the JVM default locale on every call and then reads the key, so a
	 * missing key raises MissingResourceException.
	 */
	public String getString(String name){
		return getResourceBungle().getString(name);
	}
}
