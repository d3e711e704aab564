package weldalin.air.ond86;

import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.map.House;

import and.util.Utilities;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One emission source reduced to the numbers the dispersion formulas need. Call calc() after
 * setPdk and before any concentration query, since cm, xm, um and the relief terms are only filled
 * there.
 */
public class PointSource implements Serializable {
  private static final long serialVersionUID = 1L;
  private double emissionS;
  private float sedFactor;
  protected float diameter;
  /**Значение выброса газовоздушной смеси, в единицу времени в приведенных условиях (20oC) задано во входном файле.*/
  protected float amount;
  private float reliefFactor;
  /**Максимальное значение концентрации веществ, образующихся в газовоздушной смеси в результате выброса из трубы
   * единичной мощности, на оси факела при равномерной шероховатой подстилающей поверхности, в мг/м"3.*/
  protected float cm;
  /**Расстояние от трубы до точки на поверхности земли, в которой концентрация примеси достигает максимального значения.
   * при опасной скорости.*/
  protected float xm;
  /**Опасная скорость ветра на уровне флюгера (u) на расчетную точку. */
  protected float um;
  /**Координаты в метрах на схеме города.*/
  protected Point2D p;
  /**
   * Transient: after deserialisation calculator, the house lists and the cached wind angle are
   * gone and must be set again before calc or getCHouses.
   */
  protected transient OND86Calculator calculator;
  private transient double angle;
  /**Значение ПДК для расчетной точки*/
  protected double pdk;
  /**Кратность ПДК для данной точки.*/
  protected float cmpdk; 
  private transient List<WindShadow> houseList;
  private transient List<WindShadow> wsList;
  private double f;
  private double fe;
  /**параметры струи.*/
  private double vm; 
  private double vm1;
  private float rate;
  /**зона СЗЗ*/
  private int szz;
  private float height;
  private EmissionSource.Kind kind;
  private int number;
  private String name;
  private float temperature;
  private EmissionSource.CalcKind calcKind;
  private String nuCode;
  private double s1h;
  private double xmr;
  private double reliefZone;
  
  /**
   * Height is clamped to at least 2 m, relief factor and sedimentation factor to at least 1, so
   * later divisions by height and the (5-sedFactor) term stay in range.
   */
  public PointSource(OND86Calculator calculator, String nuCode, EmissionSource source, double emissionS, float sedFactor, Point2D p) {
    this.nuCode = nuCode;
    this.calculator = calculator;
    number = source.getNumber();
    name = source.getName();
    rate = source.getRate();
    szz = source.getSanZone();
    height = source.getHeight()<2 ? 2 :source.getHeight();
    kind = source.getKind();
    temperature = source.getTemperature();
    calcKind = source.getCalcKind();
    reliefFactor = source.getReliefFactor()>1 ? source.getReliefFactor() : 1;
    this.sedFactor = (sedFactor<1) ? 1 : sedFactor;
    this.emissionS = emissionS;
    this.diameter = source.getDiameter();    
    // Volume flow is derived from pipe area times exit rate when both are positive, e.g. d=1 m,
    // w=4 m/s gives pi/4*4 = 3.14 m3/s; otherwise the source's stored amount is used as given.
    if (this.diameter>0 && source.getRate()>0) {
      this.amount = (float)(Math.PI*Utilities.sqr(getDiameter())/4*source.getRate());
    } else {
      this.amount = source.getAmount();
    }
    this.p = p;
  }
 
  public String getNuCode() {
    return nuCode;
  }
  
  public float getRate() {
    return rate;
  }
  
  public float getTemperature() {
    return temperature;
  }
  
  public double getEmissionS() {
    return emissionS;
  }
  
  public float getSedFactor() {
    return sedFactor;
  }

  public float getHeight() {
    return height;
  }
  
  public EmissionSource.Kind getKind() {
    return kind;
  }
  
  public double getAmount() {
    return amount;
  }
  
  public int getNumber() {
    return number;
  }
  
  public double getTop() {
    return p.getY();
  }
  
  public double getLeft() {
    return p.getX();
  }
  
  public double getBottom() {
    return p.getY();
  }
  
