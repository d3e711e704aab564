/*
 * Holds the inputs for one numbered flare: the makeup of the burnt gas as a list of GasItem
 * percentages, flow rates, air conditions, and a FlambeauParams object for the flare's shape. The
 * shape accessors pass through to that object and mark it dirty only when a value really changes,
 * and isDirty joins the two objects' flags. The gas properties are averages of the parts, weighted
 * by their percentages. toXML writes a single element whose attributes also carry the shape's fp_
 * attributes, followed by a nested pollutants list. fromXML reads that element's attributes back
 * and rebuilds the shape object from them, but it leaves the gas list unchanged.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.DirtyMarker;
import weldalin.common.GasItem;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

public class FlambeauKvParams implements Serializable, DirtyMarker {
	/**
	 * Element name that toXML opens and closes.
	 */
	public static final String TAG = "fparam";
	public static final String PARAMS_TAG = "fparams";
	private static final long serialVersionUID = 1L;
	private int number;
	private long id;
	/**
	 * Состав горючих компонентов НПГ
	 */
	private List<GasItem> pngList;
	/**
	 * Own change flag; isDirty also asks fp, which keeps its own.
	 */
	private boolean dirty;
	/**
	 * isnew and deleted are plain flags that only their own set and reset methods change.
	 */
	private boolean isnew;
	private boolean deleted;
	/**
	 * Плотность НПГ 
	 */
	private double density;
	/**
	 * Массовый расход НПГ, кг/с
	 */
	private double amount;
	/**
	 * Объемный расход
	 */
	private double amountSec;
	/**
	 * % извлечения
	 */
	private double extract;
	/**
	 * Расход газа на горелку
	 */
	private double rate;
	private boolean byMetan;
	private double airTemp;
	private int airPress;
	private double airRelHum;
	private double airHum;
	private double airParcPress;
	/**
	 * Параметры факела
	 */
	private FlambeauParams fp;
	private boolean byAllCH;
	/**
	 * Written by toXML as attribute airLgota with value 1 or 0; lgotaVolume beside it is reached
	 * through the double overloads of getLgota and setLgota.
	 */
	private boolean lgota;
	private double lgotaVolume;
	private String nuCode;
	
	/**
	 * fp gets the same number at once, so the shape accessors have an object to forward to from
	 * the start.
	 */
	public FlambeauKvParams(int number, long id) {
		this.number = number;
		this.id = id;
		
		fp = new FlambeauParams(number);
	}

	public FlambeauParams getFp() {
		return fp;
	}

	public void setFp(FlambeauParams fp) {
		// A null argument is ignored and the current shape object is kept.
		if(fp!=null)
			this.fp = fp;
	}

	public int getNumber() {
		return number;
	}

	public long getId() {
		return id;
	}

	public List<GasItem> getPngList() {
		return pngList;
	}

	public void setPngList(List<GasItem> pngList) {
		this.pngList = pngList;
	}

	public void setDirty() {
		dirty = true;
	}
	
	/**
	 * Clears fp's flag as well, so isDirty turns false right after this call.
	 */
	public void resetDirty() {
		dirty = false;
		if(fp!=null)
			fp.resetDirty();
	}
	
	public boolean isDirty() {
		// True if this object or its shape object has been changed.
		if(dirty || (fp!=null && fp.isDirty()))
			return true;
		return false;
	}
	
	public void setNew() {
		isnew = true;
	}
	
	public void resetNew() {
		isnew = false;
	}
	
	public boolean isNew() {
		return isnew;
	}
	
	public void setDeleted() {
		deleted = true;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
	public void resetDeleted() {
		deleted = false;
	}
	
	public double getHeight() {
		return fp!=null? fp.getHeight() : 0;
	}

	public void setHeight(double height) {
		// Only a real change writes the value and marks fp dirty, so setting the same height again
		// leaves isDirty as it was; this object's own flag is never touched here.
		if(fp!=null && fp.getHeight() != height) {
			fp.setHeight(height);
			fp.setDirty();
		}
	}

	public double getHeight2() {
		return fp!=null? fp.getHeight2() : 0;
	}

	public void setHeight2(double height) {
		if(fp!=null && fp.getHeight2()!= height) {
			fp.setHeight2(height);
			fp.setDirty();
		}
	}

	public boolean isHorizontal() {
		return fp!=null? fp.isHorizontal() : false;
	}

	public void setHorizontal(boolean horizontal) {
		if(fp!=null && fp.isHorizontal()!= horizontal) {
			fp.setHorizontal(horizontal);
			fp.setDirty();
		}
	}

	public double getAmbarDist() {
		return fp!=null ? fp.getAmbarDist() : 0;
	}

	public void setAmbarDist(double ambarDist) {
		if(fp!=null && fp.getAmbarDist()!= ambarDist) {
			fp.setAmbarDist(ambarDist);
			fp.setDirty();
		}
	}

	public double getDiameter() {
		return fp!=null ? fp.getDiameter() : 0;
	}

	public void setDiameter(double diameter) {
		if(fp!=null && fp.getDiameter() != diameter) {
			fp.setDiameter(diameter);
			fp.setDirty();
		}
	}

	public double getDensity() {
		return density;
	}

	/**
	 * The plain setters from here on do not mark anything dirty, so callers who need the change
	 * tracked must call setDirty.
	 */
	public void setDensity(double density) {
		this.density = density;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountSec() {
		return amountSec;
	}

	public void setAmountSec(double amountSec) {
		this.amountSec = amountSec;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public boolean isByMetan() {
		return byMetan;
	}

	public void setByMetan(boolean byMetan) {
		this.byMetan = byMetan;
	}

	public boolean isByAllCH() {
		return byAllCH;
	}

	public void setByAllCH(boolean byAllCH) {
		this.byAllCH = byAllCH;
	}

	public double getAirTemp() {
		return airTemp;
	}

	public void setAirTemp(double airTemp) {
		this.airTemp = airTemp;
	}

	public int getAirPress() {
		return airPress;
	}

	public void setAirPress(int airPress) {
		this.airPress = airPress;
	}

	public double getAirRelHum() {
		return airRelHum;
	}

	public void setAirRelHum(double airRelHum) {
		this.airRelHum = airRelHum;
	}

	public double getAirHum() {
		return airHum;
	}

	public void setAirHum(double airHum) {
		this.airHum = airHum;
	}

	public double getAirParcPress() {
		return airParcPress;
	}

	public void setAirParcPress(double press) {
		this.airParcPress = press;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * pngList must be set before this call. It sums amount × density over the parts with a
	 * positive amount and divides by 100, which treats amounts as percentages. Example: 80 with
	 * density 0.72 and 20 with 1.34 give (57.6 + 26.8) / 100 = 0.844 before rounding to 2 places.
	 */
	public double getPngDensity() {
		double result = 0;
		for(GasItem gi:pngList)
			if(gi.getAmount() > 0 )
				result += (gi.getAmount()*gi.getDensity());
		return Utilities.round(result/100D, 2);
	}

	/**
	 * Same weighted average as getPngDensity but over molar mass, rounded to 8 places; parts with
	 * a zero or negative amount are skipped.
	 */
	public double getUslMolMass() {
		double result = 0;
		for(GasItem gi:pngList)
			if(gi.getAmount() > 0 )
				result += (gi.getAmount()*gi.getMolm());
		return Utilities.round(result/100D, 8);
	}

	/**
	 * Weighted average of each part's adiabatic value, rounded to 4 places.
	 */
	public double getAdiabat() {
		double result = 0;
		for(GasItem gi:pngList)
			if(gi.getAmount() > 0 )
				result += (gi.getAmount()*gi.getAdi());
		return Utilities.round(result/100D, 4);
	}

	/**
	 * Weighted average of each part's heat value, rounded to 3 places.
	 */
	public double getNizTepl() {
		double result = 0;
		for(GasItem gi:pngList)
			if(gi.getAmount() > 0 )
				result += (gi.getAmount()*gi.getTepl());
		return Utilities.round(result/100D, 3);
	}

	/**
	 * Plain sum of the positive amounts, not rounded and not divided by 100.
	 */
	public double getGasPercent() {
		double result = 0;
		for(GasItem gi:pngList)
			if(gi.getAmount() > 0 )
				result += gi.getAmount();
		return result;
	}

	/**
	 * Counts only parts whose code is below 9, then rounds to 2 places.
	 */
	public double getCPercent() {
		double result = 0;
		for(GasItem gi:pngList)
			if(gi.getCode()<9 && gi.getAmount() > 0 )
				result += gi.getAmount();
		return Utilities.round(result, 2);
	}

	/**
	 * fp's attributes are added before the opening tag closes, so they sit on this same element;
	 * the pollutants wrapper is written only when pngList is not null.
	 */
	public void toXML(StringBuffer xml) {
		xml.append('<').append(TAG).append(' ');
		xml.append(XMLCoder.field2Xml("number", number));
		xml.append(XMLCoder.field2Xml("id", id));
		xml.append(XMLCoder.field2Xml("density", density));
		xml.append(XMLCoder.field2Xml("amount", amount));
		xml.append(XMLCoder.field2Xml("amountSec", amountSec));
				
		xml.append(XMLCoder.field2Xml("rate", rate));
		xml.append(XMLCoder.field2Xml("byMetan", byMetan));
		xml.append(XMLCoder.field2Xml("airTemp", airTemp));
		xml.append(XMLCoder.field2Xml("airPress", airPress));
		xml.append(XMLCoder.field2Xml("airRelHum", airRelHum));
		xml.append(XMLCoder.field2Xml("airHum", airHum));
		xml.append(XMLCoder.field2Xml("airParcPress", airParcPress));
		xml.append(XMLCoder.field2Xml("airLgota", lgota?1:0));

		if(fp!=null)
			fp.toXML(xml);

		xml.append(" >");
		
		if(pngList!=null) {
			xml.append('<').append("pollutants").append('>');
			for(GasItem gi:pngList) {
				gi.toXml(xml);
			}
			xml.append("</").append("pollutants").append('>');
		}
		
		xml.append("</").append(TAG).append('>');
	}
	
	/**
	 * An attribute overwrites its field only when present, so missing ones keep their current
	 * values; id is not read and keeps the value given to the constructor.
	 */
	public void fromXML(Attributes attributes) {
		if(attributes.getValue("number")!=null)
			number = Utilities.parseInt(attributes.getValue("number"));
		if(attributes.getValue("density")!=null)
			density = Utilities.parseDouble(attributes.getValue("density"));
		if(attributes.getValue("amount")!=null)
			amount = Utilities.parseDouble(attributes.getValue("amount"));
		if(attributes.getValue("amountSec")!=null)
			amountSec = Utilities.parseDouble(attributes.getValue("amountSec"));
		if(attributes.getValue("rate")!=null)
			rate = Utilities.parseDouble(attributes.getValue("rate"));
		if(attributes.getValue("byMetan")!=null)
			byMetan = Boolean.parseBoolean(attributes.getValue("byMetan"));
		if(attributes.getValue("airTemp")!=null)
			airTemp = Utilities.parseDouble(attributes.getValue("airTemp"));
		if(attributes.getValue("airPress")!=null)
			airPress =  Utilities.parseInt(attributes.getValue("airPress"));
		if(attributes.getValue("airRelHum")!=null)
			airRelHum = Utilities.parseDouble(attributes.getValue("airRelHum"));
		if(attributes.getValue("airHum")!=null)
			airHum = Utilities.parseDouble(attributes.getValue("airHum"));
		if(attributes.getValue("airParcPress")!=null)
			airParcPress = Utilities.parseDouble(attributes.getValue("airParcPress"));
		if(attributes.getValue("airLgota")!=null)
			lgota = Utilities.parseInt(attributes.getValue("airLgota"))==1;

		// The old shape object is thrown away and a new one is built from the same attributes;
		// because it is marked dirty, isDirty reports true after loading.
		fp = new FlambeauParams(number);
		fp.setDirty();
		fp.fromXML(attributes);
	}

	public double getExtract() {
		return extract;
	}

	public void setExtract(double extract) {
		this.extract = extract;
	}
	/**
	 * Returns lgotaVolume; the boolean flag is read through isLgota.
	 */
	public double getLgota() {
		return lgotaVolume;
	}
	public void setLgota(double value) {
		this.lgotaVolume = value;
	}
	public boolean isLgota() {
		return lgota;
	}
	public void setLgota(boolean b) {
		this.lgota = b;
	}
	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
}
