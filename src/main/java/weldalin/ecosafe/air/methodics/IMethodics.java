package weldalin.ecosafe.air.methodics;

import weldalin.common.DirtyListener;
import weldalin.common.DirtyMarker;
import weldalin.common.air.IPollutantAir;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Интерфейс методики расчета выбросов ЗВ.
 */
public interface IMethodics extends DirtyMarker, Serializable {

  /**
   * ID данной методики. Единый идентификатор методики во всех подсистемах
   * Weldalin (назначается при создании методики).
   */
  long getID();

  /**
   * Код методики. 
   */
  int getCode();
  
  /**
   * Преобразовывает данную методику в XML.
   */
  String toXML();

  /**
   * Количество загрязняющих веществ. Используется как MAX количество 
   * ЗВ при расчете по данной методике.
   */
  int getCount();

  /**
   * Sets the upper limit on how many pollutants one calculation may yield.
   */
  void setCount(int value);

  /**
   * Возвращает список загрязняющих атмосферу веществ инвентаризации
   * нормативов выбросов.
   * @return Список MethodicsPollutant.
   */
  List<IPollutantAir> getPollutants();

  /**
   * Возвращает данные загрязняющего атмосферу вещества по его коду.
   * @param code Код вещества из NSI.
   * @return Данные выброса ЗВ.
   */
  IPollutantAir getPollutant(int code);

  /**
   * Возвращает название методики. По нему определяется название методики в
   * контроле соблюдения норм выбросов.
   */
  String getTitle();

  /**
   * Возвращает название данной методики. По нему формируется название таблицы
   * загружаемых в методику данных (поле LINE_METHOD.TABLE_NAME).
   */
  String getName();

  /**
   * Рассчитывает валовые и максимально-разовые выбросы.
   * */
  void calc() throws CalcException;

  /**
   * Расчет по данной методики с заданными переменными Map<Object, Object>.
   */
  void calc(Map<Object, Object> map) throws CalcException;

  /**
   * Версия данной методики.
   */
  int getVersion();

  /**
   * Listeners are told when the method's state becomes dirty.
   */
  void addDirtyListener(DirtyListener dirtyListener);

  /**
   * Removes a listener previously added with addDirtyListener.
   */
  void removeDirtyListener(DirtyListener dirtyListener);

  /** Возвращает список {@code DirtyListener}. */
  DirtyListener[] getDirtyListeners();
  
  /** Устанавливает точность после запятой для значений выбросов(mos, mog) расчитаных загрязняющих веществ */
  void setPrecision(int precision);
  
  /** Возвращает количество знаков после запятой для значений выбросов(mos, mog) расчитаных загрязняющих веществ */
  int getPrecision();

}
