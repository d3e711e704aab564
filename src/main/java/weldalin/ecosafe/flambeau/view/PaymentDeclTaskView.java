/*
 * Task view for the payment declaration: it creates its panel, keeps its own task parameters that
 * override the shell's, and builds one XML block of a report on request. getMPXML looks up the
 * nature user and loads the current payment. It also loads the permission payments with their
 * pollutants through the declaration controller, then passes them to an XML builder chosen by
 * version. A builder error, a missing payment, an unknown block or a caught exception all give an
 * empty string.
 */
package weldalin.ecosafe.flambeau.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.reportXML.AbstractFlamXML;
import weldalin.ecosafe.flambeau.reportXML.NalogFlamXML;
import weldalin.ecosafe.flambeau.reportXML.RPNFlamXML;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import reportXML.ReportXMLException;

public class PaymentDeclTaskView extends AbstractTaskView {

	private TaskParams taskParams;

	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/flambeau/resources/flambeau.gif"));
	}

	@Override
	protected Object createPanel() {
		PaymentPNGDeclPanel panel = new PaymentPNGDeclPanel(this);
		// Clearing the override makes getTaskParams fall back to the shell's parameters until
		// setTaskParams is called again.
		taskParams = null;
		return panel;
	}

	@Override
	public TaskParams getTaskParams() {
		return this.taskParams == null ? super.getTaskParams() : this.taskParams;
	}

	@Override
	public void setTaskParams(TaskParams params) {
		this.taskParams = params;
		// A negative period is replaced by a new parameter set with period 0 and the same year and
		// user code; a period of 0 or above is kept as given.
		if(params != null && params.getPeriod() < 0) {
			this.taskParams = new TaskParams("", params.getYear(), 0, params.getNuCode() );
		}
	}

    /**
     * Reads BLOCK, VERSION, SUFFICS and EMISS_OBJECT from the map. BLOCK must be present: INFO is
     * matched ignoring case, while CALC and EMISS must match exactly. Any other value falls
     * through and returns the empty xml.
     */
    public String getMPXML(Map<String,String> param){

		TaskParams newParams = getTaskParams();

        String block = param.get("BLOCK");
		String xml = "";
        String vers = param.get("VERSION");

        AbstractFlamXML xmlf;

   		// VERSION "0" selects RPNFlamXML; any other value, null included, selects NalogFlamXML.
   		if("0".equals(vers)) {
            xmlf = new RPNFlamXML();
        } else {
            xmlf = new NalogFlamXML();
		}
		xmlf.setSuffics(param.get("SUFFICS"));
   		try {
			// Uses getTaskParams, so the shell's parameters apply until setTaskParams has been
			// called.
			NatureUser nu = getTaskShell().getNatureUserController().findNatureUser( newParams.getNuCode() );


			FlambeauDeclController flamController = (FlambeauDeclController)getController();
			// One copy of the current parameters, with an empty first argument, is used for both
			// the payment lookup and the permission list lookup.
			TaskParams flamParams = new TaskParams("", newParams.getYear(), newParams.getPeriod(), newParams.getNuCode());
			FlambeauPayment payment = (FlambeauPayment)flamController.getPayment(flamParams);
			List<Payment> paymentList = flamController.getPaymentController().getPaymentList(flamParams, 8);  // - Список разрешений

			if(payment != null){
				// Pollutants are attached to each permission payment before any builder reads the
				// list.
				for(Payment item: paymentList) item.setPollutants(( (FlambeauDeclController)getController()).getPaymentController().getPollutants( item.getId() ) );

				if(block.equalsIgnoreCase("INFO")){
					xml = xmlf.getInfoXML(nu, paymentList, payment, (FlambeauDeclController)getController());
    				// If the builder's error list is not empty, it is shown in a dialog and an
    				// empty string is returned instead of the partly built xml.
    				if (xmlf.error.size() == 0)
						return xml;
					JOptionPane.showMessageDialog(null, xmlf.error);
					return "";
				}
				if(block.equals("CALC")){
					xml = xmlf.getPermPollXML(nu, paymentList, payment, (FlambeauDeclController)getController());
					if (xmlf.error.size() == 0)
        	    		return xml;
					JOptionPane.showMessageDialog(null, xmlf.error);
					return "";
				}
				if(block.equals("EMISS")){
					// The flag is true only when EMISS_OBJECT equals "true" in any letter case; a
					// missing key gives false.
					xml = xmlf.getEmissObjXML(nu, paymentList, payment, (FlambeauDeclController)getController(),"true".equalsIgnoreCase( param.get("EMISS_OBJECT") ));
					if (xmlf.error.size() == 0)
						return xml;
					JOptionPane.showMessageDialog(null, xmlf.error);
					return "";
				}
			}else return "";

		} catch (DaoException | ReportXMLException | ServiceLocatorException  e) {
   			// The message goes to the shell and xml is still empty, because no builder call
   			// finished its assignment before the exception.
   			e.printStackTrace();
			getTaskShell().showError(e.getMessage());
   		}
		return xml;
	}

}
