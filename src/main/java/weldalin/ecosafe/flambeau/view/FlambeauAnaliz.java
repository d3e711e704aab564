/*
 * Shows two pollutant payment calculations for one emission source, picked from the inventory that
 * matches the task's code. One is built from the source's yearly emissions and the parent panel's
 * current payment settings; the other is measured against the limits of a chosen permit. Changing
 * the source in the combo box or picking a permit runs formPayment, which queries the controller,
 * rebuilds both pollutant lists, recalculates them with the yearly normative map and writes totals
 * into read-only fields. The upper table reads flambeauPayment and the lower reads
 * permissionPayment, so each model shows new data once formPayment replaces those lists. A
 * selection helper waits until the lower table's row and column selection settle, then mirrors the
 * chosen cell onto the upper table.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.TaskPanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.payment.view.SelectPaymentDlg;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionPollKvDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.SortedList;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class FlambeauAnaliz extends TaskPanel implements ActionListener
{
  /**
   * Background for the amount columns in both tables when the cell is not selected.
   */
  private final Color moneyColor = new Color(192, 220, 192);   
  /**
   * Background for the read-only descriptive columns (code, number, name and the emission volumes)
   * when the cell is not selected.
   */
  private final Color grayColor = new Color(236, 233, 216);   

  private static final String FLAMBEAUANALIZ_DIVIDER = "FlambeauAnaliz.divider"; 	
  
	private static final long serialVersionUID = 1L;
  private JPanel topPanel;  
  private JSplitPane splitPanel; // container for tables
  private JPanel bottomPanel;
  private JSortedTable paymentTable;
  private int dividerLocation;
  private JPanel payPanel;
  private JPanel pollPanel;
  private JSplitPane splitPane;
  private JScrollPane pollScroll;
  private JScrollPane payScroll;
  private JSortedTable pollTable;
  /**
   * Payment built from the current source's inventory emissions; the upper table reads its
   * pollutant list, and getPeriodCalc reads its period, year and permission.
   */
  private FlambeauPayment flambeauPayment;
  /**
   * Payment tied to the chosen permit, or an empty stand-alone payment made by
   * getPermissionPayment; the lower table reads its pollutant list.
   */
  private Payment permissionPayment;
  private FlambeauPayment basePayment;
  private ArrayList<Integer> sources;
  /**
   * Normatives for params' year, keyed by pollutant code and normative number; loaded once in
   * initialize and passed to every recalc here, and stays null if that load fails.
   */
  private Map<NormPollKey, PaymentNormPollutant> pollNorms;
  private JPanel paymentSumPanel;
  private JPanel paySumPanel;
  private JPanel infoPanel;
  private JToolBar toolBar;
  private JPanel paramPanel;
  private JLabel permitLabel;
  private JButton selectPerminButton;
  private JComboBox sourceBox;
  /**
   * Source last picked in the combo box; formPayment reads its number and pollutants, so it must
   * be set before a rebuild that finds an inventory.
   */
  private EmissionSource currentSource;
  private JLabel calcSumLabel;
  private NumField sumField;
  private NumField sumPayField;
  /**
   * Owning payment panel; its current payment supplies the base coefficients and its task params
   * are re-read on updateData.
   */
  private FlambeauPaymentPanel parent;
  private TaskParams params;
	
	/**
	 * params must be assigned before initialize, because building the parameter panel fills the
	 * source box, and that already queries the inventory list for params' year, period and code.
	 */
	public FlambeauAnaliz(TaskView taskView, FlambeauPaymentPanel parent, TaskParams params)
	{
		super(taskView);
		// Period 5 is replaced by period 0 with the same region, year and code, so every later
		// step treats it as the whole-year case.
		if (params.getPeriod() == 5)
			this.params = new TaskParams(params.getRegionCode(), params.getYear(), 0, params.getNuCode());	
		else
			this.params = params;
		this.parent = parent;		
		initialize();
	}

	/**
	 * Initialize the GUI
	 */		
	private void initialize()
	{
		// The three areas are built lazily through their getters; the normative map is loaded only
		// after the panels exist, so nothing in the layout step may depend on pollNorms.
		setSize(800, 600);
    setLayout(new BorderLayout());
    add(getTopPanel(), BorderLayout.NORTH);
    add(getSplitPanel(), BorderLayout.CENTER);
    add(getBottomPanel(), BorderLayout.SOUTH);
		try
		{
			// On a DAO failure the stack trace is printed and pollNorms stays null; later recalc
			// calls then receive null.
			pollNorms = getController().getNormativMap(params.getYear());
		}
		catch (DaoException e)
		{
			e.printStackTrace();
		}
		revalidate();
	}

	/**
	 * Lazily builds the header: an empty toolbar on top, the info panel in the centre and the
	 * source/permit parameters below.
	 */
	private Component getTopPanel()
	{
		if (topPanel == null)
		{
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			topPanel.add(getToolBar(), BorderLayout.NORTH);
			topPanel.add(getParamPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}
	/**
	 * Two-row grid: row 0 holds the source label across columns 0–1 and the combo box in column 2,
	 * with a weighted empty label in column 3 soaking up extra width; row 1 holds the permit
	 * label, the select button and the current permit text.
	 */
	private JPanel getParamPanel()
	{
	  if (paramPanel == null)
	  {
	    GridBagLayout gbl = new GridBagLayout();
	    gbl.columnWidths = new int[] {150,50,200,0};
      paramPanel = new JPanel(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);
      c.anchor = GridBagConstraints.WEST;
      c.gridwidth = 2;
      paramPanel.add(new JLabel("Источник выброса"), c);
      c.gridx = 2;
      c.gridwidth = 1;
      paramPanel.add(getSourceBox(), c);
      c.gridx = 3;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.WEST;
      paramPanel.add(new JLabel(), c);
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 1;
      c.weightx = 0.0;
      paramPanel.add(new JLabel("Разрешение"), c);
      c.gridx = 1;
      paramPanel.add(getSelectPermiButton(), c);
      c.gridx = 2;
      c.gridwidth = 2;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.WEST;
      paramPanel.add(getPermitLabel(), c);
	  }
	  return paramPanel;
	}
	
	/**
	 * Shared label for the permit description; starts as a single space so the row keeps its
	 * height before any permit is chosen.
	 */
	private JLabel getPermitLabel()
	{
	  if (permitLabel == null)
	  {
	    permitLabel = new JLabel(" ");
	  }
	  return permitLabel;
	}
	
	/**
	 * Button that opens the permit selection dialog through selectPermit.
	 */
	private JButton getSelectPermiButton()
	{
	  if (selectPerminButton == null)
	  {
	    selectPerminButton = new JButton(FlambeauResources.getInstance().getIcon("select_item.gif"));
	    selectPerminButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          selectPermit();
        }
      });
	  }
	  return selectPerminButton;
	}
	
	
	/**
	 * Lets the user pick a permit for the task's period, then stamps the chosen payment with the
	 * task's period, year, code, region and dates and makes it the current permit payment.
	 * Cancelling the dialog (null payment) leaves everything unchanged; any exception, including a
	 * DaoException from setPermissionPayment, is only printed.
	 */
	protected void selectPermit()
  {
    Date startDate;
    Date endDate;
    // A positive period is a quarter and uses that quarter's bounds; period 0 (and 5, already
    // mapped to 0) spans the whole year from 1 January 00:00:00 to 31 December 23:59:59.
    if (params.getPeriod() > 0)
    {
      startDate = Utilities.getStartDateQuarter(params.getPeriod(), params.getYear());
      endDate = Utilities.getEndDateQuarter(params.getPeriod(), params.getYear());
    }
    else
    {
      Calendar c = Calendar.getInstance();
      c.set(params.getYear(), Calendar.JANUARY, 1, 0, 0, 0);
      startDate = c.getTime();
      c.set(params.getYear(), Calendar.DECEMBER, 31, 23, 59, 59);
      endDate = c.getTime(); 
    }
    try
    {
      // Permits are listed for the task's code over the regions reported by the task view's panel,
      // which is cast to PaymentPNGPanel, with child regions included when params says so.
      List<PermissionShort> list = getController().getPermissionController().getPermissionShortList(
              params.getNuCode(),
              ((PaymentPNGPanel)getTaskView().getPanel()).getInitRegionsCode(), 
              params.isIncludeChildReg(), 
              startDate, endDate);
      
      SelectPaymentDlg dlg = new SelectPaymentDlg(SwingUtilities.getWindowAncestor(this), list, params.getYear(), params.getPeriod());
      dlg.setVisible(true);
      PaymentDetails p = dlg.getPayment();
      if (p != null)
      {
        // Narrows the window to the permit's validity: a later permit start replaces startDate and
        // an earlier permit end replaces endDate. For example, a quarter from 1 April to 30 June
        // with a permit from 15 May gives 15 May to 30 June.
        if (p.getPermission() != null)
        {
          if (p.getPermission().getStartDate() != null && startDate.before(p.getPermission().getStartDate()))
            startDate  = p.getPermission().getStartDate();
          if (p.getPermission().getEndDate() != null && endDate.after(p.getPermission().getEndDate()))
            endDate = p.getPermission().getEndDate();
        }
        p.setPeriod(params.getPeriod());      
        p.setYear(params.getYear());
        p.setStartDate(startDate);
        p.setEndDate(endDate);
        p.setNuCode(params.getNuCode());
        p.setRegion(params.getRegionCode());
        // Form kind 2 is the same value formPayment stamps on both payments here.
        p.setFormKind(2);
        p.setDirty();
        setPermissionPayment(p);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }
	/**
   * Если разрешительный документ не выбран, создаётся пустой платёж без разрешения
   */
  public Payment getPermissionPayment()
  {
    if (permissionPayment == null)
    {
      permissionPayment  = new PaymentDetails();
      permissionPayment.setStartDate(flambeauPayment.getStartDate());
      permissionPayment.setEndDate(flambeauPayment.getEndDate());
      getPermitLabel().setText("Без разрешительного документа");
    }
    return permissionPayment;
  }

	
	/**
	 * Re-reads task params from the parent, refills the source combo box and rebuilds the
	 * payments; a WeldalinException from the rebuild is only printed.
	 */
	public void updateData()
	{
	  TaskParams p = parent.getTaskParams();
	  // Period 5 is turned into period 0, as in the constructor.
	  if (p.getPeriod() == 5)
	    params = new TaskParams(p.getRegionCode(), p.getYear(), 0, p.getNuCode());
	  else
	    params = p;
	  // The combo box is refilled with its action listener detached, so currentSource keeps its
	  // previous value until the user picks a source again.
	  fillSourceBox();
    try
    {
      formPayment();
    }
    catch (WeldalinException e)
    {
      e.printStackTrace();
    }
	}
	
	/**
	 * Switches the permit payment. Returns true when the payment is unchanged or was switched, and
	 * false only when an existing payment refuses to close through canClose. The new payment must
	 * be non-null, because its permit id is read before any null check.
	 */
	private boolean setPermissionPayment(Payment payment) throws DaoException
  {
    if (payment != this.permissionPayment)
    {
      if (permissionPayment != null)
      {
        if (canClose() == false)
          return false;
        // The old payment stops notifying this panel before the new one is attached, so dirty
        // events reach only the current payment's listener.
        permissionPayment.removeDirtyListener(this);
      }
      try
      {
        // Looks up the permit by id and attaches it; a ServiceLocatorException is printed and the
        // payment keeps whatever permission it already had.
        PermissionShort permission = getController().getPermissionController().getPermission(payment.getPermId());
        payment.setPermission(permission);
      }
      catch (ServiceLocatorException e)
      {
        e.printStackTrace();
      }      
      permissionPayment = payment;
      String permStr = "Без разрешительного документа";
      if (permissionPayment != null)
      {
        // Label text is the permit number plus, when a date exists, " от " and the date as
        // dd.MM.yyyy, for example "Разрешение №12 от 05.03.2015".
        permStr = "Разрешение №" + permissionPayment.getPermNumber();
        if (permissionPayment.getPermDate() != null)
        {
          Date permDate = permissionPayment.getPermDate();
          SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
          permStr += " от " + dateFormat.format(permDate);
        }
      }
      getPermitLabel().setText(permStr);
      getParamPanel().repaint();
      
      if (permissionPayment != null)
      {
        permissionPayment.addDirtyListener(this);
        // Loads the pollutants stored for the payment and then rebuilds both payments through
        // formPayment, which replaces this list with one built from the current source whenever an
        // inventory is found.
        loadPaymentPolls();
        try
        {
          formPayment();
        }
        catch (WeldalinException e)
        {
          e.printStackTrace();
        }
        if (getPayTable() != null)
        {
          getPayTable().revalidate();
          getPayTable().repaint();
          // Selecting cell (0,0) triggers the selection helper, so the upper table jumps to the
          // matching pollutant row.
          if (getPayTable().getRowCount() > 0)
            getPayTable().changeSelection(0, 0, false, false);
        }
      }
      else
      {
          getPayTable().revalidate();
          getPayTable().repaint();        
      }
    }
    return true;
  }   
  /**
   * Загрузить загрязняющие вещества платежа и пересчитать сумму
   * @throws DaoException
   */
  private void loadPaymentPolls() throws DaoException
  {
    if (permissionPayment != null)
    {
      try
      {
        permissionPayment.setPollutants(getController().getPaymentController().getPollutants(permissionPayment.getId()));
      }
      catch (ServiceLocatorException e)
      {
        e.printStackTrace();
      }
      permissionPayment.recalc(pollNorms);
    }
  }


  /**
   * The field is assigned before fillSourceBox runs, because that method works on sourceBox
   * directly; the action listener is added only after the first fill.
   */
  private JComboBox<EmissionSource> getSourceBox()
	{
	  if (sourceBox == null)
	  {
	    sourceBox = new JComboBox<EmissionSource>();
	    fillSourceBox();
	    sourceBox.addActionListener(this);
	  }
	  return sourceBox;
	}

	/**
   * Привязанная к текущему параметру инвентаризация
   */
  private FlambeauInventory getInv()
  {
    if (getInventoryList() != null)
      for (FlambeauInventory inv : getInventoryList())
        if (inv.getNuCode().equals(params.getNuCode()))
          return inv;
    return  null;
  }

  /**
   * Detaching the listener keeps removeAllItems and addItem from calling actionPerformed and
   * starting a rebuild for every item. With no matching inventory the box is left empty.
   */
  private void fillSourceBox()
  {
    sourceBox.removeActionListener(this);
    sourceBox.removeAllItems();
	  if (checkInventory())
	  {
	    for (EmissionSource es : getInv().getSources())
	    {
	      getSourceBox().addItem(es);
	    }
	  }
	  sourceBox.addActionListener(this);	  
  }

	private JToolBar getToolBar()
	{
	  if (toolBar == null)
	  {
	    toolBar =  new JToolBar();
	  }
	  return toolBar;
	}
	
	
	
	/**
	 * The info panel is created by the base class with the lower table's column count.
	 */
	protected Component getInfoPanel()
	{
		if (infoPanel == null)
		{
			infoPanel = createInfoPanel(COLUMNS_PAY_COUNT);
		}
		return infoPanel;
	}

	/**
	 * Discards the cached info panel and builds a new one in the header centre; it does nothing
	 * before the header exists.
	 */
	protected void updateInfoPanel()
	{
	  if (topPanel != null)
    {
	    if (infoPanel != null)
	    {
	      topPanel.remove(infoPanel);
	      infoPanel = null;
	    }
	    topPanel.add(getInfoPanel(), BorderLayout.CENTER);
	    topPanel.revalidate();
	    topPanel.repaint();
    }
	}
	
	/**
	 * Vertical split with the source table and its total on top and the permit table with its
	 * total below; the divider starts 300 pixels down.
	 */
	private Component getSplitPanel()
	{
	  if (splitPanel == null)
	  {
	    splitPanel = new JSplitPane();
	    splitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
	    splitPanel.setTopComponent(getPollPanel());
	    splitPanel.setBottomComponent(getPayPanel());
	    splitPanel.setDividerSize(4);
	    splitPanel.setDividerLocation(300);
	  }
		return splitPanel;
	}
	private Component getBottomPanel()
	{
		if (bottomPanel == null)
		{
		  bottomPanel = new JPanel();
		}
		return bottomPanel;
	}
	private JPanel getPollPanel()
  {
    if (pollPanel == null)
    {
      pollPanel = new JPanel(new BorderLayout());
      pollPanel.setMinimumSize(new Dimension(150, 150));
      pollPanel.add(this.getPollScroll(), BorderLayout.CENTER);
      pollPanel.add(createPaymentSumPanel(), BorderLayout.SOUTH);
    }
    return pollPanel;
  }
  
  
  /**
   * Etched box holding the source payment total: a caption and sumField on row 0, the bold
   * calculated-sum label across row 1, and a weighted empty label on row 3 that takes the leftover
   * space.
   */
  private JPanel createPaymentSumPanel()
  {
    if (paymentSumPanel == null)
    {
      paymentSumPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[] {260,120,100};
      paymentSumPanel.setBorder(BorderFactory.createEtchedBorder());
      GridBagConstraints constr = new GridBagConstraints();
      constr.insets = new Insets(4, 4, 4, 2);
      constr.anchor = GridBagConstraints.WEST;
      paymentSumPanel.add(new JLabel("Плата за сжигание ПНГ, руб."), constr);
      constr.gridx = 1;
      constr.anchor = GridBagConstraints.NORTHWEST;
      constr.fill  = GridBagConstraints.HORIZONTAL;
      paymentSumPanel.add(getSumField(), constr);
      constr = new GridBagConstraints();
      constr.insets = new Insets(4, 4, 4, 2);
      constr.anchor = GridBagConstraints.NORTHWEST;
      constr.gridy = 1;
      constr.gridwidth = 3;
      paymentSumPanel.add(getCalcSumLabel(), constr);
      constr = new GridBagConstraints();
      constr.anchor = GridBagConstraints.NORTHWEST;
      constr.gridy = 3;
      constr.gridwidth = 3;
      constr.weightx = 0.1;
      constr.weighty = 0.1;
      paymentSumPanel.add(new JLabel(), constr);
    }
    return paymentSumPanel;
  }
  /**
   * Bold label spanning the total box; nothing in this panel sets its text.
   */
  private JLabel getCalcSumLabel()
  {
    if (calcSumLabel == null)
    {
      calcSumLabel = new JLabel();
      calcSumLabel.setFont(calcSumLabel.getFont().deriveFont(Font.BOLD));
    }
    return calcSumLabel;
  }

  private NumField getSumField()
  {
    if (sumField == null)
    {
      sumField =  new NumField();
    }
    return sumField;
  }

  /**
   * Lower half of the split: the permit table with its total box under it.
   */
  private JPanel getPayPanel()
  {
    if (payPanel == null)
    {
      payPanel = new JPanel(new BorderLayout());
      payPanel.setMinimumSize(new Dimension(150, 150));
      payPanel.add(getPayScroll(), BorderLayout.CENTER);
      payPanel.add(getPaySumPanel(), BorderLayout.SOUTH);
    }
    return payPanel;
  }
  /**
   * Etched box holding the permit payment total: a caption, the read-only sum field in column 1,
   * and weighted empty labels in column 5 and on row 2 that take the leftover space.
   */
  private JPanel getPaySumPanel()
  {
    if (paySumPanel  == null)
    {
      paySumPanel = new JPanel();
      GridBagLayout layout = new GridBagLayout();
      layout.columnWidths = new int[] {260,100,100,100};
      paySumPanel.setBorder(BorderFactory.createEtchedBorder());
      GridBagConstraints constr = new GridBagConstraints();
      constr.insets = new Insets(4, 4, 4, 2);
      constr.anchor = GridBagConstraints.WEST;
      paySumPanel.add(new JLabel("Плата по данному расчету, руб."), constr);
      constr = new GridBagConstraints();
      constr.insets = new Insets(0, 2, 4, 4);
      constr.anchor = GridBagConstraints.NORTHWEST;
      constr.fill  = GridBagConstraints.HORIZONTAL;
      constr.gridx = 1;
      paySumPanel.add(getPaySumField(), constr);
      constr.gridx = 5;
      constr.weightx = 0.1;
      paySumPanel.add(new JLabel(), constr);
      constr = new GridBagConstraints();
      constr.anchor = GridBagConstraints.NORTHWEST;
      constr.gridy = 2;
      constr.gridwidth = 7;
      constr.weightx = 0.1;
      constr.weighty = 0.1;
      paySumPanel.add(new JLabel(), constr);
      return paySumPanel;
    }
    return paySumPanel;
  }
  private NumField getPaySumField()
  {
    if (sumPayField == null)
    {
      sumPayField =  new NumField();
    }
    return sumPayField;
  }
  
  private JScrollPane getPollScroll()
  {
    if (pollScroll == null)
    {
      pollScroll = new JScrollPane(getPollTable());
    }
    return pollScroll;
  }

  private JScrollPane getPayScroll()
  {
    if (payScroll == null)
    {
      payScroll = new JScrollPane(getPayTable());
    }
    return payScroll;
  }

  /**
   * Rebuilds both payments for currentSource. The first call creates flambeauPayment and copies
   * the base payment's union flag, factor, I, Z, their indexes and measure flag; later calls reuse
   * it. Nothing is recalculated when no inventory matches. DAO and service locator failures are
   * rethrown as WeldalinException, and the default cursor returns in every case once the inventory
   * check passes.
   */
  private void formPayment() throws WeldalinException
  {
    if (flambeauPayment == null)
    {
      flambeauPayment = new FlambeauPayment();
      flambeauPayment.setByUnion(getBasePayment().isByUnion());
      flambeauPayment.setFactor(getBasePayment().getFactor());
      flambeauPayment.setI(getBasePayment().getI());
      flambeauPayment.setIindex(getBasePayment().getIindex());
      flambeauPayment.setMeasure(getBasePayment().isMeasure());
      flambeauPayment.setZ(getBasePayment().getZ());
      flambeauPayment.setZindex(getBasePayment().getZindex());
    }
          
    // The wait cursor is set before the inventory check, but only the guarded block's finally
    // restores it.
    waitCursor();
    if (checkInventory())
    {
      try
      {
        Map<Integer, PaymentNormPollutant> normPolls = getController().getPaymentController().getNormPollutantMap(params.getYear());
        Map<Integer, PaymentPollutant> polls = new TreeMap<Integer, PaymentPollutant>();
        Map<Integer, PaymentPollutant> permitPolls = new TreeMap<Integer, PaymentPollutant>();
        FlambeauInventory inv = getInv();
        double kEffect = 1.0;
        double vBurn = 0.0;
        double cBurn = 0.0;
        // vBurn sums all parameter amounts of the inventory, and cBurn takes the amount of the
        // last parameter whose number equals the current source's number.
        for (FlambeauKvParams kvParam : inv.getFparams())
        {
          vBurn += kvParam.getAmount();
          if (kvParam.getNumber() == currentSource.getNumber())
            cBurn = kvParam.getAmount(); 
        }
        // kEffect is the current source's share of the total. For example, amounts 30 and 70 with
        // the source at 30 give 30 / 100 = 0.3; a source with no matching amount (or amount 0)
        // gives 0, which also avoids dividing by a zero total.
        if (cBurn != 0.0)
          kEffect = cBurn/ vBurn;
        else
          kEffect = 0.0;
        flambeauPayment.setDopZ(kEffect);
        PermissionShort permission = null;
        int k = 0;
        int year_pdv = params.getYear();
        int y = 0;
        // getPermissionPayment never returns null here, since it creates a fallback; k is the
        // permit payment's period, and y is how many years the payment year lies after the
        // permit's base year from getYearPdv. Without a permit, k and y stay 0.
        if (getPermissionPayment() != null)
        {
          permission =
            getController().getPermissionController().getPermission(getPermissionPayment().getPermId());
          if (permission != null)
          {
            k = getPermissionPayment().getPeriod();
            year_pdv = getController().getYearPdv(getPermissionPayment().getNuCode());
            y = getPermissionPayment().getYear() - year_pdv;
          }
        }
        
        
        // Only pollutants with a positive yearly emission are used. Both maps are keyed by
        // pollutant code in TreeMaps, so the lists come out sorted by code; a repeated code reuses
        // the same entry and its actual emission is overwritten with the later value, not summed.
        for (PollutantES p : currentSource.getPollutants())
        {
          if (p.getEmissionY() > 0.0)
          {
            // загрязняющие вещества для платежа
            PaymentPollutant poll = polls.get(p.getCode());
            if (poll == null)
            {
              PaymentNormPollutant normPoll = normPolls.get(p.getCode());
              String namePost = null;
              int number = 0;
              double kind = 1.0;
              // Without a normative for the code, the pollutant gets no post name, number 0 and an
              // index factor of 1.0.
              if (normPoll != null)
              {
                namePost = normPoll.getNamePost();
                number = normPoll.getNumber();
                kind = normPoll.getKfInd();
              }
              poll = new FlambeauPaymentPollutant(p.getCode(), p.getName(), number, namePost);
              ((FlambeauPaymentPollutant)poll).setIndexKf(kind);
              polls.put(poll.getCode(), poll);
            }
            poll.setEmissionFact(p.getEmissionY());
            
            // загрязняющие вещества для расчета по разрешению
            poll = permitPolls.get(p.getCode());
            if (poll == null)
            {
              PaymentNormPollutant normPoll = normPolls.get(p.getCode());
              String namePost = null;
              int number = 0;
              double kind = 1.0;
              if (normPoll != null)
              {
                namePost = normPoll.getNamePost();
                number = normPoll.getNumber();
                kind = normPoll.getKfInd();
              }
              // The permit-side entry carries the current source's number so it stays tied to that
              // source.
              poll = new PaymentSrcPollutantDetails(p.getCode(), currentSource.getNumber(), p.getName(), number, namePost);
              if (permission != null)
              {
                // Copies the permit's limits for the same code. Annual payments (k 0 or 5) take
                // the year-y values directly; quarterly ones pick or prorate values for quarter k,
                // and any year y beyond the permit's stored count gives 0.
                for (IPermissionPollutant pp : permission.getPollutants())
                {
                    if (pp instanceof PermissionPollKvDetails)
                    {
                      PermissionPollKvDetails pkv = (PermissionPollKvDetails)pp;
                      if (pp.getCode() == poll.getCode())
                      {
                        if (k == 5 || k == 0)
                        {
                          poll.setPdv(pkv.getPdv(y));
                          poll.setVsv(pkv.getVsv(y));
                        }
                        else
                        {
                          // Quarterly permits store PDV per quarter, so it is taken as is; only
                          // the VSV is prorated from the year value.
                          poll.setPdv(pkv.getPdvKv(k));
                          if (y >= pkv.getVSV_KVCount())
                            poll.setVsv(0.0);
                          else
                            poll.setVsv(getPeriodCalc(pkv.getVsv(y), k));                            
                        }
                      }
                    }
                    if (pp instanceof PermissionPollDetails)
                    {
                      PermissionPollDetails pkv = (PermissionPollDetails)pp;
                      if (pp.getCode() == poll.getCode())
                      {
                        if (k == 5 || k == 0)
                        {
                          poll.setPdv(pkv.getPdv(y));
                          poll.setVsv(pkv.getVsv(y));
                        }
                        else
                        {
                          // This permit form has only yearly values, so in a quarter both PDV and
                          // VSV are prorated by getPeriodCalc, and a year index past the stored
                          // count gives 0.
                          if (y >= pkv.getPDVCount())
                            poll.setPdv(0.0);
                          else
                            poll.setPdv(getPeriodCalc(pkv.getPdv(y), k));
                          // расчет ВСВ только для перечня ВСВ
                          if (y >= pkv.getVSVCount())
                            poll.setVsv(0.0);
                          else
                            poll.setVsv(getPeriodCalc(pkv.getVsv(y), k));                            
                        }
                      }
                      
                    }

                  }
              }
              ((PaymentSrcPollutantDetails)poll).setIndexKf(kind);
              permitPolls.put(p.getCode(), poll);
            }
            // The actual emission is set on every pass, so the permit entry always shows the
            // latest value for its code, as in the source entry above.
            poll.setEmissionFact(p.getEmissionY());
          }
        }
        List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
        list.addAll(polls.values());
        flambeauPayment.setPollutants(list);
        flambeauPayment.setCreator(getTaskView().getTaskShell().getUser());
        flambeauPayment.setTimeCreation(System.currentTimeMillis());
        flambeauPayment.setFormKind(2);
        flambeauPayment.recalc(pollNorms);
        flambeauPayment.calcPayment(pollNorms, getBasePayment().getZ(), getBasePayment().getI(), new int[] { getBasePayment().getK(), getBasePayment().getKm()});
        // Totals appear twelve characters wide with two decimals in the default locale; for
        // example 1234.5 shows as five spaces then 1234.50.
        String sumText = String.format("%12.2f", flambeauPayment.getSumAll());
        getSumField().setText(sumText);
        flambeauPayment.setDirty();
        
        pollTable.revalidate();
        pollTable.repaint();
        List<PaymentPollutant> permitList = new ArrayList<PaymentPollutant>();
        permitList.clear();
        permitList.addAll(permitPolls.values());
        // The permit payment receives the permit-side list, owner, timestamp and form kind 2 and
        // is recalculated; only its sum field is refreshed here, and the lower table is repainted
        // by callers such as setPermissionPayment.
        if(permissionPayment!=null){
        permissionPayment.setPollutants(permitList);
        permissionPayment.setCreator(getTaskView().getTaskShell().getUser());
        permissionPayment.setTimeCreation(System.currentTimeMillis());
        permissionPayment.setFormKind(2);
        permissionPayment.recalc(pollNorms);
        String permSumText = String.format("%12.2f", permissionPayment.getSumAll());
        getPaySumField().setText(permSumText);
        permissionPayment.setDirty();
        }
      }
      catch (DaoException e)
      {
        throw new WeldalinException(e);
      }
      catch (ServiceLocatorException e)
      {
        throw new WeldalinException(e);
      }
      finally
      {
        defaultCursor();
      }
    }
 
  }

  /**
   * Reads the parent's current payment field directly, not a cached copy, so each call sees
   * whatever payment the parent holds at that moment.
   */
  private FlambeauPayment getBasePayment()
  {
    return  parent.currentPayment;
  }

  /**
   * Пересчет годовой величины на число дней периода с учетом срока действия разрешения
   */
  private double getPeriodCalc(double sum, int kv)
  {
    final int MS_IN_DAY = 1000*3600*24;
    // Year length comes from params' year: a year divisible by 4 counts 366 days, any other year
    // 365.
    int days = params.getYear() % 4 == 0 ? 366 : 365;
    
    if (flambeauPayment.getPeriod() > 0)
    {
      int year = flambeauPayment.getYear();      
      int day = Utilities.daysOfQuarter(year, flambeauPayment.getPeriod());
      
      if (flambeauPayment.getPermission() != null)
      {
        Calendar c = Calendar.getInstance();
        // Builds the quarter's bounds: the month is (period − 1) × 3, so quarter 2 starts in
        // zero-based month 3, April; ed is that start moved forward by the quarter's length in
        // days.
        c.set(year, (flambeauPayment.getPeriod() - 1)*3, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date sd = c.getTime();
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + day);
        Date ed  = c.getTime();
        Date d = flambeauPayment.getPermission().getStartDate();
        // A permit starting strictly inside the quarter removes the whole days before it. For
        // example, a 91-day quarter with a permit starting 10 days in leaves 81 days.
        if (d != null && d.after(sd) && d.before(ed))
        {
          int dd = (int)((d.getTime() - sd.getTime())/(MS_IN_DAY));
          day -= dd;
        }
        d = flambeauPayment.getPermission().getEndDate();
        // A permit ending strictly inside the quarter removes the whole days after it; the
        // millisecond difference is divided by a day's length and truncated, so partial days are
        // not removed.
        if (d != null && d.after(sd) && d.before(ed))
        {
          int dd = (int)((ed.getTime() - d.getTime())/(MS_IN_DAY));
          day -= dd;
        }
      }      
      // Prorated as sum / days · day. For example, 365 days and 73 days give a fifth of the sum.
      sum = sum / days * day;
    }
    return Utilities.round(sum, PollutantAir.EMISSIONY_DECIMAL);
  }

  /**
   * The source table is sorted and single-cell selectable, and auto-resize is off so the fixed
   * widths hold and it scrolls sideways.
   */
  private JTable getPollTable()
  {
    if (pollTable == null)
    {
      pollTable = new JSortedTable(new PollTableModel())
      {
        private static final long serialVersionUID = 1L;

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
        {
          Component result = super.prepareRenderer(renderer, row, column);
          int selRow = getSelectedRow();
          int selCol = getSelectedColumn();
          boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
          
          // Columns left of the normative column that cannot be edited get the gray fill; any
          // other column from the actual-emission column onward gets the money fill; a selected
          // cell in either group uses the edited-selection colour.
          if (column < COLUMN_POLL_NORMPDV && isCellEditable(row, column) == false)
            result.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
          else if (column >= COLUMN_POLL_FACT)
            result.setBackground(isSelected ? getSelectedEditedColor() : moneyColor);
          else
            result.setBackground(isSelected ? getSelectionBackground() : getBackground());
          return result;
        }
      };
      pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
      pollTable.setColumnWidths(COLUMN_POLLS_WIDTHS);
      pollTable.setColumnSelectionAllowed(true);
      pollTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      pollTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      pollTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    return pollTable;
  }
  /**
   * The permit table mirrors the source table's setup, and its selection helper drives the source
   * table's selection.
   */
  private JTable getPayTable()
  {
    if (paymentTable == null)
    {
      paymentTable = new JSortedTable(new PayTableModel())
      {
        private static final long serialVersionUID = 1L;

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
        {
          Component result = super.prepareRenderer(renderer, row, column);
          int selRow = getSelectedRow();
          int selCol = getSelectedColumn();
          boolean isSelected = (row == selRow && column == selCol) || isCellSelected(row, column);
          
          // Read-only columns before the normative column are gray, the normative column and
          // everything to its right are money coloured, and selected cells in both groups use the
          // edited-selection colour.
          if (column < COLUMN_PAY_NORMPDV && isCellEditable(row, column) == false)
            result.setBackground(isSelected ? getSelectedEditedColor() : grayColor);
          else if (column >= COLUMN_PAY_NORMPDV)
            result.setBackground(isSelected ? getSelectedEditedColor() : moneyColor);
          else
            result.setBackground(isSelected ? getSelectionBackground() : getBackground());


          return result;
        }
      };
      paymentTable.setColumnToolTips(COLUMN_PAYS_HITS);
      paymentTable.setColumnWidths(COLUMN_PAYS_WIDTHS);
      paymentTable.setColumnSelectionAllowed(true);
      paymentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      paymentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      paymentTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // выбор ячейки в таблице разрешения выделяет соответствующую ячейку в таблице платежа
      TableCellSelectionProducer producer = new TableCellSelectionProducer(paymentTable);
      producer.addTableCellSelectionListener(new TableCellSelectionListener(){

        @Override
        public void tableCellSelected(JTable table)
        {
          int viewRow = getPayTable().getSelectedRow();
          int pollCol = -1;
          int index = -1;
          boolean updateTable = false;
          if (viewRow >= 0)
          {
            int payRow = getPayTable().convertRowIndexToModel(viewRow);
            int pay = ((PayTableModel)getPayTable().getModel()).getList().get(payRow).getCode();
            // Scans the source model's rows for the first pollutant with the same code as the
            // selected permit row.
            for (int i = 0; i < ((PollTableModel)getPollTable().getModel()).getList().size(); i++)
            {
              int poll = ((PollTableModel)getPollTable().getModel()).getList().get(i).getCode();
              if (pay == poll){
                index = i;
                break;
              }
            }
            index = getPollTable().convertRowIndexToView(index);
            if (getPollTable().getSelectedRow() != index){
              updateTable = true;
            }
          }

          int viewCol = getPayTable().getSelectedColumn();
          if (viewCol >= 0)
          {
            pollCol  = getPayTable().convertColumnIndexToModel(viewCol);
            int cPollCol = getPollTable().getSelectedColumn(); 
            // Shifts by column: excess emission, normative and index factor move one left (8→7,
            // 9→8, 10→9). The permit within-PDV sum goes to 10 unless column 12 (the no-meter
            // within-PDV sum) is already selected, and the over-limit sum goes to 11 unless 13 is
            // selected. The total moves from 13 to 14, and columns 0–7 otherwise map unchanged.
            switch (viewCol)
            {
              case COLUMN_PAY_VOVER:
              case COLUMN_PAY_NORMPDV:
              case COLUMN_PAY_KF:
                pollCol--;            
                break;

              case COLUMN_PAY_SUM_PDV:
                if (cPollCol == 12)
                  pollCol = cPollCol;
                else
                  pollCol--;
                break;
              case COLUMN_PAY_SUM_OVER:
                if (cPollCol == 13)
                  pollCol = cPollCol;
                else
                  pollCol--;
                break;
              case COLUMN_PAY_SUM:
                pollCol++;
                break;
            }       
            pollCol = getPollTable().convertColumnIndexToView(pollCol);
            if (getPollTable().getSelectedColumn() != pollCol){
              updateTable = true;
            }
          }
          // Row and column are changed only when one of them differs from the source table's
          // current selection; the table is disabled while its selection is set and then scrolled
          // to show the cell.
          if(updateTable){
            getPollTable().setEnabled(false);
            getPollTable().getSelectionModel().setSelectionInterval(index, index);
            getPollTable().setColumnSelectionInterval(pollCol, pollCol);
            getPollTable().setEnabled(true);
            getPollTable().revalidate();
            getPollTable().scrollRectToVisible(getPollTable().getCellRect(index, pollCol, true));
            getPollTable().repaint();
          }
        }});
    }
    return paymentTable;
  }
  // ActionListener
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Only the source combo box is handled; an empty selection leaves the payments as they are,
    // and any other pick rebuilds them for that source.
    if (e.getSource() == sourceBox)
    {
      currentSource = (EmissionSource)sourceBox.getSelectedItem();
      if (currentSource != null)
        try
        {
          formPayment();
        }
        catch (WeldalinException e1)
        {
          e1.printStackTrace();
        }
    }
  }
  
  
  /**
   * Column indexes of the permit table model; COLUMNS_PAY_COUNT is the number of columns the model
   * reports.
   */
  public static final int COLUMN_PAY_CODE = 0;
  public static final int COLUMN_PAY_NORM_NUM = 1;
  public static final int COLUMN_PAY_NORM_NAME = 2;
  public static final int COLUMN_PAY_FACT = 3;
  public static final int COLUMN_PAY_PDV = 4;
  public static final int COLUMN_PAY_VSV = 5;
  public static final int COLUMN_PAY_VPDV = 6;
  public static final int COLUMN_PAY_VVSV = 7;
  public static final int COLUMN_PAY_VOVER = 8;
  public static final int COLUMN_PAY_NORMPDV = 9;
  public static final int COLUMN_PAY_KF = 10;
  private static final int COLUMN_PAY_SUM_PDV = 11;
  private static final int COLUMN_PAY_SUM_OVER = 12;
  private static final int COLUMN_PAY_SUM = 13;
  public static final int COLUMNS_PAY_COUNT = 14;

  /**
   * Pixel widths passed to setColumnWidths for the permit table, in column order.
   */
  private static final int[] COLUMN_PAYS_WIDTHS = 
  {
      60, 60, 150, 100, 100, 100, 100, 100, 100, 100, 80, 100, 100, 100, 100, 100
  };
    
  private static final String[] 
                               COLUMN_PAYS_NAMES = 
                               {
                                  "Код ЗВ", "Номер", "Наименование", 
                                  "Факт. выброс", "ПДВ", "ВСВ",
                                  "в пределах ПДВ",
                                  "в пределах лимита" , 
                                  "сверхлимита", 
                                  "Норматив за ПДВ", "Коэф. инд.", 
                                  "В пр. ПДВ " , "Сверх. лим", 
                                  "Сумма"
                               };
  /**
   * Tooltips for the permit table's column headers, passed to setColumnToolTips.
   */
  private static final String[] 
                               COLUMN_PAYS_HITS = 
                               {
                                  "Код загрязняющего вещества",
                                  "Номер из справочника нормативов" , 
                                  "Наименование загрязняющего вещества",
                                  "Фактический выброс загрязняющего вещества, т",
                                  "Предельно допустимый выброс загрязняющего вещества, т" ,
                                  "Временно согласованный выброс загрязняющего вещества, т",
                                  "Выброс загрязняющего вещества в пределах ПДВ, т",
                                  "Выброс загрязняющего вещества в пределах лимита, т",
                                  "Выброс загрязняющего вещества сверх лимита, т" , 
                                  "Разность между временно согласованным и предельно допустимым выбросом загрязняющего вещества, т",
                                  "Выброс на который предоставляются льготы, т",
                                  "Норматив платы за выбросы в пределах предельно допустимого выброса, руб/т",
                                  "Коэффициент индексации",
                                  "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",
                                  "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",
                                  "Сумма платы всего, руб."                                
                               };  
  
  
  /**
   * Permit table model that reads the current permission payment's pollutant list on every call,
   * so it needs no update when that list is replaced; with no permit payment getList returns null.
   */
  private class PayTableModel extends AbstractSortedModel<PaymentPollutant>
  {
    private static final long serialVersionUID = 1L;
    private List<PaymentPollutant> list;
    private int sourceNumber;
    
    @SuppressWarnings("unchecked")
    public PayTableModel()
    {
      list = new SortedList();
      sourceNumber = 0;
    }
    
    @Override
    public int getColumnCount()
    {
      return COLUMNS_PAY_COUNT;
    }

    @Override
    public List<PaymentPollutant> getList()
    {
      if (permissionPayment != null)
        return (List<PaymentPollutant>) permissionPayment.getPollutants();
      else    
        return null;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // Zero or negative amounts are returned as null so the cell shows blank, except the index
      // factor and the total, which are always shown.
      PaymentPollutant poll = getList().get(rowIndex);
      if (poll != null)
      {
        switch (columnIndex)
        {
          case COLUMN_PAY_CODE:
            return poll.getCode();
            
          case COLUMN_PAY_NORM_NUM:
            return (poll.getNumber() > 0 ? poll.getNumber() : null);
            
          case COLUMN_PAY_NORM_NAME:
            return poll.getNameAny();
            
          case COLUMN_PAY_FACT:
            return (poll.getEmissionFact() > 0.0 ? poll.getEmissionFact() : null);

          case COLUMN_PAY_PDV:
            return (poll.getPdv()> 0.0 ? poll.getPdv() : null);
            
          case COLUMN_PAY_VSV:
            return (poll.getAllVsv() > 0.0 ? poll.getAllVsv() : null);
      
          case COLUMN_PAY_VPDV:
            return (poll.getEmissionPdv() > 0.0 ? poll.getEmissionPdv() : null);
            
          case COLUMN_PAY_VVSV:
            return (poll.getEmissionVsv() > 0.0 ? poll.getEmissionVsv() : null);
            
          case COLUMN_PAY_VOVER:
            return (poll.getEmissionOverLim() > 0.0 ? poll.getEmissionOverLim() : null);
  
          case COLUMN_PAY_NORMPDV:
            PaymentNormPollutant norm;
            // Normative lookup goes through getPollNorms, which queries the controller for params'
            // year on every call, and shows the normative's RPdv value or blank when none exists.
            norm = getPollNorms().get(new NormPollKey(poll.getCode(), poll.getNumber()));
            return (norm != null ? norm.getRPdv() : null);
            
          case COLUMN_PAY_KF:
            return poll.getIndexKf();
            
          case COLUMN_PAY_SUM_PDV:
            return (poll.getSumPdv() > 0.0 ? poll.getSumPdv() : null);          

          case COLUMN_PAY_SUM_OVER:
            return (poll.getSumOverLim() > 0.0 ? poll.getSumOverLim() : null);          

          case COLUMN_PAY_SUM:
            return poll.getSumAll();          
          
          default:
            break;
        }
      }
      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
      // Code and normative number sort as integers, the name as text and every other column as a
      // double.
      switch (columnIndex)
      {
        case COLUMN_PAY_CODE:
        case COLUMN_PAY_NORM_NUM:
          return Integer.class;
          
        case COLUMN_PAY_NORM_NAME:  
          return String.class;
          
        default:
          return Double.class;
      }
    }
    @Override
    public String getColumnName(int column)
    {
      return COLUMN_PAYS_NAMES[column];
    }
    
    
  }
  /**
   * Read-only, right-aligned text field for the money totals.
   */
  private static class NumField extends JTextField
  { 
    public NumField()
    {
      setEditable(false);
      setHorizontalAlignment(JTextField.RIGHT);
    }
  private static final long serialVersionUID = 1L;
  }
  
  /**
   * Pixel widths passed to setColumnWidths for the source table, in column order.
   */
  private static final int[] COLUMN_POLLS_WIDTHS = 
  {
      60, 60, 150, 100, 100, 100, 100, 100, 100, 80, 
      100, 100, 100, 100, 100
  };
    
  /**
   * Source table headers: emissions and sums each come in two pairs, with and without measuring
   * equipment.
   */
  private static final String[] 
                               COLUMN_POLLS_NAMES = 
                               {
                                  "Код ЗВ", "Номер", "Наименование",
                                  "Факт. выброс", "В пр. ПДВ, нал. ср. изм.", 
                                  "Сверх. лим, нал. ср. изм." , "В пр. ПДВ, нет ср. изм.",
                                  "Сверх. лим, нет ср. изм.",
                                  "Норматив" , "Коэф. инд.", 
                                  "В пр. ПДВ, нал. ср. изм." , "Сверх. лим, нал. ср. изм.",
                                  "В пр. ПДВ, нет ср. изм." , "Сверх. лим, нет ср. изм.",
                                  "Сумма", 
                               };
  
  
  /**
   * Tooltips for the source table's column headers, passed to setColumnToolTips.
   */
  private static final String[] 
                               COLUMN_POLLS_HITS = 
                               {
                                  "Код загрязняющего вещества",
                                  "Номер из справочника нормативов" , 
                                  "Наименование источника выброса",
                                  "Фактический выброс загрязняющего вещества, т",
                                  "Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",
                                  "Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",
                                  "Выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)",
                                  "Выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)",
                                  "Норматив платы за выбросы, руб/т",
                                  "Коэффициент индексации",
                                  "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при наличии средств измерения)",
                                  "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при наличии средств измерения)",
                                  "Сумма платы за выброс объема, соответс. значению  целевого показателя (5%) в пределах ПДВ (при отсутств. средств измерения)",
                                  "Сумма платы за выброс объема, превыш. значение  целевого показателя (5%) сверхлимитный (при отсутств. средств измерения)",
                                  "Сумма платы всего, руб.",
                               };  
  /**
   * Column indexes of the source table model; COLUMNS_POLL_COUNT is the number of columns it
   * reports.
   */
  private static final int COLUMN_POLL_CODE = 0;
  private static final int COLUMN_POLL_NORM_NUM = 1;
  private static final int COLUMN_POLL_NAME = 2;
  private static final int COLUMN_POLL_FACT = 3;
  private static final int COLUMN_POLL_PDV = 4;
  private static final int COLUMN_POLL_OVER = 5;
  private static final int COLUMN_POLL_PDV_NM = 6;
  private static final int COLUMN_POLL_OVER_NM = 7;
  private static final int COLUMN_POLL_NORMPDV = 8;
  private static final int COLUMN_POLL_KF = 9;
  private static final int COLUMN_POLL_SUM_PDV = 10;
  private static final int COLUMN_POLL_SUM_OVER = 11;
  private static final int COLUMN_POLL_SUM_PDV_NM = 12;
  private static final int COLUMN_POLL_SUM_OVER_NM = 13;
  private static final int COLUMN_POLL_SUM = 14;

  private static final int COLUMNS_POLL_COUNT = 15;
  
  /**
   * Source table model that reads flambeauPayment's pollutant list on every call; with no payment
   * built yet getList returns null.
   */
  private class PollTableModel extends AbstractSortedModel<PaymentPollutant>
  {
    private static final long serialVersionUID = 1L;
    
    @Override
    public int getColumnCount()
    {
      return COLUMNS_POLL_COUNT;
    }

    
    @Override
    public List<PaymentPollutant> getList()
    {
      if (flambeauPayment != null)
        return flambeauPayment.getPollutants();
      else    
        return null;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      PaymentPollutant poll = getList().get(rowIndex);
      if (poll != null)
      {
        switch (columnIndex)
        {
          case COLUMN_POLL_CODE:
            return poll.getCode();
            
          case COLUMN_POLL_NORM_NUM:
            return (poll.getNumber() > 0 ? poll.getNumber() : null);
            
          case COLUMN_POLL_NAME:
            return poll.getNameAny();
            
          case COLUMN_POLL_FACT:
            return (poll.getEmissionFact() > 0.0 ? poll.getEmissionFact() : null);
          // The measure flag picks one pair of emission columns: with measuring, columns 4–5 hold
          // the within-PDV and over-limit volumes and 6–7 stay blank; without it the reverse. Sums
          // in 10–13 follow the same rule.
          case COLUMN_POLL_PDV:
            return (flambeauPayment.isMeasure() && poll.getEmissionPdv() > 0.0 ? poll.getEmissionPdv() : null);
          case COLUMN_POLL_OVER:
            return (flambeauPayment.isMeasure() && poll.getEmissionOverLim() > 0.0 ? poll.getEmissionOverLim() : null);
          case COLUMN_POLL_PDV_NM:
            return (!flambeauPayment.isMeasure() && poll.getEmissionPdv() > 0.0 ? poll.getEmissionPdv() : null);
          case COLUMN_POLL_OVER_NM:
            return (!flambeauPayment.isMeasure() && poll.getEmissionOverLim() > 0.0 ? poll.getEmissionOverLim() : null);
              
          case COLUMN_POLL_NORMPDV:
            // Uses the cached pollNorms map and shows the normative's Pdv value, or blank when no
            // normative exists for code and number.
            PaymentNormPollutant norm = 
              pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber()));
            return (norm != null ? norm.getPdv() : null);
            
          case COLUMN_POLL_KF:
            
            return poll.getIndexKf();
            
          case COLUMN_POLL_SUM_PDV:
            return (flambeauPayment.isMeasure() &&poll.getSumPdv() > 0.0 ? poll.getSumPdv() : null);          
          case COLUMN_POLL_SUM_OVER:
            return (flambeauPayment.isMeasure() && poll.getSumOverLim() > 0.0 ? poll.getSumOverLim() : null);          
          case COLUMN_POLL_SUM_PDV_NM:
            return (!flambeauPayment.isMeasure() &&poll.getSumPdv() > 0.0 ? poll.getSumPdv() : null);          
          case COLUMN_POLL_SUM_OVER_NM:
            return (!flambeauPayment.isMeasure() &&poll.getSumOverLim() > 0.0 ? poll.getSumOverLim() : null);          
          case COLUMN_POLL_SUM:
            return poll.getSumAll();          
          
          default:
            break;
        }
      }
      return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
      switch (columnIndex)
      {
        case COLUMN_POLL_CODE:
        case COLUMN_POLL_NORM_NUM:
          return Integer.class;
          
        case COLUMN_POLL_NAME:
          return String.class;
          
        default:
          return Double.class;
      }
    }
    @Override
    public String getColumnName(int column)
    {
      return COLUMN_POLLS_NAMES[column];
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }
    /**
     * Only the actual-emission column can be changed, with null stored as 0.0; every other column
     * leaves the pollutant unchanged, but in all cases the pollutant is recalculated with its
     * normative and the payment factor's Fes, the payment is marked dirty and the table repainted.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      PaymentPollutant poll = getList().get(rowIndex);
      switch (columnIndex)
      {
        case COLUMN_POLL_FACT:
        {
          poll.setEmissionFact((aValue != null ? (Double)aValue : 0.0));
          break;
        }
      }
      poll.recalc(pollNorms.get(new NormPollKey(poll.getCode(), poll.getNumber())), flambeauPayment.getFactor().getFes());
      flambeauPayment.setDirty();
      getPollTable().repaint();
    }
  }
  
  
  
  /**
   * Сообщает слушателям о выборе ячейки, когда закончено изменение выбора и строки, и столбца
   */
  static class TableCellSelectionProducer
  {
    private static final int EVT_ROW = 0x01;
    private static final int EVT_COL = 0x02;
    private JTable table;
    private List<TableCellSelectionListener> listeners;
    int events = 0;
    public TableCellSelectionProducer(JTable table)
    {
        super();
        this.table = table;
        listeners = new ArrayList<TableCellSelectionListener>();
        // Column selection is watched through the column model's selection model and row selection
        // through the table's own; both feed the same bitmask.
        table.getColumnModel().getSelectionModel().addListSelectionListener(new CSL());
        table.getSelectionModel().addListSelectionListener(new RSL());
    }
    
    public void addTableCellSelectionListener(TableCellSelectionListener listener){
      listeners.add(listener);
    }
    
    private void fireEvent(){
      for (TableCellSelectionListener listener : listeners){
        listener.tableCellSelected(table);
      }
    }
    
    private class DimensionSelectionListener implements ListSelectionListener
    {
      private int dimensionMask = 0;
      protected DimensionSelectionListener(int mask)
      {
        this.dimensionMask = mask;
      }
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // While a dimension adjusts its bit is set; when it finishes, the bit is cleared with the
        // complement of the mask. For example, row then column drags give 0x01 | 0x02 = 3; the row
        // finishing leaves 2 and fires nothing, and the column finishing leaves 0 and fires.
        if (e.getValueIsAdjusting() == true)
          events |= dimensionMask;
        else{
          events &= (-1 ^ dimensionMask);
          if (events == 0){
            fireEvent();
          }
        }
      }
    }
    /**
     * Column-side listener that uses the EVT_COL bit.
     */
    private class CSL extends DimensionSelectionListener
    {
      private CSL(){
        super(EVT_COL);
      }
    }
    /**
     * Row-side listener that uses the EVT_ROW bit.
     */
    private class RSL extends DimensionSelectionListener
    {
      private RSL(){
        super(EVT_ROW);
      }
    }

  }
  
  
  private boolean checkInventory(){
    if (getInv() != null)
      return true;
    return false;
  }

  /**
   * Returns the inventories for params' year, period and code, or null when the list is empty or
   * the DAO call fails.
   */
  private List<FlambeauInventory> getInventoryList(){
    try {
      List<FlambeauInventory> list = getController().getInventoryList(params.getYear(), params.getPeriod(), params.getNuCode());
      if (list.size() != 0)
        return list;
    } catch (DaoException e) {
      e.printStackTrace();
    }    
    return null;
  }
    
  /**
   * The task view's controller, cast to FlambeauController; every data query here goes through it.
   */
  protected FlambeauController getController(){
    return (FlambeauController)getTaskView().getController();
  }

  
  /**
   * Callback run once a table's row and column selection have both settled; the table whose
   * selection changed is passed in.
   */
  public static interface TableCellSelectionListener{
    public void tableCellSelected(JTable table);
  }
  /**
   * Queries the normative map for params' year on each call, without touching the cached
   * pollNorms; returns null on a DAO failure.
   */
  public Map<NormPollKey, PaymentNormPollutant> getPollNorms()
  {
      try
    {
      return getController().getNormativMap(params.getYear());
    }
    catch (DaoException e)
    {
      e.printStackTrace();
    }  
    return null;
  }

  /**
   * flambeauPayment's pollutant list, or null before the first rebuild.
   */
  private List<? extends PaymentPollutant> getPollutantList() 
  {
    return flambeauPayment != null ? flambeauPayment.getPollutants() : null;
  }


	
}
