package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;
import weldalin.common.air.IPollutant;

/**
 * Загрязнение с параметрами очистки:
 * КПД пылеулавливания, КПД газоулавливания и утилизация
 *
 */
public interface CleaningPollutant extends IPollutant, XMLWriten {
  /**
   * Dust collection efficiency.
   */
  float getKpdP();

  /**
   * Gas collection efficiency.
   */
  float getKpdF();

	float getUtil();
}
