/*
 * Shows and edits, as a sortable table, the pollutants emitted by the inventory's currently chosen
 * emission source. Choosing a source through selectEmissionSource sets currentSource and calls
 * update, which loads that source's pollutant list from the controller the first time it is
 * needed. The add, delete and replace actions change the source's pollutant list in place, mark
 * both the source and the inventory dirty, then call update to redraw the table and refresh the
 * actions. The nested PollsModel reads and writes cells directly in that same list, so table row
 * indexes serve as list indexes throughout.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.view.PollutantsDlg;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryChildPanel;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

/*******************************************************************************
 * @description Панель управления загрязняющими веществами от источника выброса
 */
public class InventoryPollPanel extends InventoryChildPanel {
	private static final long serialVersionUID = 1L;
	
	private Action delPollAction;
	private Action addPollAction;
	private JSortedTable pollTable;
	private JToolBar pollToolBar;
	
	private PollsModel pollsModel;

	/**
	 * Pollutant picker built on first use and then reused; later calls only reset its preselected
	 * list to the current source's pollutants.
	 */
	private PollutantsDlg selectPollutantsDlg;

	private Action selectPollAction;
	
	private TaskView taskView=null;
	/**
	 * конструктор
	 */	
	public InventoryPollPanel(TaskView taskView, Inventory inventory, InventoryController controller, boolean editable) {
		super(taskView.getTaskShell(), inventory, controller, editable);
		this.taskView = taskView;
	    // The toolbar is added only when a controller exists; without one the table is shown
	    // alone.
	    if(getController() != null) add(getPollToolBar(), BorderLayout.NORTH);
	    add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
		// Sets the enabled state of add and delete from the current source and selection before
		// the panel is first shown.
		updateActions();
	}
	
	public InventoryController getController() {
		return (InventoryController) super.getController();
	}
	/**
	 * Переопределенный метод выбора источника выброса
	 */
	public void selectEmissionSource(EmissionSourceEvent e) {
		// An open cell edit belongs to the previous source's row, so it is committed before
		// currentSource changes; if the editor rejects its value, the edit is cancelled so nothing
		// is written.
		if(getPollTable().isEditing()) {
			// только что изменили значение - завершаем
			if(!getPollTable().getCellEditor().stopCellEditing()) {
		        getPollTable().getCellEditor().cancelCellEditing();
			}
		}
    	currentSource = e.getEmissionSource();
    	update();
	}
		
	private JToolBar getPollToolBar() {
		if (pollToolBar == null) {
			pollToolBar = new JToolBar();
			pollToolBar.setFloatable(false);
			pollToolBar.setRollover(true);
			// Non-editable panels get an empty toolbar; the three actions are added only in edit
			// mode.
			if (isEditable()) {
				pollToolBar.add(getAddPollAction());
				pollToolBar.add(getDelPollAction());
				pollToolBar.addSeparator();
				pollToolBar.add(getSelectPollAction());
			}
		}
		return pollToolBar;
	}

