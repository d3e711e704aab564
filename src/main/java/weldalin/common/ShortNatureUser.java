/*
 * Holds a nature user's short record (codes, name, owner and classifier codes) and moves it to and
 * from one NatureUser XML element: fromXML reads the element's attributes, and toXML writes the
 * same set back as one self-closing tag. The okato, oktmo, kind and category attribute names come
 * from BaseNatureUser constants, so both classes write matching XML. Children, region codes and
 * geo data are set from outside and never go into the XML. Instances clone shallowly and sort by
 * id.
 */
package weldalin.common;

import weldalin.ecosafe.natureuser.GeoData;

import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Краткие данные природопользователя (для списков и владельцев): код, имя, владелец, ИНН, ОКПО
 * и коды классификаторов.
 */
public class ShortNatureUser implements INatureUser, Cloneable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String ownerId;
	private String inn;
	private String okpo;
	private String okved;
	private String ok29;
	private String ogrn;
	private String okato;
	private String oktmo;
	private int nuKat;
	/**
	 * Kind code: 0 and 4 both count as juridical, and 4 alone also counts as a union (see
	 * isJuridical and isUnion).
	 */
	private int kind;
	/**
	 * Set only through setExistsChilds and independent of childs; isChildLoad looks at childs
	 * alone.
	 */
	private boolean existsChilds;
	private List<INatureUser> childs;
	private List<String> regionCodes;
	private GeoData geoData;

	public ShortNatureUser() {
	}

	public ShortNatureUser(String id, String name, String ownerId) {
		this.id = id;
		this.name = name;
		this.ownerId = ownerId;
	}

	public ShortNatureUser(String id, String name, String ownerId, String inn, String okpo) {
		this(id, name, ownerId);
		this.inn = inn;
		this.okpo = okpo;
	}

	/** Чтение из атрибутов элемента NatureUser (как {@link BaseNatureUser#toXML()}) */
	public void fromXML(Attributes attributes) {
		// Every string field is overwritten, so an attribute absent from the element sets that
		// field to null.
		id = attributes.getValue("id");
		name = attributes.getValue("name");
		ownerId = attributes.getValue("ownerId");
		inn = attributes.getValue("inn");
		okpo = attributes.getValue("okpo");
		okved = attributes.getValue("okved");
		ok29 = attributes.getValue("ok29");
		ogrn = attributes.getValue("ogrn");
		okato = attributes.getValue(BaseNatureUser.OKATO);
		oktmo = attributes.getValue(BaseNatureUser.OKTMO);
		// kind and nuKat are parsed only when their attribute is present, so a missing one keeps
		// the current value; a non-numeric value throws NumberFormatException.
		if (attributes.getValue(BaseNatureUser.KIND) != null)
			kind = Integer.parseInt(attributes.getValue(BaseNatureUser.KIND));
		if (attributes.getValue(BaseNatureUser.NU_KAT) != null)
			nuKat = Integer.parseInt(attributes.getValue(BaseNatureUser.NU_KAT));
	}

	public String toXML() {
		// Writes the attribute names that fromXML reads, so the output reads back; existsChilds,
		// childs, regionCodes and geoData are not written.
		StringBuilder xml = new StringBuilder("<NatureUser ");
		xml.append(XMLCoder.field2Xml("id", id));
		xml.append(XMLCoder.field2Xml("inn", inn));
		xml.append(XMLCoder.field2Xml("name", name));
		xml.append(XMLCoder.field2Xml("okpo", okpo));
		xml.append(XMLCoder.field2Xml("ownerId", ownerId));
		xml.append(XMLCoder.field2Xml("okved", okved));
		xml.append(XMLCoder.field2Xml("ok29", ok29));
		xml.append(XMLCoder.field2Xml("ogrn", ogrn));
		xml.append(XMLCoder.field2Xml(BaseNatureUser.OKATO, okato));
		xml.append(XMLCoder.field2Xml(BaseNatureUser.OKTMO, oktmo));
		xml.append(XMLCoder.field2Xml(BaseNatureUser.KIND, kind));
		xml.append(XMLCoder.field2Xml(BaseNatureUser.NU_KAT, nuKat));
		xml.append("/>");
		return xml.toString();
	}

	public String getId() { return id; }
	public String getInn() { return inn; }
	public String getName() { return name; }
	public String getOwnerId() { return ownerId; }
	public boolean isExistsChilds() { return existsChilds; }
	public void setExistsChilds(boolean value) { existsChilds = value; }
	public List<INatureUser> getChilds() { return childs; }
	public void setChilds(List<INatureUser> childs) { this.childs = childs; }
	/**
	 * A null list means the children have not been loaded; an empty list means they were loaded
	 * and there are none.
	 */
	public boolean isChildLoad() { return childs != null; }
	public List<String> getRegionCodes() { return regionCodes; }
	public void setRegionCodes(List<String> codes) { regionCodes = codes; }
	public String getOkpo() { return okpo; }
	public String getOkved() { return okved; }
	public void setOkved(String okved) { this.okved = okved; }
	public String getOk29() { return ok29; }
	public void setOk29(String ok29) { this.ok29 = ok29; }
	public String getOgrn() { return ogrn; }
	public void setOgrn(String ogrn) { this.ogrn = ogrn; }
	public int getNu_Kat() { return nuKat; }
	public void setNu_Kat(int n) { nuKat = n; }
	public int getKind() { return kind; }
	public void setKind(int kind) { this.kind = kind; }
	public boolean isJuridical() { return kind == 0 || kind == 4; }
	public boolean isUnion() { return kind == 4; }
	public String getOkato() { return okato; }
	public void setOkato(String okato) { this.okato = okato; }
	public String getOktmo() { return oktmo; }
	public void setOktmo(String oktmo) { this.oktmo = oktmo; }
	public GeoData getGeoData() { return geoData; }
	public void setGeoData(GeoData geo) { geoData = geo; }

	/** Категория объекта НВОС: краткие данные атрибутов не содержат */
	public int getONV_Kat() { return 0; }

	/**
	 * Shallow copy from Object.clone: the clone shares the childs and regionCodes lists and
	 * geoData with the original.
	 */
	@Override
	public INatureUser clone() {
		try {
			return (INatureUser) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, because the class implements Cloneable.
			throw new InternalError(e);
		}
	}

	public int compareTo(INatureUser o) {
		// String.valueOf turns a null id into the text "null", so null ids sort as that text
		// instead of throwing; ids compare as text, so "10" sorts before "9".
		return String.valueOf(id).compareTo(String.valueOf(o.getId()));
	}

	@Override
	public String toString() {
		// Returns the name, which is null until it is set.
		return name;
	}
}
