/*
 * Modal dialog laid out with GridBagLayout for choosing emission sources to transfer. It has
 * optional rows for the enterprise, the year and the period, then a check-box row and a table of
 * sources. Which optional rows appear depends on the check flags at the moment the constructor
 * calls initialize. SourcesModel backs the table; its column constants index the header and hint
 * arrays and pick a class for each column. Most components are created by getters that build them
 * on first use and return the same instance on later calls.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.qualifiers.Workshop;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;

import and.swing.AbstractSortedModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class CopySourceDlg extends JDialog implements ActionListener {
	
	/**
	 * Read only in initialize, which runs inside the constructor, so a flag must already be true
	 * then for its row to be added; each flag defaults to false.
	 */
	boolean checkNatureUser;
	boolean checkYear;
	boolean checkPeriod;
	boolean checkEmissionUnit;
	boolean checkMethodics;
	
	private Inventory inventory;
	
	private JComboBox yearComboBox;
	private JTextField nuField;
	private JButton nuButton;
	
	private JCheckBox selectCheckBox;
	private JTable sourceTable;
	private SourcesModel sourceModel;
	
	/* ---------------------------- Таблица источников -----------------------------*/
	
    private static final int COLUMN_NUMBER	= 0; /* Номер */
    /**
     * Column indexes from 0 to 10 used by SourcesModel; each index is also the position of that
     * column's header in COLUMN_NAMES and its hint in COLUMN_HITS.
     */
    private static final int COLUMN_NAME	= 1; /* Наименование */
    private static final int COLUMN_WS		= 2; /* Цех */
    private static final int COLUMN_AREA	= 3; /* Номер площадки */
    private static final int COLUMN_KIND	= 4; /* Тип источника */
    protected static final int COLUMN_HOURS	= 5; /* Время выброса */
    private static final int COLUMN_HEIGHT	= 6; /* Высота источника */
    private static final int COLUMN_SZ		= 7; /* Радиус СЗЗ */
    protected static final int COLUMN_GOU	= 8; /* Наличие газоочистной установки */
    protected static final int COLUMN_KHA	= 9; /* Количественный химический анализ */
    protected static final int COLUMN_PAYMENTMODE = 10; // Передача данных в плату
    
	/**
	 * Instance field, not a constant: getColumnCount returns it on every call, and a value above
	 * 11 would make getColumnName read past the end of COLUMN_NAMES.
	 */
	protected int COLUMNS_COUNT = 11;
    
    // Ширина колонок по умолчанию
    
    private static final int[] COLUMN_WIDTHS = new int[] { 60, 300, 60, 60, 100, 60, 60, 50, 50, 50 };
    
    // Длина поля
    
    private static final int[] COLUMN_LENGTHS = new int[] { 4, 0, 0, 8, 0, 4, 5, 5, 5 };
    
    // Наименования колонок
    
    private static final String[] COLUMN_NAMES = new String[] {
        "№ ист.", "Источник выброса", "Цех", "№ пл.", "Тип источника", "Время", 
        "Высота", "СЗЗ", "ГОУ", "КХА", "ЗВ в плату"
    };
    
    // Подсказки для колонок
    
    private static final String[] COLUMN_HITS = new String[] {
        "Номер источника выброса", "Наименование источника выброса", "Цех",
        "Номер площадки", "Тип источника выброса", "Время выброса загрязняющего вещества, ч",
        "Высота источника над уровнем земли, м", "Радиус нормативной санитарно-защитной зоны, м", 
        "Наличие газоочистной установки", "Количественный химический анализ",
        "Передача данных в плату. Пересчет - Данные пересчитываются в зависимости от интервала действия разрешения, перенос - берутся без пересчета"
    };
	
	private boolean showNu;
	
	protected class SourcesModel extends AbstractSortedModel<EmissionSource> {
		
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			
			return COLUMNS_COUNT;
		}

		/**
		 * Returns 0, so the table shows its columns but no rows.
		 */
		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return null;
		}

		/**
		 * JTable uses these classes to choose renderers and editors, for example a check box for
		 * the Boolean GOU and KHA columns and right-aligned numbers for Integer and Double.
		 * COLUMN_NAME and any other index fall back to String.
		 */
		@Override
		public Class<?> getColumnClass(final int columnIndex) {
			
			switch(columnIndex) {
			case COLUMN_WS:
				return Workshop.class;
			case COLUMN_KIND:
				return EmissionSource.Kind.class;
			case COLUMN_NUMBER:
			case COLUMN_AREA:
			case COLUMN_HOURS:
			case COLUMN_SZ:
				return Integer.class;
			case COLUMN_HEIGHT:
				return Double.class;
			case COLUMN_GOU:
			case COLUMN_KHA:
				return Boolean.class;
			case COLUMN_PAYMENTMODE:
				return EmissionSource.RecalcMode.class;
			default:
				return String.class;
			}
		}

		/**
		 * Throws ArrayIndexOutOfBoundsException for any index outside 0 to 10.
		 */
		@Override
		public String getColumnName(final int column) {
			
			return COLUMN_NAMES[column];
		}

		@Override
		public List<EmissionSource> getList() {
			return null;
		}
	}
	
	/**
	 * Both constructors make the dialog modal and build the layout immediately.
	 */
	public CopySourceDlg(Frame owner, Inventory inventory) {
		
		super(owner, true);
		this.inventory = inventory;
		initialize();
	}
	
	public CopySourceDlg(Dialog owner, Inventory inventory) {
		
		super(owner, true);
		this.inventory = inventory;
		initialize();
	}
	
	/**
	 * Each row starts at gridx 0 and ends with gridy++. A component given gridwidth REMAINDER
	 * fills the rest of its row, and gridwidth is then reset to 1 so the next row starts with
	 * single cells.
	 */
	private void initialize() {
		
		setLayout(new GridBagLayout());
		setSize(600, 400);
		
		GridBagConstraints c = new GridBagConstraints();
		
		int y = 0;
		if (checkNatureUser) {
			
			c.gridx = 0;
			add(new JLabel("Предприятие"), c);
			
			c.gridx++;
			add(getNuField(), c);
			
			c.gridx++;
			add(getNuButton(), c);
			
			c.gridy++;
		}
		
		if (checkYear) {
			
			c.gridx = 0;
			add(new JLabel("Год"), c);
			
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridx++;
			add(getYearComboBox(), c);
			
			c.gridwidth = 1;
			c.gridy++;
		}
		
		if (checkPeriod) {
			
			c.gridx = 0;
			add(new JLabel("Период"), c);
			
			c.gridx++;
			c.gridwidth = GridBagConstraints.REMAINDER;
			add(getYearComboBox(), c);
			
			c.gridwidth = 1;
			c.gridy++;
		}
		
		// The select row is always added, with the check box in the first column and its label
		// spanning the rest of the row.
		c.gridx = 0;
		add(getSelectSourcesListCheckBox(), c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx++;
		add(new JLabel("Переносить выбранные источники выбросов"), c);
		
		c.gridwidth = 1;
		c.gridy++;
		
		// The table gets a full-width row of its own below the select row.
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(getSourcesTable(), c);
		c.gridwidth = 1;
		c.gridy++;
	}

	/**
	 * The first call creates the table over the shared SourcesModel; later calls return the same
	 * table.
	 */
	private JTable getSourcesTable() {
		
		if (sourceTable == null)
			sourceTable = new JTable(getSourceModel());
		
		return sourceTable;
	}

	private SourcesModel getSourceModel() {
		
		if (sourceModel == null)
			sourceModel = new SourcesModel();
		
		return sourceModel;
	}

	private JCheckBox getSelectSourcesListCheckBox() {
		
		if (selectCheckBox == null) {
			
			selectCheckBox = new JCheckBox();
		}
		return selectCheckBox;
	}

	private JButton getNuButton() {
		
		if (nuButton == null) {
			
			nuButton = new JButton();
		}
		return nuButton;
	}

	private JComboBox getYearComboBox() {
		
		if (yearComboBox != null) {
			
			yearComboBox = new JComboBox();
		}
		return yearComboBox;
	}

	private JTextField getNuField() {
		
		if (nuField == null) {
			
			nuField = new JTextField();
		}
		return nuField;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		
	}
}
