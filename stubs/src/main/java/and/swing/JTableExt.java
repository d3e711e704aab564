// Stand-in for the and library's Swing component JTableExt: a JTable with column widths and tooltips, shaded read-only cells, a popup of actions and value checks.
package and.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SystemColor;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JTableExt extends JTable {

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

	public JTableExt() {
		super();
		init();
	}

	public JTableExt(TableModel model) {
		super(model);
		init();
	}

	public JTableExt(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
		init();
	}

	public JTableExt(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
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

	public void setSelectedEditedColor(Color color) {
		this.selectedEditedColor = color;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (notEditedColor != null && !isCellSelected(row, column) && !isCellEditable(row, column)) {
			c.setBackground(notEditedColor);
		} else if (!isCellSelected(row, column)) {
			c.setBackground(getBackground());
		}
		return c;
	}

	/** Tooltips of the columns by model column; also shown over the header. */
	public void setColumnToolTips(String[] tips) {
		this.columnToolTips = tips;
	}

	public String[] getColumnToolTips() {
		return columnToolTips;
	}

	/** @return the tooltip of the view column, or null */
	public String getColumnToolTip(int column) {
		if (columnToolTips == null || column < 0 || column >= getColumnCount()) {
			return null;
		}
		int m = convertColumnIndexToModel(column);
		return m >= 0 && m < columnToolTips.length ? columnToolTips[m] : null;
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

	/** Adds a separator to the popup menu of actions. */
	public void addSeparator() {
		if (popupMenu != null) {
			popupMenu.addSeparator();
		}
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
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

	/** Stops the current edit, keeping its value; false when the editor refuses it. */
	public boolean stopEditing() {
		if (isEditing()) {
			return getCellEditor().stopCellEditing() && !isEditing();
		}
		return true;
	}
}
