/*
 * Edits the inputs of a conveyor dust-emission calculation held in a Transporter: material
 * wetness, wind speed, dust kind, dust-suppression efficiency, an indoor flag and a table of
 * Transport rows. Each editor writes its value straight into the Transporter and then calls
 * calc(), so results follow every key release, click or cell edit. Components are built lazily by
 * their getters on first call, and updateFields copies the model values back into the controls.
 * Printing recalculates first and hands the report the per-conveyor list as a data set of its own.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;
import weldalin.ecosafe.air.methodics.coalmining.transporter.Transport;
import weldalin.ecosafe.air.methodics.coalmining.transporter.Transporter;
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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class TransporterPanel extends MethodicsTaskPanel {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;

	private JPanel jPanel;

	private JScrollPane jScrollPane;

	private JTableExt transportTable;

	private JLabel jLabel;

	private JTextField wetnessField;

	private JTextField windSpeedField;

	private TableModel tableModel;

	private Action addAction;

	private Action delAction;
	private JComboBox pollBox;
	private JTextField dustSupprField;
	private JCheckBox closedBox;

	/**
	 * Sets the divider location to 360 but, unlike the no-argument constructor, does not call
	 * initialize() here.
	 */
	public TransporterPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		setDividerLocation(360);
	}

	public TransporterPanel() {
		super();
		initialize();
	}

	/**
	 * Casts the shared methodics object, so it throws ClassCastException if the panel holds any
	 * other methodics type; the table model checks it for null because the panel can exist before
	 * a methodics is set.
	 */
	public Transporter getTransporter() {
		return (Transporter)getMethodics();
	}

	@Override
	protected URL getHelpUrl() {
		return getClass().getResource("transporter.htm");
	}

	/**
	 * Stacks the input form above the scrolling transport table, which takes the remaining height
	 * in CENTER.
	 */
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setSize(new Dimension(371, 233));
			topPanel.add(getJPanel(), java.awt.BorderLayout.NORTH);
			topPanel.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
		}
		return topPanel;
	}

	@Override
	protected void print() {
		try {
			// Recalculates first so the pollutant list reflects the current inputs; when no
			// pollutant is computed, no report is shown.
			calc();
			if (getMethodics().getPollutants().size() == 0) {
				return;
			}
			URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/transporter/coalm_transporter.jdbr");
			Collection<ReportDataSet> dataSetList = createDataSetList();
			// The transport list is taken out of vars and passed only as the iterable data set
			// named transport, so the report reads it row by row rather than as a single variable.
			List<Transporter.TransportForReport> tfrList = (List<Transporter.TransportForReport>) vars
					.remove("transport");
			dataSetList.add(new IterableDataSet("transport", tfrList));
			showReport(url, dataSetList, vars, true);
		} catch (LoadReportException ex) {
			showError(ex);
		}
	}

	@Override
	protected void updateFields() {
		getWetnessField().setText(getTransporter().getWetness() + "");
		getWindSpeedField().setText(getTransporter().getWindSpeed() + "");
		// Selecting the stored pollutant raises an item event, but the pollBox listener ignores an
		// item equal to the current pollutant, so no extra calc runs.
		getPollBox().setSelectedItem(getTransporter().getPollutant());
		getDustSupprField().setText(getTransporter().getDustSuppr() + "");
		// setSelected does not fire an ActionEvent, so the closedBox listener and its calc are not
		// triggered by this refresh.
		getClosedBox().setSelected(getTransporter().isClosed());

		// Revalidates so the table lays itself out again for the rows of the current transport
		// list.
		getTransportTable().revalidate();
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// Lays the form out on a GridBag grid with labels in column 0 and editors in column 1;
		// rows 0, 1, 4, 8 and 10 are used, and the empty rows between them take no height.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jLabel = new JLabel(
					"Влажность материала, %");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(8, 8, 2, 4);
			jPanel.add(jLabel, gridBagConstraints4);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(8, 4, 2, 8);
			gridBagConstraints.ipadx = 16;
			jPanel.add(getWetnessField(), gridBagConstraints);
			// Blank spacer in column 2 whose weightx lets that column take a share of the spare
			// width.
			JLabel jLabel3 = new JLabel("            ");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.weightx = 0.1D;
			jPanel.add(jLabel3, gridBagConstraints3);
			JLabel jLabel1 = new JLabel(
					"Скорость ветра, м/с");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 1;
			jPanel.add(jLabel1, gridBagConstraints1);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 1;
			jPanel.add(getWindSpeedField(), gridBagConstraints2);
			JLabel pollLabel = new JLabel("Вид пыли");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 4;
			gridBagConstraints5.insets = new Insets(2, 8, 4, 4);
			jPanel.add(pollLabel, gridBagConstraints5);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 4;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints6.weightx = 0.1D;
			jPanel.add(getPollBox(), gridBagConstraints6);
			// The jLabel field is reassigned here, so afterwards it refers to this label and no
			// longer to the wetness label.
			jLabel = new JLabel("Эффективность пылеподавления");
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridy = 8;
			gridBagConstraints.insets = new Insets(2, 8, 2, 4);
			jPanel.add(jLabel, gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 8;
			gridBagConstraints.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints.weightx = 0.1D;
			jPanel.add(getDustSupprField(), gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 10;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints.weightx = 0.1D;
			gridBagConstraints.weighty = 0.1D;
			jPanel.add(getClosedBox(), gridBagConstraints);
		}
		return jPanel;
	}

	private JCheckBox getClosedBox() {
		if (closedBox == null) {
			closedBox = new JCheckBox();
			closedBox.setText("Расположение в помещении");
			closedBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Reads the state from the event source and recalculates at once; only user
					// clicks reach this, since updateFields uses setSelected.
					getTransporter().setClosed(((JCheckBox) event.getSource()).isSelected());
					calc();
				}
			});
		}
		return closedBox;
	}

	private JTextField getDustSupprField() {
		if (dustSupprField == null) {
			dustSupprField = new JTextField();
			dustSupprField.setToolTipText("<html>Эффективность средств пылеподавления.</html>");
			dustSupprField.setHorizontalAlignment(SwingConstants.RIGHT);
			dustSupprField.addFocusListener(getTextFocusListener());
			dustSupprField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Each key release parses the field with bounds 0 and 1, so efficiency is
					// given as a fraction within that range, such as 0.8.
					getTransporter().setDustSuppr(getDouble(e, 0, 1));
					calc();
				}
			});
		}
		return dustSupprField;
	}

	@Override
	protected void addAdvancedButton(JToolBar toolBar) {
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Appends a blank Transport and marks the task dirty; calc is not called here,
					// only later through cell edits.
					getTransporter().getTransportList().add(new Transport());
					getTransporter().setDirty();
					getTransportTable().revalidate();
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
					// The selected view row is used directly as the list index, since the table
					// model maps row n to list element n.
					int index = getTransportTable().getSelectedRow();
					if (index < 0) {
						return;
					}
					Transport transport = getTransporter().getTransportList().get(index);
					if (JOptionPane.showConfirmDialog(TransporterPanel.this, "Удалить запись ?",
							"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Removes the Transport fetched at that index, then recalculates because a
						// row of input is gone.
						getTransporter().getTransportList().remove(transport);
						getTransporter().setDirty();
						calc();
						getTransportTable().revalidate();
						// Keeps a selection only when the deleted row was the last one and rows
						// remain: with 3 rows and row 2 deleted, size becomes 2 and row 1 is
						// selected; deleting row 1 of 3, or the only row, clears the selection.
						if (index >= getTransporter().getTransportList().size() && getTransporter().getTransportList().size() > 0) {
							index--;
							getTransportTable().getSelectionModel().setSelectionInterval(
									index, index);
						} else {
							getTransportTable().clearSelection();
						}
						// Re-syncs the delete action with the selection changed above.
						updateActions();
					}
				}
			};
		}
		return delAction;
	}

	private void updateActions() {
		int index = getTransportTable().getSelectedRow();
		// Delete is enabled only while a row is selected; getSelectedRow returns -1 when none is.
		getDelAction().setEnabled(index >= 0);
	}

	private JComboBox getPollBox() {
		if (pollBox == null) {
			pollBox = new JComboBox();
			// The choices come from DustPollutants, so setSelectedItem in updateFields only
			// selects something when the stored pollutant equals one of them.
			for (IPollutant poll : DustPollutants.getPollutants()) {
				pollBox.addItem(poll);
			}
			// The pollutant is applied when the popup closes and on each item change, so
			// keyboard changes without the popup are picked up too.
			pollBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Reacts only to SELECTED events, skipping the paired DESELECTED one, and only
					// to items that differ from the current pollutant, which avoids a recalc when
					// updateFields selects the stored value.
					if (e.getStateChange() == ItemEvent.SELECTED
							&& !e.getItem().equals(getTransporter().getPollutant())) {
						getTransporter().setPollutant((IPollutant) e.getItem());
						calc();
					}
				}
			});
			pollBox.addPopupMenuListener(new PopupMenuListener() {

				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Applies the selection unconditionally when the popup closes, so a choice
					// made through the popup can run calc a second time after the item listener.
					IPollutant poll = (IPollutant) ((JComboBox) e.getSource()).getSelectedItem();
					getTransporter().setPollutant(poll);
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

			});
		}
		return pollBox;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTransportTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes transportTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTransportTable() {
		if (transportTable == null) {
			transportTable = new JTableExt(getTableModel());
			// Protection cells get a combo editor over all Protection values, matching the
			// Protection class that getColumnClass reports for that column.
			transportTable
					.setDefaultEditor(Protection.class, new ComboBoxCellEditor(Protection.values()));
			transportTable.setColumnWidths(COLUMN_WIDTHS);
			// The tip array has five slots and only the hours and count columns have text; the
			// other slots stay null.
			transportTable.setColumnToolTips(COLUMN_TIPES);
			// A 48-pixel header leaves room for the multi-line HTML titles, up to three lines for
			// the speed column.
			transportTable.getTableHeader().setPreferredSize(new Dimension(0, 48));
			transportTable.setFont(getFont());
			// Keeps the delete action's enabled state in step with each selection change.
			transportTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return transportTable;
	}

	/**
	 * This method initializes tableModel
	 * 
	 * @return javax.swing.table.TableModel
	 */
	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new TransportTableModel();
		}
		return tableModel;
	}

	/**
	 * This method initializes wetnessField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWetnessField() {
		if (wetnessField == null) {
			wetnessField = new JTextField();
			wetnessField.setHorizontalAlignment(SwingConstants.RIGHT);
			wetnessField.addFocusListener(getTextFocusListener());
			wetnessField.setToolTipText("<html>" +
					"Влажность материала.<br>При влажности более 20 % выбросы пыли отсутствуют</html>");
			wetnessField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					// Bounds 0 and 100 match a percentage; the value is stored and recomputed on
					// each key release.
					getTransporter().setWetness(getDouble(e, 0, 100));
					calc();
				}

			});
		}
		return wetnessField;
	}

	/**
	 * This method initializes windSpeedField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWindSpeedField() {
		if (windSpeedField == null) {
			windSpeedField = new JTextField();
			windSpeedField.setHorizontalAlignment(SwingConstants.RIGHT);
			windSpeedField.addFocusListener(getTextFocusListener());
			windSpeedField.addKeyListener(new NumericFieldListener() {

				@Override
				public void keyReleased(KeyEvent e) {
					// Wind speed is parsed with bounds 0 and 16 and recomputed on each key
					// release.
					getTransporter().setWindSpeed(getDouble(e, 0, 16));
					calc();
				}

			});

		}
		return windSpeedField;
	}

	/**
	 * Column indexes shared by COLUMN_TITLES, COLUMN_WIDTHS, COLUMN_TIPES and the model switches;
	 * reordering one means reordering all of them together.
	 */
	private static final int COLUMN_KIND = 0;
	private static final int COLUMN_LENGTH = 1;
	private static final int COLUMN_WIDTH = 2;
	private static final int COLUMN_HOURSALL = 3;
	private static final int COLUMN_COUNT = 4;
	private static final int COLUMN_SPEED = 5;
	private static final int COLUMN_PROTECTION = 6;
	private static final int COLUMNS_COUNT = 7;

	private static final String[] COLUMN_TIPES = new String[5];
	static {
		COLUMN_TIPES[COLUMN_HOURSALL] = "<html>Суммарное общее время работы<br>" +
		"всех конвейеров данной марки за год, ч</html>";
		COLUMN_TIPES[COLUMN_COUNT] = "<html>Наибольшее кол-во одновременно<br>" +
		"работающих конвейеров данной марки</html>";
	}
	/**
	 * Seven entries, one per column index in the same order as COLUMN_TITLES.
	 */
	private static final int[] COLUMN_WIDTHS = new int[] { -1, 60, 60, 90, 80, 70, -1 };
	private static final String[] COLUMN_TITLES = new String[] {
			"Марка конвейера",
			"<html>Длина<br>ленты, м</html>",
			"<html>Ширина<br>ленты, м</html>",
			"<html>Общее время<br>работы, ч/год</html>",
			"<html>Максимальное<br>кол-во</html>",
			"<html>Средняя<br>скорость,<br> км/ч</html>",
			"<html>Степень укрытия</html>"
	};

	/**
	 * Adapts the Transporter's transport list to the table, reading and writing the live Transport
	 * objects in place; every edit marks the task dirty and recalculates.
	 */
	private class TransportTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private List<Transport> getList() {
			// Returns null when no methodics is set, which getRowCount turns into zero rows, so
			// the table asks for no cell values.
			return getTransporter() == null ? null : getTransporter().getTransportList();
		}


		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int getRowCount() {
			return getList() == null ? 0 : getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Transport transport = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_KIND:
					return transport.getKind();
				case COLUMN_LENGTH:
					return transport.getLength();
				case COLUMN_WIDTH:
					return transport.getWidth();
				case COLUMN_HOURSALL:
					return transport.getHoursAll();
				case COLUMN_COUNT:
					return transport.getCount();
				case COLUMN_SPEED:
					return transport.getSpeed();
				case COLUMN_PROTECTION:
					return transport.getProtection();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case COLUMN_LENGTH:
				case COLUMN_WIDTH:
				case COLUMN_SPEED:
					return Double.class;
				case COLUMN_HOURSALL:
				case COLUMN_COUNT:
					return Integer.class;
				case COLUMN_PROTECTION:
					return Protection.class;
			}
			return String.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex,	int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex,	int columnIndex) {
			// The casts rely on the editor for each column class returning that type, for example
			// an Integer for COLUMN_COUNT.
			Transport transport = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_KIND:
					transport.setKind((String) aValue);
					break;
				case COLUMN_LENGTH:
					transport.setLength((Double) aValue);
					break;
				case COLUMN_WIDTH:
					transport.setWidth((Double) aValue);
					break;
				case COLUMN_HOURSALL:
					transport.setHoursAll((Integer) aValue);
					break;
				case COLUMN_COUNT:
					transport.setCount((Integer) aValue);
					break;
				case COLUMN_SPEED:
					transport.setSpeed((Double) aValue);
					break;
				case COLUMN_PROTECTION:
					transport.setProtection((Protection) aValue);
					break;
			}
			// Runs after every column, so any cell edit marks the task dirty and refreshes the
			// results.
			getTransporter().setDirty();
			calc();
		}
	}
}
