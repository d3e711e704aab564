/*
 * Computes yearly and peak emissions of nitrogen oxides, sulphur dioxide, carbon monoxide, ash,
 * soot and benzapyrene for a coal-fired boiler. Results go into the inherited pollutant list, and
 * intermediate values go into a map the caller supplies. Setters clamp their inputs where limits
 * apply and call setDirty only when the stored value changes. calc runs the base calculation first
 * and then one of two paths, chosen by notStdCoal. calc1 reads per-unit rates from the selected
 * coal's table for the firebox. calc2 builds those rates from coefficients times the entered heat
 * value q, sulphur s and ash a. Both paths then apply the same scaling and reduction factors, and
 * toXML writes the inputs as one element.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;

import and.util.Utilities;

import java.util.Map;

/**
 * Holds the boiler inputs. The two fuel fields, coal and coalSimp, are kept side by side, and
 * notStdCoal decides which one getFuel, setFuel and the calculation use.
 */
public final class Boiler extends AbstractMethodics {

  private static final long serialVersionUID = 1L;
  public static final String TAG = "coalm-boiler"; 
  public static final int CODE_METHODICS = 38;
  private static final String TITLE = "Расчет выбросов при сжигании топлива в котельных";
  /**
   * Benzapyrene emissions are rounded to this many decimal places. Every other pollutant uses
   * getPrecision() instead.
   */
  private static final int ROUND_BENZ = 10;
  
  /**
   * These codes and the matching names identify each PollutantAir entry. Ash is the exception: its
   * code and name come from the fuel object.
   */
  public static final int CODE_NO2 = 301;
  public static final int CODE_NO = 304;
  public static final int CODE_SO2 = 330;
  public static final int CODE_CO = 337;
  public static final int CODE_BENZ = 703;
  public static final int CODE_COKE = 328;
  
  public static final String NAME_NO2 = "Азота диоксид"; 
  public static final String NAME_NO = "Азота оксид";
  public static final String NAME_SO2 = "Ангидрид сернистый";
  public static final String NAME_CO = "Углерода  оксид";
  public static final String NAME_BENZ = "Бенз/а/пирен";
  public static final String NAME_COKE = "Углерод (Сажа)";
  
  // общие поля
  private double fuelYear, fuelHour;
  private Firebox firebox;
  private boolean fluidSlag;
  private boolean waterBoiler;
  private Coal coal;
  private CoalSimp coalSimp;
  /**
   * The load is a percentage in 0..100. The default of 100 gives a Kd of 1.000, so benzapyrene is
   * not scaled up.
   */
  private int boilerLoad = 100;
  /**
   * The share of particles removed, clamped to 0..1. It cuts ash and soot by the factor (1 -
   * share) and benzapyrene by (1 - share * Z).
   */
  private double fractionGrain; 
  private boolean reductionCarry;
  /**
   * The recirculation percentage, clamped to 0..100. It reduces nitrogen oxides through a
   * square-root formula.
   */
  private double reCirculation;
  private boolean colder185;
  private boolean wetDustDetector;
  private boolean notStdCoal;
  /**
   * These are the entered heat value, sulphur and ash. The getters return them only when
   * notStdCoal is set. Otherwise the getters read the values from the current fuel.
   */
  private double q, s, a;
  
  
  public Boiler() {
    super();
  }
  
  public Boiler(long id) {
    super(id);
  }
  
  public Boiler(long id, int version) {
    super(id, version);
  }
  
  public int getCode() {
    return CODE_METHODICS;
  }
  
  public int getBoilerLoad() {
    return boilerLoad;
  }
  
  
  /**
   * Out-of-range values are clamped before the comparison, so 120 is stored as 100 and -5 as 0.
   */
  public void setBoilerLoad(int boilerLoad) {
    if (boilerLoad < 0) {
      boilerLoad = 0;
    } else if (boilerLoad > 100) {
      boilerLoad = 100; 
    }
    
    if (this.boilerLoad != boilerLoad) {
      this.boilerLoad = boilerLoad;
      setDirty();
    }
  }
  
