package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyMarker;
import weldalin.common.ISelectedItem;
import weldalin.common.NatureUser;
import weldalin.common.UserException;
import weldalin.common.qualifiers.Workarea;
import weldalin.common.qualifiers.Workshop;
import weldalin.ecosafe.air.IEmissionSource;

import java.awt.Point;
import java.awt.Shape;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Contract for an air emission source: geometry, gas parameters, pollutant lists, equipment units,
 * gas cleaning and modes, serialisable and clonable, with a dirty marker for unsaved changes.
 */
public interface EmissionSource extends IEmissionSource, Serializable,
		DirtyMarker, Cloneable, ISelectedItem {

	/**
	 * XML tag name for a serialised emission source.
	 */
	public static final String SOURCE = "emission-source";

	Workshop getWorkshop();

	void setWorkshop(Workshop workshop);

	Workarea getWorkarea();

	void setWorkarea(Workarea workarea);

	/**
	 * Возвращает участок площадного источника
	 * 
	 * @return
	 */
	public int getArea();

	/**
	 * Устанавливает участок площадного источника
	 * 
	 * @param area
	 */
	public void setArea(int area);

	/**
	 * Возвращает тип источника
	 * 
	 * @return
	 */
	public Kind getKind();

	/**
	 * Устанавливает тип источника
	 * 
	 * @param kind
	 */
	public void setKind(Kind kind);

	/**
	 * Возвращает признак зонта (факелa)
	 * 
	 * @return
	 */
	public boolean isFlare();

	/**
	 * Возвращает признак  залпового ВЗ
	 * 
	 * @return
	 */
	public boolean isVolley();

	/**
	 * Устанавливает признак  залпового ВЗ
	 * 
	 * @param isVolley
	 */
	public void setVolley(boolean isVolley);

	/**
	 * Возвращает температуру газовоздушной смеси
	 * 
	 * @return
	 */
	public float getTemperature();

	/**
	 * Устанавливает температуру газовоздушной смеси
	 * 
	 * @param temperature
	 */
	public void setTemperature(float temperature);

	/**
	 * Возвращает количество часов работы в год
	 * 
	 * @return
	 */
	public int getHours();

	/**
	 * Устанавливает количество часов работы в год
	 * 
	 * @param hours
	 */
	public void setHours(int hours);

	/**
	 * Возвращает высоту подъема газов
	 * 
	 * @return
	 */
	public float getHeight();

	/**
	 * Устанавливает высоту подъема газов
	 * 
	 * @param height
	 */
	public void setHeight(float height);

	/**
	 * Возвращает длину источника выбросов м
	 * 
	 * @return
	 */
	public float getLength();

	/**
	 * Устанавливает длину источника выбросов
	 * 
	 * @param length
	 */
	public void setLength(float length);

	/**
	 * Возвращает ширину источника выбросов
	 * 
	 * @return
	 */
	public float getWidth();

	/**
	 * Устанавливает ширину источника выбросов
	 * 
	 * @param width
	 */
	public void setWidth(float width);

	/**
	 * Возвращает диаметр устья источника выбросов
	 * 
	 * @return
	 */
	public float getDiameter();

	/**
	 * Устанавливает диаметр устья источника выбросов
	 * 
	 * @param diameter
	 */
	public void setDiameter(float diameter);

	/**
	 * Возвращает скорость газовоздушной смеси на выходе из источника выбросов
	 * 
	 * @return
	 */
	public float getRate();

	/**
	 * Устанавливает скорость газовоздушной смеси на выходе из источника
	 * выбросов
	 * 
	 * @param rate
	 */
	public void setRate(float rate);

	/**
	 * Возвращает объем ВГВС
	 * 
	 * @return
	 */
	public float getAmount();

	/**
	 * Устанавливает объем ВГВС
	 * 
	 * @param amount
	 */
	public void setAmount(float amount);

	/**
	 * Возвращает ширину площадного источника выбросов
	 * 
	 * @return
	 */
	public float getAreaWidth();

	/**
	 * Устанавливает ширину площадного источника выбросов
	 * 
	 * @param areaWidth
	 */
	public void setAreaWidth(float areaWidth);

	/**
	 * Возвращает коэффициент рельефа местности
	 * 
	 * @return
	 */
	public float getReliefFactor();

	/**
	 * Устанавливает коэффициент рельефа местности
	 * 
	 * @param reliefFactor
	 */
	public void setReliefFactor(float reliefFactor);

	/**
	 * Возвращает первую точку на экранном изображении
	 * 
	 * @return
	 */
	public Point getCoord1();

	/**
	 * Возвращает вторую точку на экранном изображении
	 * 
	 * @return
	 */
	public Point getCoord2();

	/**
	 * Возвращает координату X первой точки на экранном изображении
	 * 
	 * @return
	 */
	public int getX1();

	/**
	 * Устанавливает координату X первой точки на экранном изображении
	 * 
	 * @param x1
	 */
	public void setX1(int x1);

	/**
	 * Возвращает координату Y первой точки на экранном изображении
	 * 
	 * @return
	 */
	public int getY1();

	/**
	 * Устанавливает координату Y первой точки на экранном изображении
	 * 
	 * @param y1
	 */
	public void setY1(int y1);

	/**
	 * Возвращает координату X второй точки на экранном изображении
	 * 
	 * @return
	 */
	public int getX2();

	/**
	 * Устанавливает координату X второй точки на экранном изображении
	 * 
	 * @param x2
	 */
	public void setX2(int x2);

	/**
	 * Возвращает координату Y второй точки на экранном изображении
	 * 
	 * @return
	 */
	public int getY2();

	/**
	 * Устанавливает координату Y второй точки на экранном изображении
	 * 
	 * @param y2
	 */
	public void setY2(int y2);

	/**
	 * Возвращает географические координаты X
	 * 
	 * @return
	 */
	public double getX1G();

	/**
	 * Устанавливает географические координаты X
	 * 
	 * @param x
	 */
	public void setX1G(double x);

	/**
	 * Возвращает географические координаты Y
	 * 
	 * @return
	 */
	public double getY1G();

	/**
	 * Устанавливает географические координаты Y
	 * 
	 * @param y
	 */
	public void setY1G(double y);

	/**
	 * Возвращает географические координаты X
	 * 
	 * @return
	 */
	public double getX2G();

	/**
	 * Устанавливает географические координаты X
	 * 
	 * @param x
	 */
	public void setX2G(double x);

	/**
	 * Возвращает географические координаты Y
	 * 
	 * @return
	 */
	public double getY2G();

	/**
	 * Устанавливает географические координаты Y
	 * 
	 * @param y
	 */
	public void setY2G(double y);

	/**
	 * Возвращает концы площадного ИЗА в географических координатах
	 * 
	 * @return
	 */
	public double[] getRect();

	/**
	 * Возвращает длину ИЗА
	 * 
	 * @return
	 */
	public float getSize();

	/**
	 * Возвращает признак котельной
	 * 
	 * @return
	 */
	public boolean isBoiler();

	/**
	 * Устанавливает признак котельной
	 * 
	 * @param boiler
	 */
	public void setBoiler(boolean boiler);

	/**
	 * Возвращает признак передвижного ИЗА
	 * 
	 * @return
	 */
	public boolean isMobile();

	/**
	 * Устанавливает признак передвижного ИЗА
	 * 
	 * @param mobile
	 */
	public void setMobile(boolean mobile);

	/**
	 * Возвращает размер СЗЗ
	 * 
	 * @return
	 */
	public int getSanZone();

	/**
	 * Устанавливает размер СЗЗ
	 * 
	 * @param sanZone
	 */
	public void setSanZone(int sanZone);

	/**
	 * Устанавливает наименование источника
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Устанавливает номер источника
	 * 
	 * @param number
	 */
	public void setNumber(int number);

	/**
	 * Возвращает выбросы по вредным веществам и классам опасности
	 * 
	 * @return
	 */
	public List<PollutantES> getPollutants();

	/**
	 * Устанавливает значения выбросов по вредным веществам и классам опасности
	 * 
	 * @param pollutants
	 */
	public void setPollutants(List<? extends PollutantES> pollutants);

	/**
	 * Возвращает признак инициализированности списка PollutantES
	 * 
	 * @return
	 */
	public boolean isPollutantsLoad();

	/**
	 * Возвращает выбросы i-го ве по списку pollutants
	 * 
	 * @param i
	 * @return
	 */
	public PollutantES getPollutant(int i);

	/**
	 * Возвращает список единиц оборудования
	 * 
	 * @return
	 */
	public List<EmissionUnit> getEmissions();

	/**
	 * Задает значения единиц оборудования
	 * 
	 * @param emissions
	 */
	public void setEmissions(List<EmissionUnit> emissions);

	/**
	 * Возвращает признак инициализированности списка EmissionUnit
	 * 
	 * @return
	 */
	public boolean isEmissionsLoad();

	/**
	 * Удаляет единицу оборудования из списка
	 * 
	 * @param e
	 * @return
	 */
	public boolean deleteEmission(EmissionUnit e);

	/**
	 * Добавляет единицу оборудования в список
	 * 
	 * @param e
	 */
	public void addEmission(EmissionUnit e);

	/**
	 * Возвращает суммированный выброс по ИЗА
	 * 
	 * @return
	 */
	public double sumEmissions();

	/**
	 * ИЗА имеет связанную ГОУ с учетом удаления ГОУ по залповым ВЗ
	 * 
	 * @return
	 */
	public boolean isGce();

	/**
	 * Возвращает список систем ГОУ, привязанный к ИЗА
	 * 
	 * @return
	 */
	public List<GasCleaning> getGasCleaningList();

	/**
	 * Задает значения списка ГОУ для источника
	 * 
	 * @param gasCleaningList
	 */
	public void setGasCleaningList(List<GasCleaning> gasCleaningList);

	/**
	 * Возвращает признак инициализированности списка ГОУ
	 * 
	 * @return
	 */
	public boolean isGasCleaningLoad();

	/**
	 * Вставляет ГОУ в список ГОУ источника
	 * 
	 * @param gaseCleaning
	 */
	public void addGasCleaning(GasCleaning gaseCleaning);

	/**
	 * Удаляет ГОУ из списка по Id ГОУ
	 * 
	 * @param gasCleaning
	 * @return
	 */
	public boolean deleteGasCleaning(GasCleaning gasCleaning);

	/**
	 * Задает географические координаты источника
	 * 
	 * @param coord1
	 * @param coord2
	 */
	public void setCoord(Point coord1, Point coord2);

	/**
	 * Расчет СЗЗ по экранной точке
	 * 
	 * @return
	 */
	public List<Point> calcSzz();

	/**
	 * Возвращает шэйп зоны РП источника
	 * 
	 * @return
	 */
	public Shape calcShapeSzz();

	/**
	 * Получение выбросов загрязняющих веществ по итогу единиц оборудования
	 */
	public void pollutantsFromUnits();

	/**
	 * Вычисление годовых выбросов загрязняющих веществ
	 */
	public void calcYearEmissions();

	/**
	 * Клонирование объекта
	 */
	public EmissionSource clone();

	/**
	 * Клонирование объекта
	 * 
	 * @param excludePollLoad
	 *            - исключить информацию по выбросам
	 * @return
	 */
	public EmissionSource clone(boolean excludePollLoad);

	/**
	 * Возвращает список выбросов ЗВ с учетом информации по ГОУ
	 * 
	 * @return
	 */
	public List<? extends PollutantES> getPollutantsWithCleanInfo();

	/**
	 * Возвращает признак необходимости расчета
	 * 
	 * @return
	 */
	public CalcKind getCalcKind();

	/**
	 * Устанавливает признак необходимости расчета
	 * 
	 * @param calcKind
	 */
	public void setCalcKind(CalcKind calcKind);

	/**
	 * Возвращает значение к.п.д.ф очистки определенного ЗВ
	 * 
	 * @param polutantId
	 * @return
	 */
	public float getKpdf(int polutantId);

	/**
	 * Возвращает версию источника
	 * 
	 * @return
	 */
	public int getVersion();

	/**
	 * Устанавливает версию источника
	 * 
	 * @param version
	 */
	public void setVersion(int version);

	/**
	 * Проверка корректности настроек источника выбросов
	 * 
	 * @throws UserException
	 */
	public void valid() throws UserException;

	/**
	 * 
	 * @return true если версия источника не корректная
	 */
	public boolean isNotNorm();

	/**
	 * Запись информации по источнику в выходной поток
	 * 
	 * @param xml
	 */
	public void toXML(StringBuffer xml);

	/**
	 * Инициализация данных источника из аттрибутов тэга
	 * 
	 * @param attrs
	 */
	public void fromXML(Attributes attrs);

	/**
	 * Возвращает номер источника полученный из БД
	 * 
	 * @return
	 */
	public int getOldNumber();

	/**
	 * Возвращает режимы работы источника
	 * 
	 * @return
	 */
	public List<EmissionMode> getEmissionModes();

	/**
	 * Устанавливает режимы работы источника
	 * 
	 * @param list
	 */
	public void setEmissionModes(List<EmissionMode> list);

	/**
	 * Возвращает признак инициализированности режимов
	 * 
	 * @return
	 */
	public boolean isEmissionModeLoad();

	/**
	 * Получение списка выбросов загрязняющих веществ по активным режимам
	 * источника
	 */
	public void pollutantsFromModes();

	/**
	 * Устанавливает признак что источник находится в границах КХА
	 * 
	 * @param kha
	 */
	public void setKHA(boolean kha);

	/**
	 * Возвращает признак, что источник находится в границах КХА
	 * 
	 * @return
	 */
	public boolean isKHA();

	/**
	 * Устанавливает природопользователя, к которому относится источник
	 * 
	 * @param natyreUser
	 */
	public void setNatureUser(NatureUser natyreUser);

	/**
	 * Возвращает природопользователя, к которому относится источник
	 * 
	 * @return
	 */
	public NatureUser getNatureUser();

	/**
	 * Возвращает наименование объекта
	 * 
	 * @return
	 */
	public String getNuName();

	/**
	 * Неорганизованный источник
	 * 
	 * @return
	 */
	public boolean isNotOrganized();

	/**
	 * Получение Id источника присоединения
	 * 
	 * @return
	 */
	public long getLinkId();

	/**
	 * Установка Id источника присоединения
	 * 
	 * @param id
	 */
	public void setLinkId(long id);

	/**
	 * Год, на который необходимо пересчитать выбросы
	 * 
	 * @return
	 */
	public int getYear();

	/**
	 * Обновлять значение суммарного коэффициента оседания
	 * 
	 * @return
	 */
	public boolean updateSedFactor();

	/**
	 * Устанавливает признак обновления суммарного коэффициента оседания
	 * 
	 * @param updateSedFactor
	 * @return
	 */
	public boolean updateSedFactor(boolean updateSedFactor);

	/**
	 * Устанавливает режим перерасчета ИЗА
	 * 
	 * @param recalcMode
	 */
	public void setRecalcMode(RecalcMode recalcMode);

	/**
	 * Возвращает режим пересчета ИЗА
	 * 
	 * @return
	 */
	public RecalcMode getRecalcMode();

	/**
	 * Возвращает данные ТП для расчета выбросов
	 * 
	 * @return
	 */
	public String getTechProcStr();

	/**
	 * Устанавливает данные для расчета выбросов ИЗА на основе данных ТП заявки
	 * 
	 * @param techProcStr
	 */
	public void setTechProcStr(String techProcStr);

	public Map<Integer, List<PollutantES>> getYearsPollutants();

	public List<PollutantES> getYearPollutants(int year);

	public void setYearsPollutants(Map<Integer, List<PollutantES>> map);

	public void setYearPollutants(int year, List<PollutantES> _pollutants);

	public boolean isPollutantsYearsLoad();

	/**
	 * Дополнительное информация по обьекту
	 * 
	 * @return
	 */
	public Object getExtData();

	/**
	 * Устанавливает дополнительную информацию по обьекту
	 * 
	 * @param extData
	 */
	public void setExtData(Object extData);

	/**
	 * Возвращает интервалы периода регулирования
	 * 
	 * @param period
	 * @return
	 */
	public EmissionControlPeriods getControlPeriod(String period);

	public Map<String, EmissionControlPeriods> getControlPeriodMap();

	public void setControlPeriodMap(
			Map<String, EmissionControlPeriods> controlPeriodMap);

	/**
	 * Получение признака нужно проводить пересчет или нет
	 * 
	 * @return
	 */
	public boolean isPG();

	/**
	 * Source kinds. The ordinal doubles as the index into KIND_NAMES and KIND_DESCR, and calcFlare
	 * and calcOrdinal map stored integers by ordinal, so constants must never be reordered or
	 * inserted in the middle.
	 */
	public static enum Kind {
		none, точечный, линейный, неорганизов, площадной, неорганизов_зав, точечный_зонт, площадной_зонт, автомагистраль, факел_точечный, факел_зонт;

		/**
		 * Short label taken by ordinal from KIND_NAMES; adding a constant without extending that
		 * array throws ArrayIndexOutOfBoundsException.
		 */
		public String getName() {
			return EmissionSource.KIND_NAMES[ordinal()];
		}

		/**
		 * Long description taken by ordinal from KIND_DESCR, which must stay the same length as
		 * the enum.
		 */
		public String getDescr() {
			return EmissionSource.KIND_DESCR[ordinal()];
		}

		/**
		 * Неорганизованный источник
		 * 
		 * @return
		 */
		public boolean isNotOrganized() {
			// площадной_зонт is not counted as unorganised, although isLineal and isArea include
			// it.
			switch (this) {
			case площадной:
			case автомагистраль:
			case неорганизов:
			case неорганизов_зав:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Линейно распределенный источник
		 * 
		 * @return
		 */
		public boolean isLineal() {
			// Every unorganised kind counts as lineal here, plus линейный and площадной_зонт.
			switch (this) {
			case площадной:
			case автомагистраль:
			case неорганизов:
			case неорганизов_зав:
			case линейный:
			case площадной_зонт:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Площадной источник
		 * 
		 * @return
		 */
		public boolean isArea() {
			// The same set as isLineal minus линейный.
			switch (this) {
			case площадной:
			case автомагистраль:
			case неорганизов:
			case неорганизов_зав:
			case площадной_зонт:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Возвращает строку организованности
		 * 
		 * @return
		 */
		public String getTypeStr() {
			return this.isNotOrganized() ? "Неорганизованный"
					: "Организованный";
		}

		/**
		 * Combo boxes and lists show the long description, not the constant name.
		 */
		@Override
		public String toString() {
			return getDescr();
		}

		/**
		 * Признак Зонта (факел)
		 * 
		 * @return
		 */
		public boolean isFlare() {
			switch (this) {
			case факел_точечный:
			case факел_зонт:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Turns a stored kind ordinal and a flare flag into the flare ordinal. Only flare == 1
		 * with ordinal 1 (точечный) gives 9 and ordinal 6 (точечный_зонт) gives 10; every other
		 * input is returned unchanged.
		 */
		public static int calcFlare(int ind, int flare) {
			if (flare == 1) {
				switch (ind) {
				case 1:
					return Kind.факел_точечный.ordinal();
				case 6:
					return Kind.факел_зонт.ordinal();
				default:
					break;
				}
			}
			return ind;
		}

		/**
		 * Inverse of calcFlare: maps flare ordinals 9 and 10 back to 1 and 6 so the base kind can
		 * be stored apart from the flare flag. For example calcOrdinal(calcFlare(6, 1)) == 6.
		 */
		public static int calcOrdinal(int ind) {
			switch (ind) {
			case 9:
				return 1;
			case 10:
				return 6;
			default:
				return ind;
			}
		}
	}

	/**
	 * Indexed by Kind.ordinal(); must have exactly one entry per constant and keep the same order.
	 * The "->" suffix appears on several directional kinds.
	 */
	public static final String[] KIND_NAMES = { "", "точечный", "линейный",
			"неорганизов.", "площадной", "неорганизов.->", "точечный->",
			"площадной->", "автомагистраль", "факел точечный", "факел зонт->" };

	/**
	 * Indexed by Kind.ordinal(), the same length and order as KIND_NAMES.
	 */
	public static final String[] KIND_DESCR = { "", "точечный", "линейный",
			"неорганизованный - пылящий",
			"площадной - совокупность точечных",
			"неорганизованный с  зависимостью массы выброса от скорости ветра ",
			"точечный с зонтом или горизонтальным направлением выброса",
			"площадной - совокупность точечных (зонт или выброс в бок)",
			"автомагистраль", "факел точечный",
			"факел точечный с зонтом или горизонтальным направлением выброса" };

	public enum RecalcMode {
		пересчет, перенос;

		public String getName() {
			// Indexed by ordinal, so RECALC_MODE_NAMES must follow the constant order.
			return RECALC_MODE_NAMES[ordinal()];
		}
	}

	public static final String[] RECALC_MODE_NAMES = { "пересчет", "перенос" };

	/**
	 * How the source takes part in a calculation. The two *_MINUS_BACK values also exclude the
	 * source from the background.
	 */
	public static enum CalcKind {
		NONE, CALC_MINUS_BACK, CALC, NOT_CALC_MINUS_BACK;

		public String getLabel() {
			switch (this) {
			case NONE:
				return "";
			case CALC:
				return "+";
			case NOT_CALC_MINUS_BACK:
				return "-";
			case CALC_MINUS_BACK:
				return "%";
			default:
				return "";
			}
		}

		public boolean excludeFromBkg() {
			// True for both *_MINUS_BACK values, whether or not the source is calculated.
			if ((this == CALC_MINUS_BACK) || (this == NOT_CALC_MINUS_BACK))
				return true;
			else
				return false;
		}

		public boolean calculating() {
			// Only CALC and CALC_MINUS_BACK take part in the calculation; NONE and
			// NOT_CALC_MINUS_BACK do not.
			if ((this == CALC_MINUS_BACK) || (this == CALC))
				return true;
			else
				return false;
		}

		@Override
		public String toString() {
			switch (this) {
			case CALC:
				return "Учитывается без исключения из фона";
			case CALC_MINUS_BACK:
				return "Учитывается с исключением из фона";
			case NONE:
				return "Не учитывается";
			case NOT_CALC_MINUS_BACK:
				return "Не учитывается с исключением из фона";
			default:
				return "";
			}
		}
	};
}
