package weldalin.ecosafe.failure.sto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskParamsExt;
import weldalin.common.TaskView;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.failure.sto.view.J3CalcPanel;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The job StoG3SingleTask (the blast of one failure, function 3861 of the shell's callers): not in
 * the task tree, opened under the name ShellCaller looks up, on the failure its caller hands it.
 */
class J3SingleTaskTest {

	private static J3CalcPanel calcPanel(Component c) {
		if (c instanceof J3CalcPanel)
			return (J3CalcPanel) c;
		if (c instanceof Container)
			for (Component x : ((Container) c).getComponents()) {
				J3CalcPanel p = calcPanel(x);
				if (p != null)
					return p;
			}
		return null;
	}

	@Test
	void opensOnTheFailureItsCallerHands() throws Exception {
		TestShell.choose("45", "J3TEST", "Газопровод");
		assertFalse(((TaskController) TestShell.service("weldalin.ecosafe/Failure.context/Year0.context/Calc")).getSubTasks().stream()
				.map(TaskController::getTaskName).anyMatch("StoG3SingleTask"::equals));
		// the failure as the calling program writes it
		long id;
		Connection c = DAOFactory.getInstance().getConnection();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select ID from GEN_ID")) {
			rs.next();
			id = rs.getLong(1);
		}
		try (PreparedStatement ps = c.prepareStatement("insert into TOXIC_FAILURE (ID, KIND, COUNT_NMB, FDATE) values (?, 3861, '1', current_date)")) {
			ps.setLong(1, id);
			ps.executeUpdate();
		}
		c.commit();

		TaskController task = (TaskController) TestShell.service("StoJ3SingleTask");
		TaskParamsExt params = new TaskParamsExt("45", 2023, -1, "J3TEST");
		params.setExtData(Map.of("POS", String.valueOf(id)));
		TaskView view = TestShell.edt(() -> {
			TaskView v = TestShell.shell().createView(task);
			v.setTaskParams(params);
			v.showView();
			return v;
		});
		assertEquals(id, calcPanel((Component) view.getPanel()).getCalc().getId());
	}
}
