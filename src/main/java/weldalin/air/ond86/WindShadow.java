/*
 * Computes a building-dependent factor for a point source and returns it scaled into a result
 * based on ps.getCm(). The constructor reads the building corners and takes its centre as the
 * crossing of the diagonals c1-c3 and c2-c4. For each wind direction and source position,
 * setValues fills the shared fields xsrc, xn, xv, gamma, phi_k, eta and theta_1; getCHouses reads
 * them, so setValues must run first and return true. getEta_m can reset cm_, um_ and xm_ to the
 * source's own values while a result is being computed.
 */
package weldalin.air.ond86;

import weldalin.map.House;

import and.util.Utilities;

import java.awt.geom.Point2D;

public class WindShadow {

    /**
     * setValues replaces any value other than На_крыше with Подветренная or Наветренная, depending
     * on ray tests against the walls, so the value passed to the constructor only separates roof
     * sources from the rest.
     */
    public static enum SourceLocation{
        Подветренная, На_крыше, Наветренная
    };

    /**
     * length and width are the building sides as setValues orients them to the wind, and may be
     * swapped relative to the house's own oldLength and oldWidth.
     */
    private double length, width, height;
    /**
     * The smaller of height and width; every zone length scales from it, for example getL1() =
     * 4*l_ and getL3() = l_.
     */
    private double l_;
    /**
     * Angle in degrees between the wind and the building, folded by setValues into 0..90.
     */
    private double gamma;
    private double phi_k;
    private SourceLocation sl;
    private PointSource ps;
    /**
     * These start as the source's own values; setValues replaces um_ and xm_ when the source is
     * lower than the building.
     */
    private float cm_;
    private float um_;
    private float xm_;

    /**
     * Zone bounds along the wind, derived in setValues from xsrc and the source location.
     */
    private double xv,xn;
    /**
     * Distance from the source to the nearer of the two walls that face the wind direction.
     */
    private double xsrc;

    private double coords[];
    private double angle;
    private double oldWidth,oldLength;

    private double theta_1, eta;

    private Point2D centerPoint, c1, c2, c3, c4;

    public WindShadow(PointSource ps,
                      double l,
                      double w,
                      SourceLocation sl,
                      House house) {
        super();
        this.sl=sl;
        this.ps=ps;
        this.height=house.getHeight();
        length=l;width=w;
        // This uses the width as passed in; setValues recomputes it after it may have swapped the
        // sides.
        l_ = (height <= width) ? height : width;
        coords=house.getCoords();
        angle = house.getAngle();
        oldLength = house.getLength();
        oldWidth = house.getWidth();
        c1 = new Point2D.Double(coords[0],coords[1]);
        c2 = new Point2D.Double(coords[2],coords[3]);
        c3 = new Point2D.Double(coords[4],coords[5]);
        c4 = new Point2D.Double(coords[6],coords[7]);
        centerPoint = new Point2D.Double();
        // The corners must run in order around the building, so that c1-c3 and c2-c4 are diagonals
        // whose crossing is the centre.
        Utilities.checkIntersection(c1,c3,c2,c4,centerPoint);
        expr11();
    }

