/*
 * Takes the launch speed from ParamsGr, splits it by the configured angle and steps both
 * components with fourth-order Runge–Kutta, printing one row per time step until either rounded
 * component is no longer positive. The derivatives read the length and density ratio from ParamsGr
 * but the coefficient from Params.CX. params must be set before calc.
 */
package weldalin.ecosafe.failure.sto.dispersal;

import and.util.Utilities;

public class DispersalGrCalc  {
    private ParamsGr params;

    public ParamsGr getParams() {
        return params;
    }

    public void setParams(ParamsGr params) {
        this.params = params;
    }

    public void calc(){
        double p1 = params.getDeltaPressure();
        double p2 = params.getDeltaHeight();
        double mGr = params.getGrWeight();
        double mGas = params.getGasWeight();
        double mPipe = 2 * Math.PI * params.getPipeRadius() * params.getPipeDensity() * params.getPipeThickness() * params.getPipeLength();
        double beta = mGas / mPipe;
        double V0 = 150;
        V0 = params.getSpeed0();

        int a = params.getAngle();
        // cos(90 − a) equals sin a, so an angle of 30 and a speed of 100 give v0 ≈ 86.60 and w0 =
        // 50.00.
        double v0 = V0 * Math.cos(Math.toRadians(a));
        double w0 = V0 * Math.cos(Math.toRadians(90 - a));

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

        // No row is printed for time 0; the first row is at 0.1.
        System.out.println("\tT\t\tV\t\tW");
        // Comparing rounded values means a component still positive but rounding to 0 stops the
        // loop. A NaN start fails the test immediately.
        while (r(w0) > 0 && r(v0) > 0){
            // Here k and q are raw derivatives and h is applied in the midpoints and the final
            // update. This gives the same step as scaling each stage by h first.
            double k1 = vt(v0, w0);
            double q1 = wt(v0, w0);

            double k2 = vt(v0 + h*k1/2, w0 + h*q1/2);
            double q2 = wt(v0 + h*k1/2, w0 + h*q1/2);

            double k3 = vt(v0 + h*k2/2, w0 + h*q2/2);
            double q3 = wt(v0 + h*k2/2, w0 + h*q2/2);

            double k4 = vt(v0 + h*k3, w0 + h*q3);
            double q4 = wt(v0 + h*k3, w0 + h*q3);

            double v1 = v0 + h/6*(k1 + 2*k2 + 2*k3 + k4);
            double w1 = w0 + h/6*(q1 + 2*q2 + 2*q3 + q4);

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
        // Same drag-and-gravity form as DispersalCalc.vt, with Lf and densities taken from
        // ParamsGr.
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
