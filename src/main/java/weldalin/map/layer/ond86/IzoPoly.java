/*
 * A map isoline polygon for one concentration value. It takes its colors and label from an IzoLine
 * and is flagged as a maximum when that line is a MaxIzoLine. Lat/lon rings added with
 * addSubtractLines are kept as holes. generateSubtract projects those holes into screen polygons,
 * and subtract cuts every ring after the first out of the shape.
 */
package weldalin.map.layer.ond86;

import weldalin.map.layer.IzoLine;
import weldalin.map.layer.MaxIzoLine;
import weldalin.map.omGraphics.MIzoLine;

import com.bbn.openmap.proj.GeoProj;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public class IzoPoly extends MIzoLine{
	private static final long serialVersionUID = 1L;

	private ArrayList<Object> subtracts;
	
	private float conc;
	private boolean ismax;
	
	public IzoPoly(IzoLine line, LatLonPoint llLabel, double angle, Font font, Color color){
		this.conc = line.getConc();
		if(line instanceof MaxIzoLine){
			ismax = true;
		}
		setLinePaint(line.getLineColor());
		setFillPaint(line.getFillColor());
		setLabel(line.getTitle(), llLabel, angle, font, color);
		setDoShapes(true);
		setLineType(LINETYPE_STRAIGHT);
	}
		
	public float getConc() {
		return conc;
	}

	public boolean isMax() {
		return ismax;
	}
	
	public boolean getHasLabel(){
		return true;
	}
	
	/**
	 * Projects each stored hole with the polygon's own line type, segment count and polygon flag,
	 * and appends the results to the given vector. With no holes, the vector is left unchanged.
	 */
	protected void generateSubtract(Projection proj, ArrayList<float[]> vector) {
		if (subtracts==null){
			return;
		}
		for (int n=0; n<subtracts.size(); n++){
			double[] llpts = (double[])subtracts.get(n);
			ArrayList<float[]> vector1 = ((GeoProj)proj).forwardPoly(
					llpts, lineType, nsegs, isPolygon);
			vector.addAll(vector1);
		}		
	}
	
	/**
	 * Every ring from index 1 on is removed from the current shape by area subtraction. With one
	 * ring or none, the shape stays as it is.
	 */
	protected void subtract(){
		int size = xpoints.length;
		if (size>1){
			Area a = new Area(shape);
			for (int i=1; i<size; i++){
				GeneralPath gp = createShape(xpoints[i], ypoints[i], isPolygon);
				a.subtract(new Area(gp));
			}
			shape=new GeneralPath(a);
		}
	}
	
	public void addSubtractLines(double[] subtractPoints){
		if (subtracts==null){
			subtracts = new ArrayList<Object>();
		}
		subtracts.add(subtractPoints);
	}

	/**
	 * Arrays use identity equality, so removal only works when the exact array instance that was
	 * added is passed back in.
	 */
	public void delSubtractLines(double[] subtractPoints){
		if (subtracts==null){
			return;
		}
		subtracts.remove(subtractPoints);
	}
}
