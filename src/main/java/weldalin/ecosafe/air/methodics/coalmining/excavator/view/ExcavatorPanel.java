/*
 * Swing panel for the excavator dust task. It edits three numbers (wetness, wind speed, dust
 * suppression), three choices (work place, rock hardness, dust type) and a table of excavator
 * rows. Each edit is written straight into the Excavators object from getMethodics() and is
 * followed by calc(). The work-place flag sets which hardness values are loaded from the
 * controller and which excavator kinds the table's kind editor offers. updateFields copies the
 * model back into the widgets, and print() fills a report with the excavator list. Widgets are
 * built lazily by their getters, so each one exists once per panel.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.excavator.Excavator;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKind;
import weldalin.ecosafe.air.methodics.coalmining.excavator.Excavators;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorsController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class ExcavatorPanel extends MethodicsTaskPanel {
	
	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private JPanel fieldsPanel;
	private JScrollPane scrollPane;

	private JTableExt excTable;
	private JLabel wetnessLabel;
	private JTextField wetnessField;
	private JLabel windSpeedLabel;
	private JTextField windSpeedField;
	private JLabel dustSupprLabel;
	private JTextField dustSupprField;
	private JLabel emptyLabel;
	private TableModel tableModel;
	private Action addAction;
	private Action delAction;
	private JComboBox pollBox;
	private JComboBox solidityBox;
	private JComboBox placeBox;
	
	/**
	 * Only the superclass constructor runs here, while the no-argument variant below calls
	 * initialize() itself.
	 */
	public ExcavatorPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
	}

	public ExcavatorPanel() {
		initialize();
	}
	
	/**
	 * Cast of the inherited methodics object; any other type fails here with a ClassCastException.
	 */
	public Excavators getExcavators() {
		return (Excavators) getMethodics();
	}
	
	@Override
	protected URL getHelpUrl() {
		return getClass().getResource("excavator.htm");
	}

	/**
	 * Built once: the fields panel sits on top and the table's scroll pane takes the remaining
	 * space.
	 */
	@Override
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setSize(new Dimension(371, 233));
			topPanel.add(getJPanel(), BorderLayout.NORTH);
			topPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * calc() runs first so the report reflects the current inputs. When no pollutant results
	 * afterwards, nothing is shown and no message appears. The template is an absolute classpath
	 * resource, and the excavator rows go in as a data set named "excavator" next to the inherited
	 * ones. Only LoadReportException is caught here.
	 */
	@Override
	protected void print() {
		try {
			calc();
			if (getMethodics().getPollutants().size() == 0)
				return;

			URL rtl = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/excavator/coalm_excavator.jdbr");
			Collection<ReportDataSet> dss = createDataSetList();
			dss.add(new IterableDataSet("excavator", getExcavators().getExcavatorList()));
			showReport(rtl, dss , vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}

	/**
	 * Setting values through code fires no popup listeners, so nothing is written back from the
	 * place or hardness boxes. The pollutant item listener does fire, but it skips calc() because
	 * the item equals the model's pollutant. updateSolidityBox uses the solidityBox field
	 * directly, so the fields panel must already be built. Numbers are shown with Java's double
	 * formatting, so 0.8 appears as "0.8".
	 */
	@Override
	protected void updateFields() {
		getWetnessField().setText(getExcavators().getWetness() + "");
		getWindSpeedField().setText(getExcavators().getWindSpeed() + "");
		getDustSupprField().setText(getExcavators().getDustSuppr() + "");
		getPlaceBox().setSelectedIndex(getExcavators().isOtval() ? 1 : 0);
		updateSolidityBox();
		getPollBox().setSelectedItem(getExcavators().getPollutant());
		getExcTable().revalidate();
	}

	/**
	 * Labels are in column 0 and inputs in column 1. The text fields fill rows 0 to 2, and the
	 * combo boxes in rows 3 to 5 span columns 1 and 2. The blank label gives column 2 horizontal
	 * weight, and the weighty on the dust row takes spare vertical space.
	 */
	private JPanel getJPanel() {
		if (fieldsPanel == null) {
			GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
			gridBagConstraints45.gridx = 2;
			gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints45.anchor = GridBagConstraints.WEST;
			gridBagConstraints45.weightx = 0.1D;
			gridBagConstraints45.gridy = 0;
			emptyLabel = new JLabel();
			emptyLabel.setText("            ");
			GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
			gridBagConstraints42.anchor = GridBagConstraints.WEST;
			gridBagConstraints42.insets = new Insets(8, 8, 2, 4);
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints35.gridy = 2;
			gridBagConstraints35.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.gridx = 1;
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.gridx = 0;
			gridBagConstraints28.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.gridy = 2;
			dustSupprLabel = new JLabel();
			dustSupprLabel.setText("Эффективность пылеподавления");
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints26.gridy = 1;
			gridBagConstraints26.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.gridx = 1;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.gridy = 1;
			windSpeedLabel = new JLabel();
			windSpeedLabel.setText("Скорость ветра, м/с");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.insets = new Insets(8, 4, 2, 8);
			gridBagConstraints18.ipadx = 16;
			JLabel placeLabel = new JLabel();
			placeLabel.setText("Место работы");
			GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.anchor = GridBagConstraints.WEST;
			gridBagConstraints37.gridx = 0;
			gridBagConstraints37.gridy = 3;
			gridBagConstraints37.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.anchor = GridBagConstraints.WEST;
			gridBagConstraints36.gridx = 1;
			gridBagConstraints36.gridy = 3;
			gridBagConstraints36.gridwidth = 2;
			gridBagConstraints36.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints36.weightx = 0.1D;
			JLabel hardnessLabel = new JLabel();
			hardnessLabel.setText("Твёрдость горной массы");
			GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
			gridBagConstraints39.anchor = GridBagConstraints.WEST;
			gridBagConstraints39.gridx = 0;
			gridBagConstraints39.gridy = 4;
			gridBagConstraints39.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
			gridBagConstraints38.anchor = GridBagConstraints.WEST;
			gridBagConstraints38.gridx = 1;
			gridBagConstraints38.gridy = 4;
			gridBagConstraints38.gridwidth = 2;
			gridBagConstraints38.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints38.weightx = 0.1D;
			JLabel pollLabel = new JLabel();
			pollLabel.setText("Вид пыли");
			GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
			gridBagConstraints44.anchor = GridBagConstraints.WEST;
			gridBagConstraints44.gridx = 0;
			gridBagConstraints44.gridy = 5;
			gridBagConstraints44.insets = new Insets(2, 8, 4, 4);
			GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
			gridBagConstraints43.anchor = GridBagConstraints.WEST;
			gridBagConstraints43.gridx = 1;
			gridBagConstraints43.gridy = 5;
			gridBagConstraints43.gridwidth = 2;
			gridBagConstraints43.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints43.weightx = 0.1D;
			gridBagConstraints43.weighty = 0.1D;
			wetnessLabel = new JLabel();
			wetnessLabel.setText("Влажность материала, %");
			fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new GridBagLayout());
			fieldsPanel.add(wetnessLabel, gridBagConstraints42);
			fieldsPanel.add(getWetnessField(), gridBagConstraints18);
			fieldsPanel.add(windSpeedLabel, gridBagConstraints16);
			fieldsPanel.add(getWindSpeedField(), gridBagConstraints26);
			fieldsPanel.add(dustSupprLabel, gridBagConstraints28);
			fieldsPanel.add(getDustSupprField(), gridBagConstraints35);
			fieldsPanel.add(emptyLabel, gridBagConstraints45);
			fieldsPanel.add(placeLabel, gridBagConstraints37);
			fieldsPanel.add(getPlaceBox(), gridBagConstraints36);
			fieldsPanel.add(hardnessLabel, gridBagConstraints39);
			fieldsPanel.add(getSolidityBox(), gridBagConstraints38);
			fieldsPanel.add(pollLabel, gridBagConstraints44);
			fieldsPanel.add(getPollBox(), gridBagConstraints43);
		}
		return fieldsPanel;
	}

	/**
	 * Index 0 is the face and index 1 is the dump. The model's otval flag is true exactly when
	 * index 1 is chosen. The choice is written back only when the popup closes, even if it did not
	 * change. The hardness list is reloaded before calc() because its values depend on the place.
	 */
	private JComboBox getPlaceBox() {
		if (placeBox == null) {
			placeBox = new JComboBox();
			placeBox.addItem("В забое");
			placeBox.addItem("На отвале");
			placeBox.setSelectedIndex(0);
			placeBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getExcavators().setOtval(((JComboBox) e.getSource()).getSelectedIndex() == 1);
					updateSolidityBox();
					calc();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}
		return placeBox;
	}

	/**
	 * Toolbar order: add, delete, then the inherited qualifiers button between separators.
	 */
	@Override
	protected void addAdvancedButton(JToolBar toolBar) {
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
		toolBar.add(getQualifiersButton());
		toolBar.addSeparator();
	}

	/**
	 * Appends a default Excavator at the end of the shared list. ExcTableModel reads that list on
	 * every call, so after revalidate the new item shows as the last row.
	 */
	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					Excavator exc = new Excavator();
					getExcavators().getExcavatorList().add(exc);
					getExcTable().revalidate();
				}
			};
		}
		return addAction;
	}

	/**
	 * The selected row number is used directly as the list index. Removal, calc() and revalidate
	 * happen only after the user confirms; declining changes nothing.
	 */
	private Action getDelAction() {
		if (delAction == null) {
			delAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getExcTable().getSelectedRow();
					if (index < 0) 
						return;
					Excavator excavator = getExcavators().getExcavatorList().get(index);
					if (JOptionPane.showConfirmDialog(ExcavatorPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						getExcavators().getExcavatorList().remove(excavator);
						calc();
						getExcTable().revalidate();
						// After a removal, if the old index falls off the end, the new last row is
						// selected. With 3 rows, deleting row 2 leaves size 2, so row 1 is
						// selected. Deleting row 0 leaves 0 < 2, so the selection is cleared, and
						// deleting the only row also clears it.
						if (index >= getExcavators().getExcavatorList().size() && getExcavators().getExcavatorList().size() > 0)
							getExcTable().getSelectionModel().setSelectionInterval(--index, index);
						else 
							getExcTable().clearSelection();
						// Called explicitly so the delete action state matches the changed
						// selection.
						updateActions();
					}
				}
			};
		}
		return delAction;
	}
	
	/**
	 * Delete is enabled only while a row is selected. This runs from the table's selection
	 * listener and after each deletion.
	 */
	private void updateActions() {
		int index = getExcTable().getSelectedRow();
		getDelAction().setEnabled(index >= 0);
	}

	/**
	 * The box is filled once with the list from DustPollutants; later changes to that list are not
	 * picked up.
	 */
	private JComboBox getPollBox() {
		if (pollBox == null) {
			pollBox = new JComboBox();
			for (IPollutant poll : DustPollutants.getPollutants()) 
				pollBox.addItem(poll);
			// The pollutant is applied on each item change too, so a change made with the keyboard
			// without opening the popup is picked up.
			pollBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Comparing with the model's pollutant keeps updateFields, which selects the
					// current pollutant, from causing a write and calc().
					if (e.getStateChange() == ItemEvent.SELECTED
							&& !e.getItem().equals(getExcavators().getPollutant())) {
						getExcavators().setPollutant((IPollutant) e.getItem());
						calc();
					}
				}
			});
			// Closing the popup writes the selection again and calls calc(), even if the item
			// listener already applied the same pollutant.
			pollBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					IPollutant poll = (IPollutant) ((JComboBox) e.getSource()).getSelectedItem();
					getExcavators().setPollutant(poll);
					calc();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}
		return pollBox;
	}

	/**
	 * Starts empty; items come from updateSolidityBox. The selection is written to the model only
	 * when the popup closes, and with no item selected that write is null.
	 */
	private JComboBox getSolidityBox() {
		if (solidityBox == null) {
			solidityBox = new JComboBox();
			solidityBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					SolidityQ item = (SolidityQ) ((JComboBox) e.getSource()).getSelectedItem();
					getExcavators().setSolidity(item);
					calc();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			});
		}
		return solidityBox;
	}
	
	/**
	 * Clears and reloads the distinct hardness values for the current place. The first addItem on
	 * the empty default model selects that first item. When the model holds a hardness, it is
	 * selected if an equal item exists; otherwise a non-editable combo keeps the first item.
	 * Whatever ends up selected, or null for an empty list, is then written back so the model
	 * matches the list. With no stored hardness, the selection is cleared instead. On DaoException
	 * the error is shown and the box keeps the items added so far.
	 */
	protected void updateSolidityBox() {
		solidityBox.removeAllItems();
		try {
			// Reads the place from the model, not from the place box.
			for (SolidityQ item : getExcavatorsController().getDistinctSolidityList(isOtval()))
				solidityBox.addItem(item);
			if (getExcavators().getSolidity() != null) {
				solidityBox.setSelectedItem(getExcavators().getSolidity());
				getExcavators().setSolidity((SolidityQ) solidityBox.getSelectedItem());
			}
			else 
				solidityBox.setSelectedIndex(-1);
		} catch (DaoException e) {
			showError(e);
		}
	}

	private boolean isOtval() {
		return getExcavators().isOtval();
	}

	private ExcavatorsController getExcavatorsController() {
		return (ExcavatorsController) getMethodicsController();
	}

	private JScrollPane getJScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getExcTable());
		}
		return scrollPane;
	}

	/**
	 * Registers the filtered kind editor for the ExcavatorKind column. The header is 40 pixels
	 * high so the two-line HTML titles fit, and every selection change refreshes the delete
	 * action.
	 */
	private JTable getExcTable() {
		if (excTable == null) {
			excTable = new JTableExt(getTableModel());
			excTable.setDefaultEditor(ExcavatorKind.class, new ExcavatorKindEditor());
			excTable.setColumnWidths(COLUMN_WIDTHS);
			excTable.setColumnToolTips(COLUMN_TIPES);
			excTable.getTableHeader().setPreferredSize(new Dimension(0, 40)); 
			excTable.setFont(getFont());
			excTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return excTable;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new ExcTableModel();
		}
		return tableModel;
	}

	/**
	 * Every key release reads the text through getDouble with the bounds 0 and 100, stores it and
	 * calls calc(), so a half-typed number is applied while typing.
	 */
	private JTextField getWetnessField() {
		if (wetnessField == null) {
			wetnessField = new JTextField();
			wetnessField.setHorizontalAlignment(JTextField.RIGHT);
			wetnessField.addFocusListener(getTextFocusListener());
			wetnessField.setToolTipText("<html>Влажность материала.<br>При влажности более 20 % выбросы пыли отсутствуют</html>");
			wetnessField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getExcavators().setWetness(getDouble(e, 0, 100));
					calc();
				}
			});
		}
		return wetnessField;
	}

	private JTextField getWindSpeedField() {
		if (windSpeedField == null) {
			windSpeedField = new JTextField();
			windSpeedField.setHorizontalAlignment(JTextField.RIGHT);
			windSpeedField.addFocusListener(getTextFocusListener());
			// Same per-keystroke pattern as wetness, with the bounds 0 and 16.
			windSpeedField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getExcavators().setWindSpeed(getDouble(e, 0, 16));
					calc();
				}
			});
		}
		return windSpeedField;
	}

	private JTextField getDustSupprField() {
		if (dustSupprField == null) {
			dustSupprField = new JTextField();
			dustSupprField.setHorizontalAlignment(JTextField.RIGHT);
			dustSupprField.addFocusListener(getTextFocusListener());
			dustSupprField.setToolTipText("<html>Эффективность пылеподавления.<br>При увлажнении горной массы эффективность пылеподавления 0.8-0.85</html>");
			// Same per-keystroke pattern, with the bounds 0 and 0.9.
			dustSupprField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getExcavators().setDustSuppr(getDouble(e, 0, 0.9));
					calc();
				}
			});
		}
		return dustSupprField;
	}

	/**
	 * Width, title and tooltip arrays are indexed by the COLUMN_* constants below. Each must keep
	 * COLUMNS_COUNT entries in that order.
	 */
	private static final int[] COLUMN_WIDTHS = {-1, 100, 100, 100};
	private static final String[] COLUMN_TITLES = 
		{"Марка экскаватора", 
		 "<html>Время работы,<br> ч/год<html>", 
		 "<html>Максимальное<br>кол-во в час</html>",
		 "<html>Погрузка<br> в думпкары</html>"};
	private static final String[] COLUMN_TIPES = 
		{null, 
		 "<html>Суммарное чистое время работы<br>всех экскаваторов одной марки за год, ч</html>", 
		 "<html>Максимальное кол-во экскаваторов данной марки<br> одновременно работающих в течение часа</html>",
		 "<html>При погрузке экскаваторами горной массы в думпкары<br>значение q увеличивается нв 10%</html>"};
	
	/**
	 * Column order shared by the table model and the arrays above; COLUMNS_COUNT must equal the
	 * number of column indexes.
	 */
	private static final int 
		COLUMN_KIND = 0,
		COLUMN_HOURS = 1,
		COLUMN_COUNT = 2,
		COLUMN_DUMPCAR = 3,
		COLUMNS_COUNT = 4;

	/**
	 * Reads and edits the shared excavator list directly through getExcavators() on every call,
	 * without a copy. It reports zero rows while no methodics object exists.
	 */
	private class ExcTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private List<Excavator> getList() {
			return getExcavators() == null ? null : getExcavators().getExcavatorList(); 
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
			Excavator exc = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_KIND:
				return exc.getKind();
			case COLUMN_HOURS:
				return exc.getHours();
			case COLUMN_COUNT:
				return exc.getCount();
			case COLUMN_DUMPCAR:
				return exc.isDumpcar();
			}
			return null;
		}
		
		/**
		 * Integer makes JTable use its number editor and renderer for hours and count, and Boolean
		 * gives the dumpcar checkbox. These classes must match the casts in setValueAt.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_KIND:
				return ExcavatorKind.class;
			case COLUMN_HOURS:
			case COLUMN_COUNT:
				return Integer.class;
			case COLUMN_DUMPCAR:
				return Boolean.class;
			default:
				return Object.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}
		
		/**
		 * Every cell is editable, including the kind column, which uses ExcavatorKindEditor.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		
		/**
		 * Each edit, even to a column outside the switch, marks the task dirty and calls calc().
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Excavator exc = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_KIND:
				exc.setKind((ExcavatorKind) aValue);
				break;
			case COLUMN_HOURS:
				exc.setHours((Integer)aValue);
				break;
			case COLUMN_COUNT:
				exc.setCount((Integer)aValue);
				break;
			case COLUMN_DUMPCAR:
				exc.setDumpcar((Boolean)aValue);
				break;
			}
			getExcavators().setDirty();
			calc();
		}
		
	}
	
	/**
	 * Kind editor whose combo is rebuilt each time editing starts, so it follows the current work
	 * place. Editing begins on a double click.
	 */
	private class ExcavatorKindEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;
		
		public ExcavatorKindEditor() {
			super(new JComboBox());
			setClickCountToStart(2);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The superclass call already selects the value in the old item list. That is why the
			// value is selected again after the reload.
			Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			JComboBox comboBox = (JComboBox) getComponent();
			comboBox.removeAllItems();
			try {
				List<ExcavatorKind> list = ((ExcavatorsController) getMethodicsController()).getExcavatorKindController().list();
				for (ExcavatorKind item : list) {
					// A dump place offers only the Отвал and Отвалообразователи types, and a face
					// offers only Роторные and Одноковшовые.
					if ((getExcavators().isOtval() && (item.getType() == ExcavatorKind.ExcType.Отвал || item.getType() == ExcavatorKind.ExcType.Отвалообразователи))
						|| (!getExcavators().isOtval() && (item.getType() == ExcavatorKind.ExcType.Роторные || item.getType() == ExcavatorKind.ExcType.Одноковшовые)))
						comboBox.addItem(item);
				}
			} catch (DaoException e) {
				// On failure the stack trace is printed and the editor opens with an empty list.
				e.printStackTrace();
			}
			// If the cell's kind is not in the filtered list, the non-editable combo keeps its
			// first loaded item. Committing the edit then stores that item.
			comboBox.setSelectedItem(value);
			return comp;
		}

	}
	
}
