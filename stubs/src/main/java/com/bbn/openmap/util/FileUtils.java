// Stand-in for OpenMap's com.bbn.openmap.util.FileUtils: a plain replacement with the members this program calls.
package com.bbn.openmap.util;

import com.bbn.openmap.Environment;

import java.io.File;

import javax.swing.JFileChooser;

/** File chooser helpers. */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * The path of the chosen file when the chooser was approved (its folder is remembered as
	 * "lastchosendirectory"), else null.
	 */
	public static String handleResponse(JFileChooser chooser, int state) {
		if (state != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return null;
		}
		File f = chooser.getSelectedFile();
		if (f.getParent() != null) {
			Environment.set("lastchosendirectory", f.getParent());
		}
		return f.getAbsolutePath();
	}
}
