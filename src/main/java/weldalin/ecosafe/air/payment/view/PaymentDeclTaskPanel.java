/*
 * Computes, edits and prints air-emission payment declarations for a nature user and, when that
 * user has subordinate users, for the users ticked in a region/user tree on the left. loadPayment
 * decides whether the user has children (singleNu). That flag picks the layout and decides whether
 * payment lists come from the shared select controller, which caches them per user code.
 * formPayment and copyFromPerm build pollutant rows keyed by user, source and pollutant code from
 * the permission's PDV and VSV norm lists, and formPayment also adds inventory emissions. They
 * then hand the rows to the current payment, which recalculates against the normative rates from
 * getPollNorms. Precision, zero-emission, wide-print and indexation settings live in the service
 * menu, and printReport groups rows by source for a report template.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.NormSNP;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.KPay;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.NuSrcPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentNuSrcPollutantDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.payment.SourcePolls;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.jdbreport.JDBReport;
import weldalin.natureuser.request.NatureUserControllerBean;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Adds declaration-specific loading, forming and printing to PaymentTaskPanel, and listens to the
 * user tree so that picking another nature user reloads the panel for that user.
 */
public class PaymentDeclTaskPanel extends PaymentTaskPanel implements NatureUserListener
{

	/**
	 * getTemplateName picks this template when widePrint is off; printReport resolves it under the
	 * payment template folder on the classpath.
	 */
	protected static final String TemplatesName = "payment_decl_air.jdbr";

	/**
	 * Template used instead of TemplatesName when widePrint is on.
	 */
	protected static final String TemplatesNameWide = "payment_decl_air_wide.jdbr";

	private static final long serialVersionUID = 1L;

	/**
	 * Task shell property key for the wide-print flag: both constructors read it, with false as
	 * the default, and the wide-print checkbox writes it back on each change.
	 */
	private static final String WIDE_PRINT_PROPERTY = "wide_print";

	/**
	 * Cache of permission emission sources keyed by user code and source number, built by
	 * getSourceMap and cleared by setCurrentPayment so that a new payment rebuilds it.
	 */
	private TreeMap<NuSourceKey, EmissionSource> sourceMap;

	/**
	 * Permission id that sourceMap was built for; getSourceMap rebuilds the map whenever the
	 * current payment's permission id differs from it.
	 */
	private long sourcePermId = -1;

	private JSplitPane treeSplitPanel;

	/**
	 * True when the nature user has no child users; set in loadPayment and read by initialize for
	 * the layout, by updatePollFields and by formPayment.
	 */
	protected boolean singleNu;

	private PaymentBaseAction printNoNormItem;

	private JCheckBoxMenuItem useZeroEmissionAction;

	private JCheckBoxMenuItem widePrintAction;

	/**
	 * Cached result of getController; getPaymentDeclController casts it to PaymentDeclController.
	 */
	private PaymentController controller;

	private boolean widePrint;

	private PaymentDeclTabView centerPanel;

	/**
	 * Precision submenus and their starting digit counts, taken from the PollutantAir statics when
	 * each menu is first built.
	 */
	private JMenu precisionMenu;

	private int precision;

	private JMenu factPrecisionMenu;

	private int factPrecision;

	private JMenu kIndUseMenu;

	/**
	 * Mutually exclusive radio items, synced to the current payment's KInd flag in
	 * setCurrentPayment; each one rewrites the flag and recalculates.
	 */
	private JRadioButtonMenuItem normKInd;

	private JRadioButtonMenuItem formKInd;

	private ZelukCBPane nuRegTreePanel;

	private JPanel parentCenterPanel;

	private JPanel dataPanel;

	public PaymentDeclTaskPanel(TaskView taskView) throws DaoException
	{
		super(taskView);
		// Starts from the wide-print flag persisted in the task shell properties, defaulting to
		// false.
		setWidePrint(getTaskView().getTaskShell().getProperty(WIDE_PRINT_PROPERTY, false));
	}

	public PaymentDeclTaskPanel(TaskView taskView, boolean editable) throws DaoException
	{
		super(taskView, editable);
		setWidePrint(getTaskView().getTaskShell().getProperty(WIDE_PRINT_PROPERTY, false));
	}

	@Override
	public PaymentController getController()
	{
		// Built once: the superclass controller is fetched first, and only when it is non-null is
		// it replaced by the declaration controller from the service locator. If the lookup fails
		// the superclass controller stays cached and only a stack trace is printed. A null
		// superclass result leaves the field null, so the next call tries again.
		if (controller == null)
		{
			controller = super.getController();
			if (controller != null)
			{
				try
				{
					controller = (PaymentController) ServiceLocatorFactory.getLocator().getService(PaymentDeclController.class.getName());
				} catch (ServiceLocatorException e)
				{
					e.printStackTrace();
				}
			}
		}
		return controller;
	}

	@Override
	public Map<NormPollKey, PaymentNormPollutant> getPollNorms()
	{
		// Built lazily and cached until a caller sets pollNorms to null. Every normative entry for
		// the task year gets the year's KPay coefficients and, when a payment is current, that
		// payment's KInd flag. The entry is then stored under its code and number. A DaoException
		// is printed and leaves the map empty, and the empty map stays cached.
		if (pollNorms == null)
		{
			pollNorms = new HashMap<NormPollKey, PaymentNormPollutant>();
			try
			{
				Map<NormPollKey, PaymentNormPollutant> inPollNorms = getController().getNormativMap(params.getYear());
				int[] k = getKPay();
				for (PaymentNormPollutant poll : inPollNorms.values())
				{
					poll.setKPay(k);
					if (currentPayment != null)
					{
						poll.setUseKfInd(currentPayment.isKIndUse());
					}
					NormPollKey key = new NormPollKey(poll.getCode(), poll.getNumber());
					pollNorms.put(key, poll);
				}
			} catch (DaoException e)
			{
				e.printStackTrace();
			}
		}
		return pollNorms;
	}

	@Override
	protected void loadPaymentPolls() throws DaoException
	{
		// Replaces the payment's pollutant rows with those stored for its id and recalculates
		// them; does nothing when no payment is current.
		if (currentPayment != null)
		{
			currentPayment.setPollutants(getController().getPollutants(currentPayment.getId()));
			currentPayment.recalc(getPollNorms());
		}
	}

