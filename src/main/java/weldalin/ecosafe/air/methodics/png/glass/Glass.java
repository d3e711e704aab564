/*
 * Holds the input components (DopInfo) of the greenhouse-gas methodology for glass production,
 * writes them and the precision to XML, and turns them into CO2 emissions. Components come in
 * through addItem and must be in place before calc is called. calc sums M*EF*F over them, stores
 * the total with setECO2, and records the yearly value on the pollutant list under the CO2 code.
 */
package weldalin.ecosafe.air.methodics.png.glass;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Glass extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;
	/**Название класса, в дальнейшем, при сериализации в XML класса*/
    public static final String TAG = "Glass";
    
	/**Код методики*/
	public static final int CODE_METHODICS= 84;

	private static final String TITLE = "Расчет выбросов ПГ при производстве стекла";

	/**
	 * Returns 84, the same code GlassDAO and GlassTask report, so all three refer to this
	 * methodology.
	 */
	public int getCode() {
		return CODE_METHODICS;
	}
	
	@Override
	public String getTitle() {
		return TITLE;
	}

	/**
	 * The root tag is the fully qualified class name, not TAG. It carries only the precision
	 * attribute, and each component's own XML is nested inside.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<"+getClass().getName()+" ");
		xml.append(field2Xml("precision", getPrecision()));
		
		xml.append('>');	
		for(DopInfo comp:getCompList())
			xml.append(comp.toXML());			
		xml.append("</"+getClass().getName()+">");

		return xml.toString();
	}		
	
	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
	}	

	/**
	 * getCompList returns this same list, so adding to the returned list changes what calc sums.
	 */
	private List<DopInfo> fullcompList = new ArrayList<DopInfo>();

	/**Все компоненты*/
	public List<DopInfo> getCompList() {
		return fullcompList;
	}



	public Glass(long idparent) {
		super(idparent);		
	}
	
	public Glass(long idparent,int calcprecision) {
		super(idparent,calcprecision);		
	}

	/**
	 * Parent id 0; GlassDAO.createHandler uses this when it is given no methodics.
	 */
	public Glass() {
		super(0);
	}

	@Override
	public Class getCalcClass() {
		return null;
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		// E starts from getSD(0), and each component adds M*EF*F. Example: (M=10, EF=0.5, F=1) and
		// (M=4, EF=2, F=0.5) add 5 + 4 = 9.
		ScaleDouble E = getSD(0);
		getSD(0);
		
		// E = сумма M * EF * F по всем компонентам
		for(DopInfo mat:fullcompList) {
	    	E = E.add(mat.getM().mul(mat.getEF().mul(mat.getF())));
		}

		setECO2(E);
		IPollutant zv = DustPollutants.getPollutant(CODE_CO2);
		// Looks up the CO2 pollutant through the list's indexOf, matching against the entry
		// DustPollutants returns for CODE_CO2.
		int index = getPollutants().indexOf(zv);
		
		// If CO2 is absent, a new entry gets getECO2D as its yearly emission. Otherwise getECO2D
		// is added on top of the existing entry's yearly value rather than replacing it.
		if(index<0) {
			IPollutantAir richpollutant = new PollutantAir(CODE_CO2,PG_CO2.getName());
			richpollutant.setEmissionY(getECO2D());
			
			getPollutants().add(richpollutant);
		} else {		
			IPollutantAir pollutant = getPollutants().get(index);
			pollutant.setEmissionY(pollutant.getEmissionY()+getECO2D());
		}
		setDirty();		
	}

	public void addItem(Object item) {
		// Items of any other type are ignored without error.
		if(item instanceof DopInfo) {
			getCompList().add((DopInfo) item);
		}
	}

	public String getDesc() {
		return toString();
	}

	/**Массив кодов поддерживаемых загрязнений такой методики
	 * @return массив кодов загрязнений
	 */	
	public static final int[] GAS_LIST = new int[] {
		CODE_CO2
	};	
	
	/**
	 * Returns the shared static array itself, not a copy.
	 */
	public int[] getGazList() {
		return GAS_LIST;
	}
	
}
