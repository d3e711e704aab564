/*
 * Builds the task tree two ways without a licence. First, a small tree XML is fed straight to a
 * SAX parse with a fresh security bean. Second, the shell's tree controller is taken from the
 * service locator once the test database is up. In both cases licensed items are dropped, leaving
 * folders at most.
 */
package weldalin.gias.tree.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestDb;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

/** How the shell's task tree is built: the tree file's folders and items, then the registry's tasks, each behind the licence. */
class TaskTreeTest {

	@Test
	void treeFileKeepsFoldersAndDropsItemsThatTheLicenceRefuses() throws Exception {
		// With InitData type 0, the parser reports kind 1. The single folder comes through as one
		// entry, but its item is refused, so the folder's sub-task list is empty.
		String xml = "<TaskTree><InitData type=\"0\"/>"
				+ "<folder name=\"Воздух\" dll=\"air.dll\" task=\"FolderTask\" year=\"true\">"
				+ "<item name=\"Инвентаризация\" dll=\"air.dll\" id=\"1\"/></folder></TaskTree>";
		List<TaskController> list = new ArrayList<TaskController>();
		TreeParser parser = new TreeParser(new SecurityControllerBean(), list);
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
		assertEquals(1, parser.getKind());
		assertEquals(1, list.size());
		assertEquals("Воздух", list.get(0).getTitle());
		assertTrue(list.get(0).getSubTasks().isEmpty());
	}

	@Test
	void withoutTheTreeFileAndALicenceTheShellsTreeIsEmpty() throws Exception {
		TestDb.startup();
		GiasTreeTaskController tree = (GiasTreeTaskController) ServiceLocatorFactory.getLocator()
				.getService(RusTreeTaskController.class.getName());
		assertTrue(tree.getSubTasks().isEmpty());
		assertTrue(tree.getTaskList().isEmpty());
	}
}
