/*
 * Computes annual CO2 emissions from cement production and stores them as this methodology's CO2
 * pollutant. Input components are kept in three lists: a mix list, a fuel list and a clinker list.
 * These are merged into one flat list tagged with num 0, 1 or 2, which is what toXML writes and
 * addItem extends, and each of the three lists is rebuilt from it by num on first access. calc
 * picks the raw material formula by prType, adds fuel emissions, and accumulates the result into
 * the pollutant list.
 */
package weldalin.ecosafe.air.methodics.png.cement;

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

public class Cement extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = Cement.class.getSimpleName();

	public static final int CODE_METHODICS = 82;

	private static final String TITLE = "Расчет выбросов ПГ от производства цемента";

	public static final int[] GAS_LIST = new int[]{CODE_CO2};

	/**
	 * Selects the formula in calc: 1 uses the mix list, 2 the clinker list, and any other value
	 * counts fuel only.
	 */
	private int prType = 1;//Тип расчета - 1 или 2

	private List<DopInfo> fullList = new ArrayList<DopInfo>();//Общий список всех компонентов

	private List<DopInfo> list1;  //Список смеси;
	private List<DopInfo> list2;  //список топлива;
	private List<DopInfo> list3;  //список клинкера
	/**
	 * m and f are created as zero by their getters when unset, so calc never reads null.
	 */
	private ScaleDouble m;
	private ScaleDouble f;



	public Cement(final long id){
        super(id);
	}

	public Cement(final long id, final int version){
        super(id, version);
	}

	public Cement(){
        super(0L);
	}

    public int getCode(){
        return CODE_METHODICS;
    }

    public String getTitle() {
		return TITLE;
	}

	public ScaleDouble getM() {
        if (m == null) m = getSD(0.0);
        return m;
    }

    public double getMD() {
        return getM().doubleValue();
    }

    public void setM(final ScaleDouble m) {
        this.m = m;
    }

    public void setM(final double m) {
        this.m = getSD(m);
    }

    public ScaleDouble getF() {
        if (f == null) f = getSD(0.0);
        return f;
    }

    public double getFD() {
        return getF().doubleValue();
    }

    public void setF(final ScaleDouble f) {
        this.f = f;
    }

    public void setF(final double f) {
        this.f = getSD(f);
    }

    public String toXML(){
        final StringBuffer res = new StringBuffer();
        res.append("<" + this.getClass().getName() + " ");
        res.append(field2Xml("prtype", getPrType()));
        res.append(field2Xml("m", getM()));
        res.append(field2Xml("f", getF()));
        res.append(field2Xml("precision", getPrecision()));
        res.append('>');

        final List<DopInfo> fullList = getFullList();
        for (DopInfo comp : fullList)
            res.append(comp.toXML());

        res.append("</" + this.getClass().getName() + ">");
        return res.toString();
    }

    @Override
    public void fromXML(final Attributes attr){
        // This method restores only the four attributes.
        setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));

        setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
        setF(XMLCoder.getAttrDoubleValue(attr, "f"));
        setM(XMLCoder.getAttrDoubleValue(attr, "m"));
    }

	public List<DopInfo> getFullList(){
        // The flat list is rebuilt from the three lists only while the object is dirty, retagging
        // each item's num with its list index; otherwise the cached list is returned unchanged.
        if (isDirty()){
            fullList.clear();

            if (list1 != null)
            for (DopInfo item : list1) {
                item.setNum(0);//установим номер в 0
                fullList.add(item);
            }

            if (list2 != null)
            for (DopInfo item : list2) {
                item.setNum(1);//установим номер в 1
                fullList.add(item);
            }

            if (list3 != null)
            for (DopInfo item : list3) {
                item.setNum(2);//установим номер в 2
                fullList.add(item);
            }
        }
        return fullList;
    }

	public List<DopInfo> getList1(){
        if (list1 == null) {
        	list1 = new ArrayList<DopInfo>();
            // A null list is filled once from the flat list by num, so later changes to the flat
            // list do not reach it.
            for (DopInfo item : fullList){
                if (item.getNum() == 0) list1.add(item);
            }
        }
        return list1;
    }

	public List<DopInfo> getList2(){
        if (list2 == null) {
        	list2 = new ArrayList<DopInfo>();
            for (DopInfo item : fullList){
                if (item.getNum() == 1) list2.add(item);
            }
        }
        return list2;
    }

	public List<DopInfo> getList3(){
        if (list3 == null) {
        	list3 = new ArrayList<DopInfo>();
            for (DopInfo item : fullList){
                if (item.getNum() == 2) list3.add(item);
            }
            //по умолчанию - оксиды кальция и магния
            if (list3.size() == 0) {
                DopInfo item = new DopInfo();
                item.setNum(2);
                item.setName("Оксид кальция CaO");
                item.setEF(0.785);
                list3.add(item);
                item = new DopInfo();
                item.setNum(2);
                item.setName("Оксид магния MgO");
                item.setEF(1.092);
                list3.add(item);
            }
        }
        return list3;
    }

    /**
     * Расчет эмиссии
     * */
    @Override
    public void calc(Map<Object, Object> vars) throws CalcException {
    	super.calc(vars);

    	ScaleDouble f1 = getSD(0.0);
    	ScaleDouble f2 = getSD(0.0);
    	ScaleDouble f3 = getSD(0.0);

		switch (prType) {//в зависимости от типа расчета
			case 1: {
		    	for (DopInfo item : getList1()) {
		    		// Type 1 sums M·EF·F over mix items into f1 and W·EF into f2; the next step
		    		// scales f2 by m·(1 − f) and subtracts it from f1.
		    		f1 = f1.add(item.getM().mul(item.getEF().mul(item.getF())));
		    		f2 = f2.add(item.getW().mul(item.getEF()));
				}
		    	f2 = f2.mul(getM().mul(getSD(1.0).sub(getF())));
		    	f1 = f1.sub(f2);
		    	break;
			}
			case 2: {
		    	for (DopInfo item : getList3()) {
		    		// Type 2 example: a CaO item with EF 0.785, M 10, W 2, and f 0.5, m 3 gives
		    		// 0.785·10·0.5 = 3.925 plus 0.785·2·3 = 4.71, so f1 = 8.635.
		    		f1 = f1.add(item.getEF().mul(item.getM().mul(getF())));
		    		f2 = f2.add(item.getEF().mul(item.getW().mul(getM())));
				}
		    	f1 = f1.add(f2);
		    	break;
			}
			default:
				break;
		}
    	//выбросы от топлива
    	for (DopInfo item : getList2()) {
    		// Each fuel item adds M·W·3.664; for example M 2 and W 0.5 give 3.664.
    		f3 = f3.add(item.getM().mul( item.getW().mul(3.664) ));
		}
    	setECO2(f1.add(f3));

		//Добавляем сумму
		IPollutant ipol = DustPollutants.getPollutant(CODE_CO2);

		int idx = getPollutants().indexOf(ipol);
		// When no CO2 entry exists, a new one is created with this emission; otherwise the
		// emission is added to the existing annual value rather than replacing it.
		if (idx < 0){
            final IPollutantAir pol = new PollutantAir(CODE_CO2,  PG_ZV.PG_CO2.getName());
            pol.setEmissionY(getECO2D());
            getPollutants().add(pol);
		}
		else{
            final IPollutantAir pol = getPollutants().get(idx);
            pol.setEmissionY(pol.getEmissionY() + getECO2D());
		}
		setDirty();
	}//calc

    public int getPrType() {
		return prType;
	}


	public void setPrType(int prType) {
		this.prType = prType;
	}

    @Override
    public Class getCalcClass()  {
        return null;
    }

    public void addItem(Object item){
        // Arguments that are not DopInfo are ignored; the item goes into the flat list, not into
        // list1, list2 or list3.
        if (item instanceof DopInfo)
            getFullList().add((DopInfo)item);
    }

    public String getDesc() {
        return toString();
    }

	public int[] getGazList() {
		return GAS_LIST;
	}
}
