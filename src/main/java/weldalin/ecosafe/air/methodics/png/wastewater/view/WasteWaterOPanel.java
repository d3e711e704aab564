/*
 * Swing editor for the wastewater CH4 calculation of a WasteWaterO methodics, laid out as three
 * stacked blocks: wastewater source objects, population groups and treatment or discharge systems
 * with their input fields. Control flows down a chain of selections. Picking a water row sets
 * selectWater, which empties the cached group and clean lists. Those lists are rebuilt from the
 * water's child records and feed the lower tables, and picking a clean row loads the numeric
 * fields. Every edit in a table or field writes into the DopInfo records, marks the methodics
 * dirty and calls calc, which recalculates and repaints all three tables. The selected water's
 * Ind2 choice switches which formulas, input rows and clean-table columns are shown.
 */
package weldalin.ecosafe.air.methodics.png.wastewater.view;

import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWater;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWaterO;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaLabel;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Расчет выбросов от сточных вод
 */
public class WasteWaterOPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/** Панель ввода данных расчета */
	private JPanel calcPanel;
	
	/** Таблица источников сточных вод */
	private JPanel watersPanel;
	/**
	 * Top table of wastewater source objects; its selection listener sets selectWater and starts
	 * the refresh of every block below it.
	 */
	private JTableExt watersTable;
	/**
	 * Reads its rows directly from the methodics' water list, so an addition or removal there
	 * appears after a repaint without resetting anything here.
	 */
	private WatersTableModel watersTableModel;
	private MethodicsBaseAction delWaterAction;
	private MethodicsBaseAction addWaterAction;
	/**
	 * Water record selected in the top table, or null; the group list, the clean list, both
	 * formula strips and most action states are derived from it, so change it only through
	 * setSelectWater.
	 */
	protected DopInfo selectWater;
	
	private JComboBox<String> massSelect;
	
	/** Панель с группами населения */
	private JSplitPane groupSplit;
	/**
	 * Holds the clean-systems block built by getCleanPanel (toolbar, table and formula strip),
	 * which cleanSplit uses as its left side.
	 */
	private JPanel wastesCompPanel;
	private JPanel wasteCompPanel;
	private MethodicsBaseAction addGroupAction;
	private MethodicsBaseAction delGroupAction;
	/**
	 * Model of the clean-systems table; its rows come from getCleanList, so they follow
	 * selectWater.
	 */
	private CleanTableModel wasteCompTableModel;
	/**
	 * Group record selected in the group table, or null; set only by that table's selection
	 * listener.
	 */
	protected DopInfo selectGroup;
	protected DopInfo selectComp;
	private JTableExt cleanTable;
	protected DopInfo selectYear;
	private JPanel groupPanel;
	private GroupTableModel groupTableModel;
	private JTableExt groupTable;
	private MethodicsBaseAction addCleanAction;
	private MethodicsBaseAction delCleanAction;
	private TextField wasteNameField;
	private NumericField wasteConsField;
	private JButton wasteButton;
	/**
	 * Cached group rows of selectWater; null means stale, and getGroupList rebuilds it on next
	 * use. setSelectWater and the group delete action reset it.
	 */
	private List<DopInfo> groupList;
	/**
	 * Cached clean rows (children of selectWater whose index is 1); null means stale.
	 * setSelectWater and the clean delete action reset it, and addTableRec appends to it directly.
	 */
	private List<DopInfo> cleanList;

	private JSplitPane watersSplit;
	/**
	 * Clean table on the left, cleanInfoPanel on the right; the right side is swapped out each
	 * time the selected water changes.
	 */
	private JSplitPane cleanSplit;
	/**
	 * Input panel for the selected clean system; its rows depend on the selected water's Ind2, so
	 * updateCleanInfoPanel discards it and rebuilds it rather than editing it in place.
	 */
	private JPanel cleanInfoPanel;
	private NumericField cleanMCFField;
	/**
	 * Clean record selected in the clean table, or null; every clean numeric field writes into it
	 * on key release, and updateInFields disables those fields while it is null.
	 */
	protected DopInfo selectClean;
	private NumericField cleanBField;
	private NumericField cleanCField;
	private NumericField cleanVField;
	private NumericField cleanT1Field;
	private NumericField cleanT3Field;
	private NumericField cleanT2Field;
	/**
	 * Grid with the three T inputs; built once and re-added to each rebuilt cleanInfoPanel.
	 */
	private JPanel cleanTInfoPanel;
	/**
	 * Formula strip under the clean table; its content depends on selectWater, so
	 * updateCleanFormulaPanel rebuilds it.
	 */
	private JPanel cleanFormulaPanel;
	/**
	 * Formula strip under the waters table; updateWaterFormulaPanel rebuilds it on each water
	 * selection.
	 */
	private JPanel waterFormulaPanel;
	
	/**
	 * Lets the inherited constructor set up the view, then places the inherited split divider at
	 * 300 pixels.
	 */
	public WasteWaterOPanel(CalcTaskView parent) throws DaoException {
		super(parent);
		setDividerLocation(300);
	}

	/**
	 * Builds the panel through the inherited initialize without a parent view, and does not set
	 * the divider.
	 */
	protected WasteWaterOPanel() {
		initialize();
	}

	/**
	 * Casts the inherited methodics; a null methodics gives null, which getCalcMetPanel checks
	 * before adding any block.
	 */
	public WasteWaterO getWasteWater() {
		return (WasteWaterO)getMethodics();
	}

	/**
	 * Can be called repeatedly; the waters model calls it again when a row's mass option changes.
	 * A second call empties the existing panel and re-adds the same cached blocks, so tables,
	 * selections and listeners survive the rebuild. Rows run top to bottom: waters block, group
	 * block, clean split, then a weighted empty label that takes the spare height and pushes the
	 * blocks up.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		if (calcPanel != null) {
			// getComponents returns an array, so removing children inside the loop does not
			// disturb the iteration.
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout();
		// The widths and weights are reapplied on every call; only the first two columns take
		// extra width, and each block spans all four.
		gridBagLayout.columnWidths = new int[]{200, 200, 100, 50};
		gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0 ,0.0};
		
		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0;
		c.weighty = 0;
		c.gridy = 0;
		c.gridx = 0;
		
		// With no methodics loaded, only the filler label is added and the panel stays empty.
		if(getWasteWater() != null) {
			addWatersPanel(calcPanel, c);
			c.gridy++;
			addGroupPanel(calcPanel, c);
			c.gridy++;
            addCleanSplitPanel(calcPanel, c);
            c.gridy++;
		}
		c.gridy++;
		c.weighty = 0.3;
		calcPanel.add(new JLabel(""), c);

		// Needed because children were removed and re-added; without it the old layout stays on
		// screen.
		calcPanel.revalidate();
		calcPanel.repaint();

		// Brings the add and delete buttons in line with the current selections after the rebuild.
		updateAction();
		return calcPanel;
	}
	
	/**
	 * Clearing both caches here is what makes the group and clean tables show the new water's
	 * children; assigning selectWater without this would leave the previous water's rows.
	 */
	private void setSelectWater(DopInfo selectWater) {
		this.selectWater = selectWater;
		cleanList=null;
		groupList=null;
	}

	/**
	 * Builds a new list, not a view of the children. Adding to it therefore does not add to the
	 * water, which is why the delete action removes from the water's children and then drops this
	 * cache. With no water it returns an empty list, never null.
	 */
	private List<DopInfo> getCleanList() {
		if (cleanList == null) {
			cleanList = new ArrayList<DopInfo>();
			if(selectWater!=null) {
				for (DopInfo item: selectWater.getChilds()) {
					// Only children with index 1 count as clean systems; addTableRec sets index 1
					// on the records it creates from the classifier, so those records pass this
					// filter.
					if(item.getIndex()==1) {
						cleanList.add(item);
					}
				}
			}
		}
		return cleanList;
	}
	
	/**
	 * The group rows are chosen by WasteWater.getGroupList for the selected water; the result is
	 * cached until a reset, and with no water an empty list is used so the table shows no rows.
	 */
	private List<DopInfo> getGroupList() {
		if (groupList == null) {
			if(selectWater != null) {
				groupList = getWasteWater().getGroupList(selectWater);
			} else {
				groupList = new ArrayList<DopInfo>();
			}
		}
		return groupList;
	}

	private JComboBox<String> getMassSelect(){
		if (massSelect == null) {
			massSelect = new JComboBox<String> (WasteWater.MASS_TOW_NAME);
			massSelect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int ind = ((JComboBox<String>)e.getSource()).getSelectedIndex();
					if ((selectWater != null)&&selectWater.getP()!=ind) { 
						selectWater.setP(ind);
						calc();
					}
				}
			});
		}
		return massSelect;
	}
	
	private void addWatersSplitPanel(JPanel calcPanel, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;

		calcPanel.add(getWatersSplitPanel(), c);
	}

	private JSplitPane getWatersSplitPanel() {
		if (watersSplit == null) {
			watersSplit = new JSplitPane();
			watersSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			watersSplit.setLeftComponent(getWatersPanel());
			watersSplit.setResizeWeight(0.4);
			watersSplit.setDividerLocation(0.4);	
		}
		return watersSplit;
	}
	
	private void addWatersPanel(JPanel calcPanel, GridBagConstraints c) {
		// BOTH fill and a four-column span let the block stretch across the whole calculation
		// panel.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;

		calcPanel.add(getWatersPanel(), c);
	}
	
	/**
	 * Built once: a toolbar with add and delete above the waters table, and the formula strip in
	 * the south slot. updateWaterFormulaPanel replaces that strip later.
	 */
	private JPanel getWatersPanel() {
		if (watersPanel == null) {
			watersPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getToolButton(getAddWaterAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelWaterAction(), "Удаление"));
			
			watersPanel.add(createTablePanel("Виды и объемы сточных вод", 200, dopInfoToolBar,
					new JScrollPane(getWatersTable())), BorderLayout.CENTER);
			watersPanel.add(getWaterFormulaPanel(), BorderLayout.SOUTH);
		}
		return watersPanel;
	}
	/**
	 * The content is fixed when the strip is built, based on selectWater at that moment. With no
	 * water the strip is empty. With Ind2 equal to 0 it shows two formulas, the population-based
	 * TOW and the total CH4 sum over one TOW. With any other Ind2 it shows one formula where TOW,
	 * S and R are taken per system j.
	 */
	private JPanel getWaterFormulaPanel() {
		if (waterFormulaPanel == null) {
			waterFormulaPanel = new JPanel(new GridLayout(1, 2));
			if(selectWater != null){
				if(selectWater.getInd2() == 0) {
					JFormulaLabel fFormula = new JFormulaLabel("TOW=P\u00B7BOD\u00B70.001\u00B7365"
															+ "\u00B7I", getFormulaSize());
					waterFormulaPanel.add(fFormula);
					JFormulaLabel wFormula = new JFormulaLabel("\u0412\u044B\u0431\u0440\u043E\u0441\u044BCH_4=\\bigg[\\sum_{i,j}"
									+ "(U_i\u00B7T_{i,j}\u00B7EF_j)\\bigg]\u00B7(TOW-S)-R",
																			getFormulaSize());
					waterFormulaPanel.add(wFormula);
				}
				else {
					JFormulaLabel wFormula = new JFormulaLabel("\u0412\u044B\u0431\u0440\u043E\u0441\u044BCH_4=\\sum_{i,j}"
							     		   	 + "\\bigg[(U_i\u00B7T_{i,j}\u00B7EF_j)\u00B7(TOW_j-S_j)-R_j\\bigg]",
																			getFormulaSize());
					waterFormulaPanel.add(wFormula);
				}
			}
		}
		return waterFormulaPanel;
	}

	/**
	 * The old strip must be removed before the field is nulled; if the getter rebuilt first, the
	 * old strip would stay in the south slot next to nothing.
	 */
	private void updateWaterFormulaPanel() {
		if (getWaterFormulaPanel() != null) {
			getWatersPanel().remove(getWaterFormulaPanel());
		}
		waterFormulaPanel = null;
		getWatersPanel().add(getWaterFormulaPanel(), BorderLayout.SOUTH);

		getWatersPanel().repaint();
		getWatersPanel().revalidate();
	}

	
	/**
	 * Created once. The selection listener drives the whole chain below, and columns 2 and 3 get
	 * combo editors whose chosen strings the model's setValueAt maps back to array indices.
	 */
	private JTableExt getWatersTable() {
		if (watersTable == null) {
			
			watersTable = createTable(getWatersTableModel(), 44);
			watersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Only the final event of a selection gesture runs the refresh, so dragging
					// across rows does not rebuild panels on every step.
					if (!e.getValueIsAdjusting()) {
						// The row-count check covers an empty list, where getSelectedRow may still
						// report a stale row; in that case the water becomes null.
						if ((getWatersTableModel().getRowCount() > 0)
								&&(watersTable.getSelectedRow() >= 0)) {
							setSelectWater(getWatersTableModel().getList()
										.get(getWatersTable().getSelectedRow()));
						} else {
							setSelectWater(null);
						}
						// Order matters. The info panel is rebuilt for the new water's Ind2 before
						// the clean table is reselected. Selecting row 0 fires the clean listener,
						// which sets selectClean from the new water's list and reloads the fields.
						updateInFields();
						updateCleanInfoPanel();
						getCleanTable().clearSelection();
						if(getCleanList().size()>0) {
							getCleanTable().getSelectionModel().setSelectionInterval(0,0);	
						}
						getCleanTable().revalidate();
						getCleanTable().repaint();
						// Repaints all tables and rebuilds the water formula strip so both reflect
						// the new water, then updates the action states.
						updateTables();
						updateWaterFormulaPanel();
						updateAction();
					}
				}
			});
			// Editors hold display strings from TYPE_NAME and MASS_TOW_NAME; the model stores the
			// matching array index, not the string.
			JComboBox<String> combo = new JComboBox<> (WasteWater.TYPE_NAME);
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			watersTable.getColumnModel().getColumn(2).setCellEditor(editor);
			combo = new JComboBox<> (WasteWater.MASS_TOW_NAME);
			editor = new DefaultCellEditor(combo);
			watersTable.getColumnModel().getColumn(3).setCellEditor(editor);
		}
		return watersTable;
	}
	
	private WatersTableModel getWatersTableModel() {
		if (watersTableModel == null) {
			watersTableModel = new WatersTableModel();
		}
		return watersTableModel;
	}

	/**
	 * Delegates creation of the water record to WasteWater.addWater; it neither selects the new
	 * row nor recalculates, so selectWater stays as it was.
	 */
	protected Action getAddWaterAction() {
		if (addWaterAction == null) {
			addWaterAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					getWasteWater().addWater();

					getWatersTable().revalidate();
					getWatersTable().repaint();
					getWasteWater().setDirty();

				}
			};	
			addWaterAction.setCaption("Ввод объекта источника сточных вод");
		}
		return addWaterAction;
	}

	/**
	 * Starts disabled; updateAction enables it once a water is selected.
	 */
	protected Action getDelWaterAction() {
		if (delWaterAction == null) {
			delWaterAction = new MethodicsBaseAction("del_item") {
	 
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					// The selected view row is used directly as an index into the methodics' water
					// list.
					int index = getWatersTable().getSelectedRow();
					if (index >= 0) {
						DopInfo dopInfo =  getWasteWater().getWatersList().get(index);
						if (JOptionPane.showConfirmDialog(WasteWaterOPanel.this, 
								"Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) 
								== JOptionPane.YES_OPTION) {
							getWasteWater().getWatersList().remove(dopInfo);
							// Recalculates after removal, then reselects a row. That selection
							// change fires the table listener, which resets selectWater and
							// refreshes the lower blocks.
							calc();
							getWatersTable().revalidate();
							if(getWasteWater().getWatersList().size() > 0){
								// Keeps the cursor near the deleted row: with three rows and row 2
								// deleted, the size becomes 2 and index 2 moves back to row 1;
								// deleting row 0 keeps index 0, now the next record.
								if(index >= getWasteWater().getWatersList().size())index--;
								getWatersTable().clearSelection();
								getWatersTable().getSelectionModel().setSelectionInterval(index, index);
							}
							else {
								getWatersTable().clearSelection();
							}
							getWatersTable().revalidate();
							updateAction();
						}
					}
				}
			};
			delWaterAction.setEnabled(false);
		}
		return delWaterAction;
	}
	
	private void addGroupSplitPanel(JPanel calcPanel, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;

		calcPanel.add(getGroupSplitPanel(), c);
	}

	private JSplitPane getGroupSplitPanel() {
		if (groupSplit == null) {
			groupSplit = new JSplitPane();
			groupSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			groupSplit.setLeftComponent(getGroupPanel());
			groupSplit.setRightComponent(getCleanPanel());
			groupSplit.setResizeWeight(0.4);
			groupSplit.setDividerLocation(0.4);	
		}
		return groupSplit;
	}
	
	private void addGroupPanel(JPanel calcPanel, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;

		calcPanel.add(getGroupPanel(), c);
	}
	
	/**
	 * Built once: toolbar with add and delete above the group table; unlike the other blocks there
	 * is no formula strip.
	 */
	private JPanel getGroupPanel() {
		if (groupPanel == null) {
			groupPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getToolButton(getAddGroupAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelGroupAction(), "Удаление"));

			groupPanel.add(createTablePanel("Перечень групп населения", 160, dopInfoToolBar,
					new JScrollPane(getGroupTable())), BorderLayout.CENTER);
		}
		return groupPanel;
	}

	/**
	 * Selecting a group only records selectGroup and refreshes action states; the group has no
	 * detail fields in this layout.
	 */
	private JTableExt getGroupTable() {
		if (groupTable == null) {
			
			groupTable = createTable(getGroupTableModel(), 44);
			groupTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						if ((getGroupTableModel().getRowCount() > 0)
								&&(groupTable.getSelectedRow() >= 0)) {
							selectGroup = getGroupTableModel().getList()
										.get(groupTable.getSelectedRow());
						} else {
							selectGroup = null;
						}
						updateOutFields();
						updateAction();

					}
				}
			});
		}
		// The combo editor for column 0 is created and attached on every call of this getter, not
		// only when the table is first built.
		JComboBox<String> combo = new JComboBox<> (WasteWater.GROUP_TYPE_NAME);
		DefaultCellEditor editor = new DefaultCellEditor(combo);
		groupTable.getColumnModel().getColumn(0).setCellEditor(editor);		
		return groupTable;
	}
	
	private GroupTableModel getGroupTableModel() {
		if (groupTableModel == null) {
			groupTableModel = new GroupTableModel();
		}
		return groupTableModel;
	}
	
	/**
	 * Depends on selectWater being set; updateAction enables it only when a water is selected.
	 */
	protected Action getAddGroupAction() {
		if (addGroupAction == null) {
			addGroupAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo group = new DopInfo();
					// The number from getMaxNum is also the index the group table uses into
					// GROUP_TYPE_NAME, so it has to stay within that array's bounds for the row to
					// display.
					group.setNum(getWasteWater().getMaxNum(selectWater));
					// New groups start with an F of 0.5 before the user edits them.
					group.setF(0.5);
					selectWater.getChilds().add(group);
					getGroupTable().revalidate();
					getGroupTable().repaint();
					getWasteWater().setDirty();

				}
			};	
			addGroupAction.setCaption("Ввод группы населения");
		}
		return addGroupAction;
	}

	/**
	 * Starts disabled; updateAction enables it only while a group row is selected.
	 */
	protected Action getDelGroupAction() {
		if (delGroupAction == null) {
			delGroupAction = new MethodicsBaseAction("del_item") {
	 
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getGroupTable().getSelectedRow();
					if (index >= 0) {
						// Group rows are taken from the group list shown in the table by the
						// table row index.
						DopInfo dopInfo =  getGroupList().get(index);
						if (JOptionPane.showConfirmDialog(WasteWaterOPanel.this, 
								"Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) 
								== JOptionPane.YES_OPTION) {
							// Groups are children of the selected water, so removal goes through
							// the water's child list; nulling groupList then forces getGroupList
							// to rebuild from the changed children.
							selectWater.getChilds().remove(dopInfo);
							groupList = null;
							calc();
							if(getGroupList().size() > 0){
								// Same cursor rule as for waters: deleting the last of three rows
								// moves the selection from index 2 to index 1.
								if(index >= getGroupList().size())index--;
								getGroupTable().getSelectionModel().setSelectionInterval(index, index);
							}
							else {
								getGroupTable().clearSelection();
							}
							getGroupTable().revalidate();
							updateAction();
						}
					}
				}
			};
			delGroupAction.setEnabled(false);
		}
		return delGroupAction;
	}
	private void updateWastePanel() {
		int ind = selectGroup.getInd1();
	}
	
	private List<DopInfo> getWasteComp() {
		return (selectYear != null ? selectYear.getChilds() : null);
	}

	private List<DopInfo> getWasteYear() {
		return (selectGroup != null ? selectGroup.getChilds() : null);
	}
	
	private JPanel getWasteCompPanel() {
		if (wasteCompPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			wasteCompPanel = new JPanel(gridBagLayout);
			gridBagLayout.columnWidths = new int[]{200, 50};
			gridBagLayout.columnWeights = new double[]{0.1, 0.0};
			
			GridBagConstraints c = getNewBag(0, 0);
			c.weightx = 0;
			c.weighty = 0;
			c.gridy = 0;
			c.gridx = 0;
			wasteCompPanel.add(new JLabel("Содержание отхода"), c);
			c.gridy++;
			wasteCompPanel.add(getWasteNameField(), c);
			c.gridx = 1;
			wasteCompPanel.add(getWasteButton(), c);
			c.gridx = 0;
			c.gridy++;
			wasteCompPanel.add(new JLabel("Содержание DOC в отходе, Гг С/Гг отхода"), c);
			c.gridy++;
			wasteCompPanel.add(getWasteConsField(), c);
			
			c.gridy++;
			c.weighty = 0.3;
			wasteCompPanel.add(new JLabel(""), c);
		}
		return wasteCompPanel;
	}

	private JButton getWasteButton() {
		if (wasteButton == null) {
			wasteButton = new JButton(MethodicsResources.getInstance().getIcon("export.gif"));
			wasteButton.setPreferredSize(new Dimension(22, 22));
			wasteButton.addActionListener(new ActionListener() {		
				@SuppressWarnings("unchecked")
				public void actionPerformed(ActionEvent e) {
					Map<String, Object> map;
					// The classifier result is read as a map, and its NAME and DOC_DRY entries are
					// copied into the selected group; a cancelled pick leaves the group as it was.
					map = (Map<String, Object>)selectObject(0);
					if (map == null) return;
					selectGroup.setDopName((String)map.get("NAME"));
					selectGroup.setV((Double)map.get("DOC_DRY"));
					updateInFields();
					calc();
				}
			});
		}
		return wasteButton;
	}
	
	private NumericField getWasteConsField() {
		if (wasteConsField == null) {
			wasteConsField = new NumericField();
			wasteConsField.setHorizontalAlignment(SwingConstants.RIGHT);
			wasteConsField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectGroup.setV(wasteConsField.getValue());
					calc();
				}
			});
		}
		return wasteConsField;
	}
	private TextField getWasteNameField() {
		if (wasteNameField == null) {
			wasteNameField = new TextField();
			wasteNameField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectGroup.setDopName(wasteNameField.getText());
					calc();
				}
			});
		}
		return wasteNameField;
	}

	/**
	 * Places the clean split as the third block, spanning all four columns.
	 */
	private void addCleanSplitPanel(JPanel calcPanel, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;

		calcPanel.add(getCleanSplitPanel(), c);
	}

	/**
	 * A resize weight of 1 gives all extra width to the clean table on the left; the divider
	 * starts at half the width.
	 */
	private JSplitPane getCleanSplitPanel() {
		if (cleanSplit == null) {
			cleanSplit = new JSplitPane();
			cleanSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			cleanSplit.setLeftComponent(getCleanPanel());
			cleanSplit.setRightComponent(getCleanInfoPanel());
			cleanSplit.setResizeWeight(1);
			cleanSplit.setDividerLocation(0.5);	
		}
		return cleanSplit;
	}
	private void addCleanPanel(JPanel calcPanel, GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;

		calcPanel.add(getCleanPanel(), c);
	}
	
	/**
	 * The add button comes from the inherited getAddRecord. Its 3 is the tableIndex that
	 * addTableRec tests for to build a clean record from a classifier pick.
	 */
	private JPanel getCleanPanel() {
		if (wastesCompPanel == null) {
			wastesCompPanel = new JPanel(new BorderLayout());
			ToolBar dopInfoToolBar = new ToolBar();
			dopInfoToolBar.setTextVisible(true);
			dopInfoToolBar.add(getAddRecord(3));
			dopInfoToolBar.add(getToolButton(getDelCleanAction(), "Удаление"));
			
			wastesCompPanel.add(createTablePanel("Системы очистки и сброса", 200, dopInfoToolBar,
					new JScrollPane(getCleanTable())), BorderLayout.CENTER);
			wastesCompPanel.add(getCleanFormulaPanel(), BorderLayout.SOUTH);
		}
		return wastesCompPanel;
	}

	/**
	 * The EF_j formula is always shown; the TOW_j formula is added only when the selected water's
	 * Ind2 is 1, the mode in which each system carries its own volume and concentration.
	 */
	private JPanel getCleanFormulaPanel() {
		if (cleanFormulaPanel == null) {
			cleanFormulaPanel = new JPanel(new GridLayout(1, 2));
			
			JFormulaLabel wFormula = new JFormulaLabel("EF_j=B_o\u00B7MCF_j", getFormulaSize());
			cleanFormulaPanel.add(wFormula);
			if(selectWater != null && selectWater.getInd2() == 1){
				JFormulaLabel fFormula = new JFormulaLabel("TOW_j=V_j\u00B7C_j\u00B70.001", getFormulaSize());
				cleanFormulaPanel.add(fFormula);
			}
		}
		return cleanFormulaPanel;
	}

	/**
	 * Same rebuild order as for the water strip: remove the old strip, null the field, build a new
	 * one and put it in the south slot.
	 */
	private void updateCleanFormulaPanel() {
		if (getCleanFormulaPanel() != null) {
			getCleanPanel().remove(getCleanFormulaPanel());
		}
		cleanFormulaPanel = null;
		getCleanPanel().add(getCleanFormulaPanel(), BorderLayout.SOUTH);

		getCleanPanel().revalidate();
		getCleanPanel().repaint();
	}
	
	/**
	 * Selecting a clean row sets selectClean, which also enables or disables the seven numeric
	 * fields through updateInFields.
	 */
	private JTableExt getCleanTable() {
		if (cleanTable == null) {
			
			cleanTable = createTable(getCleanTableModel(), 44);
			cleanTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						if ((getCleanTableModel().getRowCount() > 0)
								&&(cleanTable.getSelectedRow() >= 0)) {
							selectClean = getCleanTableModel().getList()
										.get(cleanTable.getSelectedRow());
						} else {
							selectClean = null;
						}
						updateInFields();
						updateAction();
					}
				}
			});
		}
		return cleanTable;
	}
	
	private CleanTableModel getCleanTableModel() {
		if (wasteCompTableModel == null) {
			wasteCompTableModel = new CleanTableModel();
		}
		return wasteCompTableModel;
	}
	
	protected Action getAddCleanAction() {
		if (addCleanAction == null) {
			addCleanAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo clean = new DopInfo();
					clean.setNum(getWasteWater().getMaxNum(selectYear));
					getWasteComp().add(clean);
					getCleanTable().revalidate();
					getCleanTable().repaint();
					getWasteWater().setDirty();

				}
			};	
			addCleanAction.setCaption("Ввод системы очистки");
		}
		return addCleanAction;
	}

	/**
	 * Starts disabled; updateAction enables it only while a clean row is selected.
	 */
	protected Action getDelCleanAction() {
		if (delCleanAction == null) {
			delCleanAction = new MethodicsBaseAction("del_item") {
	 
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e) {
					int index = getCleanTable().getSelectedRow();
					if (index >= 0) {
						// The row is taken from the filtered clean list, but removal below goes
						// through the water's full child list, where the record actually lives.
						DopInfo dopInfo =  getCleanList().get(index);
						if (JOptionPane.showConfirmDialog(WasteWaterOPanel.this, 
								"Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) 
								== JOptionPane.YES_OPTION) {
							selectWater.getChilds().remove(dopInfo);
							cleanList = null;
							calc();
							// After nulling cleanList, this call rebuilds it without the removed
							// record before the cursor index is adjusted.
							if(getCleanList().size() > 0){
								if(index >= getCleanList().size())index--;
								getCleanTable().clearSelection();
								getCleanTable().getSelectionModel().setSelectionInterval(index, index);
							}
							else {
								getCleanTable().clearSelection();
							}
							getCleanTable().revalidate();
						}
					}
				}
			};
			delCleanAction.setEnabled(false);
		}
		return delCleanAction;
	}

	/**
	 * Called when the selected water changes or its mass option is edited. The right side of the
	 * clean split is replaced so the V and C rows appear only for Ind2 1. Column 5 (TOW_j) and the
	 * clean formula strip follow the same rule. With no water, the panel is rebuilt without those
	 * rows, and the column and strip keep their last state.
	 */
	private void updateCleanInfoPanel() {	
		cleanInfoPanel = null;
		getCleanSplitPanel().setRightComponent(getCleanInfoPanel());
		if(selectWater != null){
			getCleanTable().setColumnVisible(5, selectWater.getInd2()==1);
			updateCleanFormulaPanel();
		}
		updateInFields();
	}
	
	/**
	 * The cached NumericField objects are reused in each rebuilt panel, so their listeners and
	 * values carry over. addStr is inherited and lays out a caption, a symbol, the field and its
	 * unit on row c.gridy.
	 */
	private JPanel getCleanInfoPanel() {
		if (cleanInfoPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			cleanInfoPanel = new JPanel(gridBagLayout);
			gridBagLayout.columnWidths = new int[]{200, 20, 80, 80};
			gridBagLayout.columnWeights = new double[]{0.1, 0.0, 0.0, 0.0};
			
			GridBagConstraints c = getNewBag(0, 0);
			c.weightx = 0;
			c.weighty = 0;
			c.gridy = 0;
			c.gridx = 0;
			// V_j and C_j rows exist only when the selected water uses Ind2 1; otherwise the panel
			// starts at the B_o row.
			if(selectWater!=null && selectWater.getInd2()== 1) {
				addStr(cleanInfoPanel, "Объем очищаемых или сбрасываемых сточных вод", 
						"V_j", getCleanVField(), "м<sup>3</sup>/год", c);
				c.gridy++;
				addStr(cleanInfoPanel, "Концентрация органических веществ в сточных <br> водах", 
						"C_j", getCleanCField(), "г БПК/м<sup>3</sup>", c);
				c.gridy++;
			}
	        addStr(cleanInfoPanel, "Максимальная способность образования СН<sub>4</sub>", 
	        		"B_o", getCleanBField(), "кг СН<sub>4</sub>/кг БПК", c);
	        c.gridy++;
			addStr(cleanInfoPanel, "Поправочный коэффициент для метана", 
	        		"MCF_j", getCleanMCFField(), "доля", c);
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 4;
			// The T sub-panel is cached; adding it to the new panel moves it out of the previous,
			// discarded one.
			cleanInfoPanel.add(getCleanTInfoPanel(), c);	
			c.gridy++;
			c.weighty = 0.3;
			cleanInfoPanel.add(new JLabel(""), c);
		}
		return cleanInfoPanel;
	}
	/**
	 * Six-column grid: a heading across all six columns, three captions each spanning two columns,
	 * then three label-and-field pairs for T1, T2 and T3.
	 */
	private JPanel getCleanTInfoPanel() {
		if (cleanTInfoPanel == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			cleanTInfoPanel = new JPanel(gridBagLayout);
			gridBagLayout.columnWidths    = new int[]{40, 80, 40, 80, 40, 80};
			gridBagLayout.columnWeights   = new double[]{0.1, 0.2, 0.1, 0.2, 0.1, 0.2};
			
			GridBagConstraints  c   = getNewBag(0, 0);
			c.gridy = 0;
			c.gridx = 0;
			c.gridwidth = 6;
			c.anchor = GridBagConstraints.CENTER;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel.add(new JLabel("Степень применения системы по группам населения"), c);
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 2;
			JLabel label = new JLabel("сельского");
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			cleanTInfoPanel.add(label, c);
			c.gridx = 2;
			label = new JLabel("городского");
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			cleanTInfoPanel.add(label, c);
			cleanTInfoPanel.add(new JLabel(""), c);
			c.gridx = 4;
			label = new JLabel("высоко урбанизированных территорий");
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			cleanTInfoPanel.add(label, c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel.add(new JFormulaLabel("T_{1,j}", getFormulaSize()), c);
				
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			cleanTInfoPanel.add(getCleanT1Field(), c);
				
			c.gridx = 2;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel.add(new JFormulaLabel("T_{2,j}", getFormulaSize()), c);
				
			c.gridx = 3;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			cleanTInfoPanel.add(getCleanT2Field(), c);
			
			c.gridx = 4;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			cleanTInfoPanel.add(new JFormulaLabel("T_{3,j}", getFormulaSize()), c);
				
			c.gridx = 5;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			cleanTInfoPanel.add(getCleanT3Field(), c);	
		}
		return cleanTInfoPanel;
	}
	
	/**
	 * Each key release writes the parsed value into the selected clean record's F, marks the
	 * methodics dirty and recalculates, so results update while typing. The field is enabled only
	 * when selectClean is set, and addTableRec pre-fills F from the classifier's MCF.
	 */
	private NumericField getCleanMCFField() {
		if (cleanMCFField == null) {
			cleanMCFField = new NumericField();
			cleanMCFField.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanMCFField.addFocusListener(getTextFocusListener());
			cleanMCFField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setF(cleanMCFField.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanMCFField;
	} 
	 

	/**
	 * Key releases write the value into the selected clean record's K and recalculate.
	 */
	private NumericField getCleanBField() {
		if (cleanBField == null) {
			cleanBField = new NumericField();
			cleanBField.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanBField.addFocusListener(getTextFocusListener());
			cleanBField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setK(cleanBField.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanBField;
	} 
	
	/**
	 * Shown only in Ind2 1 mode; key releases write the value into the selected clean record's W.
	 */
	private NumericField getCleanCField() {
		if (cleanCField == null) {
			cleanCField = new NumericField();
			cleanCField.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanCField.addFocusListener(getTextFocusListener());
			cleanCField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setW(cleanCField.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanCField;
	}  
	
	/**
	 * Shown only in Ind2 1 mode; key releases write the value into the selected clean record's V,
	 * which addTableRec starts at 0.6 for new records.
	 */
	private NumericField getCleanVField() {
		if (cleanVField == null) {
			cleanVField = new NumericField();
			cleanVField.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanVField.addFocusListener(getTextFocusListener());
			cleanVField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setV(cleanVField.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanVField;
	}  
	
	/**
	 * Writes into T1 of the selected clean record on each key release, then recalculates.
	 */
	private NumericField getCleanT1Field() {
		if (cleanT1Field == null) {
			cleanT1Field = new NumericField();
			cleanT1Field.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanT1Field.addFocusListener(getTextFocusListener());
			cleanT1Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setT1(cleanT1Field.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanT1Field;
	}
	
	/**
	 * Writes into T2 of the selected clean record on each key release, then recalculates.
	 */
	private NumericField getCleanT2Field() {
		if (cleanT2Field == null) {
			cleanT2Field = new NumericField();
			cleanT2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanT2Field.addFocusListener(getTextFocusListener());
			cleanT2Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setT2(cleanT2Field.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanT2Field;
	}
	
	/**
	 * Writes into T3 of the selected clean record on each key release, then recalculates.
	 */
	private NumericField getCleanT3Field() {
		if (cleanT3Field == null) {
			cleanT3Field = new NumericField();
			cleanT3Field.setHorizontalAlignment(SwingConstants.RIGHT);
			cleanT3Field.addFocusListener(getTextFocusListener());
			cleanT3Field.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					selectClean.setT3(cleanT3Field.getValue());
					getWasteWater().setDirty();
					calc();
				}
			});
		}
		return cleanT3Field;
	}
	
	/**
	 * Every edit path here funnels into this method.
	 */
	protected void calc() {
		// A year of 0 means none has been set, so it is taken from the task parameters before the
		// base calculation runs.
		if(getWasteWater().getYear()==0) {
			getWasteWater().setYear(getTaskParams().getYear());
		}
		super.calc();
		updateOutFields();
		// Repaints all three tables so computed cells such as TOW and EF show new values.
		updateTables();
	}
	@Override
	protected void updateFields() {
		updateInFields();
	}
	
	/**
	 * Enabled state follows selectClean for all seven fields. With no selection, the fields keep
	 * their last text but cannot be edited, which also keeps their key listeners from writing into
	 * a null record.
	 */
	private void updateInFields() {
		getCleanVField().setEnabled(selectClean != null);		
		getCleanCField().setEnabled(selectClean != null);		
		getCleanBField().setEnabled(selectClean != null);
		getCleanMCFField().setEnabled(selectClean != null);				
		getCleanT1Field().setEnabled(selectClean != null);
		getCleanT2Field().setEnabled(selectClean != null);
		getCleanT3Field().setEnabled(selectClean != null);
		if (selectClean != null) {
			// Values are shown with toString, so the text is whatever Double produces, for example
			// 0.6 shows as "0.6".
			getCleanVField().setText(selectClean.getV().toString());
			getCleanCField().setText(selectClean.getW().toString());
			getCleanBField().setText(selectClean.getK().toString());	
			getCleanMCFField().setText(selectClean.getF().toString());
			getCleanT1Field().setText(selectClean.getT1().toString());
			getCleanT2Field().setText(selectClean.getT2().toString());
			getCleanT3Field().setText(selectClean.getT3().toString());
		}
	}
	
	private void updateOutFields() {
	}
	
	private void updateTables() {
		getWatersTable().revalidate();
		getWatersTable().repaint();
		getGroupTable().revalidate();
		getGroupTable().repaint();
		getCleanTable().revalidate();
		getCleanTable().repaint();
	}
	
	/**
	 * Delete water and add group need a selected water; the two other deletes need a selected row
	 * in their own table.
	 */
	@Override
	protected void updateAction() {
		getDelWaterAction().setEnabled(selectWater != null);	
		getAddGroupAction().setEnabled(selectWater != null);
		getDelGroupAction().setEnabled(getGroupTable().getSelectedRow() > -1);	
		getDelCleanAction().setEnabled(getCleanTable().getSelectedRow() > -1);
	}
	
 	/**
 	 * The index is ignored; every pick opens the clean-system classifier.
 	 */
 	@Override
	protected Object selectObject(int index) {
 		return selectClassifierObject(Classifiers.getCleanSysClassifierView());
	}

	/**
	 * Receives the classifier result for a toolbar add. For tableIndex 3 the new record always
	 * goes into the selected water's children with V 0.6. Only a Map result also fills the name,
	 * type and MCF fields and numbers the record. Any other tableIndex builds nothing beyond a
	 * record type and only recalculates.
	 */
	@Override
	protected void addTableRec(int tableIndex, Object result) {
		JTableExt table = null;
		List<DopInfo> list = null;
		DopInfo info = new DopInfo();
		if(tableIndex == 3) {
			if (result != null && result instanceof Map<?, ?>) {
				table = getCleanTable();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) result;
				info.setRecordType(0);
				// Index 1 is what getCleanList filters on, so this record becomes a row of the
				// clean table.
				info.setIndex(1);
				info.setName((String) map.get("SYS"));
				// IDTYPE becomes Ind1, which the clean table uses as the index into CLEAN_TYPES
				// for its type column.
				info.setInd1((Integer) map.get("IDTYPE"));
				info.setF((Double) map.get("MCF"));
			}
			else {
				info.setRecordType(2);
			}
			info.setV(0.6);
			selectWater.getChilds().add(info);
		}
		else {
			info.setRecordType(2);
		}
		// table is set only on the Map path, so only that path appends to the table list and
		// assigns a number.
		if (table != null) {
			list = ((AbstractPGTableModel)table.getModel()).getList();
			// The table list is the cached cleanList, so appending here shows the record without
			// resetting the cache, alongside the add to the water's children.
			list.add(info);
			// The new number is one more than the highest in the list: with rows numbered 1, 4 and
			// 2 the new record gets 5.
			int num = 0;
			for (DopInfo rec : list) {
				if (rec.getNum() > num) num = rec.getNum();
			}
			info.setNum(num + 1);
			table.revalidate();
			table.repaint();
		}
		calc();
	}

	/**
	 * Rows come from getGroupList, so the table shows the selected water's groups. Column 0 shows
	 * the group name looked up by the record's number and is read-only. Column 1 is an Integer and
	 * column 2 a Double; both write straight into the record.
	 */
	private class GroupTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_TYPE = 0;	
		private static final int COLUMN_N = 1;
		private static final int COLUMN_U = 2;
		/** Количество колонок в таблице */
		private static final int COLUMNS_COUNT = 3;
		
	    private String[] columnTitles = new String[] {
	        "<html>Группа населения</html>",
	        "<html>Численность</html>",
	        "<html>Доля</html>"
	        };
	    
	    private String[] columnTips = new String[] {
	    	"<html>Группа населения по степени урбанизации</html>",
	        "<html>Численность населения по степени урбанизации</html>",
	        "<html>Доля населения в группах по урбанизации</html>"
	        };

		@Override
		public List<DopInfo> getList() {
			return getGroupList();
		}
	    
	    private final int[] COLUMN_WIDTHS = {-1, 80, 50};

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		
		@Override
		public String[] getColumnTips() {
			return columnTips;
		}
		
		public String[] getColumnTitles() {
			return columnTitles;
		}
		
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if ((list != null) && (list.size() > rowIndex)) {
				DopInfo dopInfo = getList().get(rowIndex); 
				if (dopInfo != null) {
					switch (columnIndex) {
						case COLUMN_TYPE:
							// getNum is used as the index into GROUP_TYPE_NAME, so a number
							// outside the array's range fails here.
							return  WasteWater.GROUP_TYPE_NAME[dopInfo.getNum()];
						case COLUMN_N: 
							return dopInfo.getP();	
						case COLUMN_U: 
							return dopInfo.getM();			
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_N:
				return Integer.class;
			case COLUMN_U:
				return Double.class;
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex != COLUMN_TYPE) {
				return true;
			}
			return false;
		}
		
		/**
		 * Column 0 has no case, so only columns 1 and 2 change the record; every call still marks
		 * the methodics dirty and recalculates.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex); 
			if (dopInfo != null) {
				switch (columnIndex) {
					case COLUMN_N:
						dopInfo.setP((Integer) aValue);
						break;
					case COLUMN_U:
						dopInfo.setM((Double) aValue);
						break;
				}
			}
			getWasteWater().setDirty();
			calc();
			updateTables();
		}
		
		/**
		 * Shares are accepted only from 0 to 1 inclusive: 0.35 passes, 1.2 and -0.1 return false;
		 * other columns accept anything.
		 */
		@Override
		public boolean checkValue(int row, int column, Object value) {
			switch (column) {
			case COLUMN_U:
				if( (Double)value>=0 && (Double)value<=1) {
					return true;
				}
				else {
					return false;
				}
			default:
				return true;
			}
		}
	}

	/**
	 * Rows are the selected water's clean systems from getCleanList. Column 5 is hidden unless the
	 * water uses Ind2 1. The type column maps Ind1 through CLEAN_TYPES, and every cell reports
	 * editable.
	 */
	private class CleanTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_TYPE = 2;	
		private static final int COLUMN_S = 3;
		private static final int COLUMN_R = 4;
		private static final int COLUMN_TOW = 5;
		private static final int COLUMN_EF = 6;
		/** Количество колонок в таблице */
		private static final int COLUMNS_COUNT = 7;
		
	    private String[] columnTitles = new String[] {
	        "<html>№</html>",
	        "<html>Наименование элемента отвода сточных вод</html>",
	        "<html>Тип элемента отвода сточных вод</html>",
	        "<html>Масса удаленного отстоя, кг БПК/год (S<sub>j</sub>)</html>",
	        "<html>Рекуперация CH<sub>4</sub>, CH<sub>4</sub>кг/год </html>",
	        "<html>Масса, кгБПК/год (TOW<sub>j</sub>)</html>",
	        "<html>Коэф.выбросов,кг CH<sub>4</sub>/кг БПК (EF<sub>j</sub>)</html>"
	        };
	    
	    private String[] columnTips = new String[] {
	    	"<html>Порядковый номе записи</html>",
	        "<html>Наименование путь/система очистки/сброса</html>",
	    	"<html>Количество органического компонента удаленного как отстой, кг БПК/год (S<sub>j</sub>)</html>",
	    	"<html>Количество рекуперированного метана, CH<sub>4</sub>кг/год </html>",
	        "<html>Тип элемента отвода сточных вод</html>",
	        "<html>Масса органических веществ в сточных водах системы , кг БПК/год </html>",
	        "<html>Коэффициент выбросов CH<sub>4</sub>,кг CH<sub>4</sub>/кг БПК (EF<sub>j</sub>)</html>"
	        };
		
		@Override
		public List<DopInfo> getList() {
			return getCleanList();
		}
	   
	    private final int[] COLUMN_WIDTHS = {40, -1, 100, 100};

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		
		@Override
		public String[] getColumnTips() {
			return columnTips;
		}
		
		public String[] getColumnTitles() {
			return columnTitles;
		}
		
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if ((list != null) && (list.size() > rowIndex)) {
				DopInfo dopInfo = getList().get(rowIndex); 
				if (dopInfo != null) {
					switch (columnIndex) {
						case COLUMN_NUM:
							return  dopInfo.getNum();
						case COLUMN_NAME: 
							return dopInfo.getName();		
						case COLUMN_TYPE: 
							// Ind1 is filled from the classifier's IDTYPE in addTableRec and used
							// here as an index into CLEAN_TYPES.
							return  getWasteWater().CLEAN_TYPES[dopInfo.getInd1()];
						case COLUMN_S: 
							return dopInfo.getRho();
						case COLUMN_R: 
							return dopInfo.getE();
						case COLUMN_TOW: 
							return dopInfo.getM();			
						case COLUMN_EF: 
							return dopInfo.getEF();	
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM: 
				return Integer.class;
			case COLUMN_NAME:
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_S: 
			case COLUMN_R:
			case COLUMN_TOW: 
			case COLUMN_EF:
				return Double.class;		
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
				return true;
		}
		
		/**
		 * The type and EF columns have no case, so edits there change nothing in the record, but
		 * the methodics is still marked dirty and recalculated.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex); 
			if (dopInfo != null) {
				switch (columnIndex) {
					case COLUMN_NUM:
						dopInfo.setNum((Integer) aValue);
						break;
					case COLUMN_NAME:
						dopInfo.setName((String) aValue);
						break;
					case COLUMN_S:
						dopInfo.setRho((Double) aValue);
						break;
					case COLUMN_R:
						// The R value is stored as the result of WasteWater.getSD applied to the
						// typed value, not as typed.
						dopInfo.setE(getWasteWater().getSD((Double) aValue));
						break;
					case COLUMN_TOW:
						dopInfo.setM((Double) aValue);
						break;
				}
			}
			getWasteWater().setDirty();
			calc();
			updateTables();
		}
		
		@Override
		public boolean checkValue(int row, int column, Object value) {
			switch (column) {
			default:
				return true;
			}
		}
	}
	
	/**
	 * Rows are the methodics' water list. The record's Ind2 decides which cells appear and which
	 * can be edited: in mode 1 only columns 0 to 3 show, while otherwise every column shows and
	 * all but the computed TOW can be edited.
	 */
	private class WatersTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_TYPE = 2;	
		private static final int COLUMN_TOWC = 3;
		private static final int COLUMN_P = 4;
		private static final int COLUMN_BOD = 5;
		private static final int COLUMN_I = 6;
		private static final int COLUMN_TOW = 7;
		private static final int COLUMN_S = 8;
		private static final int COLUMN_R = 9;
		/** Количество колонок в таблице */
		private static final int COLUMNS_COUNT = 10;
		
	    private final String[] COLUMN_TITLES = new String[] {
	        "<html>№</html>",
	        "<html>Наименование объекта источника стоков</html>",
	        "<html>Вид стоков</html>",
	        "<html>Учет массы орг.вещ.</html>",
	        "<html>Население, P (человек/год)</html>",
	        "<html>Образование БПК, BOD(г/человек/сутки)</html>",
	        "<html>Коэф.пром, I </html>",
	        "<html>Масса орг. вещ., TOW (БПК кг/год)</html>",
	        "<html>Масса удаленного отстоя, кг БПК/год (S<sub>j</sub>)</html>",
	        "<html>Рекуперация CH<sub>4</sub>, CH<sub>4</sub>кг/год </html>"
	        };
	    
	    private final String[] COLUMN_TIPS = new String[] {
	    	"<html>Номер объекта</html>",
	        "<html>Наименование объекта источника сточных вод</html>",
	    	"<html>Вид сточных вод</html>",
	    	"<html>Варианты учета массы органических веществ в сточных водах (обобщенная по населению/ по содержанию в сточнх водах)</html>",
	    	"<html>Количество населения год, человек/год</html>",
	    	"<html>Образование БПК на одного жителя, г/человек/сутки</html>",
	        "<html>Поправочный коэффициент для дополнительных промышленных сбросов БПК в систему коммунально-бытовой канализации</html>",
	        "<html>Общая масса органических веществ в сточных водах, БПК кг/год</html>",
	        "<html>Количество органического компонента удаленного как отстой, кг БПК/год (S<sub>j</sub>)</html>",
	        "<html>Количество рекуперированного метана, CH<sub>4</sub>кг/год </html>"
	        };
		
		@Override
		public List<DopInfo> getList() {
			return getWasteWater().getWatersList();
		}
	    
	    private final int[] COLUMN_WIDTHS = {40, -1, 150, 120, 120, 120, 120};

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		
		@Override
		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}
		
		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}
		
		
		/**
		 * Hidden cells return null, so in Ind2 1 mode columns P through R show blank.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (isCellView(rowIndex, columnIndex)) {
				List<DopInfo> list = getList();
					if ((list != null) && (list.size() > rowIndex)) {
					DopInfo dopInfo = getList().get(rowIndex); 
					if (dopInfo != null) {
						switch (columnIndex) {
							case COLUMN_NUM:
								return  dopInfo.getNum();
							case COLUMN_NAME: 
								return dopInfo.getName();		
							case COLUMN_TYPE: 
								return  WasteWater.TYPE_NAME[dopInfo.getInd1()];
							case COLUMN_TOWC: 
								return WasteWater.MASS_TOW_NAME[dopInfo.getInd2()];
							case COLUMN_P: 
								return dopInfo.getP();
							case COLUMN_BOD: 
								return dopInfo.getV();
							case COLUMN_I: 
								return dopInfo.getW();
							case COLUMN_TOW: 
								return dopInfo.getM();			
							case COLUMN_S: 
								return dopInfo.getF();	
							case COLUMN_R: 
								return dopInfo.getK();	
						}
					}
				}
			}	
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TYPE:
			case COLUMN_NAME:
			case COLUMN_TOWC: 
				return String.class;
			case COLUMN_NUM: 
			case COLUMN_P: 
				return Integer.class;
			case COLUMN_BOD: 
			case COLUMN_I:
			case COLUMN_S: 
			case COLUMN_TOW: 
			case COLUMN_R:
				return Double.class;		
			}
			return Object.class;
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		/**
		 * Example: for a row with Ind2 0, column 7 (TOW) is read-only and column 4 editable; with
		 * Ind2 1, column 4 is read-only and blank, and column 3 stays editable so the mode can be
		 * switched back.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);  
			if(dopInfo.getInd2()==1) {
				if (columnIndex < COLUMN_P) {
					return true;
				}
				return false;
			}
			if(columnIndex != COLUMN_TOW) {
				return true;
			}
			return false;
		}
		
		public boolean isCellView(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);  
			if(dopInfo.getInd2()==1) {
				if (columnIndex < COLUMN_P) {
					return true;
				}
				return false;
			}
			return true;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex); 
			if (dopInfo != null) {
				switch (columnIndex) {
					case COLUMN_NUM:
						dopInfo.setNum((Integer) aValue);
						break;
					case COLUMN_NAME:
						dopInfo.setName((String) aValue);
						break;
					case COLUMN_TYPE:
						// The combo returns a display string; its position in TYPE_NAME is stored
						// as Ind1, and a string that matches no entry leaves Ind1 unchanged.
						for (int i = 0; i < WasteWater.TYPE_NAME.length; i++) {
							if (WasteWater.TYPE_NAME[i].equals((String) aValue)) {
								dopInfo.setInd1(i);
								break;
							}
						}
						break;
					case COLUMN_TOWC:
						// Changing the mass option changes which cells, columns, fields and
						// formulas apply. The layout is rebuilt and the clean info panel redone
						// for selectWater before the recalculation below.
						for (int i = 0; i < WasteWater.MASS_TOW_NAME.length; i++) {
							if (WasteWater.MASS_TOW_NAME[i].equals((String) aValue)) {
								dopInfo.setInd2(i);
								getCalcMetPanel();
								updateCleanInfoPanel();
								break;
							}
						}
						break;
					case COLUMN_P:
						dopInfo.setP((Integer) aValue);
						break;		
					case COLUMN_BOD:
						dopInfo.setV((Double) aValue);
						break;
					case COLUMN_I:
						dopInfo.setW((Double) aValue);
						break;
					case COLUMN_TOW:
						dopInfo.setM((Double) aValue);
						break;
					case COLUMN_S:
						dopInfo.setF((Double) aValue);
						break;	
					case COLUMN_R:
						dopInfo.setK((Double) aValue);
						break;
				}
			}
			getWasteWater().setDirty();
			calc();
		}
	}


/**
 * Empty override: the calc mode passed in is ignored by this panel.
 */
@Override
public void setCalcMode(int calcMode) {
}

/**
 * Builds the report rows. The first argument of each PrintStr is its row number, the following
 * ones a caption, a symbol, a unit and a value. reportTitle is the inherited field that heads the
 * page.
 */
@Override
protected List<PrintStr> formCalcPage() {
	List<PrintStr> result = new ArrayList<PrintStr>();
	reportTitle = "Расчет выбросов CH<sub>4</sub> при очистке и сбросе сточных вод";
    int ind = 1;
    // Each water object: its data, the shares of the population groups, the systems' factors
    // and its CH4; the total of all objects last.
    for (DopInfo water : getWasteWater().getWatersList()) {
    	result.add(new PrintStr(ind, "Объект источника сточных вод " + water.getName(), "\\~", "\\~", WasteWater.TYPE_NAME[water.getInd1()]));
    	result.add(new PrintStr(ind, "Численность населения", "P", "человек", "" + water.getP()));
    	result.add(new PrintStr(ind, "Образование БПК на одного жителя", "BOD", "г/человек/сутки", water.getV().toString()));
    	result.add(new PrintStr(ind, "Поправочный коэффициент для промышленных сбросов БПК", "I", "\\~", water.getW().toString()));
    	result.add(new PrintStr(ind, "Общая масса органических веществ в сточных водах", "TOW", "кг БПК/год", water.getM().toString()));
    	result.add(new PrintStr(ind, "Масса удаленного отстоя", "S", "кг БПК/год", water.getF().toString()));
    	result.add(new PrintStr(ind, "Рекуперация CH<sub>4</sub>", "R", "кг CH<sub>4</sub>/год", water.getK().toString()));
    	// Sub-numbers run on across groups and systems: for water 1 with two groups and one system
    	// the rows are 1.1 and 1.2 for the shares and 1.3 for the EF.
    	int sub = 1;
    	for (DopInfo group : getWasteWater().getGroupList(water))
    		result.add(new PrintStr(ind + "." + sub++, "Доля населения: " + WasteWater.GROUP_TYPE_NAME[group.getNum()], "U<sub>i</sub>", "доля", group.getM().toString()));
    	for (DopInfo clean : getWasteWater().getCleanList(water))
    		result.add(new PrintStr(ind + "." + sub++, "Коэффициент выбросов CH<sub>4</sub>: " + clean.getName(), "EF<sub>j</sub>", "кг CH<sub>4</sub>/кг БПК", clean.getEF().toString()));
    	// The post-increment moves ind to the next water only after its emission row. With two
    	// waters, the total below is numbered 3.
    	result.add(new PrintStr(ind++, "Выбросы CH<sub>4</sub> объекта", "Выбросы CH<sub>4</sub>", "кг CH<sub>4</sub>/год", water.getE().toString()));
    }
    // The total is read from getECH4 as computed by the last calc, not summed from the rows above.
    result.add(new PrintStr(ind, "Суммарный выброс СН<sub>4</sub>", "Выбросы CH<sub>4</sub>", "кг CH<sub>4</sub>/год", getWasteWater().getECH4().toString()));
    return result;
}
}