  public double getRight() {
    return p.getX();
  }

  public float getReliefFactor() {
    return reliefFactor;
  }

  /**
   * Order matters: cm comes from calc1, um and xm from calcUmXm, and cmpdk divides cm by pdk, so
   * pdk must be set first; a pdk of zero gives an infinite or NaN ratio.
   */
  public void calc() {
    calc1();
    calcUmXm();
    cmpdk = (float)(getCm()/this.pdk);
  }

  /**
   * Piecewise factor n of the plume parameter: 4.4*v below 0.5, a quadratic between 0.5 and 2, and
   * 1 from 2 upward; at v=0.5 the branches give 2.2 and about 2.20.
   */
  protected double calcN(double vm) {
    if (vm>=2) {
      return 1;
    } else if (vm>=.5) {
      return 0.532*Utilities.sqr(vm)-2.13*vm+3.13;
    } else {
      return 4.4*vm;
    }
    
  }
  
  /**
   * Factor m of the parameter f; the two branches meet near f=100, e.g. 1.47/100^(1/3) is about
   * 0.317.
   */
  protected double calcM(double f) {
    double m;
    if (f<100) {
      m=1/(.67+.1*Math.sqrt(f)+.34*Math.pow(f, 1./3));
    } else {
      m=1.47/Math.pow(f, 1./3);
    }
    return m;
  }
  
  /**
   * Fills cm for one unit of the height clamp rule. dT is rounded to whole degrees and negative
   * overheat is treated as zero, i.e. a cold release.
   */
  protected void calc1() {
    int dT = (int)Utilities.round(temperature - getAirTemperature());
    if (dT<0) dT=0;
    
    double m,n;
    vm = 0;
    vm1 = 1.3*getRate()*getDiameter()/getHeight();
    fe = 800*vm1*vm1*vm1;  
    
    if (dT==0) {
      //считаем что f>100 и vm=0 (тяжелые газы)
      f = 100;
    } else {
      vm = 0.65*Math.pow(getAmount()*dT/getHeight(), 1./3);
      f = 1000*Utilities.sqr(getRate())*getDiameter()/(Utilities.sqr(getHeight())*dT);
    }
      
    // When f lies between fe and 100, fe replaces f in m.
    m = calcM(((f>fe && f<100) ? fe : f));
    if ((f>=100 || dT==0) && vm1>=.5) {
      //пункт 4.1 перечисление 2
      n = calcN(vm1);
      cm = (float)(calculator.getMeteoChar().getKfStrat()*getEmissionS()*getSedFactor()*n*reliefFactor/Math.pow(getHeight(), 4./3)*getDiameter()/(8*getAmount()));
    } else {
      //пункт 4.1 перечисление 3
      if ((f<100 && vm<.5) || (f>=100 && vm1<.5)) { 
        double m1;
        if (f<100 && vm<.5) {
          m1=2.86*m;
        } else {
          m1=.9;  
        }
        // предположительно, т.к. формулы нет
        cm=(float)(calculator.getMeteoChar().getKfStrat()*getEmissionS()*getSedFactor()*m1*reliefFactor/Math.pow(getHeight(), 7./3));
      } else {
        n = calcN(vm);
        //согласно 4.1 перечисление 4
        cm = (float)(calculator.getMeteoChar().getKfStrat()*getEmissionS()*getSedFactor()*m*n*reliefFactor/(Utilities.sqr(getHeight())*Math.pow(getAmount()*dT, 1./3)));
      }        
    }
    // Factor of s1 in s1H = 0.125*(10-H) + 0.125*(H-2)*s1, used by getS1 for low sources close to
    // the pipe.
    s1h = 0.125*(height-2); // расчет S1 для H<=10 определяется отдельно
  }
  
  
  protected void calcUmXm() {
    float[] m = calcUmXm(getHeight());
    um=m[0];
    xm=m[1];
    
    // With a relief factor above 1 the near zone uses a shortened xmr; e.g. factor 2 gives xmr =
    // xm*1.1/sqrt(2.21), about 0.74*xm, and a zone of 6.2*xm.
    if (getReliefFactor()>1) {
      xmr = xm*(1.1/Math.sqrt(getReliefFactor()+.21));
      reliefZone = 6.2*xm*Math.sqrt(getReliefFactor()-1);
    } else {
      xmr = xm;
      reliefZone = 0;
    }   
  }

