/*
 * Builds the Swing panel for the aviation-fuel CO2 calculation, with one of two layouts chosen by
 * the Avia record's process type. Type 0 shows a single table of fuels whose mass is typed in. Any
 * other type puts that table in a split pane beside a table of batches (volume and density) for
 * the fuel selected on the left. Selecting a fuel row stores it in selectedFuel, which both the
 * batch table model and the add-batch action read, so the batch side has content only after a fuel
 * row is selected. Adds, deletes and cell edits write into the Avia record and call calc(), which
 * runs the inherited calculation and then pushes the total CO2 and the selected fuel's mass into
 * read-only fields; formCalcPage turns the same record into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.avia.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.avia.Avia;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JFormulaLabel;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AviaPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	
	private JPanel calcPanel;
	private JComboBox<String> proccessTypeBox;
	private JPanel calcTabPanel;
	private MethodicsBaseAction delCalcAction;
	private JScrollPane calcMassScroll;
	private JTableExt calcMassTable;
	private CalcMassTableModel calcMassTableModel;
	private NumericField massCO2Field;
	private MethodicsBaseAction openCalcAction;
	private JPanel partTabPanel;
	private JScrollPane partMassScroll;
	private JTableExt partFuelTable;
	/**
	 * Fuel row last selected in the fuel table. It is null until the first selection, and neither
	 * clearing the selection nor deleting that row resets it.
	 */
	protected DopInfo selectedFuel;
	private PartFuelTableModel partFuelTableModel;
	private MethodicsBaseAction delPartAction;
	private MethodicsBaseAction addPartAction;
	private NumericField massFCField;
	
	public AviaPanel(CalcTaskView calcTaskView)	throws DaoException {
		super(calcTaskView);
		setDividerLocation(300);
	}
	
	protected AviaPanel() {
		initialize();
	}

	/**
	 * Casts the inherited methodics object. getCalcMetPanel and the update methods check the
	 * result for null, while the action handlers assume it is set.
	 */
	public Avia getAvia() {
		return (Avia) getMethodics();
	}

	@Override
	protected JPanel getCalcMetPanel() {
		// The panel object is reused across rebuilds: its children are removed so a process-type
		// change can lay the rows out afresh, and the cached sub-panels are then added back.
		if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		// Four columns; the table rows span all of them through gridwidth 4 in addCalcTab and
		// addVCalcPanel.
		gridBagLayout.columnWidths = new int[] {100, 100, 100, 50};
		gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.0, 0.0};
		GridBagConstraints c = getNewBag(0, 0);
		
		c.weighty = 0;
		c.gridy = 0;
		
		addProccessType(c);
		c.gridy++;
		// With no Avia loaded, only the process-type row and the filler are shown.
		if (getAvia() != null) {
			// Type 0 (mass units) places the fuel table directly; any other type wraps it in a
			// split pane together with the batch table.
			if (getAvia().getPrType() == 0) {
				addCalcTab(c);
			} else {
				addVCalcPanel(c);
			}
			
			c.gridy++;
			addStr(calcPanel, "<html>Выбросы CO<sub>2</sub></html>",
					"E_{CO_2,y}=\\sum_{j=1}^n(FC_{j,y}*EF_{CO_2,j,y})",
					getMassCO2Field(), "т", c);
			c.gridy++;
		}
		
		// The trailing filler label takes all remaining vertical weight, so the rows above stay
		// packed at the top.
		c.weighty = 1;
		calcPanel.add(new JLabel(" "), c);
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}

	private void addVCalcPanel(GridBagConstraints c) {
		JPanel vCalcPanel = new JPanel(new BorderLayout());
		JSplitPane sPanel = new JSplitPane();
		sPanel.setLeftComponent(getCalcTabPanel());
		sPanel.setRightComponent(getPartTabPanel());
		
		// Resize weight 1 gives all extra width to the fuel table, and the batch panel keeps its
		// preferred width of 350.
		sPanel.setResizeWeight(1);
		vCalcPanel.add(sPanel, BorderLayout.CENTER);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(vCalcPanel, c);
	}

	private Component getPartTabPanel() {
		if (partTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddPartAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelPartAction(), "Удаление"));
			partTabPanel = createTablePanel("Партии топливо", 300, dopInfoToolBar,
					new JScrollPane(getPartFuelTable()));
			partTabPanel.setPreferredSize(new Dimension(350, 0));
			partTabPanel.setMaximumSize(new Dimension(350, 500));
			JPanel fPanel = new JPanel(new FlowLayout());
			fPanel.add(new JFormulaLabel("FC_{j,y}=\\sum_{k=1}^n(FC'_{k,j,y}*\\rho_{k,j,y})",
						getFormulaSize()));
			fPanel.add(getMassFCField());
			partTabPanel.add(fPanel, BorderLayout.SOUTH);
		}

		return partTabPanel;
	}

	private JTableExt getPartFuelTable() {
		if (partFuelTable == null) {
			partFuelTable = createTable(getPartFuelTableModel(), 40);
			partFuelTable.getSelectionModel().addListSelectionListener(
						new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent e) {
								// The delete action is enabled here once a batch row is selected;
								// this listener never disables it.
								if (getPartFuelTableModel().getList().size() > 0
											&& getPartFuelTable().getSelectedRow() >= 0) {
									getDelPartAction().setEnabled(true);
								}
							}
						});
		}
		
		return partFuelTable;
	}

	private AbstractPGTableModel getPartFuelTableModel() {
		if (partFuelTableModel == null)
			partFuelTableModel = new PartFuelTableModel();
		
		return partFuelTableModel;
	}

	@SuppressWarnings("serial")
	protected Action getAddPartAction() {
		if (addPartAction == null) {
			// Numbers the new batch one above the highest number in the selected fuel's batch
			// list: existing numbers 1 and 3 give 4, and an empty list gives 1. It needs a
			// non-null selected fuel, which is the only case in which updateFields enables this
			// action.
			addPartAction = new MethodicsBaseAction("add_item") {
				public void actionPerformed(ActionEvent e) {
					DopInfo newRecord = new DopInfo();
					int index = 0;
					// A fuel whose number is still 0 first gets getMaxPartIndex(), and its batch
					// list is then looked up under that number.
					if (getSelectFuel().getNum() == 0) {
						getSelectFuel().setNum(getAvia().getMaxPartIndex());
					}
					for (int i = 0; i < getAvia().getPartList(
							getSelectFuel().getNum()).size(); i++) {
						if (index < getAvia()
								.getPartList(getSelectFuel().getNum()).get(i)
								.getNum()) {
							index = getAvia()
									.getPartList(getSelectFuel().getNum())
									.get(i).getNum();
						}
					}
					index++;
	
					newRecord.setNum(index);
	
					getAvia().getPartList(getSelectFuel().getNum()).add(newRecord);
					getPartFuelTable().revalidate();
					getPartFuelTable().repaint();
				}
			};
			// Stays disabled until updateFields sees a selected fuel.
			addPartAction.setEnabled(false);
		}
		
		return addPartAction;
	}

	@SuppressWarnings("serial")
	protected Action getDelPartAction() {
		if (delPartAction == null) {
			delPartAction = new MethodicsBaseAction("del_item") {
				public void actionPerformed(ActionEvent e) {
					// The table row index is used directly as the index into the selected fuel's
					// batch list.
					int index = getPartFuelTable().getSelectedRow();
					if (index >= 0) {
						List<DopInfo> partList = getAvia().getPartList(getSelectFuel().getNum());
						DopInfo dopInfo = partList.get(index);
						if (JOptionPane.showConfirmDialog(AviaPanel.this,
									"Удалить запись ?", "Удаление",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							partList.remove(dopInfo);
							calc();
		
							getPartFuelTable().revalidate();
							// Keeps a selection near the deleted row. With 3 rows, deleting index
							// 2 leaves size 2, and 2 >= 2 moves the selection to index 1. Deleting
							// index 0 leaves 0 < 2, so the selection is cleared, as it is when the
							// last remaining row goes.
							if (index >= partList.size() && partList.size() > 0) {
								index--;
								getPartFuelTable()
								.getSelectionModel()
								.setSelectionInterval(index,
											index);
							} else {
								getPartFuelTable().clearSelection();
							}
		
							getPartFuelTable().revalidate();
						}
					}
				}
			};
			delPartAction.setEnabled(false);
		}
		
		return delPartAction;
	}
	
	/**
	 * Output only. updateOutFields fills it with the record's total CO2 after each calc().
	 */
	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(NumericField.RIGHT);
			massCO2Field.setEditable(false);
		}
		
		return massCO2Field;
	}

	private NumericField getMassFCField() {
		if (massFCField == null) {
			massFCField = new NumericField();
			massFCField.setHorizontalAlignment(NumericField.RIGHT);
			massFCField.setPreferredSize(new Dimension(80, 21));
			massFCField.setEditable(false);
		}
		
		return massFCField;
	}
	
	private void addProccessType(GridBagConstraints c) {
		addStr(calcPanel, "Учет топлива", "", getProccessTypeBox(), "", c);
	}

	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<String>();
			// Item order matters: index 0 is mass units and index 1 is volume units, matching the
			// prType values tested throughout this class.
			proccessTypeBox.addItem("в массовых единицах");
			proccessTypeBox.addItem("в объемных единицах");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {

				public void popupMenuCanceled(PopupMenuEvent e) {
					
				}

				// The choice is applied when the popup closes; a change made with the list closed
				// is applied by the same handler (addChoiceListener). The panel is rebuilt before
				// the fields are refreshed so the refreshed fields sit in the new layout.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getAvia().setPrType(proccessTypeBox.getSelectedIndex());
					getCalcMetPanel();
					updateFields();
					getAvia().setDirty();
					calc();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					
				}

			}, () -> getAvia().getPrType());
		}
		
		return proccessTypeBox;
	}
	
	private JPanel getCalcTabPanel() {
		if (calcTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			// The add button opens a popup of the three add actions built by getAddMenu.
			dopInfoToolBar.add(getAddRecord(getAddMenu()));
			dopInfoToolBar.add(getToolButton(getDelFuelAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(), "Топливо"));
			calcTabPanel = createTablePanel("Используемое топливо", 300,
					dopInfoToolBar, new JScrollPane(getCalcAviaTable()));
		}
		return calcTabPanel;
	}
	
	private void addCalcTab(GridBagConstraints c) {
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(getCalcTabPanel(), c);
	}
	
	@SuppressWarnings("serial")
	private Action getShowEditDialogAction() {
		if (openCalcAction == null) {
			openCalcAction = new MethodicsBaseAction("open_calc") {
				public void actionPerformed(ActionEvent e) {
					openEditDialog();
				}
			};
			// Enabled by the fuel-table selection listener, and only for classifier rows that
			// carry a Fuel.
			openCalcAction.setEnabled(false);
		}
		
		return openCalcAction;
	}

	private void openEditDialog() {
		JTableExt table = getCalcAviaTable();
		String title = "Расчетные параметры топлива";

		if (table.getSelectedRow() < 0) {
			return;
		}

		DopInfo currentDopInfo = getCalcAviaTableModel()
				.getList().get(table.getSelectedRow());

		// Only classifier rows can be edited here. When the dialog returns null, setFuel leaves
		// the row unchanged, but calc() and the repaint still run.
		if (currentDopInfo.isClassifierData()) {
			Fuel f = FuelDialog.getFuelDialog(this, title,
						currentDopInfo.getFuel());
			setFuel(currentDopInfo, f);
			calc();
			table.revalidate();
			table.repaint();
		}
	}

	/**
	 * Applies a Fuel from FuelDialog while keeping the row's own name, mass and volume across
	 * info.setFuel. It then may overwrite mass or volume from getFCI() according to the process
	 * type and getKei(). In mass mode only code 0 sets the mass. In volume mode code 1 sets the
	 * volume to FCI times 1000 and code 4 sets it to FCI as is. Any other code keeps the restored
	 * values, and a null fuel leaves info untouched.
	 */
	private void setFuel(DopInfo info, Fuel fuel) {
		if (fuel != null) {
			String oldName = info.getName();
			double oldM = info.getMD();
			double oldV = info.getVD();
			info.setFuel(fuel);
			info.setM(oldM);
			info.setV(oldV);
			// The type column shows the fuel's name, while the row's own name is put back after
			// setFuel.
			info.setDopName(fuel.getName());
			if (getAvia().getPrType() == 0) {
				if (fuel.getKei() == 0) {
					info.setM(fuel.getFCI());
				}
			} else {
				if (fuel.getKei() == 1) {
					info.setV(fuel.getFCI().mul(1000));
				}
				if (fuel.getKei() == 4) {
					info.setV(fuel.getFCI());
				}
			}
			info.setName(oldName);
		}
	}
	
	private JPopupMenu getAddMenu() {
		JPopupMenu addMenu = new JPopupMenu();
		// The menu index travels into selectObject and addTableRec, where 0 means a classifier
		// lookup and any other index a FuelDialog over a new Fuel.
		addMenu.add(getAddTabAction(0));
		addMenu.add(getAddFuelAction(1));
		addMenu.add(getAddManualAction(2));

		return addMenu;
	}
	
	@SuppressWarnings("serial")
	protected Action getAddFuelAction(int index) {
		MethodicsBaseAction addTabAction = new MethodicsBaseAction(
					"tableFuel", index) {
			public void actionPerformed(ActionEvent e) {
				// A cancelled choice returns null and adds nothing.
				Object item = selectObject(getIndex());
				if (item != null) {
					addTableRec(getIndex(), item);
				}
			}
		};
		addTabAction.setCaption("Расчет топлива");
		return addTabAction;
	}
	
	@Override
	protected Object selectObject(int index) {
		if (index == 0) {
			return selectClassifierObject(Classifiers.getAviaFuelClassifierView());
		} else {
			return FuelDialog.getFuelDialog(this, new Fuel());
		}
	}

	@Override
	protected void addTableRec(int index, Object item) {
		// A null item still appends a blank row, not marked as classifier data, so its type and
		// coefficient cells stay editable.
		DopInfo dopInfo = new DopInfo();
		if (item != null) {
			dopInfo.setP(index);
			// The new row takes getMaxPartIndex() as its number; that number is what the batch
			// list for the row is looked up by.
			dopInfo.setNum(getAvia().getMaxPartIndex());
			if (index == 0) {
				// Classifier rows arrive as a map, and EF and RHO must be present as Double, or
				// the unboxing throws a NullPointerException or ClassCastException.
				if (item instanceof Map<?, ?>) {
					Map<String, Object> map = (Map<String, Object>) item;
					dopInfo.setDopName((String) map.get("NAME"));
					dopInfo.setEF(((Double) map.get("EF")).doubleValue());
					dopInfo.setRho(((Double) map.get("RHO")).doubleValue());
				}
			} else {
				if (item instanceof Fuel) {
					setFuel(dopInfo, (Fuel) item);
				}
			}
			// Marks the row as classifier data, which makes its type and coefficient cells
			// read-only and makes it eligible for the edit dialog.
			dopInfo.setClassifierData(true);
		}
		
		getAvia().getCompList().add(dopInfo);
		calc();
		getCalcAviaTable().revalidate();
		getCalcAviaTable().repaint();
	}
	
	@Override
	public void calc() {
		super.calc();
		// In volume mode the mass column is read-only (see isCellEditable), so the fuel table is
		// redrawn to show whatever mass super.calc() leaves on each row.
		if (getAvia().getPrType() == 1) {
			getCalcAviaTable().revalidate();
			getCalcAviaTable().repaint();
		}
		
		updateOutFields();
	}

	private void updateOutFields() {
		if (getAvia() != null) {
			getMassCO2Field().setValue(getAvia().getECO2D());
			// The selected fuel's mass is shown as plain text; with no selection the text is set
			// to null.
			getMassFCField().setText(getSelectFuel() != null ? ""+getSelectFuel().getMD(): null);
		}
	}

	@Override
	protected void updateFields() {
		// Order: calc() refreshes the outputs, then the add-batch action follows whether a fuel is
		// selected, then the combo box is set to the stored process type.
		calc();
		getAddPartAction().setEnabled(getSelectFuel() != null);
		updateInFields();
	}

	private void updateInFields() {
		if (getAvia() != null) {
			getProccessTypeBox().setSelectedIndex(getAvia().getPrType());
		}
	}
	
	private void resetCalcTableModel() {
		getCalcAviaTable().setModel(getCalcAviaTableModel());
		getCalcAviaTable().setColumnWidths(getCalcAviaTableModel().getColumnWidths());
	}

	@SuppressWarnings("serial")
	private JTableExt getCalcAviaTable() {
		if (calcMassTable == null) {
			calcMassTable = createTable(getCalcAviaTableModel(), 40);
			// calcMassTable is already assigned, so the getter returns this same table here rather
			// than building another.
			getCalcAviaTable().addMouseListener(new MouseListener() {

				public void mouseClicked(MouseEvent e) {
					// A double click on a selected row opens the same edit dialog as the toolbar
					// button.
					if (e.getClickCount() == 2 && 
							getCalcAviaTableModel().getList().size() > 0
								&& getCalcAviaTable().getSelectedRow() >= 0) {
						openEditDialog();
					}
				}

				public void mousePressed(MouseEvent e) {
					
				}

				public void mouseReleased(MouseEvent e) {
					
				}

				public void mouseEntered(MouseEvent e) {
					
				}

				public void mouseExited(MouseEvent e) {
					
				}
				
			});
			getCalcAviaTable().getSelectionModel().addListSelectionListener(
						new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent e) {
								if (getCalcAviaTableModel().getList().size() > 0
											&& getCalcAviaTable()
												.getSelectedRow() >= 0) {
									// The chosen row becomes selectedFuel, which
									// PartFuelTableModel.getList reads, so the batch table is
									// redrawn to show that fuel's batches.
									selectedFuel = getCalcAviaTableModel()
											.getList()
											.get(getCalcAviaTable()
													.getSelectedRow());
									updateFields();
									updateOutFields();
									getPartFuelTable().revalidate();
									getPartFuelTable().repaint();
		
									// Editing through FuelDialog is offered only for classifier
									// rows that already hold a Fuel object.
									getShowEditDialogAction()
											.setEnabled(selectedFuel.isClassifierData() && selectedFuel.getFuel() != null);
								}
							}
						});
		}
		
		return calcMassTable;
	}

	private DopInfo getSelectFuel() {
		return selectedFuel;
	}
	
	private AbstractPGTableModel getCalcAviaTableModel() {
		if (calcMassTableModel == null)
			calcMassTableModel = new CalcMassTableModel();
		
		return calcMassTableModel;
	}
	
	@SuppressWarnings("serial")
	@Override
	protected Action getDelFuelAction() {
		if (delCalcAction == null) {
			delCalcAction = new MethodicsBaseAction("del_item") {
				public void actionPerformed(ActionEvent e) {
					int index = getCalcAviaTable().getSelectedRow();
					if (index >= 0) {
						// The row index is used directly as the index into the record's fuel list;
						// the selection after deletion follows the same rule as in the batch
						// delete action.
						DopInfo dopInfo = getAvia().getCompList().get(index);
						if (JOptionPane.showConfirmDialog(AviaPanel.this,
									"Удалить запись ?", "Удаление",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getAvia().getCompList().remove(dopInfo);
							calc();
		
							getCalcAviaTable().revalidate();
							if (index >= getAvia().getCompList().size() && getAvia().getCompList().size() > 0) {
								index--;
								getCalcAviaTable()
								.getSelectionModel()
								.setSelectionInterval(index,
											index);
							} else {
								getCalcAviaTable().clearSelection();
							}
		
							getCalcAviaTable().revalidate();
						}
					}
				}
			};
		}
		
		return delCalcAction;
	}
	
	protected URL getHelpUrl() {
		// Resolved relative to this class's package; Class.getResource returns null when the file
		// is absent.
		return getClass().getResource("avia.htm");
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		// nStr is the top-level section number of the report; the total CO2 row always takes the
		// value left after the fuel sections.
		int nStr = 1;
		reportTitle = "Расчет выбросов парниковых газов от авиационного топлива ";
		if (getAvia().getPrType() == 0) {
			reportTitle += " при учете топлива в массовых единицах";			
			int addStr = 1;
			result.add(new PrintStr(nStr, "Используемое топливо ", " ", " ", ""));
			for (DopInfo info : getAvia().getCompList()) {
				// Each fuel adds two rows sharing the number 1.k, so two fuels give 1.1, 1.1, 1.2,
				// 1.2, and then the total as 2.
				result.add(new PrintStr((nStr+"."+addStr), "Расход топлива "+info.getName(), "FC<sub>"+addStr+",y</sub>", "т", info.getM()+""));
				result.add(new PrintStr(nStr+"."+addStr, "Коэффициент выбросов для "+info.getName(), "EF<sub>CO2,"+addStr+",y</sub>", "т СО<sub>2</sub>/т", info.getEF()+""));
				
				addStr++;
			}
			
			nStr++;
		} else {
			reportTitle += " при учете топлива в объемных единицах";
			int addStr = 1;
			// Each fuel opens its own section nStr. addStr is declared once for all fuels, so its
			// count carries from one fuel's section into the next. For one fuel with two batches
			// the rows are 1, 1.1, 1.1.1 twice, 1.1.2 twice, then its mass and coefficient as 1.2,
			// and the total as 2.
			int addStrP;
			for (DopInfo info : getAvia().getCompList()) {
				result.add(new PrintStr(nStr, "Используемое топливо "+info.getName(), " ", " ", ""));
				addStrP = 1;
				// A fuel without batches gets no batch header and does not advance addStr.
				if (getAvia().getPartList(info).size() > 0) {
					result.add(new PrintStr(nStr+"."+addStr, "Партии топлива ", " ", " ", ""));

					for (DopInfo infoP : getAvia().getPartList(info)) {
						result.add(new PrintStr((nStr+"."+addStr+"."+addStrP), "Объем топлива в партии "+infoP.getNum(), "FC'<sub>"+addStrP+","+addStr+",y</sub>", "м<sup>3</sup>", infoP.getV()+""));
						result.add(new PrintStr((nStr+"."+addStr+"."+addStrP), "Плотность топлива "+infoP.getName(), "&rho;<sub>"+addStrP+","+addStr+",y</sub>", "т/м<sup>3</sup>", infoP.getRho()+""));
						addStrP++;
					}
					addStr++;
				}
				result.add(new PrintStr((nStr+"."+addStr), "Расход топлива "+info.getName(), "FC<sub>"+addStr+",y</sub>", "т", info.getM()+""));
				result.add(new PrintStr(nStr+"."+addStr, "Коэффициент выбросов для "+info.getName(), "EF<sub>CO2,"+addStr+",y</sub>", "т СО<sub>2</sub>/т", info.getEF()+""));
				
				nStr++;
			}
		}
		
		// The total uses getECO2(), while the on-screen field uses getECO2D().
		result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", getAvia().getECO2()+""));
		
		return result;
	}

	/**
	 * The calc mode has no effect on this panel.
	 */
	@Override
	public void setCalcMode(int calcMode) {
	}
	
	/**
	 * Model of the fuel list (getCompList) with name, type, mass and emission-factor columns;
	 * every edit writes into the DopInfo row and recalculates.
	 */
	private class CalcMassTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_TYPE = 1;
		private static final int COLUMN_VOL = 2;
		private static final int COLUMN_EF = 3;
		private static final int COLUMNS_COUNT = 4;
		private String[] COLUMN_TIPS = {
				"Наименование назначения расхода топлива",
				"Вид топлива",
				"Расход авиационного топлива, т",
				"коэффициент выбросов СО2 от сжигания авиационного топлива, т СО2/т"
		};
		private String[] COLUMN_TITLES = {
				"<html>Наименование</html>",
				"<html>Вид топлива</html>",
				"<html>Расход топлива,<br> т (FC<sub>j,y</sub>)</html>",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>CO2,j,y</sub>) </html>",
		};

		public List<DopInfo> getList() {
			return getAvia().getCompList();
		}

		private final int[] COLUMN_WIDTHS = {-1, 150, 150, 150};

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		public int getRowCount() {
			return getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo info = getList().get(rowIndex);
				if (info != null) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return info.getName();
					case COLUMN_TYPE:
						String result = info.getDopName();
						// For classifier rows, a suffix marks whether a Fuel object is attached.
						if (info.isClassifierData()) {
							if (info.getFuel() != null)
								result += "(расчет)";
							else
								result += "(справ.)";
						}
						return result;
					case COLUMN_VOL:
						return info.getMD();
					case COLUMN_EF:
						return info.getEFD();
					}
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_TYPE:
				return String.class;
			case COLUMN_VOL:
				return Double.class;	
			case COLUMN_EF:
				return Double.class;
			default:
				return Object.class;
			}
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * The name is always editable. Mass is editable only in mass mode (type 0), and type and
		 * coefficient only on rows not marked as classifier data.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_NAME) {
				return true;
			} else if (columnIndex == COLUMN_VOL) {
				if (getAvia().getPrType() == 0)
					return true;
				else
					return false;
			} else {
				DopInfo dopInfo = getList().get(rowIndex);
				
				return !dopInfo.isClassifierData();
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			if (info != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					info.setName((String) aValue);
					break;
				case COLUMN_TYPE:
					info.setDopName((String) aValue);
					break;	
				case COLUMN_VOL:
					// The cast relies on getColumnClass reporting Double for this column, so the
					// table editor supplies a Double.
					info.setM(((Double) aValue).doubleValue());
					break;	
				case COLUMN_EF:
					info.setEF(((Double) aValue).doubleValue());
					break;
				}
			}
			
			// Every edit marks the record dirty and recalculates, even when the column matched no
			// case.
			getAvia().setDirty();
			calc();
		}

	}

	/**
	 * Model of the batches of the currently selected fuel; it reads selectedFuel on every call, so
	 * changing the selection switches its rows without replacing the model.
	 */
	private class PartFuelTableModel extends AbstractPGTableModel {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_VOL = 1;
		private static final int COLUMN_RHO = 2;
		private static final int COLUMNS_COUNT = 3;
		private String[] COLUMN_TIPS = {
			"Номер партии расхода топлива",
			"Объем партии авиационного топлива, м3",
			"Плотность партии авиационного топлива, т/м3"
		};
		private String[] COLUMN_TITLES = {
				"<html>Номер(k)</html>",
				"<html>Объем топлива,<br> м3 (FC'<sub>k,j,y</sub>)</html>",
				"<html>Плотность,<br> т/м3(&rho;<sub>k,j,y</sub>)</html>",
		};

		/**
		 * Returns null with no fuel selected, which getRowCount turns into zero rows, so
		 * setValueAt is never reached in that state.
		 */
		public List<DopInfo> getList() {
			if (getSelectFuel() != null)
				return	getAvia().getPartList(getSelectFuel());
			return null;
		}

		private final int[] COLUMN_WIDTHS = {60, 120, 120};

		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}

		public int getRowCount() {
			if (getList() == null)
				return 0;
			return getList().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo info = getList().get(rowIndex);
				if (info != null) {
					switch (columnIndex) {
					case COLUMN_NUM:
						return info.getNum();
					case COLUMN_VOL:
						return info.getVD();
					case COLUMN_RHO:
						return info.getRho();
					}
				}
			}
			return null;
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_VOL:
			case COLUMN_RHO:
				return Double.class;
			default:
				return Object.class;
			}
		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every cell is editable, the batch number included; nothing here checks that numbers
			// stay unique within a fuel.
			return true;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			if (info != null) {
				switch (columnIndex) {
				case COLUMN_NUM:
					// The Integer cast matches the Integer column class declared for the number
					// column.
					info.setNum(((Integer) aValue).intValue());
					break;
				case COLUMN_VOL:
					info.setV(((Double) aValue).doubleValue());
					break;
				case COLUMN_RHO:
					info.setRho(((Double) aValue).doubleValue());
					break;
				}
			}
			
			getAvia().setDirty();
			calc();
		}

	}
}
