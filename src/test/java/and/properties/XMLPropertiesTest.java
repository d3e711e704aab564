package and.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import and.dbcomp.DbSource;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Settings saved to the XML file come back with their types, as LocalStartup keeps them. */
class XMLPropertiesTest {

	@Test
	void savedFileLoadsBack() throws Exception {
		File file = File.createTempFile("ecosafe", ".conf");
		XMLProperties p = new XMLProperties();
		p.put("year", 2024);
		p.put("include-childs", false);
		p.put("regions", "77,50 & <44>");
		p.put("window 1", "x");
		DbSource db = new DbSource("org.firebirdsql.jdbc.FBDriver", "jdbc:firebirdsql://localhost/db.fdb?charSet=Cp1251", "SYSDBA", "пароль");
		p.put("DbSource", db);
		p.setFileName(file.getPath());
		p.save();

		XMLProperties q = new XMLProperties();
		q.load(file.getPath());
		assertEquals(2024, q.get("year"));
		assertEquals(2024, q.getInt("year", 0));
		assertEquals(false, q.getBoolean("include-childs", true));
		assertEquals("77,50 & <44>", q.getString("regions", null));
		assertEquals("x", q.get("window 1"));
		assertEquals(7, q.getInt("missing", 7));
		assertTrue(q.get("DbSource") instanceof DbSource);
		DbSource db2 = (DbSource) q.get("DbSource");
		assertEquals(db.getUrl(), db2.getUrl());
		assertEquals("пароль", db2.getPassword());
		assertEquals(db.getDriverName(), db2.getDriverName());

		q.loadXML(p.saveToXML());
		assertEquals(2024, q.get("year"));
		file.delete();
	}
}