  public Firebox getFirebox() {
    return firebox;
  }
  
  public void setFirebox(Firebox firebox) {
    // While no firebox is held, any argument is stored and marks the object dirty. After that,
    // equals decides whether a change happened.
    if (this.firebox == null || !this.firebox.equals(firebox)) {
      this.firebox = firebox;
      setDirty();
    }
  }
  
  public boolean isFluidSlag() {
    return fluidSlag;
  }
  
  public void setFluidSlag(boolean fluidSlag) {
    if (this.fluidSlag != fluidSlag) {
      this.fluidSlag = fluidSlag;
      setDirty();
    }
  }
  
  public double getFractionGrain() {
    return fractionGrain;
  }
  
  /**
   * The new value is clamped to 0..1, so 1.5 is stored as 1.0. The change test compares the raw
   * argument, before clamping.
   */
  public void setFractionGrain(double fractionGrain) {
    if (this.fractionGrain != fractionGrain) {
      
      if (fractionGrain > 1.0) {
        fractionGrain = 1.0;
      } else if (fractionGrain < 0) {
        fractionGrain = 0;
      }
      
      this.fractionGrain = fractionGrain;
      setDirty();
    }
  }
  
  /**
   * Returns coalSimp when notStdCoal is set and coal otherwise. The fuel not in use is kept, so
   * switching the flag back restores the earlier choice.
   */
  public CoalBase getFuel() {
    if (isNotStdCoal()) {
      return coalSimp;
    }
    
    return coal;
  }
  
  public Coal getCoal() {
    return coal;
  }
  
  public CoalSimp getCoalSimp() {
    return coalSimp;
  }
  
  
  /**
   * The cast follows the current notStdCoal flag. setNotStdCoal must therefore be called before
   * this, or a fuel of the wrong subtype throws ClassCastException. A null argument passes either
   * cast.
   */
  public void setFuel(CoalBase fuel) {
    if (isNotStdCoal()) {
      setCoalSimp((CoalSimp) fuel);
    } else {
      setCoal((Coal) fuel);
    }
  }
  
  private void setCoal(Coal coal) {
    // The test uses reference identity, so an equal but different Coal instance still replaces the
    // old one and marks the object dirty.
    if (this.coal != coal) {
      this.coal = coal;
      setDirty();
    }
  }
  
  private void setCoalSimp(CoalSimp coal) {
    if (this.coalSimp != coal) {
      this.coalSimp = coal;
      setDirty();
    }
  }
  
  public double getFuelHour() {
    return fuelHour;
  }
  
  public void setFuelHour(double fuelHour) {
    if (this.fuelHour != fuelHour) {
      this.fuelHour = fuelHour;
      setDirty();
    }
  }
  
  public double getFuelYear() {
    return fuelYear;
  }
  
  public void setFuelYear(double fuelYear) {
    if (this.fuelYear != fuelYear) {
      this.fuelYear = fuelYear;
      setDirty();
    }
  }
  
  public boolean isWaterBoiler() {
    return waterBoiler;
  }
  
  public void setWaterBoiler(boolean waterBoiler) {
    if (this.waterBoiler != waterBoiler) {
      this.waterBoiler = waterBoiler;
      setDirty();
    }
  }
  
  public boolean isReductionCarry() {
    return reductionCarry;
  }
  
  public void setReductionCarry(boolean reductionCarry) {
    if (this.reductionCarry != reductionCarry) {
      this.reductionCarry = reductionCarry;
      setDirty();
    }
  }
  
