/*
 * SAX handler that turns each ROW element into a new nature user. The factory builds the object
 * from the KOD attribute, fromXML copies the remaining attributes onto it by their column names,
 * and the object is then appended to the caller's list. Elements other than ROW are passed over.
 */
package weldalin.ecosafe.natureuser.xml;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.RusHandler;
import weldalin.ecosafe.natureuser.ObjectFactory;

import and.util.xml.XMLParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NatureUserRusParser extends RusHandler implements XMLParser{
	private static final String REGION_CODE = "KREG";
	private static final String HOUSE_NUMBER = "DOM";
	private static final String STREET = "STREET";
	private static final String POST_CODE = "POSTCODE";
	
	// ID владельца данных – Код предприятия в классификаторе(или ИНН)
	public static final String OWNER_ID = "OWNERID";
	
	public static final String KPP = "KPP";
	
	// Кор счет
	public static final String COR_ACCOUNT = "KOR";
	
	// Расчетный счет
	public static final String ACCOUNT = "RSCH";
	
	//наименование банка	
	public static final String BANK = "NAB";
	
	//бик банка	
	public static final String BIK = "BIK";
	
	//ЭЛ.АДРЕС ПРЕДПРИЯТИЯ.
	public static final String EMAIL = "EMAIL";
	
	//ФАКС ПРЕДПРИЯТИЯ
	public static final String FAX = "FAX";
	
	//ТЕЛЕФОН БУХГАЛТЕРА
	public static final String ACC_PHONE = "TELB";
	
	//Ф.И.О.БУХГАЛТЕРА
	public static final String ACCOUNTANT = "BUXG";
	
	//ТЕЛЕФОН РУКОВОДИТЕЛЯ
	public static final String BOSS_PHONE = "TELR";
	
	//Должность руководителя предприятия
	public static final String BOSS_TITLE = "DOLJR";
	
	//Ф.И.О. руководителя предприятия
	public static final String BOSS_NAME = "FIOR";
	
	//номер свидетельства регистрации (ЕГРЮЛ)
	public static final String OGRN = "REGR";	
	
	//код по КФС
	public static final String OKFS = "KFS";	
	
	//код по ОКОПФ
	public static final String OKOPF = "KOPF";
	
	//код по OKATO(OKCM), местонахождение предприятия
	public static final String OKATO = "OKCM";	
	
	//код по OKVED(OKOH1), осн. вид деятельности
	public static final String OKVED = "OKOH1";
	
	public static final String OK29 = "OK29";
		
	//ПОЧТОВЫЙ АДРЕС ПРЕДПРИЯТИЯ
	public static final String POST_ADDRESS = "ADRI";
	
	//ЮРИДИЧЕСКИЙ АДРЕС ПРЕДПРИЯТИЯ
	public static final String ADDRESS = "ADR";
			
	//ПОЛНОЕ НАЗВАНИЕ ПРЕДПРИЯТИЯ
	public static final String FULL_NAME = "PNAZ";
	
	public static final String OKPO = "OKPO";
	
	// название организации
	public static final String NAME = "SNAZ";

	public static final String INN = "INN";

	public static final String ID = "KOD";

	
	/**
	 * The caller's list, which receives one new object per ROW in document order.
	 */
	private List<NatureUser> list;
	private ObjectFactory<BaseNatureUser> factory;
	
	/**
	 * The same map is passed to every create call, with only the "id" entry replaced for each row.
	 */
	private Map<Object, Object> params = new HashMap<Object, Object>();
	
	public NatureUserRusParser(List<NatureUser> itemList, ObjectFactory<BaseNatureUser> factory) {

		this.list = itemList;
		this.factory = factory;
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
		if(!name.equals("ROW")){
			return true;
		}
		this.params.put("id", attributes.getValue(ID));
		// Created outside the try block, so errors from the factory are not wrapped in a
		// SAXException.
		BaseNatureUser currentNu = factory.create(params);
		try {
			fromXML(currentNu, attributes);
			// Added only after every attribute has been copied, so a row that fails part-way is
			// never placed in the list.
			list.add(currentNu);
		} catch (Exception e) {
			throw new SAXException(e);
		}
		return true;
	}
	/**
	 * Copies each mapped attribute whether or not it is present; absent attributes are passed to
	 * the setters as null. Addresses are stored here as plain strings, unlike the structured
	 * AddressDetails in NatureUserParser.
	 */
	public void fromXML(BaseNatureUser nu, Attributes attributes) throws Exception{
		nu.setInn(attributes.getValue(INN));
		nu.setName(attributes.getValue(NAME));
		nu.setOkpo(attributes.getValue(OKPO));
		nu.setFullName(attributes.getValue(FULL_NAME));
		nu.setAddress(attributes.getValue(ADDRESS));
		nu.setPostAddress(attributes.getValue(POST_ADDRESS));
		nu.setOkved(attributes.getValue(OKVED));
		nu.setOk29(attributes.getValue(OK29));
		nu.setOkato(attributes.getValue(OKATO));
		nu.setOkopf(attributes.getValue(OKOPF));
		nu.setOkfs(attributes.getValue(OKFS));
		nu.setOgrn(attributes.getValue(OGRN));
		nu.setBossName(attributes.getValue(BOSS_NAME));
		nu.setBossTitle(attributes.getValue(BOSS_TITLE));
		nu.setBossPhone(attributes.getValue(BOSS_PHONE));
		nu.setAccountant(attributes.getValue(ACCOUNTANT));
		nu.setAccPhone(attributes.getValue(ACC_PHONE));
		nu.setFax(attributes.getValue(FAX));
		nu.setEmail(attributes.getValue(EMAIL));
		nu.setBik(attributes.getValue(BIK));
		nu.setBank(attributes.getValue(BANK));
		nu.setAccount(attributes.getValue(ACCOUNT));
		nu.setCorAccount(attributes.getValue(COR_ACCOUNT));
		nu.setKpp(attributes.getValue(KPP));
		nu.setPostCode(attributes.getValue(POST_CODE));
		nu.setStreet(attributes.getValue(STREET));
		nu.setHouseNumber(attributes.getValue(HOUSE_NUMBER));
		nu.setRegionCode(attributes.getValue(REGION_CODE));	
		nu.setOwnerId(attributes.getValue(OWNER_ID));
	}

}
