package weldalin.firesafety.reserv;

import weldalin.firesafety.FoamerNorm;
import weldalin.firesafety.Petroleum;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Резервуар
 */
public class Reservoir implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/** Удельный расход стационарных и передвижных средств */
	public static final double[] INTENS_STVOL = {0.8,0.3,1.2};
	/** Удельный расход воды при высоте стенки резервуара более 12 м */
	public static final double[] INTENS_RING_MORE12 = {0.75,0.3,1.1};
	/** Удельный расход воды при высоте стенки резервуара до 12 м */
	public static final double[] INTENS_RING = {0.5,0.2,1.0};
	
	/** Марка резервуара */
	private String mark;
	
	/** Высота стенки резервуара */
	private double height;
	
	/** Диаметр стенки резервуара */
	private double diam;
	
	/** Кольцевой водопровод на стенке резервуара */
	private boolean waterRing;
	
	/** Наличие пожарного бункера на резервуаре */
	private boolean fireBunding;
	
	/** Нефтепродукт */
	private Petroleum petroleum = Petroleum.less28;
	
	/** Кол-во резервуаров */
	private int count = 1;
	
	/** Норматив расхода пенообразователя */
	private FoamerNorm foamer;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getDiam() {
		return diam;
	}

	public void setDiam(double diam) {
		this.diam = diam;
	}
	
	public boolean isWaterRing() {
		return waterRing;
	}
	
	public void setWaterRing(boolean waterRing) {
		this.waterRing = waterRing;
	}
	
	public boolean isFireBunding() {
		return fireBunding;
	}
	
	public void setFireBunding(boolean fireBunding) {
		this.fireBunding = fireBunding;
	}
	
	public Petroleum getPetroleum() {
		return petroleum;
	}
	
	public void setPetroleum(Petroleum petroleum) {
		this.petroleum = petroleum;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		// Values below 1 are clamped to 1, so every entry always counts as at least one tank.
		if(count < 1) count = 1;
		this.count = count;
	}
	
	/**
	 * @return периметр
	 */
	public double getPerimetr(){
		return Utilities.round(Math.PI * diam,2);
	}
	
	/**
	 * @return площадь
	 */
	public double getArea(){
		// Example: diam 10 gives r 5 and π*25 = 78.54.
		double r = diam/2; return Utilities.round(Math.PI *r*r,2);
	}
	
	/**
	 * @return расчетная интенсивность подачи воды для охлаждения стенки резервуара (л/с м) 
	 */
	public double getNormWaterFire(){
		// A burning tank uses index 2 with a bunker and index 0 without one. The ring tables
		// differ for walls taller than 12 m; exactly 12 uses the lower table.
		int n = isFireBunding() ? 2 : 0;
		if(waterRing){
			if(height > 12)
				return INTENS_RING_MORE12[n];
			else
				return INTENS_RING[n];
		}else
			return INTENS_STVOL[n];
	}
	
	/**
	 * @return общий расход воды на охлаждение стенки резервуара
	 */
	public double getNormWaterFireReserv(){
		return Utilities.round(getPerimetr() * getNormWaterFire() * getCount(), 2);
	}
	
	/**
	 * @return расчетная интенсивность подачи воды для охлаждения стенки соседнего резервуара (л/с м) 
	 */
	public double getNormWater(){
		if(waterRing){
			if(height > 12)
				return INTENS_RING_MORE12[1];
			else
				return INTENS_RING[1];
		}else
			return INTENS_STVOL[1];
	}
	
	/**
	 * @return общий расход воды на охлаждение стенки соседнего резервуара
	 */
	public double getNormWaterReserv(){
		// Only half the perimeter of a neighbouring tank is cooled. Example: perimeter 31.42, norm
		// 0.3, count 1 gives 4.71.
		return Utilities.round(0.5 * getPerimetr() * getNormWater() * getCount(), 2);
	}
	
	public void setFoamer(FoamerNorm foamer) {
		if(foamer != null)
			this.foamer = foamer;
	}
	
	public float getNormFoam(){
		// This returns 0 when no foamer is set. It is indexed by petroleum ordinal, so the norms
		// array order must follow Petroleum.
		return (foamer != null ? foamer.getNorms()[petroleum.ordinal()] : 0);
	}
	
	/**
	 * @return Норматив  расход пенообразователя (л/с м)
	 */
	public double getFoamCount(){
		return Utilities.round(getNormFoam() * getArea() * getCount(), 2);
	}
	 
	/**
	 * @return xml-представление
	 */
	public String toXML() {
		StringBuilder s = new StringBuilder();
		s.append("<reserv ");
        s.append(XMLCoder.field2Xml("mark", getMark()));
        s.append(XMLCoder.field2Xml("height", getHeight()));
        s.append(XMLCoder.field2Xml("diam", getDiam()));
        s.append(XMLCoder.field2Xml("count", getCount()));
        s.append(XMLCoder.field2Xml("fireBunding", isFireBunding()));
        s.append(XMLCoder.field2Xml("waterRing", isWaterRing()));
        s.append(XMLCoder.field2Xml("petroleum", getPetroleum().ordinal()));
        s.append(" />");
		return s.toString();
	}
	
	/**
	 * Восстановление полей из xml-представления
	 * @param attributes
	 */
	public void fromXML(Attributes attributes) {
		mark = attributes.getValue("mark");
		height = Utilities.parseDouble(attributes.getValue("height"));
		diam = Utilities.parseDouble(attributes.getValue("diam"));
		// Every attribute is required here. A missing count or petroleum makes parseInt throw, and
		// an ordinal out of range throws on values().
		setCount(Integer.parseInt(attributes.getValue("count")));
		fireBunding = Boolean.parseBoolean(attributes.getValue("fireBunding"));
		waterRing = Boolean.parseBoolean(attributes.getValue("waterRing"));
		int p = Integer.parseInt(attributes.getValue("petroleum"));
		petroleum = Petroleum.values()[p];
	}

}
