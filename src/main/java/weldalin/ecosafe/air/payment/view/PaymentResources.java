/*
 * Shared resource source for the payment views. It loads icons from the payment resources folder
 * and strings from the default-locale bundle.
 */
package weldalin.ecosafe.air.payment.view;

import and.properties.Resources;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PaymentResources implements Resources {

	private static PaymentResources resources;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static PaymentResources getInstance() {
		if (resources == null) resources = new PaymentResources();
		return resources;
	}
	
	public Icon getIcon(String fileName) {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/payment/resources/"+fileName));
	}

	public ResourceBundle getResourceBungle() {
		return ResourceBundle.getBundle("weldalin.ecosafe.air.payment.resources.resource", Locale.getDefault());
	}

	public String getString(String key) {
		// The bundle is looked up again on each call, and a missing key throws
		// MissingResourceException.
		return getResourceBungle().getString(key);
	}

	
}
