/*
 * Calculates wastewater methane emissions from a tree of DopInfo records. Within each water record
 * the children are told apart by index: index 0 marks the three population groups and index 1 the
 * treatment systems. Other helpers manage year records and child containers on the records they
 * are given. calc walks every water record, turns group head counts into shares, combines them
 * with per-system factors and adds the total to the CH4 pollutant entry. The group and system
 * lists are rebuilt by filtering the children on each call, so values written to their items
 * persist but adding to a returned list does not.
 */
package weldalin.ecosafe.air.methodics.png.wastewater;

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

public class WasteWaterO extends AbstractPGMethodics {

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

    public static final String[] CLEAN_TYPES = { "Системы без обработки стоков",
            "Системы обработки стоков", };

    public static final String[] MASS_TOW_NAME = { "Обобщенная", "по данным систем" };

    private ArrayList<DopInfo> watersList;

    private int year;

    public WasteWaterO(long id) {
        super(id);
    }

    public WasteWaterO(long id, int val_pgCode) {
        super(id, val_pgCode);
    }

    public WasteWaterO() {
        super(0l);
    }

    public int getCode() {
        return CODE_METHODICS;
    }

    public String getTitle() {
        return TITLE;
    }

    protected void initVars() {

    }

    /**
     * Emits an element named after the runtime class, carrying precision and year, with each water
     * record's XML nested inside.
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append(new StringBuilder("<").append(this.getClass().getName()).append(" ").toString());
        xml.append(field2Xml("precision", getPrecision()));
        xml.append(field2Xml("year", getYear()));
        xml.append('>');
        for (DopInfo road : getWatersList()) {
            xml.append(road.toXML());
        }
        xml.append(new StringBuilder("</").append(this.getClass().getName()).append(">").toString());

        return xml.toString();
    }

    @Override
    public void fromXML(Attributes attr) {
        // Reads only precision and year. Water records come through addItem, which drops anything
        // that is not a DopInfo.
        setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
        setYear(XMLCoder.getAttrIntValue(attr, "year"));
    }

    /*
     * Список дочерних данных заданного типа; если записи такого типа нет,
     * она создаётся
     */
    public List<DopInfo> getWasteChildList(DopInfo wInfo, int type) {
        // Returns the children of the first child whose index equals type. If none matches, a new
        // container with that index is appended to wInfo and its empty child list is returned, so
        // repeated calls with the same type reuse it.
        for (DopInfo info : wInfo.getChilds()) {
            if (info.getIndex() == type) {
                return info.getChilds();
            }
        }
        DopInfo info = new DopInfo();
        info.setIndex(type);
        wInfo.getChilds().add(info);
        return info.getChilds();
    }

    public void addItem(Object object) {
        if (object instanceof DopInfo) {
            getWatersList().add((DopInfo) object);
        }
    }

    public List<DopInfo> getWatersList() {
        if (watersList == null) {
            watersList = new ArrayList<DopInfo>();
        }
        return watersList;
    }

    /*
     * Список групп населения (дочерние записи с индексом 0);
     * недостающие группы создаются
     */

    public List<DopInfo> getGroupList(DopInfo pDopInfo) {
        // Index-0 children are placed by num. One whose num exceeds the current list size is
        // appended; any other is inserted at position num.
        List<DopInfo> list = new ArrayList<DopInfo>();

        for (DopInfo info : pDopInfo.getChilds()) {
            if (info.getIndex() == 0) {
                if (list.size() < info.getNum()) {
                    list.add(info);
                } else {
                    list.add(info.getNum(), info);
                }
            }
        }

        // With fewer than three groups, each missing position is filled with a new index-0 child
        // that is also added to the record. For children with nums 0 and 2 the list first becomes
        // [0, 2], then num 1 is inserted at position 1, giving [0, 1, 2]. Three or more groups are
        // returned as collected.
        if (list.size() < 3) {
            for (int i = 0; i < 3; i++) {
                if (list.size() <= i || list.get(i).getNum() != i) {
                    DopInfo mItem = new DopInfo();
                    mItem.setNum(i);
                    mItem.setIndex(0);
                    list.add(mItem.getNum(), mItem);
                    pDopInfo.getChilds().add(mItem);
                }
            }
        } else {
            return list;
        }
        return list;
    }

