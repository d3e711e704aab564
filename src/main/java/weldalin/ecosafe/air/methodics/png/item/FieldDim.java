/*
 * Immutable holder pairing a kind code and list position with a label; FieldDims creates every
 * instance and finds them again by those two numbers.
 */
package weldalin.ecosafe.air.methodics.png.item;

public class FieldDim {

  private String name;
  private int ind;
  private int kind;

  public FieldDim(int aKind, int aInd, String aName) {
    super();
    this.name = aName;
    this.ind = aInd;
    this.kind = aKind;
  }

  public String getName() {
    return name;
  }

  public int getInd() {
    return ind;
  }

  public int getKind() {
    return kind;
  }

  @Override
  public String toString() {
    return new StringBuilder("<html>").append(this.name).append("</html>").toString();
  }

}
