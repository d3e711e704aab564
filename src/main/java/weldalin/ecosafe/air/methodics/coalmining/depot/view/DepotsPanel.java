/*
 * Swing editor for the coal-depot methodics. Two numeric fields, for days of steady snow cover and
 * hours of rain, sit above a table whose rows are the Depot objects in the Depots model's second
 * DAO list. Each edit writes straight into the model and calls calc() to recompute, whether it is
 * a key release in a field or a committed table cell. The toolbar's add and delete actions change
 * that list and revalidate the table. Printing recalculates and then feeds the list to a report
 * template. Components are built lazily by their getters: each is created on the first call and
 * reused after that.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;
import weldalin.ecosafe.air.methodics.coalmining.depot.Depot;
import weldalin.ecosafe.air.methodics.coalmining.depot.Depots;
import weldalin.ecosafe.air.methodics.coalmining.view.PollutantEditor;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxCellEditor;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class DepotsPanel extends MethodicsTaskPanel {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private JPanel depotsPanel;
	private JScrollPane jScrollPane;
	private JTableExt depotsTable;
	private TableModel depotsTableModel;

	private Action delAction;
	private Action addAction;
	private JPanel jPanel;
	private JTextField snowDayField;
	private JTextField rainHoursField;

	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_PROTECTION = 1;
	private static final int COLUMN_AREA = 2;
	private static final int COLUMN_WETNESS = 3;
	private static final int COLUMN_WINDSPEED = 4;
	private static final int COLUMN_DUSTRSUPR = 5;
	private static final int COLUMN_POLLUTANT = 6;

	private static final int COLUMNS_COUNT = 7;

	public DepotsPanel(CalcTaskView v) throws DaoException {
		super(v);
		setDividerLocation(300);
	}

	protected DepotsPanel() {
		super();
		// Only this no-argument constructor calls initialize() directly; the public one passes the
		// view to the superclass and just sets the divider location to 300.
		initialize();
	}

	private Depots getDepots() {
		// Casts whatever methodics the base panel holds, so this panel must only be given a Depots
		// model, or each call throws ClassCastException.
		return (Depots) getMethodics();
	}

	@Override
	protected URL getHelpUrl() {
		return this.getClass().getResource("depot.htm");
	}

	@Override
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getJPanel(), BorderLayout.NORTH);
			topPanel.add(getDepotsPanel(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * Builds a two-row GridBag form: a label in column 0 and its field in column 1. A blank spacer
	 * label in column 2 of the first row takes the horizontal weight.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 8, 4, 4);

			JLabel jLabel = new JLabel();
			jLabel.setText("Количество дней с устойчивым снежным покровом");
			jPanel.add(jLabel, gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.insets = new Insets(2, 4, 4, 4);
			jPanel.add(getSnowDayField(), gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(2, 8, 4, 4);
			gridBagConstraints.gridx = 2;
			gridBagConstraints.weightx = 0.1D;
			// blank label that takes up the spare width to the right
			jLabel = new JLabel();
			jLabel.setText("                                                        ");
			jPanel.add(jLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new Insets(2, 8, 4, 4);
			jLabel = new JLabel();
			jLabel.setText("Продолжительность дождя в часах");
			jPanel.add(jLabel, gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.insets = new Insets(2, 4, 4, 4);
			// The rain field carries both weights and is anchored north-west, so spare height and
			// width go to this last cell and the form stays packed at the top.
			gridBagConstraints.weightx = 0.1D;
			gridBagConstraints.weighty = 0.1D;
			jPanel.add(getRainHoursField(), gridBagConstraints);
		}
		return jPanel;
	}

	private JTextField getSnowDayField() {
		if (snowDayField == null) {
			snowDayField = new JTextField();
			snowDayField.setHorizontalAlignment(JTextField.RIGHT);
			snowDayField.addFocusListener(getTextFocusListener());
			snowDayField.setToolTipText("Количество дней с устойчивым снежным покровом");
			snowDayField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Runs on every key release, so the model is updated and recalculated while
					// typing; the value is read with bounds 0 and 365.
					getDepots().setSnowDay(getInteger(e, 0, 365));
					calc();
				}
			});
		}
		return snowDayField;
	}

	private JTextField getRainHoursField() {
		if (rainHoursField == null) {
			rainHoursField = new JTextField();
			rainHoursField.setHorizontalAlignment(JTextField.RIGHT);
			rainHoursField.addFocusListener(getTextFocusListener());
			rainHoursField
					.setToolTipText(
							"<html>"
									+ "Продолжительность дождя в зоне проведения работ за рассматриваемый период, час"
									+ "<br>" + "Запрашивается в территориальных органах Госкомгидромета либо "
									+ "определяется по климатическим справочникам" + "</html>");
			rainHoursField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Same live update as the snow field, with bounds 0 and 4000 hours.
					getDepots().setRainHours(getInteger(e, 0, 4000));
					calc();
				}
			});
		}
		return rainHoursField;
	}

	private JPanel getDepotsPanel() {
		if (depotsPanel == null) {
			depotsPanel = new JPanel();
			depotsPanel.setLayout(new BorderLayout());
			depotsPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return depotsPanel;
	}

	@Override
	protected void print() {
		try {
			// Recalculates first so the pollutant list reflects the current input; if it comes out
			// empty, no report is shown at all.
			calc();
			if (getMethodics().getPollutants().size() == 0) {
				return;
			}
			URL url = this.getClass().getResource(
					"/weldalin/ecosafe/air/methodics/coalmining/depot/coalm_depot.jdbr");

			Collection<ReportDataSet> dsList = createDataSetList();
			// The data set name "depot" is what the template uses to iterate the depot rows; it is
			// appended after the base data sets from createDataSetList().
			dsList.add(new IterableDataSet("depot", getDepots().getSecondDAOList()));

			showReport(url, dsList, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}

	@Override
	protected void addAdvancedButton(JToolBar toolBar) {
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
	}

	@Override
	protected void updateFields() {
		// Copies the model's snow-day and rain-hour values into the fields as plain decimal text
		// by concatenating them with an empty string.
		getSnowDayField().setText(getDepots().getSnowDay() + "");
		getRainHoursField().setText(getDepots().getRainHours() + "");
		getDepotsTable().revalidate();
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Appends a fresh Depot at the end of the list. This refers to the depotsTable
					// field directly, so the table must already have been built by
					// getDepotsTable().
					getDepots().getSecondDAOList().add(new Depot());
					depotsTable.revalidate();
				}
			};
		}
		return addAction;
	}

	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// The selected table row is used directly as the list index, which relies on
					// the table showing the list in its own order, one row per element.
					int i = getDepotsTable().getSelectedRow();
					if (i >= 0) {
						Depot p = getDepots().getSecondDAOList().get(i);
						if (JOptionPane.showConfirmDialog(DepotsPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// Removes by element after confirmation, then recalculates so the
							// emissions no longer include the deleted depot.
							getDepots().getSecondDAOList().remove(p);
							calc();
							getDepotsTable().revalidate();
							// Keeps a selection after deleting the last row. With 3 rows and row 2
							// deleted, the size drops to 2, so 2 >= 2 and row 1 is selected.
							// Deleting row 0 of 3 leaves size 2, and 0 < 2, so the selection is
							// cleared.
							if (i >= getDepots().getSecondDAOList()
									.size()
									&& getDepots().getSecondDAOList()
											.size() > 0) {
								i--;
								getDepotsTable()
										.getSelectionModel()
										.setSelectionInterval(i, i);
							} else {
								getDepotsTable().clearSelection();
							}
							// Re-evaluates the delete action, which stays disabled while nothing
							// is selected.
							updateActions();
						}
					}
				}
			};
		}
		return delAction;
	}

	private void updateActions() {
		int i = getDepotsTable().getSelectedRow();
		// Delete is enabled only while a row is selected; getSelectedRow() returns -1 when none
		// is.
		getDelAction().setEnabled(i >= 0);
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getDepotsTable());
		}
		return jScrollPane;
	}

	private JTable getDepotsTable() {
		if (depotsTable == null) {
			depotsTable = new JTableExt(getDepotsTableModel());
			// Editors are bound by column class. getColumnClass maps the protection column to
			// Protection, which gets a combo of all its enum values, and the pollutant column to
			// DustPollutants, which gets the pollutant editor.
			depotsTable.setDefaultEditor(Protection.class, new ComboBoxCellEditor(Protection.values()));
			depotsTable.setDefaultEditor(DustPollutants.class, new PollutantEditor());
			depotsTable.setFont(getFont());
			// Single selection keeps the delete action working on exactly one row.
			depotsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JTableHeader header = depotsTable.getTableHeader();
			// A 40-pixel header gives room for the two-line HTML column titles.
			header.setPreferredSize(new Dimension(0, 40));

			depotsTable.setColumnWidths(COLUMN_WIDTHS);
			depotsTable.setColumnToolTips(COLUMN_TIPS);

			// Every selection change refreshes the delete action's enabled state.
			depotsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return depotsTable;
	}

	private TableModel getDepotsTableModel() {
		if (depotsTableModel == null) {
			depotsTableModel = new DumpsTableModel();
		}
		return depotsTableModel;
	}

	/**
	 * Widths, titles and tips are indexed by the COLUMN_* constants, so each array must keep 7
	 * entries in that order.
	 */
	private static final int COLUMN_WIDTHS[] = {90, -1, 70,
			75, 75, 60, 70, };
	private static final String COLUMN_TITLES[] ={"Наименование",
			"Степень защищенности",
			"<html>Площадь,<br> м2</html>",
			"<html>Влажность,<br> %</html>",
			"<html>Скорость<br>ветра, м/с</html>",
			"<html>Пылепо-<br>давление</html>",
			"Вид пыли", };
	/**
	 * The pollutant column's tip is null, so that column gets no tooltip.
	 */
	private static final String COLUMN_TIPS[] ={"Наименование или номер склада",
			"Степень защищенности склада от внешних воздействий",
			"Площадь основания штабеля угля, м2",
			"Влажность породы, %",
			"Скорость ветра, м/с",
			"<html>Эффективность средства пылеподавления, дол.ед.<br>"
					+ "(при гидрообеспыливании или орошении латексами = 0.85-0.9)</html>", null, };

	/**
	 * Table model that reads and writes the current Depots list directly, with no copy of its own.
	 */
	private class DumpsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int getRowCount() {
			// Reports zero rows while no Depots model is set yet, so the table can be drawn before
			// any model is set.
			return getDepots() == null ? 0 : getDepots().getSecondDAOList().size();
		}

		/**
		 * Columns outside 0 to 6 fall through the switch and return null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Depot p = getDepots().getSecondDAOList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return p.getName();
			case COLUMN_PROTECTION:
				return p.getProtection();
			case COLUMN_AREA:
				return p.getArea();
			case COLUMN_WETNESS:
				return p.getWetness();
			case COLUMN_WINDSPEED:
				return p.getWindSpeed();
			case COLUMN_DUSTRSUPR:
				return p.getDustSuppress();
			case COLUMN_POLLUTANT:
				return p.getPollCode();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_PROTECTION:
				return Protection.class;
			case COLUMN_AREA:
			case COLUMN_WETNESS:
			case COLUMN_WINDSPEED:
			case COLUMN_DUSTRSUPR:
				return Double.class;
			case COLUMN_POLLUTANT:
				return DustPollutants.class;
			default:
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every cell is editable; the editor used for each one follows getColumnClass.
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Casts aValue to the column's class (String, Protection, Double or IPollutant), which
			// matches what the editors bound to those classes return.
			Depot p = getDepots().getSecondDAOList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				p.setName((String)aValue);
				break;
			case COLUMN_PROTECTION:
				p.setProtection((Protection)aValue);
				break;
			case COLUMN_AREA:
				p.setArea((Double)aValue);
				break;
			case COLUMN_WETNESS:
				p.setWetness((Double)aValue);
				break;
			case COLUMN_WINDSPEED:
				p.setWindSpeed((Double)aValue);
				break;
			case COLUMN_DUSTRSUPR:
				p.setDustSuppress((Double)aValue);

				break;
			case COLUMN_POLLUTANT:
				p.setPollutant((IPollutant)aValue);
				// Repaints the whole table after a pollutant change, not just the edited cell.
				depotsTable.repaint();
				break;
			}
			// Any edit marks the model dirty and recalculates, so results track each committed
			// cell.
			getDepots().setDirty();
			calc();
		}

	}

}
