/*
 * Lazily created shared instance that loads icons by file name from the failure resources folder
 * on the classpath and strings from the matching resource bundle for the default locale. getString
 * fetches the bundle through getResourceBungle on every call rather than keeping it.
 */
package weldalin.ecosafe.failure;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FailureResources implements Resources {
	
	private static FailureResources resources;
	
	public static FailureResources getInstance() {
		if (resources == null)
			resources = new FailureResources();

		return resources;
	}

	@Override
	public Icon getIcon(String fileName) {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/failure/resources/" + fileName));
	}

	@Override
	public ResourceBundle getResourceBungle() {
		return ResourceBundle.getBundle("weldalin.ecosafe.failure.resources.resource", Locale.getDefault());
	}

	@Override
	public String getString(String name) {
		return getResourceBungle().getString(name);
	}
}