  /**
   * Returns {um, xm} for a given height; xm is rounded to one decimal. Unlike calc1, here vm names
   * the speed parameter and vm1 the overheat parameter.
   */
  protected float[] calcUmXm(float height) {
    int dT = (int)Utilities.round(temperature - getAirTemperature());
    if (dT<0) dT=0;
    double vm1 = 0.0;
    double fe, f;
    float um;
    float vm = 1.3F*getRate()*getDiameter()/height;
    fe = 800*vm*vm*vm;
    if (dT==0) {
      //считаем что f>100 и vu=0 (тяжелые газы)
      f = 100;
    } else {
      vm1 = 0.65*Math.pow(getAmount()*dT/height, 1./3); 
      f = 1000*Utilities.sqr(getRate())*getDiameter()/(Utilities.sqr(height)*dT);
    } 
    double m0;
    if ((f>=100 || dT==0) && vm<=.5) {
      m0 = 5.7;
      um = 0.5F;
    } else if ((f>=100 || dT==0) && vm>.5 && vm<=2) {
      //MO=11.4*V
      m0 = 11.4*vm;
      um = vm;
    } else if ((f>=100 || dT==0) && vm>2) {
      //MO=16*SQRT(V)
      m0 = 16*Math.sqrt(vm);
      um = 2.2F*vm;
    } else {
      if (vm1<=.5) {
        // MO=2.48*(1+0.28*F**(1/3))
        m0 = 2.48*(1+0.28*Math.pow(fe, 1./3));
        um = 0.5F;
      } else if (vm1>.5 && vm1<=2) {
        //MO=4.95*VU*(1+0.28*F**0.3333)
        m0 = 4.95*vm1*(1+0.28*Math.pow(f, 1./3));
        um = (float)vm1;
      } else {
        //MO=7*SQRT(VU)*(1+0.28*F**0.3333)   
        m0 = 7*Math.sqrt(vm1)*(1+0.28*Math.pow(f, 1./3));
        um = (float)(vm1*(1+0.12*Math.sqrt(f)));
      }
    }
    // xm uses the stored height, not the height argument, so only m0 and um depend on it.
    float xm = (float)((5-getSedFactor())/4.0*m0*getHeight());
    xm = Utilities.round(xm, 1);
    return new float[] {um, xm};
  }

  protected float getAirTemperature() {
    return calculator.getTemperature();
  }

  /**
   * @return the diameter
   */
  public float getDiameter() {
    return diameter;
  }

  public float getXm() {
    return xm;
  }

  public float getCm() {
    return cm;
  }

  public float getUm() {
    return um;
  }
  
  public double getCm(double u) {
    return getR(u)*getCm();
  }

  protected double getR(double u) {
    return getR(u, getUm());
  }

  /**
   * Ratio r of concentration at speed u to that at the dangerous speed; at u=um both branches give
   * 1.
   */
  protected double getR(double u, double um) {
    double uum=u/um;
    if (uum<=1) {
      return .67*uum+1.67*Utilities.sqr(uum)-1.34*Utilities.cubic(uum);
    } else {
      return 3*uum/(2*Utilities.sqr(uum)-uum+2);
    }
  }
  
  public double getXm(double u) {
    return getP(u)*xm;
  }

  /**
   * Distance multiplier p: 3 at u/um up to 0.25, falling to 1 at u=um, then growing linearly.
   */
  protected double getP(double u) {
    double uum=u/getUm();
    double v1,v5;

    if (uum<=.25) {
      return 3;
    } else if (uum<=1) {
      v1=1-uum;
      v5=v1*v1*v1*v1*v1;            
      return 8.43*v5+1;
    } else {
      return .32*uum+.68;
    }
  }
  
