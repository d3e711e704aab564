/*
 * Base Swing task panel that lists per-participant figures (name, gas produced, gas burned, costs,
 * payment) in a sortable table placed under a coefficient panel that subclasses supply. The
 * constructor calls loadData and then initialize, and subclasses fill in these and the other
 * abstract parts. Changes to the "period" property rebuild the task parameters and call loadData
 * again. The table model reads its rows directly from getSumDataList, which fetches them from the
 * Flambeau7Controller once and caches them in sumDataList.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.NatureUser;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.NuSumData;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public abstract class AbstractFlambeauPanel extends TaskPanel implements PropertyChangeListener {

	protected static final String PERIOD = "period";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until the first getSumDataList call; if that fetch fails it stays null, so the next
	 * call tries again.
	 */
	protected List<NuSumData> sumDataList;
	
	protected JPanel topPanel;
	
	protected Component infoPanel;
	
	protected JSortedTable sumDataTable;
	
	/**
	 * loadData and initialize run from the superclass constructor, so subclass overrides execute
	 * before the subclass's own field initializers.
	 */
	public AbstractFlambeauPanel(TaskView taskView) throws DaoException {
		super(taskView);
		loadData();
		initialize();
	}

	/**
	 * The task view's controller must be a Flambeau7Controller, or this cast throws
	 * ClassCastException.
	 */
	protected Flambeau7Controller getController() {
		return (Flambeau7Controller) getTaskView().getController();
	}


	@Override
	protected JMenu createHelpMenu() {
		JMenu help = super.createHelpMenu();
		help.add(createNormDocItem());
		return help;
	}
	
	protected JMenuItem createNormDocItem() {
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getTaskView().getTaskShell().showHelp("air/airnormdoc", "ppPng.htm");
			}
		});
		return helpItem;
	}

	protected void showHelp() {
		getTaskView().getTaskShell().showHelp("png", "");
	}
	
	/**
	 * Only PERIOD events are handled, and their new value must be a non-null Integer for the
	 * unboxing into setParams.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
        if (PERIOD.equals(evt.getPropertyName())) {
			setParams(getNatureUser(), (Integer) evt.getNewValue());
        }
	}
	
	/**
	 * Keeps the year of the current params (which must already exist), takes the new period and
	 * the user's id, and shows a loadData failure instead of throwing it.
	 */
	public void setParams(NatureUser nu, int period) {
		params = new TaskParams("", params.getYear(), period, nu.getId());
		this.natureUser = nu;
		try {
			loadData();
		} catch (DaoException e) {
			showError(e);
		}
	} 
	
	
	/**
	 * Once filled, the list stays cached until something sets sumDataList back to null; setParams
	 * does not clear it here.
	 */
	protected List<NuSumData> getSumDataList() {
		if (sumDataList == null) {
			try {
				sumDataList = getController().getSumDataList(params.getYear(), params.getPeriod(), params.getNuCode(), getNatureUser().isUnion());
			} catch (DaoException e) {
				showError(e);
			}
		}
		return sumDataList;
	}

	
	protected abstract void initialize();
	
	protected abstract JPanel getTopPanel();
	
	protected abstract void loadData() throws DaoException;

	protected abstract JPanel createCalcKfPanel();

	/**
	 * Built once with createInfoPanel and then reused; updateInfoPanel passes it the same
	 * argument.
	 */
	protected Component getInfoPanel() {
		if (infoPanel == null) 
			infoPanel = createInfoPanel(14);
		return infoPanel;
	}

	/**
	 * Does nothing before the info panel exists; afterwards it refreshes the panel and revalidates
	 * and repaints its parent so the new content is laid out.
	 */
	protected void updateInfoPanel() {
		if (infoPanel != null) {
			updateInfoPanel(14);
			infoPanel.getParent().revalidate();
			infoPanel.getParent().repaint();
		}
	}

	/** Нередактируемое числовое поле с выравниванием вправо */
	static protected class NumField extends JTextField {
		
		private static final long serialVersionUID = 1L;

		public NumField() {
			super();
			setEditable(false);
			setHorizontalAlignment(JTextField.RIGHT);
		}
		
		/**
		 * Shows the value through String.valueOf, so 1234.5 shows as "1234.5" and 10000000 as
		 * "1.0E7".
		 */
		public void setText(double v) {
			super.setText(String.valueOf(v));
		}
	}
	

	/**
	 * The subclass's coefficient panel sits at the top, and the scrollable sum table fills the
	 * rest.
	 */
	protected JPanel createDataPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createCalcKfPanel(), BorderLayout.NORTH);
		panel.add(new JScrollPane(getSumDataTable()), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Created on first use with the column widths and tooltips below; later calls return the same
	 * table.
	 */
	private JTable getSumDataTable() {
		if (sumDataTable == null) {
			sumDataTable = new JSortedTable(new SumDataModel());
			sumDataTable.setColumnWidths(COLUMN_WIDTHS);
			sumDataTable.setColumnToolTips(COLUMN_HITS);
			sumDataTable.setColumnSelectionAllowed(true);
		}
		return sumDataTable;
	}

	/**
	 * Must not exceed 5, because getColumnName indexes COLUMN_NAMES directly.
	 */
	protected abstract int getTableColumnCount(); 

	/**
	 * Holds no rows of its own; every call goes back to getSumDataList.
	 */
	private class SumDataModel extends AbstractSortedModel<NuSumData> {

		private static final long serialVersionUID = 1L;
		
		public SumDataModel() {
			super();
		}

		public int getColumnCount() {
			return getTableColumnCount();
		}

		public List<NuSumData> getList() {
			return getSumDataList();
		}

		/**
		 * A null row, or a column outside the five constants, gives an empty cell.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			NuSumData poll = getList().get(rowIndex);
			if (poll != null) {
				switch (columnIndex) {
				case COLUMN_NAME: 
					return poll.getName();
				case COLUMN_YIELD: 
					return poll.getYield();
				case COLUMN_BURN: 
					return poll.getBurn();
				case COLUMN_CHARGES: 
					return poll.getCharges();
				case COLUMN_PAYMENT: 
					return poll.getPayment();
				}
			}
			return null;
		}

		/**
		 * Column 0 reports String and every other index reports Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME: 
				return String.class;
			default:
				return Double.class;
			}
		}
		
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

	}

	/**
	 * Header texts indexed by the COLUMN_ constants; COLUMN_HITS gives the tooltips in the same
	 * order.
	 */
	private static final String COLUMN_NAMES[] = { 
		"Наименование",
		"Добыто ПНГ",
		"Сожжено ПНГ",
		"Затраты",
		"Сумма платы"
	}; 	
	private static final String COLUMN_HITS[] = { 
		"Наименование участка (предприятия)",
		"Добыто ПНГ, тыс.м3",
		"Сожжено ПНГ, тыс.м3",
		"Затраты на реализацию проектов по полезному использованию ПНГ, руб.",
		"Сумма размера платы, рассчитанной за период, в течение которого понесены данные затраты, руб."
	}; 
	
	/**
	 * These indices link getValueAt and getColumnClass to the positions in the three arrays, so
	 * all of them must keep this order.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_YIELD = 1;
	private static final int COLUMN_BURN = 2;
	private static final int COLUMN_CHARGES = 3;
	private static final int COLUMN_PAYMENT = 4;
	
	private static final int[] COLUMN_WIDTHS = new int[] { -1, 100, 100, 100, 100}; 
	

}
