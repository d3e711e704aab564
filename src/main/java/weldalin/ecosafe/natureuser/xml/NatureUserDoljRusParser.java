/*
 * SAX handler that adds officials to nature users that are already loaded. The constructor indexes
 * the given list by id. Each ROW element is matched by its KODP attribute, and its KODD value is
 * turned into an OfficialCode by position. That code's official is found, or created and added,
 * and every contact attribute present in the row is copied onto it. Rows without FIO, with an
 * unknown id, or with no or an out-of-range code change nothing.
 */
package weldalin.ecosafe.natureuser.xml;

import weldalin.common.IOfficial;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.exchange.RusHandler;

import and.util.xml.XMLParser;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class needs NatureUsers to add official info
 */
public class NatureUserDoljRusParser extends RusHandler implements XMLParser{
	
	//ИДЕНТИФИКАТОР СТРОКИ В КЛАССИФИКАТОРЕ К КОТОРОЙ ОТНОСИТСЯ ДАННОЕ ЛИЦО (ID организации)
	public static final String ID = "KODP";
	// код должности, индекс в Official.OfficialCode
	public static final String CODE = "KODD";
	public static final String NAME = "FIO";	//Фамилия И.О.
	public static final String OFFICE = "NDOLJ";	//должность
	public static final String PHONE = "PHONE";
	public static final String FAX = "FAX";
	public static final String EMAIL = "EMAIL";
	
	/**
	 * Lookup by nature-user id. If the list holds two users with the same id, the later one
	 * replaces the earlier.
	 */
	private Map<String,NatureUser> map;
	
	public NatureUserDoljRusParser(List<NatureUser> itemList){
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
		// Every element other than ROW is passed over and still reported as handled.
		if(!name.equals("ROW"))return true;
		if((null==attributes.getValue(NAME)) || (attributes.getValue(NAME).length()<=0))return true;
		// A null result means the row belongs to no loaded user, and the row is then ignored.
		NatureUser currentNu = map.get(attributes.getValue(ID));
		try{
			if(currentNu!=null && attributes.getValue(CODE)!=null){
				int index = Integer.parseInt(attributes.getValue(CODE));
				// The code is a position in OfficialCode.values(). With five constants, KODD "5"
				// or "-1" skips the row, while "4" picks the last constant.
				if((index<0) || (index>=Official.OfficialCode.values().length)){
					return true;
				}
				Official.OfficialCode code = Official.OfficialCode.values()[index];
				IOfficial o = currentNu.getOfficial(code);
				// Find-or-create means several rows with the same id and code update one official.
				// Attributes missing from a later row keep the earlier values.
				if(o==null){
					o = new Official(code);
					currentNu.getOfficials().add(o);
				}
				if(attributes.getValue(EMAIL)!=null){
					o.setEmail(attributes.getValue(EMAIL));
				}
				if(attributes.getValue(FAX)!=null){
					o.setFax(attributes.getValue(FAX));
				}
				if(attributes.getValue(NAME)!=null){
					o.setName(attributes.getValue(NAME));
				}
				if(attributes.getValue(OFFICE)!=null){
					o.setOffice(attributes.getValue(OFFICE));
				}
				if(attributes.getValue(PHONE)!=null){
					o.setPhone(attributes.getValue(PHONE));
				}
			}
		}catch (Exception e) {
			// Errors such as a non-numeric KODD reach the parser wrapped in a SAXException.
			throw new SAXException(e);
		}
		return true;
	}
}
