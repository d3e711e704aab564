/*
 * Reads and writes rows of table B0304K, keyed by year, KV period, KODP code, NIZ source number
 * and KDZV substance code, and turns each row into a PollutantESDetails. getList, insert and the
 * four-argument delete reuse prepared statements held in fields. Each is created on first use, and
 * connectionClose closes and clears them so the next call prepares them again. The other deletes
 * and changeNuCode prepare a new statement on every call and close it in a finally block.
 * Substance data such as the sed factor and danger class comes from a PollutantsController,
 * fetched once from the service locator.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PollutantSSKvDAO extends AbstractDao implements PollutantSSKvController {
    private static final String TABLE_NAME = "B0304K";

	/**
	 * The positional binds in insert follow this key order (YEAR_, KV, KODP, NIZ, KDZV, then the
	 * FIELDS columns), so a reorder here must be matched there.
	 */
	private static final String[][] PK_FIELDS = {
		{"YEAR_", "smallint"},
		{"KV", "smallint"},
		{"KODP", "varchar(20)"},
		{"NIZ", "smallint"},
		{"KDZV", "smallint"}
	};
	
	private static final String[][] FIELDS = {
		{ "F", "numeric(3,1)" },
		{ "MOS", "TAIR_MOS" },
		{ "MOG", "TAIR_MOG" },
		{ "PDVS", "TAIR_MOS" },
		{ "PDVG", "TAIR_MOG" },
		{ "KONC2", "double precision" }
	};
	
	/**
	 * Filled lazily by getPollutantsController and kept for the life of this object.
	 */
	private PollutantsController pollutantsController;
	
	/**
	 * Each of these is created on first use, then reused with new parameter values, until
	 * connectionClose closes it and sets it back to null.
	 */
	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement insertStatement;

	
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
     * KDZV is not filtered, so the list holds one element per substance row stored for this year,
     * period and source. It is empty when no row matches.
     */
    public List<PollutantES> getList(int year, int period, String nu, int sourceNumber) throws DaoException {
    	List<PollutantES> result = new ArrayList<PollutantES>();
		try {
			if ( selectAllStatement == null ) {
				selectAllStatement = prepareStatement( getSelectAllSql() + " where YEAR_=? and KV=? and KODP=? and NIZ=?" );
			}
			selectAllStatement.setInt( 1, year );
			selectAllStatement.setInt( 2, period );
			selectAllStatement.setString( 3, nu );
			selectAllStatement.setInt( 4, sourceNumber );
			ResultSet rs = executeQuery( selectAllStatement );
			try {
				while ( rs.next() ) {
					result.add( initData( rs ) );
				}
				return result;
			} finally {
				// Runs even when initData throws, so a failed catalogue lookup does not leave the
				// result set open.
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException( e );
		}
    }
    
	
	/**
	 * Removes rows for every period and every source of this year and code.
	 */
	public void delete( int year, String nu ) throws DaoException {
		try {
			PreparedStatement deleteAllStatement = prepareStatement( new StringBuilder("delete from ").append(getTableName()).append(" where YEAR_=? and KODP=?").toString() );
			try {
				deleteAllStatement.setInt( 1, year );
				deleteAllStatement.setString( 2, nu );
				executeUpdate( deleteAllStatement );
			} finally {
				deleteAllStatement.close();
			}
		} catch ( SQLException e ) {
			throw new DaoException( e );
		}
	}

	
	/**
	 * Like the two-key delete but limited to one NIZ source, still across all periods.
	 */
	public void delete( int year, String nu, int niz ) throws DaoException {
		try {
			PreparedStatement deleteByNumberStatement = prepareStatement( new StringBuilder("delete from ").append(getTableName()).append(" where YEAR_=? and KODP=? and NIZ=?").toString() );
			try {
				deleteByNumberStatement.setInt( 1, year );
				deleteByNumberStatement.setString( 2, nu );
				deleteByNumberStatement.setInt( 3, niz );
				executeUpdate( deleteByNumberStatement );
			} finally {
				deleteByNumberStatement.close();
			}
		} catch ( SQLException e ) {
			throw new DaoException( e );
		}
	}


	/**
	 * The narrowest delete, for one period of one source. It reuses the cached deleteStatement.
	 */
	public void delete(int year, int kv, String nu, int sourceNumber) throws DaoException {
		try {
			if ( deleteStatement == null ) {
				deleteStatement = prepareStatement( new StringBuilder("delete from ").append(getTableName()).append(" where YEAR_=? and KV=? and KODP=? and NIZ=?").toString() );
			}
			deleteStatement.setInt( 1, year );
			deleteStatement.setInt( 2, kv );
			deleteStatement.setString( 3, nu );
			deleteStatement.setInt( 4, sourceNumber );
			executeUpdate( deleteStatement );
		} catch ( SQLException e ) {
			throw new DaoException( e );
		}
	}

	/**
	 * When the catalogue has no entry for the code, the details get an empty name and danger class
	 * 0. Otherwise they are built from the catalogue entry.
	 */
	private PollutantES initData(ResultSet rs) throws SQLException, DaoException {
		int code = rs.getInt("KDZV");
		Pollutant p;
		// Any failure in the locator or the lookup becomes a DaoException, which stops the whole
		// getList call.
		try {
			p = getPollutantsController().getPollutant( rs.getInt("KDZV") );
		} catch (Exception e) {
			throw new DaoException(e);
		}
		PollutantESDetails result;
		if ( p == null ) {
			result = new PollutantESDetails( code, "" );
		} else {
			result = new PollutantESDetails( p ); 
		}
		result.setConc( rs.getDouble("KONC2") );
		// getFloat returns 0 for both a stored 0 and SQL NULL, and either one falls back to the
		// catalogue value. For example, F = 0 with a catalogue factor of 2.5 gives 2.5. With no
		// catalogue entry the value stays 0.
		float sedFactor = rs.getFloat("F");
		if ( sedFactor == 0 && p != null ) {
			sedFactor = p.getSedFactor();
		}
		result.setSedFactor( sedFactor );
		result.setEmissionS( rs.getDouble("MOS") );
		result.setEmissionY( rs.getDouble("MOG") );		
		result.setPdvS( rs.getDouble("PDVS") );		
		result.setPdvY( rs.getDouble("PDVG") );
		result.setDangerClass( p != null ? p.getDangerClass() : 0 );
		return result;
	}
	
	/**
	 * Every element becomes one row under the same year, period, code and source. Nothing is
	 * deleted first.
	 */
	public void insert( int year, int kv, String nu, int sourceNumber, List<PollutantES> list ) throws DaoException {
		try {
			if ( insertStatement == null ) {
				insertStatement = prepareStatement( getInsertSql() );
			}
			for ( PollutantES poll : list ) {
				insertStatement.setInt( 1, year ); // YEAR_
				insertStatement.setInt( 2, kv ); // KV
				insertStatement.setString( 3, nu ); // KODP
				insertStatement.setInt( 4, sourceNumber ); // NIZ
				insertStatement.setInt( 5, poll.getCode() ); // KDZV
				// A zero factor is filled from the catalogue and written back into the caller's
				// element before binding. An unknown code or a failed lookup ends the loop with a
				// DaoException, and rows already inserted for earlier elements stay in place.
				if ( poll.getSedFactor() == 0 ) {
					try {
						Pollutant p = getPollutantsController().getPollutant( poll.getCode() );
						if ( p == null ) {
							throw new DaoException( new StringBuilder("Вещества ").append(poll.getCode()).append(" ").append(poll.getName()).append(" нет в классификаторе.").toString() );
						}
						poll.setSedFactor( p.getSedFactor() );
					} catch (Exception e) {
						throw new DaoException(e);						
					}
				}
				insertStatement.setDouble( 6, poll.getSedFactor() ); // F
				if ( poll instanceof PollutantES ) {
					insertStatement.setDouble( 7, poll.getBeforeC() ); // MOS
					insertStatement.setDouble( 8, poll.getBefore() ); // MOG
				} else {
					insertStatement.setDouble( 7, poll.getEmissionS() ); // MOS
					insertStatement.setDouble( 8, poll.getEmissionY() ); // MOG
				}
				insertStatement.setDouble( 9, poll.getPdvS() ); // PDVS
				insertStatement.setDouble( 10, poll.getPdvY() ); // PDVG
				insertStatement.setDouble( 11, poll.getConc() ); // KONC2
				executeUpdate( insertStatement );
			}
		} catch (SQLException e) {
			throw new DaoException( e );
		}
	}
	
    /**
     * The first successful lookup is cached. A locator failure surfaces as
     * ServiceLocatorException, and the field stays null so the next call tries again.
     */
    public PollutantsController getPollutantsController() throws ServiceLocatorException {
    	if ( pollutantsController == null ) {
    		pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService( PollutantsController.class.getName() );
    	}
    	return pollutantsController;
    }

	/**
	 * An exception from any close is swallowed and skips the closes after it. All three fields are
	 * still cleared, so the next call prepares fresh statements.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if ( selectAllStatement != null ) {
				selectAllStatement.close();
			}
			if ( deleteStatement != null ) {
				deleteStatement.close();
			}
			if ( insertStatement != null ) {
				insertStatement.close();
			}
		} catch (Exception e2) {
			;
		}
		selectAllStatement = null;
		deleteStatement = null;
		insertStatement = null;
	}
	
	/**
	 * Renames the code on every row that has it, across all years, periods and sources.
	 */
	public void changeNuCode( String oldCode, String newCode ) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement( new StringBuilder("update ").append(getTableName()).append(" set KODP=? where KODP=?").toString() );
			try {
				statement.setString( 1, newCode );
				statement.setString( 2, oldCode );
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch ( SQLException e ) {
			throw new DaoException( e );
		}
	}

	/**
	 * Removes every row for this code, whatever the year, period or source.
	 */
	public void delete( String nuCode ) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement( new StringBuilder("delete from ").append(getTableName()).append(" where KODP=?").toString() );
			try {
				statement.setString( 1, nuCode );
				executeUpdate( statement );
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException( e );
		}
	}
}
