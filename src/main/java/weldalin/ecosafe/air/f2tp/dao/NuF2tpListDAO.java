/*
 * Builds and fills the SelectController used to pick codes for the f2tp form in one year, period
 * and region. getSelectController creates that controller once and reads the previously selected
 * codes with the inherited selectSelSql query. updateData then loads each code's F2tpDetails
 * through the F2tpController, records whether data exists and ticks the selected codes.
 * fillDataInfo later fills a NuF2tpDataInfo for one code with counts from EmissionSourcesDAO and
 * from the permission, payment and flambeau controllers, each fetched lazily from the service
 * locator and cached in a field. Lookup and query failures are printed rather than thrown, and the
 * remaining steps go on.
 */
package weldalin.ecosafe.air.f2tp.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.NuF2tpDataInfo;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.dao.EmissionSourcesDAO;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NuF2tpListDAO extends NuDataListDAO {
	
	private F2tpController controller;
	private PermissionController permissionController;
	private InventoryController inventoryController;
	private PaymentController paymentController;
	private FlambeauController flambeauController;
	private EmissionSourcesDAO emissionSourcesDAO;
	private SelectController selectController;
	
    /**
     * updateData uses the F2tpController given here to load each code's form and to reach the
     * nature-user controller.
     */
    public NuF2tpListDAO(F2tpController controller) {
    	super();
    	this.controller = controller;
	}

	/**
	 * Looks the permission service up under a fixed DAO class name. On a locator failure the field
	 * stays null and the lookup is retried on the next call; meanwhile fillDataInfo skips the
	 * permit count.
	 */
	protected PermissionController getPermissionController() {
		if (permissionController == null) {
			try {
				permissionController = (PermissionController) 
						ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe.air.permission.dao.PermissionUnionDAO");
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return permissionController;
	}
	
	/**
	 * Unlike the other getters, this one looks the service up by the interface's own class name.
	 */
	protected InventoryController getInventoryController() {
		if (inventoryController == null) {
			try {
				inventoryController = (InventoryController) 
						ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return inventoryController;
	}

	/**
	 * Caches its service the same way as getPermissionController, using a fixed service name.
	 */
	protected PaymentController getPaymentController() {
		if (paymentController == null) {
			try {
				paymentController = (PaymentController) 
						ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe.air.payment.PaymentDeclController");
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return paymentController;
	}

	protected FlambeauController getFlambeauController() {
		if (flambeauController == null) {
			try {
				flambeauController = (FlambeauController) 
						ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe.flambeau.FlambeauDeclController");
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return flambeauController;
	}
	
	/**
	 * Only the first call builds the controller. Later calls return the cached instance and ignore
	 * all four arguments, so a different year or region needs a new DAO.
	 */
	public SelectController getSelectController(int year, int period, String nuCode, String region) {
		if (selectController == null) {
			selectController = new SelectController(nuCode, region);
			selectController.setSelectNodeMode(SelectController.ALL_NODE_CHECK); 
			List<String> conf = new ArrayList<String>();
			conf.add("addresses");
			conf.add("reg"); 
			selectController.setConfList(conf);
			String parentCode = selectController.getParentCode();
			List<String> selNu = new ArrayList<String>();
			try {
				// The selectSelSql query and setStatement(parentCode, region, year, statement) are
				// inherited. Each NUCODE read here becomes a code to preselect.
				PreparedStatement statement = prepareStatement(selectSelSql);
				try {
					setStatement(parentCode, region, year, statement);
					ResultSet rs = executeQuery(statement);
					try {
						while (rs.next()) {
							selNu.add(rs.getString("NUCODE"));
						}
					} finally {
						rs.close();
					}
				} finally {
					statement.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
			// Runs even if the query failed. In that case selNu may be empty or partial, and fewer
			// codes, or none, are preselected.
			updateData(year, period, region, selNu);
		}		
		return selectController;
	}

	/**
	 * Unpacks TaskParams; its region code becomes the region argument.
	 */
	public SelectController getSelectController(TaskParams taskParams) {
		return getSelectController(taskParams.getYear(), taskParams.getPeriod(), 
				taskParams.getNuCode(), taskParams.getRegionCode());		
	}

	/**
	 * A DaoException or WeldalinException for one code skips the rest of that code's steps but the
	 * loop continues with the next code.
	 */
	public void updateData(int year, int period, String region, List<String> selNu) {
		// Reads the selectController field, so calling this before getSelectController has built
		// the controller throws NullPointerException.
		for (String item : selectController.getAllCodeList()) {
			try {
				F2tpDetails data = controller.load(year, region, item);
				if (data != null) { 
					// the form carries its enterprise, as getForm2tp's does (F2tpPanel.isEditable reads it)
					data.setNatureUser(controller.getNatureUserController().findNatureUser(item));
					selectController.setData( item, data);
				}
				
				// The data-exists flag is set for every code, whether or not load returned a form.
				// Selection is only ever set to true here and never cleared.
				selectController.setDataExists(item, checkDataExists(year, period, item, region));
				if (selNu.contains(item)) {
					selectController.setSelected(item, true );
				}
			} catch (DaoException | WeldalinException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created directly rather than through the service locator, then reused on later calls.
	 */
	private EmissionSourcesDAO getEmissionSourcesDAO() {
		if (emissionSourcesDAO == null) {
			emissionSourcesDAO = new EmissionSourcesDAO();
		}
		return emissionSourcesDAO;
	}

	/**
	 * Does nothing for an empty nuCode or before getSelectController has run. A null nuCode passes
	 * this check.
	 */
	public void fillDataInfo(String nuCode, int year, int period, String region) {
		if (!"".equals(nuCode) && selectController != null){
			// Reuses the code's existing info object, so a second call overwrites each count
			// rather than adding to it.
			NuF2tpDataInfo dataInfo = (NuF2tpDataInfo) selectController.getDataInfo(nuCode);
			if (dataInfo == null) {
				dataInfo = new NuF2tpDataInfo();
				selectController.setDataInfo(nuCode, dataInfo);
			}
			TaskParams nuParams = new TaskParams(region, year, period, nuCode);
			// The inventory controller is only checked for availability. The two counts come from
			// countSource, whose first and second entries become the emission-source and flare
			// counts; a null result sets both to 0.
			if (getInventoryController() != null) {
				try {
					int[] count = getEmissionSourcesDAO().countSource(year, nuCode, region, 0);
					if (count != null) {
						dataInfo.setEmissionSourceCount(count[0]);
						dataInfo.setFlareCount(count[1]);
					}
					else {
						dataInfo.setEmissionSourceCount(0);
						dataInfo.setFlareCount(0);
					}
				} 
				catch (DaoException e) {
					e.printStackTrace();
				}
			}
			
			if (getPermissionController() != null) {
				try {
					dataInfo.setPermitCount(getPermissionController().getPermissionCount(nuParams));
				} 
				catch (DaoException e) {
					e.printStackTrace();
				}
			}
			
			if (getPaymentController() != null) {
				try {
					dataInfo.setPaymentCount(getPaymentController().getPaymentCount(nuParams));
				} 
				catch (DaoException e) {
					e.printStackTrace();
				}
			}
			
			if (getFlambeauController() != null) {
				// Unlike nuParams, this TaskParams gets an empty region. The png count is 1 when
				// getPayment returns any object and 0 when it returns null.
				TaskParams params = new TaskParams("", year, period, nuCode);
				try {
					if (getFlambeauController().getPayment(params) != null) {
						dataInfo.setPngCount(1);
					}
					else {
						dataInfo.setPngCount(0);
					}
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			// load is set to true even if some counts failed and kept their earlier values.
			dataInfo.setLoad(true);
		}		
	}

    /**
     * Selects F2TP codes for one year whose REG starts with a given value. Parameter 1 is the year
     * and parameter 2 is the region code, as the setStatement(TaskParams, ...) below binds them.
     */
    protected String getCheckDataSQL() {
		return "Select NUCODE from F2TP where YEAR_=? and REG Starting ?";
	}

    protected void setStatement(TaskParams params, PreparedStatement statement) throws SQLException {
    	statement.setInt(1, params.getYear());
		statement.setString(2, params.getRegionCode());	
	}

	@Override
	public boolean updateData(Object object) {
		return false;
	}

	@Override
	public SelectController getSelectController(String nuCode, String region, int year, int period) {
		return null;
	}

}
