/*
 * Returns the child packages to export for the given task parameters; it may throw
 * WeldalinException.
 */
package weldalin.common.exchange;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;

import java.util.Collection;

public interface ExportableController {

	Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException;
	
}
