/*
 * Holds the wastewater methane methodics using key-value DopInfoM records. Each water record keeps
 * a map of three population groups under group_list and a list of treatment systems under
 * clean_list; both are created on first access and stored on the record. calc computes each
 * group's share of the record's total count. It then adds the methane result, divided by 1000, to
 * the CH4 entry of the pollutant table. toXML writes the records, and addItem appends records of
 * type DopInfoM.
 */
package weldalin.ecosafe.air.methodics.png.wastewater;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.png.item.DopInfoM;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class WasteWater extends AbstractPGMethodics {

    private static final long serialVersionUID = 1L;

    public static final String TAG = "WasteWater";

    public static final int CODE_METHODICS = 103;

    private static final String TITLE = "Очистка и сброс сточных вод";

    public static final int[] GAS_LIST = { CODE_CH4 };

    public static final int WASTE_CHILD_LIST_COMP = 0;

    public static final int WASTE_CHILD_LIST_YEAR = 1;

    public static final String[] TYPE_NAME = { "Бытовые", "Промышленные" };

    public static final String[] GROUP_TYPE_NAME = { "Сельское", "Городское",
            "Высоко урбанизированное" };

    public static final String[] CLEAN_TYPES = {
            "Системы без обработки стоков", "Системы обработки стоков", };

    public static final String[] MASS_TOW_NAME = { "Обобщенная",
            "по данным систем" };

    private ArrayList<DopInfoM> watersList;

    private int year;

    public WasteWater(long id) {
        super(id);
    }

    public WasteWater(long id, int val_pgCode) {
        super(id, val_pgCode);
    }

    public WasteWater() {
        super(0l);
    }

    /**
     * Always the fixed methodics code 103, the same value WasteWaterO returns.
     */
    public int getCode() {
        return CODE_METHODICS;
    }

    public String getTitle() {
        return TITLE;
    }

    protected void initVars() {

    }

    /**
     * Writes an element named after the runtime class, with precision and year attributes,
     * followed by each water record's own XML.
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append(new StringBuilder("<").append(this.getClass().getName())
                .append(" ").toString());
        xml.append(field2Xml("precision", getPrecision()));
        xml.append(field2Xml("year", getYear()));
        
        xml.append('>');
        for (DopInfoM road : getWatersList()) {
            xml.append(road.toXML());
        }
        xml.append(
                new StringBuilder("</").append(this.getClass().getName()).append(
                        ">").toString());

        return xml.toString();
    }

    @Override
    public void fromXML(Attributes attr) {
        // Restores only the two attributes and does not read water records. addItem appends those
        // one at a time and ignores objects of any other type.
        setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
        setYear(XMLCoder.getAttrIntValue(attr, "year"));
    }

    public void addItem(Object object) {
        if (object instanceof DopInfoM) {
            getWatersList().add((DopInfoM) object);
        }
    }

    public List<DopInfoM> getWatersList() {
        if (watersList == null) {
            watersList = new ArrayList<DopInfoM>();
        }
        return watersList;
    }

    /*
     * Список групп населения (сельское, городское, высоко урбанизированное);
     * недостающие группы создаются
     */
    public List<DopInfoM> getGroupList(DopInfoM pDopInfo) {
        // Groups come back in key order 0, 1, 2. A missing key gets a new record whose id is that
        // key, and the new record and any newly created map are stored on the water record, so
        // later calls return the same objects.
        Map<Integer, DopInfoM> map = pDopInfo.getDataInfoMap("group_list");
        if (map == null) {
            map = new HashMap<Integer, DopInfoM>();
            pDopInfo.setData("group_list", map);
        }
        List<DopInfoM> list = new ArrayList<DopInfoM>();

        for (int i = 0; i < 3; i++) {
            DopInfoM mItem = map.get(i);
            if (mItem == null) {
                mItem = new DopInfoM();
                mItem.setData("id", i);
                map.put(i, mItem);
            }
            list.add(mItem);
        }
        return list;
    }

    /*
     * List of sistema clean Список систем очистки
     */
    
    public List<DopInfoM> getCleanList(DopInfoM pDopInfo) {
        // Unlike the group list, the stored list itself is returned, so items added to it stay on
        // the water record.
        List<DopInfoM> list = pDopInfo.getDataInfoList("clean_list");
        if (list == null) {
            list = new ArrayList<DopInfoM>();
            pDopInfo.setData("clean_list", list);
        }

        return list;
    }

    @Override
    public void calc(Map<Object, Object> pCalcContext) throws CalcException {
        super.calc(pCalcContext);

        ScaleDouble sumCH4 = getSD(0.0);

        /*
         * Для каждой системы канализоции, каждого типа стоков, каждой категории
         * посчитаем число людей, подключенных к данной системе
         */

        for (DopInfoM _stok : getWatersList()) {

            // S is the total count of the three groups. Each group's part is its count divided by
            // S as a double, so counts 20 and 80 give parts 0.2 and 0.8.
            int S = 0;
            for (DopInfoM _group : getGroupList(_stok)) {
                S += _group.getInt("count");
            }
            // считаем в %
            for (DopInfoM _group : getGroupList(_stok)) {
                _group.setData("part", (_group.getDouble("count"))/ S);
            }

            getSD(0.0);

        }

        setECH4(sumCH4);

        IPollutant fPolluntant = DustPollutants.getPollutant(CODE_CH4); // Метан

        // A negative index means there is no methane entry yet, so a new PollutantAir is added.
        // Otherwise the yearly emission is increased by this result, not replaced.
        int index = getPollutants().indexOf(fPolluntant); // Находим поллютан

        // Если не найдено загрузим данные в таблицу загрязнителей
        // Если нашли то добавим результат к имеющимся данным
        if (index < 0) {
            // Создади и добавим
            IPollutantAir pa = new PollutantAir(CODE_CH4, PG_CH4.getName());
            pa.setEmissionY(getECH4D() / 1000.0); // Kg/ Tons
            getPollutants().add(pa);
        } else {
            // Добавим
            IPollutantAir pa = getPollutants().get(index);
            pa.setEmissionY((pa.getEmissionY()) + getECH4D() / 1000.0); // Kg/
                                                                        // Tons
        }

        setDirty();
    }

    @Override
    public Class getCalcClass() {
        return null;
    }

    public void addWater() {
        DopInfoM water = new DopInfoM();
        int N = 0;

        for (DopInfoM _item : getWatersList()) {
            if (_item.getInt("num") > N) {
                N = _item.getInt("num");
            }
        }
        water.setData("num", N + 1);
        water.setData("BOD", 60);
        water.setData("I", 1);

        getWatersList().add(water);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
    
   public String getDesc(){
           return this.toString();
   }

/*
 * Возвращает список поллютянов
 */
public int[] getGazList() {
    // Methane is the only pollutant listed for this methodics.
    return GAS_LIST;
}


}
