// Stand-in for the jdbreport library's ReportFileFilter: a file chooser filter for one report file type.
package jdbreport.view;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import jdbreport.model.io.FileType;

public class ReportFileFilter extends FileFilter {

	private final FileType fileType;

	public ReportFileFilter(FileType fileType) {
		this.fileType = fileType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : fileType.getExtensions())
			if (name.endsWith("." + ext.toLowerCase()))
				return true;
		return false;
	}

	public String getDescription() {
		StringBuilder sb = new StringBuilder(fileType.getDescription()).append(" (");
		String[] ext = fileType.getExtensions();
		for (int i = 0; i < ext.length; i++)
			sb.append(i > 0 ? ", " : "").append("*.").append(ext[i]);
		return sb.append(')').toString();
	}
}
