/*
 * A control body record: identifiers such as INN, KPP, OGRN and OKPO, bank details, contacts,
 * addresses, regions and officials. Through DirtyMarker it also tracks whether it is dirty, new or
 * deleted. Region has a getter but no setter.
 */
package weldalin.common;

import java.util.List;

public interface ControlOrgan extends DirtyMarker {

	long getId();

	String getAccount();

	void setAccount(String account);

	String getAddress();

	void setAddress(String address);

	String getBank();

	void setBank(String bank);

	String getBik();

	void setBik(String bik);

	String getCorAccount();

	void setCorAccount(String corAccount);

	String getEmail();

	void setEmail(String email);

	String getFax();

	void setFax(String fax);

	String getInn();

	void setInn(String inn);

	String getKpp();

	void setKpp(String kpp);

	String getName();

	void setName(String name);

	String getNameHead();

	void setNameHead(String nameHead);

	String getOgrn();

	void setOgrn(String ogrn);

	String getOkpo();

	void setOkpo(String okpo);

	String getPhone();

	void setPhone(String phone);

	String getPostAddress();

	void setPostAddress(String postAddress);

	String getRegion();

	String getWww();

	void setWww(String www);

	List<String> getRegions();
	
	List<IOfficial> getOfficers();
	
	/**
	 * Takes a KPP value and answers with a boolean.
	 */
	boolean exists(String kpp);
}
