/*
 * Holds the inputs of one emission calculation: a kind, wetness, a dust-suppression flag, a
 * pollutant and yearly and hourly amounts. Each setter marks the object dirty only when the value
 * really changes. getQ picks the kind's factor by the suppression flag, and the two emission
 * getters scale it by an amount and K1. toXML writes these inputs as attributes that KibblerParser
 * reads back. calc adds one pollutant result carrying both emission rates.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler;

import weldalin.common.air.IPollutant;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.Consts;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.util.Utilities;

import java.util.Map;

public class Kibbler extends AbstractMethodics {

   private static final long serialVersionUID = 1L;

   public static final String TAG = "kibbler";

   public static final int CODE_METHODICS = 44;

   private static final String TITLE = "Расчет выбросов ЗВ самоходными дробильными установками";

   private KibblerKind kind;
   private double wetness;
   private boolean dustSuppr; 
   private IPollutant pollutant;
   private double amountY;   
   private double amountH;

   /**
    * Every constructor sets the same default pollutant, so getPollutant is non-null until
    * setPollutant is given null.
    */
   public Kibbler(long id) {
      super(id);
      pollutant = DustPollutants.getPollutant(2909);
   }

   public Kibbler(long id, int version) {
      super(id, version);
      pollutant = DustPollutants.getPollutant(2909);
   }

   /**
    * Package-private; KibblerParser uses it to create an empty object that it then fills from XML
    * attributes.
    */
   Kibbler() {
      pollutant = DustPollutants.getPollutant(2909);
   }

   public int getCode() {
      return CODE_METHODICS;
   }

   public String getTitle() {
      return TITLE;
   }
   
   public KibblerKind getKind() {
      return kind;
   }

   public void setKind(KibblerKind kind) {
      this.kind = kind;
   }
   
   public double getWetness() {
      return wetness;
   }

   public void setWetness(double wetness) {
      // Clamps the input to 0..100 before the change check, so -5 is stored as 0 and 120 as 100.
      if (wetness < 0d)
         wetness = 0d;
      else if (wetness > 100d)
         wetness = 100d;
      if(this.wetness != wetness) {
         this.wetness = wetness;
         setDirty();
      }
   }

   public double getK1() {
      return Consts.getK1(wetness);
   }

   public boolean isDustSuppr() {
      return dustSuppr;
   }

   public void setDustSuppr(boolean dustSuppr) {
      if(this.dustSuppr != dustSuppr) {
         this.dustSuppr = dustSuppr;
         setDirty();
      }
   }

   public IPollutant getPollutant() {
      return pollutant;
   }

   public void setPollutant(IPollutant poll) {
      // When the current pollutant is null, any argument counts as a change, including null.
      if(pollutant == null || !pollutant.equals(poll)) {
          pollutant = poll;
          setDirty();
       }
   }

   public double getAmountH() {
      return amountH;
   }

   public void setAmountH(double amountH) {
      if(this.amountH != amountH) {
         this.amountH = amountH;
         setDirty();
      }
   }

   public double getAmountY() {
      return amountY;
   }

   public void setAmountY(double amountY) {
      if(this.amountY != amountY) {
         this.amountY = amountY;
         setDirty();
      }
   }

   public double getQ() {
      // With no kind set the factor is 0, so both emission values come out as 0.
      if(getKind() == null)
         return 0d;
      return isDustSuppr() 
         ? getKind().getQSuppress() : getKind().getQNoSuppress();
   }

   public double getSurgeY() {
      // Factor times the yearly amount times K1, divided by 1,000,000: Q=2, amountY=500000 and
      // K1=1 give 1.0 before rounding to the inherited precision.
      return Utilities.round(getQ() * getAmountY() * getK1()  / 1000000d, getPrecision());
   }

   public double getSurgeS() {
      // Factor times the hourly amount times K1, divided by 3600: Q=2, amountH=1800 and K1=1 give
      // 1.0 before rounding.
      return Utilities.round(getQ() * getAmountH() * getK1() / 3600, getPrecision());
   }
   
   @Override
   public String toXML() {
      StringBuffer xml = new StringBuffer();
      xml.append('<');
      xml.append(TAG);
      xml.append(' ');
      // Requires a pollutant; the kind is written only when one is set.
      if (getKind() != null)
         xml.append(field2Xml("kind", getKind().getCode()));
      xml.append(field2Xml("wetness", getWetness()));
      xml.append(field2Xml("dustSuppr", isDustSuppr()));
      xml.append(field2Xml("pollcode", getPollutant().getCode()));
      xml.append(field2Xml("amountY", getAmountY()));
      xml.append(field2Xml("amountH", getAmountH()));
      xml.append('>');
      xml.append("</");
      xml.append(TAG);
      xml.append('>');
      return xml.toString();
   }

   @Override
   public void calc(Map<Object, Object> vars) throws CalcException {
      // The superclass call runs first, and then this result is appended to the list returned by
      // getPollutants.
      super.calc(vars);
      IPollutantAir pollutant = new PollutantAir(getPollutant().getCode(), getPollutant().getName());
      pollutant.setEmissionS(getSurgeS());
      pollutant.setEmissionY(getSurgeY());
      getPollutants().add(pollutant);
   }

}
