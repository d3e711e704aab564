/*
 * Payment-calculation task view for the shell: it supplies the task icon, picks which panel to
 * build from the current task parameters, and produces or selects XML for payment data. Parameters
 * passed in through setTaskParams override the inherited ones only until the next panel is
 * created, because createPanel clears them in a finally block. Callers such as RegsPaymentPanel
 * therefore set them right before building a panel. getMPXML loads payments and their pollutants
 * through the task's PaymentController and hands them to one of two XML writers.
 */
package weldalin.ecosafe.air.payment.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.reportXML.AbstractPaymentXML;
import weldalin.ecosafe.air.payment.reportXML.NalogPaymentXML;
import weldalin.ecosafe.air.payment.reportXML.RPNPaymentXML;

import and.dbcomp.dao.DaoException;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import reportXML.ReportXMLException;

/**
 * Задача расчета платы.
 * 
 */
public class PaymentTaskView extends AbstractTaskView {
	/** Параметры задачи, заданные через setTaskParams. */
	private TaskParams taskParams;

	public PaymentTaskView() {
	}

	@Override
	protected Icon createIcon() {
		return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/payment/resources/payment.png"));
	}

	@Override
	protected Object createPanel() {
		try {
			// Заданные параметры используются только при создании панели, после чего сбрасываются.
			try {
				// A region code shorter than four characters, or no nature user code, gives the
				// summary panel. Otherwise the parameter year is compared with the year in element
				// 1 of shell constant 1050: an equal or later year gets the 255 declaration panel,
				// and an earlier one gets the older declaration panel.
				if (getTaskParams().getRegionCode().length() < 4 || getTaskParams().getNuCode() == null) {
					return new PaymentSumTaskPanel(this);
				} else {
					String[] constVal = getTaskShell().getConst(1050);
					// parseInt throws on a non-numeric value; the outer catch reports it and no
					// panel is returned.
					int year = Integer.parseInt(constVal[1]);
					if (getTaskParams().getYear() >= year) {
						return new PaymentDecl255TaskPanel(this);
					} else {
						return new PaymentDeclTaskPanel(this);
					}
				}
			} finally {
				// Runs whichever branch returned, so the next getTaskParams call falls back to the
				// inherited parameters.
				taskParams = null;
			}
		} catch (Exception e) {
			getTaskShell().showError(e);
			return null;
		}
	}

	@Override
	public boolean isAllowed() throws WeldalinException {
		// Задача доступна, только если в оболочке задан природопользователь.
		if (getTaskShell().getNatureUser() != null)
			return true;
		return false;
	}

	@Override
	public TaskParams getTaskParams() {
		// Параметры, заданные через setTaskParams, имеют приоритет.
		return taskParams != null ? taskParams : super.getTaskParams();
	}

	/**
	 * Passing null restores the inherited parameters for getTaskParams.
	 */
	@Override
	public void setTaskParams(TaskParams params) {
		taskParams = params;
	}

	/**
	 * Reads three keys from param. VERSION "0" gives the RPNPaymentXML writer, and any other
	 * value, including a missing key, gives NalogPaymentXML. SUFFICS goes to the writer. BLOCK
	 * EMISS or CALC picks the fragment, and any other block yields an empty string. The result is
	 * also empty when no payments are found, when the writer collects errors, or on a data error.
	 */
	public String getMPXML(Map<String, String> param) {
		AbstractPaymentXML xmlf;
		String vers = param.get("VERSION");
		if ("0".equals(vers)) {
			xmlf = new RPNPaymentXML();
		} else {
			xmlf = new NalogPaymentXML();
		}
		xmlf.setSuffics(param.get("SUFFICS"));
		String block = param.get("BLOCK");

		TaskParams newParams = taskParams;
		try {
			// Найдем текущего природопользователя и посмотрим, есть ли в его регионах текущий регион расчета..
			NatureUser nu = getTaskShell().getNatureUserController().findNatureUser(taskParams.getNuCode());
			// If the calculation region is not one of the user's regions, the query uses the
			// user's first region instead and keeps the year, period and user.
			if (!nu.getRegionCodes().contains(taskParams.getRegionCode())) {
				// Тогда регион в параметрах поменяем на первый регион природопользователя.
				newParams = new TaskParams(nu.getRegionCodes().get(0), newParams.getYear(), newParams.getPeriod(),
					newParams.getNuCode());
			}
			PaymentController controller = (PaymentController)getTaskController().getController();
			List<Payment> paymentList = controller.getPaymentList(newParams);
			if (paymentList.size() > 0) {
				// Every payment gets its pollutants before the writer runs, since both writers
				// receive the whole list.
				for (Payment payment : paymentList) {
					payment.setPollutants(controller.getPollutants(payment.getId()));
				}
				String res = "";
				if (block.equals("EMISS")) {
					res = xmlf.getEmissObjXML(nu, paymentList, controller);
				} else if (block.equals("CALC")) {
					res = xmlf.getPermPollXML(nu, paymentList, controller);
				}
				if (xmlf.error.size() == 0) {
					return res;
				} else {
					JOptionPane.showMessageDialog(null, xmlf.error);
					return "";
				}
			}
		} catch (DaoException | ReportXMLException | WeldalinException e) {
			e.printStackTrace();
			getTaskShell().showError(e.getMessage());
		}
		return "";
	}

	/**
	 * Asks for one XML file, starting in the shell's ImportPath directory when that property is
	 * set; returns null if the dialog is cancelled or closed.
	 */
	public File getXMLFile(int position) throws WeldalinException {
		File file = null;
		String path = (String)getTaskShell().getProperty("ImportPath");
		JFileChooser chooser = new JFileChooser();
		if (path != null && path.length() > 0) {
			chooser.setCurrentDirectory((new File(path)));
		}
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory() || f.getName().toLowerCase().endsWith(".xml")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return "XML файлы";
			}
		});
		if (chooser.showOpenDialog((Component)getTaskShell().getWindow()) == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
		}
		return file;
	}

	public void loadMPXML(Map<String, String> param) {
		// Загрузка расчета из файла пока не реализована.
	}
}
