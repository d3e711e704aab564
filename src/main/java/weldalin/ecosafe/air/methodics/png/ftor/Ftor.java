/*
 * Holds the inputs for calculating greenhouse-gas emissions from producing fluorinated substances.
 * It computes the emission of CHF3 or SF6, its CO2 equivalent and an entry in the shared pollutant
 * list. calc chooses the formula by prType and stores the result through the emission setter
 * chosen by product. It then converts that result to CO2 equivalent and adds it to the list.
 * Numeric inputs are ScaleDouble fields that their getters replace with zero when null, so calc
 * and toXML work even if nothing was set. toXML and fromXML use the same attribute names and must
 * change together.
 */
package weldalin.ecosafe.air.methodics.png.ftor;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Методика расчета выбросов ПГ от производства фторсодержащих веществ.
 */

@SuppressWarnings("unchecked")
public class Ftor extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;
	/**
     * Xml tag
     */
    public static final String TAG = "Ftor";
    /**
     * Код методики
     */
    public static final int CODE_METHODICS = 88;
    /**
     * Заголовок методики
     */
    private static final String TITLE = "Расчет выбросов ПГ от производства фторсодержащих веществ"; 
    
    /** Коды ПГ методики */
    public static final int[] GAS_LIST = {CODE_CHF3, CODE_SF6};
   
  public static final String[] SELECT_METHODS = {"", "Расчет", "Табличное"};
    
