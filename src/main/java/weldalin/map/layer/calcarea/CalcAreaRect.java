/*
 * Draws a calculation area as a map rectangle with an optional grid of row and column lines and
 * coordinate labels. generate lets AbstractRect project the outline, then projects the end points
 * of every grid line into rowPoints and colPoints and stores rounded world coordinates in
 * rowLabels and colLabels. render draws the outline, the lines two points at a time, and a thinned
 * set of labels from whatever the last generate stored.
 */
package weldalin.map.layer.calcarea;

import weldalin.air.ond86.CalcArea;
import weldalin.map.layer.AbstractRect;
import weldalin.map.proj.UTMProjection;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CalcAreaRect extends AbstractRect {
	private static final long serialVersionUID = 1L;
	/**
	 * Grid line colour, with alpha 70 of 255 so the grid stays translucent over the map.
	 */
	static final Color lineColor = new Color(100, 100, 100, 70);
	public static final Color selectedColor = new Color(128, 128, 128, 250);

	private CalcArea calcArea;
	private boolean showLines = true;

	/**
	 * End points of the row lines in pairs: each even index is the column-0 end and the next odd
	 * index is the column-ncol end. colPoints pairs row 0 with row nrow the same way.
	 */
	private Point2D[] rowPoints = {};
	private Point2D[] colPoints = {};
	private int[] rowLabels;
	private int[] colLabels;
	
	private boolean showLabels;

	public CalcAreaRect() {
		super();
		setLinePaint(lineColor);
		setSelectPaint(selectedColor);
	}

	public CalcAreaRect(UTMProjection proj, CalcArea calcArea) {
		super(proj, calcArea.getP1(), calcArea.getP2(), calcArea.getWidth());
		this.calcArea = calcArea;
		setLinePaint(lineColor);
		setSelectPaint(selectedColor);
	}

	public CalcAreaRect(UTMProjection proj, Point2D p1, Point2D p2, double width, int units) {
		super(proj, p1, p2, width);
		setLinePaint(lineColor);
		setSelectPaint(selectedColor);
	}

	public CalcArea getCalcArea() {
		return calcArea;
	}

	/**
	 * Replaces the area and resets the rectangle's corners and width from it; the grid points
	 * follow on the next generate.
	 */
	public void setCalcArea(UTMProjection proj, CalcArea calcArea) {
		this.calcArea = calcArea;
		setValues(proj, calcArea.getP1(), calcArea.getP2(), calcArea.getWidth());
	}

	@Override
	public boolean generate(Projection proj) {
		boolean res = super.generate(proj);
		if(!res)
			return false;
		// Without a calc area, as after the no-argument constructor, only the outline is
		// generated.
		if(calcArea==null)
			return res;
		UTMProjection p = (UTMProjection) proj;
		int nrp = 0, ncp = 0;
		int nrow = calcArea.getRowCount(), ncol = calcArea.getColCount();
		showLabels = false;
		// Thresholds use the screen distance between P1 and P2: lines are built above 50 pixels
		// and labels above 80. With nrow 3, nrp is (3+1)*2 = 8, two points for each of four row
		// lines. At 50 pixels or less nrp stays 0 and the arrays shrink to empty.
		if (showLines) {
			Point2D pp1 = p.forwardUTM(calcArea.getP1().getX(), calcArea.getP1().getY());
			Point2D pp2 = p.forwardUTM(calcArea.getP2().getX(), calcArea.getP2().getY());
			double d = pp1.distance(pp2);
			showLabels = d>80;
			if(d>50){
				nrp = (nrow + 1) * 2;
				ncp = (ncol + 1) * 2;
			}
		}
		if (rowPoints.length != nrp)
			rowPoints = new Point2D[nrp];
		if (colPoints.length != ncp)
			colPoints = new Point2D[ncp];
		
		int i = 0;
		if (nrp > 0) {
			rowLabels = new int[nrp];
			for (int r = 0; r <= nrow; r++) {
				Point2D r1 = calcArea.getPoint(r, 0);
				Point2D r2 = calcArea.getPoint(r, ncol);
				
				// Row labels carry the rounded world Y of each end point; column labels carry the
				// rounded world X.
				rowLabels[i]=(int) Math.round(r1.getY());
				rowPoints[i++] = p.forwardUTM(r1.getX(), r1.getY());
				rowLabels[i]=(int) Math.round(r2.getY());
				rowPoints[i++] = p.forwardUTM(r2.getX(), r2.getY());
			}
		}
		
		i = 0;
		if (ncp > 0) {
			colLabels = new int[ncp];
			for (int c = 0; c <= ncol; c++) {
				Point2D r1 = calcArea.getPoint(0, c);
				Point2D r2 = calcArea.getPoint(nrow, c);
				colLabels[i]=(int) Math.round(r1.getX());
				colPoints[i++] = p.forwardUTM(r1.getX(), r1.getY());
				colLabels[i]=(int) Math.round(r2.getX());
				colPoints[i++] = p.forwardUTM(r2.getX(), r2.getY());
			}
		}
		
		return res;
	}

	public boolean shouldRenderFill() {
		return false;
	}

	@Override
	public void render(Graphics g) {
		super.render(g);
		Rectangle2D rc = g.getFontMetrics().getStringBounds("0", g);
		int charH = (int) rc.getHeight() / 2;
		// More than two points means at least two lines; a single line is not drawn here.
		if (rowPoints.length > 2) {
			for (int i = 0; i < rowPoints.length; i += 2) {
				Point2D p1 = rowPoints[i];
				Point2D p2 = rowPoints[i + 1];
				g.drawLine((int) p1.getX(), (int) p1.getY(), (int) p2.getX(), (int) p2.getY());
			}
			if(showLabels){
				// The first and last row lines are labelled at both ends. Each drawHLabel returns
				// a screen Y limit just past its text. A middle label is drawn only when its Y is
				// beyond the previous label's limit and more than 8*charH before the last label's
				// limit, which keeps labels apart.
				int n  =drawHLabel(g, 0, charH/2);
				int n1 =drawHLabel(g, 1, charH/2);
				int e  =drawHLabel(g, rowLabels.length-2, -charH/2);
				int e1 =drawHLabel(g, rowLabels.length-1, -charH/2);
				
				for (int i = 2; i < rowPoints.length-2; i += 2) {
					if(n<rowPoints[i].getY() && rowPoints[i].getY()<e-8*charH ){
						n  =drawHLabel(g, i, 0);
					}
					if(n1<rowPoints[i+1].getY() && rowPoints[i+1].getY()<e1-8*charH ){
						n1  =drawHLabel(g, i+1, 0);
					}
				}
				
			}
		}
		
		if (colPoints.length > 2) {
			for (int i = 0; i < colPoints.length; i += 2) {
				Point2D p1 = colPoints[i];
				Point2D p2 = colPoints[i + 1];
				g.drawLine((int) p1.getX(), (int) p1.getY(), (int) p2.getX(), (int) p2.getY());
			}
			
			if(showLabels){
				// Columns use the same scheme along X: drawLabel returns X two text widths right
				// of the point, and drawLastLabel returns X one width left of the last label.
				int n  =drawLabel(g, 0);
				int n1 =drawLabel(g, 1);
				int e  =drawLastLabel(g, colLabels.length-2);
				int e1 =drawLastLabel(g, colLabels.length-1);
				
				for (int i = 2; i < colPoints.length-2; i += 2) {
					if(n<colPoints[i].getX() && colPoints[i].getX()<e){
						n  =drawLabel(g, i);
					}
					if(n1<colPoints[i+1].getX() && colPoints[i+1].getX()<e1){
						n1  =drawLabel(g, i+1);
					}
				}
			}
		}
	}

	/**
	 * Draws a 3-pixel black tick, then the label in the caller's colour, 4 pixels left of the
	 * point for even indexes and right for odd ones. Returns the point's Y plus twice the text
	 * height plus delta.
	 */
	private int drawHLabel(Graphics g, int index, int delta) {
		String txt = new StringBuilder().append(rowLabels[index]).toString();
		Rectangle2D rc = g.getFontMetrics().getStringBounds(txt, g);
		Point2D p1 = rowPoints[index];
		Color clr = g.getColor();
		g.setColor(Color.black);
		g.drawLine((int) p1.getX() - 1, (int) p1.getY(), (int) p1.getX() + 1, (int) p1.getY());
		g.setColor(clr);
		int w = 4;
		if ((index & 1) == 0)
			g.drawString(txt, (int) p1.getX() - (int)(rc.getWidth()+w), (int) p1.getY() + (int) (rc.getHeight() / 4.0)+delta);
		else
			g.drawString(txt, (int) p1.getX() + w, (int) p1.getY() + (int) (rc.getHeight() / 4.0)+delta);
		return (int)p1.getY()+(int)rc.getHeight()*2+delta;
	}
	
	private int drawLabel(Graphics g, int index) {
		String txt = new StringBuilder().append(colLabels[index]).toString();
		Rectangle2D rc = g.getFontMetrics().getStringBounds(txt, g);
		Point2D p1 = colPoints[index];
		Color clr = g.getColor();
		g.setColor(Color.black);
		g.drawLine((int) p1.getX(), (int) p1.getY() - 1, (int) p1.getX(), (int) p1.getY() + 1);
		g.setColor(clr);
		// For even indexes (the row-0 end) the baseline sits 0.7 text heights above the point; for
		// odd indexes (the row-nrow end) it sits one height below.
		double k = (index & 1) != 0 ? -1 : 0.7;
		g.drawString(txt, (int) p1.getX() - (int) (rc.getWidth() / 2.0), (int) p1.getY() - (int) (rc.getHeight() * k));
		return (int)p1.getX()+(int)rc.getWidth()*2;
	}

	/**
	 * Same drawing as drawLabel, but it returns X one text width left of the point, the bound for
	 * the middle column labels.
	 */
	private int drawLastLabel(Graphics g, int index) {
		String txt = new StringBuilder().append(colLabels[index]).toString();
		Rectangle2D rc = g.getFontMetrics().getStringBounds(txt, g);
		Point2D p1 = colPoints[index];
		Color clr = g.getColor();
		g.setColor(Color.black);
		g.drawLine((int) p1.getX(), (int) p1.getY() - 1, (int) p1.getX(), (int) p1.getY() + 1);
		g.setColor(clr);
		double k = (index & 1) != 0 ? -1 : 0.7;
		g.drawString(txt, (int) p1.getX() - (int) (rc.getWidth() / 2.0), (int) p1.getY() - (int) (rc.getHeight() * k));
		return (int)p1.getX()-(int)rc.getWidth();
	}

}
