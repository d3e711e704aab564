/*
 * Shows the pollutants of the payment held by the parent form in a sortable Swing table and lets
 * the user edit emission amounts per source. The rows come from the payment's pollutant list, and
 * the rate columns are looked up in a norms map keyed by pollutant code and number, which the
 * parent form supplies. Each cell edit goes through setValueAt, which can zero the value when the
 * payment has no permission, then through updateCalc. updateCalc recalculates the pollutant, marks
 * the payment dirty, repaints the table and refreshes the parent's data fields. Only a
 * PaymentTaskPanel parent supplies a payment, while a FlambeauPaymentPanel parent supplies norms
 * only.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorConst;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.flambeau.view.FlambeauPaymentPanel;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Extends JTable but is used as a container: the constructor places a separate sorted table in a
 * scroll pane inside it, and action events are forwarded to the parent form.
 */
public class PaymentTabView extends JTable implements ActionListener
{
    private static final long serialVersionUID = -4072920912452174273L;
    
    /**
     * Read by isCellEditable, so clearing it makes every cell read-only without rebuilding the
     * table.
     */
    private boolean editable;
    private TaskPanel parentForm;
    /**
     * Cached by getNorms on first call; null means not loaded yet, and nothing shown here resets
     * it.
     */
    private List<NormSP> norms;
    private List<NormSP> normVsv;
    private JSortedTable paymentTable;
    final Color moneyColor = new Color(0xC0DCC0);
    /**
     * Background for cells to the left of the rate columns that cannot be edited.
     */
    final Color grayColor = new Color(236, 233, 216);
    protected JSortedTable pollTable;
    
