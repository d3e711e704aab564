/*
 * Computes CO2 greenhouse-gas emissions from fuel burned by one of four transport kinds, keeping
 * the fuel rows of every kind in one shared list. Fuel rows carry the transport kind in P, and
 * component rows carry in their index the num of the fuel they belong to, or that num plus 100,
 * and getPartMap groups them by that index. getFuelList picks the rows for the current kind,
 * getFullList rebuilds the shared list when dirty, and calc turns component volumes into masses
 * and masses into emissions before adding the total to the CO2 pollutant. setTransportType drops
 * the picked list so the next getFuelList call rebuilds it for the new kind.
 */
package weldalin.ecosafe.air.methodics.png.transport;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Методика расчета ПГ от транспорта
 */
public class Transport extends AbstractPGMethodics {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "Transport";

	public static final int CODE_METHODICS = 95;
	private static final String TITLE = "Расчет выбросов ПГ от транспорта";
	public static final int[] GAS_LIST = new int[] {CODE_CO2};

	// Если 0 - то топливо по массе
	// Если 1 - то по объему
	// Если 2 - тоже по объему
	private int prType = 0;

	/**
	 * One of the TT_ constants; rows whose P equals it make up fuelList.
	 */
	private int transportType;
	// Полный список всего топлива
	private List<DopInfo> fullFuelList = new ArrayList<DopInfo>();
	/**
	 * Lazily built subset of fullFuelList for the current transport type; null means the next
	 * getFuelList call must rebuild it.
	 */
	private List<DopInfo> fuelList;

	/**
	 * Component rows grouped by their nonzero index, built from fullFuelList on first use.
	 */
	private HashMap<Integer, List<DopInfo>> partMap;

	/**
	 * Catalog shared by all instances, created on the first getTransportTypes call.
	 */
	private static TransportType[] transportTypes;
	public static final String[] TRANSPORT_TYPE_NAME = {"Автомобильный", "Железнодорожный", "Водный",
			"Воздушный"};
	public static final int TT_AUTO = 0;
	public static final int TT_RAILROAD = 1;
	public static final int TT_WATER = 2;
	public static final int TT_AVIA = 3;

	/**
	 * Display entry for a transport kind with its subtypes and categories; category is null for
	 * road and air.
	 */
	public static class TransportType {
		private int id;
		private String name;
		private String[] types;
		private String[] category;

		public TransportType(int aId, String aName, String[] aTypes,
				String[] aCategory) {
			id = aId;
			name = aName;
			types = aTypes;
			category = aCategory;
		}

		public String[] getTypes() {
			return types;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String[] getCategory() {
			return category;
		}

		public String toString() {
			return name;
		}

	}

	public Transport(long docId) {
		super(docId);
	}

	public Transport(long docId, int version) {
		super(docId, version);
	}

	public Transport() {
		super(0);
	}

	/**
	 * Код методики
	 */
	public int getCode() {
		return CODE_METHODICS;
	}

	/**
	 * Описание методики
	 */
	public String getTitle() {
		return TITLE;
	}

	/**
	 * prtype is written through getPrType, so railroad and water always store 0, and fuels come
	 * from getFullList, which may rebuild the list before it is written.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<" + getClass().getName() + " ");
		xml.append(field2Xml("prtype", getPrType()));
		xml.append(field2Xml("precision", getPrecision()));
		xml.append(field2Xml("transport_type", getTransportType()));
		xml.append('>');
		for (DopInfo fuel : getFullList()) {
			xml.append(fuel.toXML());
		}
		xml.append("</" + getClass().getName() + ">");
		return xml.toString();
	}

	@Override
	public void fromXML(Attributes attr) {
		// Точность расчета
		setPrecision(XMLCoder.getAttrIntValue(attr, "precision"));
		// Тип данных. Масса/Обьем
		setPrType(XMLCoder.getAttrIntValue(attr, "prtype"));
		// Set after prtype so that the cleared fuelList is rebuilt for the loaded transport type
		// on its next use.
		setTransportType(XMLCoder.getAttrIntValue(attr, "transport_type"));
	}

	// Для железнодорожного и водного транспорта всегда по массе
	public int getPrType() {
		if (transportType == TT_RAILROAD || transportType == TT_WATER) {
			return 0;
		} else
			return prType;
	}

	/**
	 * When rows exist, the current type's rows copy W into M when switching to mass (0), and M
	 * into W otherwise, so the entered amount survives the switch.
	 */
	public void setPrType(int prType) {
		// Если переключается тип (M на V или V на M)
		// То пересчитываем расход топлива
		if (fullFuelList.size() != 0) {
			if (prType == 0) {
				for (DopInfo info : getFuelList()) {
					info.setM(info.getW());
				}
			} else {
				for (DopInfo info : getFuelList()) {
					info.setW(info.getM());
				}
			}
		}
		this.prType = prType;
	}

