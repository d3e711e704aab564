/*
 * Shows read-only payment totals for the current task parameters in a Swing panel: an info label,
 * a period combo box and a grid of eight numeric fields. setParams finds the nature user and the
 * regions, then refreshes the label, selects the period and calls loadPayment, which sums the
 * payments into the fields. Choosing another period rebuilds the parameters and runs setParams
 * again. The constructor must run first, since setParams writes to infoLabel and periodBox, which
 * the constructor creates.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SummaryPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Current query parameters; changePeriod replaces them with a copy that differs only in
	 * period.
	 */
	private TaskParams params;
	/**
	 * Null whenever params carries no nature-user code.
	 */
	private NatureUser natureUser;
	private TaskShell taskShell;
	/**
	 * Stays null until initRegions succeeds; getRegionsList then falls back to the shell's list.
	 */
	private RegionsList regionList;
	private JLabel infoLabel;
	private NumField sumPdvField;
	private NumField sumVsvField;
	private NumField sumOverField;
	private NumField sumField;
	private NumField sumPdvLField;
	private NumField sumVsvLField;
	private NumField sumOverLField;
	private NumField sumLField;
	private PaymentController paymentController;
	private JComboBox periodBox;
	
	/**
	 * params may be null here: the info text is then empty and the period box starts at index 0.
	 */
	public SummaryPanel( TaskShell shell, TaskParams params, PaymentController paymentController) {
		this.taskShell = shell;
		this.paymentController = paymentController;
		this.params = params;
		
		setLayout( new BorderLayout());

		add( createInfoPanel(), BorderLayout.NORTH);
		JPanel panel = new JPanel( new BorderLayout());
		panel.add( createPaymentSumPanel(), BorderLayout.CENTER);
		JPanel panel1 = new JPanel( new FlowLayout( FlowLayout.LEFT));
		panel1.add( new JLabel( "Расчетный период"));
		panel1.add( getPeriodBox());
		panel.add( panel1, BorderLayout.NORTH);
		add( panel, BorderLayout.CENTER);
	}

	/**
	 * The nature user and the regions are set before the info text is built, because
	 * createInfoText reads both. Unlike getPeriodBox, the period is not clamped here, so it must
	 * be -1 to 4 or JComboBox.setSelectedIndex throws.
	 */
	public void setParams(TaskParams params) {
		this.params = params;
		
		if( params.getNuCode()!=null)
			this.natureUser = taskShell.getNatureUserController().findNatureUser(params.getNuCode());
		else
			this.natureUser = null;
		initRegions();
		
		infoLabel.setText( "<html>"+ createInfoText() + "</html>");
		periodBox.setSelectedIndex( params.getPeriod());
		// A DAO failure is reported through the shell, and the fields keep their previous totals.
		try{
			loadPayment();
		}catch(DaoException ex){
			taskShell.showError(ex);
		}
	}

	/**
	 * Collects the payments for params and then, when a nature-user code is set, the payments of
	 * each child nature user. Child queries always pass true for child regions. If the child
	 * lookup fails, the error is shown and the totals are built from the payments gathered so far.
	 */
	private void loadPayment() throws DaoException {
		List<Payment> paymentList = paymentController.getPaymentList( params);
		if( params.getNuCode()!=null){
			try{
				List<INatureUser> natureUsers = this.taskShell.getNatureUserController().getAllChildList(params.getRegionCodes(), true, params.getNuCode());
				for( INatureUser nuChild:natureUsers){
					TaskParams p = new TaskParams(params.getRegionCodes(), true, params.getYear(), params.getPeriod(), nuChild.getId());
					List<Payment> paymentList1 = paymentController.getPaymentList( p);
					paymentList.addAll( paymentList1);
				}
			}catch(WeldalinException ex){
				taskShell.showError(ex);
			}
		}
		double pdv = 0.0;
		double vsv = 0.0;
		double over = 0.0;
		double sum = 0.0;
		double pdvL = 0.0;
		double sumL = 0.0;
		// Each payment gets its pollutants loaded and then calcSum is called, before its sum
		// getters are read.
		for( Payment p:paymentList){
			p.setPollutants(paymentController.getPollutants(p.getId()));
			p.calcSum();
			pdv += p.getSumPdv();
			vsv += p.getSumVsv();
			over += p.getSumOverLim();
			sum += p.getSumAllNPriv();
			pdvL += p.getSumPdvPriv();
			sumL += p.getSumAll();
		}
		// The second row reuses vsv and over, so only its PDV and total columns differ: if two
		// payments have VSV sums of 10.0 and 5.5, both VSV fields show 15.5.
		getSumPdvField().setText( pdv);
		getSumVsvField().setText( vsv);
		getSumOverField().setText( over);
		getSumField().setText( sum);
		getSumPdvLField().setText( pdvL);
		getSumVsvLField().setText( vsv);
		getSumOverLField().setText( over);
		getSumLField().setText( sumL);
	}

	/**
	 * Index 0 is the whole year and 1 to 4 are quarters, so a period value maps directly to an
	 * index; a negative period falls back to 0. The listener reacts only when the popup closes, so
	 * the setSelectedIndex calls in setParams and changePeriod do not trigger changePeriod.
	 */
	private JComboBox getPeriodBox() {
		if(periodBox==null){
			periodBox = new JComboBox( new String[]{ "Год", "1 квартал", "2 квартал", "3 квартал", "4 квартал"});
			int period = params==null ? 0 : params.getPeriod();
			if( period<0) 
				period = 0;
			this.periodBox.setSelectedIndex( period);
			periodBox.addPopupMenuListener( new PopupMenuListener() {
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					changePeriod();
				}
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
				public void popupMenuCanceled(PopupMenuEvent e) {}
			});
		}
		return periodBox;
	}

	/**
	 * Picking the same period does nothing. Otherwise the box is first reset to the old period and
	 * setParams then selects the new one: with period 0 and index 2 picked, the box goes back to
	 * 0, the new params carry period 2, and setParams selects 2 and reloads.
	 */
	protected void changePeriod() {
		int selected = periodBox.getSelectedIndex();
		if( selected == params. getPeriod())
			return;
		periodBox.setSelectedIndex( params.getPeriod());
		params = new TaskParams( params.getRegionCodes(), params.isIncludeChildReg(), params.getYear(), selected, params.getNuCode());
		setParams( params);
	}

	/**
	 * If region codes are null, an empty list is used, so getRegionsList does not fall back. If
	 * loading fails, only the stack trace is printed and regionList keeps its previous value.
	 */
	protected void initRegions() {
		if( params.getRegionCodes() != null){
			try {
				regionList = taskShell.getRegionController().createRegionList( params.getRegionCodes(), params.isIncludeChildReg());
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		} else
			this.regionList = new RegionsList();
	}

	public NatureUser getNatureUser() {
		return natureUser;
	}

	public RegionsList getRegionsList() {
		if( regionList==null)
			return this.taskShell.getRegionsList();
		return regionList;
	}
	
	/**
	 * createInfoText never returns null, so infoLabel is always created here, which setParams
	 * relies on.
	 */
	private JPanel createInfoPanel(){
		JPanel panel = new JPanel();
		panel.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED));
		panel.setLayout( new GridBagLayout());
		
		String txt = createInfoText();
		if( txt!=null){
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets( 2, 8, 2, 8);
			constr.weighty = 0.1;
			constr.weightx = 0.1;
			this.infoLabel = new JLabel( "<html>" + txt + "</html>");
			panel.add( infoLabel, constr);
		}
		
		return panel;
	}
	
	/**
	 * The pieces are joined with two spaces. A year of 0 yields the project-data text whatever the
	 * period; a negative year adds no year part; a period of 0 adds no quarter.
	 */
	private String createInfoText(){
		if( this.params==null) 
			return "";
		String text = "";
		if( getNatureUser()!=null)
			text = getNuText();
		if( params.getYear()>=0){
			if( text.length()>0)
				text += "  ";
			if( params.getYear()==0)
				text += "Проектные данные";
			else{
				text += "Данные за ";
				if( params.getPeriod()>0)
					text += params.getPeriod() + " квартал  ";
				text += params.getYear() + " г. ";
			}
		}
		String regs = getRegionsList().getRegionsName( ", ");
		if( regs!=null && regs.length()>0)
				text += "  " + regs;
		return text;
	}
	
	/**
	 * Prefers the short name and uses the full name only when the name is null or empty; for
	 * example, id 17 with an empty name and full name X yields "17  X".
	 */
	private String getNuText() {
		if( getNatureUser()==null) 
			return "";
		String text = getNatureUser().getId();
		String name = getNatureUser().getName();
		if( name!=null && name.length()>0)
			text += "  " + name;
		else if( getNatureUser().getFullName()!=null)
			text += "  " + getNatureUser().getFullName();
		return text;
	}

	/**
	 * These lazy getters give createPaymentSumPanel and loadPayment the same field instances.
	 */
	private NumField getSumPdvField() {
		if(sumPdvField==null){
			sumPdvField = new NumField();
		}
		return sumPdvField;
	}

	private NumField getSumVsvField() {
		if(sumVsvField==null){
			sumVsvField = new NumField();
		}
		return sumVsvField;
	}

	private NumField getSumOverField() {
		if(sumOverField==null){
			sumOverField = new NumField();
		}
		return sumOverField;
	}

	private NumField getSumField() {
		if(sumField==null){
			sumField = new NumField();
		}
		return sumField;
	}

	private NumField getSumPdvLField() {
		if(sumPdvLField==null){
			sumPdvLField = new NumField();
		}
		return sumPdvLField;
	}

	private NumField getSumVsvLField() {
		if(sumVsvLField==null){
			sumVsvLField = new NumField();
		}
		return sumVsvLField;
	}

	private NumField getSumOverLField() {
		if(sumOverLField==null){
			sumOverLField = new NumField();
		}
		return sumOverLField;
	}

	private NumField getSumLField() {
		if(sumLField==null){
			sumLField = new NumField();
		}
		return sumLField;
	}

	/**
	 * Row 0 holds the column headings in columns 1 to 4, row 1 the totals with coefficients, and
	 * row 2 the totals with benefits. The empty label in column 5 takes up spare width, and the
	 * one in row 3 takes up spare height, keeping the grid in the top-left corner.
	 */
	private JPanel createPaymentSumPanel(){
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{ 260, 100, 100, 100, 100};
		JPanel panel = new JPanel( layout);
		
		panel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "Стационарные источники"));
		
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets( 0, 4, 4, 2);
		constr.gridx = 1;
		panel.add( new JLabel( "в пределах ПДВ"), constr);
		constr.gridx++;
		panel.add( new JLabel( "в пределах ВСВ"), constr);
		constr.gridx++;
		panel.add( new JLabel( "сверх лимита"), constr);
		constr.gridx++;
		panel.add( new JLabel( "всего"), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets( 4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 1;
		panel.add( new JLabel( "Плата с учетом коэффициентов, руб."), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets( 0, 2, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 1;
		constr.gridx = 1;
		panel.add( getSumPdvField(), constr);
		constr.gridx++;
		panel.add( getSumVsvField(), constr);
		constr.gridx++;
		panel.add( getSumOverField(), constr);
		constr.gridx++;
		panel.add( getSumField(), constr);
		constr.gridx++;
		constr.weightx = 0.1;
		panel.add( new JLabel(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets( 4, 4, 4, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridy = 2;
		panel.add( new JLabel( "Плата с учетом льгот, руб."), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets( 0, 2, 4, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridy = 2;
		constr.gridx = 1;
		panel.add( getSumPdvLField(), constr);
		constr.gridx++;
		panel.add( getSumVsvLField(), constr);
		constr.gridx++;
		panel.add( getSumOverLField(), constr);
		constr.gridx++;
		panel.add( getSumLField(), constr);
		
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 3;
		constr.gridwidth = 7;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add( new JLabel(), constr);
		
		return panel;
	}
	
	/**
	 * A read-only, right-aligned field. Its double overload passes the value through
	 * Utilities.round with 2 places and shows the result via String.valueOf.
	 */
	private static class NumField extends JTextField{

		private static final long serialVersionUID = 1L;
		
		public NumField(){
			super();
			setEditable( false);
			setHorizontalAlignment( RIGHT);
		}
		
		public void setText( double value){
			super.setText( String.valueOf( Utilities.round(value, 2)));
		}
		
	}
	
}
