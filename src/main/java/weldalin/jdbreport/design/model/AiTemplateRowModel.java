/*
 * Row model that creates each new row as an AiTemplateRow sized to the model's current column
 * count.
 */
package weldalin.jdbreport.design.model;

import jdbreport.design.model.TemplateRowModel;
import jdbreport.model.JReportModel;
import jdbreport.model.TableRow;

/**
 * Расширение {@link TemplateRowModel}. Используется {@link AiTemplateRow}
 */
public class AiTemplateRowModel extends TemplateRowModel {

    private static final long serialVersionUID = 1L;

    public AiTemplateRowModel(JReportModel reportModel) {
        super(reportModel);
    }

    @Override
    public TableRow createTableRow() {
        return new AiTemplateRow(getColCount());
    }
}
