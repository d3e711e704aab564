/*
 * Builds the Swing editor for the bulldozer dust-emission calculation: a form of site parameters
 * above a table of bulldozer rows, all bound to the Bulldozers object returned by getMethodics.
 * Each widget writes its value into that object when edited (on key release, popup close, item
 * change or cell edit) and then calls the inherited calc, so results follow every change.
 * updateFields runs the other way, copying the object's state back into the widgets and refilling
 * the solidity list from the controller. Widgets are created lazily by their getters, and
 * getJPanel must have run before updateSolidityBox, which uses the solidityBox field directly.
 * print recalculates and passes the table rows to a report template.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.view;

import weldalin.common.air.IPollutant;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.Bulldozer;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKind;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.Bulldozers;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozersController;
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

public class BulldozersPanel extends MethodicsTaskPanel {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private JPanel jPanel;
	private JScrollPane jScrollPane;
	/**
	 * Lists the entries of getBulldozerList; the delete action uses a selected row number as an
	 * index into that list.
	 */
	private JTableExt excTable;
	private JLabel jLabel;
	private JTextField wetnessField;
	private JLabel jLabel1;
	private JTextField windSpeedField;
	private JLabel jLabel3;
	private TableModel tableModel;
	private Action addAction;
	private Action delAction;
	private JComboBox pollBox;
	private JComboBox solidityBox;
	private JTextField sField;
	private JTextField fuelField;
	private JTextField fuelHField;
	private JComboBox nameMinBox;
	private JComboBox categoryBox;


	/**
	 * The inherited constructor is handed the task view, whereas the no-argument constructor calls
	 * initialize itself.
	 */
	public BulldozersPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
	}

	public BulldozersPanel() {
		initialize();
	}

	/**
	 * Casts the inherited methodics object; every listener in this panel goes through this cast,
	 * so a panel bound to another methodics type fails here with a ClassCastException.
	 */
	public Bulldozers getBulldozers() {
		return (Bulldozers)getMethodics();
	}

	@Override
	protected URL getHelpUrl() {
		// The name is resolved relative to this class's package, so the help page has to sit
		// beside the class.
		return getClass().getResource("bulldozer.htm");
	}

	/**
	 * This method initializes topPanel
	 *
	 * @return javax.swing.JPanel
	 */
	protected JPanel getTopPanel() {
		// The fields go NORTH at their preferred height and the table's scroll pane takes CENTER,
		// so resizing the panel grows only the table.
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.setSize(new Dimension(371, 233));
			topPanel.add(getJPanel(), BorderLayout.NORTH);
			topPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return topPanel;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void print() {
		try {
			// calc runs first so the report reflects the current inputs; if the pollutant
			// collection is empty afterwards, the method returns without showing anything.
			calc();
			if (getMethodics().getPollutants().size() == 0)
				return;
			URL jreport = getClass().getResource(
			"/weldalin/ecosafe/air/methodics/coalmining/bulldozer/coalm_bulldozer.jdbr");
			Collection <ReportDataSet> listDataSet = createDataSetList();
			// The row list is taken out of vars under the key "bulldozer", so showReport receives
			// it only as data sets and not also as a plain variable. The same list backs both
			// "bulldozer" and "bulldozer2", which lets the template iterate it twice.
			List<?> bfrList = (List<?>)vars.remove("bulldozer");
			listDataSet.add(new IterableDataSet("bulldozer", bfrList));
			listDataSet.add(new IterableDataSet("bulldozer2", bfrList));
			showReport(jreport, listDataSet, vars, true);
		} catch (LoadReportException e) {
			showError(e);
		}
	}

	/**
	 * Pushes the model's state into the widgets. Setting text does not fire the key listeners, so
	 * no calc is triggered by the text fields here.
	 */
	protected void updateFields() {
		getWetnessField().setText(getBulldozers().getWetness() + "");
		getWindSpeedField().setText(getBulldozers().getWindSpeed() + "");
		updateSolidityBox();
		getFuelField().setText(getBulldozers().getFuelYear() + "");
		getFuelHField().setText(getBulldozers().getFuelHour() + "");
		getSField().setText(getBulldozers().getSulfur() + "");
		// This fires the pollBox item listener, but the item equals the model's pollutant, so the
		// listener skips setPollutant and calc. The remaining boxes have only popup listeners and
		// stay silent.
		getPollBox().setSelectedItem(getBulldozers().getPollutant());
		getCategoryBox().setSelectedItem(getBulldozers().getCategory());
		getNameMinBox().setSelectedItem(getBulldozers().getNameP());
		// Makes the table lay itself out again, because the model's list may have changed since
		// the last paint.
		getExcTable().revalidate();
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// Layout: column 0 holds the labels, column 1 the editors, and rows 0 to 9 run top to
			// bottom. The combo boxes use gridwidth 2 and so span columns 1 and 2.
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.weightx = 0.1;
			gridBagConstraints4.gridy = 0;
			// A blank label in column 2 of row 0; its weightx of 0.1 gives column 2 a share of the
			// spare horizontal width.
			jLabel3 = new JLabel("            ");
			// gridx and gridy are left RELATIVE here. The wetness label lands at (0,0) and its
			// field at (1,0) only because they are the first two components added, so reordering
			// the add calls below would move them.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(8, 8, 2, 4);
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.gridy = 2;
			gridBagConstraints21.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.insets = new Insets(2, 4, 2, 8);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(2, 8, 2, 4);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			// gridy is fixed at 1 but gridx stays RELATIVE, so the wind-speed label takes the
			// first free cell of row 1, which is column 0.
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("Скорость ветра, м/с");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(8, 4, 2, 8);
			// Widens the wetness field by 16 pixels beyond its preferred width.
			gridBagConstraints.ipadx = 16;
			JLabel jLabel9 = new JLabel();
			jLabel9.setText("Категория породы");
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.anchor = GridBagConstraints.WEST;
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.gridy = 3;
			gridBagConstraints19.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.gridx = 1;
			gridBagConstraints29.gridy = 3;
			gridBagConstraints29.gridwidth = 2;
			gridBagConstraints29.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints29.weightx = 0.1;
			JLabel jLabel10 = new JLabel();
			jLabel10.setText("Наименование породы");
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 4;
			gridBagConstraints10.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.anchor = GridBagConstraints.WEST;
			gridBagConstraints20.gridx = 1;
			gridBagConstraints20.gridy = 4;
			gridBagConstraints20.gridwidth = 2;
			gridBagConstraints20.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints20.weightx = 0.1;
			JLabel jLabel4 = new JLabel("Твёрдость горной массы");
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.gridy = 5;
			gridBagConstraints14.insets = new Insets(2, 8, 2, 4);
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.anchor = GridBagConstraints.WEST;
			gridBagConstraints24.gridx = 1;
			gridBagConstraints24.gridy = 5;
			gridBagConstraints24.gridwidth = 2;
			gridBagConstraints24.insets = new Insets(2, 4, 2, 4);
			gridBagConstraints24.weightx = 0.1;
			JLabel jLabel5 = new JLabel();
			jLabel5.setText("Вид пыли");
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.gridy = 6;
			gridBagConstraints15.insets = new Insets(2, 8, 4, 4);
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.anchor = GridBagConstraints.WEST;
			gridBagConstraints25.gridx = 1;
			gridBagConstraints25.gridy = 6;
			gridBagConstraints25.gridwidth = 2;
			gridBagConstraints25.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints25.weightx = 0.1;
			JLabel jLabel6 = new JLabel();
			jLabel6.setText("Годовой расход топлива, т");
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.gridy = 7;
			gridBagConstraints16.insets = new Insets(2, 8, 4, 4);
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints26.gridx = 1;
			gridBagConstraints26.gridy = 7;
			gridBagConstraints26.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints26.weightx = 0.1;
			JLabel jLabel8 = new JLabel();
			jLabel8.setText("Часовой расход топлива, кг/ч");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.gridy = 8;
			gridBagConstraints18.insets = new Insets(2, 8, 4, 4);
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints28.gridx = 1;
			gridBagConstraints28.gridy = 8;
			gridBagConstraints28.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints28.weightx = 0.1;
			JLabel jLabel7 = new JLabel();
			jLabel7.setText("Содержание серы в топливе, %");
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.gridy = 9;
			gridBagConstraints17.insets = new Insets(2, 8, 4, 4);
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.anchor = GridBagConstraints.WEST;
			gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints27.gridx = 1;
			gridBagConstraints27.gridy = 9;
			gridBagConstraints27.insets = new Insets(2, 4, 4, 4);
			gridBagConstraints27.weightx = 0.1;
			// Only the last row has a weighty, so spare vertical space in the panel is given to
			// the sulfur row.
			gridBagConstraints27.weighty = 0.1;
			jLabel = new JLabel();
			jLabel.setText("Влажность материала, %");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// The order of these add calls matters for the components with RELATIVE cells in rows
			// 0 and 1.
			jPanel.add(jLabel, gridBagConstraints3);
			jPanel.add(getWetnessField(), gridBagConstraints);
			jPanel.add(jLabel1, gridBagConstraints1);
			jPanel.add(getWindSpeedField(), gridBagConstraints2);
			jPanel.add(jLabel3, gridBagConstraints4);
			jPanel.add(jLabel9, gridBagConstraints19);
			jPanel.add(getCategoryBox(), gridBagConstraints29);
			jPanel.add(jLabel10, gridBagConstraints10);
			jPanel.add(getNameMinBox(), gridBagConstraints20);
			jPanel.add(jLabel4, gridBagConstraints14);
			jPanel.add(getSolidityBox(), gridBagConstraints24);
			jPanel.add(jLabel5, gridBagConstraints15);
			jPanel.add(getPollBox(), gridBagConstraints25);
			jPanel.add(jLabel6, gridBagConstraints16);
			jPanel.add(getFuelField(), gridBagConstraints26);
			jPanel.add(jLabel8, gridBagConstraints18);
			jPanel.add(getFuelHField(), gridBagConstraints28);
			jPanel.add(jLabel7, gridBagConstraints17);
			jPanel.add(getSField(), gridBagConstraints27);
		}
		return jPanel;
	}

	/**
	 * This method initializes nameMinBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getNameMinBox() {
		if (nameMinBox == null) {
			nameMinBox = new JComboBox();
			// The box holds the two Bulldozers.NameMineral constants in this order; updateFields
			// selects the model's value among them.
			nameMinBox.addItem(Bulldozers.NameMineral.Связанные);
			nameMinBox.addItem(Bulldozers.NameMineral.Несвязанные);
			nameMinBox.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				// Every combo box but the pollutant one writes to the model only when its popup
				// closes, so picking a value with the keyboard while the popup stays closed does not
				// reach the model. A cancelled popup still fires this event, and the current
				// selection is written again.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					Bulldozers.NameMineral value = (Bulldozers.NameMineral)((JComboBox)e.getSource()).getSelectedItem();
					getBulldozers().setNameP(value);
					calc();
				}
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return nameMinBox;
	}

	/**
	 * This method initializes categoryBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCategoryBox() {
		if (categoryBox == null) {
			categoryBox = new JComboBox();
			categoryBox.setToolTipText("Категория пород по трудности экскавации");
			// Adds the Integers 1, 2, 3 and 4. If updateFields selects a category outside this
			// set, the non-editable box keeps its previous selection.
			for (int i = 1; i < 5; i++)
				categoryBox.addItem(i);
			categoryBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@SuppressWarnings("unchecked")
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					Integer value = (Integer)((JComboBox)e.getSource()).getSelectedItem();
					getBulldozers().setCategory(value);
					calc();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return categoryBox;
	}

	protected void addAdvancedButton(JToolBar toolBar) {
		// Toolbar order: add, delete, a separator, the inherited qualifiers button, and a second
		// separator.
		toolBar.add(getAddAction());
		toolBar.add(getDelAction());
		toolBar.addSeparator();
		toolBar.add(getQualifiersButton());
		toolBar.addSeparator();
	}

	private Action getAddAction() {
		if (addAction == null) {
			addAction = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// The new row is appended and the model marked dirty, but calc is not called,
					// so results change only once a cell of the row is edited through setValueAt.
					getBulldozers().getBulldozerList().add(new Bulldozer());
					getBulldozers().setDirty();
					getExcTable().revalidate();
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
					// The selected row is used as the index into getBulldozerList; this holds only
					// while table rows map one-to-one onto list entries.
					int index = getExcTable().getSelectedRow();
					if (index >= 0) {
						Bulldozer bulldozer = getBulldozers().getBulldozerList().get(index);
						if (JOptionPane.showConfirmDialog(BulldozersPanel.this,"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// After the user confirms, the entry fetched before the dialog is
							// removed. calc runs before revalidate so that both the results and
							// the table reflect the shorter list.
							getBulldozers().getBulldozerList().remove(bulldozer);
							getBulldozers().setDirty();
							calc();
							getExcTable().revalidate();
							// Example with 3 rows: deleting row 2 leaves size 2, and since 2 >= 2
							// row 1 becomes selected. Deleting row 0 leaves index 0 < 2, so the
							// selection is cleared. Deleting the only row leaves size 0, which
							// also clears the selection.
							if (index >= getBulldozers().getBulldozerList().size() && getBulldozers().getBulldozerList().size() > 0) {
								index--;
								getExcTable().getSelectionModel().setSelectionInterval(index, index);
							} else
								getExcTable().clearSelection();
							// Resets the delete action's enabled state from whatever selection is
							// left.
							updateActions();
						}
					}
				}
			};
		}
		return delAction;
	}

	/**
	 * Delete is enabled only while a row is selected; this runs from the table's selection
	 * listener and after each deletion.
	 */
	private void updateActions() {
		int index = getExcTable().getSelectedRow();
		getDelAction().setEnabled(index >= 0);
	}

	/**
	 * This method initializes pollBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getPollBox() {
		if (pollBox == null) {
			pollBox = new JComboBox();
			// The items are the pollutants returned by DustPollutants.getPollutants, in that
			// order.
			for (IPollutant poll : DustPollutants.getPollutants()) {
				pollBox.addItem(poll);
			}
			// The pollutant is applied on each item change too, so a change made with the keyboard
			// without opening the popup is picked up.
			pollBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events are handled, and nothing is done when the item already
					// equals the model's pollutant, as when updateFields selects the model's own
					// value.
					if (e.getStateChange() == ItemEvent.SELECTED
							&& !e.getItem().equals(getBulldozers().getPollutant())) {
						getBulldozers().setPollutant((IPollutant) e.getItem());
						calc();
					}
				}
			});
			pollBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					IPollutant poll = (IPollutant)((JComboBox)e.getSource()).getSelectedItem();
					getBulldozers().setPollutant(poll);
					calc();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return pollBox;
	}

	/**
	 * This method initializes solidityBox
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getSolidityBox() {
		if (solidityBox == null) {
			solidityBox = new JComboBox();
			// No items are added here; updateSolidityBox fills the list from the controller.
			solidityBox.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					SolidityQ item = (SolidityQ)((JComboBox)e.getSource()).getSelectedItem();
					getBulldozers().setSolidity(item);
					calc();
				}
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return solidityBox;
	}

	protected void updateSolidityBox() {
		// Uses the field without the getter, so getSolidityBox must already have run, which
		// getJPanel does. removeAllItems and addItem fire no popup events, so this refill never
		// calls calc.
		solidityBox.removeAllItems();
		try {
			// If the controller throws DaoException, the error is shown and the box stays empty
			// after the removeAllItems above.
			Collection<SolidityQ> list = getBulldozersController().getDistinctSolidityList();
			for (SolidityQ item : list)
				solidityBox.addItem(item);
			if (getBulldozers().getSolidity() != null) {
				// The box is not editable, so an item equal to the stored solidity is selected. If
				// no item is equal, the selection stays on the first item, which addItem selected
				// automatically. Either way, the selected item is then written back to the model.
				solidityBox.setSelectedItem(getBulldozers().getSolidity());
				getBulldozers().setSolidity((SolidityQ)solidityBox.getSelectedItem());
			} else
				solidityBox.setSelectedIndex(-1);
		} catch (DaoException e1) {
			showError(e1);
		}
	}

	private BulldozersController getBulldozersController() {
		// The same kind of cast as getBulldozers, applied to the inherited controller.
		return (BulldozersController)getMethodicsController();
	}

	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getExcTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes excTable
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getExcTable() {
		if (excTable == null) {
			// Column 0 gets BulldozerKindEditor because getColumnClass reports BulldozerKind.class
			// for that column.
			excTable = new JTableExt(getTableModel());
			excTable.setDefaultEditor(BulldozerKind.class, new BulldozerKindEditor());
			excTable.setColumnWidths(COLUMN_WIDTHS);
			excTable.setColumnToolTips(COLUMN_TIPES);
			// A header height of 40 pixels leaves room for the two-line HTML titles in
			// COLUMN_TITLES.
			excTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
			excTable.setFont(getFont());
			// Keeps the delete action in step with every change of selection.
			excTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
		}
		return excTable;
	}

	/**
	 * This method initializes tableModel
	 *
	 * @return javax.swing.table.TableModel
	 */
	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new ExcTableModel();
		}
		return tableModel;
	}

	/**
	 * This method initializes fuelField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getFuelField() {
		if (fuelField == null) {
			fuelField = new JTextField();
			fuelField.setHorizontalAlignment(JTextField.RIGHT);
			fuelField.addFocusListener(getTextFocusListener());
			// Each key release re-reads the whole text through NumericFieldListener.getDouble and
			// reruns calc, so the model follows every keystroke rather than only focus loss. The
			// other numeric fields below work the same way.
			fuelField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getBulldozers().setFuelYear(getDouble(e, 0.0));
					calc();
				}
			});
		}
		return fuelField;
	}

	/**
	 * This method initializes fuelHField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getFuelHField() {
		if (fuelHField == null) {
			fuelHField = new JTextField();
			fuelHField.setHorizontalAlignment(JTextField.RIGHT);
			fuelHField.addFocusListener(getTextFocusListener());
			fuelHField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getBulldozers().setFuelHour(getDouble(e, 0.0));
					calc();
				}
			});
		}
		return fuelHField;
	}

	/**
	 * This method initializes sField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getSField() {
		if (sField == null) {
			sField = new JTextField();
			sField.setHorizontalAlignment(JTextField.RIGHT);
			sField.addFocusListener(getTextFocusListener());
			sField.setToolTipText("Среднее содержание серы в использованном топливе, %");
			sField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Unlike the fuel fields, getDouble is given two numbers here (0.0 and 10.0);
					// the wetness and wind-speed fields pass their own pairs.
					getBulldozers().setSulfur(getDouble(e, 0.0, 10.0));
					calc();
				}
			});
		}
		return sField;
	}

	/**
	 * This method initializes wetnessField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getWetnessField() {
		if (wetnessField == null) {
			wetnessField = new JTextField();
			wetnessField.setHorizontalAlignment(JTextField.RIGHT);
			wetnessField.addFocusListener(getTextFocusListener());
			wetnessField.setToolTipText("<html>" +
					"Влажность материала." + "<br>" +
					"При влажности более 20 % выбросы пыли отсутствуют</html>");
			wetnessField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getBulldozers().setWetness(getDouble(e, 0.0, 100.0));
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
			windSpeedField.setHorizontalAlignment(JTextField.RIGHT);
			windSpeedField.addFocusListener(getTextFocusListener());
			windSpeedField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getBulldozers().setWindSpeed(getDouble(e, 0.0, 16.0));
					calc();
				}
			});
		}
		return windSpeedField;
	}

	/**
	 * One entry per column index 0 to 4, passed to JTableExt.setColumnWidths.
	 */
	private final static int[] COLUMN_WIDTHS = { -1, 100, 100, 100, 100 };

	private final static String [] COLUMN_TITLES = {
		"Марка бульдозера",
		"<html>Общее время<br>работы, ч/год</html>",
		"<html>Чистое время<br>работы, ч/год</html>",
		"<html>Максимальное<br>кол-во в час</html>",
		"<html>Время цикла<br>бульдозера, с</html>"
	};

	/**
	 * Column indexes shared by getValueAt, setValueAt and getColumnClass; COLUMNS_COUNT is 5,
	 * which matches the lengths of COLUMN_TITLES and COLUMN_WIDTHS.
	 */
	private static final int COLUMN_KIND = 0, COLUMN_HOURSALL = 1, COLUMN_HOURS = 2, COLUMN_COUNT = 3, COLUMN_CYCLE = 4, COLUMNS_COUNT = 5;

	/**
	 * Tooltips are indexed by column; the kind column has a null entry and gets no tip.
	 */
	private final static String [] COLUMN_TIPES = { null, 
		"<html>Суммарное общее время работы<br>" +
		"всех бульдозеров одной марки за год, ч</html>",
		"<html>Суммарное чистое время работы<br>" +
		"всех бульдозеров одной марки за год, ч</html>",
		"<html>Максимальное кол-во бульдозеров данной марки<br>" +
		"одновременно работающих в течение часа</html>"
	};

	/**
	 * Reads and writes the methodics object's Bulldozer list directly on each call, so rows added
	 * or removed by the actions appear once the table is revalidated.
	 */
	private class ExcTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private List<Bulldozer> getList() {
			// With no methodics object the list is null, and getRowCount reports 0 rows.
			return getBulldozers() == null ? null : getBulldozers().getBulldozerList();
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
			// The row index is applied straight to the list, so every rowIndex must be below
			// getRowCount.
			Bulldozer b = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_KIND: return b.getKind();
				case COLUMN_HOURSALL: return b.getHoursAll();
				case COLUMN_HOURS: return b.getHours();
				case COLUMN_COUNT: return b.getCount();
				case COLUMN_CYCLE: return b.getCycleTime();
				default: return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Reporting Integer for the four numeric columns makes JTable use its number renderer
			// and editor, which supply the Integer values that setValueAt casts.
			switch (columnIndex) {
				case COLUMN_KIND:
					return BulldozerKind.class;
				case COLUMN_HOURSALL:
				case COLUMN_HOURS:
				case COLUMN_COUNT:
				case COLUMN_CYCLE:
					return Integer.class;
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
			// Every cell in every row, the kind column included, can be edited.
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// After any cell edit, the model is marked dirty and calc reruns, so results follow
			// table edits as they follow the form fields.
			Bulldozer b = getList().get(rowIndex);
			switch (columnIndex) {
				case COLUMN_KIND:
					b.setKind((BulldozerKind)aValue);
					break;
				case COLUMN_HOURSALL:
					b.setHoursAll((Integer)aValue);
					break;
				case COLUMN_HOURS:
					b.setHours((Integer)aValue);
					break;
				case COLUMN_COUNT:
					b.setCount((Integer)aValue);
					break;
				case COLUMN_CYCLE:
					b.setCycleTime((Integer)aValue);
					break;
			}
			getBulldozers().setDirty();
			calc();
		}

	}

	/**
	 * Cell editor for the kind column: a combo box listing the kinds the controller returns at the
	 * moment editing starts.
	 */
	private class BulldozerKindEditor extends DefaultCellEditor {
		
		private static final long serialVersionUID = 1L;
		
		public BulldozerKindEditor() {
			super(new JComboBox());
			// Editing needs a double-click, so a single click only selects the row and drives the
			// delete action.
			setClickCountToStart(2);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			JComboBox comboBox = (JComboBox)getComponent();
			// The list is refilled on every edit, so kinds stored through the controller since the
			// last edit appear. This refill clears the selection that the super call set, which is
			// why the cell value is selected again after the loop.
			comboBox.removeAllItems();
			try {
				List<BulldozerKind> list = ((BulldozersController)getMethodicsController()).getBulldozerKindController().list();
				for (BulldozerKind item : list) {
					comboBox.addItem(item);
				}
			} catch (DaoException e) {
				// On a DAO failure the stack trace is printed and the combo box stays empty, so
				// only the current value can be set by setSelectedItem.
				e.printStackTrace();
			}
			comboBox.setSelectedItem(value);
			return comp;
		}

	}

}