	public Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = 
				new InventoryBaseAction("add_poll") {
					private static final long serialVersionUID = 1L;
					
					public void actionPerformed(ActionEvent e) {
						try {
							addPollutant();
						} catch (WeldalinException e1) {
							showError(e1);
						}
					}
				};
		}
		return addPollAction;
	}
	
	public Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = 
				new InventoryBaseAction("del_poll") {
					private static final long serialVersionUID = 1L;
					
					public void actionPerformed(ActionEvent e) {
						// Deletion runs only when the user answers Yes in the confirmation dialog.
						if(JOptionPane.showConfirmDialog(InventoryPollPanel.this, 
								"Удалить вещество ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
								delPollutant();
					}
				};
		}
		return delPollAction;
	}
	public Action getSelectPollAction() {
		if (selectPollAction == null) {
			selectPollAction = 
				new InventoryBaseAction("select_poll") {
					private static final long serialVersionUID = 1L;
					
					public void actionPerformed(ActionEvent e) {
						try {
							selectPollutant();
						} catch (WeldalinException e1) {
							showError(e1);
						}
					}
				};
		}
		return selectPollAction;
	}
	public JTable getPollTable() {
		if (pollTable == null) {
			pollTable = new JSortedTable(getPollsModel());
			pollTable.setColumnSelectionAllowed(true);
			pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
			pollTable.setColumnWidths(COLUMN_POLLS_WIDTHS);
			// увеличиваем высоту заголовков столбцов
	        pollTable.getTableHeader().setPreferredSize(new Dimension(0, 32));
			// The model listens for keys and selection changes only in edit mode, so
			// selection-driven action updates happen only then.
			if (isEditable()) {
				pollTable.addAction(getAddPollAction());
				pollTable.addAction(getDelPollAction());
				pollTable.addAction(getSelectPollAction());
				pollTable.addKeyListener(getPollsModel());
				pollTable.getSelectionModel().addListSelectionListener(getPollsModel());
			}
		}
		return pollTable;
	}
	
	/**
	 * получить выбранное загрязняющее вещество
	 */
	public PollutantES getSelectedPollutant() {
		// Reads the pollTable field directly, so getPollTable must already have created the table;
		// returns null when no row is selected.
		int row = pollTable.getSelectedRow();
		if(row >=0 && row < pollTable.getRowCount()) {
			return getSource().getPollutants().get(row);
		}
		return null;
	}
	private PollsModel getPollsModel() {
		if (pollsModel == null) {
			pollsModel =  new PollsModel();
		}
		return pollsModel;
	}
	/**
	 * Lets the user pick substances and appends each one not yet in the list; a cancelled dialog
	 * (null) changes nothing. The row count is taken before appending, so selection lands on the
	 * first appended row: with 3 rows and 2 new picks, row 3 is selected. Dirty flags are set even
	 * when every pick was a duplicate.
	 */
	protected void addPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		if(pollutants != null) {
			// Drops any open cell editor without saving its value before the list changes.
			if(getPollTable().isEditing()) getPollTable().removeEditor();
			int row = getPollTable().getRowCount();
			for(ISubstance a: pollutants) {
				PollutantES psd = createPollutant(a);
				if(psd != null) getSource().getPollutants().add(psd);
			}
			getSource().setDirty();
			getInventory().setDirty();
			getPollTable().changeSelection(row, 0, false, false);
			update();
			getPollTable().requestFocus();
		}
	}
	
	/**
	 * Returns null when the source's list already contains an element equal to the substance,
	 * which callers treat as a duplicate. Otherwise it builds details with the substance's code
	 * and name, takes the sedimentation factor from the reference pollutant and the source's KPD
	 * for that code; service lookup failures are rethrown as WeldalinException.
	 */
	private PollutantES createPollutant(ISubstance a) throws WeldalinException {
		if(getSource().getPollutants().indexOf(a) < 0) {
			PollutantESDetails psd = new PollutantESDetails(a.getCode(), a.getName());
			try {
				Pollutant p = getController().getPollutantsController().getPollutant(a.getCode());
				psd.setSedFactor(p.getSedFactor());
				psd.setKpdF(getSource().getKpdf(psd.getCode()));
				return psd;
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e);
			}
		}
		return null;
	}
	/**
	 * Replaces the selected row with the first chosen substance and appends the rest. With no row
	 * selected, every chosen substance is appended instead.
	 */
	protected void selectPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		if(pollutants != null && pollutants.size() > 0) {
			if(getPollTable().isEditing()) getPollTable().removeEditor();
			int row = getPollTable().getSelectedRow();
			if(row >= 0) {
				// The first substance is taken out of the list, so the loop below appends only the
				// rest; if it is already present, createPollutant returns null, the selected row
				// stays unchanged and that substance is not added.
				ISubstance poll = pollutants.remove(0);
				PollutantES newPoll = createPollutant(poll);
				if(newPoll != null) {
					PollutantES oldPoll = getSource().getPollutants().remove(row);
					getSource().getPollutants().add(row, newPoll);
					if(oldPoll != null) {
						// Copies concentration and both emission values so the replacement keeps
						// the amounts already entered for the row.
						newPoll.setConc(oldPoll.getConc());
						newPoll.setEmissionS(oldPoll.getEmissionS());
						newPoll.setEmissionY(oldPoll.getEmissionY());
					}
				}
			}
			for(ISubstance a: pollutants) {
				PollutantES psd = createPollutant(a);
				if(psd != null) getSource().getPollutants().add(psd);
			}
			getSource().setDirty();
			getInventory().setDirty();
			getPollTable().changeSelection(row, 0, false, false);
			update();
			getPollTable().requestFocus();
		}
	}
	/**
	 * Shows the picker preselected with the current source's pollutants and returns its selection
	 * only when the user confirmed; otherwise it returns null.
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		if(selectPollutantsDlg == null) {
			Window w = SwingUtilities.getWindowAncestor(this);
			try {
				// The dialog needs a Frame or Dialog owner; any ancestor window that is not a
				// Frame is cast to Dialog.
				if(w instanceof Frame) {
					selectPollutantsDlg = new PollutantsDlg((Frame)w, getTaskView(),
							getController().getPollutantsController().getPollutants(), 
							getSource().getPollutants());
				} else {
					selectPollutantsDlg = new PollutantsDlg((Dialog)w, getTaskView(),
							getController().getPollutantsController().getPollutants(), 
							getSource().getPollutants());
				}
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				throw new WeldalinException(e);
			}
		} else {
			selectPollutantsDlg.setSelectedList(getSource().getPollutants());
		}
		selectPollutantsDlg.setVisible(true);
		if(selectPollutantsDlg.isOk()) return selectPollutantsDlg.getSelectedList();
		else return null;
	}
	private TaskView getTaskView() {
		return taskView;
	}
	/**
	 * After removal the selection moves to the previous row, or stays at row 0. Deleting row 2 of
	 * 4 selects row 1; deleting row 0 of 3 selects the new row 0; deleting the only row leaves
	 * nothing selected because the size check fails.
	 */
	protected void delPollutant() {
		int row = getPollTable().getSelectedRow();
		if(row >= 0) {
			getSource().getPollutants().remove(row);
			getSource().setDirty();
			getInventory().setDirty();
			getPollTable().clearSelection();
			if(row > 0 ) row--;
			if(row < getSource().getPollutants().size()) getPollTable().getSelectionModel().setSelectionInterval(row, row);
			getPollTable().requestFocus();
			update();
		}
	}

	/**
	 * выводим данные
	 */
	public void update() {
		// A null pollutant list means it has not been loaded yet; it is fetched by the inventory's
		// year, period and enterprise code plus the source number. On DaoException the error is
		// shown and the list stays null.
		if(currentSource != null && currentSource.getPollutants() == null && getController() != null) {
			try {
				currentSource.setPollutants(getController().getPollutantESList(getInventory().getYear(), getInventory().getPeriod(), getInventory().getNuCode(), currentSource.getNumber()));
			} catch (DaoException e) {
				showError(e); 
			}
		}
		getPollTable().revalidate();
		getPollTable().repaint();
		updateActions();
	}
	
	/**
	 * Add needs a current source; delete also needs a selected row. The select action is left as
	 * it is.
	 */
	private void updateActions() {
		if (isEditable()) {
			getAddPollAction().setEnabled(currentSource != null);
		    int row = getPollTable().getSelectedRow();
			getDelPollAction().setEnabled(currentSource != null && row >= 0);
		}
	}

	/**
	 * One width per column, in the same order as the names and tooltips below.
	 */
	private static final int[] COLUMN_POLLS_WIDTHS = {60, -1, 200, 200};
	private static final String[] COLUMN_POLLS_NAMES = {
		"Код ЗВ", 
		"Наименование ЗВ",
		"Выброс, г/с", 
		"Выброс, т/год"
	};
	private static final String[] COLUMN_POLLS_HITS = {
		"Код загрязняющего вещества", 
		"Наименование загрязняющего вещества",
		"Мощность выброса загрязняющего вещества, г/с", 
		"Мощность выброса загрязняющего вещества, т/год"
	};
	/**
	 * Column indexes must match the order of the three arrays above, and COLUMNS_POLL_COUNT (4)
	 * must equal their length.
	 */
	private static final int COLUMN_POLL_CODE = 0;
	private static final int COLUMN_POLL_NAME = 1;
	private static final int COLUMN_POLL_SS = 2;
	private static final int COLUMN_POLL_SY = 3;
	private static final int COLUMNS_POLL_COUNT = COLUMN_POLL_SY + 1;
	
	private class PollsModel extends AbstractSortedModel<PollutantES> {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Without a source every cell reads as null.
			PollutantES poll = getSource() != null ? getSource().getPollutants().get(rowIndex) : null;
			if(poll != null) {
				switch(columnIndex) {
				case COLUMN_POLL_CODE: return poll.getCode();
				case COLUMN_POLL_NAME: return poll.getName();
				case COLUMN_POLL_SS: return poll.getEmissionS();
				case COLUMN_POLL_SY: return poll.getEmissionY();
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_POLL_CODE: return Integer.class;
			case COLUMN_POLL_NAME: return String.class;
			default: return Double.class;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The name column is read-only; editing the code swaps the row's substance.
			return isEditable() && columnIndex != COLUMN_POLL_NAME;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if(getSource() == null) return;
			PollutantES poll = getSource().getPollutants().get(rowIndex);
			// Only a code edit may go ahead without an existing element; the other columns need
			// one.
			if(poll != null || columnIndex == COLUMN_POLL_CODE) {
				switch(columnIndex) {
				case COLUMN_POLL_CODE: 
					// Null, zero and unchanged codes are ignored.
					int code = aValue == null ? 0 : (Integer) aValue;
					if(code > 0 && (poll == null || code != poll.getCode())) {
						try {
							// Codes above 9999 are rejected up front with the same not-found
							// message as a failed lookup.
							if(code > 9999) 
								throw new UserException("Вещество с кодом " 
									+ code + " не найдено!");
							Pollutant pollSpr = getController().getPollutantsController().getPollutant(code);
							if(pollSpr == null) {
								throw new UserException("Вещество с кодом " 
									+ code + " не найдено!");
							}
							PollutantES newPoll = createPollutant(pollSpr);
							// проверка вещества на дублирование
							if(newPoll == null) {
								throw new UserException("Вещество с кодом " 
										+ code + " уже выбрано!");
							}
							// The old object is removed and the new one inserted at the same
							// index, so the row keeps its position.
							getSource().getPollutants().remove(poll);
							getSource().getPollutants().add(rowIndex, newPoll);
							// копируем данные из старого вещества в новое
							if(poll != null) {
								newPoll.setConc(poll.getConc());
								newPoll.setEmissionS(poll.getEmissionS());
								newPoll.setEmissionY(poll.getEmissionY());
							} else {
								// вещество добавлено в новую строку
								resetNewRow();
							}
						} catch (WeldalinException e) {
							// Lookup and duplicate errors are shown to the user, and the list
							// stays unchanged because they are thrown before the removal.
							showError(e);
						} catch (ServiceLocatorException e) {
							showError(e);
						}
					}
					break;
				case COLUMN_POLL_SS: 
					// A null value is stored as 0.
					poll.setEmissionS(aValue == null ? 0 : (Double) aValue); 
					// пересчитаем концентрацию ЗВ, если известен фактический объем выбросов ЗВ в воздух
					if(getSource().getAmount() > 0) {
						poll.calcConc(getSource().getAmount());
					}
					break;
				case COLUMN_POLL_SY: 
					poll.setEmissionY(aValue == null ? 0 : (Double) aValue); 
					break;
				}
			}
			// The source and the inventory are marked dirty after every call with a source,
			// including code edits that were rejected or ignored.
			getSource().setDirty();
			getInventory().setDirty();
			updateActions();
			getPollTable().repaint();
		}

		/**
		 * Supplies the source's own list to the sorted base model, or null when there is no
		 * source.
		 */
		public List<PollutantES> getList() {
			return getSource() != null ? getSource().getPollutants() : null;
		}
		protected JTable getTable() {
			return pollTable;
	     }

		/**
		 * Refreshes the delete action's enabled state whenever the selected row changes.
		 */
		public void valueChanged(ListSelectionEvent e) {
			super.valueChanged(e);
	        updateActions();
		}
	}
}
