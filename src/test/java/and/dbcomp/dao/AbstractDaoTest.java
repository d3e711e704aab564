package and.dbcomp.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import and.dbcomp.DbSource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** The DAO base on the test database: table made from FIELDS, and the generated SQL round trip. */
class AbstractDaoTest {

	static DbSource testSource() {
		String url = System.getenv("RUS_DB_URL");
		assumeTrue(url != null, "RUS_DB_URL not set");
		DbSource source = new DbSource("org.firebirdsql.jdbc.FBDriver", url,
				System.getenv("RUS_DB_USER"), System.getenv("RUS_DB_PASSWORD"));
		source.setAutoCommit(false);
		return source;
	}

	/** A DAO like the project's: a table with a two-column key and a script run on creation. */
	static class ItemDao extends AbstractDao {
		final String table;
		int scriptRuns;

		ItemDao(DbSource source, String table) {
			super(source);
			this.table = table;
		}

		@Override
		protected String getTableName() {
			return table;
		}

		@Override
		protected String[][] getPkFieldsList() {
			return new String[][] { { "YEAR_", "integer" }, { "KOD", "varchar(20)" } };
		}

		@Override
		protected String[][] getFieldsList() {
			return new String[][] { { "NAME", "varchar(100)" }, { "AMOUNT", "double precision" } };
		}

		@Override
		protected void executeScript() throws DaoException {
			scriptRuns++;
		}

		String name(int year, String kod) throws SQLException, DaoException {
			PreparedStatement st = prepareStatement(getSelectSql());
			try {
				st.setInt(1, year);
				st.setString(2, kod);
				ResultSet rs = executeQuery(st);
				return rs.next() ? rs.getString("NAME") + "/" + rs.getDouble("AMOUNT") : null;
			} finally {
				st.close();
			}
		}
	}

	@Test
	void tableIsCreatedAndRowsGoThroughInsertSelectUpdateDelete() throws Exception {
		DbSource source = testSource();
		String table = "T_DAO" + Long.toString(System.nanoTime() % 1000000000L, 36).toUpperCase();
		ItemDao dao = new ItemDao(source, table);
		try {
			// insert: key first, then the fields
			PreparedStatement ins = dao.prepareStatement(dao.getInsertSql());
			ins.setInt(1, 2020);
			ins.setString(2, "A1");
			ins.setString(3, "Завод");
			ins.setDouble(4, 1.5);
			assertEquals(1, dao.executeUpdate(ins));
			ins.close();
			// getInsSql: fields first, then the key (the order of getUpdateSql)
			PreparedStatement ins2 = dao.prepareStatement(dao.getInsSql());
			ins2.setString(1, "Цех");
			ins2.setDouble(2, 2.0);
			ins2.setInt(3, 2021);
			ins2.setString(4, "B2");
			dao.execute(ins2);
			ins2.close();
			dao.commit();
			assertEquals(1, dao.scriptRuns, "the new table's script runs once");
			assertTrue(dao.existsTable(table));

			assertEquals("Завод/1.5", dao.name(2020, "A1"));
			assertEquals("Цех/2.0", dao.name(2021, "B2"));

			PreparedStatement upd = dao.prepareStatement(dao.getUpdateSql());
			upd.setString(1, "Склад");
			upd.setDouble(2, 3.25);
			upd.setInt(3, 2020);
			upd.setString(4, "A1");
			assertEquals(1, dao.executeUpdate(upd));
			upd.close();

			PreparedStatement ups = dao.prepareStatement(dao.getUpdateInsertSql());
			ups.setInt(1, 2021);
			ups.setString(2, "B2");
			ups.setString(3, "Цех 2");
			ups.setDouble(4, 4.0);
			dao.executeUpdate(ups);
			ups.close();
			dao.commit();
			assertEquals("Склад/3.25", dao.name(2020, "A1"));
			assertEquals("Цех 2/4.0", dao.name(2021, "B2"));

			PreparedStatement del = dao.prepareStatement(dao.getDeleteSql());
			del.setInt(1, 2020);
			del.setString(2, "A1");
			dao.executeUpdate(del);
			del.close();
			dao.rollback();
			assertEquals("Склад/3.25", dao.name(2020, "A1"), "rollback keeps the row");

			del = dao.prepareStatement(dao.getDeleteSql());
			del.setInt(1, 2020);
			del.setString(2, "A1");
			dao.executeUpdate(del);
			del.close();
			dao.commit();
			assertEquals(null, dao.name(2020, "A1"));

			ItemDao again = new ItemDao(source, table);
			assertFalse(again.createIfNotExists(), "an existing table is not created again");
			assertEquals(0, again.scriptRuns);
			assertEquals("abc", AbstractDao.truncate("abcdef", 3));
		} finally {
			source.getConnection().rollback();
			source.closeConnection();
			source.getConnection().createStatement().execute("drop table " + table);
			source.getConnection().commit();
			source.closeConnection();
		}
	}
}