  ////////////////////////////////////////// #Вспомогательные гетеры
  // Kd - поправочный коэффициент на снижение удельного выброса рассчитывается в зависимости от фактической нагрузки котла
  private static final int[] LOAD_PERC = { 
    30, 35, 40, 45, 50,
    55, 60, 65, 70, 75,
    80, 85, 90, 95, 100
  };
  /**
   * Each value pairs by index with LOAD_PERC. The factor rises as the load falls, from 1.000 at
   * 100% to 4.241 at 30% or below.
   */
  private static final double[] LOAD_KD = {
    4.241, 3.525, 3.003, 2.607, 2.297, 
    2.049, 1.846, 1.677, 1.534, 1.412, 
    1.307, 1.215, 1.135, 1.063, 1.000
  };
  
  /**
   * Returns the factor of the first threshold that is at least the load. For example, a load of 52
   * stops at 55 and gives 2.049, and any load up to 30 gives 4.241. The setter keeps the load at
   * 100 or below, so the final 0 is returned only if the field holds more than 100.
   */
  public double getKd() {
    for (int i=0; i< LOAD_PERC.length; i++) {
      if (boilerLoad <= LOAD_PERC[i]) {
        return LOAD_KD[i];
      }
    }
    
    return 0;
  }
  
  /**
   * Chooses the factor used to reduce benzapyrene. With colder185 set it gives 0.8 with a wet dust
   * detector and 0.7 without one. With colder185 clear it gives 0.9 and 0.8.
   */
  private double getZ() {
    return isColder185() ? 
        (isWetDustDetector() ? 0.8 : 0.7) :
          (isWetDustDetector() ? 0.9 : 0.8);
  }
  
  public String getTitle() {
    return TITLE;
  }
  
  /**
   * The input is clamped to 0..100 so the square root in the nitrogen oxides reduction stays
   * defined. At 100 the factor becomes 1 - 0.075 * 10 = 0.25.
   */
  public void setReCirculation(double reCirculation) {
    if (reCirculation < 0) {
      reCirculation = 0;
    } else if (reCirculation > 100.0) {
      reCirculation = 100.0;
    }
    
    if (this.reCirculation != reCirculation) {
      this.reCirculation = reCirculation;
      setDirty();
    }
  }
  
  public double getReCirculation() {
    return reCirculation;
  }
  
  public void setWetDustDetector(boolean wetDustDetector) {
    if (this.wetDustDetector != wetDustDetector) {
      this.wetDustDetector = wetDustDetector;
      setDirty();
    }
  }
  
  public boolean isWetDustDetector() {
    return wetDustDetector;
  }
  
  public void setColder185(boolean colder185) {
    if (this.colder185 != colder185) {
      this.colder185 = colder185;
      setDirty();
    }
  }
  
  public boolean isColder185() {
    return colder185;
  }
  
  public boolean isNotStdCoal() {
    return notStdCoal;
  }
  
  public void setNotStdCoal(boolean notStdCoal) {
    if (this.notStdCoal != notStdCoal) {
      this.notStdCoal = notStdCoal;
      setDirty();
    }
  }
  
  /**
   * In standard mode the value comes from the selected coal, or 0 when none is set. The entered
   * value a is ignored in that mode.
   */
  public double getA() {
    if (isNotStdCoal()) { 
      return a;
    }
    
    return getFuel() != null ? getFuel().getA() : 0;
  }    
  
  /**
   * Clamped to 0..100 before the change test. The value is used only in the calc2 ash rate.
   */
  public void setA(double a) {
    if (a < 0) {
      a = 0;
    } else if (a > 100.0) {
      a = 100;
    }
    
    if (this.a != a) {
      this.a = a; 
      setDirty();
    }
  }
  
  public double getQ() {
    if (isNotStdCoal()) { 
      return q;
    }
    
    return getFuel() != null ? getFuel().getQ() : 0;
  }
  
  /**
   * Unlike a and s, the heat value is not clamped. In calc2 it scales the nitrogen oxides, carbon
   * monoxide and soot rates and is passed to BenzKf.
   */
  public void setQ(double q) {
    if (this.q != q) {
      this.q = q;
      setDirty();
    }
  }
  
