/*
 * Shows an inventory's pollutants as a three-column table of code, name and annual emission in
 * tonnes, built on the shared inventory pollutant panel. The base panel calls createPollTable and
 * createPollsModel, and this class supplies both; the inner model reads its rows straight from
 * getSource().getPollutants(). An edit to the code column looks the pollutant up through the
 * controller and swaps it into the same row, carrying over concentration and emissions. Each
 * setValueAt that gets past the null-source check marks the source and the inventory dirty, then
 * refreshes actions and repaints. Because isEditable is overridden to return false, the table is
 * shown read-only.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.InventoryPollPanel;

import and.swing.JSortedTable;

import java.awt.Dimension;

public class FlambeauYearPollPanel extends InventoryPollPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column indexes used by setValueAt and isCellEditable; getValueAt and getColumnClass use the
	 * same positions as the literals 0, 1 and 2.
	 */
	private static final int COLUMN_POLL_CODE = 0;
	private static final int COLUMN_POLL_NAME = 1;
	private static final int COLUMN_POLL_SY = 2;

	/**
	 * Must match the length of the names, hints and widths arrays, since getColumnName indexes
	 * COLUMN_POLLS_NAMES directly.
	 */
	private static final int COLUMNS_POLL_COUNT = 3;

	public FlambeauYearPollPanel(TaskShell taskShell, Inventory inventory, InventoryController controller, boolean editable) {
		super(taskShell, inventory, controller, editable);
	}

	protected JSortedTable createPollTable() {
		JSortedTable pollTable = new JSortedTable(getPollsModel());
		pollTable.setColumnSelectionAllowed(true);
		pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
		pollTable.setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
		pollTable.getTableHeader().setPreferredSize(new Dimension(0, 32));

		// Key and selection listeners are attached only to an editable table, so a read-only table
		// gets neither.
		if (isEditable()) { 
			pollTable.addKeyListener(getPollsModel());
			pollTable.getSelectionModel().addListSelectionListener(getPollsModel());
		}

		return pollTable;
	}

	/**
	 * Overrides the flag passed to the constructor, so createPollTable adds no listeners and
	 * isCellEditable returns false for every cell.
	 */
	@Override
	public boolean isEditable() {
		return false;
	}

	protected PollsModel createPollsModel() {
		return new FPollsModel();
	}

	  // Строковые названия колонок таблицы
    private static final String[] COLUMN_POLLS_NAMES = new String[] {
    	"Код ЗВ", "Наименование ЗВ", "Выброс, т"};		

	// Хинты для заголовка колонок таблицы
    private static final String[ ] COLUMN_POLLS_HITS = new String[ ] {
    	"Код загрязняющего вещества", 
    	"Наименование загрязняющего вещества", 
    	"Мощность выброса загрязняющего вещества, т"};
    
	// Ширина колонок таблицы
    private static final int[] COLUMN_POLLS_WIDTHS = new int[] {
		60, 700, 100};


    private class FPollsModel extends PollsModel {

		private static final long	serialVersionUID	= 1L;

		private FPollsModel() {
			super();
		}
	
		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}
	
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			// With no source every cell is empty, and a null entry in the list shows as a blank
			// row.
			final PollutantES poll = getSource() != null ? getSource().getPollutants().get(rowIndex) : null;
			if (poll != null)
				switch (columnIndex) {
					case 0:
						return poll.getCode();
					case 1:
						return poll.getName();
					case 2:
						return poll.getEmissionY();
				}
			return null;
		}
	
		/**
		 * Any index past 1 reports Double, which matches the cast in setValueAt for the emission
		 * column.
		 */
		public Class<?> getColumnClass(final int columnIndex) {
			switch (columnIndex) {
				case 0:
					return Integer.class;
				case 1:
					return String.class;
				default:
					return Double.class;
			}
		}
	    
		/**
		 * Indexes the names array directly, so a column of 3 or more throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public String getColumnName(final int column) {
			return COLUMN_POLLS_NAMES[column];
		}
	
		public boolean isCellEditable(final int rowIndex, final int columnIndex) {
			return isEditable() && columnIndex != COLUMN_POLL_NAME;
		}
	
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
			
			if (getSource() == null) return;
			
			final PollutantES poll = getSource().getPollutants().get(rowIndex);

			// A null row is handled only for the code column, where a chosen code fills the empty
			// row; an emission edit on a null row is skipped, but the source is still marked dirty
			// below.
			if (poll != null || columnIndex == COLUMN_POLL_CODE) {

				switch (columnIndex) {
					case COLUMN_POLL_CODE:
						final int code = aValue == null ? 0 : ((Integer) aValue).intValue();
	
						// Example: entering 0, clearing the cell or re-entering the row's own code
						// changes nothing; only a new positive code goes on to the lookup.
						if ((code > 0) && (poll == null || code != poll.getCode())) {
	
							try {
	
								// Codes above 9999 are refused before any lookup, so 12000 gives
								// the 'not found' message.
								if (code > 9999)
									throw new UserException("Вещество с кодом " + code + " не найдено!");
	
								final Pollutant pollSpr = getController().getPollutantsController().getPollutant(code);
	
								if (pollSpr == null)
									throw new UserException("Вещество с кодом " + code + " не найдено!");
	
								final PollutantES newPoll = createPollutant(pollSpr);
	
								// createPollutant returns null for a pollutant already in the
								// list, so it is refused.
								if (newPoll == null)
									throw new UserException("Вещество с кодом " + code + " уже выбрано!");
	
								// The new pollutant takes the old one's index; when the row held
								// null, remove(null) drops the first null element of the list.
								getSource().getPollutants().remove(poll);
								getSource().getPollutants().add(rowIndex, newPoll);
	
								// Replacing a pollutant keeps the concentration and both
								// emissions, so only the substance changes.
								if (poll != null) {
									newPoll.setConc(poll.getConc());
									newPoll.setEmissionS(poll.getEmissionS());
									newPoll.setEmissionY(poll.getEmissionY());
								} else
									resetNewRow();
	
							} catch (WeldalinException e) {
								showError(e);
							} catch (ServiceLocatorException e) {
								showError(e);
							}
						} 
						break;

					case COLUMN_POLL_SY:
						// A cleared cell stores 0; the cast expects a Double, as getColumnClass
						// declares for this column.
						poll.setEmissionY(aValue == null ? 0 : ((Double) aValue).doubleValue());
						break;
				}
			}

			// Runs after every call that had a source, including ignored codes and caught errors,
			// so the inventory is flagged as changed even when no value was altered.
			getSource().setDirty();
			getInventory().setDirty();

			updateActions();
			getPollTable().repaint();
		}
    }

}
