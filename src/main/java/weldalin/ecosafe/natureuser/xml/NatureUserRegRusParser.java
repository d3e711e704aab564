/*
 * SAX handler that appends region codes to nature users that are already loaded. Each ROW's NGDU
 * value is added to the user whose id equals the row's KODP. Rows with no or an empty NGDU, or an
 * unknown id, are skipped. A user that appears in several rows collects one code per row.
 */
package weldalin.ecosafe.natureuser.xml;

import weldalin.common.NatureUser;
import weldalin.common.exchange.RusHandler;

import and.util.xml.XMLParser;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class needs NatureUsers to add region codes
 */
public class NatureUserRegRusParser extends RusHandler implements XMLParser{
	
	public static final String ID = "KODP";
	public static final String REGION = "NGDU";
	
	/**
	 * Lookup by nature-user id. When the list holds duplicate ids, the last user with that id
	 * receives the codes.
	 */
	private Map<String,NatureUser> map;
	
	public NatureUserRegRusParser(List<NatureUser> itemList){
		super();
		map = new TreeMap<String, NatureUser>();
		for(NatureUser nu:itemList){
			map.put(nu.getId(), nu);
		}
	}
	@Override
	public XMLParser getDefaultHandler() {
		return this;
	}

	public void characters(StringBuffer ch) throws SAXException {		
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
	}

	@Override
	public boolean startElement(String name,
			Attributes attributes) throws SAXException {
		if(!name.equals("ROW"))return true;
		String region = attributes.getValue(REGION);
		if(null==region || region.length()<=0)return true;
		NatureUser currentNu = map.get(attributes.getValue(ID));
		try{
			if(currentNu!=null){
				currentNu.getRegionCodes().add(region);
			}
		}catch (Exception e) {
			// Errors thrown while adding to the user's region-code collection reach the parser as
			// a SAXException.
			throw new SAXException(e);
		}
		return true;
	}
}
