// Stand-in for the and library's DbSource: a JDBC source keeping one connection; runs SQL scripts.
package and.dbcomp;

import and.dbcomp.dao.DaoException;
import and.properties.XMLStored;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A JDBC source that keeps one open connection, tells its listeners when it opens or closes, is
 * stored in XMLProperties and runs SQL scripts.
 */
public class DbSource extends JdbcSource implements XMLStored {

	private static final long serialVersionUID = 1L;

	/** Element that holds the connection parameters inside the stored element. */
	private static final String TAG = "jdbc";

	private static final Pattern SET_TERM = Pattern.compile("(?is)SET\\s+TERM\\s+(\\S+)\\s*");

	private transient Connection connection;
	private boolean autoCommit = true;
	private transient List<WeakReference<ConnectionListener>> listeners;

	public DbSource() {
	}

	public DbSource(String driverName, String url, String user, String password) {
		super(driverName, url, user, password);
	}

	/**
	 * The open connection of this source; it is created on first use (and again after it was
	 * closed) with the auto-commit mode of this source.
	 */
	public synchronized Connection getConnection() throws SQLException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, NamingException {
		if (connection != null && connection.isClosed()) {
			Connection old = connection;
			connection = null;
			fireConnectionClose(old);
		}
		if (connection == null) {
			Connection c = createConnection();
			c.setAutoCommit(autoCommit);
			// a commit (a DAO creating its table) keeps the result sets that other DAOs still read
			c.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
			connection = c;
			fireConnectionOpen(c);
		}
		return connection;
	}

	public DatabaseMetaData getMetaData() throws SQLException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, NamingException {
		return getConnection().getMetaData();
	}

	/**
	 * Closes the kept connection; listeners hear of it before it is closed.
	 */
	public synchronized void closeConnection() throws SQLException {
		if (connection != null) {
			Connection c = connection;
			connection = null;
			fireConnectionClose(c);
			c.close();
		}
	}

