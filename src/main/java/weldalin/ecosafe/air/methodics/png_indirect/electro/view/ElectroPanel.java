/*
 * Builds the Swing input and result panel for CO2 emissions from consumed electricity, with two
 * variants picked in a combo box: regional (method 0) and market (method 1). All data lives in an
 * Electro methodics object. Table models and key listeners write into it, and most edits mark it
 * dirty and call calc(). calc() runs the inherited calculation, keeps the combo box in step with
 * Electro's method, and pushes results into read-only fields through updateFields. Each entry
 * table (supplying systems, contracts, unclaimed remainders) is paired with a fuel table whose
 * model shows the fuel list keyed by the selected entry's number. Tables, panels and actions are
 * cached in arrays indexed by those three codes, so rebuilding the layout on a method change
 * reuses them. Printing fills a report template chosen by the method.
 */
package weldalin.ecosafe.air.methodics.png_indirect.electro.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.png_indirect.electro.Electro;
import weldalin.ecosafe.air.methodics.png_indirect.electro.ElectroController;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
import and.swing.JFormulaLabel;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;


import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Works only when the inherited methodics is an Electro, since getElectro casts it; every model
 * and listener below reads and writes through that object.
 */
public class ElectroPanel extends PngTaskPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once and then emptied and refilled by getCalcMetPanel, so the instance handed to
	 * callers stays valid across method switches.
	 */
	private JPanel calcPanel;
	private JTextField eCField;
	private JComboBox<String> methodBox;
	/**
	 * Panel and table for the regional variant's own fuel list, keyed 0 in Electro; these are
	 * separate from the per-entry fuel tables kept in the tables array.
	 */
	private JPanel fuelTablePanel;
	private JTableExt fuelTable;
	private FuelTableModel fuelTableModel;
	private JSplitPane splitPane;
	private MethodicsBaseAction delFuelAction;
	private MethodicsBaseAction addFuelAction;
	private JTextField eGkField;
	private NumericField massCO2Field;
	private NumericField efCO2Field;
	private NumericField efRemindField;
	private NumericField efContractField;

	/**
	 * First index into tables: the entry list table or its paired fuel table.
	 */
	private static final int LIST = 0;
	private static final int FUEL = 1;

	/**
	 * Second index into tables, tableAction and splitPanel, and the index into tableCaption; the
	 * ListTableModel subclasses return the same values from getIndex.
	 */
	private static final int SYSTEM = 0;
	private static final int CONTRACT = 1;
	private static final int REMIND = 2;

	/**
	 * Filled lazily by getListTable and getFuelTable as tables[LIST or FUEL][SYSTEM, CONTRACT or
	 * REMIND].
	 */
	private JTable tables[][];
	private static String tableCaption[] = {
			"Энергосистемы, поставщики электрической энергии",
			"Договора с поставщиками электрической энергии",
			"Потребление незаявленных остатков электрической энергии" };

	/**
	 * First index into tableAction. The fuel-add slot holds the JMenuButton from getAddRecord,
	 * while the delete and list slots hold Action objects, so readers test with instanceof before
	 * casting.
	 */
	private static final int LIST_ADD_LISTENER = 0;
	private static final int LIST_DEL_LISTENER = 1;
	private static final int FUEL_ADD_LISTENER = 2;
	private static final int FUEL_DEL_LISTENER = 3;

	/**
	 * Allocated in getCalcMetPanel before any split panel is built. getFuelPanel and the action
	 * factories write into it, so they must not run before that method.
	 */
	private Object[][] tableAction;
	/**
	 * One cached panel per entry kind, so a method switch re-adds the same list and fuel pair
	 * instead of creating new tables and losing their selection.
	 */
	private JPanel[] splitPanel;
	private static final int NAME = 0;
	private static final int FORMUL = 1;
	private static final int FIELD = 2;
	private static final int DIM = 3;
	private JFormulaLabel eco2Label;
	/**
	 * True only while a key listener on the EC or EGk field runs calc(). updateFields then skips
	 * rewriting those two fields, so the text being typed is not replaced mid-edit.
	 */
	private boolean editingText;
	
	public ElectroPanel(CalcTaskView view) throws DaoException {
		super(view);

		setDividerLocation(300);
	}

	protected ElectroPanel() {
		initialize();
	}

	/**
	 * A null methodics gives null here, which getCalcMetPanel and the first branch of updateFields
	 * check for; a methodics of another type throws ClassCastException.
	 */
	private Electro getElectro() {
		return (Electro) getMethodics();
	}

	protected URL getHelpUrl() {
		return null;
	}

	/**
	 * Rebuilds the calculation area for the current method by refilling the same panel. Rows are
	 * added top to bottom by bumping c.gridy, so the call order is the visual order. fill and
	 * weighty set by one helper carry into later rows because the constraints object is shared.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		// Removing the children, rather than replacing the panel, keeps callers' references valid.
		// The cached split panels are removed here and re-added below.
		if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		if (tables == null) {
			// Allocated before the add helpers run, because getFuelPanel, getListPanel and the
			// table getters store into these arrays.
			tables = new JTable[2][4];
		}
		if (tableAction == null) {
			tableAction = new Object[4][4];
		}
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };

		GridBagConstraints c = getNewBag(0, 0);

		if (getElectro() != null) {
			addMethod(c);
			// Method 0 (first combo item, regional): the EC and EGk inputs, the own fuel table,
			// the supplying systems pair, the regional coefficient row with its clickable formula,
			// and the emissions row.
			if (getElectro().getMethod() == 0) {
				c.gridy++;
				addEC(c);
				c.gridy++;
				addEGk(c);
				c.gridy++;
				c.weighty = 0.5;
				addFuelTablePanel(c);
				c.gridy++;
				addSplitTablePanel(SYSTEM, c);
				c.gridy++;
				addStr(calcPanel,
						"Региональный коэффициент выбросов CO<sub>2</sub>",
						getECO2RemPanel(), getEFCO2Field(),
						"кгCO2/МВт*ч", c);
				c.gridy++;
				addStr(calcPanel, "Выбросы CO<sub>2</sub>",
						"E^{рег}_{CO_2,элек,k,y}=EC_{k,y}*EF^{рег}_{CO_2,элек,k,y}*10^{-3}",
						getMassCO2Field(), "т CO2", c);
			} else {
				// Any other method (market): the contracts pair, the remainders pair, and an
				// emissions formula that sums over both lists.
				c.gridy++;
				addSplitTablePanel(CONTRACT, c);
				c.gridy++;
				addSplitTablePanel(REMIND, c);
				c.gridy++;
				addStr(calcPanel, "Выбросы CO<sub>2</sub>",
						"E^{рн}_{CO_2,контракт,y}=\\sum_{f=1}^n\\bigg(EC_{контракт-f,y}*EF^{рн}_{CO_2,контракт-f,y}*10^{-3}\\bigg)+\\\\\\sum_{k=1}^m\\bigg(EC_{остат-k,y}*EF^{рн}_{CO_2,остат-k,y}*10^{-3}\\bigg)",
						getMassCO2Field(), "т CO2", c);
			}
		}
		// A blank label with weighty 1.0 takes the leftover height, so the rows above stay packed
		// at the top.
		c.gridy++;
		c.weighty = 1.0;
		calcPanel.add(new JLabel(" "), c);

		// Needed because children changed on a panel that may already be showing.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}

	/**
	 * Created lazily. Hovering turns the formula blue and leaving turns it black, marking it as
	 * clickable; a click opens openRemPopupWindow with the formula actually used.
	 */
	private JFormulaLabel getECO2RemPanel() {
		if(eco2Label==null){
			eco2Label = new JFormulaLabel(
					"EF^{рег}_{CO_2,элек,k,y}=\\frac{FC_{j,k,y}*EF_{CO_2,j,y}+\\sum l\\bigg(\\frac{FC_{j,l,y}*EF_{CO2,j,y}*ES_{l,k,y}}{EG_{l,y}}\\bigg)}{EG_{k,y}+ES_{l,k,y}}",
					getFormulaSize());
			eco2Label.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					openRemPopupWindow();
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
					eco2Label.setForeground(Color.blue);
					eco2Label.repaint();
				}

				public void mouseExited(MouseEvent e) {
					eco2Label.setForeground(Color.black);
					eco2Label.repaint();
				}

			});
		}
		return eco2Label;
	}
	/**
	 * Each click opens a new dialog at the mouse pointer, 500 by 200 pixels, with a note above.
	 * The formula below sums FC*EF over j in the numerator and ES over l in the denominator,
	 * unlike the label's formula.
	 */
	protected void openRemPopupWindow(){
		JDialog jd = new JDialog(); 
		jd.setLayout(new BorderLayout());
		Point pos = MouseInfo.getPointerInfo().getLocation();
		jd.setBounds(pos.x, pos.y, 500, 200);
		JLabel jLabel = new JLabel("<html>Из-за явного отсутствия некоторых математических элементов в исходной формуле"
				+ " <br>для расчета регионального коэффициента применяется следующая формула:</html> ");
		jd.add(jLabel, BorderLayout.NORTH);
		JFormulaLabel formula = new JFormulaLabel(
				"EF^{рег}_{CO_2,элек,k,y}=\\frac{\\sum j{(FC_{j,k,y}*EF_{CO_2,j,y})}+\\sum l\\bigg(\\frac{FC_{j,l,y}*EF_{CO2,j,y}*ES_{l,k,y}}{EG_{l,y}}\\bigg)}{EG_{k,y}+\\sum l{(ES_{l,k,y})}}",
				getFormulaSize());
		jd.add(formula, BorderLayout.CENTER);
		jd.setVisible(true);
	}
	
	/**
	 * Each rebuild makes a new JScrollPane around the same cached panel. It spans 5 columns with
	 * half the vertical weight, shared with the other weighted rows.
	 */
	private void addSplitTablePanel(int index, GridBagConstraints c) {
		JPanel panel = getSplitTablePanel(index);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 5;
		c.weighty = 0.5;
		calcPanel.add(new JScrollPane(panel), c);
	}

	/**
	 * The entry list sits on the west and its fuel panel in the center; both are built only on the
	 * first request for this index.
	 */
	private JPanel getSplitTablePanel(int index) {
		if (splitPanel == null) {
			splitPanel = new JPanel[4];
		}
		if (splitPanel[index] == null) {
			splitPanel[index] = new JPanel(new BorderLayout());
			splitPanel[index].add(getListPanel(index), BorderLayout.WEST);
			splitPanel[index].add(getFuelPanel(index), BorderLayout.CENTER);
		}
		return splitPanel[index];
	}

	/**
	 * Builds the fuel side of a split panel: a toolbar with add and delete, the fuel table, and at
	 * the bottom a read-only coefficient row for CONTRACT or REMIND. SYSTEM gets an empty bottom
	 * panel.
	 */
	private JPanel getFuelPanel(int index) {
		JToolBar dopInfoToolBar = new JToolBar();
		// The add control starts disabled; ListSelectListener and updateMetod enable it once an
		// entry that permits fuel rows is selected or edited.
		tableAction[FUEL_ADD_LISTENER][index] = getAddRecord(index);
		((JMenuButton) tableAction[FUEL_ADD_LISTENER][index]).setEnabled(false);
		dopInfoToolBar.add((JMenuButton) tableAction[FUEL_ADD_LISTENER][index]);
		dopInfoToolBar.add(getToolButton(getFuelDelAction(index), "Удаление"));

		JPanel fuelPanel = createTablePanel(
				"Используемое топливо",
				250,
				dopInfoToolBar,
				new JScrollPane(getFuelTable(index)));
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };
		JPanel panel = new JPanel(gridBagLayout);

		GridBagConstraints c = getNewBag(0, 0);

		switch (index) {
		case CONTRACT:
			addStr(panel,
					"Рыночный коэфф.<br>косвенных выбросов<br> CO<sub>2</sub>",
					"EF^{рн}_{CO_2,контракт-f,y}=\\frac{\\sum j\\bigg(FC_{j,f,y}*EF_{CO_2,j,y}\\bigg)}{EG_{f,y}}",
					getEFContractField(),
					"<html><u>кг CO2</u><br>МВт·ч</html>", c);
			break;
		case REMIND:
			addStr(panel,
					"Рыночный коэфф.<br>косвенных выбросов<br> CO<sub>2</sub>",
					"EF^{рн}_{CO_2,остат-k,y}=\\frac{\\sum g,j\\bigg(\\frac{FC_{g,j,k,y}*EF_{CO_2,j,y}*ES_{g,k,y}}{EG_{g,y}}\\bigg)}{\\sum g\\bigg(ES_{g,k,y}\\bigg)",
					getEFRemindField(),
					"<html><u>кг CO2</u><br>МВт·ч</html>", c);
			break;
		}
		fuelPanel.add(panel, BorderLayout.SOUTH);

		return fuelPanel;
	}

	/**
	 * The index travels inside MethodicsBaseAction, so getIndex() in actionPerformed picks the
	 * matching fuel table. The action is stored in tableAction and starts disabled until a fuel
	 * row is selected.
	 */
	private Action getFuelDelAction(final int index) {
		tableAction[FUEL_DEL_LISTENER][index] = new MethodicsBaseAction(
				"del_item", index) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				JTable fuelTable = getFuelTable(getIndex());
				FuelTableModel tm = (FuelTableModel) fuelTable.getModel();
				// This local shadows the method parameter and holds the selected row, not the
				// entry kind.
				int index = fuelTable.getSelectedRow();
				if (index >= 0) {
					Fuel fuel = tm.getFuelList().get(index);
					if (JOptionPane.showConfirmDialog(ElectroPanel.this,
							"Удалить запись ?", "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// Removes by object and recalculates before adjusting the selection, so
						// the totals no longer include the deleted fuel.
						tm.getFuelList().remove(fuel);
						calc();
						fuelTable.revalidate();
						// Only deleting the last row keeps a selection. Example: with 3 rows,
						// deleting row 2 leaves 2 rows and selects row 1. Deleting row 0 clears
						// the selection, and so does deleting the only row.
						if (index >= tm.getFuelList().size()
								&& tm.getFuelList().size() > 0) {
							fuelTable.getSelectionModel().setSelectionInterval(
									--index, index);
						} else {
							fuelTable.clearSelection();
						}
						fuelTable.revalidate();
					}
				}
			}

		};
		((Action) tableAction[FUEL_DEL_LISTENER][index]).setEnabled(false);
		return (Action) tableAction[FUEL_DEL_LISTENER][index];
	}

	/**
	 * The model starts with key -1, meaning no entry is selected. ListSelectListener later sets
	 * the selected entry's number, and the table shows that entry's fuels.
	 */
	private JTable getFuelTable(final int index) {

		if (tables[FUEL][index] == null) {
			tables[FUEL][index] = createTable(new FuelTableModel(-1), 40);
			tables[FUEL][index].getSelectionModel().addListSelectionListener(
					new FuelSelectListener(index));
			tables[FUEL][index].setColumnSelectionAllowed(true);
		}
		return tables[FUEL][index];
	}

	/**
	 * Enables the fuel delete action whenever a row is selected and refreshes the result fields.
	 * Unlike ListSelectListener it does not skip adjusting events or check the contract rule.
	 */
	class FuelSelectListener implements ListSelectionListener {
		private int index;

		public FuelSelectListener(int index) {
			this.index = index;
		}

		public void valueChanged(ListSelectionEvent e) {
			JTable table = getFuelTable(index);
			FuelTableModel tm = (FuelTableModel) table.getModel();
			((Action) tableAction[FUEL_DEL_LISTENER][index]).setEnabled(table
					.getSelectedRow() > -1);
			updateFields();
		}
	}

	/**
	 * Left half of a split panel: caption from tableCaption[index], and add ("Ввод") and delete
	 * buttons for entries of that kind. A fixed preferred size of 460 by 200 keeps the west region
	 * from collapsing.
	 */
	private JPanel getListPanel(final int index) {
		JToolBar dopInfoToolBar = new JToolBar();
		dopInfoToolBar
				.add(getToolButton(getListAddAction(index), "Ввод"));
		dopInfoToolBar.add(getToolButton(getListDelAction(index), "Удаление"));

		JPanel panel = createTablePanel(tableCaption[index], 300,
				dopInfoToolBar, new JScrollPane(getListTable(index) ));
		panel.setPreferredSize(new Dimension(460, 200));
		return panel;
	}

	private JTable getListTable(final int index) {
		if (tables[LIST][index] == null) {
			tables[LIST][index] = createTable(getListTableModel(index), 63);
			// Contract rows choose their coefficient source in column 2 from the Electro.Metod
			// values. ContractListTableModel stores the pick as its ordinal in P.
			if (index == CONTRACT) {
				JComboBox<Electro.Metod> combo = new JComboBox<Electro.Metod>(Electro.Metod.values());

				DefaultCellEditor editor = new DefaultCellEditor(combo);
				tables[LIST][index].getColumnModel().getColumn(2)
						.setCellEditor(editor);
			}

			tables[LIST][index].getSelectionModel().addListSelectionListener(
					new ListSelectListener(index));
			tables[LIST][index].setColumnSelectionAllowed(true);
		}
		return tables[LIST][index];
	}

	class ListSelectListener implements ListSelectionListener {
		private int index;

		public ListSelectListener(int index) {
			this.index = index;
		}

		@SuppressWarnings({ "unchecked" })
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events so the fuel table is rekeyed once per finished selection
			// change.
			if (!e.getValueIsAdjusting()) {
				JTable table = getListTable(index);
				ListTableModel model = (ListTableModel) table.getModel();
				JTable fueltable = getFuelTable(index);
				FuelTableModel fuelModel = (FuelTableModel) fueltable.getModel();

				int sRow = table.getSelectedRow();
				DopInfo info = null;
				// The selected entry's number becomes the fuel model's key, so the paired table
				// switches to that entry's fuels. With nothing selected the key goes back to -1.
				if (sRow > -1) {
					info = model.getList().get(sRow);
					fuelModel.setNumSys(info.getNum());
				} else {
					fuelModel.setNumSys(-1);
				}
				fueltable.revalidate();
				fueltable.repaint();

				// Fuel add and delete are allowed for every SYSTEM and REMIND selection. For
				// CONTRACT they are allowed only when an entry is selected and its P is 1.
				// Example: a contract with P 0 gives false and both controls grey out.
				boolean isEnable = !(index == CONTRACT && !(info != null && info
						.getP() == 1));

				// Both type checks are needed because this slot holds a JMenuButton from
				// getFuelPanel.
				if (tableAction[FUEL_ADD_LISTENER][index] instanceof Action)
					((Action) tableAction[FUEL_ADD_LISTENER][index])
							.setEnabled(isEnable);
				if (tableAction[FUEL_ADD_LISTENER][index] instanceof JMenuButton)
					((JMenuButton) tableAction[FUEL_ADD_LISTENER][index])
							.setEnabled(isEnable);
				// Delete additionally needs a selected fuel row in the paired table.
				if (tableAction[FUEL_DEL_LISTENER][index] != null)
					((Action) tableAction[FUEL_DEL_LISTENER][index])
							.setEnabled(isEnable && fueltable.getSelectedRow() > -1);
				updateFields();
			}
		}
	}

	/**
	 * Maps SYSTEM, CONTRACT and REMIND to their models; any other index gives null.
	 */
	private AbstractPGTableModel getListTableModel(int index) {
		switch (index) {
		case SYSTEM:
			return new SystemListTableModel();
		case CONTRACT:
			return new ContractListTableModel();
		case REMIND:
			return new RemindListTableModel();
		default:
			break;
		}
		return null;
	}

	/**
	 * Asks Electro to append an entry of the action's kind and repaints the list. It does not call
	 * calc(), so result fields change only on the next edit or calculation.
	 */
	private Action getListAddAction(final int index) {
		tableAction[LIST_ADD_LISTENER][index] = new MethodicsBaseAction(
				"add_item", index) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				switch (getIndex()) {
				case SYSTEM:
					getElectro().addNewSystem();
					break;
				case CONTRACT:
					getElectro().addNewContract();
					break;
				case REMIND:
					getElectro().addNewRemind();
					break;
				}

				getListTable(getIndex()).revalidate();
				getListTable(getIndex()).repaint();
			}
		};
		return (Action) tableAction[LIST_ADD_LISTENER][index];
	}

	/**
	 * Same confirm-and-reselect rule as fuel deletion. Here the selection is adjusted before
	 * calc(), so ListSelectListener rekeys the fuel table first.
	 */
	private Action getListDelAction(final int index) {
		tableAction[LIST_DEL_LISTENER][index] = new MethodicsBaseAction(
				"del_item", index) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				JTable table = getListTable(getIndex());
				@SuppressWarnings("unchecked")
				List<DopInfo> list = ((AbstractPGTableModel) table.getModel())
						.getList();
				int index = table.getSelectedRow();
				if (index >= 0) {
					DopInfo info = list.get(index);
					if (JOptionPane.showConfirmDialog(ElectroPanel.this,
							"Удалить запись ?", "Удаление",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						list.remove(info);
						if (index >= list.size() && list.size() > 0) {
							table.getSelectionModel().setSelectionInterval(
									--index, index);
						} else {
							table.clearSelection();
						}
						calc();
						table.revalidate();
					}
				}
			}
		};
		return (Action) tableAction[LIST_DEL_LISTENER][index];
	}

	/**
	 * index 3 is the code for the regional own fuel table (see getFuelTablePanel); 0 to 2 target
	 * the split fuel tables, where the new row is then selected. A FuelKind item supplies name,
	 * kei and EF, with EF as getKCO2(0) times 1000; for example, 2.5 becomes 2500.0. Any other
	 * item adds a blank Fuel.
	 */
	protected void addTableRec(int index, Object item) {

		Fuel m = new Fuel();
		if (item instanceof FuelKind) {
			m.setName(((FuelKind) item).getName());
			m.setEfCO2(((FuelKind) item).getKCO2(0) * 1000.);
			m.setKei(((FuelKind) item).getKei());
		}
		if (index == 3) {
			getFuelTableModel().getFuelList().add(m);
			calc();
			getFuelTable().revalidate();
			getFuelTable().repaint();
		} else {
			JTable table = getFuelTable(index);
			FuelTableModel tm = (FuelTableModel) table.getModel();
			tm.getFuelList().add(m);
			calc();
			// Selecting the added row fires FuelSelectListener, which enables deletion and
			// refreshes the fields.
			int row = tm.getFuelList().indexOf(m);
			table.setRowSelectionInterval(row, row);
			table.revalidate();
			table.repaint();
		}
	}

	/**
	 * One read-only instance shared by both method layouts; updateFields writes Electro's ECO2D
	 * into it at the methodics precision.
	 */
	private NumericField getMassCO2Field() {
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	/**
	 * Read-only regional coefficient, filled from Electro.getEf() by updateFields.
	 */
	private NumericField getEFCO2Field() {
		if (efCO2Field == null) {
			efCO2Field = new NumericField();
			efCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			efCO2Field.setEditable(false);
		}
		return efCO2Field;
	}

	/**
	 * Read-only; shows the EFD of the selected contract row and keeps its last value when the
	 * selection is cleared.
	 */
	private NumericField getEFContractField() {
		if (efContractField == null) {
			efContractField = new NumericField();
			efContractField.setHorizontalAlignment(SwingConstants.RIGHT);
			efContractField.setEditable(false);
		}
		return efContractField;
	}

	/**
	 * Read-only; shows the EFD of the selected remainder row and keeps its last value when the
	 * selection is cleared.
	 */
	private NumericField getEFRemindField() {
		if (efRemindField == null) {
			efRemindField = new NumericField();
			efRemindField.setHorizontalAlignment(SwingConstants.RIGHT);
			efRemindField.setEditable(false);
		}
		return efRemindField;
	}

	/**
	 * Spans all 4 layout columns and fills both ways; its weighty comes from the value set just
	 * before the call in getCalcMetPanel.
	 */
	private void addFuelTablePanel(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		calcPanel.add(getFuelTablePanel(), c);
	}

	/**
	 * Built once. The toolbar's add control comes from getAddRecord(3), the code that addTableRec
	 * maps back to this table.
	 */
	private JPanel getFuelTablePanel() {
		if (fuelTablePanel == null) {
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.add(getAddRecord(3));
			dopInfoToolBar.add(getToolButton(getFuelDelAction(), "Удаление"));
			fuelTablePanel = createTablePanel(
					"Расход топлива за отчетный период", 200, dopInfoToolBar,
					new JScrollPane(getFuelTable()));
		}
		return fuelTablePanel;
	}

	/**
	 * Single delete action for the own fuel table, with the same confirm and reselect rule as the
	 * per-entry version. It checks for a selected row itself, since its selection listener enables
	 * it on any event.
	 */
	private Action getFuelDelAction() {
		if (delFuelAction == null) {
			delFuelAction = new MethodicsBaseAction("del_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					int index = getFuelTable().getSelectedRow();
					if (index >= 0) {
						Fuel m = getFuelTableModel().getFuelList().get(index);
						if (JOptionPane.showConfirmDialog(ElectroPanel.this,
								"Удалить запись ?", "Удаление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getFuelTableModel().getFuelList().remove(m);
							calc();
							getFuelTable().revalidate();
							if (index >= getFuelTableModel().getFuelList()
									.size()
									&& getFuelTableModel().getFuelList().size() > 0) {
								getFuelTable()
										.getSelectionModel()
										.setSelectionInterval(--index, index);
							} else {
								getFuelTable().clearSelection();
							}
							getFuelTable().revalidate();
						}
					}
				}
			};
		}
		return delFuelAction;
	}

	private JTable getFuelTable() {
		if (fuelTable == null) {
			fuelTable = createTable(getFuelTableModel(), 40);
			fuelTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent arg0) {
							getFuelDelAction().setEnabled(true);
						}
					});
			fuelTable.setColumnSelectionAllowed(true);
		}
		return fuelTable;
	}

	/**
	 * Key 0 selects Electro's own fuel list and also the column title row with index j.
	 */
	private FuelTableModel getFuelTableModel() {
		if (fuelTableModel == null) {
			fuelTableModel = new FuelTableModel(0);
		}
		return fuelTableModel;
	}

	/**
	 * Label in column 0; the combo box starts at column 1 and spans the rest of the row.
	 */
	private void addMethod(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 1;
		calcPanel
				.add(new JLabel(
						"<html>Расчет коэффициента выбросов CO<sub>2</sub></html>"),
						c);
		c.gridx = 1;
		c.gridwidth = 4;
		calcPanel.add(getMethodBox(), c);
	}

	/**
	 * Item order must match the method codes, 0 for regional and 1 for market. Only SELECTED
	 * events act, because a change also fires DESELECTED for the old item. The steps run in order:
	 * store the method, rebuild the layout, recalculate, mark dirty, refresh the fields.
	 */
	private JComboBox<String> getMethodBox() {
		if (methodBox == null) {
			methodBox = new JComboBox<String>();
			methodBox.addItem("Региональный метод");
			methodBox.addItem("Рыночный метод");
			methodBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (getElectro() != null) {
							getElectro().setMethod(methodBox.getSelectedIndex());
							getCalcMetPanel();
							calc();
							getElectro().setDirty();
							updateFields();
						}
					}
				}
			});
		}
		return methodBox;
	}

	/**
	 * Label over two columns, input in column 2, unit in column 3; addEGk uses the same grid.
	 */
	private void addEC(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel
				.add(new JLabel(
						"<html>EC<sub>k,y</sub> - Потребление организацией "
								+ " электрической энергии из энергосистемы поставляющей "
								+ "электрическую энергию</html>"), c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getECField(), c);

		c.gridx = 3;
		c.gridwidth = 1;
		calcPanel.add(new JLabel("<html>МВт·ч</html>"), c);

	}

	/**
	 * Each key release parses the text through the listener's getDouble and stores it as EC. It
	 * then recalculates with editingText set, and the finally block clears the flag even if calc
	 * throws.
	 */
	private JTextField getECField() {
		if (eCField == null) {
			eCField = new JTextField();
			eCField.setHorizontalAlignment(SwingConstants.RIGHT);
			eCField.addFocusListener(getTextFocusListener());
			eCField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getElectro().setEc(getDouble(e));
					editingText = true;
					try {
						calc();
					} finally {
						editingText = false;
					}
				}
			});
		}
		return eCField;
	}

	private void addEGk(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel
				.add(new JLabel(
						"<html>EG<sub>k,y</sub> - выработка электрической энергии в энегосистеме"
								+ " поставляющей электрическую энергию </html>"),
						c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getEGkField(), c);

		c.gridx = 3;
		c.gridwidth = 1;
		calcPanel.add(new JLabel("<html>МВт·ч</html>"), c);

	}

	/**
	 * Same pattern as the EC field, storing the value through setEGk.
	 */
	private JTextField getEGkField() {
		if (eGkField == null) {
			eGkField = new JTextField();
			eGkField.setHorizontalAlignment(SwingConstants.RIGHT);
			eGkField.addFocusListener(getTextFocusListener());
			eGkField.addKeyListener(new NumericFieldListener() {
				@Override
				public void keyReleased(KeyEvent e) {
					getElectro().setEGk(getDouble(e));
					editingText = true;
					try {
						calc();
					} finally {
						editingText = false;
					}
				}
			});
		}
		return eGkField;
	}

	/**
	 * Copies Electro's values into the visible fields. EC and EGk are skipped while they are being
	 * typed. The contract and remainder coefficients are shown for the selected row only, rounded
	 * by ScaleDouble to the methodics precision. The save action's enabled state follows Electro's
	 * dirty flag.
	 */
	protected void updateFields() {
		if (getElectro() != null) {
			if (!editingText) {
				getECField().setText(getElectro().getEc().toString());
				getEGkField().setText(getElectro().getEGk().toString());
			}
			getEFCO2Field().setText(getElectro().getEf().toString());
			// getListTable creates the table if needed. The selected view row indexes Electro's
			// contract list directly, because the model shows that list in order with no sorting
			// applied here.
			int cRow = getListTable(CONTRACT).getSelectedRow();
			if (cRow > -1) {
				DopInfo info = getElectro().getContractList().get(cRow);
				ScaleDouble sd = new ScaleDouble(info.getEFD(), getElectro()
						.getPrecision());
				getEFContractField().setText(sd.toString());
			}
			cRow = getListTable(REMIND).getSelectedRow();
			if (cRow > -1) {
				DopInfo info = getElectro().getRemindList().get(cRow);
				ScaleDouble sd = new ScaleDouble(info.getEFD(), getElectro()
						.getPrecision());
				getEFRemindField().setText(sd.toString());
			}
			ScaleDouble sd = new ScaleDouble(getElectro().getECO2D(),
					getElectro().getPrecision());
			getMassCO2Field().setText(sd.toString());
			calcPanel.revalidate();
			calcPanel.repaint();
		}
		getSaveAction().setEnabled(getElectro().isDirty());
	}

	/**
	 * Applies the contract rule from ListSelectListener to the entry whose source was just edited:
	 * add is enabled only when info is non-null with P 1, and delete also needs a selected fuel
	 * row.
	 */
	protected void updateMetod(DopInfo info) {
		getListTable(CONTRACT);
		JTable fuelTable = getFuelTable(CONTRACT);

		boolean isEnable = !(!(info != null && info.getP() == 1));

		if (tableAction[FUEL_ADD_LISTENER][CONTRACT] instanceof Action)
			((Action) tableAction[FUEL_ADD_LISTENER][CONTRACT])
					.setEnabled(isEnable);
		if (tableAction[FUEL_ADD_LISTENER][CONTRACT] instanceof JMenuButton)
			((JMenuButton) tableAction[FUEL_ADD_LISTENER][CONTRACT])
					.setEnabled(isEnable);
		if (tableAction[FUEL_DEL_LISTENER][CONTRACT] != null)
			((Action) tableAction[FUEL_DEL_LISTENER][CONTRACT])
					.setEnabled(isEnable && fuelTable.getSelectedRow() > -1);

	}

	/**
	 * Reads the fuel list from Electro on every call using numSys, so changing the key swaps the
	 * rows shown without a new model.
	 */
	private class FuelTableModel extends AbstractPGTableModel {
		private static final int COLUMN_NUM = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EF = 2;
		private static final int COLUMN_FC = 3;
		private static final int COLUMN_ES = 4;
		private static final int COLUMNS_COUNT = 4;

		/**
		 * Width per column index; -1 is passed as is to the inherited table setup.
		 */
		public final int[] COLUMN_WIDTHS = { 50, -1, 150, 150, 150 };

		final String COLUMN_TIPS[] = {
				"<html>Номер порядковый</html>",
				"<html>Сжигаемое топливо</html>",
				"<html>Коэффициент<br> выбросов CO<sub>2</sub> от сжигания топлива</html>",
				"<html>Расход топлива<br>т у.т.</html>",
				"<html>Поставка эл.энергии<br>МВт·ч</html>" };

		/**
		 * One header row per index letter, j, l, f and g in that order; getColumnName picks among
		 * them.
		 */
		final String COLUMN_TITLES[][] = {
				{
						"<html>&nbsp;Номер<br>(j)</html>",
						"<html>&nbsp;<br>Сжигаемое топливо<br>&nbsp;</html>",
						"<html>Коэффициент выбросов<br>CO<sub>2</sub>, кгCO<sub>2</sub>/т у.т (EF<sub>CO2,j,y</sub>)</html>",
						"<html>Расход топлива, т у.т.<br>(FC<sub>j,k,y</sub>)</html>",
						"<html>Поставка эл.энергии<br>МВт·ч<br> </html>" },
				{
						"<html>&nbsp;Номер<br>(l)</html>",
						"<html>&nbsp;<br>Сжигаемое топливо<br>&nbsp;</html>",
						"<html>Коэффициент выбросов<br>CO<sub>2</sub>, кгCO<sub>2</sub>/т у.т (EF<sub>CO2,j,y</sub>)</html>",
						"<html>Расход топлива, т у.т.<br>(FC<sub>j,l,y</sub>)</html>",
						"<html>Поставка эл.энергии<br>МВт·ч<br> </html>" },
				{
						"<html>&nbsp;Номер<br>(f)</html>",
						"<html>&nbsp;<br>Сжигаемое топливо<br>&nbsp;</html>",
						"<html>Коэффициент выбросов<br>CO<sub>2</sub>, кгCO<sub>2</sub>/т у.т (EF<sub>CO2,j,y</sub>)</html>",
						"<html>Расход топлива, т у.т.<br>(FC<sub>j,f,y</sub>)</html>",
						"<html>Поставка эл.энергии<br>МВт·ч<br> </html>" },
				{
						"<html>&nbsp;Номер<br>(g)</html>",
						"<html>&nbsp;<br>Сжигаемое топливо<br>&nbsp;</html>",
						"<html>Коэффициент выбросов<br>CO<sub>2</sub>, кгCO<sub>2</sub>/т у.т (EF<sub>CO2,j,y</sub>)</html>",
						"<html>Расход топлива, т у.т.<br>(FC<sub>g,j,k,y</sub>)</html>",
						"<html>Поставка эл.энергии<br>МВт·ч<br> </html>" } };

		private static final long serialVersionUID = 1L;

		/**
		 * Key into Electro.getFuelList: 0 for the own fuel table, the selected entry's number for
		 * split tables, -1 when none is selected.
		 */
		private int numSys;

		public FuelTableModel(int k) {
			this.numSys = k;
		}

		public void setNumSys(int num) {
			numSys = num;
		}

		public int getNumSys() {
			return numSys;
		}

		public List<Fuel> getFuelList() {
			return getElectro().getFuelList(numSys);
		}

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

		@Override
		public int getRowCount() {
			return getFuelList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Fuel fuel = getFuelList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUM:
				// Numbering is 1-based and derived from the position, so it renumbers after
				// deletions; row 0 shows 1.
				return rowIndex + 1;
			case COLUMN_NAME:
				return fuel.getName();
			case COLUMN_EF:
				return fuel.getEfCO2();
			case COLUMN_FC:
				return fuel.getFc();
			case COLUMN_ES:
				return fuel.getCca();
			default:
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (COLUMN_NAME == columnIndex)
				return String.class;
			else if (columnIndex == COLUMN_NUM)
				return Integer.class;
			return Double.class;
		}

		@Override
		public String getColumnName(int column) {
			// Key 0 uses the j titles; every other key, including -1, uses the l titles.
			if (numSys == 0)
				return COLUMN_TITLES[0][column];
			else
				return COLUMN_TITLES[1][column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Every column except the row number is editable.
			if (columnIndex != COLUMN_NUM)
				return true;
			else
				return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			Fuel fuel = getFuelList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NUM:
				break;
			case COLUMN_NAME:
				// The name is stored first. The fuel kind is then set from the catalogue entry
				// whose name matches ignoring case, with the last match winning. On a DaoException
				// the name is kept without a kind.
				fuel.setName((String) aValue);
				try {

					List<FuelKind> list = ((ElectroController) getMethodicsController())
							.getFuelKindController().list();
					for (FuelKind item : list) {
						if (item.getName().equalsIgnoreCase((String) aValue))
							fuel.setKind(item);
					}
				} catch (DaoException e) {
					e.printStackTrace();
				}
				break;
			case COLUMN_EF:
				// The casts rely on the table editing these columns as Double, as getColumnClass
				// declares; a null value would fail on unboxing.
				fuel.setEfCO2((double) aValue);
				break;
			case COLUMN_FC:
				fuel.setFc((double) aValue);
				break;
			case COLUMN_ES:
				fuel.setCca((double) aValue);
				break;
			default:
			}
			// Every edit, even to the number column, marks the methodics dirty and recalculates.
			getElectro().setDirty();
			calc();
		}

		/**
		 * This table has no DopInfo list; its rows come from getFuelList.
		 */
		@Override
		public List<DopInfo> getList() {
			return null;
		}

	}

	/**
	 * Base for the three entry table models; getIndex returns the SYSTEM, CONTRACT or REMIND code
	 * the model serves, and ListSelectListener casts to this type.
	 */
	private abstract class ListTableModel extends AbstractPGTableModel {

		private static final long serialVersionUID = 1L;

		public abstract int getIndex();
	}
	
	/**
	 * Supplying systems: name, supply ES stored as F, and generation EG stored as M; all three
	 * columns are editable.
	 */
	private class SystemListTableModel extends ListTableModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_ES = 1;
		private static final int COLUMN_EG = 2;
		private static final int COLUMNS_COUNT = 3;

		public final int[] COLUMN_WIDTHS = { -1, 100, 100 };

		final String[] COLUMN_TIPS = {
				"<html>Наименование энергосистемы из которой осуществляется передача энергии</html>",
				"<html>Поставка электрической энергии из энергосистемы, МВт·ч</html>",
				"<html>Выработка электрической энергии в энергосистеме, МВт·ч</html>" };
		final String[] COLUMN_TITLES = {
				"<html>Наименование<br>энергосистемы</html>",
				"<html>Поставка,<br>МВт·ч (ES<sub>l,k,y</sub>)</html>",
				"<html>Выработка,<br>МВт·ч (EG<sub>l,y</sub>)</html>" };

		private static final long serialVersionUID = 1L;

		public SystemListTableModel() {
		}

		@Override
		public List<DopInfo> getList() {
			return getElectro().getSystemList();
		}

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

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return info.getName();
			case COLUMN_ES:
				return info.getFD();
			case COLUMN_EG:
				return info.getMD();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_NAME)
				return String.class;
			return Double.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				info.setName((String) aValue);
				break;
			case COLUMN_ES:
				info.setF((double) aValue);
				break;
			case COLUMN_EG:
				info.setM((double) aValue);
			}
			getElectro().setDirty();
			calc();
		}

		@Override
		public int getIndex() {
			return 0;
		}

	}

	/**
	 * Contracts: name, consumption stored as F, coefficient source stored as ordinal P, and
	 * coefficient EF.
	 */
	private class ContractListTableModel extends ListTableModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_ES = 1;
		private static final int COLUMN_METOD = 2;
		private static final int COLUMN_EF = 3;
		private static final int COLUMNS_COUNT = 4;
		public final int[] COLUMN_WIDTHS = { 150, 80, 90, 135 };

		final String[] COLUMN_TIPS = {
				"<html>Договор о поставке электрической энергии</html>",
				"<html>Потребление организацией электрической энергии,"
						+ "<br> полученной в соответствии с договорами купли-продажи,"
						+ "<br> договорами розничных рынков или сертификатами,<br> МВт·ч</html>",
				"<html>Порядок определения рыночного коэффициента"
						+ " косвенных выбросов</html>",
				"<html>Рыночный коэффициент"
						+ " косвенных энергетических выбросов<br>"
						+ "при потреблении электрической энергии, полученной<br>"
						+ "в соответствии с договорами купли-продажи, договорами <br>"
						+ "розничных рынков или сертификатами,<br> кг CO2/МВт·ч</html>" };
		final String[] COLUMN_TITLES = {
				"<html>Договор о поставке</html>",
				"<html>Объем<br>потребления,<br>МВт·ч <br>(EG<sub>f,y</sub>)</html>",
				"<html>Источник<br>коэффициента<br>выбросов</html>",
				"<html>Коэффициент выбросов, кг CO<sub>2</sub>/МВт·ч<br>(EF<sup>рн</sup><sub>CO2,контракт-f,y</sub>)</html>" };

		private static final long serialVersionUID = 1L;

		public ContractListTableModel() {
		}

		@Override
		public List<DopInfo> getList() {
			return getElectro().getContractList();
		}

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

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return info.getName();
			case COLUMN_ES:
				return info.getFD();
			case COLUMN_METOD:
				// P must be a valid Electro.Metod ordinal, or the lookup throws
				// ArrayIndexOutOfBoundsException.
				return Electro.Metod.values()[info.getP()];
			case COLUMN_EF:
				return info.getEF();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_NAME)
				return String.class;
			else if (COLUMN_METOD == columnIndex)
				return Electro.Metod.class;
			return Double.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			// With source P 1 the EF column is read-only; the same value is what enables fuel rows
			// for that contract.
			if (columnIndex == COLUMN_EF && info.getP() == 1) {
				return false;
			}
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				info.setName((String) aValue);
				break;
			case COLUMN_ES:
				info.setF((double) aValue);
				break;
			case COLUMN_METOD:
				// The ordinal is stored before updateMetod runs, so the fuel add and delete
				// controls reflect the new source at once.
				info.setP(((Electro.Metod) aValue).ordinal());
				updateMetod(info);
				break;
			case COLUMN_EF:
				info.setEF((double) aValue);
			}
			getElectro().setDirty();
			calc();
		}

		@Override
		public int getIndex() {
			return 1;
		}

	}

	/**
	 * Unclaimed remainders: name, received energy ES stored as F, total output EG stored as M, and
	 * a coefficient EFD that is shown but never edited.
	 */
	private class RemindListTableModel extends ListTableModel {

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_ES = 1;
		private static final int COLUMN_EG = 2;
		private static final int COLUMN_EF = 3;
		private static final int COLUMNS_COUNT = 4;
		public final int[] COLUMN_WIDTHS = { 150, 80, 90, 135 };

		final String[] COLUMN_TIPS = {
				"<html>Наименование внешнего генерирующего объекта из которой осуществляется "
						+ "<br>потребление незаявленного остатка электроэнергии</html>",
				"<html>Электрическая энергия, полученная в энергосистеме от внешнего"
						+ " генерирующего объекта,"
						+ "<br> за исключением получения электрической энергии по договорам "
						+ "купли-продажи, договорам розничных рынков или"
						+ "<br> сертификатам за периоду,"
						+ "<br> МВт·ч</html>",
				"<html>Полный отпуск электрической энергии от внешнего генерирующего"
						+ "<br> объекта в энергосистему, МВт·ч</html>",
				"<html>Рыночный коэффициент косвенных энергетических выбросов"
						+ "<br> от потребления незаявленного остатка электрической энергии,"
						+ "<br> полученного от внешних генерирующих объектов, в энергосистеме k,"
						+ "<br> кг CO2/МВт·ч</html>" };
		final String[] COLUMN_TITLES = {
				"<html>Наименование объекта</html>",
				"<html>Полученная<br> эл.энергия,<br> МВт·ч <br>(ES<sub>g,k,y</sub>)</html>",
				"<html>Полный отпуск,<br> МВт·ч (EG<sub>g,y</sub>)</html>",
				"<html>Коэффициент выбросов,<br> кг CO<sub>2</sub>/МВт·ч <br>(EF<sup>рн</sup><sub>CO2,остат-k,y</sub>)</html>" };

		private static final long serialVersionUID = 1L;

		@Override
		public List<DopInfo> getList() {
			return getElectro().getRemindList();
		}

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

		@Override
		public int getRowCount() {
			return getList().size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return info.getName();
			case COLUMN_ES:
				return info.getFD();
			case COLUMN_EG:
				return info.getMD();
			case COLUMN_EF:
				return info.getEFD();
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == COLUMN_NAME)
				return String.class;
			return Double.class;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the coefficient column is read-only; setValueAt also has no branch for it.
			if (columnIndex != COLUMN_EF)
				return true;
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo info = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				info.setName((String) aValue);
				break;
			case COLUMN_ES:
				info.setF((double) aValue);
				break;
			case COLUMN_EG:
				info.setM((double) aValue);
			}
			getElectro().setDirty();
			calc();
		}

		@Override
		public int getIndex() {
			return 2;
		}

	}

	@Override
	public void setCalcMode(int calcMode) {
	}

	@Override
	protected List<PrintStr> formCalcPage() {
		return null;
	}

	@Override
	protected String getReportPath() {
		return null;
	}

	@Override
	protected void print() {
		// Recalculates before building the report, so the template sees current values.
		try {
			calc();
			// Nothing is printed when the calculation produced no pollutants.
			if (getMethodics().getPollutants().size() == 0)
				return;
			Electro met = (Electro) getMethodics();
			String templatesName;
			// Method 0 uses the regional template and any other method the market one, both loaded
			// from the classpath folder below.
			if (met.getMethod() == 0)
				templatesName = "electro_region.jdbr";
			else
				templatesName = "electro_market.jdbr";
			URL url = getClass().getResource(
					"/weldalin/ecosafe/air/methodics/png_indirect/electro/"
							+ templatesName);

			// The data set names are the names the templates look up; the header, the Electro
			// object and its pollutant list are passed as they are.
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			dataSetList.add(new ObjectDataSet("natureuser", getHeader()
					.getNatureUser()));
			dataSetList.add(new ObjectDataSet("header", getHeader()));
			dataSetList.add(new ObjectDataSet("methodics", met));
			dataSetList.add(new IterableDataSet("polls", met.getPollutants()));

			showReport(url, dataSetList, vars, true);

		} catch (LoadReportException e) {
			showError(e);
		}
	}

	/**
	 * Runs the inherited calculation and then resyncs the UI. If Electro's method differs from the
	 * combo box, for example after loading data, setSelectedIndex fires the combo listener. That
	 * listener rebuilds the layout, marks the methodics dirty and calls calc again; the nested
	 * call finds them equal and does not recurse further.
	 */
	@Override
	protected void calc() {
		super.calc();

		if (getElectro().getMethod() != getMethodBox().getSelectedIndex()) {
			getCalcPanel();
			getMethodBox().setSelectedIndex(getElectro().getMethod());
		}
		updateTables();
		updateFields();
	}

	private void updateTables() {
	
	}

}
