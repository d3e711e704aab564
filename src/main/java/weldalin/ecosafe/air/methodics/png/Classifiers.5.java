package weldalin.ecosafe.air.methodics.png;
import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

public class Classifiers {

	private static HashMap<Integer, Map<String, Object>> allumDataMap;

	private static ClassifierInfo aviaFuelInfo;
	private static HashMap<Integer, Map<String, Object>> aviaFuelDataMap;

	private static ClassifierInfo railroadFuelInfo;
	private static HashMap<Integer, Map<String, Object>> railroadFuelDataMap;

	private static ClassifierInfo transportFuelInfo;

	// Типы электролизеров при производстве алюминия с коэффициентами K1, K2 и CCONS
	public static final Map<Integer, Map<String, Object>> getAllumData() {
		// Lazy initialisation without synchronisation: two threads entering at once can each build
		// a map and one result is overwritten. The same map is returned on every call, so changes
		// made by callers are visible to all later callers.
		if (allumDataMap == null) {
			allumDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", "CWPB - электролизеры с предварительно обожженными анодами");
			// K1, K2 and CCONS are stored as strings, unlike the Double values in the fuel tables,
			// so callers must parse them before doing arithmetic.
			row.put("K1", "0.143");
			row.put("K2", "0.121");
			row.put("CCONS", "0.90");
			// Row keys 0..2 are the index of the electrolyser type; callers that select by index
			// rely on this order.
			allumDataMap.put(0, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "VSS - электролизеры Содерберга с верхним токоподводом");
			row.put("K1", "0.092");
			row.put("K2", "0.052");
			row.put("CCONS", "0.84");
			allumDataMap.put(1, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "HSS - электролизеры Содерберга с боковым токоподводом");
			row.put("K1", "0.099");
			row.put("K2", "0.0085");
			row.put("CCONS", "0.85");
			allumDataMap.put(2, row);
		}
		return allumDataMap;
	}

	public static ClassifierViewPane getAviaFuelClassifierView() {
		return new ClassifierViewPane(getClassifierAviaFuel(), getAviaFuelData());
	}

	public static final ClassifierInfo getClassifierAviaFuel() {
		if (aviaFuelInfo == null) {
			aviaFuelInfo = new ClassifierInfo("",
					"Таблица 18.1 - Коэффициенты выбросов CO2 и плотности авиационного топлива для расчета выбросов от авиационного транспорта");
			aviaFuelInfo.setCodeField("name");
			// The size check guards against adding the columns twice if the ClassifierInfo
			// constructor already filled in fields; ++i numbers the columns from 1 in display
			// order.
			if (aviaFuelInfo.getFields().size() == 0) {
				int i = 0;
				aviaFuelInfo.addField(++i, new ClassifierField("Вид топлива", "NAME", true, "Вид топлива", 0, -1));

				aviaFuelInfo.addField(++i, new ClassifierField("Коэффициет выбросов СО2", "EF", false, "Коэффициет выбросов СО2 т СО2/т", 2, 2));
				aviaFuelInfo.addField(++i, new ClassifierField("Плотность", "RHO", false, "Плотность топлива, кг/л", 2, 2));

			}
		}
		return aviaFuelInfo;
	}

