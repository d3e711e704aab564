package weldalin.ecosafe.air.inventory;

import weldalin.common.air.IPollutant;
import weldalin.common.air.PollutantAir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Данне об 1-м загрязняющем веществе от источника выбросов
 * Напрмер от цеха №3, источника №5
 *
 */
public class PollutantESDetails extends PollutantAir implements PollutantES {
	/**
	 * Keeps the pre-cleaning amounts (before, beforeC) and the emissions after cleaning in step
	 * through kpdF.
	 */
	private static final long serialVersionUID = 1L;

	private float kpdF;//КПД фактический
	private double before;//выбросы до газоочистки (т/г)
	private double beforeC;//выбросы до газоочистки (г/с)

	private double pdvS;
	private double pdvY;
	private boolean marked;

	public PollutantESDetails(int code, String name) {
		super(code, name);
	}

	public PollutantESDetails(IPollutant poll){
		super(poll.getCode(),poll.getName());
		setDangerClass(poll.getDangerClass());
		setNorm(poll.isNorm());
	}

	public PollutantESDetails(int code, String name, double emissionS, double emissionY ) {
		super(code,name,emissionS,emissionY);
		this.before=emissionY;
		this.beforeC=emissionS;
	}

	public PollutantESDetails (IPollutant poll, double emissionS, double emissionY){
		super(poll,emissionS, emissionY);
		this.before=emissionY;
		this.beforeC=emissionS;
	}

	@Override
	public double getBefore() {
		// With no cleaning, the amount before cleaning is the emission itself.
		if( this.getKpdF()>0 ) return before; else return this.getEmissionY();
	}

	@Override
	public void setBefore(double v ) {
		this.before=v;
		// Example: with kpdF 80 and before 10, the yearly emission becomes 10*(100-80)/100 = 2.
		if( this.getKpdF()>0 ) super.setEmissionY( this.before*(100-this.kpdF)/100); else super.setEmissionY(this.before);
	}

	@Override
	public void setEmissionY(double v ) {
		super.setEmissionY(v);
		// The inverse of setBefore. An emission of 2 with kpdF 80 gives before = 2*100/20 = 10.
		// The division is safe because setKpdF caps kpdF at 99.99.
		if( this.getKpdF()>0 ) before=v*100/(100-this.kpdF); else before=v;
	}

	@Override
	public double getBeforeC() {
		if( this.getKpdF()>0 ) return this.beforeC; else return this.getEmissionS();
	}

	@Override
	public void setBeforeC(double v ) {
		this.beforeC=v;
		if( this.getKpdF()>0 ) super.setEmissionS( this.beforeC*(100-this.kpdF)/100); else super.setEmissionS(this.beforeC);
	}

	@Override
	public void setEmissionS(double v ) {
		super.setEmissionS(v);
		// The same inverse as setEmissionY, applied to the per-second values.
		if( this.getKpdF()>0 ) this.beforeC=v*100/(100-this.kpdF); else this.beforeC=v;
	}

	@Override
	public double getCleaned() {
		// The amount removed by cleaning is before minus the emission, for example 10 - 2 = 8.
		return this.kpdF>0?getBefore()- this.getEmissionY():0;
	}

	/**
	 * Масса том что поступает на очистные сооружения
	 */
	@Override
	public double getCleaning() {
		return this.kpdF>0? getBefore():0;
	}


	/**
	 * фактический КПД при газоочистке (%)
	 */

	@Override
	public float getKpdF(){
		return this.kpdF;
	}

	@Override
	public void setKpdF(float f){
		// Clamps the efficiency to the range 0..99.99 so that 100-kpdF never reaches zero in the
		// inverse formulas.
		if( f>99.99f ) f=99.99f;
		else if( f<0 ) f=0;
		// The amounts before cleaning are read under the old kpdF, then kpdF is assigned, because
		// setBefore and setBeforeC read it. Calling this again keeps the amounts before cleaning.
		double y=getBefore();
		double s=getBeforeC();
		this.kpdF=f;
		setBefore(y);
		setBeforeC(s);

		// The sedimentation factor depends on the new kpdF, so it is recomputed last.
		calcSedFactor();
	}

	private void calcSedFactor(){

		// Only hard pollutants get a factor: 2 at kpdF 90 or more, 2.5 at 75 or more, otherwise 3.
		// For other pollutants sedFactor is left as it was.
		if( isHard() ){
			if( this.kpdF>=90 ) this.sedFactor=2; else if( this.kpdF>=75 ) this.sedFactor=2.5f; else this.sedFactor=3;
		}

	}

	@Override
	public double getNotCleaned() {
		// When kpdF is above zero this equals the emission after cleaning.
		return this.kpdF>0?getBefore()-this.getCleaned():0;
	}

	@Override
	public double getUtilised() {
		return 0;
	}

	/**
	 * Масса ТОГО что уходит без очистных сооружений в атмосферу
	 * ( без учета того что она куда то ушла в результате какой то переработки )
	 */
	@Override
	public double getWithoutCleaning(){
		return this.kpdF>0? 0 : this.getEmissionY();
	}

	@Override
	public double getPdvS() {
		return pdvS;
	}

	@Override
	public void setPdvS(double pdvS) {
		this.pdvS = Utilities.round( pdvS, EMISSIONS_DECIMAL );
	}

	@Override
	public double getPdvY() {
		return pdvY;
	}

	@Override
	public void setPdvY(double pdvY) {
		this.pdvY = Utilities.round( pdvY, EMISSIONY_DECIMAL );
	}

	@Override
	protected void writeXMLParams( StringBuffer xml ){
		super.writeXMLParams(xml);
		// kpdF is written only when it is above zero.
		if( this.kpdF>0 ) xml.append(XMLCoder.field2Xml("kpdf",this.kpdF));
	}

	@Override
	public void fromXML( Attributes atts ){
		super.fromXML(atts);
		// The emissions are kept and the before values are rebuilt from them with kpdF.
		this.kpdF = Utilities.parseFloat(atts.getValue("kpdf"));
		setEmissionY(getEmissionY());
		setEmissionS(getEmissionS());
	}

	@Override
	public boolean isMarked() {
		return marked;
	}

	@Override
	public void setMarked() {
		this.marked = true;
	}

	@Override
	public void resetMarked() {
		this.marked = false;
	}


}
