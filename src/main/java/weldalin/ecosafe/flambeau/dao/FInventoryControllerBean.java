/*
 * Builds yield and burn totals, inventory lists and summary rows for a nature user and its child
 * users for a given year and period, exposed as a stateless remote bean through
 * FlambeauController. getAllYieldBurn, getYieldBurn and getInventoryList branch on the singleNu
 * flag: when it is set only the requested code is read, otherwise the code and each child count
 * only if marked selected in the payment-selection DAO. Per-user yield comes from a prepared
 * select statement held by the parent bean, burn from the Kv DAO, and charges from a lazily
 * created PaymentDAO. Collaborator objects are cached in fields on first use.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.dao.NuInvListDAO;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.flambeau.FlambeauController;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.ecosafe.flambeau.FlambeauPayment;
import weldalin.ecosafe.flambeau.NuSumData;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.natureuser.request.NuDataListDAO;

import and.dbcomp.dao.DaoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(FlambeauController.class)
public class FInventoryControllerBean 
extends FInventory7ControllerBean 
implements FlambeauController {
	private KfDao kfDao;
	/**
	 * When true, getAllYieldBurn, getYieldBurn and getInventoryList read only the requested code
	 * with no selection check; defaults to false.
	 */
	private boolean singleNu = false;
	private PermissionController permController;
	private FlambeauAirNuListDAO flambeauAirNuListDAO;
	private NuInvListDAO nuInvListDAO;
	private SelectController selectController;

	@Override
	public void setSingleNu(boolean val) {
		singleNu = val;
	}
	
	public boolean isSingleNu() {
		return singleNu;
	}

	@Override
	public PermissionController getPermissionController() throws ServiceLocatorException {
		// Looked up through the service locator once, then reused for later calls on this bean
		// instance.
		if(permController == null) {
			permController = (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
		}
		return permController;
	}
	
	/**
	 * Reuses a single prepared statement, created on first call, for every lookup; only the first
	 * row's YIELD is read and 0 is returned when no row matches. The result set is closed in the
	 * finally block even when returning from inside it, and SQLException is wrapped as
	 * DaoException.
	 */
	protected double getYield(int year, int period, String nuCode) throws DaoException {
		try {
			if(selectStatement == null) {
				selectStatement = prepareStatement(getSelectSql());
			}
			setSelectParams(year, period, nuCode, "", selectStatement);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if(rs.next()) {
					return rs.getDouble("YIELD");
				}
			} finally {
				rs.close();
			}
		} catch(SQLException e) {
			throw new DaoException(e);
		}
		return 0;
	}

	public boolean isSelected(String nuCode, int year, int period) throws DaoException {
		return getNuPngPaymentDAO().isSelect(nuCode, year, period);
	}

	public void setSelected(String nuCode, int year, int period, boolean value) throws DaoException {
		getNuPngPaymentDAO().setSelect(nuCode, year, period, value);
	}
	
	/**
	 * Every selected code maps to true; unselected codes are absent, so a lookup on them yields
	 * null rather than false, and duplicate codes collapse into one entry.
	 */
	public Map<String, Boolean> getSelectedList(int year, int period) throws DaoException {
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		for(String nuCode : getNuPngPaymentDAO().getSelectedList(year, period)) {
			map.put(nuCode, true);
		}
		return map;
	}

	@Override
	public double[] getAllYieldBurn(int year,int period, String nuCode) throws DaoException {
		// Index 0 accumulates yield and index 1 accumulates burn; both start at zero. Example:
		// selected parent with yield 5 and burn 2 plus one selected child with yield 3 and burn 1
		// gives {8, 3}.
		double[] result = new double[2]; //yield, burn
		try {
			// The child list is fetched before the singleNu check, so a failing lookup throws even
			// in single mode, where the list is then ignored.
			List<INatureUser> childs = getNatureUserController().getAllChildList(null, true, nuCode);
			if(!isSingleNu()) {
				if(isSelected(nuCode, year, period)) {
					result[0] = result[0] + getYield(year, period, nuCode);
					result[1] = result[1] + getFlambeauKvDAO().getAmount(year, period, nuCode);
				}
				for(INatureUser nu : childs) {
					if(isSelected(nu.getId(), year, period)) {
						result[0] = result[0] + getYield(year, period, nu.getId());
						result[1] = result[1] + getFlambeauKvDAO().getAmount(year, period, nu.getId());
					}
				}
			} else {
				result[0] = result[0] + getYield(year, period, nuCode);
				result[1] = result[1] + getFlambeauKvDAO().getAmount(year, period, nuCode);
			}
		} catch(Exception e) {
			// Any failure, including a DaoException from the lookups, is logged and rewrapped in a
			// new DaoException.
			getLogger().log(Level.SEVERE,e.getMessage(),e);
			throw new DaoException(e);
		}
		return result;
	}
	
	@Override
	public double[] getYieldBurn(int year, int period, String nuCode) throws DaoException {
		// Same sums as getAllYieldBurn, but children come from getINatureUserList; in single mode
		// exceptions from the lookups propagate unlogged and unwrapped.
		double[] result = new double[2]; //yield, burn
		if(!isSingleNu()) {
			try {
				List<INatureUser> childs = getNatureUserController().getINatureUserList(null, true, nuCode);
				if(isSelected(nuCode, year, period)) {
					// Plain assignment is enough here because both slots are still zero before the
					// child loop adds to them.
					result[0] = getYield(year, period, nuCode);
					result[1] = getFlambeauKvDAO().getAmount(year, period, nuCode);
				}
				for(INatureUser nu : childs) {
					if(isSelected(nu.getId(), year, period)) {
						result[0] = result[0] + getYield(year, period, nu.getId());
						result[1] = result[1] + getFlambeauKvDAO().getAmount(year, period, nu.getId());
					}
				}
			} catch(Exception e) {
				getLogger().log(Level.SEVERE,e.getMessage(),e);
				throw new DaoException(e);
			}
		} else {
			result[0] = getYield(year, period, nuCode);
			result[1] = getFlambeauKvDAO().getAmount(year, period, nuCode);
		}
		return result;
	}
	
	/**
	 * Inventories with no sources are dropped; the parent is loaded by code while children go
	 * through the NatureUser overload. Any failure, including a result that is not a
	 * FlambeauInventory and so fails the cast, surfaces as DaoException.
	 */
	public List<FlambeauInventory> getInventoryList(int year, int period, String nuCode) throws DaoException {
		List<FlambeauInventory> list = new ArrayList<FlambeauInventory>();
		try {
			if(!isSingleNu()) {
				if(isSelected(nuCode, year, period)) {
					Inventory inv = getInventory(year, period, nuCode, "", true);
					if(inv.getSources().size() > 0) {
						list.add((FlambeauInventory)inv);
					}
				}
				List<NatureUser> nuList = getNatureUserController().getAllNuChildList(null, false, nuCode);
				for(NatureUser nu : nuList) {
					if(isSelected(nu.getId(), year, period)) {
						Inventory inv = getInventory(year, period, nu, "", true);
						if(inv.getSources().size() > 0) {
							list.add((FlambeauInventory)inv);
						}
					}
				}
			} else {
				Inventory inv = getInventory(year, period, nuCode, "", true);
				if(inv.getSources().size() > 0) {
					list.add((FlambeauInventory)inv);
				}
			}
			return list;
		} catch(Exception e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * byJur chooses between one aggregated row per juridical user and one row per non-juridical
	 * descendant.
	 */
	public List<NuSumData> getSumDataList(int year,int period, String nuCode, boolean byJur) throws DaoException {
		if(byJur) {
			return getJurSumDataList(year, period ,nuCode);
		} else {
			return getNotJurSumDataList(year, period, nuCode);
		}
	}
	
	/**
	 * For each juridical, non-union user, the rows of its non-juridical descendants are summed
	 * into one row, which is kept only if burn or yield is positive and a payment exists. Example:
	 * child rows with burn 4, yield 0 and burn 0, yield 6 give burn 4, yield 6. The requested code
	 * itself is checked without the selection test in single mode and with it otherwise.
	 */
	private List<NuSumData> getJurSumDataList(int year, int period, String nuCode) throws DaoException {
		List<NuSumData> list = new ArrayList<NuSumData>();
		try {
			NuSumData data;
			if(isSingleNu()) {
				INatureUser nu = getNatureUserController().findINatureUser(nuCode);
				if(nu.isJuridical() && !nu.isUnion()) {
					List<NuSumData> childData = getNotJurSumDataList(year, period, nu.getId());
					data = new NuSumData(nu.getId(), nu.getName());
					for(NuSumData child : childData) {
						data.setBurn(data.getBurn()+ child.getBurn());
						data.setYield(data.getYield() + child.getYield());
						data.setYieldA(data.getYieldA() + child.getYieldA());
						data.setBurnA(data.getBurnA() + child.getBurnA());
					}
					if((data.getBurn() > 0) || (data.getYield() > 0)) {
						FlambeauPayment payment = (FlambeauPayment)getPaymentDAO().getPayment(year, period, nu.getId());
						if( payment != null) {
							data.setCharges(payment.getCharges());
							data.setPayment(payment.getAllPayment());
							data.setMeasure(payment.isMeasure());
							list.add(data);
						}
					}
				}
			} else {
				if(isSelected(nuCode, year, period)) {
					INatureUser nu = getNatureUserController().findINatureUser(nuCode);
					if(nu.isJuridical() && !nu.isUnion()) {
						List<NuSumData> childData = getNotJurSumDataList(year, period, nu.getId());
						data = new NuSumData(nu.getId(), nu.getName());
						for(NuSumData child : childData) {
							data.setBurn(data.getBurn() + child.getBurn());
							data.setYield(data.getYield() + child.getYield());
							data.setYieldA(data.getYieldA() + child.getYieldA());
							data.setBurnA(data.getBurnA() + child.getBurnA());
						}
						if((data.getBurn() > 0) || (data.getYield() > 0)) {
							FlambeauPayment payment = (FlambeauPayment)getPaymentDAO().getPayment(year, period, nu.getId());
							if(payment != null) {
								data.setCharges(payment.getCharges());
								data.setPayment(payment.getAllPayment());
								data.setMeasure(payment.isMeasure());
								list.add(data);
							}
						}
					}
				}
			}
			// This child scan runs in both modes and always applies the selection check.
			List<INatureUser> nuList = getNatureUserController().getAllChildList(null, false, nuCode);
			for(INatureUser nu : nuList) {
				if(isSelected(nu.getId(), year, period) ) {
					if(nu.isJuridical() && !nu.isUnion()) {
						List<NuSumData> childData = getNotJurSumDataList(year, period, nu.getId());
						data = new NuSumData(nu.getId(), nu.getName());
						for(NuSumData child : childData) {
							data.setBurn(data.getBurn() + child.getBurn());
							data.setYield(data.getYield() + child.getYield());
							data.setYieldA(data.getYieldA() + child.getYieldA());
							data.setBurnA(data.getBurnA() + child.getBurnA());
						}
						if((data.getBurn() > 0) || (data.getYield() >0)) {
							FlambeauPayment payment = (FlambeauPayment)getPaymentDAO().getPayment(year, period, nu.getId());
							if(payment != null) {
								data.setCharges(payment.getCharges());
								data.setPayment(payment.getAllPayment());
								data.setMeasure(payment.isMeasure());
								list.add(data);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			throw new DaoException(e);
		}
		return list;
	}
	
	/**
	 * One row per non-juridical descendant. burnA sums only Kv entries whose CPercent exceeds 50,
	 * and yieldA copies yield only when burnA is positive. Example: amounts 10 at 60 percent and 5
	 * at 40 percent give burn 15, burnA 10.
	 */
	private List<NuSumData> getNotJurSumDataList(int year, int period, String nuCode) throws DaoException {
		List<NuSumData> list = new ArrayList<NuSumData>();
		try {
			List<INatureUser> nuList = getNatureUserController().getAllChildList(null, false, nuCode);
			for(INatureUser nu : nuList) {
				if(!nu.isJuridical()) {
					NuSumData data = new NuSumData(nu.getId(), nu.getName());
					data.setYield(getYield(year, period, nu.getId()));
					double burn = 0;
					double burnA = 0;
					List<FlambeauKvParams> params = getFlambeauKvDAO().getList(year, period, nu.getId());
					for(FlambeauKvParams p : params) {
						if(p.getCPercent() > 50) {
							burnA = burnA + p.getAmount();
						}
						burn = burn + p.getAmount();
					}
					data.setBurn(burn );
					data.setBurnA(burnA);
					data.setYieldA((burnA > 0) ? data.getYield() : 0);
					if((data.getBurn() > 0) || (data.getYield() > 0)) {
						// The row is added before the payment lookup, so a row with no payment
						// stays in the list with charges and payment unset; measure is never set
						// here.
						list.add(data);
						FlambeauPayment payment = (FlambeauPayment)getPaymentDAO().getPayment(year, period, nu.getId());
						if(payment != null) {
							data.setCharges(payment.getCharges());
							data.setPayment(payment.getAllPayment());
						}
					}
				}
			}
		} catch(Exception e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Throws with a message that the calculation was deleted when no payment exists. Otherwise it
	 * marks the payment as by union, stores the z and i indexes, loads pollutants if they are not
	 * yet present so recalc has data, recalculates against pollNorms and persists the update.
	 */
	public void calcUnion(int year, int period, String nuCode, double z, double i, Map<NormPollKey, PaymentNormPollutant> pollNorms) throws DaoException {
		FlambeauPayment payment = (FlambeauPayment)getPaymentDAO().getPayment(year, period, nuCode);
		if(payment == null) {
			throw new DaoException("Расчет удален");
		}
		payment.setByUnion(true);
		payment.setZindex(z);
		payment.setIindex(i);
		if(payment.getPollutants() == null) {
			payment.setPollutants(getPaymentDAO().getPollutants(payment.getId()));
		}
		payment.recalc(pollNorms);
		getPaymentDAO().update(payment);
	}

	@Override
	protected Payment7DAO getPaymentDAO() {
		// The field belongs to the parent bean; the casts to FlambeauPayment elsewhere in this
		// bean rely on the payments this PaymentDAO returns.
		if(paymentDAO == null) {
			paymentDAO = new PaymentDAO();
		}
		return paymentDAO;
	}
	
	protected KfDao getKfDao() {
		if(kfDao == null) {
			kfDao = new KfDao();
		}
		return kfDao;
	}
	
	public int[] getKf(int year) throws DaoException {
		// fixed coefficients up to 2013, later years come from the database
		if(year <= 2013) {
			return new int[] {12, 120};
		} else {
			// A fresh array comes back for each pre-2014 call, so callers can change it without
			// touching other results.
			return getKfDao().getKf(year);
		}
	}

	@Override
	public NuDataListDAO getNuListController() {
		return getNuInvListDAO();
	}

	@Override
	public void reloadNuList(Payment payment) {
		
	}

	@Override
	public Payment getPayment(TaskParams params, String[] initRegions) throws DaoException {
		return getPayment(params);
	}

	@Override
	public PermissionController getPermissionController(PermissionShort permission) {
		// The permission argument is not used; on a locator failure the stack trace is printed and
		// null is returned, so callers must handle null.
		try {
			return getPermissionController();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SelectController getSelectController() {
		// Returns the controller passed to setSelectController, or null if none was set.
		return selectController;
	}

	public void setSelectController(SelectController controller) {
		if(selectController != controller) {
			selectController = controller;
		}
	}
	
}
