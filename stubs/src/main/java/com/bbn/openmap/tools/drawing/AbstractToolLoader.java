// Stand-in for OpenMap's com.bbn.openmap.tools.drawing.AbstractToolLoader: a plain replacement with the members this program calls.
package com.bbn.openmap.tools.drawing;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/** A loader keeping the EditClassWrappers of the kinds it edits. */
public abstract class AbstractToolLoader implements EditToolLoader {

	protected transient I18n i18n = Environment.getI18n();
	protected List<EditClassWrapper> editables;

	public void init() {
	}

	public void addEditClassWrapper(EditClassWrapper ecw) {
		if (editables == null) {
			editables = new ArrayList<EditClassWrapper>();
		}
		editables.add(ecw);
	}

	public void removeEditClassWrapper(EditClassWrapper ecw) {
		if (editables != null) {
			editables.remove(ecw);
		}
	}

	public EditClassWrapper[] getEditClassWrappers() {
		return editables == null ? new EditClassWrapper[0] : editables.toArray(new EditClassWrapper[0]);
	}

	public String[] getEditableClasses() {
		EditClassWrapper[] w = getEditClassWrappers();
		String[] s = new String[w.length];
		for (int i = 0; i < w.length; i++) {
			s[i] = w[i].getClassName();
		}
		return s;
	}

	private EditClassWrapper find(String classname) {
		for (EditClassWrapper w : getEditClassWrappers()) {
			if (w.getClassName().equals(classname)) {
				return w;
			}
		}
		return null;
	}

	public ImageIcon getIcon(String classname) {
		EditClassWrapper w = find(classname);
		return w == null ? null : w.getIcon();
	}

	public String getPrettyName(String classname) {
		EditClassWrapper w = find(classname);
		return w == null ? classname : w.getPrettyName();
	}
}