	public synchronized void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
		if (connection != null) {
			try {
				connection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void addConnectionListener(ConnectionListener l) {
		if (listeners == null) {
			listeners = new ArrayList<WeakReference<ConnectionListener>>();
		}
		listeners.removeIf(r -> r.get() == null);
		listeners.add(new WeakReference<ConnectionListener>(l));
	}

	private List<ConnectionListener> liveListeners() {
		List<ConnectionListener> result = new ArrayList<ConnectionListener>();
		if (listeners != null) {
			for (WeakReference<ConnectionListener> r : new ArrayList<WeakReference<ConnectionListener>>(listeners)) {
				ConnectionListener l = r.get();
				if (l != null) {
					result.add(l);
				}
			}
		}
		return result;
	}

	protected void fireConnectionOpen(Connection c) {
		ConnectionEvent e = new ConnectionEvent(this, c);
		for (ConnectionListener l : liveListeners()) {
			l.connectionOpen(e);
		}
	}

	protected void fireConnectionClose(Connection c) {
		ConnectionEvent e = new ConnectionEvent(this, c);
		for (ConnectionListener l : liveListeners()) {
			l.connectionClose(e);
		}
	}

	@Override
	public void load(Element parent) {
		NodeList nodes = parent.getElementsByTagName(TAG);
		Element e = nodes.getLength() > 0 ? (Element) nodes.item(0) : parent;
		setDriverName(attr(e, "driver"));
		setUrl(attr(e, "url"));
		setUser(attr(e, "user"));
		setPassword(attr(e, "password"));
		setJndiName(attr(e, "jndi"));
		String ac = attr(e, "autocommit");
		if (ac != null) {
			autoCommit = Boolean.parseBoolean(ac);
		}
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	@Override
	public void store(Element parent) {
		Element e = parent.getOwnerDocument().createElement(TAG);
		put(e, "driver", getDriverName());
		put(e, "url", getUrl());
		put(e, "user", getUser());
		put(e, "password", getPassword());
		put(e, "jndi", getJndiName());
		e.setAttribute("autocommit", String.valueOf(autoCommit));
		parent.appendChild(e);
	}

	private static void put(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/**
	 * Runs an SQL script statement by statement, as isql would: statements end with ';' (or the
	 * terminator set by SET TERM), comments are skipped, COMMIT and ROLLBACK act on the connection,
	 * each DDL statement is committed at once (isql's AUTODDL), and isql-only commands (SET NAMES,
	 * SET SQL DIALECT, CONNECT, ...) are ignored.
	 * @param charSet the script's charset; null reads it as UTF-8
	 */
	public static void execScript(Connection connection, URL url, String charSet) throws DaoException {
		if (url == null) {
			throw new DaoException("Не найден скрипт БД");
		}
		String text;
		try {
			InputStream in = url.openStream();
			try {
				Charset cs = charSet == null || charSet.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(charSet);
				text = new String(in.readAllBytes(), cs);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DaoException(e);
		}
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		String current = null;
		try {
			Statement st = connection.createStatement();
			try {
				for (String sql : splitScript(text)) {
					current = sql;
					String u = sql.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
					if (u.equals("COMMIT") || u.startsWith("COMMIT ")) {
						if (!connection.getAutoCommit()) {
							connection.commit();
						}
					} else if (u.equals("ROLLBACK") || u.startsWith("ROLLBACK ")) {
						if (!connection.getAutoCommit()) {
							connection.rollback();
						}
					} else if (isIsqlCommand(u)) {
						continue;
					} else {
						st.execute(sql);
						if (isDdl(u) && !connection.getAutoCommit()) {
							connection.commit();
						}
					}
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e.getMessage() + "\n" + current, e);
		}
	}

	private static boolean isIsqlCommand(String u) {
		return u.startsWith("SET NAMES") || u.startsWith("SET SQL DIALECT") || u.startsWith("SET AUTODDL")
				|| u.startsWith("SET ECHO") || u.startsWith("SET LIST") || u.startsWith("SET BAIL")
				|| u.startsWith("SET HEADING") || u.startsWith("SET STATS") || u.startsWith("SET PLAN")
				|| u.startsWith("SET COUNT") || u.startsWith("SET WARNINGS") || u.startsWith("SET TERM")
				|| u.startsWith("CONNECT ") || u.startsWith("CREATE DATABASE") || u.startsWith("INPUT ")
				|| u.startsWith("SHOW ") || u.equals("EXIT") || u.equals("QUIT");
	}

	private static boolean isDdl(String u) {
		return u.startsWith("CREATE ") || u.startsWith("ALTER ") || u.startsWith("DROP ")
				|| u.startsWith("RECREATE ") || u.startsWith("DECLARE ") || u.startsWith("COMMENT ON ");
	}

	/**
	 * Cuts a script into statements. Quoted strings and identifiers may hold the terminator;
	 * "--" and block comments are dropped; "SET TERM x" changes the terminator.
	 */
	static List<String> splitScript(String text) {
		List<String> result = new ArrayList<String>();
		String term = ";";
		StringBuilder cur = new StringBuilder();
		int n = text.length();
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
				while (i < n && text.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
				cur.append(' ');
				continue;
			}
			if (c == '\'' || c == '"') {
				int j = i + 1;
				while (j < n) {
					if (text.charAt(j) == c) {
						if (j + 1 < n && text.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				cur.append(text, i, Math.min(j + 1, n));
				i = j + 1;
				continue;
			}
			if (text.startsWith(term, i)) {
				String sql = cur.toString().trim();
				cur.setLength(0);
				i += term.length();
				Matcher m = SET_TERM.matcher(sql);
				if (m.matches()) {
					term = m.group(1);
				} else if (sql.length() > 0) {
					result.add(sql);
				}
				continue;
			}
			cur.append(c);
			i++;
		}
		String rest = cur.toString().trim();
		if (rest.length() > 0 && !SET_TERM.matcher(rest).matches()) {
			result.add(rest);
		}
		return result;
	}
}
