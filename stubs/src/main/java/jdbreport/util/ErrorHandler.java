// Stand-in for the jdbreport library's ErrorHandler: what shows the report engine's errors (the program's shell).
package jdbreport.util;

public interface ErrorHandler {

	void showError(Throwable e);

	void showError(String message);
}
