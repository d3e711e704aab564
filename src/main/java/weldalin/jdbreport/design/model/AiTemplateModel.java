/*
 * Template model whose row model creates AiTemplateRow rows with AiTemplateCell cells; its setter
 * overrides pass each value straight to the base class.
 */
package weldalin.jdbreport.design.model;

import java.util.List;
import java.util.Map;

import jdbreport.design.model.CellFunctionObject;
import jdbreport.design.model.TemplateModel;
import jdbreport.model.CellStyle;
import jdbreport.model.TableRowModel;
import jdbreport.source.JdbcReportSource;

/**
 * Расширение {@link TemplateModel}.
 */
public class AiTemplateModel extends TemplateModel {


    private static final long serialVersionUID = 1L;

    public AiTemplateModel(Map<Object, CellStyle> styleList) {
        super(styleList);
    }

    @Override
    public void setFunctionsList(Map<String, CellFunctionObject> functionsList) {
        super.setFunctionsList(functionsList);
    }

    @Override
    public void setSourcesList(List<JdbcReportSource> sourcesList) {
        super.setSourcesList(sourcesList);
    }

    @Override
    public void setVars(Map<Object, Object> vars) {
        super.setVars(vars);
    }

    /**
     * Rows created through this model are AiTemplateRow instances, so each of their cells can
     * carry the dash flag.
     */
    protected TableRowModel createRowModel() {
        return new AiTemplateRowModel(this);
    }

}
