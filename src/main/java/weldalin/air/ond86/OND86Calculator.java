/*
 * Defines the context that a dispersion calculation works against: the selected inventory and its
 * sources, meteorological characteristics, season and air temperature, background posts,
 * calculation areas, control and maximum points, and map display settings. It extends MapWorker,
 * so it also acts as a worker on the map. Point sources hold a reference to it and read two values
 * on every computation: the stratification coefficient through getMeteoChar().getKfStrat() and the
 * ambient temperature through getTemperature(). Error and help display go through showError and
 * showHelp.
 */
package weldalin.air.ond86;

import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.map.MapWorker;

import and.dbcomp.dao.DaoException;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;

public interface OND86Calculator extends MapWorker {
  /**
   * имя свойства для указания загрязняющего вещества для которого
   * делается расчет рассеивания.
   * имя свойства {@value}
   */
  public static final String AREA_POLLUTANT_PROPERTY = "areaPollutant";
  
  /**
   * имя свойства для хранения значения количеств максимальных точек 
   * на которых требуется выводить значение максимальной концентрации. 
   * </br>
   * см. так же {@link AreaPollutant#}
   * имя свойства {@value} тип java.lang.Integer
   */
  public static final String MAX_POINTS_PROPERTY = "maxPoints";
  
  static public enum Season {
    winter, summer, random 
  }  
  static final String SOURCES_CALC_KINDS="CALC_KINDS";
  
  public Inventory getInventory();
  
  public void showError(Throwable ex);
  
  public void updateInventory(Inventory inventory) throws DaoException;

  public List<Inventory> getInventoryList();

  public MeteoChar getMeteoChar();

  public float getE3();

  public void setE3(float e3);

  public float getCityArea();

  public void setCityArea(float cityArea);

  public Collection<BackConcPost> getBackConcPosts();
  
  public Season getSeason();

  public void setSeason(Season season);

  /**
   * Point sources read this as the air temperature. Each one subtracts it from its own gas
   * temperature, rounds the result and clamps it at zero. A zero difference sends the source down
   * the heavy-gas branch, where f is fixed at 100. So changing this value changes cm, um and xm
   * for every source.
   */
  public float getTemperature();
  
  public float getGivenTemperature();
  
  public void setGivenTemperature(float temperature);
  
  public int getCountBagSource();
  
  public String getCalcPeriod();

  public void showHelp(String title, String text);
  
  public EmissionSource getSource(String nuCode, int n);

  public Point2D getCenterPoint();

  public void setCenterPoint(Point2D p);

  public void setInventoryList(Inventory invent);

  public WindSettings getWindSettings();
  
  public List<ControlPoint> getControlPoints();
  
  public List<CalcArea> getCalcAreaList();

  public int getCountMaxPoint();

  public void setCountMaxPoint(int countMaxPoint);
  
  public AreaPollutant getAreaPollutant();

  public List<ControlPoint> getMaxPoints(AreaPollutant ap);
  
  public List<ControlPoint> getControlPoints(AreaPollutant ap);
  
  public void saveCalcAreaList(Collection<CalcArea> calcList); 
  
  public void setCalcAreaColor(Color color);
  
  public void setAreaFont(Font font);

  public Color getCalcAreaColor();
}
