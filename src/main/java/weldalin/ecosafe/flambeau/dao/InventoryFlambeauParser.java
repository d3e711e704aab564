/*
 * Reads FlambeauInventory XML by extending InventoryDataParser with one extra section. Each
 * "fparam" inside "fparams" becomes a FlambeauKvParams added to the inventory, and each "poll"
 * inside that record's "pollutants" becomes a GasItem on it. Three flags track the nesting, so
 * start and end tags have to balance. Tags outside "fparams" go straight to the base parser.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.GasItem;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.flambeau.FlambeauInventory;
import weldalin.ecosafe.flambeau.FlambeauKvParams;
import weldalin.gias.air.inventory.xml.InventoryDataParser;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InventoryFlambeauParser extends InventoryDataParser {
	private boolean inParams, inParam, inGasItems;
	private FlambeauKvParams currentParam;
	
	public InventoryFlambeauParser(XMLReaderHandler handler, InventoryDetails object) {
		super(handler, object);
	}

	@Override
	protected String getTag() {
		return "FlambeauInventory";
	}

	@Override
	public FlambeauInventory getObject() {
		return (FlambeauInventory) super.getObject();
	}

	@Override
	public boolean startElement(String tag, Attributes atts) throws SAXException {
		if(inParams) {
			if(tag.equals("fparam")) {
				inParam = true;
				// A missing or non-numeric "number" attribute makes parseInt throw
				// NumberFormatException.
				currentParam = new FlambeauKvParams(Integer.parseInt(atts.getValue("number")), 0);
				currentParam.setDirty();
				currentParam.fromXML(atts);
				if(getObject().getFparams() == null)
					getObject().setFparams(new ArrayList<FlambeauKvParams>());
				// The record is added as soon as its tag opens, so gas items parsed afterwards
				// land on the object already held by the inventory.
				getObject().addFparams(Collections.singletonList(currentParam));
				return true;
			}
			else if(inParam) {
				// "poll" counts only after "pollutants" has opened, and both tags still fall
				// through to the base parser below.
				if(inGasItems && tag.equals("poll")) {
					GasItem item = new GasItem(Integer.parseInt(atts.getValue("code")), atts.getValue("name"));
					item.fromXML(atts);
					if(currentParam.getPngList() == null)
						currentParam.setPngList(new ArrayList<GasItem>());
					currentParam.getPngList().add(item);
				}
				else if(tag.equals("pollutants")) {
					inGasItems = true;
				}
			}
		}
		else if(tag.equals("fparams")) {
			inParams = true;
			return true;
		}
		return super.startElement(tag, atts);
	}
	
	@Override
	public void endElement(String tag, StringBuffer sb) throws SAXException {
		if(inParams) {
			if(inParam) {
				// Inside a record, only the closing "fparam" and "pollutants" tags are consumed;
				// any other closing tag goes to the base parser.
				if(tag.equals("fparam")) {
					inParam = false;
					return;
				}
				else if(inGasItems && tag.equals("pollutants")) {
					inGasItems = false;
					return;
				}
			}
			else if(tag.equals("fparams")){
				inParams = false;
				return;
			}
		}
		super.endElement(tag, sb);
	}
}
