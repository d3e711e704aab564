/*
 * Swing panel for entering blasting operations and calculating their emissions. A single-selection
 * table lists the Burst records held by the methodics object. Each cell edit is written back to
 * its record, marks the methodics dirty and runs calc(). The add and delete toolbar actions change
 * that same list directly and then refresh the table, and the delete action is enabled only while
 * a row is selected. Printing recalculates first and then passes the burst list to a report
 * template. Components, actions and the model are created lazily by their getters on first
 * request.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Minerals;
import weldalin.ecosafe.air.methodics.coalmining.burst.Burst;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstController;
import weldalin.ecosafe.air.methodics.coalmining.burst.BurstKind;
import weldalin.ecosafe.air.methodics.coalmining.burst.Bursts;
import weldalin.ecosafe.air.methodics.coalmining.view.PollutantEditor;
import weldalin.ecosafe.air.methodics.coalmining.view.SolidityEditor;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Панель расчета выбросов при взрывных работах
 *
 */
public class BurstPanel extends MethodicsTaskPanel {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private JPanel burstsPanel;
	private JScrollPane jScrollPane;
	private JTableExt burstsTable;
	private TableModel burstsTableModel;
	
	private Action delAction;
	private Action addAction;
	
	/**
	 * Choices for the borehole depth column. The table shows a Depths value, but the Burst record
	 * stores only the boolean from isDepth, so MORE15 maps to depth15 true and LESS15 to false.
	 */
	public enum Depths {
		LESS15 ("до 15 м", false),
		MORE15 ("более 15 м", true);

		private final String title;
		private final boolean depth;

		Depths(final String atitle, final boolean adepth) {
			title = atitle;
			depth = adepth;
		}

		public String getTitle() {
			return title;
		}

		public boolean isDepth() {
			return depth;
		}

		/**
		 * Returning the title lets the combo box editor and the default cell renderer show the
		 * readable text rather than the constant name.
		 */
		public String toString() {
			return title;
		}
	}	
	
	public BurstPanel(final CalcTaskView view) throws DaoException {
		super(view);
		setDividerLocation(300);
	}	
	
	protected BurstPanel() {
		super();
		initialize();
	}
	
	/**
	 * Casts the generic methodics object to Bursts; every read and write of the burst list in this
	 * panel goes through this method.
	 */
	private Bursts getBurst() {
		return (Bursts) getMethodics();
	}

	protected URL getHelpUrl() {
		return getClass().getResource("burst.htm");
	}
	
