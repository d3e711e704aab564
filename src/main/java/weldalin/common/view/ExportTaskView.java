/*
 * Abstract task view for data export: it has no icon, creates an ExportPanel for itself, and
 * builds the panel that ExportPanel.viewData shows.
 */
package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.UserException;
import weldalin.ecosafe.natureuser.client.view.NuDataPanel;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Представление задачи выгрузки данных
 */
public abstract class ExportTaskView extends AbstractTaskView {
	/**
	 * возвращает иконку задачи
	 */
	@Override
	protected Icon createIcon() {
		return null;
	}

	//************************************************************	
	/**
	 * создает представление задачи выгрузки данных
	 */
	protected Object createPanel() {
		return new ExportPanel(this);
	}
	//******************************************************************
	public JPanel getDataPanel(String kind, Object data) throws WeldalinException {
		// Only NatureUser data can be viewed, with the shell's region controller; the choice
		// depends on the data's type, not on kind. Any other data throws UserException, which
		// viewData wraps in WeldalinException.
		if(data instanceof NatureUser)
			return new NuDataPanel((NatureUser)data, getTaskShell().getRegionController());
		throw new UserException("Просмотр данных не реализован"); 
	}
}