	@Override
	protected boolean setCurrentPayment(Payment payment) throws DaoException
	{
		// Runs only after the superclass accepts the payment; returns false otherwise without
		// touching the tree panel or sourceMap.
		if (super.setCurrentPayment(payment))
		{
			TaskParams newParams = this.params;
			try
			{
				Region reg = getTaskView().getTaskShell().getRegionController().getRegion(params.getRegionCode());

				// Walks from the task region up through each parent until a region has no parent.
				// For every ancestor it looks up payments for the same year, period and user and,
				// if any exist, offers to delete all of them. Any WeldalinException ends the walk
				// but not the rest of the method.
				while (true)
				{
					reg = reg.getParent();
					if (reg == null)
						break;

					newParams = new TaskParams(reg.getCode(), params.getYear(), params.getPeriod(), params.getNuCode());
					List<Payment> checkPaymentList = getPaymentList(newParams);
					if (checkPaymentList.size() > 0)
					{
						int result = JOptionPane.showConfirmDialog(this,
								"Для выбранного предприятия был выполнен расчет на уровне " + reg.getName() + ". Удалить?", "Предупреждение", JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION)
						{
							for (Payment p : checkPaymentList)
							{
								getPaymentDeclController().remove(p);
							}
						}
					}
				}
			} catch (WeldalinException e)
			{
				e.printStackTrace();
			}

			// Passes the permission version to the controller and selects the radio item matching
			// the payment's KInd flag, so the menu shows that payment's setting.
			if (getCurrentPayment() != null)
			{
				if (payment.getPermission() != null)
				{
					getPaymentDeclController().setPermissionVersion(payment.getPermission().getVersion());
				}

				if (getCurrentPayment().isKIndUse())
				{
					getNormKInd().setSelected(true);
				} else
				{
					getFormKInd().setSelected(true);
				}
			}

			getNuRegPanel().revalidate();
			getNuRegPanel().repaint();
			// Drops the cached source map; getSourceMap rebuilds it for the new payment's
			// permission on next use.
			sourceMap = null;
			return true;
		}
		return false;
	}

	/**
	 * Calls the superclass loader for the multi-user case, discarding any DaoException.
	 */
	private void parentLoadPayment()
	{
		try
		{
			super.loadPayment();
		} catch (DaoException e)
		{
		}
	}

	@Override
	protected void loadPayment()
	{
		// The select controller must be loaded before getSelectController is used below.
		if (getSelectController() == null)
		{
			getPaymentDeclController().loadSelectController(getTaskParams(), true);
		}

		try
		{
			try
			{
				if (getNatureUser() != null)
				{
					// A user with no child records counts as single. With no user, singleNu is
					// false. If the lookup fails, singleNu keeps its previous value.
					singleNu = !getController().getNatureUserController().isExistsChilds(getNatureUser().getId());
				} else
				{
					singleNu = false;
				}
			} catch (WeldalinException | ServiceLocatorException e)
			{
				e.printStackTrace();
			}
			if (singleNu)
			{
				if (getNatureUser() != null)
				{
					// The user's region is the first entry of its region list, or its single
					// region code when the list is empty. When it differs from the task region,
					// params are rebuilt for it. The TaskParamsExt branch is tested first so that
					// its extra data is copied over.
					String regCode = "";
					if (getNatureUser().getRegionCodes().size() > 0)
						regCode = getNatureUser().getRegionCodes().get(0);
					else
						regCode = getNatureUser().getRegionCode();
					if (!regCode.equals(params.getRegionCode()))
					{
						if (params instanceof TaskParamsExt)
						{
							TaskParamsExt newParams = new TaskParamsExt(regCode, params.getYear(), params.getPeriod(), params.getNuCode());
							newParams.setExtData(((TaskParamsExt) params).getExtData());
							params = newParams;
						} else if (params instanceof TaskParams)
						{
							TaskParams newParams = new TaskParams(regCode, params.getYear(), params.getPeriod(), params.getNuCode());
							params = newParams;
						}
					}
				}

				String nuCode = params.getNuCode();
				getSelectController().setBaseNuCode(nuCode);
				getSelectController().setSelected(nuCode, true);
				// The select controller caches each user's payment list: it is read from the
				// database only on first access. resetDirty marks that fresh load as unedited.
				if (!getSelectController().isDataLoaded(nuCode))
				{
					paymentList = getPaymentList(params);
					getSelectController().setData(nuCode, paymentList);
					getSelectController().resetDirty(nuCode);
				} else
				{
					paymentList = (List<Payment>) getSelectController().getData(nuCode);
				}

				updatePermId();

				try
				{
					paymentUtils.sortPayments(paymentList);
				} catch (Exception e)
				{
					showError(e);
				}
				// Forces getPollNorms to rebuild for the reloaded data.
				pollNorms = null;

				if (paymentTable != null)
				{
					paymentTable.revalidate();
					paymentTable.repaint();
					if (paymentList.size() > 0)
					{
						paymentTable.changeSelection(0, 0, false, false);
					}
				}

				// Selects the first sorted payment, or null when the list is empty.
				setCurrentPayment(paymentList.size() > 0 ? paymentList.get(0) : null);
			} else
			{
				parentLoadPayment();
			}
		} catch (DaoException e)
		{
		}
	}

	@Override
	protected JMenu getServiceMenu()
	{
		// Extends the superclass menu only on its first build. The indexation submenu is added
		// only when the task year is at least the number in the second element of shell constant
		// 1050. A non-numeric value there makes Integer.parseInt throw NumberFormatException.
		if (serviceMenu == null)
		{
			super.getServiceMenu();
			serviceMenu.addSeparator();
			serviceMenu.add(getUseZeroEmissionAction());
			serviceMenu.add(getWidePrintAction());
			serviceMenu.add(getPDVPrecessionMenu());
			serviceMenu.add(getFactPrecessionMenu());
			String[] constVal = this.getTaskView().getTaskShell().getConst(1050);
			int yearS = Integer.parseInt(constVal[1]);
			if (this.params.getYear() >= yearS)
			{
				serviceMenu.add(getKIndUseMenu());
			}
		}
		return serviceMenu;
	}

	private JMenuItem getKIndUseMenu()
	{
		if (kIndUseMenu == null)
		{
			kIndUseMenu = new JMenu("Учет в расчетах коэффициента индексации");
			// The ButtonGroup keeps exactly one of the two indexation modes selected.
			ButtonGroup kIndGroup = new ButtonGroup();
			kIndGroup.add(getNormKInd());
			kIndUseMenu.add(getNormKInd());
			kIndGroup.add(getFormKInd());
			kIndUseMenu.add(getFormKInd());
		}
		return kIndUseMenu;
	}

