/*
 * Shows and edits a permission's pollutant limits in a tabbed Swing panel, with a sum panel below.
 * The tabs hold a yearly PDV table, a quarterly PDV table with pinned leading columns, a VSV table
 * and optional norm panels. All three table models read and write the pollutant list of the shared
 * permission field, so setPermission followed by revalidateTables refreshes every table together.
 * Cell edits change the permission's pollutant entries, have the permission recompute dependent
 * values and mark it dirty. Row selection is mirrored between the three tables only from the table
 * that owns focus. Dirty listeners, dirty checks and saving also reach the quarterly norm panel
 * when it exists.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.WeldalinException;
import weldalin.common.DirtyListener;
import weldalin.common.ISubstance;
import weldalin.common.ScrollPane;
import weldalin.common.TaskView;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.FixedColumnTable;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.NormSPKvPane;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.Permission;
import weldalin.ecosafe.air.permission.PermissionDetails;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import and.util.Debug;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PermissionPollPanel extends AbstractPollPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Model column indexes of the per-second and per-year totals; the VSV model reuses the same
     * two indexes for its own totals.
     */
    private static final int COLUMN_POLL_S = 5;
    private static final int COLUMN_POLL_Y = 6;
    /**
     * First period column: with COLUMN_POLL_Y at 6 this is 7, and every model maps a column to a
     * period index as column minus 7, so column 9 is period 2.
     */
    private static final int COLUMN_POLL_V = COLUMN_POLL_Y + 1;

    /**
     * 7 fixed columns plus 6 yearly columns gives 13, matching cases 7 to 12 in PollsModel.
     */
    private static final int COLUMNS_POLL_COUNT = COLUMN_POLL_V + 6;
    /**
     * One column fewer than the PDV table, so the VSV model has 5 period columns, 7 to 11.
     */
    private static final int COLUMNS_POLL_VSV_COUNT = COLUMNS_POLL_COUNT - 1;
    /**
     * 13 plus 18 gives 31 columns, which is 7 fixed columns and 24 quarterly columns, quarter
     * indexes 0 to 23.
     */
    private static final int COLUMNS_POLL_KV_COUNT = COLUMNS_POLL_COUNT + 18;

    /**
     * Holds only the 7 fixed headers, indexes 0 to 6; every period header comes from the
     * permission's captions instead.
     */
    private static final String[] COLUMN_POLLS_NAMES =
    { "<html>№<br>п/п</html>", "Код ЗВ", "Наименование ЗВ",
            "<html>Агр.<br>сост.</html>", "КО",
            "ПДВ, г/с", "ПДВ, т/год"};

    /**
     * The tab pane, models, tables and panels are created lazily by their getters, so code should
     * reach them through the getters rather than these fields.
     */
    private JTabbedPane tabbedPane;
    private PollsModel pollsVsvModel;
    private PollsModel pollsPdvModel;
    private JTableExt pollPdvKvTable;
    private PollsModel pollsPdvKvModel;
    private FixedColumnTable pollPdvKvPanel;
    private NormSPKvPane normKvPanel;

    public PermissionPollPanel(TaskView taskView, Permission permission,
            PollutantsController pollController, InventoryController invController, boolean editable)
    {
        super(taskView, permission, pollController, invController, editable);
    }

    /**
     * Lays out the tabs above the sum panel; when editable, attaches the shared add, delete and
     * change actions to all three tables.
     */
    protected void initialize()
    {
        setLayout(new BorderLayout());
        add(getTabbedPane(), BorderLayout.CENTER);
        add(getSumPanel(), BorderLayout.SOUTH);

        if (isEditable())
        {
            getPollPdvTable().addAction(getAddAction());
            getPollPdvTable().addAction(getDelAction());
            getPollPdvTable().addAction(getChangeAction());
            getPollVsvTable().addAction(getAddAction());
            getPollVsvTable().addAction(getDelAction());
            getPollVsvTable().addAction(getChangeAction());

            getPollPdvKvTable().addAction(getAddAction());
            getPollPdvKvTable().addAction(getDelAction());
            getPollPdvKvTable().addAction(getChangeAction());

            // A single listener serves all three tables, so any selection change re-evaluates
            // which actions are enabled.
            ListSelectionListener listener = new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    updateActions();
                }
            };
            getPollPdvTable().getSelectionModel().addListSelectionListener(listener);
            getPollVsvTable().getSelectionModel().addListSelectionListener(listener);
            getPollPdvKvTable().getSelectionModel().addListSelectionListener(listener);
            // Sets the action state once at startup, since no selection event has fired yet.
            updateActions();
        }
    }

    /**
     * Swaps the permission shown by every table and norm panel; passing null clears them, with the
     * quarterly norm panel given four nulls.
     */
    public void setPermission(PermissionShort permission)
    {
        Debug.showDTime("  setPermission");
        // Compares references, so setting the same object again does nothing, not even a table
        // refresh.
        if (this.permission != permission)
        {
            this.permission = permission;
            revalidateTables();
            updateActions();
            updateSumFields();
            if (getNormPanel() != null)
                getNormPanel().setPermission(permission);
            if (getNormVsvPanel() != null)
                getNormVsvPanel().setPermission(permission);
            // The quarterly norm panel takes only the permission's parameters, not the permission
            // itself, so it must be reset this way.
            if (getNormKvPanel() != null)
            {
                if (permission != null)
                    getNormKvPanel().setParams(permission.getRegionCode(),
                            permission.getNuCode(), permission.getStartDate(),
                            permission.getEndDate());
                else
                    getNormKvPanel().setParams(null, null, null, null);
            }
        }
    }

    /**
     * The first three tabs are the yearly PDV, quarterly PDV and VSV tables, in that order.
     * getPollutantTable depends on those positions, so adding tabs in front of them would break
     * it.
     */
    protected JTabbedPane getTabbedPane()
    {
        if (tabbedPane == null)
        {
            tabbedPane = new JTabbedPane();
            tabbedPane.addTab("ПДВ (год)", null, new ScrollPane(getPollPdvTable()), "ПДВ с разбивкой по годам");  // with splitted pdv
            tabbedPane.addTab("ПДВ (квартал)", null, getPollPdvKvPanel(), "ПДВ с разбивкой по кварталам");
            tabbedPane.add("  ВСВ  ", new ScrollPane(getPollVsvTable()));
            // Adds the VSV norm panel under the same title as the VSV table tab.
            if (getNormVsvPanel() != null)
                tabbedPane.add("  ВСВ  ", getNormVsvPanel());
            if (getNormPanel() != null)
                tabbedPane.add("Нормативы", getNormPanel());
            if (getNormKvPanel() != null)
                tabbedPane.add("Нормативы по кварталам", getNormKvPanel());
            // On each tab switch, refreshes the table that getPollutantTable now reports, points
            // an open find panel at it and re-evaluates the actions.
            tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // On the norm tabs getPollutantTable returns the VSV table, so that table is
                    // the one refreshed there.
                    JTableExt table = (JTableExt) getPollutantTable();
                    table.revalidate();
                    table.repaint();
                    if (findPanel != null && findPanel.isVisible())
                        findPanel.setFinder(table);
                    updateActions();
                }
            });
        }
        return tabbedPane;
    }

    /**
     * Creates the quarterly norm panel on first call, only when an inventory controller exists;
     * otherwise stays null, and every caller checks for null.
     */
    private NormSPKvPane getNormKvPanel()
    {
        // The panel starts with the current permission's region, code and date range, or all nulls
        // when there is no permission.
        if (normKvPanel == null && inventoryController != null)
        {
            if (permission == null)
                normKvPanel = new NormSPKvPane(taskView, null, null, null, null, inventoryController, isEditable());
            else
                normKvPanel = new NormSPKvPane(taskView, permission.getRegionCode(),
                        permission.getNuCode(), permission.getStartDate(),
                        permission.getEndDate(), inventoryController, isEditable());
        }

        return normKvPanel;
    }

    /**
     * Builds norms over the permission's start and end dates in each norm panel that exists;
     * assumes permission is not null.
     */
    public void formNormativ() throws Exception
    {
        if (getNormPanel() != null)
            getNormPanel().formNorm(permission.getStartDate(),
                    permission.getEndDate());
        if (getNormKvPanel() != null)
            getNormKvPanel().formNorm(permission.getStartDate(),
                    permission.getEndDate());
    }

    /**
     * Wraps the quarterly table so its first 7 columns, number through yearly total, stay pinned
     * while the 24 quarterly columns scroll.
     */
    private FixedColumnTable getPollPdvKvPanel()
    {
        if (pollPdvKvPanel == null)
        {
            pollPdvKvPanel = new FixedColumnTable(getPollPdvKvTable());
            pollPdvKvPanel.setFixedColumns(COLUMN_POLL_V);
        }
        return pollPdvKvPanel;
    }

    /**
     * Totals the per-second and per-year PDV and VSV values of all non-null pollutants and writes
     * them to the four sum fields; with no permission or no list, all four show zero.
     */
    public void updateSumFields()
    {
        double pdvS = 0, pdvY = 0, vsvS = 0, vsvY = 0;

        if (permission != null && permission.getPollutants() != null)
            for (IPermissionPollutant pp : permission.getPollutants())
            {
                if (pp != null)
                {
                    pdvS += pp.getPdvS();
                    pdvY += pp.getPdvY();
                    vsvS += pp.getVsvS();
                    vsvY += pp.getVsvY();
                }
            }

        // Rounds to one place fewer than the pollutant emission precision; for example, a
        // precision of 4 shows 1.23456 as 1.235.
        sumPDVSField.setText(Double.toString(
            Utilities.round(pdvS, PollutantAir.EMISSIONS_DECIMAL - 1)));
        sumPDVYField.setText(Double.toString(
            Utilities.round(pdvY, PollutantAir.EMISSIONY_DECIMAL - 1)));
        sumVSVSField.setText(Double.toString(
            Utilities.round(vsvS, PollutantAir.EMISSIONS_DECIMAL - 1)));
        sumVSVYField.setText(Double.toString(
            Utilities.round(vsvY, PollutantAir.EMISSIONY_DECIMAL - 1)));
    }

    /**
     * Picks the table by tab position: tab 0 gives yearly PDV, tab 1 quarterly PDV, and any other
     * tab, the norm tabs included, gives the VSV table.
     */
    public JTable getPollutantTable()
    {
        if (getTabbedPane().getSelectedIndex() == 0)
            return getPollPdvTable();
        else if (getTabbedPane().getSelectedIndex() == 1)
            return getPollPdvKvTable();
        else
            return getPollVsvTable();
    }

    /**
     * Builds the quarterly table on first call. When editable, the model also listens to keys and
     * selection, and the reference key listener is added.
     */
    protected JTableExt getPollPdvKvTable()
    {
        if (pollPdvKvTable == null)
        {
            pollPdvKvTable = new JSortedTable(getPollsPdvKvModel());
            if (isEditable())
            {
                pollPdvKvTable.addKeyListener(getPollsPdvKvModel());
                pollPdvKvTable.getSelectionModel().addListSelectionListener(getPollsPdvKvModel());

                pollPdvKvTable.addKeyListener(getReferenceKeyListener());
            }
            // Resizing is off so all 31 columns keep their set widths and the scroll pane scrolls
            // sideways instead.
            pollPdvKvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            pollPdvKvTable.setColumnSelectionAllowed(true);
            pollPdvKvTable.getTableHeader().setReorderingAllowed(false);
            pollPdvKvTable.setColumnToolTips(COLUMN_POLLS_HITS);
            setColumnWidths(pollPdvKvTable, COLUMN_POLLS_WIDTHS);

            // Copies the changed row interval to the yearly and VSV tables so all three tabs keep
            // the same rows selected.
            pollPdvKvTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Mirrors only while this table has focus. The other tables do the same from
                    // their own handlers, so without this check each mirrored change would bounce
                    // back.
                    if (pollPdvKvTable.isFocusOwner())
                    {
                        getPollVsvTable().getSelectionModel().setSelectionInterval(
                            e.getFirstIndex(), e.getLastIndex());
                        getPollPdvTable().getSelectionModel().setSelectionInterval(
                            e.getFirstIndex(), e.getLastIndex());
                    }
                }
            });

            pollPdvKvTable.addAction(getFindAction());
        }

        return pollPdvKvTable;
    }

    /**
     * Reacts only to a "period" change: the column captions depend on the period, so the tables
     * are revalidated and every norm panel gets the new parameters. Assumes permission is not
     * null.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("period".equals(evt.getPropertyName()))
        {
            revalidateTables();
            if (getNormPanel() != null)
                getNormPanel().setParams(permission.getRegionCode(),
                        permission.getNuCode(), permission.getStartDate(),
                        permission.getEndDate());
            if (getNormVsvPanel() != null)
                getNormVsvPanel().setParams(permission.getRegionCode(),
                        permission.getNuCode(), permission.getStartDate(),
                        permission.getEndDate());
            if (getNormKvPanel() != null)
                getNormKvPanel().setParams(permission.getRegionCode(),
                        permission.getNuCode(), permission.getStartDate(),
                        permission.getEndDate());
        }
    }

    /**
     * Adds the quarterly table to the superclass refresh, rebuilding its headers because its
     * quarter captions come from the current permission.
     */
    public void revalidateTables()
    {
        super.revalidateTables();
        getPollPdvKvTable().updateColumnHeaders();
        getPollPdvKvTable().revalidate();
        getPollPdvKvTable().repaint();
    }

    /**
     * Replaces the substance in the selected row with the first chosen substance and appends the
     * rest. The row keeps its old values.
     */
    protected void changePollutant() throws WeldalinException
    {
        JTable table = getPollutantTable();

        // Runs only when the selected column is 0 to 2, that is number, code or name; period and
        // value cells are left to the cell editors.
        if (table.getSelectedColumn() > 2)
            return;

        List<ISubstance> pollutants = selectPollutants();

        if (pollutants != null)
        {
            // Drops an open editor first, so a pending edit cannot be written into the row after
            // it has been replaced.
            if (table.isEditing())
                table.removeEditor();
            // With no valid selected row, nothing is replaced, every chosen substance is appended,
            // and row becomes the index of the first appended one.
            int row = table.getSelectedRow();
            if (row >= 0 && row < table.getRowCount())
            {
                // Removes the first substance from the list, so the loop below appends only the
                // remaining ones.
                ISubstance a = pollutants.remove(0);
                PermissionPollKvDetails pp = createPollutant(a);
                // createPollutant returns null for a substance already in the list; then the
                // selected row is left untouched and that substance is dropped.
                if (pp != null)
                {
                    // Takes the old entry out and inserts the new one at the same index, so the
                    // row order stays stable.
                    PermissionPollKvDetails old = (PermissionPollKvDetails) permission.getPollutants().remove(row);
                    if (old != null)
                    {
                        pp.setPdvS(old.getPdvS());
                        pp.setPdvY(old.getPdvY());
                        pp.setVsvS(old.getVsvS());
                        pp.setVsvY(old.getVsvY());
                        // Copies the yearly, quarterly and VSV period values up to the new entry's
                        // own counts, so the replacement keeps all figures entered for the old
                        // substance.
                        for (int i = 0; i < pp.getPDVCount(); i++)
                            pp.setPdv(i, old.getPdv(i));
                        for (int i = 0; i < pp.getPDV_KVCount(); i++)
                            pp.setPdvKv(i, old.getPdvKv(i));
                        for (int i = 0; i < pp.getVsvCount(); i++)
                            pp.setVsv(i, old.getVsv(i));
                    }
                    else
                        ((PollsModel) table.getModel()).resetNewRow();
                    permission.getPollutants().add(row, pp);
                }
            }
            else
                row = table.getRowCount();

            // Substances already in the list give null and are skipped, so duplicates are never
            // appended.
            for (ISubstance a : pollutants)
            {
                PermissionPollKvDetails pp = createPollutant(a);
                if (pp != null)
                    permission.getPollutants().add(pp);
            }

            permission.setDirty();
            table.revalidate();
            table.repaint();
            // Selects the code cell of the replaced row or of the first appended row, then focuses
            // the table.
            table.changeSelection(row, 1, false, false);
            table.requestFocus();
        }
    }

    /**
     * Makes an entry with the substance's code and name, only when indexOf finds no equal
     * substance in the permission's list.
     */
    @Override
    protected PermissionPollKvDetails createPollutant(ISubstance a)
    {
        if (permission.getPollutants().indexOf(a) < 0)
        {
            PermissionPollKvDetails psd = new PermissionPollKvDetails(a.getCode(), a.getName());
            try
            {
                // Takes danger class and hard state from the pollutant directory. If the lookup
                // fails, the trace is printed and the entry is still returned without those two
                // values.
                Pollutant p = pollController.getPollutant(psd.getCode());
                psd.setDangerClass(p.getDangerClass());
                psd.setHard(p.isHard());
            }
            catch (WeldalinException e)
            {
                e.printStackTrace();
            }
            return psd;
        }
        return null;
    }

    /**
     * The yearly table model is the base PollsModel itself.
     */
    protected PollsModel getPollsPdvModel()
    {
        if (pollsPdvModel == null)
            pollsPdvModel = new PollsModel();
        return pollsPdvModel;
    }

    /**
     * Typed as the base model, but built as PollsPdvKvModel, so the quarterly column layout and
     * edit checks apply.
     */
    private PollsModel getPollsPdvKvModel()
    {
        if (pollsPdvKvModel == null)
            pollsPdvKvModel = new PollsPdvKvModel();
        return pollsPdvKvModel;
    }

    protected PollsModel getPollsVsvModel()
    {
        if (pollsVsvModel == null)
            pollsVsvModel = new PollsVsvModel();

        return pollsVsvModel;
    }

    /**
     * Yearly PDV model over the pollutant list of getCurrentPermission. The VSV and quarterly
     * models override the period columns, captions and edits, and reuse the row count, edit rules
     * and list access.
     */
    private class PollsModel extends AbstractSortedModel<IPermissionPollutant>
    {
        private static final long serialVersionUID = 1L;

        public int getColumnCount()
        {
            return COLUMNS_POLL_COUNT;
        }

        public int getRowCount()
        {
            List<IPermissionPollutant> list = getList();
            return list != null ? list.size() : 0;
        }

        /**
         * Zero or negative values return null, so such cells show blank instead of 0.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            List<IPermissionPollutant> list = getList();
            IPermissionPollutant poll = list != null ? list.get(rowIndex) : null;
            if (poll != null)
                switch (columnIndex)
                {
                case 0:
                    return rowIndex + 1;
                case 1:
                    return poll.getCode();
                case 2:
                    return poll.getName();
                case 3:

                    return poll.isHard() ? "Т" : "Г";
                case 4:
                    // Shows the danger class only when positive; 0 shows as blank.
                    return poll.getDangerClass() > 0 ? poll.getDangerClass() : null;
                case 5:
                    return poll.getPdvS() > 0 ? poll.getPdvS() : null;
                case 6:
                    return poll.getPdvY() > 0 ? poll.getPdvY() : null;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // A yearly cell shows a value only when the permission has a positive year at
                    // that period index; for example, column 9 checks year 2 and reads PDV 2.
                    if (permission.getYear(columnIndex - COLUMN_POLL_V) > 0)
                    {
                        double d = poll.getPdv(columnIndex - COLUMN_POLL_V);
                        return d > 0 ? d : null;
                    }
                    return null;
                }
            return null;
        }

        /**
         * Editable cells are the aggregate state column and every column from 5 on, but only while
         * the panel is editable and the column has a header. Period columns whose caption is null
         * stay read-only.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // getColumnName is resolved on the model actually in use, so each subclass's captions
            // decide which of its period columns can be edited.
            if (isEditable() && (columnIndex == 3 || columnIndex >= COLUMN_POLL_S)
                    && getColumnName(columnIndex) != null)
                return true;
            return false;
        }

        /**
         * Casts the row to PermissionPollKvDetails, so every list entry must be of that type.
         * Changes are written only when the new value differs from the stored one.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            PermissionPollKvDetails poll = (PermissionPollKvDetails) getList().get(rowIndex);
            if (poll != null)
                switch (columnIndex)
                {
                case 3:
                    // "Т" in any case means hard; any other string means not hard.
                    boolean h = "Т".equalsIgnoreCase((String) value);
                    if (h != poll.isHard())
                    {
                        poll.setHard(h);
                        permission.setDirty();
                    }
                    break;
                // Values come in as Double or null, as getColumnClass declares; null, that is a
                // cleared cell, is stored as 0.
                case COLUMN_POLL_S:
                    double pdvS = value == null ? 0 : ((Double) value).doubleValue();
                    if (pdvS != poll.getPdvS())
                    {
                        poll.setPdvS(pdvS);
                        permission.setDirty();
                        updateSumFields();
                    }
                    break;
                // After the yearly total changes, the permission recomputes the dependent period
                // values. A warning is shown when a positive VSV yearly value is at or below the
                // new PDV, but the edit is kept.
                case COLUMN_POLL_Y:
                    double d = value == null ? 0 : ((Double) value).doubleValue();
                    if (d != poll.getPdvY())
                    {
                        poll.setPdvY(d);
                        ((PermissionDetails) permission).updatePdv(poll);
                        if (poll.getVsvY() > 0 && poll.getPdvY() >= poll.getVsvY())
                            JOptionPane.showMessageDialog(PermissionPollPanel.this, "Значение ВСВ у вещества "
                                    + poll.getCode() + " " + poll.getName() + " меньше или равно ПДВ");
                        // Repaints the whole table because updatePdv may have changed other cells
                        // in the row.
                        getTable().repaint();
                        permission.setDirty();
                        updateSumFields();
                    }
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // Editing a yearly cell also has the permission recompute its quarterly values
                    // for that period index, which shows on the quarterly tab.
                    double v = value == null ? 0 : ((Double) value).doubleValue();
                    if (v != poll.getPdv(columnIndex - COLUMN_POLL_V))
                    {
                        poll.setPdv(columnIndex - COLUMN_POLL_V, v);
                        ((PermissionDetails) permission).updatePdvKv(
                            columnIndex - COLUMN_POLL_V, poll);
                        permission.setDirty();
                    }
                    break;
                }
        }

        /**
         * Columns 0, 1 and 4 are Integer, 2 and 3 are String, and all others are Double. This is
         * why the setValueAt methods can cast non-null values to Double.
         */
        public Class<?> getColumnClass(int columnIndex)
        {
            switch (columnIndex)
            {
            case 1:
            case 0:
            case 4:
                return Integer.class;
            case 3:
            case 2:
                return String.class;
            }
            return Double.class;
        }

        /**
         * Fixed columns use the shared names; period columns take the permission's year caption,
         * or null with no permission.
         */
        public String getColumnName(int column)
        {
            if (column < COLUMN_POLL_V)
                return COLUMN_POLLS_NAMES[column];

            PermissionShort p = getCurrentPermission();
            return p != null ? p.getYearCaption(column - COLUMN_POLL_V) : null;
        }

        /**
         * Returns the permission's live list, not a copy, so edits and row replacements show at
         * once; null when there is no permission.
         */
        public List<IPermissionPollutant> getList()
        {
            return getCurrentPermission() == null ? null : getCurrentPermission().getPollutants();
        }

        /**
         * The one point every model reads the permission from.
         */
        protected PermissionShort getCurrentPermission()
        {
            return permission;
        }

        /**
         * Each model reports its own table, so repaint calls in setValueAt refresh the right view.
         */
        public JTable getTable()
        {
            return getPollPdvTable();
        }
    }

    /**
     * VSV model: the same fixed columns, with columns 5 and 6 showing VSV totals and columns 7 to
     * 11 showing VSV period values, period indexes 0 to 4.
     */
    private class PollsVsvModel extends PollsModel
    {
        private static final long serialVersionUID = 1L;

        public int getColumnCount()
        {
            return COLUMNS_POLL_VSV_COUNT;
        }

        /**
         * Unlike the yearly model, period cells here are not checked against the permission's
         * years.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            List<IPermissionPollutant> list = getList();
            IPermissionPollutant poll = list != null ? list.get(rowIndex) : null;
            if (poll != null)
                switch (columnIndex)
                {
                case 0:
                    return rowIndex + 1;
                case 1:
                    return poll.getCode();
                case 2:
                    return poll.getName();
                case 3:
                    return poll.isHard() ? "Т" : "Г";
                case 4:
                    return poll.getDangerClass() > 0 ? poll.getDangerClass() : null;
                case COLUMN_POLL_S:
                    return poll.getVsvS() > 0 ? poll.getVsvS() : null;
                case COLUMN_POLL_Y:
                    return poll.getVsvY() > 0 ? poll.getVsvY() : null;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    // Column 11 reads VSV index 4; as elsewhere, non-positive values show blank.
                    double v = poll.getVsv(columnIndex - COLUMN_POLL_V);
                    return v > 0 ? v : null;
                }
            return null;
        }

        /**
         * Same edit rules as the base model, but writes the VSV fields. A yearly VSV change calls
         * updateVsv to recompute dependent values.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            PermissionPollKvDetails poll = (PermissionPollKvDetails) getList().get(rowIndex);
            if (poll != null)
            {
                switch (columnIndex)
                {
                case 3:
                    boolean h = "Т".equalsIgnoreCase((String) value);
                    if (h != poll.isHard())
                    {
                        poll.setHard(h);
                        permission.setDirty();
                    }
                    break;
                case COLUMN_POLL_S:
                    double vsvS = value == null ? 0 : ((Double) value).doubleValue();
                    if (vsvS != poll.getVsvS())
                    {
                        poll.setVsvS(vsvS);
                        permission.setDirty();
                        updateSumFields();
                    }
                    break;
                case COLUMN_POLL_Y:
                    double d = value == null ? 0 : ((Double) value).doubleValue();
                    if (d != poll.getVsvY())
                    {
                        poll.setVsvY(d);
                        ((PermissionDetails) permission).updateVsv(poll);
                        getTable().repaint();
                        permission.setDirty();
                        updateSumFields();
                    }
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    double v = value == null ? 0 : ((Double) value).doubleValue();
                    if (v != poll.getVsv(columnIndex - COLUMN_POLL_V))
                    {
                        poll.setVsv(columnIndex - COLUMN_POLL_V, v);
                        permission.setDirty();
                    }
                    break;
                }

                permission.setDirty();
            }
        }

        /**
         * Replaces the headers of columns 5 and 6 with VSV labels and takes period captions from
         * getVsvCaption.
         */
        public String getColumnName(int column)
        {
            if (column < COLUMN_POLL_V)
            {
                if (column == COLUMN_POLL_S)
                    return "ВСВ, г/с";
                else if (column == COLUMN_POLL_Y)
                    return "ВСВ, т/год";
                return COLUMN_POLLS_NAMES[column];
            }

            PermissionShort p = getCurrentPermission();
            return p != null ? p.getVsvCaption(column - COLUMN_POLL_V) : null;
        }

        public JTable getTable()
        {
            return getPollVsvTable();
        }
    }

    /**
     * Quarterly PDV model: the 7 fixed columns come from the base model, and columns 7 to 30 map
     * to quarterly indexes 0 to 23.
     */
    private class PollsPdvKvModel extends PollsModel
    {
        private static final long serialVersionUID = 1L;

        @Override
        public int getColumnCount()
        {
            return COLUMNS_POLL_KV_COUNT;
        }

        /**
         * Delegates the fixed columns to the base model; for example, column 10 reads quarterly
         * index 3 and shows blank when it is not positive.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            List<IPermissionPollutant> list = getList();
            PermissionPollKvDetails poll = (PermissionPollKvDetails) (list != null ? list.get(rowIndex) : null);
            if (poll != null)
            {
                // Columns below 7 use the base getValueAt, which covers only columns 0 to 6.
                if (columnIndex < COLUMN_POLL_V)
                    return super.getValueAt(rowIndex, columnIndex);
                double d = poll.getPdvKv(columnIndex - COLUMN_POLL_V);
                return d > 0 ? d : null;
            }
            return null;
        }

        /**
         * Fixed-column edits go through the base model. Quarterly edits must keep the value
         * returned by updateKvAndYearPdv within the yearly PDV.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            PermissionPollKvDetails poll = (PermissionPollKvDetails) getList().get(rowIndex);
            if (poll != null)
            {
                if (columnIndex < COLUMN_POLL_V)
                    super.setValueAt(value, rowIndex, columnIndex);
                else
                {
                    // pdvKv
                    double v = value == null ? 0 : ((Double) value).doubleValue();
                    if (v != poll.getPdvKv(columnIndex - COLUMN_POLL_V))
                    {
                        poll.setPdvKv(columnIndex - COLUMN_POLL_V, v);
                        // Stores the quarter first, then has the permission recompute the
                        // quarterly and yearly values, and compares the returned value with the
                        // yearly PDV.
                        double p = ((PermissionDetails) permission).updateKvAndYearPdv(
                            columnIndex - COLUMN_POLL_V, poll);
                        // When the returned value exceeds the yearly PDV, the entered quarter is
                        // cut by the excess, never below zero. For example, with yearly PDV 10, a
                        // return of 12 and an entry of 5, the quarter becomes 3.
                        if (p > poll.getPdvY())
                        {
                            JOptionPane.showMessageDialog(PermissionPollPanel.this,
                                    "<html>Суммарное значение выбросов по кварталам<br>не может быть больше ПДВ.</html>");
                            // If the excess is larger than the entered value, the quarter becomes
                            // 0, so the recomputed value can still stay above the yearly PDV.
                            double delta = p - poll.getPdvY();
                            v -= delta;
                            if (v < 0)
                                v = 0;
                            poll.setPdvKv(columnIndex - COLUMN_POLL_V, v);
                            // update pdv with the reduced quarter value
                            ((PermissionDetails) permission).updateKvAndYearPdv(
                                columnIndex - COLUMN_POLL_V, poll);
                        }
                        // Marks the permission dirty and repaints even when the entry was cut,
                        // since the stored value still changed.
                        permission.setDirty();
                        getTable().repaint();
                    }
                }
            }
        }

        /**
         * Quarterly headers come from the permission's getPdvCaption, or null with no permission,
         * which also makes those columns read-only.
         */
        @Override
        public String getColumnName(int column)
        {
            if (column < COLUMN_POLL_V)
                return COLUMN_POLLS_NAMES[column];

            PermissionShort p = getCurrentPermission();
            return p != null ? p.getPdvCaption(column - COLUMN_POLL_V) : null;
        }

        /**
         * Returns the field without creating the table.
         */
        @Override
        public JTable getTable()
        {
            return pollPdvKvTable;
        }
    }

    /**
     * Also registers the listener on the quarterly norm panel, so edits there reach the same
     * listener.
     */
    public void addDirtyListener(DirtyListener x)
    {
        super.addDirtyListener(x);
        if (getNormKvPanel() != null)
            getNormKvPanel().addDirtyListener(x);
    }

    /**
     * Removes the listener from the quarterly norm panel as well, matching addDirtyListener.
     */
    public void removeDirtyListener(DirtyListener x)
    {
        super.removeDirtyListener(x);
        if (getNormKvPanel() != null)
            getNormKvPanel().removeDirtyListener(x);
    }

    /**
     * Forwards only to the yearly norm panel when it exists.
     */
    public void showKf()
    {
        if (getNormPanel() != null)
            getNormPanel().showKf();
    }

    /**
     * Returns the quarterly norm panel's print items, or null when that panel does not exist.
     */
    public List<NormSPKvPane.PrintItem> createNormKvValues()
    {
        if (getNormKvPanel() != null)
            return getNormKvPanel().createPrintValues();
        return null;
    }

    /**
     * Reports dirty when any existing norm panel is dirty: yearly, VSV or quarterly.
     */
    public boolean isDirty()
    {
        if ( (getNormPanel() != null && getNormPanel().isDirty()) ||
             (getNormVsvPanel() != null && getNormVsvPanel().isDirty()) ||
             (getNormKvPanel() != null && getNormKvPanel().isDirty()))
            return true;
        return false;
    }

    /**
     * Saves through the superclass first, then saves the quarterly norm panel only when it has
     * unsaved changes.
     */
    @Override
    public void save()
    {
        super.save();
        if (getNormKvPanel() != null && getNormKvPanel().isDirty())
            getNormKvPanel().save();
    }

    /**
     * Mirrors a yearly-table selection change to the VSV and quarterly tables, only while the
     * yearly table owns focus, so the mirrored changes do not echo back.
     */
    protected void pdvTableChange(ListSelectionEvent e)
    {
        if (getPollPdvTable().isFocusOwner())
        {
            getPollVsvTable().getSelectionModel().setSelectionInterval(
                e.getFirstIndex(), e.getLastIndex());
            pollPdvKvTable.getSelectionModel().setSelectionInterval(
                e.getFirstIndex(), e.getLastIndex());
        }
    }

    /**
     * Mirrors a VSV-table selection change to the yearly and quarterly tables under the same focus
     * rule.
     */
    protected void vsvTableChange(ListSelectionEvent e)
    {
        if (getPollVsvTable().isFocusOwner())
        {
            getPollPdvTable().getSelectionModel().setSelectionInterval(
                e.getFirstIndex(), e.getLastIndex());
            pollPdvKvTable.getSelectionModel().setSelectionInterval(
                e.getFirstIndex(), e.getLastIndex());
        }
    }
}
