// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMColorChooser: a plain replacement with the members this program calls.
package com.bbn.openmap.omGraphics;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/** Asks the user for a color, keeping the transparency of the initial one. */
public class OMColorChooser {

	private OMColorChooser() {
	}

	public static Color showDialog(Component component, String title, Color initialColor) {
		// The dialog here offers no transparency control, so a chosen color keeps the initial
		// color's alpha. OpenMap's own chooser adds a transparency slider.
		Color c = JColorChooser.showDialog(component, title, initialColor);
		if (c != null && initialColor != null && initialColor.getAlpha() != 255) {
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), initialColor.getAlpha());
		}
		return c;
	}
}
