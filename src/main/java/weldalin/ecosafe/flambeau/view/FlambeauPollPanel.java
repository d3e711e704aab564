/*
 * Shows and edits the pollutant emission table of one source in an inventory, with six columns:
 * code, name, settling factor, concentration, emission in g/s and emission in tonnes. The
 * inherited hooks createPollTable and createPollsModel install this table and the inner
 * FPollsModel, which reads and writes the current source's pollutant list. Editing a code looks
 * the substance up in the reference and swaps the row's pollutant. Editing concentration or the
 * g/s emission recomputes the other from the source amount. Each edit marks the source and the
 * inventory dirty, then refreshes the actions and the table.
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

/**
 * Панель таблицы выбросов вредных веществ.
 */
public class FlambeauPollPanel extends InventoryPollPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Column indices used by the model switches and as positions in the width, name and tooltip
	 * arrays, each of which holds six entries to match COLUMNS_POLL_COUNT.
	 */
	private static final int COLUMN_POLL_CODE   = 0;
	private static final int COLUMN_POLL_NAME   = 1;
	private static final int COLUMN_POLL_KF     = 2;
	private static final int COLUMN__POLL_CONC  = 3;
	private static final int COLUMN_POLL_SS     = 4;
	private static final int COLUMN_POLL_SY     = 5;
	private static final int COLUMNS_POLL_COUNT = 6;
	
	public FlambeauPollPanel(TaskShell taskShell, Inventory inventory, InventoryController controller, boolean editable) {
		super(taskShell, inventory, controller, editable);
	}

	@Override
	protected JSortedTable createPollTable() {
		JSortedTable pollTable  = new JSortedTable(getPollsModel());
		pollTable.setColumnSelectionAllowed(true);
		
		pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
		pollTable.setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
		// A header height of 32 leaves room for the two-line HTML headers; width 0 lets the layout
		// choose the width.
		pollTable.getTableHeader().setPreferredSize(new Dimension(0, 32));
		// Only an editable panel gets the add, delete and select actions, and only then does the
		// model itself listen for keys and row selection.
		if (isEditable()) {
			pollTable.addAction(getAddPollAction());
			pollTable.addAction(getDelPollAction());
			pollTable.addAction(getSelectPollAction());
			pollTable.addKeyListener(getPollsModel());
			pollTable.getSelectionModel().addListSelectionListener(getPollsModel());
		}
		return pollTable;
	}
	@Override
	protected PollsModel createPollsModel() {
		return new FPollsModel();
	}

	/* Ширины колонок списка вредных веществ */
	private static final int[] COLUMN_POLLS_WIDTHS = new int[] { 60, 500, 80, 100, 100, 100 };

	/* Наименования колонок списка вредных веществ */
	private static final String[] COLUMN_POLLS_NAMES = new String[] {
		"Код ЗВ",
		"Наименование ЗВ",
		"<html><center>Коэф.<br>оседания</center></html>",
		"<html><center>Концентрация,<br>мг/м3</center></html>", 
		"Выброс, г/с", 
		"Выброс, т"
	};

	/* Подсказки для колонок списка вредных веществ */
	private static final String[] COLUMN_POLLS_HITS = new String[] {
		"Код загрязняющего вещества",
		"Наименование загрязняющего вещества",
		"Коэффициент оседания",
		"Концентрация загрязняющего вещества в газовоздушной смеси,  мг/м3", 
		"Мощность выброса загрязняющего вещества, г/с", 
		"Мощность выброса загрязняющего вещества, т"
	};

	/**
	 * Table model that maps each row index to the pollutant at that index in the current source's
	 * list.
	 */
	private class FPollsModel extends PollsModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// With no source, or with a null entry at the row, every cell reads as null.
			PollutantES poll = getSource() != null ? getSource().getPollutants().get(rowIndex) : null;
			if (poll != null)
				switch (columnIndex) {
				case COLUMN_POLL_CODE:  return poll.getCode();
				case COLUMN_POLL_NAME:  return poll.getName();
				case COLUMN_POLL_KF:    return poll.getSedFactor();
				case COLUMN__POLL_CONC: return poll.getConc() ;
				case COLUMN_POLL_SS:    return poll.getEmissionS() ;
				case COLUMN_POLL_SY:    return poll.getEmissionY() ;
				}
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// These classes must match the casts in setValueAt: the code arrives as Integer, the
			// settling factor as Float, and concentration and both emissions as Double.
			switch (columnIndex) {
			case COLUMN_POLL_CODE:return Integer.class;
			case COLUMN_POLL_NAME:return String.class;
			case COLUMN_POLL_KF:return Float.class;
			default:return Double.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The name is never edited directly; it follows from the code through the reference
			// lookup.
			return isEditable() && columnIndex != COLUMN_POLL_NAME;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (getSource() == null)
				return;
			PollutantES poll = getSource().getPollutants().get(rowIndex);

			// A row whose pollutant is null accepts only an entry in the code column; the other
			// columns need an existing pollutant.
			if (poll != null || columnIndex == COLUMN_POLL_CODE)
				switch(columnIndex) {
				case COLUMN_POLL_CODE:
					// A null or non-positive code, or the code the row already has, leaves the row
					// unchanged.
					int code = (aValue == null ? 0 : (Integer)aValue);
					if (code > 0 && (poll == null || code != poll.getCode()))
						try {
							// Codes above 9999 are rejected without querying the reference.
							if (code > 9999)
								throw new UserException("Вещество с кодом "+code+" не найдено!");
							Pollutant pollSpr = getController().getPollutantsController().getPollutant(code);
							if (pollSpr == null)
								throw new UserException("Вещество с кодом "+code+" не найдено!");
							PollutantES newPoll = createPollutant(pollSpr);
							
							// createPollutant returns null for a substance already in the list,
							// so one substance cannot appear twice.
							if (newPoll == null)
								throw new UserException("Вещество с кодом "+code+" уже выбрано!");
							
							// The new pollutant takes the old one's place at the same row index.
							getSource().getPollutants().remove(poll);
							getSource().getPollutants().add(rowIndex, newPoll);
							// Replacing a substance keeps the row's concentration and both
							// emissions, while filling an empty row resets it through resetNewRow.
							if (poll != null) {
								newPoll.setConc(poll.getConc());
								newPoll.setEmissionS(poll.getEmissionS());
								newPoll.setEmissionY(poll.getEmissionY());
							} else
								resetNewRow();
						} catch (WeldalinException e) {
							// Errors raised before the swap are shown to the user and leave the
							// list as it was.
							showError(e);
						} catch (ServiceLocatorException e) {
							showError(e);
						}
					break;
				case COLUMN_POLL_KF:
					// коэффициент оседания приводится к значениям 1, 1.5, 2, 2.5, 3
					float kf = (aValue == null ? 0 : (Float)aValue);
					// Values strictly between the allowed steps go to the middle step, so 0.5
					// becomes 1, 1.2 and 1.7 become 1.5, 2.2 becomes 2.5 and 4 becomes 3, while
					// exactly 1, 2 or 3 are kept.
					if (kf < 1.0f) kf = 1.0f;
					else if (kf > 1.0f && kf < 2.0f) kf = 1.5f;
					else if (kf > 2.0f && kf < 3.0f) kf = 2.5f;
					else if (kf > 3.0f) kf = 3.0f;
					poll.setSedFactor(kf);
					break;
				case COLUMN__POLL_CONC: // mg/m3
					// With a positive source amount, a new concentration recomputes the g/s
					// emission.
					poll.setConc(aValue == null ? 0d : (Double)aValue);
					if (getSource().getAmount() > 0f)
						poll.calcEmissionS(getSource().getAmount());
					break;
				case COLUMN_POLL_SS: // g/s
					// In the other direction, a new g/s emission recomputes the concentration;
					// with a zero amount the other value stays as it was.
					poll.setEmissionS(aValue == null ? 0d : (Double)aValue);
					if (getSource().getAmount() > 0f)
						poll.calcConc(getSource().getAmount());
					break;
				case COLUMN_POLL_SY: // t
						// The annual emission in tonnes is stored as entered and is not linked to
						// the other columns.
						poll.setEmissionY(aValue == null ? 0d : (Double)aValue);
					break;
				}

			// Runs after every edit on a source, including one rejected with an error, so the
			// source and the inventory are flagged as changed and the actions and table redraw.
			getSource().setDirty();
			getInventory().setDirty();
			updateActions();
			getPollTable().repaint();
		}
	}
}