    /**
     * These actions are built once, on first request, and keep the parent form they were given at
     * that moment.
     */
    private PaymentBaseAction addAction;
    private PaymentBaseAction delAction;
    private PaymentBaseAction selectAction;
    private PollTableModel pollModel;
    
    
    /**
     * The parent and edit flag must be set before getPollTable runs, because the actions it
     * creates capture getParentForm() at construction.
     */
    public PaymentTabView(TaskPanel parent, boolean edit)
    {
        super();
        setParentForm(parent);
        setEditable(edit);
        setLayout(new BorderLayout());
        add(new JScrollPane(getPollTable()), BorderLayout.CENTER);
    }
    
    
    /**
     * Returns null for any other kind of parent; getValueAt and updateCalc use the result without
     * a null check, so the parent must be one of these two kinds. The casts through Object let the
     * instanceof check compile even if the two types are not related by inheritance.
     */
    public Map<NormPollKey, PaymentNormPollutant> getPollNorms()
    {
        if(getParentForm() instanceof PaymentTaskPanel)
        {
            return ((PaymentTaskPanel)getParentForm()).getPollNorms();
        }
        if((Object)getParentForm() instanceof FlambeauPaymentPanel)
        {
            return ((FlambeauPaymentPanel)(Object)getParentForm()).getPollNorms();
        }
        return null;
    }
    
    
    /**
     * Built once: a sorted table over the shared model, with a renderer override that colors cells
     * by editability and rate data.
     */
    public JTable getPollTable()
    {
        if(pollTable == null)
        {
            pollTable = (new JSortedTable(getPollModel())
            {
                private static final long serialVersionUID = 1L;
                
                
                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
                {
                    Component result = super.prepareRenderer(renderer, row, column);
                    // считаем выбранной полностью ячейку, если выбрана вся строка или колонка или отдельно сама ячейка
                    int selRow = getSelectedRow();
                    int selCol = getSelectedColumn();
                    boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
                    
                    // Row data is needed for the rate-column highlight, which depends on the
                    // pollutant's norm PDV.
                    PaymentPollutant data = getPollModel().getList().get(row);
                    // Covers read-only cells before the rate columns. For example, column 1 (code)
                    // is never editable, so it is gray unless selected, and column 5 is gray as
                    // well.
                    if(column < PollTableModel.COLUMN_POLL_NORMPDV && !isCellEditable(row, column))
                    {
                        result.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
                    }
                    else
                    {
                        // Rate columns, including the coefficient column (index 11), get the money
                        // color when the pollutant's norm PDV is nonzero. A norm PDV of 0.0 leaves
                        // the default background.
                        if(column >= PollTableModel.COLUMN_POLL_NORMPDV)
                        {
                            result.setBackground(isSelected ? getSelectedEditedColor()
                                    : (data.getNormPollutant().getPdv() == 0D ? getBackground() : ColorConst.moneyColor));
                        }
                        else
                        {
                            // Editable cells before the rate columns use the ordinary selection
                            // colors.
                            result.setBackground(isSelected ? getSelectionBackground() : getBackground());
                        }
                    }
                    return result;
                }
            });
            pollTable.setColumnToolTips(getPollModel().getColumnHits());
            pollTable.setColumnWidths(getPollModel().getColumnWidths());
            // Column selection is enabled together with row selection, so a single cell can be
            // selected and highlighted by the renderer above.
            pollTable.setColumnSelectionAllowed(true);
            pollTable.addAction(getAddAction());
            pollTable.addAction(getDelAction());
            pollTable.addAction(getSelectAction());
            // Any change in row or cell selection asks a PaymentTaskPanel parent to refresh its
            // data fields; other parents get no notification.
            pollTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    if(getParentForm() instanceof PaymentTaskPanel)
                    {
                        ((PaymentTaskPanel)getParentForm()).updateDataFields();
                    }
                }
            });
        }
        return pollTable;
    }
    
    
    /**
     * The string passed to each action is its command name; the parent form given at creation is
     * what handles the action.
     */
    protected Action getAddAction()
    {
        if(addAction == null)
        {
            addAction = new PaymentBaseAction("add_poll", getParentForm());
        }
        return addAction;
    }
    
    
    protected Action getDelAction()
    {
        if(delAction == null)
        {
            delAction = new PaymentBaseAction("del_poll", getParentForm());
        }
        return delAction;
    }
    
    
    protected Action getSelectAction()
    {
        if(selectAction == null)
        {
            selectAction = new PaymentBaseAction("select_poll", getParentForm());
        }
        return selectAction;
    }
    
    
    protected PollTableModel getPollModel()
    {
        if(pollModel == null)
        {
            pollModel = new PollTableModel();
        }
        return pollModel;
    }
    
    
    /**
     * Only a PaymentTaskPanel parent yields a payment. Otherwise this is null, the model's list is
     * null, and the table has no data.
     */
    public Payment getPayment()
    {
        if(getParentForm() instanceof PaymentTaskPanel)
        {
            return ((PaymentTaskPanel)getParentForm()).getCurrentPayment();
        }
        return null;
    }
    
    
    public TaskPanel getParentForm()
    {
        return parentForm;
    }
    
    
    public void setParentForm(TaskPanel parentForm)
    {
        this.parentForm = parentForm;
    }
    
    
    public boolean isEditable()
    {
        return editable;
    }
    
    
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }
    
    
    /**
     * Loads once through the controller using the parent's task parameters; a DaoException leaves
     * the cache null so the next call retries.
     */
    private List<NormSP> getNorms() throws DaoException
    {
        if(norms == null)
        {
            norms = getController().getNormSPList(getParams());
        }
        return norms;
    }
    
    
    private List<NormSP> getNormVsv() throws DaoException
    {
        if(normVsv == null)
        {
            normVsv = getController().getNormVsvList(getParams());
        }
        return normVsv;
    }
    
    
    /**
     * Resolves the controller through the parent's task view on every call. If a WeldalinException
     * occurs, the trace is printed and null is returned.
     */
    private PaymentController getController()
    {
        try
        {
            return (PaymentController)getTaskView().getTaskController().getController();
        }
        catch(WeldalinException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Reads the field directly, so parentForm must be non-null here.
     */
    private TaskView getTaskView()
    {
        return parentForm.getTaskView();
    }
    
    
    private TaskParams getParams()
    {
        return parentForm.getTaskParams();
    }
    
    
    /**
     * Queries the inventory controller with the current payment's NU code and region.
     * ServiceLocatorException is wrapped in DaoException so callers deal with a single exception
     * type.
     */
    private List<NotNormPoll> getNotNorms() throws DaoException
    {
        try
        {
            List<NotNormPoll> notNormList = null;
            notNormList = getController().getPermissionController().getInventoryController()
                    .getNotNorm2Pollutants(getPayment().getNuCode(), getPayment().getRegion());
            return notNormList;
        }
        catch(ServiceLocatorException e)
        {
            throw new DaoException(e);
        }
    }
    
    
    /**
     * Returns 0 when the payment has no permission and the given value otherwise. For example,
     * validPdv(4.5, p) gives 0 without a permission and 4.5 with one. The poll argument is not
     * consulted.
     */
    public double validPdv(double pdv, PaymentPollutant poll) throws DaoException
    {
        if(getPayment().getPermission() == null)
        {
            return 0;
        }
        return pdv;
    }
    
    
    /**
     * Same rule as validPdv. setValueAt passes the already derived difference here when editing
     * the VSV column.
     */
    public double validVsv(double vsv, PaymentPollutant poll) throws DaoException
    {
        if(getPayment().getPermission() == null)
        {
            return 0;
        }
        return vsv;
    }
    
    
    /**
     * Inner class, so every call can reach the enclosing view's payment, norms map and edit flag.
     */
    @SuppressWarnings("unused")
    protected class PollTableModel extends AbstractSortedModel<PaymentPollutant>
    {
        private static final long serialVersionUID = 1L;
        
        // body columns
        public static final int COLUMN_POLL_SRCNUM = 0;    // source number
        public static final int COLUMN_POLL_CODE = 1;      // pollutant code
        public static final int COLUMN_POLL_NORM_NUM = 2;  // pollutant number in norms reference
        public static final int COLUMN_POLL_PDV = 3;       // PDV value
        public static final int COLUMN_POLL_VSV = 4;       // VSV others
        public static final int COLUMN_POLL_DVSV = 5;      // VSV VRS
        public static final int COLUMN_POLL_FACT = 6;      // fact load
        public static final int COLUMN_POLL_LGOT = 7;      // lgot load
        public static final int COLUMN_POLL_NORMPDV = 8;   // norm for PDV
        public static final int COLUMN_POLL_NORMVSV = 9;   // norm for VRS
        public static final int COLUMN_POLL_NORMOVER = 10; // norm for OVER
        public static final int COLUMN_POLL_KF = 11;       // KF - indexation coeffitient
        
        /**
         * Must equal the length of the width, name and hint arrays, which all index by column.
         */
        public final int COLUMNS_POLL_COUNT = 12;
        public final int[] COLUMN_POLLS_WIDTHS = { 60, 60, 60, -1, -1, -1, -1, -1, -1, -1, -1, 70 };
        public final String[] COLUMN_POLLS_NAMES = {
                "№ ист.",
                "Код ЗВ",
                "Номер",
                "ПДВ",
                "ВСВ",
                "В пределах лимита",
                "Факт. выброс",
                "Льготный выброс",
                "Норматив за ПДВ",
                "Норматив за ВСВ",
                "Сверхлимит",
                "Коэф. инд." };
        
        public final String[] COLUMN_POLLS_HITS = {
                "Номер источника выброса",
                "Код загрязняющего вещества",
                "Номер из справочника нормативов",
                "Предельно допустимый выброс загрязняющего вещества, т",
                "Временно согласованный выброс загрязняющего вещества, т",
                "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
                "Фактический выброс загрязняющего вещества, т",
                "Выброс на который предоставляются льготы, т",
                "Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
                "Норматив платы за выбросы в пределах временно согласованного выброса, руб/т",
                "Норматив платы за выбросы сверх лимита, руб/т",
                "Коэффициент индексации" };
        
        
        @Override
        public int getColumnCount()
        {
            return COLUMNS_POLL_COUNT;
        }
        
        
        @Override
        public int[] getColumnWidths()
        {
            return COLUMN_POLLS_WIDTHS;
        }
        
        
        public String[] getColumnHits()
        {
            return COLUMN_POLLS_HITS;
        }
        
        
        /**
         * Returns the payment's own pollutant list, so rows reflect changes made elsewhere on the
         * next repaint.
         */
        @Override
        public List<PaymentPollutant> getList()
        {
            return getPayment() != null ? (List<PaymentPollutant>)getPayment().getPollutants() : null;
        }
        
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            PaymentPollutant poll = getList().get(rowIndex);
            if(poll != null)
            {
                switch(columnIndex)
                {
                    case COLUMN_POLL_SRCNUM:
                        // Assumes every row is a PaymentSrcPollutant; setValueAt makes the same
                        // cast.
                        return ((PaymentSrcPollutant)poll).getSourceNumber();
                    case COLUMN_POLL_CODE:
                        return poll.getCode();
                    case COLUMN_POLL_NORM_NUM:
                        // Zero or negative amounts are returned as null so the cell shows blank
                        // instead of 0. For example, a PDV of 0.0 displays as an empty cell.
                        return poll.getNumber() > 0 ? poll.getNumber() : null;
                    case COLUMN_POLL_PDV:
                        return poll.getPdv() > 0 ? poll.getPdv() : null;
                    case COLUMN_POLL_VSV:
                        // This column shows getAllVsv, while the DVSV column shows the stored vsv.
                        // setValueAt converts a value entered here by subtracting PDV before
                        // storing it.
                        return poll.getAllVsv() > 0 ? poll.getAllVsv() : null;
                    case COLUMN_POLL_DVSV:
                        return poll.getVsv() > 0 ? poll.getVsv() : null;
                    case COLUMN_POLL_FACT:
                        return poll.getEmissionFact() > 0 ? poll.getEmissionFact() : null;
                    case COLUMN_POLL_LGOT:
                        return poll.getEmissionPriv() > 0 ? poll.getEmissionPriv() : null;
                    case COLUMN_POLL_NORMPDV: {
                        // Rates are found by code plus norm number; a pollutant without an entry
                        // in the map shows blank rate cells.
                        PaymentNormPollutant norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
                        return norm != null ? norm.getRPdv() : null;
                    }
                    case COLUMN_POLL_NORMVSV: {
                        PaymentNormPollutant norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
                        return norm != null ? norm.getRVsv() : null;
                    }
                    case COLUMN_POLL_NORMOVER: {
                        PaymentNormPollutant norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
                        return norm != null ? norm.getROver() : null;
                    }
                    case COLUMN_POLL_KF:
                        return poll.getIndexKf();
                }
            }
            return null;
        }
        
        
        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            // First three columns are Integer and all others Double, including any index outside
            // the known set, which drives the table's editors and renderers.
            switch(columnIndex)
            {
                case COLUMN_POLL_SRCNUM:
                case COLUMN_POLL_CODE:
                case COLUMN_POLL_NORM_NUM:
                    return Integer.class;
                case COLUMN_POLL_PDV:
                case COLUMN_POLL_DVSV:
                case COLUMN_POLL_VSV:
                case COLUMN_POLL_FACT:
                case COLUMN_POLL_LGOT:
                case COLUMN_POLL_NORMPDV:
                case COLUMN_POLL_NORMVSV:
                case COLUMN_POLL_NORMOVER:
                case COLUMN_POLL_KF:
                default:
                    return Double.class;
            }
        }
        
        
        @Override
        public String getColumnName(int column)
        {
            // Indexes the names array directly, so a column outside 0..11 throws.
            return COLUMN_POLLS_NAMES[column];
        }
        
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Without a permission, PDV, VSV and DVSV are locked even when the view is editable.
            if(getPayment() != null && getPayment().getPermission() == null &&
                    (columnIndex == COLUMN_POLL_PDV ||
                    columnIndex == COLUMN_POLL_DVSV ||
                    columnIndex == COLUMN_POLL_VSV))
            {
                return false;
            }
            // Otherwise, editable columns are 0, 3, 4, 6 and 7. Column 5 fails the != DVSV test,
            // so the in-limit difference is never edited through the table, although setValueAt
            // handles it.
            return isEditable() &&
                    ((columnIndex > COLUMN_POLL_NORM_NUM && columnIndex < COLUMN_POLL_NORMPDV && columnIndex != COLUMN_POLL_DVSV) ||
                    columnIndex == COLUMN_POLL_SRCNUM);
        }
        
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // A null value from the editor is stored as 0 in every case below.
            PaymentSrcPollutant poll = (PaymentSrcPollutant)getList().get(rowIndex);
            switch(columnIndex)
            {
                case COLUMN_POLL_SRCNUM:
                    poll.setSourceNumber(aValue != null ? ((Integer)aValue).intValue() : 0);
                    break;
                case COLUMN_POLL_PDV:
                    // On DaoException the error is shown in the parent form and the pollutant
                    // keeps its old value, but updateCalc still runs below.
                    try
                    {
                        double pdv = aValue != null ? ((Double)aValue).doubleValue() : 0;
                        pdv = PaymentTabView.this.validPdv(pdv,poll);
                        poll.setPdv(pdv);
                    }
                    catch(DaoException e)
                    {
                        getParentForm().showError(e);
                    }
                    break;
                case COLUMN_POLL_VSV:
                    try
                    {
                        double vsv = aValue != null ? ((Double)aValue).doubleValue() : 0;
                        // The value entered is the total. With PDV 2 and an entry of 5, validVsv
                        // receives 3, which is stored as vsv, or 0 without a permission.
                        vsv = PaymentTabView.this.validVsv(vsv - poll.getPdv(),poll);
                        poll.setVsv(vsv);
                    }
                    catch(DaoException e)
                    {
                        getParentForm().showError(e);
                    }
                    break;
                case COLUMN_POLL_DVSV:
                    try
                    {
                        // Stored as given, with no PDV subtraction, unlike the VSV column.
                        double vsv = aValue != null ? ((Double)aValue).doubleValue() : 0;
                        vsv = PaymentTabView.this.validVsv(vsv,poll);
                        poll.setVsv(vsv);
                    }
                    catch(DaoException e)
                    {
                        getParentForm().showError(e);
                    }
                    break;
                case COLUMN_POLL_FACT:
                    poll.setEmissionFact(aValue != null ? ((Double)aValue).doubleValue() : 0);
                    break;
                case COLUMN_POLL_LGOT:
                    poll.setEmissionPriv(aValue != null ? ((Double)aValue).doubleValue() : 0);
                    break;
            }
            // Runs for every column, including ones the switch ignores, so any setValueAt call
            // triggers a recalculation and marks the payment dirty.
            updateCalc(poll);
        }
    }
    
    
    /**
     * Looks up the pollutant's norm by code and number, which may be null if none matches, and
     * recalculates it with the payment factor's fes value. It then marks the payment dirty,
     * repaints and refreshes a PaymentTaskPanel parent. Requires a non-null payment and norms map.
     */
    protected void updateCalc(PaymentPollutant poll)
    {
        NormPollKey pk = new NormPollKey(poll.getCode(), poll.getNumber());
        poll.recalc(getPollNorms().get(pk), getPayment().getFactor().getFes());
        getPayment().setDirty();
        getPollTable().repaint();
        
        if(getParentForm() instanceof PaymentTaskPanel)
        {
            ((PaymentTaskPanel)this.getParentForm()).updateDataFields();
        }
    }
    
    
    /**
     * Action events received by this view are handed to the parent form unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        parentForm.actionPerformed(e);
    }
    
}
