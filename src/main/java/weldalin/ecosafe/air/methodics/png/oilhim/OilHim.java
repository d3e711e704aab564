/*
 * Computes CO2 emissions from petrochemical production in one of two ways, chosen by prType.
 * Carbon balance (0) multiplies each raw-material row's mass by its carbon content, subtracts the
 * same products over all product rows, and converts carbon to CO2. Separate determination (1) adds
 * up CO2 figures taken from rows that refer to other calculations. All rows are DopInfo items
 * collected through addItem and split by their index into three lazily built lists. XML keeps only
 * prType, kei and precision as attributes, and each row is written as a nested element.
 */
package weldalin.ecosafe.air.methodics.png.oilhim;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;

import and.numeric.ScaleDouble;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Расчет выбросов CO2 от нефтехимического производства.<br>
 * prType 0 - углеродный баланс: E = [sum(RMC*W_C) - (sum(PP*W_C) + sum(SP*W_C))]*3.664;<br>
 * prType 1 - раздельное определение: E = E_стац + E_фугитив + E_факел (выбросы CO2 выбранных
 * расчетов по методикам сжигания, фугитивных выбросов и сжигания на факелах).
 */
public class OilHim extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;

	public static final String TAG = "OilHim";

	public static final int CODE_METHODICS = 92;

	private static final String TITLE = "Расчет выбросов CO2 от нефтехимического производства";

	public static final int[] GAS_LIST = new int[] { CODE_CO2 };

	/** Вид производимой продукции (DopInfo.p строки продукции: 0 - основная, 1 - вторичная) */
	public enum TypeProd {
		main("Основная"), second("Вторичная");

		private final String name;

		TypeProd(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Методика расчета раздельно определяемых выбросов (DopInfo.p строки перечня расчетов) */
	public enum CalcMetod {
		combustion("Стационарное сжигание"), fugout("Фугитивные выбросы"), fakel("Сжигание на факелах");

		private final String name;

		CalcMetod(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private int prType; // 0 - углеродный баланс, 1 - раздельное определение
	/**
	 * Read straight from XML without a setter. It is used only to look up the unit name for
	 * display.
	 */
	private int kei; // единицы измерения расхода сырья

	// DopInfo.index: 0 - сырье, 1 - продукция, 2 - расчеты по методикам
	private List<DopInfo> fullList = new ArrayList<DopInfo>();
	/**
	 * The three lists are built once from fullList on first access. Items added through addItem
	 * after that are not seen, so every row must arrive before the first getter call.
	 */
	private List<DopInfo> compList;
	private List<DopInfo> useList;
	private List<DopInfo> metList;

	public OilHim(long id) {
		super(id);
	}

	public OilHim(long id, int version) {
		super(id, version);
	}

	public OilHim() {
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
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("prtype", Integer.valueOf(prType)));
		xml.append(field2Xml("kei", Integer.valueOf(kei)));
		xml.append(field2Xml("precision", Integer.valueOf(getPrecision())));
		xml.append('>');
		for (DopInfo item : getCompList()) {
			// Each row's index is overwritten with the number of the list it is written from, so
			// it reloads into the same list.
			item.setIndex(0);
			xml.append(item.toXML());
		}
		for (DopInfo item : getUseList()) {
			item.setIndex(1);
			xml.append(item.toXML());
		}
		for (DopInfo item : getMetList()) {
			item.setIndex(2);
			xml.append(item.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
		// Only attributes are read here. The rows arrive separately through addItem.
		kei = XMLCoder.getAttrIntValue(attr, "kei");
	}

	@Override
	public void addItem(Object item) {
		if (item instanceof DopInfo)
			fullList.add((DopInfo) item);
	}

	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		ScaleDouble e = getSD(0);
		if (prType == 0) {
			for (DopInfo item : getCompList())
				e = e.add(item.getM().mul(item.getW()));
			for (DopInfo item : getUseList())
				e = e.sub(item.getM().mul(item.getW()));
			// For example, raw materials 100 × 0.8 = 80 and a product 50 × 0.9 = 45 leave 35,
			// which becomes 35 × C_TO_CO2.
			e = e.mul(C_TO_CO2);
		} else if (prType == 1) {
			for (DopInfo item : getMetList())
				e = e.add(item.getM());
		}
		setECO2(e);
		addPollutantEmission(CODE_CO2, getECO2D());
	}

	private List<DopInfo> getList(int index) {
		// Builds a new list on each call. The public getters cache the result.
		List<DopInfo> result = new ArrayList<DopInfo>();
		for (DopInfo item : fullList)
			if (item.getIndex() == index)
				result.add(item);
		return result;
	}

	/** Используемое углеводородное сырье */
	public List<DopInfo> getCompList() {
		if (compList == null)
			compList = getList(0);
		return compList;
	}

	/** Производимая продукция: основная (p = 0) и вторичная (p = 1) */
	public List<DopInfo> getUseList() {
		if (useList == null)
			useList = getList(1);
		return useList;
	}

	/** Расчеты по методикам (p - CalcMetod, m - выброс CO2, dopName - номер расчета) */
	public List<DopInfo> getMetList() {
		if (metList == null)
			metList = getList(2);
		return metList;
	}

	public int getPrType() {
		return prType;
	}

	public void setPrType(int prType) {
		this.prType = prType;
	}

	public String getEiName() {
		// The second argument is fixed at 0. Only kei varies the returned name.
		return FieldDims.findName(kei, 0);
	}

	public String getDesc() {
		return toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}
}
