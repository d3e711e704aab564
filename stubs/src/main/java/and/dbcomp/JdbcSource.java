// Stand-in for the and library's JdbcSource: the parameters of a JDBC connection and its creation.
package and.dbcomp;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JdbcSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String user;
	private String password;
	private String driverName;
	private String jndiName;

	public JdbcSource() {
	}

	public JdbcSource(String driverName, String url, String user, String password) {
		this.driverName = driverName;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * Opens a new connection: through the data source named by the JNDI name when one is set,
	 * otherwise through the driver with the URL, user and password.
	 */
	public Connection createConnection() throws SQLException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, NamingException {
		if (jndiName != null && jndiName.length() > 0) {
			DataSource ds = (DataSource) new InitialContext().lookup(jndiName);
			return user != null ? ds.getConnection(user, password) : ds.getConnection();
		}
		if (driverName != null && driverName.length() > 0) {
			Class.forName(driverName);
		}
		if (url == null) {
			throw new SQLException("Не задан URL базы данных");
		}
		Properties info = new Properties();
		if (user != null) {
			info.setProperty("user", user);
		}
		if (password != null) {
			info.setProperty("password", password);
		}
		return DriverManager.getConnection(url, info);
	}

	@Override
	public String toString() {
		return jndiName != null && jndiName.length() > 0 ? jndiName : String.valueOf(url);
	}
}
