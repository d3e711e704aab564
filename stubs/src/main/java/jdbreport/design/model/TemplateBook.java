// Stand-in for the jdbreport library's TemplateBook: a report template (.jdbr) that is filled from variables and data sets into a ReportBook.
package jdbreport.design.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import and.dbcomp.DataSetParams;

import jdbreport.model.Cell;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.ReportException;
import jdbreport.model.ReportModel;
import jdbreport.model.TableRow;
import jdbreport.model.io.ReportReader;
import jdbreport.source.AbstractDataSet;
import jdbreport.source.ArrayDataSet;
import jdbreport.source.IterableDataSet;
import jdbreport.source.IteratorDataSet;
import jdbreport.source.JdbcDataSet;
import jdbreport.source.JdbcReportSource;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;
import jdbreport.util.Utils;

/**
 * Filling: a cell's text may hold expressions {@code ${name}} (a variable) and
 * {@code ${ds.field}} or {@code ${ds.field.subfield}} (a field of the current row of data set ds;
 * {@code ${ds}} is the row's object). A text that is one expression gives the value itself
 * (number, date, picture), otherwise the text with the values put in.
 * <p>
 * A row repeats once for each row of its data set: the one its {@code dataset} attribute names,
 * else the first data set that an expression of its cells names (cells with a total are not
 * looked at). Consecutive rows of the same data set repeat together. A row whose data set is
 * {@code a.b} repeats for each row of b inside each row of a; b is the data set of that id whose
 * rows are read again for each row of a, or else the field b (a collection) of a's row. Rows of
 * a's band around the rows of b are a's group header and footer.
 * <p>
 * A cell with a total function shows the sum (count, avg, min, max) of its expression over the
 * rows of the data set that the expression names; such a cell belongs below that data set's rows.
 */
public class TemplateBook extends ReportBook {

	private static final Pattern EXPR = Pattern.compile("\\$\\{([^}]*)\\}");

	private Map<String, String> readers;
	private Map<String, String> writers;
	private Map<Object, Object> vars;
	private Map<String, CellFunctionObject> functionsList;
	private List<JdbcReportSource> sourcesList;
	private Map<String, ReportDataSet> dataSets;

	public TemplateBook() {
		super();
	}

	protected Map<String, String> getReaders() {
		if (readers == null) {
			readers = new LinkedHashMap<>();
			readers.put("jdbr", "jdbreport.design.model.xml.DbrFileType");
		}
		return readers;
	}

	protected Map<String, String> getWriters() {
		if (writers == null) {
			writers = new LinkedHashMap<>();
			writers.put("jdbr", "jdbreport.design.model.xml.DbrFileType");
		}
		return writers;
	}

	/** A template is read by the jdbr reader whatever its file's extension. */
	public ReportReader getReaderClass(String ext) {
		ReportReader reader = super.getReaderClass(ext);
		return reader != null ? reader : super.getReaderClass("jdbr");
	}

	protected ReportModel createDefaultModel() {
		TemplateModel model = new TemplateModel(getStyleList());
		model.setVars(getVars());
		model.setFunctionsList(getFunctionsList());
		model.setSourcesList(getSourcesList());
		return model;
	}

	public Map<Object, Object> getVars() {
		if (vars == null)
			vars = new LinkedHashMap<>();
		return vars;
	}

	public void setVarValue(Object name, Object value) {
		getVars().put(name, value);
	}

	public Object getVarValue(Object name) {
		return getVars().get(name);
	}

	public Map<String, CellFunctionObject> getFunctionsList() {
		if (functionsList == null)
			functionsList = new LinkedHashMap<>();
		return functionsList;
	}

	public List<JdbcReportSource> getSourcesList() {
		if (sourcesList == null)
			sourcesList = new ArrayList<>();
		return sourcesList;
	}

	/** The first source of the template, made when the template has none. */
	public JdbcReportSource getDefaultSource() {
		if (getSourcesList().isEmpty())
			getSourcesList().add(new JdbcReportSource("default"));
		return getSourcesList().get(0);
	}

	public JdbcReportSource getSource(String id) {
		for (JdbcReportSource s : getSourcesList())
			if (id == null || id.equals(s.getId()))
				return s;
		return id == null ? getDefaultSource() : null;
	}

