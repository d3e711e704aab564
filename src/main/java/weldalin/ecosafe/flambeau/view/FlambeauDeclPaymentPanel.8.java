package weldalin.ecosafe.flambeau.view;

import weldalin.common.WeldalinException;
import weldalin.common.EI;
import weldalin.common.EI_KL;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.payment.KPay;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutant;
import weldalin.ecosafe.air.payment.SourcePolls;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.flambeau.FlamSourcePolls;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.FlambeauDeclPaymentPollutant;
import weldalin.ecosafe.flambeau.FlambeauPaymentPollutant;
import weldalin.ecosafe.flambeau.NuData;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.jdbreport.JDBReport;
import weldalin.natureuser.request.NatureUserControllerBean;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel implements TaskPanelListener, NatureUserListener{

	/**
	 * Rows come straight from the outer panel's payment list, so the model never holds a copy of
	 * its own.
	 */
	protected class PaymentTableModel extends AbstractSortedModel<Payment>
	{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_PERMTYPE = 0;
		private static final int COLUMN_PERMNUM = 1;
		private static final int COLUMN_PERMDATE = 2;
		private static final int COLUMN_STARTDATE = 3;
		private static final int COLUMN_ENDDATE = 4;
		private static final int COLUMN_PROC = 5;

		private static final int COLUMNS_COUNT = 6;
		
		private final String[] COLUMN_NAMES =
		{
			"Тип документа",
		    "№ документа",
		    "Дата выдачи",
		    "Действует с",
		    "Действует до",
		    "% распределения"
		};
		
		public int getColumnCount()
		{
			return COLUMNS_COUNT;
		}

		@Override
		public List<Payment> getList()
		{
			return FlambeauDeclPaymentPanel.this.getPaymentList();
		}
		
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Payment payment = getList().get(rowIndex);
			
			switch (columnIndex)
			{
				case COLUMN_PERMTYPE:
				{
					// A permission id of zero marks a payment made without a permit document; type
					// is then blank and the number column shows a fixed text.
					if(payment.getPermId() != 0) {
						return payment.getPermission().getPermissionDocType().getShortName();
					}
					return "";
				}
				case COLUMN_PERMNUM:
				{
					if(payment.getPermId() == 0) {
						return "Без разрешительного документа";
					}
					return payment.getPermNumber();
				}
				case COLUMN_PERMDATE:
				{
					return payment.getPermDate();
				}
				case COLUMN_STARTDATE:
				{
					// Validity dates come from the permission when one is loaded, otherwise from
					// the payment itself.
					if(payment.getPermission() != null)
						return payment.getPermission().getStartDate();
					else
						return payment.getStartDate();
				}
				case COLUMN_ENDDATE:
				{
					if(payment.getPermission() != null)
						return payment.getPermission().getEndDate();
					else
						return payment.getEndDate();
				}
				case COLUMN_PROC:
				{
					return payment.getProc();
				}
			}
			
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case COLUMN_PERMTYPE:
				case COLUMN_PERMNUM:
			         return String.class;
				case COLUMN_PROC:
				   return Double.class;
				default:
					return Date.class;
			}
		}
		
		
		public String getColumnName(int column)
		{
			return COLUMN_NAMES[column];
			
		}

		@Override
		public void setValueAt(Object aValue,int rowIndex,int columnIndex)
		{
			Payment payment = getList().get(rowIndex);
			switch (columnIndex)
			{
				case COLUMN_PROC :
					// Clearing the cell sets the share to 5.0 rather than zero; the row is marked
					// dirty even if another column were passed.
					payment.setProc(aValue != null ? ((Double)aValue).doubleValue() : 5.0d);
					break;
			}
			payment.setDirty();
		}
		
		
		public boolean isCellEditable(int rowIndex,int columnIndex)
		{
			if (columnIndex == COLUMN_PROC)
				return true;
			else
				return false;
		}

			
	}

	private boolean dirty;
	
	private int precision;
	private int factPrecision;

	private boolean widePrint;
	
	@Override
	protected String getTemplate(){
		if(isWidePrint())
			return "payment_PNG_decl_wide.jdbr";
		return "payment_PNG_decl.jdbr";
	}
	
	@Override
	protected void printReport(){
		// Mode 0 leaves out pollutants whose NormPdv is zero; only mode 1 would keep them, and
		// this class never passes 1.
		printReport(0);
	}
	
	protected int[] getKPay(){
		return KPay.getK(currentPayment.getYear());
	}

	private void printReport(int mode){
		waitCursor();
		try{
			// The template is looked up on the classpath under the flambeau templates folder; a
			// missing file is reported as a LoadReportException and shown through the same error
			// path as DAO failures.
			URL url = getClass().getResource("/weldalin/ecosafe/flambeau/templates/"+getTemplate());
			if( url == null )
				throw new LoadReportException("Не найден шаблон печати - "+getTemplate());
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			NatureUserControllerBean nuDAO  = new NatureUserControllerBean();
			String nuKat = "";
			
			// A failed category lookup only prints the trace, and the report still builds with an
			// empty category.
			try {
				NuAttrItem root = nuDAO.getNuAttr();
				
				// attribute codes 14..17 denote the nature user category
				for(int attribute : getNatureUser().getAttributes()) {
					// When several category attributes are present the last one found wins.
					if((attribute>=14) &&(attribute<=17)) {
						nuKat = root.find(attribute).getName();
					}
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			
			dataSetList.add( new ObjectDataSet("natureuser",getNatureUser()) );
			// TreeMap keeps sources ordered by number, so the report lists them in ascending
			// source order; the null check keeps the first inventory source when numbers repeat.
			Map<Integer, SourcePolls> esMap = new TreeMap<Integer, SourcePolls>();
			Inventory inv = getController().getInventory(params);
			for(EmissionSource es : inv.getSources()) {
				if(esMap.get(Integer.valueOf(es.getNumber())) == null) {
					SourcePolls source = new SourcePolls(es);
					esMap.put(Integer.valueOf(es.getNumber()), source);
				}
			}
			if(getPermissionPayment() != null) {
				if (getPermissionPayment().getPermId() != 0){
					PermissionShort permission = getPermissionPayment().getPermission();
					if (permission != null)
						dataSetList.add( new ObjectDataSet("permission",permission) );
				}
				for(PaymentPollutant poll : getPermissionPayment().getPollutants()) {
					SourcePolls source = esMap.get(Integer.valueOf(((PaymentSrcPollutant)poll).getSourceNumber()));
					// A pollutant is printed only when its source number matches an inventory
					// source and either NormPdv is non-zero or mode is 1; pollutants pointing at
					// an unknown source are dropped silently.
					if(source != null && (poll.getNormPdv() != 0 || mode == 1)) {
						source.addPoll(poll);
					}
				}
				List<SourcePolls> esList = new ArrayList<SourcePolls>();
				for(SourcePolls source : esMap.values()) {
					// Sources left with no pollutants are skipped so the report has no empty
					// source blocks.
					if(source.getPolls().size() != 0) {
						esList.add(source);
					}
				}
				dataSetList.add( new IterableDataSet("perm_payment", esList) );
			}
			// The flambeau map is built separately from the permission map because each holds its
			// own pollutant type and feeds a different report dataset.
			Map<Integer, FlamSourcePolls> esfMap = new TreeMap<Integer, FlamSourcePolls>();
			for(EmissionSource es : inv.getSources()) {
					if(esfMap.get(Integer.valueOf(es.getNumber())) == null) {
						FlamSourcePolls source = new FlamSourcePolls(es);
						esfMap.put(Integer.valueOf(es.getNumber()), source);
					}
				}
			for(PaymentPollutant poll : getCurrentPayment().getPollutants()) {
				FlamSourcePolls source = esfMap.get(Integer.valueOf(((FlambeauDeclPaymentPollutant)poll).getSource()));
				if(source != null && (poll.getNormPdv() != 0 || mode == 1)) {
					source.addPoll((FlambeauPaymentPollutant)poll);
				}
			}
			List<FlamSourcePolls> esfList = new ArrayList<FlamSourcePolls>();
			for(FlamSourcePolls source : esfMap.values()) {
				if(source.getPolls().size() != 0) {
					esfList.add(source);
				}
			}
			dataSetList.add( new IterableDataSet("flam_payment", esfList) );
			Map<Object, Object> vars = JDBReport.getDefaultVars(params,getNatureUser(), getRegionsList());
			vars.put("nu_kat", nuKat);
			vars.put("pdv_prec", precision);
			vars.put("fact_prec", factPrecision);
			vars.put("benz_prec", PollutantAir.BENZ_EMISSIONS_DECIMAL); 
			vars.put("yield", currentPayment.getYield());
			vars.put("burn", currentPayment.getBurn());
			// Guards against division by zero; with used volume 30 and full yield 120 the variable
			// becomes 30 / 120 * 100 = 25.0, otherwise an empty string.
			if(currentPayment.getFullYield() == 0)
				vars.put("used", "");
			else
				vars.put("used", currentPayment.getUsedVolume() / currentPayment.getFullYield() * 100.0d); 
			// EI slots 2 to 5 are yield, burn, losses and used volume; an unknown unit code falls
			// back to unit 224 so the name lookup never hits a null.
			EI ei = EI_KL.getEI(currentPayment.getEI(2));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("yieldEI", ei.getName());
			ei = EI_KL.getEI(currentPayment.getEI(3));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("burnEI", ei.getName());
			ei = EI_KL.getEI(currentPayment.getEI(4));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("lossesEI", ei.getName());
			ei = EI_KL.getEI(currentPayment.getEI(5));
			if(ei == null)
				ei = EI_KL.getEI(224);
			vars.put("usedVolumeEI", ei.getName());
			vars.put("payment", currentPayment);
			// Index 0 of the coefficient pair goes to kVsv and index 1 to kOver; the array must
			// hold at least two entries for the payment year.
			int[] kPay = getKPay();
			vars.put("kVsv", kPay[0]);
			vars.put("kOver", kPay[1]);

			Window w = SwingUtilities.getWindowAncestor(this); 

			// Inside a dialog the report is shown modal to that window; a plain modeless report
			// would otherwise appear behind the modal dialog.
			if(w instanceof Dialog)
				JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars,true);
   			else
				JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars,true);
			
		}catch( LoadReportException | DaoException exp ){
			// The error is reported both through the task shell and the panel itself.
			getTaskView().getTaskShell().showError(exp);
			showError(exp);
		}finally{
			// Always restores the cursor, including after an exception.
			defaultCursor();
		}
	}

	public void panelHide(TaskPanelEvent e)
	{
		// The event source is assumed to be a PermissionListPanel; the listener is removed before
		// the hosting window is disposed so no further events arrive.
		PermissionListPanel panel = (PermissionListPanel)e.getSource();
		panel.removeTaskPanelListener(this);

		Window w = SwingUtilities.getWindowAncestor(panel);
		if( w != null )
			w.dispose();
	}

	protected void updateFields()
	{
		if( currentPayment != null )
		{
			updateVolumePanel();

			getAddAction().setEnabled(isEditable());
			getSelectAction().setEnabled(isEditable());
			getRecalcAction().setEnabled( isEditable() );
			getFormPaymentAction().setEnabled( isEditable() );
			getPrintItem().setEnabled(true);
			// Deleting is possible only for a payment already stored, that is one with a non-zero
			// id.
			getDelPaymentAction().setEnabled( isEditable() && currentPayment.getId() != 0 );

			// Index 1 of the method box means calculation by union; the integral panel and the
			// expenses panel are shown in turn for the two methods.
			getMethodBox().setSelectedIndex(currentPayment.isByUnion()?1:0);
			getIntegPanel().setVisible(currentPayment.isByUnion());
			getExpensesPanel().setVisible(!currentPayment.isByUnion());
			getZIndexField().setValue(currentPayment.getZindex());
			getIIndexField().setValue(currentPayment.getIindex());
			getLimitZField().setValue(currentPayment.getLimitZ());
			getMeasureBox().setSelected(currentPayment.isMeasure());
			getChargesField().setText(""+currentPayment.getCharges());
			getUsedVolumeField().setValueEI(currentPayment.getEI(5),currentPayment.getUsedVolume());
			getLossesField().setValueEI(currentPayment.getEI(4),currentPayment.getLosses());
			getUnionYieldField().setValueEI(currentPayment.getEI(2),currentPayment.getFullYield());
			getUnionBurnField().setValueEI(currentPayment.getEI(3),currentPayment.getFullBurn());
			getYieldEIField().setEI(currentPayment.getEI(0));
			getBurnEIField().setEI(currentPayment.getEI(1));
			getAllPaymentField().setText(""+currentPayment.getAllPayment());
			// The field may not exist yet, so the value is set only when it was created.
			if (kfField != null) kfField.setText(String.valueOf(currentPayment.getFactor().getFes()));
			getCountLabel().setText("Всего веществ: "+currentPayment.getPollutants().size());
			// The casts assume the current payment is always a FlambeauDeclPayment on this panel.
			getUseZeroEmissionAction().setState( ((FlambeauDeclPayment)currentPayment).isUseZeroEmission() );
			getK1Field().setText(currentPayment.getK1());
			getKNmmCheckBox().setSelected(((FlambeauDeclPayment)getCurrentPayment()).isKNmmUse());
			getKNmmField().setText(((FlambeauDeclPayment)getCurrentPayment()).getKNmm());
			updateCalcFields();
		}
		else
		{
			getAddAction().setEnabled(false);
			getSelectAction().setEnabled(false);
			getRecalcAction().setEnabled( false );
			getFormPaymentAction().setEnabled( false );
			getPrintItem().setEnabled(false);
			getSaveAction().setEnabled(false);
			getDelPaymentAction().setEnabled(false);
			
			if(unionPanel != null)
				unionPanel.setVisible(false);

			getZIndexField().setText("");
			getIIndexField().setText("");
			getLimitZField().setText("");
			getUsedVolumeField().setText("");
			getLossesField().setText("");
			getYieldEIField().setText("");
			getBurnEIField().setText("");
			getUnionYieldField().setText("");
			getUnionBurnField().setText("");
			getMeasureBox().setSelected(false);
			getK1Field().setText("");
			getKNmmField().setText("");
			getSumField().setText("");
			getPaySumField().setText("");
			getKfField().setText("");
			getKNmmCheckBox().setSelected(false);
			getCountLabel().setText("Всего веществ: 0");
		}
	}
	
	public void panelShow(TaskPanelEvent e)
	{
		
	}

	public void setDirty(){
		dirty = true;
	}

	public void resetDirty(){
		dirty = false;
	}

	protected JMenuItem createNormDocItem(){

		JMenuItem helpItem = new JMenuItem();
		helpItem.setText("Нормативная документация");
		
		helpItem.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e){
				getTaskView().getTaskShell().showHelp("air/airnormdoc","Prikaz/Pr3.19.htm");
			}
		});
		return helpItem;
	}

	
	public boolean isWidePrint() {
		return widePrint;
	}

	public void setWidePrint(boolean widePrint) {
		this.widePrint = widePrint;
	}

	
	class RadioButtonPDVAction extends AbstractAction
	{

   		private int digit;
   		
   		RadioButtonPDVAction(int i)
   		{
   			super(i +" цифр");
   			this.digit = i;
   		}

   		@Override
   		public void actionPerformed(ActionEvent e)
   		{
   			setPrecision(digit);
   		}
	}

	class RadioButtonFactAction extends AbstractAction
	{

   		private int digit;
   		
   		RadioButtonFactAction(int i)
   		{
   			super(i +" цифр");
   			this.digit = i;
   		}

   		@Override
   		public void actionPerformed(ActionEvent e)
   		{
   			setFactPrecision(digit);
   		}
	}
	
	@Override
	protected void formPayment() throws WeldalinException {
	    super.formPayment();
        getPoll5Panel().revalidate();
        getPoll5Panel().repaint();
	}

	public void updateInventory(Inventory changeInv) {
		NuData nuData = getDeclController().getNuData(changeInv.getNuCode());
		Inventory inv = nuData.getInventory();

		// The cached inventory is reloaded only when the changed one is for the same year; a load
		// failure leaves the old inventory in place.
		if (inv.getYear() == changeInv.getYear()) {
			try {
				inv = getDeclController().getInventory(changeInv.getYear(), changeInv.getPeriod(), 
						changeInv.getNuCode(), "", true);
				nuData.setInventory(inv);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}				
}
