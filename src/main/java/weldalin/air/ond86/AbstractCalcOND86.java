/*
 * Computes a pollutant's ground-level concentration field, in units of the limit value, on a grid
 * of calculation nodes, leaving the per-point formula to subclasses through getCPdk. calcCm
 * publishes the peak values, builds the wind-speed list and can resize an automatic area. calc
 * then walks every node through calcCell, which either uses a fixed wind or keeps the worst case
 * over an angle and speed sweep. Background concentration comes from one post, or is interpolated
 * over several posts by inverse distance. setBackConcPost must run before getBackConc, because it
 * fills the shared post arrays and sets the pollutant's interpolation flag.
 */
package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.common.CalcProgress;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.meteochar.BackConc;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.map.House;

import and.util.Utilities;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractCalcOND86 implements CalcOND {

    private static final long serialVersionUID = 1L;

    protected static final double MIN_CONC_PDK = 0.0000001d;

    // Основные параметры расчета
    protected ResultPollutant pollutant;
    // Текущие значения расчета
    protected CalcCell[][] concArrs; // Расчеты по ячейкам

    /**
     * Wind speeds swept when no fixed wind speed is set; createUmList fills it and calcCell reads
     * it.
     */
    protected List<Float> uList;

    protected List<BackConcPost> backConcList;
    private BackConc backConc;
    /**
     * Post coordinates, background data and a reused value buffer for interpolation; they are
     * filled by setBackConcPost only when more than one post qualifies.
     */
    private transient Point2D[] intPoints;
    private transient BackConc[] bcValues;
    private transient double[] intValues;

    // Расчетные параметры
    protected float um;
    protected float cm;
    protected int windDirect;
    protected float windSpeed;
    protected List<PointSource> sources;
    protected transient List<House> houses;

    private transient OND86Calculator calculator;

    /**
     * Interpolation geometry: centroid of the posts, largest post distance from it, zone radius,
     * that radius times 1.1, and the outer-zone coefficient.
     */
    private Point2D centerPost;
    private double Rc;
    private double Ru;
    private double Ru1_1;
    private double cfz;

    // ================================================================
    public AbstractCalcOND86(OND86Calculator calculator, ResultPollutant pollutant, List<House> houses) throws WeldalinException {
        super();
        this.pollutant = pollutant;
        this.calculator = calculator;
        this.houses = houses;
    }

    public void setCalculator(OND86Calculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public ResultPollutant getPollutant() {
        return pollutant;
    }

    @Override
    public CalcArea getCalcArea() {
        return pollutant.getCalcArea();
    }

    @Override
    public AreaPollutant getAreaPollutant() {
        return pollutant.getAreaPollutant();
    }

    @Override
    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }


    public int getWindDirect() {
        return windDirect;
    }

    public void setWindDirect(int windDirect) {
        this.windDirect = windDirect;
    }

    @Override
    public CalcCell[][] getConcArr() {
        return concArrs;
    }


    public double getUm() {
        return um;
    }

    public double getCm() {
        return cm;
    }


    @Override
    public List<PointSource> getSources() {
        return sources;
    }

    @Override
    public PointSource getCalcSource(String nuCode, int number) {
        if (sources != null) {
            for (PointSource ps : sources) {
                if (ps.getNuCode().equals(nuCode) && ps.getNumber() == number) {
                    return ps;
                }
            }
        }
        return null;
    }

    protected PointSource createSource(Inventory inventory, EmissionSource es,
                                       double emissionS, float sedFactor) throws WeldalinException {
        String nuCode = inventory.getNuCode();
        Point2D p = inventory.convertPoint(es.getX1(), es.getY1());
        PointSource source;
        // Area kinds split into unorganised and square sources, and line kinds become line
        // sources; only these kinds read and convert the second corner point. Every other kind
        // becomes a plain point source.
        if (es.getKind().isArea()) {
            Point2D p2 = inventory.convertPoint(es.getX2(), es.getY2());
            if (es.getKind().isNotOrganized()) {
                source = new NotOrganizedSource(calculator, nuCode,
                        es, emissionS, sedFactor, p, p2);
            } else {
                source = new SquareSource(calculator, nuCode,
                        es, emissionS, sedFactor, p, p2);
            }
        } else if (es.getKind().isLineal()) {
            Point2D p2 = inventory.convertPoint(es.getX2(), es.getY2());
            source = new LineSource(calculator, nuCode,
                    es, emissionS, sedFactor, p, p2);
        } else {
            source = new PointSource(calculator, nuCode,
                    es, emissionS, sedFactor, p);
        }
        return source;
    }

    protected void createUmList() {
        uList = new ArrayList<Float>();
        // In range mode speeds rise from 0.5 in steps of 0.1 up to the meteorological maximum. A
        // maximum of 2.0 gives 16 values, minus any lost to float rounding at the last step.
        if (calculator.getWindSettings().getSpeedKind() ==
                WindSettings.SpeedKind.pickUmin_Umax) {
            float maxU = calculator.getMeteoChar().getWindSpeed();

            for (float u = 0.5F; u <= maxU; u += 0.1F) {
                uList.add(u);
            }
        } else if (calculator.getWindSettings().getSpeedKind() ==
                WindSettings.SpeedKind.choosingFromEnum) {
            if (calculator.getWindSettings().isSelect05()) {
                uList.add(0.5F);
            }
            if (calculator.getWindSettings().isSelect05Um()) {
                // Candidates are rounded to one decimal and kept only when above 0.5 and not
                // already in the list. With um = 3.0 this adds 1.5, then 3.0, then 4.5.
                float u = Utilities.round(0.5F * um, 1);
                if (u > 0.5F && uList.indexOf(u) < 0) {
                    uList.add(u);
                }
            }
            if (calculator.getWindSettings().isSelect1Um()) {
                if ((um > 0.5F) && (uList.indexOf(um) < 0)) {
                    uList.add(um);
                }
            }
            if (calculator.getWindSettings().isSelect05Um()) {
                float u = Utilities.round(1.5F * um, 1);
                if (u > 0.5F && uList.indexOf(u) < 0) {
                    uList.add(u);
                }
            }
            if (calculator.getWindSettings().isSelectUmax()) {
                float u = calculator.getMeteoChar().getWindSpeed();
                if (u > 0.5F && uList.indexOf(u) < 0) {
                    uList.add(u);
                }
            }
        } else {
            // Any other mode uses the single configured speed.
            uList.add(calculator.getWindSettings().getSpeedValue());
        }
    }

//**************************************************************************
//----------------------- РАСЧЕТ В УКАЗАННОЙ ТОЧКЕ -----------------------
//**************************************************************************
    /**
     * Расчет концентрации в указанной точке
     * @param height - высота расчета
     */
    @Override
    public CalcCell calcCell(double x, double y, float height) {
        CalcCell cell = new CalcCell((float) x, (float)y);
        // A positive fixed wind speed replaces the sweep with one evaluation at the set direction.
        if (getWindSpeed() > 0) {
            getCPdk(cell, getWindSpeed(), getWindDirect(), height);
        } else {
            int maxAngle = calculator.getWindSettings().getMaxAngle();
            int step = calculator.getWindSettings().getStepAngle();
            for (int a = calculator.getWindSettings().getMinAngle(); a <= maxAngle; a += step) {
                for (float ui : uList) {
                    // Non-positive speeds are skipped. A zero result stops the remaining speeds
                    // for that angle only, and the sweep goes on with the next angle.
                    if (!(ui > 0)) continue;
                    float newC = getCPdk(cell, ui, a, height);
                    if (newC == 0) {
                        break;
                    }
                }
            }
       }
       // Only the cell is read back, so getCPdk implementations must record their worst value in
       // the cell itself.
       cell.setConcPdk(Utilities.round(cell.getConcPdk(), 3));
       return cell;
    }

    /**
     * Возвращает максимальную концентрацию в ячейке по диапазону углов и скоростям ветра
     * @param cell - ячейка
     */
    @Override
    public float getCpdk(CalcCell cell, int mina, int maxa, float[] uw) {
        float c = 0;
        float height = getCalcArea().getHeight();
        if (getWindSpeed() > 0) {
            c = getCPdk(cell, getWindSpeed(), getWindDirect(), height);
            return Utilities.round(c, 2);
        }
        // t keeps the end of a range that wraps past the top angle. mina 350, maxa 10, step 10 and
        // a top angle of 360 sweep 350 and 360 first, then 0 and 10 in the second loop.
        int t = -1;
        int step = calculator.getWindSettings().getStepAngle();
        // Диапазон углов переходит через максимальный угол
        if (mina > maxa) {
            t = maxa;
            maxa = calculator.getWindSettings().getMaxAngle();
        }
        for (int a = mina; a <= maxa; a += step) {
            for (float ui : uw) {
                // A zero speed ends the array, so uw may be padded with trailing zeros.
                if (ui == 0) break;
                float newC = getCPdk(cell, ui, a, height);
                c = Math.max(c, newC);
            }
        }
        if (t >= 0) {
            for (int a = 0; a <= t; a += step) {
                for (float ui : uw) {
                    if (ui == 0) break;
                    float newC = getCPdk(cell, ui, a, height);
                    c = Math.max(c, newC);
                }
            }
        }
        // This sweep result is returned unrounded, unlike the fixed-wind value above, which is
        // rounded to two decimals.
        return c;
    }

    /**
     * Расчет концентрации от точки источника в заданной точке поля влияния
     * @param cell  - ячейка расчета
     * @param ui - скорость ветра
     * @param angle - угол в градусах
     * @param height - высота расчета
     */
    @Override
    public abstract float getCPdk(CalcCell cell, float ui, int angle, float height);

//**************************************************************************
//---------------------------- РАСЧЕТ ОНД-86 -----------------------------
//**************************************************************************
    /**
     * Устанавливает посты фоновых концентраций
     */
    @Override
    public void setBackConcPost(Collection<BackConcPost> bConcList) {
        boolean isinterpol = false;
        if (bConcList != null && bConcList.size() > 0) {
        	backConcList = new ArrayList<BackConcPost>();
        	// Only posts that hold data for this pollutant's code are kept.
        	for (BackConcPost bcp: bConcList) {
        		BackConc bc = bcp.getBackConc(pollutant.getCode());
        		if (bc != null) {
        			backConcList.add(bcp);
        		}
        	}
        	int postCount = backConcList.size();
        	// Two or more posts switch on interpolation, exactly one gives a constant background,
        	// and zero kept posts leave an empty list, so isBackConc reports false.
        	isinterpol = postCount > 1;
        	if (isinterpol) {
	        	int i = 0;
	        	intPoints = new Point2D[postCount];
	            bcValues = new BackConc[postCount];
	            intValues = new double[postCount];
	            double cx = 0;
	            double cy = 0;
	            cfz = 0;
	            for (BackConcPost bcp: backConcList) {
	            	intPoints[i] = new Point2D.Double(bcp.getCoordX(), bcp.getCoordY());
	            	cx += bcp.getCoordX();
	            	cy += bcp.getCoordY();
	            	bcValues[i] = bcp.getBackConc(pollutant.getCode());
	            	i++;
	            }
	            centerPost = new Point2D.Double(
	            		cx / postCount,
	            		cy / postCount
	            );
	             // Вычисляем максимальный радиус области постов от центра постов
	            Rc = 0;
	            for (Point2D p: intPoints) {
	            	Rc = Math.max(Rc, p.distance(centerPost));
	            }
	             // Радиус города
	            double Rг = Math.sqrt(calculator.getCityArea() * 1000000f/Math.PI);
	             // Радиус зоны интерполяции
	            Ru = Math.max(Rг, Rc);
	            Ru1_1 = 1.1 * Ru;
        	} else if (backConcList.size() == 1) {
        		backConc = backConcList.get(0)
        				.getBackConc(pollutant.getCode());
        	}
        } else {
        	backConcList = null;
        }
        pollutant.setBack(isBackConc());
        pollutant.setInterpol(isinterpol);
    }

    protected boolean isBackConc() {
    	if (backConcList != null && backConcList.size() > 0) {
    		return true;
    	}
    	return false;
	}

	/**
	 * Возвращает значение фоновой концентрации
	 */
	protected double getBackConc(double x, double y, int a, float u) {
	     // The buffer is refilled on each call with the values for this angle and speed, so
	     // concurrent calls on one instance would share it.
	     if (pollutant.isInterpol()) {
	         for (int i = 0; i < bcValues.length; i++) {
	             BackConc bc = bcValues[i];
	             intValues[i] = bc != null ? bc.getConc(a, u) : 0d;
	         }
	         return interpolation(intPoints, intValues, x, y);
	     } else {
	         return backConc != null ? backConc.getConc(a, u) : 0;
	     }
	}

	/**
	 * Inside 1.1·Ru this is inverse-distance weighting with weight 1/d. Values 2 and 4 at
	 * distances 1 and 3 give (2 + 4/3) / (1 + 1/3) = 2.5.
	 */
	private double interpolation(Point2D[] points, double[] values, double x, double y) {
	     double v1 = 0;
	     double v2 = 0;
	     double rc = centerPost.distance(x, y);
	     if (rc <= Ru1_1) {
	         for (int i = 0; i < values.length; i++) {
	             double chisl, znam;
	             double d = points[i].distance(x, y);
	             // Считаем сумму всех значений с весами
	             chisl = values[i];
	             znam = d;
	             v1 += chisl / znam;
	             v2 += 1d / znam;
	         }
	         return v1 / v2;
	     }
	     double px = x - centerPost.getX();
	     // Outside the zone the point is projected onto the circle of radius 1.1·Ru along its
	     // direction from the centroid. acos gives 0..π, so the sign of the sine is taken from
	     // which side of the centroid y lies on.
	     double alpha = Math.acos(px / rc);
	     // Определяем Ux(a, Rc) и Uy(a, Rc)
	     double x1 = centerPost.getX() + Ru1_1 * Math.cos(alpha);
	     double y1 = centerPost.getY() + (y < centerPost.getY() ? Ru1_1 * Math.sin(-alpha) : Ru1_1
	             * Math.sin(alpha));
	     for (int i = 0; i < values.length; i++) {
	         double chisl, znam;
	         double d1 = points[i].distance(x1, y1);
	         // Считаем сумму всех значений с весами
	         chisl = values[i];
	         znam = d1;
	         v1 += chisl / znam;
	         v2 += 1d / znam;
	     }
	     // The weighted value at the projected point is adjusted by cfz in proportion to how far
	     // the point lies beyond the circle; cfz is reset to zero in setBackConcPost.
	     return v1 / v2 + cfz * (1 - Ru1_1 / rc);
	}

    /**
     * Осуществляет полный расчет для всей расчетной площадки
     *
     * @throws WeldalinException
     */
    @Override
    public CalcCell[][] calc(CalcProgress progress) throws WeldalinException {
        try {
            CalcArea calcArea = getCalcArea();
            float height = calcArea.getHeight();
            // Rows and columns hold one node more than the cell counts, because nodes sit on cell
            // corners.
            concArrs = new CalcCell[calcArea.getRowCount() + 1][calcArea.getColCount() + 1];
            for (int row = 0; row < concArrs.length; row++) {
                for (int col = 0; col < concArrs[row].length; col++) {
                    Point2D p = calcArea.getPoint(row, col);
                    concArrs[row][col] = calcCell(p.getX(), p.getY(), height);
                }
                // Progress is reported once per row; a false answer cancels the run, drops the
                // partial grid and returns null.
                if (progress != null && !progress.incValue(pollutant.getCode())) {
                    concArrs = null;
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure clears partial results before being wrapped in WeldalinException.
            concArrs = null;
            throw new WeldalinException(e);
        }
        return concArrs;
    }

    /**
     * Вычисляет максимальную концентрацию
     */
    protected void calcCm() {
        pollutant.setCmPdk(getCmPdk());
        pollutant.setUm(um);
        // The speed list has to exist before updateBounds, since the boundary search calls
        // calcCell, which sweeps uList when there is no fixed wind.
        createUmList();
        if (pollutant.getCalcArea().isAuto()) {
            updateBounds();
        }
    }

    protected void updateBounds() {
        double minX = Integer.MAX_VALUE;
        double maxX = Integer.MIN_VALUE;
        double minY = Integer.MAX_VALUE;
        double maxY = Integer.MIN_VALUE;
        for (PointSource ond86Source : sources) {
            // Each source's footprint is widened by ten times Xm or by its sanitary zone,
            // whichever is larger.
            double s = Math.max(ond86Source.getXm() * 10f, ond86Source.getSanZone());
            minX = Math.min(ond86Source.getLeft() - s, minX);
            maxX = Math.max(ond86Source.getRight() + s, maxX);
            minY = Math.min(ond86Source.getTop() - s, minY);
            maxY = Math.max(ond86Source.getBottom() + s, maxY);
        }
        int delta = 500;
        // Each side is at least 500 units. A 300-wide span grows by 100 on each side.
        if (maxX - minX < delta) {
            double s = (delta - (maxX - minX)) / 2;
            maxX += s;
            minX -= s;
        }
        if (maxY - minY < delta) {
            double s = (delta - (maxY - minY)) / 2;
            maxY += s;
            minY -= s;
        }
        // Центрируем по Y, чтобы получить площадку
        double areaWidth = maxY - minY;
        // Bounds are passed as two points on the horizontal midline plus the full vertical extent.
        Point2D.Double p1 = new Point2D.Double(minX,
                minY + areaWidth / 2);
        Point2D.Double p2 = new Point2D.Double(maxX,
                minY + areaWidth / 2);
        getCalcArea().arrangeBounds(p1, p2, areaWidth);
        updateBoundsByConc();
    }

    /**
     * Each edge is pushed outward while the concentration one cell further out is at least 0.05.
     * The test runs at three places per edge: the edge's own point, then the minimum and maximum
     * of the cross axis. The point keeps moving between tests, so later tests start from the
     * already shifted edge.
     */
    private void updateBoundsByConc() {
        Point2D p1 = new Point2D.Double(
          getCalcArea().getP1().getX(), getCalcArea().getP1().getY());
        shiftLeft(p1);
        p1.setLocation(p1.getX(), getCalcArea().getMinY());
        shiftLeft(p1);
        p1.setLocation(p1.getX(), getCalcArea().getMaxY());
        shiftLeft(p1);

        Point2D p2 = new Point2D.Double(
          getCalcArea().getP2().getX(), getCalcArea().getP2().getY());
        shiftRight(p2);
        p2.setLocation(p2.getX(), getCalcArea().getMinY());
        shiftRight(p2);
        p2.setLocation(p2.getX(), getCalcArea().getMaxY());
        shiftRight(p2);

        Point2D p3 = new Point2D.Double(
            getCalcArea().getMinX() + (getCalcArea().getMaxX() - getCalcArea().getMinX()) / 2,
            getCalcArea().getMinY());
        Point2D p4 = new Point2D.Double(p3.getX(), getCalcArea().getMaxY());
        shiftTop(p3);
        p3.setLocation(getCalcArea().getMinX(), p3.getY());
        shiftTop(p3);
        p3.setLocation(getCalcArea().getMaxX(), p3.getY());
        shiftTop(p3);

        shiftBottom(p4);
        p4.setLocation(getCalcArea().getMinX(), p4.getY());
        shiftBottom(p4);
        p4.setLocation(getCalcArea().getMaxX(), p4.getY());
        shiftBottom(p4);

        // The new vertical extent comes from the moved top and bottom points, and the left and
        // right points are re-centred on it before the area is rebuilt.
        double areaWidth = p4.getY() - p3.getY();
        p1.setLocation(p1.getX(), p3.getY() + areaWidth / 2);
        p2.setLocation(p2.getX(), p3.getY() + areaWidth / 2);
        getCalcArea().arrangeBounds(p1, p2, areaWidth);
    }

    /**
     * Steps one cell size at a time and stops at the last position whose outer neighbour falls
     * below 0.05. If the first neighbour is already below it, p is left unchanged.
     */
    private void shiftLeft(Point2D p) {
        int step = getCalcArea().getCellSize();
        CalcCell calcCell = calcCell(p.getX() - step,
                p.getY(), getCalcArea().getHeight());
        while (calcCell.getConcPdk() >= 0.05f) {
            p.setLocation(p.getX() - step, p.getY());
            calcCell = calcCell(p.getX() - step,
                    p.getY(), getCalcArea().getHeight());
        }
    }

    private void shiftRight(Point2D p) {
        int step = getCalcArea().getCellSize();
        CalcCell calcCell = calcCell(p.getX() + step,
                p.getY(), getCalcArea().getHeight());
        while (calcCell.getConcPdk() >= 0.05f) {
            p.setLocation(p.getX() + step, p.getY());
            calcCell = calcCell(p.getX() + step,
                    p.getY(), getCalcArea().getHeight());
        }
    }

    /**
     * Top means smaller y here, and shiftBottom moves toward larger y.
     */
    private void shiftTop(Point2D p) {
        int step = getCalcArea().getCellSize();
        CalcCell calcCell = calcCell(p.getX(),
                p.getY() - step, getCalcArea().getHeight());
        while (calcCell.getConcPdk() >= 0.05f) {
            p.setLocation(p.getX(), p.getY() - step);
            calcCell = calcCell(p.getX(),
                    p.getY() - step, getCalcArea().getHeight());
        }
    }

    private void shiftBottom(Point2D p) {
        int step = getCalcArea().getCellSize();
        CalcCell calcCell = calcCell(p.getX(),
                p.getY() + step, getCalcArea().getHeight());
        while (calcCell.getConcPdk() >= 0.05f) {
            p.setLocation(p.getX(), p.getY() + step);
            calcCell = calcCell(p.getX(),
                    p.getY() + step, getCalcArea().getHeight());
        }
    }

}
