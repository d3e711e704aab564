/*
 * Classifier pane showing a four-column table of rock category, grade, name and solidity
 * coefficient. The scroll pane, table and model are each built lazily on first access, triggered
 * from initialize in the constructor. The model reads its rows from a private list of minerals.
 */
package weldalin.ecosafe.air.methodics.coalmining.view;

import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.coalmining.Minerals;

import and.swing.JTableExt;
import and.swing.TextCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Диалог классификации пород
 */
public class SolidityPanel extends ClassifierPane {

	private static final long serialVersionUID = 1L;
	private JScrollPane jScrollPane = null;
	private JTableExt solidityTable = null;
	
	private TableModel solidityModel;
	
	/**
	 * Copied into a new ArrayList when the panel is created, so the table keeps the order the
	 * mineral list had at that moment.
	 */
	private List<Minerals> minerals = new ArrayList<Minerals>(Minerals.getMineralList());
	
	/**
	 * Indexes used by the model's switch, COLUMN_WIDTHS and COLUMN_NAMES; all three must keep the
	 * same column order.
	 */
	private static final int 
		COLUMN_CATEGORY = 0,
		COLUMN_GRADE = 1,
		COLUMN_NAME = 2, 
		COLUMN_SOLIDITY = 3;
		
	/**
	 * Конструктор
	 */
	public SolidityPanel() {
		super();
		initialize();
	}

	/**
	 * Возвращает заголовок диалога
	 * @return Заголовок диалога
	 */
	@Override
	public String getTitle() {
		return "Классификация породы по шкале проф. М.М. Протодъяконова";
	}

	/**
	 * Инициализация диалога
	 */
	private void initialize() {
		this.setSize(800, 580);
		this.setLayout(new BorderLayout());
		
		this.add(getJScrollPane(), BorderLayout.CENTER);
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getSolidityTable());
		}
		return jScrollPane;
	}

	/**
	 * Таблица с классификацией горных пород по коэффициенту крепости
	 * @return Таблица
	 */
	private JTable getSolidityTable() {
		if (solidityTable == null) {
			solidityTable = new JTableExt(getTableModel());
			// Widths are taken from COLUMN_WIDTHS by column index.
			solidityTable.setColumnWidths(COLUMN_WIDTHS);
			solidityTable.setDefaultRenderer(String.class, new TextCellRenderer());
			
			// The taller header leaves room for titles split by <br> into up to three lines.
			solidityTable.getTableHeader().setPreferredSize(new Dimension(0,54));
			solidityTable.setRowHeight(52);
		}
		return solidityTable;
	}
	
	/**
	 * Возвращает модель таблицы классификации пород
	 * @return Модель таблицы
	 */
	private TableModel getTableModel() {
		if (solidityModel == null)
			solidityModel = new SolidityModel();
		return solidityModel;
	}
	
	private static final int[] COLUMN_WIDTHS = { 60, 80, -1, 70 };
	
	private static final String[] COLUMN_NAMES = { 
		"<html>Кате-<br>гория</html>", "<html>Степень<br>крепости<br>породы</html>", "Породы", "<html>Коэф-<br>фициент<br>крепости</html>"
	};
	
	/**
	 * Must equal the length of COLUMN_NAMES, since getColumnName indexes that array directly and a
	 * larger count would throw.
	 */
	private static final int COLUMNS_COUNT = 4;	
	
	/**
	 * Модель таблицы классификации горных пород
	 */
	private class SolidityModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int getRowCount() {
			return minerals.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Minerals mineral = minerals.get(rowIndex);
			switch (columnIndex) {
			case COLUMN_CATEGORY: return mineral.getCategory();
			case COLUMN_GRADE: return mineral.getGrade();
			case COLUMN_NAME: return mineral.getName();
			case COLUMN_SOLIDITY: return mineral.getSolidity();
			// Only reached for an index outside the four columns, which then yields null.
			default: return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The solidity column is typed Double, so the String renderer set on the table covers
			// only the other three columns.
			if (columnIndex == COLUMN_SOLIDITY)
				return Double.class;
			else
				return String.class;
		}
	}
}
