/*
 * Models one row of a report section with nine rows, numbered 101 to 109. Each row holds the
 * tonnage columns c2 to c6, c9 and c10, and column 7 is derived as c2 + c4 - c5. createF2tpR1List
 * creates the blank rows. The setters store a null amount as 0 and keep c9 and c10 only on rows
 * 104 to 106, so rowCode must be set before those two. A row round-trips through toXML and fromXML
 * as one sec_1 element, toRosstatXML renders its positive columns for export, and equality and
 * hashing use only rowCode.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.XMLSerializable;

import and.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class F2tpR1Details extends XMLSerializable implements Serializable, Cloneable {
	private static final String C10 = "c10";
	private static final String C9 = "c9";
	private static final String C6 = "c6";
	private static final String C5 = "c5";
	private static final String C4 = "c4";
	private static final String C3 = "c3";
	private static final String C2 = "c2";
	private static final String ROW_CODE = "rowCode";

	private static final long serialVersionUID = 1L;

	/**
	 * Row labels are indexed by rowCode - 101, so entry 0 belongs to row 101 and getRowName reads
	 * it.
	 */
	public static final String[] ROW_NAMES = {
			"Всего (стр. 102+103)", 
			"в том числе: твердые",
			" газообразные и жидкие (стр.104+109)",
			"диоксид серы", 
			"оксид углерода", 
			"оксиды азота (в пересчете на NO2)", 
			"углеводороды (без ЛОС)",
			"летучие органические соединения (ЛОС)",
			"прочие газообразные и жидкие"
		};

	/**
	 * Pollutant codes run parallel to ROW_NAMES, and getPollCode reads them with the same rowCode
	 * - 101 index.
	 */
	public static final String[] POLL_CODES = {
		"0001",
		"0002",
		"0004",
		"0330",
		"0337",
		"0301",
		"0401",
		"0006",
		"0005"
	};

	/**
	 * Номер строки, начинается с 101. 
	 */
	private int rowCode;

	/**
	 * Валовой выброс в атмосферу, т/год
	 */
	private Double c2;

	/**
	 * В том числе выбрасывается уловленных и обезвреженных ЗВ, т/год
	 */
	private Double c3;

	/**
	 * В том числе выбрасывается неуловленных выбросов, т/год
	 */
	private Double c4;

	/**
	 * В том числе уловлено газоочистными и пылеулавливающими установками, т/год
	 */
	private Double c5;

	/**
	 * из них обезврежено, т/год
	 */
	private Double c6;

	/**
	 * Нетто (выброс (графа 7) фактически использованным сырьем, отходами для производства продуктов, выпускаемых организацией) 
	 */
	private Double c9;

	/**
	 * Брутто (выбросы всех видов углеводородов по видам природоохранных сооружений и установок без учета их нормальной эксплуатации и простоев) 
	 */
	private Double c10;
	
	public static final int NUM_FIRST_ROW = 101;
	public static final String TAG = "sec_1"; 

	/**
	 * Builds rows 101 through 109, one per ROW_NAMES entry. The one-argument constructor leaves
	 * every amount null, which getCv and getC7 read as 0.
	 */
	public static List<F2tpR1Details> createF2tpR1List() {
		List<F2tpR1Details> list = new ArrayList<F2tpR1Details>();
		for (int i = 0; i < 9; i++)
			list.add(new F2tpR1Details(NUM_FIRST_ROW + i));
		return list;
	}

	public F2tpR1Details(Integer rowCode) {
		super();
		// A null rowCode leaves the field at 0. For that row, getRowName and getPollCode would
		// index -101 and throw.
		if (rowCode != null)
			this.rowCode = rowCode;
	}
	
	public F2tpR1Details(Integer rowCode, Double c2, Double c3, Double c4, Double c5, Double c6, Double c9, Double c10) {
		super();
		// rowCode is assigned before the setters because setC9 and setC10 test it.
		if (rowCode != null)
			this.rowCode = rowCode;
		setC2(c2);
		setC3(c3);
		setC4(c4);
		setC5(c5);
		setC6(c6);
		setC9(c9);
		setC10(c10);
	}

	/**
	 * Maps a column number to its getter, and column 7 is computed rather than stored. Any number
	 * outside 2 to 7, 9 and 10, such as 8, gives null.
	 */
	public Double getC(int ind){
		switch (ind) {
		case 2:
			return getC2();
		case 3:
			return getC3();
		case 4:
			return getC4();
		case 5:
			return getC5();
		case 6:
			return getC6();
		case 7:
			return getC7();
		case 9:
			return getC9();
		case 10:
			return getC10();
		}
		return null;
	}

	/**
	 * Uses the same mapping as getC, but a null amount or an unknown index gives 0. The value is
	 * then passed through Utilities.round with precision 3.
	 */
	public double getCv(int ind){
		double result = 0;
		switch (ind) {
		case 2:
			result = (getC2() == null ? 0 : getC2());
			break;
		case 3:
			result = (getC3() == null ? 0 : getC3());
			break;
		case 4:
			result = (getC4() == null ? 0 : getC4());
			break;
		case 5:
			result = (getC5() == null ? 0 : getC5());
			break;
		case 6:
			result = (getC6() == null ? 0 : getC6());
			break;
		case 7:
			result = getC7();
			break;
		case 9:
			result = (getC9() == null ? 0 : getC9());
			break;
		case 10:
			result = (getC10() == null ? 0 : getC10());
			break;
		}
		result = Utilities.round(result, 3);
		return result;
	}

	public Double getC2() {
		return c2;
	}

	public void setC2(Double c2) {
		// A null amount is stored as 0, so once this setter has run the getter no longer returns
		// null.
		this.c2 = (c2 != null ? c2 : 0);
	}

	public Double getC3() {
		return c3;
	}

	public void setC3(Double c3) {
		this.c3 = (c3 != null ? c3 : 0);
	}

	public Double getC4() {
		return c4;
	}

	public void setC4(Double c4) {
		this.c4 = (c4 != null ? c4 : 0);
	}

	public Double getC5() {
		return c5;
	}

	public void setC5(Double c5) {
		this.c5 = (c5 != null ? c5 : 0);
	}

	public Double getC6() {
		return c6;
	}

	public void setC6(Double c6) {
		this.c6 = (c6 != null ? c6 : 0);
	}

	public Double getC9() {
		return c9;
	}

	public void setC9(Double c9) {
		// Only rows 104, 105 and 106 keep a c9 value; on any other row the argument is dropped and
		// 0 is stored, so setC9(5.0) on row 101 gives 0. A later setRowCode does not re-apply this
		// rule.
		if(rowCode == 104 || rowCode == 105 || rowCode == 106)
			this.c9 = (c9 != null ? c9 : 0);
		else 
			this.c9 = 0D;
	}

	public Double getC10() {
		return c10;
	}

	public void setC10(Double c10) {
		// Follows the same row rule as setC9.
		if(rowCode == 104 || rowCode == 105 || rowCode == 106)
			this.c10 = (c10 == null ? 0 : c10);
		else 
			this.c10 = 0D;
	}

	public int getRowCode() {
		return rowCode;
	}

	public void setRowCode(int rowCode) {
		this.rowCode = rowCode;
	}

	public String getRowName() {
		// Valid only for rowCode 101 to 109: row 104 reads index 3, and any rowCode outside that
		// range throws ArrayIndexOutOfBoundsException.
		return ROW_NAMES[rowCode - NUM_FIRST_ROW];
	}

	public String getPollCode() {
		return POLL_CODES[rowCode - NUM_FIRST_ROW];
	}

	public  double getC7() {
		// Each term is read as 0 when null and rounded before the terms are combined, so c2 = 10,
		// c4 = 2 and c5 = 3 give 9. The result is negative when c5 exceeds c2 + c4.
		return Utilities.round(toDouble(c2), 3) + Utilities.round(toDouble(c4), 3) - Utilities.round(toDouble(c5), 3);
	}

	private double toDouble(Double d) {
		return (d != null ? d : 0);
	}

	@Override
	public F2tpR1Details clone() {
		try {
			return (F2tpR1Details) super.clone();
		} catch (CloneNotSupportedException e) {
			// A CloneNotSupportedException is printed and null is returned instead of the
			// exception being thrown.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// The hash depends only on rowCode, matching equals: it is 31 + rowCode, which gives 132
		// for row 101.
		result = PRIME * result + rowCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final F2tpR1Details other = (F2tpR1Details) obj;
		// Two rows with the same rowCode are equal whatever their amounts, so a set or map keeps
		// one entry per row.
		if (rowCode != other.rowCode)
			return false;
		return true;
	}

	public String toXML() {
		final StringBuffer xml = new StringBuffer();
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		// Attributes are written in the order rowCode, c2 to c6, c9, c10. Column 7 is not stored
		// because getC7 recomputes it.
		xml.append(field2Xml(ROW_CODE, getRowCode())); 
		xml.append(field2Xml(C2, getC2())); 
		xml.append(field2Xml(C3, getC3())); 
		xml.append(field2Xml(C4, getC4())); 
		xml.append(field2Xml(C5, getC5())); 
		xml.append(field2Xml(C6, getC6())); 
		xml.append(field2Xml(C9, getC9())); 
		xml.append(field2Xml(C10, getC10())); 
		xml.append("/>");
		return xml.toString();
	}
	
	/**
	 * Writes only columns 2 to 7 that are above zero and returns an empty string when none is; c9
	 * and c10 are never written. A null amount counts as zero.
	 */
	public String toRosstatXML() {
		String buf = "";
		if(toDouble(getC2()) > 0) {
			buf += "<col code=\"2" + "\">" + getC2() + "</col>";
		}
		if(toDouble(getC3()) > 0) {
			buf += "<col code=\"3" + "\">" + getC3() + "</col>";
		}
		if(toDouble(getC4()) > 0) {
			buf += "<col code=\"4" + "\">" + getC4() + "</col>";
		}
		if(toDouble(getC5()) > 0) {
			buf += "<col code=\"5" + "\">" + getC5() + "</col>";
		}
		if(toDouble(getC6()) > 0) {
			buf += "<col code=\"6" + "\">" + getC6() + "</col>";
		}
		// Column 7 is recomputed from c2, c4 and c5, so a zero or negative result is left out.
		if(getC7() > 0) {
			buf += "<col code=\"7" + "\">" + getC7() + "</col>";
		}
		// The row wrapper is added only when at least one column was written. For example, row 103
		// with only c2 = 1.5 gives a row element holding one col element.
		if(!"".equals(buf)) {
			buf = "<row code=\"" + getRowCode() + "\">" + buf + "</row>";
		}
		return buf;
	}
	
	public void fromXML(String name, Attributes attributes) throws Exception {
		if (name.equals(TAG)) {
			// rowCode is parsed before the amounts so that setC9 and setC10 test the incoming row.
			// A missing rowCode attribute makes Integer.parseInt throw NumberFormatException, and
			// elements with any other name are ignored.
			setRowCode(Integer.parseInt(attributes.getValue(ROW_CODE))); 
			setC2(parseDouble(attributes.getValue(C2))); 
			setC3(parseDouble(attributes.getValue(C3))); 
			setC4(parseDouble(attributes.getValue(C4))); 
			setC5(parseDouble(attributes.getValue(C5))); 
			setC6(parseDouble(attributes.getValue(C6))); 
			setC9(parseDouble(attributes.getValue(C9))); 
			setC10(parseDouble(attributes.getValue(C10))); 
		}
	}
}
