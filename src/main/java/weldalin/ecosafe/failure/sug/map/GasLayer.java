/*
 * Draws the gas-spread result of a GasCalc on the map as a concentration outline, and shows the
 * concentration under the mouse cursor. prepare() is the entry point. On the first call after
 * init() or setGasCalc() it either adopts graphics handed in through setOmgList() or calls
 * calcIzoLines(). That picks the instantaneous branch, which draws one MCircle, or the continuous
 * branch, which draws one closed MIzoLine polygon. prepare() then generates the list for the
 * current projection. The calculateIzoLines flag makes that work happen once per calculation, and
 * getStoredStruct() packages the calculation with its OMPoly graphics.
 */
package weldalin.ecosafe.failure.sug.map;

import weldalin.common.WeldalinException;
import weldalin.ecosafe.failure.sug.CeaselessCalc;
import weldalin.ecosafe.failure.sug.GasCalc;
import weldalin.ecosafe.failure.sug.InstantCalc;
import weldalin.map.layer.IzoLineLayer;
import weldalin.map.omGraphics.MCircle;
import weldalin.map.omGraphics.MIzoLine;
import weldalin.map.proj.UTMProjection;

import and.swing.Utils;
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
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс является слоем для отображения изоконцентрационных линий разлета газовой смеси в
 * атмосфере
 */
public class GasLayer extends IzoLineLayer implements DataBoundsProvider {
	
	private static final long serialVersionUID = 1L;
	/**
	 * параметры для расчета
	 */
	private GasCalc gasCalc;
	
	/**
	 * Set only while prepare() is filling the list, so a nested prepare() call returns the list as
	 * it stands instead of starting a second calculation.
	 */
	private boolean calc;
	
	/**
	 * True once the list holds lines for the current gasCalc; init() and setGasCalc() clear it so
	 * the next prepare() recomputes.
	 */
	private boolean calculateIzoLines;
	
	private double[] extents;
	
	/**
	 * Graphics supplied by setOmgList(); prepare() adds them to the list once instead of
	 * calculating, then drops the reference.
	 */
	private List<OMGraphic> concLines;
	
	public static final String LAYER_NAME = "GAS_CLOUD";
	
	/**
	 * Конструктор для слоя
	 * 
	 * @param gasCalc расчет модели
	 */
	public GasLayer(GasCalc gasCalc) {
		this.gasCalc = gasCalc;
		addToBeanContext = false;
		
		// updateName() sets a name only when gasCalc is non-null, so a layer built with null keeps
		// its default name.
		updateName();
		
	}
	
	
	
	public GasCalc getGasCalc(){
		return gasCalc;
	}
	
	public void setGasCalc(GasCalc gasCalc){
		this.gasCalc = gasCalc;
		// Clearing the flag and marking the list for regeneration makes the next prepare() rebuild
		// the lines for the new calculation instead of keeping the old ones.
		calculateIzoLines = false;
		updateName();
		if (this.getList() != null){
			this.getList().setNeedToRegenerate(true);
		}
	}
	
	private void updateName(){
		String s = "Распространение газа ";
		if (gasCalc != null){
			s += gasCalc.getGasName();			
			s += " t = " + gasCalc.getTime();
			this.setName(s);
		}
	}
	
	@Override
	public DataBounds getDataBounds() {
		DataBounds box = null;
        OMGraphicList list = getList();
        if (list != null) {
        	double[] e = this.getExtents();
        	// DataBounds takes x before y, so the odd indices of the extents become x and the even
        	// ones y. With no addExtents() call the box is the inverted default (180, 90, -180,
        	// -90).
        	box = new DataBounds(e[1],e[0],e[3],e[2]);
        }
        return box;
	}

	public double[] getExtents() {
        if (extents == null) {
        	// Starts inverted, with minimums 90/180 and maximums -90/-180, so the first point
        	// added replaces all four values.
        	extents = new double[] {90,180,-90,-180}; 
        }
        return extents;
	}
	
