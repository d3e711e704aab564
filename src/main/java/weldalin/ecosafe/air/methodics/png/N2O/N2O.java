package weldalin.ecosafe.air.methodics.png.N2O;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Расчет выбросов N2O при производстве азотной кислоты, капролактама, глиоксаля и глиоксиловой
 * кислоты.<br>
 * prType 1 - по измерениям: E = Q*C*10^-9 (Q - м3 (кг), C - мг/м3 (мг/кг));<br>
 * prType 2 - по производству и коэффициенту выбросов: E = P*EF*10^-3 (P - т, EF - кг/т),
 * EF по таблице 11.1 для технологии производства или расчетный EF = Q'*C*10^-6/P'
 * (Q' - м3/час (кг/час), C - мг/м3 (мг/кг), P' - т/час).
 */
public class N2O extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "N2O";

	public static final int CODE_METHODICS = 87;

	private static final String TITLE = "Расчет выбросов N2O при производстве азотной кислоты, капролактама, глиоксаля и глиоксиловой кислоты";

	public static final int[] GAS_LIST = new int[] { CODE_N2O };

	/** Производимая химическая продукция (в родительном падеже, как в таблице 11.1) */
	public static final String[] prodName = { "азотной кислоты", "капролактама", "глиоксаля",
			"глиоксиловой кислоты" };

	/** Единицы измерения расхода отходящих газов строки (DopInfo.kei) */
	public enum SelectEI {
		M3("м3"), KG("кг");

		private final String name;

		SelectEI(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Метод определения коэффициента выбросов строки (DopInfo.p) */
	public enum SelectMode {
		TABLE("Табличное значение"), CALC("Расчетное");

		private final String name;

		SelectMode(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Технология производства и ее коэффициент выбросов N2O, кг/т (таблица 11.1) */
	public static class TechKoef {
		private final String name;
		private final double koef;

		public TechKoef(String name, double koef) {
			this.name = name;
			this.koef = koef;
		}

		public String getName() {
			return name;
		}

		/** Коэффициент выбросов, кг N2O/т продукции */
		public double getKoef() {
			return koef;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Продукция с технологиями производства по таблице 11.1 */
	public static class Prod {
		private final String name;
		private final Map<Integer, TechKoef> koef = new LinkedHashMap<Integer, TechKoef>();

		Prod(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** Технологии в порядке таблицы, ключ - номер строки таблицы 11.1 */
		public Map<Integer, TechKoef> getKoef() {
			return koef;
		}
	}

	/**
	 * Built once on first use and shared by all instances. It is not synchronized, and later
	 * changes to the classifier data are not seen.
	 */
	private static Prod[] prods;

	/**
	 * Продукция и технологии из таблицы 11.1 (Classifiers.getN2OData): значение KOUT - число с
	 * единицей "кг" или "т" N2O на тонну продукции, приводится к кг/т.
	 */
	private static Prod[] getProds() {
		if (prods == null) {
			Prod[] result = new Prod[prodName.length];
			for (int i = 0; i < prodName.length; i++)
				result[i] = new Prod(prodName[i]);
			Map<Integer, Map<String, Object>> data = Classifiers.getN2OData();
			// Expects the data keys to run 0..size-1; the row number becomes the technology key.
			for (int row = 0; row < data.size(); row++) {
				Map<String, Object> map = data.get(row);
				String name = (String) map.get("NAME");
				for (int i = 0; i < prodName.length; i++) {
					// A row joins a product only on an exact name match with "Производство " plus
					// the genitive name. Rows with any other name are dropped.
					if (name.equals("Производство " + prodName[i])) {
						result[i].getKoef().put(row, new TechKoef((String) map.get("DETAIL"), parseKoef((String) map.get("KOUT"))));
					}
				}
			}
			prods = result;
		}
		return prods;
	}

	/** "2,5 кг  N2O/тонну ..." - 2.5; "0,52 т  N2O/тонну ..." - 520 */
	static double parseKoef(String kout) {
		// The first token must parse as a number, else NumberFormatException. A second token
		// starting with "т" means tonnes and is multiplied by 1000; anything else is taken as kg.
		String[] parts = kout.trim().split("\\s+");
		double value = Double.parseDouble(parts[0].replace(',', '.'));
		if (parts.length > 1 && parts[1].startsWith("т"))
			value *= 1000;
		return value;
	}

	/**
	 * prType values other than 1 and 2 give E = 0 in calc.
	 */
	private int prType = 1; // 1 - по измерениям, 2 - по производству и коэффициентам
	private int prodIndex; // индекс в prodName
	private int prodTech; // индекс технологии в getProd().getKoef()
	private int checkEF; // 0 - табличный EF, 1 - расчетный
	private int qDim; // 0 - м3 (м3/час), 1 - кг (кг/час)
	private ScaleDouble q; // расход отходящих газов
	private ScaleDouble c; // средняя концентрация N2O
	private ScaleDouble p; // среднее производство продукции, т/час
	private ScaleDouble vol; // производство продукции за период, т

	private List<DopInfo> fullList = new ArrayList<DopInfo>();
	private List<DopInfo> list1; // данные измерений по видам продукции
	private List<DopInfo> list2; // данные о производстве по видам продукции

	public N2O(long id) {
		super(id);
	}

	public N2O(long id, int version) {
		super(id, version);
	}

	public N2O() {
		super(0L);
	}

	public int getCode() {
		return CODE_METHODICS;
	}

	public String getTitle() {
		return TITLE;
	}

	@Override
	public Class getCalcClass() {
		return null;
	}

	public String toXML() {
		// The root element is the full class name, not TAG.
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("prtype", Integer.valueOf(prType)));
		xml.append(field2Xml("prodindex", Integer.valueOf(prodIndex)));
		xml.append(field2Xml("prodtech", Integer.valueOf(prodTech)));
		xml.append(field2Xml("checkef", Integer.valueOf(checkEF)));
		xml.append(field2Xml("qdim", Integer.valueOf(qDim)));
		xml.append(field2Xml("q", getQ()));
		xml.append(field2Xml("c", getC()));
		xml.append(field2Xml("p", getP()));
		xml.append(field2Xml("vol", getVol()));
		xml.append(field2Xml("precision", Integer.valueOf(getPrecision())));
		xml.append('>');
		// Each row's index is rewritten to the list it sits in, so reading back sorts it into the
		// same list.
		for (DopInfo item : getList1()) {
			item.setIndex(1);
			xml.append(item.toXML());
		}
		for (DopInfo item : getList2()) {
			item.setIndex(2);
			xml.append(item.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		// If the XML has no prtype attribute, the current value (default 1) is kept.
		if (attr.getValue("prtype") != null)
			setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
		// Must run before setProdTech: a change of prodIndex resets prodTech to 0 and would
		// overwrite the stored technology.
		setProdIndex(XMLCoder.getAttrIntValue(attr, "prodindex"));
		setProdTech(XMLCoder.getAttrIntValue(attr, "prodtech"));
		setCheckEF(XMLCoder.getAttrIntValue(attr, "checkef"));
		setQDim(XMLCoder.getAttrIntValue(attr, "qdim"));
		setQ(XMLCoder.getAttrDoubleValue(attr, "q"));
		setC(XMLCoder.getAttrDoubleValue(attr, "c"));
		setP(XMLCoder.getAttrDoubleValue(attr, "p"));
		setVol(XMLCoder.getAttrDoubleValue(attr, "vol"));
	}

	@Override
	public void addItem(Object item) {
		// Rows go to fullList only. list1 and list2 are filtered once, on their first access, so
		// rows added after that are not seen.
		if (item instanceof DopInfo)
			fullList.add((DopInfo) item);
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		ScaleDouble e = getSD(0);
		// Q m3 times C mg/m3 gives mg, and 1e-9 turns that into t. For example, 1 000 000 m3 at
		// 500 mg/m3 gives 0.5 t.
		if (prType == 1) {
			// E = Q*C*10^-9
			e = getQ().mul(getC()).mul(1e-9);
			// Each measurement row adds its own W*F*10^-9, with W as flow and F as concentration.
			for (DopInfo item : getList1())
				e = e.add(item.getW().mul(item.getF()).mul(1e-9));
		} else if (prType == 2) {
			// E = P*EF*10^-3
			e = getVol().mul(getEF()).mul(1e-3);
			for (DopInfo item : getList2())
				e = e.add(item.getM().mul(getEF(item)).mul(1e-3));
		}
		setEN2O(e);
		addPollutantEmission(CODE_N2O, getEN2OD());
	}

	/** Коэффициент выбросов N2O, кг/т */
	public ScaleDouble getEF() {
		if (checkEF == 1) {
			// A zero P' gives EF 0 instead of a division by zero. Example: 20 000 m3/h at 500
			// mg/m3 gives 10 kg/h; at 4 t/h that is 2.5 kg/t.
			if (getPD() == 0)
				return getSD(0);
			// EF = Q'*C*10^-6/P'
			return getQ().mul(getC()).mul(1e-6).div(getP());
		}
		// An unknown technology gives EF 0, not an error.
		TechKoef tech = getTech();
		return getSD(tech != null ? tech.getKoef() : 0);
	}

	/** Коэффициент выбросов строки данных о производстве: табличный или расчетный по W, K, F */
	private ScaleDouble getEF(DopInfo item) {
		// p = 1 is SelectMode.CALC. F is the hourly production here, and a zero F gives EF 0.
		if (item.getP() == 1) {
			if (item.getFD() == 0)
				return getSD(0);
			return item.getW().mul(item.getK()).mul(1e-6).div(item.getF());
		}
		return item.getEF();
	}

	/** Выбранная технология производства или null */
	public TechKoef getTech() {
		int i = 0;
		// prodTech is a position in table order, not the table row number used as the map key.
		for (TechKoef item : getProd().getKoef().values()) {
			if (i++ == prodTech)
				return item;
		}
		return null;
	}

	public Prod getProd() {
		// A prodIndex outside 0..3 throws ArrayIndexOutOfBoundsException.
		return getProds()[prodIndex];
	}

	public int getPrType() {
		return prType;
	}

	public void setPrType(int prType) {
		this.prType = prType;
	}

	public int getProdIndex() {
		return prodIndex;
	}

	public void setProdIndex(int prodIndex) {
		// Changing the product makes the first technology of the new product the selected one.
		if (this.prodIndex != prodIndex)
			prodTech = 0;
		this.prodIndex = prodIndex;
	}

	public int getProdTech() {
		return prodTech;
	}

	public void setProdTech(int prodTech) {
		this.prodTech = prodTech;
	}

	public int getCheckEF() {
		return checkEF;
	}

	public void setCheckEF(int checkEF) {
		this.checkEF = checkEF;
	}

	public int getQDim() {
		return qDim;
	}

	public void setQDim(int qDim) {
		this.qDim = qDim;
	}

	public ScaleDouble getQ() {
		if (q == null)
			q = getSD(0);
		return q;
	}

	public double getQD() {
		return getQ().doubleValue();
	}

	public void setQ(double q) {
		this.q = getSD(q);
	}

	public ScaleDouble getC() {
		if (c == null)
			c = getSD(0);
		return c;
	}

	public double getCD() {
		return getC().doubleValue();
	}

	public void setC(double c) {
		this.c = getSD(c);
	}

	public ScaleDouble getP() {
		if (p == null)
			p = getSD(0);
		return p;
	}

	public double getPD() {
		return getP().doubleValue();
	}

	public void setP(double p) {
		this.p = getSD(p);
	}

	public ScaleDouble getVol() {
		if (vol == null)
			vol = getSD(0);
		return vol;
	}

	public double getVolD() {
		return getVol().doubleValue();
	}

	public void setVol(double vol) {
		this.vol = getSD(vol);
	}

	public List<DopInfo> getList1() {
		if (list1 == null) {
			list1 = new ArrayList<DopInfo>();
			for (DopInfo item : fullList)
				if (item.getIndex() == 1)
					list1.add(item);
		}
		return list1;
	}

	public List<DopInfo> getList2() {
		if (list2 == null) {
			list2 = new ArrayList<DopInfo>();
			for (DopInfo item : fullList)
				if (item.getIndex() == 2)
					list2.add(item);
		}
		return list2;
	}

	public SelectEI getSelectEI(DopInfo dopInfo) {
		int kei = dopInfo.getKei();
		// An out-of-range kei falls back to M3. The setter stores the ordinal, and null is stored
		// as 0.
		return kei >= 0 && kei < SelectEI.values().length ? SelectEI.values()[kei] : SelectEI.M3;
	}

	public void setSelectEI(DopInfo dopInfo, SelectEI value) {
		dopInfo.setKei(value != null ? value.ordinal() : 0);
	}

	public SelectMode getSelectMode(DopInfo dopInfo) {
		int mode = dopInfo.getP();
		// An out-of-range mode falls back to TABLE. The setter stores the ordinal, and null is
		// stored as 0.
		return mode >= 0 && mode < SelectMode.values().length ? SelectMode.values()[mode] : SelectMode.TABLE;
	}

	public void setSelectMode(DopInfo dopInfo, SelectMode value) {
		dopInfo.setP(value != null ? value.ordinal() : 0);
	}

	public String getDesc() {
		return toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}
}
