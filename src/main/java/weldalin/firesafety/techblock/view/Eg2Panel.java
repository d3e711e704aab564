/*
 * Swing panel that edits the list of adjacent blocks that feed gas-vapour phase into the current
 * calculation, and lays out the E'2 energy formula with its inputs for the selected block. The
 * table on the left reads the calculation's block list; each selection change runs
 * blocksTableChange, which copies the block and gas-phase values into the fields, picks the
 * outflow formula from the block's excess pressure, and refreshes the derived w, G' and E'2i
 * fields. Field edits come back through changeField, which writes the parsed value into the model
 * and calls recalc. Calculation menus run ToxicTask items and store the result and the task on the
 * gas phase, and a reference-book action loads q. The table and the formula pane must both exist
 * before any selection handler runs, because those handlers read the blocksTable, pPanel and
 * wPanel fields directly; the constructor builds both first.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.SprEI;
import weldalin.common.ToxicAction;
import weldalin.common.ToxicTask;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.qualifiers.SubstanceSPR;
import weldalin.firesafety.FireBaseAction;
import weldalin.firesafety.FireResources;
import weldalin.firesafety.techblock.AdjBlock;
import weldalin.firesafety.techblock.GasPhase;

import and.actions.BaseAction;
import and.swing.AbstractSortedModel;
import and.swing.JFormulaPanel;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Panel for adjacent blocks supplying the gas-vapour phase.
 */
