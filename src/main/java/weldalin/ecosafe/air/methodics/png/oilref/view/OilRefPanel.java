/*
 * Builds and drives the Swing input form, result fields and printable report for an OilRef
 * calculation, which is the methodics object the PngTaskPanel base holds. getCalcMetPanel rebuilds
 * the form from scratch for the selected calculation mode (1 to 4) and, inside modes 1 and 4, for
 * a second choice. Each input field and table writes straight into OilRef, marks it dirty and
 * calls calc, which runs the base calculation and then copies the computed values back into the
 * read-only output fields. The three combo boxes store their selected index in OilRef and then
 * rebuild the form, so a combo index and an OilRef mode number are the same value. formCalcPage
 * reads the same OilRef values to produce numbered report rows.
 */
package weldalin.ecosafe.air.methodics.png.oilref.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.item.view.FuelKindDlg;
import weldalin.ecosafe.air.methodics.png.oilref.OilRef;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
import and.swing.JMenuButton;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The base class calls back into this panel through getCalcMetPanel, calc, updateFields,
 * formCalcPage, addTableRec and setCalcMode. Every widget is created lazily, once, and then reused
 * by every rebuild of the form.
 */
public class OilRefPanel extends PngTaskPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Background for the K table's last mass cell, which shows a computed value rather than an
     * entered one.
     */
    private final Color grayColor = new Color(236, 233, 216);
    /**
     * Created on the first getCalcMetPanel call and then emptied and refilled on each later call.
     * updateOutFields revalidates it, so it must exist before calc runs.
     */
    private JPanel calcPanel;
    private JComboBox<String> proccessTypeBox;
    private NumericField koksConsField;
    private NumericField massaField;
    /**
     * Its selected index is stored as OilRef's ichDataType, which picks one of the three ways of
     * finding the burnt carbon mass in mode 1.
     */
    private JComboBox<String> IchDataBox;
    private NumericField eCO2Field;

    /**
     * Unlike the public constructor, this one runs the base initialize() and leaves the divider
     * where it is.
     */
    protected OilRefPanel() {
        super();
        initialize();
    }

    /**
     * Places the split divider 300 pixels from the start. The DaoException comes from the base
     * constructor.
     */
    public OilRefPanel(CalcTaskView view) throws DaoException {
        super(view);
        this.setDividerLocation(300);
    }

    /**
     * A plain cast: it gives null when no methodics is set and throws ClassCastException if the
     * methodics is of another type. Most callers below do not check for null.
     */
    public OilRef getOilRef() {
        return (OilRef) getMethodics();
    }

    @Override
    protected JPanel getCalcMetPanel() {
        if (calcPanel != null) {
            // getComponents returns an array, so removing components from the panel does not
            // disturb this loop.
            for (Component comp : calcPanel.getComponents()) {
                calcPanel.remove(comp);
            }
        } else {
            GridBagLayout gridBagLayout = new GridBagLayout();
            calcPanel = new JPanel(gridBagLayout);
        }
        // The layout is read back from the panel so that a new panel and a reused one are set up
        // the same way. Widths and weights are reapplied on every rebuild.
        GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
        gridBagLayout.columnWidths = new int[]{200, 200, 100, 50};
        gridBagLayout.columnWeights = new double[]{0.1, 0.1, 0.0, 0.0};
        // Weights start at zero so that each row keeps its preferred size. The filler row at the
        // end takes the spare height.
        GridBagConstraints c = getNewBag(0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridy = 0;
        // With no OilRef the panel is still cleared but stays empty, with no output row either.
        if (getOilRef() != null) {
            addProccessType(c);
            c.gridy++;
            //in data
            switch (getOilRef().getCalcMode()) {
                case 1:
                    addIchData(c);
                    c.gridy++;
                    // ichDataType 0 is the blank combo item. Only the choice row is added and the
                    // input rows stay hidden.
                    switch (getOilRef().getIchDataType()) {
                        case 1:
                            addMassa(c);
                            c.gridy++;
                            addWKoks(c);
                            break;
                        case 2:
                            addMassa(c);
                            c.gridy++;
                            addKTablePanel(c);
                            c.gridy++;
                            // addKTablePanel left fill set to BOTH for the table. The text rows
                            // after it are set back to horizontal fill.
                            c.fill = GridBagConstraints.HORIZONTAL;
                            addCOut(c);
                            c.gridy++;
                            addMassaC(c);
                            break;
                        case 3:
                            addMassa(c);
                            c.gridy++;
                            addDeltaQ(c);
                            c.gridy++;
                            addMassaC(c);
                            break;
                    }
                    break;
                case 2:
                    addMassa(c);
                    c.gridy++;
                    addKoksPrCons(c);
                    c.gridy++;
                    addMassa1(c);
                    c.gridy++;
                    addMassa2(c);
                    c.gridy++;
                    addKoks1Cons(c);
                    break;
                case 3:
                    addFuelTablePanel(c);
                    // addFuelTablePanel set fill to BOTH. Setting it back keeps the CO2 row from
                    // stretching vertically.
                    c.fill = GridBagConstraints.HORIZONTAL;
                    break;
                case 4:
                    addSelectM(c);
                    c.gridy++;
                    // Both options edit the same massaUField and OilRef's massaU. Only the label
                    // and symbol change with selectM.
                    if (getOilRef().getSelectM() == 0) {
                        addStr(calcPanel, "Масса прямых утечек", "M_{\u0443\u0442\u0435\u0447\u043a\u0438}", getMassaUField(), "т", c);
                    } else {
                        addStr(calcPanel, "Масса предельных углеводородов <br>от неорганизованных источников", "M_{C1-C5}", getMassaUField(), "т", c);
                    }
                    c.gridy++;
                    // The global warming potential is shown as a fixed label. It is neither
                    // editable nor stored in OilRef, and the report prints the same constant.
                    addStr(calcPanel, "Потенциал глобального потепления ", "ПГП_{CH4}", new JLabel("25"), "", c);
                    c.fill = GridBagConstraints.HORIZONTAL;
                    break;
            }
            //out data
            c.gridy++;
            // The output row is added in every mode, including mode 0.
            addMassCO2(c);
            c.gridy++;
            c.gridx = 0;
            // This blank label spans three columns and takes the spare vertical space (weighty
            // 0.2), which keeps the rows above it packed at the top.
            c.gridwidth = 3;
            c.weighty = 0.2;
            calcPanel.add(new JLabel(" "), c);
            // Components were removed and added after the panel may already be visible, so the
            // layout is redone and the panel repainted here.
            calcPanel.validate();
            calcPanel.repaint();
        }
        return calcPanel;
    }
    /**
     * Read-only display of OilRef.getCOut(), filled by updateOutFields.
     */
    private NumericField cOutField;

    /**
     * The formula shows the weighted yield over all K rows. The last row's mass m_n is the total
     * Q_y minus the masses entered in the earlier rows, which is why the K table computes that
     * cell.
     */
    private void addCOut(GridBagConstraints c) {
        addStr(calcPanel,
                "Средневзвешенный выход углерода",
                "K_{y} = \\frac{(\\sum_{i=1}^{n-1}(k_i*m_i))+(k_n*m_n)}{Q_y},\\text{ }" + "где\\text{  }" + "m_n = Q_y-\\sum_{i=1}^{n-1}m_i",
                getCOutField(), "%масс",
                c);
    }

    /**
     * Lazy creation means the focus listener is attached only once, even though every rebuild adds
     * the field to the panel again. The field cannot be edited because it only shows a result.
     */
    private NumericField getCOutField() {
        if (cOutField == null) {
            cOutField = new NumericField();
            cOutField.setHorizontalAlignment(JTextField.RIGHT);
            cOutField.addFocusListener(getTextFocusListener());
            cOutField.setEditable(false);
        }
        return cOutField;
    }
    private JPanel fuelPanel;
    private JScrollPane fuelScroll;
    private JTableExt fuelTable;
    private FuelTableModel fuelTableModel;
    private weldalin.ecosafe.air.methodics.MethodicsBaseAction delFuelCompAction;
    private weldalin.ecosafe.air.methodics.MethodicsBaseAction addFuelCompAction;
    private weldalin.ecosafe.air.methodics.MethodicsBaseAction fuelSelectCompAction;
    private NumericField massaCField;
    private JMenuButton addButton;
    private JButton delFuelButton;
    private JButton fuelSelectButton;

    /**
     * The panel and its toolbar are built only once. Later rebuilds add the same panel again,
     * spanning all four columns and filling both ways. The add control comes from the base
     * getAddRecord with index 1, which is the index addTableRec handles.
     */
    private void addFuelTablePanel(GridBagConstraints c) {
        if (fuelPanel == null) {
            JToolBar fuelToolBar = new JToolBar();
            fuelToolBar.setFloatable(false);
            fuelToolBar.add(getAddRecord(1));
            fuelToolBar.add(getFuelDelButton());
            fuelToolBar.add(getFuelSelectButton());
            fuelPanel = createTablePanel("Используемое сырье", 350, fuelToolBar, getFuelTableScroll());
        }
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridwidth = 4;
        calcPanel.add(fuelPanel, c);
    }

    @Override
    protected void addTableRec(int index, Object item) {
        if (index == 1) {
            DopInfo fuel;
            if (item != null && item instanceof FuelKind) {
                FuelKind fuelKind = (FuelKind) item;
                fuel = new DopInfo();
                if (fuelKind != null) {
                    fuel.setNum(fuelKind.getCode());
                    fuel.setName(fuelKind.getName());
                    fuel.setKei(fuelKind.getKei());
                    fuel.setK(fuelKind.getKp(0) * fuelKind.getWC(0));
                    fuel.setFuelKindCode(fuelKind.getCode());
                    calc();
                }
            } else {
                fuel = new DopInfo();
            }
            // The table model reads getDFuelList directly, so after this add only revalidate and
            // repaint are needed for the new row to show.
            getOilRef().getDFuelList().add(fuel);
            getOilRef().setDirty();
            fuelTable.revalidate();
            fuelTable.repaint();
        }
    }

    private Component getFuelTableScroll() {
        if (fuelScroll == null) {
            fuelScroll = new JScrollPane();
            fuelScroll.setViewportView(getFuelTable());
        }
        return fuelScroll;
    }

    /**
     * Single selection lets the select and delete actions work on exactly one row. The 40-pixel
     * header height leaves room for the model's multi-line HTML titles.
     */
    private JTable getFuelTable() {
        if (fuelTable == null) {
            fuelTable = new JTableExt(getFuelTableModel());
            fuelTable.setFont(getFont());
            fuelTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            fuelTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
            fuelTable.setColumnToolTips(getFuelTableModel().getColumnTips());
            // Tooltips, header renderer and column widths all come from FuelTableModel, which adds
            // these accessors to a plain AbstractTableModel.
            fuelTable.getTableHeader().setDefaultRenderer(new PngTaskPanel.JTableHeaderRendererExt());
            fuelTable.setColumnWidths(getFuelTableModel().getColumnWidths());
        }
        return fuelTable;
    }

    private FuelTableModel getFuelTableModel() {
        if (fuelTableModel == null) {
            fuelTableModel = new FuelTableModel();
        }
        return fuelTableModel;
    }

    private JButton getFuelSelectButton() {
        if (fuelSelectButton == null) {
            fuelSelectButton = getToolButton(getFuelSelectAction(), "Выбор");
        }
        return fuelSelectButton;
    }

    private Action getFuelSelectAction() {
        if (fuelSelectCompAction == null) {
            // The anonymous action only forwards to selectFuel. The "selectfuel" string is handed
            // to the MethodicsBaseAction constructor.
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
     * Opens the fuel kind dialog with this panel's window as owner. The Dialog or Frame
     * constructor is chosen by the owner's type. isOk is checked after setVisible returns.
     */
    private void selectFuel() {
        Window w = SwingUtilities.getWindowAncestor(this);
        FuelKindDlg dlg;
        if (w instanceof Dialog) {
            dlg = new FuelKindDlg((Dialog) w);
        } else {
            dlg = new FuelKindDlg((Frame) w);
        }
        dlg.setVisible(true);
        // Nothing changes if the dialog was not confirmed or no row is selected. In particular,
        // the dialog cannot add a new row.
        if (dlg.isOk() && getFuelTable().getSelectedRow() >= 0) {
            // The selected row index is used directly as an index into OilRef's fuel list, which
            // is the list the model shows.
            DopInfo currentDopInfo = getFuelTableModel().getList().get(getFuelTable().getSelectedRow());
            FuelKind fuel = dlg.getSelected();
            // Code, name, unit and K are overwritten in the same way addTableRec sets them. The
            // row's entered consumption M is kept.
            currentDopInfo.setNum(fuel.getCode());
            currentDopInfo.setName(fuel.getName());
            currentDopInfo.setKei(fuel.getKei());
            currentDopInfo.setK(fuel.getKp(0) * fuel.getWC(0));
            // The row's carbon content has just changed, so calc refreshes the CO2 result before
            // the table is repainted.
            calc();
            getFuelTable().revalidate();
            getFuelTable().repaint();
        }
    }

    private JButton getFuelDelButton() {
        if (delFuelButton == null) {
            delFuelButton = getToolButton(getFuelDelAction(), "Удаление");
        }
        return delFuelButton;
    }

    private Action getFuelDelAction() {
        if (delFuelCompAction == null) {
            // Removes the selected fuel row after a yes/no confirmation, then recalculates. If the
            // removed row was the last one, selection moves to the new last row: with three rows,
            // deleting index 2 leaves two and selects index 1. Otherwise, for example when index 0
            // of three is deleted, the selection is cleared.
            delFuelCompAction = new MethodicsBaseAction("del_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    int index = fuelTable.getSelectedRow();
                    if (index >= 0) {
                        // The row object is fetched before the dialog opens and is then removed by
                        // object, not by index.
                        DopInfo fuel = getOilRef().getDFuelList().get(index);
                        if (JOptionPane.showConfirmDialog(OilRefPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            getOilRef().getDFuelList().remove(fuel);
                            calc();
                            fuelTable.revalidate();
                            // The second condition keeps an empty list from getting a selection at
                            // index -1.
                            if (index >= getOilRef().getDFuelList().size() && getOilRef().getDFuelList().size() > 0) {
                                index--;
                                fuelTable.getSelectionModel().setSelectionInterval(index, index);
                            } else {
                                fuelTable.clearSelection();
                            }
                            fuelTable.revalidate();
                        }
                    }
                }
            };
        }
        return delFuelCompAction;
    }

    private Action getFuelAddAction() {
        if (addFuelCompAction == null) {
            addFuelCompAction = new MethodicsBaseAction("add_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    DopInfo fuel = new DopInfo();
                    fuel.setNum(0);
                    for (DopInfo item : getOilRef().getDFuelList()) {
                        if (fuel.getNum() < item.getNum()) {
                            fuel.setNum(item.getNum());
                        }
                    }
                    fuel.setNum(fuel.getNum() + 1);
                    getOilRef().getDFuelList().add(fuel);
                    getOilRef().setDirty();
                    fuelTable.revalidate();
                    fuelTable.repaint();
                }
            };
        }
        return addFuelCompAction;
    }
    private JPanel kPanel;
    private weldalin.ecosafe.air.methodics.MethodicsBaseAction delCompAction;
    private weldalin.ecosafe.air.methodics.MethodicsBaseAction addCompAction;
    private JScrollPane kScroll;
    private JTableExt kTable;
    private KTableModel kTableModel;
    private NumericField deltaQField;
    /**
     * massa1Field and massa2Field hold the calcined coke and dust masses for mode 2.
     */
    private NumericField massa1Field;
    private NumericField massa2Field;
    private NumericField koks1ConsField;

    /**
     * Built once, with add and delete buttons. Like the fuel table, it spans all four columns and
     * fills both ways when added.
     */
    private void addKTablePanel(GridBagConstraints c) {
        if (kPanel == null) {
            JToolBar kmValueToolBar = new JToolBar();
            kmValueToolBar.setFloatable(false);
            kmValueToolBar.add(getKAddButton());
            kmValueToolBar.add(getKDelButton());
            kPanel = createTablePanel("Измерения расчетного выхода углерода", 350, kmValueToolBar, getKTableScroll());
        }
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridwidth = 4;
        calcPanel.add(kPanel, c);
    }

    private Component getKTableScroll() {
        if (kScroll == null) {
            kScroll = new JScrollPane();
            kScroll.setViewportView(getKTable());
        }
        return kScroll;
    }

    /**
     * The renderer colours cells by role rather than by value alone. The computed last-row mass is
     * gray when not selected. The whole last row turns red when OilRef.getMn() is negative, which
     * the addCOut formula shows as the earlier masses being larger than Q_y.
     */
    private JTable getKTable() {
        if (kTable == null) {
            kTable = new JTableExt(getKTableModel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component result = super.prepareRenderer(renderer, row, column);
                    int selRow = getSelectedRow();
                    int selCol = getSelectedColumn();
                    if (column == 0) {
                        DopInfo info = getKTableModel().getList().get(row);
                    }
                    // A cell counts as selected if it is the lead cell or lies in the table's
                    // selection.
                    boolean isSelected = ((row == selRow && column == selCol) || isCellSelected(row, column));
                    // the last row's mass is calculated, not entered
                    if (row == (getRowCount() - 1) && column == 2) {
                        result.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
                    } else {
                        result.setBackground(isSelected ? getSelectionBackground() : getBackground());
                    }
                    // This check runs after the colours above and so overrides them, even for
                    // selected cells.
                    if (row == getKTableModel().getList().size() - 1 && getOilRef().getMn().getDouble() < 0) {
                        result.setBackground(Color.red);
                    }
                    return result;
                }
            };
            // The same single selection and header setup as the fuel table, so the K delete action
            // removes exactly one row.
            kTable.setFont(getFont());
            kTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            kTable.getTableHeader().setPreferredSize(new Dimension(0, 40));
            kTable.setColumnToolTips(getKTableModel().getColumnTips());
            kTable.getTableHeader().setDefaultRenderer(new PngTaskPanel.JTableHeaderRendererExt());
            kTable.setColumnWidths(getKTableModel().getColumnWidths());
        }
        return kTable;
    }

    private KTableModel getKTableModel() {
        if (kTableModel == null) {
            kTableModel = new KTableModel();
        }
        return kTableModel;
    }

    private JButton getKDelButton() {
        if (delCompButton == null) {
            delCompButton = getToolButton(getKDelAction(), "Удаление");
        }
        return delCompButton;
    }

    private Action getKDelAction() {
        if (delCompAction == null) {
            // Same flow as the fuel delete action, but on OilRef's K list. After a delete the row
            // before the removed one may become the last row, so its mass changes from entered to
            // computed.
            delCompAction = new MethodicsBaseAction("del_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    int index = kTable.getSelectedRow();
                    if (index >= 0) {
                        DopInfo kmValue = getOilRef().getKMList().get(index);
                        if (JOptionPane.showConfirmDialog(OilRefPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            getOilRef().getKMList().remove(kmValue);
                            calc();
                            kTable.revalidate();
                            if (index >= getOilRef().getKMList().size() && getOilRef().getKMList().size() > 0) {
                                index--;
                                kTable.getSelectionModel().setSelectionInterval(index, index);
                            } else {
                                kTable.clearSelection();
                            }
                            kTable.revalidate();
                        }
                    }
                }
            };
        }
        return delCompAction;
    }

    private JButton getKAddButton() {
        if (addCompButton == null) {
            addCompButton = getToolButton(getKAddAction(), "Ввод");
        }
        return addCompButton;
    }

    private Action getKAddAction() {
        if (addCompAction == null) {
            // The new row's number is one more than the largest existing number, or 1 for an empty
            // list. Numbers 1, 4 and 2 give 5. The new row becomes the computed last row, and the
            // previous last row's stored mass becomes visible and editable again.
            addCompAction = new MethodicsBaseAction("add_item") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    DopInfo kmValue = new DopInfo();
                    kmValue.setNum(0);
                    for (DopInfo item : getOilRef().getKMList()) {
                        if (kmValue.getNum() < item.getNum()) {
                            kmValue.setNum(item.getNum());
                        }
                    }
                    kmValue.setNum(kmValue.getNum() + 1);
                    // The row is added without calling calc. The outputs are next refreshed when a
                    // cell is edited.
                    getOilRef().getKMList().add(kmValue);
                    getOilRef().setDirty();
                    kTable.revalidate();
                    kTable.repaint();
                }
            };
        }
        return addCompAction;
    }
    private JButton addCompButton;
    private JButton delCompButton;

    /**
     * The result label and formula depend on the mode. Mode 4 replaces the CO2 label with the leak
     * text and uses one of two formulas depending on selectM. Mode 0 or an unknown mode leaves the
     * formula empty.
     */
    private void addMassCO2(GridBagConstraints c) {
        String formula = "";
        String text = "Выбросы CO<sub>2</sub>";
        if (getOilRef() != null) {
            switch (getOilRef().getCalcMode()) {
                case 1:
                    // Only ichDataType 1 uses the coke mass formula. Types 2 and 3, and also 0,
                    // show the burnt carbon mass form.
                    if (getOilRef().getIchDataType() == 1) {
                        formula = "E_{CO_2,y} = M_{\u043a\u043e\u043a\u0441}*W_{C,\u043a\u043e\u043a\u0441}*3.664";
                    } else {
                        formula = "E_{CO_2,y} = M_{\u0443\u0433\u043b,y}*3.664";
                    }
                    break;
                case 2:
                    formula = "\\begin{align} E_{CO_2,y} = ((M_{\u043a\u043e\u043a\u0441\\text{ }\u0441\u044b\u0440.,y}*W_{C,\u043a\u043e\u043a\u0441\\text{ }\u0441\u044b\u0440.,y})-\\\\" + " (M_{\u043a\u043e\u043a\u0441\\text{ }\u043f\u0440\u043e\u043a.,y} +M_{\u043a\u043e\u043a\u0441\\text{ }\u043f\u044b\u043b\u044c,y})*W_{C,\u043a\u043e\u043a\u0441\\text{ }\u043f\u0440\u043e\u043a.,y})*3.664\\end{align}";
                    break;
                case 3:
                    formula = "E_{CO_2,y} = \\sum_{i=1}^{n-1}(RMC_{i,y}*W_{C,i,y})*3.664";
                    break;
                case 4:
                    text = "Масса прямых утечек";
                    if (getOilRef().getSelectM() == 0) {
                        formula = "\u041f\u0433_{\u0443\u0442\u0435\u0447\u0435\u043a}=M_{\u0443\u0442\u0435\u0447\u043a\u0438}*\u041f\u0413\u041f_{CH_4}";
                    } else {
                        formula = "\u041f\u0433_{\u0443\u0442\u0435\u0447\u0435\u043a}=M_{C1-C5}*0,7*\u041f\u0413\u041f_{CH_4}";
                    }
                    break;
            }
        }
        addStr(calcPanel,
                text,
                formula,
                getECO2Field(), "т",
                c);
    }

    /**
     * Only a result is shown here. The field cannot be edited and has no focus listener.
     */
    private NumericField getECO2Field() {
        if (eCO2Field == null) {
            eCO2Field = new NumericField();
            eCO2Field.setHorizontalAlignment(JTextField.RIGHT);
            eCO2Field.setEditable(false);
        }
        return eCO2Field;
    }

    /**
     * addWKoks (mode 1) and addKoksPrCons (mode 2) both show the same koksConsField, bound to
     * OilRef's cons, with different labels.
     */
    private void addWKoks(GridBagConstraints c) {
        addStr(calcPanel,
                "Содержание углерода в коксе за период",
                "W_{C,\u043a\u043e\u043a\u0441,y}",
                getWKoksField(), "т С/т кокса",
                c);
    }

    private void addKoksPrCons(GridBagConstraints c) {
        addStr(calcPanel,
                "C\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435 углерода в сыром коксе, поступившем на установку прокалки кокса за период",
                "W_{C,\u043a\u043e\u043a\u0441\\text{ }\u0441\u044b\u0440,y}",
                getWKoksField(), "т С/т кокса",
                c);
    }

    private NumericField getWKoksField() {
        if (koksConsField == null) {
            koksConsField = new NumericField();
            koksConsField.setHorizontalAlignment(JTextField.RIGHT);
            koksConsField.addFocusListener(getTextFocusListener());
            // The listener gets the field's normal border and a red line border. On every key
            // release the parsed number is stored, OilRef is marked dirty and everything is
            // recalculated.
            koksConsField.addKeyListener(new NumericFieldListener(koksConsField.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setCons(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });

        }
        return koksConsField;
    }

    private void addKoks1Cons(GridBagConstraints c) {
        addStr(calcPanel,
                "Содержание углерода в прокаленном коксе за период",
                "W_{C,\u043a\u043e\u043a\u0441\\text{ }\u043f\u0440\u043e\u043a,y}",
                getKoks1Cons(), "т С/т кокса",
                c);
    }

    /**
     * Bound to OilRef's cons1, the carbon content of calcined coke in mode 2.
     */
    private NumericField getKoks1Cons() {
        if (koks1ConsField == null) {
            koks1ConsField = new NumericField();
            koks1ConsField.setHorizontalAlignment(JTextField.RIGHT);
            koks1ConsField.addFocusListener(getTextFocusListener());
            koks1ConsField.addKeyListener(new NumericFieldListener(koks1ConsField.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setCons1(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });

        }
        return koks1ConsField;
    }

    private void addDeltaQ(GridBagConstraints c) {
        addStr(calcPanel,
                "Уменьшение содержания углерода на катализаторе",
                "\\Delta q",
                getDeltaQ(), "% мас.",
                c);
    }

    /**
     * Bound to OilRef's deltaQ, the drop of carbon on the catalyst used for ichDataType 3.
     */
    private NumericField getDeltaQ() {
        if (deltaQField == null) {
            deltaQField = new NumericField();
            deltaQField.setHorizontalAlignment(JTextField.RIGHT);
            deltaQField.addFocusListener(getTextFocusListener());
            deltaQField.addKeyListener(new NumericFieldListener(deltaQField.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setDeltaQ(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });

        }
        return deltaQField;
    }

    /**
     * Picks the label for the shared massa field. Inside mode 1 each inner case adds the row
     * itself and returns, so it never falls through into case 2. The final addStr runs for mode 2,
     * and for any other mode with an empty label. Modes 3 and 4 never call this method.
     */
    private void addMassa(GridBagConstraints c) {
        String title = "";
        String formula = "";
        switch (getOilRef().getCalcMode()) {
            case 1:
                switch (getOilRef().getIchDataType()) {
                    case 1:
                        title = "<html>Выгорание кокса на катализаторе в регенераторах установок<br> каталитических процессов нефтепереработки за период</html>";
                        formula = "M_{\u043a\u043e\u043a\u0441,y}";
                        // Only the coke burn-off case and mode 2 make the field editable here. The
                        // other cases keep its current editable state.
                        getMassaField().setEditable(true);
                        addStr(calcPanel, title, formula, getMassaField(), "т", c);
                        return;
                    case 2:
                        title = "Масса сырья, переработанного за период";
                        formula = "Q_{y}";
                        addStr(calcPanel, title, formula, getMassaField(), "т", c);
                        return;
                    case 3:
                        title = "Масса регенерируемого катализатора";
                        formula = "W_{y}";
                        addStr(calcPanel, title, formula, getMassaField(), "т", c);
                        return;
                    default:
                        addStr(calcPanel, title, formula, getMassaField(), "т", c);
                        return;
                }
            case 2:
                title = "Количество сырого кокса, поступившего на установку прокалки кокса за период";
                formula = "\u041c_{\u043a\u043e\u043a\u0441\\text{ }\u0441\u044b\u0440,y}";
                getMassaField().setEditable(true);
                break;
        }
        addStr(calcPanel, title, formula, getMassaField(), "т", c);
    }

    /**
     * One field serves all modes as Q_y, W_y or the raw coke mass, and always writes OilRef's
     * massa. A value typed in one mode is still there after switching to another.
     */
    private NumericField getMassaField() {
        if (massaField == null) {
            massaField = new NumericField();
            massaField.setHorizontalAlignment(JTextField.RIGHT);
            massaField.addFocusListener(getTextFocusListener());
            massaField.addKeyListener(new NumericFieldListener(massaField.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setMassa(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });
        }
        return massaField;
    }

    private void addMassa1(GridBagConstraints c) {
        addStr(calcPanel,
                "Количество прокаленного кокса полученного за период",
                "M_{\u043a\u043e\u043a\u0441\\text{ }\u043f\u0440\u043e\u043a,y}",
                getMassa1Field(), "т",
                c);
    }

    private NumericField getMassa1Field() {
        if (massa1Field == null) {
            massa1Field = new NumericField();
            massa1Field.setHorizontalAlignment(JTextField.RIGHT);
            massa1Field.addFocusListener(getTextFocusListener());
            massa1Field.addKeyListener(new NumericFieldListener(massa1Field.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setMassa1(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });

        }
        return massa1Field;
    }

    /**
     * The formula follows ichDataType: 2 gives Q_y times K_y over 100, and 3 gives W_y times delta
     * q over 100. Any other type leaves it empty.
     */
    private void addMassaC(GridBagConstraints c) {
        String formula = "";
        switch (getOilRef().getIchDataType()) {
            case 2:
                formula = "M_{\u0443\u0433\u043b,y} = (Q_y* K_y) / 100";
                break;
            case 3:
                formula = "M_{\u0443\u0433\u043b,y} = (W_y* \\Delta q) / 100";
                break;
        }
        addStr(calcPanel,
                "Масса сгоревшего углерода при регенерации катализатора за период",
                formula,
                getMassaCField(), "т",
                c);
    }

    /**
     * Read-only display of OilRef.getMassaC(), filled by updateOutFields.
     */
    private NumericField getMassaCField() {
        if (massaCField == null) {
            massaCField = new NumericField();
            massaCField.setHorizontalAlignment(JTextField.RIGHT);
            massaCField.addFocusListener(getTextFocusListener());
            massaCField.setEditable(false);
        }
        return massaCField;
    }

    private void addMassa2(GridBagConstraints c) {
        addStr(calcPanel,
                "Количество пыли от установки прокалки нефтяного кокса за период",
                "M_{\u043a\u043e\u043a\u0441\\text{ }\u043f\u044b\u043b\u044c,y}",
                getMassa2(), "т",
                c);
    }

    private NumericField getMassa2() {
        if (massa2Field == null) {
            massa2Field = new NumericField();
            massa2Field.setHorizontalAlignment(JTextField.RIGHT);
            massa2Field.addFocusListener(getTextFocusListener());
            massa2Field.addKeyListener(new NumericFieldListener(massa2Field.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setMassa2(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });

        }
        return massa2Field;
    }
    private NumericField massaUField;

    /**
     * Shared by both selectM options in mode 4 and bound to OilRef's massaU.
     */
    private NumericField getMassaUField() {
        if (massaUField == null) {
            massaUField = new NumericField();
            massaUField.setHorizontalAlignment(JTextField.RIGHT);
            massaUField.addFocusListener(getTextFocusListener());
            massaUField.addKeyListener(new NumericFieldListener(massaUField.getBorder(), new LineBorder(Color.RED)) {

                @Override
                public void keyReleased(KeyEvent e) {
                    getOilRef().setMassaU(getDouble(e));
                    getOilRef().setDirty();
                    calc();
                }
            });
        }
        return massaUField;
    }

    /**
     * Puts the label in column 0 and the combo across columns 1 and 2, like the other choice rows.
     */
    private void addSelectM(GridBagConstraints c) {
        c.gridx = 0;
        c.gridwidth = 1;
        calcPanel.add(new JLabel("<html>Исходные данные</html>"), c);
        c.gridx = 1;
        c.gridwidth = 2;
        calcPanel.add(getSelectMBox(), c);
    }
    private JComboBox<String> selectMBox;

    /**
     * Item index 0 is direct leaks and 1 is hydrocarbon mass; the index is stored as selectM. When
     * the popup closes, even with the same item chosen, the panel recalculates, rebuilds for the
     * new option and refills the inputs.
     */
    private JComboBox<String> getSelectMBox() {
        if (selectMBox == null) {
            selectMBox = new JComboBox<String>();
            selectMBox.addItem("прямые утечки");
            selectMBox.addItem("масса предельных углеводородов от неорганизованных источников");
            selectMBox.addPopupMenuListener(new PopupMenuListener() {

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    getOilRef().setSelectM(selectMBox.getSelectedIndex());
                    getOilRef().setDirty();
                    calc();
                    getCalcMetPanel();
                    updateFields();
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
            });
        }
        return selectMBox;
    }

    private void addIchData(GridBagConstraints c) {
        c.gridx = 0;
        c.gridwidth = 1;
        calcPanel.add(new JLabel("<html>Определение массы сгоревшего углерода</html>"), c);
        c.gridx = 1;
        c.gridwidth = 2;
        calcPanel.add(getIchDataBox(), c);
    }

    /**
     * The blank item at index 0 makes indexes 1 to 3 match the ichDataType cases in
     * getCalcMetPanel, addMassa and formCalcPage.
     */
    private JComboBox<String> getIchDataBox() {
        if (IchDataBox == null) {
            IchDataBox = new JComboBox<String>();
            IchDataBox.addItem("");
            IchDataBox.addItem("по фактическим данным");
            IchDataBox.addItem("при непрерывном процессе");
            IchDataBox.addItem("при периодических процессах");
            IchDataBox.addPopupMenuListener(new PopupMenuListener() {

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    getOilRef().setIchDataType(IchDataBox.getSelectedIndex());
                    getOilRef().setDirty();
                    calc();
                    getCalcMetPanel();
                    updateFields();
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
            });
        }
        return IchDataBox;
    }

    private void addProccessType(GridBagConstraints c) {
        c.gridx = 0;
        c.gridwidth = 1;
        calcPanel.add(new JLabel("<html>Процесс нефтепереработки</html>"), c);
        c.gridx = 1;
        c.gridwidth = 2;
        calcPanel.add(getProccessTypeBox(), c);
    }

    /**
     * The blank item keeps index 0 free, so the items at indexes 1 to 4 match calcMode cases 1 to
     * 4. The choice is applied through setCalcMode when the popup closes.
     */
    private JComboBox<String> getProccessTypeBox() {
        if (proccessTypeBox == null) {
            proccessTypeBox = new JComboBox<String>();
            proccessTypeBox.addItem("");
            proccessTypeBox.addItem("Каталитический крекинг");
            proccessTypeBox.addItem("Прокалка нефтяного кокса");
            proccessTypeBox.addItem("Производство водорода");
            proccessTypeBox.addItem("Прочие производства и утечки");
            addChoiceListener(proccessTypeBox, new PopupMenuListener() {

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    setCalcMode(proccessTypeBox.getSelectedIndex());
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
            }, () -> getOilRef().getCalcMode());
        }
        return proccessTypeBox;
    }

    /**
     * Looks up the help page next to this class in its package. Class.getResource returns null if
     * it is not there.
     */
    protected URL getHelpUrl() {
        return getClass().getResource("oilref.htm");
    }

    @Override
    protected void calc() {
        super.calc();
        updateOutFields();
    }

    @Override
    protected void updateFields() {
        updateInFields();
    }

    /**
     * Writes every stored value into its control, including controls hidden in the current mode,
     * because the fields are shared across modes. setSelectedIndex throws IllegalArgumentException
     * for an index outside the combo's range, so calcMode must stay within 0 to 4, ichDataType
     * within 0 to 3 and selectM within 0 to 1. The combos only react to popup events, so setting
     * them here does not start another rebuild.
     */
    protected void updateInFields() {
        if (getOilRef() != null) {
            getProccessTypeBox().setSelectedIndex(getOilRef().getCalcMode());
            getIchDataBox().setSelectedIndex(getOilRef().getIchDataType());
            getSelectMBox().setSelectedIndex(getOilRef().getSelectM());
            getMassaField().setText(getOilRef().getMassa().toString());
            getMassa1Field().setText(getOilRef().getMassa1().toString());
            getMassa2().setText(getOilRef().getMassa2().toString());
            getMassaUField().setText(getOilRef().getMassaU().toString());
            getWKoksField().setText(getOilRef().getCons().toString());
            getKoks1Cons().setText(getOilRef().getCons1().toString());
            getDeltaQ().setText(getOilRef().getDeltaQ().toString());
        }
    }

    /**
     * Writes all three results whatever the mode. A field that is not on the panel is still
     * updated and shows the value when it is added again.
     */
    protected void updateOutFields() {
        getECO2Field().setText(getOilRef().getECO2().toString());
        getCOutField().setText(getOilRef().getCOut().toString());
        getMassaCField().setText(getOilRef().getMassaC().toString());
        calcPanel.revalidate();
        calcPanel.repaint();
    }

    @Override
    protected List<PrintStr> formCalcPage() {
        List<PrintStr> result = new ArrayList<PrintStr>();
        int nStr = 1;
        reportTitle = "Расчет выбросов \u0421\u041e<sub>2</sub> ";
        switch (getOilRef().getCalcMode()) {
            case 1:
                reportTitle += "при регенерации в процессе каталитического крекинга";
                switch (getOilRef().getIchDataType()) {
                    case 1:
                        reportTitle += " по фактическим данным";
                        result.add(new PrintStr(nStr++,
                                "Выгорание кокса на катализаторе в регенераторах установок каталитических процессов нефтепереработки за период",
                                "M<sub>\u043a\u043e\u043a\u0441,y</sub>", "т", getOilRef().getMassa().toString()));
                        result.add(new PrintStr(nStr++,
                                "Содержание углерода в коксе за период",
                                "W<sub>C,\u043a\u043e\u043a\u0441,y</sub>",
                                "т", getOilRef().getCons().toString()));
                        break;
                    case 2:
                        reportTitle += " при непрерывном пароцессе";
                        result.add(new PrintStr(nStr++,
                                "Масса сырья, переработанного за период",
                                "Q<sub>y</sub>", "т", getOilRef().getMassa().toString()));
                        // The table heading uses nStr without increasing it, so its sub-rows share
                        // that number. nStr is increased only after the loop.
                        result.add(new PrintStr(nStr,
                                "Измерения расчетного выхода углерода", " ", " ", ""));
                        int all = 1;
                        // The running sum starts at zero with the methodics precision. Each row's
                        // mass, except the last row's, is added before its lines are printed.
                        ScaleDouble s = new ScaleDouble(0.0, getOilRef().getPrecision());
                        // Example: Q_y 100 with K rows whose masses are 30, 50 and any value. s
                        // becomes 80, and the third row prints 100 minus 80, which is 20.
                        for (DopInfo comp : getOilRef().getKMList()) {
                            if (all != getOilRef().getKMList().size()) {
                                s = s.add(comp.getM());
                            }
                            // Each K row gives two report lines, its yield and its mass, both
                            // labelled with the same n.i number.
                            result.add(new PrintStr(nStr + "." + all,
                                    "Расчетный выход углерода (k<sub>" + all + "</sub>)",
                                    "% массы", "доля",
                                    comp.getK() + ""));
                            // the last mass is the remainder of the total
                            result.add(new PrintStr(nStr + "." + all,
                                    "Масса сырья переработанного с предыдущего опредления выхода углерода",
                                    "m<sub>" + all + "</sub>", "т",
                                    "" + (all != getOilRef().getKMList().size() ? comp.getM() : getOilRef().getMassa().sub(s).toString())));
                            all++;
                        }
                        nStr++;
                        result.add(new PrintStr(nStr++,
                                "Средневзвешенный выход углерода",
                                "K<sub>y</sub>", "%масс",
                                getOilRef().getCOut() + ""));
                        result.add(new PrintStr(nStr++,
                                "Масса сгоревшего углерода при регенерации катализатора за период",
                                "M<sub>\u0443\u0433\u043b,y</sub>",
                                "т",
                                getOilRef().getMassaC() + ""));
                        break;
                    case 3:
                        reportTitle += " при периодическом процессе";
                        result.add(new PrintStr(nStr++,
                                "Масса регенерируемого катализатора",
                                "W<sub>y</sub>", "т",
                                getOilRef().getMassa() + ""));
                        result.add(new PrintStr(nStr++,
                                "Уменьшение содержания углерода на катализаторе",
                                "&delta;q", "% мас.",
                                getOilRef().getDeltaQD() + ""));
                        result.add(new PrintStr(nStr++,
                                "Масса сгоревшего углерода при регенерации катализатора за период",
                                "M<sub>\u0443\u0433\u043b,y</sub>",
                                "т",
                                getOilRef().getMassaC() + ""));
                        break;
                }
                break;
            case 2:
                reportTitle += "при прокалке нефтяного кокса";
                result.add(new PrintStr(nStr++,
                        "Количество сырого кокса, поступившего на установку прокалки кокса за период",
                        "W<sub>y</sub>", "т", getOilRef().getMassa() + ""));
                result.add(new PrintStr(nStr++,
                        "Содержание углерода в сыром коксе, поступившем на установку прокалки кокса за период",
                        "W<sub>C,\u043a\u043e\u043a\u0441 \u0441\u044b\u0440,y</sub>",
                        "т С/т кокса", getOilRef().getCons() + ""));
                result.add(new PrintStr(nStr++,
                        "Количество прокаленного кокса полученного за период",
                        "M<sub>\u043a\u043e\u043a\u0441 \u043f\u0440\u043e\u043a,y</sub>", "т",
                        getOilRef().getMassa1() + ""));
                result.add(new PrintStr(nStr++,
                        "Количество пыли от установки прокалки нефтяного кокса за период",
                        "M<sub>\u043a\u043e\u043a\u0441 \u043f\u044b\u043b\u044c,y</sub>",
                        "т",
                        getOilRef().getMassa2() + ""));
                result.add(new PrintStr(nStr++,
                        "Содержание углерода в прокаленном коксе за период",
                        "W<sub>C,\u043a\u043e\u043a\u0441 \u043f\u0440\u043e\u043a,y</sub>",
                        "т С/т кокса", getOilRef().getCons1D() + ""));

                break;
            case 3:
                reportTitle += "в процессе получения водорода";
                // Each fuel gives two lines under the same n.i number: consumption with the fuel's
                // unit, and carbon content per unit.
                result.add(new PrintStr(nStr,
                        "Используемое сырье", " ", " ", ""));
                int all = 1;
                for (DopInfo comp : getOilRef().getDFuelList()) {
                    result.add(new PrintStr(nStr + "." + all,
                            "Расход сырья " + comp.getName(),
                            "RMC<sub>" + all + ",y</sub>",
                            comp.getKeiName(),
                            comp.getM().toString()));
                    result.add(new PrintStr(nStr + "." + all,
                            "Содержание углерода в сырье",
                            "W<sub>C," + all + ",y</sub>",
                            "т/" + comp.getKeiName(),
                            comp.getK().toString()));
                    all++;
                }
                // After the fuel rows the final CO2 row is numbered 2.
                nStr++;
                break;
            case 4:
                // Plain assignment replaces the title, so mode 4 drops the CO2 prefix that the
                // other modes extend.
                reportTitle = "Потенциальные выбросы парниковых газов в нефтеперерабатывающем производстве, связанные также с производством нефтяного кокса и окисленных битумов, сероочисткой, неорганизованными выбросами в результате утечек газообразного топлива";
                if (getOilRef().getSelectM() == 0) {
                    result.add(new PrintStr(nStr++,
                            "Масса прямых утечек",
                            "M<sub>\u0443\u0442\u0435\u0447\u043a\u0438</sub>", "т",
                            getOilRef().getMassaU().toString()));
                } else {
                    result.add(new PrintStr(nStr++,
                            "Масса предельных углеводородов <br>от неорганизованных источников",
                            "M<sub>\u0443\u0442\u0435\u0447\u043a\u0438</sub>", "т",
                            getOilRef().getMassaU().toString()));
                }
                result.add(new PrintStr(nStr++,
                        "Потенциал глобального потепления",
                        "ПГП<sub>CH4</sub>",
                        " ", "25"));

                break;
        }
        // Added in every mode. With mode 0 it is row 1 and the title is only the prefix.
        result.add(new PrintStr(nStr++,
                "Выбросы CO<sub>2</sub>", "E<sub>CO2,y</sub>", "т", getOilRef().getECO2() + ""));
        return result;

    }

    /**
     * The rows are OilRef's K list itself, not a copy, so adds and deletes on that list show after
     * a revalidate. The last row's mass is computed rather than entered, and the K column is
     * limited to the 0 to 100 range.
     */
    private class KTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {

        private static final long serialVersionUID = 1L;
        private static final int COLUMN_IZM = 0;
        private static final int COLUMN_K = 1;
        private static final int COLUMN_M = 2;

        private static final int COLUMNS_COUNT = 3;
        private final int COLUMN_WIDTHS[] = {100, -1, -1};

        private String COLUMN_TIPS[] = {
            "Порядковый номер определения выхода углерода",
            "Расчетный выход углерода в проецентах от массы, %",
            "Масса сырья переработанного с предыдущего опредления выхода углерода,т "};

        private String COLUMN_NAMES[] = {"<html><center>&nbsp;<br>№<br>(i)</center></html>",
            "<html><center>расчетный выход углерода (k<sub>i</sub>), % массы </center></html>",
            "<html><center>масса сырья переработанного с предыдущего<br> опредления выхода углерода (m<sub>i</sub>) ,т</center></html>"
        };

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
            return COLUMN_NAMES;
        }

        @Override
        public List<DopInfo> getList() {
            // Reads OilRef each time, so a new OilRef shows without rebuilding the model.
            return getOilRef().getKMList();
        }

        @Override
        public int getRowCount() {
            return getList().size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<DopInfo> list = getList();
            if (list != null && list.size() > rowIndex) {
                DopInfo kmValue = getList().get(rowIndex);
                if (kmValue != null) {
                    switch (columnIndex) {
                        case COLUMN_IZM:
                            return kmValue.getNum();
                        case COLUMN_K:
                            return kmValue.getK();
                        case COLUMN_M:
                            // Rows before the last show their stored mass. The last row shows
                            // OilRef.getMn() and ignores its own stored mass.
                            if (rowIndex < getList().size() - 1) {
                                return kmValue.getM();
                            } else {
                                return getOilRef().getMn();
                            }
                    }
                }
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_IZM:
                    return Integer.class;
                case COLUMN_K:
                case COLUMN_M:
                    return Double.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            return getColumnTitles()[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return !(rowIndex == (getList().size() - 1) && columnIndex == 2);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            DopInfo kmValue = getList().get(rowIndex);
            if (kmValue != null) {
                switch (columnIndex) {
                    case COLUMN_IZM:
                        kmValue.setNum((Integer) aValue);
                        break;
                    case COLUMN_K:
                        kmValue.setK(((Double) aValue).doubleValue());
                        break;
                    case COLUMN_M:
                        if (rowIndex < getList().size()) {
                            kmValue.setM(((Double) aValue).doubleValue());
                        }
                        break;
                }
            }
            getOilRef().setDirty();
            calc();
        }

        @Override
        public boolean checkValue(int row, int column, Object value) {
            if (column == COLUMN_K) {
                if ((Double) value >= 0 && (Double) value <= 100) {
                    return true;
                }
                return false;
            }
            return true;
        }
    };

    /**
     * Rows are OilRef's fuel list, read live through getList. The widths and tips accessors here
     * are read directly by getFuelTable.
     */
    private class FuelTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;
        private static final int COLUMN_NN = 0;
        private static final int COLUMN_FUEL = 1;
        private static final int COLUMN_KEI = 2;
        private static final int COLUMN_M = 3;
        private static final int COLUMN_K = 4;

        private static final int COLUMNS_COUNT = 5;
        private final int COLUMN_WIDTHS[] = {40, -1, 60, -1, -1};

        private String COLUMN_TIPS[] = {
            "Номер по порядку",
            "Наименование используемового углеродосодержащего сырья",
            "Единицы измерения",
            "Расход сырья на производстов водорода за расчетный период",
            "Содержание углерода в углеродосодержащем сырье"};

        private String COLUMN_NAMES[] = {"<html>№ п/п<br>(i)<br>&nbsp;</html>",
            "Наименование сырья",
            "Ед.изм.",
            "<html>Расход сырья<br>(RMC<sub>i,y</sub>)</html>",
            "<html>Содержание углерода в <br>углеродосодержащем сырье, (W<sub>C,i,y</sub>)</html>"
        };

        public List<DopInfo> getList() {
            return getOilRef().getDFuelList();
        }

        @Override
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
            return COLUMN_NAMES;
        }

        @Override
        public int getRowCount() {
            return getList().size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<DopInfo> list = getList();
            if (list != null && list.size() > rowIndex) {
                DopInfo fuel = getList().get(rowIndex);
                if (fuel != null) {
                    switch (columnIndex) {
                        case COLUMN_NN:
                            // Shows the zero-based row position, not the DopInfo number, so the
                            // first row shows 0.
                            return rowIndex;
                        case COLUMN_FUEL:
                            return fuel.getName();
                        case COLUMN_KEI:
                            // The unit stays blank until the row has a name. The first new blank
                            // row shows no unit.
                            if (fuel.getName() == null || "".equals(fuel.getName())) {
                                return null;
                            }
                            return fuel.getKeiHtmlName();
                        case COLUMN_M:
                            // isCellEditable returns true for every cell here, so this always
                            // returns the stored consumption.
                            if (isCellEditable(rowIndex, columnIndex)) {
                                return fuel.getM();
                            }
                            break;
                        case COLUMN_K:
                            return fuel.getK();
                    }
                }
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NN:
                    return Integer.class;
                case COLUMN_FUEL:
                case COLUMN_KEI:
                    return String.class;
                case COLUMN_M:
                case COLUMN_K:
                    return Double.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            return getColumnTitles()[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell opens for editing, but setValueAt stores only the name, consumption and
            // K. An edit in the number or unit column only marks OilRef dirty and recalculates.
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            DopInfo fuel = getList().get(rowIndex);
            if (fuel != null) {
                switch (columnIndex) {
                    case COLUMN_FUEL:
                        fuel.setName((String) aValue);
                        break;
                    case COLUMN_M:
                        fuel.setM(((Double) aValue).doubleValue());
                        break;
                    case COLUMN_K:
                        fuel.setK(((Double) aValue).doubleValue());
                        break;
                }
            }
            getOilRef().setDirty();
            calc();
        }
    }

    @Override
    public void setCalcMode(int calcMode) {
        getOilRef().setCalcMode(calcMode);
        getOilRef().setDirty();
        getCalcMetPanel();
        updateInFields();
        calc();
    }
}