	protected JRadioButtonMenuItem getNormKInd()
	{
		if (normKInd == null)
		{
			// Starts selected when the current payment uses KInd, or when there is no payment. The
			// action sets the flag and drops pollNorms so that getPollNorms applies the flag again
			// through setUseKfInd. It then recalculates and repaints the pollutant table. A
			// current payment must exist when it fires.
			normKInd = new JRadioButtonMenuItem("В ставке норматива платы", getCurrentPayment() != null ? getCurrentPayment().isKIndUse() : true);
			normKInd.setAction(new AbstractAction("В ставке норматива платы")
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					getCurrentPayment().setKIndUse(true);
					pollNorms = null;
					getCurrentPayment().recalc(getPollNorms());
					getPollTable().revalidate();
					getPollTable().repaint();
				}
			});
		}
		return normKInd;
	}

	protected JRadioButtonMenuItem getFormKInd()
	{
		if (formKInd == null)
		{
			// Counterpart of getNormKInd: starts selected only when a payment exists and does not
			// use KInd. Choosing it clears the flag and recalculates in the same way.
			formKInd = new JRadioButtonMenuItem("Коэффициент в формуле", getCurrentPayment() != null ? !getCurrentPayment().isKIndUse() : false);
			formKInd.setAction(new AbstractAction("Коэффициент в формуле")
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					getCurrentPayment().setKIndUse(false);
					pollNorms = null;
					getCurrentPayment().recalc(getPollNorms());
					getPollTable().revalidate();
					getPollTable().repaint();
				}
			});
		}
		return formKInd;
	}

	private JMenuItem getPDVPrecessionMenu()
	{
		if (precisionMenu == null)
		{
			// Offers six radio choices, 6 to 11 digits, and preselects the one equal to the static
			// PDV precision. If the static value lies outside that range, no item starts selected.
			precision = PollutantAir.PDV_EMISSIONS_DECIMAL;
			precisionMenu = new JMenu("Точность округления данных разрешения");
			ButtonGroup digitGroup = new ButtonGroup();
			for (int i = 6; i < 12; i++)
			{
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(new RadioButtonPDVAction(i));
				if (i == precision)
				{
					item.setSelected(true);
				}
				digitGroup.add(item);
				precisionMenu.add(item);
			}
		}
		return precisionMenu;
	}

	public void setPrecision(int decimal)
	{
		// Writes the static PollutantAir field, so every user of that field sees the new digit
		// count. The value is saved under a shell property and the current payment's user is
		// reloaded; a current payment is required.
		PollutantAir.PDV_EMISSIONS_DECIMAL = decimal;
		getTaskView().getTaskShell().setProperty("payment.permi_precision", decimal);
		reloadPayment(getCurrentPayment().getNuCode());
	}

	private JMenuItem getFactPrecessionMenu()
	{
		if (factPrecisionMenu == null)
		{
			// Same construction as the PDV precision menu, bound to the static fact-emission
			// precision.
			factPrecision = PollutantAir.FACT_EMISSIONS_DECIMAL;
			factPrecisionMenu = new JMenu("Точность округления фактических данных");
			ButtonGroup digitGroup = new ButtonGroup();
			for (int i = 6; i < 12; i++)
			{
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(new RadioButtonFactAction(i));
				if (i == factPrecision)
				{
					item.setSelected(true);
				}
				digitGroup.add(item);
				factPrecisionMenu.add(item);
			}
		}
		return factPrecisionMenu;
	}

	public void setFactPrecision(int decimal)
	{
		// Same as setPrecision for fact-emission precision, stored under its own property key.
		PollutantAir.FACT_EMISSIONS_DECIMAL = decimal;
		getTaskView().getTaskShell().setProperty("payment.fact_precision", decimal);
		reloadPayment(getCurrentPayment().getNuCode());
	}

	@Override
	protected PaymentSrcPollutantDetails newPollutantRecord(int code, int srcNumber, String name, int number, String numPost)
	{
		// New rows are tagged with the current nature user's id so they fit the per-user keys used
		// elsewhere.
		return new PaymentNuSrcPollutantDetails(code, getNatureUser().getId(), srcNumber, name, number, numPost);
	}

	private JCheckBoxMenuItem getUseZeroEmissionAction()
	{
		if (useZeroEmissionAction == null)
		{
			useZeroEmissionAction = new JCheckBoxMenuItem("Включать в расчет ЗВ с нулевым выбросом");
			useZeroEmissionAction.addItemListener(new ItemListener()
			{

				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// updateFields calls setState, which fires this listener. The comparison stops
					// that sync from marking the payment dirty, so only a real user toggle changes
					// and dirties it. currentPayment must be non-null when the event fires.
					if (currentPayment.isUseZeroEmission() != (e.getStateChange() == ItemEvent.SELECTED))
					{
						currentPayment.setUseZeroEmission(e.getStateChange() == ItemEvent.SELECTED);
						currentPayment.setDirty();
						updateFields();
					}

				}
			});
		}
		return useZeroEmissionAction;
	}

	private JCheckBoxMenuItem getWidePrintAction()
	{
		if (widePrintAction == null)
		{
			widePrintAction = new JCheckBoxMenuItem("Модифицированные печатные формы");
			widePrintAction.setSelected(isWidePrint());
			widePrintAction.addItemListener(new ItemListener()
			{

				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Acts only on a real change, then persists the flag so the next panel's
					// constructor starts with it.
					if (isWidePrint() != (e.getStateChange() == ItemEvent.SELECTED))
					{
						setWidePrint(e.getStateChange() == ItemEvent.SELECTED);
						getTaskView().getTaskShell().setProperty(WIDE_PRINT_PROPERTY, isWidePrint());
					}
				}
			});
		}
		return widePrintAction;
	}

	@Override
	public void updateFields()
	{
		super.updateFields();
		if (currentPayment != null)
		{
			// Syncs the checkbox to the payment; the item listener's guard makes this a no-op for
			// the payment.
			getUseZeroEmissionAction().setState(currentPayment.isUseZeroEmission());
		}
	}

	@Override
	protected void initialize()
	{
		// Uses singleNu as it stands when called: a single user gets the data panel alone,
		// otherwise the tree and data sit in a split pane. The first payment row and then the
		// first pollutant row are selected when present.
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getToolBar(), BorderLayout.NORTH);
		if (singleNu)
		{
			this.add(getDataPanel());
		} else
		{
			this.add(getTreeSplitPanel(), BorderLayout.CENTER);
		}
		if (paymentTable.getRowCount() > 0)
		{
			paymentTable.changeSelection(0, 0, false, false);
			if (getPollTable().getRowCount() > 0)
			{
				getPollTable().changeSelection(0, 0, false, false);
			}
		}
		// The print-without-norm action goes into both the print menu and the toolbar.
		getPrintMenu().add(getPrintNoNormAction());
		getToolBar().add(getPrintNoNormAction());
	}

	protected JPanel getDataPanel()
	{
		if (dataPanel == null)
		{
			// Info and payment list on top, tab view in the centre, the superclass bottom panel
			// below; shared by both layouts.
			dataPanel = new JPanel(new BorderLayout());
			dataPanel.add(getTopPanel(), BorderLayout.NORTH);
			dataPanel.add(getParentCenterPanel(), BorderLayout.CENTER);
			dataPanel.add(getBottomPanel(), BorderLayout.SOUTH);
		}

		return dataPanel;
	}

	@Override
	protected JPanel getTopPanel()
	{
		if (topPanel == null)
		{
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			topPanel.add(createPaymentsPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	protected JPanel getParentCenterPanel()
	{
		if (parentCenterPanel == null)
		{
			parentCenterPanel = new JPanel(new BorderLayout());
			parentCenterPanel.add(getCenterPanel(), BorderLayout.CENTER);
		}
		return parentCenterPanel;
	}

	@Override
	protected PaymentTabView getCenterPanel()
	{
		if (centerPanel == null)
			centerPanel = new PaymentDeclTabView(this, isEditable());
		return centerPanel;
	}

	private JSplitPane getTreeSplitPanel()
	{
		if (treeSplitPanel == null)
		{
			// Tree of regions and users on the left with a 300-pixel start width, data panel on
			// the right.
			treeSplitPanel = new JSplitPane();
			treeSplitPanel.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			treeSplitPanel.setDividerSize(4);
			treeSplitPanel.setRightComponent(getDataPanel());
			treeSplitPanel.setLeftComponent(getNuRegPanel());
			treeSplitPanel.setDividerLocation(300);
		}
		return treeSplitPanel;
	}

	private ZelukCBPane getNuRegPanel()
	{
		if (nuRegTreePanel == null)
		{
			// ZelukCBPane is built over the select controller, so that controller is loaded first.
			// The panel registers itself as listener, so choosing a user in the tree calls
			// natureUserChange.
			getPaymentDeclController().loadSelectController(getTaskParams(), true);
			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuRegTreePanel = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(), getSelectController());
			nuRegTreePanel.addNatureUserListener(this);
		}
		return nuRegTreePanel;
	}

	public SelectController getSelectController()
	{
		return getPaymentDeclController().getSelectController();
	}

	@Override
	public void natureUserChange(NatureUserEvent e)
	{
		// Reloads for the id of the newly chosen user.
		reloadPayment(e.getNewNu().getId());
	}

	private void reloadPayment(String nuCode)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Keeps region, year and period and swaps only the user code. The result is a plain
		// TaskParams, so any extension data on the previous params is not carried over.
		params = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nuCode);
		if (params.getNuCode() != null)
		{
			natureUser = getTaskView().getTaskShell().getNatureUserController().findNatureUser(params.getNuCode());
		}
		// loadPayment recomputes singleNu and the payment list for the new user; the views are
		// then revalidated and repainted.
		loadPayment();
		getPaymentTable().revalidate();
		getPaymentTable().repaint();
		getCenterPanel().revalidate();
		getCenterPanel().repaint();
		getNuRegPanel().revalidate();
		getNuRegPanel().repaint();
		setCursor(Cursor.getDefaultCursor());
	}

	protected PaymentDeclController getPaymentDeclController()
	{
		return (PaymentDeclController) getController();
	}

	@Override
	protected void updatePollFields()
	{
		super.updatePollFields();
		// Only in multi-user mode is the selected row's source looked up in the permission source
		// map by the row's user code and source number. A match fills the name field with "source
		// name / user name"; no match leaves the field as it was. Rows are cast to
		// PaymentNuSrcPollutant here.
		if (!singleNu)
		{
			if (getPollTable() == null)
				return;
			int row = getPollTable().getSelectedRow();
			boolean b = row >= 0 && row < getPollTable().getRowCount();
			if (b)
			{
				PaymentNuSrcPollutant p = (PaymentNuSrcPollutant) getPollutantList().get(row);
				if (p != null)
				{
					EmissionSource es = getSourceMap().get(new NuSourceKey(p.getNuCode(), p.getSourceNumber()));
					if (es != null)
					{
						String esName = es != null ? es.getName() + " / " + es.getNuName() : "";
						getNameSourceField().setText(esName);
					}
				}
			}
		}
	}

	@Override
	protected List<Payment> getPaymentList(TaskParams params) throws DaoException
	{
		return getPaymentDeclController().getPaymentList(params, 0);
	}

	@Override
	protected List<NormSP> getNorms() throws DaoException
	{
		// Reloaded when empty and, once the permission window has been opened (permPanel
		// non-null), on every call, so edits made in that window are read again.
		if (norms == null || permPanel != null)
		{
			try
			{
				norms = getController().getPermissionController().getNormList(getCurrentPayment().getPermId());
			} catch (ServiceLocatorException e)
			{
				e.printStackTrace();
			}
		}
		return norms;
	}

	@Override
	protected List<NormSP> getNormVsv() throws DaoException
	{
		// Same reload rule as getNorms, for the VSV norm list of the current payment's permission.
		if (normVsv == null || permPanel != null)
		{
			try
			{
				normVsv = getController().getPermissionController().getNormVsvList(getCurrentPayment().getPermId());
			} catch (ServiceLocatorException e)
			{
				e.printStackTrace();
			}
		}
		return normVsv;
	}

	@Override
	protected void showPermissions()
	{
		try
		{
			// The permission window is created once and later just shown again. Clearing norms
			// makes the next getNorms call reload them.
			if (permPanel == null)
			{
				TaskView tv = getTaskView().clone();
				tv.setTaskParams(getTaskParams());
				permPanel = new PermissionListPanel(getTaskView(), getController().getPermissionController(), false, false, isEditable(),
						currentPayment == null ? null : currentPayment.getPermission());
				permPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else
			{
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
			norms = null;
		} catch (Exception e1)
		{
			showError(e1);
		}
	}

	@Override
	protected JMenuItem createNormDocItem()
	{
		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		helpItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Opens the air normative documentation help page.
				getTaskView().getTaskShell().showHelp("air/airnormdoc", "Prikaz/Pr3.19.htm");
			}
		});
		return helpItem;
	}

	@Override
	protected void formPayment() throws WeldalinException
	{
		// Requires a current payment. PDV rows come from the permission first, then VSV rows, then
		// fact emissions from the inventories of the selected users. The rows then replace the
		// payment's pollutants.
		if (getCurrentPayment() == null)
			throw new UserException("Не выбран расчет платы");
		waitCursor();
		try
		{

			// Clears the cached field so getNorms reloads; the local variables below shadow the
			// fields.
			norms = null;
			List<NormSP> norms = getNorms();
			List<NormSP> normVsv = getNormVsv();
			Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear());
			Map<NuSrcPollKey, PaymentNuSrcPollutant> polls = new TreeMap<NuSrcPollKey, PaymentNuSrcPollutant>();
			PaymentNuSrcPollutantDetails poll;
			double temp;

			PermissionShort permission = getController().getPermissionController().getPermission(getCurrentPayment().getPermId());
			// Period coefficient from the payment's dates, year and task period; below it scales
			// inventory emissions of sources in recalculation mode.
			double ki = Utilities.getPeriodCalc(getCurrentPayment().getStartDate(), getCurrentPayment().getEndDate(), getCurrentPayment().getYear(), params.getPeriod());
			if (permission != null)
			{
				int yearPdv = permission.getStartYear();
				// Norm rows store their year as an offset from the permission start year. A
				// payment two years after the start year therefore uses only rows with year 2.
				int y = getCurrentPayment().getYear() - yearPdv;
				for (NormSP item : norms)
				{
					boolean p = false;
					// A row is used only if the payment's user is ticked in the tree or the
					// permission version is 2, its source is a known non-flare source, and its
					// year offset matches.
					p = getSelectController().isSelected(currentPayment.getNuCode()) || (getPermVersion() == 2);
					if (notFlare(currentPayment.getNuCode(), item.getSourceNumber()) && p && item.getYear() == y)
					{

						// Plain NormSP rows are copied into NormSNP with the payment's user code
						// and the same emissions, so every row can be keyed by user, source and
						// code.
						NormSNP nspn = (item instanceof NormSNP) ? (NormSNP) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item
								.getName(), item.getYear());
						if (nspn != item)
						{
							nspn.setEmissionS(item.getEmissionS());
							nspn.setEmissionY(item.getEmissionY());
						}
						NuSrcPollKey key = new NuSrcPollKey(nspn.getNuCode(), nspn.getSourceNumber(), nspn.getCode());
						poll = (PaymentNuSrcPollutantDetails) polls.get(key);
						// The first PDV row for a key wins. It is kept only when its default PDV
						// is positive or zero-emission rows are enabled.
						if (poll == null)
						{
							poll = newPoll(normPolls, nspn);
							temp = defaultPdv(poll);

							if (temp > 0.d || getCurrentPayment().isUseZeroEmission())
							{
								poll.setPdv(temp);
								polls.put(key, poll);
							}
						}
					}
				}

				// VSV pass with the same filters: keys not seen before get new rows under the same
				// positive-or-zero rule. Keys already built from PDV always get their VSV set,
				// even when it is zero.
				for (NormSP item : normVsv)
				{
					boolean p = false;
					p = getSelectController().isSelected(currentPayment.getNuCode()) || (getPermVersion() == 2);
					if (notFlare(currentPayment.getNuCode(), item.getSourceNumber()) && p && item.getYear() == y)
					{

						NormSNP nspn = (item instanceof NormSNP) ? (NormSNP) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(), item
								.getName(), item.getYear());
						if (nspn != item)
						{
							nspn.setEmissionS(item.getEmissionS());
							nspn.setEmissionY(item.getEmissionY());
						}
						NuSrcPollKey key = new NuSrcPollKey(nspn.getNuCode(), nspn.getSourceNumber(), nspn.getCode());
						poll = (PaymentNuSrcPollutantDetails) polls.get(key);
						if (poll == null)
						{
							poll = newPoll(normPolls, nspn);
							temp = defaultVsv(poll);
							if (temp > 0.d || getCurrentPayment().isUseZeroEmission())
							{
								poll.setVsv(temp);
								polls.put(key, poll);
							}
						} else
						{
							temp = defaultVsv(poll);
							poll.setVsv(temp);
						}
					}
				}
			}
			// A single user is marked selected with a clean state so that it appears in the base
			// selection list used next.
			if (singleNu)
			{
				getSelectController().setSelected(params.getNuCode(), true);
				getSelectController().resetDirty(params.getNuCode());
			}
			// Each selected base user's inventory adds fact emissions. Flare sources are skipped
			// only for years after 2015. Zero annual emissions are skipped unless zero-emission
			// rows are enabled. Pollutants missing from the permission get fresh rows.
			for (String nuCode : getSelectController().getBaseSelectCodeList())
			{
				TaskParams param = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nuCode);
				Inventory inv = getController().getInventory(param);
				if (inv != null)
				{
					for (EmissionSource es : inv.getSources())
					{
						if ((es.isFlare() == false && params.getYear() > 2015) || params.getYear() <= 2015)
						{
							for (PollutantES p : es.getPollutants())
							{
								if (p.getEmissionY() > 0. || getCurrentPayment().isUseZeroEmission())
								{
									NuSrcPollKey key = new NuSrcPollKey(es.getNatureUser().getId(), es.getNumber(), p.getCode());
									PaymentNuSrcPollutant poll2 = polls.get(key);
									if (poll2 == null)
									{
										poll2 = newPoll(normPolls, p.getCode(), es.getNatureUser().getId(), es.getNumber(), p.getName());
										polls.put(key, poll2);
									}
									// Annual emission is scaled by ki only for sources in
									// recalculation mode, then rounded to EMISSIONS_DECIMAL. For
									// example, 10.0 with ki 0.25 gives 2.5.
									poll2.setEmissionFact(Utilities.round(p.getEmissionY()
											* ((es.getRecalcMode() == EmissionSource.RecalcMode.пересчет) ? ki : 1.0d), PollutantAir.EMISSIONS_DECIMAL));
								}
							}
						}
					}
				}
			}

			List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
			for (PaymentPollutant poll2 : list)
			{
				Pollutant p = getController().getPollDao().getPollutantsController().getPollutant(poll2.getCode());
				((PaymentSrcPollutantDetails) poll2).setDangerClass(p.getDangerClass());
			}
			// The TreeMap's key order fixes the row order given to the payment. Form kind 2 is
			// stored, the payment is recalculated with fresh normative rates and marked dirty, and
			// the save action follows isDirty.
			list.addAll(polls.values());
			getCurrentPayment().setPollutants(list);
			getCurrentPayment().setCreator(getTaskView().getTaskShell().getUser());
			getCurrentPayment().setTimeCreation(System.currentTimeMillis());
			getCurrentPayment().setFormKind(2);
			getCurrentPayment().recalc(getPollNorms());
			getCurrentPayment().setDirty();
			getPollTable().revalidate();
			getPollTable().repaint();
			updateFields();
			getSaveAction().setEnabled(isDirty());
			JOptionPane.showMessageDialog(this, "Формирование закончено");
		} catch (DaoException | ServiceLocatorException e)
		{
			throw new WeldalinException(e);
		} finally
		{
			defaultCursor();
		}
	}

	/**
	 * Convenience overload taking code, user, source and name from the norm row.
	 */
	protected PaymentNuSrcPollutantDetails newPoll(Map<Integer, PaymentNormPollutant> normPolls, NormSNP nspn) throws WeldalinException, ServiceLocatorException
	{
		return newPoll(normPolls, nspn.getCode(), nspn.getNuCode(), nspn.getSourceNumber(), nspn.getName());
	}

	/**
	 * Number, post name, indexation coefficient and danger class come from the normative entry
	 * when one exists for the code. Otherwise the danger class is read from the pollutant
	 * directory, with number 0, a null post name and coefficient 1.
	 */
	protected PaymentNuSrcPollutantDetails newPoll(Map<Integer, PaymentNormPollutant> normPolls, int code, String nuCode, int sourceNumber, String pollName)
			throws WeldalinException, ServiceLocatorException
	{
		PaymentNormPollutant normPoll = normPolls.get(code);
		String namePost = null;
		int number = 0;
		double kind = 1.;
		int danger = 0;
		if (normPoll != null)
		{
			namePost = normPoll.getNamePost();
			number = normPoll.getNumber();
			kind = normPoll.getKfInd();
			danger = normPoll.getDangerClass();
		} else
		{
			weldalin.common.air.Pollutant tempPoll = getController().getPollDao().getPollutantsController().getPollutant(code);
			if (tempPoll != null)
			{
				danger = tempPoll.getDangerClass();
			}
		}
		PaymentNuSrcPollutantDetails poll = new PaymentNuSrcPollutantDetails(code, nuCode, sourceNumber, pollName, number, namePost);
		poll.setIndexKf(kind);
		poll.setDangerClass(danger);
		return poll;
	}

	/**
	 * Forms the payment from the permission alone: no inventory emissions and no tree selection
	 * check. Each PDV row's fact emission is set equal to its PDV. Annual values are turned into
	 * period values through getPeriodSum.
	 */
	@Override
	protected void copyFromPerm() throws WeldalinException
	{
		if (currentPayment == null)
			throw new UserException("Не выбран расчет платы");

		waitCursor();
		try
		{

			norms = null;
			Map<Integer, PaymentNormPollutant> normPolls = getController().getNormPollutantMap(params.getYear());
			Map<NuSrcPollKey, PaymentPollutant> polls = new TreeMap<NuSrcPollKey, PaymentPollutant>();

			PermissionShort permission = getController().getPermissionController().getPermission(currentPayment.getPermId());
			if (permission != null)
			{
				int yearPdv = permission.getStartYear();
				int y = currentPayment.getYear() - yearPdv;

				if (permission != null)
				{
					for (NormSP item : getNorms())
					{
						NormSNP nsp = (item instanceof NormSNP) ? (NormSNP) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(),
								item.getName(), item.getYear());
						if (nsp != item)
						{
							nsp.setEmissionS(item.getEmissionS());
							nsp.setEmissionY(item.getEmissionY());
						}
						// Only known non-flare sources with the matching year offset are used. An
						// earlier PDV row for the same key is left unchanged.
						if (notFlare(nsp) && nsp.getYear() == y)
						{
							NuSrcPollKey key = new NuSrcPollKey(nsp.getNuCode(), nsp.getSourceNumber(), nsp.getCode());
							PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);
							if (poll == null)
							{
								double e = getPeriodSum(nsp.getEmissionY());
								if (e > 0.d || currentPayment.isUseZeroEmission())
								{
									PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1.;
									if (normPoll != null)
									{
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}

									poll = new PaymentNuSrcPollutantDetails(nsp.getCode(), nsp.getNuCode(), nsp.getSourceNumber(), nsp.getName(), number, namePost);
									poll.setPdv(validPdv(e, poll));
									poll.setEmissionFact(poll.getPdv());
									poll.setIndexKf(kind);
									polls.put(new NuSrcPollKey(poll.getNuCode(), poll.getSourceNumber(), poll.getCode()), poll);
								}
							}
						}
					}

					for (NormSP item : getNormVsv())
					{
						NormSNP nsp = (item instanceof NormSNP) ? (NormSNP) item : new NormSNP(currentPayment.getNuCode(), item.getSourceNumber(), item.getCode(),
								item.getName(), item.getYear());
						if (nsp != item)
						{
							nsp.setEmissionS(item.getEmissionS());
							nsp.setEmissionY(item.getEmissionY());
						}
						if (notFlare(nsp) && nsp.getYear() == y)
						{
							NuSrcPollKey key = new NuSrcPollKey(nsp.getNuCode(), nsp.getSourceNumber(), nsp.getCode());
							PaymentNuSrcPollutantDetails poll = (PaymentNuSrcPollutantDetails) polls.get(key);
							// The period VSV is computed first. Existing rows get it only when it
							// is positive or zero-emission rows are enabled, which differs from
							// formPayment, where existing rows always receive it.
							double e = getPeriodSum(nsp.getEmissionY());
							if (e > 0.d || currentPayment.isUseZeroEmission())
							{
								if (poll == null)
								{
									PaymentNormPollutant normPoll = normPolls.get(nsp.getCode());
									String namePost = null;
									int number = 0;
									double kind = 1.;
									if (normPoll != null)
									{
										namePost = normPoll.getNamePost();
										number = normPoll.getNumber();
										kind = normPoll.getKfInd();
									}

									poll = new PaymentNuSrcPollutantDetails(nsp.getCode(), nsp.getNuCode(), nsp.getSourceNumber(), nsp.getName(), number, namePost);
									poll.setVsv(validVsv(e, poll));
									poll.setIndexKf(kind);
									polls.put(new NuSrcPollKey(poll.getNuCode(), poll.getSourceNumber(), poll.getCode()), poll);
								} else
								{
									poll.setVsv(validVsv(e, poll));
								}
							}
						}
					}
				}
			}
			// As in formPayment, the collected rows replace the payment's pollutants, and the
			// payment is recalculated and marked dirty.
			List<PaymentPollutant> list = new ArrayList<PaymentPollutant>();
			for (PaymentPollutant poll : list)
			{
				Pollutant p = getController().getPollDao().getPollutantsController().getPollutant(poll.getCode());
				((PaymentSrcPollutantDetails) poll).setDangerClass(p.getDangerClass());
			}
			list.addAll(polls.values());
			currentPayment.setPollutants(list);
			currentPayment.setCreator(getTaskView().getTaskShell().getUser());
			currentPayment.setTimeCreation(System.currentTimeMillis());
			currentPayment.setFormKind(2);
			currentPayment.recalc(getPollNorms());
			currentPayment.setDirty();
			getPollTable().revalidate();
			updateFields();
			JOptionPane.showMessageDialog(this, "Формирование закончено");
		} catch (DaoException e)
		{
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e)
		{
			throw new WeldalinException(e);
		} finally
		{
			defaultCursor();
		}
	}

	@Override
	protected JTextField getRegNumberField()
	{
		// Built once from the four registration number parts joined by " - ", and not editable.
		if (regNumberField == null)
		{
			regNumberField = new JTextField();
			regNumberField.setEditable(false);
			regNumberField.setText(getNatureUser().getNumberReg553_1() + " - " + getNatureUser().getNumberReg553_2() + " - " + getNatureUser().getNumberReg553_3() + " - "
					+ getNatureUser().getNumberReg553_4());
		}
		return regNumberField;
	}

	@Override
	protected double defaultPdv(PaymentPollutant poll) throws DaoException
	{
		// Returns 0 without a permission. It takes the annual emission of the first norm row
		// matching source, code and year offset; NormSNP rows must also match the row's user code.
		// A missing or zero limit gives 0.
		if (currentPayment.getPermission() == null)
		{
			return 0.;
		}
		int yearPdv = currentPayment.getPermission().getStartYear();

		List<NormSP> normList = getNorms();
		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		String nuCode = ((PaymentNuSrcPollutant) poll).getNuCode();
		double permPdv = 0.d;

		int y = params.getYear() - yearPdv;
		for (NormSP nsp : normList)
		{
			if (nsp instanceof NormSNP)
			{
				if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && Objects.equals(((NormSNP) nsp).getNuCode(), nuCode) && nsp.getYear() == y)
				{
					permPdv = nsp.getEmissionY();
					break;
				}
			} else
			{
				if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y)
				{
					permPdv = nsp.getEmissionY();
					break;
				}
			}
		}
		if (permPdv == 0.d)
		{
			return 0.;
		}

		// For period 1 or lower the whole annual limit goes to getPeriodSum. For later periods,
		// the PDV already attributed through the previous period is subtracted after rounding, and
		// a negative remainder gives 0.
		if (params.getPeriod() <= 1)
		{
			return getPeriodSum(permPdv);
		} else
		{
			TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod() - 1, params.getNuCode());
			double oldPdv = Utilities.round(getController().getSumPdv(srcNumber, pollCode, currentPayment.getPermission().getId(), taskParams), PollutantAir.EMISSIONS_DECIMAL);
			permPdv -= oldPdv;
			if (permPdv < 0.0d)
			{
				return 0.;
			}
			// Period 4 takes the whole remainder. Otherwise the days from the current period's
			// start to year end go to getPeriodSum. For example, in a 365-day year whose first
			// quarter has 90 days, period 2 passes 275 days.
			if (params.getPeriod() == 4)
			{
				return permPdv;
			} else
			{
				int days = params.getYear() % 4 == 0 ? 366 : 365;
				for (int k = 1; k < params.getPeriod(); k++)
				{
					days -= Utilities.daysOfQuarter(params.getYear(), k);
				}
				return getPeriodSum(permPdv, days);
			}
		}
	}

	@Override
	protected double defaultVsv(PaymentPollutant poll) throws DaoException
	{
		// Returns 0 without a permission. The result is the VSV limit above the PDV limit: VSV 12
		// and PDV 10 give 2 before the period split. A VSV not above PDV gives 0. VSV rows match
		// on source and code only, while NormSNP PDV rows must also match the user code.
		if (currentPayment.getPermission() == null)
		{
			return 0.;
		}
		int yearPdv = currentPayment.getPermission().getStartYear();

		List<NormSP> normList = getNormVsv();
		List<NormSP> normPdvList = getNorms();

		int srcNumber = ((PaymentSrcPollutant) poll).getSourceNumber();
		int pollCode = poll.getCode();
		double permVsv = 0.d;
		double permPdv = 0.d;
		String nuCode = ((PaymentNuSrcPollutant) poll).getNuCode();

		// VSV rows are matched against the permission year offset plus one (params year minus
		// start year plus 1), while the PDV rows, as in defaultPdv, are matched at y - 1; changing
		// either shifts which normative year row is picked.
		int y = params.getYear() - yearPdv + 1;
		for (NormSP nsp : normList)
		{
			if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y)
			{
				permVsv = nsp.getEmissionY();
				break;
			}
		}
		for (NormSP nsp : normPdvList)
		{
			if (nsp instanceof NormSNP)
			{
				if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && Objects.equals(((NormSNP) nsp).getNuCode(), nuCode) && nsp.getYear() == y - 1)
				{
					permPdv = nsp.getEmissionY();
					break;
				}
			} else
			{
				if (nsp.getSourceNumber() == srcNumber && nsp.getCode() == pollCode && nsp.getYear() == y - 1)
				{
					permPdv = nsp.getEmissionY();
					break;
				}
			}
		}
		permVsv -= permPdv;
		if (permVsv <= 0.d)
		{
			return 0.;
		}

		// The split by period follows defaultPdv, using the VSV already attributed in earlier
		// periods.
		if (params.getPeriod() <= 1)
		{
			return getPeriodSum(permVsv);
		} else
		{
			TaskParams taskParams = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod() - 1, params.getNuCode());
			double oldVsv = Utilities.round(getController().getSumVsv(srcNumber, pollCode, currentPayment.getPermission().getId(), taskParams), PollutantAir.EMISSIONS_DECIMAL);
			permVsv -= oldVsv;
			if (permVsv < 0.0d)
			{
				return 0.;
			}
			if (params.getPeriod() == 4)
			{
				return permVsv;
			} else
			{
				int days = params.getYear() % 4 == 0 ? 366 : 365;
				for (int k = 1; k < params.getPeriod(); k++)
				{
					days -= Utilities.daysOfQuarter(params.getYear(), k);
				}
				return getPeriodSum(permVsv, days);
			}
		}
	}

	/**
	 * True only for a source found in the permission source map that is not a flare, so unknown
	 * sources are excluded like flares.
	 */
	protected boolean notFlare(NormSNP nsp)
	{
		EmissionSource item = getSourceMap().get(new NuSourceKey(nsp.getNuCode(), nsp.getSourceNumber()));
		return item != null ? !item.isFlare() : false;
	}

	protected boolean notFlare(String nuCode, int sourceNumber)
	{
		EmissionSource item = getSourceMap().get(new NuSourceKey(nuCode, sourceNumber));
		return item != null ? !item.isFlare() : false;
	}

	protected Map<NuSourceKey, EmissionSource> getSourceMap()
	{
		// Rebuilt when missing or when the current payment's permission changed. For permission
		// version 3, sources that carry a user are keyed by that user; all others are keyed by the
		// payment's user. A locator failure is only printed, leaving the map partly filled until
		// the permission id changes.
		if (sourceMap == null || sourcePermId != getCurrentPayment().getPermId())
		{
			try
			{
				sourceMap = new TreeMap<NuSourceKey, EmissionSource>();
				sourcePermId = getCurrentPayment().getPermId();
				for (EmissionSource item : getController().getPermissionController().getSourceList(getCurrentPayment().getPermId()))
				{
					if (getPermVersion() == 3 && item.getNatureUser() != null)
					{
						sourceMap.put(new NuSourceKey(item.getNatureUser().getId(), item.getNumber()), item);
					} else
					{
						sourceMap.put(new NuSourceKey(getCurrentPayment().getNuCode(), item.getNumber()), item);
					}
				}
			} catch (ServiceLocatorException e)
			{
				e.printStackTrace();
			}
		}
		return sourceMap;
	}

	protected int getPermVersion()
	{
		// Requires the current payment to have a permission.
		return getCurrentPayment().getPermission().getVersion();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The print-without-norm command prints in mode 1; every other command goes to the
		// superclass handler.
		if ("printNoNormPayment".equals(e.getActionCommand()))
		{
			printReport(1);
		} else
		{
			super.actionPerformed(e);
		}
	}

	protected Action getPrintNoNormAction()
	{
		if (printNoNormItem == null)
		{
			printNoNormItem = new PaymentBaseAction("printNoNormPayment", this);
			// Enabled only when the static program kind TaskParams.KIND_PROG equals 1.
			printNoNormItem.setEnabled((TaskParams.KIND_PROG == 1));
		}
		return printNoNormItem;
	}

	@Override
	protected void printReport()
	{
		printReport(0);
	}

	protected String getTemplateName()
	{
		// The wide template is used when the wide-print flag is set.
		if (isWidePrint())
		{
			return TemplatesNameWide;
		} else
		{
			return TemplatesName;
		}
	}

	protected int[] getKPay()
	{
		// Yearly coefficients for the payment's year; printReport passes element 0 as kVsv and
		// element 1 as kOver.
		return KPay.getK(currentPayment.getYear());
	}

	/**
	 * @param mode
	 *            0 - только ЗВ с ненулевым нормативом ПДВ, 1 - все ЗВ
	 */
	protected void printReport(int mode)
	{
		waitCursor();
		try
		{
			// A template missing from the classpath raises LoadReportException, which the catch
			// below shows as an error.
			URL url = getClass().getResource("/weldalin/ecosafe/air/payment/template/" + getTemplateName());
			if (url == null)
				throw new LoadReportException("Не найден шаблон печати - " + getTemplateName());
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			NatureUserControllerBean nuDAO = new NatureUserControllerBean();
			String nuKat = "";
			// The user category is the name of a user attribute between 14 and 17 inclusive, and
			// the last match wins. If reading the attribute tree fails, it stays an empty string.
			try
			{
				NuAttrItem root = nuDAO.getNuAttr();
				for (int i1 : getNatureUser().getAttributes())
				{
					if (i1 >= 14 && i1 <= 17)
					{
						nuKat = root.find(i1).getName();
					}
				}
			} catch (WeldalinException e)
			{
				e.printStackTrace();
			}
			dataSetList.add(new ObjectDataSet("natureuser", getNatureUser()));
			PermissionShort permission = null;
			// The permission is loaded only for a non-zero permission id.
			if (currentPayment.getPermId() != 0)
			{
				permission = getController().getPermissionController().getPermission(currentPayment.getPermId());
				if (permission != null)
				{
					dataSetList.add(new ObjectDataSet("permission", permission));
				}
			}
			Map<NuSourceKey, SourcePolls> esMap = new TreeMap<NuSourceKey, SourcePolls>();
			Map<String, Inventory> nuInvMap = new HashMap<String, Inventory>();
			// One inventory for each selected base user; these describe payment sources that the
			// permission lacks.
			for (String nuCode : getSelectController().getBaseSelectCodeList())
			{
				TaskParams param = new TaskParams(params.getRegionCode(), params.getYear(), params.getPeriod(), nuCode);
				Inventory inv = getController().getInventory(param);
				nuInvMap.put(nuCode, inv);
			}
			List<EmissionSource> permSourceList = null;
			if (permission != null)
			{
				permSourceList = getController().getPermissionController().getSourceList(permission.getId());
				if (permSourceList != null)
				{
					// Permission sources seed the map, keyed by their own user or, if they have
					// none, by the payment's user.
					for (EmissionSource es : permSourceList)
					{
						NuSourceKey key;
						if (es.getNatureUser() == null)
						{
							key = new NuSourceKey(currentPayment.getNuCode(), es.getNumber());
						} else
						{
							key = new NuSourceKey(es.getNatureUser().getId(), es.getNumber());
						}
						esMap.put(key, new SourcePolls(es));
					}
				}
			}
			for (PaymentPollutant poll : currentPayment.getPollutants())
			{
				NuSourceKey key;
				// Rows with an empty user code belong to the payment's own user.
				if ("".equals(((PaymentNuSrcPollutant) poll).getNuCode()))
				{
					key = new NuSourceKey(currentPayment.getNuCode(), ((PaymentSrcPollutant) poll).getSourceNumber());
				} else
				{
					key = new NuSourceKey(((PaymentNuSrcPollutant) poll).getNuCode(), ((PaymentSrcPollutant) poll).getSourceNumber());
				}
				SourcePolls source = esMap.get(key);
				// A source the permission lacks is taken from its user's inventory. An unknown
				// source number gets a placeholder with an empty name and the inventory user's
				// name.
				if (source == null)
				{
					Inventory inv = nuInvMap.get(key.getNuCode());
					EmissionSource es = inv.getSource(key.getSourceNumber());
					if (es == null)
					{
						source = new SourcePolls("", key.getSourceNumber(), inv.getNatureUser().getName());
					} else
					{
						source = new SourcePolls(es);
					}
					esMap.put(key, source);
				}
				// Mode 0 adds only rows with a non-zero normative PDV, mode 1 adds every row.
				// Sources left without rows are dropped below.
				if ((source != null) && (poll.getNormPdv() != 0. || mode == 1))
				{
					source.addPoll(poll);
				}
			}
			
			List<SourcePolls> esList = new ArrayList<SourcePolls>();
			for (SourcePolls source : esMap.values())
			{
				if (source.getPolls().size() != 0)
				{
					esList.add(source);
				}
			}
			dataSetList.add(new IterableDataSet("perm_payment", esList));

			// Besides the default variables, the report receives the category, the payment, the
			// three precision statics and the two KPay coefficients.
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("nu_kat", nuKat);
			vars.put("payment", currentPayment);
			vars.put("pdv_prec", PollutantAir.PDV_EMISSIONS_DECIMAL);
			vars.put("fact_prec", PollutantAir.FACT_EMISSIONS_DECIMAL);
			vars.put("benz_prec", PollutantAir.BENZ_EMISSIONS_DECIMAL);
			int[] kPay = getKPay();
			vars.put("kVsv", kPay[0]);
			vars.put("kOver", kPay[1]);
			Window w = SwingUtilities.getWindowAncestor(this);
			// Inside a dialog the report opens modally over that window; otherwise it opens
			// through the task shell alone.
			if ((w instanceof Dialog))
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
			else
			{
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);
			}
		} catch (ServiceLocatorException e)
		{
			showError(e);
		} catch (LoadReportException e)
		{
			showError(e);
		} catch (DaoException e)
		{
			showError(e);
		} finally
		{
			defaultCursor();
		}
	}

	@Override
	public boolean canClose()
	{
		return super.canClose();
	}

	public boolean isWidePrint()
	{
		return widePrint;
	}

	public void setWidePrint(boolean widePrint)
	{
		this.widePrint = widePrint;
	}

	/**
	 * One radio choice of the PDV precision menu, labelled with its digit count; choosing it calls
	 * setPrecision with that count.
	 */
	class RadioButtonPDVAction extends AbstractAction
	{
		private int digit;

		RadioButtonPDVAction(int decimal)
		{
			super(decimal + " цифр");
			digit = decimal;
		}

		public void actionPerformed(ActionEvent e)
		{
			setPrecision(digit);
		}
	}

	/**
	 * One radio choice of the fact precision menu; choosing it calls setFactPrecision with its
	 * digit count.
	 */
	class RadioButtonFactAction extends AbstractAction
	{
		private int digit;

		RadioButtonFactAction(int decimal)
		{
			super(decimal + " цифр");
			digit = decimal;
		}

		public void actionPerformed(ActionEvent e)
		{
			setFactPrecision(digit);
		}
	}
}
