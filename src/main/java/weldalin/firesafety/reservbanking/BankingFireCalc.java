/*
 * Extends the reservoir fire calculation with foam suppression of a widthB by lengthB area outside
 * the reservoirs. calc() sizes the foam nozzle count either by area, from the foam norm and device
 * power, or by front, from the nozzle width. It then derives nozzle relocations and the
 * foam-concentrate and water flows and totals, runs the parent calculation, and adds the extra
 * water flow to waterAll. Only the inputs and the two enum choices are written to XML, the enums
 * as ordinals; the results are recomputed by calc().
 */
package weldalin.firesafety.reservbanking;

import weldalin.firesafety.Petroleum;
import weldalin.firesafety.reserv.ReservFireCalc;
import weldalin.firesafety.reserv.Reservoir;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class BankingFireCalc extends ReservFireCalc {
	
	private static final long serialVersionUID = 1L;
	
	private double widthB;
	private double lengthB;
	/**
	 * Cached sum of reservoir areas, where zero means not yet computed.
	 */
	private double reservArea;
	private int countByArea;
	/**
	 * Chooses which nozzle count getCountMon returns and so which count drives the flows; toString
	 * gives the Russian label.
	 */
	public enum KindSuppression {
		area("По площади пожара"), 
		front("По фронту пожара"); 
		private String descr;
		private KindSuppression(String descr){
			this.descr = descr;
		}
		public String toString(){
			return descr;
		}
	}
	
	/**
	 * Its ordinal is the index into the foam norm array in getFoamNorm.
	 */
	private Petroleum petroleum = Petroleum.less28;
	private int countByFront;
	
	private double widthStv;
	private double lengthStv;
	private KindSuppression kindSuppression = KindSuppression.area;
	
	private double areaByFront;
	
	private int relocationNumber;//количество перестановок стволов (пенных стволов)
	private double factFoamCountB;
	
	private double qbpo;
	private double qbpoSum;
	private double qbwater;
	private double qbwaterSum;		
	
	public BankingFireCalc(){
		super();
	}

	public BankingFireCalc(long id, String title) {
		super(id, title);
	}

	public Petroleum getPetroleum() {
		return petroleum;
	}
	public void setPetroleum(Petroleum petroleum) {
		// Null is ignored and the previous value kept, so the field stays non-null.
		if (petroleum!=null)
			this.petroleum = petroleum;
	}

	public KindSuppression getKindSuppression() {
		return kindSuppression;
	}
	public void setKindSuppression(KindSuppression kind) {
		if (kind!=null)
			this.kindSuppression = kind;
	}
	
	public double getWidthB() {
		return widthB;
	}
	public void setWidthB(double widthB) {
		this.widthB = widthB;
	}
	public double getLengthB() {
		return lengthB;
	}
	public void setLengthB(double lengthB) {
		this.lengthB = lengthB;
	}
	public double getWidthStv() {
		return widthStv;
	}
	public void setWidthStv(double widthStv) {
		this.widthStv = widthStv;
	}
	public double getLengthStv() {
		return lengthStv;
	}
	public void setLengthStv(double lengthStv) {
		this.lengthStv = lengthStv;
	}
	public double getReservArea() {
		// A stored zero triggers recomputation, so an area explicitly set to zero is replaced by
		// the sum of the reservoir areas.
		if (reservArea==0)
			reservArea = calcReservArea();
		return reservArea;
	}
	public void setReservArea(double reservArea) {
		this.reservArea = reservArea;
	}


	
	/**
	 * Sums the areas of fire and neighbouring reservoirs and rounds to two decimals; both lists
	 * must be non-null for the loops.
	 */
	private double calcReservArea(){
		double area = 0;
		for (Reservoir r : getFireReservs())
			area += r.getArea();
		for (Reservoir r : getNeighboringReservs())
			area += r.getArea();
		return Utilities.round(area, 2);
	}

	
	public float getFoamNorm() {		
		// The norms array order must match the Petroleum constants, since the ordinal is the
		// index.
		return getFoamerNorm().getNorms()[getPetroleum().ordinal()];
	}

	public int getCountByArea() {
		return countByArea;
	}
	public int getCountByFront() {
		return countByFront;
	}
	
	public int getCountMon() {
		return getKindSuppression() == KindSuppression.area ? countByArea : countByFront; 
	}
	public double getAreaB() {
		// Sides of 40 and 50 with 700 of reservoir area give 2000 − 700 = 1300; a negative
		// difference is floored to zero.
		return Math.max(Utilities.round(getWidthB() * getLengthB() - getReservArea(), 2), 0);
	}
	
	public double getAreaByFront() {
		return areaByFront;
	};
	
	public int getRelocationNumber() {
		return relocationNumber;
	}

	public double getFactFoamCountB() {
		return factFoamCountB;
	}	
	public double getQbpo() {
		return qbpo;
	}
	public double getQbpoSum() {
		return qbpoSum;
	}
	public double getQbwater() {
		return qbwater;
	}
	public double getQbwaterSum() {
		return qbwaterSum;
	}
	public double getQpoSumAll() {
		// Adds the parent's foam-concentrate total to this class's own total.
		return getQpoSum()+getQbpoSum();
	}

	public void calc() {
		// Cleared so getAreaB below resums the reservoir lists as they stand now.
		reservArea = 0;
		// The guard avoids division by zero power. An area of 1300 with norm 0.08 and power 6
		// gives ceil(104 / 6) = ceil(17.33) = 18.
		if (getDevicePower()>0) //Количество пенных стволов при тушении по площади пожара:
			countByArea = (int)Math.ceil(getAreaB()*getFoamNorm()/getDevicePower());
		else
			countByArea = 0;
		// The front is the shorter side: with sides 40 and 50 and widthStv 5, countByFront =
		// ceil(40 / 5) = 8.
		double w = Math.min(getWidthB(), getLengthB());
		if (getWidthStv() > 0) //Количество пенных стволов при тушении по фронту пожара:
			countByFront = (int)Math.ceil(w/getWidthStv());
		else
			countByFront = 0;
		
		areaByFront = getCountByFront() * getWidthStv()* getLengthStv();
		// Subtracting 0.1 before ceil lets a quotient up to 0.1 above a whole number round down.
		// With areaByFront 8 × 5 × 10 = 400 and area 1300, ceil(3.25 − 0.1) = 4, while 820 / 400
		// gives ceil(1.95) = 2.
		if (getAreaByFront()>0)//Необходимое количество перестановок стволов
			relocationNumber = (int)Math.ceil(getAreaB()/getAreaByFront()-0.1);
		else
			relocationNumber = 0;
		
		// Uses the count chosen by kindSuppression: 18 nozzles at power 6 give 108.
		factFoamCountB = Utilities.round(getCountMon()*getDevicePower(), 2);
		
		// With foamConc 6 and fireTime 15, qbpo = round(108 × 6 / 100, 1) = 6.5 and qbpoSum =
		// round(6.5 × 15 × 60 / 1000, 2) = 5.85; each total uses the already rounded flow.
		qbpo = Utilities.round(getFactFoamCountB()*getFoamConc()/100d, 1);
		qbpoSum = Utilities.round(getQbpo()*getFireTime()*60d/1000, 2);
		// The water flow is the remaining share: 108 × 0.94 = 101.52, rounded to 101.5.
		qbwater = Utilities.round(getFactFoamCountB()*(1d-getFoamConc()/100d), 1);
		qbwaterSum = Utilities.round(getQbwater()*getFireTime()*60d/1000, 2);
		
		// qbwater is added only after super.calc(), so the addition applies to whatever waterAll
		// the parent leaves.
		super.calc();
		waterAll  = Utilities.round(waterAll + qbwater, 2); 
	}

	@Override
	public void toXML(StringBuilder xml) {
		super.toXML(xml);		
		// Enums are stored by ordinal, so reordering KindSuppression or Petroleum changes how
		// saved files read back.
		xml.append(XMLCoder.field2Xml("kindSuppression", getKindSuppression().ordinal()));
		xml.append(XMLCoder.field2Xml("petroleum", getPetroleum().ordinal()));
		xml.append(XMLCoder.field2Xml("widthB", getWidthB()));
		xml.append(XMLCoder.field2Xml("lengthB", getLengthB()));
		xml.append(XMLCoder.field2Xml("widthStv", getWidthStv()));
		xml.append(XMLCoder.field2Xml("lengthStv", getLengthStv()));
	}
	
	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// Each attribute is optional and a missing one keeps the current value; an ordinal outside
		// the enum's range throws ArrayIndexOutOfBoundsException.
		if (attributes.getValue("kindSuppression")!=null)
			this.kindSuppression = KindSuppression.values()[Integer.parseInt(attributes.getValue("kindSuppression"))];
		if (attributes.getValue("petroleum")!=null)
			this.petroleum = Petroleum.values()[Integer.parseInt(attributes.getValue("petroleum"))];
		if (attributes.getValue("widthB")!=null)
			this.widthB = Utilities.parseDouble(attributes.getValue("widthB"));

		if (attributes.getValue("lengthB")!=null)
			this.lengthB = Utilities.parseDouble(attributes.getValue("lengthB"));
		if (attributes.getValue("widthStv")!=null)
			this.widthStv = Utilities.parseDouble(attributes.getValue("widthStv"));
		if (attributes.getValue("lengthStv")!=null)
			this.lengthStv = Utilities.parseDouble(attributes.getValue("lengthStv"));

	}

}
