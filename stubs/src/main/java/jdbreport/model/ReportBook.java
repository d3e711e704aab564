// Stand-in for the jdbreport library's ReportBook: a book of report sheets with its styles, read and written by file type.
package jdbreport.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jdbreport.model.io.FileType;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;

public class ReportBook implements Iterable<JReportModel> {

	/** File types that read reports: extension -> FileType class name. */
	public static final Map<String, String> READERS_MAP = new LinkedHashMap<>();
	/** File types that write reports: extension -> FileType class name. */
	public static final Map<String, String> WRITERS_MAP = new LinkedHashMap<>();

	static {
		READERS_MAP.put("jrpt", "jdbreport.model.io.xml.JReportFileType");
		WRITERS_MAP.put("jrpt", "jdbreport.model.io.xml.JReportFileType");
		WRITERS_MAP.put("ods", "jdbreport.model.io.xml.odf.OdsFileType");
		WRITERS_MAP.put("odt", "jdbreport.model.io.xml.odf.OdtFileType");
	}

	private final List<JReportModel> models = new ArrayList<>();
	private Map<Object, CellStyle> styleList = new HashMap<>();
	private String reportCaption = "";
	private boolean showPageNumber;
	private File file;

	public ReportBook() {
		add();
	}

	/** Creates the sheet model of this kind of book. */
	protected ReportModel createDefaultModel() {
		return new JReportModel(getStyleList());
	}

	/** Appends a new empty sheet and returns it. */
	public JReportModel add() {
		JReportModel model = (JReportModel) createDefaultModel();
		model.setStyleList(getStyleList());
		if (model.getReportCaption() == null)
			model.setReportCaption("Лист" + (models.size() + 1));
		models.add(model);
		return model;
	}

	public void add(JReportModel model) {
		model.setStyleList(getStyleList());
		models.add(model);
	}

	/**
	 * Appends the sheets of another book; its styles come along, under new ids where an id is
	 * taken here by another style.
	 */
	public void add(ReportBook book) {
		Map<Object, Object> idMap = new HashMap<>();
		for (Map.Entry<Object, CellStyle> e : book.getStyleList().entrySet()) {
			Object id = e.getKey();
			CellStyle own = styleList.get(id);
			if (own != null && own != e.getValue()) {
				CellStyle copy = e.getValue().copy();
				Object newId = addStyle(copy);
				idMap.put(id, newId);
			} else
				styleList.put(id, e.getValue());
		}
		for (JReportModel model : new ArrayList<>(book.models)) {
			if (!idMap.isEmpty()) {
				IdentityHashMap<Cell, Boolean> done = new IdentityHashMap<>();
				for (TableRow row : model.getRowModel().getRows())
					for (Cell cell : row.getCells())
						if (done.put(cell, Boolean.TRUE) == null && idMap.containsKey(cell.getStyleId()))
							cell.setStyleId(idMap.get(cell.getStyleId()));
			}
			add(model);
		}
	}

	/** Registers a style under a new numeric id and returns the id. */
	public Object addStyle(CellStyle style) {
		int max = 0;
		for (Object key : styleList.keySet()) {
			try {
				max = Math.max(max, Integer.parseInt(key.toString()));
			} catch (NumberFormatException ignore) {
			}
		}
		Object id = Integer.toString(max + 1);
		style.setId(id);
		styleList.put(id, style);
		return id;
	}

	public int size() {
		return models.size();
	}

	public JReportModel getReportModel(int index) {
		return models.get(index);
	}

	public JReportModel remove(int index) {
		return models.remove(index);
	}

	public void clear() {
		models.clear();
	}

	public Iterator<JReportModel> iterator() {
		return models.iterator();
	}

	public Map<Object, CellStyle> getStyleList() {
		return styleList;
	}

	public String getReportCaption() {
		return reportCaption;
	}

	public void setReportCaption(String caption) {
		this.reportCaption = caption;
	}

	public boolean isShowPageNumber() {
		return showPageNumber;
	}

	public void setShowPageNumber(boolean showPageNumber) {
		this.showPageNumber = showPageNumber;
	}

	/** The file that the book was last read from or written to. */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isDirty() {
		for (JReportModel m : models)
			if (m.isDirty())
				return true;
		return false;
	}

	public void resetDirty() {
		for (JReportModel m : models)
			m.setDirty(false);
	}

	// ---- file types

	protected Map<String, String> getReaders() {
		return READERS_MAP;
	}

	protected Map<String, String> getWriters() {
		return WRITERS_MAP;
	}

	/** Class names of the file types that can write this book. */
	public Collection<String> getWriterNames() {
		return new ArrayList<>(getWriters().values());
	}

	public Collection<String> getReaderNames() {
		return new ArrayList<>(getReaders().values());
	}

	public static FileType getFileType(String className) {
		if (className == null)
			return null;
		try {
			return (FileType) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	public ReportReader getReaderClass(String ext) {
		FileType ft = getFileType(getReaders().get(ext == null ? null : ext.toLowerCase()));
		return ft != null ? ft.getReader() : null;
	}

	public ReportWriter getWriterClass(String ext) {
		FileType ft = getFileType(getWriters().get(ext == null ? null : ext.toLowerCase()));
		return ft != null ? ft.getWriter() : null;
	}

	static String extension(String name) {
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
		int dot = name.lastIndexOf('.');
		return dot > slash ? name.substring(dot + 1) : "";
	}

	// ---- reading and writing

	public void open(File file) throws LoadReportException {
		ReportReader reader = getReaderClass(extension(file.getName()));
		if (reader == null)
			throw new LoadReportException("Неизвестный формат файла: " + file.getName());
		try {
			open(file.toURI().toURL(), reader);
		} catch (java.net.MalformedURLException e) {
			throw new LoadReportException(e);
		}
		this.file = file;
	}

	public void open(URL url) throws LoadReportException {
		if (url == null)
			throw new LoadReportException("Файл отчета не найден");
		ReportReader reader = getReaderClass(extension(url.getPath()));
		if (reader == null)
			throw new LoadReportException("Неизвестный формат файла: " + url);
		open(url, reader);
	}

	public void open(URL url, ReportReader reader) throws LoadReportException {
		if (url == null)
			throw new LoadReportException("Файл отчета не найден");
		clear();
		reader.load(url, this);
		if (size() == 0)
			add();
		resetDirty();
	}

	public void open(InputStream in, ReportReader reader) throws LoadReportException {
		if (reader == null)
			throw new LoadReportException("Нет средства чтения отчета");
		clear();
		reader.load(in, this);
		if (size() == 0)
			add();
		resetDirty();
	}

	public void save(File file) throws SaveReportException {
		ReportWriter writer = getWriterClass(extension(file.getName()));
		if (writer == null)
			throw new SaveReportException("Неизвестный формат файла: " + file.getName());
		save(file, writer);
	}

	public void save(File file, ReportWriter writer) throws SaveReportException {
		writer.save(file, this);
		this.file = file;
		resetDirty();
	}

	static void close(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException ignore) {
		}
	}
}
