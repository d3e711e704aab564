/*
 * Cell handler for formats before version 7. It reads the Dash element inside extProp into an
 * AiTemplateCell and passes every other tag to the base handler.
 */
package weldalin.jdbreport.design.model.xml;

import weldalin.jdbreport.design.model.AiTemplateCell;

import jdbreport.design.model.xml.TemplCellHandler6;
import jdbreport.model.Cell;
import jdbreport.model.io.xml.DefaultReaderHandler;

import org.xml.sax.Attributes;

public class TemplateCellHandler6 extends TemplCellHandler6 {

	public TemplateCellHandler6(DefaultReaderHandler reportHandler) {
		super(reportHandler);
	}
	
	public TemplateCellHandler6(DefaultReaderHandler reportHandler, Cell cell) {
		super(reportHandler, cell);
	}

	public boolean startElement(String name, Attributes attributes) {
		// Unlike TemplateCellHandler, this handler claims Dash before asking the base handler, so
		// inside extProp the base handler never sees this tag.
		if (inExtProp) {
			if (name.equals(TemplateCellHandler.DASH)) {
				return true;
			}
		}
		return super.startElement(name, attributes);
	}
	
	public void endElement(String name,StringBuffer value) {
		// For a cell object that is not an AiTemplateCell, the Dash value goes to the base handler
		// unchanged.
		if (inExtProp && name.equals(TemplateCellHandler.DASH)&&cellObject instanceof AiTemplateCell) {
			final AiTemplateCell ac=(AiTemplateCell) cellObject;
			ac.setDash(Boolean.parseBoolean(value.toString()));
		} else {
			super.endElement(name,value);
		}
	}
	
}
