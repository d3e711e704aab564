/*
 * Immutable holder of one licence file found by the scan.
 */
package weldalin.gias.tree.request;

import java.io.File;

/**
 * Файл лицензии, найденный программой.
 */
public class LicInfo {

	private final File file;

	public LicInfo(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
