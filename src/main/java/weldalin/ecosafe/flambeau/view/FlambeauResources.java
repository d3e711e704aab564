/*
 * Supplies icons, images and localized strings for the flambeau view from the classpath package
 * weldalin/ecosafe/flambeau/resources, behind the shared Resources interface.
 */
package weldalin.ecosafe.flambeau.view;

import and.properties.Resources;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FlambeauResources implements Resources {
	/**
	 * Created on the first getInstance call and returned on later calls.
	 */
	private static FlambeauResources resources;
	
	public static FlambeauResources getInstance() {
		if (resources == null)
			resources =  new FlambeauResources();
		return resources;
	}
	
	@Override
	public Icon getIcon(String fileName) {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/flambeau/resources/" + fileName));
	}
	
	@Override
	public BufferedImage getImage(String fileName) {
		try {
			// A read failure prints the stack trace and yields null, so callers must handle a
			// missing image.
			return ImageIO.read(getClass().getResource("/weldalin/ecosafe/flambeau/resources/" + fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public ResourceBundle getResourceBungle() {
		// The bundle is looked up for the default locale on each call, so getString follows the
		// current default locale.
		return ResourceBundle.getBundle("weldalin.ecosafe.flambeau.resources.resource", Locale.getDefault());
	}
	
	@Override
	public String getString(String name) {
		return getResourceBungle().getString(name);
	}
}
