/*
 * Imports nature-user data of kind "NatureUser-AllData", the same kind string the exporter writes
 * into its header. The nature-user controller comes first in the controller list, followed by the
 * same data controllers as the export. The legacy controller is appended when the export task
 * controller reports sub-tasks. commit commits the shared DAO connection and rolls it back on
 * failure.
 */
package weldalin.gias.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.exchange.ImportableController;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.gias.NuAllDataImporter;

import and.dbcomp.dao.DaoException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(NuAllDataImporter.class) 
@Stateful
public class NuAllDataImporterBean extends ImporterBean implements NuAllDataImporter {

	private GiasExportTaskController exportTaskController;

	private String[] controllerNames = {
		NatureUserController.class.getName(),
		"weldalin.ecosafe.air.inventory.InventoryController",		
		"weldalin.ecosafe.air.transport.TransportController",
		"weldalin.ecosafe.air.f2tp.F2tpController",		
		"weldalin.ecosafe.air.payment.PaymentController",
		"weldalin.ecosafe.air.permission.PermissionController",
		"weldalin.ecosafe.hotbedgas.HotbedGasController",
		"weldalin.ecosafe.meteochar.MeteoCharController"			
	};
	
	protected String[] getControllerNames() {
		return controllerNames;
	}


	/**
	 * The list is built once and keeps the order of the names. A name that cannot be resolved is
	 * reported and skipped. The legacy controller gets this bean so it can find data files; if the
	 * sub-task check fails, the list is built without it.
	 */
	protected List<ImportableController> getControllers() {
		if(controllers == null) {
			controllers = new  ArrayList<ImportableController>();

			if(getControllerNames() != null) {
				for(String name : getControllerNames()) {
					try {
						ImportableController controller = (ImportableController)ServiceLocatorFactory.getLocator().getService(name);
						if(controller != null) {
							controllers.add(controller);
						}
					} catch (ServiceLocatorException e) {
						System.out.println("Controller - " + name + " not found");
					}
				}
			}
			try {
				if(getExportTaskController().getSubTasks()!=null){
					controllers.add(new OldGiasExportController(this));
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		return controllers;
	}
	
	

	private GiasExportTaskController getExportTaskController() {
		if (exportTaskController == null) {
			try {
				exportTaskController = (GiasExportTaskController) ServiceLocatorFactory
						.getLocator().getService(
								GiasExportTaskController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return exportTaskController;
	}	

	/**
	 * Rollback errors are ignored so the caller always receives the commit failure, as a
	 * DaoException.
	 */
	protected void commit() throws DaoException {
		try {
			DAOFactory.getInstance().getConnection().commit();
		} catch (SQLException e) {
			try {
				DAOFactory.getInstance().getConnection().rollback();
			} catch (SQLException e1) {
				//игнорируем
			}				
			throw new DaoException(e);
		} catch (DaoException e) {				
			try {
				DAOFactory.getInstance().getConnection().rollback();
			} catch (SQLException e1) {
				//игнорируем
			}				
			throw e;
		}
	}

	protected String getKind() {
		return "NatureUser-AllData";
	}

}
