/*
 * Loads air-pollutant payment norms from table B0306, where each row ties a document ID to a
 * pollutant code (KDZV) and number (NUM) with a limit value (PDV). The year-based loaders keep
 * only rows whose document ID is listed by KindDocDAO for that year, and the newest such document
 * at or below the given id wins for each key. Each norm is then filled in with pollutant name and
 * danger class from the PollutantsController service, a coefficient from KfIndDAO, a flag from
 * constant 1051 and extra codes from ExtCodeDAO. Helper DAOs and the service are created on first
 * use and then reused by this instance.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutant;
import weldalin.common.dao.ConstDAO;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.ExtNormCode;
import weldalin.ecosafe.air.payment.KPay;
import weldalin.ecosafe.air.payment.KfInd;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PaymentNormDAO extends AbstractDao {
	private final String TABLE_NAME = "B0306"; //$NON-NLS-1$
	/**
	 * Key of B0306 is document ID, pollutant code KDZV and its number NUM, so one document can
	 * hold several numbered norms for the same code.
	 */
	private final String[][] PK_FIELDS = {
		{ "ID", "NUMERIC(18)" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "KDZV", "SMALLINT" }, //$NON-NLS-1$ //$NON-NLS-2$
		{ "NUM", "SMALLINT" } //$NON-NLS-1$ //$NON-NLS-2$
	};
	/**
	 * A NOTUSEKIND value of "1" makes the loaders fix the coefficient at 1.0 instead of looking it
	 * up in KfIndDAO.
	 */
	private final String[][] FIELDS = { 
			{ "PDV", "NUMERIC(11,2)" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "NAMEZV", "VARCHAR(100)" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "NOTUSEKIND", "TN10" } //$NON-NLS-1$ //$NON-NLS-2$
	};
	private PollutantsController pollutantsController;
	private KfIndDAO kfDao;
	private KindDocDAO kindDocDao;
	private ConstDAO constDao;
	private ExtCodeDAO extCodeDao;
	
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Fetches the PollutantsController from the service locator by class name on the first call
	 * and caches it in the field; a lookup failure surfaces as ServiceLocatorException, which the
	 * loaders wrap in DaoException.
	 */
	protected PollutantsController getPollutantsController() throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}
	
	/**
	 * Same as getList(id, year, false), so extra codes are not added as keys of their own.
	 */
	public List<PaymentNormPollutant> getList(long id, int year) throws DaoException {
		return getList(id, year, false);
	}

	/**
	 * Builds the sorted norm list valid for document id and year, followed by placeholders for
	 * controller pollutants that got no norm. Example: rows for key (301,1) under IDs 5 and 3 with
	 * id 6: if 5 is listed for the year it wins; if not, its row is skipped without claiming the
	 * key and the row of ID 3 is used, provided 3 is listed. With id 4 the row of ID 5 is never
	 * read.
	 */
	public List<PaymentNormPollutant> getList(long id, int year, boolean fullList) throws DaoException {
		List<PaymentNormPollutant> list = new ArrayList<PaymentNormPollutant>();
		List<KfInd> kfList = getKfDao().getList(year);
		KindDocDAO kindDocDAO = new KindDocDAO();
		List<Long> docNMD = kindDocDAO.getList(year);
		// The TreeMap holds the first accepted row per code-and-number key; pollSet records which
		// codes got a norm so the placeholder pass can skip them.
		Map<NormPollKey, PaymentNormPollutant> map = new TreeMap<NormPollKey, PaymentNormPollutant>();
		HashSet<Integer> pollSet = new HashSet<Integer>();
		// Descending ID order is what lets the newest document at or below id claim each key
		// first.
		String sql = new StringBuilder(getSelectAllSql()).append(" where ID<=? order by ID desc").toString(); //$NON-NLS-1$
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					NormPollKey key = new NormPollKey(rs.getInt("KDZV"), rs.getInt("NUM"));
					if (!map.containsKey(key)) {
						IPollutant p = getPollutantsController().getPollutant(key.code);
						// Rows of documents not listed for the year are dropped after the key
						// check but before the put, so they never block an older listed document.
						if (docNMD.contains(rs.getLong("ID"))) {
							PaymentNormPollutant poll = new PaymentNormPollutant(
									key.code,
									p != null ? p.getName() : null,
									key.number,
									rs.getString("NAMEZV"),
									rs.getDouble("PDV"),
									rs.getLong("ID"), 
									KPay.getK(year));
							if (p != null) {
								poll.setDangerClass(p.getDangerClass());
							}
							// Constant 1051 is re-read for each accepted row; a second element of
							// "1" switches the coefficient off for this norm, any other value
							// switches it on.
							String[] constVal = getConstDao().getValue(1051);
							if ("1".equals(constVal[1])) {
								poll.setUseKfInd(false);
							}
							else {
								poll.setUseKfInd(true);
							}
							poll.getExtCodeList().addAll(getExtCodeDao().getExtCodeList(poll));
							// A row marked "1" gets coefficient 1.0; otherwise the first KfInd
							// whose document ID equals this row's ID supplies it, and with no
							// match the coefficient keeps whatever the constructor set.
							if ("1".equals(rs.getString("NOTUSEKIND"))) {
								poll.setKfInd(1.0);
							}
							else {
								for (KfInd kfInd: kfList) {
									if (kfInd.getDocId() == poll.getId()) {
										poll.setKfInd(kfInd.getKf());
										break;
									}
								}
							}
							poll.setKPay(KPay.getK(year));
							map.put(key, poll);
							pollSet.add(key.code);
							// With fullList the same norm object is also stored under each extra
							// code paired with the row's number, so map.values() can hold it more
							// than once.
							if (fullList) {
								for (ExtNormCode ext: poll.getExtCodeList()) {
									NormPollKey extkey = new NormPollKey(ext.getCode(), key.number);
									map.put(extkey, poll);
									pollSet.add(key.code);
								}
							}
						}
					}
				}
			}
			finally {
				statement.close();
			}
			// Norm entries come first, then a bare code-and-name entry for each controller
			// pollutant whose code is not in pollSet; the final sort uses PaymentNormPollutant's
			// own ordering.
			list.addAll(map.values());
			for (IPollutant poll: getPollutantsController().getPollutants()) {
				if (!pollSet.contains(poll.getCode())) {
					list.add(new PaymentNormPollutant(poll.getCode(), poll.getName()));
				}
			}
			
		} catch (SQLException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Возвращает нормативы в виде Map отображения код вредного в.-норматив
	 * @param id код загрузил
	 * @param year год 
	 * @return Map<Integer, PaymentNormPollutant> отображение код вредного вещества-норматив 
	 * @throws DaoException
	 */
	public Map<Integer, PaymentNormPollutant> getMap(long id, int year) throws DaoException {
		return getMap(id, year, false);
	}
	
	/**
	 * Возвращает нормативы в виде Map отображения код вредного в.-норматив
	 * @param id код загрузил
	 * @param year год
	 * @param fullList полный список веществ НТД
	 * @return Map<Integer, PaymentNormPollutant> отображение код вредного вещества-норматив 
	 * @throws DaoException
	 */
	public Map<Integer, PaymentNormPollutant> getMap(long id, int year, boolean fullList) throws DaoException {
		// Unlike getList, the key here is the code alone: the newest listed document at or below
		// id supplies one norm per code whatever its NUM, and rows of that code read later, with
		// other numbers too, are skipped.
		List<KfInd> kfList = getKfDao().getList(year);
		KindDocDAO kindDocDAO = new KindDocDAO();
		List<Long> docNMD = kindDocDAO.getList(year);
		Map<Integer, PaymentNormPollutant> map = new TreeMap<Integer, PaymentNormPollutant>();
		String sql = new StringBuilder(getSelectAllSql()).append(" where ID<=? order by ID desc").toString(); //$NON-NLS-1$
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					int code = rs.getInt("KDZV");
					if (!map.containsKey(code)) {
						IPollutant p = getPollutantsController().getPollutant(code);
						if (docNMD.contains(rs.getLong("ID"))) {
							PaymentNormPollutant poll = new PaymentNormPollutant(
									code,
									p != null ? p.getName() : null,
									rs.getInt("NUM"),
									rs.getString("NAMEZV"),
									rs.getDouble("PDV"),
									rs.getLong("ID"), 
									KPay.getK(year));
							if (p != null) {
								poll.setDangerClass(p.getDangerClass());
							}
							String[] constVal = getConstDao().getValue(1051);
							if ("1".equals(constVal[1])) {
								poll.setUseKfInd(false);
							}
							else {
								poll.setUseKfInd(true);
							}
							if ("1".equals(rs.getString("NOTUSEKIND"))) {
								poll.setKfInd(1.0);
							}
							else {
								for (KfInd kfInd: kfList) {
									if (kfInd.getDocId() == poll.getId()) {
										poll.setKfInd(kfInd.getKf());
										break;
									}
								}
							}
							poll.setKPay(KPay.getK(year));
							poll.getExtCodeList().addAll(getExtCodeDao().getExtCodeList(poll));
							map.put(code, poll);
							if (fullList) {
								for (ExtNormCode ext: poll.getExtCodeList()) {
									// Extra codes are put without a containsKey check, so each
									// replaces any norm already stored under that code, and rows
									// of that code read later are then skipped.
									map.put(ext.getCode(), poll);
								}
							}
						}
					}
				}
			}
			finally {
				statement.close();
			}
			
		} catch (SQLException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		// No placeholders are added, so codes without an accepted norm are absent from the map.
		return map;
	}
	
	/**
	 * Метод возвращает нормативы
	 * @param year год 
	 * @throws DaoException
	 */
	public Map<NormPollKey, PaymentNormPollutant> getNormMap(long id, int year) throws DaoException {
		return getNormMap(id, year, false);
	}
	
	/**
	 * Возвращает нормативы в виде Map отображения код вредного в.-номер-норматив
	 * @param year год 
	 * @param fullList если true, то возвращаем и дополнительные коды
	 * @throws DaoException
	 */
	public Map<NormPollKey, PaymentNormPollutant> getNormMap(long id, int year, boolean fullList) throws DaoException {
		// Same key rules as getList, but returned as a map without placeholders, seeded with a
		// fixed entry under code 0, number 0, named "Не нормируется", with PDV 0, ID 0 and
		// coefficient 0.
		List<KfInd> kfList = getKfDao().getList(year);
		KindDocDAO kindDocDAO = new KindDocDAO();
		List<Long> docNMD = kindDocDAO.getList(year);
		Map<NormPollKey, PaymentNormPollutant> map = new TreeMap<NormPollKey, PaymentNormPollutant>();
		// Constant 1051 is read once here and the result is shared by every norm of this call, the
		// seeded entry included.
		String[] constVal = getConstDao().getValue(1051);
		boolean useKfInd = (!"1".equals(constVal[1]));
		NormPollKey key = new NormPollKey(0, 0);
		PaymentNormPollutant poll = new PaymentNormPollutant(key.code, "Не нормируется", 
				key.number,
				"Не нормируется",
				0d,
				0l, 
				KPay.getK(year));
		poll.setUseKfInd(useKfInd);
		poll.setKfInd(0d);
		// Because key (0,0) is taken before any row is read, a stored row with KDZV 0 and NUM 0 is
		// never loaded.
		map.put(key, poll);
		// Documents are queried one by one, newest ID first, and those with ID greater than id
		// are skipped. Whichever document comes first claims a key, because later rows with that
		// key are skipped.
		List<Long> docs = new ArrayList<Long>(docNMD);
		// Sorting a copy leaves the list from KindDocDAO unchanged; docs holds only listed IDs, so
		// documents outside the year are never queried.
		Collections.sort(docs, Collections.reverseOrder());
		for (long did: docs) {
			if (did > id) {
				continue;
			}
			// One query per document; an exception from any of them ends the whole call and the
			// norms already collected are discarded.
			String sql = new StringBuilder(getSelectAllSql()).append(" where ID=? order by ID desc").toString(); //$NON-NLS-1$
			try {
				PreparedStatement statement = prepareStatement(sql);
				try {
						statement.setLong(1, did);
						ResultSet rs = executeQuery(statement);
						while (rs.next()) {
							key = new NormPollKey(rs.getInt("KDZV"), rs.getInt("NUM"));
							if (!map.containsKey(key)) {
								IPollutant p = getPollutantsController().getPollutant(key.code);
								if (docNMD.contains(rs.getLong("ID"))) {
									poll = new PaymentNormPollutant(
											key.code,
											p != null ? p.getName() : null,
											key.number,
											rs.getString("NAMEZV"),
											rs.getDouble("PDV"),
											rs.getLong("ID"), 
											KPay.getK(year));
									if (p != null) {
										poll.setDangerClass(p.getDangerClass());
									}
									poll.setUseKfInd(useKfInd);
									poll.getExtCodeList().addAll(getExtCodeDao().getExtCodeList(poll));
									if ("1".equals(rs.getString("NOTUSEKIND"))) {
										poll.setKfInd(1.0);
									}
									else {
										for (KfInd kfInd: kfList) {
											if (kfInd.getDocId() == poll.getId()) {
												poll.setKfInd(kfInd.getKf());
												break;
											}
										}
									}
									map.put(key, poll);
									if (fullList) {
										for (ExtNormCode ext: poll.getExtCodeList()) {
											NormPollKey extkey = new NormPollKey(ext.getCode(), key.number);
											map.put(extkey, poll);
										}
									}
								}
							}
						}
					}
					finally {
						statement.close();
					}
				} catch (SQLException e) {
					throw new DaoException(e);
				} catch (WeldalinException e) {
					throw new DaoException(e);
				} catch (ServiceLocatorException e) {
					throw new DaoException(e);
				}
		}		
		return map;
	}	
	
	/**
	 * Метод возвращает допнорм коды
	 * @param id код загрузил
	 */
	public Map<NormPollKey, List<ExtNormCode>> getExtNormMap(long id) {
		// Delegates to ExtCodeDAO, which returns the extra codes of document id grouped by
		// code-and-number key.
		return getExtCodeDao().getExtCodeMap(id);
	}
	
	public List<PaymentNormPollutant> getList() throws DaoException {
		return getList(false);
	}

	/**
	 * Reads every B0306 row with no ID or year filter and no deduplication, so each document's
	 * norms appear; no coefficient or constant 1051 flag is set, and the payment factor passed is
	 * KPay.getK(0).
	 */
	public List<PaymentNormPollutant> getList(boolean fullList) throws DaoException {
		List<PaymentNormPollutant> list = new ArrayList<PaymentNormPollutant>();
		String sql = getSelectAllSql();
		try {
			PreparedStatement statement = prepareStatement(sql);
			try {				
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					IPollutant p = getPollutantsController().getPollutant(rs.getInt("KDZV"));
					PaymentNormPollutant poll = new PaymentNormPollutant(
							rs.getInt("KDZV"),
							p != null ? p.getName() : null,
							rs.getInt("NUM"),
							rs.getString("NAMEZV"),
							rs.getDouble("PDV"),
							rs.getLong("ID"), 
							KPay.getK(0));
					if (p != null) {
						poll.setDangerClass(p.getDangerClass());
					}
					poll.getExtCodeList().addAll(getExtCodeDao().getExtCodeList(poll));
					list.add(poll);
				}
			}
			finally {
				statement.close();
			}			
		} catch (SQLException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		Collections.sort(list);
		return list;
	}

	private KindDocDAO getKindDocDao() {
		if (kindDocDao == null) {
			kindDocDao = new KindDocDAO();
		}
		return kindDocDao;
	}

	/**
	 * Helper DAOs from here on are built on the first call and kept for the life of this object.
	 */
	private KfIndDAO getKfDao() {
		if (kfDao == null) {
			kfDao = new KfIndDAO();
		}
		return kfDao;
	}
	
	private ConstDAO getConstDao() {
		if (constDao == null) {
			constDao = new ConstDAO();
		}		
		return constDao;
	}

	private ExtCodeDAO getExtCodeDao() {
		if (extCodeDao == null) {
			extCodeDao = new ExtCodeDAO();
		}
		return extCodeDao;
	}

	/**
	 * Saves the extra codes of the given norms through the cached ExtCodeDAO.
	 */
	public void saveExtNorm(List<PaymentNormPollutant> fullList) throws DaoException {
		getExtCodeDao().saveExtNorm(fullList);
	}
}
