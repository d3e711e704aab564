/*
 * Contract for an address: postal components, territorial codes and a full address string. It also
 * covers XML export and import from SAX attributes, and cloning. Address kinds exist both as int
 * constants and as an enum that carries display names.
 */
package weldalin.common;

import org.xml.sax.Attributes;

/**
 * Интерфейс адреса.
 */
public interface Address extends Cloneable {

	static final String TAG = "address";
	
	/**
	 * The int values match the ordinals of AddressKind: JUR 0, POST 1, FACT 2.
	 */
	static final int JUR_ADDRESS = 0;
	static final int POST_ADDRESS = 1;
	static final int FACT_ADDRESS = 2;
	/**
	 * Each kind carries a Russian display name, returned by getName.
	 */
	public static enum AddressKind {
		JUR_ADDRESS("Юридический адрес"), 
		POST_ADDRESS("Почтовый адрес"), 
		FACT_ADDRESS("Фактический адрес");
		private String name;
		private AddressKind(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}
	
	String getCode();

	String getPostCode();

	String getOkato();

	String getOktmo();

	String getRegion();

	String getRayon();

	String getCity();

	String getVillage();

	String getStreet();

	String getHouse();

	String getCorpus();

	String getApartment();

	String getRegionCode();

	String getRayonCode();

	String getCityCode();

	String getVillageCode();

	String getAddress();

	String toXML();

	void fromXML(Attributes atts);

	Address clone();
}
