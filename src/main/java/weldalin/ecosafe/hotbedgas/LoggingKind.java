/*
 * Defines three forest kinds, each with a display name returned by toString and a fixed k10
 * factor: 0.88, 0.95 and 1.0 in declaration order.
 */
package weldalin.ecosafe.hotbedgas;

public enum LoggingKind {
  intactTree("Нетронутые (естественные) леса", 0.88),
  exploitedTree("Эксплуатируемые леса", 0.95),
  unproductiveTree("Малопродуктивные леса", 1.0);

  private String name;
  private double k10;

  LoggingKind(String name, double k10) {
    this.name = name;
    this.k10 = k10;
  }

  public double getK10() {
    return k10;
  }

  @Override
  public String toString() {
    return name;
  }
}
