package weldalin.failure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.map.MapJobs;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The folder of failure calculations of a year: its jobs, each with a view; Pr387App5, which has
 * no view and no calculation, is not offered.
 */
class FailureCalcFolderTest {

	@Test
	void folderListsTheFailureJobs() throws Exception {
		TaskView folder = MapJobs.view("weldalin.ecosafe/Failure.context/Year.context/Calc", MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.FailureYearCalcFolderTask", folder.getClass().getName());
		// Sorted so the comparison does not depend on the folder's order; the exact list also
		// proves Pr387App5 is absent.
		List<String> names = folder.getChilds().stream().map(v -> v.getClass().getSimpleName()).sorted().collect(Collectors.toList());
		assertEquals(List.of("FailureOnd86Task", "FailureSugTask", "StoG3Task"), names);
	}
}
