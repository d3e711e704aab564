/*
 * Builds a two-tab payment panel and fills it from inventory data. formPermitPayment walks every
 * inventory source and pollutant, looks up the source's permit and the year's norms, and splits
 * each yearly emission between two row maps. Section 1.1 rows go into the permission payment,
 * which the first table shows. Section 1.2 rows go into currentPayment, which the second table
 * shows through PollS5TableModel. Both payments are recalculated against the norm map loaded for
 * the year and marked dirty, and save later writes both back. The tabs, tables and models are
 * built lazily once and share the payment objects with the base panel.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskView;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.keys.SrcPollKey;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.FlambeauPayment1381Pollutant;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Панель по платежной форме: разделы 1.1 и 1.2, таблицы выбросов
 * загрязняющих веществ, используемых при расчётах платы.
 */
public class FlambeauPayment1381Panel extends FlambeauPaymentPanel {

    private static final long serialVersionUID = 6242195214055073377L;

    /**
     * Root of this panel's center area; it is built once in getCenterPanel and holds only the tab
     * pane.
     */
    private JPanel centerPanel;
    
    /**
     * Tab pane holding sections 1.1 and 1.2; getTabbedPanel assigns a new one on each call.
     */
    private JTabbedPane tabPane;
    
    /**
     * Section 1.1 tab, built once in getTab1 around the poll5 panel.
     */
    private JPanel R11Panel;
    
    /**
     * Section 1.2 tab, built once in getTab2 around the pollS5 panel.
     */
    private JPanel R22Panel;
    
    private JPanel poll5Panel;
    
    private JPanel pollS5Panel;
    
    private JScrollPane poll5Scroll;
    
    /**
     * Section 1.1 table; its renderer reads the colour fields of poll5TableModel.
     */
    private JSortedTable poll5Table;
    
    private JScrollPane pollS5Scroll;
    
    /**
     * Section 1.2 table; its renderer reads the colour fields of pollS5TableModel.
     */
    private JSortedTable pollS5Table;

    /**
     * Model of the section 1.1 table, bound to the permission payment when it is first built.
     */
    private PayTableModel poll5TableModel;
    
    /**
     * Model of the section 1.2 table, bound to currentPayment when it is first built; its instance
     * arrays give the table's tips and widths.
     */
    private PollS5TableModel pollS5TableModel;
    
    /**
     * Справочник нормативов - последний загруженный
     */
    private Map<NormPollKey, PaymentNormPollutant> pollNorms;
	
	/**
	 * Only passes the task view to the base panel; this class's tabs, tables and models are built
	 * lazily on first request.
	 */
	public FlambeauPayment1381Panel(TaskView taskView) throws DaoException {
		super(taskView);
	}
	
    /**
     * Выполняет загрузку данных панели и текущего платежа
     * 
     * @throws DaoException
     *             в случае ошибки при чтении
     */
    @Override
    protected void loadData() throws DaoException {
    	// Base data is loaded first, and only then is the current payment requested again from the
    	// payment controller by its id. A service-locator failure is shown to the user and not
    	// thrown, while a DaoException reaches the caller.
    	super.loadData();
        try {
        	getController().getPaymentController().getPayment(currentPayment.getId());
        } catch (ServiceLocatorException e) {
            getTaskView().getTaskShell().showError(e);
        }
    }
	
    protected JPanel getCenterPanel() {
        // Built once, so getTabbedPanel runs only on the first call here; the tab pane fills the
        // whole center.
        if (centerPanel == null) {
            centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            centerPanel.add(getTabbedPanel(), BorderLayout.CENTER);
        }
        return centerPanel;
    }

    /**
     * Добавляем закладки
     * @return панель с закладками
     */
    public JTabbedPane getTabbedPanel() {
        // A fresh JTabbedPane is created on each call, but the two tab panels are cached, so a
        // second call would move the same panels into the new pane; getCenterPanel calls this only
        // once.
        tabPane = new JTabbedPane();
        tabPane.addTab("Раздел 1.1",  getTab1());
        tabPane.addTab("Раздел 1.2",  getTab2());
        return tabPane;
    }

    /**
     * Закладка раздела 1.1
     * 
     * @return строится 1 раз
     */
    public JPanel getTab1() {
        if (R11Panel == null) {
            R11Panel = new JPanel(new BorderLayout());
            R11Panel.add(getPoll5Panel(), BorderLayout.CENTER);
        }
        return R11Panel;
    }

    /**
     * Панель с таблицей и итогами по выбросам ... + 5%
     * 
     * @return строится 1 раз
     */
    private Component getPoll5Panel() {
        if (poll5Panel == null) {
            // The table with its scroll pane sits in the middle and the totals strip sits at the
            // bottom.
            poll5Panel = new JPanel(new BorderLayout());
            poll5Panel.add(getPoll5Scroll(), BorderLayout.CENTER);
            poll5Panel.add(createPayment5SumPanel(), BorderLayout.SOUTH);
        }
        return poll5Panel;
    }