public class Eg2Panel extends FormulPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
    private BaseAction addBlockAction;
    private BaseAction delBlockAction;
    private BaseAction selectComponentAction;
    private JSortedTable blocksTable;
    private NumericField pField;
    private NumericField vField;
    private NumericField kField;
    private JLabel pLabel;
    private JLabel formulLabel;
    private JTextField wField;
    private NumericField qgiField;
    private JTextField p0Field;
    private JLabel p0Label;
    private NumericField roField;
    private NumericField sField;
    private NumericField tauField;
    private JTextField eg2iField;
    private JTextField gg1iField;
    /**
     * External listener that receives the two reference-book pickers, the source-substance entry
     * and the norm link. Add, delete and calculation-menu actions go to this panel's own
     * actionPerformed instead.
     */
    private ActionListener listener;
    private JMenuButton gasFireButton;
    private JMenuButton roButton;
    private JMenuButton adiabatButton;
    private JFormulaPanel p;
    /**
     * Created in getBlocksPane and relabelled by updateBlocksPaneW, which needs both to be
     * non-null.
     */
    private JFormulaPanel pPanel;
    private JFormulaPanel wPanel;
    private JPanel blocksPane;
    private JMenuButton addComponentButton;
    private FireBaseAction manualComponentAction;
    private FireBaseAction gasFireSprAction;
    private EcosafeBaseAction selectFilterComponentAction;
    private JButton normLinkButton;
    private FireBaseAction normLinkAction;

    /**
     * Places a vertical toolbar on the west and a split pane in the centre. If the calculation
     * already has blocks, it then selects row 0 so the fields are filled at once.
     */
    public Eg2Panel(CalcHead calc, boolean editable, ActionListener listener) {
        super(calc, editable);

        this.listener = listener;
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Смежные блоки с поступающей ПГФ"));

        // left toolbar
        JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.add(getAddBlockButon());
        toolBar.add(getDelBlockAction());

        add(toolBar, BorderLayout.WEST);

        // center content
        JSplitPane splitPane = new JSplitPane();
        splitPane.setDividerSize(4);
        // getBlocksTable runs here, before the row check below reads the blocksTable field
        // directly. getSelectedBlock relies on that same field.
        splitPane.setLeftComponent(new JScrollPane(getBlocksTable()));
        JScrollPane scrollPane = new JScrollPane(getBlocksPane());
        scrollPane.setHorizontalScrollBar(null);
        splitPane.setRightComponent(scrollPane);
        splitPane.setDividerLocation(290);
        add(splitPane, BorderLayout.CENTER);

        // Selecting the first row fires the selection listener and so blocksTableChange. With no
        // rows, the fields stay read-only, as they were created.
        if (blocksTable.getRowCount() > 0) {
            blocksTable.changeSelection(0, 0, false, false);
        }
    }

    /**
     * Add button with the component selection menu
     */
    private JButton getAddBlockButon() {
        // Built lazily. The popup offers the full and filtered substance pickers, manual
        // source-substance entry and adding a block. The first three are dispatched to the
        // external listener; only the last goes to this panel.
        if (addComponentButton == null) {
            addComponentButton = new JMenuButton();
            addComponentButton.setMenuZone((float) 1.0);
            addComponentButton.setIcon(EcoResources.getInstance().getIcon("add_item.gif"));
            // menu зоны
            JPopupMenu menu = new JPopupMenu();

            menu.add(getSelectComponentAction());
            menu.add(getSelectFilterComponentAction());
            menu.add(getManualComponentAction());
            menu.add(getAddBlockAction());
            addComponentButton.setMenu(menu);
        }

        return addComponentButton;
    }

    private Action getManualComponentAction() {
        if (manualComponentAction == null) {
            // The command clone_value is handled by the external listener, not by this panel.
            manualComponentAction = new FireBaseAction("clone_value", listener);
            manualComponentAction.setCaption("Исходное вещество");
            manualComponentAction.putValue(Action.SHORT_DESCRIPTION, "Исходное вещество");
        }
        return manualComponentAction;
    }

    private Action getAddBlockAction() {
        if (addBlockAction == null) {
            // Handled in actionPerformed, which adds a new AdjBlock to the table through
            // addRecord.
            addBlockAction = new EcosafeBaseAction("add_item", this);
        }
        return addBlockAction;
    }

    private Action getDelBlockAction() {
        if (delBlockAction == null) {
            // Starts disabled. blocksTableChange enables it only while a block is selected, and
            // actionPerformed disables it again before deleting.
            delBlockAction = new EcosafeBaseAction("del_item", this);
            delBlockAction.setEnabled(false);
        }
        return delBlockAction;
    }

    /**
     * Выбор веществ из справочника
     */
    private Action getSelectComponentAction() {
        if (selectComponentAction == null) {
            // Enabled only while a block is selected; see blocksTableChange.
            selectComponentAction = new EcosafeBaseAction("select_value", listener);
            selectComponentAction.setCaption("Выбор вещества из полного справочника");
            selectComponentAction.putValue(Action.SHORT_DESCRIPTION, "Выбор вещества из полного справочника");
        }
        return selectComponentAction;
    }

    /**
     * Выбор веществ из ограниченного списка для расчета взрывоопасности
     */
    private Action getSelectFilterComponentAction() {
        if (selectFilterComponentAction == null) {
            selectFilterComponentAction = new EcosafeBaseAction("select_value", listener);
            // Shares the select_value id with the full-list picker but overrides the action
            // command to select_filter_value, so the external listener can tell the two pickers
            // apart.
            selectFilterComponentAction.putValue(Action.ACTION_COMMAND_KEY, "select_filter_value");
            selectFilterComponentAction.setCaption("Выбор вещества из ограниченного списка для расчета взрывоопасности");
            selectFilterComponentAction.putValue(Action.SHORT_DESCRIPTION, "Выбор вещества из ограниченного списка для расчета взрывоопасности");
        }
        return selectFilterComponentAction;
    }

    /**
     * Таблица со списком блоков
     */
    JTable getBlocksTable() {
        if (blocksTable == null) {
            // The model fetches the calculation's block list on every call, so table rows follow
            // whatever that list holds.
            blocksTable = new JSortedTable(new BlocksModel());
            int w[] = new int[]{150, 120};
            String tt[] = new String[]{"Наименование смежного блока", "Компонент поступающий в блок"};
            blocksTable.setPreferredColumnWidths(w);
            blocksTable.setColumnToolTips(tt);
            blocksTable.setColumnSelectionAllowed(true);
            // действия
            blocksTable.addAction(getAddBlockAction());
            blocksTable.addAction(getDelBlockAction());

            blocksTable.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {

                        @Override
                        public void valueChanged(ListSelectionEvent e) {
                            // Every selection change, including one made programmatically by
                            // changeSelection, refills the detail fields.
                            blocksTableChange();

                        }
                    });
        }

        return blocksTable;
    }

    @Override
    public void blocksTableUpdate() {
        // Called after the block list changes. It selects the last row (row 2 of three, for
        // example), which refills the fields through the selection listener, then marks the panel
        // dirty.
        getBlocksTable().revalidate();
        getBlocksTable().repaint();
        getBlocksTable().changeSelection(getBlocksTable().getRowCount() - 1, 0, false, false);
        fireDirtyChanged();
    }

    @Override
    public void blocksTableChange() {
        // Copies the selected block's inputs into the fields and makes them editable only when the
        // panel itself is editable. The gas-phase fields are blanked when the block has no gas
        // phase, while S, tau and P always come from the block.
        AdjBlock block = getSelectedBlock();
        if (block != null) {
            GasPhase pgf = block.getPgf();
            if (pgf != null) {
                getRoField().setText("" + pgf.getRo());
                getRoField().setEditable(isEditable());
                getKField().setText("" + pgf.getK());
                getKField().setEditable(isEditable());
                getVField().setText("" + pgf.getVg());
                getVField().setEditable(isEditable());
                getQgiField().setText("" + pgf.getQg());
                getQgiField().setEditable(isEditable());
                // The reference-book q action is offered only for a nonzero substance code,
                // because getGasFireSprData looks q up by that code. A gas phase created by typing
                // in the table has code 0.
                getGasFireSprData().setEnabled(pgf.getCode() != 0);
            } else {
                getRoField().setText("");
                getRoField().setEditable(isEditable());
                getKField().setText("");
                getKField().setEditable(isEditable());
                getVField().setText("");
                getVField().setEditable(isEditable());
                getQgiField().setText("");
                getQgiField().setEditable(isEditable());
                getGasFireSprData().setEnabled(false);
            }
            getSField().setText("" + block.getS());
            getSField().setEditable(isEditable());
            getTauField().setText("" + block.getTime());
            getTauField().setEditable(isEditable());
            getPField().setText("" + block.getP());
            getPField().setEditable(isEditable());

            // Pressure decides which outflow formula is shown, so the formula is redrawn for every
            // newly selected block.
            updateBlocksPaneW(block);
        } else {
            // With no selection, the input fields keep their last text but become read-only.
            getRoField().setEditable(false);

            getSField().setEditable(false);
            getTauField().setEditable(false);
            getPField().setEditable(false);

            getKField().setEditable(false);
            getVField().setEditable(false);
            getQgiField().setEditable(false);
        }
        // Calculation menus, delete and both reference pickers all need a selected block to act
        // on.
        getRoButton().setEnabled(block != null);
        getGasFireButton().setEnabled(block != null);
        getDelBlockAction().setEnabled(block != null);
        getSelectComponentAction().setEnabled(block != null);
        getSelectFilterComponentAction().setEnabled(block != null);

        // Derived values are refreshed after the inputs, so w, G' and E'2i match the new selection
        // or are cleared.
        updateCalcFields();
    }

    @Override
    protected void updateCalcFields() {
        // Shows the block's computed w, G' and E'2 as read-only text, or empty text when nothing
        // is selected.
        AdjBlock block = getSelectedBlock();
        if (block != null) {
            getWField().setText("" + block.getW());
            getGg1iField().setText("" + block.getGg1());
            getEg2iField().setText("" + block.getEg2());
        } else {
            getWField().setText("");
            getGg1iField().setText("");
            getEg2iField().setText("");
        }
    }

    /**
     * Returns the selected adjacent block.
     *
     * @return selected block or null
     */
    private AdjBlock getSelectedBlock() {
        // Any row outside 0..rowCount-1 yields null, including -1 when nothing is selected.
        // Otherwise the table row is used directly as the index into the calculation's block list.
        int row = blocksTable.getSelectedRow();
        boolean selected = row < blocksTable.getRowCount() && row >= 0;
        if (selected) {
            return getCalc().getPgfBlock().get(row);
        } else {
            return null;
        }
    }

    /**
     * Формула
     * @return панель с формулой
     */
    private JPanel getBlocksPane() {
        if (blocksPane == null) {
            GridBagLayout layout = new GridBagLayout();
            // GridBagLayout.columnWidths sets minimum widths of 40, 200, 80 and 100 pixels for the
            // four grid columns.
            layout.columnWidths = new int[]{40, 200, 80, 100};
            blocksPane = new JPanel(layout);
            // y is the grid row and is incremented once per row, so the content occupies rows 0 to
            // 16.
            int y = 0;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{E'_2}", "- энергия сгорания ПГФ, поступившей к разгерметизированному участку от смежных объектов (блоков), кДж:"}), getConstr(0, 0, y, 4, 1));

            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"   ", "~14-\\mathbf{E'_2=\\sum_{i=1}^nG'_iq'_i}"}), getConstr(0, 0, y, 2, 1));
            GridBagConstraints c = getConstr(2, 2, y, 1, 1);
            c.anchor = GridBagConstraints.WEST;
            blocksPane.add(getNormLinkButton(), c);
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"Масса ПГФ рассчитывается по формуле: ", "~14-\\mathbf{G'_i=\\rho'_iw'_iS'_i\\tau_i}"}), getConstr(0, 0, y, 4, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\rho'_i}", " - плотность, кг/м³"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getRoField(), getConstr(1, 2, y, 1, 1));
            blocksPane.add(getRoButton(), getConstr(2, 3, y, 1, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{S'_i}", " - площадь сечения, м²"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getSField(), getConstr(1, 2, y, 1, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\tau_i}", " - время до отключения, с"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getTauField(), getConstr(1, 2, y, 1, 1));
            y++;
            // pPanel and wPanel are kept in fields because updateBlocksPaneW rewrites their
            // labels. The text set here is replaced on the first selection.
            pPanel = new JFormulaPanel(new String[]{"При избыточном давлении P ≤ 0.07, МПа "});
            blocksPane.add(pPanel, getConstr(0, 0, y, 4, 1));
            y++;

            wPanel = new JFormulaPanel(new String[]{"Cкорость истечения рассчитывается по формуле: ", "~14-\\mathbf{w'_i=\\sqrt{\\frac{2kP_i\\nu'_i}{k+1}}"});
            blocksPane.add(wPanel, getConstr(0, 0, y, 4, 1));
            y++;

            blocksPane.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{k}", " - показатель адиабаты"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getKField(), getConstr(1, 2, y, 1, 1));
            y++;

            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{P_i}", " - давление в блоке, МПа"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getPField(), getConstr(1, 2, y, 1, 1));
            y++;

            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{\\nu'_i}", " - удельный объем, м³/кг"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getVField(), getConstr(1, 2, y, 1, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{P_0}", " - атмосферное давление, МПа"}), getConstr(0, 1, y, 1, 1));
            // Atmospheric pressure is displayed as a fixed, read-only 0.1 MPa and is not written
            // to any block.
            p0Field = new JTextField();
            p0Field.setEditable(false);
            p0Field.setText("0.1");
            blocksPane.add(p0Field, getConstr(1, 2, y, 1, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{w'}", ", кг/с"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getWField(), getConstr(1, 2, y, 1, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{G'_i}", ", кг"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getGg1iField(), getConstr(1, 2, y, 1, 1));

            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"Энергия сгорания ПГФ, для i - того потока рассчитывается по формуле: ", "~14-\\mathbf{E'_{2i}=G'_iq'_i}"}), getConstr(0, 0, y, 4, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"где, "}), getConstr(0, 0, y, 1, 1));
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{q'_i}", " - удельная теплота сгорания, кДж/кг"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getQgiField(), getConstr(1, 2, y, 1, 1));
            blocksPane.add(getGasFireButton(), getConstr(2, 3, y, 1, 1));
            y++;
            blocksPane.add(new JFormulaPanel(new String[]{"~14-\\mathbf{E'_{2i}}", ", КДж"}), getConstr(0, 1, y, 1, 1));
            blocksPane.add(getEg2iField(), getConstr(1, 2, y, 1, 1));

            GridBagConstraints constraint = new GridBagConstraints();
            constraint.anchor = GridBagConstraints.NORTHWEST;
            constraint.fill = GridBagConstraints.HORIZONTAL;
            // The empty filler label sits in row 17, one below the last content row 16. Its
            // weights absorb the spare space so the rows stay packed at the top-left; if rows are
            // added, it must move down.
            constraint.gridy = 17;
            constraint.gridwidth = 4;
            constraint.weightx = 0.1;
            constraint.weighty = 0.1;
            blocksPane.add(new JLabel(), constraint);
        }
        return blocksPane;
    }

    private JButton getNormLinkButton() {
        if (normLinkButton == null) {
            normLinkButton = new JButton(getNormLinkAction());
        }
        return normLinkButton;
    }

    private Action getNormLinkAction() {
        if (normLinkAction == null) {
            // The third argument, norm_link_Eg2, identifies this formula to the external listener.
            // The caption is cleared so the button shows no text.
            normLinkAction = new FireBaseAction("norm_link", listener, "norm_link_Eg2");
            normLinkAction.setCaption("");
        }
        return normLinkAction;
    }

    private JButton getRoButton() {
        if (roButton == null) {
            // Both entries carry extra info 1, which makes actionPerformed store the DT result as
            // density rather than as k.
            roButton = new JMenuButton();
            roButton.setMenuZone((float) 1.0);
            roButton.setIcon(FireResources.getInstance().getIcon("calc.png"));
            // menu зоны
            JPopupMenu menu = new JPopupMenu();
            menu.add(getToxicAction(1135, 1));
            menu.add(getToxicAction(1136, 1));

            roButton.setMenu(menu);
        }

        return roButton;
    }

    private JButton getAdiabatButton() {
        if (adiabatButton == null) {
            // Entries carry extra info 2, so actionPerformed stores their ANGLE_DELTA result as k.
            adiabatButton = new JMenuButton();
            adiabatButton.setMenuZone((float) 1.0);
            adiabatButton.setIcon(FireResources.getInstance().getIcon("calc.png"));
            // menu зоны
            JPopupMenu menu = new JPopupMenu();
            menu.add(getToxicAction(1135, 2));
            menu.add(getToxicAction(1136, 2));

            adiabatButton.setMenu(menu);
        }

        return adiabatButton;
    }

    private JButton getGasFireButton() {
        if (gasFireButton == null) {
            // The three calculation entries all store their V result as q, and the fourth entry
            // loads q from the substance reference book.
            gasFireButton = new JMenuButton();
            gasFireButton.setMenuZone((float) 1.0);
            gasFireButton.setIcon(FireResources.getInstance().getIcon("calc.png"));
            // menu зоны
            JPopupMenu menu = new JPopupMenu();
            menu.add(getToxicAction(1129));
            menu.add(getToxicAction(1130));
            menu.add(getToxicAction(1132));
            menu.add(getGasFireSprData());
            gasFireButton.setMenu(menu);
        }

        return gasFireButton;
    }

    /**
     * Загрузка q из справочника
     */
    private Action getGasFireSprData() {
        if (gasFireSprAction == null) {
            // Takes no external listener; its handler below updates the selected gas phase
            // directly.
            gasFireSprAction = new FireBaseAction("QgSpr");
            gasFireSprAction.setCaption("Из справочника веществ");
            gasFireSprAction.setActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Relies on the action being enabled only when the block has a gas phase with
                    // a nonzero code, as blocksTableChange arranges.
                    AdjBlock block = getSelectedBlock();
                    if (block != null) {
                        GasPhase pgf = block.getPgf();
                        SubstanceSPR spr = new SubstanceSPR();
                        // The substance code is passed with a leading space, and the value is
                        // requested in kJ/kg.
                        String s = spr.getSubstancePar(" " + pgf.getCode(), "", 541, SprEI.ei_kDj_kg);
                        // result has the form "<code> <value>"
                        if (s != null && !"".equals(s)) {
                            // For example, "12 45000.0" gives kod 12 and q 45000.0. A kod of -1 is
                            // skipped and leaves q unchanged.
                            String kod = s.substring(0, s.indexOf(" "));
                            if (!"-1".equals(kod)) {
                                s = s.substring(s.indexOf(" ") + 1);
                                double val = Double.parseDouble(s);
                                pgf.setQg(val);
                                // Clearing the stored task means the next calculation-menu run on
                                // q starts from a fresh copy of the menu's task instead of reusing
                                // parameters.
                                pgf.setQgCalcTask(null);
                                getQgiField().setText("" + pgf.getQg());
                            }
                        }
                    }
                }
            });
        }

        return gasFireSprAction;

    }

    private Action getToxicAction(int i) {
        // Extra info 0 is used for menu entries whose result needs no extra routing.
        return getToxicAction(i, 0);
    }

    private Action getToxicAction(int i, int d) {
        // Returns null when no task is registered for the code.
        ToxicTask tt = ToxicTask.getToxicTask(i);
        if (tt != null) {
            ToxicAction action = new ToxicAction(tt, d);
            // Menu clicks come back to this panel's actionPerformed, which recovers the task
            // through the menu item's action.
            action.setActionListener(this);
            return action;
        } else {
            return null;
        }
    }

    private NumericField getPField() {
        if (pField == null) {
            // Like the other input fields, it starts read-only. blocksTableChange makes it
            // editable once a block is selected and the panel is editable.
            pField = createNumericField(5, 0);
            pField.setToolTipText("Давление в блоке, МПа");

            pField.setEditable(false);
        }
        return pField;
    }

    private NumericField getVField() {
        if (vField == null) {
            vField = createNumericField(5, 2);
            vField.setToolTipText("Удельный объем ПГФ в реальных условиях, м³/кг");
            vField.setEditable(false);
        }
        return vField;
    }

    private NumericField getKField() {
        if (kField == null) {
            kField = createNumericField(5, 2);
            kField.setToolTipText("Показатель адиабаты");
            kField.setEditable(false);
        }
        return kField;
    }

    private JTextField getWField() {
        if (wField == null) {
            // w, G' and E'2i are output-only fields shown in bold and written only by
            // updateCalcFields.
            wField = new JTextField();
            wField.setToolTipText("Скорость истечения ПГФ в рассматриваемый блок из смежных блоков, кг/с");
            wField.setEditable(false);
            setBoldFont(wField);
        }
        return wField;
    }

    private NumericField getQgiField() {
        if (qgiField == null) {
            qgiField = createNumericField(6, 2);
            qgiField.setToolTipText("Удельная теплота сгорания ПГФ, кДж/кг");
            qgiField.setEditable(false);
        }
        return qgiField;
    }

    private NumericField getRoField() {
        if (roField == null) {
            roField = createNumericField(5, 3);
            roField.setToolTipText("Плотность поступающего компонента, кг/м³");
            roField.setEditable(false);
        }
        return roField;
    }

    private NumericField getSField() {
        if (sField == null) {
            sField = createNumericField(4, 2);
            sField.setToolTipText("Площадь сечения, через которое возможно истечение ПГФ при АРБ, м²");
            sField.setEditable(false);
        }
        return sField;
    }

    private NumericField getTauField() {
        if (tauField == null) {
            tauField = createNumericField(5, 0);
            tauField.setToolTipText("Время с момента АРБ до полного срабатывания отключающей аварийный блок арматуры, с");
            tauField.setEditable(false);
        }
        return tauField;
    }

    private JTextField getEg2iField() {
        if (eg2iField == null) {
            eg2iField = new JTextField();
            eg2iField.setEditable(false);
            setBoldFont(eg2iField);
        }
        return eg2iField;
    }

    private JTextField getGg1iField() {
        if (gg1iField == null) {
            gg1iField = new JTextField();
            gg1iField.setToolTipText("Масса ПГФ в смежном блоке, кг");
            setBoldFont(gg1iField);
            gg1iField.setEditable(false);
        }
        return gg1iField;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command: add and delete edit the table, and any command
        // containing "toxic" runs a calculation for the selected block's gas phase.
        if ("add_item".equals(e.getActionCommand())) {
            addRecord(getBlocksTable(), new AdjBlock());
        } else if ("del_item".equals(e.getActionCommand())) {
            // Disabled before deleting; the selection change that follows re-enables it only if a
            // block is still selected.
            getDelBlockAction().setEnabled(false);
            delRecord(getBlocksTable());
        } else if (e.getActionCommand().contains("toxic")) {
            // The event source is cast to JMenuItem, so these commands are expected only from
            // calculation menu items.
            ToxicTask tm = ((ToxicAction) ((JMenuItem) e.getSource()).getAction()).getTask();
            ToxicTask tt = null;
            AdjBlock block = getSelectedBlock();
            // Nothing happens unless the selected block has a gas phase to receive the result.
            if (block != null && block.getPgf() != null) {
                GasPhase pgf = block.getPgf();
                switch (tm.getCode()) {
                    case 1129:
                    case 1130:
                    case 1132:
                        // The three q codes share one stored task slot on the gas phase, so their
                        // results overwrite each other.
                        tt = pgf.getQgCalcTask();
                        break;
                    case 1135:
                    case 1136:
                        // Codes 1135 and 1136 both serve density and k. Extra info 1 selects the
                        // density slot and any other value selects the k slot.
                        if (((ToxicAction) ((JMenuItem) e.getSource()).getAction()).getDopInfo() == 1) {
                            tt = pgf.getRoCalcTask();
                        } else {
                            tt = pgf.getKCalcTask();
                        }
                        break;

                    default:
                }
                // The stored task is reused only if it used the same method; otherwise the menu's
                // task is copied, with its own params, and set up with the context of this
                // calculation and substance.
                if (tt == null || tt.getMetId() != tm.getMetId()) {
                    tt = tm.clone();
                    tt.getParams().put("calcId", ""); // отсутствует id вызывающей задачи
                    tt.getParams().put("nuCode", getCalc().getNuCode());
                    tt.getParams().put("zv_code", pgf.getCode());
                }
                // The second argument is true only when the task's info id is empty. Results are
                // applied only when the call returns true.
                if (ToxicTask.calcToxicFunction(tt,"".equals(tt.getInfoId()))) {
                    switch (tt.getCode()) {
                        case 1129:
                        case 1130:
                        case 1132:
                            String qg = "0.0";
                            // All three q codes read the same result key, V.
                            switch (tt.getCode()) {
                                case 1129:
                                    qg = tt.getResult().get("V");
                                    break;
                                case 1130:
                                    qg = tt.getResult().get("V");
                                    break;
                                case 1132:
                                    qg = tt.getResult().get("V");
                                    break;
                            }
                            // A missing or empty result leaves both q and the stored task
                            // unchanged. Otherwise the task is kept, so a later run with the same
                            // method id reuses its parameters.
                            if (qg != null && !"".equals(qg)) {
                                double val = Double.parseDouble(qg);
                                pgf.setQg(val);
                                pgf.setQgCalcTask(tt);
                                getQgiField().setText("" + pgf.getQg());
                            }
                            break;
                        case 1135:
                        case 1136:
                            // Same extra-info split as when the stored task was chosen: 1 stores
                            // DT as density, otherwise ANGLE_DELTA is stored as k.
                            if (((ToxicAction) ((JMenuItem) e.getSource()).getAction()).getDopInfo() == 1) {
                                String str = tt.getResult().get("DT");
                                if (str != null && !"".equals(str)) {
                                    double val = Double.parseDouble(str);
                                    pgf.setRo(val);
                                    pgf.setRoCalcTask(tt);
                                    getRoField().setText("" + pgf.getRo());
                                }
                            } else {
                                String str = tt.getResult().get("ANGLE_DELTA");
                                if (str != null && !"".equals(str)) {
                                    double val = Double.parseDouble(str);
                                    pgf.setK(val);
                                    pgf.setKCalcTask(tt);
                                    getKField().setText("" + pgf.getK());
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    private void updateBlocksPaneW(AdjBlock block) {
        // Picks the outflow formula from the block's excess pressure. A deltaP of 0.05 is ≤ 0.07
        // and shows the form with the (P0/P)^((k-1)/k) term, while 0.1 shows sqrt(2kPν/(k+1)). The
        // label also echoes the actual pressure, and revalidate and repaint let the resized
        // formulas take effect.
        String label = "";
        String fLabel = "";
        if (block.getDeltaP() <= 0.07) {
            label = ("При избыточном давлении P = " + block.getDeltaP() + " ≤ 0.07, МПа");
            fLabel = "~14-\\mathbf{w'_i=\\sqrt{\\frac{2k}{k-1}P_i\\nu'_i\\bigg[1-\\bigg( \\frac{P_0}{P} \\bigg)^\\frac{k-1}{k} \\bigg]}}";
        } else {
            label = ("При избыточном давлении P = " + block.getDeltaP() + " > 0.07, МПа");
            fLabel = "~14-\\mathbf{w'_i=\\sqrt{\\frac{2kP_i\\nu'_i}{k+1}}";
        }
        pPanel.updateLabel(0, label);
        wPanel.updateLabel(1, fLabel);
        blocksPane.revalidate();
        blocksPane.repaint();
    }

    @Override
    protected void changeField(JTextComponent source) {
        // Writes the edited field's parsed value into the selected block or its gas phase, and
        // calls recalc only when the value actually changed. Text that does not parse leaves
        // newValue at 0, so clearing a field stores 0. Gas-phase fields are ignored when the block
        // has no gas phase.
        String s = source.getText();
        AdjBlock block = getSelectedBlock();
        if (block != null) {

            // Fields are matched by identity against the lazily created instances held in the
            // fields.
            if (source == roField) {
                if (block.getPgf() != null) {
                    double old = block.getPgf().getRo();
                    double newValue = 0;
                    try {
                        newValue = Double.parseDouble(s);
                    } catch (Exception e) {
                    }

                    if (old != newValue) {
                        block.getPgf().setRo(newValue);
                        recalc();
                    }
                }

            } else if (source == vField) {
                if (block.getPgf() != null) {
                    double old = block.getPgf().getVg();
                    double newValue = 0;
                    try {
                        newValue = Double.parseDouble(s);
                    } catch (Exception e) {
                    }
                    if (old != newValue) {
                        block.getPgf().setVg(newValue);
                        recalc();
                    }
                }
            } else if (source == kField) {
                if (block.getPgf() != null) {
                    double old = block.getPgf().getK();
                    double newValue = 0;
                    try {
                        newValue = Double.parseDouble(s);
                    } catch (Exception e) {
                    }
                    if (old != newValue) {
                        block.getPgf().setK(newValue);
                        recalc();
                    }
                }
            } else if (source == qgiField) {
                if (block.getPgf() != null) {
                    double old = block.getPgf().getQg();
                    double newValue = 0;
                    try {
                        newValue = Double.parseDouble(s);
                    } catch (Exception e) {
                    }
                    if (old != newValue) {
                        block.getPgf().setQg(newValue);
                        recalc();
                    }
                }
            } else if (source == tauField) {
                double old = block.getTime();
                double newValue = 0;
                try {
                    newValue = Double.parseDouble(s);
                } catch (Exception e) {
                }
                if (old != newValue) {
                    block.setTime(newValue);
                    recalc();
                }
            } else if (source == sField) {
                double old = block.getS();
                double newValue = 0;
                try {
                    newValue = Double.parseDouble(s);
                } catch (Exception e) {
                }
                if (old != newValue) {
                    block.setS(newValue);
                    recalc();
                }
            } else if (source == pField) {
                double old = block.getP();
                double newValue = 0;
                try {
                    newValue = Double.parseDouble(s);
                } catch (Exception e) {
                }
                if (old != newValue) {
                    block.setP(newValue);
                    // Pressure is the only input after which the formula text is redrawn, because
                    // the formula choice depends on the block's getDeltaP.
                    updateBlocksPaneW(block);
                    recalc();
                }
            }


        }
    }

    /**
     * Table model over the calculation's adjacent blocks: column 0 shows the block name and column
     * 1 the name of its gas phase.
     */
    private class BlocksModel
            extends AbstractSortedModel<AdjBlock> {

		private static final long serialVersionUID = 1L;

		// constans columns
		private final int COLUMN_NAME = 0;
        private final int COLUMN_PGF = 1;
        private final int COLUMN_COUNT = 2;

        /**
         * Holds exactly COLUMN_COUNT headers, and getColumnName indexes it by column number.
         */
        private String[] COLUMN_NAMES = new String[]{
                "Наименование",
                "Компонент",};

        @Override
        public List<AdjBlock> getList() {
            // Rows come from the calculation's block list on every call, which is the same list
            // getSelectedBlock indexes.
            return getCalc().getPgfBlock();

        }

        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            AdjBlock block = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    return block.getName();
                case COLUMN_PGF:
                    // A block without a gas phase shows an empty component cell.
                    return block.getPgf() != null ? block.getPgf().getName() : null;
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            AdjBlock block = getList().get(rowIndex);
            switch (columnIndex) {
                case COLUMN_NAME:
                    block.setName((String) aValue);
                    break;
                case COLUMN_PGF:
                    // Typing a component name on a block without a gas phase creates one with code
                    // 0 and no task, so the reference-book q action stays disabled for that block.
                    if (block.getPgf() == null) {
                        block.setPgf(new GasPhase(0, "", null));
                    }
                    block.getPgf().setName((String) aValue);
                    break;
            }
            // Every cell edit triggers recalc, even when the value is unchanged.
            recalc();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // All cells are editable, whatever the panel's editable flag.
            return true;
        }
    }
}
