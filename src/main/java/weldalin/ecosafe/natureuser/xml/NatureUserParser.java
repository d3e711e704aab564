/*
 * SAX handler for the nature-user XML format, working in one of two modes. With a list and a
 * factory, each top-level NatureUser element becomes a new object built by the factory and
 * appended to the list. With a single object and an XMLReaderHandler, that object is filled and
 * the handler is popped at its closing tag. Flags record the open subsection (owners, officials,
 * the three address kinds or descr), and start and end events are routed by them. NatureUser
 * elements inside owners become ShortNatureUser entries in the list instead.
 */
package weldalin.ecosafe.natureuser.xml;

import weldalin.common.Address;
import weldalin.common.BaseNatureUser;
import weldalin.common.INatureUser;
import weldalin.common.IOfficial;
import weldalin.common.Official;
import weldalin.common.ShortNatureUser;
import weldalin.common.exchange.MainHandler;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.ecosafe.natureuser.ObjectFactory;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NatureUserParser extends MainHandler implements ObjectParser {
	private List<INatureUser> list;
	private ObjectFactory<BaseNatureUser> factory;
	
	/**
	 * One map is reused for every factory call, and only its "id" entry is overwritten each time.
	 */
	private Map<Object, Object> params = new HashMap<Object, Object>();
	private BaseNatureUser currentNu;
	/**
	 * Set only by the single-object constructor, so getObject returns null in list mode.
	 */
	private BaseNatureUser natureUser;

	private boolean inOfficials;
	private boolean inJurAddress;
	private boolean inPostAddress;
	private boolean inFactAddress;
	private XMLReaderHandler mainHandler;
	private boolean inDescr;
	private boolean inNuOwners;

	public NatureUserParser(List<INatureUser> itemList, ObjectFactory<BaseNatureUser> factory) {
		this.list = itemList;
		this.factory = factory;
	}
	/**
	 * In this mode list and factory stay null. Nothing is added to a list, and the factory is
	 * never reached because natureUser is not null.
	 */
	public NatureUserParser(BaseNatureUser natureUser,XMLReaderHandler handler){
		this.natureUser = natureUser;
		this.mainHandler = handler;
		currentNu = natureUser;
	}
	public void characters(StringBuffer value) {
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		// While inside owners, every closing tag is ignored until owners itself closes. This keeps
		// a nested NatureUser end tag from clearing currentNu or popping the handler.
		if (inNuOwners) {
			if (name.equals("owners")) {
				inNuOwners = false;
			}
			return;
		}
		// The end of the main record clears currentNu, so later elements outside a record fall
		// through to return false in startElement.
		if(name.equals("NatureUser")){
			currentNu = null;
			if(mainHandler != null){
				mainHandler.popHandler(name);
			}
			return;
		}	
		if(inOfficials){
			if(name.equals("officials")){
				inOfficials = false;
			}
			return;
		}
		if(inJurAddress){
			if(name.equals(Address.AddressKind.JUR_ADDRESS.toString())){
				inJurAddress = false;
				return;
			}
		}
		if(inPostAddress){
			if(name.equals(Address.AddressKind.POST_ADDRESS.toString())){
				inPostAddress = false;
			}
		}
		if(inFactAddress){
			if(name.equals(Address.AddressKind.FACT_ADDRESS.toString())){
				inFactAddress = false;
				return;
			}
		}
		if(inDescr){
			if(name.equals("descr")){
				// The description text comes from the buffer passed with the closing tag, not from
				// characters, which does nothing.
				currentNu.setDescription(value.toString());
				inDescr = false;
				return;
			}
		}
	}

	@Override
	public boolean startElement(String name, Attributes attributes) 
			throws SAXException {
		// Checked before NatureUser so that nested owner records are told apart from the main
		// record.
		if(!inNuOwners && name.equals("owners")){
			inNuOwners = true;
			return true;
		}
		if (name.equals("NatureUser")) {
			if (!inNuOwners) {
				if (this.natureUser == null) {
					this.params.put("id", attributes.getValue("id"));
					// The id attribute goes to the factory; fromXML then reads the other
					// attributes of the element.
					currentNu = factory.create(params);
				} else {
					currentNu = this.natureUser;
				}
				if(this.list != null){
					this.list.add(currentNu);
				}
				currentNu.fromXML(name, attributes);
			} else {
				// Owner entries are added to the same list as the main records, so in list mode
				// one list mixes both kinds.
				ShortNatureUser nu = new ShortNatureUser();
				nu.fromXML(attributes);
				if(this.list != null){
					list.add(nu);
				}
			}
			return true;
		}
		// Until a record has started, no subsection element is accepted.
		if(currentNu!=null){
			// Only one subsection flag is acted on, in this order. A child whose name does not
			// match inside an open section falls through to return false.
			if(inJurAddress){
				if(name.equals("address")){
					AddressDetails adr = new AddressDetails();
					adr.fromXML(attributes);
					currentNu.setAddress(Address.AddressKind.JUR_ADDRESS, adr);	
					return true;
				}
			}
			else if(inPostAddress){
				if(name.equals("address")){
					AddressDetails adr = new AddressDetails();
					adr.fromXML(attributes);
					currentNu.setAddress(Address.AddressKind.POST_ADDRESS, adr);	
					return true;
				}
			}
			else if(inFactAddress){
				if(name.equals("address")){
					AddressDetails adr = new AddressDetails();
					adr.fromXML(attributes);
					currentNu.setAddress(Address.AddressKind.FACT_ADDRESS, adr);	
					return true;
				}
			}
			else if(inOfficials){
				if(name.equals("official")){
					// The code attribute is a position in OfficialCode.values(). A missing,
					// non-numeric or out-of-range value throws here without being wrapped.
					Official.OfficialCode code = Official.OfficialCode.values()[Integer.parseInt(attributes.getValue("code"))];
					IOfficial o = currentNu.getOfficial(code);
					// Several official elements with the same code merge into one official, and
					// attributes that are absent keep their earlier values.
					if(o==null){
						o = new Official(code);
						currentNu.getOfficials().add(o);
					}
					if(attributes.getValue("email")!=null){
						o.setEmail(attributes.getValue("email"));
					}
					if(attributes.getValue("fax")!=null){
						o.setFax(attributes.getValue("fax"));
					}
					if(attributes.getValue("name")!=null){
						o.setName(attributes.getValue("name"));
					}
					if(attributes.getValue("office")!=null){
						o.setOffice(attributes.getValue("office"));
					}
					if(attributes.getValue("phone")!=null){
						o.setPhone(attributes.getValue("phone"));
					}
					return true;
				}
			}
			else{
				if(name.equals("descr")){
					inDescr = true;
					return true;
				}
				// Section start tags only set a flag. The address or official child elements that
				// follow do the real work.
				if(name.equals("officials")){
					inOfficials = true;
					return true;
				}
				if(name.equals(Address.AddressKind.JUR_ADDRESS.toString())){
					inJurAddress = true;
					return true;
				}
				if(name.equals(Address.AddressKind.POST_ADDRESS.toString())){
					inPostAddress = true;
					return true;
				}
				if(name.equals(Address.AddressKind.FACT_ADDRESS.toString())){
					inFactAddress = true;
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public XMLParser getDefaultHandler(String kind) {
		return this;
	}
	@Override
	public Object getObject() {
		return natureUser;
	}
}
