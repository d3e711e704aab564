package weldalin.common.dao;

/**
 * Lets long database operations show and hide a progress indicator without knowing the UI.
 */
public interface ProgressObject {

	/**
	 * Показать индикатор долгой операции с текстом message
	 * 
	 * 
	 */
	public void showProgress(String message);

	/**
	 * Убрать индикатор долгой операции
	 */

	public void hideProgress();

}