    /**
     * alpha is in radians, like the house angle it is subtracted from. Returns false when a ray
     * from p along the wind misses the building both forwards and backwards; length, width and
     * gamma have already been updated by then.
     */
    public boolean setValues(double alpha, Point2D p) {
        // A ray from the centre, as long as the longer side and rotated by -alpha, is tested
        // against the long walls; a positive result means the wind runs across the long side, so
        // length and width are swapped.
        if (oldLength >= oldWidth) {
            Point2D p1 = Utilities.rotatePoint(
                    centerPoint.getX(),
                    centerPoint.getY(),
                    centerPoint.getX(),
                    centerPoint.getY()+oldLength,
                            -alpha);
            Point2D p2 = new Point2D.Double();
            int i = Utilities.checkIntersection(centerPoint,p1,c1,c2,p2);
            if (i<0) {
                i=Utilities.checkIntersection(centerPoint,p1,c3,c4,p2);
            }
            if (i>0) {
                length = oldWidth;
                width = oldLength;
            } else {
                length = oldLength;
                width = oldWidth;
            }
        } else {
            Point2D p1 = Utilities.rotatePoint(
                    centerPoint.getX(),
                    centerPoint.getY(),
                    centerPoint.getX(),
                    centerPoint.getY()+oldWidth,
                    -alpha);
            Point2D p2 = new Point2D.Double();
            int i = Utilities.checkIntersection(centerPoint,p1,c2,c3,p2);
            if (i<0) {
                i=Utilities.checkIntersection(centerPoint,p1,c4,c1,p2);
            }
            if (i>0) {
                length = oldLength;
                width = oldWidth;
            } else {
                length = oldWidth;
                width = oldLength;
            }
        }

        if (oldLength == length) {
            // Example: alpha - angle = 0.5 rad gives 28.65°, plus 90 when length was not swapped
            // gives 118.65°, which the folding below turns into 180 - 118.65 = 61.35°.
            gamma = Math.toDegrees(alpha-angle)+90.;
        } else {
            gamma = Math.toDegrees(alpha-angle);
        }
        gamma = Math.abs(gamma);
        if (gamma > 180.) {
            gamma = 360. - gamma;
        }
        if (gamma > 90.) {
            gamma = 180. - gamma;
        }
        // Twice the distance to the centre plus both sides is longer than any path from p across
        // the building, so the ray cannot stop short of the far wall.
        double l1 = p.distance(centerPoint)*2. + width + length;

        if (sl != SourceLocation.На_крыше) {
            if (length == oldWidth) {
                Point2D p1 = Utilities.rotatePoint(
                        p.getX(), p.getY(), p.getX(), p.getY() + l1, -alpha);
                Point2D p2 = new Point2D.Double();
                Point2D pc1 = new Point2D.Double();
                Point2D pc2 = new Point2D.Double();
                int i1 = Utilities.checkIntersection(p,p1,c1,c2,pc1);
                int i2 = Utilities.checkIntersection(p,p1,c3,c4,pc2);
                // When the forward ray crosses neither wall, the reverse ray is tried; a negative
                // result there as well means p is not in line with the building.
                if (i1<=0 && i2<=0) {
                    p2 = Utilities.rotatePoint(p.getX(), p.getY(), p.getX(), p.getY() - l1, -alpha);
                    i1=Utilities.checkIntersection(p,p2,c3,c4,pc1);
                    if (i1<0) {
                        i1 =  Utilities.checkIntersection(p,p2,c1,c2,pc2);
                    }
                    if (i1<0) return false;
                    sl = SourceLocation.Наветренная;
                } else {
                    sl = SourceLocation.Подветренная;
                }
                double x1 = Utilities.distance(p.getX(),p.getY(),c1,c2);
                double x2 = Utilities.distance(p.getX(),p.getY(),c3,c4);
                // The nearer of the two walls perpendicular to the wind gives xsrc, whichever side
                // p lies on.
                xsrc = Math.min(x1,x2);

            } else {
                Point2D p1 = Utilities.rotatePoint(
                        p.getX(), p.getY(), p.getX(), p.getY() + l1, -alpha);
                Point2D p2 = new Point2D.Double();
                Point2D pc1 = new Point2D.Double();
                Point2D pc2 = new Point2D.Double();
                int i1 = Utilities.checkIntersection(p,p1,c2,c3,pc1);
                int i2 = Utilities.checkIntersection(p,p1,c1,c4,pc2);
                if (i1<=0 && i2<=0) {
                    p2 = Utilities.rotatePoint(p.getX(), p.getY(), p.getX(), p.getY() - l1, -alpha);
                    i1=Utilities.checkIntersection(p,p2,c1,c4,pc1);
                    if (i1<0) {
                        i1 =  Utilities.checkIntersection(p,p2,c2,c3,pc1);
                    }
                    if (i1<0) return false;
                    sl = SourceLocation.Наветренная;
                } else {
                    sl = SourceLocation.Подветренная;
                }
                double x1 = Utilities.distance(p.getX(),p.getY(),c2,c3);
                double x2 = Utilities.distance(p.getX(),p.getY(),c1,c4);
                xsrc = Math.min(x1,x2);
            }
        } else {
            // A roof source only needs the reverse ray: a result of 1 against the first wall
            // selects that wall's distance, any other result the opposite wall's.
            Point2D p1 = Utilities.rotatePoint(
                            p.getX(), p.getY(), p.getX(), p.getY() - l1, -alpha);
            Point2D pc1 = new Point2D.Double();
            if (length == oldWidth) {
                int i = Utilities.checkIntersection(p,p1,c3,c4,pc1);
                if (i == 1) xsrc = Utilities.distance(p.getX(),p.getY(),c3,c4);
                else xsrc = Utilities.distance(p.getX(),p.getY(),c1,c2);
            } else {
                int i = Utilities.checkIntersection(p,p1,c1,c4,pc1);
                if (i == 1) xsrc = Utilities.distance(p.getX(),p.getY(),c1,c4);
                else xsrc = Utilities.distance(p.getX(),p.getY(),c2,c3);
            }

        }

        l_ = (height <= width) ? height : width;

        double t2 = width/length;
        // Example: t2 = 0.5 gives 8.53 - 45.5 + 68.25 = 31.28; t2 = 1 gives 45.5; t2 = 2 gives 18
        // + 28/1.16 = 42.14.
        phi_k = (t2 <= 1) ? 136.5*Math.pow(t2,4)- 364.*Math.pow(t2,3)+ 273.*t2*t2 :
                18.+ 28./(1+0.02*Math.pow(t2,3));
        // A source lower than the building is evaluated at building height, and v[0], v[1] become
        // um_ and xm_.
        if (ps.getHeight() < getH1()) {
            float[] v = ps.calcUmXm((float)getH1());
            um_ = v[0];
            xm_ = v[1];
        } else {
            um_ = ps.getUm();
            xm_ = ps.getXm();
        }


        // Example with l_ = 10 (L1 = 40), length 30: Подветренная with xsrc = 15 gives xn = 15, xv
        // = 25; Наветренная with xsrc = 25 exceeds L3, so xn = 15 and xv = 40 + 30 + 25 = 95.
        if (sl == SourceLocation.Подветренная) {
            xn = xsrc;
            xv = Math.abs(getL1() - xn);
        }
        else if (sl == SourceLocation.Наветренная) {
            if (getL3() > xsrc) {
                xn = xsrc;
                xv = getL1()+length+xn;
            } else {
                xn = xsrc - getL3();
                xv = getL1()+length+xsrc;
            }
        } else {
            xn = xsrc;
            xv = xsrc+getL1();
        }

        // eta must be set before theta_1, because getTheta_1 reads the field eta; theta_1 is kept
        // at 1 or more.
        eta = getEta();
        theta_1 = Math.max(1,getTheta_1());

        return true;
    }

