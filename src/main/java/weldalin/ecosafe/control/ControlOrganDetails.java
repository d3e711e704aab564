/*
 * Mutable record of a control organ: bank and tax requisites, contacts, the region codes it
 * supervises and its officials. The owning region is fixed at construction, while the id can be
 * reassigned through setId. Both lists are never null, because setters replace null with a new
 * empty list. Getters return the live lists, so a caller's edits change this object. The setters
 * here do not mark the object dirty.
 */
package weldalin.ecosafe.control;

import weldalin.common.BaseDirtyMarker;
import weldalin.common.ControlOrgan;
import weldalin.common.IOfficial;

import java.util.ArrayList;
import java.util.List;

/**
 * Территориальный орган (строка таблицы KOMDATA) с подконтрольными районами (KOMDATAR) и
 * должностными лицами (KOMDATAD). Ключ - код региона (REG) и id; id 0 - ещё не сохранён.
 */
public class ControlOrganDetails extends BaseDirtyMarker implements ControlOrgan {

	private static final long serialVersionUID = 1L;

	private final String region;
	private long id;
	private String account;
	private String address;
	private String bank;
	private String bik;
	private String corAccount;
	private String email;
	private String fax;
	private String inn;
	private String kpp;
	private String name;
	private String nameHead;
	private String ogrn;
	private String okpo;
	private String phone;
	private String postAddress;
	private String www;
	/**
	 * Lists start empty. A list passed to a setter is stored by reference, not copied.
	 */
	private List<String> regions = new ArrayList<String>();
	private List<IOfficial> officers = new ArrayList<IOfficial>();

	public ControlOrganDetails(String region, long id) {
		this.region = region;
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRegion() {
		return region;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBik() {
		return bik;
	}

	public void setBik(String bik) {
		this.bik = bik;
	}

	public String getCorAccount() {
		return corAccount;
	}

	public void setCorAccount(String corAccount) {
		this.corAccount = corAccount;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	public String getKpp() {
		return kpp;
	}

	public void setKpp(String kpp) {
		this.kpp = kpp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameHead() {
		return nameHead;
	}

	public void setNameHead(String nameHead) {
		this.nameHead = nameHead;
	}

	public String getOgrn() {
		return ogrn;
	}

	public void setOgrn(String ogrn) {
		this.ogrn = ogrn;
	}

	public String getOkpo() {
		return okpo;
	}

	public void setOkpo(String okpo) {
		this.okpo = okpo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

	public String getWww() {
		return www;
	}

	public void setWww(String www) {
		this.www = www;
	}

	public List<String> getRegions() {
		return regions;
	}

	public void setRegions(List<String> regions) {
		this.regions = regions != null ? regions : new ArrayList<String>();
	}

	public List<IOfficial> getOfficers() {
		return officers;
	}

	public void setOfficers(List<IOfficial> officers) {
		this.officers = officers != null ? officers : new ArrayList<IOfficial>();
	}

	/**
	 * Район (код региона) входит в число подконтрольных этому органу.
	 */
	public boolean exists(String region) {
		return regions.contains(region);
	}

	@Override
	public String toString() {
		// Returns the name for display and is null until setName is called.
		return name;
	}
}
