/*
 * Reads and writes the cell part of the template XML, adding a Dash boolean inside the extProp
 * element on top of the base handler. On reading, startElement accepts the Dash tag and endElement
 * stores its text in an AiTemplateCell. On writing, writeCellObject emits extProp only when some
 * extended property is not at its default.
 */
package weldalin.jdbreport.design.model.xml;

import weldalin.jdbreport.design.model.AiTemplateCell;

import java.io.PrintWriter;

import jdbreport.design.model.CellObject;
import jdbreport.design.model.xml.TemplCellHandler;
import jdbreport.model.Cell;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.xml.DefaultReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TemplateCellHandler extends TemplCellHandler {

	/**
	 * Tag name of the extra element. TemplateCellHandler6 uses it too, so both format versions
	 * share the same name.
	 */
	final static String DASH = "Dash";

	/**
	 * Обработчик для записи ячеек.
	 */
	public TemplateCellHandler(DefaultReaderHandler reportHandler,
			ResourceWriter resWriter) {
		super(reportHandler, resWriter);
	}

	/**
	 * Обработчик для считывания ячеек.
	 */
	public TemplateCellHandler(DefaultReaderHandler reportHandler, Cell cell,
			ResourceReader resourceReader) {
		super(reportHandler, cell, resourceReader);
	}

	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		// The base handler is asked first. Dash is claimed only when the base rejects the tag
		// inside extProp, so base tags keep priority.
		boolean result = super.startElement(name, attributes);
		if (!result && inExtProp) {
			if (name.equals(DASH)) {
				return true;
			}
		}
		return result;
	}

	public void endElement(String name, StringBuffer value) {
		// Boolean.parseBoolean yields true only for a case-insensitive "true". When the cell
		// object is not an AiTemplateCell, the tag goes to the base handler.
		if (inExtProp && name.equals(DASH)&&cellObject instanceof AiTemplateCell) {
			final AiTemplateCell ac=(AiTemplateCell) cellObject;
			ac.setDash(Boolean.parseBoolean(value.toString()));
		} else {
			super.endElement(name, value);
		}
	}

	/**
	 * Сохраняет дополнительные свойства ячейки.
	 * 
	 * @param out Поток для записи.
	 * @param cell Ячейка.
	 */
	protected void writeCellObject(PrintWriter out, CellObject cell) {
		boolean dash=false;
		if (cell instanceof AiTemplateCell ){ 
			final AiTemplateCell ac=(AiTemplateCell) cell;
			dash=ac.isDash(); 
		}
		// The whole extProp block is skipped when every property is at its default: type 0 or 1,
		// no function name, total function 0, repeating allowed and no dash. A dashed cell with
		// otherwise default values still gets a block.
		if (cell.getType() <= 1
				&& cell.getFunctionName() == null
				&& cell.getTotalFunction() == 0
				&& !cell.isNotRepeate()
				&&!dash) {
			return;
		}
		out.println("<extProp>"); //$NON-NLS-1$
		super.writeExtProperty(out, cell);
		// Dash is written only when true, so a false flag is shown by the tag being absent.
		if (dash){
			out.println("<Dash>true</Dash>");
		}
		out.println("</extProp>"); //$NON-NLS-1$
	}
		
	
}