  /**
   * Profile along the plume axis as a fraction of cm, peaking at 1 for x=xm.
   */
  protected double getS1(double xXm) {
    double s1;
    double xXm2=xXm*xXm;
    if (xXm<=1) {
      double xXm3 = xXm2*xXm;
      double xXm4 = xXm2*xXm2;
      s1=3*xXm4-8*xXm3+6*xXm2; 
    } else if (xXm>1 && xXm<=8) {
      s1=1.13/(1+.13*xXm2); //CR=1.33!!!                 
    } else {
      if (sedFactor<=1.5) {
        // точное совпадение для высоких труб
        s1=(xXm)/(3.58*xXm2-35.2*xXm+120);
      } else {
          // примерное совпадение
        s1=(1)/(0.1*xXm2+2.47*xXm-17.8);
      }
    }
    if (xXm<1 && height<=10) {
      s1 = (height<=2) ? 1 : 0.125*(10-height) + s1h*s1;
    }
    return s1;
  }  
  
  /**
   * вычисляет приземную концентрацию вредных веществ на оси факела
   * на расстоянии x от источника.
   * 
   * @param x расстояние от источника в метрах
   * @return the cx */
  public double getCx(double x) {
    // Within the relief zone the shortened xmr moves the peak closer to the pipe.
    if (x<reliefZone) {
      return this.getS1(x/xmr)*cm;
    }
    return getS1(x/xm)*cm;
  }
  
  /**
   * вычисляет приземную концентрацию вредных веществ Cy,
   * создаваемую в расчетной точке M с координатами x и y.
   * Координаты задаются в абсолютных значениях в метрах.
   * Примечание x всегда больше y!!!
   * (задача может быть заранее решена при помощи:  {@link #getCx(double)}. 
   * 
   * @param x координата
   * @param y координата
   * @param u cкорость ветра не должна превышать um
   *        (взято из справочника МТХ в данной точке)
   * @param angle угол направления ветра
   * @param height высота расчетной точки
   * @return the cx */
  public double getC(double x, double y, double u, double angle, float height) {    
    // Rotates the point into the wind frame; ox is the downwind distance and oy the crosswind
    // offset.
    Point2D p2 = Utilities.rotatePoint(p.getX(), p.getY(), x, y, angle);
    double ox = p.getY()-p2.getY();
    if (ox<=0.01) {
      // совпали точка и источник
      return 0;
    } else {
      double oy = Math.abs(p.getX()-p2.getX());
      // Only points whose downwind distance exceeds the crosswind offset are computed; all others
      // count as zero.
      if (ox>oy) {
          return (height>2) ? getCy(u, ox, oy, height) : getCy(u, ox, oy);
      } else {
          //couldn't calculate the smoke plume
          return 0;
      }
    }
  }
  
  /**
   * Collects houses at least 0.4 of the source height that shade it: a house holding the source
   * counts as a roof source; otherwise it counts when within its shadow length, within 0.5*xm, or
   * up to xm if taller than 0.7 of the source height. xm must already be computed.
   */
  public void setHouses(List<House> houses) {
    houseList=null;
    this.angle = Double.NaN;
    if (houses==null) return;
    for (House house : houses) {
      if (house.getHeight()>=.4*getHeight()) {
        if (house.contains(p)) {
          WindShadow ws = new WindShadow(this, house.getLength(), house.getWidth(), WindShadow.SourceLocation.На_крыше, house);
          addHouse(ws);
        } else {
          double coords[] = house.getCoords();
          Point2D c1 = new Point2D.Double(coords[0], coords[1]);
          Point2D c2 = new Point2D.Double(coords[2], coords[3]);
          Point2D c3 = new Point2D.Double(coords[4], coords[5]);
          Point2D c4 = new Point2D.Double(coords[6], coords[7]);
          double l1 = 0, l2 = 0, l;
          double length, width;
          length = house.getLength();
          width = house.getWidth();
          l1 = Math.min(Utilities.distance(p.getX(), p.getY(), c1, c2), Utilities.distance(p.getX(), p.getY(), c3, c4));
          l2 = Math.min(Utilities.distance(p.getX(), p.getY(), c2, c3), Utilities.distance(p.getX(), p.getY(), c4, c1));
          // Orients the house so its length runs along the nearer pair of walls.
          if (l1<l2) {length = house.getWidth(); width = house.getLength();}
          l = Math.min(l1, l2);
          WindShadow ws = new WindShadow(this, length, width, WindShadow.SourceLocation.Подветренная, house);
          if (l<=ws.getL1()) {
            addHouse(ws);
          } else if (l<=getXm()) {
            if (l<=.5*getXm()) {
              addHouse(ws);
            } else { // на расстоянии Х от 0,5 Хм до Хм
              if (house.getHeight()>.7*getHeight()) {
                addHouse(ws);
              } 
            }
          }
        }
      }
    }
  }
  