	public void addExtents(double[] graphicExtents){
        // Folds (even, odd) pairs into the running extents: even entries widen e[0]/e[2] and odd
        // entries widen e[1]/e[3]. The input must have even length, or the i + 1 index runs past
        // its end. Example: adding {55.7, 37.6} to the default gives {55.7, 37.6, 55.7, 37.6}.
        double[] e = this.getExtents();
        for (int i = 0; i < graphicExtents.length; i+=2) {
            if (e[0] > graphicExtents[i]) {
                e[0] = graphicExtents[i];
            }
            if (e[1] > graphicExtents[i + 1]) {
                e[1] = graphicExtents[i + 1];
            }
            if (e[2] < graphicExtents[i]) {
                e[2] = graphicExtents[i];
            }
            if (e[3] < graphicExtents[i + 1]) {
                e[3] = graphicExtents[i + 1];
            }
        }
   }
	
	private void finishCalc(){
		calc = false;
	}
	
	private void startCalc(){
		calc = true;
	}
	
	private boolean isCalc(){
		return calc;
	}
	
	public StoredGasLayerStruct getStoredStruct(){
		// Only OMPoly targets are kept; if the layer has no list yet, the struct's graphics stay
		// null.
		StoredGasLayerStruct result = new StoredGasLayerStruct();
		result.setGasCalc(gasCalc);
		if (getList() != null){
			List<OMGraphic> list = new ArrayList<OMGraphic>();
			for (Object obj:getList().getTargets()){
				if (obj instanceof OMPoly){
					list.add((OMGraphic)obj);
				}
			}
			result.setOmGraphics(list);
		}
		return result;
	}
	
	public OMGraphicList init() throws WeldalinException {
		// Returns a fresh empty list and clears the flag, so the following prepare() will
		// calculate.
		OMGraphicList omList = new OMGraphicList();
		calculateIzoLines = false;
		return omList;
	}
	
	public OMGraphicList prepare() {
        OMGraphicList list = getList();
        if (this.isCalc())
        	return list;
        if (list != null && !calculateIzoLines) {
            // Проверим, есть ли список OMGraphic, если он есть, то
            // растровый слой уже сгенерирован, иначе планируемый расчет его рисовки
            try {
            	startCalc();
            	try{
            		// Preset graphics take priority over calculation and are consumed once.
            		if (concLines != null){
            			calculateIzoLines = true;
            			for (OMGraphic omg:concLines){
                    		list.add(omg);
                    	}
            			concLines = null;
            		}
            		else
            			calcIzoLines(list);
            	}catch(RuntimeException e){
            		// The stack trace is printed and the exception rethrown; the finally block
            		// still clears the calc flag.
            		e.printStackTrace();
            		throw e;
            	}
            }finally{
            	finishCalc();
            }
        }
        // надо генерировать обычным способом
        if (list != null)
        	list.generate(getProjection());
        return list;
		
	}
	
	public void setOmgList(List<OMGraphic> concLines){
		this.concLines = concLines;
	}
	
	/**
	 * просчитать линии концентраций
	 * @param list OMGraphicList
	 */
	public void calcIzoLines(OMGraphicList list) {
		// The list is emptied first, so no lines from a previous calculation remain. The flag is
		// set before branching, so a calculation that throws is not retried on every prepare().
		list.clear();
		calculateIzoLines = true;
		
		// Each branch returns without drawing if gasCalc is not of its matching subclass.
		if (gasCalc.getGasParams().isInstantEject()){
			calcInstantIzoLines(list);
		}
		else{
			calcCeaselessIzoLines(list);
		}
	}


