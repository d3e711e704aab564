/*
 * Template cell with a dash flag, which AiTemplateBook reads to print "-" for empty or zero
 * values.
 */
package weldalin.jdbreport.design.model;

import jdbreport.design.model.TemplateReportCell;

/**
 * Расширение {@link TemplateReportCell}. Добавлены только служебные значения.
 */
public class AiTemplateCell extends TemplateReportCell{

    private static final long serialVersionUID = 1L;

    private boolean dash;


    public boolean isDash() {
        return dash;
    }

    public void setDash(boolean dash) {
        this.dash = dash;
    }
}