  private void addHouse(final WindShadow ws) {
    if (houseList==null) houseList = new ArrayList<WindShadow>();
    houseList.add(ws);
  }
  
  /**
   * вычисляет приземную концентрацию вредных веществ c,
   * создаваемую в расчетной точке M с координатами x и y, с учетом здания назначения
   * (когда источник выброса расположен на крыше здания назначения).
   * Координаты задаются в абсолютных значениях в метрах.
   * Примечание x всегда больше y!!!
   * (задача может быть заранее решена при помощи:  {@link #getCx(double)}. 
   * 
   * @param x координата
   * @param y координата
   * @param u cкорость ветра не должна превышать um
   *        (взято из справочника МТХ в данной точке) в метрах/сек
   * @param angle угол направления ветра
   * @param height высота расчетной точки
   * @return the cx */
  public synchronized double getCHouses(double x, double y, double u, double angle, float height) {
    // Synchronized because the shadow list cache and the wind angle are shared state.
    double cc=0;
    
    Point2D pp = Utilities.rotatePoint(p.getX(), p.getY(), x, y, angle);
    double ox = Utilities.round(p.getY()-pp.getY());
    if (ox<=0.01) {
      // совпали точка и источник
      return 0;
    } else {
      double oy = Utilities.round(Math.abs(p.getX()-pp.getX()));
      if (ox>oy) {
        // список теней пересчитывается только при смене направления ветра
        if (this.angle!=angle) {
          wsList=null;
          if (houseList!=null) {
            for (WindShadow house : houseList) {
              if (house.setValues(angle, p)) {
                if (wsList==null) wsList = new Vector<WindShadow>();
                wsList.add(house);
              }
            }
          }
          this.angle = angle;
        }
        
        if (wsList==null || wsList.size()==0) {
          return (height>2) ? getCy(u, ox, oy, height) : getCy(u, ox, oy);
        } else {
          // With shadows present, the result is the largest value among them and the plain plume
          // is not used.
          for (WindShadow ws : wsList) {
            cc = Math.max(cc, ws.getCHouses(u, ox, oy));
          }
        }
      } else {
          //couldn't calculate the smoke plume
          return 0;
      }
    }
    return cc;
  }
  
  protected double getS2(double u, double x, double y) {
    double ty;
    if (x==0) {
      return 0;
    } else {
      // umax=5
      double u1 = (u<=5) ? u : 5;
      ty = u1*y*y/(x*x);
    }
    return getS2(ty);
  }
  
  protected double getS2(double ty) {
    double ty2=ty*ty;
    double ty3=ty2*ty;
    double ty4=ty2*ty2;
    return 1 /
        (Utilities.sqr(1 + 5*ty + 12.8*ty2 + 17.0*ty3 + 45.1*ty4));
  }
  
  public double getCy(double u, double x, double y) {
    double s2 = getS2(u, x, y);
    double cx = getCx(x);
    return s2*cx;
  }
  