    private JScrollPane getPoll5Scroll() {
        if (poll5Scroll == null) {
            poll5Scroll = new JScrollPane(getPoll5Table());
        }
        return poll5Scroll;
    }

    private JTable getPoll5Table() {
        if (poll5Table == null) {
            // Anonymous subclass that overrides prepareRenderer to colour each cell by its column
            // group and by selection.
            poll5Table = new JSortedTable(getPoll5TableModel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component result = super.prepareRenderer(renderer, row, column);

                    int selRow = getSelectedRow();
                    int selCol = getSelectedColumn();
                    // A cell counts as selected if it is the lead cell of both the row and the
                    // column selection, or if the table reports it as selected.
                    boolean isSelected = (((row == selRow) && (column == selCol)) || isCellSelected(row, column));

                    // Cells left of column 10 that are not editable are grey; the remaining cells
                    // from column 6 on use the money colour; all others keep the table's normal
                    // colours. Selected cells in the first two groups use getSelectedEditedColor,
                    // and in the last group the table's selection background.
                    if (column < 10
                            && !isCellEditable(row, column)) {
                        result.setBackground(isSelected ? getSelectedEditedColor()
                                : poll5TableModel.grayColor);
                    } else if (column >= 6) {
                        result.setBackground(isSelected ? getSelectedEditedColor()
                                : poll5TableModel.moneyColor);
                    } else {
                        result.setBackground(isSelected ? getSelectionBackground()
                                : getBackground());
                    }
                    return result;
                }
            };
            // Tips and widths come from static arrays of PayTableModel, indexed by column.
            poll5Table.setColumnToolTips(PayTableModel.COLUMN_PAYS_HITS);
            poll5Table.setColumnWidths(PayTableModel.COLUMN_PAYS_WIDTHS);
            // Column selection, together with single selection on both the row and the column
            // model, lets the user pick one cell at a time, which matches the single-cell test in
            // prepareRenderer.
            poll5Table.setColumnSelectionAllowed(true);
            // Auto-resize is off, so the set column widths stay fixed and the scroll pane scrolls
            // sideways when the columns are wider than the view.
            poll5Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            poll5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            poll5Table.getColumnModel().getSelectionModel()
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        return poll5Table;
    }

    private TableModel getPoll5TableModel() {
        if (poll5TableModel == null) {
            poll5TableModel = new PayTableModel();
            // Bound once to whatever getPermissionPayment returns at first build.
            poll5TableModel.setCurrentPayment(getPermissionPayment());
        }
        return poll5TableModel;
    }

    private JPanel createPayment5SumPanel() {
        GridBagLayout layout = new GridBagLayout();
        // Three fixed column widths of 260, 120 and 100 pixels are set; only the caption label is
        // added, into the first cell.
        layout.columnWidths = new int[]{260, 120, 100};
        JPanel panel = new JPanel(layout);

        panel.setBorder(BorderFactory.createEtchedBorder());

        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(4, 4, 4, 2);
        constr.anchor = GridBagConstraints.WEST;

        panel.add(new JLabel("Плата за сжигание ПНГ, руб."), constr);

        return panel;
    }

    /**
     * Закладка раздела 1.2
     * 
     * @return строится 1 раз
     */
    public JPanel getTab2() {
        if (R22Panel == null) {
            // The section 1.2 panel fills the tab.
            R22Panel = new JPanel(new BorderLayout());
            R22Panel.add(getPollS5Panel(), BorderLayout.CENTER);
        }
        return R22Panel;
    }
    
    /**
     * Панель с таблицей и итогами по выбросам ... - 5%
     * 
     * @return строится 1 раз
     */
    private Component getPollS5Panel() {
        if (pollS5Panel == null) {
            pollS5Panel = new JPanel(new BorderLayout());
            // Same layout as section 1.1: the table in the middle and the totals strip at the
            // bottom.
            pollS5Panel.add(getPollS5Scroll(), BorderLayout.CENTER);
            pollS5Panel.add(createPaymentS5SumPanel(), BorderLayout.SOUTH);
        }
        return pollS5Panel;
    }

    private JScrollPane getPollS5Scroll() {
        if (pollS5Scroll == null) {
            pollS5Scroll = new JScrollPane(getPollS5Table());
        }
        return pollS5Scroll;
    }

