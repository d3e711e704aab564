/*
 * Swing editor for a Transport model's greenhouse-gas calculation; the report titles map transport
 * types 0 to 3 to road, rail, water and air. It shows the model's fuel records in a table and adds
 * records picked from a fuel classifier filtered by transport type. It also shows the CO2 total
 * and the formula for the current type. The transport-type combo and the fuel-accounting combo
 * (mass, volume, flight hours) both end in getCalcMetPanel, which rebuilds the form. Volume and
 * hour modes add a side table of part or flight-hour rows for the fuel held in selectedFuel,
 * stored in the model under the key from getPartIndex. Each edit marks the model dirty and calls
 * calc, and formCalcPage turns the same records into numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.transport.view;

import weldalin.common.view.ClassifierViewPane;
import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.transport.Transport;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TransportPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once, then cleared and refilled by every getCalcMetPanel call, so each rebuild
	 * returns the same panel instance.
	 */
	private JPanel calcPanel;
	/**
	 * Set to null when the transport type changes so that the next getter call rebuilds its items;
	 * the selected index is written straight into the model's prType (0 mass, 1 volume, 2 flight
	 * hours).
	 */
	private JComboBox<String> proccessTypeBox;

	private JPanel calcTabPanel;

	private MethodicsBaseAction delCalcAction;

	/**
	 * Set to null on a transport type change, because its hidden columns and its combo cell
	 * editors are fixed for the type current when it was created.
	 */
	private JTableExt calcMassTable;
	/**
	 * One model serves every rebuilt fuel table; setTType points it at the current transport type.
	 */
	private CalcMassTableModel calcMassTableModel;
	
	private NumericField massCO2Field;
	
	private MethodicsBaseAction openCalcAction;

	private JPanel partTabPanel;

	private JTableExt partFuelTable;

	/**
	 * Fuel-table row chosen last. It decides which part list the part and hour tables read, what
	 * the FC field shows and whether parts can be added. Nothing here resets it when the selection
	 * becomes empty.
	 */
	protected DopInfo selectedFuel;

	private PartFuelTableModel partFuelTableModel;

	/**
	 * One action serves both the part and the hour toolbars; on each run it picks the table that
	 * matches the current prType.
	 */
	private MethodicsBaseAction delPartAction;

	private MethodicsBaseAction addPartAction;

	/**
	 * Read-only mass of the selected fuel, shown under the formula of the part panel and of the
	 * hour panel.
	 */
	private NumericField massFCField;
	
	private JComboBox<String> transportTypeBox;

	/**
	 * Kept so that a transport type change can put a newly built fuel table into the existing
	 * scroll pane without rebuilding calcTabPanel.
	 */
	private JScrollPane calcTabScroll;

	private JTableExt hourTable;

	private HoutTableModel hourTableModel;

	private JPanel hourTabPanel;

	public TransportPanel(CalcTaskView calcTaskView)
			throws DaoException {
		super(calcTaskView);
		setDividerLocation(300);
	}
	
	/**
	 * Builds the panel without a CalcTaskView; getCalcMetPanel, updateOutFields and updateInFields
	 * check getTransport() for null before reading it.
	 */
	protected TransportPanel() {
		initialize();
	}
	
	public Transport getTransport() {
		// Casts the base-class methodics, so the panel must be built for a Transport; any other
		// methodics type throws ClassCastException here.
		return (Transport) getMethodics();
	}
	
	@Override
	protected JPanel getCalcMetPanel() {
		// Emptying the panel on later calls, instead of making a new one, lets the same panel show
		// the new layout.
		if (calcPanel != null) {
			Component[] components = calcPanel.getComponents();
			for ( Component comp : components) {
				calcPanel.remove(comp);
			}
		}  else {
		    GridBagLayout gridBagLayout = new GridBagLayout();
		    calcPanel = new JPanel(gridBagLayout);
		}
	    // Four columns fit the label, formula, field and unit that addStr receives; only the first
	    // two take extra width.
	    GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout(); 
	    gridBagLayout.columnWidths = new int[]{100, 100, 100, 50};
	    gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0, 0};
	    
		GridBagConstraints c = getNewBag(0, 0);

		c.weighty = 0;
		c.gridy = 0;
		addStr(calcPanel,"Тип транспорта", "", getTransportTypeBox(), "", c);
		c.gridy++;

		if ( getTransport() != null) {
			// Rail (1) and water (2) get no fuel-accounting row and always use the plain fuel
			// table below, whatever prType holds.
			if ( getTransport().getTransportType() != 1 && getTransport().getTransportType() != 2) {
				addStr(calcPanel,"Учет топлива", "", getProccessTypeBox(), "", c);
				c.gridy++;
			}
			// Mass mode, or rail and water in any mode, shows the fuel table alone. Volume (1) or
			// flight-hour (2) mode for road and air adds a split with the part or hour table on
			// the right.
			if ( getTransport().getPrType() == 0 || getTransport().getTransportType() == 1 || getTransport().getTransportType() == 2) {
				addCalcTab( c);
			} else {
				addVCalcPanel( c);
			}
			c.gridy++;

			
			String formula = "";
			// Picks the formula shown beside the CO2 total; a type outside 0 to 3 leaves it empty.
			switch (getTransport().getTransportType()) {
			case 0:
				formula = "E_{CO_2,y}=\\sum_{j,b,y}(FC_{j,b,y}*EF_{y,b})";
				break;
			case 1:
				formula = "E_{CO_2,y}=\\sum_{j,b,y}(FC_{j,b,y}*EF_{j,b})";
				break;
			case 2:
				formula = "E_{CO_2,y}=\\sum_{DOM/INT,j,b,y}(FC_{DOM/INT,j,b,y}*CF_{TCE,j}*CF_{NCV,j}*EF_{j,b})*10^{-3}";
				break;
			case 3:
				formula = "E_{CO_2,y}=\\sum(FC_{DOM/INT,j,y}*EF_{j})";
				break;
			}
			
			addStr(calcPanel,"<html>Выбросы CO<sub>2</sub></html>", formula, getMassCO2Field(), "т CO<sub>2</sub>", c);
			c.gridy++;
		} 

		
	    // The blank label gets weighty 1 and so takes all remaining height, which keeps the rows
	    // above pushed to the top.
	    c.weighty = 1;
		calcPanel.add(new JLabel(" "), c);// вывод "распорки") 			

	    // Components were removed and added in a container that may already be visible, so layout
	    // and painting must be redone by hand.
	    calcPanel.validate();
	    calcPanel.repaint();
		return calcPanel;
	}

	/**
	 * Reached only for road or air in volume or hour mode; prType 1 puts the part table on the
	 * right, and anything else puts the hour table there.
	 */
	private void addVCalcPanel(GridBagConstraints c) {
		JPanel vCalcPanel = new JPanel(new BorderLayout());
		JSplitPane sPanel = new JSplitPane();
		sPanel.setLeftComponent(getCalcTabPanel());
		sPanel.setRightComponent(
				getTransport().getPrType() == 1
						? getPartTabPanel() : getHourTabPanel());
		// A resize weight of 1 gives all extra width to the fuel table on the left, so the right
		// panel stays near its preferred 420 px.
		sPanel.setResizeWeight(1);
		vCalcPanel.add(sPanel, BorderLayout.CENTER);
		
	    c.fill = GridBagConstraints.BOTH; 
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(vCalcPanel, c);
	}

	/**
	 * Built once for volume mode. Only road (0) and air (3) get a formula line, because they are
	 * the only types with a volume choice.
	 */
	private JPanel getPartTabPanel() {
		if (partTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddPartAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelPartAction(), "Удаление"));
			partTabPanel = createTablePanel("Партии топливо",  300, dopInfoToolBar, new JScrollPane(getPartFuelTable()));
			partTabPanel.setPreferredSize(new Dimension(420, 0));
			partTabPanel.setMaximumSize(new Dimension(420, 500));


			JPanel fPanel = new JPanel(new FlowLayout());
			switch (getTransport().getTransportType()) {
			case 0:
				fPanel.add(new JFormulaLabel("FC_{j,b,y}=\\sum(FC'_{j,b,y}*\\rho_{y})*10^{-3}" ,getFormulaSize()));
				break;
			case 3:
				fPanel.add(new JFormulaLabel("FC_{DOM/INT,j,y}=\\sum_{j,y}(FC'_{DOM/INT,j,y}*\\rho_{y})*10^{-3}", getFormulaSize()));
				break;
			}
			fPanel.add(getMassFCField());
			partTabPanel.add(fPanel, BorderLayout.SOUTH);
		}
		return partTabPanel;
	}

	private JTableExt getPartFuelTable() {
		if (partFuelTable == null) {
			partFuelTable = createTable(getPartFuelTableModel(), 44);
			// Enables deletion as soon as the list has rows and one of them is selected.
			partFuelTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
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
		if (partFuelTableModel == null) {
			partFuelTableModel = new PartFuelTableModel();
		}
		return partFuelTableModel;
	}

	/**
	 * Flight-hour side panel for air in prType 2; it reuses the same add and delete actions as the
	 * part panel.
	 */
	private JPanel getHourTabPanel() {
		if (hourTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getToolButton(getAddPartAction(), "Ввод"));
			dopInfoToolBar.add(getToolButton(getDelPartAction(), "Удаление"));
			hourTabPanel = createTablePanel("Партии топливо",  300, dopInfoToolBar, new JScrollPane(getHourTable()));
			hourTabPanel.setPreferredSize(new Dimension(420, 0));
			hourTabPanel.setMaximumSize(new Dimension(420, 500));


			JPanel fPanel = new JPanel(new FlowLayout());
			fPanel.add(new JFormulaLabel("FC_{DOM/INT,j,y}=\\sum_{j,x,y}(FT_{DOM/INT,j,x,y}*FR_{j,x,y})" ,getFormulaSize()));
			fPanel.add(getMassFCField());
			hourTabPanel.add(fPanel, BorderLayout.SOUTH);
		}
		return hourTabPanel;
	}

	private JTableExt getHourTable() {
		if (hourTable == null) {
			hourTable = createTable(getHourTableModel(), 44);
			hourTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							if (getHourTableModel().getList().size() > 0
									&& getHourTable().getSelectedRow() >= 0) {
								getDelPartAction().setEnabled(true);
							}
						}
					});
		}
		return hourTable;
	}

	private AbstractPGTableModel getHourTableModel() {
		if (hourTableModel == null) {
			hourTableModel = new HoutTableModel();
		}
		return hourTableModel;
	}

	// volume parts are keyed by the fuel number, flight hour records by the fuel number plus 100
	private int getPartIndex() {
		// Fuel num 7 gives key 7 in volume mode and 107 in hour mode, the same keys formCalcPage
		// reads. getSelectFuel() must not be null here. With prType 0 the key would be 7 − 100 =
		// −93.
		return getSelectFuel().getNum() + (getTransport().getPrType()-1)*100;
	}

	protected Action getAddPartAction() {
		if (addPartAction == null) {
			// Adds an empty part or hour row to the selected fuel's list, numbered one past the
			// highest existing number.
			addPartAction = new MethodicsBaseAction("add_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					JTableExt activTable = getTransport().getPrType() == 1 ? getPartFuelTable() : getHourTable();
					DopInfo newRecord = new DopInfo();
					int index = 0;
					// A fuel whose num is still 0 first gets one from getMaxPartIndex, so its rows
					// are filed under their own key.
					if (getSelectFuel().getNum() == 0) {
						getSelectFuel().setNum(getTransport().getMaxPartIndex());
					}
					// Scans the list for the highest num; for nums 1, 2 and 5 the new row gets 6,
					// and an empty list gives the first row 1.
					for (int i = 0; i < getTransport().getPartList(getPartIndex()).size(); i++) {
						if (index < getTransport().getPartList(getPartIndex()).get(i)
								.getNum()) {
							index = getTransport().getPartList(getPartIndex()).get(i)
									.getNum();
						}
					}
					// Volume rows start with the fuel's density. Hour rows use rho as the average
					// consumption rate, so they start without it.
					if ( getTransport().getPrType() != 2) {
						newRecord.setRho(getSelectFuel().getRho());
					}
					newRecord.setNum(index + 1);
					// The row shows up because the table models read the same getPartList key.
					getTransport().getPartList(getPartIndex()).add(newRecord);
					activTable.revalidate();
					activTable.repaint();
				}
			};
			// Stays disabled until updateFields finds a selected fuel.
			addPartAction.setEnabled(false);

		}
		return addPartAction;

	}

	protected Action getDelPartAction() {
		if (delPartAction == null) {
			delPartAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					JTableExt activTable = getTransport().getPrType() == 1 ? getPartFuelTable() : getHourTable();
					int index = activTable.getSelectedRow();
					if (index >= 0) {
						List<DopInfo> partList = getTransport()
								.getPartList(getPartIndex());
						DopInfo dopInfo = partList.get(index);
						if (JOptionPane.showConfirmDialog(TransportPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

							partList.remove(dopInfo);

							calc();
							// Deleting the last of three rows (index 2) leaves two rows, so the
							// selection moves to row 1. Deleting row 0 of three keeps index 0
							// below the new size, so the selection is cleared.
							if (index >= partList.size() && partList.size() > 0) {
								index--;
								activTable.getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								activTable.clearSelection();
							}
							activTable.revalidate();
						}
					}
				}
			};
			delPartAction.setEnabled(false);
		}
		return delPartAction;
	}

	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	private NumericField getMassFCField() {
		if (massFCField == null) {
			massFCField = new NumericField();
			massFCField.setHorizontalAlignment(SwingConstants.RIGHT);
			massFCField.setPreferredSize(new Dimension(80, 21));
			massFCField.setEditable(false);
		}
		return massFCField;
	}

	
	private JComboBox<String> getProccessTypeBox() {
		if (proccessTypeBox == null) {
			proccessTypeBox = new JComboBox<String>();
			proccessTypeBox.addItem("в массовых единицах");
			proccessTypeBox.addItem("в объемных единицах");
			// The flight-hour choice exists only for air, so item index 2 matches prType 2 only
			// there.
			if ( getTransport() != null && getTransport().getTransportType() == 3) {
				proccessTypeBox.addItem("по данным о налете часов");
			}
			// The model changes only when the popup closes. setSelectedIndex in updateInFields
			// opens no popup, so syncing the combo never writes back into the model.
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// prType must be set before getCalcMetPanel so the rebuild chooses the
					// matching layout; calc then refreshes the outputs for the new mode.
					getTransport().setPrType( proccessTypeBox.getSelectedIndex());
					getCalcMetPanel();
					updateFields();
					getTransport().setDirty();
					calc();
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			}, () -> getTransport().getPrType());
		}
		return proccessTypeBox;
	}
	
	private JComboBox<String> getTransportTypeBox(){
		if (transportTypeBox == null) {
			transportTypeBox = new JComboBox<String>(Transport.TRANSPORT_TYPE_NAME);
			transportTypeBox.addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getTransport().setTransportType( transportTypeBox.getSelectedIndex());
					// Dropping both widgets makes them rebuild for the new type: the accounting
					// combo gains or loses the flight-hour item, and the table's titles, hidden
					// columns and combo editors change.
					proccessTypeBox = null;
					calcMassTable = null;
					// calcTabScroll exists at this point because getCalcMetPanel builds the fuel
					// table panel whenever a transport is loaded.
					calcTabScroll.setViewportView(getCalcTransportTable());
					getCalcMetPanel();
					updateFields();
					getTransport().setDirty();
					calc();
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return transportTypeBox;
	}
	
	private JPanel getCalcTabPanel() {
		if (calcTabPanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			// The add entry drops down the three-entry menu from getAddMenu.
			dopInfoToolBar.add(getAddRecord(getAddMenu()));
			dopInfoToolBar.add(getToolButton(getDelFuelAction(), "Удаление"));
			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(), "Топливо"));
			// Keeping the scroll pane in a field lets a type change replace only its view.
			calcTabScroll = new JScrollPane(getCalcTransportTable());
			calcTabPanel = createTablePanel("Используемое топливо", 300, dopInfoToolBar, calcTabScroll);
		}
		return calcTabPanel;
	}

	private void addCalcTab(GridBagConstraints c) {
	    // Same constraints as addVCalcPanel: the table spans all four columns and shares vertical
	    // growth with the spacer.
	    c.fill = GridBagConstraints.BOTH; 
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(getCalcTabPanel(), c);
	}

	private Action getShowEditDialogAction() {
		if (openCalcAction == null) {
			openCalcAction = new MethodicsBaseAction("open_calc") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					openEditDialog();
				}
			};
			// Enabled by the fuel-table selection listener only for classifier rows that carry a
			// Fuel.
			openCalcAction.setEnabled(false);
		}
		return openCalcAction;
	}

	
	private void openEditDialog() {
		// Needs a selected row, since get(-1) would throw; the double-click listener checks for
		// one and the action is disabled when nothing is selected.
		JTableExt table = getCalcTransportTable();
		String title = "Расчетные параметры топлива";
		DopInfo currentDopInfo = getCalcTransportTableModel().getList().get(table.getSelectedRow());
		// Only rows created through the "Расчет топлива" menu entry (record type 1) open the fuel
		// dialog; other rows are ignored.
		if (currentDopInfo.getRecordType() == 1) {
			Fuel f = FuelDialog.getFuelDialog(this, title,
					currentDopInfo.getFuel());
			setFuel(currentDopInfo, f);
			calc();
			table.revalidate();
			table.repaint();
		}

	}	
	
	/**
	 * A null Fuel leaves the record unchanged. Otherwise name, mass and volume are saved before
	 * setFuel and written back after it, so only the fuel's computed consumption below replaces
	 * entered values.
	 */
	private void setFuel(DopInfo info, Fuel fuel) {
		if (fuel != null) {
			String oldName = info.getName();
			double oldM = info.getMD();
			double oldV = info.getVD();
			info.setFuel(fuel);
			info.setM(oldM);
			info.setV(oldV);
			info.setDopName(fuel.getName());
			// In mass mode FCI becomes the mass when kei is 0. In the other modes kei 1 stores FCI
			// × 1000 as volume (2.5 becomes 2500), and kei 4 stores FCI unchanged.
			if (getTransport().getPrType() == 0) {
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
		// A new menu is built on every call. Each entry gets an index: the classifier-fuel entry
		// passes it to addTableRec as the record type, openEditDialog acts on type 1, and type 2
		// rows are fully editable in the table.
		JPopupMenu addMenu = new JPopupMenu();
		addMenu.add(getAddTabAction(0));
		addMenu.add(getAddFuelAction(1));
		addMenu.add(getAddManualAction(2));
		return addMenu;
	}


	
	protected Action getAddFuelAction(int index) {
		MethodicsBaseAction addTabAction = new MethodicsBaseAction("tableFuel",
				index) {

			private static final long serialVersionUID = 1L;

			// A null pick, for example a cancelled choice, adds nothing.
			public void actionPerformed(ActionEvent e) {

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
		return selectClassifierObject(getTransportFuelClassifierView(
				getTransport().getTransportType()));
	}
	


	public ClassifierViewPane getTransportFuelClassifierView( int index) {
		Classifiers.getTransportFuelData();
		// the USE field is a bit mask of the transport types a fuel applies to
		int filter = 0x00000001 << index;
		Map<Integer, Map<String, Object>> data = new HashMap<Integer, Map<String,Object>>();
		for( Integer ind: Classifiers.getTransportFuelData().keySet()) {
			Map<String, Object> record = Classifiers.getTransportFuelData().get(ind);
			// A USE value that is not a decimal integer makes parseInt throw
			// NumberFormatException, and no view is built.
			int val = Integer.parseInt(record.get("USE").toString());
			if (( val&filter) != 0) {
				data.put(ind, record);
			} 
		}
		return new ClassifierViewPane(Classifiers.getClassifierTransportFuel(), data);
	}
	
	
	@Override
	protected void addTableRec(int index, Object item) {
		// The record type comes from the menu index; a null item still adds an empty record with
		// only that type set.
		DopInfo dopInfo = new DopInfo();
		dopInfo.setRecordType(index);
		if (item != null) {
			dopInfo.setP(getTransport().getTransportType());
			// Gives the new fuel the key that getPartIndex and formCalcPage later use to find its
			// part and hour lists.
			dopInfo.setNum(getTransport().getMaxPartIndex());
			if (item instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) item;
				dopInfo.setDopName((String) map.get("NAME"));
				// Water takes the EF2 column and every other type takes EF1; each value must be
				// stored as a Double, or the cast throws.
				if ( getTransport().getTransportType() == 2) {
					dopInfo.setEF(((Double) map.get("EF2")).doubleValue());
				} else {
					dopInfo.setEF(((Double) map.get("EF1")).doubleValue());
				}
				double val = 0.0;
				// CF_TCE defaults apply only to water: 1.45 for names containing "дизель", 1.43
				// for "мазут" (the later check wins if both match), otherwise 0. The manual flag
				// is reset before the value is set.
				dopInfo.resetManualT1();
				if ( getTransport().getTransportType() == 2 && val == 0.0) {
					if ( dopInfo.getDopName().toLowerCase().contains("дизель")) {
						val = 1.45;
					}
					if ( dopInfo.getDopName().toLowerCase().contains("мазут")) {
						val = 1.43;
					}
				}
				dopInfo.setT1(val);
				val = 0.0;
				dopInfo.resetManualT2();
				// CF_NCV defaults to 0.0293 for water and 0 for the other types.
				if ( getTransport().getTransportType() == 2 && val == 0.0) {
					val = 0.0293;
				}
				dopInfo.setT2(val);
				dopInfo.setRho(((Double) map.get("RHO")).doubleValue());
			}
			// Any non-null item sets the classifier flag, but only a Map item supplies name, EF,
			// factors and density.
			dopInfo.setClassifierData(true);
		}
		getTransport().addFuelItem(dopInfo);
		calc();
		getCalcTransportTable().revalidate();
		getCalcTransportTable().repaint();
	}
	

	@Override
	public void calc() {
		super.calc();
		// In volume and hour modes the fuel masses come from the part or hour rows, so the fuel
		// table must repaint to show the new values.
		if (getTransport().getPrType() > 0) {
			getCalcTransportTable().revalidate();
			getCalcTransportTable().repaint();
		}
		updateOutFields();
	}
	
	
	private void updateOutFields() {
		if (getTransport() != null) {
			getMassCO2Field().setText( getTransport().getECO2().toString());
			// With no fuel selected the FC field is cleared.
			getMassFCField().setText( getSelectFuel() != null ? "" + getSelectFuel().getM().toString() : null);
		}
	}
	



	@Override
	protected void updateFields() {
		calc();

		getAddPartAction().setEnabled(getSelectFuel() != null);
		updateInFields();
	}

	private void updateInFields() {
		if (getTransport() != null) {
			// Both indexes must lie within the combos' item counts; JComboBox throws
			// IllegalArgumentException otherwise.
			getTransportTypeBox().setSelectedIndex(getTransport().getTransportType());
			getProccessTypeBox().setSelectedIndex(getTransport().getPrType());
		} 
	}	
	
	private void resetCalcTableModel() {
		// Puts the shared model back on the table and reapplies its column widths.
		getCalcTransportTable().setModel(getCalcTransportTableModel());
		getCalcTransportTable().setColumnWidths(getCalcTransportTableModel().getColumnWidths());
	}
	
	private JTableExt getCalcTransportTable() {
		if (calcMassTable == null) {
			// The model must know the type before the table is created, so the titles, and the
			// columns hidden below, match it.
			getCalcTransportTableModel().setTType(getTransport().getTransportType());
			calcMassTable = createTable(getCalcTransportTableModel(), 44);
			// An empty title hides its column. Road and air hide columns 1, 4 and 5, rail hides 4
			// and 5, and water hides none.
			for ( int i = 0; i < getCalcTransportTableModel().getColumnTitles().length; i++) {
				if ( "".equals( getCalcTransportTableModel().getColumnTitles()[i])) {
					// calcMassTable is already assigned, so this nested getter call returns it
					// instead of building another table.
					getCalcTransportTable().setColumnVisible(i, false);
				}
			}
			getCalcTransportTable().addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double-click on a selected row opens the same fuel dialog as the toolbar
					// button.
					if (e.getClickCount() == 2
							&& getCalcTransportTableModel().getList().size() > 0
							&& getCalcTransportTable().getSelectedRow() >= 0) {

						openEditDialog();
					}
					
				}
			});
			
			getCalcTransportTable().getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							if (getCalcTransportTableModel().getList().size() > 0
									&& getCalcTransportTable().getSelectedRow() >= 0) {
								// Storing the row here is what moves the part and hour tables, the
								// FC field and the add action to the new fuel. getPartFuelTable
								// and getHourTable create their tables on first use, even if they
								// are not on screen.
								selectedFuel = getCalcTransportTableModel().getList()
										.get(getCalcTransportTable().getSelectedRow());
								updateFields();
								updateOutFields();
								getPartFuelTable().revalidate();
								getPartFuelTable().repaint();
								getHourTable().revalidate();
								getHourTable().repaint();
								getShowEditDialogAction().setEnabled( selectedFuel.isClassifierData() && selectedFuel.getFuel() != null);
							} else {
								// No row is selected (a delete clears the selection): nothing to edit.
								getShowEditDialogAction().setEnabled(false);
							}
						}
					});
			
			// The combos offer the type's vehicle-type and category names; setValueAt converts the
			// chosen text back to an index.
			if ( Transport.getTransportTypes()[getTransport().getTransportType()].getTypes() != null) {
				JComboBox<String> combo = new JComboBox<String>(Transport.getTransportTypes()[getTransport().getTransportType()].getTypes());
				DefaultCellEditor  editor = new DefaultCellEditor(combo);
				calcMassTable.getColumnModel().getColumn(CalcMassTableModel.COLUMN_TRANSPORTTYPE).setCellEditor(editor);
			}
			
			if ( Transport.getTransportTypes()[getTransport().getTransportType()].getCategory() != null) {
				JComboBox<String> combo = new JComboBox<String>(Transport.getTransportTypes()[getTransport().getTransportType()].getCategory());
				DefaultCellEditor  editor = new DefaultCellEditor(combo);
				calcMassTable.getColumnModel().getColumn(CalcMassTableModel.COLUMN_CATEGORYTRANSPORT).setCellEditor(editor);
			}
			
		}
		return calcMassTable;
	}

	private DopInfo getSelectFuel() {
		return selectedFuel;
	}
	
	private CalcMassTableModel getCalcTransportTableModel() {
		if (calcMassTableModel == null) {
			calcMassTableModel= new CalcMassTableModel();
		}
		return calcMassTableModel;
	}
	
	
	@Override
	protected Action getDelFuelAction() {
		if (delCalcAction == null) {
			delCalcAction = new MethodicsBaseAction("del_item") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The table row number is used directly as the fuel list index, which holds
					// because the table model reads that same list.
					int index = getCalcTransportTable().getSelectedRow();
					if (index >= 0) {
						DopInfo fuel = getTransport().getFuelList().get(index);
						if (JOptionPane.showConfirmDialog(TransportPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getTransport().removeFuelItem(fuel);
							calc();
							getCalcTransportTable().revalidate();
							// Same reselection as deleting a part: when the last row goes, the one
							// before it is selected; otherwise the selection is cleared.
							if (index >= getTransport().getFuelList().size()
									&& getTransport().getFuelList().size() > 0) {
								index--;
								getCalcTransportTable().getSelectionModel()
										.setSelectionInterval(index, index);
							} else {
								getCalcTransportTable().clearSelection();
							} 
							getCalcTransportTable().revalidate();
						}
					}
				}
			};
		}
		return delCalcAction;
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		List<PrintStr> result = new ArrayList<PrintStr>();
		int nStr = 1;
		int nStr1 = 1;
		int nStr2 = 1;
		ScaleDouble sumAll = new ScaleDouble(0.0, getTransport().getPrecision());
		reportTitle = "Расчет выбросов парниковых газов от ";
		
		// Groups fuels by ind1 and then ind2: vehicle type then category for rail, route (0
		// domestic, 1 international) then ship type for water, and route alone for road and air.
		Map<Integer, Map<Integer, List<DopInfo>>> fuels = new HashMap<Integer, Map<Integer,List<DopInfo>>>();
		for (DopInfo info : getTransport().getFuelList()) {
			Map<Integer, List<DopInfo>> ind1Map = fuels.get(info.getInd1());
			if (ind1Map == null) {
				ind1Map = new HashMap<Integer, List<DopInfo>>();
				fuels.put(info.getInd1(), ind1Map);
			}
			List<DopInfo> ind2List = ind1Map.get(info.getInd2());
			if( ind2List == null) {
				ind2List = new ArrayList<DopInfo>();
				ind1Map.put(info.getInd2(), ind2List);
			}
			ind2List.add(info);
			
		}
		switch (getTransport().getTransportType()) {
		case 0:
			reportTitle += " автомобильного транспорта ";
			int ri = 0;
			
			// Keys come in HashMap order, which Java does not define; section numbers count up in
			// that order, not by type index.
			for( Integer key : fuels.keySet()) {
				int ind1 = key.intValue();
				String rIndex = "" + (++ri);
				String fIndex = rIndex;
				String partTitle = Transport.getTransportTypes()[0].getTypes()[ind1];
				nStr = 1;
				ScaleDouble sum = new ScaleDouble(0.0, getTransport().getPrecision());
				Map<Integer, List<DopInfo>> map = fuels.get(ind1);
				if ( map != null && map.size() > 0) {
					result.add( new PrintStr( rIndex, "Тип транспортных средств: " + partTitle, " ", " ", ""));
					// Road ignores ind2, whose column is hidden, and lists every fuel of the
					// vehicle type together.
					List<DopInfo> records = new ArrayList<DopInfo>();
					for (List<DopInfo> list : map.values()) {
						records.addAll(list);
					}
					for (DopInfo info : records) {

						result.add( new PrintStr( rIndex + "." + nStr, "Расход топлива " + info.getDopName(), 
								"F\u0421<sub>" + fIndex + "," + nStr +",y</sub>", "т", "" + info.getM()));
						
						result.add( new PrintStr(rIndex + "." + nStr, "Коэффициент выброса CO<sub>2</sub> для " + info.getDopName(), 
								"EF<sub>" + nStr +"</sub>", "т CO<sub>2</sub>/т", "" + info.getEF()));
						result.add( new PrintStr("" + rIndex + "." + nStr, "Выброса CO<sub>2</sub> ", "", "т CO<sub>2</sub>", "" + info.getE()));					
						nStr++;
						sum = sum.add(info.getE());
					}
					result.add( new PrintStr(rIndex, "Суммарный выброс CO<sub>2</sub> по типу транспортных средств: " + partTitle, 
							"", "т CO<sub>2</sub>", "" + sum));
					sumAll = sumAll.add(sum);
				}
			}
			result.add( new PrintStr("", "Суммарный выброс CO<sub>2</sub> ", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", "" + sumAll));
			break;
		case 1:
			reportTitle += " железнодорожного транспорта ";
			ri = 0;
			
			for( Integer key : fuels.keySet()) {
				int ind1 = key.intValue();
				String rIndex = "" + (++ri);
				String fIndex = rIndex;
				String partTitle = Transport.getTransportTypes()[1].getTypes()[ind1];
				nStr = 1;
				ScaleDouble sum = new ScaleDouble(0.0, getTransport().getPrecision());
				Map<Integer, List<DopInfo>> map = fuels.get(ind1);
				if ( map != null && map.size() > 0) {
					result.add( new PrintStr( rIndex, "Категория (тип) транспортных средств: " + partTitle, " ", " ", ""));
					// Rail numbers rows on three levels: category, traffic kind, then fuel (1.2.3
					// is the third fuel of the second traffic kind).
					for( Integer key1: map.keySet()) {
						int i = key1.intValue();
						ScaleDouble sum1 = new ScaleDouble(0.0, getTransport().getPrecision());
						List<DopInfo> records = map.get(i);
						String partTitle1 = Transport.getTransportTypes()[1].getCategory()[i];
						result.add( new PrintStr( "" + rIndex + "." + nStr, "Вид движения : " + partTitle1, " ", " ", ""));
						nStr1 = 1;
						for (DopInfo info : records) {

							result.add( new PrintStr( "" + rIndex + "." + nStr + "." + nStr1, "Расход топлива " + info.getDopName(), 
									"F\u0421<sub>" + fIndex + "," + nStr +"," +  nStr1 + ",y</sub>", "т", "" + info.getM()));
							
							result.add( new PrintStr("" + rIndex + "." + nStr + "." + nStr1, "Коэффициент выброса CO<sub>2</sub> для " + info.getDopName(), 
									"EF<sub>" + nStr + "," +  nStr1 + "</sub>", "т CO<sub>2</sub>/т", "" + info.getEF()));
							result.add( new PrintStr("" + rIndex + "." + nStr + "." + nStr1, "Выброса CO<sub>2</sub> ", "", "т CO<sub>2</sub>", "" + info.getE()));					
							nStr1++;
							sum1 = sum1.add(info.getE());
						}
						result.add( new PrintStr("" + rIndex + "." + nStr, "Суммарный выброс CO<sub>2</sub> по виду движения " + partTitle1, 
								"", "т CO<sub>2</sub>", "" + sum1));
						nStr++;
						sum = sum.add(sum1);
					}
					result.add( new PrintStr(rIndex, "Суммарный выброс CO<sub>2</sub> по категории транспортных средств " + partTitle, 
							"", "т CO<sub>2</sub>", "" + sum));
					sumAll = sumAll.add(sum);
				}
			}
			result.add( new PrintStr("", "Суммарный выброс CO<sub>2</sub> ", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", "" + sumAll));
			break;
		case 2:
			reportTitle += " водного транспорта ";
			
			for( int ind1 = 0; ind1 <= 1; ind1++) {
				String rIndex;
				String partTitle;
				String resultTitle; 
				String fIndex;
				if ( ind1 == 0) {
					rIndex = "I";
					partTitle = "Внутренние рейсы ";
					resultTitle = "внутренним рейсам ";
					fIndex = "DOM";
				} else {
					rIndex = "II";
					partTitle = "Международные рейсы";
					resultTitle = "международным рейсам ";
					fIndex = "INT";
				}
				nStr = 1;
				ScaleDouble sum = new ScaleDouble(0.0, getTransport().getPrecision());
				Map<Integer, List<DopInfo>> map = fuels.get(ind1);
				if ( map != null && map.size() > 0) {
					result.add( new PrintStr( rIndex, partTitle, " ", " ", ""));
					for( Integer key: map.keySet()) {
						int i = key.intValue();
						ScaleDouble sum1 = new ScaleDouble(0.0, getTransport().getPrecision());
						List<DopInfo> records = map.get(i);
						String partTitle1 = Transport.getTransportTypes()[2].getCategory()[i];
						result.add( new PrintStr( "" + rIndex + "." + nStr, "Суда типа " + partTitle1, " ", " ", ""));
						nStr1 = 1;
						for (DopInfo info : records) {

							result.add( new PrintStr( "" + rIndex + "." + nStr + "." + nStr1, "Расход топлива " + info.getDopName(), 
									"F\u0421<sub>" + fIndex + "," + nStr +"," +  nStr1 + ",y</sub>", "т", "" + info.getM()));
							
							// Water rows also print the CF_TCE and CF_NCV factors that its formula
							// multiplies.
							result.add( new PrintStr( "" + rIndex + "." + nStr + "." + nStr1, "Коэффициент пересчета в тонны условного топлива в угольном эквиваленте", 
									"\u0421F<sub>TCE," + nStr1 +"</sub>", "т.у.т/т", "" + info.getT1()));
							result.add( new PrintStr("" + rIndex + "." + nStr + "." + nStr1, "Коэффициент пересчета в теплотворную способность топлива ", 
									"\u0421F<sub>NCV," + nStr1 + "</sub>", "ТДж/т.у.т", "" + info.getT2()));
							result.add( new PrintStr("" + rIndex + "." + nStr + "." + nStr1, "Коэффициент выброса CO<sub>2</sub> для " + info.getDopName(), 
									"EF<sub>" + nStr +"," +  nStr1 + "</sub>", "т CO<sub>2</sub>/т", "" + info.getEF()));
							result.add( new PrintStr("" + rIndex + "." + nStr + "." + nStr1, "Выброса CO<sub>2</sub> ", "", "т CO<sub>2</sub>", "" + info.getE()));					
							nStr1++;
							sum1 = sum1.add(info.getE());
						}
						result.add( new PrintStr( "" + rIndex + "." + nStr, "Суммарный выброс CO<sub>2</sub> по судам типа " + partTitle1, 
								"", "т CO<sub>2</sub>", "" + sum1));
						nStr++;
						sum = sum.add(sum1);
					}
					result.add( new PrintStr(rIndex, "Суммарный выброс CO<sub>2</sub> по " + resultTitle, 
							"", "т CO<sub>2</sub>", "" + sum));
					sumAll = sumAll.add(sum);
				}
			}
			result.add( new PrintStr("", "Суммарный выброс CO<sub>2</sub> ", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", "" + sumAll));
			break;
		case 3:
			reportTitle += " воздушного транспорта ";
			switch ( getTransport().getPrType()) {
			case 0:
				reportTitle += " по данным о учете топлива в массовых единицах";	
				break;
			case 1:
				reportTitle += " по данным о учете топлива в объемных единицах";	
				break;
			case 2:
				reportTitle += " по данным о среднем расходе топлива и налете часов";	
				break;
			}
			for( int ind1 = 0; ind1 <= 1; ind1++) {
				String rIndex;
				String partTitle;
				String resultTitle; 
				String fIndex;
				if ( ind1 == 0) {
					rIndex = "I";
					partTitle = "Внутренние рейсы ";
					resultTitle = "внутренним рейсам ";
					fIndex = "DOM";
				} else {
					rIndex = "II";
					partTitle = "Международные рейсы";
					resultTitle = "международным рейсам ";
					fIndex = "INT";
				}
				nStr = 1;
				ScaleDouble sum = new ScaleDouble(0.0, getTransport().getPrecision());
				Map<Integer, List<DopInfo>> map = fuels.get(ind1);
				if ( map != null && map.size() > 0) {
					result.add( new PrintStr( rIndex, partTitle, " ", " ", ""));
					List<DopInfo> records = new ArrayList<DopInfo>();
					for (List<DopInfo> list : map.values()) {
						records.addAll(list);
					}
					for (DopInfo info : records) {
						result.add(new PrintStr(rIndex + "." + nStr,
								"Используемое топливо " + info.getDopName(), " ", " ", ""));
						nStr1 = 1;
						// Mass mode (0) lists no sub-rows; volume mode lists parts and hour mode
						// lists flight-hour records.
						switch( getTransport().getPrType()){
						case 1:
							result.add(new PrintStr("",
									"Партии топлива", " ",
									" ", ""));
							// The key is the fuel num, as getPartIndex gives in volume mode.
							for (DopInfo infoP : getTransport().getPartList(
									info.getNum())) {
								result.add(new PrintStr("" + rIndex + "."
										+ nStr + "." + nStr1,"Объем топлива в партии " + infoP.getNum(),
										"FC'<sub>" + nStr2 + "," + nStr1 + ",y</sub>", "м<sup>3</sup>",
										"" + infoP.getV()));

								result.add(new PrintStr("" + rIndex + "."
										+ nStr + "." + nStr1,
										"Плотность топлива " + infoP.getName(),
										"&rho;<sub>" + nStr2 + "," + nStr1 + ",y</sub>", "т/м<sup>3</sup>",
										"" + infoP.getRho()));
								// Each part's mass is volume × density / 1000, so 2000 × 0.8 gives
								// 1.6.
								result.add(new PrintStr("" + rIndex + "."
										+ nStr + "." + nStr1, "Расход топлива",
										"F\u0421<sub>" + fIndex + "," + nStr1 + ",y</sub>", "т", ""
												+ infoP.getV().mul(infoP.getRho()).div(1000)));
								nStr1++;

							}
							break;
						case 2:
							result.add(new PrintStr("",
									"Информация о часах налета и среднем расходе топлива"
									, " ",
									" ", ""));
							// The key is num + 100, as getPartIndex gives in hour mode.
							for (DopInfo infoP : getTransport().getPartList(
									info.getNum() + 100)) {
								result.add(new PrintStr("" + rIndex + "."
										+ nStr + "." + nStr1, "Налет для " + infoP.getName(),
										"FT<sub>" + fIndex + "," + nStr1 + ",y</sub>", "самолето-часов", ""
												+ infoP.getV()));
								result.add(new PrintStr("" + rIndex + "."
										+ nStr + "." + nStr1, "Средний расход топлива",
										"FR<sub>" + fIndex + "," + nStr1 + ",y</sub>", "т/ч", ""
												+ infoP.getRho()));

								// Flight hours times average rate, so 120 × 2.5 gives 300.
								result.add(new PrintStr("" + rIndex + "."
										+ nStr + "." + nStr1, "Расход топлива",
										"F\u0421<sub>" + fIndex + "," + nStr1 + ",y</sub>", "т", ""
												+ infoP.getV().mul(infoP.getRho())));
								nStr1++;

							}
							break;
						}

						result.add(new PrintStr("" + rIndex + "." + nStr,
								"Суммарный расход топлива " + info.getName(),
								"F\u0421<sub>" + fIndex + "," + nStr + ",y</sub>", "т", ""
										+ info.getM()));

						result.add(new PrintStr("" + rIndex + "." + nStr,
								"Коэффициент выброса CO<sub>2</sub> для "
										+ info.getDopName(),
								"EF<sub>" + nStr + "</sub>", "т CO<sub>2</sub>/т", ""
										+ info.getEF()));

						nStr++;
						// The fuel's emission goes only into the route subtotal; this section
						// prints no separate emission row for it.
						sum = sum.add(info.getE());
					}
					result.add( new PrintStr( rIndex, "Суммарный выброс CO<sub>2</sub> по " + resultTitle, 
							"E<sub>CO2,y</sub>", "т CO<sub>2</sub>", "" + sum));
					sumAll = sumAll.add(sum);
				}
			}
			result.add( new PrintStr("", "Суммарный выброс CO<sub>2</sub> ", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", "" + sumAll));
			
			break;
		}


		return result;
	}

	

	/**
	 * Fuel-table model whose rows are the model's fuel list itself, so every edit changes the
	 * Transport directly.
	 */
	private class CalcMassTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_TRANSPORTTYPE = 0;
		private static final int COLUMN_CATEGORYTRANSPORT = 1; 
		private static final int COLUMN_FUELTYPE = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_TCF = 4;
		private static final int COLUMN_NCV = 5;
		private static final int COLUMN_EF = 6;
		private static final int COLUMNS_COUNT = 7;


		/**
		 * One title row per transport type, chosen by ttype; an empty title hides that column in
		 * getCalcTransportTable.
		 */
		private String[][] columnTitles = {
				{"<html>Тип транспортного средства (b)</html>",
				"",	"<html>Вид топлива (j)</html>",
				"<html>Расход топлива,<br> т (FC<sub>j,b,y</sub>)</html>", 
				"",
				"",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>y,b</sub>) </html>"},
				{"<html>Категория(тип) транспортных средств (b)</html>", 
				"<html>Вид движения</html>", 
				"<html>Вид топлива (j)</html>",
				"<html>Расход топлива,<br> т (FC<sub>j,b,y</sub>)</html>", 
				"",
				"",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>j,b</sub>) </html>"},
				{"<html>Вид маршрутов </html>", 
				"<html>Тип судна(b)<html>", 
				"<html>Вид топлива</html>",
				"<html>Расход топлива,<br> т (FC<sub>DOM/INT,j,b,y</sub>)</html>",
				"<html>Коэфф. пересчета в т.у.т <br>т.у.т./т (CF<sub>TCE,j</sub>)</html>",
				"<html>Коэфф. пересчета в теплотвор.способность, ТДЖ/т.у.т (CF<sub>NCV,j</sub>)</html>",
				"<html>Коэффициент выброса,<br> кг/ТДж (EF<sub>j,b</sub>) </html>"},
				{"<html>Вид маршрутов</html>", 
				"", 
				"<html>Вид топлива</html>",
				"<html>Расход топлива,<br> т (FC<sub>DOM/INT,j,y</sub>)</html>",
				"",
				"",
				"<html>Коэффициент выброса,<br> т CO2/т (EF<sub>j</sub>) </html>"}
		};

		private int ttype = 0;
		
		@Override
		public List<DopInfo> getList() {
			return getTransport().getFuelList();
		}

		private final int[] COLUMN_WIDTHS = { -1, -1, -1, 150, -1, -1, 150 };

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		
		/**
		 * Set only by setTType; getValueAt and setValueAt read it, so setTType must run before the
		 * table asks for values.
		 */
		private Transport.TransportType type;
		
		public void setTType(int val) {
			ttype = val;
			type = Transport.getTransportTypes()[ttype];
		}

		@Override
		public String[] getColumnTips() {
			return columnTitles[ttype];
		}
		
		public String[] getColumnTitles() {
			return columnTitles[ttype];
		}
		
		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// Rows past the list's end, or null entries, show as empty cells.
			if (list != null && list.size() > rowIndex) {
				DopInfo item = getList().get(rowIndex);

				if (item == null) {
					return null;
				}
				switch (columnIndex) {
				case COLUMN_TRANSPORTTYPE:
					return type.getTypes()[item.getInd1()];
				case COLUMN_CATEGORYTRANSPORT:
					return type.getCategory()[item.getInd2()];
				case COLUMN_FUELTYPE:
					String result = item.getDopName();
					// Classifier rows show "(расчет)" once the fuel dialog has given them a Fuel,
					// and "(справ.)" before that; a row named N with no Fuel shows "N(справ.)".
					if ( item.isClassifierData()) {
						if ( item.getFuel() != null) {
							result += "(расчет)";
						} else {
							result += "(справ.)";
						}
					}
					return result; 
				case COLUMN_VOL:
					return item.getM();
				case COLUMN_TCF:
					return item.getT1();
				case COLUMN_NCV:
					return item.getT2();
				case COLUMN_EF:
					return item.getEF();
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_TRANSPORTTYPE:
			case COLUMN_CATEGORYTRANSPORT:
			case COLUMN_FUELTYPE:
				return String.class;
			case COLUMN_VOL:
			case COLUMN_TCF:
			case COLUMN_NCV:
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
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo.getRecordType() == 2) {
				return true;
			}
			if ( columnIndex < COLUMN_FUELTYPE) {
				return true;
			}
			if ( columnIndex == COLUMN_FUELTYPE) {
				return false;
			}
			if ( columnIndex == COLUMN_VOL) {
				if( getTransport().getPrType() == 0) {
					return true;
				}
				return false;
			}
			if ( columnIndex == COLUMN_TCF) {
				return dopInfo.isManualT1();
			}
			if ( columnIndex == COLUMN_NCV) {
				return dopInfo.isManualT2();
			}
			return !dopInfo.isClassifierData();
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo item = getList().get(rowIndex);
			if (item != null) {
				switch (columnIndex) {
				case COLUMN_TRANSPORTTYPE:
					// Text with no matching name leaves ind1 as it was; the category case below
					// works the same way.
					for ( int i = 0; i < type.getTypes().length; i++) {
						if ( type.getTypes()[i].equals((String) aValue)) {
							item.setInd1(i);
							break;
						}
					}
					break;
				case COLUMN_CATEGORYTRANSPORT:
					for ( int i = 0; i < type.getCategory().length; i++) {
						if ( type.getCategory()[i].equals((String) aValue)) {
							item.setInd2(i);
							break;
						}
					}
					break;
				
				case COLUMN_FUELTYPE:
					item.setDopName((String) aValue);
					break;
				case COLUMN_VOL:
					// The Double casts expect the editors that getColumnClass selects for these
					// columns.
					item.setM(((Double) aValue).doubleValue());
					break;
				case COLUMN_TCF:
					item.setT1(((Double) aValue).doubleValue());
					break;
				case COLUMN_NCV:
					item.setT2(((Double) aValue).doubleValue());
					break;
				case COLUMN_EF:
					item.setEF(((Double) aValue).doubleValue());
					break;
				}
			}
			// Every edit marks the model dirty and recalculates, even when the row is null.
			getTransport().setDirty();
			calc();
		}

		
	}	
	
	
	
	

	/**
	 * Model for volume-mode parts of the selected fuel; values are read and written on the model's
	 * own part list.
	 */
	private class PartFuelTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_VOL = 1;
		private static final int COLUMN_RHO = 2;
		private static final int COLUMNS_COUNT = 3;

		/**
		 * Rows 1 and 2 are blank because rail and water never show this table, as getCalcMetPanel
		 * gives them only the fuel table.
		 */
		private String[][] COLUMN_TITLES = {
				{"<html>Номер<br>партии</html>",
				"<html>Расход топлива,<br>л (FC'<sub>j,b,y</sub>)</html>", 
				"<html>Плотность,<br> кг/л(&rho;<sub>j</sub>)</html>"},
				{"", "", ""},
				{"", "", ""},
				{
				"<html>Номер(k)</html>",
				"<html>Объем топлива,<br> м3 (FC'<sub>k,j,y</sub>)</html>", 
				"<html>Плотность,<br> т/м3(&rho;<sub>k,j,y</sub>)</html>"}
		};

		@Override
		public List<DopInfo> getList() {
			// Returns null while no fuel is selected, which getRowCount reports as zero rows.
			if (getSelectFuel() != null) {
				return getTransport().getPartList(getPartIndex());
			}
			return null;
		}

		private final int[] COLUMN_WIDTHS = { 90, 145, 145 };
		private int ttype;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		
		public void setTType(int val) {
			ttype = val;
		}

		@Override
		public String[] getColumnTips() {
			return COLUMN_TITLES[ttype];
		}
		
		public String[] getColumnTitles() {
			return COLUMN_TITLES[ttype];
		}
		
		@Override
		public int getRowCount() {
			if (getList() == null) {
				return 0;
			} else {
				return getList().size();
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo item = getList().get(rowIndex);

				if (item == null) {
					return null;
				}
				switch (columnIndex) {
				case COLUMN_NUM:
					return item.getNum();
				case COLUMN_VOL:
					return item.getVD();
				case COLUMN_RHO:
					return item.getRho();
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NUM:
				return Integer.class;
			case COLUMN_VOL:
			case COLUMN_RHO:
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
			// Every cell can be edited, part numbers included; nothing prevents duplicate numbers,
			// and the add action still continues from the highest one.
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo item = getList().get(rowIndex);
			if (item != null) {
				switch (columnIndex) {
				case COLUMN_NUM:
					item.setNum(((Integer) aValue).intValue());
					break;
				case COLUMN_VOL:
					item.setV(((Double) aValue).doubleValue());
					break;
				case COLUMN_RHO:
					item.setRho(((Double) aValue).doubleValue());
					break;
				}
			}
			getTransport().setDirty();
			// Recalculating here updates the selected fuel's mass, which the fuel table and the FC
			// field show.
			calc();
		}

		
	}
	
	

	/**
	 * Flight-hour model for air in prType 2. Each DopInfo stores the aircraft type in name, hours
	 * in V and the average rate in rho, the same fields formCalcPage multiplies.
	 */
	private class HoutTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VOL = 1;
		private static final int COLUMN_RHO = 2;
		private static final int COLUMNS_COUNT = 3;

		/**
		 * A single title row, since flight-hour input exists only for air.
		 */
		private String[] COLUMN_TITLES = {
				"<html>Тип воздушного судна (x)</html>",
				"<html>Налет,самолето-часов<br>(FT<sub>DOM/INT,j,x,y</sub>)</html>", 
				"<html>Средний расход,<br> т/ч(FR<sub>j,x,y</sub>)</html>"
		};

		@Override
		public List<DopInfo> getList() {
			// Reads the num + 100 list through getPartIndex; returns null without a selected fuel.
			if (getSelectFuel() != null) {
				return getTransport().getPartList(getPartIndex());
			}
			return null;
		}

		private final int[] COLUMN_WIDTHS = { 120, 150, 110 };
		private int ttype;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}
		
		public void setTType(int val) {
			ttype = val;
		}

		@Override
		public String[] getColumnTips() {
			return COLUMN_TITLES;
		}
		
		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}
		
		@Override
		public int getRowCount() {
			if (getList() == null) {
				return 0;
			} else {
				return getList().size();
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if (list != null && list.size() > rowIndex) {
				DopInfo dopInfo = getList().get(rowIndex);
				if (dopInfo == null) {
					return null;
				}
				switch (columnIndex) {
				case COLUMN_NAME:
					return dopInfo.getName();
				case COLUMN_VOL:
					return dopInfo.getV();
				case COLUMN_RHO:
					return dopInfo.getRho();
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return String.class;
			case COLUMN_VOL:
			case COLUMN_RHO:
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

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if (dopInfo != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					dopInfo.setName((String) aValue);
					break;
				case COLUMN_VOL:
					dopInfo.setV(((Double) aValue).doubleValue());
					break;
				case COLUMN_RHO:
					dopInfo.setRho(((Double) aValue).doubleValue());
					break;
				}
			}
			// Each edit marks the model dirty and recalculates, so the fuel's mass follows the
			// hours and rates.
			getTransport().setDirty();
			calc();
		}

		
	}


	@Override
	public void setCalcMode(int index) {
	}




}
