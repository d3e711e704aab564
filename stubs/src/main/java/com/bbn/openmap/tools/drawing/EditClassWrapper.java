// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.EditClassWrapper: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import java.net.URL;

import javax.swing.ImageIcon;

/** A kind of graphic that a loader edits: its class, its editable class, icon and name. */
public class EditClassWrapper {

	protected String className;
	protected String editableClassName;
	protected String iconName;
	protected String prettyName;

	public EditClassWrapper(String className, String editableClassName, String iconName, String prettyName) {
		this.className = className;
		this.editableClassName = editableClassName;
		this.iconName = iconName;
		this.prettyName = prettyName;
	}

	public String getClassName() {
		return className;
	}

	public String getEditableClassName() {
		return editableClassName;
	}

	public String getIconName() {
		return iconName;
	}

	public String getPrettyName() {
		return prettyName;
	}

	/** The icon: an absolute resource path, or a name next to the graphic's class. */
	public ImageIcon getIcon() {
		if (iconName == null) {
			return null;
		}
		URL url = null;
		try {
			Class<?> c = Class.forName(className);
			url = c.getResource(iconName);
		} catch (Throwable e) {
			// the class is not here: try the name as it is
		}
		if (url == null) {
			url = EditClassWrapper.class.getResource(iconName);
		}
		return url == null ? null : new ImageIcon(url);
	}
}
