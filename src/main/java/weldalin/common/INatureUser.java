/*
 * Describes a nature user entry that can be serialized and ordered. Entries form a hierarchy
 * through an owner id and a child list. Flags report whether children exist and whether they have
 * been loaded. The string constants supply tag and attribute names, and the int constants define
 * the values used with getKind and setKind.
 */
package weldalin.common;

import weldalin.ecosafe.natureuser.GeoData;

import java.io.Serializable;
import java.util.List;

public interface INatureUser extends Serializable, Comparable<INatureUser> {
	
	String TAG = "NatureUser";
	String OWNERS = "owners";
	/**
	 * Allowed values for getKind and setKind.
	 */
	int JUR_KIND = 0; // Юридическое лицо
	int FIZ_KIND = 1; // Физическое лицо
	int PODR_KIND = 2; // Структурное подразделение
	String OKPO = "okpo";
	String NAME = "name";
	String INN = "inn";
	String ID = "id";
	String REGIONS = "regions";
	String OWNER_ID = "ownerId";
	String OKATO = "okato";
	String OKTMO = "oktmo";
	String OKVED = "okved";
	String OK29 = "ok29";
	String OGRN = "ogrn";
	String EMAIL = "email";
	
	String getId();
	String getInn();
	String getName();
	String getOwnerId();

	boolean isExistsChilds();
	void setExistsChilds(boolean value);
	
	List<INatureUser> getChilds();
	void setChilds(List<INatureUser> childs);
	boolean isChildLoad();

	List<String> getRegionCodes();
	void setRegionCodes(List<String> codes);

	String getOkpo();
	String getOkved();
	void setOkved(String okved);
	
	String getOk29();
	void setOk29(String ok29);
	
	String getOgrn();
	void setOgrn(String ogrn);

	int getNu_Kat();
	void setNu_Kat(int n);

	/**
	 * Redeclared so that implementations return an INatureUser instead of Object.
	 */
	INatureUser clone();
	
	String toXML();

	int getKind();
	void setKind(int kind);
	boolean isJuridical();
	boolean isUnion(); // Является конгломератом лицом - подразделениями
	
	String getOkato();
	void setOkato(String okato);

	String getOktmo();
	void setOktmo(String oktmo);
	
	GeoData getGeoData();
	void setGeoData(GeoData geo);
	
	/**
	 * Получение категории опасность отходов на ОНВ
	 * @return
	 */
	int getONV_Kat();
}
