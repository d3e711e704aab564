/*
 * Calculates yearly CO2 emissions for ceramic production from a list of DopInfo components, each
 * contributing the product M·EF·F·W to the total. Components enter through addItem and are written
 * by toXML as child elements inside an element named after the class's full name that carries a
 * precision attribute. fromXML reads back only the precision, so components must be added
 * separately after parsing. calc sums the components, stores the total with setECO2 and then
 * either creates the CO2 entry in the pollutant list or adds the new total to the entry already
 * there.
 */
package weldalin.ecosafe.air.methodics.png.ceramica;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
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

/**
 * Производство кирпича керамического, а также черепицы кровельной, глазурованных керамических труб, 
 * огнеупорных и керамзитовых изделий, плитки для внутренней и внешней облицовки стен, а также для полов, сантехнических 
 * изделий, изделий бытовой и хозяйственной керамики, технической и фарфоровой керамики и неорганических абразивных 
 * материалов на керамической связке
 */
public class Ceramica extends AbstractPGMethodics {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "Ceramica";
    public static final int CODE_METHODICS = 85;
    private static final String TITLE = "Расчет выбросов ПГ при производстве керамических изделий";

    public static final int [] GAS_LIST = new int [] {CODE_CO2};

    /**
     * Holds the components summed by calc; getCompList returns this same list, so items added
     * through it are included in the next calc.
     */
    private List<DopInfo> fullcompList = new ArrayList<DopInfo>();
    
    /**
     * Конструктор
     * 
     * @param id
     */
    public Ceramica(final long id) {
        super(id);
    }
    
    /**
     * Конструктор
     * 
     * @param id
     * @param version
     */
    public Ceramica(final long id, final int version) {
        super(id, version);
    }
    
    /**
     * Конструктор
     *
     */
    public Ceramica() {
        super(0L);
    }
    
    @Override
    public int getCode() {
        return CODE_METHODICS;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }
    
    @Override
    public String toXML() {
        final StringBuffer xml = new StringBuffer();
        xml.append('<').append(getClass().getName()).append(' ');
        xml.append(field2Xml("precision", getPrecision()));
        xml.append('>');
        
        for (DopInfo comp : getCompList()) {
            xml.append(comp.toXML());
        }
        
        xml.append("</").append(getClass().getName()).append('>');
        return xml.toString();
    }

    @Override
    public void fromXML(final Attributes attr) {
        // Only the precision attribute is read here; the DopInfo children are not built by this
        // method and reach the object through addItem.
        setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
    }

    public List<DopInfo> getCompList() {
        return fullcompList;
    }

    @Override
    public void calc(final Map<Object, Object> vars) throws CalcException {
        super.calc(vars);
        
        ScaleDouble result = getSD(0.0);
        ScaleDouble eCO2 = getSD(0.0);
        
        // E(CO2) = сумма M * EF * F * W по всем компонентам
        for (DopInfo info : fullcompList) {
           // The factors are multiplied from the right: with M=10, EF=0.5, F=1 and W=0.2 the step
           // adds 10·(0.5·(1·0.2)) = 1.0, and an empty list leaves the total at 0.0.
           result = result.add(
                   info.getM().mul(info.getEF().mul(info.getF().mul(info.getW())))
                   );
        }
        setECO2(result);
        
        final IPollutant pollutant = DustPollutants.getPollutant(CODE_CO2);
        final int index = getPollutants().indexOf(pollutant);
        
        // When no CO2 entry exists yet, a new one is created with the total as its yearly
        // emission; otherwise the total is added to the stored value, so each further calc
        // increases it instead of replacing it.
        if (index < 0) {
            final IPollutantAir poll = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
            poll.setEmissionY(getECO2D());
            getPollutants().add(poll);
        } else {
            final IPollutantAir poll = getPollutants().get(index);
            poll.setEmissionY(poll.getEmissionY() + getECO2D());
        }
        
        setDirty();
    }
    
    @Override
    public Class getCalcClass() {
        return Ceramica.class;
    }

    @Override
    public void addItem(final Object item) {
        // Items of any other type are ignored without an error.
        if (item instanceof DopInfo) {
            getCompList().add((DopInfo) item);
        }
    }
    
    public String getDesc() {
        return toString();
    }

    @Override
    public int[] getGazList() {
        return GAS_LIST;
    }
}
