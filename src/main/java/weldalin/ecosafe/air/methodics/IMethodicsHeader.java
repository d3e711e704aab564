package weldalin.ecosafe.air.methodics;

import weldalin.common.Interval;
import weldalin.common.NatureUser;
import weldalin.ecosafe.air.IEmissionSource;

/**
 * Заголовок нормативной инвентаризации выбросов
 */
public interface IMethodicsHeader {

  /**
   * ID методики, созданной для данного НУ.
   */
  long getID();

  /**
   * Возвращает устаревший код методики.
   */
  int getCode();

  /**
   * Возвращает устаревший код источника выброса заголовка нормативной 
   * инвентаризации.
   */
  int getSourceNumber();

  /**
   * Устаревший: установка кода источника выброса заголовка нормативной 
   * инвентаризации.
   */
  void setSourceNumber(int sourceNumber);

  /**
   * ID источника выброса заголовка нормативной инвентаризации.
   */
  long getEmissionId();

  /**
   * The parameter is named sourceNumber but holds the source's long ID, not its number.
   */
  void setEmissionId(long sourceNumber);

  /**
   * The full source object, as opposed to the bare id or number.
   */
  IEmissionSource getEmissionSource();

  /**
   * The parameter is named sourceNumber but takes a source object.
   */
  void setEmissionSource(IEmissionSource sourceNumber);

  /**
   * Устаревший код расчета заголовка нормативной инвентаризации.
   */
  int getCalcNumber();
  
  /**
   * Устаревшая установка кода расчета заголовка нормативной инвентаризации.
   */
  void setCalcNumber(int calcNumber);

  /**
   * Возвращает наименование метода расчета нормативной инвентаризации.
   */
  String getName();

  /**
   * Устаревший: Установка наименования метода расчета нормативной 
   * инвентаризации.
   */
  void setName(String name);

  /**
   * Annotation: Примечание.
   */
  String getDescr();

  /**
   * Устаревший: Установка примечания.
   */
  void setDescr(String descr);

  /**
   * Возвращает ID интервала действия нормативной инвентаризации.
   */
  Interval getInterval();

  /**
   * Устаревшая: установка интервала действия нормативной инвентаризации.
   */
  void setInterval(Interval interval);

  /**
   * Возвращает устаревший ID пользователя данной нормативной 
   * инвентаризации.
   */
  String getNatureUserId();

  /**
   * Возвращает наименование источника выброса заголовка нормативной 
   * инвентаризации.
   */
  String getSourceName();

  /**
   * Устаревшая: Устанавливает наименование источника выброса заголовка 
   * нормативной инвентаризации.
   */
  void setSourceName(String sourceName);

  /**
   * Возвращает пользователя данной методики.
   */
  NatureUser getNatureUser();
  
  /**
   * Возвращает строку содержащую данные расчета нормативов выбросов.
   */
  String getCalcData();
}
