/*
 * Describes one exchange data set for an enterprise code, backed either by a bare file name or by
 * a File on disk. getFiles expands that File once into the set of files that belong to it, using a
 * tablelist.inf index or its whole directory, and caches the result. deleteFiles uses that set to
 * remove the data from disk and then drops both references. addRegions collects old-to-new region
 * code pairs for later recoding.
 */
package weldalin.gias;

import and.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RusData implements Serializable {
	/**
	 * Matched case-insensitively anywhere in the file path; a match makes the whole directory
	 * count as this data's files and lets deleteFiles remove it.
	 */
	public final static String TEMP_PATH = "gtf";
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String name;
	private File file;
	private String nuCode;
	private File[] files;
	private Properties recodeRegions;

	public RusData(String nuCode, String fileName, String name) {
		this.fileName = fileName;
		this.name = name;
		this.nuCode = nuCode;
	}

	public RusData(String nuCode, File file, String name) {
		this.file = file;
		this.name = name;
		this.nuCode = nuCode;
	}

	public String getFileName() {
		// A File, when present, takes precedence over the name given to the other constructor.
		return file != null ? file.getName() : fileName;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public String getNuCode() {
		return nuCode;
	}

	public File[] getFiles() {
		// The result is cached, so later calls return the same array; a File-less object always
		// yields null, and after an IOException files stays null and the next call tries again.
		if (files == null && file != null) {
			if (file.getPath().toLowerCase().endsWith("tablelist.inf")) {
				if (file.getPath().toLowerCase().contains(TEMP_PATH)) {
					String path = Utilities.extractFilePath(file.getPath());
					File filePath = new File(path);
					// Takes every entry of the index file's directory, including the index itself;
					// listFiles returns null if the path is not a readable directory.
					files = filePath.listFiles();
				} else {
					try {
						String path = Utilities.extractFilePath(file.getPath());
						Properties tableList = loadTableList(file);
						List<File> list = new ArrayList<File>();
						// Looks up keys Table1 through TableN, where N is the total number of
						// properties, so an index holding only Table1 and Table3 (N = 2) never
						// checks Table3, and names of files that do not exist are dropped.
						for (int i = 1; i <= tableList.size(); i++) {
							String tableName = tableList.getProperty("Table" + i);
							if (tableName != null) {
								// The name is appended to the extracted path with no separator
								// added here.
								File file = new File(path + tableName);
								if (file.exists()) {
									list.add(file);
								}
							}
						}
						// Puts the index file first, followed by the existing tables in key order:
						// Table1=a.db and Table2=b.db with only a.db present give [tablelist.inf,
						// a.db].
						files = new File[list.size() + 1];
						files[0] = file;
						int i = 1;
						for (File f : list) {
							files[i++] = f;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any other file stands alone as a one-element set.
				files = new File[1];
				files[0] = file;
			}
		}
		return files;
	}

	/**
	 * Reads the index as Cp1251 text, one key=value pair per line, and closes the stream even if
	 * reading fails.
	 */
	public static Properties loadTableList(File file) throws IOException {
		Properties prop = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			Reader reader = new InputStreamReader(in, "Cp1251");
			LineNumberReader lineReader = new LineNumberReader(reader);
			String line = lineReader.readLine();
			while (line != null) {
				// Splits at the first '=' only, so "Table1=a=b" gives the value "a=b"; a line with
				// no key or no '=' is skipped, nothing is trimmed, and a repeated key keeps its
				// last value.
				int i = line.indexOf('=');
				if (i > 0) {
					String key = line.substring(0, i);
					String value = line.substring(i + 1);
					prop.setProperty(key, value);
				}
				line = lineReader.readLine();
			}
		} finally {
			in.close();
		}
		return prop;
	}

	private void deleteFiles(File[] path) {
		for (File f : path) {
			// Empties directories first, because File.delete fails on a non-empty directory.
			if (f.isDirectory()) {
				deleteFiles(f.listFiles());
			}
			// Files that cannot be removed now are scheduled for removal when the JVM exits.
			if (!f.delete()) {
				f.deleteOnExit();
			}
		}
	}

	public void deleteFiles() {
		// Calling getFiles here builds the file set if needed; a non-null result implies file is
		// set.
		if (getFiles() != null) {
			// Only data under the temporary path loses all its files and, for an index, its
			// directory; other data loses just the main file and keeps its table files.
			if (file.getPath().toLowerCase().contains(TEMP_PATH)) {
				deleteFiles(files);
				if (file.getPath().toLowerCase().endsWith("tablelist.inf")) {
					String path = Utilities.extractFilePath(file.getPath());
					File filePath = new File(path);
					if (!filePath.delete()) {
						filePath.deleteOnExit();
					}
				}
			} else {
				file.delete();
			}
			files = null;
			file = null;
		} else if (file != null) {
			file.delete();
			file = null;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public Properties getRecodeRegions() {
		return recodeRegions;
	}

	/**
	 * The map is created on first use, and a repeated old code is overwritten by the newer
	 * mapping.
	 */
	public void addRegions(String oldCode, String newCode) {
		if (recodeRegions == null) {
			recodeRegions = new Properties();
		}
		recodeRegions.setProperty(oldCode, newCode);
	}
}