    private JTable getPollS5Table() {
        if (pollS5Table == null) {
            // Anonymous subclass that colours cells by column group and selection, using the
            // section 1.2 column constants.
            pollS5Table = new JSortedTable(getPollS5TableModel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component result = super.prepareRenderer(renderer, row, column);

                    int selRow = getSelectedRow();
                    int selCol = getSelectedColumn();
                    boolean isSelected = (((row == selRow) && (column == selCol)) || isCellSelected(row, column));

                    // This model's isCellEditable always returns false, so columns 0 to 8 (below
                    // COLUMN_POLL_NORMPDV) take the grey colour, and columns 9 to 15, all at or
                    // past COLUMN_POLL_FACT, take the money colour.
                    if (column < PollS5TableModel.COLUMN_POLL_NORMPDV && !isCellEditable(row, column)) {
                        result.setBackground(isSelected ? getSelectedEditedColor() : pollS5TableModel.grayColor);
                    } else if (column >= PollS5TableModel.COLUMN_POLL_FACT) {
                        result.setBackground(isSelected ? getSelectedEditedColor() : pollS5TableModel.moneyColor);
                    } else {
                        result.setBackground(isSelected ? getSelectionBackground() : getBackground());
                    }
                    return result;
                }
            };
            // Tips and widths come from the instance arrays of the section 1.2 model, read through
            // the field pollS5TableModel, which getPollS5TableModel has already set in the
            // constructor call above.
            pollS5Table.setColumnToolTips(pollS5TableModel.COLUMN_POLLS_HITS);
            pollS5Table.setColumnWidths(pollS5TableModel.COLUMN_POLLS_WIDTHS);
            pollS5Table.setColumnSelectionAllowed(true);
            pollS5Table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            pollS5Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            pollS5Table.getColumnModel().getSelectionModel()
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        return pollS5Table;
    }

    private TableModel getPollS5TableModel() {
        if (pollS5TableModel == null) {
            pollS5TableModel = new PollS5TableModel();
            // Binds the model to the currentPayment object present at first build; its rows are
            // read from that object's pollutant list, which formPermitPayment replaces with the
            // section 1.2 rows.
            pollS5TableModel.setCurrentPayment(currentPayment);
        }
        return pollS5TableModel;
    }     

    private JPanel createPaymentS5SumPanel() {
        // Same three-column strip as section 1.1, holding only the caption in its first cell.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{260, 120, 100};
        JPanel panel = new JPanel(layout);

        panel.setBorder(BorderFactory.createEtchedBorder());

        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(4, 4, 4, 2);
        constr.anchor = GridBagConstraints.WEST;

        panel.add(new JLabel("Плата за сжигание ПНГ, руб."), constr);

        return panel;
    }

