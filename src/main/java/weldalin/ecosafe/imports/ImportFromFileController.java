/*
 * Task controller that looks up another task controller by object name.
 */
package weldalin.ecosafe.imports;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;

public interface ImportFromFileController extends TaskController {
    
    @SuppressWarnings("rawtypes")
    public TaskController findTaskController(String objectName) throws WeldalinException;
    
}
