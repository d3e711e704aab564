/*
 * Describes a methodics task: call parameters are set and read back, a calculation view is shown
 * for an owner, and descriptive data such as author, warrant and validity dates is exposed.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.WeldalinException;

import java.util.Date;

/**
 * Интерфейс задачи методики инвентаризации.
 * Обеспечивает запуск методики.
 */
public interface MethodicsTask {

  void setCallParams(ICallParam values);

  ICallParam getCallParams();

  void showCalcView(Object owner) throws WeldalinException;

  Long getCalc(Object owner) throws WeldalinException;

  String getFullName();

  String getAuthor();

  String getAuthorAddress();

  String getWarrant();

  Date getStartDate();

  Date getEndDate();

  int getMethodicsCode();

}
