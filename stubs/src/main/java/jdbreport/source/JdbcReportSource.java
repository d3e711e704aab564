// Stand-in for the jdbreport library's JdbcReportSource: the database connection that a template's SQL data sets query.
package jdbreport.source;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JdbcReportSource {

	private String id;
	private String driver;
	private String url;
	private String user;
	private String password;
	private Connection connection;

	public JdbcReportSource() {
	}

	public JdbcReportSource(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/** The given connection, else one opened from the source's url (null when it has none). */
	public Connection getConnection() throws SQLException {
		if (connection == null && url != null && url.length() > 0) {
			if (driver != null && driver.length() > 0) {
				try {
					Class.forName(driver);
				} catch (ClassNotFoundException e) {
					throw new SQLException(e);
				}
			}
			connection = DriverManager.getConnection(url, user, password);
		}
		return connection;
	}

	public String getDriver() { return driver; }
	public void setDriver(String driver) { this.driver = driver; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
}
