package weldalin.common.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.UserException;
import weldalin.common.exchange.PackageList;
import weldalin.ecosafe.natureuser.client.view.NuDataPanel;

import javax.swing.JPanel;

public abstract class ImportTaskView extends AbstractTaskView
{
    private String kind;
    private ImportFromFileView importFromFileView;

    /* Create JPanel for viewing the data.
     * Child classes may override this method for other data types.
     *
     * kind type of the data
     * data data presented in the xml-package
     */
    public JPanel getDataPanel(String kind, Object data)
            throws WeldalinException
    {
        // A NatureUser is shown directly; a PackageList only through the NatureUser it holds.
        if (data instanceof NatureUser) {
            return new NuDataPanel((NatureUser) data, getTaskShell().getRegionController());
        } else if (data instanceof PackageList) {
            NatureUser nu = ((PackageList) data).getNatureUser();
            if (nu != null) {
                return new NuDataPanel(nu, getTaskShell().getRegionController());
            }
        }
        // Any other data, including a PackageList without a NatureUser, cannot be viewed and
        // raises a UserException.
        throw new UserException("Просмотр не реализован");
    }

    @Override
    protected Object createPanel()
    {
        // The true argument makes the panel start loading as soon as it is created.
        return new ImportFilePanel(this, true);
    }

    /**
     * Assumes the panel is the ImportFilePanel from createPanel.
     */
    public void setFile(String fileName)
    {
        ((ImportFilePanel) getPanel()).setFileName(fileName);
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }

    public String getKind()
    {
        return kind;
    }

	/**
	 * Возвращает представление выбора файла для импорта данных
	 * @return
	 */
	public ImportFromFileView getImportFromFileView() throws WeldalinException
	{
		// a view opened from the import folder chooses its files through the shell's file import
		if (importFromFileView == null) {
			try {
				importFromFileView = (ImportFromFileView) getTaskShell().createView((TaskController) ServiceLocatorFactory.getLocator()
						.getService("weldalin.ecosafe.imports.context/ImportFromFileController"));
			} catch (ServiceLocatorException e) {
				throw new WeldalinException(e);
			}
		}
		return importFromFileView;
	}

	/**
	 * Устанавливает представление выбора файла для импорта данных
	 * @param importFromFileView
	 */
	public void setImportFromFileView(ImportFromFileView importFromFileView)
	{
		this.importFromFileView = importFromFileView;
	}

	/**
	 * Returns orientation for comparing data (for import use)
	 * @param kind
	 * @return
	 */
	public CompareDataView.ViewOrientation getViewOrientation(String kind)
	{
		// Every kind gets tabbed orientation here; subclasses may vary it by kind.
		return CompareDataView.ViewOrientation.TABBED;
	}

    public void setSelectedMode(int selectMode)
    {
    }
}
