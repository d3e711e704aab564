/*
 * Task controller interface that adds only a base name constant.
 */
package weldalin.ecosafe.imports;

import weldalin.common.TaskController;

public interface ImportController extends TaskController {
	public String BASE_NAME = "weldalin.ecosafe.imports";
}