    public double getLength() {
        return length;
    }

    public double getWidth(){
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getGamma(){
        return gamma;
    }

    protected double getCm_() {
        return cm_;
    }

    protected double getXm_() {
        return xm_;
    }

    protected double getUm_() {
        return um_;
    }



    private double getL_(){
        return l_;
    }

    public double getL1(){
        return l_*4.;
    }

    private double getL2(){
        // The shorter of length and 2*l_.
        return (length <= 2.*l_) ? length : 2.*l_;
    }

    private double getL3() {
        return l_;
    }

    private double getH1() {
        return height;
    }

    private double getH2() {
        return (length <= 2.*l_) ? height + 0.4*length : height + 0.4*l_;
    }

    private double getH3() {
        double h = 0.5*l_;
        return (h < 2) ? 2. : h;
    }

    /**
     * Height profile behind the building, floored at 2. Example: height 10, l_ = 10, L1 = 40, x =
     * 20 gives 10*(1 - 0.25) = 7.5.
     */
    private double getH1(double x) {
        if (x>=0 && x <= getL1()) {
            return Math.max(2.,height*(1-Utilities.sqr(x/getL1())));
        }
        return 2;
    }

    /**
     * Rises above the roof height by up to 0.4*l_ at the middle of l2 and returns to it at both
     * ends; outside (0, l2) it returns 2.
     */
    private double getH2(double x) {
        double l2 = getL2();
        if (x>0 && x<l2) {
            return Math.max(2.,height + l_*1.6*(x/l2)*(1-x/l2));
        }
        return 2;
    }

    /**
     * Falls from l_/2 at x = 0 to 0 at x = l_, floored at 2.
     */
    private double getH3(double x){
        if (x>=0 && x <= l_) {
            return Math.max(2.,l_*(1-x/l_)/(2.+x/l_));
        }
        return 2;
    }

    private double getHv(double x){
        if (sl == SourceLocation.Подветренная) {
            return getH1(x);
        } else if (sl == SourceLocation.На_крыше) {
            return getH2(x);
        } else return getH3(x);
    }

    /**
     * Both early exits call expr11, so um_ and xm_ return to the source's values and later calls
     * to getR3 and getP3 see no recalculation.
     */
    private double getEta_m(double zeta_m, double xXm) {
        if (eta < 1.4) {
            expr11();
            return 1.;
        }
        double eta_m=theta_1*zeta_m+ps.getS1(xXm)*(1.-zeta_m);
        if (eta_m<=1) {
            expr11();
            return 1;
        }
        return eta_m;
    }

    private double getTheta_1(){
        return getTheta_1(getT1());
    }

    /**
     * A roof source uses the averaged getS_() when length is at least 2*l_; other sources are
     * scaled by getR3.
     */
    private double getTheta_1(double t1){

        if (sl == SourceLocation.На_крыше) {
            double s = (length<2*getL_())?getS(t1):getS_();
            return eta*s;
        } else {
            double s= getS(t1);
            double r3= getR3();
            return r3*eta*s;
        }
    }

    /**
     * Returns 1 when um_ still equals the source's value, that is, when no recalculation at
     * building height took place.
     */
    private double getR3(){
        if (um_ == ps.getUm()) return 1.;
        return ps.getR(um_);
    }

    /**
     * The source height is raised to the local building profile height, so the ratio passed to
     * getEtaGr is never below 1.
     */
    private double getEta(){
        double H = ps.getHeight();
        double Hв = getHv(xsrc);

        if (H<Hв) H=Hв;
        double eta = getEtaGr(H/Hв);
        return eta;

    }

    /**
     * Piecewise linear, from 16 at ratio 1 through 10 at 1.2 and 3.2 at 1.6, then down by 1 per
     * unit, never below 0. Example: 1.25 gives 10 - 29*0.05 = 8.55.
     */
    private double getEtaGr(double hhv){
        double eta;
        if (hhv<=1.1)
            eta = 16.-20.*(hhv-1.);
        else if (hhv<=1.2) eta = 14.-40.*(hhv-1.1);
        else if (hhv<=1.3) eta = 10.-29.*(hhv-1.2);
        else if (hhv<=1.4) eta = 7.1-20.*(hhv-1.3);
        else if (hhv<=1.5) eta = 5. -10.*(hhv-1.4);
        else if (hhv<=1.6) eta = 4. - 8.*(hhv-1.5);
        else eta = 3.2-(hhv-1.6);
        return Math.max(eta,0.);
    }

    /**
     * Copies the source's own cm, um and xm into the working fields.
     */
    private void expr11(){
        cm_ = ps.getCm();
        um_ = ps.getUm();
        xm_ = ps.getXm();
    }

    private double getT1(){
        return getT1(getL1());
    }

    /**
     * Divides by the source's original Xm, not by xm_.
     */
    private double getT1(double L1){
        return (L1*Math.sqrt(eta)/(1.1*getP3()*ps.getXm()));
    }

    /**
     * Continuous at both breaks: uu = 0.25 gives 8.43*0.75^5 + 1 = 3.0 and uu = 1 gives 1 from
     * either formula.
     */
    private double getP3(){
        double uu= ps.getUm()/getUm_();
        if (uu <= 0.25) return 3.;
        if (uu <= 1.) return 8.43*Math.pow(1.-uu,5) + 1.;
        else return 0.32*uu + 0.68;
    }

    /**
     * Example: t1 = 2 gives 62.2/68 - 0.357/2 = 0.736.
     */
    private double getS(double t1){
        double s, Sl, H = getHeight();
        if (t1>=0 && t1 <1)
            s=0.6*Math.pow(t1,4) - 2*Math.pow(t1,3) + 2 * Math.pow(t1,2);
        else if (t1 >= 1 && t1<= 8)
            s= 62.2/(64+t1*t1)-0.357/t1;
        else if (t1 > 8 && t1<= 50)
            s= (t1*(t1-1)+14.7)/(t1*(1.62*t1*(t1-1)+2.09))
                + 0.51*Utilities.sqr(t1-4.92)/(t1*Utilities.sqr(t1-3.63))
                + 3.04/t1;
        else s=4.93/(t1+10);

        // The correction uses the building height from getHeight(), not the source height.
        if (H<10) {
            if (t1<=1 && H<=2) Sl=1;
            else if (t1<=1 && (H>2 && H<10)) Sl=0.125*(10-H)+0.125*(H-2)*s;
            else if (t1>1 && H<=2) Sl=s+0.4/t1;
            else Sl=s+0.05*(10-H)/t1;
            return Sl;
        } else return s;
    }

    public double getPhi_k() {
        return phi_k;
    }

    private double getT2(){
        return width/length;
    }

    /**
     * Is 0 at t3 = 0 and approaches 1 as t3 grows.
     */
    private double getZeta_m(double t3){
        return 1.-1./Math.pow(1.+0.0029*t3+0.000025*t3*t3+9.199999999999999e-10*Math.pow(t3,4),4);
    }

    /**
     * 2.24 is close to the square root of 5, so both branches nearly meet at Um = 5.
     */
    private double getT3(double phi_k, double Um){
        return (Um<=5) ? phi_k*Math.sqrt(Um) : 2.24*phi_k;
    }

    /**
     * Half sum or half difference of zeta at the angles phi_k + gamma and |phi_k - gamma|,
     * depending on whether gamma exceeds phi_k.
     */
    private double getZeta_m26(double um) {
        double zeta1 = getZeta_m(getT3(phi_k+gamma,um));
        double zeta2 = getZeta_m(getT3(Math.abs(phi_k-gamma),um));
        if (gamma<=phi_k) {
            return 0.5*(zeta1+zeta2);
        } else {
            return 0.5*(zeta1-zeta2);
        }
    }

    /**
     * Averages S over [xn, xv] through the same weighting (xv*sv - xn*sn)/(xv - xn) that getS_41
     * uses.
     */
    private double getS_(){
        double xв=getXv();
        double xн=getXn();

        double t1=(xв*Math.sqrt(eta)/(1.1*getP3()*ps.getXm()));
        double sв=getS(t1);
        t1=(xн*Math.sqrt(eta)/(1.1*getP3()*ps.getXm()));
        double sн=getS(t1);
        return (xв*sв-xн*sн)/(xв-xн);
    }

    private double getXv(){
        return xv;
    }

    private double getXn(){
        return xn;
    }

    /**
     * Picks one eta formula by source location, by whether xsrc lies beyond the near zone, and by
     * xv or xn relative to 1.5*l_. The local eta hides the field.
     */
    public double getCHouses(double u, double x, double y) {
        double r=ps.getR(u,getUm_());
        double eta;
        double xv=getXv();
        if (sl == SourceLocation.Подветренная) {
            if (xsrc>getL1()) {
                if (xv <=1.5*getL_()) {
                    eta=getEta_44(u,x,y);
                } else {
                    eta=getEta_45(u,x,y);
                }
            } else {
                eta=getEta_(u,x,y);
            }
        } else if (sl == SourceLocation.Наветренная) {
            if (xsrc>getL3()) {
                if (xn<=1.5*getL_()) {
                    eta=getEta_32_(u,x,y);
                } else {
                    eta=getEta_45_(u,x,y);
                }
            } else {eta=getEta_(u,x,y);}
        } else eta=getEta_(u,x,y);

        // Uses ps.getCm(), not cm_.
        double c=ps.getCm()*r*eta;

        return c;
    }

    /**
     * Blends the plain source term with the location-specific term s_, weighted by zeta.
     */
    private double getEta_(double u, double x, double y) {
        double zeta = getZeta_m26(u);
        double p=ps.getP(u);
        double xXm=x/(p*ps.getXm());
        double s_;
        if (sl == SourceLocation.Подветренная)
            s_=getS_(u,x,y);
        else if (sl == SourceLocation.Наветренная)
            s_=getS_39(u,x,y);
        else s_=getS_43(u,x,y);
        return (1.-zeta)*ps.getS1(xXm) *ps.getS2(u,x,y)+
                zeta*s_;
    }

    /**
     * Inside xv only the lateral band counts; between xv and L_ getS__ shifts the weight towards
     * the plain source term, which alone applies beyond L_.
     */
    private double getS_(double u, double x, double y){
        double xv=getXv();
        if (x <= xv)
            return theta_1*getS2_(y);
        else{
            double ty=getTy(u,x,y);
            double s2=ps.getS2(ty);
            double L_=getL_1(u,x);

            if (x <= L_) {
                double s__=getS__(u,x);
                double s2_=getS2_(y);
                return theta_1*s2_*(1.-s__)+ ps.getS1(L_/ps.getXm())*s2*s__;
            }
            else{ return ps.getS1(x/ps.getXm())*s2;}
        }
    }

    /**
     * The larger of p*Xm and xv + 5*Hv.
     */
    private double getL_1(double u, double x){
        double xv=getXv();
        double Hv=getHv(xsrc);
        double v=xv+5.*Hv;
        double p = ps.getP(u);
        return (v<=p*ps.getXm()) ? p*ps.getXm() : xv+5.*Hv;

    }

    /**
     * 0 at x = xv. In the first branch it reaches 1 at x = p*Xm; for example xv = 10, p*Xm = 50, x
     * = 30 gives 40/60 = 0.67.
     */
    private double getS__(double u, double x){
        double xv=getXv();
        double Hv=getHv(xsrc);
        double v=xv+5.*Hv;
        double p = ps.getP(u);
        return (v <= p*ps.getXm()) ? 2.*(x-xv)/(p*ps.getXm()+x-2.*xv) : (x-xv)/(2.*Hv+0.6+(x-xv));
    }

    /**
     * 1 inside a band of total width l_ centred on the axis, else 0.
     */
    private double getS2_(double y){
        if (y>=-getL_()/2. && y<=getL_()/2.) return 1;
        return 0;
    }

    /**
     * The two branches agree at u = 5, since 2.24 is close to the square root of 5.
     */
    private double getTy(double u, double x, double y){
        double xv=getXv();

        return (u<=5) ? u*y*y / Utilities.sqr(x-xv+2.24*getL_()*Math.sqrt(u)) : 5*y*y / Utilities.sqr(x-xv+5*getL_());
    }

    /**
     * Four zones along x: before xn theta comes from t1 at L3, then getTheta_1_ up to xv, a blend
     * up to L_, and the plain source term beyond. Each local theta is kept at 1 or more.
     */
    private double getS_39(double u, double x, double y) {
        double xv = getXv();
        double xn = getXn();
        double L_ = getL_1(u,x);
        if (x<xn) {
            double t1=getT1(getL3());
            double theta_1 = getTheta_1(t1);
            if (theta_1 < 1) theta_1 = 1;
            return theta_1*getS2_(y);
        } else if (x<=xv) {
            double theta_1 = getTheta_1_();
            if (theta_1 < 1) theta_1 = 1;
            return theta_1*getS2_(y);
        } else if (x<=L_) {
            double theta_1 = getTheta_1_();
            if (theta_1 < 1) theta_1 = 1;
            double s__=getS__(u,x);
            double ty = getTy(u,x,y);
            return theta_1*ps.getS2(ty)*(1-s__)+ ps.getS1(L_/ps.getXm())*ps.getS2(u,x,y)*s__;
        } else {
            double ty = getTy(u,x,y);
            double p = ps.getP(u);
            return ps.getS1(x/(p*ps.getXm()))*ps.getS2(ty);
        }
    }

    /**
     * Averages S over [xn + length, xv], so it starts at the downwind edge of the building.
     */
    private double getTheta_1_(){
        return getR3()*getS_41()*eta;
    }

    private double getTheta_1_40(){
        return getR3()*getS_41(xn,xv)*eta;
    }


    private double getS_41(){
        double xv=getXv();
        double sv=getS(getT1(xv));
        double xk=getXn()+length;
        double sk=getS(getT1(xk));
        return (xv*sv-xk*sk)/(xv-xk);
    }

    private double getS_41(double xk, double xv){
        double sv=getS(getT1(xv));
        double sk=getS(getT1(xk));
        return (xv*sv-xk*sk)/(xv-xk);
    }


    private double getP3_42(double s_eta){
        if (s_eta<=1.) return 1.;
        if (s_eta<4.35) return 1.+8.43*(0.956-0.875/s_eta-0.08/(s_eta*s_eta));
        else return 3.;
    }

    /**
     * Before xv it uses the field theta_1; between xv and L_ it uses getTheta_1_40, which is
     * averaged over [xn, xv].
     */
    private double getS_43(double u, double x, double y) {
        double xv = getXv();
        if (x <xv) return theta_1*getS2_(y);
        else {
            double L_ = getL_1(u,x);
            if (x <= L_){
                double theta_1=getTheta_1_40();
                double s__ = getS__(u,x);
                double ty = getTy(u,x,y);
                return theta_1*getS2_(y)*(1.-s__)+ ps.getS1(L_/ps.getXm())*ps.getS2(ty)*s__;
            } else return ps.getS1(x/ps.getXm())*ps.getS2(u,x,y);
        }
    }

    /**
     * Only called when xv <= 1.5*l_; the factor drops linearly from eta_mb at xv = 0 to exactly 1
     * at xv = 1.5*l_.
     */
    private double getEta_44(double u, double x, double y){
        double p = ps.getP(u);
        double xXm = x/(p*ps.getXm());
        double zeta = getZeta_m26(u);
        double eta_mb = getEta_m(zeta,xXm);
        return (eta_mb-2.*getXv()/(3.*getL_())*(eta_mb-1.))*ps.getS1(xXm) *ps.getS2(u,x,y);

    }

    private double getEta_45(double u, double x, double y){
        double p = ps.getP(u);
        double xXm = x/(p*ps.getXm());
        return ps.getS1(xXm) *ps.getS2(u,x,y);
    }

    /**
     * Corrects S1 with a zeta-weighted average before xk = xn + l_ and from xk + length onwards;
     * between those points S1 is left as it is.
     */
    private double getEta_45_(double u, double x, double y){
        double p = ps.getP(u);
        double xXm = x/(p*ps.getXm());
        double s1=ps.getS1(xXm);
        double zeta;
        double xk=xn+getL3();
        if (x<=xk) {
            zeta = getZeta_m26(u);
            double sa=getS_41(xn,xk);
            s1=zeta*sa+(1.-zeta)*s1;
        }
        else if (x>=xk+length) {
            zeta = getZeta_m26(u);
            double sb=getS_41(xk+length,xk+length+getL1());
            s1=zeta*sb+(1.-zeta)*s1;
        }

        return s1*ps.getS2(u,x,y);
    }

    /**
     * Same correction of S1 as getEta_45_, then blended with the roof-style term from getS_43.
     */
    private double getEta_32_(double u, double x, double y){
        double zeta = getZeta_m26(u);
        double p = ps.getP(u);
        double xXm = x/(p*ps.getXm());
        double s_=getS_43(u,x,y);
        double s1=ps.getS1(xXm);

        double xk=xn+getL3();
        if (x<=xk) {
            double sa = getS_41(xn,xk);
            s1=zeta*sa+(1.-zeta)*s1;
        } else if (x>=xk+length) {
            double sb=getS_41(xk+length,xk+length+getL1());
            s1=zeta*sb+(1.-zeta)*s1;
        }

        return (1.-zeta)*s1*ps.getS2(u,x,y)+
                zeta*s_;

    }

    public double[] getCoords() {
        return coords;
    }

    public WindShadow.SourceLocation getSourceLocation() {
        return sl;
    }


}
