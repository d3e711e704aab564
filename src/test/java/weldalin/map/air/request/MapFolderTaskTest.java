package weldalin.map.air.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.map.MapJobs;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The folder "ГИС" (MapFolderTask) in the air folder: its map jobs, each opening its map screen. */
class MapFolderTaskTest {

	private static final String JNDI = "weldalin.ecosafe/Air.context/MapTask";

	@Test
	void folderListsTheMapJobs() throws Exception {
		MapJobs.natureUser();
		TaskController folder = (TaskController) ServiceLocatorFactory.getLocator().getService(JNDI);
		assertTrue(ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Air.context").contains(folder));
		TaskView view = MapJobs.view(JNDI, MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.MapFolderTask", view.getClass().getName());
		assertTrue(view.isFolder());
		assertTrue(view.isAllowed());
		List<String> names = view.getChilds().stream().map(v -> v.getClass().getSimpleName()).sorted().collect(Collectors.toList());
		assertEquals(List.of("MeteoCharTask", "Ond86Task", "Ond86_273Task"), names);
	}
}
