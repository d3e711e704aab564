/*
 * Stores planned arrangements, which carry planned and actual dates and amounts, in table B0309.
 * Each is tied to an emission source by KODP and NIZ and identified by a generated ID. getList
 * joins these rows with source regions and sources from EmissionSourcesDAO and with planned
 * sources from PerspectiveSourcesDAO. Saving an arrangement also upserts or removes its
 * perspective source. update(list) applies each row's deleted, new or dirty state and commits
 * once, rolling back on failure. executeScript adds a cascading foreign key to B0302.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.Arrangement;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;

import and.dbcomp.dao.DaoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanArrangDAO extends AbstractDao {
	static final String TABLE_NAME = "B0309";
	private final String[][] PK_FIELDS = {{"ID", "numeric(18)"}};

	/**
	 * This order fixes setParams positions 1 to 9; ID is bound after them as parameter 10.
	 */
	private final String[][] FIELDS = {
			{"NIZ","integer not null"},//1
			{"NAME","VARCHAR(60)"},//2
			{"DTN","DATE"},//3
			{"DTK","DATE"},//4
			{"FACTDATE","DATE"},//5
			{"AMOUNT","NUMERIC(15, 3)"},//6
			{"FACTAMOUNT","NUMERIC(15, 3)"},//7
			{"KODP","VARCHAR(20) NOT NULL"},
			{"YEAR_","SMALLINT NOT NULL"}
	};
	
	private EmissionSourcesDAO sourcesDAO;
	private PerspectiveSourcesDAO perspectiveSourcesDAO;
	private PerspectiveDAO perspectiveDAO;

	
	/**
	 * Either argument may be null; the getters below then create a fresh DAO on first use.
	 */
	public PlanArrangDAO(EmissionSourcesDAO emissionSourcesDAO, PerspectiveSourcesDAO perspectiveDAO) {
		this.sourcesDAO = emissionSourcesDAO; 
		this.perspectiveSourcesDAO = perspectiveDAO;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	@Override
	protected void executeScript() {
		createForeignKey();		
	}
	
	/**
	 * Links (YEAR_, KODP, NIZ) to B0302, so updating or deleting a source cascades to its
	 * arrangements. Errors are printed, not thrown.
	 */
	protected void createForeignKey(){
		try {
			String foreignKey = "alter table "+getTableName()+
				" add foreign key(YEAR_, KODP, NIZ) references "+"B0302"+
				"(YEAR_, KODP, NIZ) on update cascade on delete cascade";

			Statement statement = getConnection().createStatement();
			statement.execute(foreignKey);
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps only arrangements whose source, found by number among the regions returned for (nu,
	 * 0), lies in region reg. Arrangements whose number has no region entry are dropped. Each kept
	 * row costs two more lookups, for its source and its perspective source.
	 */
	public List<Arrangement> getList(String nu, String reg) throws DaoException{
		List<Arrangement> result = new ArrayList<Arrangement>();
		try {
			List<EmissionSourceRegion> regions = getSourcesDAO().getSourceRegions(nu, 0);
			Map<Integer, EmissionSourceRegion> regionMap = new HashMap<Integer, EmissionSourceRegion>();
			for (EmissionSourceRegion r : regions){
				// A later region with the same number replaces an earlier one.
				regionMap.put(r.getNumber(),r);
			}

			PreparedStatement selectStatement = prepareStatement(getSelectAllSql()+" where KODP=?");
			selectStatement.setString(1, nu);
			ResultSet rs = executeQuery(selectStatement);
			try{
				while (rs.next()){
					Arrangement arrang = rsToData(rs);
					EmissionSourceRegion rm = regionMap.get(arrang.getSourceNumber());
					if (rm!=null && rm.getRegion().equals(reg)){
						arrang.setSource(getSourcesDAO().getEmissionSource(0, nu, arrang.getSourceNumber()));
						arrang.setPerspSource(getPerspectiveSourcesDAO().find(nu, arrang.getSourceNumber()));
						result.add(arrang);
					}
				}
				
			}finally{
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		} 
		return result;		
	}

	/**
	 * Removes every arrangement of the enterprise; perspective sources are left untouched here.
	 */
	public void delete(String nu) throws DaoException{
		try{
			PreparedStatement deleteAllStatement = prepareStatement("delete from "+getTableName()+" where KODP=?");
			try{
				deleteAllStatement.setString(1, nu);
				executeUpdate(deleteAllStatement);
			}finally{
				deleteAllStatement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}

	/**
	 * Source and perspective source are not set here; getList fills them in.
	 */
	private Arrangement rsToData(ResultSet rs) throws SQLException{
		Arrangement arrang = new Arrangement();
		arrang.setId(rs.getLong("ID"));
		arrang.setSourceNumber(rs.getInt("NIZ"));
		arrang.setName(rs.getString("NAME"));
		arrang.setStartDate(rs.getDate("DTN"));
		arrang.setEndDate(rs.getDate("DTK"));
		arrang.setFactDate(rs.getDate("FACTDATE"));
		arrang.setAmount(rs.getDouble("AMOUNT"));
		arrang.setFactAmount(rs.getDouble("FACTAMOUNT"));
		
		return arrang;
	}
	
	private void setParams(PreparedStatement statement, Arrangement arrang, String nu) throws SQLException{
		statement.setInt(1, arrang.getSourceNumber());
		statement.setString(2, arrang.getName());
		statement.setDate(3, arrang.getStartDate()!=null ? new Date(arrang.getStartDate().getTime()) : null);
		statement.setDate(4, arrang.getEndDate()!=null ? new Date(arrang.getEndDate().getTime()) : null);
		statement.setDate(5, arrang.getFactDate()!=null ? new Date(arrang.getFactDate().getTime()) : null);
		statement.setDouble(6, arrang.getAmount());
		statement.setDouble(7, arrang.getFactAmount());
		statement.setString(8, nu);
		// YEAR_ is always written as 0, the same 0 that getList passes to EmissionSourcesDAO. The
		// foreign key matches B0302 rows on it.
		statement.setInt(9, 0);
		statement.setLong(10, arrang.getId());
	}

	private EmissionSourcesDAO getSourcesDAO(){
		if (sourcesDAO==null)
			sourcesDAO = new EmissionSourcesDAO();
		return sourcesDAO;
	}
	
	private PerspectiveSourcesDAO getPerspectiveSourcesDAO(){
		if (perspectiveSourcesDAO == null)
			perspectiveSourcesDAO = new PerspectiveSourcesDAO();
		return perspectiveSourcesDAO;
	}

	private PerspectiveDAO getPerspectiveDAO(){
		if (perspectiveDAO == null)
			perspectiveDAO = new PerspectiveDAO();
		return perspectiveDAO;
	}
	
	/**
	 * Each item is handled by its first true flag, in the order deleted, new, dirty, so a deleted
	 * item is never inserted; unchanged items are skipped. Flags are cleared only after the commit
	 * succeeds, so a rolled-back save leaves them set.
	 */
	public void update(String nuCode, List<Arrangement> arrangements) throws DaoException{
		try{
			for (Arrangement a : arrangements){
				if (a.isDeleted())
					delete(nuCode,a);
				else if (a.isNew())
					insert(nuCode,a);
				else if (a.isDirty())
					update(nuCode,a);				
			}
			commit();
			for (Arrangement a : arrangements){
				a.resetDirty();
				a.resetNew();
			}
		}catch(DaoException e){
			rollback();
			throw e;
		}catch(Exception e){
			rollback();
			throw new DaoException(e);
		}
	}
			
	private void insert(String nuCode, Arrangement a) throws DaoException {
		try{
			PreparedStatement statement = prepareStatement(getInsSql());
			try{
				// The ID must be set before setParams, which binds it as parameter 10.
				a.setId(genId());
				setParams(statement,a,nuCode);
				executeUpdate(statement);
				// the planned values of the source, as update stores them
				if (a.getPerspSource() != null)
					getPerspectiveSourcesDAO().update(nuCode, a.getPerspSource());
			}finally{
				statement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}

	/**
	 * Rewrites all columns of the row with this ID. The update count is not checked, so a missing
	 * row changes nothing.
	 */
	private void update(String nuCode, Arrangement a) throws DaoException {
		try{
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try{
				setParams(statement,a, nuCode);				
				executeUpdate(statement);
				// Saving an arrangement also upserts its perspective source, where it has one.
				if (a.getPerspSource() != null)
					getPerspectiveSourcesDAO().update(nuCode, a.getPerspSource());
				
			}finally{
				statement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}

	private void delete(String nuCode, Arrangement a) throws DaoException {
		try{
			// The perspective source, where there is one, is removed only when PerspectiveDAO reports
			// it absent for this enterprise and number.
			if (a.getPerspSource() != null && !existsInPerspective(nuCode,a.getPerspSource().getNumber()))
				getPerspectiveSourcesDAO().delete(nuCode, a.getPerspSource());
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try{
				// The ID alone identifies the row, matching the single key column.
				deleteStatement.setLong(1, a.getId());
				executeUpdate(deleteStatement);
			}finally{
				deleteStatement.close();
			}
		}catch(SQLException e){
			throw new DaoException(e);
		}
	}

	private boolean existsInPerspective(String nuCode, int number) throws DaoException {
		return getPerspectiveDAO().exists(nuCode,number);
	}
	
	
	/**
	 * Static, so every instance draws its IDs from one counter.
	 */
	private static int count = 0;
	
	// current time in milliseconds with a two-digit counter appended
	public long genId(){
		// The counter restarts before reaching 99, so the suffix runs 0..98. For example, at
		// millisecond 1000, successive calls give 100000, 100001, … 100098.
		if (count==99)
			count = 0;
		
		return System.currentTimeMillis()*100+(count++);
	}
}
