/*
 * IzoLine for a given concentration whose title is fixed at construction instead of coming from
 * the parent class.
 */
package weldalin.map.layer;

import java.awt.Color;

public class MaxIzoLine extends IzoLine {
  private static final long serialVersionUID = 1L;

  private String title;
  
  public MaxIzoLine(float conc, Color lineColor, Color fillColor, String title) {
    super(conc, lineColor, fillColor, true);
    this.title = title;
  }

  @Override
  public String getTitle() {
    return title;
  }

}