	public Map<String, ReportDataSet> getDataSets() {
		if (dataSets == null)
			dataSets = new LinkedHashMap<>();
		return dataSets;
	}

	/** Adds the data set, in place of one with the same id. */
	public void addReportDataSet(ReportDataSet ds) {
		getDataSets().put(ds.getId(), ds);
	}

	/** Adds the object as a data set: a collection, array or iterator gives a row per element, any other object one row. */
	public void addReportDataSet(String id, Object data) {
		addReportDataSet(toDataSet(id, data));
	}

	public ReportDataSet getReportDataSet(String id) {
		return getDataSets().get(id);
	}

	static ReportDataSet toDataSet(String id, Object data) {
		if (data instanceof ReportDataSet)
			return (ReportDataSet) data;
		if (data instanceof Iterable)
			return new IterableDataSet(id, (Iterable<?>) data);
		if (data instanceof Object[])
			return new ArrayDataSet(id, (Object[]) data);
		if (data instanceof Iterator)
			return new IteratorDataSet(id, (Iterator<?>) data);
		if (data instanceof Map)
			return new IterableDataSet(id, ((Map<?, ?>) data).values());
		return new ObjectDataSet(id, data);
	}

	// ------------------------------------------------------------------ filling

	public ReportBook createReportBook() {
		return createReportBook(null);
	}

	/**
	 * Fills the template; the owner (a window or pane) only stands for where the report goes.
	 * On a failure the error is shown and null returned.
	 */
	public ReportBook createReportBook(Object owner) {
		try {
			return generate();
		} catch (ReportException e) {
			Utils.showError(e);
			return null;
		}
	}

	/** The state of one filling. */
	private Deque<Scope> scopes;
	private Set<ReportDataSet> opened;
	private Map<Object, Object> lastValues;

	private static final class Scope {
		final String name;
		final ReportDataSet ds;
		int rowNumber;

		Scope(String name, ReportDataSet ds) {
			this.name = name;
			this.ds = ds;
		}
	}

	private ReportBook generate() throws ReportException {
		ReportBook book = new ReportBook();
		book.clear();
		book.setReportCaption(getReportCaption());
		book.setShowPageNumber(isShowPageNumber());
		book.getStyleList().putAll(getStyleList());
		scopes = new ArrayDeque<>();
		opened = new HashSet<>();
		lastValues = new IdentityHashMap<>();
		for (ReportDataSet ds : getDataSets().values())
			if (ds instanceof JdbcDataSet)
				((JdbcDataSet) ds).setVars(getVars());
		try {
			for (int i = 0; i < size(); i++) {
				JReportModel tm = getReportModel(i);
				JReportModel out = book.add();
				out.setReportCaption(tm.getReportCaption());
				out.setLandscape(tm.isLandscape());
				out.setCanUpdatePages(false);
				out.addColumns(tm.getColumnCount());
				for (int c = 0; c < tm.getColumnCount(); c++)
					out.setColumnWidth(c, tm.getColumnWidth(c));
				tm.updateSpans();
				String[] paths = new String[tm.getRowCount()];
				for (int r = 0; r < paths.length; r++)
					paths[r] = bandOf(tm.getRowModel().getRow(r));
				generateRows(tm, out, paths, 0, paths.length, null);
				out.setCanUpdatePages(true);
				out.setDirty(false);
			}
		} finally {
			scopes = null;
			opened = null;
			lastValues = null;
		}
		return book;
	}

	/** The data set path of a template row: its attribute, else the first data set its expressions name. */
	private String bandOf(TableRow row) {
		if (row instanceof TemplateRow && ((TemplateRow) row).getDataSetId() != null)
			return ((TemplateRow) row).getDataSetId();
		for (Cell cell : row.getCells()) {
			if (cell.isChild() || !(cell instanceof CellObject))
				continue;
			CellObject co = (CellObject) cell;
			if (co.getTotalFunction() != CellObject.TOTAL_NONE || co.getType() == CellObject.TYPE_LITERAL)
				continue;
			Matcher m = EXPR.matcher(cell.getText());
			while (m.find()) {
				String first = firstSegment(m.group(1));
				if (getDataSets().containsKey(first))
					return first;
			}
		}
		return null;
	}

