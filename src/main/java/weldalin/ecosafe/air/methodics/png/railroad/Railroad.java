/*
 * Holds a railroad greenhouse-gas calculation as a flat list of DopInfo records and sums CO2
 * emission from them. The top-level records (index 0) are cached in compList, and records with a
 * nonzero index are grouped in partMap by that index. getCompList and getPartMap build these
 * caches from the flat list the first time they are asked. getFullList rebuilds the flat list from
 * the caches while the object is dirty. calc uses prType to decide whether top-level getM values
 * are first recomputed from their parts, stores the total via setECO2 and adds it to the CO2
 * pollutant.
 */
package weldalin.ecosafe.air.methodics.png.railroad;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Railroad extends AbstractPGMethodics {
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "Railroad";
	public static final int CODE_METHODICS = 94;
	private static final String TITLE = "Расчет выбросов ПГ от железнодорожного транспорта";

	
	

    /**
     * Only CO2 is reported; the same array is returned by getGazList, RailroadDAO.getZvCodes and
     * RailroadTask.getGasList.
     */
    public static final int[] GAS_LIST = { CODE_CO2 };

    

    /** тип учета - по массе (0) или по объему (1) */
    private int prType = 0;
         
    /** все составы топлива */
    private List<DopInfo> fullcompList = new ArrayList<DopInfo>();

    /** список составов топлива, не входящих в фракции */
    private List<DopInfo>	compList;

    /** список по частям */
    private HashMap<Integer, List<DopInfo>> partMap;    
    
    

    public Railroad(long id) {
        super(id);
    }

    public Railroad(long id, int version) {
        super(id, version);
    }
    
    public Railroad() {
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

    /**
     * Формирование XML
     * 
     * @return XML строка
     */

    @Override
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append("<" + getClass().getName() + " ");
        // The mode and precision are written as attributes before the closing '>', which is where
        // fromXML reads them; the records follow as child elements.
        xml.append(field2Xml("prtype", getPrType()));
        xml.append(field2Xml("precision", getPrecision()));
        xml.append('>');
        for (DopInfo comp : getFullList()) {
            xml.append(comp.toXML());
        }
        xml.append("</" + getClass().getName() + ">");
        return xml.toString();
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public void fromXML(Attributes attr) {
        setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
        setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
    }
    
    /**
	 * {@inheritDoc}
	 */
    public int getPrType() {
        return prType;
    }

    /**
	 * {@inheritDoc}
	 */
    public void setPrType(int prType) {
        // With no records there is nothing to convert. Mode 0 copies getW into getM, and the other
        // mode copies getM into getW. Only top-level records from getCompList are touched; part
        // records keep their values.
        if (fullcompList.size() != 0) {
            if (prType == 0) {
                for(DopInfo info : getCompList()){
                    info.setM(info.getW());
                }
            } else {
             // по объему
                for(DopInfo info : getCompList()){
                    info.setW(info.getM());
                }
            }
        }
        this.prType = prType;
    }
    
    /**
	 * {@inheritDoc}
	 */
    @SuppressWarnings("unchecked")
    public List<DopInfo> getFullList() {
        // getPartMap runs before clear, so the map is built from the old flat list. The list is
        // then refilled with top-level records (index reset to 0) followed by each group, and each
        // item's index is set to its group key.
        if (isDirty()) {
            getPartMap();
            fullcompList.clear();
            if (compList != null) {
                for (DopInfo item : compList) {
                    item.setIndex(0);
                    fullcompList.add(item);
                }
            }
            for (int index : getPartMap().keySet()) {
                for (DopInfo item : getPartMap().get(index)) {
                    item.setIndex(index);
                    fullcompList.add(item);
                }
            }
        }
        return fullcompList;
    }
    
    /**
	 * {@inheritDoc}
	 */
    public List<DopInfo> getCompList() {
        // Built once from the flat list, keeping records whose index is 0; after that the cached
        // list is returned as is.
        if (compList == null) {
            compList = new ArrayList<DopInfo>();
            for (DopInfo item : fullcompList) {
                if (item.getIndex() == 0) {
                    compList.add(item);
                }
            }
        }
        return compList;
    }

    private Map<Integer, List<DopInfo>> getPartMap() {
        if (partMap == null) {
            partMap = new HashMap<Integer, List<DopInfo>>();
            for (DopInfo item : fullcompList) {
                // Records with a nonzero index are grouped under it, and getPartList(int) creates
                // each group on first use.
                if (item.getIndex() != 0) {
                    getPartList(item.getIndex()).add(item);
                }
            }
        }
        return partMap;
    }
   
    /**
	 * {@inheritDoc}
	 */
    public int getMaxPartIndex() {
        // Returns one more than the largest getNum among top-level records. For example, nums 0, 2
        // and 5 give 6; with no records the result is 1.
        int index = 0;
        for (DopInfo info : getCompList()) {
            if (info.getNum() > index) {
                index = info.getNum();
            }
        }
        return ++index;
    }

    /**
	 * {@inheritDoc}
	 */
    public List<DopInfo> getPartList(DopInfo fuel) {
        // A record numbered 0 is given the next free number. The returned list is the map entry
        // for that number, which is null until getPartList(int) creates it.
        if (fuel.getNum() == 0) {
            fuel.setNum(getMaxPartIndex());
        }
        return getPartMap().get(fuel.getNum());
    }
    
    /**
	 * {@inheritDoc}
	 */
    public List<DopInfo> getPartList(int index) {
        if (getPartMap().get(index) == null) {
            List<DopInfo> partList = new ArrayList<DopInfo>();
            getPartMap().put(index, partList);
        }
        return getPartMap().get(index);
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public void calc(Map<Object, Object> qualifierMap) throws CalcException {
        super.calc(qualifierMap);
        boolean change = false;
        ScaleDouble d1 = getSD(0.0);
        if (getCompList() != null) {
            for (DopInfo fuel : getCompList()) {
              	// In mode 1, a record with a group number gets getM replaced by the sum of getV
              	// times getRho over its parts.
              	if (getPrType() == 1) {
                    ScaleDouble d2 = getSD(0.0);
                    if (fuel.getNum() != 0) {
                        for (DopInfo part : getPartList(fuel.getNum())) {
                            d2 = d2.add(part.getV().mul(part.getRho()));
                        }
                        fuel.setM(d2);
                    }
                }
                d1 = d1.add(fuel.getM().mul(fuel.getEF()));
            }
            // change notes whether the total differs from the previous ECO2, so setDirty runs only
            // when the result moved.
            change = !getECO2().equals(d1);
            setECO2(d1);
        }
        {
            IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
            // A missing CO2 entry is created with getECO2D; otherwise getECO2D is added to its
            // yearly emission, so 2.0 plus 3.5 gives 5.5.
            int index = getPollutants().indexOf(poll);
            if (index < 0) {
                IPollutantAir pollutant = new PollutantAir(CODE_CO2,
                        PG_CO2.getName()); 
                pollutant.setEmissionY(getECO2D());
                getPollutants().add(pollutant);
            } else {
                IPollutantAir pollutant = getPollutants()
                        .get(index);
                pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
            }
            if (change)
            	setDirty();
        }
    }
    
    /**
	 * {@inheritDoc}
	 */
    @Override
    public Class getCalcClass() {
        return null;
    }

  
    /**
	 * {@inheritDoc}
	 */
    public void addItem(Object item) {
        if (item instanceof DopInfo) {
            getFullList().add((DopInfo) item);
        }
    }

    @Override
    public String getDesc() {
        return toString();
    }



	public int[] getGazList() {
		return GAS_LIST;
	}
}
