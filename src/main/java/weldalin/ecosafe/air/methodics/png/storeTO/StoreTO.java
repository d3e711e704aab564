/*
 * Computes methane (CH4) from solid-waste landfills over a tree of DopInfo records: landfill (ORO)
 * entries, their waste entries, each waste's yearly records and each year's components. addORO,
 * addNewYearRecord, checkLastYearRec and getWasteChildList shape the tree. calc walks it, writes
 * per-year, per-waste and per-landfill results back into the records, stores the total through
 * setECH4 and adds it to the CH4 pollutant entry. toXML writes precision, year and all landfills,
 * while fromXML reads back only the two attributes.
 */
package weldalin.ecosafe.air.methodics.png.storeTO;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Захоронение твердых отходов
 */
public class StoreTO extends AbstractPGMethodics {
	/**
	 * version
	 */
	private static final long serialVersionUID = 1L;
	public static final String TAG = "StoreTO";
	public static final int CODE_METHODICS = 101;

	private static final String TITLE = "Захоронение твердых отходов";

	public static final int GAS_LIST[] = { CODE_CH4 };

	// child для отходов
    public static final int WASTE_CHILD_LIST_COMP= 0;
    public static final int WASTE_CHILD_LIST_YEAR= 1;

    /**
     * Landfill type names; index i here matches index i in MCF_KOEF and OX_KOEF.
     */
    public static final String[] TYPE_NAME ={
        "Управляемый-анаэробный",
        "Управляемый-анаэробный, укрытый CH4 окисляющим материалом",
        "Управляемый-полуанаэробный",
        "Управляемый-полуанаэробный, укрытый CH4 окисляющим материалом",
        "Неуправляемый-глубокий (>5м отходов) и (или) с высоким уровнем грунтовых вод",
        "Неуправляемый - негоубокий( < 5м отходов)",
        "ОРО вне категорий"};    
    public static final String[] WASTE_TYPE_NAME = {
        "Однокомпонентный", "Многокомпонентный"};

    /** MCF коэфициент */
    public static final Double[] MCF_KOEF = new Double[] {
        1.0, 
        1.0, 
        0.5, 
        0.5, 
        0.8, 
        0.4, 
        0.6, 
        };
    /**
     * Oxidation factor per type; calc multiplies landfill methane by (1 - factor), so 0.1 keeps
     * 90%.
     */
    public static final Double[] OX_KOEF = new Double[] {
        0.0, 
        0.1, 
        0.0, 
        0.1, 
        0.0, 
        0.0, 
        0.0, 
        };
    
    public static final String[] KAT_NAME = {"1", "2"};
    
    public static final String[] MASSCH4_NAME = {
        "по данным о накоплении отхода на ОРО",
        "по массе внесенного отхода за каждый год"};

    private ArrayList<DopInfo> oroList;
	/**
	 * Reporting year, stored in XML and used by addNewYearRecord as the year its search starts
	 * from.
	 */
	private int year;
	
	public StoreTO(long id) {
		super(id);
	}
	/**
	 * Конструктор
	 */
	public StoreTO(long id, int version) {
		super(id, version);
	}

	/**
	 * Конструктор
	 */
	public StoreTO() {
		super(0L);
	}

	/**
	 * Возвращает код методики
	 */
	public int getCode() {
		return CODE_METHODICS;
	}

	/**
	 * Возвращает полное название методики
	 */
	public String getTitle() {
		return TITLE;
	}

	protected void initVars() {
	}

