package weldalin.ecosafe.meteochar;

import weldalin.common.air.PollutantBase;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Фоновые концентрации
 *
 */
public class BackConc extends PollutantBase implements Serializable, Cloneable{
	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Limit value for the pollutant; written to XML only when positive, so zero and negative
	 * values are lost on a round trip.
	 */
	private double pdk;
		
	/** Концентрация */
	private double conc;

	/** Значение доли */
	private double sharePDK;
	
    /** Концентрация В СЕВЕРНОМ направлении*/
    private double concN;
    
    /** Концентрация В ЗАПАДНОМ направлении*/
    private double concW;
    
    /** Концентрация В ЮЖНОМ направлении*/
    private double concS;
	    
    /** Концентрация В ВОСТОЧНОМ направлении*/
    private double concE;
     
    public BackConc() {
		super();
	}
    
    /**
     * Конструктор 
     * @param pollCode 
     * @param pollName 
     */
	public BackConc(int pollCode, String pollName) {
		super(pollCode, pollName);
	}

	/** Returns the conc. */
	public double getConc() {
		return conc;
	}

	/**
	 * Sets the conc.
	 * @param conc  - the conc to set
	 */
	public void setConc(double conc) {
		this.conc = conc;
	}

	/** Returns the sharePDK */
	public double getSharePDK() {
		return sharePDK;
	}

	/**
	 * Sets the sharePDK.
	 * @param sharePDK  - the sharePDK to set
	 */
	public void setSharePDK(double sharePDK) {
		this.sharePDK = sharePDK;
	}

	/** Returns the PDK. */
	public double getPdk() {
		return pdk;
	}

	/**
	 * Sets the pdk
	 * @param pdk  - the pdk to set
	 */
	public void setPdk(double pdk) {
		this.pdk = pdk;
	}
	
	/**
	 * Gets the concN
	 */
	public double getConcN() {
		// A zero directional value falls back to the calm concentration, so zero means "not set"
		// rather than a real zero reading.
		return concN==0.0 ? conc : concN;
	}

	/**
	 * Sets the concN
	 */
	public void setConcN(double concN) {
		this.concN = concN;
	}

	/**
	 * Gets the concW
	 */
	public double getConcW() {
		return concW==0.0 ? conc : concW;
	}

	/**
	 * Sets the concW
	 */
	public void setConcW(double concW) {
		this.concW = concW;
	}
	
	/**
	 * Gets the concS
	 */
	public double getConcS() {
		return concS==0.0 ? conc : concS;
	}

	/**
	 * Sets the concS
	 */
	public void setConcS(double concS) {
		this.concS = concS;
	}

	/** 
	 * Gets the concE
	 */
	public double getConcE() {
		return concE==0.0 ? conc : concE;
	}

	/**
	 * Sets the concE
	 */
	public void setConcE(double concE) {
		this.concE = concE;
	}
	
	/**
	 * Gets the background concentration for the given wind.
	 * @param windDirection - wind direction.
	 * @param windSpeed - wind speed.
	 * @return the background concentration.
	 */
	public double getConc(int windDirection, float windSpeed){
		// если скорость ветра меньше 2 м/с
		if (windSpeed < 2) {
			// Below 2 m/s the direction is ignored and the calm value is used, e.g. speed 1.5 at
			// 90 degrees returns conc, not concE.
			return conc;
		}
		// ВОСТОК
		else if (windDirection >= 45 && windDirection <= 134)
			{return getConcE();} 
		// ЮГ    
		else if (windDirection >= 135 && windDirection <= 224)
			{return getConcS();} 
		// ЗАПАД   
		else if  (windDirection >= 225 && windDirection <= 314)
			{return getConcW();}
		// СЕВЕР
		return getConcN();
	}
	
	/**
	 * Gets the average background concentration.
	 * @return the the average background concentration 
	 * with 5 categories of wind: North, East, South, West and calm 
	 */
	public double getConcAvg(){
		// Plain mean of the five raw fields; unlike the getters, zeros are not replaced by conc,
		// so unset directions pull the average down.
		return (conc+concE+concS+concW+concN)/5;
	}

	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		xml.append(XMLCoder.field2Xml("conc",conc));
		// Directional values of zero or below are omitted, and fromXML then reads them back as
		// whatever parseDouble yields for a missing attribute.
		if (concE > 0){
			xml.append(XMLCoder.field2Xml("concE", this.concE));
		}
		if (concN > 0){
			xml.append(XMLCoder.field2Xml("concN", this.concN));
		}
		if (concS> 0){
			xml.append(XMLCoder.field2Xml("concS", this.concS));
		}
		if (concW > 0){
			xml.append(XMLCoder.field2Xml("concW", this.concW));
		}
		if (pdk > 0){
			xml.append(XMLCoder.field2Xml("pdk", this.pdk));
		}
		if (sharePDK > 0){
			xml.append(XMLCoder.field2Xml("sharePdk", this.sharePDK));
		}
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// Every attribute is read unconditionally, so a missing one overwrites the field with the
		// parse result for null.
		this.conc = Utilities.parseDouble(attributes.getValue("conc"));
		this.concE = Utilities.parseDouble(attributes.getValue("concE"));
		this.concN = Utilities.parseDouble(attributes.getValue("concN"));
		this.concS = Utilities.parseDouble(attributes.getValue("concS"));
		this.concW = Utilities.parseDouble(attributes.getValue("concW"));
		this.pdk = Utilities.parseDouble(attributes.getValue("pdk"));
		this.sharePDK = Utilities.parseDouble(attributes.getValue("sharePdk"));
	}

}
