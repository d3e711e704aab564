package and.dbcomp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import and.dbcomp.dao.DaoException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** A data script runs statement by statement, as the DAOs' .sql files are run. */
class DbSourceTest {

	@Test
	void scriptRunsStatementByStatement() throws Exception {
		String url = System.getenv("RUS_DB_URL");
		assumeTrue(url != null, "RUS_DB_URL not set");
		DbSource source = new DbSource("org.firebirdsql.jdbc.FBDriver", url,
				System.getenv("RUS_DB_USER"), System.getenv("RUS_DB_PASSWORD"));
		source.setAutoCommit(false);
		String t = "T_SCR" + Long.toString(System.nanoTime() % 1000000000L, 36).toUpperCase();
		File script = File.createTempFile("script", ".sql");
		Files.write(script.toPath(), ("-- a data script\n"
				+ "create table " + t + " (ID integer not null primary key, NAME varchar(50));\n"
				+ "/* rows; one text holds the terminator */\n"
				+ "insert into " + t + " values (1, 'Сажа; углерод');\n"
				+ "insert into " + t + " values (2, 'O''Brien');\n"
				+ "SET TERM ^ ;\n"
				+ "create procedure " + t + "_P returns (N integer) as begin select count(*) from " + t + " into :N; suspend; end^\n"
				+ "SET TERM ; ^\n"
				+ "COMMIT;\n").getBytes(StandardCharsets.UTF_8));
		Connection c = source.getConnection();
		try {
			DbSource.execScript(c, script.toURI().toURL(), "UTF-8");
			ResultSet rs = c.createStatement().executeQuery("select NAME from " + t + " order by ID");
			rs.next();
			assertEquals("Сажа; углерод", rs.getString(1));
			rs.next();
			assertEquals("O'Brien", rs.getString(1));
			rs = c.createStatement().executeQuery("select N from " + t + "_P");
			rs.next();
			assertEquals(2, rs.getInt(1));

			Files.write(script.toPath(), "insert into NO_SUCH_TABLE values (1);".getBytes(StandardCharsets.UTF_8));
			assertThrows(DaoException.class, () -> DbSource.execScript(c, script.toURI().toURL(), null));
		} finally {
			c.rollback();
			source.closeConnection();
			Connection d = source.getConnection();
			d.createStatement().execute("drop procedure " + t + "_P");
			d.createStatement().execute("drop table " + t);
			d.commit();
			source.closeConnection();
			script.delete();
		}
	}
}
