/*
 * Shows calculation results in two tables stacked in a vertical split pane. The upper table lists
 * control points; the lower one lists the sources contributing at whichever point is selected.
 * Both table models are inner classes that read state through the panel instead of holding copies.
 * The points table reads the outer list field, and the sources table reads the current selection.
 * setPoints swaps the data and selects the first row, and the selection listener refreshes the
 * sources table so it follows.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.SourceConc;

import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ControlPointResultPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private ControlPointModel controlPointModel;
	private SourceModel sourceModel;

	private JSortedTable controlPointTable;
	/**
	 * Shared with ControlPointModel.getList, so replacing this reference through setPoints changes
	 * the rows shown without building a new model.
	 */
	private List<ControlPoint> list;

	private JSortedTable sourceTable;

	/**
	 * Sets how many leading columns of ControlPointModel the upper table shows. It defaults to all
	 * 12 and can be lowered through the two-argument constructor.
	 */
	private int COLUMN_COUNT = 12;

	/**
	 * Supplies the count passed to ControlPoint.getSources when the lower table builds its rows.
	 */
	private OND86Calculator ond86;

	public ControlPointResultPanel(OND86Calculator ond86) {
		this(0, ond86);
	}

	/**
	 * A columnCount of zero or less keeps the default of 12. For example, 9 shows columns 0 to 8,
	 * which ends at the "after exclusion from background" column and so still gets both header
	 * groups.
	 */
	public ControlPointResultPanel(int columnCount, OND86Calculator ond86) {
		super(new BorderLayout());

		if (columnCount > 0) {
			COLUMN_COUNT = columnCount;
		}

		this.ond86 = ond86;

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerSize(2);
		splitPane.setTopComponent(new JScrollPane(getControlPointTable()));
		splitPane.setBottomComponent(new JScrollPane(getSourceTable()));
		splitPane.setDividerLocation(400);

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Clearing the selection before selecting row 0 makes the selection listener fire, so the
	 * sources table is rebuilt for the new first point. With a null or empty list nothing is
	 * selected, and the sources model then has no current point.
	 */
	public void setPoints(List<ControlPoint> list) {
		this.list = list;

		if (controlPointTable != null) {
			controlPointTable.clearSelection();
			controlPointTable.revalidate();
			controlPointTable.repaint();

			if (list != null && list.size() > 0)
				controlPointTable.changeSelection(0, 0, false, false);
		}
	}

	public List<ControlPoint> getPoints() {
		return this.list;
	}

	/**
	 * Uses the selected row as an index straight into the outer list, and returns null when no row
	 * is selected (row -1).
	 */
	private ControlPoint getCurrentControlPoint() {
		int row = getControlPointTable().getSelectedRow();
		if (row >= 0)
			return getControlPointModel().getList().get(row);
		else
			return null;
	}

	private JTable getControlPointTable() {
		if (controlPointTable == null) {
			controlPointTable = new JSortedTable(getControlPointModel());

			TableColumnModel cm = controlPointTable.getColumnModel();
			GroupableTableHeader header = new GroupableTableHeader(cm);

			ColumnGroup g_0 = new ColumnGroup(
					"<html>Координаты, м<br></html>");
			// The header groups are added only when the columns exist. For example, COLUMN_COUNT 3
			// gets the coordinates group over columns 1 and 2, but not the background group, which
			// needs column 8.
			if (cm.getColumnCount() > 2) {
				g_0.add(cm.getColumn(1));
				g_0.add(cm.getColumn(2));
				header.addColumnGroup(g_0);
			}

			ColumnGroup g_1 = new ColumnGroup(
					"<html>Фоновая конц.<br>в долях ПДК</html>");
			if (cm.getColumnCount() > 8) {
				g_1.add(cm.getColumn(7));
				g_1.add(cm.getColumn(8));
				header.addColumnGroup(g_1);
			}

			controlPointTable.setTableHeader(header);

			cm.setColumnMargin(0);
			int[] widths = { 30, 50, 50, 50, 50, 50, 50, 50, 50, 40, 100 };

			controlPointTable.setPreferredColumnWidths(widths);

			// Every change in the point selection makes SourceModel.getList recompute from the
			// newly selected point. The lower table is then repainted, and its first row is
			// selected when it has any.
			controlPointTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							getSourceTable().revalidate();
							getSourceTable().repaint();

							if (getSourceTable().getRowCount() > 0) {
								getSourceTable().changeSelection(0, 0, false,
										false);
							}
						}
					});
		}
		return controlPointTable;
	}

	private ControlPointModel getControlPointModel() {
		if (controlPointModel == null) {
			controlPointModel = new ControlPointModel();
		}
		return controlPointModel;
	}

	private class ControlPointModel extends AbstractSortedModel<ControlPoint> {

		private static final long serialVersionUID = 1L;

		private final int COLUMN_NUMBER = 0;
		private final int COLUMN_X = 1;
		private final int COLUMN_Y = 2;
		private final int COLUMN_CONC = 3;
		private final int COLUMN_CONCPDK = 4;
		private final int COLUMN_WIND_ANGLE = 5;
		private final int COLUMN_WIND_SPEED = 6;
		private final int COLUMN_BACK_BEFORE = 7;
		private final int COLUMN_BACK_AFTER = 8;
		private final int COLUMN_HEIGHT = 9;
		private final int COLUMN_KIND = 10;
		private final int COLUMN_QUOT = 11;

		private final String[] COLUMN_NAMES = {
				"<html>Номер<br>точки</html>", 
				"X", 
				"Y",
				"<html>Макс.<br>конц.,<br>мг/м3</html>",
				"<html>Макс.<br>конц.,<br>доли ПДК</html>",
				"<html>Опасное<br>направление<br>ветра, °</html>",
				"<html>Опасная<br>скорость<br>ветра, м/с</html>",
				"<html>До<br>исключения<br>из фона</html>",
				"<html>После<br>исключения<br>из фона</html>", 
				"<html>Высота<br>точки, м</html>",
				"Тип точки", 
				"<html>Квота,<br>доли ПДК</html>" };

		/**
		 * Has no storage of its own; it always reads the panel's current list.
		 */
		public List<ControlPoint> getList() {
			return ControlPointResultPanel.this.list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ControlPoint cp = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return cp.getNumber();
			case COLUMN_X:
				// Coordinates are rounded to whole metres and cast to int, which matches the
				// Integer class declared for them in getColumnClass.
				return (int) Utilities.round(cp.getX());
			case COLUMN_Y:
				return (int) Utilities.round(cp.getY());
			case COLUMN_CONC: {
				double c = cp.getConc();
				// A concentration of zero or less is shown as an empty cell rather than 0.
				if (c > 0.0)
					return Utilities.round(c, 6);
				else
					return null;
			}
			case COLUMN_CONCPDK:
				return Utilities.round(cp.getConcPdk(), 2);
			case COLUMN_WIND_ANGLE:
				return cp.getAngle();
			case COLUMN_WIND_SPEED:
				return Utilities.round(cp.getU(), 1);
			case COLUMN_BACK_BEFORE:
				return Utilities.round(cp.getBackBefore(), 2);
			case COLUMN_BACK_AFTER:
				return Utilities.round(cp.getBackAfter(), 2);
			case COLUMN_HEIGHT:
				return cp.getHeight();
			case COLUMN_KIND:
				return cp.getKind();
			case COLUMN_QUOT:
				return cp.getQuota();
			default:
				return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Column classes drive how JTable renders and compares cells. Any column not listed
			// here is reported as Double.
			switch (columnIndex) {
			case COLUMN_NUMBER:
			case COLUMN_X:
			case COLUMN_Y:
			case COLUMN_WIND_ANGLE:
				return Integer.class;
			case COLUMN_KIND:
				return String.class;
			default:
				return Double.class;
			}
		}
	}

	private JTable getSourceTable() {
		if (sourceTable == null) {
			sourceTable = new JSortedTable(getSourceModel());

			TableColumnModel cm = sourceTable.getColumnModel();

			// The source table always has five columns, so both groups are built without any
			// column-count check.
			ColumnGroup g_0 = new ColumnGroup("Источник");
			g_0.add(cm.getColumn(0));
			g_0.add(cm.getColumn(1));

			ColumnGroup g_1 = new ColumnGroup("Вклад");
			g_1.add(cm.getColumn(2));
			g_1.add(cm.getColumn(3));
			g_1.add(cm.getColumn(4));

			GroupableTableHeader header = new GroupableTableHeader(cm);
			header.addColumnGroup(g_0);
			header.addColumnGroup(g_1);

			sourceTable.setTableHeader(header);

			cm.setColumnMargin(0);
			int[] widths = { 50, 150, 60, 60, 60 };

			sourceTable.setPreferredColumnWidths(widths);
		}

		return sourceTable;
	}

	private SourceModel getSourceModel() {
		if (sourceModel == null) {
			sourceModel = new SourceModel();
		}
		return sourceModel;
	}

	private class SourceModel extends AbstractSortedModel<SourceConc> {

		private static final long serialVersionUID = 1L;

		private final int COLUMN_NUMBER = 0;
		private final int COLUMN_NAME = 1;
		private final int COLUMN_CONC = 2;
		private final int COLUMN_CONCPDK = 3;
		private final int COLUMN_CONCPR = 4;
		/**
		 * Shadows the outer COLUMN_COUNT, so the source table stays at five columns whatever the
		 * constructor was given.
		 */
		private final int COLUMN_COUNT = 5;

		private final String[] COLUMN_NAMES = { 
				"Номер", 
				"Наименование", 
				"в мг/м3",
				"в долях ПДК", 
				"в %" };

		/**
		 * Rebuilt on every call from the current point selection and the calculator's count, so it
		 * always matches the selected row. It returns null when no point is selected.
		 */
		public List<SourceConc> getList() {
			ControlPoint cp = getCurrentControlPoint();
			if (cp != null) {
				return cp.getSources(ond86.getCountBagSource());
			} else
				return null;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			SourceConc sp = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return sp.getNumber();
			case COLUMN_NAME:
				return sp.getName();
			case COLUMN_CONC: {
				double c = sp.getConc();
				if (c > 0.0)
					return Utilities.round(c, 6);
				else
					return null;
			}
			case COLUMN_CONCPDK:
				return Utilities.round(sp.getCpdk(), 2);
			case COLUMN_CONCPR: {
				ControlPoint cp = getCurrentControlPoint();
				// The percentage is this source's share in PDK units divided by the point's total
				// in PDK units. For example, 0.15 at a point with 0.6 gives 0.15 * 100 / 0.6 =
				// 25.0.
				return Utilities.round(sp.getCpdk() * 100.0 / cp.getConcPdk(), 1);
			}
			default:
				return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUMBER:
				return Integer.class;
			case COLUMN_NAME:
				return String.class;
			default:
				return Double.class;
			}
		}
	}

	/**
	 * Repaints only the lower table, keeping the point selection, so its rows are re-read with the
	 * calculator's current count.
	 */
	public void updateSources() {
		getSourceTable().revalidate();
		getSourceTable().repaint();
	}
}
