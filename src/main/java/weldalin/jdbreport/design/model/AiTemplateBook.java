/*
 * Template book that registers a "jdbr" reader and writer and builds its models as
 * AiTemplateModel, whose rows hold AiTemplateCell cells. After the base class generates each
 * ordinary, detail or header/footer cell, the result is checked against its template cell: when
 * that cell has the dash flag set, a null or numerically zero value is replaced with "-".
 */
package weldalin.jdbreport.design.model;

import jdbreport.design.model.CellObject;
import jdbreport.design.model.TemplateBook;
import jdbreport.model.Cell;
import jdbreport.model.ReportException;
import jdbreport.model.ReportModel;
import jdbreport.model.TableRow;

/**
 * Расширение {@link TemplateBook}
 */
public class AiTemplateBook extends TemplateBook {

    public AiTemplateBook() {
        super();
        // Reader and writer are registered by class name under the extension "jdbr".
        getWriters().put("jdbr",
            "weldalin.jdbreport.design.model.xml.DbrFileType");
        getReaders().put("jdbr",
            "weldalin.jdbreport.design.model.xml.DbrFileType");
    }

    /**
     * The new model receives this book's variables, functions and data sources.
     */
    protected ReportModel createDefaultModel() {
        AiTemplateModel model = new AiTemplateModel(getStyleList());
        model.setVars(getVars());
        model.setFunctionsList(getFunctionsList());
        model.setSourcesList(getSourcesList());
        return model;
    }

    /**
     * Examples with dash set: null becomes "-", "0.00" parses to 0 and becomes "-", "5" stays, and
     * text that does not parse or trims to empty stays unchanged.
     */
    private void checkDash(Cell newCell, CellObject oldCell){
        if (oldCell instanceof AiTemplateCell && ((AiTemplateCell)oldCell).isDash()) {
            Object value = newCell.getValue();
            if (value == null)
                newCell.setValue("-");
            else {
                String sValue = value.toString().trim();
                if (sValue.length() > 0) {
                    try {
                        double dValue = Double.parseDouble(sValue);
                        if (dValue == 0)
                            newCell.setValue("-");
                    } catch (NumberFormatException ignore) {}
                }
            }
        }
    }

    @Override
    protected Cell generateCell(TableRow newModel, int indexModel, int newColumnCount,
                         CellObject cellObj) throws ReportException {
        // The dash check runs on the finished value, after the base class has filled the cell.
        Cell newCell = super.generateCell(newModel, indexModel, newColumnCount,
            cellObj);
        checkDash(newCell, cellObj);
        return newCell;
    }

    @Override
    protected Cell generateDetailCell(TableRow newModel, int indexModel, int newColumnCount,
                         CellObject cellObj) throws ReportException {
        Cell newCell = super.generateDetailCell(newModel, indexModel, newColumnCount,
           cellObj);
        checkDash(newCell, cellObj);
        return newCell;
    }

    @Override
    protected Cell generateHeaderFooterCell(TableRow newModel, int indexModel,
                         int newColumnCount, CellObject cellObj) throws ReportException {
        Cell newCell = super.generateHeaderFooterCell(newModel, indexModel, newColumnCount,
           cellObj);
        checkDash(newCell, cellObj);
        return newCell;
    }
}
