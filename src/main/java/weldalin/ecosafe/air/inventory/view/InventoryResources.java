/*
 * Singleton created on first use that loads icons from the inventory resources package on the
 * classpath and looks up strings in that package's resource bundle for the default locale.
 */
package weldalin.ecosafe.air.inventory.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class InventoryResources implements Resources {

	private static InventoryResources resources;
	
	public static InventoryResources getInstance() {
		// The null check is not synchronized; the instance is created on the first call.
		if (resources == null) resources = new InventoryResources();
		
		return resources;
	}
	
	public Icon getIcon(String fileName) {
		return new ImageIcon(getClass().
				getResource("/weldalin/ecosafe/air/inventory/resources/"+fileName));
	}


	public ResourceBundle getResourceBungle() {
		return ResourceBundle.getBundle("weldalin.ecosafe.air.inventory.resources.resource", Locale.getDefault());
	}


	public String getString(String name) {
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return getResourceBungle().getString(name);
	}

}
