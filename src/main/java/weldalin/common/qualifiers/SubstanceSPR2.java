package weldalin.common.qualifiers;

import weldalin.common.TaskParams;
import weldalin.ecosafe.qualifiers.SubstanceExtParam;

/**
 * Библиотека свойств в/в и методики расчетов.
 * 
 */
public class SubstanceSPR2 {

	/**
	 * наличие разрядности (архитектуры) и поддержки j2d
	 */
	public static boolean J2D = false;

	static {
		// Loads the native library only on Windows; any failure, including a missing library, is
		// swallowed and leaves J2D false.
		try {
			if (TaskParams.isWindows) {
				System.loadLibrary("j2d");
				// Set only after the library loaded; native calls are usable only while this is
				// true.
				J2D = true;
			}
		} catch (Throwable e) {
			J2D = false;
		}

	}

	/**
	 * 
	 * @param _path
	 * @param _sub
	 * @param _cond
	 * @param _ind
	 * @param _eiKod
	 * 
	 */
	public native String getKlSVPar(String _path, String _sub, String _cond, int _ind, int _eiKod);

	/**
	 * Получение показателя для химического вещества.
	 * 
	 * @param _sub
	 *            идентификатор
	 * @param _cond
	 *            условия
	 * @param _ind
	 *            индекс показателя
	 * @param _eiKod
	 *            код единицы измерения
	 */
	public String getSubtancePar(String _sub, String _cond, int _ind, int _eiKod) {
		// Always queries the kl.dll reference library.
		return getKlSVPar("kl.dll", _sub, _cond, _ind, _eiKod);
	}

	/**
	 * 
	 * @param _path
	 * @param _kind
	 * @param _type
	 * @param _pos
	 */
	public native String getKlSVPar(String _path, String _kind, String _type, int _pos);

	/**
	 * Набор нормативов по условиям или классу опасности.
	 * 
	 * @param _kind
	 *            тип справочника
	 * @param _type
	 *            классификатор списка
	 * @param _pos
	 *            позиция
	 */
	public String getSubtanceList(String _kind, String _type, int _pos) {
		// Same native library, called through the list overload.
		return getKlSVPar("kl.dll", _kind, _type, _pos);
	}

	/**
	 * 
	 * @param Param
	 */
	public void getSubtancePar(SubstanceExtParam Param) {
		// Builds the query key: a leading space when there is no NU code, otherwise an asterisk
		// prefix with the NU code after the semicolon.
		String sub = "";

		if ("".equals(Param.getNuCode()))
			sub = " " + Param.getCode() + ";";
		else
			sub = "*" + Param.getCode() + ";" + Param.getNuCode();

		String res = getKlSVPar("kl.dll", sub, Param.getConditions(), Param.getInd(), Param.getEi().getKod());
		// Keeps the current value when the result is empty or starts with a minus sign, which is
		// treated as a failed lookup.
		if (!"".equals(res) && !res.substring(0, 1).equals("-"))
			Param.setValue(res);
	}
}
