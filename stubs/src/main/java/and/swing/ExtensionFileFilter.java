// Stand-in for the and library's Swing component ExtensionFileFilter: a file chooser filter that passes folders and files with the given extensions.
package and.swing;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	private final String[] extensions;
	private final String description;

	/** @param extensions the extensions, with or without the leading dot */
	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			String e = extensions[i].toLowerCase(Locale.ROOT);
			this.extensions[i] = e.startsWith(".") ? e : "." + e;
		}
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String e : extensions) {
			if (name.endsWith(e)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
