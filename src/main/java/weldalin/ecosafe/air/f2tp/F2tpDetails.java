/*
 * Holds one air-emissions report form with five sections and header data about the reporting
 * party, the responsible person and the period. Sections 1, 3 and 5 live in fixed arrays indexed
 * by row code minus 101, 301 and 501; sections 2 and 4 are lists. Rows arrive through the set*List
 * methods, or element by element through fromXML, which dispatches on the tag name into
 * addRowSection*; toXML writes the header attributes and each row's own XML. calcSection1 derives
 * total rows 101 and 103, addForm adds another form's values into this one, and checkForm and
 * getControlList run the same numbered consistency checks, the first as HTML text, the second as
 * CheckItem objects whose cells isCheckedCell matches.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.DirtyMarker;
import weldalin.common.FIO;
import weldalin.common.NatureUser;
import weldalin.common.RPNOrgan;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.XMLSerializable;
import weldalin.common.YearInterval;
import weldalin.common.air.PollutantBase;
import weldalin.common.qualifiers.Oktmo;

import and.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Version;

import org.xml.sax.Attributes;

public class F2tpDetails extends XMLSerializable implements Serializable, Cloneable, DirtyMarker  {
	
	/**
	 * Attribute names on the root element, shared by toXML and fromXML so that a written form can
	 * be read back.
	 */
	public final static String REGION = "region";
	public final static String NU_CODE = "nuCode";
	public final static String YEAR = "year";
	/**
	 * Root element name; fromXML treats an element with this name as the header rather than as a
	 * row.
	 */
	public static final String TAG = "Form2tpAir";
	/**
	 * Passed to Utilities.round before the exact comparisons in the checks.
	 */
	public final static int ROUNDZV = 3;
	/**
	 * Possible values for f2tpSource; this class only stores the value and never branches on it.
	 */
	public final static int SOURCE_FORM = 1;
	public final static int SOURCE_SUM = 2;
	public final static int SOURCE_LOAD = 3;
	
	private static final long serialVersionUID = 1L;
	private int year;
	private String region;
	private Oktmo oktmo;
	private boolean byOktmo; // признак, что форма создана на ОКТМО
    private String nuCode;
	private NatureUser natureUser;
	private int number;
	/**
	 * Nine slots for rows 101..109, where the slot is the row code minus 101, so row 101 is slot 0
	 * and row 109 is slot 8. Slots stay null until setR1List or addRowSection1 fills them, and
	 * most readers dereference them without a null test.
	 */
	private F2tpR1Details[] r1List = new F2tpR1Details[9];
	/**
	 * Null until setR2List or addRowSection2 sets it; toXML, clone and checks 10 and 25 iterate or
	 * search it directly.
	 */
	private List<F2tpR2Details> r2List;
	/**
	 * Three slots for rows 301..303, indexed by row code minus 301.
	 */
	private F2tpR3Details[] r3List = new F2tpR3Details[3];
	private List<F2tpR4Details> r4List;
	/**
	 * Five slots for rows 501..505, indexed by row code minus 501.
	 */
	private F2tpR5Details[] r5List = new F2tpR5Details[5];
	/**
	 * Filled only by setR3NoList, with the same indexing as r3List.
	 */
	private F2tpR3Details[] r3NoList = new F2tpR3Details[3];
	/**
	 * Supplies the joined region names when the form is not built on OKTMO; setRegion(String)
	 * clears it.
	 */
	private RegionsList regions;
	private Integer version;
	private String lastModifier;
	private java.lang.Long timeCreation;
	private java.lang.Long timeChange;
	private String creator;
	private String responsible_post;
	private String responsible_FIO;
	private FIO responsible;
	private String phone;
	private F2tpR5Details r5NoDetail;
	private String eMail;
	private java.util.Date beginInterval;
	private java.util.Date endInterval;
	/**
	 * Created lazily from year by getInterval and updated together with beginInterval and
	 * endInterval by their setters.
	 */
	private YearInterval interval;
	/**
	 * The check currently selected; isCheckedCell compares its cell indexes against each cell
	 * asked about.
	 */
	private CheckItem checkItem;
	private List<String> errorMes; //список сообщений об ошибках в загруженной форме
	private List<Oktmo> oktmoList;
	private boolean objectONVreport;
	private boolean baseLoad = false;
	private boolean fullLoad = false;
	private RPNOrgan rpn;
	/**
	 * Editing flags for the DirtyMarker methods at the end of the class; the constructors that
	 * take a year call setNew.
	 */
	private boolean dirty;
	private boolean isNew;
	private int f2tpSource;
    /**
     * Starts as true; setRecalcNO marks the form dirty only when this value actually changes.
     */
    private boolean recalcNO = true;
    private String responsible_F;
    private String responsible_I;
    private String responsible_O;
    private boolean boss;
    private String attorneyDetails;
    private String attorneyID;
	
	/**
	 * Leaves every row slot null and both lists null, and does not mark the form as new.
	 */
	public F2tpDetails() {
	}
	
	/**
	 * Sets up a form for a whole region list with no nature-user code and marks it as new.
	 */
	public F2tpDetails(int year, RegionsList regions) {
		this.year = year;
		this.regions = regions;
		this.nuCode = null;
		setNew();
	}

	/**
	 * Sets up a form for one region code and nature-user code and marks it as new; the region list
	 * stays null.
	 */
	public F2tpDetails(int year, String region, String nuCode) {
		this.year = year;
		this.region = region;
		this.nuCode = nuCode;
		setNew();
	}
	
	public String getNuCode() {
		return nuCode;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * The region list, if present, is cleared whenever a plain code is set, so a list selected
	 * earlier does not stay paired with the new code.
	 */
	public void setRegion(String region) {
		this.region = region;
		if(regions!=null)
			regions.clear();
	}
	
	/**
	 * setRegion(String) runs first, so its clear happens before the new selection rather than
	 * wiping it. A null region throws at getCode.
	 */
	public void setRegion(Region region) {
		setRegion(region.getCode());
		if(regions==null)
			regions = new RegionsList();
		regions.setSelected(region, true);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Long getTimeChange() {
		return timeChange;
	}

	public void setTimeChange(Long timeChange) {
		this.timeChange = timeChange;
	}

	public Long getTimeCreation() {
		return timeCreation;
	}

	public void setTimeCreation(Long timeCreation) {
		this.timeCreation = timeCreation;
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	@Version
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * A null value is returned as an empty string; the surname, name, patronymic, FIO, phone and
	 * e-mail getters below do the same.
	 */
	public String getResponsible_post() {
		if(responsible_post==null)
			return "";
		return responsible_post;
	}

	public void setResponsible_post(String responsible_post) {
		this.responsible_post = responsible_post;
	}

	public String getResponsible_F() {
        if(responsible_F==null)
            return "";
        return responsible_F;
    }

    public void setResponsible_F(String responsible_F) {
        this.responsible_F = responsible_F;
    }

    public String getResponsible_I() {
        if(responsible_I==null)
            return "";
        return responsible_I;
    }

    public void setResponsible_I(String responsible_I) {
        this.responsible_I = responsible_I;
    }

    public String getResponsible_O() {
        if(responsible_O==null)
            return "";
        return responsible_O;
    }

    public void setResponsible_O(String responsible_O) {
        this.responsible_O = responsible_O;
    }

    public String getResponsible_FIO() {
		if(responsible_FIO==null)
			return "";
		return responsible_FIO;
	}

	public void setResponsible_FIO(String responsible_FIO) {
		this.responsible_FIO = responsible_FIO;
	}

	public String getPhone() {
		if(phone==null)
			return "";
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEMail() {
		if(eMail==null)
			return "";
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public F2tpR1Details[] getR1List() {
		return r1List;
	}

	/**
	 * Each given row goes to slot rowCode - 101; a code outside 101..109 throws
	 * ArrayIndexOutOfBoundsException, and a later row with the same code replaces an earlier one.
	 */
	public void setR1List(List<F2tpR1Details> r1List) {
		for(F2tpR1Details r1 : r1List) {
			this.r1List[r1.getRowCode() - 101] = r1;
		}
		// Every slot still empty gets a row of zeros, so later code can dereference all nine
		// slots. The array is not reset first, so rows placed by an earlier call or by
		// addRowSection1 survive when the new list omits them.
		for(int n = 0; n < this.r1List.length; n++) {
			if(this.r1List[n] == null) {
				this.r1List[n] = new F2tpR1Details(n + 101, 0.0, 0.0, 0.0, 
						0.0, 0.0, 0.0, 0.0);
			}
		}
	}
	
	/**
	 * Valid only for row codes 101..109; any other code throws instead of returning null.
	 */
	public F2tpR1Details getR1Details(int rowCode) {
		return r1List[rowCode - 101];
	}

	public List<F2tpR2Details> getR2List() {
		return r2List;
	}

	/**
	 * The list reference itself is kept, so the moves below also reorder the caller's list; a null
	 * list throws inside moveTop.
	 */
	public void setR2List(List<F2tpR2Details> r2List) {
		this.r2List = r2List;
		//обязательные вещества ставим в начало списка
		moveTop(new PollutantBase(703, "Бенз(а)пирен"), 0);
		// The calls must run in this order: once 703 holds index 0 and 322 holds index 1, a row
		// for 410 can only be found at index 2 or later. Example: [410, 703, 5] becomes [703, 410,
		// 5], then [703, 322, 410, 5] with a new 322 row, and the third call finds 410 already at
		// index 2.
		moveTop(new PollutantBase(322, "Серная кислота (по молекуле H2SO4)"), 1);
		moveTop(new PollutantBase(410, "Метан"), 2);
	}
	
	/**
	 * Moves the first row whose pollutant code matches to the given index, or inserts a new row
	 * there when none matches. Each call needs index <= list size; in the call sequence of
	 * setR2List this holds even for an empty list, because the calls fill indexes 0, 1 and 2 in
	 * turn.
	 */
	private void moveTop(PollutantBase poll, int index) {
		for(int i = 0; i < r2List.size(); i++) {
			F2tpR2Details p = r2List.get(i);
			if(p.getPollCode() == poll.getCode()) {
				// The row is removed before it is re-inserted; with the call order of setR2List
				// the match is always after the target index, so the removal does not shift the
				// target position.
				if(i != index) {
					r2List.remove(i);
					r2List.add(index, p);
				}
				return;
			}
		}
		// Only rows inserted here get stat set to true; a row that is merely moved keeps its own
		// flag.
		F2tpR2Details p = new F2tpR2Details(poll);
		p.setStat(true);
		r2List.add(index, p);
	}
	
	/**
	 * Linear search that returns the first row with the code, or null when the list is missing or
	 * has no match. After setR2List a row for code 410 always exists, and check 25 relies on that
	 * row.
	 */
	public F2tpR2Details getR2Details(int pollCode) {
		if (r2List != null) {
			for (F2tpR2Details r2 : r2List) {
				if (r2.getPollCode() == pollCode) {
					return r2;
				}
			}
		}
		return null;
	}

	public F2tpR3Details[] getR3List() {
		return r3List;
	}

	/**
	 * Same placement and zero-filling as setR1List, with codes 301..303 and two integer and two
	 * double zero columns per filler row.
	 */
	public void setR3List(List<F2tpR3Details> r3List) {
		for(F2tpR3Details r3 : r3List) {
			this.r3List[r3.getRowCode() - 301] = r3;
		}
		for(int n = 0; n < this.r3List.length; n++) {
			if(this.r3List[n] == null) {
				this.r3List[n] = new F2tpR3Details(n + 301, 0, 0,
						0.0, 0.0);
			}
		}
	}
	
	public F2tpR3Details getR3Details(int rowCode) {
		return r3List[rowCode - 301];
	}
	public F2tpR3Details[] getR3NoList() {
        return r3NoList;
    }

    /**
     * Works like setR3List but fills r3NoList; the fill loop is bounded by this.r3List.length, and
     * both arrays have three slots.
     */
    public void setR3NoList(List<F2tpR3Details> r3List) {
        for(F2tpR3Details r3 : r3List) {
            r3NoList[r3.getRowCode() - 301] = r3;
        }
        for(int n = 0; n < this.r3List.length; n++) {
            if(r3NoList[n] == null) {
                r3NoList[n] = new F2tpR3Details(n + 301, 0, 0,
                        0.0, 0.0);
            }
        }
    }

    /**
     * Creates an empty list on first access, so the checks and addForm can iterate section 4
     * without a null test.
     */
    public List<F2tpR4Details> getR4List() {
		if(r4List==null)
			r4List= new ArrayList<F2tpR4Details>();
		return r4List;
	}

	public void setR4List(List<F2tpR4Details> r4List) {
		this.r4List = r4List;
	}

	public F2tpR5Details[] getR5List() {
		return r5List;
	}

	/**
	 * Same placement and zero-filling as setR1List, with codes 501..505.
	 */
	public void setR5List(List<F2tpR5Details> r5List) {
		for(F2tpR5Details r5 : r5List) {
			this.r5List[r5.getRowCode() - 501] = r5;
		}
		for(int n = 0; n < this.r5List.length; n++) {
			if(this.r5List[n] == null) {
				this.r5List[n] = new F2tpR5Details(n + 501, 0.0, 0.0);
			}
		}
	}
	
	public F2tpR5Details getR5Details(int rowCode) {
		return r5List[rowCode - 501];
	}
	
	/**
	 * Replaces a single slot by row code and fills no other slots, so after an XML load a row that
	 * is missing from the input leaves its slot null.
	 */
	public void addRowSection1(F2tpR1Details r1) {
		r1List[r1.getRowCode() - 101] = r1;
	}
	
	/**
	 * A row already in the list, by equals, is removed and the new one is appended, so a replaced
	 * row moves to the end of the list.
	 */
	public void addRowSection2(F2tpR2Details r2) {
		if(r2List == null)
			r2List = new ArrayList<F2tpR2Details>();
		if(r2List.indexOf(r2)>=0) {
			r2List.remove(r2);
		}
		r2List.add(r2);
	}
	
	public void addRowSection3(F2tpR3Details r3) {
		r3List[r3.getRowCode() - 301] = r3;
	}
	
	/**
	 * Same replace-and-append rule as addRowSection2, for section 4.
	 */
	public void addRowSection4(F2tpR4Details r4) {
		if(r4List == null)
			r4List = new ArrayList<F2tpR4Details>();
		if(r4List.indexOf(r4) >= 0) {
			r4List.remove(r4);
		}
		r4List.add(r4);
	}
	
	public void addRowSection5(F2tpR5Details r5) {
		r5List[r5.getRowCode() - 501] = r5;
	}
	
	/**
	 * Rebuilds the total rows: row 103 is the sum of rows 104..109, and row 101 is row 103 plus
	 * row 102, over columns 2, 3, 4, 5, 6, 9 and 10, with null values counted as zero. Example: if
	 * column 2 of each of rows 104..109 holds 1.0 and row 102 holds 2.5, row 103 gets 6.0 and row
	 * 101 gets 8.5. Slots 1 and 3..8 must be non-null.
	 */
	public void calcSection1() {
		double c2 = 0;
		double c3 = 0;
		double c4 = 0;
		double c5 = 0;
		double c6 = 0;
		double c9 = 0;
		double c10 = 0;
		// The loop starts at slot 3, which is row 104; slot 2 is the subtotal being rebuilt, and
		// adding it again would double-count.
		for(int i = 3; i < r1List.length; i++) {
			F2tpR1Details sec1 = r1List[i];
			c2 = c2 + toDouble(sec1.getC2());
			c3 = c3 + toDouble(sec1.getC3());
			c4 = c4 + toDouble(sec1.getC4());
			c5 = c5 + toDouble(sec1.getC5());
			c6 = c6 + toDouble(sec1.getC6());
			c9 = c9 + toDouble(sec1.getC9());
			c10 = c10 + toDouble(sec1.getC10());
		}
		
		// Row 103 is built before row 102 is added, so it holds only the sum of rows 104..109.
		F2tpR1Details row103 = new F2tpR1Details(103, c2, c3, c4, c5, 
				c6, c9, c10);
		F2tpR1Details sec2 = r1List[1];
		c2 = c2 + toDouble(sec2.getC2());
		c3 = c3 + toDouble(sec2.getC3());
		c4 = c4 + toDouble(sec2.getC4());
		c5 = c5 + toDouble(sec2.getC5());
		c6 = c6 + toDouble(sec2.getC6());
		c9 = c9 + toDouble(sec2.getC9());
		c10 = c10 + toDouble(sec2.getC10());
		
		F2tpR1Details row101 = new F2tpR1Details(101, c2, c3, c4, c5, 
				c6, c9, c10);
		
		// New row objects replace slots 0 and 2 instead of updating the old ones, so any reference
		// to the previous total rows keeps the old values.
		r1List[0] = row101;
		r1List[2] = row103;
	}
	
	/**
	 * Null counts as zero for every summing method in this class; toInteger does the same for
	 * integer columns.
	 */
	private double toDouble(Double d) {
		return d != null ? d.doubleValue() : 0.0;
	}

	private int toInteger(Integer d) {
		return d != null ? d.intValue() : 0;
	}

	public void setNatureUser(NatureUser natureUser) {
		this.natureUser = natureUser;
	}
	
	public NatureUser getNatureUser() {
		return natureUser;
	}
	
	
	public void setRegionList(RegionsList regList) {
		this.regions = regList;
	}
	
	public void setOktmoList(List<Oktmo> list) {
		this.oktmoList = list;
	}
	
	public List<Oktmo> getOktmoList() {
		if (this.oktmoList == null)
			this.oktmoList = new ArrayList<Oktmo>();
		return this.oktmoList;
	}
	
	/**
	 * Uses contains, so an OKTMO that is already equal to one in the list is not added twice.
	 */
	public void addOktmo(Oktmo oktmo) {
		if (!getOktmoList().contains(oktmo))
			getOktmoList().add(oktmo);
	}
	
	/**
	 * The byOktmo flag picks the source: the OKTMO name, or the selected regions joined with ", ".
	 * An empty string comes back when the chosen source is null, even if the other source is set.
	 */
	public String getRegionsName() {
		if (isByOktmo()) {
			if (this.oktmo != null)
				return this.oktmo.getName();
		} else {
			if(this.regions != null)
				return regions.getRegionsName(", ");
		}
		return "";
	}
	
	/**
	 * Writes the root element with year, nuCode and region attributes through the inherited
	 * field2Xml, then the rows of sections 1 to 5 in that order. All row slots and both lists must
	 * be non-null, because they are iterated directly.
	 */
	@Override
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(field2Xml(YEAR, getYear()));
		xml.append(field2Xml(NU_CODE, getNuCode()));
		xml.append(field2Xml(REGION, getRegion()));
		xml.append('>');
		// fromXML dispatches on each element's name, so it reads these rows back whatever their
		// order in the input.
		for (F2tpR1Details r1 : r1List) {
			xml.append(r1.toXML());
		}
		for (F2tpR2Details r2 : r2List) {
			xml.append(r2.toXML());
		}
		for (F2tpR3Details r3 : r3List) {
			xml.append(r3.toXML());
		}
		for (F2tpR4Details r4 : r4List) {
			xml.append(r4.toXML());
		}
		for (F2tpR5Details r5 : r5List) {
			xml.append(r5.toXML());
		}
		xml.append("</" + TAG + ">"); 
        return xml.toString();
	}

	/**
	 * Called once for each parsed element. The root element sets the header, and Integer.parseInt
	 * throws when the year attribute is missing or not a number. Each sec_N element becomes a row
	 * that parses its own attributes and is then placed through addRowSection*. Elements with any
	 * other name are ignored without error.
	 */
	public void fromXML(String name, Attributes attributes) throws Exception {
        if(name.equals(TAG)) {
        	year = Integer.parseInt(attributes.getValue(YEAR));
        	nuCode = attributes.getValue(NU_CODE);
        	region = attributes.getValue(REGION);
        }
        else
        if(name.equals("sec_1")) {
        	// The row parses its own attributes, and addRowSection1 places it by the row code it
        	// ends up with; a code outside 101..109 throws there.
        	F2tpR1Details r1 = new F2tpR1Details(-1);
        	r1.fromXML(name, attributes);
        	addRowSection1(r1);
        }
        else
        if(name.equals("sec_2")) {
        	// The pollutant code is read first because the row constructor needs it. An element
        	// without it is skipped, and a non-numeric value throws NumberFormatException.
        	Object attr = attributes.getValue("pollCode");
        	if(attr!=null) {
	        	int code = Integer.parseInt(attr.toString());
	        	F2tpR2Details r2 = new F2tpR2Details(code, null);
	        	r2.fromXML(name, attributes);
	        	addRowSection2(r2);
        	}
        }
        else        
        if(name.equals("sec_3")) {
        	F2tpR3Details r3 = new F2tpR3Details();
        	r3.fromXML(name, attributes);
        	addRowSection3(r3);
        }
        else
        if(name.equals("sec_4")) {
        	F2tpR4Details r4 = new F2tpR4Details();
        	r4.fromXML(name, attributes);
        	addRowSection4(r4);
        }
        else
        if(name.equals("sec_5")) {
        	F2tpR5Details r5 = new F2tpR5Details();
        	r5.fromXML(name, attributes);
        	addRowSection5(r5);
        }
	}
	
	/**
	 * Builds one HTML block per numbered check for display, and marks each failed condition in
	 * red. Check 9 and check 12 have no block here. Checks 10 to 25 run only when the INN does not
	 * have 12 characters.
	 */
	public List<String> checkForm() {	
		// Each list entry is a complete html string: one entry per check, plus separate entries
		// for the section headings placed between them.
		List<String> list = new ArrayList<String>();
		StringBuffer result = new StringBuffer("<html>");
		// notTrue is appended right after a failing value; notCheck and nextCheck report whether
		// the condition of a conditional check holds.
		String notTrue = "&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"red\">Условие не выполняется</font>";
		String notCheck = "&nbsp;&nbsp;Условие не выполняется, дальнейшая проверка не требуется<br>";
		String nextCheck = "&nbsp;&nbsp;Условие выполняется, требуется дальнейшая проверка<br>";
		
		// True only for an INN of exactly 12 characters; with no nature user or no INN it is
		// false, so checks 10 to 25 still run.
		boolean isIp = getNatureUser() != null && getNatureUser().getInn() != null && getNatureUser().getInn().length() == 12; 		
		
		list.add("<html><br><h2><b> Раздел 1. </b></h2><br></html>");
		result.append("<b>1. гр.7  = гр.2 + (гр.4 - гр.5) по строкам 101 .. 109</b><br>");
		// The row label counts up from 101 by array position, not from the row's own code.
		int n = 101;
		for(F2tpR1Details r1 : getR1List()) {
			result.append("стр." + n++ + "&nbsp;&nbsp;&nbsp;&nbsp;");
			// Both sides are rounded to ROUNDZV before the exact !=, so floating-point noise in
			// the sum does not show as a mismatch. Example: column 2 = 2.0, column 4 = 5.0, column
			// 5 = 1.5 expects 5.5 in column 7.
			double v = Utilities.round(r1.getCv(7),ROUNDZV);
			result.append(v + " = " + r1.getCv(2) + " + (" + r1.getCv(4) +
				" - " + r1.getCv(5) + ")");
			double c7 = Utilities.round(r1.getCv(4) - r1.getCv(5) + r1.getCv(2),ROUNDZV);
			if(v != c7)
				result.append(notTrue);
			result.append("<br>");
		}
		result.append("</html>");
		list.add(result.toString());
		
		result = new StringBuffer("<html>");
		result.append("<b>2. стр.101  = стр.102" +
				" + стр.103 по гр. 2 .. 7</b><br>");
		// These three rows are fetched once and reused by checks 2 and 3.
		F2tpR1Details r101 = getR1Details(101);
		F2tpR1Details r102 = getR1Details(102);
		F2tpR1Details r103 = getR1Details(103);
		for(int ind = 2; ind <= 7; ind++) {
			result.append(" гр." + ind + "&nbsp;&nbsp;&nbsp;&nbsp;");
			result.append(r101.getCv(ind) + " = " + 
					r102.getCv(ind) + " + " + r103.getCv(ind));
			// Only the sum is rounded; row 101 is compared as stored.
			double v = Utilities.round(r102.getCv(ind) + r103.getCv(ind),ROUNDZV);
			if(r101.getCv(ind) != v)
				result.append(notTrue);
			
			result.append("<br>");
		}
		
		result.append("</html>");
		list.add(result.toString());
		
		
		result = new StringBuffer("<html>");
		result.append("<b>3. стр.103  = Σ стр.104 .. стр.109 по гр. 2 .. 7</b><br>");
		for(int ind = 2; ind <= 7; ind++) {
			result.append(" гр." + ind + "&nbsp;&nbsp;&nbsp;&nbsp;");
			result.append(r103.getCv(ind) + " = ");
			// The sum of rows 104..109 is compared exactly, without rounding.
			double v = 0;
			for(int row = 104; row < 110; row++) {
				// A " + " separator follows every term except the one for row 109.
				result.append(getR1Details(row).getCv(ind) + (row != 109 ? " + " : ""));
				v = v + getR1Details(row).getCv(ind);
			}
			if(r103.getCv(ind) != v)
				result.append(notTrue);
			
			result.append("<br>");
		}
		result.append("</html>");
		list.add(result.toString());
		
		result = new StringBuffer("<html>");
		// Checks 4 to 7 each compare two columns row by row and mark a row only when the left
		// column is strictly smaller, so equal values pass.
		result.append("<b>4. гр.2  ≥ гр.3 по стр. 101 .. 109</b><br>");
		for(int row = 101; row < 110; row++) {
			result.append(" стр." + row + "&nbsp;&nbsp;&nbsp;&nbsp;");
			result.append(getR1Details(row).getCv(2) + " ≥ " +
					getR1Details(row).getCv(3));
			if(getR1Details(row).getCv(2) < getR1Details(row).getCv(3))
				result.append(notTrue);
			result.append("<br>");
		}		
		result.append("</html>");
		list.add(result.toString());
		
		result = new StringBuffer("<html>");
		// Check 5: column 4 must be at least column 5 in every row.
		result.append("<b>5. гр.4  ≥ гр.5 по стр. 101 .. 109</b><br>");
		for(int row = 101; row < 110; row++) {
			result.append(" стр." + row + "&nbsp;&nbsp;&nbsp;&nbsp;");
			result.append(getR1Details(row).getCv(4) + " ≥ " +
					getR1Details(row).getCv(5));
			if(getR1Details(row).getCv(4) < getR1Details(row).getCv(5))
				result.append(notTrue);
			result.append("<br>");
		}
		result.append("</html>");
		list.add(result.toString());
		
		result = new StringBuffer("<html>");
		// Check 6: column 5 must be at least column 6 in every row.
		result.append("<b>6. гр.5  ≥ гр.6 по стр. 101 .. 109</b><br>");
		for(int row = 101; row < 110; row++) {
			result.append(" стр." + row + "&nbsp;&nbsp;&nbsp;&nbsp;");
			result.append(getR1Details(row).getCv(5) + " ≥ " +
					getR1Details(row).getCv(6));
			if(getR1Details(row).getCv(5) < getR1Details(row).getCv(6))
				result.append(notTrue);
			result.append("<br>");
		}
		result.append("</html>");
		list.add(result.toString());
		
		result = new StringBuffer("<html>");
		// Check 7: column 7 must be at least column 2 in every row.
		result.append("<b>7. гр.7  ≥ гр.2 по стр. 101 .. 109</b><br>");
		for(int row = 101; row < 110; row++) {
			result.append(" стр." + row + "&nbsp;&nbsp;&nbsp;&nbsp;");
			result.append(getR1Details(row).getCv(7) + " ≥ " +
					getR1Details(row).getCv(2));
			if(getR1Details(row).getCv(7) < getR1Details(row).getCv(2))
				result.append(notTrue);
			result.append("<br>");
		}
		result.append("</html>");
		list.add(result.toString());
		
		
		result = new StringBuffer("<html>");
		result.append("<b>8.  Если стр. 101 гр. 4 = стр. 101 гр. 5 = стр. 101 гр. 6, то гр. 4 = гр. 5 = гр. 6 по стр. 101 .. 109</b><br>");
		result.append(" стр.101 &nbsp;&nbsp;&nbsp;&nbsp;");
		result.append(getR1Details(101).getCv(4) + " = " + getR1Details(101).getCv(5) + 
				" = " + getR1Details(101).getCv(6));
		// Rows 102..109 are listed only when columns 4, 5 and 6 of row 101 are all equal;
		// otherwise notCheck is appended and no rows are listed. Example: row 101 with 3.0, 3.0,
		// 3.0 and row 104 with 3.0, 2.0, 2.0 marks row 104.
		if(getR1Details(101).getCv(4) == getR1Details(101).getCv(5) && 
				getR1Details(101).getCv(4) == getR1Details(101).getCv(6)) {
			result.append(nextCheck);
			for(int row = 102; row < 110; row++) {
				result.append(" стр." + row + "&nbsp;&nbsp;&nbsp;&nbsp;");
				result.append(getR1Details(row).getCv(4) + " = " + 
						getR1Details(row).getCv(5) + 
						" = " + getR1Details(row).getCv(6));
				if(getR1Details(row).getCv(4) != getR1Details(row).getCv(5) || 
						getR1Details(row).getCv(4) != getR1Details(row).getCv(6))
					result.append(notTrue);
				result.append("<br>");
			}
		}
		else
			result.append(notCheck);
		
		result.append("</html>");
		list.add(result.toString());
		
		// Checks 10 to 25 are skipped for a 12-character INN.
		if (!isIp) {
			result = new StringBuffer("<html>");
			result.append("<b>10. стр.101 гр.7 = стр.104 гр.7 + стр.105 гр.7" +
					" + стр.106 гр.7 + Σ стр.201 .. 299 гр.2 (раздел 2)</b><br>");

			result.append(getR1Details(101).getCv(7) + " = " + 
					getR1Details(104).getCv(7) + " + " +
					getR1Details(105).getCv(7) + " + " + 
					getR1Details(106).getCv(7));
			// The sum starts from column 7 of rows 104..106, then adds column 2 of each section 2
			// row, rounding after every addition; the displayed terms use getC2s, while the sum
			// uses getC2v.
			double v = getR1Details(104).getCv(7) + 
						getR1Details(105).getCv(7) + 
					   getR1Details(106).getCv(7);
			// The section 2 list must be non-null here, as it is iterated directly.
			for (F2tpR2Details r2 : getR2List()) {
				result.append(" + " + r2.getC2s());
				v = Utilities.round(v + r2.getC2v(),ROUNDZV);
			}
		    if(getR1Details(101).getCv(7) != v)
				result.append(notTrue);
			result.append("<br>");
			result.append("</html>");
			list.add(result.toString());
			
			
			result = new StringBuffer("<html>");
			result.append("<b>11. стр.101 гр.7 (раздел 1) = стр.301 гр.4 (раздел 3)</b><br>");
			result.append(getR1Details(101).getCv(7) + " = " + 
					getR3Details(301).getC4v());
			// v is reused here for the single section 3 value, which is compared exactly.
			v = getR3Details(301).getC4v();
			if (getR1Details(101).getCv(7) != v)
				result.append(notTrue);
			result.append("<br>");			
			result.append("</html>");
			list.add(result.toString());
					
			list.add("<html><br><h2><b> Раздел 2. </b></h2><br></html>");
			result = new StringBuffer("<html>");
			// The same code list appears in getControlList, and the two copies must be kept equal
			// for both methods to give the same verdict.
			int[] codes = new int[] {402, 403, 404, 408, 409, 502, 524, 602, 616, 620,
					621, 627, 708, 801, 803, 808, 856, 906, 1051, 1052, 1054, 1069, 1071,
					1105, 1210, 1240, 1301, 1325, 1401, 1405, 1508, 1512, 1530, 1551, 1555, 
					1715, 1730, 1819, 1868, 1905, 2001, 2031, 2034, 2117, 2119, 2418, 2425,
					2704, 2735, 2738, 2748, 2756};
			result.append("<b>13. Σгр.2 по кодам  [0402, 0403, 0404, 0408, 0409, 0502, 0524, 0602, 0616, 0620, " +
					"0621, 0627, 0708, 0801, 0803, 0808, 0856, 0906, 1051, 1052, 1054, 1069, 1071, " +
					"1105, 1210, 1240, 1301, 1325, 1401, 1405, 1508, 1512, 1530, 1551, 1555, " +
					"1715, 1730, 1819, 1868, 1905, 2001, 2031, 2034, 2117, 2119, 2418, 2425, " +
					"2704, 2735, 2738, 2748, 2756] ≤ стр. 108 гр. 7</b><br>");
			
			v = 0;
			String rstr = "";
			// Codes that have no section 2 row are left out of both the sum and the text. The
			// first term found is shown without its code, and later terms have the code in
			// parentheses.
			for (int code : codes) {
				F2tpR2Details r2 = getR2Details(code);
				if (r2 != null) {
					if (rstr.length() != 0)
						rstr = rstr + " + " + r2.getC2s() + "(" + code + ")";
					else
						rstr = r2.getC2s();
					v = v + r2.getC2v();
				}
			}
			result.append(rstr + " ≤ " + getR1Details(108).getCv(7));
			// The check passes when the sum is at most column 7 of row 108, so with no matching
			// codes the sum of 0 fails only for a negative row 108 value.
			if (v > getR1Details(108).getCv(7))
				result.append(notTrue);
			result.append("<br>");
			result.append("</html>");
			list.add(result.toString());
			
			list.add("<html><br><h2><b> Раздел 3. </b></h2><br></html>");
			result = new StringBuffer("<html>");
			result.append("<b>14. гр.1 ≥ гр.2 по стр. 301..303</b><br>");
			// A null slot prints only the row label and is neither compared nor marked.
			for (int row = 301; row <= 303; row++) {
				result.append(" стр." + row + "&nbsp;&nbsp;&nbsp;&nbsp;");
				if(getR3Details(row) != null) {
					result.append(getR3Details(row).getC1v() + " ≥ " +
							getR3Details(row).getC2v());
					if(getR3Details(row).getC1v() < getR3Details(row).getC2v())
						result.append(notTrue);
				}
				result.append("<br>");
			}
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>15.  Если стр.301 гр.1 (раздел 3) > стр.301 гр.2, " + 
			"то стр.101 гр.2 ≠ 0 и стр.101 гр.2 > стр.101 гр.3 (раздел 1)</b><br>");
			result.append(getR3Details(301).getC1v() + " > " + getR3Details(301).getC2v());
			// Row 101 is examined only when column 1 of row 301 exceeds column 2. Column 2 of row
			// 101 must then be non-zero, and only if it is does the comparison with column 3
			// follow. Example: row 301 with 5 and 3, and row 101 column 2 = 0, is marked after the
			// first part.
			if (getR3Details(301).getC1v() <= getR3Details(301).getC2v())
				result.append(notCheck);
			else {
				result.append(nextCheck);
				result.append(getR1Details(101).getCv(2) + " ≠ 0  ");
				if (getR1Details(101).getCv(2) == 0) 
					result.append(notTrue);
				else {
					result.append(" " + getR1Details(101).getCv(2) + " > " + 
								  getR1Details(101).getCv(3));
					if (getR1Details(101).getCv(2) <= getR1Details(101).getCv(3)) 
						result.append(notTrue);
				}
			}	
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>16.  Если стр.301 гр.1 (раздел 3) = стр.301 гр.2, " + 
					"то стр.101 гр.2 = стр.101 гр.3 (раздел 1)</b><br>");
			result.append(getR3Details(301).getC1v() + " = " + getR3Details(301).getC2v());
			// Check 16 runs only when both columns of row 301 are equal, and then requires columns
			// 2 and 3 of row 101 to be equal.
			if (getR3Details(301).getC1v() != getR3Details(301).getC2v())
				result.append(notCheck);
			else {
				result.append(nextCheck);
				result.append(getR1Details(101).getCv(2) + " = " + 
							  getR1Details(101).getCv(3));
				if (getR1Details(101).getCv(2) != getR1Details(101).getCv(3)) 
					result.append(notTrue);
			}	
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>17.  Если стр.301 гр.2 = 0, то стр.101 гр.3 = 0 и стр.101 гр.4 = 0 (раздел 1)</b><br>");
			result.append(getR3Details(301).getC2v() + " = 0");
			// Check 17 gate: column 4 of row 101 is tested only after column 3 has been found to
			// be zero.
			if (getR3Details(301).getC2v() != 0)
				result.append(notCheck);
			else {
				result.append(nextCheck);
				result.append(" " + getR1Details(101).getCv(3) + " = 0  ");
				if (getR1Details(101).getCv(3) != 0) 
					result.append(notTrue);
				else {
					result.append(" " + getR1Details(101).getCv(4) + " = 0");
					if (getR1Details(101).getCv(4) != 0) 
						result.append(notTrue);
				}
				
			}	
			result.append("</html>");				
			list.add(result.toString());
			
			list.add("<html><br><h2><b> Раздел 4. </b></h2><br></html>");
			result = new StringBuffer("<html>");
			result.append("<b>18. гр.5 &lt 0 и гр.6 ≤ 0 </b><br>");
			// Rows whose cb is exactly "" are skipped; a null cb passes the test and the row is
			// checked. A row passes when column 5 is below 0 and column 6 is at most 0.
			for (F2tpR4Details r4 : getR4List()) {
				if (!"".equals(r4.getCb())) {
					result.append(" стр." + r4.getRowCode() + "&nbsp;&nbsp;&nbsp;&nbsp;");
					result.append(r4.getC5() + " &lt 0 и " + r4.getC6() + " ≤ 0 <br>");
					if (r4.getC5() >= 0 || r4.getC6() > 0) 
						result.append(notTrue);	
				}
			}
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>19.  Если гр.3 и (или) гр.4 ≠ 0,  то гр.1 ='3' или '5' или '7' или '9' или '11' или '13'," +
					" а гр.2 = '0' или '1' </b><br>");
			for (F2tpR4Details r4 : getR4List()) {
				if (!"".equals(r4.getCb())) {
					result.append(" стр." + r4.getRowCode() + "&nbsp;&nbsp;&nbsp;&nbsp;");
					result.append(r4.getC3() + " ≠ 0 " + 
							"и " + r4.getC4() + " ≠ 0  ");
					
					// The row is checked further only when columns 3 and 4 are both non-zero.
					// Column 1 must then be one of 3, 5, 7, 9, 11 or 13, and column 2 must be 0 or
					// 1. Example: columns 3 = 2 and 4 = 1 with column 1 = 4 is marked.
					if (r4.getC3() == 0 || r4.getC4() == 0) {
						result.append(notCheck);
						continue; // переходим к следующей записи
					}
					result.append(nextCheck);
					int gr1 = r4.getC1();
					result.append(gr1 + " = '3' или '5' или '7' или '9' или '11' " +
							"или '13', а " + r4.getC2() + " = '0' или '1'  ");
					if ((gr1 != 3 && gr1 != 5 && gr1 != 7 && gr1 != 9 && gr1 != 11 && gr1 != 13) 
							|| (r4.getC2() != 0 && r4.getC2() != 1)) {
						
						result.append(notTrue);
					} else
						result.append("<br>");
				}
			}
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>20.  Если гр.3,4 ≠ 0, то гр.5 <0 и гр.6 ≤ 0 </b><br>");
			// Check 20 uses the same gate as check 19, then applies the sign rule of check 18.
			for (F2tpR4Details r4 : getR4List()) {
				if (!"".equals(r4.getCb())) {
					result.append(" стр." + r4.getRowCode() + "&nbsp;&nbsp;&nbsp;&nbsp;");
					result.append(r4.getC3() + " ≠ 0 и " + r4.getC4() +
							" ≠ 0  ");
					if (r4.getC3() == 0 || r4.getC4() == 0) {
						result.append(notCheck);
						continue; // переходим к следующей записи
					}
					result.append(nextCheck);
					result.append(r4.getC5() + " &lt 0 и " + r4.getC6() + " ≤ 0  ");
					if (r4.getC5() >= 0 || r4.getC6() > 0)
						result.append(notTrue);
					else
						result.append("<br>");
				}
			}	
			result.append("</html>");
			list.add(result.toString());	
			
			list.add("<html><br><h2><b> Раздел 5. </b></h2><br></html>");
			result = new StringBuffer("<html>");
			result.append("<b>21. стр.501 гр.3 + стр.501 гр.4 (раздел 5) = стр.102 гр.7 (раздел 1)</b><br>");
			result.append(getR5Details(501).getC3v() + " + " + getR5Details(501).getC4v() +
					" = " + getR1Details(102).getCv(7));
			// Checks 21 to 24 pair section 5 rows with section 1 rows (501 with 102, 502 with 104,
			// 503 with 105, 504 with 106) and compare columns 3 + 4 with column 7 exactly, without
			// rounding.
			if (getR5Details(501).getC3v() + getR5Details(501).getC4v() !=
					getR1Details(102).getCv(7))
				result.append(notTrue);
			result.append("<br>");
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>22. стр.502 гр.3 + стр.502 гр.4 (раздел 5) = стр.104 гр.7 (раздел 1)</b><br>");
			result.append(getR5Details(502).getC3v() + " + " + getR5Details(502).getC4v() +
					" = " + getR1Details(104).getCv(7));
			if (getR5Details(502).getC3v() + getR5Details(502).getC4v() !=
					getR1Details(104).getCv(7))
				result.append(notTrue);
			result.append("<br>");		
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>23. стр.503 гр.3 + стр.503 гр.4 (раздел 5) = стр.105 гр.7 (раздел 1)</b><br>");
			result.append(getR5Details(503).getC3v() + " + " + getR5Details(503).getC4v() +
					" = " + getR1Details(105).getCv(7));
			if (getR5Details(503).getC3v() + getR5Details(503).getC4v() !=
					getR1Details(105).getCv(7))
				result.append(notTrue);
			result.append("<br>");		
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>24. стр.504 гр.3 + стр.504 гр.4 (раздел 5) = стр.106 гр.7 (раздел 1)</b><br>");
			result.append(getR5Details(504).getC3v() + " + " + getR5Details(504).getC4v() +
					" = " + getR1Details(106).getCv(7));
			if (getR5Details(504).getC3v() + getR5Details(504).getC4v() !=
					getR1Details(106).getCv(7))
				result.append(notTrue);
			result.append("<br>");		
			result.append("</html>");
			list.add(result.toString());
			
			result = new StringBuffer("<html>");
			result.append("<b>25. стр.505 гр.3 + стр.505 гр.4 (раздел 5) + стр.203 гр.2 (раздел 2)" +
		" (код вещества 0410 - метан) = стр.107 гр.7 + стр.108 гр.7 (раздел 1)</b><br>");
			// The pollutant 410 row is dereferenced without a null test, so section 2 must contain
			// it; setR2List guarantees that.
			F2tpR2Details r2 = getR2Details(410);
			result.append(getR5Details(505).getC3v() + " + " + getR5Details(505).getC4v() +
					" + " + r2.getC2v() + " = " + getR1Details(107).getCv(7) +
					" + " + getR1Details(108).getCv(7));
			// This test uses getC3v and getC4v, the same values as the displayed text.
			if (getR5Details(505).getC3v() + getR5Details(505).getC4v() +
					 r2.getC2v() !=	getR1Details(107).getCv(7) +
					 getR1Details(108).getCv(7))
				result.append(notTrue);
			result.append("<br>");		
			result.append("</html>");
			list.add(result.toString());
		}
		
		result = new StringBuffer("<html>");
		// The requisite checks run whatever the INN length, and only when a nature user is set; a
		// value that is null or empty counts as not filled in.
		if(natureUser != null) { 
			if(natureUser.getOkpo() == null || natureUser.getOkpo().length() == 0) 
				result.append("<font color=\"red\">Не заполнен код ОКПО</font><br>");
			if(year < 2017) { 
				if(natureUser.getOkved() == null || natureUser.getOkved().length() == 0) 
					result.append("<font color=\"red\">Не заполнен код ОKВЭД</font><br>");
			} else { 
				if(natureUser.getOk29() == null || natureUser.getOk29().length() == 0) 
					result.append("<font color=\"red\">Не заполнен код ОKВЭД 2</font><br>");
			}
			if(natureUser.getInn() == null || natureUser.getInn().length() == 0) 
				result.append("<font color=\"red\">Не заполнен ИНН</font><br>");
			if(natureUser.getPostAddress() == null || natureUser.getPostAddress().length() == 0) 
				result.append("<font color=\"red\">Не заполнен почтовый адрес предприятия</font><br>");
			if(natureUser.getFullName() == null || natureUser.getFullName().length() == 0) 
				result.append("<font color=\"red\">Не заполнено наименование предприятия</font><br>");
		}
		result.append("</html>");
		// This block is added even when nothing is missing, and then holds only the html tags.
		list.add(result.toString());
		return list;
	}

	/**
	 * Joins every CheckItem title with <br> inside one html string. getControlList adds a success
	 * item when no check fails, so its titles are listed too.
	 */
	public String validate() {
		List<CheckItem> list = getControlList();
		StringBuffer result = new StringBuffer();
		for (CheckItem item : list) {
			result.append(item.getTitle() + "<br>");
		}
		if (result.length() > 0) {
			result.insert(0, "<html>");
			result.append("</html>");
			return result.toString();
		} else
			return null;
	}
	
	@SuppressWarnings("unused")
	public List<CheckItem> getControlList(){
		List<CheckItem>result = new ArrayList<CheckItem>();
		boolean isIp = getNatureUser() != null && getNatureUser().getInn() != null && getNatureUser().getInn().length() == 12; 
	
		for(F2tpR1Details r1 : getR1List()) {
			// Null slots are skipped only in this loop; the checks that follow dereference the
			// rows directly.
			if (r1 != null) {
				// Both sides are rounded before the exact !=. Example: column 2 = 10, column 4 =
				// 4, column 5 = 1 gives 13, so a stored 13 raises no item.
				double v = Utilities.round(r1.getC(7), ROUNDZV);
				double c7 = Utilities.round(toDouble(r1.getCv(4)) - 
						toDouble(r1.getCv(5)) + toDouble(r1.getCv(2)), ROUNDZV); 
				if(v != c7) {
					CheckItem item = new CheckItem("1. Раздел 1 стр." + r1.getRowCode() + " гр.7 (" + v + 
							") не равна гр. 2" + r1.getCv(2) +
							"+ (гр.4("+ r1.getCv(4) + ") - гр.5(" + r1.getCv(5) + ") ");
					// The item marks all four cells of the row that take part in the formula.
					item.addCheck(1, 7, r1.getRowCode());
					item.addCheck(1, 2, r1.getRowCode());
					item.addCheck(1, 4, r1.getRowCode());
					item.addCheck(1, 5, r1.getRowCode());
					result.add(item);
				}
			}
		}
		
		F2tpR1Details r101 = getR1Details(101);
		F2tpR1Details r102 = getR1Details(102);
		F2tpR1Details r103 = getR1Details(103);
		for(int ind = 2; ind <= 7; ind++) {
			// Check 2: one item per column 2..7 whose row 101 value differs from the rounded sum
			// of rows 102 and 103.
			double v = Utilities.round(r102.getCv(ind) + r103.getCv(ind),ROUNDZV);
			if(r101.getCv(ind) != v) {
				CheckItem item = new CheckItem("2.Раздел 1 стр.101 гр." + ind + "(" + r101.getCv(ind) + 
						" не равна стр.102 гр." + ind + "(" + r102.getCv(ind) + ")" + 
						"+ стр.103 гр." + ind + "(" + r103.getCv(ind) +")");
				item.addCheck(1, ind, 101);
				item.addCheck(1, ind, 102);
				item.addCheck(1, ind, 103);
				result.add(item);
			}
		}
		
		for(int ind = 2; ind <= 7; ind++) {
			double v = 0;
			String message = "3. Раздел 1 стр.103 гр." + ind + "(" + r103.getCv(ind) +
					" не равна Σ ";
			// The message lists every term while the sum is built, and the sum is rounded before
			// the comparison.
			int nRow = 104; 
			for(; nRow < 110; nRow++) {
				v += getR1Details(nRow).getCv(ind);
				message += " стр." + nRow + " гр." + ind + "(" + getR1Details(nRow).getCv(ind)
							+ ")" + (nRow != 109 ? "," : "");
			}
				
			v = Utilities.round(v,ROUNDZV);
			if(r103.getCv(ind) != v) {
				CheckItem item = new CheckItem(message);
				item.addCheck(1, ind, 103);
				item.addCheck(1, ind, 104);
				item.addCheck(1, ind, 105);
				item.addCheck(1, ind, 106);
				item.addCheck(1, ind, 107);
				item.addCheck(1, ind, 108);
				item.addCheck(1, ind, 109);
				result.add(item);
			}
		}
		
		// Checks 4 to 7 add one item per failing row and mark both compared cells; equal values
		// pass.
		for(int nRow = 101; nRow < 110; nRow++) {
			if(getR1Details(nRow).getCv(2) < getR1Details(nRow).getCv(3)) {
				CheckItem item = new CheckItem("4.Раздел 1 стр." + nRow + " гр.2(" + 
						getR1Details(nRow).getCv(2) + ") меньше стр." + nRow +
					" гр.3(" + getR1Details(nRow).getCv(3) + ")");
				item.addCheck(1, 2, nRow);
				item.addCheck(1, 3, nRow);
				result.add(item);
			}
		}
		
		for(int nRow = 101; nRow < 110; nRow++) {
			if(getR1Details(nRow).getCv(4) < getR1Details(nRow).getCv(5)) {
				CheckItem item = new CheckItem("5.Раздел 1 стр." + nRow + " гр.4(" + 
						getR1Details(nRow).getCv(4) + ") меньше стр." + nRow +
					" гр.5(" + getR1Details(nRow).getCv(5) + ")");
				item.addCheck(1, 4, nRow);
				item.addCheck(1, 5, nRow);
				result.add(item);
			}
		}
		
		for(int nRow = 101; nRow < 110; nRow++) {
			if(getR1Details(nRow).getCv(5) < getR1Details(nRow).getCv(6)) {
				CheckItem item = new CheckItem("6.Раздел 1 стр." + nRow + " гр.5(" + 
						getR1Details(nRow).getCv(5) + ") меньше стр." + nRow +
					" гр.6(" + getR1Details(nRow).getCv(6) + ")");
				item.addCheck(1, 5, nRow);
				item.addCheck(1, 6, nRow);
				result.add(item);
			}
		}
		
		for(int nRow = 101; nRow < 110; nRow++) {
			if(getR1Details(nRow).getCv(7) < getR1Details(nRow).getCv(2)) {
				CheckItem item = new CheckItem("7.Раздел 1 стр." + nRow + " гр.7(" + 
						getR1Details(nRow).getCv(7) + ") меньше стр." + nRow +
					" гр.2(" + getR1Details(nRow).getCv(2) + ")");
				item.addCheck(1, 7, nRow);
				item.addCheck(1, 2, nRow);
				result.add(item);
			}
		}
		
		// Same gate as check 8 in checkForm; each row 102..109 that breaks the equality gets its
		// own item.
		if(getR1Details(101).getCv(4) == getR1Details(101).getCv(5) && 
				getR1Details(101).getCv(4) == getR1Details(101).getCv(6)) {
			int nRow = 102;
			for(; nRow < 110; nRow++) {
					if(getR1Details(nRow).getCv(4) != getR1Details(nRow).getCv(5) || 
							getR1Details(nRow).getCv(4) != getR1Details(nRow).getCv(6)) {
						CheckItem item = new CheckItem("8.Раздел 1 При равенстве в стр.101 гр.4(" + 
								getR1Details(101).getCv(4) + "), гр.5(" + getR1Details(101).getCv(5) + "), гр.6(" + 
								getR1Details(101).getCv(6) + ") не соблюдается равенство гр.4(" + getR1Details(nRow).getCv(4) +
					"), гр.5(" + getR1Details(nRow).getCv(5) +"), гр.6(" + getR1Details(nRow).getCv(6) + ")");
						item.addCheck(1, 4, nRow);
						item.addCheck(1, 5, nRow);
						item.addCheck(1, 6, nRow);
						result.add(item);
					}
			}
		}
		
		// Checks 10 to 25 are skipped for a 12-character INN, as in checkForm.
		if (!isIp) {
			double v1 = 
						getR1Details(104).getCv(7) + 
						getR1Details(105).getCv(7) + 
					   getR1Details(106).getCv(7);
			double v = 0;
			// Section 2 column 2 is summed with rounding after each row; the message shows this
			// total v.
			for (F2tpR2Details r2 : getR2List()) {
				v = Utilities.round(v + r2.getC2v(),ROUNDZV);
			}
			// The sum of v1 and v is rounded to ROUNDZV decimals before the exact comparison, so
			// float noise below 0.001 is not reported.
			if (getR1Details(101).getCv(7) != 
					Utilities.round(v1 +
					v, ROUNDZV)) {
				CheckItem item = new CheckItem("10.Раздел 1  стр.101 гр.7(" + getR1Details(101).getCv(7) + ") не равна" +
						" сумме стр.104 гр.7(" + getR1Details(104).getCv(7) + "), стр.105, гр.7(" + 
						getR1Details(105).getCv(7) + "), стр.106, гр.7(" + getR1Details(106).getCv(7) +
						") и Σ стр.201 .. 299 гр.2(" + v +")");
				item.addCheck(1, 7, 101);
				item.addCheck(1, 7, 104);
				item.addCheck(1, 7, 105);
				item.addCheck(1, 7, 106);
				result.add(item);
			}
			
			// Check 11 compares row 101 column 7 with row 301 column 4 exactly and marks one cell
			// in each section.
			if (getR1Details(101).getCv(7) != getR3Details(301).getC4v()) {
				CheckItem item = new CheckItem("11.Раздел 1  стр.101 гр.7(" + getR1Details(101).getCv(7) + ") не равна" +
						" стр.301 гр.4(" + getR3Details(301).getC4v() + ")" );
				item.addCheck(1, 7, 101);
				item.addCheck(3, 4, 301);
				result.add(item);
			}
			
			// Must match the code list in checkForm.
			int[] codes = new int[] {402, 403, 404, 408, 409, 502, 524, 602, 616, 620,
					621, 627, 708, 801, 803, 808, 856, 906, 1051, 1052, 1054, 1069, 1071,
					1105, 1210, 1240, 1301, 1325, 1401, 1405, 1508, 1512, 1530, 1551, 1555, 
					1715, 1730, 1819, 1868, 1905, 2001, 2031, 2034, 2117, 2119, 2418, 2425,
					2704, 2735, 2738, 2748, 2756};
			
			v = 0;
			String rstr = "";
			for (int code : codes) {
				F2tpR2Details r2 = getR2Details(code);
				if (r2 != null) {
					if (rstr.length() != 0)
						rstr = rstr + " + " + r2.getC2s() + "(" + code + ")";
					else
						rstr = r2.getC2s();
					v = v + r2.getC2v();
				}
			}
			// Only column 7 of row 108 is marked; the section 2 cells are not.
			if (v > getR1Details(108).getCv(7)) {
			  CheckItem item = new CheckItem("13.Раздел 2 сумма значений в гр.2 по кодам летучих органических соединений больше стр.108 гр.7 раздела 1 (" +
				getR1Details(108).getCv(7) + ")");
			  item.addCheck(1, 7, 108);
			  result.add(item);
			}

			// Check 14: one item per section 3 row whose column 1 is below column 2.
			for (F2tpR3Details r3 : getR3List()) {
				if(r3.getC1v() < r3.getC2v()) {
					CheckItem item = new CheckItem("14.Раздел 3 стр." + r3.getRowCode() + " гр.1(" + 
							r3.getC1v() + ") меньше стр." + r3.getRowCode() + " гр.2(" + r3.getC2v() + ")");
					item.addCheck(3, 1, r3.getRowCode());
					item.addCheck(3, 2, r3.getRowCode());
					result.add(item);
				}
			}
			
			// Unlike checkForm, both conditions are tested independently here. Example: row 101
			// with column 2 = 0 and column 3 = 0 yields two items.
			if (getR3Details(301).getC1v() > getR3Details(301).getC2v()) {
				String prefix = "15.Раздел 3. При стр.301 гр.1(" + getR3Details(301).getC1v() + 
						") > стр.301 гр.2(" + getR3Details(301).getC2v() + "), "; 
					if (getR1Details(101).getCv(2) == 0) { 
						CheckItem item = new CheckItem(prefix + " стр.101 гр.2 раздела 1(" + getR1Details(101).getCv(2) +
								") должна быть больше 0 ");
						item.addCheck(1, 2, 101);
						result.add(item);
					}
					
						if (getR1Details(101).getCv(2) <= getR1Details(101).getCv(3)) {
							CheckItem item = new CheckItem(prefix + " стр.101 гр.2 раздела 1(" + getR1Details(101).getCv(2) + 
								") должна быть больше стр.101 гр.3 раздела 1(" + getR1Details(101).getCv(3) + ")");
							item.addCheck(1, 2, 101);
							item.addCheck(1, 3, 101);
							result.add(item);
						}
				
			}
			
			// Check 16: when the two columns of row 301 are equal, columns 2 and 3 of row 101 must
			// be equal.
			if (getR3Details(301).getC1v() == getR3Details(301).getC2v()) {
				String prefix = "15.Раздел 3. При стр.301 гр.1(" + getR3Details(301).getC1v() + 
						") = стр.301 гр.2(" + getR3Details(301).getC2v() + "), "; 
					if (getR1Details(101).getCv(2) != getR1Details(101).getCv(3) ) { 
						CheckItem item = new CheckItem(prefix + " стр.101 гр.2 раздела 1(" + getR1Details(101).getCv(2) +
								") должна быть равна стр.101 гр.3 раздела 1(" + getR1Details(101).getCv(3) + ")");
						item.addCheck(1, 2, 101);
						item.addCheck(1, 3, 101);
						result.add(item);
					}
			}
			
			// This condition tests column 2 of row 301, as the checkForm text for check 17
			// refers to column 2.
			if (getR3Details(301).getC2v() == 0) {
				String prefix = "15.Раздел 3. При стр.301 гр.2(" + getR3Details(301).getC2v() + 
						") = 0), "; 
				// The column 3 and column 4 conditions are tested independently, so both can
				// produce an item.
				if (getR1Details(101).getCv(3) != 0) {
					CheckItem item = new CheckItem(prefix + " стр.101 гр.3 раздела 1(" + getR1Details(101).getCv(3) +
							") должна быть равна 0 ");
					item.addCheck(1, 3, 101);
					result.add(item);
				}
				
				if (getR1Details(101).getCv(4) != 0) { 
					CheckItem item = new CheckItem(prefix + " стр.101 гр.4 раздела 1(" + getR1Details(101).getCv(4) +
							") должна быть равна 0");
					item.addCheck(1, 4, 101);
					result.add(item);
				}
				
			}	
			
			// Separate items are raised for the column 5 rule and the column 6 rule, each marking
			// its own cell.
			for (F2tpR4Details r4 : getR4List()) {
				if (!"".equals(r4.getCb())) {
					if (r4.getC5() >= 0) {
					   CheckItem item = new CheckItem("18. Раздел 4 стр." + r4.getRowCode() + 
							" гр.5(" + r4.getC5()	+ ") должна быть меньше 0 ");
					   item.addCheck(4, 5, r4.getRowCode());
					   result.add(item);
					}
					if (r4.getC6() > 0) {
						CheckItem item = new CheckItem("18. Раздел 4 стр." + r4.getRowCode() + 
								" гр.6(" + r4.getC6()	+ ") должна быть меньше или равна 0 ");
						item.addCheck(4, 6, r4.getRowCode());
						result.add(item);
					}
				}
			}
			
			
			// Columns 1 and 2 are tested for every row whose cb is not "", whatever columns 3 and
			// 4 hold; the prefix only displays their values.
			for (F2tpR4Details r4 : getR4List()) {
				if (!"".equals(r4.getCb())) {
					String prefix = "19.Раздел 4. При стр." + r4.getRowCode() +
							" гр.3(" + r4.getC3() + ") ≠ 0) и гр.4(" + r4.getC4() + ") ≠ 0), ";
					int gr1 = r4.getC1();
					if ((gr1 != 3 && gr1 != 5 && gr1 != 7 && gr1 != 9 && gr1 != 11 && gr1 != 13)) {
						CheckItem item = new CheckItem(prefix + " гр.1(" + r4.getC1() + ") " +
								"должна быть  '3' или '5' или '7' или '9' или '11' или '13'");
						item.addCheck(4, 1, r4.getRowCode());
						result.add(item);
					} 
					if ((r4.getC2() != 0 && r4.getC2() != 1)) {
						CheckItem item = new CheckItem(prefix + " гр.2(" + r4.getC2() + ") " +
								"должна быть '0' или '1'");
						item.addCheck(4, 2, r4.getRowCode());
						result.add(item);
					} 
				}
			}
			
			for (F2tpR4Details r4 : getR4List()) {
				if (!"".equals(r4.getCb())) {
					String prefix = "19.Раздел 4. При стр." + r4.getRowCode() +
							" гр.3(" + r4.getC3() + ") ≠ 0) и гр.4(" + r4.getC4() + ") ≠ 0), ";
					int gr1 = r4.getC1();
					if ((gr1 != 3 && gr1 != 5 && gr1 != 7 && gr1 != 9 && gr1 != 11 && gr1 != 13)) {
						CheckItem item = new CheckItem(prefix + " гр.1(" + r4.getC1() + ") " +
								"должна быть  '3' или '5' или '7' или '9' или '11' или '13'");
						item.addCheck(4, 1, r4.getRowCode());
						result.add(item);
					} 
					if ((r4.getC2() != 0 && r4.getC2() != 1)) {
						CheckItem item = new CheckItem(prefix + " гр.2(" + r4.getC2() + ") " +
								"должна быть '0' или '1'");
						item.addCheck(4, 2, r4.getRowCode());
						result.add(item);
					} 
				}
			}
			
			// Checks 21 to 24 mark both section 5 cells and the section 1 total they must equal.
			if (getR5Details(501).getC3v() + getR5Details(501).getC4v() !=
					getR1Details(102).getCv(7)) {
				CheckItem item = new CheckItem("21.Раздел 5 стр.501 гр.3(" + getR5Details(501).getC3v() + ") + стр.501 гр.4(" +
						getR5Details(501).getC4v() + ") " +  
						" не равна стр.102 гр.7 раздел 1 (" + getR1Details(102).getCv(7) + ")");
				item.addCheck(5, 3, 501);
				item.addCheck(5, 4, 501);
				item.addCheck(1, 7, 102);
				result.add(item);
			}
			
			if (getR5Details(502).getC3v() + getR5Details(502).getC4v() !=
					getR1Details(104).getCv(7)) {
				CheckItem item = new CheckItem("22.Раздел 5 стр.502 гр.3(" + getR5Details(502).getC3v() + ") + стр.502 гр.4(" +
						getR5Details(502).getC4v() + ") " +  
						" не равна стр.104 гр.7 раздел 1 (" + getR1Details(104).getCv(7) + ")");
				item.addCheck(5, 3, 502);
				item.addCheck(5, 4, 502);
				item.addCheck(1, 7, 104);
				result.add(item);
			}
			
			if (getR5Details(503).getC3v() + getR5Details(503).getC4v() !=
					getR1Details(105).getCv(7)) {
				CheckItem item = new CheckItem("23.Раздел 5 стр.503 гр.3(" + getR5Details(503).getC3v() + ") + стр.503 гр.4(" +
						getR5Details(503).getC4v() + ") " +  
						" не равна стр.105 гр.7 раздел 1 (" + getR1Details(105).getCv(7) + ")");
				item.addCheck(5, 3, 503);
				item.addCheck(5, 4, 503);
				item.addCheck(1, 7, 105);
				result.add(item);
			}
			
			if (getR5Details(504).getC3v() + getR5Details(504).getC4v() !=
					getR1Details(106).getCv(7)) {
				CheckItem item = new CheckItem("24.Раздел 5 стр.504 гр.3(" + getR5Details(504).getC3v() + ") + стр.504 гр.4(" +
						getR5Details(504).getC4v() + ") " +  
						" не равна стр.106 гр.7 раздел 1 (" + getR1Details(106).getCv(7) + ")");
				item.addCheck(5, 3, 504);
				item.addCheck(5, 4, 504);
				item.addCheck(1, 7, 106);
				result.add(item);
			}
			
			// The section 2 cell is marked using the row's getStrNum, not a fixed row code.
			F2tpR2Details r2 = getR2Details(410);
			if (getR5Details(505).getC3v() + getR5Details(505).getC4v() +
					 r2.getC2v() !=	getR1Details(107).getCv(7) +
					 getR1Details(108).getCv(7)) {
				CheckItem item = new CheckItem("25.Раздел 5 стр.505 гр.3(" + getR5Details(505).getC3v() + ") + стр.505 гр.4(" +
						getR5Details(505).getC4v() + ")" +
						"+ стр.203 гр.2 раздел 2 код вещества метан - 0410 (" + r2.getC2v() + ")" +
						" не равна стр.107 гр.7 раздел 1 (" + getR1Details(107).getCv(7) + ")" +
						" + стр.108 гр.7 раздел 1 (" + getR1Details(108).getCv(7) + ")");
				item.addCheck(5, 3, 505);
				item.addCheck(5, 4, 505);
				item.addCheck(2, 2, r2.getStrNum());
				item.addCheck(1, 7, 107);
				item.addCheck(1, 7, 108);
				result.add(item);
			}
		}
		
		// Requisite items carry no cell indexes, so selecting one highlights nothing through
		// isCheckedCell.
		if(natureUser != null) { 
			if(natureUser.getOkpo() == null || natureUser.getOkpo().length() == 0) {
				CheckItem item = new CheckItem("Не заполнен код ОКПО");
				result.add(item);
			}
						
			if (year < 2016) { 
			  if(natureUser.getOkved() == null || natureUser.getOkved().length() == 0) {
				  CheckItem item = new CheckItem("Не заполнен код ОKВЭД");
				  result.add(item); } 
            }
			else { 
				  if(natureUser.getOk29() == null || natureUser.getOk29().length() == 0) {
					  CheckItem item = new CheckItem("Не заполнен код ОKВЭД(ОК29)");
					  result.add(item); }
				  }
			if(natureUser.getInn() == null || natureUser.getInn().length() == 0) {
				CheckItem item = new CheckItem("Не заполнен ИНН");
				result.add(item);
			}
				
			if(natureUser.getPostAddress() == null || natureUser.getPostAddress().length() == 0) {
				CheckItem item = new CheckItem("Не заполнен почтовый адрес предприятия");
				result.add(item);
			}
			
			if(natureUser.getFullName() == null || natureUser.getFullName().length() == 0) {
				CheckItem item = new CheckItem("Не заполнено наименование предприятия");
				result.add(item);
			}
				
		}
		
		// Loading messages are appended after the checks, so any such message also suppresses the
		// success item below.
		if(getErrorMes().size() > 0)
			for (String err : getErrorMes()) {
				result.add(new CheckItem(err));
			}
		// This success item makes the returned list non-empty in every case.
		if (result.size() == 0) 
			result.add(new CheckItem("Форма сформирована корректно."));
		return result;
	}
	
	@Override
	public String toString() {
		// String concatenation prints "null" for a missing nuCode or region.
		return "Форма 2-тп (воздух) " + nuCode + " " + 
            ((getNatureUser() != null) ? getNatureUser().getName() : "") + 
            " " + getYear() + "г. " + region;
	}
	
	/**
	 * Deep-copies the row arrays and lists. New arrays are created for the copy after super.clone,
	 * so writing into other's slots leaves the original's slots untouched. The
	 * other fields are shallow-copied, and every slot and list must be non-null.
	 */
	@Override
	public F2tpDetails clone() {
		try {
			F2tpDetails other = (F2tpDetails)super.clone();
			other.r1List = new F2tpR1Details[r1List.length];
			for (int i = 0; i < r1List.length; i++) {
				other.r1List[i] = r1List[i].clone();
			}
			other.r2List = new ArrayList<F2tpR2Details>();
			for (F2tpR2Details r2 : r2List) {
				other.r2List.add(r2.clone());
			}
			other.r3List = new F2tpR3Details[r3List.length];
			for (int i = 0; i < r3List.length; i++) {
				other.r3List[i] = r3List[i].clone();
			}
			other.r4List = new ArrayList<F2tpR4Details>();
			for (F2tpR4Details r4 : r4List) {
				other.r4List.add(r4.clone());
			}
			other.r5List = new F2tpR5Details[r5List.length];
			for (int i = 0; i < r5List.length; i++) {
				other.r5List[i] = r5List[i].clone();
			}
			return other;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public F2tpR5Details getR5NoDetail() {
		return r5NoDetail;
	}

	public void setR5NoDetail(F2tpR5Details r5) {
		this.r5NoDetail = r5;
	}

	/**
	 * Adds the values of form f into this form. Section 1 rows 102..109 are summed over columns 2,
	 * 3, 4, 5, 6, 9 and 10, then calcSection1 rebuilds the totals. Example: column 2 of row 104 =
	 * 1.5 here and 2.0 in f gives 3.5. All slots of both forms and f's section 2 list must be
	 * non-null.
	 */
	public void addForm(F2tpDetails f) {
		// The loop starts at slot 1, which skips row 101; row 103 is summed too, but calcSection1
		// overwrites both totals right after.
		for (int i = 1; i < r1List.length; i++) {
			F2tpR1Details r1 = getR1Details(101 + i);
			F2tpR1Details or1 = f.getR1Details(101 + i);
			r1.setC2(toDouble(r1.getC2()) + toDouble(or1.getC2()));
			r1.setC3(toDouble(r1.getC3()) + toDouble(or1.getC3()));
			r1.setC4(toDouble(r1.getC4()) + toDouble(or1.getC4()));
			r1.setC5(toDouble(r1.getC5()) + toDouble(or1.getC5()));
			r1.setC6(toDouble(r1.getC6()) + toDouble(or1.getC6()));
			r1.setC9(toDouble(r1.getC9()) + toDouble(or1.getC9()));
			r1.setC10(toDouble(r1.getC10()) + toDouble(or1.getC10()));
		}
		
		calcSection1();

		for (F2tpR2Details r2 : f.getR2List()) {
			F2tpR2Details poll = getR2Details(r2.getPollCode());
			// A pollutant that exists only in f is added as the same object, not a copy, so later
			// changes to it show up in both forms.
			if (poll == null)
				getR2List().add(r2);
			else {
				poll.setC2(toDouble(poll.getC2()) + toDouble(r2.getC2()));
				poll.setC4(toDouble(poll.getC4()) + toDouble(r2.getC4()));
				poll.setC5(toDouble(poll.getC5()) + toDouble(r2.getC5()));
				poll.setC62(toDouble(poll.getC62()) + toDouble(r2.getC62()));
				poll.setC63(toDouble(poll.getC63()) + toDouble(r2.getC63()));
				poll.setC64(toDouble(poll.getC64()) + toDouble(r2.getC64()));
				poll.setC65(toDouble(poll.getC65()) + toDouble(r2.getC65()));
				poll.setC66(toDouble(poll.getC66()) + toDouble(r2.getC66()));
			}
		}
		
		int i = 0;
		// Section 3 rows are paired by position: slot i is matched with f's row 301 + i.
		for (F2tpR3Details r3 : getR3List()) {
			F2tpR3Details or3 = f.getR3Details(301 + i++);
			r3.setC1(toInteger(r3.getC1()) + toInteger(or3.getC1()));
			r3.setC2(toInteger(r3.getC2()) + toInteger(or3.getC2()));
			r3.setC3(toDouble(r3.getC3()) + toDouble(or3.getC3()));
			r3.setC4(toDouble(r3.getC4()) + toDouble(or3.getC4()));
		}
		
		//Store source list4
		Map<Integer, F2tpR4Details> map4 = new TreeMap<Integer, F2tpR4Details>();
		for (F2tpR4Details r4 : getR4List()) {
			if (r4.getC1() != null && r4.getC1() > 0)
				map4.put(r4.getC1(), r4);
		}
		for (F2tpR4Details r4 : f.getR4List()) {
			if (r4.getC1() != null && r4.getC1() > 0) {
				F2tpR4Details r = map4.get(r4.getC1());
				if (r == null)
					map4.put(r4.getC1(), r4);
				else {
					r.setC3(toDouble(r.getC3()) + toDouble(r4.getC3()));
					r.setC4(toDouble(r.getC4()) + toDouble(r4.getC4()));
					r.setC5(toDouble(r.getC5()) + toDouble(r4.getC5()));
					r.setC6(toDouble(r.getC6()) + toDouble(r4.getC6()));
				}
			}
		}
		// The rebuilt list follows the TreeMap order, so section 4 comes out sorted by column 1
		// ascending.
		setR4List(new ArrayList<F2tpR4Details>(map4.values()));
		
		for (F2tpR5Details r5 : getR5List()) {
			// Rows are matched by row code. A null return means f's slot is empty; an invalid code
			// would throw instead.
			F2tpR5Details or5 = f.getR5Details(r5.getRowCode());
			if (or5 != null) {
				r5.setC3(toDouble(r5.getC3()) + toDouble(or5.getC3()));
				r5.setC4(toDouble(r5.getC4()) + toDouble(or5.getC4()));
			}
		}
	}
	
	public void clearInterval() {
		setBeginInterval(null);
		setEndInterval(null);
	}
	
	/**
	 * The date is stored both in this field and in the YearInterval; getInterval creates that
	 * interval from the current year on first use, so a later setYear does not change it.
	 */
	public void setBeginInterval(java.util.Date beginDate) {		
		beginInterval = beginDate;
		getInterval().setBegin(beginDate);
	}
	
	public void setEndInterval(java.util.Date endDate) {
		endInterval = endDate;
		getInterval().setEnd(endDate);
	}
	
	public java.util.Date getBeginInterval() {
		return beginInterval;
	}
	
	public java.util.Date getEndInterval() {
		return endInterval;
	}

	public CheckItem getCheckItem() {
		return checkItem;
	}

	public void setCheckItem(CheckItem checkItem) {
		this.checkItem = checkItem;
	}

	/**
	 * Returns true when the selected check lists a cell with the same section and column and a
	 * matching row, and false when no check is selected. Example: an item built with addCheck(1,
	 * 7, 101) matches (1, 7, 101) but not (1, 7, 102).
	 */
	public boolean isCheckedCell(int part, int grafa, int row) {
		if (checkItem != null) {
			// строка 0 означает любую строку
			for (CheckItem.CellIndex cellIndex : checkItem.getCheck()) {
				if (cellIndex.getPart() == part && cellIndex.getGrafa() == grafa && 
					   (cellIndex.getRow() == 0 || cellIndex.getRow() == row))
					return true;
			}
		}
		return false;
	}

	/**
	 * Created on first access, so getControlList can read its size without a null test.
	 */
	public List<String> getErrorMes() {
		if (errorMes == null)
			errorMes = new ArrayList<String>();
		return errorMes;
	}

	public Oktmo getOktmo() {
		return oktmo;
	}

	public void setOktmo(Oktmo oktmo) {
		this.oktmo = oktmo;
	}
	
	public boolean isByOktmo() {
		return byOktmo;
	}

	public void setByOktmo(boolean byOktmo) {
		this.byOktmo = byOktmo;
	}

	/**
	 * The interval is built from the year at the moment of the first call and then kept.
	 */
	public YearInterval getInterval() {
		if (interval == null)
			interval = new YearInterval(year);
		return interval;
	}

	public void setInterval(YearInterval interval) {
		this.interval = interval;
	}

	public boolean isObjectONVreport() {
		return objectONVreport;
	}

	public void setObjectONVreport(boolean objectONVreport) {
		this.objectONVreport = objectONVreport;
	}

	public boolean isBaseLoad() {
		return baseLoad;
	}

	public void setBaseLoad(boolean baseLoad) {
		this.baseLoad = baseLoad;
	}

	public boolean isFullLoad() {
		return fullLoad;
	}

	public void setFullLoad(boolean fullLoad) {
		this.fullLoad = fullLoad;
	}

	public RPNOrgan getRpn() {
		return rpn;
	}

	public void setRpn(RPNOrgan rpn) {
		this.rpn = rpn;
	}

	@Override
	public void setDirty() {
		this.dirty = true;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}
	
	@Override
	public void resetDirty() {
		this.dirty = false;
	}
	
	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public void setNew() {
		this.isNew = true;
	}

	@Override
	public void resetNew() {
		this.isNew = false;
	}

	@Override
	public boolean isNew() {
		return this.isNew;
	}

	/**
	 * Deletion is not tracked: setDeleted and resetDeleted do nothing, and isDeleted always
	 * returns false.
	 */
	@Override
	public void setDeleted() {
	}
	
	@Override
	public boolean isDeleted() {
		return false;
	}
	
	@Override
	public void resetDeleted() {
	}

	public int getF2tpSource() {
		return f2tpSource;
	}

	public void setF2tpSource(int f2tpSource) {
		this.f2tpSource = f2tpSource;
	}

	/**
	 * The form is marked dirty only on an actual change, so setting the same value again does not
	 * flag an edit.
	 */
	public void setRecalcNO(boolean recalc) {
		if (recalcNO != recalc) {
			recalcNO = recalc;
			setDirty();
		}
	}
	
	public boolean isRecalcNO() {
		return recalcNO;
	}

    /**
     * Stored as given; nothing else in this class reads the boss, attorney details or attorney ID
     * fields.
     */
    public void setBoss(boolean selected) {
        this.boss = selected;       
    }
    
    public boolean isBoss() {
        return this.boss;
    }

    public void setAttorneyDetails(String text) {
        this.attorneyDetails = text;       
    }
    
    public String getAttorneyDetails() {
        return this.attorneyDetails;
    }  

    public void setAttorneyId(String id) {
        this.attorneyID = id;       
    }
    
    public String getAttorneyId() {
        return this.attorneyID;
    }    
  
}
