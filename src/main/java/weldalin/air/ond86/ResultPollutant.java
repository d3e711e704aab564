/*
 * Holds one pollutant's result inside one calculation area. It wraps a Pollutant and a CalcArea
 * and delegates the code, name and permissible-concentration data to the pollutant. Mutable fields
 * carry the computed cmPdk and um, an error message, and the background and interpolation flags.
 * Identity depends only on the area and the pollutant, and the norm-related interface methods
 * return fixed defaults.
 */
package weldalin.air.ond86;

import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;

import java.io.Serializable;
import java.util.List;

public class ResultPollutant implements IPollutant, Serializable {
  private static final long serialVersionUID = 1L;
  private Pollutant pollutant;
  private boolean back;
  private CalcArea calcArea;
  private String errorMessage;
  private float cmPdk;
  private float um;
  private boolean interpol;
  private AreaPollutant ca;
  
  public ResultPollutant(Pollutant poll, CalcArea calcArea) {
    pollutant = poll;
    this.calcArea = calcArea;
  }
  
  @Override
  public int getCode() {
    return pollutant.getCode();
  }
  
  public String getName() {
    return pollutant.getName();
  }
  
  /**
   * Builds the key lazily from the area number and pollutant code, then reuses it. calcArea has no
   * setter, so the cached key cannot drift from the area. A null calcArea throws on the first
   * call.
   */
  public AreaPollutant getAreaPollutant() {
    if (ca==null) {
      ca = new AreaPollutant(calcArea.getNumber(), pollutant.getCode());
    }
    return ca;
  }
  
  /**
   * @return the maxPermConc
   */
  public double getMaxPermConc() {
    return pollutant.getMaxPermConc();
  }
  
  /**
   * @return the kindPermConc
   */
  public String getKindPermConc() {
    return pollutant.getKindPermConc();
  }

  /**
   * @return the back
   */
  public boolean isBack() {
    return back;
  }

  public void setBack(boolean back) {
    this.back = back;
  }

  public CalcArea getCalcArea() {
    return calcArea;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
  
  public void setErrorMessage(final String message) {
    this.errorMessage = message;
  }
  
  /**
   * @param cmPdk the cmPdk to set
   */
  public void setCmPdk(float cmPdk) {
    this.cmPdk = cmPdk;
  }

  public float getCmPdk() {
    return cmPdk;
  }

  /**
   * @param um the um to set
   */
  public void setUm(float um) {
    this.um = um;
  }

  public float getUm() {
    return um;
  }
  
  public Pollutant getPollutant() {
    return this.pollutant;
  }
  
  public boolean isSumGroup() {
    return pollutant instanceof SumGroup;
  }
  
  /**
   * @return the gS
   */
  public float getGs() {
    // For a summation group the stored ratio is divided by the group's getKfSum value, so a cmPdk
    // of 2.0 with kfSum 1.6 gives 1.25. Single pollutants return cmPdk unchanged. This is float
    // division, so a kfSum of zero yields infinity or NaN instead of an exception.
    if (pollutant instanceof SumGroup) {
      return getCmPdk()/((SumGroup)pollutant).getKfSum();
    }
    return getCmPdk();
  }

  public boolean isInterpol() {
    // Interpolation is reported only when the background flag is also set. Calling
    // setInterpol(true) on its own still makes this return false.
    if (back && interpol) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @param interpol the interpol to set
   */
  public void setInterpol(boolean interpol) {
    this.interpol = interpol;
  }

  @Override
  public Object clone()  {
    // Object.clone makes a field-by-field copy, so the clone shares the same pollutant, area and
    // cached key objects. If cloning is not supported, the stack trace is printed and null is
    // returned.
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses the same two fields as equals, which keeps hashing consistent. The computed values,
    // flags and error message are ignored, so two results for the same pollutant and area collide
    // in sets and maps even when their cmPdk differs.
    result = prime * result + ((calcArea == null) ? 0 : calcArea.hashCode());
    result = prime * result + ((pollutant == null) ? 0 : pollutant.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final ResultPollutant other = (ResultPollutant) obj;
    if (calcArea == null) {
      if (other.calcArea != null)
        return false;
    } else if (!calcArea.equals(other.calcArea))
      return false;
    if (pollutant == null) {
      if (other.pollutant != null)
        return false;
    } else if (!pollutant.equals(other.pollutant))
      return false;
    return true;
  }
  
  public void setNorm(boolean b) {
    // пока оставим пустым
  }
  
  public boolean isNorm() {
    return false;
  }

  public int getDangerClass() {
    return 0;
  }

  public void setNormDoc(long normDoc) {
    // пока оставим пустым
  }
  
  public long getNormDoc() {
    return 0;
  }
  
  public boolean isNorm(Long l) {
    return false;
  }
  
  public List<Long> getNormDocs() {
    return null;
  }
  
  public void addNormDoc(Long npd, String string) {
    // пока оставим пустым
  }
  
}