    /**
     * Обработка событий на внешней панели
     * 
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The form_payment command is handled here by building both sections; any exception,
        // checked or unchecked, is passed to showError and not thrown. Other commands go to the
        // base panel.
        if ("form_payment".equals(e.getActionCommand())) {
            try {
                formPermitPayment();
            } catch (Exception e1) {
                showError(e1);
            }
        } else {
            super.actionPerformed(e);
        }
    }
    
    /**
     * Расчет эмиссии исходя из количества периодов и использованию
     * разрешений в течение года
     * @param sum Значение для расчета
     * @param kv Квартал
     * @return Расчитанное значение
     */
    private double getPeriodCalc(double sum, int kv) {
        // The share is sum / days * day, where days is the length of the year and day is the part
        // of the payment quarter covered by the permission. For example, sum 365, days 365 and
        // day 92 give 92. The result is rounded to PollutantAir.EMISSIONY_DECIMAL places.
        int MS_IN_DAY = 24*60*60*1000;
        // Leap years are taken as years divisible by 4, so days is 366 or 365; the year is read
        // from params, not from the payment.
        int days = (params.getYear() % 4 == 0)? 366: 365;
        
        // A period of 0 or below skips the share and the sum is only rounded. For a quarter, day
        // starts as Utilities.daysOfQuarter for that year and quarter.
        if (currentPayment.getPeriod() > 0) {
            int year = currentPayment.getYear();
            int day = Utilities.daysOfQuarter(year, currentPayment.getPeriod());
            
            // Without a permission the whole quarter counts.
            if (currentPayment.getPermission() != null) {
            	Calendar c = Calendar.getInstance();
            	// Дата начала квартала
            	c.set(year, (currentPayment.getPeriod() - 1) * 3, 1, 0, 0, 0);
            	// Setting six fields leaves the current millisecond from getInstance in place, so
            	// it is cleared here to make sd an exact midnight.
            	c.set(Calendar.MILLISECOND, 0);
            	Date sd = c.getTime();
            	// ed is day days past sd, the start of the day after the quarter; for the last
            	// quarter the lenient Calendar rolls over into the next year.
            	c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + day);
            	// Дата окончания квартала
            	Date ed = c.getTime();
            	
            	int dd;
            	// Вычисляем дни от начала квартала по дате начала действия разрешения
            	Date d = currentPayment.getPermission().getStartDate();            	
            	// A start date strictly inside the quarter removes the whole days before it, while
            	// dates on or outside the bounds leave day unchanged. For example, a permit
            	// starting 10 days after sd gives dd 10, so a 91-day quarter drops to 81.
            	if (d != null && d.after(sd) && d.before(ed)) {
            		// The millisecond difference is divided by 86,400,000 and truncated, so a
            		// partial day is dropped.
            		dd = (int)((d.getTime() - sd.getTime())/MS_IN_DAY);
            		day -= dd; 
            	}
            	// Вычисляем дни до конца квартала по дате окончания действия разрешения
            	d = currentPayment.getPermission().getEndDate();
            	// An end date strictly inside the quarter removes the whole days from it to ed;
            	// continuing the example, a permit ending 21 days before ed brings day to 60.
            	if (d != null && d.after(sd) && d.before(ed)) {
            		dd = (int)((ed.getTime() - d.getTime())/MS_IN_DAY);
            		day -= dd; 
            	}
            }
            
            // Continuing the example: sum 10 over 365 days with day 60 gives about 1.644 before
            // rounding.
            sum = sum/days*day;
        }
        return Utilities.round(sum, PollutantAir.EMISSIONY_DECIMAL);
    }     

    /**
     * Формирует строки платежей: выбросы в пределах 5% попадают в раздел 1.1,
     * остальные - в раздел 1.2.
     * 
     * @throws WeldalinException
     */
    @Override
    protected void formPermitPayment() throws WeldalinException {
        // The finally block always restores the cursor, even when a data-access error is turned
        // into an WeldalinException.
        waitCursor();
        try {
            // normPolls is keyed by pollutant code and supplies the post name, norm number and
            // index coefficient for new rows. pollNorms is keyed by NormPollKey and is passed to
            // recalc for both payments.
            Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
            pollNorms = getController().getNormativMap(params.getYear());
            
            // TreeMaps keyed by source number and pollutant code hold one row per pair, in
            // SrcPollKey order; a pair repeated across inventories adds into the same row.
            Map<SrcPollKey, PaymentPollutant> polls5 = new TreeMap<SrcPollKey, PaymentPollutant>();
            Map<SrcPollKey, PaymentPollutant> pollsS5 = new TreeMap<SrcPollKey, PaymentPollutant>();
            PermissionShort permission = null;
            // Квартал (0 - весь год; период 5, год суммарно, тоже весь год)
            int kvIdx = params.getPeriod() == 5 ? 0 : params.getPeriod();
            int endYear = params.getYear();
            // Индекс года в разрешении
            int yearIdx = 0;
            
            // Every inventory's sources are walked, and the permit and fparams are looked up for
            // each source.
            List<FlambeauInventory> invList = getInventoryList();
            
            for (FlambeauInventory inv: invList) {
                for (EmissionSource es :inv.getSources()) {
                    FlambeauKvParams fparams = inv.getFParams(es.getNumber());
                    // A source needs section 1.2 rows when its amount is above 5% of its extract.
                    // Amount 6 with extract 100 gives 6 > 5, so it does; amount 5 does not,
                    // because the test is strict.
                    boolean pollS5Needed = fparams.getAmount() > fparams.getExtract()*0.05;
                    
                    // The permit found for the period is a short record, so it is reloaded by id
                    // to get its pollutant list. getPermit reports errors as
                    // IllegalStateException, which the catches below do not wrap, although finally
                    // still restores the cursor.
                    permission = getPermit(es);
                    if (permission != null) {
                        permission = getController().getPermissionController().getPermission(permission.getId());
                    }
                    
                    for (PollutantES p: es.getPollutants()) {
                        // Pollutants with a yearly emission of zero or less get no rows at all.
                        if (p.getEmissionY() > 0) {
                            SrcPollKey key = new SrcPollKey(es.getNumber(), p.getCode());
                            PaymentPollutant poll = polls5.get(key);
                            
                            // A section 1.1 row is created only the first time its key is seen;
                            // later sources or inventories with the same key only add emissions to
                            // it.
                            if (poll == null) {
                                PaymentNormPollutant normPoll = normPolls.get(p.getCode());
                                String namePost = null;
                                int number = 0;
                                // Without a norm entry the row has no post name, number 0 and
                                // index coefficient 1.
                                double kind = 1;
                                
                                if (normPoll != null) {
                                    namePost = normPoll.getNamePost();
                                    number = normPoll.getNumber();
                                    kind = normPoll.getKfInd();
                                }
                                poll = new PaymentSrcPollutantDetails(p.getCode(), es.getNumber(), p.getName(), number, namePost);
                                
                                if (permission != null) {
                                    // Each permit pollutant with the same code sets the row's PDV
                                    // and VSV, so with several matches the last one wins.
                                    for (IPermissionPollutant pp: permission.getPollutants()) {
                                        if (pp instanceof PermissionPollKvDetails) {
                                            PermissionPollKvDetails pkv = (PermissionPollKvDetails)pp; 
                                            if (pp.getCode() == poll.getCode()) {
                                                // A whole-year payment (kvIdx 0) takes the year
                                                // values at yearIdx, which stays 0 here. For a
                                                // quarter, PDV comes directly from the quarterly
                                                // list at kvIdx - 1 (quarter 2 reads index 1), and
                                                // the yearly VSV is prorated by getPeriodCalc, or
                                                // set to 0 when yearIdx is past the quarterly count.
                                                if (kvIdx == 0) {
                                                    poll.setPdv(pkv.getPdv(yearIdx));
                                                    poll.setVsv(pkv.getVsv(yearIdx));
                                                } else {
                                                    poll.setPdv(pkv.getPdvKv(kvIdx - 1));
                                                    
                                                    if (yearIdx >= pkv.getPDV_KVCount())
                                                        poll.setVsv(0);
                                                    else
                                                        poll.setVsv(getPeriodCalc(pkv.getVsv(yearIdx), kvIdx));
                                                }
                                            }
                                        }
                                        if (pp instanceof PermissionPollDetails) {
                                            PermissionPollDetails pkv = (PermissionPollDetails)pp; 
                                            if (pp.getCode() == poll.getCode()) {
                                                if (kvIdx == 0) {
                                                    poll.setPdv(pkv.getPdv(yearIdx));
                                                    poll.setVsv(pkv.getVsv(yearIdx));
                                                } else {
                                                    // With this permit type both the yearly PDV and the
                                                    // yearly VSV are prorated for a quarter, and each
                                                    // falls to 0 when yearIdx is past the count of its
                                                    // own list.
                                                    if (yearIdx >= pkv.getPDVCount())
                                                        poll.setPdv(0);
                                                    else
                                                        poll.setPdv(getPeriodCalc(pkv.getPdv(yearIdx), kvIdx));
                                                    
                                                    if (yearIdx >= pkv.getVSVCount()) {
                                                        poll.setVsv(0);
                                                    } else {
                                                        poll.setVsv(getPeriodCalc(pkv.getVsv(yearIdx), kvIdx));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                ((PaymentSrcPollutantDetails)poll).setIndexKf(kind);
                                // Stored under its key so that the next pollutant with this source
                                // and code reuses it.
                                polls5.put(key, poll);
                            }
                            // When the source is over the 5% share, a section 1.2 row is also kept
                            // for the key. It is built like the 1.1 row but as a
                            // FlambeauPayment1381Pollutant, the type PollS5TableModel casts to
                            // when it reads the source column.
                            if (pollS5Needed) {
                                PaymentPollutant pollS5 = pollsS5.get(key);
                                if (pollS5 == null) {
                                    PaymentNormPollutant normPoll = normPolls.get(p.getCode());
                                    String namePost = null;
                                    int number = 0;
                                    double kind = 1;
                                    
                                    if (normPoll != null) {
                                        namePost = normPoll.getNamePost();
                                        number = normPoll.getNumber();
                                        kind = normPoll.getKfInd();
                                    }
                                    pollS5 = new FlambeauPayment1381Pollutant(es.getNumber(), p.getCode(), p.getName(), number, namePost);
                                    ((FlambeauPaymentPollutant)pollS5).setIndexKf(kind);
                                    pollsS5.put(key, pollS5);
                                }
                                // Расчитанные значения для основной таблицы разрешения используем как формату 1.1
                                // баланс передаём в формат 1.2.
                                if (currentPayment.isMeasure()) {
                                    // With measuring, 5% of the yearly emission stays in section
                                    // 1.1 and 95% goes to section 1.2, so 10 t gives 0.5 and 9.5.
                                    // Without measuring all of it goes to 1.2, and the 1.1 row
                                    // keeps only what it already had, which may be zero.
                                    poll.setEmissionFact(poll.getEmissionFact() + p.getEmissionY()*0.05);
                                    pollS5.setEmissionFact(pollS5.getEmissionFact() + p.getEmissionY()*0.95);
                                } else {
                                    pollS5.setEmissionFact(pollS5.getEmissionFact() + p.getEmissionY());
                                }
                            } else {
                                // Sources within the 5% share put their whole emission into
                                // section 1.1.
                                poll.setEmissionFact(poll.getEmissionFact() + p.getEmissionY());
                            }
                        }
                    }
                }
            }

            // Платежная суммы
            List<PaymentPollutant> list5 = new ArrayList<PaymentPollutant>();
            // Rows enter the list in key order.
            list5.addAll(polls5.values());
            
            // Section 1.1 is stored only when a permission payment exists. It gets the rows,
            // creator, time and form kind 2, and is recalculated with the year's norms before its
            // table repaints.
            if (getPermissionPayment() != null) {
	            getPermissionPayment().setPollutants(list5);
	            getPermissionPayment().setCreator(getTaskView().getTaskShell().getUser());
	            getPermissionPayment().setTimeCreation(System.currentTimeMillis());
	            getPermissionPayment().setFormKind(2);
	            getPermissionPayment().recalc(pollNorms);
	            String.format("%12.2f", Double.valueOf(getPermissionPayment().getSumAll()));
	            getPermissionPayment().setDirty();
	            
	            getPoll5Table().invalidate();
	            getPoll5Table().repaint();
            }
	        // платежные суммы
	        List<PaymentPollutant> listS5 = new ArrayList<PaymentPollutant>();
	        listS5.addAll(pollsS5.values());
	        // Section 1.2 always goes into currentPayment in the same way, replacing its previous
	        // rows.
	        currentPayment.setPollutants(listS5);
	        currentPayment.setCreator(getTaskView().getTaskShell().getUser());
	        currentPayment.setTimeCreation(System.currentTimeMillis());
	        currentPayment.setFormKind(2);
	        currentPayment.recalc(pollNorms);
	        
	        currentPayment.setDirty();
	        
	        getPollS5Table().invalidate();
	        getPollS5Table().repaint();
	        // The screen shows the base panel's table: it is laid out again, and the fields and
	        // Save follow the new rows, as in formPayment.
	        getPollTable().revalidate();
	        getPollTable().repaint();
	        updateFields();
        } catch (DaoException e) {
            // Both checked failures are wrapped, so callers handle a single exception type.
            throw new WeldalinException(e);
        } catch (ServiceLocatorException e) {
            throw new WeldalinException(e);
        } finally {
            defaultCursor();
        }
    }

    /**
     * Сохраняем текущий платеж и платеж по разрешению.
     * 
     * @return true если все успешно сохранено в БД.
     */
    @Override
    public boolean save() {
    	// The base panel's save runs first; the return value then depends only on the two updates
    	// below.
    	super.save();
        if (currentPayment != null) {
            try {
                // currentPayment is updated through the main controller. On success it is marked
                // clean, and Save stays enabled only if the panel still reports something dirty.
                getController().update(currentPayment);
                currentPayment.resetDirty();
                getSaveAction().setEnabled(isDirty());
            } catch (Exception e) {
                showError(e);
                // On failure the error is shown and false is returned, so the permission payment
                // is not saved.
                return false;
            }
        }
        // Without a chosen permit getPermissionPayment() is a stand-in with no enterprise, which
        // is not stored.
        if (getPermissionPayment().getNuCode() != null) {
            try {
            	// The permission payment is stored through the payment controller, not the main
            	// controller.
            	getController().getPaymentController().update(getPermissionPayment());
                currentPayment.resetDirty();
                getSaveAction().setEnabled(isDirty());
            } catch (Exception e) {
                showError(e);
                return false;
            }
        }
        // Reached only when neither update failed.
        return true;
    }

    /**
     * Получение первого разрешения из списка разрешений за расчётный период (квартал или год).
     *
     * @param es Эмиссионный источник
     * @return разрешение из списка или null.
     */
    private PermissionShort getPermit(EmissionSource es) {
     	List<PermissionShort> permissions = new ArrayList<PermissionShort>();
    	Date startDate;
    	Date endDate;

    	// A positive period is a quarter whose bounds come from Utilities. Otherwise the search
    	// spans the calendar year, from its first second to its last second.
    	if (params.getPeriod() > 0) {
    		startDate = Utilities.getStartDateQuarter(params.getPeriod(), params.getYear());
    		endDate = Utilities.getEndDateQuarter(params.getPeriod(), params.getYear());
        } else {
        	Calendar c = Calendar.getInstance();
        	c.set(params.getYear(), Calendar.JANUARY, 1, 0, 0, 0);
        	startDate = c.getTime();
        	c.set(params.getYear(), Calendar.DECEMBER, 31, 23, 59, 59);
        	endDate = c.getTime();
        }
    	
        try {
            // Permits are searched by enterprise code, the regions of the task's PaymentPNGPanel,
            // the child-region flag and the date range; if the task panel is of another type, the
            // ClassCastException is wrapped as well.
            List<PermissionShort> list = getController().getPermissionController()
                    .getPermissionShortList(params.getNuCode(),
                    		((PaymentPNGPanel)getTaskView().getPanel()).getInitRegionsCode(),
                            params.isIncludeChildReg(),
                            startDate,
                            endDate);
            // Only the first permission in the returned list is used. Any error stops forming
            // and is passed on to the caller.
            if (list.size() > 0) return list.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // An empty list means no permit, and formPermitPayment then sets no PDV or VSV from a
        // permit.
        return null;    	
    }
    
    /**
     * TableModel для таблицы выбросов... - 5%.
     */
    public class PollS5TableModel extends AbstractSortedModel<PaymentPollutant> {
        private static final long serialVersionUID = 1L;
        
        /** Номер столбца код источника */
        public static final int COLUMN_POLL_SOURCE = 0;
        /** Номер столбца код загрязняющего вещества */
        public static final int COLUMN_POLL_CODE = 1;
        /** Номер столбца номер из справочника нормативов */
        public static final int COLUMN_POLL_NORM_NUM = 2;
        /** Номер столбца в таблице может быть название из разрешения или из справочника  */
        public static final int COLUMN_POLL_NAME = 3;
        /** Номер столбца фактические выбросы */
        public static final int COLUMN_POLL_FACT = 4;
        /** Номер столбца выбросы в пределах ПДВ при наличии средств измерения */
        public static final int COLUMN_POLL_PDV = 5;
        /** Номер столбца выбросы сверх лимита при наличии средств измерения */
        public static final int COLUMN_POLL_OVER = 6;
        /** Номер столбца выбросы в пределах ПДВ при отсутствии средств измерения */
        public static final int COLUMN_POLL_PDV_NM = 7;
        /** Номер столбца выбросы сверх лимита при отсутствии средств измерения */
        public static final int COLUMN_POLL_OVER_NM = 8;
        /** Номер столбца норматив платы из справочника нормативов */
        public static final int COLUMN_POLL_NORMPDV = 9;
        /** Номер столбца коэффициент индексации */
        public static final int COLUMN_POLL_KF = 10;
        /** Номер столбца сумма по выбросам в пределах ПДВ при наличии средств измерения */
        public static final int COLUMN_POLL_SUM_PDV = 11;
        /** Номер столбца сумма по выбросам сверх лимита при наличии средств измерения */
        public static final int COLUMN_POLL_SUM_OVER = 12;
        /** Номер столбца сумма по выбросам в пределах ПДВ при отсутствии средств измерения */
        public static final int COLUMN_POLL_SUM_PDV_NM = 13;
        /** Номер столбца сумма по выбросам сверх лимита при отсутствии средств измерения */
        public static final int COLUMN_POLL_SUM_OVER_NM = 14;
        /** Номер столбца общая сумма платежа */
        public static final int COLUMN_POLL_SUM = 15;
        /**
         * Количество колонок в таблице.
         */
        public static final int COLUMNS_POLL_COUNT = 16;
        
        /**
         * Ширины колонок по умолчанию
         */
        public final int[] COLUMN_POLLS_WIDTHS = { 60, 60, 60, 150, 100, 100, 100, 100, 100, 100, 80, 100, 100, 100, 100, 100};
        
        /**
         * Цвет колонки сумм и номеров
         */
        public final Color moneyColor = new Color(192 * 65536 + 220 * 256 + 192);

        /**
         * Цвет нередактируемых колонок
         */
        public final Color grayColor = new Color(236,233,216);
        
        /**
         * Header texts, one for each column index from 0 to 15, read by getColumnName; the array
         * must keep COLUMNS_POLL_COUNT entries.
         */
        public final String[] COLUMN_POLLS_NAMES = { 
            "Источник", /* 0 */
            "Код ЗВ", /* 1 */
            "Номер", /* 2 */
            "Наименование", /* 3 */
            "Факт. выброс",/* 4 */
            "В пр. ПДВ, нал. ср. изм.",/* 5 */
            "Сверх. лим, нал. ср. изм.",/* 6 */
            "В пр. ПДВ, нет ср. изм.",/* 7 */
            "Сверх. лим, нет ср. изм.",/* 8 */
            "Норматив", /* 9 */
            "Коэф. инд.",/* 10 */
            "В пр. ПДВ, нал. ср. изм.",/* 11 */
            "Сверх. лим, нал. ср. изм.",/* 12 */
            "В пр. ПДВ, нет ср. изм.",/* 13 */
            "Сверх. лим, нет ср. изм.",/* 14 */
            "Сумма"/* 15 */
        };
        
        /**
         * Tooltips for the same columns, given to the table by getPollS5Table.
         */
        public final String[] COLUMN_POLLS_HITS = { 
            "Источник выбросов", /* 0 */
            "Код загрязняющего вещества", /* 1 */
            "Номер из справочника нормативов", /* 2 */
            "Наименование источника выброса", /* 3 */
            "Фактический выброс загрязняющего вещества, т", /* 4 */
            "Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)", /* 5 */
            "Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)", /* 6 */
            "Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)", /* 7 */
            "Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)", /* 8 */
            "Норматив платы за выбросы, руб/т", /* 9 */
            "Коэффициент индексации", /* 10 */
            "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)", /* 11 */
            "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)", /* 12 */
            "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)", /* 13 */
            "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)", /* 14 */
            "Сумма платы всего, руб."/* 15 */
        };
        
        /**
         * Текущий платеж, строки которого показывает таблица
         */
        private FlambeauPayment currentPayment;
        
        /**
         * Read only by the COLUMN_POLL_NORMPDV case; while it is null that column stays blank.
         */
        private Map<NormPollKey, PaymentNormPollutant> pollNorms;
        
        @Override
        public int getColumnCount() {
            // Fixed at 16, matching the name, tip and width arrays.
            return COLUMNS_POLL_COUNT;
        }

        /**
         * установить справочник кодов : нормативы выбросов
         */
        public void setPollNorms(Map<NormPollKey, PaymentNormPollutant> pollNorms) {
            this.pollNorms = pollNorms;
        }
        
        /**
         * установка текущего платежа
         * 
         * @param payment
         *            the payment to set
         */
        public void setCurrentPayment(FlambeauPayment payment) {
            // Rows are read from this payment on every getList call, so replacing its pollutant
            // list changes the table without a new model.
            this.currentPayment = payment;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<PaymentPollutant> getList() {
            // Without a payment there is no list.
            return (currentPayment != null) ? currentPayment.getPollutants() : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows are cast to FlambeauPaymentPollutant, and for the source column further to
            // FlambeauPayment1381Pollutant, the type formPermitPayment stores in currentPayment.
            FlambeauPaymentPollutant poll = (FlambeauPaymentPollutant) getList().get(rowIndex);
            if (poll != null) {
                switch (columnIndex) {
                case COLUMN_POLL_SOURCE:
                    return ((FlambeauPayment1381Pollutant)poll).getSource();
                case COLUMN_POLL_CODE:
                    return poll.getCode();
                case COLUMN_POLL_NORM_NUM:
                    // Number and fact are shown blank (null) when they are zero.
                    return (poll.getNumber() > 0) ? poll.getNumber() : null;
                case COLUMN_POLL_NAME:
                    return poll.getNameAny();
                case COLUMN_POLL_FACT: {
                    return (poll.getEmissionFact() > 0) ? poll.getEmissionFact() : null;
                }
                case COLUMN_POLL_PDV:
                    // For a row summed over the year (isSumYear), each of columns 5 to 8 has its
                    // own stored value. Otherwise the row holds one PDV value and one over-limit
                    // value, and the payment's isMeasure flag picks whether they appear in the
                    // measured columns 5 and 6 or in the unmeasured columns 7 and 8. For example,
                    // without measuring a PDV of 3 appears in column 7 and column 5 is blank.
                    if (poll.isSumYear())
                        return (poll.getEmissionPdv() > 0) ? poll.getEmissionPdv() : null;
                    else
                        return (currentPayment.isMeasure() && poll.getEmissionPdv() > 0)? poll.getEmissionPdv(): null;
                case COLUMN_POLL_OVER:
                    if (poll.isSumYear())
                        return (poll.getEmissionOverLim() > 0) ? poll.getEmissionOverLim() : null;
                    else
                        return (currentPayment.isMeasure() && poll.getEmissionOverLim() > 0)? poll.getEmissionOverLim(): null;
                case COLUMN_POLL_PDV_NM:
                    if (poll.isSumYear())
                        return (poll.getEmissionPdvNM() > 0) ? poll.getEmissionPdvNM() : null;
                    else
                        return (!currentPayment.isMeasure() && poll.getEmissionPdv() > 0)? poll.getEmissionPdv(): null;
                case COLUMN_POLL_OVER_NM:
                    if (poll.isSumYear())
                        return (poll.getEmissionOverNM() > 0) ? poll.getEmissionOverNM() : null;
                    else
                        return (!currentPayment.isMeasure() && poll.getEmissionOverLim() > 0)? poll.getEmissionOverLim(): null;
                case COLUMN_POLL_NORMPDV:
                    if (pollNorms != null) {
                        // The norm is found by pollutant code and norm number; a missing entry
                        // leaves the cell blank.
                        PaymentNormPollutant norm = pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber()));
                        return (norm != null) ? norm.getPdv() : null;
                    }
                    return null;
                case COLUMN_POLL_KF:
                    // The coefficient and the total are shown even when they are zero.
                    return poll.getIndexKf();
                case COLUMN_POLL_SUM_PDV:
                    // Sum columns 11 to 14 follow the same year-sum and measuring rules as
                    // emission columns 5 to 8.
                    if (poll.isSumYear())
                        return (poll.getSumPdv() > 0) ? poll.getSumPdv() : null;
                    else
                        return (currentPayment.isMeasure() && poll.getSumPdv() > 0) ? poll.getSumPdv(): null;
                case COLUMN_POLL_SUM_OVER:
                    if (poll.isSumYear())
                        return (poll.getSumOverLim() > 0) ? poll.getSumOverLim() : null;
                    else
                        return (currentPayment.isMeasure() && poll.getSumOverLim() > 0) ? poll.getSumOverLim(): null;
                case COLUMN_POLL_SUM_PDV_NM:
                    if (poll.isSumYear())
                        return (poll.getSumPdvNM() > 0) ? poll.getSumPdvNM() : null;
                    else
                        return (!currentPayment.isMeasure() && poll.getSumPdv() > 0) ? poll.getSumPdv(): null;
                case COLUMN_POLL_SUM_OVER_NM:
                    if (poll.isSumYear())
                        return (poll.getSumOverNM() > 0) ? poll.getSumOverNM() : null;
                    else
                        return (!currentPayment.isMeasure() && poll.getSumOverLim() > 0) ? poll.getSumOverLim(): null;
                case COLUMN_POLL_SUM:
                    return poll.getSumAll();
                default:
                    return null;
                }
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Columns 0 to 2 are Integer, the name column is String and all others are Double, so
            // JTable picks matching default renderers.
            switch (columnIndex) {
            case COLUMN_POLL_SOURCE:
            case COLUMN_POLL_CODE:
            case COLUMN_POLL_NORM_NUM:
                return Integer.class;
                
            case COLUMN_POLL_NAME:
                return String.class;
            }
            return Double.class;
        }

        @Override
        public String getColumnName(int column) {
            // column must be between 0 and 15.
            return COLUMN_POLLS_NAMES[column];
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // The table is read-only; its values change only when the payment is formed again.
            return false;
        }

    }        
}
