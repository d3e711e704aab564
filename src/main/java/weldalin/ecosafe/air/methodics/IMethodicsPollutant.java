package weldalin.ecosafe.air.methodics;

import weldalin.common.air.IPollutantAir;

/**
 * Структура данных загрязняющих веществ нормативной инвентаризации. 
 */
public interface IMethodicsPollutant extends IPollutantAir {
  
  /**
   * Доля вещества в выбросе от максимального выброса по данной методике.
   */
  double getPart();
  
  /**
   * Устаревший. Стоит класть значения в IPollutantAir#mos или #mog, или 
   * использовать {@link IPollutantAir#setEmissionS(double)} и 
   * {@link IPollutantAir#setEmissionY(double)}.
   */
  void setPart(double part);
}
