/*
 * Holds one enterprise record: identifiers, bank details, registration numbers and dates,
 * officials, region codes, numeric attribute codes and one address slot per address kind. Plain
 * values sit in fields, while boss and chief-accountant contact data are entries in the officials
 * list, and address parts are delegated to lazily created AddressDetails slots. A record is read
 * from and written to a single NatureUser XML element through fromXML and toXML. update overwrites
 * a record from another one, updateNotEmpty merges only filled values, and getDifferFields
 * compares records field by field through reflection. Equality, hashing and ordering depend on the
 * id alone.
 */
package weldalin.common;

import weldalin.common.qualifiers.region.AddressDetails;
import weldalin.ecosafe.natureuser.GeoData;

import and.util.SortedList;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;

import reportXML.ReportXML;

/**
 * Базовая реализация класса - сведения о пользователе (предприятии).
 */
public class BaseNatureUser implements NatureUser, Cloneable {

    /* Значения тэгов в xml-файле */
    private static final String OKOGU = "okogu";
    /**
     * These strings are attribute names of the NatureUser element used by toXML and fromXML, so
     * changing a value changes the XML format that is written and read back.
     */
    private static final String IPDOC_REGISTR = "IPDOC_REGISTR";
    private static final String IPDOC_NUMBER = "IPDOC_NUMBER";
    private static final String IPDOC_SERIES = "IPDOC_SERIES";
    private static final String IPDOC_NAME = "IPDOC_NAME";
    private static final String REG_ORGAN = "REG_ORGAN";
    private static final String ECOPASSP_YEAR = "ECOPASSP_YEAR";
    private static final String NUMBER_GUIV = "NUMBER_GUIV";
    private static final String NUMBER_LIMIT = "NUMBER_LIMIT";
    private static final String NUMBER_AIR = "NUMBER_AIR";
    private static final String REG_NUMBER = "REG_NUMBER";
    private static final String REG_SERIES = "REG_SERIES";
    private static final String REG_DATE = "REG_DATE";
    private static final String CLOSING_DATE = "closingDate";
    private static final String CREATE_DATE = "createDate";
    private static final String REGION_CODE = "regionCode";
    private static final String HOUSE_NUMBER = "houseNumber";
    private static final String STREET = "street";
    private static final String POST_CODE = "postCode";

    /**
     * Public names shared with other code. Several are also XML attribute names here, for example
     * KIND, NUMBER, TERRITORY and GEO_DATA. DESCR is the tag of the description child element.
     */
    public static final String KPP = "kpp";
    public static final String COR_ACCOUNT = "corAccount";
    public static final String ACCOUNT = "account";
    public static final String BANK = "bank";
    public static final String BIK = "bik";
    public static final String OGRN = "ogrn";
    public static final String OKFS = "okfs";
    public static final String OKOPF = "okopf";
    public static final String OKATO = "okato";
    public static final String OKTMO = "oktmo";
    public static final String OKVED = "okved";
    public static final String OK29 = "ok29";
    public static final String POST_ADDRESS = "postAddress";
    public static final String ADDRESS = "address";
    public static final String FACT_ADDRESS = "factAddress";
    public static final String FULL_NAME = "fullName";
    public static final String PDV_YEAR = "pdvYear";
    public static final String ATTRIBUTES = "attributes";
    public static final String EMPLCOUNT = "emplCount";
    public static final String EMPLCOUNTF = "emplCountF";
    public static final String DESCR = "descr";
    public static final String TERRITORY = "territory";
    public static final String KIND = "kind";
    public static final String GEO_DATA = "geo_data";
    public static final String NUMBER = "number";
    public static final String NU_KAT = "nu_kat";

    // ВЭ
    public static final String DATE_REG_553 = "date_reg_553";
    public static final String DATE_REG_545 = "date_reg_545";
    public static final String DATE_REG_867 = "date_reg_867";
    public static final String NUM_REG_553_1 = "num_reg_553_1";
    public static final String NUM_REG_553_2 = "num_reg_553_2";
    public static final String NUM_REG_553_3 = "num_reg_553_3";
    public static final String NUM_REG_553_4 = "num_reg_553_4";
    public static final String NUM_REG_545 = "num_reg_545";
    public static final String NUM_REG_867 = "num_reg_867";

    /**
     * Attribute names for seriesInnReg, numberInnReg and dateInnReg. The date is written as epoch
     * milliseconds like the other dates.
     */
    public static final String NUM_INN_REG = "num_inn_reg";
    public static final String SER_INN_REG = "ser_inn_reg";
    public static final String DATE_INN_REG = "date_inn_reg";

    public static final String DATE_VE = "date_ve";
    public static final String EXT_ATTRIBUTES = "ext_attributes";

    private static final long serialVersionUID = 1L;

    /**
     * Class-wide cache of the instance fields that getDifferFields compares and list prints. It is
     * filled on first use and shared by every instance.
     */
    private static ArrayList<Field> fieldList;

    protected String id;
    protected String inn;
    protected String name;
    protected String okpo;
    protected String ogrn;
    protected       String fullName;
    protected       String okved;
    protected       String ok29;
    protected       String okopf;
    protected       String okfs;
    /**
     * Category returned by getNu_Kat; getONV_Kat derives a separate category from attributes
     * instead.
     */
    protected       int nu_kat;
    protected       String bik;
    protected       String bank;
    protected       String account;
    protected       String corAccount;
    protected       String kpp;
    /**
     * Id of the owning record. cloneChild sets it to the parent's id, and update and
     * updateNotEmpty never copy in an owner id equal to this record's own id.
     */
    private       String ownerId;
    // коды регионов, для которых данное преприятие имеет код ОКАТО
    protected       List<String> regionCodes;
    /**
     * Список контактных или руководящих лиц
     */
    protected       List<IOfficial> officials = new SortedList();
    /**
     * Признак наличия дочерних записей.
     */
    private         boolean existsChilds = false;
    /**
     * Loaded child records. Null means not loaded, which isChildLoad reports, while existsChilds
     * can still say that children exist.
     */
    private         List<INatureUser> childs;

    /**
     * Адресная информация предприятия
     */
    private AddressDetails[] addresses = new AddressDetails[Address.AddressKind.values().length];

    private int pdvYear;
    /**
     * Numeric attribute codes. Their positions matter: updateNotEmpty merges them index by index,
     * and getONV_Kat reads codes 14 to 17 as categories. The array is null until it is set or read
     * from XML.
     */
    private int[] attributes;
    /**
     * Multi-valued extra attributes keyed by name. The map is created on the first call to
     * getExtAttributes, which lets existsExtAttributes test it without allocating.
     */
    private HashMap<String, List<String>> extAttributes;
    private int emplCount;
    private int emplCountF;
    private Date dateReg553;
    private Date dateReg545;
    private Date dateReg867;
    private int ecopasspYear;
    private String numberAir;
    private String numberGUIV;
    private String numberLimit;
    private String numberReg553_1;
    private String numberReg553_2;
    private String numberReg553_3;
    private String numberReg553_4;
    private String numberReg545;
    private String numberReg867;
    private Date regDate;
    private String regNumber;
    private String regOrgan;
    private String regSeries;
    private String ipDocName;
    private String ipDocNumber;
    private String ipDocRegistrar;
    private String ipDocSeries;
    private String description;
    private String okogu;
    private String territory;
    private int kind;
    private Date closingDate;
    private Date createDate;
    private GeoData geoData;
    private double number;
	private String seriesInnReg;
	private String numberInnReg;
	private Date dateInnReg;
	private Date dateVE;
	/**
	 * Kept within 0..100 when set through setDolGos(int).
	 */
	private int dolGos;

