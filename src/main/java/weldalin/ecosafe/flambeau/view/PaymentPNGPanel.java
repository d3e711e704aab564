/*
 * Swing task panel that pairs a tree of nature users on the left with a card area on the right.
 * The card shown depends on the selected user: a union panel for a union, a payment panel for a
 * juridical user, and an inventory panel for any other. Tree selection reaches natureUserChange,
 * which calls addChildPane to build each card the first time, reuse it after that, and give the
 * card's menu bar to the enclosing frame. A period combo sends each change as a PERIOD property
 * change to the cards before storing the new period in params, and two check boxes rewrite the
 * current user's kind and rebuild the card. Inventory, permission and analysis windows open on
 * demand and are dropped once they report being hidden; dirty state and save are combined over
 * every panel created so far.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentPNGPanel extends TaskPanel implements ActionListener, TaskPanelListener, weldalin.ecosafe.flambeau.SelectPayController {

    /**
     * Serves both as the period combo's action command and as the property name that the cards
     * register for in addChildPane.
     */
    protected final static String PERIOD = "period";
	private final static String NU_UNION = "nuUnion";
	protected final static String NU_KIND = "nuKind";
	
	/**
	 * Card names in childPane's CardLayout; each card type is added under one of these names and
	 * shown by it.
	 */
	protected final static String UNION_PANEL = "union";
	protected final static String PAYMENT_PANEL = "payment";
    protected final static String INVENTORY_PANEL = "inventory";
	
    private static final long serialVersionUID = 1L;

	/**
	 * Key under which the task shell keeps the divider position between sessions.
	 */
	private static final String PAYMENTPNG_PANEL_DIVIDER = "PaymentPNGPanel.divider"; //$NON-NLS-1$
	private final static Logger logger = LoggerFactory.getLogger(PaymentPNGPanel.class); 	
    
	private JSplitPane splitPane;
	protected JPanel childPane;
	private NuTreePane nuPane;
	protected FlambeauInvPanel flamPane;
	/**
	 * Last divider position worth keeping; starts from the stored property or 300, and
	 * saveProperties updates it only while the divider is not collapsed.
	 */
	private int dividerLocation; 
	/**
	 * Selection flags by user code, loaded from the controller for the task's year and period;
	 * setSelected writes changes back through the controller.
	 */
	private Map<String, Boolean> selectedMap;

	private JComboBox periodBox;
	private JPanel topPanel;
	protected JPanel infoPanel;
	private JPanel paramsPanel;
	protected FlambeauPaymentPanel paymentPane; 

	protected JCheckBox kindBox;
	private JCheckBox unionKindBox;
	
	/**
	 * User whose card was last shown; addChildPane sets it only after the card switch finishes
	 * without an exception.
	 */
	protected NatureUser currentNu;

	protected FlambeauUnionPanel unionPane;

	private String[] initRegions;

	private FlambeauBaseAction viewIstAction;

	protected InventoryPanel invPanel;
    private FlambeauBaseAction viewPermitAction;
	protected PermissionListPanel permPanel;

    private FlambeauBaseAction viewAnalizAction;

    private FlambeauAnaliz analizPanel; 

    /**
     * When the view supplies params, their region codes are kept in initRegions and params is
     * replaced by one with an empty region code and the same year, period and user code. The
     * selection map is loaded and the starting user marked before initialize builds the tree, so
     * the flags exist once the tree is handed this panel.
     */
    public PaymentPNGPanel(TaskView taskView) {
        super(taskView);

        if(params != null) {
			this.initRegions = params.getRegionCodes();	
			this.params = new TaskParams("", params.getYear(), params.getPeriod(), params.getNuCode());
		}

        try {
			selectedMap = getController().getSelectedList(getTaskParams().getYear(), getTaskParams().getPeriod());
			// With a freshly loaded map, the controller is written only if this code had no flag
			// or had false.
			setSelected(params.getNuCode(), true);
			getController().setSingleNu(true);
		} catch (DaoException e) {
			showError(e);
		}
        
        initialize();
	}

	protected void initialize() {
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getTopPanel(), BorderLayout.NORTH);
		this.add(getSplitPane(), BorderLayout.CENTER);

		// Asks the tree to announce its current selection to its listeners, which include this
		// panel (see getNuPane), so the first card is built during construction.
		getNuPane().fireSelectionChange();
	}

	@Override
	public JMenuBar getJMenuBar() {
		// Only the card that CardLayout shows is visible, so this returns the current card's menu
		// bar, or null while childPane has no visible TaskPanel.
		int ncomponents = this.childPane.getComponentCount();
		for (int i = 0; i < ncomponents; i++) {
			Component comp = this.childPane.getComponent(i);
			if(comp.isVisible() && comp instanceof TaskPanel) {
				return ((TaskPanel)comp).getJMenuBar();
			}
		}
		return null;
	}
	
	protected JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getInfoPanel(), BorderLayout.CENTER);
			topPanel.add(getParamsPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	public String[] getInitRegionsCode() {
		return initRegions;
	}

	protected JPanel getInfoPanel() {
		if (this.infoPanel == null) {
			this.infoPanel = createInfoPanel(6);
		}
		return this.infoPanel;
	}

	private JPanel getParamsPanel() {
		if (paramsPanel == null) {
			paramsPanel = createParamsPanel();
		}
		return paramsPanel;
	}

	protected JPanel createParamsPanel() {
		JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The period, registration number and OKTMO controls are added only for a positive year;
		// otherwise the strip stays empty.
		if(getTaskParams().getYear() > 0) {
			paramsPanel.add(new JLabel("  Расчетный период")); //$NON-NLS-1$
			paramsPanel.add(getPeriodBox());
			paramsPanel.add(new JLabel("     Регистрационный №: ")); //$NON-NLS-1$
			paramsPanel.add(getRegNumberField());
			paramsPanel.add(new JLabel("     ОКТМО: ")); //$NON-NLS-1$
			paramsPanel.add(getOktmoField());
		}

		return paramsPanel;
	}

	private JTextField oktmoField;
	private JTextField getOktmoField() {
		if (oktmoField == null) {
			oktmoField = new JTextField();
			oktmoField.setEditable(false);
			oktmoField.setText("  " + getNatureUser().getOktmo() + "  "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return oktmoField;
	}

	private JTextField regNumberField;
	protected JTextField getRegNumberField() {
		if(regNumberField == null) {
			regNumberField = new JTextField();
			regNumberField.setEditable(false);
			regNumberField.setText("  " + getNatureUser().getNumberReg867() + "  "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return regNumberField;
	}

	protected JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setDividerSize(4);
			splitPane.setLeftComponent(getNuPane());
			
			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.add(createNuParamsPanel(), BorderLayout.NORTH);
			rightPanel.add(getChildPane(), BorderLayout.CENTER);
			splitPane.setRightComponent(rightPanel);
			// Falls back to 300 both when no property is stored and when a stored 0 is read, so
			// the tree never starts fully collapsed.
			dividerLocation = this.getTaskView().getTaskShell().getProperty(PAYMENTPNG_PANEL_DIVIDER, 300);
			if(dividerLocation == 0) dividerLocation = 300;
			splitPane.setDividerLocation(dividerLocation);
			
		}
		return splitPane;
	}

	/**
	 * Holds the same childPane as the split pane's right side; a Swing component has only one
	 * parent, so building this moves childPane out of the split pane.
	 */
	protected JPanel getNoSplitPane() {
		if(noSplitPane == null) {
			noSplitPane = new JPanel(new BorderLayout());
			noSplitPane.add(createNuParamsPanel(), BorderLayout.NORTH);
			noSplitPane.add(getChildPane(), BorderLayout.CENTER);
		}
		return noSplitPane;
	}

	/**
	 * Three grid rows: the two check boxes and an empty label whose weights take up the spare
	 * space, pinning the boxes to the top left.
	 */
	private JPanel createNuParamsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 0;
		panel.add(getKindBox(), constr);

		constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		panel.add(getUnionKindBox(), constr);
		
		constr = new GridBagConstraints();
        constr.insets = new Insets(4, 4, 2, 4);
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 2;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        panel.add(new JLabel(), constr);

		return panel;
	}
	
	protected JCheckBox getKindBox() {
		if(kindBox == null) {
			// Ticked means juridical; actionPerformed turns the tick into kind 0 and the untick
			// into kind 2.
			kindBox = new JCheckBox("Юридическое лицо");
			kindBox.setActionCommand(NU_KIND);
			kindBox.setToolTipText("Признак, что предприятие является отдельным юридичеким лицом");
			kindBox.addActionListener(this);
			kindBox.addFocusListener(getFocusListener());
		}
		return kindBox;
	}

	protected JCheckBox getUnionKindBox() {
		if(unionKindBox == null) {
			unionKindBox = new JCheckBox("Является основным обществом");
			unionKindBox.setActionCommand(NU_UNION);
			unionKindBox.setToolTipText("Признак, что предприятие является головным (основным обществом)");
			unionKindBox.addActionListener(this);
			unionKindBox.addFocusListener(getFocusListener());
		}
		return unionKindBox;
	}
	
	/**
	 * Item positions are the period numbers: 0 is the year, 1 to 4 are quarters, 5 is the summed
	 * year, 6 is the plan; the initial index comes from getPeriodIndex.
	 */
	protected JComboBox getPeriodBox() {
		if (periodBox == null) {
			periodBox = new JComboBox();
			periodBox.setToolTipText("Выбор периода"); //$NON-NLS-1$
			periodBox.addItem("Год"); //$NON-NLS-1$
			periodBox.addItem("1 квартал"); //$NON-NLS-1$
			periodBox.addItem("2 квартал"); //$NON-NLS-1$
			periodBox.addItem("3 квартал"); //$NON-NLS-1$
			periodBox.addItem("4 квартал"); //$NON-NLS-1$
			periodBox.addItem("Год суммарно"); //$NON-NLS-1$
			periodBox.addItem("Прогноз (план)"); //$NON-NLS-1$
			periodBox.setSelectedIndex(getPeriodIndex(getTaskParams().getPeriod()));
			periodBox.setActionCommand(PERIOD);
			periodBox.addActionListener(this);
		}
		return periodBox;
	}

	/**
	 * Any period of zero or below, -1 included, selects index 0; a positive period is its own
	 * index, so period 3 selects "3 квартал".
	 */
	protected int getPeriodIndex(int period) {
		if(period == -1) {
			int planIndex = 6;
		}
		return period <= 0 ? 0 : period;
	}

	/**
	 * Inverse of getPeriodIndex for the combo: index 6 yields 0, the same period as index 0, and
	 * every other index is returned as is.
	 */
	protected int getPeriod(int index) {
		return index == 6 ? 0 : index;
	}

	@Override
    public void saveProperties() {
		super.saveProperties();
		if(this.splitPane != null) {
			if(getSplitPane().getDividerLocation() > 10) {
				dividerLocation = getSplitPane().getDividerLocation();
			}
			this.getTaskView().getTaskShell().setProperty(PAYMENTPNG_PANEL_DIVIDER, dividerLocation);
		}
	}

	/**
	 * Card container filled lazily by addChildPane, one card per panel type.
	 */
	protected JPanel getChildPane() {
		if (childPane == null) {
			childPane = new JPanel();
			childPane.setLayout(new CardLayout());
		}
		return childPane;
	}

	protected NuTreePane getNuPane() {
		if (nuPane == null) {
			// The tree receives the shell, the task's user and this panel, and notifies this panel
			// of selection changes through natureUserChange.
			nuPane = new NuTreePane(getTaskView().getTaskShell(), getNatureUser(), this);
			nuPane.addNatureUserListener(this);
		}
		return nuPane;
	}

	@Override
    public void natureUserChange(NatureUserEvent e) {
		if(e.getNewNu() != null) {
			NatureUser nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(e.getNewNu().getId());
			try {
				boolean existsChild = getTaskView().getTaskShell().getNatureUserController().isExistsChilds(nu.getId());
				if (existsChild) {
					getKindBox().setVisible(true);
					getUnionKindBox().setVisible(true);
				} else {
					getKindBox().setVisible(true);
					getUnionKindBox().setVisible(false);
				}
				addChildPane(nu);
					
			} catch (WeldalinException e1) {
				showError(e1);
			}
		} else {
			removeFlamPane();
		}
		updateFields();
		childPane.revalidate();
		childPane.repaint();
	}

	private void removeFlamPane() {
		if(flamPane != null) {
			flamPane.setVisible(false);
		}
	}

	/**
	 * Switches the right side to the card for the user's kind, under a wait cursor that the
	 * finally block always restores.
	 */
	protected void addChildPane(NatureUser nu) {
		waitCursor();

		// Gives every visible card its canClose check before the card is switched; a refusal
		// keeps the card and its edits.
		for (Component c : childPane.getComponents()) {
			if(c instanceof TaskPanel && c.isVisible() && !((TaskPanel)c).canClose()) {
				defaultCursor();
				return;
			}
		}
		
		// Any exception while building or switching a card is reported, and currentNu keeps the
		// previous user.
		try {
			String panelId;
			JFrame w = getParentWindow();
			if(nu.isUnion()) {
				if(unionPane == null) {
					// Each card is constructed while the task view carries params naming this
					// user; the finally block resets them to null so later panels never pick them
					// up.
					TaskParams params = new TaskParams("", getTaskParams().getYear(), getTaskParams().getPeriod(), nu.getId());
					getTaskView().setTaskParams(params);
					try {
						unionPane = createFlambeauUnionPanel();
						addPropertyChangeListener(PERIOD, unionPane);
					} finally {
						getTaskView().setTaskParams(null);
					}
					// Added only on creation; later visits pass the new user and current period to
					// the existing card through setParams.
					childPane.add(unionPane, panelId = UNION_PANEL);
				} else {
					unionPane.setParams(nu, getTaskParams().getPeriod());
					panelId = UNION_PANEL;
				}
				CardLayout cl = (CardLayout)(childPane.getLayout());
				cl.show(childPane, panelId);
				// The frame is null while this panel is not yet in a window, as during
				// construction, so the menu bar is handed over only once it is displayed.
				if(w != null) {
					w.setJMenuBar(unionPane.getJMenuBar());
					w.invalidate();
					if((w.getJMenuBar()) != null) {
						((w.getJMenuBar())).revalidate();
					}
				}
			} else if(nu.isJuridical()) {
				if(paymentPane == null) {
					TaskParams params = new TaskParams("", getTaskParams().getYear(), getTaskParams().getPeriod(), nu.getId());
					getTaskView().setTaskParams(params);
					try {
						paymentPane = createFlambeauPaymentPanel();
						paymentPane.addTools(getViewIstAction());
						paymentPane.addTools(getViewPermitAction());
						addPropertyChangeListener(PERIOD, paymentPane);
					} finally {
						getTaskView().setTaskParams(null);
					}
				} else {
					paymentPane.setParams(nu, getTaskParams().getPeriod());
				}
				// Runs on each visit; Swing first removes a component from its current parent, so
				// the payment card is never present twice.
				childPane.add(paymentPane, panelId = PAYMENT_PANEL);
				CardLayout cl = (CardLayout)(childPane.getLayout());
				cl.show(childPane, panelId);
				if(w != null) {
					w.setJMenuBar(paymentPane.getJMenuBar());
					w.invalidate();
					w.getJMenuBar().revalidate();
				}
			} else {
				if(flamPane == null) {
					// Unlike the union and payment cards, the inventory card's params keep the
					// task's region code.
					TaskParams params = new TaskParams(getTaskParams().getRegionCode(), getTaskParams().getYear(), getTaskParams().getPeriod(), nu.getId());
					getTaskView().setTaskParams(params);
					try {
						// Built through the overridable getInvPanel with no inventory; the two
						// tool actions are shared with the payment card.
						flamPane = getInvPanel(getTaskView(), getController(), null);
						flamPane.addTools(getViewIstAction());
						flamPane.addTools(getViewPermitAction());
						addPropertyChangeListener(PERIOD, flamPane);
					} finally {
						getTaskView().setTaskParams(null);
					}
					childPane.add(flamPane, panelId = INVENTORY_PANEL);
				} else {
					flamPane.setParams(nu, getTaskParams().getPeriod());
					panelId = INVENTORY_PANEL;
				}
				CardLayout cl = (CardLayout)(childPane.getLayout());
				cl.show(childPane, panelId);
				if(w != null) {
					w.setJMenuBar(flamPane.getJMenuBar());
					w.invalidate();
					w.getJMenuBar().revalidate();
				}
			}
			currentNu = nu;
			} catch (Exception e) {
				showError(e);
		} finally {
			defaultCursor();
		}
	}

	/**
	 * Factory hooks that a subclass can override to supply its own card types.
	 */
	protected FlambeauInvPanel getInvPanel(TaskView taskView, FlambeauController controller, Inventory inventory) throws DaoException {
		return new FlambeauInvPanel(taskView, controller, inventory);
	}

	private FlambeauUnionPanel createFlambeauUnionPanel() throws DaoException {
		return new FlambeauUnionPanel(this.getTaskView());
	}
	
	protected FlambeauPaymentPanel createFlambeauPaymentPanel() throws DaoException {
		return new FlambeauPaymentPanel(this.getTaskView());
	}
	
	protected JFrame getParentWindow() {
		return (JFrame)SwingUtilities.getWindowAncestor(this);
	}
	
	protected FlambeauController getController() {
		return (FlambeauController)(getTaskView().getController());
	}

	/**
	 * An unknown code counts as not selected.
	 */
	public boolean isSelected(String nuCode) {
		Boolean b = selectedMap.get(nuCode);
		return b != null ? b.booleanValue() : false;
	}
	
	/**
	 * The map always takes the new value; the controller is called only when the value is new or
	 * changed, and a DAO failure is shown while the map keeps the new value.
	 */
	public void setSelected(String nuCode, boolean value) {
		Boolean b = selectedMap.get(nuCode);
		selectedMap.put(nuCode, value);
		if(b == null || b.booleanValue() != value) {
			try {
				getController().setSelected(nuCode, params.getYear(), params.getPeriod(), value);
			} catch (DaoException e) {
				showError(e);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The change is sent to the cards before params is replaced, so getTaskParams still
		// reports the old period while they handle it. A runtime exception from a listener is only
		// logged at debug level and leaves params unchanged; analysis is refreshed only after the
		// new period is stored.
		if(PERIOD.equals(e.getActionCommand())) {
	        int p = getPeriod(periodBox.getSelectedIndex());
	        if(p != getTaskParams().getPeriod()) {
	            int old = getTaskParams().getPeriod();
				try{
					firePropertyChange(PERIOD, old, p);
					this.params = new TaskParams(getTaskParams().getRegionCode(), getTaskParams().getYear(), p, getTaskParams().getNuCode());
					
					if(analizPanel != null) {
						analizPanel.updateData();
					}
				} catch(RuntimeException ex) {
					logger.debug(ex.getMessage());
				}
	        }
		} else if(NU_KIND.equals(e.getActionCommand())) {
            // Acts only when the tick disagrees with the user's kind. The kind is restored if the
            // update fails, and the card is rebuilt either way so it matches the kind that was
            // kept.
            if(currentNu != null && (currentNu.isJuridical() != kindBox.isSelected())) {
                int old = currentNu.getKind();
				currentNu.setKind(kindBox.isSelected() ? 0 : 2);
                try {
					getController().getNatureUserController().updateINu(currentNu);
				} catch (Exception ex) {
                	currentNu.setKind(old);
					showError(ex);
				}
                addChildPane(currentNu);
            }
        } else if(NU_UNION.equals(e.getActionCommand())) {
            if(currentNu != null && (currentNu.isUnion() != unionKindBox.isSelected())) {
                int old = currentNu.getKind();
                // Ticking the union box sets kind 4; unticking falls back to the kind box, for
                // example a union with the kind box ticked becomes 0 and gets the payment card.
                currentNu.setKind(unionKindBox.isSelected() ? 4 : (kindBox.isSelected() ? 0 : 2));
                try {
					getController().getNatureUserController().updateINu(currentNu);
				} catch (Exception ex) {
                	currentNu.setKind(old);
					showError(ex);
				}
                addChildPane(currentNu);
            }
        } else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The kind box is disabled only for a union while the union box is visible; with no current
	 * user both boxes are hidden.
	 */
	protected void updateFields() {
		if(currentNu != null) {
			getKindBox().setSelected(currentNu.isJuridical());
			getKindBox().setEnabled(!currentNu.isUnion() || !getUnionKindBox().isVisible());
			getUnionKindBox().setSelected(currentNu.isUnion());
			
		} else {
			getKindBox().setVisible(false);
			getUnionKindBox().setVisible(false);
		}
	}

	/**
	 * Created once and shared: addChildPane adds it to both the payment and the inventory card.
	 */
	public Action getViewIstAction() {
		if(viewIstAction == null) {
			viewIstAction = new FlambeauBaseAction("view_ist") {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
					showInv();
				}
				
			};
		}
		return viewIstAction;
	}

	/**
	 * The first call builds the inventory panel in its own frame from an extended copy of the
	 * current params, adding the inventory card's current source number when one exists. Later
	 * calls only show that frame again, until panelHide drops the panel and the next call builds a
	 * new one.
	 */
	protected void showInv() {
		try {
			if(invPanel == null) {
				InventoryController invController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
				TaskParams tp = getTaskParams();
				TaskParamsExt taskParamsExt = new TaskParamsExt(tp.getRegionCodes(), tp.isIncludeChildReg(), tp.getYear(), tp.getPeriod(), tp.getNuCode());
				if(flamPane != null && flamPane.getCurrentSource() != null) {
					taskParamsExt.setExtData(new Long(flamPane.getCurrentSource().getNumber()));
				}
				getTaskView().setTaskParams(taskParamsExt);
				invPanel = new InventoryPanel(getTaskView(), invController, null, true);
				invPanel.addTaskPanelListener(this);
				JViewFrame frame =	new JViewFrame(getTaskView(), invPanel);
				frame.setVisible(true);
			} else {	
				Window w = SwingUtilities.getWindowAncestor(invPanel);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}

	public Action getViewPermitAction() {
		if(viewPermitAction == null) {
			viewPermitAction = new FlambeauBaseAction("permission") {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
					showPermission();
				}
				
			};
		}
		return viewPermitAction;
	}

	protected void showPermission() {
		try {
			if(permPanel == null) {
				// The permission list is editable only when this panel is.
				permPanel = new PermissionListPanel(getTaskView(), getController().getPermissionController(), false, false, isEditable());
				permPanel.addTaskPanelListener(this);
				JViewFrame frame =	new JViewFrame(getTaskView(), permPanel);
				frame.setVisible(true);
			} else {	
				Window w = SwingUtilities.getWindowAncestor(permPanel);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}
	
	private JPanel noSplitPane;

	public Action getViewAnalizAction() {
		if(viewAnalizAction == null) {
			viewAnalizAction = new FlambeauBaseAction("view_analiz") {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
					showAnalizFlambeau();
				}
				
			};
		}
		return viewAnalizAction;
	}

	/**
	 * Needs a current user. For a union an open analysis window is only hidden; for any other user
	 * it is built once on the payment card and params, then shown again on later calls.
	 */
	private void showAnalizFlambeau() {
		try {
			if(currentNu.isUnion()) {
				// for a union the analysis window is only hidden
				if(analizPanel != null) {
					Window w = SwingUtilities.getWindowAncestor(analizPanel);
					w.setVisible(false);
				}
			} else {
				if(analizPanel == null) {
					analizPanel = new FlambeauAnaliz(this.getTaskView(), this.paymentPane, this.params);
					analizPanel.addTaskPanelListener(this);
					JViewFrame frame =	new JViewFrame(getTaskView(), analizPanel);
					frame.setVisible(true);					
				} else {	
					Window w = SwingUtilities.getWindowAncestor(analizPanel);
					w.setVisible(true);
				}
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}

	@Override
	public void panelHide(TaskPanelEvent e) {
		if(e.getSource() == invPanel) {
			invPanel.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(invPanel);
			if(w != null) w.dispose();
			invPanel = null;
		}
		if(e.getSource() == permPanel) {
			permPanel.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(permPanel);
			if(w != null) w.dispose();
			permPanel = null;
		}
		if(e.getSource() == analizPanel) {
			analizPanel.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(analizPanel);
			if(w != null) w.dispose();
			analizPanel = null;
		}
	}

	@Override
	public boolean canClose() {
		boolean b = super.canClose();
		if(b && invPanel != null) {
			invPanel.setVisible(false);
		}
		if(b && permPanel != null) {
			permPanel.setVisible(false);
		}
		return b;
	}

	@Override
	public void panelShow(TaskPanelEvent e) {
		if(e.getSource() == analizPanel) {
			analizPanel.updateData();
		}
	}

	@Override
	public boolean isDirty() {
		return (unionPane != null && unionPane.isDirty()) 	
			|| (flamPane != null && flamPane.isDirty())
			|| (invPanel != null && invPanel.isDirty())
			|| (permPanel != null && permPanel.isDirty())
			|| (paymentPane != null && paymentPane.isDirty())
			;
	}

	@Override
	public boolean save() {
		boolean b = true;
		if(unionPane != null) { 
			b = b && unionPane.save();
		}		
		if(flamPane != null) {
			b = b && flamPane.save();
		}
		if(invPanel != null) {
			b = b && invPanel.save();
		}
		if(permPanel != null) {
			b = b && permPanel.save();
		}
		if(paymentPane != null) {
			b = b && paymentPane.save();
		}
		return b;
	}

}
