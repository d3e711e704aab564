/*
 * Swing panel for editing flare sources in an emission inventory, built on the generic emission
 * source panel. It adds per-source flare parameters, which getFParams caches for the current
 * source and loads from the inventory or, failing that, from the controller. updateFields copies
 * the current source and those parameters into the fields, radio buttons and card panel. User
 * edits flow back through changeField and actionPerformed, which write into the parameters and
 * mark them and the inventory dirty. selectSources and selectSource import sources from the
 * controller that the inventory does not hold yet, loading their pollutant data when it is
 * missing.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskShell;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.view.EmissionSourcePanel;
import weldalin.ecosafe.air.inventory.view.InventoryBaseAction;
import weldalin.ecosafe.air.inventory.view.SelectSourcesDlg;
import weldalin.ecosafe.flambeau.Flambeau7Controller;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;

import and.dbcomp.dao.DaoException;
import and.swing.ComboBoxExCellEditor;
import and.swing.JTableExt;
import and.swing.LengthKeyListener;
import and.swing.NumericFieldListener;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class FlambeauSourcePanel extends EmissionSourcePanel implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Card names in kindPanel that double as the radio buttons' action commands, so one string
     * both picks the card and identifies the button in actionPerformed.
     */
    private static final String KIND2 = "kind2";
    private static final String KIND1 = "kind1";

    /**
     * Index values given to NumValueField instances; changeField switches on them to decide which
     * flare parameter an edit updates.
     */
    protected static final int FIELD_HEIGHT  = 10;
    protected static final int FIELD_HEIGHT2 = 11;
    protected static final int FIELD_AMBAR   = 12;
    protected static final int FIELD_FDIAM   = 13;   // диаметр факела
    
    /**
     * Cached flare parameters for the current source; getFParams replaces it when the current
     * source number differs from the cached one.
     */
    private FlambeauKvParams   fparams;
    private JRadioButton       kindButton1;
    private JRadioButton       kindButton2;
    private JPanel             kindPanel;
    private NumValueField      ambarField;
    private Action             selectSourceAction;
    
    public FlambeauSourcePanel(TaskShell taskShell, Inventory inventory,
            InventoryController controller)
    {
        super(taskShell, inventory, controller);
    }
    
    /**
     * Also registers the listener on the ambar field, so listeners on the panel see focus changes
     * in that field as well.
     */
    @Override
    public synchronized void addFocusListener(FocusListener l)
    {
        super.addFocusListener(l);
        ambarField.addFocusListener(l);
    }

    protected SourcesModel createSourcesModel()
    {
        return new FlambeauSourcesModel();
    }

    protected JTableExt createSourcesTable()
    {
        // Registers KindEditor for cells whose column class is EmissionSource.Kind, which limits
        // the kind choice to the two flare kinds.
        JTableExt table = super.createSourcesTable();
        table.setDefaultEditor(EmissionSource.Kind.class, new KindEditor());
        return table;
    }

    public FlambeauInventory getInventory()
    {
        // The cast assumes the panel was built with a FlambeauInventory; any other inventory gives
        // a ClassCastException here.
        return (FlambeauInventory) super.getInventory();
    }
    
    public Flambeau7Controller getController()
    {
        return (Flambeau7Controller) super.getController();
    }

    /**
     * Looks in the inventory first, then asks the controller, and stores what the controller
     * returns in the inventory so later calls find it there. With no current source the last
     * cached object is returned unchanged. For example, switching from source 5 to source 7
     * reloads, while repeated calls for source 7 reuse the cached object.
     */
    public FlambeauKvParams getFParams()
    {
        boolean nullsource = getCurrentSource() == null;
        if (!nullsource &&
                (fparams == null ||
                        fparams.getNumber() != getCurrentSource().getNumber()))
        {
            fparams = getInventory().getFParams(getCurrentSource().getNumber());
            if (fparams == null)
            {
                try
                {
                    // The declaration controller needs the nature user id as an extra key; other
                    // controllers look up by year, period, code and source number.
                    if (getController() instanceof FlambeauDeclController)
                    {
                        fparams = ((FlambeauDeclController)getController()).getFlambeauParams(
                                getInventory().getYear(),
                                getInventory().getPeriod(),
                                getInventory().getNuCode(),
                                getCurrentSource().getNumber(),
                                getCurrentSource().getNatureUser().getId());
                    }
                    else
                    {
                        fparams = getController().getFlambeauParams(
                                getInventory().getYear(),
                                getInventory().getPeriod(),
                                getInventory().getNuCode(),
                                getCurrentSource().getNumber());
                    }
                    // Storing the loaded parameters in the inventory means the next lookup for
                    // this number is answered from the inventory and not from the controller.
                    getInventory().addFparams(Collections.singletonList(fparams));
                }
                catch (DaoException e)
                {
                    // Clearing the cache on failure makes the next call try the controller again
                    // for the same source.
                    fparams = null;
                    showError(e);
                }
            }
        }
        return fparams;
    }
    
    /**
     * Created once and reused, so every component bound to it shares one enabled state.
     */
    public Action getSelectSourceAction()
    {
        if (selectSourceAction == null)
        {
            selectSourceAction = new FlambeauBaseAction("select_source")
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e)
                {
                    selectSource();
                }
            };
        }
        return selectSourceAction;
    }

    /**
     * Fields that hold focus are not overwritten, so text the user is typing is not replaced while
     * they edit.
     */
    protected void updateFields()
    {
        boolean nullsource = getCurrentSource() == null;
        boolean editable = isEditable();
        
        if (!getX1Field().hasFocus())
            getX1Field().setText(nullsource ? "" : "" + getCurrentSource().getX1());
        if (!getY1Field().hasFocus())
            getY1Field().setText(nullsource ? "" : "" + getCurrentSource().getY1());

        getDiameterField().setEnabled(!nullsource);
        getAmountField().setEnabled(!nullsource);
        getRateField().setEnabled(!nullsource);
        
        getX1Field().setEnabled(!nullsource);
        getY1Field().setEnabled(!nullsource);
        
        getX1Field().setEditable(editable);
        getY1Field().setEditable(editable);

        if (!nullsource)
        {
            EmissionSource.Kind kind = getCurrentSource().getKind();
            
            // For a linear source the diameter is locked but its old text is left in place; the
            // non-organized kinds below clear it as well.
            if (kind == EmissionSource.Kind.линейный)
            {
                getDiameterField().setEditable(false);
            }
            else if (kind == EmissionSource.Kind.неорганизов || 
                    kind == EmissionSource.Kind.неорганизов_зав || 
                    kind == EmissionSource.Kind.автомагистраль)
            {
                getDiameterField().setEditable(false);
                getDiameterField().setText("");
            }
            else
            {
                getDiameterField().setEditable(editable);
                if (!getDiameterField().hasFocus())
                    getDiameterField().setText(nullsource ? "" : "" + getCurrentSource().getDiameter());
            }

            // Non-organized and highway sources have no amount or rate here, so both fields are
            // locked and emptied; every other kind gets them editable according to isEditable.
            boolean isnoorg = kind == EmissionSource.Kind.неорганизов || 
                    kind == EmissionSource.Kind.неорганизов_зав || 
                    kind == EmissionSource.Kind.автомагистраль;

            if (isnoorg)
            {
                getAmountField().setEditable(false);
                getRateField().setEditable(false);
                getAmountField().setText("");
                getRateField().setText("");
            }
            else
            {
                getAmountField().setEditable(editable);
                getRateField().setEditable(editable);
                
                if (!getAmountField().hasFocus())
                    getAmountField().setText(nullsource ? "" : "" + getCurrentSource().getAmount());
                if (!getRateField().hasFocus())
                    getRateField().setText(nullsource ? "" : "" + getCurrentSource().getRate());
            }
        }

        // Without flare parameters the type buttons and ambar distance cannot be stored anywhere,
        // so they are disabled.
        kindButton1.setEnabled(getFParams() != null);
        kindButton2.setEnabled(getFParams() != null);
        ambarField.setEnabled(getFParams() != null);

        if (getFParams() != null)
        {
            // setSelected does not fire an ActionEvent, so syncing the buttons here does not go
            // through actionPerformed and does not mark anything dirty.
            kindButton1.setSelected(!getFParams().isHorizontal());
            kindButton2.setSelected(getFParams().isHorizontal());
            CardLayout cl = (CardLayout) kindPanel.getLayout();
            cl.show(kindPanel, kindButton1.isSelected() ? kindButton1.getActionCommand() : kindButton2
                    .getActionCommand());
            ambarField.setText("" + getFParams().getAmbarDist());
        }
        else
        {
            ambarField.setText("");
        }
    }

    /**
     * Each label sits in row 0 and its field in row 1 of the same column; gridx is only advanced
     * after the field is placed, so the pair shares one column.
     */
    protected JPanel createBottomPanel()
    {
        JPanel bottomPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[] { 60, 60, 70, 60, 60, 80, 80, 80, 10 };
        bottomPanel.setLayout(layout);
        bottomPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        
        int gridx = 0;
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 2, 4);
        gridBagConstraints.gridx = gridx;
        JLabel label = new JLabel("Диаметр");
        bottomPanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints.gridx = gridx++;
        gridBagConstraints.gridy = 1;
        bottomPanel.add(getDiameterField(), gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 2, 4);
        gridBagConstraints.gridx = gridx;
        label = new JLabel("Объем");
        bottomPanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints.gridx = gridx++;
        gridBagConstraints.gridy = 1;
        bottomPanel.add(getAmountField(), gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 2, 4);
        gridBagConstraints.gridx = gridx;
        label = new JLabel("Скорость");
        label.setFont(getFont());
        bottomPanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints.gridx = gridx++;
        gridBagConstraints.gridy = 1;
        bottomPanel.add(getRateField(), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 2, 4);
        gridBagConstraints.gridx = gridx;
        label = new JLabel("\u04251");
        label.setFont(getFont());
        bottomPanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints.gridx = gridx++;
        gridBagConstraints.gridy = 1;
        bottomPanel.add(getX1Field(), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 4, 2, 4);
        gridBagConstraints.gridx = gridx;
        label = new JLabel("Y1");
        label.setFont(getFont());
        bottomPanel.add(label, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        gridBagConstraints.gridx = gridx++;
        gridBagConstraints.gridy = 1;
        bottomPanel.add(getY1Field(), gridBagConstraints);

        // An empty label taking the rest of row 0 with a horizontal weight absorbs extra width,
        // keeping the field columns at their set widths.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = gridx;
        gridBagConstraints.weightx = 0.2d;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        bottomPanel.add(new JLabel(""), gridBagConstraints);

        // The unit panel spans all nine columns of row 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.weightx = 0.2d;
        gridBagConstraints.weighty = 0.2d;
        bottomPanel.add(createUnitPanel(), gridBagConstraints);

        // Must run after createUnitPanel, which creates the kind buttons, kindPanel and ambarField
        // that updateFields uses.
        updateFields();
        return bottomPanel;
    }

    /**
     * Builds the type selector and a CardLayout whose first card is empty and whose second holds
     * the ambar distance field, so that field only appears for the horizontal type.
     */
    protected JPanel createUnitPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Тип установки"));
        panel.add(getKindButton1());
        panel.add(getKindButton2());
        ButtonGroup group = new ButtonGroup();
        group.add(getKindButton1());
        group.add(getKindButton2());

        // The card names match the buttons' action commands, so actionPerformed and updateFields
        // can show a card by command.
        kindPanel = new JPanel(new CardLayout());
        
        JPanel paramPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        kindPanel.add(paramPanel1, KIND1);
        
        JPanel paramPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        paramPanel2.add(new JLabel("Расстояние до противоположной стороны амбара"));
        // FIELD_AMBAR lets changeField route edits of this field to the ambar distance of the
        // flare parameters.
        ambarField = new NumValueField(this, FIELD_AMBAR);
        ambarField.setToolTipText("Расстояние от выходного сопла до противоположной стороны амбара, м");
        ambarField.addKeyListener(new LengthKeyListener(5));
        ambarField.setColumns(4);
        paramPanel2.add(ambarField);
        
        kindPanel.add(paramPanel2, KIND2);

        panel.add(kindPanel);

        return panel;
    }

    private JRadioButton getKindButton2()
    {
        if (kindButton2 == null)
        {
            kindButton2 = new JRadioButton("Горизонтальная");
            kindButton2.setActionCommand(KIND2);
            kindButton2.addActionListener(this);
        }
        return kindButton2;
    }

    private JRadioButton getKindButton1()
    {
        // Selected by default, so the first card matches the initial state before any parameters
        // are loaded.
        if (kindButton1 == null)
        {
            kindButton1 = new JRadioButton("Высотная");
            kindButton1.setSelected(true);
            kindButton1.setActionCommand(KIND1);
            kindButton1.addActionListener(this);
        }
        return kindButton1;
    }

    /**
     * Does nothing when the panel is not editable. Delete and copy need a selected row that is a
     * valid index into the inventory's sources, and the diameter calculation button is always
     * disabled.
     */
    @Override
    public void updateActions()
    {
        if (isEditable())
        {
            getAddAction().setEnabled(true);
            int row = getSourcesTable().getSelectedRow();
            boolean enable = row >= 0 && row < getInventory().getSources().size();
            getDelAction().setEnabled(enable);
            getCopyAction().setEnabled(enable);
            getCalcDiameterButton().setEnabled(false);
        }
    }

    /**
     * Returns null when the controller call fails, when no candidates remain, or after showing the
     * message; otherwise it returns what the user picks in the dialog.
     */
    protected List<EmissionSource> selectSources()
    {
        List<EmissionSource> list;
        List<EmissionSource> sources = null;
        
        try
        {
            list = getController().getEmissionSources(getInventory().getYear(), 
                    getInventory().getNuCode());
        }
        catch (Exception e)
        {
            showError(e);
            return sources;
        }
        
        if (list != null)
        {
            sources = new ArrayList<EmissionSource>();
            // Walks the controller list from end to start, skipping numbers already in the
            // inventory and entries already collected. For example, numbers 1, 2, 3 with 2 already
            // present give the list 3, 1.
            for (int i = list.size() - 1; i >= 0; i--)
            {
                EmissionSource es = list.get(i);
                boolean found = false;
                for (EmissionSource ss : getInventory().getSources())
                {
                    if (ss.getNumber() == es.getNumber())
                    {
                        found = true;
                        break;
                    }
                }
                if (!found && sources.indexOf(es) < 0)
                    sources.add(es);
            }
        }
        
        if (sources != null && sources.size() > 0)
        {
            Window w = SwingUtilities.getWindowAncestor(this);
            SelectSourcesDlg dlg;
            // Only the dialog created for a Frame owner overrides checkFilter; it accepts flare
            // kinds and kinds with ordinal 1 or 6. A Dialog owner gets the dialog without this
            // override.
            if (w instanceof Frame) dlg = new SelectSourcesDlg((Frame)w, sources)
            {
                private static final long serialVersionUID = 1L;
                public boolean checkFilter(Object value)
                {
                    EmissionSource es = (EmissionSource) value;
                    if (!es.getKind().isFlare() && es.getKind().ordinal() != 1 && es.getKind().ordinal() != 6)
                        return false;
                    return true;
                }
            };
            else dlg = new SelectSourcesDlg((Dialog)w, sources);
            dlg.setVisible(true);
            return dlg.getSelectedList();
        }
        
        JOptionPane.showMessageDialog(this, 
                "<html>Не найдены источники для выбора!<br>" +
                "Возможно не заполнена инвентаризация или все источники уже выбраны.</html>", 
                "Выбор источников", JOptionPane.INFORMATION_MESSAGE);
        
        return null;
    }

    /**
     * Names the new source and passes the index of the appended last row to update before
     * refreshing the actions.
     */
    @Override
    protected void addSource()
    {
        EmissionSource source = getInventory().addSource();
        source.setName("Факел");
        int row = getInventory().getSources().size() - 1;
        update(row);
        updateActions();
    }

    /**
     * Adds each chosen source to the inventory and afterwards passes the index of the last row to
     * update.
     */
    protected void selectSource()
    {
        Inventory inv = getInventory();
        List<EmissionSource> sources = selectSources();
        if (sources != null && sources.size() > 0)
        {
            for (EmissionSource es : sources)
            {
                inv.addSource(es);

                // есть ли данные по веществам? Если нет, загрузим их через контроллер
                if (es.getPollutants() == null)
                {
                    try
                    {
                        // The year-level pollutant data is requested with -1 as the period
                        // argument.
                        es.setPollutants(((InventoryController)getController())
                                .getPollutantESWithNorm(inv.getYear(), -1,
                                        inv.getNuCode(), es.getNumber()));
                        
                        // для квартального периода годовой выброс делится на 4
                        if (inv.getPeriod() > 0)
                            for (PollutantES poll : es.getPollutants())
                            {
                                // For example, an annual emission of 12.0 becomes 3.0 when the
                                // inventory period is positive.
                                poll.setEmissionY(poll.getEmissionY() / 4d);
                            }
                    }
                    catch (DaoException e)
                    {
                        // On failure the source stays in the inventory without pollutant data and
                        // only a stack trace is printed.
                        e.printStackTrace();
                    }
                }
            }
            int row = getInventory().getSources().size() - 1;
            update(row);
            updateActions();
        }
    }

    /**
     * Created once in the inherited delAction field; delSource runs only after the user confirms
     * with Yes.
     */
    @Override
    public Action getDelAction()
    {
        if (delAction == null)
        {
            delAction = new InventoryBaseAction("del_source")
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e)
                {
                    String message = 
                        "<html><b>Внимание!!!</b> При удалении источник будет исключен из списка факелов " +
                        "и будут удалены данные по ПНГ.<br>" +
                        "Удалить источник ?</html>";
                    if (JOptionPane.showConfirmDialog(
                            FlambeauSourcePanel.this, message, "Удаление", 
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        delSource();
                    }
                }
            };
        }
        return delAction;
    }
    
    /**
     * Ignores other commands and does nothing when no flare parameters are loaded. The horizontal
     * flag is true only for the second card, and both parameters and inventory are marked dirty so
     * the choice is saved.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (getFParams() != null && (KIND1.equals(e.getActionCommand()) || KIND2.equals(e.getActionCommand())))
        {
            CardLayout cl = (CardLayout) kindPanel.getLayout();
            cl.show(kindPanel, e.getActionCommand());
            getFParams().setHorizontal(KIND2.equals(e.getActionCommand()));
            getFParams().setDirty();
            getInventory().setDirty();
        }
    }
    
    /**
     * The four flare indices read and write the current source's flare parameters; any other index
     * goes to the base panel. A value is written and marked dirty only when it differs from the
     * stored one, with 0 used by the listener as the default.
     */
    protected void changeField(NumericFieldListener l, KeyEvent e)
    {
        NumValueField field = (NumValueField) e.getSource();
        switch (field.getIndex())
        {
        case FIELD_HEIGHT:
        {
               double old = getFParams().getHeight();
            double value = l.getDouble(e, 0d);
            if (old != value)
            {
                getFParams().setHeight(value);
                getFParams().setDirty();
            }
            break;
        }
        case FIELD_HEIGHT2:
        {
               double old = getFParams().getHeight2();
            double value = l.getDouble(e, 0d);
            if (old != value)
            {
                getFParams().setHeight2(value);
                getFParams().setDirty();
            }
            break;
        }
        case FIELD_AMBAR:
        {
               double old = getFParams().getAmbarDist();
            double value = l.getDouble(e, 0d);
            if (old != value)
            {
                getFParams().setAmbarDist(value);
                getFParams().setDirty();
            }
            break;
        }
        case FIELD_FDIAM:
        {
               double old = getFParams().getDiameter();
            double value = l.getDouble(e, 0d);
            if (old != value)
            {
                getFParams().setDiameter(value);
                getFParams().setDirty();
                // Only the flare diameter notifies property listeners, passing old and new values,
                // for example 0.5 to 0.8.
                firePropertyChange("diameter", old, value);
            }
            break;
        }
        default:
            super.changeField(l, e);
            break;
        }
        // The inventory is marked dirty whenever the parameters are dirty, including changes made
        // before this edit. When getFParams is null, the check is skipped after the base panel
        // has handled the edit.
        if (getFParams() != null && getFParams().isDirty())
        { 
            getInventory().setDirty();
        }
    }
    
    /**
     * Offers only the point and umbrella flare kinds as choices.
     */
    private class KindEditor extends ComboBoxExCellEditor
    {
        private static final long serialVersionUID = 1L;

        public KindEditor()
        {
            super(new EmissionSource.Kind[] 
                    { EmissionSource.Kind.факел_точечный, EmissionSource.Kind.факел_зонт }, 300);
        }
        
        @Override
        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row,
                int column)
        {
            // The shown value is taken from the inventory source at this row index, not from the
            // table model value passed in.
            EmissionSource ss = getInventory().getSources().get(row);
            value = ss.getKind();
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    /**
     * All cells are editable exactly when the panel is editable, and the table shows a fixed seven
     * columns.
     */
    protected class FlambeauSourcesModel extends SourcesModel
    {
        private static final long serialVersionUID = 1L;

        protected FlambeauSourcesModel()
        {
            super();
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex) 
        {
            return isEditable();
        }
        
        public int getColumnCount()
        {
            return 7;
        }
    }
}
