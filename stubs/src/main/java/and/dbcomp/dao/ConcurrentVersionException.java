// Stand-in for the and library's ConcurrentVersionException: a record was changed by another writer.
package and.dbcomp.dao;

public class ConcurrentVersionException extends DaoException {

	private static final long serialVersionUID = 1L;

	public ConcurrentVersionException(String message) {
		super(message);
	}
}
