package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyMarker;
import weldalin.common.IMarker;
import weldalin.common.XMLWriten;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.Subject;

import java.util.List;

/**
 * One piece of equipment feeding an emission source, with its work schedule, work modes, gas
 * cleaning, and parent links used for grouping.
 */
public interface EmissionUnit extends PollutantsUnit, DirtyMarker, XMLWriten,
		IMarker {

	/**
	 * XML tags for the unit list and for a single unit.
	 */
	String EMISSIONS_TAG = "emission-units";
	String EMISSION_TAG = "emission-unit";

	public long getId();

	public void setId(long id);

	public String getNumber();

	public void setNumber(String number);

	public Equipment getEquipment();

	public void setEquipment(Equipment equipment);

	public Subject getSubject();

	public void setSubject(Subject subject);

	public Fabricating getFabricating();

	public void setFabricating(Fabricating fabricating);

	public Processing getProcessing();

	public void setProcessing(Processing processing);

	/**
	 * ЧИСЛО ЧАСОВ РАБОТЫ ОБОРУДОВАНИЯ в сутки
	 * 
	 * @return
	 */
	public double getHours();

	/**
	 * ЧИСЛО ЧАСОВ РАБОТЫ ОБОРУДОВАНИЯ в сутки
	 * 
	 * @param hours
	 */
	public void setHours(double hours);

	/**
	 * ЧИСЛО ДНЕЙ РАБОТЫ ОБОРУДОВАНИЯ
	 * 
	 * @return
	 */
	public int getDays();

	/**
	 * ЧИСЛО ДНЕЙ РАБОТЫ ОБОРУДОВАНИЯ
	 * 
	 * @param days
	 */
	public void setDays(int days);

	/**
	 * ЧИСЛО ЧАСОВ РАБОТЫ ОБОРУДОВАНИЯ
	 * 
	 * @return
	 */
	public double getHoursYear();

	/**
	 * Список режимов работы оборудования
	 * 
	 * @return
	 */
	public List<WorkMode> getWorkModes();

	/**
	 * Список режимов работы оборудования
	 * 
	 * @param workModes
	 */
	public void setWorkModes(List<WorkMode> workModes);

	/**
	 * Narrows the return type so that callers need no cast.
	 */
	public EmissionUnit clone();

	/**
	 * Получение сводных выбросов для единицы оборудования исходя из информации
	 * по режимам
	 */
	public void pollutantsFromWorkModes();

	/**
	 * Вторую привязку к ГОУ для методик 315*
	 * 
	 * @return
	 */
	public boolean isSimultaneity();

	/**
	 * Unit value paired with a parent flag; the parent* pair mirrors the value inherited from the
	 * main equipment.
	 */
	public void setSimultaneity(boolean simultaneity);

	public boolean isParentSimultaneity();

	public void setParentSimultaneity(boolean parentSimultaneity);

	/**
	 * Same own/parent split as simultaneity, applied to the in-use flag.
	 */
	public boolean isInUse();

	public void setInUse(boolean inUse);

	public boolean isParentInUse();

	public void setParentInUse(boolean parentInUse);

	/**
	 * Признак привязки ГОУ к последней печи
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
	 * Вставляет ГОУ в список ГОУ источника
	 * 
	 * @param gasCleaning
	 */
	public void addGasCleaning(GasCleaning gasCleaning);

	/**
	 * Удаляет ГОУ из списка по Id ГОУ
	 * 
	 * @param gasCleaning
	 * @return
	 */
	public boolean deleteGasCleaning(GasCleaning gasCleaning);

	/**
	 * Возвращает режим регулирования ИЗА
	 * 
	 * @return
	 */
	public int getControlPeriod();

	/**
	 * Возвращает наименование режима регулирования работы ИЗА
	 * 
	 * @return
	 */
	public String getControlName();

	/**
	 * Возвращает входной ИЗА к которому привязана текущая единица оборудования
	 * 
	 * @return
	 */
	public EmissionSource getEmissionSource();

	/**
	 * Устанавливает входной ИЗА к которому привязана текущая единица
	 * оборудования
	 * 
	 * @param emissionSource
	 */
	public void setEmissionSource(EmissionSource emissionSource);

	/**
	 * Выбросы основного режима работы не активны
	 * 
	 * @return
	 */
	public boolean isPollutantDirty();

	/**
	 * Unit count, with a parent counterpart following the same own/parent pattern.
	 */
	public void setCount(int count);

	public int getCount();

	public void setParentCount(int parentCount);

	public int getParentCount();

	/**
	 * Возвращает методику расчета выбросов
	 * 
	 * @return
	 */
	public int getBaseMetodicKind();

	/**
	 * Устанавливает методику расчета выбросов
	 * 
	 * @param baseMetodicKind
	 */
	public void setBaseMetodicKind(int baseMetodicKind);

	/**
	 * Возвращает ID ближайшего главного оборудования
	 * 
	 * @return
	 */
	public long getParentId();

	/**
	 * Получение информации по оборудованию
	 * 
	 * @return
	 */
	public Sprinv getEquipInfo();

	/**
	 * Устанавливает информации по оборудованию
	 */
	public void setEquipInfo(Sprinv equipInfo);

	/**
	 * Возвращает номер ИТС
	 * 
	 * @return
	 */
	public String getIts();

	/**
	 * Возвращает код оборудования
	 * 
	 * @return
	 */
	public String getEqipCode();
}
