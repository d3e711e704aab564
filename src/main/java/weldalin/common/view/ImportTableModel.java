/*
 * Maps each ImportInfo to four columns: the tree column, a selection-state icon, an icon for the
 * kind of update, and the caption. Icons are loaded lazily from classpath resources on first
 * request and cached. The four static icons are shared by all models, while updateDifIcon is
 * cached for each model instance. Tooltips explain the same two icon columns, and for an invalid
 * package they show its error report.
 */
package weldalin.common.view;

import weldalin.common.exchange.ImportInfo;

import and.swing.treetable.TreeTableModel;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * Модель таблицы, используемая для отображения параметров обменных пакетов
 */
public class ImportTableModel extends ExportTableModel
{
	public static final int COLUMN_KIND = 2; // Формат пакета, информация о том, производится вставка данных, замена
														// данных, обновление данных или удаление данных
	public static final int COLUMN_NAME = 3;

    /**
     * Number of columns
     */
    public static final int COLUMN_COUNT = 4;

	/**
	 * Типы ячеек таблицы
	 */
    private static Class[] cTypes = { TreeTableModel.class, ImageIcon.class, ImageIcon.class, String.class };

	private static ImageIcon deleteIcon;
	private static ImageIcon newIcon;
	private static ImageIcon replaceIcon;
	private static ImageIcon updateIcon;
	private ImageIcon updateDifIcon;

    /**
     * @param infoList
     */
    public ImportTableModel(List<ImportInfo> infoList)
    {
        super(infoList);
    }

    @Override
	public int getColumnCount()
	{
		return COLUMN_COUNT;
	}

    @Override
    public String getColumnName(int column)
    {
        switch (column) {
            case COLUMN_NAME:
            	return "Наименование";
        }
        // Only the name column has a heading; every other column gets a single space.
        return " ";
    }

    @Override
    public Object getValueAt(Object node, int column)
    {
        ImportInfo info = (ImportInfo) node;
        switch (column) {
            case 1:
                // Invalid packages show the invalid icon whatever their enabled flag is.
                if (info.isValid()) {
                    return info.isEnabled() ? getEnabledIcon() : getDisabledIcon();
                }
                return getInvalidIcon();

            case COLUMN_KIND:
            {
                // The checks run in a fixed order, new, delete, replace, different, and the first
                // match wins; so a package that is both replace and different shows the replace
                // icon, and anything left shows the plain update icon.
                if (info.isNew()) {
                    return getNewIcon();
                }
                if (info.isDelete()) {
                    return getDeleteIcon();
                }
                if (info.isReplace()) {
                    return getReplaceIcon();
                }
                if (info.isDifferent()) {
                    return getUpdateDifIcon();
                }
                return getUpdateIcon();
            }

			case COLUMN_NAME:
                // Packages with a parent are indented by two spaces, so child rows stand out under
                // their parent.
                return info.getParent() == null ? info.getCaption() : "  " + info.getCaption();

			default:
				break;
        }
        return null;
    }

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return cTypes[columnIndex];
	}

	private Object getNewIcon()
	{
		if (newIcon == null) {
            newIcon  = new ImageIcon( getClass().getResource("/weldalin/resources/new_data.gif") );
		}
		return newIcon;
	}

	private Object getDeleteIcon()
	{
		if (deleteIcon == null) {
            deleteIcon  = new ImageIcon( getClass().getResource("/weldalin/resources/delete_data.gif") );
		}
		return deleteIcon;
	}

	private Object getReplaceIcon()
	{
		if (replaceIcon == null) {
            replaceIcon  = new ImageIcon( getClass().getResource("/weldalin/resources/replace_data.gif") );
		}
		return replaceIcon;
	}

	private Object getUpdateIcon()
	{
	    if (updateIcon == null) {
	        updateIcon  = new ImageIcon( getClass().getResource("/weldalin/resources/update_data.gif") );
	    }
	    return updateIcon;
	}

	private Object getUpdateDifIcon()
	{
	    if (updateDifIcon == null) {
	        updateDifIcon  = new ImageIcon( getClass().getResource("/weldalin/resources/update_data1.gif") );
	    }
	    return updateDifIcon;
	}

    @Override
    public String getToolTipText(Object node, int column)
    {
        ImportInfo info = (ImportInfo) node;
        switch (column) {
            case 1:
                if (info.isValid()) {
                    return info.isEnabled() ? "Выбран" : "Отменен";
                }
                // The error report is wrapped in pre tags inside HTML, so its line breaks and
                // spacing are kept in the tooltip.
                return "<html><pre>" + info.getErrorReport() + "</pre></html>";

            case COLUMN_KIND:
			{
				// Unlike getValueAt, isDifferent is not checked here. A package that matches none
				// of the four flags falls through to break and gets no tooltip.
				if (info.isNew()) {
					return "<html>Вид обновления: вставка данных</html>";
				}
				if (info.isDelete()) {
					return "<html>Вид обновления: удаление данных</html>";
				}
				if (info.isReplace()) {
					return "<html>Вид обновления: замена данных</html>";
				}
				if (info.isUpdate()) {
					return "<html>Вид обновления: обновление данных</html>";
				}
            }
            break;

			default:
				break;
        }
        return null;
    }
}