	private static String firstSegment(String expr) {
		expr = expr.trim();
		int dot = expr.indexOf('.');
		return dot < 0 ? expr : expr.substring(0, dot);
	}

	private static boolean isUnder(String path, String band) {
		return path != null && (path.equals(band) || path.startsWith(band + "."));
	}

	/** Rows [from, to) whose paths are all within band (null = the whole sheet). */
	private void generateRows(JReportModel tm, JReportModel out, String[] paths, int from, int to, String band)
			throws ReportException {
		boolean hasInner = false;
		for (int r = from; r < to; r++)
			if (paths[r] != null && !paths[r].equals(band))
				hasInner = true;
		int r = from;
		while (r < to) {
			String p = paths[r];
			if (p == null || p.equals(band)) {
				generateRow(tm, out, r, band == null ? 0 : hasInner ? 2 : 1);
				r++;
				continue;
			}
			String rest = band == null ? p : p.substring(band.length() + 1);
			int dot = rest.indexOf('.');
			String inner = (band == null ? "" : band + ".") + (dot < 0 ? rest : rest.substring(0, dot));
			int end = r;
			while (end < to && isUnder(paths[end], inner))
				end++;
			ReportDataSet ds = openBand(inner);
			if (ds != null) {
				Scope scope = new Scope(lastSegment(inner), ds);
				scopes.push(scope);
				try {
					resetNotRepeate(tm, r, end);
					boolean has = ds.hasNext();
					while (has) {
						scope.rowNumber++;
						generateRows(tm, out, paths, r, end, inner);
						has = ds.next();
					}
				} finally {
					scopes.pop();
				}
			}
			r = end;
		}
	}

	private static String lastSegment(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 ? path : path.substring(dot + 1);
	}

	/** Opens the data set of a band on its first row; null when there is none. */
	private ReportDataSet openBand(String path) throws ReportException {
		int dot = path.lastIndexOf('.');
		String id = lastSegment(path);
		ReportDataSet ds;
		if (dot < 0) {
			ds = getDataSets().get(id);
			if (ds == null) {
				Object v = findVar(id);
				if (v == null)
					return null;
				ds = toDataSet(id, v);
			}
			start(ds);
			return ds;
		}
		ReportDataSet master = findScope(lastSegment(path.substring(0, dot)));
		ds = getDataSets().get(id);
		if (ds != null) {
			passMasterValues(master, ds);
			start(ds);
			return ds;
		}
		Object v = master == null ? null : master.getValue(id);
		if (v == null)
			return null;
		ds = toDataSet(id, v);
		ds.open();
		return ds;
	}

	private void start(ReportDataSet ds) throws ReportException {
		if (opened.add(ds))
			ds.open();
		else
			ds.reopen();
	}

