/*
 * Shows the emission-parameters report. print loads the paramemiss.jdbr template from the
 * classpath and looks up the enterprise by the task's code. It then builds the region list and
 * default report variables and opens the report either modally or non-modally.
 */
package weldalin.ecosafe.air.pdv;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.jdbreport.JDBReport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

public class ParamsEmission {
	/**
	 * Supplies the nature-user and region controllers used while preparing the report.
	 */
	private TomPDVController controller; 


	public ParamsEmission(TomPDVController controller) {
		this.controller = controller;
	}


	public void print(TaskParams taskParams, boolean modal) throws WeldalinException {
		try {
			URL url = getClass().getResource("/weldalin/ecosafe/air/pdv/template/paramemiss.jdbr"); 
			if ( url == null ) {
				// A missing template stops printing before any service lookup takes place.
				throw new UserException("Шаблон отчета не найден!"); 
			}

			NatureUser nu = controller.getNatureUserController().findNatureUser(taskParams.getNuCode());
			if ( nu == null ) {
				// This UserException is not caught by either handler below, so it propagates
				// unchanged to the caller.
				throw new UserException("Предприятие с кодом " + taskParams.getNuCode() + " не найден!"); 
			}
			
			RegionsList regionsList = controller.getRegionController().createRegionList(taskParams.getRegionCodes(), taskParams.isIncludeChildReg());
		
			// набор данных для отчета
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			
			// добавляем требуемые 
			Map<Object, Object> vars = JDBReport.getDefaultVars(taskParams, nu, regionsList);
			
			// Only the modal variant takes the extra leading null argument.
			if ( modal ) {
				JDBReport.showModalReport(null, null, url, dataSetList, vars, true);
			} else {
				JDBReport.showReport(null, url, dataSetList, vars, true);
			}
		} catch (ServiceLocatorException ex) {
			// Service-lookup and template-load failures are both wrapped with their cause kept.
			throw new WeldalinException(ex);
		} catch (LoadReportException ex) {
			throw new WeldalinException(ex);
		}
	}
}
