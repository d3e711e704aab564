/*
 * A kind is identified by an int code and has a display name and two emission factors.
 * Kibbler.getQ uses qSuppress when dust suppression is on and qNoSuppress when it is off.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler;

public class KibblerKind {
   
   public static final int STANDART_CODE = 3; 

   private int code;
   private String name;
   private double qNoSuppress;
   private double qSuppress;

   public KibblerKind(int code, String name, double qNotSuppress, double qSuppress) {
      this.code = code;
      this.name = name;
      this.qNoSuppress = qNotSuppress;
      this.qSuppress = qSuppress;
   }

   /**
    * Leaves the name null and both factors 0, so a Kibbler with such a kind computes zero
    * emissions.
    */
   public KibblerKind(int code) {
      this.code = code;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public double getQNoSuppress() {
      return qNoSuppress;
   }

   public void setQNoSuppress(double q) {
      this.qNoSuppress = q;
   }

   public double getQSuppress() {
      return qSuppress;
   }

   public void setQSuppress(double q) {
      this.qSuppress = q;
   }

   public int getCode() {
      return code;
   }

   @Override
   public String toString() {
      // Returns an empty string for an unnamed kind, so list and combo renderers never show
      // "null".
      return name == null ? "" : name;
   }


}
