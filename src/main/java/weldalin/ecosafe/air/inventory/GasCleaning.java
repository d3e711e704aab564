package weldalin.ecosafe.air.inventory;

import weldalin.common.DirtyMarker;
import weldalin.common.XMLWriten;
import weldalin.common.qualifiers.CleaningEquipment;

import java.io.Serializable;
import java.util.List;

/**
 * Газоочистное и пылеулавливающее оборудование.
 *
 */
public interface GasCleaning extends Serializable, DirtyMarker, XMLWriten {
	/**
	 * Element names used by the XML writer and reader of cleaning equipment.
	 */
	public static final String CLEANINGS_TAG = "cleanings";
	public static final String CLEANING_TAG = "cleaning";
	
	/**
	 * Identifier of the equipment; clone in GasCleaningDetails resets it to 0.
	 */
	long getId();
	void setId(long newId);
	/**
	 * Вид газоочистного и пылеулавливающего оборудования.
	 * @see CleaningEquipment
	 * @return
	 */
	CleaningEquipment getCleaningEquipment();
	/**
	 * Эффективность газоочистного и пылеулавливающего оборудования,
	 * % (для укрупнения расчетов).
	 * @return
	 */
	double getKpd();
	
	/**
	 * Efficiency in percent; GasCleaningDetails writes it to XML only when above 0.
	 */
	void setKpd(double value);
	/**
	 * Время работы ГПУ, час/год.
	 * @return
	 */
	int getWorkTime();
	
	/**
	 * Working hours per year; written to XML only when positive.
	 */
	void setWorkTime(int value);
	/**
	 * Время работы эквивалентное полной мощности, час/год.
	 * @return
	 */
	int getWorkTimeEq();
	
	void setWorkTimeEq(int value);
	/**
	 * Список вредных веществ по эффективности очистки.
	 * @return
	 */
	List<CleaningPollutant> getCleaningPollutants();
	void setCleaningPollutants(List<CleaningPollutant> list);
	/**
	 * Implementations may create the list lazily, so getCleaningPollutants can return null before
	 * the first add.
	 */
	void addPollutant(CleaningPollutant poll);
	/**
	 * Копия объекта.
	 */
	Object clone();
	/**
	 * Поиск загрязнителя по коду.
	 * @param code
	 * @return
	 */
	CleaningPollutant getPollutant(int code);
	
	/**
	 * Номер паспорта на ГПУ.
	 * @return
	 */
	String getNumPassport();
	void setNumPassport(String value);
	
	/**
	 * Непосредственно паспорт.
	 * @return
	 */
	PassportGou getPassport();
	void setPassport(PassportGou value);

}
