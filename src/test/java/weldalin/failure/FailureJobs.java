package weldalin.failure;

import weldalin.common.TaskParamsExt;
import weldalin.common.dao.jdbc.DAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

/**
 * A failure as the program that calls the shell writes it, and the parameters that caller hands
 * the task it opens on the failure (ShellCaller).
 */
public final class FailureJobs {

	private FailureJobs() {
	}

	/** Stores a failure of the kind (the caller's function) under a new id, committed; returns the id. */
	public static long failure(int kind) throws Exception {
		long id;
		Connection c = DAOFactory.getInstance().getConnection();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select ID from GEN_ID")) {
			rs.next();
			id = rs.getLong(1);
		}
		try (PreparedStatement ps = c.prepareStatement("insert into TOXIC_FAILURE (ID, KIND, COUNT_NMB, FDATE) values (?, ?, '1', current_date)")) {
			ps.setLong(1, id);
			ps.setInt(2, kind);
			ps.executeUpdate();
		}
		c.commit();
		return id;
	}

	/** The task parameters of the nature user code in the region for the year, with the failure as POS. */
	public static TaskParamsExt params(String region, int year, String code, long failure) {
		TaskParamsExt params = new TaskParamsExt(region, year, -1, code);
		params.setExtData(Map.of("POS", String.valueOf(failure)));
		return params;
	}
}
