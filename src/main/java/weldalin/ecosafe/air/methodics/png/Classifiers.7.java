package weldalin.ecosafe.air.methodics.png;

import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

/**
 * Holds the field layout of the road CO2 emission-factor classifier (Table 19.1), built once and
 * shared by every caller.
 */
public class Classifiers {

  private static ClassifierInfo roadsInfo;

  //Классификатор 19.1
  public final static ClassifierInfo getClassifierRoadsFuel() {
    // Lazy init with no locking: two threads arriving together may each build and assign their own
    // instance.
    if (roadsInfo == null) {
      roadsInfo = new ClassifierInfo("", "Таблица 19.1 - Значения коэффициента выбросов CO2 на разных этапах жизненного цикла автомобильной дороги определенной категории");
      roadsInfo.setCodeField("IDTYPE");

      // Fields are added only when none exist, so the seven-field layout is never duplicated on
      // one instance.
      if (roadsInfo.getFields().size() == 0) {
        roadsInfo.addField(1, new ClassifierField("", "IDTYPE", true, false, "ID назначения дорог", 1, 1));
        roadsInfo.addField(2, new ClassifierField("Наименование", "NAME", false, true, "Назначение дорог", 0, -1));

        roadsInfo.addField(3, new ClassifierField("", "IDETAP", true, false, "ID Этапа жизненного цикла", 1, 1));
        roadsInfo.addField(4, new ClassifierField("Этап жизненного цикла", "ETAP", false, true, "Этап жизненного циклат", 0, -1));

        roadsInfo.addField(5, new ClassifierField("", "IDKAT", true, false, "ID категории дороги", 1, 1));
        roadsInfo.addField(6, new ClassifierField("категория дороги", "KAT", false, true, "Техническая категория автомобильной дороги", 0, -1));

        roadsInfo.addField(7, new ClassifierField("Коэфф. выбросов CO2", "EF", false, true, "Значения коэффициента выбросов CO2 (EF), тCO2/км ", 2, 2));
      }
    }
    return roadsInfo;
  }
}
