package weldalin.failure;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.map.MapJobs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

/**
 * A failure as the program that calls the shell writes it, and the task that caller opens on it
 * (ShellCaller).
 */
public final class FailureJobs {

	private FailureJobs() {
	}

	/** Stores a failure of the kind (the caller's function) under a new id, committed; returns the id. */
	public static long failure(int kind) throws Exception {
		Connection c = DAOFactory.getInstance().getConnection();
		// The id is drawn from GEN_TOXIC_ID and returned by the insert itself, so no second query
		// is needed.
		try (PreparedStatement ps = c.prepareStatement("insert into TOXIC_FAILURE (ID, KIND, COUNT_NMB, FDATE)"
				+ " values (next value for GEN_TOXIC_ID, ?, '1', current_date) returning ID")) {
			ps.setInt(1, kind);
			ResultSet rs = ps.executeQuery();
			rs.next();
			long id = rs.getLong(1);
			// Committed before the task opens, so the failure is stored whatever connection the
			// task reads through.
			c.commit();
			return id;
		}
	}

	/** Opens the task registered under jndi on the failure (as POS) for MapJobs.NU as ShellCaller.showTask does. */
	public static TaskView open(String jndi, long failure) throws Exception {
		TaskParamsExt params = new TaskParamsExt(MapJobs.REGION, MapJobs.YEAR, -1, MapJobs.NU);
		// The failure's id is passed as a string under "POS".
		params.setExtData(Map.of("POS", String.valueOf(failure)));
		TaskShell shell = MapJobs.shell(MapJobs.NU, MapJobs.YEAR, -1);
		TaskController task = (TaskController) TestShell.service(jndi);
		return TestShell.edt(() -> {
			// The view is made and added on the event thread, as Swing requires.
			TaskView view = shell.createView(task);
			view.setTaskParams(params);
			return shell.addView(view, 5);
		});
	}
}