    private void calcCeaselessIzoLines2(OMGraphicList list) {
    	List<Point2D> points = new ArrayList<Point2D>();
    	// найдем мгновенный выброс с наибольшим радиусом
    	CeaselessCalc ceaselessCalc = (CeaselessCalc) gasCalc;
    	double maxR = 0;
    	double maxX = 0;
    	for (InstantCalc calc:ceaselessCalc.getCalcs()){
    		double r = calc.getMaxRadius();
    		if (r > maxR){
    			maxX = calc.getX();
    			maxR = r;
    		}
    	}
    	Point2D p0 = gasCalc.getSourceCoord(); //исходная точка
		//угол поворота сетки (направление ветра)
		double angle = gasCalc.getEnvParams().getWindAngle()+Math.PI
				/ 2;
		//или последний
		InstantCalc icalc = ceaselessCalc.getLastCalc();
    	
    	if (icalc != null){
    		double xc = icalc.getX(); //координата центра
    		double r = icalc.getMaxRadius(); //радиус
    		double x = p0.getX() + xc;
    		double y = p0.getY();
    		//найдем координаты центра в географических (исходных)
    		Point2D p2 = Utilities.rotatePoint(p0.getX(), p0.getY(), x, y, -angle);
    		
    		Ellipse2D circle = new Ellipse2D.Double(p2.getX()-r, p2.getY()-r, r*2,r*2);
    		//путь, созданный из точек
    		GeneralPath path =  this.listToPath(points);
    		
    		Area a = new Area(path);
			a.add(new Area (circle));
			PathIterator iterator = a.getPathIterator(new AffineTransform());
			List<List<Point2D.Float>> plist = Utils.pathToListPoint(iterator);
			points.clear();
			for (List<Point2D.Float> lp:plist){
				for (Point2D p:lp){
					points.add(p);
				}
			}
    	}
    	
    	
    }

	private void calcCeaselessIzoLines(OMGraphicList list) {
		if (!(gasCalc instanceof CeaselessCalc))
			return;
		List<Point2D> points = new ArrayList<Point2D>();

		CeaselessCalc ceaselessCalc = (CeaselessCalc) gasCalc;
		
		//сначала проверим, что концентрация в центре больше нкпв иначе ничего не рисуем
		//точка расчета
		double minConc = gasCalc.getGasParams().getNkpv() * 1000; //нкпв
		// The scan runs in the calculation frame, with x along the wind and y across it. It starts
		// one radius of the first instant calculation upwind of the source.
		double x = -ceaselessCalc.getCalcs().get(0).getRadius();
		double y = 0;
		//шаг сетки в м
		double csx = Math.max(1, gasCalc.getEnvParams().getWindSpeed() * 0.6);
		double csy = 1;

		double z = gasCalc.getZ(); // высота расчета
		Point2D point = null;
		//найдем самый центр облака
		do{
			//макс точка по y
			y = 0;
			point = null; //будет для перебора
			double conc = ceaselessCalc.getConc(x, y, z);
			// Walks across the wind in 1 m steps while the concentration stays at or above the
			// threshold; point keeps the last cell that still qualifies.
			while (conc>=minConc){
				point = new Point2D.Double(x,y);
				y += csy;
				conc = ceaselessCalc.getConc(x, y, z);
			}
			if (point != null){
				//добавим y и -y
				
				points.add(point);
				// The edge point is appended and its mirror inserted at the front, so the list
				// runs down one side from the far end and back up the other, already in polygon
				// order.
				points.add(0, new Point2D.Double(point.getX(),-point.getY()));
			}
			// Scanning stops at the first column whose centre line is below the threshold; if that
			// is the first column, the list stays empty and nothing is drawn.
			x += csx;
		}while(point != null);
		
		if (points.size() > 2){
			//сдвинем последнюю точку на 0 по y
			Point2D p1 = points.get(0);
			y = Math.abs(p1.getY());
			if (y>0)
				points.add(new Point2D.Double(p1.getX()+y,0));
			
			//вычислим координаты в мировых
			Point2D p0 = gasCalc.getSourceCoord(); //исходная точка
			//угол поворота сетки (направление ветра)
			double angle = gasCalc.getEnvParams().getWindAngle()+Math.PI
					/ 2;
			// Each point is shifted by the source coordinate, rotated about the source by -(wind
			// angle + π/2), rounded to 0.1 and changed in place.
			for (Point2D p : points) {
				double x1 = p0.getX() + p.getX();
				double y1 = p0.getY() + p.getY();
	            Point2D p2 = Utilities.rotatePoint(p0.getX(), p0.getY(), x1, y1, -angle);
	            p.setLocation(Utilities.round(p2.getX(), 1), Utilities.round(p2.getY(), 1));
			}
			// проредим список
			if (points.size() > 4) {
				points = getPointList(points);
			}
			if (points.size() > 0){
				//замкнем полигон, взяв первую точку из списка
	            points.add((Point2D)points.get(0).clone());
	            double[] llp = pointsToLL(points);
	            MIzoLine omg = new MIzoLine(llp,
	                    1,
	                    1);
	            // The label shows the calculation time in whole seconds at the first vertex;
	            // pointsToLL's output goes through toDegrees, so it holds radians.
	            omg.setLabel(((int)gasCalc.getTime()) + " c",
	                    new LatLonPoint.Double(Math.toDegrees(llp[0]),
	                    			Math.toDegrees(llp[1])),
	                    			0,
	                    			null,
	                    			null);
	            omg.setIsPolygon(true);
	            omg.setLinePaint(new Color(255,0,0,200));
	            list.add(omg);
			}
		}
	}
	
