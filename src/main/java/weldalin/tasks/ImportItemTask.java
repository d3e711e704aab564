/*
 * Declares native import entry points. The static block loads the j2d library on Windows when the
 * class is first used. If loading throws, the error is printed and shown through the default error
 * handler. The class still finishes loading.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;

import and.swing.DefaultErrorHandler;

public class ImportItemTask {
    static {
        try {
            if (TaskParams.isWindows) {
                System.loadLibrary("j2d");
            }
        } catch (Throwable e) {
            e.printStackTrace();
			DefaultErrorHandler.getInstance ()
					.
					showError ("\u041d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0431\u0438\u0431\u043b\u0438\u043e\u0442\u0435\u043a\u0443 - j2d.dll");//$NON-NLS-1$
        }
    }

    static public native void showImport(java.lang.String fileName, int taskId, int mode);

    static public native void importData(java.lang.String fileName, int taskId, int mode);

    static public native java.lang.String runTaskBeforeImport(int taskId, String fileName);

    static public native void runTaskAfterImport(int taskId, String command);

}
