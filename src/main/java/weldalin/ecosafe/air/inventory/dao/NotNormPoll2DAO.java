/*
 * Stores the same keyed emission rows as NotNormPollDAO, but in NOTNORMPOLL2 with eight periodic
 * columns E1–E8 besides EY, and keeps the inherited key columns NUCODE, REG and CODE. It overrides
 * the three hooks the base class calls. initData reads rows into NotNormPoll2, insert binds twelve
 * parameters, and createNotNormData makes the inherited grouping and lookup methods return
 * NotNorm2Data. The inherited update, delete and changeNuCode then act on this table through
 * getTableName.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.inventory.NotNorm2Data;
import weldalin.ecosafe.air.inventory.NotNormData;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.NotNormPoll2;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class NotNormPoll2DAO extends NotNormPollDAO {

	private final String TABLE_NAME = "NOTNORMPOLL2"; 
	
	private final String[][] FIELDS = {
			{"EY",		"double precision"},
			{"E1",		"double precision"},
			{"E2",		"double precision"},
			{"E3",		"double precision"},
			{"E4",		"double precision"},
			{"E5",		"double precision"},
			{"E6",		"double precision"},
			{"E7",		"double precision"},
			{"E8",		"double precision"},
	};

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	
	/**
	 * A code with no pollutant still yields an entry, with null name and danger class; any failure
	 * reaching the controller becomes DaoException.
	 */
	@Override
	protected NotNormPoll initData(ResultSet rs) throws SQLException,
			DaoException {

		int code = rs.getInt("CODE");
		
		Pollutant pollutant = null;
		
		try {
			pollutant = getPollutantsController().getPollutant(code);
		}
		catch(Exception e)	{ 
			
			throw new DaoException(e); 
		}
		
		NotNormPoll result = new NotNormPoll2(code, pollutant != null ? pollutant.getName(): null);
		result.setEmissionY(rs.getDouble("EY"));
		result.setEmission(1, rs.getDouble("E1"));
		result.setEmission(2, rs.getDouble("E2"));
		result.setEmission(3, rs.getDouble("E3"));
		result.setEmission(4, rs.getDouble("E4"));
		result.setEmission(5, rs.getDouble("E5"));
		result.setEmission(6, rs.getDouble("E6"));
		result.setEmission(7, rs.getDouble("E7"));
		result.setEmission(8, rs.getDouble("E8"));
		
		result.setDangerClass(pollutant != null ? pollutant.getDangerClass() : null);
		
		return result;
	}
	/**
	 * Binds the nine value columns first and the three inherited keys last, in FIELDS then
	 * PK_FIELDS order. It commits nothing, so the inherited update, which calls this override,
	 * supplies the commit or rollback.
	 */
	@Override
	public void insert(String nu, String region, List<NotNormPoll> list) throws DaoException {

		try {
			
			PreparedStatement insertStatement = prepareStatement(getInsSql());
			
			try {
				
				for(Iterator<NotNormPoll> it = list.iterator() ; it.hasNext() ; ) {
					
					NotNormPoll poll = it.next();

					// Positions 1 to 9 follow FIELDS exactly: EY, then the eight periods.
					insertStatement.setDouble	(1, poll.getEmissionY()	);
					insertStatement.setDouble	(2, poll.getEmission1()	);
					insertStatement.setDouble	(3, poll.getEmission2()	);
					insertStatement.setDouble	(4, poll.getEmission3()	);
					insertStatement.setDouble	(5, poll.getEmission4()	);
					insertStatement.setDouble	(6, poll.getEmissionQ(5)	);
					insertStatement.setDouble	(7, poll.getEmissionQ(6)	);
					insertStatement.setDouble	(8, poll.getEmissionQ(7)	);
					insertStatement.setDouble	(9, poll.getEmissionQ(8)	);
					insertStatement.setString 	(10, nu 				);
					insertStatement.setString 	(11, region 			);
					insertStatement.setInt		(12, poll.getCode() 	);
					
					executeUpdate(insertStatement);
				}
			}
			
			finally {
				
				insertStatement.close();
			}
		}
		
		catch(SQLException e)	{ throw new DaoException(e); }
	}
	/**
	 * Lets getNotNormDataList and getNotNormData build NotNorm2Data without being overridden.
	 */
	@Override
	protected NotNormData createNotNormData(String nuCode, String reg, List<NotNormPoll> list) {
		
		return new NotNorm2Data(nuCode, reg, list);
	}
}
