// Stand-in for the and library's BaseAction: an action named by a key of its module's Resources.
package and.actions;

import and.properties.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action named by a key of the module's Resources (text "<key>", tooltip "<key>.tooltip", icon
 * file "<key>.icon" or else "<key>.gif"/"<key>.png", accelerator "<key>.accelerator", mnemonic
 * "<key>.mnemonic") that hands its events to a listener with the key as action command.
 */
public class BaseAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private ActionListener actionListener;

	public BaseAction(String name) {
		this(name, null);
	}

	public BaseAction(String name, ActionListener actionListener) {
		this.actionListener = actionListener;
		putValue(ACTION_COMMAND_KEY, name);
		initFromResources(name);
	}

	/** The resources that hold the action's text and icon; none by default. */
	public Resources getResource() {
		return null;
	}

	/** Sets the action's text. */
	public void setCaption(String caption) {
		putValue(NAME, caption);
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private void initFromResources(String name) {
		Resources res = getResource();
		String text = string(res, name);
		Icon icon = null;
		String iconFile = string(res, name + ".icon");
		if (iconFile != null) {
			icon = icon(res, iconFile);
		}
		if (icon == null) {
			icon = icon(res, name + ".gif");
		}
		if (icon == null) {
			icon = icon(res, name + ".png");
		}
		if (icon != null) {
			putValue(SMALL_ICON, icon);
		}
		if (text != null) {
			putValue(NAME, text);
		} else if (icon == null) {
			putValue(NAME, name);
		}
		String tip = string(res, name + ".tooltip");
		putValue(SHORT_DESCRIPTION, tip != null ? tip : text);
		String key = string(res, name + ".accelerator");
		if (key != null) {
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key));
		}
		String mnemonic = string(res, name + ".mnemonic");
		if (mnemonic != null && mnemonic.length() > 0) {
			putValue(MNEMONIC_KEY, Integer.valueOf(KeyStroke.getKeyStroke(mnemonic.toUpperCase()).getKeyCode()));
		}
	}

	private static String string(Resources res, String key) {
		if (res == null) {
			return null;
		}
		try {
			ResourceBundle bundle = res.getResourceBungle();
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		} catch (MissingResourceException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Icon icon(Resources res, String file) {
		if (res == null) {
			return null;
		}
		try {
			Icon icon = res.getIcon(file);
			return icon != null && icon.getIconWidth() > 0 ? icon : null;
		} catch (RuntimeException e) {
			// the module has no such icon file
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}
}
