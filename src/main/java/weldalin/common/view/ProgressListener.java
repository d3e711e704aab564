/*
 * Callbacks that start, update and end a progress display.
 */
package weldalin.common.view;

public interface ProgressListener {
	void showProgress(ProgressEvent evt);
	boolean changeProgress(ProgressEvent evt);
	void hideProgress(ProgressEvent evt);
}
