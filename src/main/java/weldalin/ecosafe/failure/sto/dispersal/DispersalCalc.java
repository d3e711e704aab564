/*
 * Steps a two-component velocity forward with fourth-order Runge–Kutta from the launch speed that
 * Params derives, printing a T, V, W table until either rounded component is no longer positive.
 * calc splits the speed, runge_kutta steps it, and vt and wt supply the derivatives from the same
 * Params, which must be set before calc runs.
 */
package weldalin.ecosafe.failure.sto.dispersal;

import and.util.Utilities;

public class DispersalCalc {
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void calc(){
        double V0 = params.getSpeed0();
        System.out.println("V0 = " + V0);
        // Both components get cos 45°, about 0.7071, so a launch speed of 100 starts v0 and w0 at
        // about 70.71 each.
        double v0 = V0 * Math.cos(Math.toRadians(45));
        double w0 = V0 * Math.cos(Math.toRadians(45));


        runge_kutta(v0, w0);
    }

    /**
     * R-K method implementation
     * @param v0 speed at step 0
     * @param w0 speed at step 0
     */
    public void runge_kutta(double v0, double w0){
        double to = 0;
        double h = 0.1; // step

        System.out.println("\tT\t\tV\t\tW");
        System.out.println("\t" + r(to) + "\t\t" + r(v0) + "\t\t" + r(w0));
        // The test uses rounded values, so a component that is still positive but rounds to 0 ends
        // the run. A NaN speed fails the test at once, leaving only the header and the time-0 row.
        while (r(w0) > 0 && r(v0) > 0){
            // Each k and q already includes the step h, so the update adds a weighted sixth of
            // them without another h.
            double k1 = h * vt(v0, w0);
            double q1 = h * wt(v0, w0);

            double k2 = h * vt(v0 + k1/2, w0 + q1/2);
            double q2 = h * wt(v0 + k1/2, w0 + q1/2);

            double k3 = h * vt(v0 + k2/2, w0 + q2/2);
            double q3 = h * wt(v0 + k2/2, w0 + q2/2);

            double k4 = h * vt(v0 + k3, w0 + q3);
            double q4 = h * wt(v0 + k3, w0 + q3);

            double v1 = v0 + 1.0/6*(k1 + 2*k2 + 2*k3 + k4);
            double w1 = w0 + 1.0/6*(q1 + 2*q2 + 2*q3 + q4);

            System.out.println("\t" + r(to+h) + "\t\t" + r(v1) + "\t\t" + r(w1));

            to = to + h;

            v0 = v1;
            w0 = w1;
        }
    }

    /**
     * - C<sub>x</sub> * ( ρ<sub>b</sub> / ρ<sub>s</sub> ) * sqrt{ (V<sub>t</sub>)<sup>2</sup> + (W<sub>t</sub>)<sup>2</sup> } * V<sub>t</sub> - g
     */
    public double vt(double v, double w){
        // Drag opposes v in proportion to total speed, and the constant 9.8 further lowers v, so v
        // falls faster than w.
        return -Params.CX / (2 * params.getLf())
                * (params.getAirDensity() / params.getPipeDensity())
                * Math.sqrt(v * v + w * w)
                * v - 9.8;
    }

    /**
     * - C<sub>x</sub> * ( ρ<sub>b</sub> / ρ<sub>s</sub> ) * sqrt{ (V<sub>t</sub>)<sup>2</sup> + (W<sub>t</sub>)<sup>2</sup> } * W<sub>t</sub>
     */
    public double wt(double v, double w){
        return -Params.CX / (2 * params.getLf())
                * (params.getAirDensity() / params.getPipeDensity())
                * Math.sqrt(v * v + w * w)
                * w;
    }

    public static double r(double v){
        return Utilities.round(v, 2);
    }
}