	private String licAccount;

	/**
	 * Copies the caller's codes into this record's own list instead of adopting that list. The
	 * identity check matters: passing the list returned by getRegionCodes would otherwise clear it
	 * before the loop and leave it empty. A null argument just empties the list.
	 */
	public void setRegionCodes(List<String> regionCodes) {
		if (regionCodes == getRegionCodes()) return;
		getRegionCodes().clear();
		if (regionCodes != null) {
			for(String code : regionCodes)
				this.regionCodes.add(code);
		}
	}

	/**
     * Пустой конструктор
     */
    protected BaseNatureUser() {
	}

    /**
     * Конструктор с установкой кода предприятия.
     * @param id - код предприятия
     */
    public BaseNatureUser(String id) {
    	// Goes through setId so the id is trimmed.
    	setId(id);
    }

    /**
     * Конструктор копирования
     * @param nu - копируемое предприятие
     */
    public BaseNatureUser(NatureUser nu) {
        // The id is set before update runs because update compares it with the source's owner id,
        // and a null id would throw there.
        this(nu.getId());
        update(nu);
    }


    public String getId() {
    	return id;
    }

    protected void setId(String id) {
    	// Blanks are trimmed so that ' 42 ' and '42' give the same key in equals, hashCode and
    	// compareTo. A null id stays null.
    	this.id = (id != null) ? id.trim() : id;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getName() {
        return name;
    }

    /**
     * Установить наменование предприятия
     * @param name - наименование
     */
    public void setName(String name) {
        // Names longer than 60 characters are cut to their first 60, so a 75-character name keeps
        // only characters 0 to 59.
        if (name != null && name.length() > 60) this.name = name.substring(0, 60);
        else this.name = name;
    }

    public String getOkpo() {
        return okpo;
    }

    public void setOkpo(String okpo) {
        this.okpo = okpo;
    }

    public void setOgrn(String ogrn) {
        this.ogrn = ogrn;
    }

    public String getOgrn() {
        return ogrn;
    }

    public String getAddress() {
        // Both getAddress and getJurAddress return the text of address slot 0, which is created
        // empty on first access.
        return jAddress().getAddress();
    }

    public String getJurAddress() {
    	return jAddress().getAddress();
    }

    private AddressDetails jAddress() {
    	// The three helpers lazily create slots 0, 1 and 2, so the string-based getters and
    	// setters never meet a null slot. getAddress(int) and getAddress(kind) read the array
    	// directly and can still return null.
    	if (addresses[0] == null) addresses[0] = new AddressDetails();
    	return addresses[0];
    }

    private AddressDetails pAddress() {
    	if (addresses[1] == null) addresses[1] = new AddressDetails();
    	return addresses[1];
    }

    private AddressDetails fAddress() {
    	if (addresses[2] == null) addresses[2] = new AddressDetails();
    	return addresses[2];
    }

    public void setAddress(String address) {
    	jAddress().setAddress(address);
    }

    public String getBossName() {
        // Boss data lives in the officials list, not in fields. The getters return null when no
        // boss entry exists, and the matching setters create one on demand.
        IOfficial o = getOfficial(Official.OfficialCode.Boss);
        return (o == null) ? null : o.getName();
    }

    /**
     * Установить имя руководителя
     * @param bossName - имя руководителя
     */
    public void setBossName(String bossName) {
    	// Looks up the boss entry first, so calling setBossName and then setBossTitle edits one
    	// official instead of adding two.
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Boss);
    		officials.add(o);
    	}
    	o.setName(bossName);
    }

    public String getBossTitle() {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
        return (o == null) ? null : o.getOffice();
    }

    /**
     * Установить должность руководителя
     * @param bossTitle - должность руководителя
     */
    public void setBossTitle(String bossTitle) {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Boss);
    		officials.add(o);
    	}
    	o.setOffice(bossTitle);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getOkato() {
        // OKATO and OKTMO are stored on address slot 2, the same slot that holds the fact address
        // text.
        return fAddress().getOkato();
    }

    public void setOkato(String okato) {
    	fAddress().setOkato(okato);
    }

    public String getOktmo() {
        return fAddress().getOktmo();
    }

    public void setOktmo(String oktmo) {
    	fAddress().setOktmo(oktmo);
    }

    public String getOkfs() {
        return okfs;
    }

    public void setOkfs(String okfs) {
    	// A value is cut only when it is longer than two characters after trimming, so '1234'
    	// becomes '12'. A value of two characters or fewer is stored as given, spaces included: '
    	// 12 ' stays ' 12 '.
    	if (okfs != null && okfs.trim().length() > 2)
    		okfs = okfs.trim().substring(0, 2);

    	this.okfs = okfs;
    }

    public String getOkopf() {
        return okopf;
    }

    public void setOkopf(String okopf) {
        this.okopf = okopf;
    }

    public int getDolGos() {
        return dolGos;
    }

    public void setDolGos(String value) {
        // Null and empty text both mean 0. Any other text must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        if (!"".equals(value) && value != null) setDolGos(Integer.parseInt(value));
        else setDolGos(0);
    }

    public void setDolGos(int value) {
        // Clamps the value to 0..100: 150 becomes 100, -5 becomes 0, and 42 stays 42.
        if (value < 100) {
            if (value > 0) dolGos = value;
            else dolGos = 0;
        }
        else dolGos = 100;
    }

    public String getOkved() {
        return okved;
    }

    public void setOkved(String okved) {
        this.okved = okved;
    }

    public String getOk29() {
        return ok29;
    }

    public void setOk29(String ok29) {
        this.ok29 = ok29;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLicAccount() {
        return licAccount;
    }

    public void setLicAccount(String account) {
        licAccount = account;
    }

    public String getAccountant() {
    	// Accountant name and phone come from the chief-accountant entry. Email and fax below come
    	// from the boss entry, like the boss name and phone.
    	IOfficial o = getOfficial(Official.OfficialCode.Chief_Accountant);
        return (o == null) ? null : o.getName();
    }

    /**
     * Установить ФИО главного бухгалтера
     * @param accountant - ФИО главного бухгалтера
     */
    public void setAccountant(String accountant) {
    	IOfficial o = getOfficial(Official.OfficialCode.Chief_Accountant);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Chief_Accountant);
    		officials.add(o);
    	}
    	o.setName(accountant);
    }

    public String getAccPhone() {
    	IOfficial o = getOfficial(Official.OfficialCode.Chief_Accountant);
        return (o == null) ? null : o.getPhone();
    }

    /**
     * Установить контактный телефон главного бухгалтера
     * @param accPhone - контактный телефон главного бухгалтера
     */
    public void setAccPhone(String accPhone) {
    	IOfficial o = getOfficial(Official.OfficialCode.Chief_Accountant);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Chief_Accountant);
    		officials.add(o);
    	}
    	o.setPhone(accPhone);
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

    public String getBossPhone() {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
        return (o == null) ? null : o.getPhone();
    }

    /**
     * Установить контактный телефон руководителя
     * @param bossPhone - контактный телефон руководителя
     */
    public void setBossPhone(String bossPhone) {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Boss);
    		officials.add(o);
    	}
    	o.setPhone(bossPhone);
    }

    public String getCorAccount() {
        return corAccount;
    }

    public void setCorAccount(String corAccount) {
        this.corAccount = corAccount;
    }

    public String getEmail() {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
        return (o == null) ? null : o.getEmail();
    }

    /**
     * Установить E-Mail руководителя
     * @param email - E-Mail руководителя
     */
    public void setEmail(String email) {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Boss);
    		officials.add(o);
    	}
    	o.setEmail(email);
    }

    public String getFax() {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
        return (o == null) ? null : o.getFax();
    }

    /**
     * Установить номер факса руководителя
     * @param fax - номер факса руководителя
     */
    public void setFax(String fax) {
    	IOfficial o = getOfficial(Official.OfficialCode.Boss);
    	if (o == null) {
    		o = new Official(Official.OfficialCode.Boss);
    		officials.add(o);
    	}
    	o.setFax(fax);
    }

    public void setKpp(String kpp) {
        this.kpp = kpp;
    }

    public String getKpp() {
        return kpp;
    }

    public String getPostAddress() {
    	return pAddress().getAddress();
    }

    public void setPostAddress(String postAddress) {
    	pAddress().setAddress(postAddress);
    }

    public String getPostCode() {
        // Post code, street, house number and region code all use slot 0, not the postal address
        // in slot 1.
        return jAddress().getPostCode();
    }

    public void setPostCode(String postCode) {
    	jAddress().setPostCode(postCode);
    }

    public String getFactAddress() {
    	return fAddress().getAddress();
    }

    public void setFactAddress(String factAddress) {
    	fAddress().setAddress(factAddress);
    }

    public String getRegionCode() {
        return jAddress().getCode();
    }

    /**
     * Установить код ОКАТО района места нахождения предприятия
     * @param code - код ОКАТО района (совпадает с кодом ОКАТО области,
     * если предприятие находится в областном центре)
     */
    public void setRegionCode(String code) {
    	jAddress().setCode(code);
    }

    public String getStreet() {
        return jAddress().getStreet();
    }

    public void setStreet(String street) {
    	jAddress().setStreet(street);
    }

    public String getHouseNumber() {
        return jAddress().getHouse();
    }

    public void setHouseNumber(String number) {
    	jAddress().setHouse(number);
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String owner) {
        ownerId = owner;
    }

    // список полей, сравниваемых в общее
    protected List<Field> comparedFields() {
        // получение списка полей, подлежащих проверке
        if (fieldList == null) {
            // The list is built once and then reused by every caller. Only fields declared on
            // BaseNatureUser are included, so fields added in subclasses are neither compared nor
            // printed.
            fieldList = new ArrayList<Field>();
            Field[] f = BaseNatureUser.class.getDeclaredFields();
            for (int i = 0; i < f.length; i++) {
                // не добавляем статические поля
                if ((f[i].getModifiers() & Modifier.STATIC) == 0) {
                	String fn = f[i].getName();
                	// addresses, attributes and childs are left out, so getDifferFields never
                	// reports changes in them. Every other instance field, including lists such as
                	// officials and regionCodes, is compared with its own equals.
                	if (fn.equals("addresses") || fn.equals("attributes") ||
                		fn.equals("childs"))
                		continue;

                	fieldList.add(f[i]);
                }
            }
        }
        return fieldList;
    }

    // рассчитывает разницу между двумя объектами предприятий и формирует
    // список наименований измененных/добавленных полей
    public List<String> getDifferFields(NatureUser other) {
        // Returns the names of compared fields whose values differ. Two nulls count as equal. If a
        // field cannot be read, for example because other is not a BaseNatureUser, the exception
        // is printed and that field is skipped instead of being reported.
        List<String> list = new ArrayList<String>();
        List<Field> f = comparedFields();
        for (int i = 0; i < f.size(); i++) {
            boolean b = true;
            Object value = null, otherValue = null;
            try {
                String fn = f.get(i).getName();
                value = f.get(i).get(this);
                otherValue = f.get(i).get(other);
                // When value is null and otherValue is set, otherValue.equals(null) decides the
                // result. Ordinary equals implementations return false here, so the field is
                // reported.
                if (value != null)
                    b = value.equals(otherValue);
                else
                    if(otherValue != null)
                        b = otherValue.equals(value);
                if (!b) list.add(fn);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // список значений всех полей
    public String list() {
        // Builds a debug line from the same field set as getDifferFields, with each entry written
        // as 'name = value; '. A field that cannot be read is printed to stderr and left out.
        String result = "NatureUser: ";
        List<Field> fields = comparedFields();
        for (int i = 0; i < fields.size(); i++) {
            try {
                result += fields.get(i).getName() + " = " + fields.get(i).get(this) + "; ";
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Переписать данные из другого предприятия в текущее.
     * @param nu - исходное предприятие
     */
    public void update(NatureUser nu) {
        // Overwrites this record with the source's values, nulls and zeros included, unlike
        // updateNotEmpty. Address text is copied into slots 0 and 1 together with post code,
        // street, house and region code, while okato goes to slot 2. Officials and region codes
        // are copied into this record's own lists. The attributes array is taken by reference, and
        // GeoData is copied only when the source has one.
        setInn(nu.getInn());
        setName(nu.getName());
        setOkpo(nu.getOkpo());
        setFullName(nu.getFullName());

        setAddress(nu.getAddress());
        setPostAddress(nu.getPostAddress());

        setOkved(nu.getOkved());
        setOk29(nu.getOk29());
        setOkato(nu.getOkato());
        setOkopf(nu.getOkopf());
        setOkfs(nu.getOkfs());
        setOgrn(nu.getOgrn());
        setBik(nu.getBik());
        setBank(nu.getBank());
        setAccount(nu.getAccount());
        setCorAccount(nu.getCorAccount());
        setKpp(nu.getKpp());


        setPostCode(nu.getPostCode());
        setStreet(nu.getStreet());
        setHouseNumber(nu.getHouseNumber());
        setRegionCode(nu.getRegionCode());

        // Skips an owner id equal to this record's id, so a record never becomes its own owner.
        // The id must be non-null at this point.
        if (!id.equals(nu.getOwnerId())) setOwnerId(nu.getOwnerId());
        setPdvYear(nu.getPdvYear());
        setEmplCount(nu.getEmplCount());
        setEmplCountF(nu.getEmplCountF());
        setRegDate(nu.getRegDate());
        setRegSeries(nu.getRegSeries());
        setRegNumber(nu.getRegNumber());
        setClosingDate(nu.getClosingDate());
        setCreateDate(nu.getCreateDate());
        setNumberAir(nu.getNumberAir());
        setNumberLimit(nu.getNumberLimit());
        setNumberGUIV(nu.getNumberGUIV());
        setEcopasspYear(nu.getEcopasspYear());
        setRegOrgan(nu.getRegOrgan());
        setIPDocName(nu.getIPDocName());
        setIPDocSeries(nu.getIPDocSeries());
        setIPDocNumber(nu.getIPDocNumber());
        setIPDocRegistrar(nu.getIPDocRegistrar());
        setRegionCodes(nu.getRegionCodes());
        setOfficials(nu.getOfficials());
        setAttributes(nu.getAttributes());
        setDescription(nu.getDescription());
        setTerritory(nu.getTerritory());
        setKind(nu.getKind());
        if (nu.getGeoData() != null) setGeoData(nu.getGeoData());
        setNumber(nu.getNumber());
    }

    /**
     * Only null and the zero-length string count as empty; a string of spaces counts as filled.
     */
    protected boolean notEmpty(String value) {
    	if (value != null && value.length() > 0)
    		return true;
    	else
    		return false;
    }

    /**
     * Переписать поля из другого предприятия, если они заполнены
     * @param nu - исходное предприятие
     */
    public void updateNotEmpty(NatureUser nu) {
        // Merge rule: strings are copied only when non-empty, numbers only when positive, and
        // dates only when after the epoch (getTime() > 0). Blank source values therefore never
        // erase values held here.
        if (notEmpty(nu.getInn())) setInn(nu.getInn());
        if (notEmpty(nu.getName())) setName(nu.getName());
        if (notEmpty(nu.getOkpo())) setOkpo(nu.getOkpo());
        if (notEmpty(nu.getFullName())) setFullName(nu.getFullName());

        if (notEmpty(nu.getAddress())) setAddress(nu.getAddress());
        if (notEmpty(nu.getPostAddress())) setPostAddress(nu.getPostAddress());

        if (notEmpty(nu.getOkved())) setOkved(nu.getOkved());
        if (notEmpty(nu.getOk29())) setOk29(nu.getOk29());
        if (notEmpty(nu.getOkato())) setOkato(nu.getOkato());
        if (notEmpty(nu.getOkopf())) setOkopf(nu.getOkopf());
        if (notEmpty(nu.getOkfs())) setOkfs(nu.getOkfs());
        if (notEmpty(nu.getOgrn())) setOgrn(nu.getOgrn());
        if (notEmpty(nu.getBik())) setBik(nu.getBik());
        if (notEmpty(nu.getBank())) setBank(nu.getBank());
        if (notEmpty(nu.getAccount())) setAccount(nu.getAccount());
        if (notEmpty(nu.getCorAccount())) setCorAccount(nu.getCorAccount());
        if (notEmpty(nu.getKpp())) setKpp(nu.getKpp());

        if (notEmpty(nu.getPostCode())) setPostCode(nu.getPostCode());
        if (notEmpty(nu.getStreet()))  setStreet(nu.getStreet());
        if (notEmpty(nu.getHouseNumber())) setHouseNumber(nu.getHouseNumber());
        if (notEmpty(nu.getRegionCode())) setRegionCode(nu.getRegionCode());

        // An owner id is taken only when it is set and differs from this record's own id.
        if (notEmpty(nu.getOwnerId()) && !(getId().equals(nu.getOwnerId()))) setOwnerId(nu.getOwnerId());

        if (nu.getPdvYear() > 0) setPdvYear(nu.getPdvYear());
        if (nu.getEmplCount() > 0) setEmplCount(nu.getEmplCount());
        if (nu.getEmplCountF() > 0) setEmplCountF(nu.getEmplCountF());
        if (nu.getRegDate() != null && nu.getRegDate().getTime() > 0) setRegDate(nu.getRegDate());
        if (notEmpty(nu.getRegSeries())) setRegSeries(nu.getRegSeries());
        if (notEmpty(nu.getRegNumber())) setRegNumber(nu.getRegNumber());
        if (nu.getClosingDate() != null && nu.getClosingDate().getTime() > 0) setClosingDate(nu.getClosingDate());
        if (nu.getCreateDate() != null && nu.getCreateDate().getTime() > 0) setCreateDate(nu.getCreateDate());
        if (notEmpty(nu.getNumberAir())) setNumberAir(nu.getNumberAir());
        if (notEmpty(nu.getNumberLimit())) setNumberLimit(nu.getNumberLimit());
        if (notEmpty(nu.getNumberGUIV())) setNumberGUIV(nu.getNumberGUIV());
        if (nu.getEcopasspYear() > 0) setEcopasspYear(nu.getEcopasspYear());
        if (notEmpty(nu.getRegOrgan())) setRegOrgan(nu.getRegOrgan());
        if (notEmpty(nu.getIPDocName())) setIPDocName(nu.getIPDocName());
        if (notEmpty(nu.getIPDocSeries())) setIPDocSeries(nu.getIPDocSeries());
        if (notEmpty(nu.getIPDocNumber())) setIPDocNumber(nu.getIPDocNumber());
        if (notEmpty(nu.getIPDocRegistrar())) setIPDocRegistrar(nu.getIPDocRegistrar());

        if (notEmpty(nu.getDescription())) setDescription(nu.getDescription());
        if (notEmpty(nu.getTerritory())) setTerritory(nu.getTerritory());

        if (nu.getKind() > 0) setKind(nu.getKind());
        if (nu.getGeoData() != null) setGeoData(nu.getGeoData());
        if (nu.getNumber() > 0) setNumber(nu.getNumber());

        // Region codes are merged: each source code not yet present is appended, and none are
        // removed. Own [45, 46] plus source [46, 47] gives [45, 46, 47].
        List<String> regs = getRegionCodes();
        if (nu.getRegionCodes() != null) {
        	for(String reg : nu.getRegionCodes())
        		if (regs.indexOf(reg) < 0) regs.add(reg);
        }

        updateOfficials(nu);

        // Attributes merge by position. If this record has no attributes, it takes the source
        // array itself. Otherwise a shorter own array is first widened to the source length, and
        // then each positive source code overwrites the same index. Own {3, 0} with source {0, 5,
        // 7} becomes {3, 0, 0} and then {3, 5, 7}.
        if (nu.getAttributes() != null && nu.getAttributes().length > 0) {
        	if (getAttributes() == null || getAttributes().length == 0) {
        		setAttributes(nu.getAttributes());
        	}
        	else {
        		if (getAttributes().length < nu.getAttributes().length) {
        			int[] attrs = new int[nu.getAttributes().length];
        			// arraycopy keeps the existing codes at their indexes. The extra slots stay 0
        			// until the loop below fills them.
        			System.arraycopy(getAttributes(), 0, attrs, 0, getAttributes().length);
        			setAttributes(attrs);
        		}
        		for(int i = 0; i < nu.getAttributes().length; i++) {
        			int id = nu.getAttributes()[i];
        			if (id > 0) getAttributes()[i] = id;
        		}
        	}
        }
    }

    protected void updateOfficials(NatureUser nu) {
		// Iterates a copy of the source list because the loop removes from and adds to this
		// record's list, which is the same list when nu is this record. Each source official with
		// a name replaces the entry with the same code, or is added when there is none. Unnamed
		// source entries are ignored. The source's own official object is inserted, not a copy.
		for(IOfficial o : new ArrayList<IOfficial>(nu.getOfficials())) {
			if (notEmpty(o.getName())) {
				IOfficial old = getOfficial(o.getCode());
				if (old != null) getOfficials().remove(old);
				getOfficials().add(o);
			}
		}
    }

    /**
     * Загрузить предприятие из атрибутов тэга xml-файла
     * @param name -- имя тэга
     * @param attributes -- атрибуты тэга
     */
    public void fromXML(String name, Attributes attributes) {
        // Only the NatureUser tag is handled; any other tag name leaves the record unchanged.
        // Values come from the tag's attributes alone. Absent string attributes pass null to their
        // setters, while absent numeric and date attributes leave their fields untouched. A
        // present but malformed number throws NumberFormatException.
        if (name.equals("NatureUser")) {
        	// The id is set first because the GeoData created below takes getId().
        	setId(attributes.getValue("id"));
        	setInn(attributes.getValue("inn"));
        	setName(attributes.getValue("name"));
        	setOkpo(attributes.getValue("okpo"));
        	setFullName(attributes.getValue("fullName"));
        	setOkved(attributes.getValue("okved"));
        	setOk29(attributes.getValue("ok29"));
        	// The okato attribute goes to address slot 2 through setOkato.
        	setOkato(attributes.getValue("okato"));
        	setOkopf(attributes.getValue("okopf"));
        	setOkfs(attributes.getValue("okfs"));
        	setOgrn(attributes.getValue("ogrn"));
        	setBik(attributes.getValue("bik"));
        	setBank(attributes.getValue("bank"));
        	setAccount(attributes.getValue("account"));
        	setCorAccount(attributes.getValue("corAccount"));
        	setKpp(attributes.getValue("kpp"));

        	setPostCode(attributes.getValue("postCode"));
        	setStreet(attributes.getValue("street"));
        	setHouseNumber(attributes.getValue("houseNumber"));
        	setRegionCode(attributes.getValue("regionCode"));

            setOwnerId(attributes.getValue("ownerId"));
            if(attributes.getValue("pdvYear")!=null)
            setPdvYear(Integer.parseInt(attributes.getValue("pdvYear")));
            if(attributes.getValue("emplCount")!=null)
            setEmplCount(Integer.parseInt(attributes.getValue("emplCount")));
            if(attributes.getValue("emplCountF")!=null)
            setEmplCountF(Integer.parseInt(attributes.getValue("emplCountF")));
            // Dates are read as epoch milliseconds with Long.parseLong, the same form toXML writes
            // with getTime().
            if(attributes.getValue(REG_DATE)!=null)
            setRegDate(new Date(Long.parseLong(attributes.getValue(REG_DATE))));
            setRegSeries(attributes.getValue(REG_SERIES));
            setRegNumber(attributes.getValue(REG_NUMBER));
            if(attributes.getValue(CLOSING_DATE)!=null)
            setClosingDate(new Date(Long.parseLong(attributes.getValue(CLOSING_DATE))));
            if(attributes.getValue(CREATE_DATE)!=null)
            setCreateDate(new Date(Long.parseLong(attributes.getValue(CREATE_DATE))));
            setNumberAir(attributes.getValue(NUMBER_AIR));
            setNumberLimit(attributes.getValue(NUMBER_LIMIT));
            setNumberGUIV(attributes.getValue(NUMBER_GUIV));
            if(attributes.getValue(ECOPASSP_YEAR)!=null)
            setEcopasspYear(Integer.parseInt(attributes.getValue(ECOPASSP_YEAR)));
            setRegOrgan(attributes.getValue(REG_ORGAN));
            setIPDocName(attributes.getValue(IPDOC_NAME));
            setIPDocSeries(attributes.getValue(IPDOC_SERIES));
            setIPDocNumber(attributes.getValue(IPDOC_NUMBER));
            setIPDocRegistrar(attributes.getValue(IPDOC_REGISTR));
            setOkogu(attributes.getValue(OKOGU));



            setTerritory(attributes.getValue(TERRITORY));

            if (attributes.getValue(DATE_REG_553) != null) setDateReg553(new Date(Long.parseLong(attributes.getValue(DATE_REG_553))));
            if (attributes.getValue(DATE_REG_545) != null) setDateReg545(new Date(Long.parseLong(attributes.getValue(DATE_REG_545))));
            if (attributes.getValue(DATE_REG_867) != null) setDateReg867(new Date(Long.parseLong(attributes.getValue(DATE_REG_867))));
            // The four parts of the 553 number are stored separately; getNumberReg553 joins them
            // with dashes.
            setNumberReg553(attributes.getValue(NUM_REG_553_1), attributes.getValue(NUM_REG_553_2),
            		attributes.getValue(NUM_REG_553_3), attributes.getValue(NUM_REG_553_4));
            setNumberReg545(attributes.getValue(NUM_REG_545));
            setNumberReg867(attributes.getValue(NUM_REG_867));

            setNumberInnReg(attributes.getValue(NUM_INN_REG));
            setSeriesInnReg(attributes.getValue(SER_INN_REG));
            if (attributes.getValue(DATE_INN_REG) != null) setDateInnReg(new Date(Long.parseLong(attributes.getValue(DATE_INN_REG))));
            if (attributes.getValue(DATE_VE) != null) setDateVE(new Date(Long.parseLong(attributes.getValue(DATE_VE))));


            if (attributes.getValue(KIND) != null) setKind(Integer.parseInt(attributes.getValue(KIND)));
            // The geo_data attribute only signals that geo values are present. GeoData.fromXml
            // reads the values themselves from the same attribute set.
            if (attributes.getValue(GEO_DATA) != null) {
            	GeoData geoData = new GeoData(getId());
            	geoData.fromXml(attributes);
            	setGeoData(geoData);
            }
            if (attributes.getValue(NUMBER) != null) setNumber(Utilities.parseDouble(attributes.getValue(NUMBER)));

            // Region codes are appended to the existing list, not substituted for it. Empty tokens
            // and '0' are skipped, so '45, 0,,46' adds 45 and 46.
            String regs = attributes.getValue("regions");
            if (regs != null && !"".equals(regs)) {
            	StringTokenizer st = new StringTokenizer(regs, ",");
            	while (st.hasMoreTokens()) {
            		String reg = st.nextToken().trim();
            		if (!"".equals(reg) && !"0".equals(reg))
            			getRegionCodes().add(reg);
            	}
            }

            // The attributes text replaces the array outright, so '14, 3' becomes {14, 3}. Empty
            // tokens are dropped before the array is sized, which leaves no gaps.
            String attrs = attributes.getValue("attributes");
            if (attrs != null && !"".equals(attrs)) {
            	StringTokenizer st = new StringTokenizer(attrs, ",");
            	List<String> list = new ArrayList<String>();
            	while (st.hasMoreTokens()) {
            		String attr = st.nextToken().trim();
            		if (!"".equals(attr)) list.add(attr);
            	}

            	this.attributes = new int[list.size()];
            	int i = 0;
            	for(String attr : list)
            		this.attributes[i++] = Integer.parseInt(attr);
            }
        }
    }

    /**
     * Сохранить предприятие в xml-файл
     */
    public String toXML() {
        // Writes one NatureUser element: scalar fields as attributes, followed by description,
        // officials and addresses as child elements.
        StringBuffer xml = new StringBuffer();
        xml.append('<');
        xml.append("NatureUser");
        xml.append(' ');
        xml.append(field2Xml("id", getId()));
        xml.append(field2Xml("inn", getInn()));
        xml.append(field2Xml("name", getName()));
        xml.append(field2Xml("okpo", getOkpo()));
        xml.append(field2Xml("fullName", getFullName()));

        xml.append(field2Xml("okved", getOkved()));
        xml.append(field2Xml("ok29", getOk29()));

        xml.append(field2Xml("okopf", getOkopf()));
        xml.append(field2Xml("okfs", getOkfs()));
        xml.append(field2Xml("ogrn", getOgrn()));
        xml.append(field2Xml("bik", getBik()));
        xml.append(field2Xml("bank", getBank()));
        xml.append(field2Xml("account", getAccount()));
        xml.append(field2Xml("corAccount", getCorAccount()));
        xml.append(field2Xml("kpp", getKpp()));

        xml.append(field2Xml(REGION_CODE, getRegionCode()));

        xml.append(field2Xml("ownerId", getOwnerId()));
        if(getPdvYear()>0)
        xml.append(field2Xml("pdvYear", getPdvYear()));
        if(getEmplCount()>0)
        xml.append(field2Xml("emplCount", getEmplCount()));
        if(getEmplCountF()>0)
        xml.append(field2Xml("emplCountF", getEmplCountF()));
        if(getRegDate()!= null && getRegDate().getTime()>0)
        xml.append(field2Xml(REG_DATE, getRegDate().getTime()));
        xml.append(field2Xml(REG_SERIES, getRegSeries()));
        xml.append(field2Xml(REG_NUMBER, getRegNumber()));
        if(getClosingDate()!= null && getClosingDate().getTime()>0)
        xml.append(field2Xml(CLOSING_DATE, getClosingDate().getTime()));
        if(getCreateDate()!= null && getCreateDate().getTime()>0)
        xml.append(field2Xml(CREATE_DATE, getCreateDate().getTime()));
        xml.append(field2Xml(NUMBER_AIR, getNumberAir()));
        xml.append(field2Xml(NUMBER_LIMIT, getNumberLimit()));
        xml.append(field2Xml(NUMBER_GUIV, getNumberGUIV()));
        if(getEcopasspYear()>0)
        xml.append(field2Xml(ECOPASSP_YEAR, getEcopasspYear()));
        xml.append(field2Xml(REG_ORGAN, getRegOrgan()));
        xml.append(field2Xml(IPDOC_NAME, getIPDocName()));
        xml.append(field2Xml(IPDOC_SERIES, getIPDocSeries()));
        xml.append(field2Xml(IPDOC_NUMBER, getIPDocNumber()));
        xml.append(field2Xml(IPDOC_REGISTR, getIPDocRegistrar()));
        xml.append(field2Xml(OKOGU, getOkogu()));


        xml.append(field2Xml(TERRITORY, getTerritory()));

        // kind and number are always written, even when they are zero.
        xml.append(field2Xml(KIND, getKind()));
        xml.append(field2Xml(NUMBER, getNumber()));

        if (getDateReg553() != null && getDateReg553().getTime() > 0) xml.append(field2Xml(DATE_REG_553, getDateReg553().getTime()));
        if (getDateReg545() != null && getDateReg545().getTime() > 0) xml.append(field2Xml(DATE_REG_545, getDateReg545().getTime()));
        if (getDateReg867() != null && getDateReg867().getTime() > 0) xml.append(field2Xml(DATE_REG_867, getDateReg867().getTime()));
        xml.append(field2Xml(NUM_REG_553_1, getNumberReg553_1()));
        xml.append(field2Xml(NUM_REG_553_2, getNumberReg553_2()));
        xml.append(field2Xml(NUM_REG_553_3, getNumberReg553_3()));
        xml.append(field2Xml(NUM_REG_553_4, getNumberReg553_4()));
        xml.append(field2Xml(NUM_REG_545, getNumberReg545()));
        xml.append(field2Xml(NUM_REG_867, getNumberReg867()));

        xml.append(field2Xml(NUM_INN_REG, getNumberInnReg()));
        xml.append(field2Xml(SER_INN_REG, getSeriesInnReg()));
        if (getDateInnReg() != null && getDateInnReg().getTime() > 0) xml.append(field2Xml(DATE_INN_REG, getDateInnReg().getTime()));
        if (getDateVE() != null && getDateVE().getTime() > 0) xml.append(field2Xml(DATE_VE, getDateVE().getTime()));

        // GeoData writes into the buffer while the start tag is still open, so its output sits
        // among the NatureUser attributes. The geo_data flag tells fromXML to read it back.
        if (getGeoData() != null) {
        	xml.append(field2Xml(GEO_DATA, "1"));
        	getGeoData().toXml(xml);
        }

        // Each code is added with a leading comma, and the first comma is dropped at the end: [45,
        // 0, 46] gives ',45,46' and then '45,46'. If every code is empty or '0', no regions
        // attribute is written.
        List<String> regions = getRegionCodes();
        if (regions != null && regions.size() > 0) {
        	String regs = "";
        	for(String code : regions)
        		if (!"".equals(code) && !"0".equals(code))
        			regs += ("," + code);

        	if (!"".equals(regs))
        		xml.append(field2Xml("regions", regs.substring(1)));
        }

        // Attribute codes are written in array order, zeros included, so {14, 0, 3} gives
        // '14,0,3'. fromXML restores them at the same positions.
        if (attributes != null && attributes.length > 0) {
        	String attr = "";
        	for (int i=0; i<attributes.length;i++) {
        		attr += ("," + attributes[i]);
        	}

        	if (attr.length() > 0)
        		xml.append(field2Xml(ATTRIBUTES, attr.substring(1)));
        }
        xml.append(">");
        // The description goes into a CDATA section, so markup characters in it are written
        // without escaping.
        if (getDescription() != null) {
        	xml.append('<');
            xml.append(DESCR);
            xml.append("><![CDATA[");
        	xml.append(getDescription());
            xml.append("]]></");
            xml.append(DESCR);
            xml.append('>');
        }

		if (getOfficials().size() > 0) {

			xml.append("<officials>");
			for(IOfficial o : getOfficials())
				xml.append(o.toXML());
			xml.append("</officials>");
		}
        // Each non-null address slot becomes a child element named by the kind's string form.
        // Slots that were never touched are left out.
        for(Address.AddressKind kind : Address.AddressKind.values()) {
        	Address a = addresses[kind.ordinal()];
            if (a != null) {
                xml.append('<');
                xml.append(kind);
                xml.append('>');
                xml.append(a.toXML());
                xml.append("</");
                xml.append(kind);
                xml.append('>');
            }
        }
        xml.append("</NatureUser>");

        return xml.toString();
    }

    private String field2Xml(String nameField, Object value) {

        return XMLCoder.field2Xml(nameField, value);
    }

	public List<String> getRegionCodes() {
		// Created on first access, so updateNotEmpty, fromXML and setRegionCodes can add to the
		// result without checking for null.
		if (regionCodes == null) regionCodes = new ArrayList<String>();
        return regionCodes;
    }

    public List<IOfficial> getOfficials() {
        return officials;
    }

    public void setOfficials(List<IOfficial> officials) {
    	// Same-list guard: without it, passing getOfficials() back in would clear the list before
    	// copying from it. Elements are added into the existing list object, which stays in place.
    	if (officials == this.officials) return;
    	this.officials.clear();
		for(IOfficial o : officials)
			this.officials.add(o);
    }

    public IOfficial getOfficial(Official.OfficialCode code) {
        // Codes are matched against the enum ordinal, so reordering the OfficialCode constants
        // changes which stored entries match.
        return getOfficial(code.ordinal());
    }

    public IOfficial getOfficial(int code) {
        // Linear search that returns the first entry with the code, or null. The setters above add
        // an entry only when none with that code exists.
        for(IOfficial o : officials)
            if (o.getCode() == code) return o;

        return null;
    }

    public String validate() {
    	// Collects one line for each missing required value and returns them joined, or null when
    	// nothing is missing. The OKVED check passes if either ok29 or okved is filled.
    	String error = "";

     	if (getId() == null || "".equals(getId()))
         	error += "Не заполнен код предприятия\n";
     	if (getName() == null || "".equals(getName()))
         	error += "Не заполнено наименование предприятия\n";

     	if ((getOk29() == null || "".equals(getOk29())) && (getOkved() == null || "".equals(getOkved())))
     		error += "Не заполнен код ОКВЭД\n";

     	if (getInn() == null || "".equals(getInn()))
         	error += "Не заполнен ИНН\n";

     	if ("".equals(error)) error = null;

    	return error;
    }

	/** Хэш-код
	 */
	@Override
	public int hashCode() {
		// The hash uses only id, matching equals, so records with the same id land in the same
		// bucket whatever their other fields hold.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/** Сравнение объектов
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Classes are compared exactly, so a subclass instance never equals a BaseNatureUser with
		// the same id, and equals stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		final BaseNatureUser other = (BaseNatureUser) obj;
		// Beyond the class, only id decides equality: two records with the same id but different
		// names are equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;

		return true;
	}

    public boolean isExistsChilds() {
    	return existsChilds;
    }

    public void setExistsChilds(boolean val) {
    	existsChilds = val;
    }

    public void setChilds(List<INatureUser> childs) {
    	this.childs = childs;
    	// Setting children recomputes the flag, so a null or empty list clears it.
    	existsChilds = (childs != null && childs.size() > 0);
    }

    public List<INatureUser> getChilds() {
    	return childs;
    }

    public boolean isChildLoad() {
    	// Returns true once any list has been set, even an empty one.
    	if (childs != null) return true;
    	else return false;
    }

    public int getChildCount() {
    	// Counts loaded children only. It returns 0 when none are loaded, even if existsChilds is
    	// true.
    	return (childs != null) ? childs.size() : 0;
    }

	public Address getAddress(int id) {
		// Reads the slot as it is and returns null for a kind that was never set. An index outside
		// the kinds throws ArrayIndexOutOfBoundsException.
		return addresses[id];
	}

	public Address getAddress(Address.AddressKind kind) {
		return addresses[kind.ordinal()];
	}

	public void setAddress(int id, Address address) {
		// Stores a new AddressDetails built from address. If the new one has no address text, the
		// previous slot's text is carried over: an old slot with text T and a new address with
		// empty text end up with text T plus the new other parts.
		AddressDetails old = addresses[id];
		addresses[id] = new AddressDetails(address);
		if (old != null &&
			(addresses[id].getAddress() == null ||
			 addresses[id].getAddress().length() == 0))
			addresses[id].setAddress(old.getAddress());
	}

	public void setAddress(Address.AddressKind kind, Address address) {
		setAddress(kind.ordinal(), address);
	}

	public int getPdvYear() {return pdvYear;};
	public void setPdvYear(int year) {this.pdvYear = year;};

	public int[] getAttributes() {return attributes;};
	public void setAttributes(int[] attributes) {this.attributes = attributes;};
	/**
	 * Linear scan for the code. A null attributes array gives false.
	 */
	public boolean hasAttribute(int attr) {
		if (this.attributes != null) {
			for(int i : attributes) {
				if (i == attr) return true;
			}
			return false;
		}
		else return false;
	}
	public int getEmplCount() {return emplCount;};
	public void setEmplCount(int emplCount) {this.emplCount = emplCount;};
	public int getEmplCountF() {return emplCountF;};
	public void setEmplCountF(int emplCount) {this.emplCountF = emplCount;};

	public int getEcopasspYear() {return ecopasspYear;};
	public void setEcopasspYear(int year) {ecopasspYear = year;};
	public String getNumberAir() {return numberAir;};
	public void setNumberAir(String number) {numberAir = number;};
    public String getNumberGUIV() {return numberGUIV;};
    public void setNumberGUIV(String number) {numberGUIV = number;};
    public String getNumberLimit() {return numberLimit;};
    public void setNumberLimit(String number) {numberLimit = number;};

    public String getNumberReg545() {return numberReg545;};
    public Date getDateReg545() {return dateReg545;};
	public void setDateReg545(Date date) {this.dateReg545 = date;};
    public void setNumberReg545(String number) {numberReg545 = number;};

    public String getNumberReg553() {
    	// Joins the four parts with dashes and treats null parts as empty: ("12", null, "3", null)
    	// gives "12--3-".
    	return ((numberReg553_1 == null) ? "" : numberReg553_1) + "-" +
    		   ((numberReg553_2 == null) ? "" : numberReg553_2) + "-" +
    		   ((numberReg553_3 == null) ? "" : numberReg553_3) + "-" +
    		   ((numberReg553_4 == null) ? "" : numberReg553_4);
	};

	public String getNumberReg553_1() {return numberReg553_1;};
	public String getNumberReg553_2() {return numberReg553_2;};
	public String getNumberReg553_3() {return numberReg553_3;};
	public String getNumberReg553_4() {return numberReg553_4;};
	public void setNumberReg553(String n1, String n2, String n3, String n4) {
		numberReg553_1 = n1;
		numberReg553_2 = n2;
		numberReg553_3 = n3;
		numberReg553_4 = n4;
	}

	public Date getDateReg553() {return dateReg553;};
	public void setDateReg553(Date date) {this.dateReg553 = date;};

    public String getNumberReg867() {return numberReg867;};
    public void setNumberReg867(String number) {numberReg867 = number;};
    public Date getDateReg867() {return dateReg867;};
	public void setDateReg867(Date date) {this.dateReg867 = date;};

	public Date getClosingDate() {return closingDate;};
	public void setClosingDate(Date closingDate) {this.closingDate = closingDate;};

	public String getRegSeries() {return regSeries;};
	public void setRegSeries(String series) {regSeries = series;};
	public String getRegNumber() {return regNumber;};
	public void setRegNumber(String number) {regNumber = number;};
	public Date getRegDate() {return regDate;};
	public void setRegDate(Date date) {regDate = date;};

	public String getRegOrgan() {return regOrgan;};
	public void setRegOrgan(String organ) {regOrgan = organ;};
	public String getIPDocName() {return ipDocName;};
    public void setIPDocName(String value) {ipDocName = value;};
    public String getIPDocNumber() {return ipDocNumber;};
    public void setIPDocNumber(String value) {ipDocNumber = value;};
    public String getIPDocSeries() {return ipDocSeries;};
    public void setIPDocSeries(String value) {ipDocSeries = value;};
    public String getIPDocRegistrar() {return ipDocRegistrar;};
    public void setIPDocRegistrar(String value) {ipDocRegistrar = value;};

    public String getDescription() {return description;};
    public void setDescription(String descr) {description = descr;};

    public String getOkogu() {return okogu;};
    public void setOkogu(String okogu) {this.okogu = okogu;};

    public String getTerritory() {return territory;};
    public void setTerritory(String terr) {territory = terr;};

    /**
     * Создать копию объекта
     */
    public NatureUser clone() {
    	try {
			// Object.clone copies fields shallowly. The copy therefore shares the officials list,
			// the regionCodes list, the addresses array with its AddressDetails, the attributes
			// array and extAttributes with this record, and changes through one are seen by the
			// other.
			BaseNatureUser nu = (BaseNatureUser) super.clone();
			// The copy starts with no loaded children, while existsChilds is copied as it is.
			nu.childs = null;
			return nu;
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
	    	return null;
		}
    }

    public NatureUser cloneChild(String id) {
    	// Copies this record under a new id with this record as owner, so the child inherits every
    	// other value.
    	BaseNatureUser nu = (BaseNatureUser) clone();
    	nu.setId(id);
    	nu.setOwnerId(getId());

    	return nu;
    }

    public int compareTo(INatureUser o) {
    	// Orders by id, matching equals and hashCode. Both ids must be non-null.
    	return id.compareTo(o.getId());
    }

	public int getKind() {return kind;}
	public void setKind(int kind) {this.kind = kind;}

	public boolean isJuridical() {
		// Kinds 0 and 4 count as juridical. Kind 4 alone counts as a union, so every union is also
		// juridical.
		if (kind == 0 || kind == 4) return true;
		else return false;
	}

	public boolean isUnion() {
		if (kind == 4) return true;
		else return false;
	}

	public Date getCreateDate() {return createDate;}
	public void setCreateDate(Date date) {createDate = date;};
	public GeoData getGeoData() {return geoData;}
	public void setGeoData(GeoData geoData) {this.geoData = geoData;}
	public double getNumber() {return number;};
	public void setNumber(double number) {this.number = number;};

	public String getSeriesInnReg() {return seriesInnReg;}
    public void setSeriesInnReg(String series) {seriesInnReg = series;}
    public String getNumberInnReg() {return numberInnReg;}
    public void setNumberInnReg(String number) {numberInnReg = number;}
    public Date getDateInnReg() {return dateInnReg;}
    public void setDateInnReg(Date date) {this.dateInnReg = date;};

    @Override
    public int getNu_Kat() {
        return nu_kat;
    }

    /**
     * Категория в ОНВ, тогда как {@link #getNu_Kat} в ВЭ
     */
    @Override
    public int getONV_Kat() {
        // Starts at the sentinel 10 and keeps the smallest category found: attribute codes 14..17
        // map to categories 1..4, so attributes {17, 15} give 15 - 13 = 2. The check onvCat + 13 >
        // i keeps a lower category from being replaced by a higher one. Returns
        // 0 when attributes is null.
        int onvCat = 10;
        if (getAttributes() == null) return 0;
        for(int i : getAttributes()) {
            if ((i >= 14) && (i <= 17) && (onvCat + 13 > i)) {
                onvCat = i - 13;
            }
        }
        // If no attribute falls in 14..17, the sentinel is still 10 and is reported as 0, so {3,
        // 20} gives 0.
        if(onvCat==10) onvCat=0;
        return onvCat;
    }

    @Override
    public void setNu_Kat(int nu_kat) {
        this.nu_kat = nu_kat;
    }

    /**
     * Дополнительные аттрибуты преприятия (если не вметилось в обычный набор аттрибутов)
     */
	@Override
    public HashMap<String, List<String>> getExtAttributes() {
        // Created on first access, so addExtAttributes and clearExtAttributes always work on a
        // map.
        if (this.extAttributes==null) {
            this.extAttributes = new HashMap<String, List<String>>();
        }
        return extAttributes;
    }
	@Override
    public void setExtAttributes(HashMap<String, List<String>> extAttributes) {
        this.extAttributes = extAttributes;
    }
	/**
	 * Добавить новый аттрибут
	 * @param key -- наименование аттрибута
	 * @param val -- значение аттрибута
	 */
	@Override
	public void addExtAttributes(String key, String val) {
        List<String> valList;
        // Values build up per key. Adding the same key again appends to its list, and duplicate
        // values are kept.
        if (!getExtAttributes().containsKey(key)) {
            valList = new ArrayList<String>();
            getExtAttributes().put(key, valList);
        }
        else
            valList = getExtAttributes().get(key);

        valList.add(val);
    }

	/**
	 * Очистить весь список аттрибутов
	 */
	@Override
	public void clearExtAttributes() {
        getExtAttributes().clear();
    }

	/**
	 * Проверка на заполнение атрибутов
	 */
	@Override
    public boolean existsExtAttributes() {
        // Checks the field directly so that the test does not create the map.
        if (this.extAttributes==null) return false;
        if (this.extAttributes.entrySet().size()!=0) return true;
        return false;
    }


	@Override
	public Date getDateVE() {
		return dateVE;
	}

	@Override
	public void setDateVE(Date date) {
		this.dateVE = date;
	}

    public void getXML(int mode, OutputStreamWriter out) throws IOException {
        // Only mode 2 produces output; any other mode writes nothing.
        if (mode == 2) {
            getRPNXML(out);
        }
    }

    private void getRPNXML(OutputStreamWriter out) throws IOException {

        ReportXML xmlf = new ReportXML();
        // The report lines are written only when ReportXML recorded no errors. Otherwise nothing
        // reaches out, and the error list is shown in a modal message dialog with no parent
        // window.
        List<String> res = xmlf.getNuRPNXML(this);
        if (xmlf.error.size() == 0) {
            for (String str: res) {
                out.write(str);
            }
        }
        else {
            JOptionPane.showMessageDialog(null,xmlf.error);
        }


    }

	public String toString() {
		// Returns the short name, which may be null, so any display that uses toString shows the
		// name.
		return name;
	}
}
