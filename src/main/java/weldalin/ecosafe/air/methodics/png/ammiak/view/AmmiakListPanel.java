/*
 * Swing panel for the AmmiakList methodics. It shows an editable table of raw-material rows
 * (DopInfo items held in the methodics' comp list), an input field for R_CO2 and a read-only field
 * for total CO2 emissions. Table edits and keystrokes in the R field write straight into the
 * AmmiakList, mark it dirty and call calc(). calc() runs the base calculation and then copies
 * getECO2D() into the result field. Toolbar actions append, delete or fill rows from fuel-kind
 * classifier dialogs. The table model reads the methodics list on every call, so rows live only in
 * the AmmiakList, and print() passes the same objects to a report template.
 */
package weldalin.ecosafe.air.methodics.png.ammiak.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.ammiak.AmmiakList;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.view.FuelKindDlg;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class AmmiakListPanel extends PngTaskPanel {

    private static final long serialVersionUID = 1L;
    private JPanel calcPanel;
    private JPanel compPanel;
    private JScrollPane compScroll;
    private JTableExt compTable;
    private CompTableModel compTableModel;
    private MethodicsBaseAction del1Action;
    private MethodicsBaseAction select1Action;
    private MethodicsBaseAction add1Action;

	/**
	 * Display-only result field; only calc() writes to it.
	 */
	private NumericField massCO2Field;
	/**
	 * Input for the extracted CO2 mass; its value is stored as RD in the methodics.
	 */
	private NumericField rCO2Field;
	private JButton fuelSelectButton;
	private MethodicsBaseAction fuelSelectCompAction;

    public AmmiakListPanel(CalcTaskView view) throws DaoException {
        super(view);
        // Runs after the base constructor has finished, so it positions a divider that already
        // exists.
        setDividerLocation(300);
    }

    protected AmmiakListPanel() {
        initialize();
    }

    /**
     * Left empty because the panel has one layout, so mode changes from the base class have no
     * effect here.
     */
    @Override
    public void setCalcMode(int calcMode) {
    }

    public AmmiakList getAmmiakList() {
        return (AmmiakList) getMethodics();
    }

    /**
     * Reuses one calcPanel: on later calls it strips the children and lays them out again instead
     * of building a new panel, and cached parts such as compPanel and the fields are simply
     * re-added. The table goes in row 0, the R input in row 1 and the emissions result in row 2.
     */
    @Override
	protected JPanel getCalcMetPanel() {
        if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents()) {
                calcPanel.remove(comp);
            }
        }
		else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		// Reads the layout back from the panel so both branches get the same grid: four columns of
		// 100, 100, 100 and 50 px, where only the first two take extra width.
		GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[]{100, 100, 100, 50};
		gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};
		GridBagConstraints c = getNewBag(0, 0);
		c.weighty = 0;
		c.gridy = 0;
        addCompTab(c);
        c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
        addRCO2(c);
		c.gridy++;
        addMassCO2(c);
		calcPanel.validate();
		calcPanel.repaint();
        return calcPanel;

	}

	/**
	 * Adds a labelled row with description, formula, the R input field and the unit "т".
	 */
	private void addRCO2(GridBagConstraints c) {
		addStr(calcPanel, "масса CO2 извлеченная для использования в качестве <br> сырья для получения товарной продукции",
                "R_{CO_2}", getRCO2Field(), "т", c);
		
	}
	private NumericField getRCO2Field() {
		if(rCO2Field==null) {
			rCO2Field = new NumericField();
			rCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			rCO2Field.addFocusListener(getTextFocusListener());
			// On every key release the typed value goes into the methodics as RD and the result is
			// recalculated, so the emissions field follows the typing without a separate confirm
			// step.
			rCO2Field.addKeyListener(new NumericFieldListener() {
	
				@Override
				public void keyReleased(KeyEvent e) {
                    getAmmiakList().setRD(getDouble(e));
					getAmmiakList().setDirty();
					calc();
				}});
		}		return rCO2Field;
	}

	
	/**
	 * Result row; its formula sums RMC·EF·OF over the table rows and adds R_CO2.
	 */
	private void addMassCO2(GridBagConstraints c) {
		addStr(calcPanel, 
				"<html>Выбросы CO2</html>",
				"E_{CO_2,y} = \\sum_{j=1}^{n}\\left(RMC_{j,y}*EF_{CO_2,j}*OF_{j,y}\\right+R_{CO_2})", getMassCO2Field(), "т", c);
	}

	private NumericField getMassCO2Field() {
		if(massCO2Field== null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}
	
    /**
     * The toolbar and table panel are built only once. Later layouts only re-add them with the
     * constraints below. weighty is set back to 0 afterwards so the rows below do not stretch
     * vertically.
     */
    private void addCompTab(GridBagConstraints c) {
        if (compPanel == null) {
            JToolBar table1ToolBar = new JToolBar();
            table1ToolBar.setFloatable(false);
            table1ToolBar.add(getAddRecord());
            table1ToolBar.add(getToolButton(getDel1Action(), "Удаление"));
            table1ToolBar.add(getFuelSelectButton());
            compPanel = createTablePanel("Состав карбонатного сырья",
                    400, table1ToolBar, getCompTableScroll());
        }
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridwidth = 4;
        c.weighty = .5;
        calcPanel.add(compPanel, c);
        c.weighty = 0;
    }

	private JButton getFuelSelectButton() {
		if(fuelSelectButton==null) {
			fuelSelectButton = getToolButton(getFuelSelectAction(), "Выбор");
		}
		return fuelSelectButton;
	}

	/**
	 * Created lazily once; the same action instance backs the "Выбор" toolbar button.
	 */
	private Action getFuelSelectAction() {
		if (fuelSelectCompAction == null) {
			fuelSelectCompAction = new MethodicsBaseAction("selectfuel") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectFuel();
				}
			};
		}
		return fuelSelectCompAction;
	}
	
	/**
	 * The owner is the enclosing Dialog if there is one, otherwise the window is cast to Frame.
	 * The result is read right after setVisible returns, which relies on the dialog blocking until
	 * it closes. The choice is dropped if the dialog was cancelled or no table row is selected. K
	 * is the product of the first Kp and WC values, e.g. 0.5 × 0.8 = 0.4.
	 */
	private void selectFuel() {
		Window w = SwingUtilities.getWindowAncestor(this);
		FuelKindDlg dlg = null;
		if (w instanceof Dialog) {
			dlg = new FuelKindDlg((Dialog) w);
		}
		else {
			dlg = new FuelKindDlg((Frame) w);
		}
		dlg.setVisible(true);
		if(dlg.isOk() && getCompTable().getSelectedRow() >= 0) {
			DopInfo currentDopInfo = getCompTableModel().getList().get(getCompTable().getSelectedRow());
			FuelKind fuel = dlg.getSelected();
			currentDopInfo.setNum(fuel.getCode());
			currentDopInfo.setName(fuel.getName());
			currentDopInfo.setKei(fuel.getKei());
			currentDopInfo.setK(fuel.getKp(0)*fuel.getWC(0));
			calc();
			getCompTable().revalidate();
			getCompTable().repaint();
		}
	}

	/**
	 * The index only matters when the action is first created; later calls return the cached
	 * action whatever index they pass. The action adds a row when the classifier returns a fuel
	 * kind.
	 */
	@Override
	protected Action getAddTabAction(int index) {
		if (addTabAction == null) {
			addTabAction = new MethodicsBaseAction("tableFuel", index) {

                    private static final long serialVersionUID = 1L;

                    @Override
        public void actionPerformed(ActionEvent e) {
            FuelKind kind = getFuelKind(Classifiers.getFuelKindClassifierView());
            if(kind != null) {
	            addList1Rec(kind);
            }
        }};
			addTabAction.setCaption("Табличные данные");
		}
		return addTabAction;
	}

    /**
     * Appends a row whose only preset value is an oxidation factor of 1.0. The table is refreshed
     * so the new row shows.
     */
    protected void addList1Rec(String code) {
        DopInfo dopInfo = new DopInfo();
        dopInfo.setF(1.0);
        getAmmiakList().getCompList().add(dopInfo);
        getCompTable().revalidate();
        getCompTable().repaint();
    }

    /**
     * Appends a row with oxidation factor 1.0 and other fields left at DopInfo defaults, then
     * refreshes the table.
     */
    protected void addList1Rec(FuelKind kind) {
        DopInfo dopInfo = new DopInfo();
        dopInfo.setF(1.0);
        getAmmiakList().getCompList().add(dopInfo);
        getCompTable().revalidate();
        getCompTable().repaint();
    }

    /**
     * Fills code, name and unit from the map's CODE, NAME and KEI entries when a map is given. A
     * null map gives a row with only F = 1.0.
     */
    protected void addList1Rec(Map<String, Object> item) {
	    DopInfo dopInfo = new DopInfo();
	    if(item != null) {
			dopInfo.setNum((Integer) item.get("CODE"));
		    dopInfo.setName((String) item.get("NAME"));
		    dopInfo.setKei((Integer) item.get("KEI"));
		    dopInfo.setEF((Integer) item.get("KEI"));
	    }
		dopInfo.setF(1.0);
		getAmmiakList().getCompList().add(dopInfo);
		getCompTable().revalidate();
		getCompTable().repaint();
    }


	/**
	 * Any selection change enables the select action, which starts disabled.
	 */
	private JTableExt getCompTable() {
        if (compTable == null) {
            compTable = createTable(getCompTableModel(), 40);
            compTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    getSelectAction().setEnabled(true);
                }
            });
        }
        return compTable;
    }

	/**
	 * The base calculation must run first so that getECO2D() returns the new total.
	 */
	@Override
	public void calc() {
		super.calc();
		getMassCO2Field().setValue(getAmmiakList().getECO2D());
 	}

    private Component getCompTableScroll() {
        if (compScroll == null) {
            compScroll = new JScrollPane();
            compScroll.setViewportView(getCompTable());

        }
        return compScroll;
    }

    /**
     * One model instance per panel, created on first use by the table.
     */
    private CompTableModel getCompTableModel() {
        if (compTableModel == null) {
            compTableModel = new CompTableModel();
        }
        return compTableModel;
    }


    private Action getSelectAction() {
        if (select1Action == null) {
            select1Action = new MethodicsBaseAction("selectcarbon") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    select1();
                }
            };
            select1Action.setEnabled(false);
        }
        return select1Action;
    }

    /**
     * Only the first chosen kind is used. A name the user already typed is kept, and the name is
     * filled from the classifier only when it is null or empty. EF is always replaced with the
     * kind's first KCO2 value.
     */
    private void select1() {
        List<FuelKind> list = getFuelKindList(-1, null, "Выбор сырья");
        if (list != null && getCompTable().getSelectedRow() >= 0) {
            DopInfo currentDopInfo = getCompTableModel().getList().get(getCompTable().getSelectedRow());
            FuelKind item = list.get(0);
            if (currentDopInfo.getName() == null || "".equals(currentDopInfo.getName())) {
                currentDopInfo.setName(item.getName());
            }
            currentDopInfo.setEF(item.getKCO2(0));
            calc();
            getCompTable().revalidate();
            getCompTable().repaint();
        }
    }

    private Action getDel1Action() {
        if (del1Action == null) {
            del1Action = new MethodicsBaseAction("del_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Nothing happens without a selected row.
                    int index = getCompTable().getSelectedRow();
                    if (index >= 0) {
                        DopInfo dopInfo = getAmmiakList().getCompList().get(index);
                        // YES_OPTION and OK_OPTION share the same value, so answering Yes passes
                        // this check.
                        if (JOptionPane.showConfirmDialog(AmmiakListPanel.this, "Удалить запись ?", "Удаление",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                            getAmmiakList().getCompList().remove(dopInfo);
                            calc();
                            getCompTable().revalidate();
                            // Keeps a selection after deleting the last row. With 3 rows, deleting
                            // index 2 leaves size 2, and since 2 ≥ 2 row 1 is selected. Deleting
                            // index 0, or emptying the list, clears the selection instead.
                            if (index >= getAmmiakList().getCompList().size()
                                    && getAmmiakList().getCompList().size() > 0) {
                                index--;
                                getCompTable().getSelectionModel().setSelectionInterval(index, index);
                            } else {
                                getCompTable().clearSelection();
                            }
                            getCompTable().revalidate();
                        }
                    }

                }
            };
        }
        return del1Action;
    }

    /**
     * Adds one row per chosen fuel kind, each with the kind's name, its first KCO2 value as EF and
     * F = 1.0. A cancelled dialog (null list) adds nothing, but the table is still refreshed.
     */
    private Action getAdd1Action() {
        if (add1Action == null) {
            add1Action = new MethodicsBaseAction("add_item") {
				private static final long serialVersionUID = 1L;

				@Override
                public void actionPerformed(ActionEvent e) {
                    List<FuelKind> list = getFuelKindList(-1, null);
                    if(list != null) {
                        for (FuelKind kind: list) {
                            DopInfo dop = new DopInfo();
                            dop.setName(kind.getName());
                            dop.setEF(kind.getKCO2()[0]);
                            dop.setF(1.0);
                            getAmmiakList().getCompList().add(dop);
                        }
                    }
                    getCompTable().revalidate();
                    getCompTable().repaint();
                }
            };
        }
        return add1Action;
    }

    /**
     * Resolved relative to this class's package.
     */
    protected URL getHelpUrl() {
        return getClass().getResource("ammiak.htm");
    }

    /**
     * Loads the stored RD into the input field, then recalculates so the result field matches the
     * loaded data.
     */
    @Override
	protected void updateFields() {
        getCalcPanel();
		getRCO2Field().setValue(getAmmiakList().getRD());
		calc();
	}

	/**
	 * Works directly on the methodics' comp list instead of a copy, so edits change the AmmiakList
	 * immediately. Column indices 0–4 map to name, consumption M, unit, EF and F.
	 */
	private class CompTableModel extends PngTaskPanel.AbstractPGTableModel implements JTableExt.CheckValueModel {

        private static final int COLUMN_NAME = 0;
        private static final int COLUMN_M = 1;
        private static final int COLUMN_KEI = 2;
        private static final int COLUMN_EF = 3;
        private static final int COLUMN_F = 4;
        private static final int COLUMNS_COUNT = 5;

        private final int[] COLUMN_WIDTHS = new int[]{-1, 150, 60, 150, 150};
        private final String[] COLUMN_TIPS = new String[]{
                "<html>Углеродсодержащее сырьё (топливо) </html>",
                "<html>Расход углеродсодержащего сырья (топлива) на производство аммиака за период</html>",
                "Единицы измерения",
                "<html>Коэффициент выбросов СО<sub>2</sub> от использования углеродосодержащего сырья</html>",
                "<html>коэффициент окисления углеродсодержащего сырья (топлива), доля</html>",
        };
		public final String[] COLUMN_TITLES = new String[]{
                "<html>Сырьё</html>",
                "<html>Расход, <br> т (<i>RMC<sub>k,y</sub></i>)</html>",
                "Ед.изм.",
                "<html>Коэфф.выбросов<br> т CO<sub>2</sub>/т (<i>EF<sub>CO2,i</sub>)</i></html>",
                "<html>Коэфф.окисления,<br> доля (<i>F<sub>i,CD,y</sub></i>)</html>"};
		
		
        private static final long serialVersionUID = 1L;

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
        @Override
        public int getRowCount() {
            // Gives an empty table when there is no methodics.
            if (getList() == null) {
                return 0;
            }
            return getList().size();
        }

        @Override
        public List<DopInfo> getList() {
            if (getAmmiakList() != null) {
                return getAmmiakList().getCompList();
            }
            return null;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows past the end of the list, and null entries, show as empty cells.
            if (getList() != null && getList().size() > rowIndex) {
                DopInfo dopInfo = getList().get(rowIndex);
                if (dopInfo != null) {
                    switch (columnIndex) {
                        case COLUMN_NAME:
                            return dopInfo.getName();
                        case COLUMN_M:
                            return dopInfo.getM();
                        case COLUMN_KEI:
                            // The unit cell stays blank until the row has a name.
                            if(dopInfo.getName() == null || "".equals(dopInfo.getName())) {
                                return null;
                            }
                            return dopInfo.getKeiHtmlName();
                        case COLUMN_EF:
                            return dopInfo.getEF();
                        case COLUMN_F:
                            return dopInfo.getF();
                    }
                }
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME :
                    return String.class;
                case COLUMN_KEI :
                    return String.class;
                case COLUMN_EF :
                    return Double.class;
                case COLUMN_F :
                    return Double.class;
                case COLUMN_M:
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
            // Each edit, whether stored or not, marks the methodics dirty and recalculates.
            DopInfo dopInfo = getList().get(rowIndex);
            if (dopInfo != null) {
                switch (columnIndex) {
                    case COLUMN_NAME:
                        dopInfo.setName((String) aValue);
                        break;
                    case COLUMN_M:
                        dopInfo.setM((Double) aValue);
                        break;
                    case COLUMN_EF:
                        dopInfo.setEF((Double) aValue);
                        break;
                    case COLUMN_F:
                        dopInfo.setF((Double) aValue);
                }
            }
            getAmmiakList().setDirty();
            calc();
        }

        @Override
        public boolean checkValue(int row, int column, Object value) {
            if (column == COLUMN_F) {
                if ((Double) value >= 0.0 && (Double) value <= 1.0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    protected void print() {
        try {
            // Recalculates first so the report shows current results. When the calculation
            // produces no pollutants, no report is shown.
            calc();
            if(getMethodics().getPollutants().size() == 0) {
                return;
            }
            URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/png/ammiak/ammiak.jdbr");
            Collection<ReportDataSet> dataSetList = new ArrayList<>();
            AmmiakList met = (AmmiakList) getMethodics();
            // The data set names must match those used in the ammiak.jdbr template: natureuser,
            // header, methodics, list1 for the table rows and polls for the pollutants.
            dataSetList.add(new ObjectDataSet("natureuser", getHeader().getNatureUser()));
            dataSetList.add(new ObjectDataSet("header", getHeader()));
            dataSetList.add(new ObjectDataSet("methodics", met));
            dataSetList.add(new IterableDataSet("list1", met.getCompList()));
            dataSetList.add(new IterableDataSet("polls", met.getPollutants()));

            showReport(url, dataSetList, vars, true);
        } catch (LoadReportException e) {
            showError(e);
        }
    }

    /**
     * Returns null, so this panel supplies no calculation-page lines.
     */
    @Override
    protected List<PrintStr> formCalcPage() {
		return null;
	}


}