	private void calcInstantIzoLines(OMGraphicList list) {
		if (!(gasCalc instanceof InstantCalc))
			return;
		InstantCalc instantCalc = (InstantCalc) gasCalc;
		double x = instantCalc.getX();
		double y = 0;
		
		// The cloud centre is (getX(), 0) in the calculation frame; inversePoint gives its UTM
		// position, which is passed to UTMtoLL northing first.
		Point2D p = gasCalc.inversePoint(x, y);
		LatLonPoint ll = ((UTMProjection)this.getProjection()).UTMtoLL(p.getY(), p.getX());
		double r = instantCalc.getMaxRadius();
		//здесь надо определить размер круга в пикселях
		if (r > 0){
			// The radius in metres becomes a latitude span: the difference in latitude between UTM
			// offsets (r, 0) and (0, 0). Nothing is drawn when the radius is zero or negative.
			LatLonPoint rll = ((UTMProjection)this.getProjection()).UTMtoLL(r, 0);
			LatLonPoint zll = ((UTMProjection)this.getProjection()).UTMtoLL(0, 0);
			MCircle omg = new MCircle(ll.getLatitude(), ll.getLongitude(), rll.getLatitude()- zll.getLatitude());
			// The cast applies to r before doubling, so r = 12.7 gives a width of 24.
			omg.setWidth((int)r*2);
			omg.setName(((int) gasCalc.getTime()) + " c");
			omg.setLinePaint(new Color(255,0,0,200));
			list.add(omg);
		}
		
	}
	
	/**
	 * Метод возвращает интерпретатор мыши и для расчета данных
	 * 
	 * @return the mouse interpreter for this GasLayer.
	 */
	@Override
	public MapMouseInterpreter getMouseEventInterpreter() {
		// Created once on first request and then reused.
		if (mouseEventInterpreter == null)
			mouseEventInterpreter = new ConcMouseInterpreter(this);
		return mouseEventInterpreter;

	}
	
	/**
	 * Интерпретатор мыши для отображения значений расчета 
	 * в некоторой точке
	 */
	private class ConcMouseInterpreter extends
			StandardMapMouseInterpreter {

		/**
		 * Конструктор
		 * 
		 * @param l
		 *            слой графики
		 */
		public ConcMouseInterpreter(OMGraphicHandlerLayer l) {
			super(l);
	        // Limits this interpreter to the four named mouse modes.
	        String[] s = new String[4];
	        s[0] = "Gestures";
	        s[1] = "Navigation";
	        s[2] = "Pan";
	        s[3] = "Distance";
	        setMouseModeServiceList(s);
		}

		@Override
		public boolean mouseMoved(MouseEvent e) {
			if (gasCalc != null){
				// Converts the screen point to lat/lon and then to UTM, and takes the
				// concentration at that easting/northing. It is shown divided by 1000 and rounded
				// to one decimal. The event is always passed on to the standard handler.
				LatLonPoint llp = (LatLonPoint)getProjection().inverse(e.getPoint());
				UTMPoint p = ((UTMProjection)getProjection()).LLtoUTM(llp);
				double c = gasCalc.getConc(p.easting, p.northing);
				fireRequestInfoLine("Концентрация в г/м3 - " +Utilities.round(c/1e3, 1));
			}
			return super.mouseMoved(e);
		}
	}
}
