/*
 * Reads and writes per-pollutant emission values in table B04011, where each row is keyed by an ID
 * plus a pollutant code (KDZV) and holds the value MOGP. getList loads all rows for one ID and
 * names each pollutant through a PollutantsController found on first use. delete and insert both
 * work on all rows of one ID, so replacing a set means deleting first. Otherwise re-inserting an
 * existing ID and code pair would repeat the composite key.
 */
package weldalin.ecosafe.air.transport.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.air.transport.TransportPoll;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TransportPollDAO extends AbstractDao {

  private final String[][] PK_FIELDS = {{"ID", "NUMERIC(15)"}, {"KDZV", "SMALLINT"}};
  private final String[][] FIELDS = {{"MOGP", "DOUBLE PRECISION"},};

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
    return "B04011";
  }

  /**
   * An id of 0 or less returns an empty list without querying the database.
   */
  public List<TransportPoll> getList(long id) throws DaoException {
    List<TransportPoll> result = new ArrayList<>();
    if (id <= 0) return result;

    try {
      PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " where ID=?"
    		  );
      try {
    	  selectAllStatement.setLong(1, id);
        ResultSet rs = executeQuery(selectAllStatement);
        try {
          while (rs.next()) {
            int code = rs.getInt("KDZV");
            String name = "";
            // Any failure of the name lookup, including failing to locate the service, ends the
            // whole read as DaoException.
            try {
				name = getPollutantsController().getName(code);
			} catch (Exception e) {
				throw new DaoException(e);
			}
            TransportPoll poll = new TransportPoll(code, name);
            poll.setEmissionY( rs.getDouble("MOGP") );
            result.add(poll);
          }
        } finally {
          rs.close();
        }
      } finally {
    	  selectAllStatement.close();
      }
    } catch (SQLException e) {
      throw new DaoException(e);
    }
    return result;
  }

  private PollutantsController pollutantsController;

  /**
   * Found once through the service locator and kept on this instance.
   */
  public PollutantsController getPollutantsController() throws ServiceLocatorException{
	  if (pollutantsController == null)
		  pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator()
			.getService(PollutantsController.class.getName());
	  return pollutantsController;
  }

	public void delete(long id) throws DaoException {
		try {
			PreparedStatement deleteAllStatement = prepareStatement("delete from "
					+ getTableName() + " where ID=?");
			try {
				deleteAllStatement.setLong(1, id);
				executeUpdate(deleteAllStatement);
			} finally {
				deleteAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Reuses one statement and writes the same id with each pollutant code and value; an empty
	 * list writes nothing.
	 */
	public void insert(long id, List<TransportPoll> list) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				for (TransportPoll poll : list) {
					insertStatement.setLong(1, id);
					insertStatement.setInt(2, poll.getCode());
					insertStatement.setDouble(3, poll.getEmissionY());
					executeUpdate(insertStatement);
				}
			} finally {
				insertStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}

	}

}
