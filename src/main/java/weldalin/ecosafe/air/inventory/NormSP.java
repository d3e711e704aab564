/*
 * Holds an emission norm for one pollutant at one source number and year, built on PollutantAir
 * and exposed as PollutantES. getPdvS and getPdvY return the inherited getEmissionS and
 * getEmissionY. The cleaning, before, utilised and kpd figures read as 0, and their setters and
 * the mark methods do nothing. Source number and year are written to XML as src and year and read
 * back by fromXML, and together with the code they extend the inherited hash and equality.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class NormSP extends PollutantAir implements PollutantES{

	private static final long serialVersionUID = 1L;
	protected int sourceNumber;
	protected int year;
	/**
	 * A plain stored value that affects neither getPdvY nor equality here.
	 */
	private double fullEmissionY;

	public NormSP(int code, String name) {
		super(code,name);
	}
	
	public NormSP(int sourceNumber, int pollCode, String name, int year) {
		super(pollCode,name);
		this.sourceNumber = sourceNumber;
		this.year = year;
	}

    /**
     * Copies only code, name and danger class from the other norm and takes the given source
     * number and year.
     */
    public NormSP(int sourceNumber, NormSP nsp, int year)
    {
        super(nsp.code, nsp.name);
        setDangerClass(nsp.getDangerClass());
        this.sourceNumber = sourceNumber;
        this.year = year;
    }
	
	public NormSP(int sourceNumber, Pollutant poll, int year) {
		super(poll);
		this.sourceNumber = sourceNumber;
		this.year = year;
	}

	public int getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(int sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public double getBefore() {
		return 0;
	}

	@Override
	public double getCleaned() {
		return 0;
	}

	@Override
	public double getCleaning() {
		return 0;
	}

	@Override
	public float getKpdF() {
		return 0;
	}

	@Override
	public double getNotCleaned() {
		return 0;
	}

	@Override
	public double getPdvS() {
		return getEmissionS();
	}

	@Override
	public double getPdvY() {
		return getEmissionY();
	}

	public double getFullEmissionY() {
		return fullEmissionY;
	}

	public void setFullEmissionY(double value) {
		this.fullEmissionY = value;
	}
	
	@Override
	public double getUtilised() {
		return 0;
	}

	@Override
	public double getWithoutCleaning() {
		return 0;
	}

	@Override
	public void setKpdF(float kpdf) {
	}

	@Override
	public void setPdvS(double v) {
	}

	@Override
	public void setPdvY(double v) {
	}

	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		xml.append(XMLCoder.field2Xml("src", Integer.valueOf(sourceNumber)));
		xml.append(XMLCoder.field2Xml("year", Integer.valueOf(year)));
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		sourceNumber = Utilities.parseInt(attributes.getValue("src"));
		year = Utilities.parseInt(attributes.getValue("year"));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Each key is folded in as result = 31 * result + value, starting from the parent hash, so
		// different source numbers or years give different inputs for otherwise equal pollutants.
		result = prime * result + getCode();
		result = prime * result + sourceNumber;
		result = prime * result + year;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Equal only when the parent agrees and the class, code, source number and year all match,
		// which are the same fields the hash uses.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		NormSP other = (NormSP) obj;
		if (getCode() != other.getCode())
			return false;
		if (sourceNumber != other.sourceNumber)
			return false;
		if (year != other.year)
			return false;
		return true;
	}

	@Override
	public boolean isMarked() {
		return false;
	}

	@Override
	public void setMarked() {
	}

	@Override
	public void resetMarked() {
	}

	@Override
	public void setBefore(double value) {
	}

	@Override
	public double getBeforeC() {
		return 0;
	}

	@Override
	public void setBeforeC(double value) {
	}
	
}