	@Override
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getBurstsPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}
	
	private JPanel getBurstsPanel() {
		if (burstsPanel == null) {
			burstsPanel = new JPanel();
			burstsPanel.setLayout(new BorderLayout());
			burstsPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return burstsPanel;
	}

	protected void print() {
		try {
			calc();
			// If the methodics holds no pollutants after calc(), the method returns without
			// showing a report.
			if (getMethodics().getPollutants().size() == 0) {
				return;
			}
			
			// создать часть ведомости
			final URL burstURL = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/burst/coalm_burst.jdbr");
			
			Collection<ReportDataSet> dataSetList = createDataSetList();
			
			// The same burst list is registered under four dataset names, so the template can bind
			// each name separately.
			dataSetList.add(new IterableDataSet("bursts", getBurst().getBurstList()));
			dataSetList.add(new IterableDataSet("bursts2", getBurst().getBurstList()));
			dataSetList.add(new IterableDataSet("bursts3", getBurst().getBurstList()));
			dataSetList.add(new IterableDataSet("bursts4", getBurst().getBurstList()));
			
			showReport(burstURL, dataSetList, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}
	
	protected void addAdvancedButton(JToolBar toolBar) {
		// Toolbar order is add, delete, a separator, the qualifiers button, then a trailing
		// separator.
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
		toolBar.add(getQualifiersButton());
		toolBar.addSeparator();
	}

	protected void updateFields() {
		getBurstsTable().revalidate();
	}
	
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					// A blank record is appended at the end of the list, so it appears as the last
					// table row once revalidate and repaint have run.
					Burst burst = new Burst();
					getBurst().getBurstList().add(burst);
					burstsTable.revalidate();
					burstsTable.repaint();
				}
			};
		}

		return addAction;
	}
	
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(final ActionEvent e) {
					// Nothing happens without a selected row. The table row index is used directly
					// as the index into the burst list.
					int index = getBurstsTable().getSelectedRow();

					if (index >= 0) {
						// The record is fetched before the confirmation dialog and then removed by
						// object rather than by index.
						Burst burst = getBurst().getBurstList().get(index);

						if (JOptionPane.showConfirmDialog(BurstPanel.this,
						"Удалить запись ?", "Удаление",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// delete the item
							getBurst().getBurstList().remove(burst);

							// calc dependency
							calc();

							// restore states
							getBurstsTable().revalidate();
							// If the deleted row was the last one, the selection moves up one row.
							// For example, deleting row 2 of 3 leaves size 2, and index 2 >= 2
							// selects row 1. Deleting row 0 of 3 leaves index 0 < 2, which clears
							// the selection. Deleting the only row leaves size 0, which also
							// clears it.
							if (index >= getBurst().getBurstList().size() && getBurst().getBurstList().size() > 0) {
								index--;
								getBurstsTable().getSelectionModel().setSelectionInterval(index, index);
							} else {
								getBurstsTable().clearSelection();
							}
							
							// The selection was changed above, so the enabled state of the delete
							// action is recomputed here.
							updateActions();
						}
					}
				}
			};
		}

		return delAction;
	}

	private void updateActions() {
		// getSelectedRow returns -1 when nothing is selected, which disables delete.
		int index = getBurstsTable().getSelectedRow();
		getDelAction().setEnabled(index >= 0);
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getBurstsTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes burstsTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getBurstsTable() {
		if (burstsTable == null) {
			burstsTable = new JTableExt(getBurstsTableModel());
			try {
				// The explosive kind choices come from the controller. If loading them throws
				// DaoException, the trace is printed and the table is still built without this
				// editor.
				burstsTable.setDefaultEditor(BurstKind.class,
						new ComboBoxCellEditor(
								((BurstController) getMethodicsController()).getBurstKindList()));
			} catch (DaoException e) {
				e.printStackTrace();
			}
			// JTable picks a default editor by the class that getColumnClass reports, so each
			// editor registered here serves the columns of that class.
			burstsTable.setDefaultEditor(Depths.class, new ComboBoxCellEditor(Depths.values()));
			burstsTable.setDefaultEditor(Minerals.class, new SolidityEditor());
			burstsTable.setDefaultEditor(DustPollutants.class, new PollutantEditor());
			burstsTable.setFont(getFont());
			burstsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The taller header leaves room for the two-line HTML column titles.
			burstsTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
			burstsTable.setColumnWidths(COLUMN_WIDTHS);
			burstsTable.setColumnToolTips(COLUMN_TIPS);
			// Any selection change, whether from a click or from the delete action, recomputes the
			// delete action's state.
			burstsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return burstsTable;
	}

	/**
	 * This method initializes burstsTableModel	
	 * 	
	 * @return javax.swing.TableModel	
	 */
	private TableModel getBurstsTableModel() {
		if (burstsTableModel == null) {
			burstsTableModel = new BurstsTableModel();
		}
		return burstsTableModel;
	}

	/**
	 * These indices must match the order of COLUMN_WIDTHS, COLUMN_TITLES and the switch statements
	 * in the table model; COLUMNS_COUNT sets how many columns the model reports.
	 */
	private static final int COLUMN_KIND = 0;
	private static final int COLUMN_QUANTITYY = 1;
	private static final int COLUMN_AMOUNTY = 2;
	private static final int COLUMN_QUANTITY = 3;
	private static final int COLUMN_AMOUNT = 4;
	private static final int COLUMN_DUSTRSUPR = 5;
	private static final int COLUMN_SOLIDITY = 6;
	private static final int COLUMN_POLLUTANT = 7;
	private static final int COLUMN_DEPTH = 8;
	private static final int COLUMNS_COUNT = 9;
	
	/**
	 * One width per column index, nine entries for COLUMNS_COUNT 9.
	 */
	private static final int COLUMN_WIDTHS[] = new int[] { -1, 60, 60, 80, 80, 60, 140, 80, 60 };
	
	/**
	 * Titles with several lines use HTML breaks, which Swing header labels render.
	 */
	private static final String COLUMN_TITLES[] = new String[] {
		"Взрывчатое вещество",
		"<html>Кол-во,<br> т/год</html>",
		"<html>Объем,<br>м3/год</html>",
		"<html>Кол-во за <br> 1 взрыв, т</html>",
		"<html>Объем за<br>1 взрыв, м3</html>",
		"<html>Пылепо-<br>давление</html>",
		"<html>Крепость<br>породы</html>",
		"<html>Вид<br>пыли</html>",
		"<html>Глубина<br>скважин</html>"		
	};
	
	private static final String COLUMN_TIPS[] = new String[] {
		null,
		"Количество взорванного взрывчатого вещества за год, т/год",
		"Объем взорванной горной массы за год, м3/год",
		"<html>Количество взорванного взрывчатого вещества<br>за один массовый взрыв, т</html>",
		"<html>Объем взорванной горной массы<br>за один массовый взрыв, м3</html>",
		"<html>Эффективность средств пылеподавления, дол.ед.</html>",
		"Коэффициент крепости породы",
		null
	};
	
	/**
	 * Модель таблицы взрывных работ
	 *
	 */
	private class BurstsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}
		
		public int getRowCount() {
			// A null methodics gives zero rows, so no other model method is called for a row.
			return getBurst() == null ? 0 : getBurst().getBurstList().size();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			Burst burst = getBurst().getBurstList().get(rowIndex);

			switch (columnIndex) {
				case COLUMN_KIND:
					return burst.getBurstKind();
				case COLUMN_QUANTITYY:
					return burst.getQuantityY();
				case COLUMN_AMOUNTY:
					return burst.getAmountY();
				case COLUMN_QUANTITY:
					return burst.getQuantity();
				case COLUMN_AMOUNT:
					return burst.getAmount();
				case COLUMN_DUSTRSUPR:
					return burst.getDustSuppress();
				case COLUMN_SOLIDITY:
					return burst.getMinerals();
				case COLUMN_POLLUTANT:
					return burst.getPollCode();
				case COLUMN_DEPTH:
					// The stored boolean is turned back into a Depths constant, so the combo
					// editor can show and select it.
					return burst.isDepth15() ? Depths.MORE15 : Depths.LESS15;
						
			}
			
			return null;
		}

		/**
		 * Quantities, volumes and dust suppression report Double, so the standard numeric editor
		 * parses them. The other columns report their domain classes to reach the editors
		 * registered in getBurstsTable.
		 */
		public Class<?> getColumnClass(final int columnIndex) {
			switch (columnIndex) {
				case COLUMN_KIND:
					return BurstKind.class;
				case COLUMN_QUANTITYY:
				case COLUMN_AMOUNTY:
				case COLUMN_QUANTITY:
				case COLUMN_AMOUNT:
				case COLUMN_DUSTRSUPR:
					return Double.class;
				case COLUMN_SOLIDITY:
					return Minerals.class;
				case COLUMN_POLLUTANT:
					return DustPollutants.class;
				case COLUMN_DEPTH:
					return Depths.class;
				
				default:
					return Object.class;
			}
		}
		
		public String getColumnName(final int column) {
			return COLUMN_TITLES[column];
		}
		
		/**
		 * Every cell, including the kind, depth and pollutant columns, can be edited in place.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Burst burst = getBurst().getBurstList().get(rowIndex);

			switch (columnIndex) {
				case COLUMN_KIND:
					burst.setBurstKind((BurstKind) aValue);
					break;
				case COLUMN_QUANTITYY:
					// These casts rely on the editor for each column class returning a value of
					// that class.
					burst.setQuantityY((Double) aValue);
					break;
				case COLUMN_AMOUNTY:
					burst.setAmountY((Double) aValue);
					break;
				case COLUMN_QUANTITY:
					burst.setQuantity((Double) aValue);
					break;
				case COLUMN_AMOUNT:
					burst.setAmount((Double) aValue);
					break;
				case COLUMN_DUSTRSUPR:
					burst.setDustSuppress((Double) aValue);
					break;
				case COLUMN_SOLIDITY:
					burst.setMinerals((Minerals) aValue);
					break;
				case COLUMN_POLLUTANT:
					burst.setPollutant((IPollutant) aValue);
					// After the pollutant is set, the whole table is repainted, not just the
					// edited cell.
					burstsTable.repaint();
					break;
				case COLUMN_DEPTH:
					burst.setDepth15(((Depths) aValue).isDepth());
					break;
			}
			
			// Every edit marks the methodics dirty and recalculates at once, so results always
			// follow the latest cell value.
			getBurst().setDirty();

			calc();
		}	
	}

}
