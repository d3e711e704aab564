/*
 * Builds a PassportGou from SAX events. Five container elements each set one flag, and while a
 * flag is set only the matching child element is read: its attributes become an item that is added
 * to one of the passport's lists or, for working indexes, written into the passport's fixed array.
 * Each flag is cleared by its container's end tag. Outside the containers, the text of shemaImg is
 * handed to the passport as an image when that element ends, and closing passport-gou calls the
 * handler's popHandler.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.ecosafe.air.inventory.CleanDevice;
import weldalin.ecosafe.air.inventory.PassportGou;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PassportGouParser extends AbstractXMLParser {

	private PassportGou passport;
	private boolean inDiagrams;
	private boolean inDevices;
	private boolean inInfo;
	private boolean inSurvey;
	private boolean inWorking;
	/**
	 * Next free slot in the array returned by getWi(); reset to 0 at each working-indexes start.
	 */
	private int wIndex;
	
	public PassportGouParser(XMLReaderHandler handler, PassportGou passport) {
		super(handler);
		this.passport = passport;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException 
	{
		// The flags are tested as an else-if chain, so while one container is open no other
		// container tag is recognized and returns false.
		if(inDiagrams) {
			if (name.equals("diagram")) {
				PassportGou.Diagram d = new PassportGou.Diagram();
				d.fromXML(attributes);
				passport.getDiagrams().add(d);
	            return true;
	        }
		}
		else if(inDevices) {
			if (name.equals("clean-device")) {
				CleanDevice d = new CleanDevice();
				d.fromXML(attributes);
				passport.getDevices().add(d);
	            return true;
	        }
		}
		else if(inInfo) {
			if (name.equals("info-work")) {
				PassportGou.InfoWork d = new PassportGou.InfoWork();
				d.fromXML(attributes);
				passport.getInfoWorks().add(d);
	            return true;
	        }
		}
		else if(inSurvey) {
			if (name.equals("survey")) {
				PassportGou.SurveyResult d = new PassportGou.SurveyResult();
				d.fromXML(attributes);
				passport.getSurveyResults().add(d);
	            return true;
	        }
		}
		else if(inWorking) {
			if (name.equals("working-index")) {
				PassportGou.WorkingIndex d = new PassportGou.WorkingIndex();
				d.fromXML(attributes);
				// Entries beyond the array length are parsed but dropped; with an array of length
				// 3, a fourth working-index still returns true yet is not stored.
				if(wIndex < passport.getWi().length)
				{
					passport.getWi()[wIndex++] = d;
				}
	            return true;
	        }
		}
		else {
			// Only reached when no container is open; each branch below opens exactly one
			// container.
			if (name.equals("diagrams")) {
				inDiagrams = true;
	            return true;
	        }
			if (name.equals("clean-devices")) {
				inDevices = true;
	            return true;
	        }
			if (name.equals("info-works")) {
				inInfo = true;
	            return true;
	        }
			if (name.equals("survey-results")) {
				inSurvey = true;
	            return true;
	        }
			if (name.equals("working-indexes")) {
				// Restarting at 0 means a second working-indexes block overwrites the slots filled
				// by the first.
				wIndex = 0;
				inWorking = true;
	            return true;
	        }
			// Claimed with no action here; its content is only used when the element ends.
			if (name.equals("shemaImg")) {
	            return true;
	        }			
		}

		return false;
	}

	public void endElement(String name, StringBuffer value) throws SAXException 
	{
		// While a container is open every end tag returns early, so shemaImg and passport-gou are
		// only recognized outside containers.
		if(inDiagrams)
		{
			if (name.equals("diagrams")) {
				inDiagrams = false;
			}
			return;
		}
		else if(inDevices)
		{
			if (name.equals("clean-devices")) {
				inDevices = false;
			}
			return;
		}
		else if(inInfo)
		{
			if (name.equals("info-works")) {
				inInfo = false;
			}
			return;
		}
		else if(inSurvey)
		{
			if (name.equals("survey-results")) {
				inSurvey = false;
			}
			return;
		}
		else if(inWorking)
		{
			if (name.equals("working-indexes")) {
				inWorking = false;
			}
			return;
		}
		if (name.equals("shemaImg")) {
			// Any failure from createImage, checked or not, is wrapped in a SAXException and
			// passed on to the SAX caller.
			try {
				passport.createImage(value.toString());
			} catch (Exception e) {
				throw new SAXException(e);
			}
            return;
        }
		if (name.equals("passport-gou")) {
            getHandler().popHandler(name);
            return;
        }
			
	}

}