  public double getS() {
    if (isNotStdCoal()) { 
      return s;
    }
    
    return getFuel() != null ? getFuel().getS() : 0;
  }
  
  /**
   * Clamped to 0..100. In calc2 it scales the sulphur dioxide rate.
   */
  public void setS(double s) {
    if (s > 100.0) {
      s = 100.0;
    }
    
    if (s < 0) {
      s = 0;
    }
    
    if (this.s != s) {
      this.s = s;
      setDirty();
    }
  }
  ////////////////////////////////////////// #Вспомагательные гетеры
  
  public void calc(Map<Object, Object> vars) throws CalcException {
    // The base calculation runs before either path, and only then does notStdCoal choose calc1 or
    // calc2.
    super.calc();
    if (isNotStdCoal()) {
      this.calc2(vars);
    } else {
      this.calc1(vars);
    }
  }  
  
  public void calc1(Map<Object, Object> vars) throws CalcException {
    // The list is cleared first, so a missing firebox or fuel returns with no pollutants and no
    // values added to the map.
    getPollutants().clear();
    
    if (getFirebox() == null ||
        getFuel() == null) {
      return;
    }
    
    // In this branch getFuel returned coal, so coal is not null. A missing rate entry for this
    // firebox code stops the calculation with an exception.
    FireboxQi qi = getCoal().getFireboxQi(getFirebox().getCode());
    
    if (qi == null) {
      throw new CalcException("Не найдены удельные выделения для заданного угля и топки");
    }
      
    // Every pollutant follows the same pattern: the rate times fuelYear / 1000 gives the yearly
    // amount, and the rate times fuelHour / 3600 gives the per-second amount. For example, a rate
    // of 2.0 with 500 per year and 900 per hour gives 1.0 and 0.5.
    double mO_NOx = (qi.getNOx() * getFuelYear()) / 1000.0;
    double mO_NOx_max = (qi.getNOx() * getFuelHour()) / 3600.0;
    
    // Zero recirculation skips the reduction. Otherwise, 16% gives sqrt(16) = 4, so the multiplier
    // is 1 - 0.3 = 0.7.
    double mB_NOx = getReCirculation() == 0 ? mO_NOx :
      mO_NOx * (1.0 - (0.075 * Math.sqrt(getReCirculation())));
    
    double mB_NOx_max = getReCirculation() == 0 ? mO_NOx_max :
      mO_NOx_max * (1.0 - (0.075 * Math.sqrt(getReCirculation())));
    
    // Only the copies put into the map are rounded. The NO2 and NO shares below are taken from the
    // unrounded totals.
    vars.put("_NOx", Utilities.round(mB_NOx, getPrecision()));
    vars.put("_NOx_max", Utilities.round(mB_NOx_max, getPrecision()));
    
    //////////////////////////////
    double mB_NO2 = Utilities.round(mB_NOx * 0.8, getPrecision());
    vars.put("_NO2", mB_NO2);
    
    double mB_NO2_max = Utilities.round(mB_NOx_max * 0.8, getPrecision());
    vars.put("_NO2_max", mB_NO2_max);
    
    PollutantAir pollutant = new PollutantAir(CODE_NO2, NAME_NO2);
    pollutant.setEmissionY(mB_NO2);
    pollutant.setEmissionS(mB_NO2_max);
    getPollutants().add(pollutant);
    
    //////////////////////////////
    double mB_NO = Utilities.round(mB_NOx * 0.13, getPrecision());
    vars.put("_NO", mB_NO);
    
    double mB_NO_max = Utilities.round(mB_NOx_max * 0.13, getPrecision());
    vars.put("_NO_max", mB_NO_max);
    
    pollutant = new PollutantAir(CODE_NO, NAME_NO);
    pollutant.setEmissionY(mB_NO);
    pollutant.setEmissionS(mB_NO_max);
    getPollutants().add(pollutant);
    
    //////////////////////////////
    vars.put("_qNOx", qi.getNOx());

    
    // СЕРА ***********************************
    double mO_SO2 = (qi.getSO2(isFluidSlag()) * getFuelYear()) / 1000.0;
    // m, т/год
    double mO_SO2_max = (qi.getSO2(isFluidSlag()) * getFuelHour()) / 3600.0;
    // М, г/с
    double mB_SO2 = isWetDustDetector() ? 0.98 * mO_SO2 : mO_SO2;
    // m, т/год
    double mB_SO2_max = isWetDustDetector() ? 0.98 * mO_SO2_max : mO_SO2_max;
    // М, г/с

    
    pollutant = new PollutantAir(CODE_SO2, NAME_SO2);
    // The rate depends on fluidSlag. A wet dust detector leaves 0.98 of the sulphur dioxide, so
    // 1.0 becomes 0.98.
    pollutant.setEmissionY(Utilities.round(mB_SO2, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_SO2_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_qSO2", qi.getSO2(isFluidSlag()));
    // The map receives the stored rounded emissions, not the unrounded intermediates.
    vars.put("_SO2", pollutant.getEmissionY());
    vars.put("_SO2_max", pollutant.getEmissionS());
    
    // УГЛЕРОД **********************************
    double mO_CO = (qi.getCO(isReductionCarry()) * getFuelYear()) / 1000.0;
    double mO_CO_max = (qi.getCO(isReductionCarry()) * getFuelHour()) / 3600.0;
    
    pollutant = new PollutantAir(CODE_CO, NAME_CO);
    pollutant.setEmissionY(Utilities.round(mO_CO, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mO_CO_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_qCO", qi.getCO(isReductionCarry()));
    vars.put("_CO", pollutant.getEmissionY());
    vars.put("_CO_max", pollutant.getEmissionS());
    
    // ЗОЛА *************************************
    double mO_Ash = (qi.getAsh() * getFuelYear()) / 1000.0;
    double mO_Ash_max = (qi.getAsh() * getFuelHour()) / 3600.0;
    
    // With fractionGrain 0.9, one tenth of the ash is left, so 2.0 becomes 0.2.
    double mB_Ash = mO_Ash * (1.0 - getFractionGrain());
    double mB_Ash_max = mO_Ash_max * (1.0 - getFractionGrain());
    
    // The ash pollutant's code and name come from the coal itself, not from the constants above.
    pollutant = new PollutantAir(coal.getAshCode(), coal.getAshName());
    pollutant.setEmissionY(Utilities.round(mB_Ash, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_Ash_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_qAsh", qi.getAsh());
    vars.put("_Ash", pollutant.getEmissionY());
    vars.put("_Ash_max", pollutant.getEmissionS());
    
    // САЖА *************************************
    double mO_Coke = (qi.getCoke(isReductionCarry()) * getFuelYear()) / 1000.0;
    // m, т/год
    double mO_Coke_max = (qi.getCoke(isReductionCarry()) * getFuelHour()) / 3600.0;
    // М, г/с
    double mB_Coke = mO_Coke * (1.0 - getFractionGrain());
    // m, т/год
    double mB_Coke_max = mO_Coke_max * (1.0 - getFractionGrain());
    // М, г/с
    
    pollutant = new PollutantAir(CODE_COKE, NAME_COKE);
    // Soot is reduced by the same (1 - fractionGrain) factor as ash, and its rate depends on
    // reductionCarry.
    pollutant.setEmissionY(Utilities.round(mB_Coke, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_Coke_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_qCoke", qi.getCoke(isReductionCarry()));
    vars.put("_Coke", pollutant.getEmissionY());
    vars.put("_Coke_max", pollutant.getEmissionS());
    
    // БЕНЗАПИРЕН *******************************
    double mO_Benz = (qi.getBenzapyrene(isWaterBoiler()) * getFuelYear() * getKd()) / 1000.0;
    // m, т/год
    double mO_Benz_max = (qi.getBenzapyrene(isWaterBoiler()) * getFuelHour() * getKd()) / 3600.0;
    // М, г/с
    double mB_Benz = mO_Benz * (1.0 - getFractionGrain() * getZ());
    // m, т/год
    double mB_Benz_max = mO_Benz_max * (1.0 - getFractionGrain() * getZ());
    // М, г/с
    
    pollutant = new PollutantAir(CODE_BENZ, NAME_BENZ);
    // Kd scales both benzapyrene amounts before the reduction. For example, a load of 50 gives Kd
    // 2.297, and fractionGrain 0.9 with Z 0.8 leaves 1 - 0.72 = 0.28. The result is rounded to
    // ROUND_BENZ places.
    pollutant.setEmissionY(Utilities.round(mB_Benz, ROUND_BENZ));
    pollutant.setEmissionS(Utilities.round(mB_Benz_max, ROUND_BENZ));
    getPollutants().add(pollutant);
    // Kd and Z are recalculated from the current inputs so the map shows exactly the factors
    // applied above.
    vars.put("_Kd", getKd());
    vars.put("_Z", getZ());
    vars.put("_qBenz", qi.getBenzapyrene(isWaterBoiler()));
    vars.put("_Benz", pollutant.getEmissionY());
    vars.put("_Benz_max", pollutant.getEmissionS());
  }  
  
  
  public void calc2(Map<Object, Object> vars) throws CalcException {
    getPollutants().clear();
    
    if (getFirebox() == null ||
        getFuel() == null) {
      return;
    }
    
    // In this branch getFuel returned coalSimp, so coalSimp is not null. The coefficients are
    // looked up by firebox code, and a missing entry throws.
    FireboxKf kf = getCoalSimp().getFireboxKf(getFirebox().getCode());
    
    if (kf == null) {
      throw new CalcException("Не найдены коэффициенты для расчета удельных выделений для заданного угля и топки");
    }
    
    // The per-unit rate is derived here rather than read from a table. For example, a coefficient
    // of 0.1 and a heat value of 25 give 2.5. The variable qi is reused for each pollutant below.
    double qi = kf.getNOx() * getQ();
      
    double mO_NOx = (qi * getFuelYear()) / 1000.0;
    double mO_NOx_max = (qi * getFuelHour()) / 3600.0;
    
    double mB_NOx = getReCirculation() == 0 ? mO_NOx :
      mO_NOx * (1.0 - (0.075 * Math.sqrt(getReCirculation())));
    
    double mB_NOx_max = getReCirculation() == 0 ? mO_NOx_max :
      mO_NOx_max * (1.0 - (0.075 * Math.sqrt(getReCirculation())));
    
    vars.put("_kfNOx", kf.getNOx());
    vars.put("_qNOx", Utilities.round(qi, getPrecision()));
    vars.put("_NOx", Utilities.round(mB_NOx, getPrecision()));
    vars.put("_NOx_max", Utilities.round(mB_NOx_max, getPrecision()));
    
    //////////////////////////////
    PollutantAir pollutant = new PollutantAir(CODE_NO2, NAME_NO2);
    // Unlike calc1, the NO2 and NO map values are read back from the stored pollutant after
    // rounding.
    pollutant.setEmissionY(Utilities.round(mB_NOx * 0.8, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_NOx_max * 0.8, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_NO2", pollutant.getEmissionY());
    vars.put("_NO2_max", pollutant.getEmissionS());
    
    //////////////////////////////
    pollutant = new PollutantAir(CODE_NO, NAME_NO);
    pollutant.setEmissionY(Utilities.round(mB_NOx * 0.13, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_NOx_max * 0.13, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_NO", pollutant.getEmissionY());
    vars.put("_NO_max", pollutant.getEmissionS());
    
    
    // The sulphur rate is the coefficient, chosen by fluidSlag, times the sulphur value from
    // getS().
    qi = kf.getSO2(isFluidSlag()) * getS();
    
    // СЕРА ***********************************
    vars.put("_kfSO2", kf.getSO2(isFluidSlag()));    
    vars.put("_qSO2", Utilities.round(qi, getPrecision()));
    
    
    double mO_SO2 = (qi  * getFuelYear()) / 1000.0;
    // m, т/год
    double mO_SO2_max = (qi * getFuelHour()) / 3600.0;
    // М, г/с
    double mB_SO2 = isWetDustDetector() ? 0.98 * mO_SO2 : mO_SO2;
    // m, т/год
    double mB_SO2_max = isWetDustDetector() ? 0.98 * mO_SO2_max : mO_SO2_max;
    // М, г/с
    
    pollutant = new PollutantAir(CODE_SO2, NAME_SO2);
    pollutant.setEmissionY(Utilities.round(mB_SO2, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_SO2_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_SO2", pollutant.getEmissionY());
    vars.put("_SO2_max", pollutant.getEmissionS());
    
    
    // The carbon monoxide rate is the coefficient, chosen by reductionCarry, times the heat value.
    qi = kf.getCO(isReductionCarry()) * getQ();
    // УГЛЕРОД **********************************
    vars.put("_kfCO", kf.getCO(isReductionCarry()));
    vars.put("_qCO", Utilities.round(qi, getPrecision()));
    
    double mO_CO = (qi * getFuelYear()) / 1000.0;
    double mO_CO_max = (qi * getFuelHour()) / 3600.0;
    
    pollutant = new PollutantAir(CODE_CO, NAME_CO);
    pollutant.setEmissionY(Utilities.round(mO_CO, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mO_CO_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_CO", pollutant.getEmissionY());
    vars.put("_CO_max", pollutant.getEmissionS());
    
    // The ash rate uses getA(), which in this branch returns the entered a.
    qi = kf.getAsh() * getA();
    
    // ЗОЛА *************************************
    vars.put("_kfAsh", kf.getAsh());
    vars.put("_qAsh", Utilities.round(qi, getPrecision()));
    
    double mO_Ash = (qi * getFuelYear()) / 1000.0;
    double mO_Ash_max = (qi * getFuelHour()) / 3600.0;
    
    double mB_Ash = mO_Ash * (1.0 - getFractionGrain());
    double mB_Ash_max = mO_Ash_max * (1.0 - getFractionGrain());
    
    // The ash code and name come from the non-standard fuel.
    pollutant = new PollutantAir(coalSimp.getAshCode(), coalSimp.getAshName());
    pollutant.setEmissionY(Utilities.round(mB_Ash, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_Ash_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_Ash", pollutant.getEmissionY());
    vars.put("_Ash_max", pollutant.getEmissionS());
    
    // The soot rate is the coefficient, chosen by reductionCarry, times the heat value, and it is
    // reduced by (1 - fractionGrain) as in calc1.
    qi = kf.getCoke(isReductionCarry()) * getQ();
    
    // САЖА *************************************
    vars.put("_kfCoke", kf.getCoke(isReductionCarry()));
    vars.put("_qCoke", Utilities.round(qi, getPrecision()));
    

    double mO_Coke = (qi * getFuelYear()) / 1000.0;
    // m, т/год
    double mO_Coke_max = (qi * getFuelHour()) / 3600.0;
    // М, г/с
    double mB_Coke = mO_Coke * (1.0 - getFractionGrain());
    // m, т/год
    double mB_Coke_max = mO_Coke_max * (1.0 - getFractionGrain());
    // М, г/с
    
    pollutant = new PollutantAir(CODE_COKE, NAME_COKE);
    pollutant.setEmissionY(Utilities.round(mB_Coke, getPrecision()));
    pollutant.setEmissionS(Utilities.round(mB_Coke_max, getPrecision()));
    getPollutants().add(pollutant);
    vars.put("_Coke", pollutant.getEmissionY());
    vars.put("_Coke_max", pollutant.getEmissionS());
    
    
    // БЕНЗАПИРЕН *******************************
    BenzKf benzKf = new BenzKf(getFuel().getKind(), getFirebox().getCode(), getQ());
    // The benzapyrene coefficients come from the fuel kind, the firebox code and the heat value,
    // and the C coefficient depends on waterBoiler.
    vars.put("_kfBenzC", Utilities.round(benzKf.getC(isWaterBoiler()), getPrecision()));
    vars.put("_kfBenzV", Utilities.round(benzKf.getV(), getPrecision()));
    
    // The rate is C times V divided by 1000. It then passes through the same Kd and (1 -
    // fractionGrain * Z) steps as in calc1.
    qi = benzKf.getC(isWaterBoiler()) * benzKf.getV() / 1000.0;
    
    double mO_Benz = (qi * getFuelYear() * getKd()) / 1000.0;
    // m, т/год
    double mO_Benz_max = (qi * getFuelHour() * getKd()) / 3600.0;
    // М, г/с
    double mB_Benz = mO_Benz * (1.0 - getFractionGrain() * getZ());
    // m, т/год
    double mB_Benz_max = mO_Benz_max * (1.0 - getFractionGrain() * getZ());
    // М, г/с
    
    pollutant = new PollutantAir(CODE_BENZ, NAME_BENZ);
    pollutant.setEmissionY(Utilities.round(mB_Benz, ROUND_BENZ));
    pollutant.setEmissionS(Utilities.round(mB_Benz_max, ROUND_BENZ));
    getPollutants().add(pollutant);
    // The rate in the map is rounded with getPrecision(), while the emissions use ROUND_BENZ.
    vars.put("_qBenz", Utilities.round(qi, getPrecision()));
    vars.put("_Kd", getKd());
    vars.put("_Z", getZ());
    vars.put("_Benz", pollutant.getEmissionY());
    vars.put("_Benz_max", pollutant.getEmissionS());
  }  
  
  @Override
  public String toXML() {
    // All inputs are written as attributes of the opening tag. The firebox and fuel are written as
    // codes, and only when they are not null.
    StringBuffer xml = new StringBuffer();
    xml.append("<");
    xml.append(Boiler.TAG);
    xml.append(' ');
    
    if (firebox != null) {
      xml.append(field2Xml("firebox", firebox.getCode()));
    }
    
    
    // Only in non-standard mode are the flag, the coalSimp code and q, s and a written. Otherwise
    // only the coal code is written.
    if (notStdCoal) {
      xml.append(field2Xml("notStdCoal", notStdCoal));
      
      if (coalSimp != null) {
        xml.append(field2Xml("coalSimp", coalSimp.getCode()));
      }
      
      xml.append(field2Xml("q", q));
      xml.append(field2Xml("s", s));
      xml.append(field2Xml("a", a));
    } else {
      if (coal != null) {
        xml.append(field2Xml("coal", coal.getCode()));
      }
    }
    
    xml.append(field2Xml("fuelYear", fuelYear));
    xml.append(field2Xml("fuelHour", fuelHour));
    xml.append(field2Xml("fluidSlag", fluidSlag));
    xml.append(field2Xml("waterBoiler", waterBoiler));
    xml.append(field2Xml("boilerLoad", boilerLoad));
    xml.append(field2Xml("fractionGrain", fractionGrain));
    xml.append(field2Xml("reductionCarry", reductionCarry));
    xml.append(field2Xml("reCirculation", reCirculation));
    xml.append(field2Xml("colder185", colder185));
    xml.append(field2Xml("wetDustDetector", wetDustDetector));
    
    
    // The element has no content, so the closing tag follows the attributes directly.
    xml.append('>');
    xml.append("</");
    xml.append(Boiler.TAG);
    xml.append(">");
    return xml.toString();
  }  
  
}
