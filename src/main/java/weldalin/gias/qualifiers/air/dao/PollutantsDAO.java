/*
 * Serves pollutant reference data from table KLZAV as a stateless EJB, keeping the pollutants it
 * has read in a map keyed by pollutant code. Single lookups query one row at a time through a
 * reused prepared statement. This continues until getCompletePollutants loads every row and sets
 * the loaded flag, after which only the map is consulted. When a full or light query finds the
 * table empty, a bundled SQL script is run and committed, and the same query is repeated.
 * getSumGroups combines the group membership from SumGroupDAO with these lookups to return only
 * the groups whose members are all in a caller's code list.
 */
package weldalin.gias.qualifiers.air.dao;

import weldalin.common.WeldalinException;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantBase;
import weldalin.common.air.SumGroup;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.qualifiers.PollutantDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.air.qualifiers.PollutantsControllerLocal;
import weldalin.ecosafe.air.qualifiers.SumGroupDetails;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.io.Serializable;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(PollutantsController.class)
@Local(PollutantsControllerLocal.class)
@Stateless
public class PollutantsDAO extends AbstractDao implements PollutantsController, PollutantsControllerLocal, Serializable {
	private static final long serialVersionUID = 2843080810628455953L;
	/**
	 * The table name, key columns and data columns are handed to the base class through the three
	 * overridden getters below.
	 */
	private static final String TABLE_NAME = "KLZAV";
	private static final String[][] PK_FIELDS = {{"KDZV", "integer not null"}};
	private static final String[][] FIELDS = {
		{"NAMEK", "varchar(50)"},
		{"NAME", "varchar(3000)"},
		{"OBUV", "numeric(15,8)"},
		{"PDK","numeric(15,8)"},
		{"PDMP","numeric(15,8)"},
		{"PDCC","numeric(15,8)"},
		{"SOST","varchar(1)"},
		{"LOS","varchar(14)"},
		{"STAT","smallint"},
		{"CAS","varchar(11)"},
		{"FORMUL","varchar(30)"},
		{"SINON","varchar(150)"},
		{"KSUM","varchar(100)"},
		{"KOP","numeric(1)"},
		{"KF", "NUMERIC(7,1)"},
		{"NORM", "VARCHAR(1)"},
		{"NORMNMD", "TNMD"}
	};		
	/**
	 * isMandatoryNorm returns true for these codes without any database access.
	 */
	private static final int[] MANDATORY_NORMS = {
		301,303,703,602,124,130,131,132,133,410,325,163,164,165,166,3192,326,174,175,176,177,178,180,181,182,183,186,187,188,
		224,225,226,227,328,184,185,333,330,337,1071,1325,342,343,344,910,913,1599,2477,9022,349,2037,362,378,827,863,
		871,898,914,915,919,2737,236,267,336,1131,1424,2057,2079,2112,920,924,930,932,936,939,
		942,954,968,1116,2129,2146,3221,2426,2509,3336,3629,9034
		};
	/**
	 * Prepared lazily and shared by load and loadSumGroup, both of which bind the code as
	 * parameter 1. connectionClose closes it and sets it to null, so the next lookup prepares it
	 * again.
	 */
	private PreparedStatement selectStatement;
	/**
	 * Being a TreeMap, its values iterate in ascending code order, which is the order
	 * getPollutants copies them in once everything is loaded.
	 */
	private Map<Integer, Pollutant> map = new TreeMap<>();
	/**
	 * Filled once; while it is empty, every call to getPollutants tries to fill it again.
	 */
	private List<IPollutant> listLight = new ArrayList<>();
	/**
	 * Once true, the map holds every table row, so a code missing from it is treated as
	 * nonexistent and is not queried.
	 */
	private boolean loaded = false;
	private SumGroupDAO sumGroupDAO;
	
	public PollutantsDAO() {
        // MANDATORY_NORMS is static, so each instance sorts the same shared array. Sorting an
        // array that is already sorted leaves it unchanged, and binarySearch in isMandatoryNorm
        // needs ascending order.
        Arrays.sort(MANDATORY_NORMS);
	}
	