	/**
	 * Array slots match the TT_ constants, so transportTypes[TT_WATER].getId() equals TT_WATER.
	 */
	public static TransportType[] getTransportTypes() {
		if (transportTypes == null) {
			transportTypes = new TransportType[4];
			transportTypes[TT_AUTO] = new TransportType(TT_AUTO,
					TRANSPORT_TYPE_NAME[TT_AUTO], new String[] { "грузовой",
							"пассажирский", "легковой" }, null);

			transportTypes[TT_RAILROAD] = new TransportType(
					TT_RAILROAD,
					TRANSPORT_TYPE_NAME[TT_RAILROAD],
					new String[] { "тепловозы", "паровозы", "газотурбовозы",
							"вагоны пассажирские локомотивной тяги",
							"рельсовые автобусы", "автомотрисы",
							"специальный самоходный подвижной состав" },
					new String[] { "пассажирское", "грузовое", "маневровое",
							"хозяйственное", "пригородное" });

			transportTypes[TT_WATER] = new TransportType(TT_WATER,
					TRANSPORT_TYPE_NAME[TT_WATER], new String[] {
							"внутренние (DOM)", "международные (INT)" },
					new String[] { "Пассажирское", "Грузовое", "Грузопассажирское",
							"Промысловое", "Технического флота",
							"Служебно-вспомогательное", "Военное" });

			transportTypes[TT_AVIA] = new TransportType(TT_AVIA,
					TRANSPORT_TYPE_NAME[TT_AVIA], new String[] {
							"внутренние (DOM)", "международные (INT)" }, null);
		}
		return transportTypes;
	}

	/**
	 * When dirty, keeps fuel rows (index 0) of other transport types, or all of them if fuelList
	 * was never built, then appends fuelList.
	 */
	public List<DopInfo> getFullList() {
		if (isDirty()) {
			List<DopInfo> fuels = new ArrayList<DopInfo>();
			for (DopInfo item : fullFuelList) {
				if (item.getIndex() == 0
						&& (fuelList == null || item.getP() != transportType)) {
					fuels.add(item);
				}
			}
			if (fuelList != null) {
				fuels.addAll(fuelList);
			}
			// The part map must be built before the clear, because it is filled from fullFuelList
			// and would come out empty afterwards.
			getPartMap();
			fullFuelList.clear();
			{
				// Rebuilds the list so each fuel is followed by its components: for num 3, the
				// rows under key 3 and then key 103, with their index rewritten to those keys;
				// components under keys matching no remaining fuel are not re-added.
				for (DopInfo item : fuels) {
					item.setIndex(0);
					fullFuelList.add(item);
					List<DopInfo> list = getPartMap().get(item.getNum());
					if (list != null) {
						for (DopInfo dItem : list) {
							dItem.setIndex(item.getNum());
							fullFuelList.add(dItem);
						}
					}
					list = getPartMap().get(item.getNum() + 100);
					if (list != null) {
						for (DopInfo dItem : list) {
							dItem.setIndex(item.getNum() + 100);
							fullFuelList.add(dItem);
						}

					}
				}
			}
		}
		return fullFuelList;
	}

	public List<DopInfo> getFuelList() {
		if (fuelList == null) {
			fuelList = new ArrayList<DopInfo>();
			for (DopInfo item : fullFuelList) {
				if (item.getP() == transportType) {
					fuelList.add(item);
				}
			}
		}
		return fuelList;
	}

	/**
	 * Expects fuelList to be built already through getFuelList, since it is added to directly.
	 */
	public void addFuelItem(DopInfo item) {
		fullFuelList.add(item);
		fuelList.add(item);
	}

	public void removeFuelItem(DopInfo item) {
		fullFuelList.remove(item);
		fuelList.remove(item);
	}

