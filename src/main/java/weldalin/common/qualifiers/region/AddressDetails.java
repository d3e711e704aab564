/*
 * Holds one address as separate parts plus an optional ready-made text, and implements Address
 * over them. The code string is cut into nested prefixes for region, rayon, city and village.
 * getAddress returns the stored text, or joins the parts with commas when that text is empty.
 * toXML writes every field as an attribute of one TAG element, and fromXML reads the same
 * attribute names back, so the two methods must change together.
 */
package weldalin.common.qualifiers.region;

import weldalin.common.Address;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Адрес: код населенного пункта по справочнику регионов (2 знака - субъект, 4 - район, 7 - город,
 * 12 - населенный пункт), названия его частей, улица, дом и полный текст адреса.
 */
public class AddressDetails implements Address, Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String postCode;
	private String okato;
	private String oktmo;
	private String region;
	private String rayon;
	private String city;
	private String village;
	private String street;
	private String house;
	private String corpus;
	private String apartment;
	private String address;

	public AddressDetails() {
	}

	public AddressDetails(String code) {
		this.code = code;
	}

	public AddressDetails(Address a) {
		// A null source leaves every field null.
		if (a == null)
			return;
		code = a.getCode();
		postCode = a.getPostCode();
		okato = a.getOkato();
		oktmo = a.getOktmo();
		region = a.getRegion();
		rayon = a.getRayon();
		city = a.getCity();
		village = a.getVillage();
		street = a.getStreet();
		house = a.getHouse();
		corpus = a.getCorpus();
		apartment = a.getApartment();
		// For another AddressDetails the raw stored text is copied, so an unset text stays unset
		// and keeps following later part changes, instead of being frozen to the text getAddress
		// would build now.
		address = a instanceof AddressDetails ? ((AddressDetails) a).address : a.getAddress();
	}

	/** Часть кода длиной len, если ее последние знаки (с from) не нулевые */
	private String part(int from, int len) {
		// Returns null when the code is missing or shorter than len, so a short code has no lower
		// levels.
		if (code == null || code.length() < len)
			return null;
		// Only the characters from 'from' up to len are tested, and all zeros there means the
		// level is absent. Example: for code 500100012345, part(4, 7) looks at 000 and returns
		// null, while part(2, 4) looks at 01 and returns 5001.
		String tail = code.substring(from, len);
		if (tail.matches("0*"))
			return null;
		return code.substring(0, len);
	}

	public String getRegionCode() {
		// Takes the first two characters with no zero check, unlike the lower levels, so a code
		// starting with 00 still returns 00.
		return code == null || code.length() < 2 ? null : code.substring(0, 2);
	}

	public String getRayonCode() {
		return part(2, 4);
	}

	public String getCityCode() {
		return part(4, 7);
	}

	public String getVillageCode() {
		return part(7, 12);
	}

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getPostCode() { return postCode; }
	public void setPostCode(String postCode) { this.postCode = postCode; }
	public String getOkato() { return okato; }
	public void setOkato(String okato) { this.okato = okato; }
	public String getOktmo() { return oktmo; }
	public void setOktmo(String oktmo) { this.oktmo = oktmo; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getRayon() { return rayon; }
	public void setRayon(String rayon) { this.rayon = rayon; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getVillage() { return village; }
	public void setVillage(String village) { this.village = village; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getHouse() { return house; }
	public void setHouse(String house) { this.house = house; }
	public String getCorpus() { return corpus; }
	public void setCorpus(String corpus) { this.corpus = corpus; }
	public String getApartment() { return apartment; }
	public void setApartment(String apartment) { this.apartment = apartment; }

	/** The address text made anew from the parts (after a part has changed). */
	public void updateAddress() {
		// Clearing the text first makes getAddress build it from the parts instead of returning
		// the old text. The result is then stored, so later part changes are not shown until this
		// is called again.
		address = null;
		address = getAddress();
	}

	/**
	 * The address text as set; without one, it is made from the parts: postcode, region, rayon,
	 * city, village, street, house, corpus, apartment.
	 */
	public String getAddress() {
		// A null or empty stored text counts as unset.
		if (address != null && address.length() > 0)
			return address;
		StringBuilder s = new StringBuilder();
		// Example: postCode 123456, city X, house 5 and corpus 2 give "123456, X, д. 5, корп. 2";
		// parts that are null are skipped.
		append(s, postCode, "");
		append(s, region, "");
		append(s, rayon, "");
		append(s, city, "");
		append(s, village, "");
		append(s, street, "");
		append(s, house, "д. ");
		append(s, corpus, "корп. ");
		append(s, apartment, "кв. ");
		return s.toString();
	}

	private static void append(StringBuilder s, String value, String prefix) {
		// Blank or whitespace-only parts are skipped, so no empty entries appear between commas.
		// Values are trimmed, and the prefix is written only for non-blank ones.
		if (value == null || value.trim().length() == 0)
			return;
		// The separator goes before every part except the first one written.
		if (s.length() > 0)
			s.append(", ");
		s.append(prefix).append(value.trim());
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String toXML() {
		// Each field goes through XMLCoder.field2Xml, and the element is closed with />, so the
		// tag has attributes only and no body.
		StringBuilder xml = new StringBuilder("<").append(TAG).append(' ');
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("postCode", postCode));
		xml.append(XMLCoder.field2Xml("okato", okato));
		xml.append(XMLCoder.field2Xml("oktmo", oktmo));
		xml.append(XMLCoder.field2Xml("region", region));
		xml.append(XMLCoder.field2Xml("rayon", rayon));
		xml.append(XMLCoder.field2Xml("city", city));
		xml.append(XMLCoder.field2Xml("village", village));
		xml.append(XMLCoder.field2Xml("street", street));
		xml.append(XMLCoder.field2Xml("house", house));
		xml.append(XMLCoder.field2Xml("corpus", corpus));
		xml.append(XMLCoder.field2Xml("apartment", apartment));
		xml.append(XMLCoder.field2Xml("address", address));
		xml.append("/>");
		return xml.toString();
	}

	/**
	 * Reads the attribute names that toXML writes. An attribute missing from atts sets its field
	 * to null, because Attributes.getValue returns null for unknown names.
	 */
	public void fromXML(Attributes atts) {
		code = atts.getValue("code");
		postCode = atts.getValue("postCode");
		okato = atts.getValue("okato");
		oktmo = atts.getValue("oktmo");
		region = atts.getValue("region");
		rayon = atts.getValue("rayon");
		city = atts.getValue("city");
		village = atts.getValue("village");
		street = atts.getValue("street");
		house = atts.getValue("house");
		corpus = atts.getValue("corpus");
		apartment = atts.getValue("apartment");
		address = atts.getValue("address");
	}

	@Override
	public AddressDetails clone() {
		try {
			// super.clone copies the fields one by one. Every field is a String, so the copy
			// shares nothing that can change. CloneNotSupportedException is rethrown as
			// InternalError, so callers need no checked handling.
			return (AddressDetails) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		// Shows the stored text, or the text built from the parts.
		return getAddress();
	}
}