	/**
	 * The root element is named by the fully qualified class name, not TAG.
	 */
	public String toXML() {
       	StringBuffer sb = new StringBuffer();
       	sb.append("<").append(this.getClass().getName()).append(" ");
   		sb.append(field2Xml("precision", getPrecision()));
   		sb.append(field2Xml("year", getYear()));
        sb.append('>');
    	for (DopInfo entity : getOROList()){
    		sb.append(entity.toXML());
    	}
       sb.append("</").append(this.getClass().getName()).append(">");
		return sb.toString();
	}

	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setYear(XMLCoder.getAttrIntValue(attr, "year"));       
	}


	/**
	 * @return the oroList
	 */
	public List<DopInfo> getOROList() {
		if(oroList == null){
			oroList = new ArrayList<DopInfo>();
		}
		return oroList;
	}


	/**
     * Получить child of child waste
     * */
    public List<DopInfo> getWasteChildList(DopInfo entityC, int ind) {
        // Returns the children of the child whose index equals ind, first appending a new child
        // with that index if none exists, so repeated calls share one list.
        for (DopInfo childR : entityC.getChilds()) {
            if (childR.getIndex() == ind) {
                return childR.getChilds();
            }
        }
        DopInfo newChild = new DopInfo();
        newChild.setIndex(ind);
        entityC.getChilds().add(newChild);
        return newChild.getChilds();
    }
    
	/**
	 * Anything that is not a DopInfo is ignored.
	 */
	public void addItem(Object item) {
		if(item instanceof DopInfo){
			getOROList().add((DopInfo) item);
		}
	}

		/**
	 * Расчет
	 */
	public void calc(Map<Object, Object> tableVars) throws CalcException {
		super.calc(tableVars);
		ScaleDouble sumCH4 = getSD(0d);
		for (DopInfo oro : getOROList()) {
			ScaleDouble sumOro = getSD(0d);
			for (DopInfo waste : oro.getChilds()){ 
				ScaleDouble mass = getSD(0d); //масса в хранилище
				ScaleDouble mReak = getSD(0d);//масса реагента
				List <DopInfo> years = new ArrayList<DopInfo>();
				// With no yearly records minYear stays above maxYear, so years stays empty and
				// this waste adds zero.
				int minYear = 9999;
				int maxYear = 0;
				//определим диапазон лет
				for(DopInfo r : waste.getChilds()){
					if(r.getNum() > maxYear){
						maxYear = r.getNum();
					}
					if(r.getNum() < minYear){
						minYear = r.getNum();
					}
				}
				// Builds ascending year order, taking the first record per year number and
				// skipping gaps; e.g. records 2021, 2019, 2021 give [2019, first 2021].
				while(minYear <= maxYear){
					for(DopInfo r : waste.getChilds()){
						if(minYear == r.getNum()){
							years.add(r);
							break;
						}
					}
					minYear++;
				}
				
				for(DopInfo year : years){
					//по каждому году рассчитаем выброс
					ScaleDouble doc = getSD(0d);
					double sumW = 0; 
					// With a nonzero Ind1, DOC sums each component's W times V and F sums their
					// WD; otherwise DOC is the waste's V and F is 1.
					if(waste.getInd1() != 0){
						for(DopInfo comp : year.getChilds()){
							sumW += comp.getWD();
							doc = doc.add(comp.getW().mul(comp.getV()));
						}
					} else {
						doc = waste.getV();
						sumW = 1;
					}
					year.setW(doc);
					year.setF(sumW);
					//зная DOC и K можем рассчитать объем образующего метана за код
					ScaleDouble yearM = year.getM().mul(year.getW()).mul(year.getK()).mul(oro.getM());
					// P 0 decays one pool: KD 0.1 gives e ≈ 0.905; deposits 10 then 10 react 0,
					// then 10 × (1 − 0.905) ≈ 0.95 taken from the pool before the last deposit,
					// while the pool grows to ≈ 19.05.
					if(oro.getP() == 0){
						//коэффициент распада за один год
						ScaleDouble e = getSD(Math.pow(Math.E, -waste.getKD()));
						if(year.getNum() == maxYear){
							mReak = mass.mul( getSD(1d).sub(e));
						} else {
							mReak = getSD(0d);
						}					
						//дополняем в общей массе текущую 
						year.setT1(yearM);
						mass = yearM.add(mass.mul(e));
						
						// сохраняем значения по массам которые прореагировали и которые остались 
						year.setV(yearM);
						year.setT1(mass); //сохраняем остаток в хранилише
						year.setT2(mReak);
					} else {
						// Otherwise each deposit decays by its age before maxYear: two years old
						// with KD 0.1 gives e ≈ 0.819 and e1 ≈ 0.905, so about 8.6% of yearM
						// reacted; the maxYear deposit reacts none.
						int yearInd = (maxYear - year.getNum());
						ScaleDouble e = getSD(Math.pow(Math.E, -waste.getKD()*yearInd));
						ScaleDouble e1 = getSD(Math.pow(Math.E, -waste.getKD()*(yearInd == 0 ? 0 : (yearInd-1))));
						mass = yearM.mul(e);
						 ScaleDouble mReak1 = yearM.mul(e1.sub(e));
						 
						// сохраняем значения по массам которые прореагировали и которые остались 
						year.setV(yearM);
						year.setT1(mass); //сохраняем остаток в хранилише
						year.setT2(mReak1);
						
						// суммируем кол-во метана прореагировавшего (1 - остаток) по всем годам
						// и отдельно рассчитываем остаток образовавшийся в текущей год
						mReak = mReak.add(mReak1);
					}
				}
				// Reacted mass times the waste's F is the waste's methane.
				ScaleDouble moCH4 = mReak.mul(waste.getF()).mul(1);
				waste.setE(moCH4);
				waste.setM(mReak);
				sumOro = sumOro.add(moCH4);
			}
			
			// (sum − oro W) × (1 − oro V); e.g. 5, 1 and 0.1 give 3.6.
			ScaleDouble mCH4 = sumOro.sub(oro.getW()).mul( getSD(1d).sub(oro.getV()));
			oro.setE(mCH4);
			sumCH4 = sumCH4.add(mCH4);
		}
		setECH4(sumCH4);

		// ECH4 × 1000 either creates the CH4 entry or is added to the yearly emission it already
		// holds.
		IPollutant poll = DustPollutants.getPollutant(CODE_CH4);
	    int index = getPollutants().indexOf(poll);
	    if (index < 0) {
	        IPollutantAir pollutant = new PollutantAir(CODE_CH4, PG_CH4.getName());
	        pollutant.setEmissionY(getECH4D() * 1000d);
	        getPollutants().add(pollutant);
	    } else {
	        IPollutantAir pollutant = getPollutants().get(index);
	        pollutant.setEmissionY(pollutant.getEmissionY() + (getECH4D() * 1000d));
	    }
		setDirty();
	}

	/**
	 * Возвращает класс панели для расчета
	 */
	public Class getCalcClass() {
		return null;
	}

	/**  
	 * Добавить новый ОРО со следующим номером
	 * */
	public void addORO() { 
		// The number is one above the highest existing one (1 when the list is empty); the factors
		// are the first type's.
		DopInfo oro = new DopInfo();
		int num =0;
		for (DopInfo item : getOROList()){
			if(item.getNum() > num) { num = item.getNum();}
		}
		oro.setNum(num+1);
		oro.setM(MCF_KOEF[0]);
		oro.setV(OX_KOEF[0]);
		getOROList().add(oro);
	}

	/** 
	 * child for год в ORO 
	 * */
	public List<DopInfo> getYearChild(DopInfo oro) {
		List<DopInfo> list = new ArrayList<DopInfo> ();
		// Children whose index equals the landfill's P; null for a null landfill.
		if(oro == null){ return null;}
		for(DopInfo item : oro.getChilds()){
			if(item.getIndex() ==  oro.getP()){ 
				list.add(item);
			}
		}
		return list;
	}

	/**  
	 * Проверить и установить при необходимости записи в последнем году расчета отходов
	 *  */
	public void checkLastYearRec(DopInfo oro, int inYear) {
		// Only for P 1: all index-1 children are removed, the last with P 0 and the last with P 1
		// are kept or created for inYear and inYear − 1, and both are re-appended, leaving exactly
		// two.
		if(oro.getP() == 1){ //значит расчет ведется по массе поданной
		    DopInfo cYear = null;
		    DopInfo c1Year = null;
			//проверим есть ли записи ориентированные на год
			for(Iterator<DopInfo> it = oro.getChilds().iterator(); it.hasNext();) {
				DopInfo item = it.next();
				if(item.getIndex() == 1){
					if(item.getP() == 0){ cYear = item; }
					if(item.getP() == 1){ c1Year = item; }
					it.remove();
				}
			}
			if(cYear == null){
			    cYear = new DopInfo();
			    cYear.setP(0);//текущий год для расчета отхода
			    cYear.setIndex(1);
			    cYear.setNum(inYear);
			}
			if(c1Year == null){
			    c1Year = new DopInfo();
			    c1Year.setP(1);//предыдущий год для расчета отхода
			    c1Year.setIndex(1);
			    c1Year.setNum(inYear-1);
			}
			oro.getChilds().add(cYear);
			oro.getChilds().add(c1Year);
		}
	}
	
	/**
	 * Steps back from getYear over consecutive index-0 children in list order; e.g. year 2020 with
	 * children 2020 then 2019 adds 2018 with K 0.5.
	 */
	public void addNewYearRecord(DopInfo parent) {
		int year=this.getYear();
		List<DopInfo> list = parent.getChilds();
		for(DopInfo item: list){
			if(item.getIndex() != 0){ continue; }
			if(item.getNum() != year){ break; }
			year--;
		}
		DopInfo nYear = new DopInfo();
		nYear.setNum(year);
		nYear.setIndex(0);
		nYear.setK(0.5);
		list.add(nYear);
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}
	/**
	 * @param year the year to set
	 */
	public void setYear(int year) {
		this.year = year;
	}

	/** 
	 * Номер очередной для нового году
	 * */
	public int getMaxNum(DopInfo parent) {
		// Highest child number plus one; 1 when no number is positive.
		int num = 0;
		for(DopInfo item: parent.getChilds()){
			if(item.getNum() > num){ num = item.getNum(); }
		}
		return num + 1;
	}

	public String getDesc() {
		return this.toString();
	}
	public int[] getGazList() {
		return GAS_LIST;
	}
}
