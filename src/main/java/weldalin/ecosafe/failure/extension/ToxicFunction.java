package weldalin.ecosafe.failure.extension;

import weldalin.common.TaskParams;
import weldalin.ecosafe.failure.dao.ToxicFailureDAO;

import java.util.HashMap;
import java.util.Map;

public class ToxicFunction {
	public static boolean J2D;

	static {
		try {
			// The native library is only loaded on Windows; elsewhere J2D stays false.
			if (TaskParams.isWindows) {
				System.loadLibrary("j2d");
				J2D = true;
			}
		} catch (Throwable e) {
			J2D = false;
		}
	}

	/**
	 * Расчет загнетаемых/выбрасываемых веществ.
	 * @param dllName - имя dll
	 * @param numMet - номер методики расчета
	 * @param filter - код страны, код региона, индекс объекта, код объекта
	 * @param pos - идентификатор расчета с префиксом "P"
	 * @return - строка с результатом расчета, "-1" - расчет не выполнен
	 */
	public native String toxicFunction(String dllName, String numMet, String filter, String pos);

	/**
	 * Подготовка и вызов расчета в dll
	 * @return true - расчет выполнен, false - расчет не выполнен
	 */
	public boolean toxicFunction(String numMet, String filter, String pos) {
		// The calculation identifier is passed with a "P" prefix, as the native method expects.
		String result = toxicFunction("toxic.dll", numMet, filter, "P"+pos);
		if ("-1".equals(result))
			return false;
		return true;
	}

	/**
	 * Расчет параметров гнетаемого газа
	 * @return null или число
	 */
	public Double calcGasWarmth(int zv_code, String sign, String nuCode, String region, String calcId) {

		ToxicFailureDAO dao = new ToxicFailureDAO();

		if (calcId == null || "".equals(calcId)){
			// Without an identifier one is found or created for kind 1159; on failure it is "" and
			// the later parse returns null.
			calcId = dao.getToxicCalcId(1159, zv_code, sign, nuCode, region);
		}

		// For nuCode "7", region "12" and code 5 the filter is "7;12;0;;kod=5".
		String filter = nuCode + ";" + region  + ";0;;kod=" + zv_code;
		if (toxicFunction("1025", filter, calcId)){
			Long idm = parseCalcId(calcId);
			if (idm == null)
				return null;
			// Reads the K5 result written for this identifier and kind 1159.
			String str = dao.getInfoFields("K5", "IDM = " + idm + " and PKIND=1159");
			if (str != null){
				double ret = 0;
				try {
					ret = Double.parseDouble(str);
				} catch (NumberFormatException e) {
					return null;
				}
				return ret;
			}
		}
		return null;
	}

	private static Long parseCalcId(String calcId) {
		if (calcId == null)
			return null;
		try {
			return Long.valueOf(calcId);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Расчет плотности гнетаемого газа
	 * @return всегда 0
	 */
	public double calcGasDensity(int zv_code, String nuCode, String region, String params) {
		
		return 0;
	}

	/**
	 * Расчет КПРП
	 * @param calcId   -- ИД расчета
	 * @param ret      -- принимает значения ключей nkpv и vkpv
	 * @return  true|false
	 */
	public boolean calcKPRP(int zv_code, String sign, String nuCode, String region, String calcId, Map<String, String> ret) {
		
		ToxicFailureDAO dao = new ToxicFailureDAO();
		
		if (calcId == null || "".equals(calcId)){
			// Kind 1158 is used here, so KPRP rows are kept apart from gas warmth rows.
			calcId = dao.getToxicCalcId(1158, zv_code, sign, nuCode, region);
		}
		else {
			// A given identifier is made to exist; its boolean result is ignored.
			dao.checkToxicCalcId(calcId, 1158, nuCode, region);
		}
		
		String filter = nuCode + ";" + region  + ";0;;kod=" + zv_code;
		if (toxicFunction("1133", filter, calcId)){
			Long idm = parseCalcId(calcId);
			if (idm == null)
				return false;
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("T","");
			fields.put("V","");
			if (dao.getInfoFields(fields, "IDM = " + idm + " and PKIND=1158")){
				// Only keys the caller already put in ret are filled: nkpv takes V, vkpv takes T.
				for (String key: ret.keySet()){
					if (key.equals("nkpv")){
						ret.replace(key, fields.get("V"));
					}
					if (key.equals("vkpv")){
						ret.replace(key, fields.get("T"));
					}
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
