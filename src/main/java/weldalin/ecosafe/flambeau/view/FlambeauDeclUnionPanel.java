package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.flambeau.NuSumData;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Flambeau tabs "Declaration summary" panel
 *
 */
public class FlambeauDeclUnionPanel extends FlambeauUnionPanel {

	private static final long serialVersionUID = 1L;
	private NumField yieldField;
	private NumField burnField;
	private JLabel zformulLabel;
	private NumField chargesField;
	private JLabel  ppzLabel;
	private NumField paymentField;
	
    private JToolBar toolBar;
    private Action recalcAction;
    
    /**
     * Burn-to-yield percentage over measured entries only, rounded to 2 decimals; stays 0 when
     * their yield total is not positive.
     */
    private double zIndex;
    /**
     * Charges-to-payment ratio rounded to 2 decimals; stays 0 when the payment total is not
     * positive.
     */
    private double iIndex;
	
	public FlambeauDeclUnionPanel(TaskView taskView) throws DaoException {
		super(taskView);
	}
	
	@Override
    protected JToolBar getToolBar() {
        // Built once, so whether the recalc action is added depends on the controller and
        // editability at the first call only.
        if( toolBar == null ) {
            toolBar = new ToolBar();
            ((ToolBar)toolBar).setTextVisible(true);
            toolBar.setFloatable(false);
            if( getController()!=null && isEditable() ) {
                toolBar.add(getRecalcAction());
            }
        }
        return toolBar;
    }
    
    private Action getRecalcAction() {
        if( recalcAction == null ) {
            // The "calc_union" key is the same command string that actionPerformed matches to run
            // calcUnion.
            recalcAction = new FlambeauBaseAction( "calc_union", this );
        }
        return recalcAction;
    }
    
	@Override
	protected void loadData() throws DaoException {
		try {
			// Assigned to the inherited field so other code working on the panel sees the same
			// list.
			sumDataList = getSumDataList();
			double allYield = 0;
			double allBurn = 0;
			double allCharges = 0;
			double allPayment = 0;
			double allYieldA = 0;
			double allBurnA = 0;
			for( NuSumData data : sumDataList ) {
				// Only measured entries feed the A totals behind Z, while every entry feeds the
				// displayed totals.
				if( data.isMeasure() ) {
					allYieldA += data.getYieldA();
					allBurnA += data.getBurnA();
				}
			    allYield += data.getYield();
			    allBurn += data.getBurn();
			    allCharges += data.getCharges();
			    allPayment += data.getPayment();
			}
			getYieldField().setText(allYield);
			getBurnField().setText(allBurn);
			getChargesField().setText(allCharges);
			getPaymentField().setText(allPayment);
			
			zIndex = 0;
			// Guards against dividing by zero. Example: burnA 150 and yieldA 1000 give
			// 150/1000*100 = 15.0.
			if( allYieldA > 0 ) {
	            zIndex = Utilities.round(allBurnA/allYieldA*100.0, 2);
			}
			// The label shows the raw unrounded sums next to the rounded index.
			String formul = "Z = S / V * 100% = "+allBurnA+" / "+allYieldA+" * 100%  = "+zIndex+"%";
			getZformulLabel().setText(formul);
			
            iIndex = 0;
            // Example: charges 500 and payment 200 give 500/200 = 2.5.
            if( allPayment > 0 ) {
                iIndex = Utilities.round(allCharges/allPayment, 2);
            }
            String ppz = "I = C / P = "+allCharges+"/"+allPayment+" = "+iIndex;
            getPpzLabel().setText(ppz); 
		}
        catch( Exception e ) {
            // Errors are shown rather than thrown. If the failure is inside the loop, the fields
            // and both indices keep their earlier values.
            showError(e);
        }
	}
	
	protected JPanel createCalcKfPanel() {
	  	// Both inner layouts share these widths so their four columns line up vertically.
	  	final int[] columnWidths = { 250, 80, 180, 80 };
	    JPanel calcKfPanel = new JPanel(new GridBagLayout());
	        
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = columnWidths;
        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createEtchedBorder());
        