	/** A detail data set gets the master row's fields as its parameters (and, for SQL, as variables). */
	private void passMasterValues(ReportDataSet master, ReportDataSet detail) throws ReportException {
		if (master == null)
			return;
		DataSetParams params = detail.getParams();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				Object v = master.getValue(params.getName(i));
				if (v != null)
					params.setValue(i, v);
			}
		}
		if (detail instanceof JdbcDataSet) {
			Map<Object, Object> merged = new HashMap<>(getVars());
			for (String col : master.getColumnNames())
				merged.put(col, master.getValue(col));
			((JdbcDataSet) detail).setVars(merged);
		}
	}

	private ReportDataSet findScope(String name) {
		if (scopes != null)
			for (Scope s : scopes)
				if (s.name.equals(name))
					return s.ds;
		return null;
	}

	private void resetNotRepeate(JReportModel tm, int from, int to) {
		for (int r = from; r < to; r++)
			for (Cell c : tm.getRowModel().getRow(r).getCells())
				lastValues.remove(c);
	}

	/** kind: 0 a row outside data sets, 1 a repeated detail row, 2 a group header or footer row. */
	private void generateRow(JReportModel tm, JReportModel out, int r, int kind) throws ReportException {
		TableRow trow = tm.getRowModel().getRow(r);
		TableRow row = out.getRowModel().createTableRow();
		row.setHeight(trow.getHeight());
		row.setPageBreak(trow.isPageBreak());
		out.addRow(row);
		int count = out.getColumnCount();
		for (int c = 0; c < trow.getColCount() && c < count; c++) {
			Cell tcell = trow.getCells().get(c);
			if (tcell.isChild()) {
				row.getCellItem(c).setStyleId(tcell.getOwner().getStyleId());
				continue;
			}
			CellObject co = tcell instanceof CellObject ? (CellObject) tcell : new TemplateReportCell();
			if (!(tcell instanceof CellObject))
				((TemplateReportCell) co).assign(tcell);
			if (kind == 1)
				generateDetailCell(row, c, count, co);
			else if (kind == 2)
				generateHeaderFooterCell(row, c, count, co);
			else
				generateCell(row, c, count, co);
		}
		// A value "\~" (html tags aside) joins its cell to the one on its left, as the program's
		// print builders use it (e.g. PngTaskPanel.PrintStr(num, text, "\\~", "\\~", value)).
		for (int c = 1, own = 0; c < count; c++) {
			Object v = row.getCellItem(c).getValue();
			if (v != null && v.toString().replaceAll("</?html>", "").trim().equals("\\~")) {
				row.getCellItem(c).setValue(null);
				row.getCellItem(own).setColSpan(c - own);
			} else
				own = c;
		}
	}

	/** Fills the cell at indexModel of the new row from the template cell (a cell outside data sets). */
	protected Cell generateCell(TableRow newModel, int indexModel, int newColumnCount, CellObject cellObj)
			throws ReportException {
		Cell newCell = newModel.createCell(indexModel);
		Cell templ = (Cell) cellObj;
		newCell.setStyleId(templ.getStyleId());
		newCell.setColSpan(templ.getColSpan());
		newCell.setRowSpan(templ.getRowSpan());
		newCell.setValue(evaluate(cellObj));
		return newCell;
	}

	/** Fills a cell of a repeated row; a not-repeated value equal to the one above is left out. */
	protected Cell generateDetailCell(TableRow newModel, int indexModel, int newColumnCount, CellObject cellObj)
			throws ReportException {
		Cell newCell = generateCell(newModel, indexModel, newColumnCount, cellObj);
		if (cellObj.isNotRepeate()) {
			Object value = newCell.getValue();
			boolean seen = lastValues.containsKey(cellObj);
			Object last = lastValues.put(cellObj, value);
			if (seen && (value == null ? last == null : value.equals(last)))
				newCell.setValue(null);
		}
		return newCell;
	}

	/** Fills a cell of a group header or footer row. */
	protected Cell generateHeaderFooterCell(TableRow newModel, int indexModel, int newColumnCount,
			CellObject cellObj) throws ReportException {
		return generateCell(newModel, indexModel, newColumnCount, cellObj);
	}

	// ------------------------------------------------------------------ expressions

	/** The value a template cell gives in the current rows. */
	protected Object evaluate(CellObject cell) throws ReportException {
		String text = cell.getValue() == null ? null : cell.getText();
		if (cell.getFunctionName() != null) {
			if (CellFunctionObject.ROW_NUMBER.equals(cell.getFunctionName()))
				return scopes.isEmpty() ? null : Integer.valueOf(scopes.peek().rowNumber);
			CellFunctionObject f = getFunctionsList().get(cell.getFunctionName());
			if (f == null)
				throw new ReportException("Функция " + cell.getFunctionName() + " не найдена в шаблоне");
			text = f.getText();
		}
		if (text == null)
			return null;
		if (cell.getTotalFunction() != CellObject.TOTAL_NONE)
			return total(text, cell.getTotalFunction());
		switch (cell.getType()) {
		case CellObject.TYPE_LITERAL:
			return cell.getValue();
		case CellObject.TYPE_NUMBER: {
			Object v = fill(text);
			if (v == null || v instanceof Number)
				return v;
			String s = v.toString().trim().replace(',', '.');
			if (s.isEmpty())
				return null;
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return v;
			}
		}
		default:
			if (cell.getValue() != null && !(cell.getValue() instanceof String))
				return cell.getValue();
			return fill(text);
		}
	}

	/** The text with its expressions filled in; a text that is one expression gives the value itself. */
	public Object fill(String text) throws ReportException {
		Matcher m = EXPR.matcher(text);
		if (!m.find())
			return text.isEmpty() ? null : text;
		if (m.start() == 0 && m.end() == text.length())
			return getExprValue(m.group(1));
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		do {
			sb.append(text, pos, m.start());
			Object v = getExprValue(m.group(1));
			if (v instanceof Date)
				sb.append(new java.text.SimpleDateFormat("dd.MM.yyyy").format((Date) v));
			else
				sb.append(Cell.toText(v));
			pos = m.end();
		} while (m.find());
		sb.append(text.substring(pos));
		return sb.toString();
	}

	/** The value of {@code name}, {@code ds}, {@code ds.field} or {@code ds.field.subfield}. */
	public Object getExprValue(String expr) throws ReportException {
		expr = expr.trim();
		if (expr.isEmpty())
			return null;
		String[] parts = expr.split("\\.");
		ReportDataSet ds = findDataSet(parts[0]);
		if (ds != null) {
			if (parts.length == 1)
				return ds.getCurrentObject();
			Object v = ds.getValue(parts[1]);
			for (int i = 2; i < parts.length && v != null; i++)
				v = AbstractDataSet.getProperty(v, parts[i]);
			return v;
		}
		if (hasVar(expr))
			return findVar(expr);
		Object v = findVar(parts[0]);
		for (int i = 1; i < parts.length && v != null; i++)
			v = AbstractDataSet.getProperty(v, parts[i]);
		return v;
	}

	/** The data set of that name in the rows being filled, else the book's one (opened on its first row when not yet read). */
	private ReportDataSet findDataSet(String name) throws ReportException {
		ReportDataSet ds = findScope(name);
		if (ds != null)
			return ds;
		ds = getDataSets().get(name);
		if (ds != null && opened != null) {
			if (opened.add(ds))
				ds.open();
			else if (!ds.hasNext())
				ds.reopen();
		}
		return ds;
	}

	private boolean hasVar(String name) {
		if (getVars().containsKey(name))
			return true;
		for (Object k : getVars().keySet())
			if (k != null && name.equals(k.toString()))
				return true;
		return false;
	}

	private Object findVar(String name) {
		if (getVars().containsKey(name))
			return getVars().get(name);
		for (Map.Entry<Object, Object> e : getVars().entrySet())
			if (e.getKey() != null && name.equals(e.getKey().toString()))
				return e.getValue();
		return null;
	}

	/** The total of the expression text over the rows of the data set it names. */
	private Object total(String text, int function) throws ReportException {
		Matcher m = EXPR.matcher(text);
		if (!m.find())
			return null;
		String name = firstSegment(m.group(1));
		ReportDataSet ds = findScope(name);
		if (ds == null)
			ds = getDataSets().get(name);
		if (ds == null)
			return null;
		int count = 0;
		double sum = 0;
		Double min = null, max = null;
		boolean has = opened.add(ds) ? ds.open() : ds.reopen();
		Scope scope = new Scope(name, ds);
		scopes.push(scope);
		try {
			while (has) {
				Object v = fill(text);
				if (function == CellObject.TOTAL_COUNT) {
					count++;
				} else {
					Double d = toDouble(v);
					if (d != null) {
						count++;
						sum += d;
						min = min == null ? d : Math.min(min, d);
						max = max == null ? d : Math.max(max, d);
					}
				}
				has = ds.next();
			}
		} finally {
			scopes.pop();
		}
		switch (function) {
		case CellObject.TOTAL_SUM:
			return sum;
		case CellObject.TOTAL_COUNT:
			return count;
		case CellObject.TOTAL_AVG:
			return count == 0 ? null : sum / count;
		case CellObject.TOTAL_MIN:
			return min;
		case CellObject.TOTAL_MAX:
			return max;
		default:
			return null;
		}
	}

	private static Double toDouble(Object v) {
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v == null)
			return null;
		try {
			return Double.valueOf(v.toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Ids of the data sets that the template's SQL defines or the caller added. */
	public Collection<String> getDataSetIds() {
		return getDataSets().keySet();
	}
}