  /**
   * 
   * @param u
   * @param y
   * @param x
   * @param height
   *          0,5-2 <= height;
   *          при высокий трубах <=10 значение Cy с учетом H
   * @return
   */
  public double getCy(double u, double x, double y, float height) {
    // Vertical correction for receptor height: beyond p(u)*xm the axis profile is scaled by b1;
    // nearer, a height-dependent blend is used.
    double cy = 0;
    double sz;
    
    double s1 = this.getS1(x/getXm());
    double b1,b2,d2;
    
    double s2 = getS2(u, x, y);
    
    b1 = x/(getP(u)*xm);
    if (b1>1) {
      sz = s1*b1;
    } else {
      double tt;
      double b1_3;
      double b21_2;
      //D2=0.06*Vmax*Eta(F)/u+0.034*V**3
      if (this.f<100 && this.f>=fe) {
        double vu=this.vm/u;
        d2=0.06*vm*Math.pow(this.f, 0)/u+0.034*(vu*vu*vu);         
      } else {
        double vu=this.vm1/u;
        d2=0.28*vm1/u+0.034*(vu*vu*vu);         
      }
      b2=height/((1+5*d2)*getHeight());
      
      b1_3=b1*b1*b1;
      b21_2=Utilities.sqr(b2-1)*0.1;
      tt=s1*b1*(1+b21_2)/(b1_3+b21_2)*(1+(b2+0.2)*(b1_3-1)/(b2+(b2+0.2)*(1+b21_2)));
      
      sz = tt;
    }
    cy = getR(u)*cm*sz*s2;
    
    return cy;
  }

  /**
   * вычисляет приземную концентрацию вредных веществ Cм,
   *  создаваемую в любой расчетной точке на оси факела (y = 0).
   * @param x расстояние от трубы до точки (в метрах).
   * @return the cm
   */
  public double getCmx(double x) {
    
    double xxm = x/xm;
    double tt;
    
    tt = getS1_(xxm);
    
    return cm*tt;
  }

  /**
   * Finer axis profile with five distance bands, used only by getCmx.
   */
  private double getS1_(double xXm) {
    double xXm4;
    
    double xXm2 = xXm*xXm;
    
    if (xXm<=1) {
      xXm4 = xXm2*xXm2;
      return 3*xXm4-8*Utilities.cubic(xXm)+6*xXm2;
    } else if (xXm<=8) {
      return 1.1/(1+.1*xXm2); 
    } else if (xXm<=24) {
      return 2.55/(.13*xXm2+9);
    } else if (xXm<=80) {
      if (getSedFactor()<=1.5) {
        return (xXm)/(4.75*xXm2-140*xXm+1435);
      } else {
        return 2.26/(.1*xXm2+7.41*xXm-160);
      }
    } else {
      if (getSedFactor()<=1.5) {
        return (xXm)/(3.58*xXm2-35.2*xXm+120);
      } else {
        return 1/(.1*xXm2+2.47*xXm-178);
      }
    }
  }
  
  /**
   * вычисляет  скорость ветра Umx, на котором достигается
   * максимальное значение cм на любом расстоянии от трубы.
   * @param x расстояние от трубы (в метрах).
   * @return the um
   */
  public double getUmx(double x) {
    
    return getF1(x)*getUm();
  }

  /**
   * Factor for the speed giving the maximum at distance x: 1 up to xm, then a transition, 0.25 up
   * to 80*xm, and 1 beyond.
   */
  private double getF1(double x) {
    double xxm;
    
    xxm = x/getXm();
    if (xxm<=1) {
      return 1;
    } else if (xxm<=8) {
      double v1=x/(9*getXm());
      double v3=v1*v1*v1;
      double v9=v3*v3;
      return (.75+.25*xxm)/(1+v9);
    } else if (xxm<80) {
      return .25;
    } else {
      return 1;
    }
  }

  public double getMinDistance(double x, double y) {
    double dx = Math.abs(x - p.getX());
    double dy = Math.abs(y - p.getY());
    return Math.sqrt(dx*dx+dy*dy);
  }

  public EmissionSource.CalcKind getCalcKind() {
    return calcKind;
  }

  public boolean intersect(Shape shape) {
    return shape.contains(p);
  }

  public float getCmPdk() {
    return cmpdk;
  }

  public void setPdk(final double pdk) {
    this.pdk = pdk;
  }

  /**
   * @param q the cmpdk to set
   */
  public void setCmPdk(float q) {
    this.cmpdk = q;
  }

  public Point2D getP() {
    return p;
  }

  public int getSanZone() {
    return szz;
  }

  public String getName() {
    return name;
  }

}