        GridBagConstraints constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;        
        constr.gridy = 0;
        panel.add(new JLabel("Затраты на реализацию проектов"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        panel.add(getChargesField(), constr);
        
        // A fresh constraints object clears the fill and gridx left by the previous field.
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;        
        constr.gridy = 0;
        constr.gridx = 2;
        panel.add(new JLabel("Сумма платы за этот период"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 3;
        panel.add(getPaymentField(), constr);
        
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.NORTHWEST;        
        constr.gridy = 1;
        panel.add(new JLabel("Показатель покрытия затрат"), constr);
        
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        // The formula label spans columns 1 to 3 so a long formula string is not cut to one
        // column.
        constr.gridwidth = 3;
        panel.add(getPpzLabel(), constr);
        
        // An empty label with weights takes the spare space so the rows stay packed at the top
        // left.
        constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 2;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        constr.gridwidth = 5;
        panel.add(new JLabel(), constr);
        
        layout = new GridBagLayout();
        layout.columnWidths = columnWidths;
        JPanel panel4 = new JPanel(layout);
        panel4.setBorder(BorderFactory.createEtchedBorder());
        
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;        
        constr.gridy = 0;
        panel4.add(new JLabel("Общий объем добытого ПНГ"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        panel4.add(getYieldField(), constr);
        
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.WEST;        
        constr.gridy = 0;
        constr.gridx = 2;
        panel4.add(new JLabel("Общий объем сожженного ПНГ"), constr);
        
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 3;
        panel4.add(getBurnField(), constr);
        
        constr = new GridBagConstraints();
        constr.insets = new Insets(2, 4, 2, 4);
        constr.anchor = GridBagConstraints.NORTHWEST;        
        constr.gridy = 1;
        panel4.add(new JLabel("Интегральный показатель сжигания ПНГ"), constr);
                
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        constr.gridwidth = 3;
        panel4.add(getZformulLabel(), constr);
        
        constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.gridy = 3;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        constr.gridwidth = 5;
        panel4.add(new JLabel(), constr);   
                
        
        constr = new GridBagConstraints();
        constr.anchor = GridBagConstraints.NORTHWEST;
        constr.fill = GridBagConstraints.HORIZONTAL;
        // The outer grid stacks the two inner panels, and only the lower one gets weights, so it
        // absorbs extra space.
        calcKfPanel.add(panel, constr);
        constr.gridy = 1;
        constr.weightx = 0.1;
        constr.weighty = 0.1;
        calcKfPanel.add(panel4, constr);        
        
	    
	    return calcKfPanel;
	}

    
    /**
     * Each field is created once on first use and shares the inherited focus listener.
     */
    private NumField getYieldField() {
        if( yieldField==null ) {
        	yieldField = new NumField();
        	yieldField.setToolTipText("Объем ПНГ, добытого по всем дочерним юридическим лицам на всех участках недр, тыс.м3");
        	yieldField.addFocusListener(getFocusListener());
        }
        return yieldField;
    }

    private NumField getBurnField() {
        if( burnField==null ) {
        	burnField = new NumField();
        	burnField.setToolTipText("Объем ПНГ, сожженного по всем дочерним юридическим лицам на всех участках недр, тыс.м3");
        	burnField.addFocusListener(getFocusListener());
        }
        return burnField;
    }

    private NumField getChargesField() {
        if( chargesField==null ) {
        	chargesField = new NumField();
        	chargesField.setToolTipText("Общие затраты на реализацию проектов по полезному использованию ПНГ, руб.");
            chargesField.addFocusListener(getFocusListener());
        }
        return chargesField;
    }
    

    private NumField getPaymentField() {
        if( paymentField==null ) {
        	paymentField = new NumField();
        	paymentField.setToolTipText("Сумма размера платы, рассчитанной за период, в течение которого понесены данные затраты, руб.");
        	paymentField.addFocusListener(getFocusListener());
        }
        return paymentField;
    }
    
    private JLabel getZformulLabel() {
        if( zformulLabel==null ) {
        	zformulLabel = new JLabel();
        	zformulLabel.setFont(zformulLabel.getFont().deriveFont(Font.BOLD));
        }
        return zformulLabel;
    }
    
    private JLabel getPpzLabel() {
        if( ppzLabel==null ) {
            ppzLabel = new JLabel();
            ppzLabel.setFont(ppzLabel.getFont().deriveFont(Font.BOLD));
        }
        return ppzLabel;
    }
    
    /**
     * After a yes answer, loads the norm map for the year and calls the controller once per entry
     * code with the current zIndex and iIndex.
     */
    private void calcUnion() {
        int answ = JOptionPane.showConfirmDialog(this,
               "Рассчитать плату за сжигание ПНГ по всем входящим юридическим лицам?",
                "Расчет платы", JOptionPane.YES_NO_OPTION);
        if( answ==JOptionPane.YES_OPTION ) {
            try {
                Map<NormPollKey, PaymentNormPollutant> pollNorms = 
                    getController().getNormativMap(params.getYear());
                for( NuSumData data : getSumDataList() ) {
                    getController().calcUnion(
                        params.getYear(), params.getPeriod(), data.getCode(), 
                        zIndex, iIndex, pollNorms);
                }
            }
            catch( DaoException e ) {
                // A DaoException stops the loop, so entries before the failing one are already
                // calculated and later ones are not.
                showError(e);
            }           
        }
    }

    /**
     * Handles only the recalc command here and passes every other command to the parent panel.
     */
    public void actionPerformed( ActionEvent e ) {
        if( "calc_union".equals(e.getActionCommand()) ) {
            calcUnion();
        }
        else {
            super.actionPerformed(e);
        }
    }
}
