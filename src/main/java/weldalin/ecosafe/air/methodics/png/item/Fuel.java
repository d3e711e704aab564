package weldalin.ecosafe.air.methodics.png.item;

import weldalin.common.Interval;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.XMLStore;
import weldalin.ecosafe.air.methodics.png.AggregationState;

import and.numeric.ScaleDouble;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Fuel implements XMLStore {

  public static final String TAG = "fuel";

  // индексы размерностей
  private static final int DIM_FC = 0;	// размерность расхода топлива

  private static final int DIM_KP = 1;	// размерность пересчетного коэффициента
  private static final int DIM_EFCO2 = 2; // размерность EFCO2
  private static final int DIM_WC = 3;
  
  // методика расчета выбросов
  public static final int CALCMODE_TABLE = 1; // по таблице
  public static final int CALCMODE_HAND = 2;  // ручной

  // тип топлива
  public static final int PHASE_SOLID = 1;	// твердое
  public static final int PHASE_LICUID = 2;  // жидкое
  public static final int PHASE_GAS = 3;  // газообразное

  // содержание компонентов газа: по объему или по массе
  public static final int GAS_CONTENT_VOLUME = 0;
  public static final int GAS_CONTENT_MASSA = 1;

  // варианты расчета содержания углерода в зависимости от вида топлива
  public static final String[] CHECK_WC = {
	  "для кокса(сухого)",
	  "для коксующегося угля",
	  "прочие виды топлива",
  };

  // выбор расчета кажффициента окисления топлива
  public static final String[] CHECK_OF = {"при 100% окисление топлива",
    								   "по фактическим данным о потерях тепла вследствие неполного сгорания",
  								   "по фактическим данным содержания углерода",
  								   "на основании среднегодовых данных о величине недожога",
  								   "в соответствии с паспортными данными котла",
  								   };

  private int number;

  private String name;

  private AggregationState type;

  private Interval interval;

  // расход топлива
  private ScaleDouble fc;

  // потери тепла вследствие неполного сгорания топлива
  private ScaleDouble q4 = getSD(1);

  // пересчетный коэф.
  private ScaleDouble kp = getSD(1);

  // технические характеристики топлива: NCV
  private ScaleDouble ncv;

  // потери тепла от мех недожога
  private ScaleDouble cca;
  // потери тепла с уходящими газами
  private ScaleDouble ccf;

  // плотность топлива
  private ScaleDouble rho;

  // состав кокса
  private ScaleDouble sKoks;
  private ScaleDouble aKoks;
  private ScaleDouble vKoks;

  // ключ коэффициента эмиссии
  private int kei;

  // содержание углерода
  private ScaleDouble wC;

  // методика расчета кажффициента окисления топлива
  private int calcOFMode = CALCMODE_TABLE;

  // метод (методика) расчета содержание угерода
  private int calcEFCO2Mode = CALCMODE_TABLE;
  // метод оценки топлива: утвержденный или расчетный
  private int calcUT = CALCMODE_TABLE;

  private int typeRecalc = CALCMODE_TABLE;

  private ScaleDouble efCO2;

  private ScaleDouble fc1;

  private int calcMode;

  protected FuelKind kind; // тип топлива

  // массив размерностей полей
  private FieldDims dimList = new FieldDims();

  protected int PG_List[] = {
    PG_ZV.PG_CO2.getInd(),
  };

  // Плотность CO2 и CH4 при разных условиях измерения, в кг/м3
  public static double CO2Dens[] = {
    1.9768,
    1.8738,
    1.8393,
  };
  public static double CH4Dens[] = {
    0.717,
    0.6797,
    0.668,
  };

  public static String[] MeansureConditions = {
    "273,15 К (0°С); 101,325 кПа",
    "288,15 К (15°С); 101,325 кПа",
    "293,15 К (20°С); 101,325 кПа",
  };

  // условия измерения расхода газа: индекс в MeansureConditions

  private int meansureConditions = 0;

  // компоненты топлива
  public List<FuelComp> fuelCompList;

  // размерность
  private String fc1Dim;
  private String kpDim;
  private String fcDim;
  private String efCO2Dim;

  // точность отображения данных
  private int precision = 3;

  // список ключей по которому можно вычислить эмиссию
  protected List<Integer> KEIList = new ArrayList<Integer>();

  // набор эмиссий по ключу
  protected Map<Integer, ScaleDouble> emissions;

  /**
   * Получить имя
   * @return результат работы метода getName
   */
  public String getName() {
    // An empty stored name falls back to the kind's name, then to an empty string.
    if (name != null && !"".equals(name)) {
      return name;
    } else if ( kind != null ) {
      return kind.getName();
    } else {
      return "";
    }
  }

  /**
   * установить имя
   * @param name строковое значение
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * получить интервал
   * @return интервал
   */
  public Interval getInterval() {
    if (interval == null) {
      interval = new Interval();
    }
    return interval;
  }

  /**
   * установить интервал
   * @param interval интервал
   */
  public void setInterval(Interval interval) {
    this.interval = interval;
  }

  /**
   * получить агрегатное состояние
   * @return тип агрегатного состояния
   */
  public AggregationState getAggregationState() {
    // In table mode with a kind, the state always comes from the kind, and a state stored by
    // setAggregationState is ignored.
    if (getCalcMode() == Fuel.CALCMODE_TABLE && getKind() != null) {
      return AggregationState.getState(getKind().getType());
    }
    // Without a stored state, state code 1 is cached as the default.
    if (type == null) {
      type = AggregationState.getState(1);
    }
    return type;
  }

  /**
   * GetName of CurrentType
   *
   * @return ...
   */
  public String getAggregationStateName() {
    return getAggregationState().getName();
  }

  /**
   * установить агрегатное состояние
   * @param type тип агрегатного состояния
   */
  public void setAggregationState(AggregationState type) {
    this.type = type;
    setKei(type.getKei());
  }

  /**
   * Получить ключ, по которому высчитывается фактический Ейч
   */
  public int getCalcEI() {
    // With a kind set, the key is fixed: 2 for table recalculation, 5 otherwise; without a kind
    // the stored key is used.
    if (getKind() != null) {
      if (getTypeRecalc() == CALCMODE_TABLE) {
        return 2;
      } else {
        return 5;
      }
    } else {
      return getKei();
    }
  }

  /**
   * Получить наименование расчетного ключа, по которому высчитывается ЕЙЧ
   */
  public String getCalcEIName() {
    String result = FieldDims.findName(getKei(), DIM_FC);
    if (getKei() != getCalcEI()) {
      result += " (прив. " + FieldDims.findName(getCalcEI(), DIM_FC) + ")";
    }
    return result;
  }

  /**
   * получить тип топлива
   * @return тип топлива
   */
  public FuelKind getKind() {
    return kind;
  }

  /**
   * установить тип топлива
   * @param kind тип топлива
   */
  public boolean setKind(FuelKind kind) {
    // Returns false and leaves everything unchanged when the kind is null or the same instance, so
    // coefficients are reloaded only on a real change.
    if (kind == null || getKind() == kind) {
      return false;
    }
    this.kind = kind;
    // Coefficients are reloaded before the key and name are replaced.
    fullRecalcKoef();
    setKei(kind.getKei());
    setName(kind.getName());
    return true;
  }

  /**
   * системная
   */
  protected Map<Integer, ScaleDouble> getEmissions() {
    if (emissions == null) {
      emissions = new HashMap<Integer, ScaleDouble>();
    }
    return emissions;
  }

  /**
   * установить точность
   * @param q int
   */
  public void setPrecision(int q) {
    precision = q;
  }

  /**
   * получить точность
   * @return int
   */
  public int getPrecision() {
    return precision;
  }

  /**
   * получить номер
   * @return int
   */
  public int getNumber() {
    return number;
  }

  /**
   * установить номер
   * @param number int
   */
  public void setNumber(int number) {
    this.number = number;
  }

  /**
   * Получить новый элемент с текущей точностью
   * @return r ScaleDouble
   */
  public ScaleDouble getSD(double r) {
    return new ScaleDouble(r, getPrecision());
  }

  /**
   * Получить новый элемент с заданной точностью
   * @return r ScaleDouble
   */
  public ScaleDouble getSD(double r, int p) {
    return new ScaleDouble(r, p);
  }

  /**
   * Получить копию значения с текущей точностью
   * @return ScaleDouble
   */
  public ScaleDouble getSD(ScaleDouble r) {
    // The copy takes the current precision, not the precision of the argument.
    return new ScaleDouble(r.doubleValue(), getPrecision());
  }

  /**
   * Получить копию значения с заданной точностью
   * @return ScaleDouble
   */
  public ScaleDouble getSD(ScaleDouble r, int p) {
    return new ScaleDouble(r.doubleValue(), p);
  }

  /**
   * получить средне набегающий расход топлива на котел
   * @return расход топлива
   */
  public ScaleDouble getFCI() {
    // Only typeRecalc 0 returns fc; any other value returns the raw fc1.
    return (
      getTypeRecalc() == 0
        ? fc
        : fc1
    );
  }

  public ScaleDouble getFc() {

    // Every call overwrites fc from fc1 and kp, so for modes 1 and 2 a value given to setFc is
    // lost; for other modes fc keeps its stored value.
    switch (getTypeRecalc()) {
      case Fuel.CALCMODE_HAND:
        // The hand branch scales by 0.001 in addition to kp.
        fc = getFc1().mul(getKp()).mul(0.001);
        break;
      case Fuel.CALCMODE_TABLE:
        fc = getFc1().mul(getKp());
        break;

      default:
    }

    // пусть не будет нуля
    if (fc == null) {
      fc = getSD(0);
    }

    return fc;
  }

  public void setFc(ScaleDouble fc) {
    // A null argument is stored as zero at the current precision.
    if (fc == null ) {
      fc = getSD(0);
    }
    this.fc = fc;
  }

  public void setFc(double fc) {
    this.fc = getSD(fc);
  }

  /**
   * Получить размерность средненабегающего расхода
   */
  public String getFCDim() {
    if (getTypeRecalc() == CALCMODE_TABLE) {
      fcDim = "т у.т.";
    } else {
      fcDim = "ТДж";
    }
    return fcDim;
  }

  /**
   * получить расход топлива на котел
   * @return расход топлива кг/с
   */
  public ScaleDouble getFc1() {
    // пусть не будет нуля
    if (fc1 == null) {
      fc1 = getSD(0);
    }
    return fc1;
  }

  /**
   * установить расход топлива на котел
   * @param fc1 расход топлива
   */
  public void setFc1(ScaleDouble fc1) {
    // The value is copied at the current precision; a null argument is not checked here.
    this.fc1 = getSD(fc1);
  }

  /**
   * установить расход топлива на котел
   * @param fc1 расход топлива
   */
  public void setFc1(double fc1) {
    this.fc1 = getSD(fc1);
  }

  /**
   * Получить размерность исходного расхода
   */
  public String getFC1Dim() {
    fc1Dim = getDim(DIM_FC);
    return fc1Dim;
  }

  /**
   * Получить EFCO2
   */
  public ScaleDouble getEfCO2() {
    // In hand mode the stored efCO2 is always recomputed from wC, so a value set through setEfCO2
    // is discarded.
    if (getCalcMode() == CALCMODE_HAND) {	// расчетный режим
      // 3.664 is the CO2 to carbon mass ratio; for example wC = 0.75 gives efCO2 = 2.748.
      efCO2 = getSD(3.664).mul(getWC());
      switch (getTypeCode()) {
        case PHASE_SOLID: {
      	switch (getCalcEFCO2Mode()) {
            case 0: {
                // вычислим ФКОКСА, если нужно
                setWC(getSD(100).sub(getSD(getAKoks()).add(getVKoks()).add(getSKoks())).div(100));
                efCO2 = getSD(3.664).mul(getWC());
                break;
            }
            case 1: {
                // вычислим ФКОКСА, если нужно
                setWC(getSD(100).sub(getAKoks()).sub(getSD(0.470).mul(getVKoks())).div(100));
                efCO2 = getSD(3.664).mul(getWC());
                break;
              }
        	}
        	break;
        }
        // For gas the sum over components is stored back as wC, and efCO2 is taken from that same
        // sum.
        case PHASE_GAS: {

          ScaleDouble sef = getSD(0);
          ScaleDouble ef;
          for (FuelComp fc:getFuelCompList()) {
            if (getCalcEFCO2Mode() == GAS_CONTENT_VOLUME) {

              // Volume-based content is scaled by density and divided by 100 for percent; 44.011
              // in the mass-based branch is the molar mass of CO2.
              ef = fc.getContentv().mul(fc.getNc()).mul(getRho()).mul(0.01);
            } else {
              ef = fc.getContentm().mul(fc.getNc()).mul(44.011).div(fc.getMMassa());
            }
            fc.setECO2(ef);
            sef = sef.add(ef);
          }

          // An empty component list yields sef = 0, so wC becomes zero.
          setWC(sef.div(3.664));
          efCO2 = sef;
          break;
        }
      }
    } else {
      // если не задан, рассчитать по содержанию углерода
      if (efCO2 == null || efCO2.doubleValue() == 0) {
        efCO2 = getWC().mul(3.664);
      }
    }

    // пусть не будет нуля
    if (efCO2 == null) {
      efCO2 = getSD(0);
    }

    return efCO2;
  }

  /**
   * установить ECO2
   * @param efCO2
   */
  public void setEfCO2(ScaleDouble efCO2) {
    this.efCO2 = efCO2;
  }

  /**
   * установить ECO2
   * @param efCO2
   */
  public void setEfCO2(double efCO2) {
    this.efCO2 = getSD(efCO2);
  }

  /**
   * Получить размерность EFCO2
   */
  public String getEFCO2Dim() {
    // Each recalculation type owns a block of three dimension indexes; for example typeRecalc 1
    // maps DIM_EFCO2 to index 5.
    efCO2Dim = getDim(DIM_EFCO2 + getTypeRecalc() * 3);
    return efCO2Dim;
  }

  /**
   * Получить размерность содержание углеро
   */
  public String getWCDim() {
    // This result is also stored in efCO2Dim, overwriting the EFCO2 dimension cached there.
    efCO2Dim = getDim(DIM_WC + getTypeRecalc() * 3);
    return efCO2Dim;
  }

  /**
   * получить потери тепла вследствие неполного сгорания топлива
   */
  public ScaleDouble getQ4() {
    // нельзя допустить, чтобы он был нулем
    if (q4 == null) {
      q4 = getSD(0);
    }
    return q4;
  }

  public void setQ4(ScaleDouble q4) {
    this.q4 = q4;
  }

  public void setQ4(double q4) {
    this.q4 = getSD(q4);
  }

  /**
   * Получить коэффициент преобразования к ТУТ
   * @return ScaleDouble
   */
  public ScaleDouble getKp() {
    // нельзя допустить, чтобы он был нулем
    if (kp == null) {
      kp = getSD(0);
    }
    return kp;
  }

  public void setKp(ScaleDouble kp) {
    this.kp = kp;
  }

  public void setKp(double kp) {
    this.kp = getSD(kp);
  }

  /**
   * Получить размерность KP
   */
  public String getKpDim() {
    kpDim = getDim(DIM_KP + getTypeRecalc() * 3);
    return kpDim;
  }

  /**
   * сформировать размерности полей, на основе текущих настроек полей
   */
  public void formDims() {
    fcDim = getDim(DIM_FC);
    efCO2Dim = getDim(DIM_EFCO2 + getTypeRecalc() * 3);
    kpDim = getDim(DIM_KP + getTypeRecalc() * 3);
    if (getTypeRecalc() == Fuel.CALCMODE_TABLE) {
      fc1Dim = "т у.т.";
    } else {
      fc1Dim = "ТДж";
    }
  }

  private ScaleDouble sOF = getSD(1);

  public void setoF(ScaleDouble oF) {
    this.sOF = oF;
  }

  public void setoF(double oF) {
    this.sOF = getSD(oF);
  }

  /**
   * Получить ОФ
   */
  public ScaleDouble getoF() {
    // Mode 1 and any non-solid phase give full oxidation (1); other modes for solid fuel fall back
    // to the stored value, which starts at 1.
    ScaleDouble of = sOF;
    if (getTypeCode() == PHASE_SOLID) {
      switch (getCalcOFMode()) {
      case 1:
        of = getSD(1);
        break;
        case 2:
          // Q4 is a percentage; for example Q4 = 2 gives 0.98.
          of = getSD(100).sub(getQ4()).div(100);
          break;
        case 3:
          // A zero flue-gas loss would divide by zero, so full oxidation is used instead.
          if(getCcf().doubleValue() != 0) {
            of = getSD(1).sub(getCca().div(getCcf()));
          } else {
            of = getSD(1);
          }
          break;
        }
      } else {
        of = getSD(1);
      }
    return of;
  }

  /**
   * Добыть расход СО2
   */
  public ScaleDouble getflowCO2() {
    return getFc().mul(getEfCO2()).mul(getoF());
  }

  /**
   * получить теплоту сгорания
   */
  public ScaleDouble getNcv() {
    // нельзя допустить, чтобы он был нулем
    if (ncv == null) {
      ncv = getSD(0);
    }
    return ncv;
  }

  public void setNcv(ScaleDouble ncv) {
    this.ncv = ncv;
  }

  public void setNcv(double ncv) {
    this.ncv = getSD(ncv);
  }

  /**
   * Non-solid fuels always report table mode regardless of the stored value.
   */
  public int getCalcOFMode() {
    if (getTypeCode() == PHASE_SOLID) {
      return calcOFMode;
    } else {
      return CALCMODE_TABLE;
    }
  }

  public void setCalcOFMode(int calcOFMode) {
    this.calcOFMode = calcOFMode;
  }

  /**
   * получить потери тепла от механического недожога
   * @return КЦА
   */
  public ScaleDouble getCca() {
    // нельзя допустить, чтобы он был нулем
    if (cca == null) {
      cca = getSD(0);
    }
    return cca;
  }

  public void setCca(ScaleDouble cca) {
    this.cca = cca;
  }

  public void setCca(double cca) {
    this.cca = getSD(cca);
  }

  /**
   * получить потери тепла с уходящими газами
   * @return ПЦФ
   */
  public ScaleDouble getCcf() {
    // нельзя допустить, чтобы он был нулем
    if (ccf == null) {
      ccf = getSD(0);
    }
    return ccf;
  }

  public void setCcf(ScaleDouble ccf) {
    this.ccf = ccf;
  }

  public void setCcf(double ccf) {
    this.ccf = getSD(ccf);
  }

  /**
   * получить режим расчета EFCO2
   */
  public int getCalcEFCO2Mode() {
    return calcEFCO2Mode;
  }

  /**
   * Mode 1 sets the key by phase and mode 3 always sets key 1; each call also resets KEIList
   * through setKei.
   */
  public void setCalcEFCO2Mode(int calcEFCO2Mode) {
    this.calcEFCO2Mode = calcEFCO2Mode;
    switch (calcEFCO2Mode) {
      case 1:
        switch (getTypeCode()) {
          case Fuel.PHASE_SOLID:
            setKei(0);
            break;
          case Fuel.PHASE_GAS:
            setKei(1);
            break;
          case PHASE_LICUID:
            break;
          default:
        };
        break;
      case 3:
        setKei(1);
        break;
    };
  }

  public ScaleDouble getSKoks() {
    // нельзя допустить, чтобы он был нулем
    if (sKoks == null) {
      sKoks = getSD(0);
    }
    return sKoks;
  }

  public void setSKoks(ScaleDouble sKoks) {
    this.sKoks = sKoks;
  }

  public void setSKoks(double sKoks) {
    this.sKoks = getSD(sKoks);
  }

  public ScaleDouble getAKoks() {
    // нельзя допустить, чтобы он был нулем
    if (aKoks == null) {
      aKoks = getSD(0);
    }
    return aKoks;
  }

  public void setAKoks(ScaleDouble aKoks) {
    this.aKoks = aKoks;
  }

  public void setAKoks(double aKoks) {
    this.aKoks = getSD(aKoks);
  }

  public ScaleDouble getVKoks() {
    // нельзя допустить, чтобы он был нулем
    if (vKoks == null) {
      vKoks = getSD(0);
    }
    return vKoks;
  }

  public void setVKoks(ScaleDouble vKoks) {
    this.vKoks = vKoks;
  }

  public void setVKoks(double vKoks) {
    this.vKoks = getSD(vKoks);
  }

  public List<FuelComp> getFuelCompList() {
    if (fuelCompList == null) {
      fuelCompList = new ArrayList<>();
    }
    return fuelCompList;
  }

  public ScaleDouble getRho() {
    // нельзя допустить, чтобы он был нулем
    if (rho == null) {
      rho = getSD(0);
    }
    return rho;
  }

  public void setRho(ScaleDouble rho) {
    this.rho = rho;
  }

  public void setRho(double rho) {
    this.rho = getSD(rho);
  }

  public int getTypeCode() {
    return getAggregationState().getCode();
  }

  /**
   * @param i int
   */
  private void addKei(int i) {
    if (!KEIList.contains(i)) {
     KEIList.add(i);
    }
  }

  /**
   * Сформировать
   */
  public List<Integer> getKEIList() {
    // The list is built only when empty; once any key is present, later changes to phase or
    // calcEFCO2Mode do not alter it.
    if (KEIList.size() == 0) {
      switch (getTypeCode()) {
        case Fuel.PHASE_SOLID:
          switch (calcEFCO2Mode) {
            case 2:
              KEIList.add(0);
              break;
            case 3:
              KEIList.add(0);
              KEIList.add(1);
              break;
            case 1:
              if (getKind() != null) {
                KEIList.add(getKind().getKei());
              } else {
                KEIList.add(0);
              }
              break;
          }
        break;
        case Fuel.PHASE_LICUID:
          switch (calcEFCO2Mode) {
            case 2:
            case 3:
              KEIList.add(0);
              KEIList.add(1);
              break;
            case 1:
              if (getKind() != null) {
                KEIList.add(getKind().getKei());
              } else {
                KEIList.add(1);
              }
              break;
          }
          break;
        case Fuel.PHASE_GAS:
          switch (calcEFCO2Mode) {
            case 2:
            case 3:
              KEIList.add(1);
              break;
            case 1:
              if (getKind() != null) {
                KEIList.add(getKind().getKei());
              } else {
                KEIList.add(1);
              }
              break;
          }
          break;
      }
    }
    return KEIList;
  }

  /**
   * получить коэф-т эмиссии
   * @return int
   */
  public int getKei() {
    return kei;
  }

  /**
   * установить коэф-т эмиссии
   * @param kei int
   */
  public void setKei(int kei) {
    // Replacing the key resets KEIList to that single key, so getKEIList no longer rebuilds it
    // from phase and mode until the list is emptied.
    this.kei = kei;
    KEIList.clear();
    KEIList.add(kei);
    formDims();
  }

  /**
   * получить метод
   * @return int
   */
  public int getCalcUT() {
    return calcUT;
  }

  public void setCalcUT(int calcUT) {
    this.calcUT = calcUT;
  }

  public void setTypeRecalc(int m) {
    typeRecalc = m;
    formDims();
    fullRecalcKoef();
  }

  private void fullRecalcKoef() {
    // Table coefficients of the kind are indexed from zero, so typeRecalc 1 reads entry 0;
    // typeRecalc 0 keeps the current values.
    if ( getKind() != null && getTypeRecalc() > 0) {
      kp = getSD(getKind().getKp(getTypeRecalc()-1));
      efCO2 = getSD(getKind().getKCO2(getTypeRecalc()-1));
      wC = getSD(getKind().getWC(getTypeRecalc()-1));
    }
  }

  public int getTypeRecalc() {
    // Outside table mode the recalculation type is always reported as 0, whatever was stored.
    if (getCalcMode() == Fuel.CALCMODE_TABLE) {
      return typeRecalc;
    }
    return 0;
  }

  public ScaleDouble getWC() {
    // нельзя допустить, чтобы он был нулем
    if (wC == null) {
      wC = getSD(0);
    }
    return wC;
  }

  public void setWC(ScaleDouble m) {
    wC = m;
  }

  public void setWC(double m) {
    wC = getSD(m);
  }

  private String getDim(int i) {
    // getKEIList may rebuild the list here, so asking for a dimension can fill KEIList.
    if (getKEIList().size() == 0) {
      return "";
    }
    return FieldDims.findHtml(getKei(), i);
  }

  /**
   * toXML
   *
   * @return ...
   */
  public String toXML() {
    StringBuffer xml = new StringBuffer();
    xml.append("<" + getClass().getName() + " ");
    xml.append(XMLCoder.field2Xml("name", getName()));
    if (getAggregationState() != null) {
      xml.append(XMLCoder.field2Xml("type", Integer.valueOf(getAggregationState().getCode())));
    }
    // getFc recomputes fc from fc1 and kp, so the written fc follows those values.
    xml.append(XMLCoder.field2Xml("fc", getFc()));
    xml.append(XMLCoder.field2Xml("fc1", getFc1()));
    xml.append(XMLCoder.field2Xml("q4", getQ4()));
    xml.append(XMLCoder.field2Xml("kp", getKp()));
    xml.append(XMLCoder.field2Xml("ncv", getNcv()));
    xml.append(XMLCoder.field2Xml("cca", getCca()));
    xml.append(XMLCoder.field2Xml("ccf", getCcf()));
    xml.append(XMLCoder.field2Xml("rho", getRho()));
    xml.append(XMLCoder.field2Xml("skoks", getSKoks()));
    xml.append(XMLCoder.field2Xml("akoks", getAKoks()));
    xml.append(XMLCoder.field2Xml("vkoks", getVKoks()));
    xml.append(XMLCoder.field2Xml("kei", Integer.valueOf(getKei())));
    xml.append(XMLCoder.field2Xml("wco2", getWC()));
    // The raw field is written instead of getEfCO2, so serialising does not trigger the hand-mode
    // recalculation.
    xml.append(XMLCoder.field2Xml("efco2", efCO2));
    xml.append(XMLCoder.field2Xml("of", sOF));
    xml.append(XMLCoder.field2Xml("calcofmode", Integer.valueOf(getCalcOFMode())));
    xml.append(XMLCoder.field2Xml("calcmode", Integer.valueOf(getCalcMode())));
    xml.append(XMLCoder.field2Xml("calcefco2mode", Integer.valueOf(getCalcEFCO2Mode())));
    xml.append(XMLCoder.field2Xml("calcut", Integer.valueOf(getCalcUT())));
    xml.append(XMLCoder.field2Xml("typerecalc", Integer.valueOf(getTypeRecalc())));
    xml.append(XMLCoder.field2Xml("number", Integer.valueOf(getNumber())));
    xml.append(">");
    if (getKind() != null) {
  	  xml.append(getKind().toXML());
    }
    for (FuelComp fc:getFuelCompList()) {
      xml.append(fc.toXML());
    }
    xml.append("</" + getClass().getName() + ">");
    return xml.toString();
  }

  /**
   * fromXML
   *
   * @param attr ...
   */
  @Override
  public void fromXML(Attributes attr) {
    // The calculation mode is read first because getAggregationState, getTypeRecalc and
    // getCalcOFMode all depend on it; the setters that follow would use a stale mode otherwise.
    setCalcMode(XMLCoder.getAttrIntValue(attr, "calcmode"));
    setName(attr.getValue("name"));
    String s = attr.getValue("type");
    if (s != null) {
      setAggregationState(AggregationState.getState(Integer.parseInt(s)));
    }
    setFc(XMLCoder.getAttrDoubleValue(attr, "fc"));
    setFc1(XMLCoder.getAttrDoubleValue(attr, "fc1"));
    setQ4(XMLCoder.getAttrDoubleValue(attr, "q4"));
    setKp(XMLCoder.getAttrDoubleValue(attr, "kp"));
    setNcv(XMLCoder.getAttrDoubleValue(attr, "ncv"));
    setCca(XMLCoder.getAttrDoubleValue(attr, "cca"));
    setCcf(XMLCoder.getAttrDoubleValue(attr, "ccf"));
    setRho(XMLCoder.getAttrDoubleValue(attr, "rho"));
    setSKoks(XMLCoder.getAttrDoubleValue(attr, "skoks"));
    setAKoks(XMLCoder.getAttrDoubleValue(attr, "akoks"));
    setVKoks(XMLCoder.getAttrDoubleValue(attr, "vkoks"));
    setWC(XMLCoder.getAttrDoubleValue(attr, "wco2"));
    setEfCO2(XMLCoder.getAttrDoubleValue(attr, "efco2"));
    setoF(XMLCoder.getAttrDoubleValue(attr, "of"));
    setCalcOFMode(XMLCoder.getAttrIntValue(attr, "calcofmode"));
    setCalcEFCO2Mode(XMLCoder.getAttrIntValue(attr, "calcefco2mode"));
    setCalcUT(XMLCoder.getAttrIntValue(attr, "calcut"));
    // setTypeRecalc calls fullRecalcKoef, which with a kind already set replaces the kp, efco2 and
    // wco2 values read above with the kind's table values.
    setTypeRecalc(XMLCoder.getAttrIntValue(attr, "typerecalc"));
    setNumber(XMLCoder.getAttrIntValue(attr, "number"));
    // The key is applied last because setKind, setAggregationState and setCalcEFCO2Mode all
    // overwrite kei, and this stored value must win.
    setKei(XMLCoder.getAttrIntValue(attr, "kei"));
  }

  public int getMeansCondInd() {
	  return meansureConditions;
  }

  public void setMeansCondInd( int v ) {
    meansureConditions = v;
    // The index must be within 0..2; the density is taken from CO2Dens, replacing any stored rho.
    rho = getSD(Fuel.CO2Dens[meansureConditions]);
  }

  public String getMeansCondName() {
	  return MeansureConditions[meansureConditions];
  }

  /**
   * Присоединение дочерних элементов
   */
  public AbstractXMLParser getChildParser() {
    return null;
  }

  /**
   * addItem
   *
   * @param item Object
   */
  @Override
  public void addItem(Object item) {
    // A FuelKind goes through setKind, which reloads coefficients and resets key and name.
    if (item instanceof FuelComp){
      getFuelCompList().add( (FuelComp) item);
    }
    if (item instanceof FuelKind){
      setKind( (FuelKind) item);
    }
  }

  /**
   * @return int
   */
  public int getCalcMode() {
    return calcMode;
  }

  public void setCalcMode(int index) {
    calcMode = index;
  }

  public void addFuelComp(GazComp gazComp) {
    // The new component uses this fuel's current precision.
    FuelComp fc = new FuelComp(getPrecision());
    fc.setGazComp(gazComp);
    getFuelCompList().add(fc);
  }
}