	protected String getTableName() {
		return TABLE_NAME;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected void executeScript() throws DaoException {
		final URL url = getClass().getResource("/weldalin/gias/qualifiers/air/dao/scripts/klzav.sql");
        DAOFactory.execScript(getConnection(), url, null);
	}
	
	public String getName(final int code) {
		final IPollutant poll = getPollutant(code);
		if (poll!=null) {
			return poll.getName();
		}
		return null;
	}
	
	public Pollutant getPollutant(final int code) {
		Pollutant poll = findFromCashe(code);
		// A miss after the full load returns null at once; before it, the row is queried and
		// cached.
		if (poll==null && !loaded) {
			try {
				poll = load(code);
			} catch (final SQLException e) {
				e.printStackTrace();
			} catch (final DaoException e) {
				e.printStackTrace();
			}
			if (poll!=null) {
				map.put(new Integer(poll.getCode()), poll);
			}
		}
		return poll;
	}

	private SumGroup getSumGroup(final int code) {
		// a cached plain pollutant with the same code is replaced by its sum group
		Object sumGroup = findFromCashe(code);
		// Because && binds tighter than ||, this reads as (missing and not loaded) or not a
		// SumGroup. A null entry is also not a SumGroup, so the row is queried even after a full
		// load.
		if (sumGroup==null && !loaded || !(sumGroup instanceof SumGroup)) {
			try {
				sumGroup = loadSumGroup(code);
			} catch (final SQLException e) {
				e.printStackTrace();
			} catch (final DaoException e) {
				e.printStackTrace();
			}
			if (sumGroup!=null) {
				map.put(new Integer(((Pollutant) sumGroup).getCode()), (Pollutant) sumGroup);
			}
		}
		return (SumGroup) sumGroup;
	}
	
	private Pollutant load(final int code) throws SQLException, DaoException {
		if (selectStatement==null) {
			selectStatement = prepareStatement(getSelectSql());
		}
		selectStatement.setInt(1, code);
		final ResultSet rs = executeQuery(selectStatement);
		try {
	 		// Only the first row is read.
	 		if (!rs.next()) { return null; } else {
				return resultSetToPollutant(code, rs);
			}
		} finally {
			rs.close();
		}
	}

	private SumGroup loadSumGroup(int code) throws SQLException, DaoException {
		if (selectStatement==null) {
			selectStatement = prepareStatement(getSelectSql());
		}
		selectStatement.setInt(1, code);
		final ResultSet rs = executeQuery(selectStatement);
		try {
	 		if (!rs.next()) { return null; } else {
				return resultSetToSumGroup(code, rs);
			}
		} finally {
			rs.close();
		}
	}
	
	private Pollutant resultSetToPollutant(final int code, final ResultSet rs)
			throws SQLException {
		final PollutantDetails pollutant = new PollutantDetails(code, rs.getString("NAMEK"));
		return resultSetToPollutant(rs, pollutant);
	}

	private Pollutant resultSetToPollutant(final ResultSet rs, final PollutantDetails pollutant) throws SQLException {
		pollutant.setFormula(rs.getString("FORMUL"));
		pollutant.setFullName(rs.getString("NAME"));
		pollutant.setGrSum(rs.getString("KSUM"));
		// Both flags are set only by an exact match with the literal, so NULL or any other value
		// gives false.
		pollutant.setHard("Т".equals(rs.getString("SOST")));
		pollutant.setLos("Да".equals(rs.getString("LOS")));
		// getDouble returns 0 for SQL NULL, so absent limits read as 0.
		pollutant.setObuv(rs.getDouble("OBUV"));
		pollutant.setPdk(rs.getDouble("PDK"));
		pollutant.setPdmr(rs.getDouble("PDMP"));
		pollutant.setPdss(rs.getDouble("PDCC"));
		// NULL reads as 0, so only a positive STAT sets the flag.
		pollutant.setStat(rs.getInt("STAT")>0);
		pollutant.setSynonym(rs.getString("SINON"));
		pollutant.setDangerClass(rs.getInt("KOP"));
		pollutant.setNormDoc(rs.getLong("NORMNMD"));
		pollutant.setNorm(rs.getString("NORM")!=null && !"".equals(rs.getString("NORM")));
		// This costs one extra query per pollutant, so a full load runs one query per table row on
		// top of the main select.
		fillNormNMD(pollutant);
		return pollutant;
	}

	private void fillNormNMD(PollutantBase pollutant) {
		try {
			// This statement is prepared on every call and is not kept. Errors are only printed,
			// and any documents added before the failure stay on the object.
			PreparedStatement selectStatement = prepareStatement("Select NMD, REM from KLZAV_NORM where KDZV=?");
			selectStatement.setInt(1, pollutant.getCode());
			final ResultSet rs = executeQuery(selectStatement);
			try {
		 		while (rs.next()) {
					pollutant.addNormDoc(rs.getLong("NMD"), rs.getString("REM"));
				} 
			} finally {
				rs.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}

	private SumGroup resultSetToSumGroup(final int code, final ResultSet rs) throws SQLException {
		final SumGroupDetails sumGroup = new SumGroupDetails(code, rs.getString("NAMEK"));
		// Sum groups share the pollutant column mapping and add only the KF coefficient.
		resultSetToPollutant(rs, sumGroup);
		sumGroup.setKfSum(rs.getFloat("KF"));
		return sumGroup;
	}
	
	private Pollutant findFromCashe(final int code) {
		return map.get(new Integer(code));
	}

	public List<IPollutant> getPollutants() throws WeldalinException {
		if (listLight.size()==0) {
			if (loaded) {
				// This copies only code and name, so the norm flag, danger class and norm
				// documents that fillLightList sets are not carried over.
				for (IPollutant poll : getCompletePollutants().values()) {
					listLight.add(new PollutantBase(poll.getCode(), poll.getName()));
				}
			} else {
				loadLightList();
			}
		}
		return listLight;
	}
	
	private void loadLightList() throws WeldalinException {
		try {
			// "order by 1" sorts by KDZV, the code column.
			final PreparedStatement statement = prepareStatement(new StringBuilder("select KDZV, NAMEK, NORM, NORMNMD, KOP from ").append(getTableName()).append(" order by 1").toString());
			fillLightList(statement);
			// The list being empty means the table held no rows, so the seed script is run and
			// committed before the same statement is executed again.
			if (listLight.size()==0) {
				executeScript();
				commit();
				fillLightList(statement);
			}
		} catch (final SQLException e) {
			throw new WeldalinException(e.getMessage());
		} catch (DaoException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	public Map<Integer, Pollutant> getCompletePollutants() throws WeldalinException {
		if (!loaded) {
			try {
				// Clearing the map drops entries cached by single lookups, so it is rebuilt from
				// one query.
				map.clear();
				final PreparedStatement statement = prepareStatement(getSelectAllSql());
				fillMap(statement);
				if (map.size()==0) {
					executeScript();
					commit();
					fillMap(statement);
				}
				// This is set even if the table is still empty after seeding, so later calls do
				// not retry. If an exception is thrown before this line, loaded stays false and
				// the next call tries again.
				loaded = true;
			} catch (final SQLException e) {
				throw new WeldalinException(e.getMessage());
			} catch (DaoException e) {
				throw new WeldalinException(e.getMessage());
			}
		}
		return map;
	}

	private void fillMap(PreparedStatement statement) throws SQLException {
		final ResultSet rs = executeQuery(statement);
		try {
			while (rs.next()) {
				final Pollutant poll = resultSetToPollutant(rs.getInt("KDZV"), rs);
				poll.setNorm(rs.getString("NORM")!=null && !"".equals(rs.getString("NORM")));
				((PollutantBase) poll).setDangerClass(rs.getInt("KOP"));
				map.put(new Integer(poll.getCode()), poll);
			}
		} finally {
			rs.close();
		}
	}

	private void fillLightList(final PreparedStatement statement) throws SQLException {
		final ResultSet rs = executeQuery(statement);
		try {
			while (rs.next()) {
				final PollutantBase base = new PollutantBase(rs.getInt("KDZV"), rs.getString("NAMEK"));
				base.setNorm(rs.getString("NORM")!=null && !"".equals(rs.getString("NORM")));
				fillNormNMD(base);
				base.setDangerClass(rs.getInt("KOP"));
				listLight.add(base);
			}
		} finally {
			rs.close();
		}
	}

	private SumGroupDAO getSumGroupDAO() {
		if (sumGroupDAO==null) {
			sumGroupDAO = new SumGroupDAO();
		}
		return sumGroupDAO;
	}
	
	// returns the sum groups all of whose member pollutants are among the given codes
	public List<SumGroup> getSumGroups(int[] codes) throws WeldalinException {
		// Collects the caller's codes so that each member code of a group can be checked with
		// indexOf.
		final SortedList list = new SortedList();
		for (Integer code : codes) {
			list.add(code);
		}
		final List<SumGroup> result = new ArrayList<SumGroup>();
		// This local map hides the cache field of the same name.
		Map<Integer, List<Integer>> map = getSumGroupDAO().getSumGroups();
		for (Integer groupCode : map.keySet()) {
			List<Integer> codeList = map.get(groupCode);
			// For example, group members [301, 303] checked against codes {301, 303, 410} give
			// complete = true, while codes {301} stop at 303 and the group is skipped.
			boolean complete = true;
			for (Integer code : codeList) {
				if (list.indexOf(code)<0) {
					complete = false;
					break;
				}
			}
			if (complete) {
				final SumGroup sumGroup = getSumGroup(groupCode);
				if (sumGroup!=null) {
					// Members are attached only while the list is empty, so repeat calls reuse the
					// cached group without adding its members again. A code that getPollutant
					// cannot find adds a null entry.
					if (sumGroup.getPollutants().size()==0) {
						for (Integer code : codeList) {
							final Pollutant p = getPollutant(code);
							sumGroup.getPollutants().add(p);
						}
					}
					result.add(sumGroup);
				}
			}
		}
		return result;
	}
	
	@Override
	public void connectionClose(ConnectionEvent e) {
		// Close errors are ignored, and the field is set to null in every case.
		super.connectionClose(e);
		if (selectStatement!=null) {
			try {
				selectStatement.close();
			} catch (SQLException e1) {
			}
		}
		selectStatement = null;
	}

	public boolean isMandatoryNorm(int pollCode) {
		// A code found in the list needs no lookup; otherwise the pollutant's LOS flag decides,
		// and an unknown code gives false.
		int i = Arrays.binarySearch(MANDATORY_NORMS, pollCode);
		if (i>=0) {
			return true;
		}
		Pollutant poll = getPollutant(pollCode);
		if (poll!=null && poll.isLos()) {
			return true;
		}
		return false;
	}
}
