/*
 * Extends the form 2-TP payment desktop with a card layout that shows one of three panes for the
 * selected nature user: a union pane, a payment pane for juridical users, or an inventory pane
 * otherwise. initialize looks the user up from the task parameters and calls addChildPane.
 * addChildPane creates each pane lazily under a temporary task-view parameter override and later
 * only passes it the new user and period. The inventory, permission and fuel volume windows open
 * in separate frames and are reused on later calls. Volume updates and inventory changes from
 * those windows are pushed back into the payment pane.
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
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryChangeEvent;
import weldalin.ecosafe.air.inventory.InventoryChangeListener;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.flambeau.FlambeauController;

import and.dbcomp.dao.DaoException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
	 * Рабочий стол расчетов отчетности по форме 2-ТП(воздух) и начисления платы
	 * Два варианта - с вкладкой инвентаризации
	 *                и выбор расчета без нее
 */
public class PaymentPNGDeclPanel extends PaymentPNGR2Panel implements PropertyChangeListener,
																		InventoryChangeListener {

	/**
	 * Источник выбросов, заданный пользователем
	 */
	protected EmissionSource selectEs = null;
	
	
	private NatureUser nu;
	
	/**
	 * Set in initNatureUser; when true, showInv opens an InventoryUnionPanel instead of an
	 * InventoryPanel.
	 */
	private boolean existsChild;
	
	private FlambeauBaseAction viewVolumeAction;
	
	/**
	 * The open fuel volume window, or null; panelHide resets it so the next showVolume builds a
	 * new one.
	 */
	private VolumePanel volumePanel;
	
	private static final long serialVersionUID = 6721249990394223565L;

	/**
	 * @param taskView
	 */
	public PaymentPNGDeclPanel(TaskView taskView) {
		super(taskView);
	}
	
	/**
	 * @param taskView - родительское представление
	 * @param es - если задан, отчет отфильтрован по этому источнику
	 */
	public PaymentPNGDeclPanel(TaskView taskView, EmissionSource es) {
		super(taskView);
		selectEs = es;
		// Panes that already exist here were created before selectEs was assigned, so the source
		// filter is pushed to them afterwards; panes created later get it in addChildPane.
		if (paymentPane != null) {
			((FlambeauDeclPaymentPanel)paymentPane).setFilterES(selectEs);
		}
		if (flamPane != null) {
			((FlambeauDeclInvPanel)flamPane).setFilterES(selectEs);
		}
	}
	@Override
	protected void initialize() {

		setSize(800, 600);
		setLayout(new BorderLayout());

		add(getTopPanel(), BorderLayout.NORTH);
		add(getChildPane(), BorderLayout.CENTER);
		// The union kind box is hidden; initNatureUser makes the production territory check box
		// from getKindBox visible instead.
		getUnionKindBox().setVisible(false);
		initNatureUser();
	}

	//================ расстановка кладок ===============================================
	protected FlambeauPaymentPanel getPaymentPane() {
		if (paymentPane == null) {
        	// Вкладка Платежи
            try {
            	// A DaoException is only printed, and the method then returns null.
            	paymentPane = createFlambeauPaymentPanel();
            } catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return paymentPane;
	}
	
	protected void initNatureUser() {
		// The user is looked up by the code in params, so params must already be set when
		// initialize runs.
		nu = getTaskView().getTaskShell().getNatureUserController().findNatureUser(params.getNuCode());
		try {
			// On a WeldalinException the error is shown, but the fields are still updated and the
			// card container is revalidated and repainted.
			existsChild = getTaskView().getTaskShell().getNatureUserController().isExistsChilds(nu.getId());
			getKindBox().setVisible(true);
			nu.setKind(0);
			addChildPane(nu);
		} catch (WeldalinException e1) {
			showError(e1);
		}
		updateFields();
		childPane.revalidate();
		childPane.repaint();
	}
	
	
	@Override
	protected JPanel getInfoPanel() {
		if (infoPanel == null) {
    		infoPanel = createInfoPanel(22);
		}
		return infoPanel;
	}
	
	@Override
	protected FlambeauPaymentPanel createFlambeauPaymentPanel() throws DaoException {
		// The second element of the constant array fetched under code 1050 is parsed as a
		// threshold year. With threshold T, a task year of T or later yields
		// FlambeauDecl255PaymentPanel and T-1 yields FlambeauDeclPaymentPanel. A non-numeric value
		// throws NumberFormatException.
		String[] constVal = getTaskView().getTaskShell().getConst(1050);
		int cYear = Integer.parseInt(constVal[1]);
		if (getTaskParams().getYear() >= cYear) {
			return new FlambeauDecl255PaymentPanel(getTaskView(), getInitRegionsCode());
		}
		else {
            return new FlambeauDeclPaymentPanel(getTaskView(), getInitRegionsCode());
		}
	}
	

	@Override
	protected JCheckBox getKindBox() {
		if (kindBox == null) {
			kindBox = new JCheckBox("Производственная территория");
			// The "nuKind" command is delivered to this panel's actionPerformed.
			kindBox.setActionCommand("nuKind");
			kindBox.setToolTipText("Расчеты по производственной территории в целом");
			kindBox.addActionListener(this);
			kindBox.addFocusListener(getFocusListener());
		}
		return kindBox;
	}

	private FlambeauUnionPanel createFlambeauUnionPanel() throws DaoException {
		return new FlambeauDeclUnionPanel(getTaskView());
	}
	
    @Override
    protected FlambeauInvPanel getInvPanel(TaskView taskView, FlambeauController controller, Inventory inventory) throws DaoException {
    	return new FlambeauDeclInvPanel(taskView, controller, inventory);
    }
	
    /**
     * Показать окно инвентаризации
     */
    @Override
    protected void showInv() {
    	try {
    		// The inventory window is built once; later calls only make its existing window
    		// visible again.
    		if (invPanel == null) {
    			InventoryController invController = 
    				(InventoryController)ServiceLocatorFactory.getLocator().
    					getService(InventoryController.class.getName());
    			
    			TaskParams tp = getTaskParams();
    			// период 0 передается как 5 (год)
    			TaskParamsExt taskParamsExt = new TaskParamsExt(getInitRegionsCode(), tp.isIncludeChildReg(),
 			   		   tp.getYear(),	   tp.getPeriod() == 0 ? 5 : tp.getPeriod(), tp.getNuCode());					
    			
    			// When the inventory pane has a current emission source, its number is passed to
    			// the inventory window as extra data.
    			if (flamPane != null && flamPane.getCurrentSource() != null) {
    				taskParamsExt.setExtData(new Long(flamPane.getCurrentSource().getNumber()));
    			}
    			
    			// The extended parameters are set on the task view before the inventory panel is
    			// constructed so that the panel reads them.
    			getTaskView().setTaskParams(taskParamsExt);

    			if (existsChild) {
    				invPanel = new InventoryUnionPanel(getTaskView(), invController, null, false);
    			}
    			else {
    				invPanel = new InventoryPanel(getTaskView(), invController, null, false);
    			}
    			invPanel.addTaskPanelListener(this);
    			// Registering as inventory change listener routes changes back through
    			// InventoryChange to the payment pane.
    			invPanel.addInventoryChangeListener(this);
    			JViewFrame frame = new JViewFrame(getTaskView(), invPanel);
    			frame.setVisible(true);
    		}
    		else {
    			Window w = SwingUtilities.getWindowAncestor(invPanel);
    			w.setVisible(true);
    		}
    	}
    	catch(Exception e) {
    		showError(e);
    	}
    }

	
	@Override
	public boolean canClose() {
		boolean b = super.canClose();
		// The volume window is hidden only when the superclass allows closing.
		if (b && volumePanel != null) {
			volumePanel.setVisible(false);
		}
		return b;
	}
    
    @Override
	protected void showPermission() {
		try {
			if (permPanel == null) {
				// The permission list gets the permission of the payment pane's permission payment
				// when both exist, otherwise null.
				permPanel = new PermissionListPanel(getTaskView(), getController().getPermissionController(),
													false, false, isEditable(), paymentPane != null ? 
														(((FlambeauDeclPaymentPanel)paymentPane).getPermissionPayment() != null ? 
															((FlambeauDeclPaymentPanel)paymentPane).getPermissionPayment().getPermission()
															: null)
														: null);
				permPanel.addTaskPanelListener(this);
    			JViewFrame frame = new JViewFrame(getTaskView(), permPanel);
    			frame.setVisible(true);
			}
			else {
    			Window w = SwingUtilities.getWindowAncestor(permPanel);
    			w.setVisible(true);
			}
		}
		catch(Exception e) {
			showError(e);
		}
	}

    @Override
    protected void addChildPane(NatureUser nu) {
    	waitCursor();
    	// Закрыть видимые кладки
    	for (Component c : childPane.getComponents()) {
    		// Visible child panels are given a chance to close before the card switches; a refusal
    		// keeps the card and its edits.
    		if (c instanceof TaskPanel && c.isVisible() && !((TaskPanel)c).canClose()) {
    			defaultCursor();
    			return;
    		}
    	}
    	
		try {
           		JFrame w = getParentWindow();
           		// The new parameters keep region, year and period but carry the selected user's id
           		// as user code. Any pane constructed below reads them, and each creation branch
           		// clears the override in finally.
           		TaskParams params = new TaskParams(getTaskParams().getRegionCode(),
        									   getTaskParams().getYear(), 
        									   getTaskParams().getPeriod(),
        									   nu.getId());
   				getTaskView().setTaskParams(params);
           		
           		// Card choice: a union user shows "union", a juridical one "payment", and any
           		// other user "inventory". A pane that already exists only receives the user and
           		// current period through setParams.
           		if (nu.isUnion()) {
           			if (unionPane == null) {
               			try {
           					unionPane = createFlambeauUnionPanel();
           			        // Registers unionPane for period changes.
           			        this.addPropertyChangeListener("period", unionPane);
               			}
           			finally {
           				getTaskView().setTaskParams(null);
           			}
           				childPane.add(unionPane, "union");
           			}
           			else {
           				unionPane.setParams(nu, getTaskParams().getPeriod());
           			}
           			CardLayout cl = (CardLayout)(childPane.getLayout());
           			cl.show(childPane, "union");
               		if (w != null) {
               			w.setJMenuBar(unionPane.getJMenuBar());
               			w.invalidate();
               			if (w.getJMenuBar() != null) {
               				w.getJMenuBar().revalidate();
               			}
               		}
           		}
           		else if (nu.isJuridical()) {
           			if (paymentPane == null) {
               			try {
           					paymentPane = createFlambeauPaymentPanel();
           					// The three toolbar actions for the inventory, permission and volume
           					// windows, and the period listener, are attached only when the payment
           					// pane is first created.
           					paymentPane.addTools(getViewIstAction());       // Инвентаризация
           					paymentPane.addTools(getViewPermitAction());   // Разрешения
           					paymentPane.addTools(getViewVolumeAction());   // Объем топлива
           					((FlambeauDeclPaymentPanel)paymentPane).addPrintTools();
           					((FlambeauDeclPaymentPanel)paymentPane).setFilterES(selectEs);
           			        this.addPropertyChangeListener("period", paymentPane);
           				}
               			finally {
           					getTaskView().setTaskParams(null);
           				}
               		}
           			else {
           				paymentPane.setParams(nu, getTaskParams().getPeriod());
           			}

           			childPane.add(paymentPane, "payment");
           			CardLayout cl = (CardLayout)(childPane.getLayout());
           			cl.show(childPane, "payment");
               		if (w != null) {
               			w.setJMenuBar(paymentPane.getJMenuBar());
               			w.invalidate();
               			w.getJMenuBar().revalidate();
               		}
           		}
           		else {
               		if (flamPane == null) {
                       	// Вкладка инвентаризации
           				try {
           					// The inventory pane gets the same three shared actions and the source
           					// filter when it is first created.
           					flamPane = getInvPanel(getTaskView(), getController(), null);
           					flamPane.addTools(getViewIstAction());
           					flamPane.addTools(getViewPermitAction());
           					flamPane.addTools(getViewVolumeAction());
           					((FlambeauDeclInvPanel)flamPane).setFilterES(selectEs);
					        this.addPropertyChangeListener("period", flamPane);
           				}
           				finally {
           					getTaskView().setTaskParams(null);
           				}

           				childPane.add(flamPane, "inventory");
               		}
               		else {
               			flamPane.setParams(nu, getTaskParams().getPeriod());
               		}
           			CardLayout cl = (CardLayout)(childPane.getLayout());
           			cl.show(childPane, "inventory");
               		if (w != null) {
               			w.setJMenuBar(flamPane.getJMenuBar());
               			w.invalidate();
               			w.getJMenuBar().revalidate();
               		}
           		}
           		// currentNu changes only after the card switch completes; an exception leaves it
           		// unchanged and is shown to the user.
           		currentNu = nu;
    	}
    	catch(Exception e) {
    		showError(e);
    	}
		finally {
    		// The wait cursor is reset on every path except the early return above, which resets
    		// it itself.
    		defaultCursor();
		}
    }
    
    private Action getViewVolumeAction() {
    	// A single action instance is created lazily and added to both the payment and inventory
    	// toolbars.
    	if (viewVolumeAction == null) {
    		viewVolumeAction = new FlambeauBaseAction("volume") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					PaymentPNGDeclPanel.this.showVolume();
				}
    		};
    	}
    	return viewVolumeAction;
    }
    
    public void showVolume() {
    	try {
    		if (volumePanel == null) {
    			// The volume window lists the payment pane's emission sources; on reopening, the
    			// list is refreshed before the window is shown.
    			volumePanel = new VolumePanel(getTaskView(), paymentPane.getSourceList());
    			volumePanel.addTaskPanelListener(this);
    			
    			// "updateVolume" events come back to propertyChange, which refreshes the payment
    			// pane's fields.
    			volumePanel.addPropertyChangeListener("updateVolume", this);
    			JViewFrame frame = new JViewFrame(getTaskView(), volumePanel);
    			frame.setVisible(true);
    			}
    			else {
    				volumePanel.setEmissionList(paymentPane.getSourceList());
    				Window w = SwingUtilities.getWindowAncestor(volumePanel);
    				w.setVisible(true); // надо показать если спрятали
    		}
    	}
    	catch(Exception e) {
    		showError(e);
    	}
    }
    
    /* (non-Javadoc)
	 * @see weldalin.common.view.TaskPanel#panelHide(weldalin.common.view.TaskPanelEvent)
	 */
	@Override
	public void panelHide(TaskPanelEvent e) {
		// Hiding the volume panel disposes its frame and drops the reference so that showVolume
		// rebuilds it; events from other panels go straight to the superclass.
		if (e.getSource() == volumePanel) {
			volumePanel.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(volumePanel);
			if (w != null) {
				w.dispose();
			}
			volumePanel = null;
		}
		super.panelHide(e);
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("updateVolume".equals(evt.getPropertyName())) {
			if (paymentPane != null) {
				paymentPane.updateFields();
			}
		}
	}
	/* (non-Javadoc)
	 * @see weldalin.ecosafe.air.inventory.InventoryChangeListener#InventoryChange(weldalin.ecosafe.air.inventory.InventoryChangeEvent)
	 */
	@Override
	public void InventoryChange(InventoryChangeEvent e) {
		// Only a FlambeauDeclPaymentPanel is told about changed inventory; the event source is the
		// changed Inventory.
		if (paymentPane instanceof FlambeauDeclPaymentPanel) {
			Inventory changeInv = (Inventory)e.getSource();
			((FlambeauDeclPaymentPanel)paymentPane).updateInventory(changeInv);
		}
	}
}