	public static final Map<Integer, Map<String, Object>> getAviaFuelData() {
		if (aviaFuelDataMap == null) {
			aviaFuelDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", "Авиационный керосин");
			// EF is in tonnes of CO2 per tonne of fuel and RHO in kg/l. For example, 1000 l of
			// kerosene is 1000 × 0.8 = 800 kg = 0.8 t, which gives 0.8 × 3.15 = 2.52 t of CO2.
			row.put("EF", new Double(3.15));
			row.put("RHO", new Double(0.8));
			aviaFuelDataMap.put(0, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Авиационный бензин");
			row.put("EF", new Double(3.1));
			row.put("RHO", new Double(0.8));
			aviaFuelDataMap.put(1, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Топливо для реактивных двигателей");
			row.put("EF", new Double(3.1));
			row.put("RHO", new Double(0.8));
			aviaFuelDataMap.put(2, row);
		}
		return aviaFuelDataMap;
	}

	public static ClassifierViewPane getRailroadFuelClassifierView() {
		return new ClassifierViewPane(getClassifierRailroadFuel(), getRailroadFuelData());
	}

	public static final ClassifierInfo getClassifierRailroadFuel() {
		if (railroadFuelInfo == null) {
			railroadFuelInfo = new ClassifierInfo("",
					"Таблица 19.1 - Коэффициенты выбросов CO2 и плотность дизельного топлива для расчета выбросов от железнодорожного транспорта");
			// The code field is "name" in lower case while the rows use the key "NAME"; any lookup
			// by code depends on how ClassifierInfo matches these keys.
			railroadFuelInfo.setCodeField("name");
			if (railroadFuelInfo.getFields().size() == 0) {
				int i = 0;
				railroadFuelInfo.addField(++i, new ClassifierField("Вид топлива", "NAME", true, "Вид топлива", 0, -1));

				railroadFuelInfo.addField(++i, new ClassifierField("Коэффициет выбросов СО2", "EF", false, "Коэффициет выбросов СО2 т СО2/т", 2, 2));
				railroadFuelInfo.addField(++i, new ClassifierField("Плотность", "RHO", false, "Плотность топлива, кг/л", 2, 2));

			}
		}
		return railroadFuelInfo;
	}

	public static final Map<Integer, Map<String, Object>> getRailroadFuelData() {
		if (railroadFuelDataMap == null) {
			railroadFuelDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", "Дизельное топливо");
			row.put("EF", new Double(3.15));
			row.put("RHO", new Double(0.85));
			// This table holds only one row, so any index other than 0 returns null from get().
			railroadFuelDataMap.put(0, row);
		}
		return railroadFuelDataMap;
	}

	public static ClassifierViewPane getTransportFuelClassifierView() {
		// getTransportFuelData is not defined in this class, so this view depends on a data source
		// declared elsewhere; its rows must carry the keys EF1, EF2, EF3, RHO and USE declared
		// below.
		return new ClassifierViewPane(getClassifierTransportFuel(), getTransportFuelData());
	}

	public static final ClassifierInfo getClassifierTransportFuel() {
		if (transportFuelInfo == null) {
			transportFuelInfo = new ClassifierInfo("",
					"Таблица 18.1. Коэффициенты выбросов CO 2 при сжигании топлива, а также плотность разных топлив");
			transportFuelInfo.setCodeField("name");
			if (transportFuelInfo.getFields().size() == 0) {
				int i = 0;
				// This constructor has one more boolean argument than the one used in the other
				// tables; USE is the only column that passes false in the second flag.
				transportFuelInfo.addField(++i, new ClassifierField("Вид топлива", "NAME", false, true, "Вид топлива", 0, -1));
				transportFuelInfo.addField(++i, new ClassifierField("Коэффициент выбросов СО2,<br>т CO2/т(тыс.м3)", "EF1", false, true, "Коэффициет выбросов СО2 т СО2/т(тыс м3)", 2,
						2));
				transportFuelInfo.addField(++i, new ClassifierField("Коэффициент выбросов СО2,<br>кг/ТДж ", "EF2", false, true, "Коэффициет выбросов СО2 Кг/ТДж", 2, 2));
				transportFuelInfo
						.addField(++i, new ClassifierField("Коэффициент выбросов СО2,<br>кг/т.у.т. ", "EF3", false, true, "Коэффициет выбросов СО2 Кг/т.у.т.", 2, 2));
				transportFuelInfo.addField(++i, new ClassifierField("Плотность", "RHO", false, true, "Плотность топлива, кг/л", 2, 2));
				transportFuelInfo.addField(++i, new ClassifierField("Использование", "USE", false, false, "использование", 2, 2));
			}
		}
		return transportFuelInfo;
	}

}
