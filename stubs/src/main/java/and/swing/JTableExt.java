// Stand-in for the and library's Swing component JTableExt: a JTable with column widths and tooltips, shaded read-only cells, a popup of actions, value checks and search.
package and.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public class JTableExt extends JTable implements and.finder.Finder {

	private static final long serialVersionUID = 1L;

	/** A model that vets a value before the table stores it. */
	public interface CheckValueModel {
		/** @return false when value may not go into the model cell (row, column) */
		boolean checkValue(int row, int column, Object value);
	}

	private Color notEditedColor;
	private Color selectedEditedColor;
	private String[] columnToolTips;
	private JPopupMenu popupMenu;
	private MouseAdapter headerTipListener;
	private int[] columnLengths;
	private and.finder.Finder finder;
	private final Map<Integer, TableColumn> hiddenColumns = new HashMap<Integer, TableColumn>();

	public JTableExt() {
		super();
		init();
	}

	public JTableExt(TableModel model) {
		super(model);
		init();
	}

	private void init() {
		getTableHeader().setReorderingAllowed(false);
		installHeaderTips(getTableHeader());
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/** Colour of cells that cannot be edited; null leaves them as the table paints them. */
	public Color getNotEditedColor() {
		return notEditedColor;
	}

	public void setNotEditedColor(Color color) {
		this.notEditedColor = color;
		repaint();
	}

	/** Colour of a selected cell that can be edited. */
	public Color getSelectedEditedColor() {
		if (selectedEditedColor == null) {
			Color c = getSelectionBackground();
			selectedEditedColor = c == null ? SystemColor.textHighlight : c.brighter();
		}
		return selectedEditedColor;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (notEditedColor != null && !isCellSelected(row, column) && !isCellEditable(row, column)) {
			c.setBackground(notEditedColor);
		}
		return c;
	}

	/** Tooltips of the columns by model column; also shown over the header. */
	public void setColumnToolTips(String[] tips) {
		this.columnToolTips = tips;
	}

	/** @return the tooltip of the view column, or null */
	public String getColumnToolTip(int column) {
		if (columnToolTips == null || column < 0 || column >= getColumnCount()) {
			return null;
		}
		int m = convertColumnIndexToModel(column);
		return m >= 0 && m < columnToolTips.length ? columnToolTips[m] : null;
	}

	/** Sets the tooltip of one model column. */
	public void setColumnToolTipText(int column, String text) {
		int n = Math.max(column + 1, Math.max(getModel().getColumnCount(), columnToolTips == null ? 0 : columnToolTips.length));
		String[] tips = new String[n];
		if (columnToolTips != null) {
			System.arraycopy(columnToolTips, 0, tips, 0, columnToolTips.length);
		}
		tips[column] = text;
		columnToolTips = tips;
	}

	@Override
	public void setTableHeader(JTableHeader header) {
		super.setTableHeader(header);
		installHeaderTips(header);
	}

	private void installHeaderTips(JTableHeader header) {
		if (header == null) {
			return;
		}
		if (headerTipListener == null) {
			headerTipListener = new MouseAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					JTableHeader h = (JTableHeader) e.getSource();
					int col = h.columnAtPoint(e.getPoint());
					h.setToolTipText(getColumnToolTip(col));
				}
			};
		}
		header.removeMouseMotionListener(headerTipListener);
		header.addMouseMotionListener(headerTipListener);
	}

	/**
	 * Sets the widths of the columns in view order. A width below 0 leaves the column free to
	 * take the rest of the table's width.
	 */
	public void setColumnWidths(int[] widths) {
		setColumnWidths(widths, true, false, false);
	}

	/**
	 * @param widths    widths in view order; below 0 for a column that takes the rest
	 * @param resizable whether the user may resize the columns
	 * @param fixMin    whether a column may not become narrower than its width
	 * @param fixMax    whether a column may not become wider than its width
	 */
	public void setColumnWidths(int[] widths, boolean resizable, boolean fixMin, boolean fixMax) {
		if (widths == null) {
			return;
		}
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < widths.length && i < cm.getColumnCount(); i++) {
			TableColumn col = cm.getColumn(i);
			col.setResizable(resizable);
			int w = widths[i];
			if (w < 0) {
				continue;
			}
			if (fixMax) {
				col.setMaxWidth(w);
			}
			if (fixMin) {
				col.setMinWidth(w);
			}
			col.setPreferredWidth(w);
			col.setWidth(w);
		}
		applyResizeProp();
	}

	/**
	 * @param widths widths in view order; below 0 for a column that takes the rest
	 * @param props  per column flags: 1 - not narrower than its width, 2 - not wider, 4 - the user
	 *               may resize it; a column past the end of props stays resizable
	 */
	public void setColumnWidths(int[] widths, int[] props) {
		if (widths == null) {
			return;
		}
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < widths.length && i < cm.getColumnCount(); i++) {
			int p = props != null && i < props.length ? props[i] : 4;
			TableColumn col = cm.getColumn(i);
			col.setResizable((p & 4) != 0);
			int w = widths[i];
			if (w < 0) {
				continue;
			}
			if ((p & 2) != 0) {
				col.setMaxWidth(w);
			}
			if ((p & 1) != 0) {
				col.setMinWidth(w);
			}
			col.setPreferredWidth(w);
			col.setWidth(w);
		}
		applyResizeProp();
	}

	/** Sets only the preferred widths of the columns in view order. */
	public void setPreferredColumnWidths(int[] widths) {
		if (widths == null) {
			return;
		}
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < widths.length && i < cm.getColumnCount(); i++) {
			if (widths[i] >= 0) {
				cm.getColumn(i).setPreferredWidth(widths[i]);
			}
		}
	}

	/** Columns whose resize share (JResizeProp) is 0 keep their width when the table resizes. */
	private void applyResizeProp() {
		if (!(getModel() instanceof JResizeProp)) {
			return;
		}
		int[] prop = ((JResizeProp) getModel()).getResizeProp();
		if (prop == null) {
			return;
		}
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < prop.length && i < cm.getColumnCount(); i++) {
			if (prop[i] == 0) {
				TableColumn col = cm.getColumn(i);
				col.setMinWidth(col.getPreferredWidth());
				col.setMaxWidth(col.getPreferredWidth());
			}
		}
	}

	/** Adds the action to the table's popup menu and binds its accelerator key. */
	public void addAction(Action action) {
		if (action == null) {
			return;
		}
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			setComponentPopupMenu(popupMenu);
		}
		popupMenu.add(action);
		Object key = action.getValue(Action.ACCELERATOR_KEY);
		if (key instanceof KeyStroke) {
			Object name = action.getValue(Action.NAME);
			if (name == null) {
				name = action;
			}
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) key, name);
			getActionMap().put(name, action);
		}
	}

	/** The finder that a TableFinder over this table uses instead of searching the cells itself. */
	public void setFinder(and.finder.Finder finder) {
		this.finder = finder;
	}

	public and.finder.Finder getFinder() {
		return finder;
	}

	/** Searches with the finder set, or the cells themselves (see TableFinder). */
	public boolean find(and.finder.FindParams findParams) {
		and.finder.Finder f = getFinder();
		return f != null ? f.find(findParams) : new TableFinder(this).find(findParams);
	}

	/** Searches with the finder set, or the cells themselves, from the selected cell on. */
	public boolean incrementalFind(and.finder.FindParams findParams) {
		and.finder.Finder f = getFinder();
		return f != null ? f.incrementalFind(findParams) : new TableFinder(this).incrementalFind(findParams);
	}

	/** Takes the action out of the popup menu and unbinds its key. */
	public void removeAction(Action action) {
		if (action == null || popupMenu == null) {
			return;
		}
		for (int i = popupMenu.getComponentCount() - 1; i >= 0; i--) {
			if (popupMenu.getComponent(i) instanceof JMenuItem
					&& ((JMenuItem) popupMenu.getComponent(i)).getAction() == action) {
				popupMenu.remove(i);
			}
		}
		Object key = action.getValue(Action.ACCELERATOR_KEY);
		if (key instanceof KeyStroke) {
			Object name = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get((KeyStroke) key);
			if (name != null && getActionMap().get(name) == action) {
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove((KeyStroke) key);
				getActionMap().remove(name);
			}
		}
	}

	/** Shows or hides the model column; a shown column goes back to its place by model order. */
	public void setColumnVisible(int column, boolean visible) {
		TableColumnModel cm = getColumnModel();
		if (visible) {
			TableColumn col = hiddenColumns.remove(column);
			if (col == null) {
				return;
			}
			cm.addColumn(col);
			int to = 0;
			while (to < cm.getColumnCount() - 1 && cm.getColumn(to).getModelIndex() < column) {
				to++;
			}
			cm.moveColumn(cm.getColumnCount() - 1, to);
		} else {
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn col = cm.getColumn(i);
				if (col.getModelIndex() == column) {
					if (isEditing()) {
						getCellEditor().cancelCellEditing();
					}
					hiddenColumns.put(column, col);
					cm.removeColumn(col);
					return;
				}
			}
		}
	}

	/** Takes the column titles again from the model. */
	public void updateColumnHeaders() {
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn col = cm.getColumn(i);
			if (col.getModelIndex() < getModel().getColumnCount()) {
				col.setHeaderValue(getModel().getColumnName(col.getModelIndex()));
			}
		}
		if (getTableHeader() != null) {
			getTableHeader().resizeAndRepaint();
		}
	}

	/** Numbers (Double, Float, other Number columns) are shown with at most so many decimals. */
	public void setMaxFractionDigits(int digits) {
		NumberRenderer r = new NumberRenderer(digits);
		setDefaultRenderer(Number.class, r);
		setDefaultRenderer(Double.class, r);
		setDefaultRenderer(Float.class, r);
		repaint();
	}

	/** Starts editing the selected cell and gives the editor the focus. */
	public void showEditor() {
		int row = getSelectedRow();
		int column = getSelectedColumn();
		if (row < 0 || column < 0) {
			return;
		}
		if (editCellAt(row, column)) {
			final Component c = getEditorComponent();
			if (c != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						c.requestFocusInWindow();
					}
				});
			}
		}
	}

	/** The most characters that the editor of each model column takes; 0 or less for any. */
	public void setColumnLengths(int[] lengths) {
		this.columnLengths = lengths;
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component c = super.prepareEditor(editor, row, column);
		if (columnLengths != null) {
			JTextComponent text = null;
			if (c instanceof JTextComponent) {
				text = (JTextComponent) c;
			} else if (c instanceof JComboBox && ((JComboBox<?>) c).isEditable()
					&& ((JComboBox<?>) c).getEditor().getEditorComponent() instanceof JTextComponent) {
				text = (JTextComponent) ((JComboBox<?>) c).getEditor().getEditorComponent();
			}
			if (text != null && text.getDocument() instanceof AbstractDocument) {
				int m = convertColumnIndexToModel(column);
				int max = m >= 0 && m < columnLengths.length ? columnLengths[m] : 0;
				((AbstractDocument) text.getDocument()).setDocumentFilter(max > 0 ? new LengthFilter(max) : null);
			}
		}
		return c;
	}

	/** Cuts text that would make the document longer than the maximum. */
	private static class LengthFilter extends DocumentFilter {
		private final int max;

		LengthFilter(int max) {
			this.max = max;
		}

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			if (text != null) {
				int room = Math.max(0, max - (fb.getDocument().getLength() - length));
				if (text.length() > room) {
					text = text.substring(0, room);
					Toolkit.getDefaultToolkit().beep();
				}
			}
			fb.replace(offset, length, text, attrs);
		}
	}

	/** Right-aligned numbers with a limited count of decimals. */
	private static class NumberRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private final NumberFormat format;

		NumberRenderer(int digits) {
			format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(digits);
			format.setGroupingUsed(false);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		protected void setValue(Object value) {
			setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
		}
	}

	/**
	 * A value that the model rejects (CheckValueModel) is not stored: the editor stays open with
	 * a red border.
	 */
	@Override
	public void editingStopped(ChangeEvent e) {
		TableCellEditor editor = getCellEditor();
		if (editor != null && getModel() instanceof CheckValueModel && editingRow >= 0 && editingColumn >= 0) {
			Object value = editor.getCellEditorValue();
			boolean ok;
			try {
				ok = ((CheckValueModel) getModel()).checkValue(convertRowIndexToModel(editingRow),
						convertColumnIndexToModel(editingColumn), value);
			} catch (RuntimeException ex) {
				ok = false;
			}
			if (!ok) {
				Toolkit.getDefaultToolkit().beep();
				if (editorComp instanceof JComponent) {
					((JComponent) editorComp).setBorder(BorderFactory.createLineBorder(Color.RED));
					editorComp.requestFocusInWindow();
				}
				return;
			}
		}
		super.editingStopped(e);
	}

}
