// Stand-in for the and library's ConnectionEvent: a DbSource opened or closed its connection.
package and.dbcomp;

import java.sql.Connection;
import java.util.EventObject;

public class ConnectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Connection connection;

	public ConnectionEvent(Object source, Connection connection) {
		super(source);
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}
