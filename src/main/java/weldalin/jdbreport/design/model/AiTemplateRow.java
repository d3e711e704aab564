package weldalin.jdbreport.design.model;

import jdbreport.design.model.TemplateRow;
import jdbreport.model.Cell;

/**
 * Расширение {@link TemplateRow}. В качестве ячейки таблицы используется
 * {@link AiTemplateCell}
 */
public class AiTemplateRow extends TemplateRow{

    public AiTemplateRow(int colcount) {
        super(colcount);
    }

    @Override
    protected Cell createDefaultCell() {
        return new AiTemplateCell();
    }

}