    /*
     * List of sistema clean Список систем очистки
     */

    public List<DopInfo> getCleanList(DopInfo pDopInfo) {
        // Only index-1 children count as treatment systems. The list is a fresh copy, so adding to
        // it does not change the record.
        List<DopInfo> list = new ArrayList<DopInfo>();
        for (DopInfo info : pDopInfo.getChilds()) {
            if (info.getIndex() == 1) {
                list.add(info);
            }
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

        for (DopInfo _stok : getWatersList()) {

            // S is the total head count held in P across the groups. The first getGroupList call
            // stores any missing groups as children, so later calls return the same objects that
            // receive the shares.
            int S = 0;
            for (DopInfo _group : getGroupList(_stok)) {
                S += _group.getP();
            }

            // считаем в %
            for (DopInfo _group : getGroupList(_stok)) {
                // Group share of the total (U_i). For values 20 and 80, S is 100 and the shares
                // are 0.2 and 0.8; with no people entered the shares are 0.
                _group.setM(S == 0 ? 0 : _group.getP() / ((double) S));

            }

            ScaleDouble eCH4 = getSD(0.0);

            for (DopInfo _info : getCleanList(_stok)) {

                // For each system, M is V times W and EF is K times F, and both are stored on the
                // system record.
                _info.setM(_info.getV().mul(_info.getW()));// M

                _info.setEF(_info.getK().mul(_info.getF()));

                ScaleDouble mCH4 = getSD(0.0);

                // mCH4 sums EF × T × share over the groups. Group num 0, 1 and 2 selects T1, T2
                // and T3, and any other num keeps T at zero. For example, EF 0.3, T1 0.5 and a
                // share of 0.2 add 0.03.
                for (DopInfo _group : getGroupList(_stok)) {
                    ScaleDouble T = getSD(0.0);
                    switch (_group.getNum()) {
                    case 0:
                        T = _info.getT1();
                        break;
                    case 1:
                        T = _info.getT2();
                        break;
                    case 2:
                        T = _info.getT3();
                        break;
                    }

                    mCH4 = mCH4.add(_info.getEF().mul(T).mul(_group.getM()));
                }
                // When the record's Ind2 is 1, the system's sum is scaled by (M − S) and then
                // reduced by R; a system keeps S in Rho and R in E, as F and K hold its MCF and B_o.
                if (_stok.getInd2() == 1) {
                    mCH4 = mCH4.mul(_info.getM().sub(_info.getRho())).sub(
                            _info.getE());
                }

                eCH4 = eCH4.add(mCH4);
            }

            // The record's P is overwritten with the head count only after the system loop, and
            // the Ind2 0 branch below reads it.
            _stok.setP(S);// Просто считаем число людей

            if (_stok.getInd2() == 0) {
                // For Ind2 0, the record's own M is people × BOD (held in V) × 0.365 × W, so 1000
                // people, V 60 and W 1 give 21900. The summed systems are then scaled by M minus F
                // and reduced by K.
                ScaleDouble tow = getSD(_stok.getP()) // колишество человек
                        .mul(_stok.getV()) // BOD
                        .mul(0.365)
                        .mul(_stok.getW());

                _stok.setM(tow);

                eCH4 = eCH4.mul(tow.sub(_stok.getF())).sub(_stok.getK());
            }
            // Each record keeps its own result in E, and the running sum becomes the methodics'
            // CH4 value.
            _stok.setE(eCH4);
            sumCH4 = sumCH4.add(eCH4);
        }

        setECH4(sumCH4);

        IPollutant fPolluntant = DustPollutants.getPollutant(CODE_CH4); // Метан

        // A negative index means there is no methane entry yet, so one is created. Otherwise this
        // result is added to the existing yearly emission rather than replacing it.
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
        // The new record's num is the largest existing num plus one, starting from 0, so an empty
        // list gives 1. V starts at 60 and W at 1.
        DopInfo water = new DopInfo();
        int N = 0;

        for (DopInfo _item : getWatersList()) {
            if (_item.getNum() > N) {
                N = _item.getNum();
            }
        }
        water.setNum(N + 1);// Номер
        water.setV(60.0);
        water.setW(1.0);

        getWatersList().add(water);
    }

    /*
     * Возвращает данные одного года (среди всех)
     */

    public List<DopInfo> getYearChild(DopInfo wasteChilds) {
        // Null input returns null. Otherwise the result holds the children whose index equals the
        // parent's P, in child order.
        List<DopInfo> list = new ArrayList<DopInfo>();
        if (wasteChilds == null)
            return null;
        for (DopInfo info : wasteChilds.getChilds()) {
            if (info.getIndex() == wasteChilds.getP()) {
                list.add(info);
            }
        }
        return list;
    }

    /*
     * Проверка последней записи на время чтобы не было Если нет года то
     * создадим с начными значениями
     */
    public void checkLastYearRec(DopInfo wasteChilds, int year) {
        // Runs only when the parent's P is 1. All index-1 children are removed, keeping the last
        // one seen with P 0 and the last with P 1. Missing ones are created with num year and year
        // − 1, and both are appended with the P 0 record first, so exactly two index-1 children
        // remain.
        if (wasteChilds.getP() == 1) {
            DopInfo Y1 = null;
            DopInfo Y2 = null;
            // обходим копию, так как записи удаляются из списка
            for (DopInfo info : new ArrayList<DopInfo>(wasteChilds.getChilds())) {
                if (info.getIndex() == 1) {
                    if (info.getP() == 0) {
                        Y1 = info;
                    }
                    if (info.getP() == 1) {
                        Y2 = info;
                    }
                    wasteChilds.getChilds().remove(info);
                }
            }
            if (Y1 == null) {
                Y1 = new DopInfo();
                Y1.setP(0);// Текущий год
                Y1.setIndex(1);
                Y1.setNum(year);
            }
            if (Y2 == null) {
                Y2 = new DopInfo();
                Y2.setP(1);// Прошлый
                Y2.setIndex(1);
                Y2.setNum(year - 1);
            }
            wasteChilds.getChilds().add(Y1);
            wasteChilds.getChilds().add(Y2);
        }
    }

    /*
     * Добавляем запись нового года: начиная с текущего года, берём
     * предыдущий, пока такие годы уже идут подряд в дочерних записях
     */
    public void addNewYearRecord(DopInfo waste) {
        // Only index-0 children are checked, in list order, and the scan stops at the first whose
        // num breaks the run. With year Y and children Y, Y − 1, Y − 3, the new record gets Y − 2;
        // if the first index-0 child is not Y, it gets Y. Its K starts at 0.5.
        List<DopInfo> list = waste.getChilds();
        int Y = getYear();
        for (DopInfo info : list) {
            if (info.getIndex() == 0) {
                if (info.getNum() == Y) {
                    Y--;
                } else {
                    break;
                }
            }
        }
        DopInfo newYear = new DopInfo();
        newYear.setNum(Y);
        newYear.setIndex(0);
        newYear.setK(0.5);
        list.add(newYear);

    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMaxNum(DopInfo wasteParentInfo) {
        // Starts at 0, so an empty or all-negative child list gives 1. Otherwise the result is the
        // largest num plus one.
        int n = 0;
        for (DopInfo info : wasteParentInfo.getChilds()) {
            if (info.getNum() > n) {
                n = info.getNum();
            }
        }
        return n + 1;
    }

    public String getDesc() {
        return this.toString();
    }

    /*
     * Возвращает список поллютянов
     */
    public int[] getGazList() {
        return GAS_LIST;
    }

}
