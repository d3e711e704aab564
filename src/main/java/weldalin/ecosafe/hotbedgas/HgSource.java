package weldalin.ecosafe.hotbedgas;

/**
 * Источник парникового газа
 */
public interface HgSource {

	/**
	 * Presumably the number of decimals used in rounding; calc methods round to 4 places.
	 */
	public static final int SCALE = 4;
	
	/**
	 * Codes combine section and subsection digits, e.g. 6B2 maps to 63 and 8 maps to 81; HotbedGas
	 * keys its source lists by these values.
	 */
	public static final int KIND_HG1A1 = 11;
	public static final int KIND_HG1A2 = 12;
	public static final int KIND_HG1A3 = 13;
	public static final int KIND_HG1B1 = 14;
	public static final int KIND_HG1B2 = 15;
	public static final int KIND_HG2A  = 21;
	public static final int KIND_HG2B  = 22;
	public static final int KIND_HG2C  = 23;
	public static final int KIND_HG2D  = 24;
	public static final int KIND_HG2E  = 25;
	public static final int KIND_HG2F  = 26;
	public static final int KIND_HG2G  = 27;
	public static final int KIND_HG3   = 31;
	public static final int KIND_HG4A = 41; 
	public static final int KIND_HG4B = 42; 
	public static final int KIND_HG4C = 43; 
	public static final int KIND_HG4D = 44; 
	public static final int KIND_HG5A = 51;
	public static final int KIND_HG5B = 52;
	public static final int KIND_HG6A = 61;
	public static final int KIND_HG6B1 = 62;
	public static final int KIND_HG6B2 = 63;
	public static final int KIND_HG8 = 81;
	
	
	/**
	 * Код
	 * @return
	 */
	int getCode();
	
	/**
	 * Наименование
	 * @return
	 */
	String getTitle();
	
	/**
	 * Вики эквивалент диоксида углерода
	 * @return
	 */
	double getCO2();
	/**
	 * Вики эквивалент метана
	 * @return
	 */
	double getCH4();
	/**
	 * Вики эквивалент окиси азота
	 * @return
	 */
	double getN2O();

	/**
	 * Вики эквивалент гидрофторуглеродов 
	 * @return
	 */
	double getHFC();
	/**
	 * Вики эквивалент перфторуглеродов
	 * @return
	 */
	double getPFC();
	/**
	 * Вики эквивалент гексафторида серы
	 * @return
	 */
	double getSF6();
	
	/**
	 * Сумма
	 * @return
	 */
	double getSum();
	
	/**
	 * Эмиссия (положительная часть суммы)
	 * @return
	 */
	double getEmission();
	
	/**
	 * Абсорбция (отрицательная часть суммы)
	 * @return
	 */
	double getAbsorption();
}
