/*
 * Payment panel whose print menu offers two sections: section 1 is printed here from the
 * payment_r1.jdbr template with the current payment's pollutants, and section 2 goes to the
 * inherited printReport. getTemplate names payment_r2.jdbr, and the norm document always opens
 * p274.htm.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.TaskView;
import weldalin.jdbreport.JDBReport;

import and.dbcomp.dao.DaoException;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class FlambeauPaymentR2Panel extends FlambeauPaymentPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JMenuItem printItem2;
	private JMenuItem printItem1;
	private JMenu printMenu;

	public FlambeauPaymentR2Panel(TaskView taskView) throws DaoException {
		super(taskView);		
	}
	
	protected void showNormDoc() {
		getTaskView().getTaskShell().showHelp("air/airnormdoc", "p274.htm");
	}
	
	@Override
	protected String getTemplate() {		
		return "payment_r2.jdbr";
	}
	
	@Override
	protected JMenu getPrintMenu() {
		// The menu and both items are built lazily and reused, so repeated calls never add
		// duplicate items.
		if(printMenu == null) {
			printMenu = new JMenu("Печать");
			printMenu.add(getPrintItem1());
			printMenu.add(getPrintItem2());
		}
		return printMenu;
	}

	protected JMenuItem getPrintItem1() {
		if(printItem1 == null) {
			printItem1 = new JMenuItem("Расчет платы раздел 1");
			printItem1.setActionCommand("printPayment1");
			printItem1.addActionListener(this);
		}
		return printItem1;
	}
	
	protected JMenuItem getPrintItem2() {
		if(printItem2 == null) {
			printItem2 = new JMenuItem("Расчет платы раздел 2");
			printItem2.setActionCommand("printPayment2");
			printItem2.addActionListener(this);
		}
		return printItem2;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each command maps to one section; any other command goes to the superclass.
		if("printPayment1".equals(e.getActionCommand())) {
			printReport1();
		}
		else if("printPayment2".equals(e.getActionCommand())) {
            printReport();
        }
		else
			super.actionPerformed(e);
	}
	
	private void printReport1() {
		waitCursor();
		try {
			// The template is read from the classpath; if it is missing, a LoadReportException is
			// thrown, then caught below and shown to the user.
			URL url = getClass().getResource("/weldalin/ecosafe/flambeau/templates/payment_r1.jdbr");	    
		    if(url == null) 
		    	throw new LoadReportException("Не найден шаблон печати - payment_r1.jdbr");
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			// The report gets one dataset named "polls" over the current payment's pollutants, and
			// its default variables are extended with the user and the payment.
			dataSetList.add(new IterableDataSet("polls", currentPayment.getPollutants()));
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, getNatureUser(), getRegionsList());
			vars.put("natureuser", getNatureUser());
	        vars.put("payment", currentPayment);
	        Window w = SwingUtilities.getWindowAncestor(this);
	        // Inside a dialog the report opens modally over that window, otherwise it opens as a
	        // normal report.
	        if(w instanceof Dialog)
	        	JDBReport.showModalReport(getTaskView().getTaskShell(), w, url, dataSetList, vars, true);
	        else
	        	JDBReport.showReport(getTaskView().getTaskShell(), url, dataSetList, vars, true);    
		}
		catch(Exception e) {
			showError(e);
		}
		finally {
			defaultCursor();
		}
	}

}
