/*
 * Draws concentration isolines, in fractions of ПДК, for one pollutant over one calculation area
 * of a CalcOND result as an OpenMap layer, and keeps the panel's control and maximum points up to
 * date. init recalculates control points, finds maximum points and loads the selected levels into
 * izoLines. prepare then runs calcIzoLines once: it samples a refined grid (calcAreaConc), chains
 * crossing points into lines, thins and merges them, closes lines that touch the border along the
 * area edge (unionEdgeLines), and wraps each line as an IzoPoly with a label and holes. Fields cs,
 * cellsize, cellvs, angles and callStack are scratch state shared by these steps, so the steps
 * must not overlap.
 */
package weldalin.map.layer.ond86;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.CalcCell;
import weldalin.air.ond86.CalcOND;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.LineSource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.SquareSource;
import weldalin.common.WeldalinException;
import weldalin.common.CalcProgress;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.map.MapWorker;
import weldalin.map.MapWorkerComponent;
import weldalin.map.air.view.Ond86MapPanel;
import weldalin.map.layer.IzoLine;
import weldalin.map.layer.IzoLineLayer;
import weldalin.map.layer.MaxIzoLine;
import weldalin.map.proj.UTMProjection;

import and.util.SortedList;
import and.util.Utilities;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;
import com.bbn.openmap.omGraphics.event.StandardMapMouseInterpreter;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.proj.coords.UTMPoint;
import com.bbn.openmap.util.DataBounds;
import com.bbn.openmap.util.DataBoundsProvider;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ond86Layer extends IzoLineLayer implements MapWorkerComponent, DataBoundsProvider
{
	protected static final Logger log = LoggerFactory.getLogger(Ond86Layer.class);
	
	/**
	 * Минимальное значение концентрации для построения изолиний
	 */
	private static final double MIN_IZOLINE_CONC = 0.05;
	/**
	 * Какой частью размера ячейки расчета (площадки) задается размер ячейки при поиске изолиний
	 */
	private static final int CELLSIZE_DIVIDER = 10;
	/**
	 * Минимальный размер ячейки отрисовки изолиний (2 метра)
	 */
	private static final int MIN_CELLSIZE = 2;
	/**
	 * Максимальный размер ячейки отрисовки изолиний (40 метров)
	 */
	private static final int MAX_CELLSIZE = 40;
	
	public static final int SUMMER = 0;
	public static final int WINTER = 1;
	
	public static final String IZOLINES = "IZOLINE";
	public static final String LAYER_NAME = "OND86";

	private static final long serialVersionUID = 1L;

	/**
	 * Shared generator for getLineDiv, so label positions along a line can differ from one rebuild
	 * to the next.
	 */
	private static final Random random = new Random();

	/**
	 * Минимальное кол-во точек в изолинии
	 */
	private static final int MIN_POINT_IN_LINE = 8;

	private CalcOND ond86;

	private DataBounds box;
	/**
	 * A TreeMap so that keys iterate in ascending level order; findConcsInCell, findLesserConc and
	 * both rounding helpers depend on that order to stop early. init replaces it with the panel's
	 * selection.
	 */
	private Map<Float,IzoLine> izoLines = new TreeMap<Float, IzoLine>();

	/**
	 * Refined sample grid with cellsize samples per grid cell on each axis; a value of 0 means
	 * "not sampled yet". It exists only while calcAreaConc runs the subsampling path, so
	 * getCellConc, fillConcs and LineFinder.getConc need it to be non-null.
	 */
	private float[][] cellvs;
	/**
	 * Sampling step in area coordinates. nextPoint also uses it as an early-stop distance, and
	 * isPolygon uses it as a unit for the closure gap.
	 */
	private float cs;
	/**
	 * Number of samples per grid cell along one axis; 1 on the path without subsampling.
	 */
	private int cellsize;
	private CalcProgress progress;
	/**
	 * Nesting depth of the recursive border walk. It is reset before each walk and capped in the
	 * six-argument unionEdgeLines.
	 */
	private int callStack;
	private OND86Calculator ond86Calculator;
	/**
	 * Set while prepare is building, so that a nested or repeated prepare returns the current list
	 * unchanged.
	 */
	private boolean calc;
	private String resultMessage;
	/**
	 * True once isolines are built, which makes prepare skip rebuilding. init and
	 * calculateIzoLines(true) clear it.
	 */
	private boolean calculateIzoLines;
	/**
	 * One-shot request. prepare runs findControlPoints once and then clears it, even when the
	 * build failed.
	 */
	private boolean calcPoints;
	/**
	 * Four corner flags, index i matching coords[2i], coords[2i+1]. The border walk sets a flag
	 * when it passes a corner; unionEdgeLines then builds corner polygons only for corners not yet
	 * used.
	 */
	private boolean[] angles;

	/**
	 * Edge and direction codes 1–4, compared with CalcArea.pointInEdge results and used as indices
	 * into LineFinder.directs; 0 means "none".
	 */
	private static final int North = 1;
	private static final int East = 2;
	private static final int South = 3;
	private static final int West = 4;	

	public Ond86Layer(CalcOND ond86, Ond86MapPanel mapPanel)
	{
		// setMapWorker casts the panel to OND86Calculator and getOnd86MapPanel casts it back, so
		// the panel has to be both. ond86 must be set before updateName, because updateName reads
		// its pollutant and area.
		setMapWorker(mapPanel);
		this.ond86 = ond86;
		addToBeanContext = false;
		updateName();
	}

	public void setCalcOND(CalcOND ond86)
	{
		// The reference is only swapped; nothing is rebuilt and the layer name is not refreshed.
		if(this.ond86 != ond86) this.ond86 = ond86;
	}
	
	public CalcOND getCalcOND()
	{
		return ond86;
	}

	public void setLabelFont(Font font, Color color)
	{
		// Only IzoPoly graphics carry labels. The list is flagged for regeneration so the new font
		// is projected on the next render.
		if(getList() != null) {
			for(OMGraphic omg: getList().getTargets()) {
				if(omg instanceof IzoPoly) {
					((IzoPoly)omg).setLabelFont(font, color);
				}
			}
			getList().setNeedToRegenerate(true);
			repaint();
		}
	}
	
	public void setIzoLines(Map<Float,IzoLine> lines)
	{
		// Non-maximum polygons stay visible only if their level is a key in lines, found by exact
		// Float equality with poly.getConc(); visible ones take that line's colours. Maximum
		// polygons are left as they are.
		if(getList() != null) {
			for(OMGraphic omg: getList().getTargets()) {
				if(omg instanceof IzoPoly) {
					IzoPoly poly = (IzoPoly)omg;
					if(!poly.isMax()) {
						IzoLine line = lines.get(poly.getConc());
						boolean b = line != null;
						if(b != poly.isVisible()) poly.setVisible(b);
						if(line != null) {
							poly.setLinePaint(line.getLineColor());
							poly.setFillPaint(line.getFillColor());
						}
					}
				}
			}
			getList().setNeedToRegenerate(true);
			repaint();
		}
	}
	
	public void calculateIzoLines(boolean calculate)
	{
		// Stores the negation. Passing true clears the "built" flag so the next prepare rebuilds;
		// passing false marks the isolines as built so prepare skips them.
		calculateIzoLines = !calculate;
	}
	
	public boolean getAddToBeanContext()
	{
		return false;
	}
	
	public ResultPollutant getPollutant()
	{
		return ond86.getPollutant();
	}
	
	@Override
	public OMGraphicList prepare()
	{
		OMGraphicList list = getList();
		
		// Guards against re-entry while a build is running.
		if(isCalc()) return list;
		
		// A build runs only when a list exists and the isolines are not yet built.
		if(list != null && !calculateIzoLines) {
			try {
				startCalc();

				if(getPollutant() != null) {
					try{
						calcIzoLines(list);
					}catch(RuntimeException e){
						e.printStackTrace();
						throw e;
					}catch(Exception e){
						getOnd86MapPanel().showError(e);
					}
				}
			}finally {
				if(calcPoints) {
					findControlPoints(list);
					calcPoints = false;
				}
				finishCalc();
			}
		}

		if(list != null) {
			// Regenerated on every call, so graphics follow the current projection even when
			// nothing was rebuilt.
			list.generate(getProjection());
		}
		return list;
	}

	public StoredOnd86Struct getStoredStruct() {
		// The calculation is always stored; graphics are added only when the layer has a list, and
		// only entries that are OMPoly (which includes IzoPoly).
		StoredOnd86Struct result = new StoredOnd86Struct();
		result.setCalcOnd86(ond86);
		if (getList() != null)
		{
			List<OMGraphic> list = new ArrayList<OMGraphic>();
			for (Object obj : getList().getTargets())
			{
				if (obj instanceof OMPoly)
				{
					list.add( (OMGraphic) obj);
				}
			}
			result.setOmGraphics(list);
			return result;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Установить режим расчета максимальных точек и пикетов
	 * @param calcPoints True, если производить расчет максимальных точек и пикетов, иначе false
	 */
	public void setCalcPoints(boolean calcPoints) {
		this.calcPoints = calcPoints;
	}

	private void finishCalc()
	{
		calc = false;
	}

	private void startCalc()
	{
		calc = true;
	}
	
	private boolean isCalc()
	{
		return calc;
	}

	/**
	 * Holds the ProgressWnd from showProgress during a build; null means calcAreaConc reports no
	 * progress.
	 */
	private CalcProgress getProgress()
	{
		return progress;
	}

	public void setProgress(CalcProgress progress)
	{
		this.progress = progress;
	}

	/**
	 * Вычислить содержимое данного слоя и
	 * сформировать список графических объектов, отражающих содержимое слоя.
	 */
	public OMGraphicList init() throws WeldalinException
	{
		// Must run before prepare, because it fills izoLines, which calcIzoLines and the rounding
		// helpers read.
		CalcArea calcArea = getCalcArea();
		resultMessage = null;
		Ond86MapPanel mapPanel = getOnd86MapPanel();

		OMGraphicList omList = new OMGraphicList();

		// Key under which the panel stores control points for this area and pollutant.
		AreaPollutant ap = new AreaPollutant(calcArea.getNumber(), getPollutant().getCode());
		List<ControlPoint> cpList = new Vector<ControlPoint>();
		List<ControlPoint> points = mapPanel.getControlPoints();

		// Only points of this area are recalculated at their own height. Each is cloned, so the
		// panel's originals are not changed. Points for which calcCell returns null are dropped.
		if(points != null) {
			for(ControlPoint cp: points) {
				if(cp.getCalcArea() == calcArea.getNumber()) {
					CalcCell cc = ond86.calcCell(cp.getX(), cp.getY(), cp.getHeight());
					if(cc != null) {
						ControlPoint newCp = (ControlPoint) cp.clone();
						newCp.setAngle(cc.getAngle());
						newCp.setConc(Utilities.round(cc.getConc(),6));
						newCp.setConcPdk(Utilities.round(cc.getConcPdk(), 2));
						newCp.setU(cc.getU());
						cpList.add(newCp);
					}
				}
			}
		}

		// When no maximum points are requested but the maximum isoline is shown, one point is
		// still found, because the maximum isoline is built from the top point; it is then also
		// listed.
		int countP = mapPanel.getCountMaxPoint();
		if(countP == 0 && mapPanel.isMaxIzolineVisible()) countP = 1;
		List<ControlPoint> maxPoints = findMaxPoints(ond86.getConcArr(), countP);

		if(countP > 0) {
			cpList.addAll(maxPoints);
		}
		
		mapPanel.setControlPoints(ap, cpList);

		izoLines = mapPanel.getSelectedIzoLines();

		// The maximum level sits 0.0005 below the top value, so that contour stays just inside the
		// highest cells. Example: a top value of 1.2345 gives level 1.234 with label 1.23. Its
		// fill comes from the smallest selected level at or above it, when one exists.
		if(mapPanel.isMaxIzolineVisible() && maxPoints.size() > 0 && maxPoints.get(0).getConcPdk() >= MIN_IZOLINE_CONC) {
			float conc = maxPoints.get(0).getConcPdk() - 0.0005f;
			if(!izoLines.containsKey(conc)) {
				MaxIzoLine maxLine = new MaxIzoLine(conc, Color.red, IzoLine.defaultFillColor, Utilities.round(maxPoints.get(0).getConcPdk(), 2)+"");
				float conc2 = getRoundFloorCpdk(conc);
				IzoLine maxLine2 = izoLines.get(conc2);
				if(maxLine2 != null) {
					maxLine.setFillColor(maxLine2.getFillColor());
				}
				izoLines.put(conc, maxLine);
			}
		}

		// Rounds all points, maximum ones included, to two decimals and passes them to
		// ond86.fillCSources.
		for(ControlPoint cp: cpList) {
			cp.setConcPdk(Utilities.round(cp.getConcPdk(), 2));
			ond86.fillCSources(cp);
		}
		
		// Forces the next prepare to rebuild with the new levels.
		calculateIzoLines = false;
		
		// The returned list is new and empty; calcIzoLines fills whichever list prepare gets from
		// getList.
		return omList;
	}

	private Ond86MapPanel getOnd86MapPanel()
	{
		return (Ond86MapPanel) getMapWorker();
	}

	private void calcIzoLines(OMGraphicList omList)
	{
		// Marks the build as done up front, so a failure part-way is not retried until init or
		// calculateIzoLines(true).
		if(calculateIzoLines) return;
		
		calculateIzoLines = true;
		
		Ond86MapPanel mapPanel = getOnd86MapPanel();
		
		// A progress window exists only when the wind speed is not positive (see showProgress). A
		// null areaMap means the progress object asked to stop.
		showProgress();

		Map<Float,List<List<Point2D>>> areaMap = calcAreaConc(ond86.getConcArr(), getCalcArea());

		hideProgress();
		
		if(areaMap == null) return;
		
		// Every sampled level gets an entry here, so concList.get(c) below is never null for those
		// levels.
		Map<Float,List<List<Point2D>>> concList = new HashMap<Float, List<List<Point2D>>>();
		List<PointTextStruct> pointTextList = new ArrayList<PointTextStruct>();
		
		for(Float c: areaMap.keySet()) {
			List<List<Point2D>> list = new ArrayList<List<Point2D>>();
			concList.put(c, list);
		}
		
		for(Float c: areaMap.keySet()) {
			List<List<Point2D>> areaList = getAreaPointList(areaMap.get(c));
			
			for(List<Point2D> pointsLine: areaList) {
				Point2D a, b, p;
				// Closed rings must be wider than minD, which is 1.5 cell sizes clamped to [20,
				// 100]: cell 10 gives 20, cell 50 gives 75, cell 100 gives 100. Open lines are
				// kept only when both ends lie on the area edge.
				if(pointsLine.size() > MIN_POINT_IN_LINE) {
					Rectangle rect = getRectangle(pointsLine);

					double d = Math.max(rect.getHeight(), rect.getWidth());
					boolean isPolygon = isJustPolygon(pointsLine);
					//минимальный размер полигона для отрисовки
					double minD = Math.max(20, getCalcArea().getCellSize()*1.5);
					minD = Math.min(100,minD);

					if((isPolygon && d > minD) || !isPolygon && listInEdge(pointsLine)) {
						List<List<Point2D>> list = concList.get(c); 
						
						if(isPolygon) {
							// A ring whose inside samples below its own level encloses a low spot.
							// It is moved to the next lower selected level, or to key 0 when c is
							// the lowest; key 0 has no IzoLine and is later skipped.
							float conc = checkInnerConc(pointsLine);
							if(conc > 0 && conc < c) {
								conc = findLesserConc(c);
								list = concList.get(conc);
								if(list == null) {
									list = new ArrayList<List<Point2D>>();
									concList.put(conc, list);
								}
							}
						}
						
						list.add(pointsLine);

						// The label anchor is a random point from index 0 to size−2, so the line
						// is known to have more than MIN_POINT_IN_LINE points. The angle comes
						// from the chord between points two before and two after, clamped to the
						// ends.
						int pindex = getLineDiv(pointsLine.size());
						p = pointsLine.get(pindex);
						
						int aindex = pindex-2;
						if(aindex < 0) aindex = 0;
						a = pointsLine.get(aindex);

						int bindex = pindex+2;
						if(bindex >= pointsLine.size()) bindex = pointsLine.size() - 1;
						b = pointsLine.get(bindex);
						
						double ab = a.distance(b);
						double angle;
						// Both branches compute (y of the left point − y of the right point) /
						// length, so the angle stays in [−π/2, π/2]. Example: a=(0,0), b=(10,10)
						// gives asin(−10/14.14) = −π/4.
						if(a.getX() > b.getX()) {
							angle = Math.asin((b.getY()-a.getY()) / ab);
						}else {
							angle = Math.asin((a.getY()-b.getY()) / ab);
						}

						pointTextList.add(new PointTextStruct(p, c, angle));
					}
				}
			}
		}
		
		// Must run before polygons are built, because it closes open edge lines along the border
		// and may add corner polygons to concList.
		unionEdgeLines(concList);
		
		for(Float c: concList.keySet()) {
			for(List<Point2D> pointsLine: concList.get(c)) {
				// Levels without an IzoLine, such as key 0 from findLesserConc, produce no
				// graphic.
				IzoLine line = izoLines.get(c);
				if(line != null) {
					OMPoly poly = null;
					LatLonPoint llLabel = null;
					double angle = 0;
					// A label is matched by level and a shared point, and is consumed so it is
					// used once. The projection must be a UTMProjection; UTMtoLL takes northing
					// (y) before easting (x).
					PointTextStruct pts = findPointTextStruct(pointTextList, pointsLine, c);
					if(pts != null) {
						llLabel = ((UTMProjection) getProjection()).UTMtoLL(pts.p.getY(), pts.p.getX());
						angle = pts.angle;
					}
					poly = new IzoPoly(line, llLabel, angle, mapPanel.getIzoLineFont(), mapPanel.getIzoLineFontColor());
					boolean isPolygon = isJustPolygon(pointsLine);
					poly.setIsPolygon(isPolygon);
					initPoly(pointsLine, (IzoPoly)poly, concList);
					omList.add(poly);
				}
			}
		}
	}

	public void setMaxIzoLineVisible(boolean maxIzoLine)
	{
		// Only maximum polygons are toggled; repaint runs even when there is no list.
		if(getList() != null) {
			for(OMGraphic omg: getList().getTargets()) {
				if(omg instanceof IzoPoly) {
					if(((IzoPoly)omg).isMax()) {
						((IzoPoly)omg).setVisible(maxIzoLine);
					}
				}
			}
			getList().setNeedToRegenerate(true);
		}
		repaint();
	}

	private void hideProgress()
	{
		// Expects progress to be the ProgressWnd from showProgress. The window is disposed later
		// on the event thread, while the field is cleared at once so calcAreaConc stops reporting.
		if(progress != null) {
			final ProgressWnd wnd = (ProgressWnd) progress;
			Runnable disRun = new Runnable() {
				public void run() {
					wnd.dispose();
				}
			};
			SwingUtilities.invokeLater(disRun);
			progress = null;
		}
	}

	private void showProgress()
	{
		// Progress is shown only when the wind speed is zero or negative; otherwise any object set
		// through setProgress is dropped. The dialog is non-modal, so setVisible returns at once.
		if(ond86.getWindSpeed() <= 0) {
			final ProgressWnd pwnd = createProgress();
			progress = pwnd;
			pwnd.setVisible(true);
		}else progress = null;
	}

	private PointTextStruct findPointTextStruct(List<PointTextStruct> pointTextList, List<Point2D> pointsLine, Float c)
	{
		// Level equality uses float unboxing and point equality uses coordinates. Removing during
		// the loop is harmless because the method returns right after.
		for(PointTextStruct pts: pointTextList) {
			if(pts.conc == c) {
				for(Point2D p: pointsLine) {
					if(p.equals(pts.p)) {
						pointTextList.remove(pts);
						return pts;
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Label data for one line: anchor point in area coordinates, level, and text angle in radians.
	 */
	private static class PointTextStruct
	{
		private Point2D p;
		private float conc;
		private double angle;

		public PointTextStruct(Point2D p, float conc, double angle) {
			this.p = p;
			this.conc = conc;
			this.angle = angle;
		}
	}

	public String getResultMessage()
	{
		return resultMessage;
	}
	
	private void updateName()
	{
		// Name format: pollutant code, pollutant name, then "площадка №" and the area number. The
		// name stays unchanged when the pollutant or area is missing.
		String s = "";
		if(getPollutant() != null && getCalcArea() != null) {
			s += getPollutant().getCode()+" "+getPollutant().getName();
			s += " площадка №"+getCalcArea().getNumber();
			setName(s);
		}
	}

	public List<ControlPoint> findMaxPoints(CalcCell[][] conc, int count)
	{
		// Cells are gathered into a SortedList, skipping nulls, and the first count are taken in
		// that list's order; init reads element 0 as the highest. Points are numbered from 101. A
		// count of zero or less gives an empty list.
		List<ControlPoint> maxPoints = new SortedList<ControlPoint>();
		
		if(count > 0) {
			List<CalcCell> list = new SortedList<CalcCell>();
			for(int r=0; r < conc.length; r++) {
				for(int c=0; c < conc[r].length; c++) {
					if(conc[r][c] != null) list.add(conc[r][c]);
				}
			}
			
			for(int i=0; i < list.size() && i < count; i++) {
				CalcCell p = list.get(i);
				ControlPoint cp = new ControlPoint((float)p.getX(), (float)p.getY(), getPollutant().getCode(), p.getConc(), p.getConcPdk(), p.getU(), p.getAngle(), PointKind.Max_Point);
				cp.setBackAfter(p.getBackAfter());
				cp.setBackBefore(p.getBackBefore());
				cp.setNumber(i+101);
				maxPoints.add(cp);
			}

			return maxPoints;
		}

		return maxPoints;
	}

	private int getLineDiv(int size)
	{
		// Returns 0 to size−2, so index+2 may still need the clamp its caller applies.
		return random.nextInt(size-1);
	}

	private float findLesserConc(Float c)
	{
		// Walks levels upward and returns the level just below the first one ≥ c. With levels
		// {0.1, 0.5, 1}: c=0.5 gives 0.1, c=0.1 gives 0, and c=2 gives 2 because no level reaches
		// it.
		float oldConc = 0;
		for(Float conc: izoLines.keySet()) {
			if(conc >= c) {
				return oldConc;
			}
			oldConc = conc;
		}
		return c;
	}

	private float checkInnerConc(List<Point2D> pointsLine)
	{
		// Samples a point one unit short of the ring's middle point along the chord from the first
		// point, just inside the ring. Example: p0=(0,0), p1=(30,40) gives d=50, d1=49, so the
		// sample lands at (29.4, 39.2). The value is interpolated by getCpdk.
		Point2D p0 = pointsLine.get(0);
		Point2D p1 = pointsLine.get(pointsLine.size() / 2);
		
		double d = p0.distance(p1);
		double x = Math.abs(p0.getX()-p1.getX());
		double alpha = Math.acos(x/d);
		double d1 = d - 1;
		int k;
		
		k = p0.getY() <= p1.getY() ? 1 : -1;  
		float y1 = (float) (p0.getY() + Math.sin(alpha)*d1*k);
		
		k = p0.getX() <= p1.getX() ? 1 : -1;
		float x1 = (float) (p0.getX() + Math.cos(alpha)*d1*k);
		
		Point p = getCalcArea().getPoint(x1, y1);
		return getCpdk(p.y, p.x, x1, y1);
	}

	private boolean listInEdge(List<Point2D> pointsLine)
	{
		// True only when both ends have a positive edge code from pointInEdge.
		Point2D p1 = pointsLine.get(0);
		Point2D p2 = pointsLine.get(pointsLine.size()-1);

		if(getCalcArea().pointInEdge(p1) > 0 && getCalcArea().pointInEdge(p2) > 0) return true;
		else return false;
	}

	private void initPoly(List<Point2D> izoLine, IzoPoly poly, Map<Float,List<List<Point2D>>> concList)
	{
		// Coordinates are always set. Open lines stop here, since only exactly closed lines can
		// have holes.
		double[] llPoints = pointsToLL(izoLine);
		
		poly.setLocation(llPoints, OMGraphic.RADIANS);
		
		if(!izoLine.get(0).equals(izoLine.get(izoLine.size()-1))) return;

		List<List<Point2D>> subList = new ArrayList<List<Point2D>>();
		GeneralPath path = listToPath(izoLine);
		Area a = new Area(path);

		// Any other line of any level whose second point and middle point lie inside this one, and
		// which isPolygon judges closed, becomes a hole. Holes already collected are dropped when
		// they lie inside the newly found one, so nested rings are not cut twice.
		for(Float c: concList.keySet()) {
			for(List<Point2D> list: concList.get(c)) {
				if(list != izoLine) {
					if(a.contains(list.get(1)) && a.contains(list.get(list.size()/2)) && isPolygon(list)) {
						GeneralPath path2 = listToPath(list);
						Area a2 = new Area(path2);
						for(int n=subList.size()-1; n >= 0; n--) {
							List<Point2D> list2 = subList.get(n);
							if(a2.contains(list2.get(0)) && a2.contains(list2.get(list2.size()/2))) {
								subList.remove(n);
							}
						}
						subList.add(list);
					}
				}
			}
		}
		
		for(List<Point2D> list: subList) {
			poly.addSubtractLines(pointsToLL(list));
		}
	}
	
	private boolean pointsInLine(Point2D p0, Point2D p1, Point2D p2)
	{
		// Collinear test by the triangle inequality with a 1e-3 tolerance. (0,0),(1,0),(2,0) gives
		// 2 − 2 = 0, so true; (0,0),(1,1),(2,0) gives 2 vs 2.83, so false.
		float l = (float) p0.distance(p2);
		float l1 = (float) p0.distance(p1);
		float l2 = (float) p1.distance(p2);

		if(Math.abs(l - (l1 + l2)) < 1e-3) {
			return true;
		}else return false;
	}

	private float getRoundCeilCpdk(float c)
	{
		// Returns the largest level ≤ c. With levels {0.1, 0.5, 1}: c=0.7 gives 0.5, and c=0.08
		// gives 0.08 because no level is below it.
		if(c <= MIN_IZOLINE_CONC) return c;
		float result = c;

		for(Float izoConc: izoLines.keySet()) {
			if(c >= izoConc) {
				result = izoConc;
			}else {
				return result;
			}
		}
		
		return result;
	}
	
	private float getRoundFloorCpdk(float c)
	{
		// Returns the smallest level ≥ c. With levels {0.1, 0.5, 1}: c=0.7 gives 1, and c=2 gives
		// 2 because no level is above it.
		if(c <= MIN_IZOLINE_CONC) return c;

		for(Float izoConc: izoLines.keySet()) {
			if(c <= izoConc) {
				return izoConc;
			}
		}
		return c;
	}
	
	/**
	 * Рассчитать концентрации на площадке (заданной параметром calcArea) для области с некоторым заданным шагом размер ячейки.
	 * В процессе поиска формирует массив с точками площадки, входящих в каждую изолинию.
	 * @param concArr - карта концентраций по площадке
	 * @param calcArea - рассчитываемая площадка
	 * @return Массив с точками, входящими в каждую изолинию
	 */
	private HashMap<Float, List<List<Point2D>>> calcAreaConc(CalcCell[][] concArr, CalcArea calcArea)
	{
		// Every cell of concArr must be non-null, since getConcPdk is read without a check; the
		// array must also have at least one row.
		CalcProgress progress = getProgress();
		HashMap<Float, List<List<Point2D>>> areaMap = new HashMap<Float, List<List<Point2D>>>();
		
		if(concArr == null) return areaMap;
		
		Map<Float, List<Point2D>> map = new HashMap<Float, List<Point2D>>();
		float[][] concValues= new float[concArr.length][concArr[0].length];

		for(int r=0; r < concValues.length; r++) {
			for(int c=0; c < concValues[r].length; c++) {
				CalcCell cc = concArr[r][c];
				concValues[r][c] = cc.getConcPdk();
			}
		}
		
		// Cells smaller than 4 units are not subdivided: the step equals the cell size, and
		// findIzoLineInCell2 uses the raw grid values.
		if(calcArea.getCellSize() < 4) {
			cs = calcArea.getCellSize();
			cellsize = 1;
			for(int r = 0; r < concValues.length-1; r++) {
				for(int c = 0; c < concValues[r].length-1; c++) {
					findIzoLineInCell2(r, c, concValues, map);
				}
				if(progress != null && !progress.incValue(getPollutant().getCode())) return null;
			}
		}else {
			
			// Default step is a tenth of the cell. Cell 15 gives 1.5, raised to 2 with cellsize
			// ceil(7.5) = 8. On areas up to 250000 square units the step is also forced to 2.
			// Otherwise, with at most 1000 cells, a step over 40 is cut to 40: cell 500 gives 40
			// and 13.
			cellsize = CELLSIZE_DIVIDER;
			cs = calcArea.getCellSize() / (float)cellsize;
			
			if(cs < MIN_CELLSIZE) {
				cs = MIN_CELLSIZE;
				cellsize = (int) Math.ceil(calcArea.getCellSize() / cs);
			}else if(cs > MIN_CELLSIZE && calcArea.getWidth() * calcArea.getLength() <= 10000*25) {
				cs = MIN_CELLSIZE;
				cellsize = (int) Math.ceil(calcArea.getCellSize() / cs);
			}else if(cs > MAX_CELLSIZE && calcArea.getColCount() * calcArea.getRowCount() <= 1000) {
				cs = MAX_CELLSIZE;
				cellsize = (int) Math.ceil(calcArea.getCellSize() / cs);
			}

			// Lazily filled by fillConcs, and released afterwards so later reads fail rather than
			// see stale data.
			cellvs = new float[concValues.length*cellsize][concValues[0].length*cellsize];
	
			for(int r = 0; r < concValues.length-1; r++) {
				for(int c = 0; c < concValues[r].length-1; c++) {
					findIzoLineInCell(r, c, concValues, map);
				}
				// Progress advances once per grid row; a false return cancels the whole build.
				if(progress != null && !progress.incValue(getPollutant().getCode())) return null;
			}
			cellvs = null;
		}
		
		// Integer division: cell 10 gives minCount 5, cell 100 gives 3. With cell 100 and step 10,
		// the chaining radius is min(100, 50) = 50.
		int minCount = Math.max(3,50 / calcArea.getCellSize());
		double minDistance = Math.min(calcArea.getCellSize(), cs*5);
		
		for(Float conc: map.keySet()) {
			List<Point2D> srcList = map.get(conc);
			List<List<Point2D>> shapes = new ArrayList<List<Point2D>>();

			// Greedy chaining: start from the last unused point and append nearest neighbours,
			// then grow from the first point backwards. A chain is kept only if it used more than
			// minCount points. Each pass removes at least one point, so the loop ends.
			while(srcList.size() > minCount) {
				int oldsize = srcList.size();
				List<Point2D> dstList = new ArrayList<Point2D>();

				Point2D point = srcList.remove(srcList.size()-1);
				
				while(point != null) {
					dstList.add(point);
					point = nextPoint(srcList, point, minDistance);
				}

				point = nextPoint(srcList, dstList.get(0), minDistance);

				while(point != null) {
					dstList.add(0, point);
					point = nextPoint(srcList, point, minDistance);
				}

				if(oldsize - srcList.size() > minCount) shapes.add(dstList);
			}
			
			// Levels that produced no chain are left out of the result.
			if(shapes.size() > 0) {
				unionLines(shapes);
				areaMap.put(conc, shapes);
			}
		}
		
		return areaMap;
	}

	private ProgressWnd createProgress()
	{
		Window w = SwingUtilities.getWindowAncestor(this);

		if(w instanceof Frame) {
			// The ancestor window must be a Frame or a Dialog. The bar's maximum is the row count,
			// matching one increment per processed row.
			return new ProgressWnd((Frame)w, getPollutant().getCode(), getPollutant().getCode()+" "+getPollutant().getName(), getCalcArea().getRowCount());
		}else {
			return new ProgressWnd((Dialog)w, getPollutant().getCode(), getPollutant().getCode()+" "+getPollutant().getName(), getCalcArea().getRowCount());
		}
	}

	private void unionLines(List<List<Point2D>> shapes)
	{
		// Ends join within the cell size, but never more than 50 units.
		double minD = Math.min(50,getCalcArea().getCellSize());
		unionLines(shapes, minD);
	}
	
	private void unionLines(List<List<Point2D>> shapes, double minDist)
	{
		
		// For each open line, up to as many joins as there are later lines are tried. Each join
		// takes the later line with the nearest end, within both minDist and the line's own end
		// gap.
		for(int i=0; i < shapes.size()-1; i ++) {
			List<Point2D> line = shapes.get(i);
			if(line.size() <= 0) continue;
			
			//Если линия - полигон, то пропустить
			if(isPolygon(line)) continue;
			
			Point2D p1 = line.get(0);
			Point2D p2 = line.get(line.size()-1);

			for(int n1 = i+1; n1 < shapes.size(); n1++) {
				double minD = Math.min(minDist, p1.distance(p2));
				List<Point2D> otherLine = null;

				for(int n = i+1; n < shapes.size(); n++) {
					List<Point2D> line2 = shapes.get(n);
					if(line2.size() > 1) {
						double d11 = p1.distance(line2.get(0));
						double d12 = p1.distance(line2.get(line2.size()-1));
						double d21 = p2.distance(line2.get(0));
						double d22 = p2.distance(line2.get(line2.size()-1));

						if(d11 < minD || d12 < minD || d21 < minD || d22 < minD) {
							double m = Math.min(Math.min(d11, d12), Math.min(d21, d22));
							// A candidate is skipped when its own ends are closer than the join
							// distance, so nearly closed lines are not grafted on.
							if(line2.get(0).distance(line2.get(line2.size()-1)) > m) {
								otherLine = line2;
								minD = m;
							}
						}
					}
				}

				if(otherLine != null) {
					double d11 = p1.distance(otherLine.get(0));
					double d12 = p1.distance(otherLine.get(otherLine.size()-1));
					double d21 = p2.distance(otherLine.get(0));
					double d22 = p2.distance(otherLine.get(otherLine.size()-1));
					
					double d = Math.min(Math.min(d11, d12),Math.min(d21, d22));
					
					// The joined line is oriented so its matching end touches: d11 prepends it
					// reversed, d12 prepends it in order, d21 appends it in order, d22 appends it
					// reversed.
					if(d == d11) {
						for(int i2 = 0; i2 < otherLine.size(); i2++) {
							line.add(0, otherLine.get(i2));
						}
					}else if(d == d12) {
						for(int i2 = otherLine.size()-1; i2 >= 0; i2--) {
							line.add(0, otherLine.get(i2));
						}
					}else if(d == d21) {
						line.addAll(otherLine);
					}else if(d == d22) {
						for(int i2 = otherLine.size()-1; i2 >= 0; i2--) {
							line.add(otherLine.get(i2));
						}
					}
					
					// The absorbed line is emptied rather than removed, keeping indices stable;
					// the cleanup pass below drops it.
					otherLine.clear();
					p1 = line.get(0);
					p2 = line.get(line.size()-1);
				}
			}
		}

		// Lines with fewer than four points, emptied ones included, are removed.
		for(int i = shapes.size()-1; i >= 0; i--) {
			List<Point2D> line = shapes.get(i);
			if(line.size() < 4) shapes.remove(i);
		}
	}
	
	private void unionEdgeLines(Map<Float, List<List<Point2D>>> concList)
	{
		// Ends of open edge lines are snapped exactly onto the border. Because adjustEdgePoint
		// changes the points in place, every list sharing them sees the change.
		List<List<Point2D>> edgeList = new ArrayList<List<Point2D>>();
		
		for(List<List<Point2D>> list: concList.values()) {
			for(List<Point2D> pointsLine: list) {
				boolean isPolygon = isPolygon(pointsLine);
				if(!isPolygon && listInEdge(pointsLine)) {
					Point2D p1 = pointsLine.get(0);
					adjustEdgePoint(p1);
					Point2D p2 = pointsLine.get(pointsLine.size()-1);
					adjustEdgePoint(p2);
					edgeList.add(pointsLine);
				}
			}
		}
		
		angles = new boolean[4];
		
		for(Float c: concList.keySet()) {
			List<List<Point2D>> list = concList.get(c);
			List<List<Point2D>> newList = new ArrayList<List<Point2D>>();
			
			// Each edge line is copied and extended along the border. It is taken out of edgeList
			// for the walk so it cannot match itself, then put back at its index.
			while(list.size() > 0) {
				List<Point2D> pointsLine = list.remove(0);
				int n = edgeList.indexOf(pointsLine);
				if(n >= 0) {
					edgeList.remove(n);
					List<Point2D> newLine = new ArrayList<Point2D>();
					newLine.addAll(pointsLine);
					unionEdgeLines(c, newLine, edgeList, list);
					edgeList.add(n, pointsLine);
					newList.add(newLine);
				}else {
					newList.add(pointsLine);
				}
			}
			
			list.addAll(newList);
		}

		// coords holds the four area corners as x,y pairs. Pair 0 belongs to grid cell [0][0],
		// pair 1 to [0][last], pair 2 to [last][last], and pair 3 to [last][0].
		double[] coords = getCalcArea().getCoords();
		
		for(int i=0; i < angles.length; i++) {
			// A corner not reached by any walk gets its own polygon when its value, rounded down
			// to a level, is selected. The walk starts at the corner and goes along both edges
			// that meet there.
			if(!angles[i]) {
				angles[i] = true;
				List<Point2D> newLine = new ArrayList<Point2D>();
				float c1 = 0;
				List<List<Point2D>> list = new ArrayList<List<Point2D>>();
				
				callStack = 0;
				
				switch(i) {
				case 0:
					c1 = getRoundCeilCpdk(getConc()[0][0].getConcPdk());
					if(izoLines.get(c1) != null) {
						newLine.add(new Point2D.Double(coords[0], coords[1]));
						unionEdgeLines(c1, newLine, edgeList, North, East, list);
					}
					break;
				case 1:
					c1 = getRoundCeilCpdk(getConc()[0][getConc()[0].length-1].getConcPdk());
					if(izoLines.get(c1) != null) {
						newLine.add(new Point2D.Double(coords[2], coords[3]));
						unionEdgeLines(c1, newLine, edgeList, South, East, list);
					}
					break;
				case 2:
					c1 = getRoundCeilCpdk(getConc()[getConc().length-1][getConc()[0].length-1].getConcPdk());
					if(izoLines.get(c1) != null) {
						newLine.add(new Point2D.Double(coords[4], coords[5]));
						unionEdgeLines(c1, newLine, edgeList, West, South, list);
					}
					break;
				case 3:
					c1 = getRoundCeilCpdk(getConc()[getConc().length-1][0].getConcPdk());
					if(izoLines.get(c1) != null) {
						newLine.add(new Point2D.Double(coords[6], coords[7]));
						unionEdgeLines(c1, newLine, edgeList, West, North, list);
					}
					break;
				default: break;
				}
				// A corner line is added only if the walk went beyond the corner point.
				if(newLine.size() > 1) {
					list = concList.get(c1);
					if(list == null) {
						list = new ArrayList<List<Point2D>>();
						concList.put(c1, list);
					}
					List<List<Point2D>> newList = new ArrayList<List<Point2D>>();
					newList.add(newLine);
					list.addAll(newList);
				}
			}
		}
		
		angles = null;
	}

	private void adjustEdgePoint(Point2D p1)
	{
		// The cell index is clamped to the last row and column, so a point on the far border stays
		// within the grid.
		Point p = getCalcArea().getPoint((float)p1.getX(), (float)p1.getY());
		
		if(p.x >= getCalcArea().getColCount()) p.x = getCalcArea().getColCount() - 1;
		if(p.y >= getCalcArea().getRowCount()) p.y = getCalcArea().getRowCount() - 1;
		
		Point2D p0 = getCalcArea().getPoint(p.y, p.x);
		int e = getCalcArea().pointInEdge(p1);
		
		// The point is moved onto the grid line of its edge and keeps its other coordinate. North
		// is column 0, East row 0, South the last column, and West the last row; this also holds
		// when the area is rotated.
		switch(e) {
		case North:
			Point2D p3 = getCalcArea().getPoint(p.y, 0, 0, p0.getY() - p1.getY());
			p1.setLocation(p3.getX(), p1.getY());
			break;
		case East:
			p3 = getCalcArea().getPoint(0, p.x, p1.getX() - p0.getX(), 0);
			p1.setLocation(p1.getX(), p3.getY());
			break;
		case South:
			p3 = getCalcArea().getPoint(p.y, getCalcArea().getColCount(), 0, p0.getY() - p1.getY());
			p1.setLocation(p3.getX(), p1.getY());
			break;
		case West:
			p3 = getCalcArea().getPoint(getCalcArea().getRowCount(), p.x, p1.getX() - p0.getX(), 0);
			p1.setLocation(p1.getX(), p3.getY());
			break;
		}
	}

	private void unionEdgeLines(float c, List<Point2D> line, List<List<Point2D>> lines, List<List<Point2D>> concList)
	{
		Point2D p1 = line.get(0);
		Point2D p2 = line.get(line.size()-1);
		
		// The border walk starts only when both ends are on an edge, with a fresh depth counter.
		int edge1 = getCalcArea().pointInEdge(p1);
		int edge2 = getCalcArea().pointInEdge(p2);

		if(edge1 > 0 && edge2 > 0) {
			callStack = 0;
			unionEdgeLines(c, line, lines, edge1, edge2, concList);
		}
	}

	private int getVerticalDirection(int row, int col, Point2D p1, float c)
	{
		// Decides which way a walk along a column should go. It finds the next different grid
		// value further down the column: rising values give West, falling give East. The answer
		// flips when the samples one step above and below both round up to a level above c.
		CalcCell[][] conc = ond86.getConcArr();
		float conc0 = getRoundFloorCpdk(getCpdk(row, col, (float)p1.getX(), (float)p1.getY() + cs));
		float conc01 = getRoundFloorCpdk(getCpdk(row, col, (float)p1.getX(), (float)p1.getY() - cs));
		
		float conc1 = conc[row][col].getConcPdk();
		
		int i=1;
		float conc2;
		
		do {
			conc2 = conc[row + i++][col].getConcPdk();
		}while(conc2 == conc1 && row+i < conc.length);

		if(conc0 > c && conc01 > c) return conc1 > conc2 ? West : East;
		
		return conc1 < conc2 ? West : East;
	}

	private int getHorizontalDirection(int row, int col, Point2D p1, float c)
	{
		// Same rule along a row: rising values toward the next column give South, falling give
		// North. The answer flips when the samples one step left and right both round up above c.
		CalcCell[][] conc = ond86.getConcArr();
		
		float conc0 = getRoundFloorCpdk(getCpdk(row, col, (float)p1.getX() - cs, (float)p1.getY()));
		float conc01 = getRoundFloorCpdk(getCpdk(row, col, (float)p1.getX() + cs, (float)p1.getY()));
		
		float conc1 = conc[row][col].getConcPdk();

		int i=1;
		float conc2;
		
		do {
			conc2 = conc[row][col + i++].getConcPdk();
		}while(conc2 == conc1 && col+i < conc[0].length);

		if(conc0 > c && conc01 > c) return conc1 > conc2 ? South : North;
		
		return conc1 < conc2 ? South : North;
	}

	private void unionEdgeLines(float c, List<Point2D> line, List<List<Point2D>> lines, int edge1, int edge2, List<List<Point2D>> concList)
	{
		// At most five nested steps per walk; past that the line is left as it is.
		if(callStack > 4) return;
		callStack ++; 

		CalcArea calcArea = getCalcArea();
		
		int otherEdg = 0;
		
		// Both ends on the same edge: the ring is closed by repeating the first point.
		if(edge1 == edge2) {line.add((Point2D) line.get(0).clone());return;}
		
		Point2D p1 = line.get(0);
		Point2D p2 = line.get(line.size()-1);
		Point p = calcArea.getPoint((float)p1.getX(), (float)p1.getY());

		int edge = edge1;
		
		double[] coords = calcArea.getCoords();
		// Search radius for another line's end, starting at the larger area dimension.
		double l = Math.max(calcArea.getWidth(), calcArea.getLength());
		
		// Each case fixes the grid line of the edge and chooses a walking direction, forced at
		// either end of the edge. It then looks for the nearest other line end on that edge in
		// that direction. If found, that line is joined and the walk continues from its far edge;
		// otherwise the corner is added and the walk continues from the adjacent edge.
		switch(edge) {
		case North:
			int col = 0;
			int row = p.y;
			int direction;
			
			if(row == 0) direction = West;
			else if(row == calcArea.getRowCount()) direction = East;
			else direction = getVerticalDirection(row, col, p1, c);
			
			boolean fromEnd = false;
			List<Point2D> line2 = null;
			
			// West keeps candidates with smaller y than the start, East those with larger y.
			// fromEnd records which end of the candidate was nearer, and otherEdg the edge of its
			// far end.
			for(List<Point2D> otherLine: lines) {
				if(otherLine != line) {
					Point2D op1 = otherLine.get(0);
					Point2D op2 = otherLine.get(otherLine.size()-1);
					
					int oedge1 = calcArea.pointInEdge(op1);
					int oedge2 = calcArea.pointInEdge(op2);
					
					if(oedge1 == edge && (direction == West && op1.getY() < p1.getY() ||
										  direction == East && op1.getY() > p1.getY())) {
						double l1 = op1.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = false;
							otherEdg = oedge2;
						}
					}
					if(oedge2 == edge && (direction == West && op2.getY() < p1.getY() ||
							  direction == East && op2.getY() > p1.getY())) {
						double l1 = op2.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = true;
							otherEdg = oedge1;
						}
					}
						
				}
			}

			// The joined line is removed from the level's list so it is not drawn twice. When its
			// far edge is the target edge, the ring is closed.
			if(line2 != null) {
				concList.remove(line2);
				addLineToBegin(line, line2, fromEnd);
				if(edge2 == otherEdg) line.add((Point2D) line.get(0).clone());
				else unionEdgeLines(c, line, lines, otherEdg, edge2, concList);
			}else {
				// No line ahead, so the walk turns at the corner in the walking direction and
				// marks that corner as used. The direction value also serves as the edge code of
				// the next edge.
				Point2D point;
				
				if(direction == West) point = new Point2D.Double(coords[6], coords[7]);
				else point = new Point2D.Double(coords[0], coords[1]);
				line.add(0, point);
				if(direction == West) angles[3] = true;
				else angles[0] = true;
				
				if(edge2 == direction) line.add(0, (Point2D) p2.clone());
				else unionEdgeLines(c, line, lines, direction, edge2, concList);
			}
			break;
		// Same logic on row 0; South leads to corner 1 and North to corner 0.
		case East:
			col = p.x;
			row = 0;

			if(col == 0) direction = South;
			else if(col == calcArea.getColCount()) direction = North;
			else direction = getHorizontalDirection(row, col, p1, c);
				
			fromEnd = false;
			line2 = null;
			
			for(List<Point2D> otherLine: lines) {
				if(otherLine != line) {
					Point2D op1 = otherLine.get(0);
					Point2D op2 = otherLine.get(otherLine.size()-1);
					
					int oedge1 = calcArea.pointInEdge(op1);
					int oedge2 = calcArea.pointInEdge(op2);
					
					if(oedge1 == edge && (direction == South && op1.getX() > p1.getX() ||
										  direction == North && op1.getX() < p1.getX())) {
						double l1 = op1.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = false;
							otherEdg = oedge2;
						}
					}
					if(oedge2 == edge && (direction == South && op2.getX() > p1.getX() ||
							  direction == North && op2.getX() < p1.getX())) {
						double l1 = op2.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = true;
							otherEdg = oedge1;
						}
					}
						
				}
			}
			
			if(line2 != null) {
				concList.remove(line2);
				addLineToBegin(line, line2, fromEnd);
				if(edge2 == otherEdg) line.add((Point2D) line.get(0).clone());
				else unionEdgeLines(c, line, lines, otherEdg, edge2, concList);
			}else {
				Point2D point;
				
				if(direction == South) point = new Point2D.Double(coords[2], coords[3]);
				else point = new Point2D.Double(coords[0], coords[1]);
				line.add(0, point);
				if(direction == South) angles[1] = true;
				else angles[0] = true;
				
				if(edge2 == direction) line.add(0, (Point2D) p2.clone());
				else unionEdgeLines(c, line, lines, direction, edge2, concList);
			}
			break;
		// Same logic on the last column; West leads to corner 2 and East to corner 1.
		case South:
			col = calcArea.getColCount();
			row = p.y;
			if(row == 0) direction = West;
			else if(row == calcArea.getRowCount()) direction = East;
			else direction = getVerticalDirection(row, col, p1, c);
					
			fromEnd = false;
			line2 = null;
			
			for(List<Point2D> otherLine: lines) {
				if(otherLine != line) {
					Point2D op1 = otherLine.get(0);
					Point2D op2 = otherLine.get(otherLine.size()-1);
					
					int oedge1 = calcArea.pointInEdge(op1);
					int oedge2 = calcArea.pointInEdge(op2);
					
					if(oedge1 == edge && (direction == West && op1.getY() < p1.getY() ||
										  direction == East && op1.getY() > p1.getY())) {
						double l1 = op1.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = false;
							otherEdg = oedge2;
						}
					}
					if(oedge2 == edge && (direction == West && op2.getY() < p1.getY() ||
							  direction == East && op2.getY() > p1.getY())) {
						double l1 = op2.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = true;
							otherEdg = oedge1;
						}
					}
						
				}
			}
			
			if(line2 != null) {
				concList.remove(line2);
				addLineToBegin(line, line2, fromEnd);
				if(edge2 == otherEdg) line.add((Point2D) line.get(0).clone());
				else unionEdgeLines(c, line, lines, otherEdg, edge2, concList);
			}else {
				Point2D point;
				
				if(direction == West) point = new Point2D.Double(coords[4], coords[5]);
				else point = new Point2D.Double(coords[2], coords[3]);
				line.add(0, point);
				if(direction == West) angles[2] = true;
				else angles[1] = true;

				if(edge2 == direction) line.add(0, (Point2D) p2.clone());
				else unionEdgeLines(c, line, lines, direction, edge2, concList);
			}
			break;
		// Same logic on the last row; South leads to corner 2 and North to corner 3.
		case West:
			col = p.x;
			row = calcArea.getRowCount();
			if(col == 0) direction = South;
			else if(col == calcArea.getColCount()) direction = North;
			else direction = getHorizontalDirection(row, col, p1, c);
					
			fromEnd = false;
			line2 = null;
			
			for(List<Point2D> otherLine: lines) {
				if(otherLine != line) {
					Point2D op1 = otherLine.get(0);
					Point2D op2 = otherLine.get(otherLine.size()-1);
					
					int oedge1 = calcArea.pointInEdge(op1);
					int oedge2 = calcArea.pointInEdge(op2);
					
					if(oedge1 == edge && (direction == South && op1.getX() > p1.getX() ||
										  direction == North && op1.getX() < p1.getX())) {
						double l1 = op1.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = false;
							otherEdg = oedge2;
						}
					}
					if(oedge2 == edge && (direction == South && op2.getX() > p1.getX() ||
							  direction == North && op2.getX() < p1.getX())) {
						double l1 = op2.distance(p1);
						if(l1 < l) {
							l = l1;
							line2 = otherLine;
							fromEnd = true;
							otherEdg = oedge1;
						}
					}
						
				}
			}
			
			if(line2 != null) {
				concList.remove(line2);
				addLineToBegin(line, line2, fromEnd);
				if(edge2 == otherEdg) line.add((Point2D) line.get(0).clone());
				else unionEdgeLines(c, line, lines, otherEdg, edge2, concList);
			}else {
				Point2D point;
				
				if(direction == South) point = new Point2D.Double(coords[4], coords[5]);
				else point = new Point2D.Double(coords[6], coords[7]);
				line.add(0, point);
				if(direction == South) angles[2] = true;
				else angles[3] = true;

				if(edge2 == direction) line.add(0, (Point2D) p2.clone());
				else unionEdgeLines(c, line, lines, direction, edge2, concList);
			}
			break;
		}
	}

	private void addLineToBegin(List<Point2D> line, List<Point2D> line2, boolean fromEnd)
	{
		// fromEnd keeps line2 in its order, so its last point touches line's first; otherwise
		// line2 is reversed, so its first point touches.
		if(fromEnd) {
			for(int n=line2.size()-1; n >= 0; n--) {
				line.add(0, line2.get(n));
			}
		}else {
			for(int n=0; n < line2.size(); n++) {
				line.add(0, line2.get(n));
			}
		}
	}

	/**
	 * Integer-truncated bounding box, used only to measure extent.
	 */
	private Rectangle getRectangle(List<Point2D> list) {
		Point2D p = list.get(0);
		int minX = (int) p.getX();
		int minY = (int) p.getY();
		int maxX = (int) p.getX();
		int maxY = (int) p.getY();
		
		for(int i=1; i < list.size(); i++) {
			Point2D p1 = list.get(i);
			if(p1.getX() < minX) minX = (int) p1.getX();
			if(p1.getX() > maxX) maxX = (int) p1.getX();
			if(p1.getY() < minY) minY = (int) p1.getY();
			if(p1.getY() > maxY) maxY = (int) p1.getY();
		}
		
		return new Rectangle(minX, minY, maxX-minX, maxY-minY);
	}

	private Point2D nextPoint(List<? extends Point2D> list, Point2D point, double minDistance) {
		// Scans from the end for the closest point strictly within minDistance, stopping early
		// once one is within one sampling step. The point is removed from the list, so each point
		// is chained at most once.
		double mind = minDistance;
		int index = -1;
		
		for(int i = list.size()-1; i >= 0; i--) {
			Point2D p = list.get(i);
			double d = point.distance(p);
			if(d < mind) {
				mind = d;
				index = i;
				if(mind <= cs) break;
			}
		}
		
		if(index >= 0) return list.remove(index);
		
		return null;
	}
	
	public List<List<Point2D>> getAreaPointList(List<List<Point2D>> a) {
		List<List<Point2D>> result = new ArrayList<List<Point2D>>();

		// Drops points in line with the last kept point and the next raw point, and points whose
		// neighbours coincide; the final point is checked against the first kept point. isPolygon
		// is judged on the raw line before thinning.
		for(List<Point2D> list: a) {
			boolean isPolygon = isPolygon(list);
			List<Point2D> izoLine = new ArrayList<Point2D>();
			
			izoLine.add(list.get(0));

			for(int i = 1; i < list.size(); i++) {
				Point2D p0 = izoLine.get(izoLine.size()-1);
				Point2D p1 = list.get(i);
				Point2D p2 = i < list.size()-1 ? list.get(i+1) : izoLine.get(0);

				if(!pointsInLine(p0, p1, p2) && !p0.equals(p2)) {
					izoLine.add(p1);
				}
			}

			// Longer lines go through getPointList and are kept only if it returns non-null. Lines
			// judged closed are closed exactly by repeating the first point.
			if(izoLine.size() <= MIN_POINT_IN_LINE || (izoLine = getPointList(izoLine)) != null) {

				if(isPolygon && !izoLine.get(0).equals(izoLine.get(izoLine.size()-1))) {
					izoLine.add((Point2D) izoLine.get(0).clone());
				}
				
				result.add(izoLine);
			}
		}

		return result;
	}


	protected boolean isPolygon(List<? extends Point2D> izoLine)
	{
		// Treated as closed when the gap between the ends is shorter than the distance from the
		// first point to the middle point, and under 30 steps. With step 2 the gap must be under
		// 60.
		double d = izoLine.get(0).distance(izoLine.get(izoLine.size()/2));
		double l = izoLine.get(0).distance(izoLine.get(izoLine.size()-1));

		if(l < d && l < cs*30) return true;
		else return false;
	}
	
	private boolean isJustPolygon(List<? extends Point2D> izoLine)
	{
		double l = izoLine.get(0).distance(izoLine.get(izoLine.size()-1));

		// Exactly closed, within 0.01 units.
		if(l < 0.01) return true;
		else return false;
	}
	
	public MapMouseInterpreter getMouseEventInterpreter() {
		if(mouseEventInterpreter == null) {
			mouseEventInterpreter = new ConcMouseInterpreter(this);
		}
		return mouseEventInterpreter;
	}
	
	private class ConcMouseInterpreter extends StandardMapMouseInterpreter {
		/**
		 * The interpreter is tied to the listed mouse modes.
		 */
		public ConcMouseInterpreter(OMGraphicHandlerLayer l) {
			super(l);
			String[] s = {"Gestures", "Navigation", "Pan"};
			setMouseModeServiceList(s);
		}

		@Override
		public boolean mouseMoved(MouseEvent e) {
			// Screen point to lat/lon, then UTM, then grid cell. Inside the grid the interpolated
			// value is shown; for a sum group only as a ПДК fraction, otherwise also in mg/m3 as
			// the fraction × ПДК rounded to 5 digits. Outside, the info line is cleared.
			if(ond86 != null && ond86.getConcArr() != null) {
				CalcCell[][] conc = ond86.getConcArr();
				LatLonPoint llp = (LatLonPoint) getProjection().inverse(e.getPoint());
				UTMPoint p = ((UTMProjection) getProjection()).LLtoUTM(llp);
				Point rc = getCalcArea().getPoint(p.easting, p.northing);
				if(rc.x >= 0 && rc.y >= 0 && rc.y < conc.length && rc.x < conc[rc.y].length) {
					float c = getCpdk(rc.y, rc.x, p.easting, p.northing); 
					if(ond86.getPollutant().isSumGroup()) fireRequestInfoLine("Концентрация в долях ПДК - "+c+" ");
					else fireRequestInfoLine("Концентрация в мг/м3 - "+Utilities.round(c*ond86.getPdk(),5)+", в долях ПДК - "+c+" ");
				}else {
					fireRequestInfoLine("");
				}
			}
			return super.mouseMoved(e);
		}
	}

	public CalcArea getCalcArea() {
		return ond86.getCalcArea();
	}

	public DataBounds getDataBounds() {
		// Computed once and cached, padded by one cell size on each side. Later projection changes
		// do not refresh it.
		if(box == null && getCalcArea() != null && getProjection() != null) {

			UTMProjection proj = (UTMProjection) getProjection();
			CalcArea calcArea = getCalcArea();
			double d = calcArea.getCellSize();
			LatLonPoint llmin = proj.UTMtoLL(calcArea.getMinY()-d, calcArea.getMinX()-d);
			LatLonPoint llmax = proj.UTMtoLL(calcArea.getMaxY()+d, calcArea.getMaxX()+d);
			
			box = new DataBounds(llmin.getLongitude(), llmin.getLatitude(), llmax.getLongitude(), llmax.getLatitude());
		}
		return box;
	}

	public CalcCell[][] getConc()
	{
		return ond86.getConcArr();
	}

	public Properties getProperties(Properties props)
	{
		// Returns the argument unchanged; the layer writes no properties.
		return props;
	}

	private float getCpdk(int row, int col, double x, double y) {
		// Uses up to four grid nodes at and after (row, col), fewer on the last row or column.
		// Only nodes with positive values give wind angles and distinct speeds. A range touching
		// both ≥270 and 0, or wider than 180, is widened to 0–359. The result is rounded to 3
		// decimals.
		CalcCell[][] conc = getConc();
		CalcCell[] cells = new CalcCell[4];
		
		cells[0] = conc[row][col];
		if(col < conc[row].length-1) {
			cells[1] = conc[row][col+1];
			if(row < conc.length-1) cells[3] = conc[row+1][col+1];
		}
		if(row < conc.length-1) cells[2] = conc[row+1][col];

		int mina = 360;
		int maxa = 0;
		List<Float> uw = new ArrayList<Float>();
		
		for(CalcCell calcCell: cells) {
			if(calcCell != null && calcCell.getConcPdk() > 0) {
				mina = Math.min(mina, calcCell.getAngle()); 
				maxa = Math.max(maxa, calcCell.getAngle());
				float u = calcCell.getU();
				if(uw.indexOf(u) < 0) uw.add(u);
			}
		}
		
		if((maxa >= 270 && mina == 0) || maxa-mina > 180) {
			mina = 0;
			maxa = 359;
		}
		
		float[] uwarr = new float[uw.size()];
		for(int i=0; i < uw.size(); i++) {
			uwarr[i] = uw.get(i);
		}
		
		CalcCell cell = new CalcCell((float)x, (float)y);
		ond86.getCpdk(cell, mina, maxa, uwarr);
		
		return Utilities.round(cell.getConcPdk(), 3);
	}

	private List<Float> findConcsInCell(int row, int col, float[][] concValues)
	{
		List<Float> list = null;
		// Levels between the corner minimum and maximum, inclusive. Corners 0.2, 0.4, 0.6, 0.9
		// with levels {0.1, 0.5, 1} give [0.5]. Flat cells, or cells whose maximum is below 0.05,
		// give null.
		float maxConc = Math.max(Math.max(concValues[row][col], concValues[row][col+1]), Math.max(concValues[row+1][col], concValues[row+1][col+1]));
		float minConc = Math.min(Math.min(concValues[row][col], concValues[row][col+1]), Math.min(concValues[row+1][col], concValues[row+1][col+1]));

		if(maxConc >= MIN_IZOLINE_CONC && minConc != maxConc) {

			for(Float c: izoLines.keySet()) {
				if(c <= maxConc) {
					if(c >= minConc) {
						if(list == null) list = new ArrayList<Float>();
						list.add(c);
					}
				}else break;
			}

		}
		
		return list;
	}
	
	private boolean findIzoLineInCell(int row, int col, float[][] concValues, Map<Float, List<Point2D>> pointMap)
	{
		CalcArea calcArea = getCalcArea();

		List<Float> concList = findConcsInCell(row, col, concValues);
		if(concList == null) return false;
		
		// The tests below read one sample down and one to the right, which can fall into the lower
		// and right blocks, so those are sampled too. fillConcs skips blocks already done.
		fillConcs(row, col);
		fillConcs(row, col+1);
		fillConcs(row+1, col);

		// Index of the last refined row in the whole grid; crossings found there are pushed one
		// step down onto the border.
		float ym = calcArea.getRowCount()*cellsize-1;
		int r0 = row * cellsize;
		int c0 = col * cellsize;
		
		for(Float v: concList) {
			List<Point2D> pointList = pointMap.get(v);
			if(pointList == null) {
				pointList = new ArrayList<Point2D>();
				pointMap.put(v, pointList);
			}
			for(int yr = 0; yr < cellsize; yr++) {
				for(int xc = 0; xc < cellsize; xc++) {
					int rInd = r0 + yr;
					int cInd = c0 + xc;
					float c = getCellConc(rInd, cInd);
					float cr1 = getCellConc(rInd+1, cInd);
					float cc1 = getCellConc(rInd, cInd+1);
					
					// At most one point per sub-cell and level, checked in order: downward drop,
					// rightward drop, rightward rise, downward rise. Each point is an offset from
					// the grid cell's origin through calcArea.getPoint.
					if(c >= v && cr1 < v) {
						if(rInd == ym) pointList.add(calcArea.getPoint(row, col, xc*cs, (yr+1)*cs));
						else pointList.add(calcArea.getPoint(row, col, xc*cs, yr*cs));
					}else if(c >= v && cc1 < v) {
						pointList.add(calcArea.getPoint(row, col, xc*cs, yr*cs));
					}else if(c < v && cc1 >= v) {
						pointList.add(calcArea.getPoint(row, col, (xc+1)*cs, yr*cs));
					}else if(c < v && cr1 >= v) {
						pointList.add(calcArea.getPoint(row, col, xc*cs, (yr+1)*cs));
					}
				}
			}
		}
		
		return true;
	}

	private boolean findIzoLineInCell2(int row, int col, float[][] concValues, Map<Float, List<Point2D>> pointMap)
	{
		// Same crossing test on the raw grid, giving at most one point per cell and level.
		List<Float> concList = findConcsInCell(row, col, concValues);
		if(concList == null) return false;
		CalcArea calcArea = getCalcArea();
		float ym = calcArea.getRowCount()-1;

		for(Float v: concList) {
			List<Point2D> pointList = pointMap.get(v);
			if(pointList == null) {
				pointList = new ArrayList<Point2D>();
				pointMap.put(v, pointList);
			}

			{
				int rInd = row;
				int cInd = col;
				float c = concValues[rInd][cInd];
				float cr1 = concValues[rInd+1][cInd];
				float cc1 = concValues[rInd][cInd+1];
				
				if(c < v && cr1 >= v) { //-|
					pointList.add(calcArea.getPoint(row, col, 0, cs));
				}else if(c >= v && cr1 < v) { // |-
					if(rInd == ym) pointList.add(calcArea.getPoint(row, col, 0, cs));
					else pointList.add(calcArea.getPoint(row, col, 0, 0));
				}else if(c >= v && cc1 < v) { // T
					pointList.add(calcArea.getPoint(row, col, 0, 0));
				}else if(c < v && cc1 >= v) { // _|
					pointList.add(calcArea.getPoint(row, col, cs, 0));
				}
			}
		}
		
		return true;
	}
	
	private float getCellConc(int row, int col)
	{
		// Direct read; the block must already have been filled by fillConcs.
		return cellvs[row][col];
	}

	private void fillConcs(int row, int col)
	{
		CalcArea calcArea = getCalcArea();
		CalcCell[][] conc = getConc();
		int row0 = row * cellsize;
		int col0 = col * cellsize;
		
		// Sample [1][1] of the block is the "filled" mark; cellsize is at least 2 on this path. A
		// sample that is exactly 0 counts as unsampled and is computed again.
		if(cellvs[row0+1][col0+1] != 0) return;
		
		CalcCell[] cells = new CalcCell[4];
		cells[0] = conc[row][col];
		if(col < conc[row].length-1) {
			cells[1] = conc[row][col+1];
			if(row < conc.length-1) cells[3] = conc[row+1][col+1];
		}
		if(row < conc.length-1) cells[2] = conc[row+1][col];

		float x0 = (float) cells[0].getX();
		float y0 = (float) cells[0].getY();
		int mina = 360;
		int maxa = 0;
		List<Float> uw = new ArrayList<Float>();

		for(CalcCell calcCell: cells) {
			if(calcCell != null && calcCell.getConcPdk() > 0) {
				mina = Math.min(mina, calcCell.getAngle()); 
				maxa = Math.max(maxa, calcCell.getAngle());
				float u = calcCell.getU();
				if(uw.indexOf(u) < 0) uw.add(u);
			}
		}
		
		// If the node angles touch both ≥270 and 0, a left-hand column angle over 90 gives the
		// full circle. Otherwise, with no source within two cells, the range runs from the large
		// angle across 0 to the largest angle under 90, including the left column; this leaves
		// mina greater than maxa. With a source nearby, the full circle is used.
		if(maxa >= 270 && mina == 0) {
			if(col > 0 && (conc[row][col-1].getAngle() > 90 || (row < conc.length-1 && conc[row+1][col-1].getAngle() > 90))) {
				mina = 0;
				maxa = 359;
			}else if(!existsSourceInCell(row, col)) {
				mina = maxa;
				maxa = 0;
				for(CalcCell calcCell: cells) {
					if(calcCell != null && calcCell.getConcPdk() > 0) {
						if(calcCell.getAngle() < 90) {
							maxa = Math.max(maxa, calcCell.getAngle());
						}
					}
				}
				if(col > 0) {
					maxa = Math.max(maxa, conc[row][col-1].getAngle());
					if(row < conc.length-1) maxa = Math.max(maxa, conc[row+1][col-1].getAngle());
				}
			}else {
				mina = 0;
				maxa = 359;
			}
		}else if(maxa-mina > 180) {
			mina = 0;
			maxa = 359;
		}
		
		float[] uwarrs = new float[uw.size()];
		
		for(int i=0; i < uw.size(); i++) {
			uwarrs[i] = uw.get(i);
		}
		
		CalcCell cell = new CalcCell(0, 0);

		for(int r=0; r < cellsize; r++) {
			for(int c=0; c < cellsize; c++) {
				double px, py;
				
				// Without rotation, x grows with the column offset and y falls with the row
				// offset; a rotated area goes through calcArea.getPoint.
				if(cellvs[row0+r][col0+c] == 0) {
					if(calcArea.getAlpha() == 0) {
						px = x0 + c*cs;
						py = y0 - r*cs;
					}else{
						Point2D p = calcArea.getPoint(row, col, c*cs, r*cs);
						px = p.getX();
						py = p.getY();
					}
					cell.setLocation((float)px, (float)py);

					cellvs[row0+r][col0+c] = ond86.getCpdk(cell, mina, maxa, uwarrs);
				}
			}
		}
	}

	private boolean existsSourceInCell(int row, int col)
	{
		// True when a source's left/top position falls within two rows and two columns of the
		// cell.
		for(PointSource source: getSources()) {
			if(source instanceof PointSource) {
				Point cell = getCalcArea().getPoint(source.getLeft(), source.getTop());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
			}else if(source instanceof LineSource) {
				Point cell = getCalcArea().getPoint(source.getLeft(), source.getTop());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
				cell = getCalcArea().getPoint(source.getRight(), source.getBottom());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
			}else if(source instanceof SquareSource) {
				Point cell = getCalcArea().getPoint(source.getLeft(), source.getTop());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
				cell = getCalcArea().getPoint(source.getLeft(), source.getBottom());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
				cell = getCalcArea().getPoint(source.getRight(), source.getTop());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
				cell = getCalcArea().getPoint(source.getRight(), source.getBottom());
				if(Math.abs(cell.x - col) <=2 && Math.abs(cell.y - row) <= 2) return true;
			}
		}
		
		return false;
	}

	public MapWorker getMapWorker() {
		return ond86Calculator;
	}

	public void setMapWorker(MapWorker ond)
	{
		ond86Calculator = (OND86Calculator) ond;
	}

	public PointSource getSource(InventorySource es) {
		return ond86 != null ? ond86.getCalcSource(es.getNuCode(), es.getNumber()) : null;
	}

	public List<PointSource> getSources() {
		return ond86 != null ? ond86.getSources() : null;
	}

	/**
	 * Non-modal, always-on-top dialog with one bar; the id arguments are ignored. incValue always
	 * returns true, so this window never cancels a build.
	 */
	static class ProgressWnd extends JDialog implements CalcProgress
	{
		private static final long serialVersionUID = 1L;

		private JPanel centerPanel;
		private JProgressBar progressBar;

		public ProgressWnd(Frame owner, Object id, String title, int maximum) {
			super(owner, false);
			initialize(id, title, maximum);
		}
		
		public ProgressWnd(Dialog owner, Object id, String title, int maximum) {
			super(owner, false);
			initialize(id, title, maximum);
		}

		private void initialize(Object id, String title, int maximum)
		{
			setSize(300, 80);
			setTitle("Формирование изолиний");
			setAlwaysOnTop(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setLocationRelativeTo(getOwner());
			setContentPane(getCenterPanel());
			
			addProgress(id, title, maximum);
		}
		
		final JPanel getCenterPanel(){
			if(centerPanel == null){
				centerPanel = new JPanel(new GridBagLayout());
				centerPanel.setBorder(BorderFactory.createEtchedBorder());
				
				progressBar = new JProgressBar();
				progressBar.setStringPainted(true);

				GridBagConstraints constraints = new GridBagConstraints();
				constraints.insets = new Insets(8, 8, 8, 8);
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.anchor = GridBagConstraints.NORTHWEST;
				constraints.weightx = 0.1;
				constraints.weighty = 0.1;
				centerPanel.add(progressBar, constraints);
			}
			return centerPanel;
		}

		public void addProgress(Object id, String title, int maximum)
		{
			String t = title;
			int m = maximum;
			
			progressBar.setString(t);
			progressBar.setMaximum(m);

			getCenterPanel().revalidate();
		}

		public boolean incValue(Object id) {
			// The value is set on the calling thread; only the repaint is posted to the event
			// thread.
			progressBar.setValue(progressBar.getValue() + 1);
			
			Runnable run = new Runnable() {
				public void run() {
					progressBar.repaint();
				}
			};
			SwingUtilities.invokeLater(run);
			
			return true;
		}

		public void setDescription(Object id, String string) {}

		public void finish(Object id, String message) {
			dispose();
		}
	}

	public List<List<Point2D>> getAreaPointList2(List<List<Point2D>> a)
	{
		List<List<Point2D>> result = new ArrayList<List<Point2D>>();

		for(List<Point2D> list: a) {
			boolean isPolygon = isPolygon(list);
			List<Point2D> izoLine = new ArrayList<Point2D>();
			
			izoLine.add(list.get(0));

			for(int i = 1; i < list.size(); i++) {
				Point2D p0 = izoLine.get(izoLine.size()-1);
				Point2D p1 = list.get(i);
				Point2D p2 = i < list.size()-1 ? list.get(i+1) : izoLine.get(0);

				if(!pointsInLine(p0, p1, p2) && !p0.equals(p2)) {
					izoLine.add(p1);
				}
			}

			// The condition holds for every thinned line, so unlike getAreaPointList every line is
			// kept and none goes through getPointList.
			if(izoLine.size() <= MIN_POINT_IN_LINE || izoLine != null) {

				if(isPolygon && !izoLine.get(0).equals(izoLine.get(izoLine.size()-1))) {
					izoLine.add((Point2D) izoLine.get(0).clone());
				}
				
				result.add(izoLine);
			}
		}

		return result;
	}

	private Map<Float, List<Point>> findCells(CalcCell[][] concArr, CalcArea calcArea)
	{
		// For each level, the grid cells (x = column, y = row) whose corner range covers it, by
		// the same test as findConcsInCell.
		Map<Float, List<Point>> cellMap = new HashMap<Float, List<Point>>();
		for(int r=0; r < concArr.length-1; r++) {
			for(int c=0; c < concArr[r].length-1; c++) {
				float cc1 = concArr[r][c].getConcPdk();
				float cc2 = concArr[r][c+1].getConcPdk();
				float cc3 = concArr[r+1][c].getConcPdk();
				float cc4 = concArr[r+1][c+1].getConcPdk();
				float maxConc = Math.max(Math.max(cc1, cc2),Math.max(cc3, cc4));
				float minConc = Math.min(Math.min(cc1, cc2),Math.min(cc3, cc4));
				if(maxConc >= MIN_IZOLINE_CONC && minConc != maxConc) {
					for(Float conc: izoLines.keySet()) {
						if(conc <= maxConc) {
							if(conc >= minConc) {
								List<Point> list = cellMap.get(conc);
								if(list == null) {
									list = new ArrayList<Point>();
									cellMap.put(conc, list);
								}
								list.add(new Point(c, r));
							}
						}else break;
					}
				}
			}
		}
		return cellMap;
	}

	private List<Point2D> findIzoLine(float conc, List<Point> cells)
	{
		// Traces one level from cell to cell. Each scanCell returns the side it left by, the
		// neighbour across that side becomes current, and the entry coordinate is set on the
		// opposite side. Visited cells are removed from cells. Tracing stops at the area border or
		// when a scan returns 0.
		List<Point2D> points = new ArrayList<Point2D>();
		
		Point cell = cells.remove(0);
		LineFinder lineFinder = new LineFinder(conc, cell, points, getConc());
		int direct = lineFinder.scanCell(0, 0);
		int cX = lineFinder.getCurrentX();
		int cY = lineFinder.getCurrentY();
		
		while(direct != 0) {
			switch(direct) {
				case North:
					if(cell.y > 0) {
						cell = new Point(cell.x, cell.y - 1); 
						cY = cellsize; //юг
					}else cell = null;
					break;
				case East:
					if(cell.x < getCalcArea().getColCount()) {
						cell = new Point(cell.x + 1, cell.y);
						cX = 0; //запад
					}else cell = null;
					break;
				case South:
					if(cell.y < getCalcArea().getRowCount()) {
						cell = new Point(cell.x, cell.y + 1);
						cY = 0; //север
					}else cell = null;
					break;
				case West:
					if(cell.x > 0) {
						cell = new Point(cell.x - 1, cell.y);
						cX = cellsize; //восток
					}else cell = null;
					break;
			}
			
			if(cell == null) break;
			cells.remove(cell);
			lineFinder = new LineFinder(conc, cell, points, getConc());
			direct = lineFinder.scanCell(cX, cY);

			cX = lineFinder.getCurrentX();
			cY = lineFinder.getCurrentY();
		}
		
		return points;
	}

	/**
	 * Traces a level through the refined samples of one grid cell. It computes the cell's
	 * wind-angle range and speeds once (same rule as fillConcs), samples lazily into cellvs, and
	 * adds crossing points to the shared points list. localPoints keeps visits within this cell
	 * only.
	 */
	private class LineFinder {
		private int row;
		private int col;
		private int mina;
		private int maxa;
		float[] uwarrs;
		List<Point2D> points;
		List<Point> localPoints;
		private int row0;
		private int col0;
		private float x0;
		private float y0;
		private CalcArea calcArea;
		private float conc;
		private int cX;
		private int cY;
		private boolean[] directs;
		/**
		 * Current direction; checkConc also changes it as a side effect when it steps toward a
		 * neighbour.
		 */
		int Direct;
		
		public LineFinder(float conc, Point cell, List<Point2D> points, CalcCell[][] calcCellArr) {
			this.conc = conc;
			row = cell.y;
			col = cell.x;
			row0 = row * cellsize;
			col0 = col * cellsize;
			
			this.points = points;
			localPoints = new ArrayList<Point>();

			x0 = (float) calcCellArr[row][col].getX();
			y0 = (float) calcCellArr[row][col].getY();
			calcArea = getCalcArea();
			CalcCell[] calcCells = new CalcCell[4];
			calcCells[0] = calcCellArr[row][col];
			if(col < calcCellArr[row].length-1) {
				calcCells[1] = calcCellArr[row][col+1];
				if(row < calcCellArr.length-1) calcCells[3] = calcCellArr[row+1][col+1];
			}
			if(row < calcCellArr.length-1) calcCells[2] = calcCellArr[row+1][col];

			mina = 360;
			maxa = 0;
			List<Float> uw = new ArrayList<Float>();
			
			for(CalcCell calcCell: calcCells) {
				if(calcCell != null && calcCell.getConcPdk() > 0) {
					mina = Math.min(mina, calcCell.getAngle()); 
					maxa = Math.max(maxa, calcCell.getAngle());
					float u = calcCell.getU();
					if(uw.indexOf(u) < 0) uw.add(u);
				}
			}
			
			if(maxa >= 270 && mina == 0) {
				if(col > 0 && ((calcCellArr[row][col-1].getAngle() > 90) || (row < calcCellArr.length-1 && calcCellArr[row+1][col-1].getAngle() > 90))) {
					mina = 0;
					maxa = 359;
				}else if(!existsSourceInCell(row, col)) {
					mina = maxa;
					maxa = 0;
					for(CalcCell calcCell: calcCells) {
						if(calcCell != null && calcCell.getConcPdk() > 0) {
							if(calcCell.getAngle() < 90) {
								maxa = Math.max(maxa, calcCell.getAngle());
							}
						}
					}
					if(col > 0) {
						maxa = Math.max(maxa, calcCellArr[row][col-1].getAngle());
						if(row < calcCellArr.length-1) maxa = Math.max(maxa, calcCellArr[row+1][col-1].getAngle());
					}
				}else {
					mina = 0;
					maxa = 359;
				}
			}else if(maxa-mina > 180) {
				mina = 0;
				maxa = 359;
			}
			
			uwarrs = new float[uw.size()];
			for(int i=0; i < uw.size(); i++) {
				uwarrs[i] = uw.get(i);
			}
		}

		private float getConc(int r, int c) {
			// Lazily samples cellvs at row offset r and column offset c of this cell's block, the
			// same way as fillConcs.
			if(cellvs[row0+r][col0+c] == 0 && cellvs[row0+r][col0+c] == 0) {
				double px, py;
				
				if(calcArea.getAlpha() == 0) {
					px = x0 + c*cs;
					py = y0 - r*cs;
				}else{
					Point2D p = calcArea.getPoint(row, col, c*cs, r*cs);
					px = p.getX();
					py = p.getY();
				}
				CalcCell cell = new CalcCell((float)px, (float)py);

				cellvs[row0+r][col0+c] = ond86.getCpdk(cell, mina, maxa, uwarrs);
			}
			return cellvs[row0+r][col0+c];
		}

		private boolean addPoint(int x, int y) {
			// Returns true only when the point is new to the shared list, so cell borders visited
			// twice do not produce duplicates.
			Point lp = new Point(x, y);
			if(localPoints.indexOf(lp) < 0) localPoints.add(lp);

			double px, py;
			
			if(calcArea.getAlpha() == 0) {
				px = x0 + x*cs;
				py = y0 - y*cs;
			}else{
				Point2D p = calcArea.getPoint(row, col, x*cs, y*cs);
				px = p.getX();
				py = p.getY();
			}
			Point2D p = new Point2D.Float((float)px, (float)py);
			if(points.indexOf(p) < 0) {
				return points.add(p);
			}
			return false;
		}
		
		private boolean existsPoint(int x, int y) {
			Point lp = new Point(x, y);
			if(localPoints.indexOf(lp) >= 0) return true;
			return false;
		}
		
		private boolean checkConc(int x, int y, int direct) {
			float b = getConc(y, x);
			float c1 = getConc(y+1, x);
			float c2 = getConc(y-1, x);
			float c3 = getConc(y, x+1);
			float c4 = getConc(y, x-1);

			// First test: an unvisited sample at or above the level with a 4-neighbour below it is
			// a crossing. The North and South case falls through into the same tests.
			switch(direct) {
			case North:
			case South:
				if(b >= conc && (c1 < conc || c2 < conc) && !existsPoint(x, y)) {
					return true;
				}else if(b >= conc && (c3 < conc || c4 < conc) && !existsPoint(x, y)) {
					return true;
				}
			case East:
			case West:
				if(b >= conc && (c1 < conc || c2 < conc) && !existsPoint(x, y)) {
					return true;
				}else if(b >= conc && (c3 < conc || c4 < conc) && !existsPoint(x, y)) {
					return true;
				}
				break;
			}
			
			// A sample below the level instead looks for an unvisited neighbour at or above it.
			// Directions not yet tried come first, then diagonals, then any direction. cX/cY move
			// there and Direct is updated.
			if(b < conc) {
				if(!directs[South] && c1 >= conc && !existsPoint(x, y+1)) {
					cY = y+1;
					Direct = South;
					return true;
				}
				else if(y>0 && !directs[North] && c2 >= conc && !existsPoint(x, y-1)) {
					cY = y-1;
					Direct = North;
					return true;
				}
				else if(!directs[East] && c3 >= conc && !existsPoint(x+1, y)) {
					cX = x+1;
					Direct = East;
					return true;
				}
				else if(x>0 && !directs[West] && c4 >= conc && !existsPoint(x-1, y)) {
					cX = x-1;
					Direct = West;
					return true;
				}
				else if(getConc(y+1, x+1) >= conc && !existsPoint(x+1, y+1)) {
					cY = y+1;
					cX = x+1;
					if(Direct != East) Direct = South;
					return true;
				}
				else if(x>0 && y>0 && getConc(y-1, x-1) >= conc && !existsPoint(x-1, y-1)) {
					cY = y-1;
					cX = x-1;
					if(Direct != West) Direct = North;
					return true;
				}
				else if(x>0 && getConc(y+1, x-1) >= conc && !existsPoint(x-1, y+1)) {
					cY = y+1;
					cX = x-1;
					if(Direct != West) Direct = South;
					return true;
				}
				else if(y>0 && getConc(y-1, x+1) >= conc && !existsPoint(x+1, y-1)) {
					cY = y-1;
					cX = x+1;
					if(Direct != East) Direct = North;
					return true;
				}
				else if(c1 >= conc && !existsPoint(x, y+1)) {
					cY = y+1;
					Direct = South;
					return true;
				}
				else if(y>0 && c2 >= conc && !existsPoint(x, y-1)) {
					cY = y-1;
					Direct = North;
					return true;
				}
				else if(c3 >= conc && !existsPoint(x+1, y)) {
					cX = x+1;
					Direct = East;
					return true;
				}
				else if(x>0 && c4 >= conc && !existsPoint(x-1, y)) {
					cX = x-1;
					Direct = West;
					return true;
				}
			}
			return false;
		}
		
		private int scanCell(int sx, int sy) {
			// Starting at (0,0), scans the block sides in turn (top eastward, right southward,
			// bottom westward, left northward) for a first crossing; none gives 0. Otherwise the
			// start direction depends on the entry side, with the way back marked as tried.
			directs = new boolean[5];
			int x = sx;
			int y = sy;
			
			cX = sx;
			cY = sy;
			
			if(sx == 0 && sy == 0) {
				boolean found = false;
				cY = 0;
				Direct = East;
				for(cX = 0; cX < cellsize; cX++) {
					if(checkConc(cX, cY, Direct)) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					cX = cellsize-1;
					Direct = South;
					for(cY = 0; cY < cellsize; cY++) {
						if(checkConc(cX, cY, Direct)) {
							found = true;
							break;
						}
					}
					
					if(!found) {
						cY = cellsize-1;
						Direct = West;
						for(cX = cellsize-1; cX >= 0; cX--) {
							if(checkConc(cX, cY, Direct)) {
								found = true;
								break;
							}
						}
						if(!found) {
							cX = 0;
							Direct = North;
							for(cY = cellsize-1; cY >= 0; cY--) {
								if(checkConc(cX, cY, Direct)) {
									found = true;
									break;
								}
							}
						}
					}
				}
				
				if(!found) return 0;
				addPoint(cX, cY);
			}else {
				if(cX == 0) {
					Direct = East;
					directs[West] = true;
				}else if(cY == 0) {
					Direct = South;
					directs[North] = true;
				}else if(cX== cellsize-1) {
					Direct = West;
					directs[East] = true;
				}else {
					Direct = North;
					directs[South] = true;
				}
			}

			int x0 = cX;
			int y0 = cY;
			
			// Runs while the position differs from (sx, sy) and stays in the block. A crossing is
			// recorded and clears the tried set except the way back. A miss marks the current
			// direction and takes the first untried one in order North, East, South, West; all
			// tried ends the walk.
			while((cX != x || cY != y) && cX >= 0 && cY >= 0 && cX < cellsize && cY < cellsize) {
				boolean b = false;

				if(checkConc(cX, cY, Direct)) {
					addPoint(cX, cY);
					x0 = cX;
					y0 = cY;
					resetDirects();
					int reverse = getReverse(Direct);
					directs[reverse] = true;
				}else {
					directs[Direct] = true;
					Direct = 0;

					for(int i = 1; i <= 4; i++) {
						if(!directs[i]) {
							Direct = i;
							b = true;
							break;
						}
					}
				}
				
				if(!b && Direct == 0) break;

				switch(Direct) {
					case North:
						cY = y0-1;
						cX = x0;
						break;
					case East:
						cY = y0;
						cX = x0+1;
						break;
					case South:
						cY = y0+1;
						cX = x0;
						break;
					case West:
						cY = y0;
						cX = x0-1;
						break;
				}
			}
			
			// The exit side is returned, with the other coordinate taken from the last crossing. A
			// position off the block is checked first, then one on its border; anything else gives
			// 0.
			if(cX < 0) {cY = y0; return West;}
			if(cY < 0) {cX = x0; return North;}
			if(cX >= cellsize) {cY = y0; return East;}
			if(cY >= cellsize) {cX = x0; return South;}
			
			if(cX == 0) {cY = y0; return West;}
			if(cY == 0) {cX = x0; return North;}
			if(cX == cellsize-1) {cY = y0; return East;}
			if(cY == cellsize-1) {cX = x0; return South;}
			
			return 0;
		}
				
		public int scanCell2(int sx, int sy) {
			// Turn-based walk. A crossing turns one way and a miss the other, with a local Direct
			// that hides the field. The exit is returned as 4, 1, 2 or 3, the values of West,
			// North, East and South.
			directs = new boolean[5];
			int x = sx;
			int y = sy;
			
			if(sx == 0 && sy == 0) {
				int x1, y1;
				
				boolean found = false;
				y1 = 0;
				int Direct = East;
				for(x1 = 0; x1 < cellsize; x1++) {
					if(checkConc(x1, y1, Direct)) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					x1 = cellsize-1;
					Direct = South;
					for(y1 = 0; y1 < cellsize; y1++) {
						if(checkConc(x1, y1, Direct)) {
							found = true;
							break;
						}
					}
					
					if(!found) {
						y1 = cellsize-1;
						Direct = West;
						for(x1 = cellsize-1; x1 >= 0; x1--) {
							if(checkConc(x1, y1, Direct)) {
								found = true;
								break;
							}
						}
						if(!found) {
							x1 = 0;
							Direct = North;
							for(y1 = cellsize-1; y1 >= 0; y1--) {
								if(checkConc(x1, y1, Direct)) {
									found = true;
									break;
								}
							}
						}
					}
				}
				
				if(!found) return 0;
				else {
					x = x1;
					y = y1;
				}
			}

			cX = x;
			cY = y;
			
			addPoint(x, y);
			
			int Direct;
			
			if(x == 0) {
				Direct = East;
				cX = x+1;
				directs[West] = true;
			}else if(y == 0) {
				Direct = South;
				cY = y+1;
				directs[North] = true;
			}else if(x == cellsize-1) {
				Direct = West;
				cX = x-1;
				directs[East] = true;
			}else {
				Direct = North;
				cY = y-1;
				directs[South] = true;
			}
			
			while((cX != x || cY != y) && cX >= 0 && cY >= 0 && cX < cellsize && cY < cellsize) {
				switch(Direct) {
					case North:
						if(checkConc(cX, cY, Direct)) {
							addPoint(cX, cY);
							Direct = West;
							cX--;
						}else {
							Direct = East;
							cX++;
						}
						break;
					case East:
						if(checkConc(cX, cY, Direct)) {
							addPoint(cX, cY);
							Direct = North;
							cY--;
						}else {
							Direct = South;
							cY++;
						}
						break;
					case South:
						if(checkConc(cX, cY, Direct)) {
							addPoint(cX, cY);
							Direct = East;
							cX++;
						}else {
							Direct = West;
							cX--;
						}
						break;
					case West:
						if(checkConc(cX, cY, Direct)) {
							addPoint(cX, cY);
							Direct = South;
							cY++;
						}else {
							Direct = North;
							cY--;
						}
						break;
				}
			}
			
			if(cX < 0) return 4;
			if(cY < 0) return 1;
			if(cX >= cellsize) return 2;
			if(cY >= cellsize) return 3;
			
			return 0;
		}
		
		private void resetDirects() {
			// Index 0 of directs is unused.
			for(int i = 1; i <= 4; i++) directs[i] = false;
		}

		private int getReverse(int direct) {
			switch(direct) {
				case North: return South;
				case East: return West;
				case South: return North;
				case West: return East;
				default: return 0;
			}
		}
		
		public int getCurrentX()
		{
			return cX;
		}

		public int getCurrentY()
		{
			return cY;
		}
	}

	/**
	 * Найти пикеты на изолиниях заданного списка и пересчитать концентрации в контрольных точках
	 * @param list список графических объектов с изолиниями
	 */
	public void findControlPoints(OMGraphicList list)
	{
		// Takes the stored points for this area and pollutant and removes numbers 9–24, the range
		// the ray search assigns, before searching again. Every point is then recalculated and
		// stored back.
		AreaPollutant ap = new AreaPollutant(getCalcArea().getNumber(), getPollutant().getCode());
		List<ControlPoint> cpList = getOnd86MapPanel().getControlPoints(ap);
		
		for(int i=cpList.size()-1; i >= 0; i--) {
			ControlPoint cp = cpList.get(i);
			if(cp.getNumber() > 8 && cp.getNumber() <= 24) cpList.remove(i);
		}

		List<ControlPoint> cPoints = findControlPoints(list, getOnd86MapPanel().getCenterPoint());
		cpList.addAll(cPoints);

		for(ControlPoint p: cpList) {
			calcPointConc(ond86, p);
		}
		
		getOnd86MapPanel().setControlPoints(ap, cpList);
	}
	
	private void calcPointConc(CalcOND ond, ControlPoint p) {
		// Unlike init, assumes calcCell returns non-null.
		CalcCell v = ond.calcCell(p.getX(), p.getY(), p.getHeight());
		p.setAngle(v.getAngle());
		p.setU(v.getU());
		p.setBackAfter(v.getBackAfter());
		p.setBackBefore(v.getBackBefore());
		p.setConc(v.getConc());
		p.setConcPdk(Utilities.round(v.getConcPdk(),2));
		ond.fillCSources(p);
	}

	private List<ControlPoint> findControlPoints(OMGraphicList list, Point2D centerP)
	{
		List<ControlPoint> points = new ArrayList<ControlPoint>();
		
		// The first pass uses level 0.1 with numbers 9–16. If fewer than 8 points were found, a
		// second pass at 0.05 adds numbers 17–24.
		findControlPoints(list, centerP, 0.1f, points);
		if(points.size() < 8) findControlPoints(list, centerP, 0.05f, points);
		
		return points;
	}
	
	private List<ControlPoint> findControlPoints(OMGraphicList list, Point2D centerP, float conc, List<ControlPoint> points)
	{
		log.debug("Search control points for conc="+conc+", pollCode="+getPollutant().getCode());
		// Only polygons whose level is exactly 0.1f or 0.05f match. Eight rays from the centre go
		// toward +y, +x+y, +x, +x−y, −y, −x−y, −x and −x+y, numbered n+1 to n+8 in that order.
		int n = conc == 0.1f ? 8 : 16;
		
		for(OMGraphic g: list.getTargets()) {
			if(g instanceof IzoPoly) {
				IzoPoly poly = (IzoPoly) g;
				if(poly.getConc() == conc) {
					double[] latlon = poly.getLatLonArray();
					
					findControlPoint(centerP, new Point2D.Double(centerP.getX(), Integer.MAX_VALUE), n+1, points, latlon);
					findControlPoint(centerP, new Point2D.Double(Integer.MAX_VALUE, Integer.MAX_VALUE), n+2, points, latlon);
					findControlPoint(centerP, new Point2D.Double(Integer.MAX_VALUE, centerP.getY()), n+3, points, latlon);
					findControlPoint(centerP, new Point2D.Double(Integer.MAX_VALUE, Integer.MIN_VALUE), n+4, points, latlon);
					findControlPoint(centerP, new Point2D.Double(centerP.getX(), Integer.MIN_VALUE), n+5, points, latlon);
					findControlPoint(centerP, new Point2D.Double(Integer.MIN_VALUE, Integer.MIN_VALUE), n+6, points, latlon);
					findControlPoint(centerP, new Point2D.Double(Integer.MIN_VALUE, centerP.getY()), n+7, points, latlon);
					findControlPoint(centerP, new Point2D.Double(Integer.MIN_VALUE, Integer.MAX_VALUE), n+8, points, latlon);
				}
			}
		}
		
		return points;
	}
	
	private void findControlPoint(Point2D centerP, Point2D point2, int number, List<ControlPoint> points, double[] latlon)
	{
		ControlPoint result = new ControlPoint(PointKind.Calc_Point);
		result.setNumber(number);
		// A number already present is skipped, checked with contains on a fresh point holding only
		// that number and kind.
		if(points.contains(result)) return;
		
		Point2D firstP = ((UTMProjection)getProjection()).radtoUTM(latlon[0], latlon[1]);
		Point2D p1 = firstP;

		// Walks the polygon edges from radian lat/lon pairs converted to UTM, closing back to the
		// first point. The first edge for which checkIntersection with the ray returns 1 adds
		// result.
		for(int i=2; i <= latlon.length; i+=2) {
			Point2D p2;
			
			if(i == latlon.length) p2 = firstP; 
			else p2 = ((UTMProjection)getProjection()).radtoUTM(latlon[i], latlon[i+1]);
			
			int n = Utilities.checkIntersection(p1, p2, centerP, point2, result);
			if(n == 1) {
				points.add(result);
				log.debug("Add control point - "+result.getNumber());
				break;
			}
			
			p1 = p2;
		}
	}
}
