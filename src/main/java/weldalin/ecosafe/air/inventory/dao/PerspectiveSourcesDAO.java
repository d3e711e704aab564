/*
 * Reads and writes planned ("perspective") emission source rows of table B0302P, keyed by
 * enterprise code KODP and source number NIZ. initData turns a row into a PerspectiveSourceDetails
 * and resolves its workshop through a WorkshopController obtained from the service locator; find
 * also attaches the source's pollutants from PerspectivePollDAO. update and its private insert
 * share setParams, which asks EmissionSourcesDAO for the region. Pollutant rows are rewritten with
 * each save and deleted before the source row.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PerspectivePollutant;
import weldalin.ecosafe.air.inventory.PerspectiveSource;
import weldalin.ecosafe.air.inventory.PerspectiveSourceDetails;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PerspectiveSourcesDAO extends AbstractDao {
	static final String TABLE_NAME = "B0302P";
	/**
	 * Key columns in the order find and delete bind them, KODP first and NIZ second; setParams
	 * binds them last, as parameters 22 and 23.
	 */
	private final String[][] PK_FIELDS = {{"KODP","varchar(20)"},{"NIZ","integer"}};
	
	/**
	 * This order fixes parameter positions 1 to 21 in setParams, so reordering it means changing
	 * those indexes to match.
	 */
	private final String[][] FIELDS = {
			{"GOD","SMALLINT" },
			{"IZM","SMALLINT" },
			{"REG","VARCHAR(18) NOT NULL" },
			{"TIZ","SMALLINT" },
			{"VID","SMALLINT" },
			{"VR","SMALLINT" },
			{"VS","NUMERIC(5,1)" },
			{"DI","NUMERIC(7,3)" },
			{"DL","NUMERIC(6,2)" },
			{"SH","NUMERIC(6,2)" },
			{"OB","NUMERIC(10,5)" },
			{"SK","NUMERIC(9,5)" },
			{"TE","NUMERIC(6,1)" },
			{"KN1","INTEGER" },
			{"KN2","INTEGER" },
			{"KK1","INTEGER" },
			{"KK2","INTEGER" },
			{"PL","NUMERIC(8,1)" },
			{"NP","SMALLINT" },
			{"NZ","VARCHAR(22)" },
			{"NKIZ","VARCHAR(40)" }
	};	

	/**
	 * Fetched from the service locator on first use and cached afterwards.
	 */
	private WorkshopController workshopController;
	private PerspectivePollDAO pollDAO;
	private EmissionSourcesDAO sourcesDAO;


	protected String[][] getFieldsList() {
		return FIELDS;
	}


	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the row for enterprise nu and this source number, or null when none matches. Unlike
	 * getList, it also loads the pollutants, using a second query.
	 */
	public PerspectiveSource find(String nu, int source) throws DaoException{
		try {			
			PreparedStatement statement = prepareStatement(getSelectAllSql()+getWhere());
			try{
				statement.setString(1, nu);
				statement.setInt(2, source);
				ResultSet rs = executeQuery(statement);
				try{
					if (rs.next()){
						PerspectiveSourceDetails result = initData(rs);
						result.setPollutants(getPollutants(nu,source));
						return result;
					}
				}finally{
					rs.close();
				}
			}finally{
				statement.close();
			}			
		} catch (SQLException e) {
			throw new DaoException(e);
		} 		
		// Reached only when the result set had no row.
		return null;
	}
	
		
	/**
	 * Sources of one enterprise and region whose change year GOD equals year, in ascending source
	 * number. Pollutants are not loaded, and no match gives an empty list.
	 */
	public List<PerspectiveSource> getList(int year, String nu, String reg) throws DaoException{
		List<PerspectiveSource> result = new ArrayList<PerspectiveSource>();
		try {			
			PreparedStatement statement = prepareStatement(getSelectAllSql()+" where KODP=? and REG=? and GOD=?"+" order by NIZ");
			try{
				statement.setString(1, nu);
				statement.setString(2, reg);
				statement.setInt(3, year);
				ResultSet rs = executeQuery(statement);
				try{
					while (rs.next()){
						result.add(initData(rs));
					}
				}finally{
					rs.close();
				}
			}finally{
				statement.close();
			}			
		} catch (SQLException e) {
			throw new DaoException(e);
		} 		
		return result;
	}
	
	/**
	 * Same as the year-filtered overload, but across all change years.
	 */
	public List<PerspectiveSource> getList(String nu, String reg) throws DaoException{
		List<PerspectiveSource> result = new ArrayList<PerspectiveSource>();
		try {			
			PreparedStatement statement = prepareStatement(getSelectAllSql()+" where KODP=? and REG=?"+" order by NIZ");
			try{
				statement.setString(1, nu);
				statement.setString(2, reg);
				ResultSet rs = executeQuery(statement);
				try{
					while (rs.next()){
						result.add(initData(rs));
					}
				}finally{
					rs.close();
				}
			}finally{
				statement.close();
			}			
		} catch (SQLException e) {
			throw new DaoException(e);
		} 		
		return result;
	}
	
	private PerspectiveSourceDetails initData(ResultSet rs) throws SQLException, DaoException{
		PerspectiveSourceDetails result = new PerspectiveSourceDetails(rs.getShort("NIZ"), rs.getString("NKIZ"));
		// IZM holds the change kind 1-based. Anything outside 1..3, including the 0 that setParams
		// writes for a null kind, falls back to 1: so 0 → 1 → values()[0], and 3 → values()[2].
		int ck = rs.getInt("IZM");
		if (ck<1 || ck>3)
			ck = 1;
		result.setChangeKind(PerspectiveSource.ChangeKind.values()[ck-1]);
		result.setChangeYear(rs.getInt("GOD"));
		result.setAmount(rs.getFloat("OB"));
		result.setArea(rs.getInt("NP"));
		result.setAreaWidth(rs.getFloat("PL"));
		result.setX1(rs.getInt("KN1"));
		result.setX2(rs.getInt("KK1"));
		result.setY1(rs.getInt("KN2"));
		result.setY2(rs.getInt("KK2"));
		result.setDiameter(rs.getFloat("DI"));
		result.setHeight(rs.getFloat("VS"));
		result.setHours(rs.getInt("VR"));
		// TIZ, unlike IZM, holds the 0-based ordinal directly, as setParams writes it. A null kind
		// is stored as 0, so it reads back as the first constant.
		result.setKind(EmissionSource.Kind.values()[rs.getInt("TIZ")]);
		result.setLength(rs.getFloat("DL"));
		
		String nu = rs.getString("KODP");
		String ndiv = rs.getString("NZ");
		// The workshop is looked up only for a non-empty NZ. A lookup failure is printed and
		// leaves the workshop unset, rather than failing the whole read.
		if (ndiv!=null && ndiv.length()>0)
		{
			try {
				result.setWorkshop(getWorkshopController().find(nu, ndiv));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		result.setRate(rs.getFloat("SK"));
		result.setTemperature(rs.getFloat("TE"));
		// setParams stores VID as 2 or 0, so any value above 1 means volley: 2 → true, while 0 or
		// 1 → false.
		result.setVolley(rs.getInt("VID")>1);
		result.setWidth(rs.getFloat("SH"));
		
		// Done after all setters, so a freshly read source counts as unchanged.
		result.resetDirty();
		return result;
	}
	
	/**
	 * Binds the 21 data columns in FIELDS order, then KODP and NIZ. Both update and insert use it,
	 * so their statements must take parameters in that order.
	 */
	private void setParams(PreparedStatement statement, String nuCode, PerspectiveSource source) throws SQLException, DaoException{
		statement.setInt(1, source.getChangeYear());
		// change kind is stored 1-based, as read back in initData
		statement.setInt(2, source.getChangeKind()!=null ? source.getChangeKind().ordinal() + 1 : 0);
		// REG is the region of the project's source of that number; it is NOT NULL, so an empty
		// string is written where that source has none.
		String reg = getEmissionSourcesDAO().getEmissionSourceRegion(nuCode, 0, source.getNumber());
		statement.setString(3, reg != null ? reg : "");
		statement.setInt(4, source.getKind()!=null ? source.getKind().ordinal() : 0);
		statement.setInt(5, source.isVolley() ? 2 : 0);
		statement.setInt(6, source.getHours());
		statement.setFloat(7, source.getHeight());
		statement.setFloat(8, source.getDiameter());
		statement.setFloat(9, source.getLength());
		statement.setFloat(10, source.getWidth());
		statement.setFloat(11, source.getAmount());
		statement.setFloat(12, source.getRate());
		statement.setFloat(13, source.getTemperature());
		statement.setInt(14, source.getX1());
		statement.setInt(15, source.getY1());
		statement.setInt(16, source.getX2());
		statement.setInt(17, source.getY2());
		statement.setFloat(18, source.getAreaWidth());
		statement.setInt(19, source.getArea());
		// NZ is null when no workshop is attached, which initData reads back as no workshop.
		statement.setString(20, source.getWorkshop()!=null ? source.getWorkshop().getNumber() : null);
		statement.setString(21, source.getName());
		statement.setString(22, nuCode);
		statement.setInt(23, source.getNumber());
	}
	
	/**
	 * A locator failure propagates from here; initData catches it and only prints it.
	 */
	WorkshopController getWorkshopController() throws ServiceLocatorException{
		if (workshopController==null)
			workshopController = (WorkshopController) ServiceLocatorFactory.getLocator().getService(WorkshopController.class.getName());
		return workshopController;
	}
	
	/**
	 * Used by find; the list comes from PerspectivePollDAO keyed by enterprise and source number.
	 */
	List<PerspectivePollutant> getPollutants(String nuCode, int sourceNumber) throws DaoException{
		return getPerspectivePollDAO().getList(nuCode, sourceNumber);
	}

	/**
	 * Created on first use and kept for this DAO's lifetime.
	 */
	private PerspectivePollDAO getPerspectivePollDAO(){
		if (pollDAO == null){
			pollDAO = new PerspectivePollDAO();
		}
		return pollDAO;
	}	

	private EmissionSourcesDAO getEmissionSourcesDAO(){
		if (sourcesDAO == null){
			sourcesDAO = new EmissionSourcesDAO();
		}
		return sourcesDAO;
	}
	
	/**
	 * Pollutant rows of the source go first, then the source row matched by KODP and NIZ. The
	 * update count is ignored, so a missing row raises nothing.
	 */
	public void delete(String nuCode, PerspectiveSource source) throws DaoException{
		try{
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try{
				getPerspectivePollDAO().delete(nuCode, source.getNumber());
				deleteStatement.setString(1, nuCode);
				deleteStatement.setInt(2, source.getNumber());
				executeUpdate(deleteStatement);
			}finally{
				deleteStatement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}
	
	/**
	 * Works as an upsert. An UPDATE that touches no row means the source is new, and insert runs
	 * instead, storing its pollutants. Otherwise the stored pollutants are replaced wholesale by
	 * deleting them and inserting getPerspPollutants().
	 */
	public void update(String nuCode, PerspectiveSource source) throws DaoException{
		try{
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try{
				setParams(statement,nuCode, source);
				if (executeUpdate(statement)<1)
					insert(nuCode, source);
				else{
					getPerspectivePollDAO().delete(nuCode,source.getNumber());
					getPerspectivePollDAO().insert(nuCode, source.getNumber(), source.getPerspPollutants());
				}
			}finally{
				statement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}

	/**
	 * Reached only from update when no row matched. It binds the same 23 parameters and then adds
	 * the pollutant rows.
	 */
	private void insert(String nuCode, PerspectiveSource source)
			throws DaoException {
		try{
			PreparedStatement statement = prepareStatement(getInsSql());
			try{
				setParams(statement,nuCode, source);
				executeUpdate(statement);
				getPerspectivePollDAO().insert(nuCode, source.getNumber(), source.getPerspPollutants());
			}finally{
				statement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}
	
	
}