	private Map<Integer, List<DopInfo>> getPartMap() {
		if (partMap == null) {
			partMap = new HashMap<Integer, List<DopInfo>>();
			for (DopInfo item : fullFuelList) {
				if (item.getIndex() != 0) {
					getPartList(item.getIndex()).add(item);
				}
			}
		}
		return partMap;
	}

	/**
	 * Returns one more than the largest fuel num of all transport types, so a new fuel gets a
	 * number not yet used; an empty list gives 1.
	 */
	public int getMaxPartIndex() {
		int index = 0;
		for (DopInfo info : fullFuelList) {
			if (info.getIndex() == 0 && info.getNum() > index) {
				index = info.getNum();
			}
		}
		return index + 1;
	}

	/**
	 * Creates and stores an empty list for an unseen index, so callers can add components to it
	 * directly.
	 */
	public List<DopInfo> getPartList(int index) {
		if (getPartMap().get(index) == null) {
			List<DopInfo> partList = new ArrayList<DopInfo>();
			getPartMap().put(index, partList);
		}
		return getPartMap().get(index);
	}

	/**
	 * Метод расчета выбросов
	 * 
	 * @param vars
	 *            переменные расчета
	 * @throws CalcException
	 */
	@Override
	public void calc(Map<Object, Object> vars) throws CalcException {
		super.calc(vars);
		boolean change = false;
		ScaleDouble total = getSD(0.0);

		if (getFuelList() != null) {
			for (DopInfo fuel : getFuelList()) {
				// In volume modes, mass is the sum of V times Rho over the components under key
				// num for prType 1 or num + 100 for prType 2; a fuel with num 0 keeps its own M.
				if (getPrType() > 0) { // Вычисляем массу по V
					ScaleDouble partSum = getSD(0.0);
					if (fuel.getNum() != 0) {
						for (DopInfo part : getPartList(fuel.getNum()
								+ ((getPrType() - 1) * 100))) {
							partSum = partSum.add(part.getV().mul(part.getRho()));
						}

						if (transportType != TT_WATER
								&& getPrType() != 2) {
							// For example, prType 1 with parts V=2, Rho=850 and V=1, Rho=800 gives
							// 2500 × 0.001 = 2.5 as M.
							partSum = partSum.mul(.001);
						}
						fuel.setM(partSum);
					}
				}
				// Water multiplies mass by T1, T2 and EF and divides by 1000; other kinds use M ×
				// EF, so M=2.5 and EF=3 give E=7.5.
				if (transportType == TT_WATER) {
					fuel.setE(fuel.getM()
							.mul(fuel.getT1())
							.mul(fuel.getT2())
							.mul(fuel.getEF())
							.div(1000));
				} else {
					fuel.setE(fuel.getM().mul(fuel.getEF()));
				}
				total = total.add(fuel.getE());
			}
			// Records whether the total differs from the stored value, so that setDirty is called
			// only on a real change.
			change = !getECO2().equals(total);
			setECO2(total);
		}
		{
			IPollutant poll = DustPollutants.getPollutant(CODE_CO2);
			int index = getPollutants().indexOf(poll);
			// Without an existing CO2 entry, a new one takes the emission; otherwise the emission
			// is added to the entry's yearly value.
			if (index < 0) {
				IPollutantAir pollutant = new PollutantAir(CODE_CO2, PG_ZV.PG_CO2.getName());
				pollutant.setEmissionY(getECO2D());
				getPollutants().add(pollutant);
			} else {
				IPollutantAir pollutant = getPollutants().get(index);
				pollutant.setEmissionY(pollutant.getEmissionY() + getECO2D());
			}
			if (change)
				setDirty();
		}
	}

	@Override
	public Class getCalcClass() {
		return null;
	}

	/**
	 * Goes through getFullList, which rebuilds the list first when dirty; objects that are not
	 * DopInfo are ignored.
	 */
	public void addItem(Object item) {
		if (item instanceof DopInfo) {
			getFullList().add((DopInfo) item);
		}

	}

	public void setTransportType(int selectedIndex) {
		transportType = selectedIndex;
		// Nulling forces getFuelList to refilter by the new type on its next call.
		fuelList = null; // Чтобы при следующем запросе он переинициализировался
	}

	public int getTransportType() {
		return transportType;
	}

	public String getDesc() {
		return toString();
	}

	public int[] getGazList() {
		return GAS_LIST;
	}

}
