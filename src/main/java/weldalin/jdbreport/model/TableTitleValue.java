package weldalin.jdbreport.model;

import javax.swing.table.TableCellRenderer;

import jdbreport.model.CellValue;

/**
 * Значение ячейки отчета - заголовок таблицы; выводится через {@link TableTitleRenderer}.
 */
public class TableTitleValue extends CellValue<TableTitle> {

	private static final long serialVersionUID = 1L;

	public TableTitleValue(TableTitle title) {
		super(title);
	}

	/**
	 * После вызова TableTitle, помещенный в ячейку, хранится как TableTitleValue.
	 */
	public static void registerValue() {
		register(TableTitle.class, TableTitleValue.class);
	}

	public TableCellRenderer getRenderer() {
		// Each call returns a new renderer, which chooses the page-dependent text.
		return new TableTitleRenderer();
	}
}
