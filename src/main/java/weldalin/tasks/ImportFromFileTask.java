/*
 * Chooses the import task for a file. The parent's choice wins; only when the parent rejects the
 * file with WeldalinException are GIAS-format names handled, each by a new ImportGiasTask of kind
 * KIND_PROG. An IOException from the parent passes through unchanged.
 */
package weldalin.tasks;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ImportFromFileView;
import weldalin.common.view.ImportTaskView;

import java.io.File;
import java.io.IOException;

public class ImportFromFileTask extends ImportFromFileView {
    
	// Определение типа импорта
	@Override
	protected ImportTaskView getImportTask(File file) throws IOException, WeldalinException {
		try {
			return super.getImportTask(file);
		} catch (WeldalinException e) {
			String lowerName = file.getName().toLowerCase();
			// Matching is case-insensitive, so "DATA.ZIP" qualifies. A name ending in .aipkg
			// qualifies only when getKind() is "PaymentAir", and any other name rethrows the
			// parent's exception.
			if (lowerName.endsWith(".rus") || lowerName.endsWith(".zip") || lowerName.endsWith(".inf")) {
		        ImportTaskView task = new ImportGiasTask(TaskParams.KIND_PROG);
		        task.setTaskShell(this.getTaskShell());
		        task.setFile(file.getPath());
		        return task;
			} else if (lowerName.endsWith(".aipkg") && "PaymentAir".equals(getKind())) {
		        ImportTaskView task = new ImportGiasTask(TaskParams.KIND_PROG);
		        task.setTaskShell(this.getTaskShell());
		        task.setFile(file.getPath());
		        return task;
			} else {
				throw(e);
			}
		}
	}
}
