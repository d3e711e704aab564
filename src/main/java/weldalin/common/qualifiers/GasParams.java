package weldalin.common.qualifiers;

import weldalin.common.ToxicTask;

import java.io.Serializable;

/**
 * Parameters of a gas substance used in toxic calculations, together with the tasks that computed
 * each parameter.
 */
public class GasParams implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Плотность газа.
	 */
	private double gasDensity;

	/**
	 * Температура кипения.
	 */
	private double boilingTemperature;

	/**
	 * Теплоемкость.
	 */
	private double thermalCapacity;

	/**
	 * Теплота образования.
	 */
	private double warmthFormation;

	/**
	 * Наименование.
	 */
	private String name;

	/**
	 * Признак мгновенных выбросов.
	 */
	private boolean instantEject = true;

	/**
	 * Масса.
	 */
	private double mass;

	/**
	 * Скорость.
	 */
	private double speed;

	/**
	 * Tau.
	 */
	private int tau = 1;

	/**
	 * НКПВ.
	 */
	private double nkpv;

	/**
	 * ВКПВ.
	 */
	private double vkpv;

	/**
	 * Код.
	 */
	private int code;

	/**
	 * Код источника данных/параметров.
	 */
	private int codeSource;

	/**
	 * These string ids are stored directly and are separate from the ids that the getters derive
	 * from the task fields below.
	 */
	private String gasDensityCalcId;
	private String kpvCalcId;
	private String warmthFormationCalcId;

	/**
	 * Each task may be null; the matching getXxxCalcId returns an empty string in that case.
	 */
	private ToxicTask massCalcTask;
	private ToxicTask thermalCalcTask;
	private ToxicTask kprpCalcTask;
	private ToxicTask densityCalcTask;
	private ToxicTask warmthFormationCalcTask;

	/**
	 * Возвращает плотность газа.
	 * 
	 * @return плотность газа
	 */
	public double getGasDensity() {
		return gasDensity;
	}

	/**
	 * Устанавливает значение плотности газа.
	 * 
	 * @param newGasDensity
	 *            плотности газа
	 */
	public void setGasDensity(double newGasDensity) {
		gasDensity = newGasDensity;
	}

	public String getGasDensityCalcId() {
		return gasDensityCalcId;
	}

	public void setGasDensityCalcId(String id) {
		gasDensityCalcId = id;
	}

	/**
	 * Возвращает температуру кипения.
	 * 
	 * @return температура кипения
	 */
	public double getBoilingTemperature() {
		return boilingTemperature;
	}

	/**
	 * Устанавливает значение температуры кипения.
	 * 
	 * @param newBoilingTemperature
	 *            значение температуры кипения
	 */
	public void setBoilingTemperature(double newBoilingTemperature) {
		boilingTemperature = newBoilingTemperature;
	}

	/**
	 * Возвращает теплоемкость.
	 * 
	 * @return теплоемкость
	 */
	public double getThermalCapacity() {
		return thermalCapacity;
	}

	/**
	 * Устанавливает значение теплоемкости.
	 * 
	 * @param newThermalCapacity
	 *            значение теплоемкости
	 */
	public void setThermalCapacity(double newThermalCapacity) {
		thermalCapacity = newThermalCapacity;
	}

	/**
	 * Возвращает теплоту образования.
	 * 
	 * @return теплота образования
	 */
	public double getWarmthFormation() {
		return warmthFormation;
	}

	/**
	 * Устанавливает значение теплоты образования.
	 * 
	 * @param newWarmthFormation
	 *            значение теплоты образования
	 */
	public void setWarmthFormation(double newWarmthFormation) {
		warmthFormation = newWarmthFormation;
	}

	/**
	 * Возвращает имя.
	 * 
	 * @return имя
	 */
	public String getName() {
		return name;
	}

	/**
	 * Устанавливает имя.
	 * 
	 * @param name
	 *            имя
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Возвращает значение массы.
	 * 
	 * @return значение массы.
	 */
	public double getMass() {
		return mass;
	}

	/**
	 * Устанавливает значение массы.
	 * 
	 * @param mass
	 *            значение массы
	 */
	public void setMass(double mass) {
		this.mass = mass;
	}

	/**
	 * Возвращает "расч." значение массы.
	 * 
	 * @return значение массы.
	 */
	public double getCalcMass() {
		// Tau is an int, so the product is a double only because speed is a double.
		return isInstantEject() ? getMass() : (getSpeed() * getTau());
	}

	/**
	 * Возвращает признак мнгновенных выбросов.
	 * 
	 * @return признак мнгновенных выбросов
	 */
	public boolean isInstantEject() {
		return instantEject;
	}

	/**
	 * Ствнавливает признак мнгновенных выбросов.
	 * 
	 * @param instantEject
	 *            признак мнгновенных выбросов
	 */
	public void setInstantEject(boolean instantEject) {
		this.instantEject = instantEject;
	}

	/**
	 * Возвращает значение скорости.
	 * 
	 * @return значение скорости
	 */
	public double getSpeed() {
		return speed;
	}

	/**
	 * Устанавливает значение скорости.
	 * 
	 * @param speed
	 *            значение скорости
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}

	/**
	 * Возвращает значение тау.
	 * 
	 * @return значение тау.
	 */
	public int getTau() {
		return tau;
	}

	/**
	 * Устанавливает значение тау.
	 * 
	 * @param tau
	 *            значение тау
	 */
	public void setTau(int tau) {
		this.tau = tau;
	}

	/**
	 * Возвращает значение НКПВ.
	 * 
	 * @return значение НКПВ
	 */
	public double getNkpv() {
		return nkpv;
	}

	/**
	 * Устанавливает значение НКПВ.
	 * 
	 * @param nkpv
	 *            значение НКПВ
	 */
	public void setNkpv(double nkpv) {
		this.nkpv = nkpv;
	}

	/**
	 * Возвращает значение ВКПВ.
	 * 
	 * @return значение ВКПВ
	 */
	public double getVkpv() {
		return vkpv;
	}

	/**
	 * Устанавливает значение ВКПВ.
	 * 
	 * @param vkpv
	 *            значение ВКПВ
	 */
	public void setVkpv(double vkpv) {
		this.vkpv = vkpv;
	}

	/**
	 * Возвращает чзадач расчета объема выбросов.
	 * 
	 * @return задача расчета объема выбросов.
	 */
	public ToxicTask getMassCalcTask() {
		return massCalcTask;
	}

	/**
	 * Устанавливает задачу расчета объема вбыросов.
	 * 
	 * @param taskVal
	 *            задача расчета объема выбросов
	 */
	public void setMassCalcTask(ToxicTask taskVal) {
		massCalcTask = taskVal;
	}

	/**
	 * возвращает идентификатор используемой методики расчета объемов выбросов
	 * 
	 * @return
	 */
	public String getMassCalcId() {
		return (massCalcTask != null) ? massCalcTask.getInfoId() : "";
	}

	/**
	 * Возвращает задачу расчета теплотворности.
	 * 
	 * @return задача расчета теплотворности
	 */
	public ToxicTask getThermalCalcTask() {
		return thermalCalcTask;
	}

	/**
	 * Устанавливает задачу расчета теплотворности.
	 * 
	 * @param taskVal
	 *            задача расчета теплотворности
	 */
	public void setThermalCalcTask(ToxicTask taskVal) {
		thermalCalcTask = taskVal;
	}

	/**
	 * возвращает идентификатор используемой методики расчета теплоты возгорания
	 * 
	 * @return
	 */
	public String getThermalCalcId() {
		return (thermalCalcTask != null) ? thermalCalcTask.getInfoId() : "";
	}

	/**
	 * Возвращает задачу расчета КПРП.
	 * 
	 * @return задача расчета КПРП
	 */
	public ToxicTask getKPRPCalcTask() {
		return kprpCalcTask;
	}

	/**
	 * Устанавливает задачу расчета КПРП.
	 * 
	 * @param taskVal
	 *            задача расчета КПРП
	 */
	public void setKPRPCalcTask(ToxicTask taskVal) {
		kprpCalcTask = taskVal;
	}

	/**
	 * возвращает идентификатор используемой методики расчета КПРП
	 * 
	 * @return
	 */
	public String getKPRPCalcId() {
		return (kprpCalcTask != null) ? kprpCalcTask.getInfoId() : "";
	}

	/**
	 * Возвращает задачу расчета плотности.
	 * 
	 * @return задача расчета плотности
	 */
	public ToxicTask getDensityCalcTask() {
		return densityCalcTask;
	}

	/**
	 * Устанавливает задачу расчета плотности.
	 * 
	 * @param taskVal
	 *            задача расчета плотности
	 */
	public void setDensityCalcTask(ToxicTask taskVal) {
		densityCalcTask = taskVal;
	}

	/**
	 * возвращает идентификатор используемой методики расчета плотности
	 * 
	 * @return
	 */
	public String getDensityCalcId() {
		return (densityCalcTask != null) ? densityCalcTask.getInfoId() : "";
	}

	/**
	 * Возвращает задачу расчета теплоты образования.
	 * 
	 * @return задача расчета теплоты образования
	 */
	public ToxicTask getWarmthFormationTask() {
		return warmthFormationCalcTask;
	}

	/**
	 * Устанавливает задачу расчета теплоты образования.
	 * 
	 * @param taskVal
	 *            задача расчета теплоты образования
	 */
	public void setWarmthFormationTask(ToxicTask taskVal) {
		warmthFormationCalcTask = taskVal;
	}

	/**
	 * возвращает идентификатор используемой методики расчета теплоты образования
	 * 
	 * @return
	 */
	public String getWarmthFormationCalcId() {
		return (warmthFormationCalcTask != null) ? warmthFormationCalcTask.getInfoId() : "";
	}

	/**
	 * Возвращает справочный код.
	 * 
	 * @return справочный код
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Устанавливает справочный код.
	 * 
	 * @param code
	 *            справочный код
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Возвращает справочный код источника данных/параметров(1-справочные данные,
	 * 2-не справочные данные).
	 * 
	 * @return справочный код источника
	 */
	public int getCodeSource() {
		// Holds 1 for reference data and 2 for other data; the field starts at 0 until it is set.
		return codeSource;
	}

	/**
	 * Устанавливает справочный код источника данных/параметров(1-справочные
	 * данные, 2-не справочные данные).
	 * 
	 * @param codeSource
	 *            справочный код источника
	 */
	public void setCodeSource(int codeSource) {
		this.codeSource = codeSource;
	}
}
