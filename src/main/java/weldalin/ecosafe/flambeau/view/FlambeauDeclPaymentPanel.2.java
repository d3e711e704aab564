package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.NuData;
import weldalin.ecosafe.flambeau.dao.FInventoryDeclControllerBean;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;
import and.swing.JSortedTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Payment panel for a nature user's declaration. It loads the NuData payment, lists the available
 * payments as the basis for the calculation and lays out the calculation panels.
 */
public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel  implements
		TaskPanelListener, NatureUserListener {

	private Payment permissionPayment; // выбранный платеж, на основании которого производится расчет
	
	
	protected boolean singleNu; // только один нц в дереве

	private JCheckBoxMenuItem getUseZeroEmissionAction() {
		if (useZeroEmissionAction == null) {
			useZeroEmissionAction = new JCheckBoxMenuItem("Включать в расчет ЗВ с нулевым выбросом");
			useZeroEmissionAction.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Acts only when the checkbox state differs from the payment's flag. A
					// programmatic setSelected that matches the flag therefore never marks the
					// payment dirty or triggers a recalculation.
					if (currentPayment.isUseZeroEmission() != (e.getStateChange() == ItemEvent.SELECTED) ) {
						currentPayment.setUseZeroEmission((e.getStateChange() == ItemEvent.SELECTED));
						currentPayment.setDirty();
						updateFields();
					}
				}
			});
		}
		return useZeroEmissionAction;
	}

	@Override
	protected void loadData() throws DaoException {
		// 1. select controller - не менять, если тек. НЦ не изменился
		if (getSelectController() == null ||
			!getTaskView().getTaskShell().getTaskParams().getNuCode().equals(getSelectController().getBaseNuCode()))
			setSelectController( getDeclController().loadSelectController(params.getYear(),params.getPeriod(),
					params.getNuCode(),getTaskView().getTaskShell().getTaskParams().getRegionCode()) );
		// 2. single
    	try {
			// If the child check fails, the panel treats the user as having no children. Selection
			// then falls back to the root node alone, so the load is not aborted.
			singleNu = !getController().getNatureUserController().isExistsChilds(getNatureUser().getId());
		}catch(WeldalinException|ServiceLocatorException e) {
			e.printStackTrace();
			singleNu = true;
		}
		if (singleNu) {
			getSelectController().unsetSelectedAll();
			// select root node
			getSelectController().setSelected(params.getNuCode(), true);
		}			
		// 3. NuData
		NuData nuData = getDeclController().getNuData(params.getNuCode());
		FlambeauDeclPayment payment = nuData.getPayment();
		// The controller is asked only once per NuData. When isPaymentCheck is set and the payment
		// is still null, no stored payment exists, and an empty one is built below instead of
		// querying again.
		if (payment == null && !nuData.isPaymentCheck()) {
			payment = (FlambeauDeclPayment)getController().getPayment(
					params, getTaskView().getTaskShell().getTaskParams().getRegionCodes());
			nuData.setPayment(payment);
		}
		if (payment == null) {
			// This blank payment is not attached to nuData. It carries the current task parameters
			// and an empty pollutant list, so the calculation panels have something to show.
			payment = new FlambeauDeclPayment();
			payment.setNuCode(params.getNuCode());
			payment.setRegion(params.getRegionCode());
			payment.setYear(params.getYear());
			payment.setPeriod(params.getPeriod());
			payment.setPollutants(new ArrayList<PaymentPollutant>());
		}
		
		getNuRegPanel().repaint();
		
		setCurrentPayment(payment);
		
		// инвентаризация
		if (selectES != null && selectES.getExtData() == null) {
			Inventory inv = nuData.getInventory();
			if (inv != null) {
				EmissionSource src = inv.getSource(selectES.getNumber());
				if (src != null) selectES.setExtData(src.getExtData());
			}
		}
		
		try {
		// список всех налоговых/приказных платежей 867 для текущего НЦ
		paymentList = getDeclController().getPaymentController().getPaymentList(
										getTaskParams(), 8);
		// A sorting failure is shown to the user but does not stop the load. The list keeps its
		// original order, and element 0 becomes the permission payment.
		try {
			getPaymentUtils().sortPayments(paymentList);
		}catch(Exception e) {
			showError(e);
		}	
		for (Payment pay : paymentList) {
			List<PaymentPollutant> pollList = getController().getPaymentController().getPollutants(pay.getId());
			// When an emission source is selected, each payment keeps only the source-detail
			// pollutants of that source's number. Plain pollutants are dropped, so recalc sees
			// only the selected source.
			if (selectES != null) {
				List<PaymentPollutant> filterPollList = new ArrayList<PaymentPollutant>();
				for(PaymentPollutant poll : pollList) {
					if (poll instanceof PaymentSrcPollutantDetails && ((PaymentSrcPollutantDetails)poll).getSourceNumber() == selectES.getNumber())
						filterPollList.add(poll);
				}	
				pay.setPollutants(filterPollList);
			}else{
				pay.setPollutants(pollList);
			}	
        	pay.recalc(getPollNorms());
		}
		}catch(DaoException | ServiceLocatorException e){
			e.printStackTrace();
		}
		getPaymentTable().revalidate();
		// The first payment in sorted order is the default basis for the calculation. An empty
		// list gives null.
		setPermissionPayment( paymentList.size() > 0 ? paymentList.get(0) : null);
	        
    	try {
	    	NatureUser nu = getController().getNatureUserController().findNatureUser(params.getNuCode());
	    	String nuKat = "";
			int katLevel = 10;
	    	NuAttrItem root = getController().getNatureUserController().getNuAttr();
    		for(int attrId : nu.getAttributes()) {
	    		// Attributes 14 to 17 map to levels 1 to 4 (attrId - 13). Among them the lowest id
	    		// wins. For example, attributes {16, 14} give level 1 and the name of attribute
	    		// 14. The initial level of 10 accepts any id in the range.
	    		if (attrId >= 14 && attrId <= 17)
	    			if (katLevel + 13 > attrId) {
	    				katLevel = attrId-13;
	    				nuKat = root.find(attrId).getName();
	    			}
	    	}
			// When no category attribute is present, nuKat stays "" and only the id and name are
			// shown.
			getNuInfoField().setText("  "+nu.getId()+" "+nu.getName()+"  "+(nuKat != null && nuKat.length() > 0 ? nuKat:""));
			getNuRegField().setText("  " + nu.getNumberReg867() + "  ");
			getNuOktmoField().setText("  " + nu.getOktmo() + "  ");
    	}catch(WeldalinException | ServiceLocatorException e) {
    		e.printStackTrace();
    		// The fields are reset to blanks so that data from a previously loaded nature user
    		// does not remain visible.
    		getNuInfoField().setText("  ");	
    		getNuRegField().setText("  ");
			getNuOktmoField().setText("  ");
    	}
	}
	
	protected SelectController getSelectController() {
		return getController().getSelectController();
 	}
 	
 	/**
 	 * The cast assumes the controller is an FInventoryDeclControllerBean. Any other controller
 	 * throws ClassCastException here.
 	 */
 	private void setSelectController(SelectController selectController){
 		((FInventoryDeclControllerBean)getController()).setSelectController(selectController);
 	}	
 		
	
	/**
 	 * Отобразить расчет по текущей строке ПЗВ.5 (z.5+k5)
 	 * @throws DaoException 
 	 */
	@Override
	protected boolean setCurrentPayment(Payment payment) throws DaoException {
		boolean result = super.setCurrentPayment(payment);
		
		// Syncs the radio pair with the payment's KInd flag. Exactly one of the two buttons is
		// selected after each payment switch.
		if (getCurrentPayment().isKIndUse())
			getNormKInd().setSelected(true);
		else
			getFormKInd().setSelected(true);
		getPaymentTable().revalidate();
		getPaymentTable().repaint();

		// refresh
		getPoll5Table().revalidate();
		getPoll5Table().repaint();
		getPollS5Table().revalidate();
		getPollS5Table().repaint();
		
		return result;
	}
	
	private JCheckBoxMenuItem useZeroEmissionAction;

	@Override
	public Payment getPermissionPayment() {
		return permissionPayment;
	}

	/**
	 * Records the basis payment and moves the table selection to its row. A payment that is not in
	 * the list, or null, leaves the row selection unchanged. Always returns true.
	 */
	public boolean setPermissionPayment(Payment permissionPayment) {
		this.permissionPayment = permissionPayment;
		if (paymentList != null && paymentTable != null) {
			int i = paymentList.indexOf(permissionPayment);
			if (i >= 0) {
				paymentTable.changeSelection(i, 0, false, false);
			}
			paymentTable.revalidate();
			paymentTable.repaint();
		}
		((PayTableModel)getPoll5TableModel()).setCurrentPayment(permissionPayment);
		getPoll5Table().revalidate(); 
		getPoll5Table().repaint();
		updateCalcFields();

		// Save is enabled according to the dirty state after the calculation fields have been
		// recomputed.
		getSaveAction().setEnabled(isDirty());

		return true;
	}

	protected List<Payment> paymentList;

	private JSortedTable paymentTable;

	private JPanel integPanel;
	@Override
	protected JPanel createDataPanel() {
		dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(createCalcKfPanel(),BorderLayout.CENTER);
		return dataPanel;
	}

	@Override
	protected JPanel getUnionPanel() {
		if (unionPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			// Two columns, a 270-pixel label and a 100-pixel editor. The integral panel beneath
			// spans both columns.
			layout.columnWidths = new int[]{270,100};
			unionPanel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
						
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			
			unionPanel.add(new JLabel("Расчет интегрального показателя методом: "),constr);
			
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			unionPanel.add(getMethodBox(),constr);

			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 0;
			constr.gridwidth = 2;
			unionPanel.add(getIntegPanel(),constr);
			
			unionPanel.setBorder(BorderFactory.createEtchedBorder());
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(4,4,2,4);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.gridx = 0;
			constr.gridwidth = 2;
			unionPanel.add(getMeasureBox(),constr);
			
			// filler taking up the remaining space
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 1;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 3;
			unionPanel.add(new JLabel(),constr);
		}
		return unionPanel;
	}
	
	@Override
	protected JPanel getExpensesPanel() {
		if (expensesPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			// Four columns arranged as label, field, label, field. The coverage label on the
			// second row spans columns 1 to 3.
			layout.columnWidths = new int[]{200,80,180,80};
			expensesPanel = new JPanel(layout);
			expensesPanel.setBorder(BorderFactory.createEtchedBorder());
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 0;
			expensesPanel.add(new JLabel("Затраты на реализацию проектов"),constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			expensesPanel.add(getChargesField(),constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridx = 2;
			expensesPanel.add(new JLabel("Сумма платы за этот период"),constr);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			expensesPanel.add(getAllPaymentField(),constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			expensesPanel.add(new JLabel("Показатель покрытия затрат"),constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1; constr.gridwidth = 3;
			expensesPanel.add(getPpzLabel(),constr);

			// filler taking up the remaining space
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 2;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			constr.gridwidth = 5;
			expensesPanel.add(new JLabel(),constr);
		}
		return expensesPanel;
	}
	private JPanel expensesPanel;

	
	protected JPanel getIntegPanel() {
		if (integPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{270,60,40};
			integPanel = new JPanel(layout);
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 1;
			integPanel.add(new JLabel("Интегральный показатель сжигания"),constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			integPanel.add(getZIndexField(),constr);
			constr.gridx = 2;
			integPanel.add(new JLabel("%"),constr);
			
			constr = new GridBagConstraints();
			constr.insets = new Insets(2,4,2,4);
			constr.anchor = GridBagConstraints.WEST;
			constr.gridy = 2;
			integPanel.add(new JLabel("Интегральный показатель покрытия затрат"),constr);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridx = 1;
			integPanel.add(getIIndexField(),constr);
			constr.gridx = 2;
			integPanel.add(new JLabel("%"),constr);
		}
		return integPanel;
	}

	@Override
	protected JPanel createCalcKfPanel() {
		// Only the last panel carries weight, so it takes any extra height while the panels above
		// keep their preferred size.
		JPanel calcKfPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		calcKfPanel.add(getUnionPanel(),constr);
		constr.gridy = 2;
		calcKfPanel.add(getExpensesPanel(),constr);
		constr.gridy = 3;
		calcKfPanel.add(getVolumePanel(),constr);
		constr.gridy = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		calcKfPanel.add(getKoefficientPanel(),constr);
		
		return calcKfPanel;
	}
		
}
