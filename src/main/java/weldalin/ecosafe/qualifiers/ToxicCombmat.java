/*
 * A SubstanceDetails that also carries a hazard class and reads and writes its physical properties
 * as entries of the inherited parameter map, keyed by ParamHead codes. Several accessors scale or
 * offset the stored value, so each getter undoes what its setter applied.
 */
package weldalin.ecosafe.qualifiers;

import and.util.Utilities;

public class ToxicCombmat extends SubstanceDetails {

  private static final long serialVersionUID = 1L;

  private int cl; // класс опасности

  public ToxicCombmat(int code, String name, int cl) {
    super(code, name);
    // Code source 3 sets these objects apart from the 1 and 2 that SubstanceSPR.selectSubstance
    // assigns.
    setCodeSource(3);
    this.cl = cl;
  }

  public int getCl() {
    return cl;
  }
  public void setCl(int cl) {
    this.cl = cl;
  }
  
  public double getMolmass() {
    return getDouble(ParamHead.PARAM_MOLECUL_MASS);
  }
  public void setMolmass(double molmass) {
    setParamValue(ParamHead.PARAM_MOLECUL_MASS, molmass);
  }
  public double getTempBoiling() {
    // The stored value is 273 lower than the one returned: setTempBoiling(373) stores 100, and
    // this getter gives 373 again.
    return (getDouble(ParamHead.PARAM_BOILING)+273);
  }
  public void setTempBoiling(double tempBoiling) {
    setParamValue(ParamHead.PARAM_BOILING, tempBoiling-273);
  }
  public double getWarmth() {
    return getDouble(ParamHead.PARAM_WARMTH);
  }
  public void setWarmth(double warmth) {
    setParamValue(ParamHead.PARAM_WARMTH, warmth);
  }
  public double getThermalLicud() {
    return getDouble(ParamHead.PARAM_THERMAL_LICUD);
  }
  public void setThermalLicud(double thermal) {
    setParamValue(ParamHead.PARAM_THERMAL_LICUD, thermal);
  }
  public double getThermal() {
    return getDouble(ParamHead.PARAM_THERMAL_GAZ);
  }
  public void setThermal(double thermal) {
    setParamValue(ParamHead.PARAM_THERMAL_GAZ, thermal);
  }
  public double getGasDensity() {
    // The stored value is a thousandth of the one passed in: setGasDensity(1.29) stores 0.00129,
    // and this getter multiplies it back to 1.29 before Utilities.round with 3.
    return Utilities.round(getDouble(ParamHead.PARAM_GAS_DENSITY)*1000, 3);
  }
  public void setGasDensity(double gasDensity) {
    setParamValue(ParamHead.PARAM_GAS_DENSITY, gasDensity/1000);
  }
  public double getFluidDensity() {
    return Utilities.round(getDouble(ParamHead.PARAM_FLUID_DENSITY)*1000, 3);
  }
  public void setFluidDensity(double fluidDensity) {
    setParamValue(ParamHead.PARAM_FLUID_DENSITY, fluidDensity/1000);
  }
  public double getGasFire() {
    // The scaling runs the other way here: setGasFire(2.5) stores 2500, and this getter divides by
    // 1000.
    return Utilities.round(getDouble(ParamHead.PARAM_GAS_FIRE) / 1000, 3);
  }
  public void setGasFire(double gasFire) {
    setParamValue(ParamHead.PARAM_GAS_FIRE, gasFire * 1000);
  }
  public double getFluidFire() {
    return Utilities.round(getDouble(ParamHead.PARAM_FLUID_FIRE) / 1000, 3);
  }
  public void setFluidFire(double fluidFire) {
    setParamValue(ParamHead.PARAM_FLUID_FIRE, fluidFire * 1000);
  }
  public double getAdiabat() {
    return getDouble(ParamHead.PARAM_ADIABAT);
  }
  public void setAdiabat(double adiabat) {
    setParamValue(ParamHead.PARAM_ADIABAT, adiabat);
  }

  /**
   * The code, code source and cl are left unchanged; only the descriptive fields and the parameter
   * map come from s.
   */
  public void assign(SubstanceDetails s) {
    setName(s.getName());
    setFullName(s.getFullName());
    setSynonym(s.getSynonym());
    setFormula(s.getFormula());
    setCas(s.getCas());
    setParams(s.getParamsMap());
  }

}
