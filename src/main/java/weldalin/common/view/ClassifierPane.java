package weldalin.common.view;

import and.swing.DefaultErrorHandler;

import javax.swing.JPanel;

/**
 * Base for classifier pickers; ok records whether the user confirmed a choice.
 */
public abstract class ClassifierPane <E> extends JPanel {

	private static final long	serialVersionUID	= 1L;

	protected boolean			ok;

	public ClassifierPane() {}

	/**
	 * Возвращает название классификатора
	 * 
	 * @return
	 */
	public abstract String getTitle();

	/**
	 * выдача сообщения об ошибке
	 * 
	 * @param e
	 *            - Throwable
	 */
	public void showError(Throwable e) {
		DefaultErrorHandler.getInstance().showError(e);
	}

	/**
	 * Если пользователь нажал кнопку ОК
	 * 
	 * @return
	 */
	public boolean isOk() {
		return ok;
	}

	@Override
	public void setVisible(boolean value) {
		// The flag resets only on a real hidden-to-shown change, so repeated setVisible(true)
		// calls keep a confirmed choice.
		if (value != isVisible()) {
			super.setVisible(value);
			if (value)
				ok = false;
		}
	}

}
