/*
 * Holds one pollutant line of report section 2: the pollutant code and name, the tonnage columns
 * c2, c4, c5 and c62 to c66, flags for solid, stationary and volatile organic substances, and a
 * danger class. Setters round amounts with Utilities.round, using ROUND_BENZ for code 703 on c2,
 * c4 and c5 and ROUND everywhere else. Unlike section 1, a null amount stays null, and the getters
 * ending in v read null as 0. pollCode is fixed at construction and drives the rounding, getKind
 * and equality, so it must be set before any amount. A line serializes to a sec_2 element and to
 * one row of export columns.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.ISubstance;
import weldalin.common.XMLSerializable;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantBase;

import and.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class F2tpR2Details extends XMLSerializable implements Serializable, Cloneable, ISubstance {

	private static final long serialVersionUID = 1L;

	/**
	 * These constants are public and not final, so changing one alters the precision of every
	 * later setter call on every instance.
	 */
	public static int ROUND = 3;
	public static int ROUND_BENZ = 9;

	private static final String C2 = "c2";
	private static final String C4 = "c4";
	private static final String C5 = "c5";
	private static final String C62 = "c62";
	private static final String C63 = "c63";
	private static final String C64 = "c64";
	private static final String C65 = "c65";
	private static final String C66 = "c66";

	public static final String POLL_CODE = "pollCode";
	public static final String Str_num = "strNum";
	public static final String TAG = "sec_2";

	/**
	 * Код загрязняющего вещества
	 */
	private int pollCode;

	/**
	 * Наименование загрязняющего вещества
	 */
	private String pollName;

	/**
	 * Номер строки отчета.
	 */
	private int strNum;

	/**
	 * Валовой выброс в атмосферу, т/год
	 */
	private Double c2;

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
	private Double c62;

	/**
	 * направлено на повторное использование в основном и вспомогательном производстве на собственные и
	 * нужды, т/год
	 */
	private Double c63;

	/**
	 * направлено на повторное использование в основном и вспомогательном производстве на передачу
	 * другим предприятиям и организациям, т/год 
	 */
	private Double c64;

	private Double c65;

	/**
	 * безвозвратные потери, т/год 
	 */
	private Double c66;

	/**
	 * Признак «Твердое» вещество.
	 */
	private boolean hard;

	/**
	 * Признак «Стационарные источники»
	 */
	private boolean stat;

	/**
	 * Признак «Летучие органические соединения» (ЛОС)
	 */
	private boolean los;
	
	// Класс опасности для расчета платежа.
	private int kOp;

	/**
	 * Creates three default lines with codes 703, 322 and 410 from PollutantBase objects carrying
	 * only a code and a name.
	 */
	public static List<F2tpR2Details> createF2tpR2List() {
		List<F2tpR2Details> list = new ArrayList<F2tpR2Details>();
		list.add(new F2tpR2Details(new PollutantBase(703, "Бенз(а)пирен")));
		list.add(new F2tpR2Details(new PollutantBase(322, "Серная кислота (по молекуле H2SO4)")));
		list.add(new F2tpR2Details(new PollutantBase(410, "Метан")));
		return list;
	}

	public F2tpR2Details(ISubstance p) {
		this(p.getCode(), p.getName());
		// Only a Pollutant supplies the solid, volatile and stationary flags and the danger class.
		// Any other ISubstance leaves the flags false and kOp at 0.
		if(p instanceof Pollutant) {
			hard = ((Pollutant)p).isHard();
			los = ((Pollutant)p).isLos();
			stat = ((Pollutant)p).isStat();
			setkOp(((Pollutant)p).getDangerClass());
		}
	}
	
	public F2tpR2Details(Integer pollCode, String pollName) {
		super();
		// A null code leaves pollCode at 0.
		if (pollCode != null)
			this.pollCode = pollCode;
		this.pollName = pollName;
	}

	public F2tpR2Details(Integer pollCode, String pollName, Double c2, Double c4, Double c5) {
		// Delegating first sets pollCode, which the setters below need in order to pick the
		// precision.
		this(pollCode, pollName);
		setC2(c2);
		setC4(c4);
		setC5(c5);
	}
	
	public F2tpR2Details(Integer pollCode, Double c2, Double c4, Double c5) {
		// pollName stays null here, and setPollName can fill it in later.
		this(pollCode ,null, c2, c4, c5);
	}

	public int getStrNum() {
		return strNum;
	}

	public int getPollCode() {
		return pollCode;
	}

	public String getPollName() {
		return pollName;
	}

	public void setPollName(String pollName) {
		this.pollName = pollName;
	}

	@Override
	public int getCode() {
		return pollCode;
	}

	@Override
	public String getName() {
		return pollName;
	}

	public Double getC2() {
		return c2;
	}
	
	public Double getC2v() {
		return (c2 == null ? 0 : c2);
	}
	
	public String getC2s() {
		final String result;
		// Code 703 prints nine decimals and other codes print three. Both are right-aligned in 11
		// characters using the default locale's decimal separator, so c2 = 1.5 gives 1.500 padded
		// to width 11.
		if(pollCode == 703)
			result = String.format("%1$11.9f", c2);
		else
			result = String.format("%1$11.3f", c2);
		return result;
	}

	public void setC2(Double c2) {
		// Code 703 rounds with ROUND_BENZ and every other code with ROUND. A null argument is kept
		// as null.
		if(pollCode == 703) 
			this.c2 = (c2 != null ? Utilities.round(c2, ROUND_BENZ) : null);
		else
			this.c2 = (c2 != null ? Utilities.round(c2, ROUND) : null);
	}

	public Double getC4() {
		return c4;
	}

	public Double getC4v() {
		return (c4 == null ? 0 : c4);
	}

	public void setC4(Double c4) {
		if(pollCode == 703) 
			this.c4 = (c4 != null ? Utilities.round(c4, ROUND_BENZ) : null);
		else
			this.c4 = (c4 != null ? Utilities.round(c4, ROUND) : null);
	}

	public Double getC5() {
		return c5;
	}

	public Double getC5v() {
		return (c5 == null ? 0 : c5);
	}

	public void setC5(Double c5) {
		if(pollCode == 703) 
			this.c5 = (c5 != null ? Utilities.round(c5, ROUND_BENZ) : null);
		else
			this.c5 = (c5 != null ? Utilities.round(c5, ROUND) : null);
	}

	public boolean isHard() {
		return hard;
	}

	public void setHard(boolean hard) {
		this.hard = hard;
	}

	public Double getC62() {
		return c62;
	}

	public Double getC62v() {
		return (c62 == null ? 0 : c62);
	}

	public void setC62(Double c62) {
		// c62 to c66 always round with ROUND, even for code 703.
		this.c62 = (c62 != null ? Utilities.round(c62, ROUND) : null);
	}

	public Double getC63() {
		return c63;
	}

	public Double getC63v() {
		return (c63 == null ? 0 : c63);
	}

	public void setC63(Double c63) {
		this.c63 = (c63 != null ? Utilities.round(c63, ROUND) : null);
	}

	public Double getC64() {
		return c64;
	}

	public Double getC64v() {
		return (c64 == null ? 0 : c64);
	}

	public void setC64(Double c64) {
		this.c64 = (c64 != null ? Utilities.round(c64, ROUND) : null);
	}

	public Double getC65() {
		return c65;
	}
	
	public Double getC65v() {
		return (c65 == null ? 0 : c65);
	}

	public void setC65(Double c65) {
		this.c65 = (c65 != null ? Utilities.round(c65, ROUND) : null);
	}

	public Double getC66() {
		return c66;
	}

	public Double getC66v() {
		return (c66 == null ? 0 : c66);
	}

	public void setC66(Double c66) {
		this.c66 = (c66 != null ? Utilities.round(c66, ROUND) : null);
	}

	public boolean isStat() {
		return stat;
	}

	public void setStat(boolean stat) {
		this.stat = stat;
	}

	public boolean isLos() {
		return los;
	}

	public void setLos(boolean los) {
		this.los = los;
	}
	
	/**
	 * Вид загрязняющего вещества: 0-с выделением ЗВ; 1-ЛОС; 2-Метан с выделением ЗВ
	 */
	public int getKind() {
		// Code 410 is tested first, so it returns 2 even when los is set.
		if (pollCode == 410)
			return 2;
		else if (los)
			return 1;
		else
			return 0;
	}

	@Override
	public F2tpR2Details clone() {
		try {
			final F2tpR2Details newR2 = new F2tpR2Details(pollCode, pollName, c2, c4, c5);
			newR2.setStat(isStat());
			newR2.setHard(isHard());
			newR2.setLos(isLos());
			newR2.setC62(c62);
			newR2.setC63(c63);
			newR2.setC64(c64);
			newR2.setC65(c65);
			newR2.setC66(c66);
			return (F2tpR2Details) super.clone();
		} catch (CloneNotSupportedException e) {
			// A CloneNotSupportedException is printed and null is returned.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// The hash is 31 + pollCode, so code 703 gives 734. This matches equals, which compares
		// only pollCode.
		result = PRIME * result + pollCode;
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
		final F2tpR2Details other = (F2tpR2Details) obj;
		// Two lines with the same pollCode are equal regardless of their amounts, name or flags.
		if (pollCode != other.pollCode)
			return false;
		return true;
	}

	public String toXML() {
		final StringBuffer xml = new StringBuffer();
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		// Only the code and the amounts are written. pollName, strNum, the flags and kOp are not.
		xml.append(field2Xml(POLL_CODE, getPollCode())); 
		xml.append(field2Xml(C2, getC2())); 
		xml.append(field2Xml(C4, getC4())); 
		xml.append(field2Xml(C5, getC5())); 
		xml.append(field2Xml(C62, getC62())); 
		xml.append(field2Xml(C63, getC63())); 
		xml.append(field2Xml(C64, getC64())); 
		xml.append(field2Xml(C65, getC65())); 
		xml.append(field2Xml(C66, getC66())); 
		xml.append("/>");
		return xml.toString();
	}
	
	/**
	 * Column 1 holds the pollutant code and column 2 holds c2, both written only when c2 is above
	 * zero; a null c2 counts as zero. nStr supplies the row number written to the output.
	 */
	public String toRosstatXML(Integer nStr) {
		String buf = "";
		// Both checks use getC2v, so a line with only c4 or c5 set produces an empty string.
		if(getC2v() > 0) {
			buf += "<col code=\"1" + "\">" + getPollCode() + "</col>";
		}
		if(getC2v() > 0) {
			buf += "<col code=\"2" + "\">" + getC2() + "</col>";
		}
		if(!"".equals(buf)) {
			// nStr is dereferenced only when something was written, so a null nStr fails only for
			// a line with positive c2.
			buf = "<row code=\"" + nStr.toString() + "\">" + buf + "</row>";
		}
		return buf;
	}

	public void fromXML(String name, Attributes attributes) throws Exception {
		if (name.equals(TAG)) {
			// The pollCode attribute is not read, so the instance must already carry its code for
			// setC2, setC4 and setC5 to choose the precision. Elements with any other name are
			// ignored.
			setC2(parseDouble(attributes.getValue(C2))); 
			setC4(parseDouble(attributes.getValue(C4))); 
			setC5(parseDouble(attributes.getValue(C5))); 
			setC62(parseDouble(attributes.getValue(C62))); 
			setC63(parseDouble(attributes.getValue(C63))); 
			setC64(parseDouble(attributes.getValue(C64))); 
			setC65(parseDouble(attributes.getValue(C65))); 
			setC66(parseDouble(attributes.getValue(C66))); 
		}
	}

	/**
	 * Класс опасности для расчета платежа.
	 */
	public int getkOp() {
		return kOp;
	}

	/**
	 * Класс опасности для расчета платежа.
	 */
	public void setkOp(int kOp) {
		this.kOp = kOp;
	}
}