//  Выбор единиц измерения
    public enum SelectEI {
	/**
	 * The constant order must match SELECT_EI, because getName indexes that array by ordinal: m3
	 * reads index 0 and kg reads index 1.
	 */
	m3, kg;
	public String getName() {
	    return SELECT_EI[ordinal()];
	}
	
	public String toString() {
	    return getName();
	}
    };
    public static final String[] SELECT_EI = {"м3", "кг"};
    
    /**
     * Тип расчета: 0 - по объему газов и концентрации, 1 - по коэффициенту выбросов
     */
   private int prType = 0;
    /**
     * Тип ПГ: 0 - ChF3, 1 - SF6;
     */
    private int product = 0;
	
	 /** Способ получения коэффициента выбросов: 0 - расчет */
  private int calcEF; 
    /**
     * Коэффициент выбросов
     */
    private ScaleDouble ef;  
    /**
     * In calc, p multiplies the emission factor. ps divides the measured product of q and c when
     * the factor is derived. c multiplies q in both calculation types.
     */
    private ScaleDouble p;
    private ScaleDouble ps;  
    private ScaleDouble c;
    /**
     * Объем отходящих газов
     */
    private ScaleDouble q;
    
    /** Единицы измерения выбросов: м3 или кг*/
 	private int kei;
 	/** Единицы измерения расхода: 0 - м3/час, 1 - кг/час*/
 	private int kei1;  
    
    public Ftor(long id) {
        super(id);
    }

    public Ftor(long id, int version) {
    	super(id, version);
    }

    public Ftor() {
    	super(0L);
    }
    
    public int getCode() {
	return CODE_METHODICS;
    }
    
    public String getTitle() {
	return TITLE;
    }

    /**
     * Every input is written as an attribute of an empty element named after the class name, not
     * TAG; fromXML reads the same attribute names back.
     */
    public String toXML() {
    	StringBuffer buff = new StringBuffer();
	buff.append("<" + getClass().getName() + " "); // open tag
	buff.append(field2Xml("prtype", getPrType()));
	buff.append(field2Xml("product", getProduct()));
	buff.append(field2Xml("calcef", getSelectCalcEF())); //тип расчета ef
	buff.append(field2Xml("ef", getEF()));
	buff.append(field2Xml("p", getP()));
	buff.append(field2Xml("ps", getPS()));
	buff.append(field2Xml("c", getC()));
	buff.append(field2Xml("q", getQ()));
	buff.append(field2Xml("kei", getKei())); //Единицы измерения выбросов 
	buff.append(field2Xml("kei1", getKei1())); //Единицы измерения расхода 
	buff.append(field2Xml("precision", getPrecision()));
	buff.append('>'); // end of open tag
	buff.append("</" + getClass().getName() + ">");
	return buff.toString();
    }

    @Override
    public void fromXML(Attributes attr) {
    	// Precision is restored first, before the numeric values are passed through the setters
    	// that build ScaleDouble values with getSD.
    	setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
    	setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
    	setProduct(XMLCoder.getAttrIntValue(attr, "product"));
    	setSelectCalcEF(XMLCoder.getAttrIntValue(attr, "calcef"));
    	setEF(XMLCoder.getAttrDoubleValue(attr, "ef"));
    	setP(XMLCoder.getAttrDoubleValue(attr, "p")); 
    	setPS(XMLCoder.getAttrDoubleValue(attr, "ps"));
    	setC(XMLCoder.getAttrDoubleValue(attr, "c")); 
		setQ(XMLCoder.getAttrDoubleValue(attr, "q"));
		setKei(XMLCoder.getAttrIntValue(attr, "kei"));
		setKei1(XMLCoder.getAttrIntValue(attr, "kei1"));
    }
    
    @Override
    public void calc(Map<Object, Object> vars) throws CalcException {
 		super.calc(vars);
 		ScaleDouble summ = getSD(0);
 		ScaleDouble f = getSD(0);
 		ScaleDouble pd = getSD(0);
 		
 	// A prType other than 0 or 1 matches no case, so no emission is set and the code below works
 	// with whatever gas emission is already stored.
 	switch (prType) {
	case 0: //по объему газов и концентрации
		// Volume times concentration, divided by 1e9; for example, q = 2000 and c = 500 give
		// 1,000,000 / 1e9 = 0.001.
		summ = getQ().mul(getC());
		summ = summ.div(1000000000);
	// product decides which gas receives the result; a value other than 0 or 1 stores it for
	// neither gas.
	if (getProduct() == 0) setECHF3(summ);
	if (getProduct() == 1) setESF6(summ);
	break;
	
	case 1: //по коэффициенту выбросов
		// When calcEF is 0, the factor is derived from the measurements and overwrites any stored
		// ef; otherwise the stored ef is used as given.
		if (getSelectCalcEF() == 0) {
			summ = getQ().mul(getC());
			summ = summ.div(1000000);
			// A zero ps would mean dividing by zero, so the factor falls back to zero instead; for
			// example, q = 2000 and c = 500 give 1,000,000 / 1e6 = 1, and ps = 4 gives ef = 0.25.
			if (getPSD() != 0)	{
				summ = getSD(summ.doubleValue()/getPSD());
			} else {
				summ = getSD(0);
			}
			setEF(summ); 
		}
		// Continuing the example, p = 100 with ef = 0.25 gives 100 * 0.25 / 1000 = 0.025.
		summ = getP().mul(getEF());
		summ = summ.div(1000);
	if (getProduct() == 0) setECHF3(summ);
	if (getProduct() == 1) setESF6(summ);
	break;	
	}
	
	// The CO2 equivalent is the gas emission times the gas coefficient. The pollutant list is
	// searched with the object DustPollutants returns for the gas code. A missing entry is created
	// with this emission, and an existing entry has this emission added. Repeated calc calls
	// therefore keep adding onto an entry already in the list.
	if (getProduct() == 0){ 
		setECO2(getECHF3().mul(getSD(PG_CHF3.getKoef())));	
		IPollutant pol = DustPollutants.getPollutant(CODE_CHF3);
		int index = getPollutants().indexOf(pol);
		if (index < 0) {
		    IPollutantAir pollutant = new PollutantAir(CODE_CHF3, PG_CHF3.getName());
		    pollutant.setEmissionY(getECHF3D());
		    getPollutants().add(pollutant);
		}
		else 
		    getPollutants().get(index).setEmissionY(getPollutants().get(index).getEmissionY() + getECHF3D());
	}
	if (getProduct() == 1){ 
		setECO2(getESF6().mul(getSD(PG_SF6.getKoef())));	
		IPollutant pol = DustPollutants.getPollutant(CODE_SF6);
		int index = getPollutants().indexOf(pol);
		if (index < 0) {
		    IPollutantAir pollutant = new PollutantAir(CODE_SF6, PG_SF6.getName());
		    pollutant.setEmissionY(getESF6D());
		    getPollutants().add(pollutant);
		}
		else 
		    getPollutants().get(index).setEmissionY(getPollutants().get(index).getEmissionY() + getESF6D());
	}
	setDirty();
    }
  
  public int getPrType() {
	return prType;
}
public void setPrType(int prType) {
	this.prType = prType;
}
public int getProduct() {
	return product;
}
public void setProduct(int product) {
	this.product = product;
}
public int getSelectCalcEF() {
	return calcEF;
}
public void setSelectCalcEF(int f) {
	this.calcEF = f;
}
public void setEF(ScaleDouble ef) {
	this.ef = ef;
    }
    public void setEF(double ef) {
	this.ef = getSD(ef);
    }
    public ScaleDouble getEF() {
    	// Null is replaced by a zero value on first read, so callers never receive null; getP,
    	// getPS, getC and getQ follow the same pattern.
    	if(ef == null) ef = getSD(0);
	return ef;
    }
    public Double getEFD() {
	return getEF().doubleValue();
    }
    public void setP(double p) {
    	this.p = getSD(p);
        }
        public ScaleDouble getP() {
        	if(p == null) p = getSD(0);
    	return p;
        }
        public Double getPD() {
    	return getP().doubleValue();
        }
        public void setPS(double ps) {
        	this.ps = getSD(ps);
            }
            public ScaleDouble getPS() {
            	if(ps == null) ps = getSD(0);
        	return ps;
            }
            public Double getPSD() {
        	return getPS().doubleValue();
            }
            public void setC(double c) {
            	this.c = getSD(c);
                }
                public ScaleDouble getC() {
                	if(c == null) c = getSD(0);
            	return c;
                }
                public Double getCD() {
            	return getC().doubleValue();
                }
                public void setQ(double q) {
                	this.q = getSD(q);
                    }
                    public ScaleDouble getQ() {
                    	if(q == null) q = getSD(0);
                	return q;
                    }
                    public Double getQD() {
                	return getQ().doubleValue();
                    }
  
    /** 
     * @return Коэффициент перевода в эквивалент CO2.
     */
    public double getCO2Ekv() {
	// The coefficient follows the selected gas; any product other than 0 or 1 gives 0.
	switch (getProduct()) {
	case 0: return PG_CHF3.getKoef();
	case 1: return PG_SF6.getKoef();
	
	}
	return 0;
    }
 
	@Override
	public Class getCalcClass() {
	    return null;
	}
	
	public void addItem(Object obj) {
		
	}
		
    /**
     * set/get Единицы измерения выбросов
     */
    public void setKei(int kei){
    	this.kei = kei;
    }
    public int getKei() {
	return kei;
    }
    public String getKeiName() {
    	// Only 0 means cubic metres, and any other value is shown as kilograms; the HTML lets
    	// Swing components render the superscript.
    	if (kei == 0) return "<html>м<sup>3</sup></html>";
    	else return "<html>кг</html>";
    }
    /**
     * set/get единицы измерения расхода
     */
    public void setKei1(int kei1){
    	this.kei1 = kei1;
    }
    public int getKei1() {
	return kei1;
    }
    public String getKei1Name() {
    	// As with kei, only 0 means cubic metres per hour, and every other value is shown as
    	// kilograms per hour.
    	if (kei1 == 0) return "<html>м<sup>3</sup>/час</html>";
    	else return "<html>кг/час</html>";
    }
    public String getDesc() {
    	return toString();
    }
    public int[] getGazList() {
	return GAS_LIST;
    }
}
