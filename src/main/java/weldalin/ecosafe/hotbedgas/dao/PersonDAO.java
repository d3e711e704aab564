/*
 * Stores rows of HOTBEDGASPERSON keyed by NUCODE, YEAR_ and NUM, and converts them to and from
 * Person objects held in a Persons list. getList selects every row for one NUCODE and year, in NUM
 * order. saveList replaces that whole set: it deletes it, inserts one row per Person, and commits
 * once at the end. The column arrays reach AbstractDao through getPkFieldsList and getFieldsList.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.hotbedgas.Person;
import weldalin.ecosafe.hotbedgas.Persons;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and rewrites the contact list of one NUCODE and year; a failed read is printed, not thrown,
 * so callers get an empty or partial result, and a failed rewrite is rolled back and thrown.
 */
public class PersonDAO extends AbstractDao {

	private static final String TABLE_NAME = "HOTBEDGASPERSON";

	private static final String[][] PK_FIELDS = {
		{"NUCODE", "TPREDPR"},
		{"YEAR_", "TYEAR"},
		{"NUM", "TSMALL"}
	};
	
	private static final String[][] FIELDS = {
		{"FIO", "TCHAR250"},
		{"DOLJ", "TCHAR250"},
		{"EMAIL", "TCHAR100"},
		{"PHONE", "TCHAR20"}
	};
	
    public PersonDAO() {
        // Runs createIfNotExists on every construction, before any query from this instance.
        createIfNotExists();
    }
	
	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}	

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}
	
	protected String getSelectSql()
	{
		// Only NUCODE and YEAR_ filter the rows; NUM only orders them, so persons come back in NUM
		// order.
		return "select * from "+TABLE_NAME+" where NUCODE=? and YEAR_=? ORDER BY NUM";
	}
	
	@Override
	protected String getDeleteSql()
	{
		// Matches every NUM for the NUCODE and year, so saveList can clear the whole set before
		// re-inserting.
		return "delete from "+TABLE_NAME+" where NUCODE=? and YEAR_=?";
	}

    public Persons getList(String nuCode, int year)
    {
        Persons result = new Persons();
        try {
            PreparedStatement selectStatement = prepareStatement(getSelectSql());
            try {
                selectStatement.setString(1, nuCode);
                selectStatement.setInt(2, year);
                ResultSet rs = executeQuery(selectStatement);
                // Each row becomes one Person appended to result; if reading fails midway, the
                // persons already added stay and the exception is only printed.
                while (rs.next()) {
                    Person person = new Person();
                    person.setNum(rs.getInt("NUM"));
                    person.setFio(rs.getString("FIO"));
                    person.setDolj(rs.getString("DOLJ"));
                    person.setEMail(rs.getString("EMAIL"));
                    person.setPhone(rs.getString("PHONE"));
                    result.getPersonList().add(person);
                }
            } finally {
                selectStatement.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
        // Never null: an empty Persons is returned when nothing matches or the statement cannot be
        // prepared.
        return result;
    }

    /**
     * An empty list still runs the delete and the commit, which leaves no rows for that NUCODE and
     * year.
     */
    public void saveList(String nuCode, int year, Persons list) throws DaoException
    {
        try {
            //удаляем все записи
            PreparedStatement statement = prepareStatement(getDeleteSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                execute(statement);
            } finally {
                statement.close();
            }
            // The delete is committed together with the inserts, so a failed insert keeps the old rows.

            //теперь вставляем
            for (Person person : list.getPersonList()) {
                 // A new statement is prepared for every person and closed after it runs.
                 statement = prepareStatement(getInsertSql());
                 try {
                     // Parameters 1-3 are the key columns NUCODE, YEAR_ and NUM, and 4-7 follow
                     // FIELDS order; the person's own NUM is stored, not its position in the list.
                     statement.setString(1, nuCode);
                     statement.setInt(2, year);
                     statement.setInt(3, person.getNum());
                     statement.setString(4, person.getFio());
                     statement.setString(5, person.getDolj());
                     statement.setString(6, person.getEMail());
                     statement.setString(7, person.getPhone());
                     execute(statement);
                 } finally {
                     statement.close();
                 }
            }
            // This is the only commit, so the delete and every insert become visible together.
            commit();

        } catch (SQLException e) {
            // A SQLException is wrapped and a DaoException is rethrown as is, each after rollback,
            // so either failure reaches the caller as a DaoException.
            rollback();
            throw new DaoException(e);
        } catch (DaoException e) {
            rollback();
            throw e;
        }
    }

}
