package weldalin.air.ond86;

import and.util.Utilities;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Rectangular calculation area defined by a centre line p1-p2, a width across it and a square cell
 * size. Equality, hashing and ordering use only the number.
 */
public class CalcArea implements Comparable<CalcArea>, Serializable {

	private static final long serialVersionUID = -1988217814040837884L;

	private static final int MAX_AREA_WIDTH = 100_000; // максимальная ширина (и длина) расчётной площадки
	private static final int MAX_CELL_COUNT = 10_000; // максимальное количество ячеек расчётной площадки
	private static final int DEFAULT_CELL_SIZE = 50; // размер ячейки по умолчанию
	private static final int MAX_CELL_SIZE = 500; // предельный размер ячейки при автоматическом вычислении
	
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 3;
	public static final int BOTTOM = 4;

	private int number = 1; // номер расчётной площадки
	private boolean auto = true; // автоматический режим расчётной площадки
	private double width; // ширина расчётной площадки
	private int cellSize = DEFAULT_CELL_SIZE; // размер ячейки

	private Point2D p1; // координаты первой точки расчётной площадки  
	private Point2D p2; // координаты второй точки расчётной площадки
	
	private float height = 2f; // высота расположения расчётной площадки
	private double alpha;
	private double cosa;
	private double sina;
	private double[] coords;
	private String name;

	public CalcArea() {
		this(1, new Point2D.Double(), new Point2D.Double(), 0, DEFAULT_CELL_SIZE);
	}
	
	public CalcArea(int number) {
		this(number, new Point2D.Double(), new Point2D.Double(), 0, DEFAULT_CELL_SIZE);
	}
	
	public CalcArea(Point2D p1, Point2D p2, double width) {
		this(p1, p2, width, DEFAULT_CELL_SIZE);
	}

	public CalcArea(Point2D p1, Point2D p2, double width, int cellsize) {
		this(1, p1, p2, width, cellsize);
	}

	/**
	 * The point with the smaller x is stored as p1, so the angle computed in arrangeBounds stays
	 * between -90 and 90 degrees. The given point objects are kept and later moved in place.
	 */
	public CalcArea(int number, Point2D p1, Point2D p2, double width, int cellsize) {
		super();
		this.number = number;
		this.p1 = p1.getX()<=p2.getX() ? p1 : p2; 
		this.p2 = p1.getX()<=p2.getX() ? p2 : p1;
		this.width = width;
		cellSize = cellsize;
		arrangeBounds();
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setPoints(Point2D p1, Point2D p2) {
		this.p1 = p1.getX()<=p2.getX() ? p1 : p2; 
		this.p2 = p1.getX()<=p2.getX() ? p2 : p1;
		arrangeBounds();
	}

	public void setValues(Point2D p1, Point2D p2, double width) {
		if (p1==null || p2==null) {
			this.p1.setLocation(0, 0);
			this.p2.setLocation(0, 0);
			this.width = 0;
		} else {
			this.p1 = p1.getX()<=p2.getX() ? p1 : p2; 
			this.p2 = p1.getX()<=p2.getX() ? p2 : p1;
			this.width = width;
			arrangeBounds();
		}
	}

	public void setValues(Point2D p1, Point2D p2, double width, int cellsize) {
		this.p1 = p1.getX()<=p2.getX() ? p1 : p2; 
		this.p2 = p1.getX()<=p2.getX() ? p2 : p1;
		this.width = width;
		cellSize = cellsize;
		arrangeBounds();
	}
	
	/**
	 * Snaps the area to multiples of max(cellSize, 50). With zero width it takes the given points.
	 * Otherwise it grows the current area to cover both the current and the given band.
	 */
	public synchronized void arrangeBounds(Point2D p1, Point2D p2, double width) {
		// расширить/сузить прямоугольную расчётную площадку по п. p1 и p2 
		// на ширину и длину, кратную ячейке с учётом направления площадки
		
		double delta = Math.max(this.cellSize, DEFAULT_CELL_SIZE);

		Point2D p1_ = p1.getX()<=p2.getX() ? p1 : p2; 
		Point2D p2_ = p1.getX()<=p2.getX() ? p2 : p1;

		// Example with delta 50: width 120 becomes 150, p1.x 73 becomes 50 and p2.x 212 becomes
		// 250.
		if (this.width==0) {
			width = Math.ceil(width/delta)*delta;
			p1_.setLocation(Math.floor(p1_.getX()/delta)*delta, p1_.getY());
			p2_.setLocation(Math.ceil(p2_.getX()/delta)*delta, p2_.getY());
			setValues(p1_, p2_, width);
		} else {
			double x1 = Math.min(p1_.getX(), this.p1.getX());
			double x2 = Math.max(p2_.getX(), this.p2.getX());
			double y1 = this.p1.getY();

			// Only p1's y is used as the centre line on both sides, so this assumes a horizontal
			// area.
			double top = Math.max(y1+this.width/2, p1_.getY()+width/2);
			double bottom = Math.min(y1-this.width/2, p1_.getY()-width/2);

			top = Math.ceil(top/delta) * delta;
			bottom = Math.floor(bottom/delta) * delta;
			width = top-bottom;
			this.width = width;

			// The new centre line is half the snapped width below the snapped top, rounded to the
			// grid.
			double y = top - this.width/2;
			y = Math.round(y/delta)*delta;

			this.p1.setLocation(Math.floor(x1/delta)*delta, y);
			this.p2.setLocation(Math.ceil(x2/delta)*delta, y);

			arrangeBounds();
		}
	}
	
	public Point2D getP1() {
		return p1;
	}

	public void setP1(Point2D p1) {
		this.p1 = p1;
		arrangeBounds();
	}

	public Point2D getP2() {
		return p2;
	}

	public void setP2(Point2D p2) {
		this.p2 = p2;
		arrangeBounds();
	}
	
	public double getLength() {
		return p1.distance(p2);
	}

	/**
	 * Keeps p1 and moves p2 along the current direction, so cosa and sina must already be set.
	 */
	public void setLength(double length) {
		// изменить длину прямоугольной расчётной площадки
		// при этом координаты 1-ой точки не меняются
		double dx, dy;
		dx = length * cosa;
		dy = length * sina;

		p2.setLocation(p1.getX()+dx, p1.getY()+dy);
		arrangeBounds();
	}
	
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
		arrangeBounds();
	}
	
	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int cellsize) {
		if (cellsize<1) cellsize = 1;
		this.cellSize = cellsize;
		arrangeBounds();
	}

	/**
	 * Rebuilds width, length, angle and corners after any geometry change. Every setter calls it,
	 * so coords always matches the last change.
	 */
	private void arrangeBounds() {
		// вычислить скорректированные параметры расчётной площадки в S-системе координат

		// выравнять ширину по границе ячейки
		width = Math.round(width/cellSize)*cellSize;
		if (width>MAX_AREA_WIDTH) width = MAX_AREA_WIDTH;

		// выравнять длину по границе ячейки
		int l = (int) Math.round(getLength());
		// l is divided as a double, so it rounds to the nearest cell like width. With cellSize 50,
		// 149 becomes 150.
		l = (int) Math.round((double) l/cellSize)*cellSize;
		if (l>MAX_AREA_WIDTH) l = MAX_AREA_WIDTH;

		// проверить площадь и увеличить ячейку, если площадь более 10 000 ячеек 
		int w = (int)(width/cellSize);	// количество ячеек по ширине
		int h = l / cellSize;			// количество ячеек по длине
		int aw = w * h;					// количество ячеек площадки
		// Example: 100000 x 100000 with cell 50 gives 4,000,000 cells. Then kf = 1e6/2500 = 400,
		// and the cell grows by a factor of 21 to 1050.
		if (aw>MAX_CELL_COUNT) {
			double s = width * l;		// площадь площадки
			double as = s / MAX_CELL_COUNT;	// максимальная площадь ячейки при максимуме 10000 ячеек
			double kf = as / (cellSize*cellSize);	// отношение текущей и максимальной площадей ячеек
			cellSize = cellSize * (int)(Math.sqrt(kf)+1); // умножить размер ячейки на этот коэффициент
			// Math.min caps the cell at 500 in automatic mode.
			if (isAuto()) cellSize = Math.min(MAX_CELL_SIZE, cellSize);	// возможны ограничения для ячейки (если автоматическое вычисление)
			width = Math.round(width/cellSize)*cellSize; // повторно
			l = (int) Math.round((double) l/cellSize)*cellSize;
		}

		// вычислим компоненты расчётной площадки в OXY-системе координат
		double dy = Utilities.round(p2.getY() - p1.getY(),1);
		double dx = Utilities.round(Math.abs(p2.getX() - p1.getX()),1);
		// Points that coincide give c = 0, so alpha is taken as 0.
		double c = Utilities.round(Math.sqrt(Math.abs(dy*dy) + dx*dx),1);
		alpha = c==0 ? 0 : Math.asin(dy/c);

		cosa = Math.cos(alpha);
		sina = Math.sin(alpha);

		// скорректировать длину расчётной площадки с учётом границы ячейки
		dx = l*cosa;
		dy = l*sina;

		// скорректировать положение 2-ой точки расчётной площадки с учётом границы ячейки в OXY-системе координат
		p2.setLocation(p1.getX()+dx, p1.getY()+dy);
		
		coords = getRect();
	}

	public double[] getCoords() {
		return coords;
	}
	
	/**
	 * Corner order is x,y pairs: p1 side +width/2, p2 side +width/2, p2 side -width/2, p1 side
	 * -width/2. For a horizontal area that means top-left, top-right, bottom-right, bottom-left.
	 */
	private double[] getRect() {
		double dy = Math.abs(p1.getY() - p2.getY());
		double dx = Math.abs(p1.getX() - p2.getX());
		double c = width/2;
		
	    dx = c*sina;
	    dy = c*cosa;
	    
	    double[] rect = new double[8];

	    rect[1] = p1.getY() + dy;
	    rect[3] = p2.getY() + dy;
	    rect[5] = p2.getY() - dy;
	    rect[7] = p1.getY() - dy;

	    rect[0] = p1.getX() - dx;
	    rect[2] = p2.getX() - dx;
	    rect[4] = p2.getX() + dx;
	    rect[6] = p1.getX() + dx;
	    
	    return rect;
	}
	
	public double getMinX() {
		return Math.min(Math.min(coords[0], coords[2]), Math.min(coords[4], coords[6]));
	}
	
	public double getMinY() {
		return Math.min(Math.min(coords[1], coords[3]), Math.min(coords[5], coords[7]));
	}
	
	public double getMaxX() {
		return Math.max(Math.max(coords[0], coords[2]), Math.max(coords[4], coords[6]));
	}
	
	public double getMaxY() {
		return Math.max(Math.max(coords[1], coords[3]), Math.max(coords[5], coords[7]));
	}
	
	/**
	 * Row runs across the width from corner 0 and column runs along the length. Example with alpha
	 * 0 and cell 50: (2,3) is (x0+150, y0-100).
	 */
	public Point2D getPoint(int row, int col) {
		double dx, dy;

		dx = row*cellSize*sina; 
		dy = row*cellSize*cosa;
		double x0 = coords[0] + dx;
		double y0 = coords[1] - dy;

		dx = col*cellSize*cosa;
		dy = col*cellSize*sina;
		return new Point2D.Double(x0+dx, y0+dy);
	}
	
	/**
	 * shiftx moves along the length and shifty across it, for example half a cell to reach a cell
	 * centre.
	 */
	public Point2D getPoint(int row, int col, double shiftx, double shifty) {
		double dx, dy;

		dx = (row*cellSize+shifty)*sina;
		dy = (row*cellSize+shifty)*cosa;
		double x0 = coords[0] + dx;
		double y0 = coords[1] - dy;

		dx = (col*cellSize+shiftx)*cosa;
		dy = (col*cellSize+shiftx)*sina;
		return new Point2D.Double(x0+dx, y0+dy);
	}
	
	/**
	 * Rotates the point back by -alpha around corner 0 to get the column (x) and row (y). Negative
	 * indexes are clamped to 0, but large ones are not clamped.
	 */
	public java.awt.Point getPoint(double x, double y) {
		// вернуть координаты ячейки по координатам точки
		Point2D p2 = Utilities.rotatePoint(coords[0], coords[1], x, y, -alpha);
		int x1 = (int) Math.floor((p2.getX()-coords[0]) / cellSize);
		int y1 = (int) Math.floor((coords[1]-p2.getY()) / cellSize);
		if (x1<0) x1 = 0; 
		if (y1<0) y1 = 0; 
		return new java.awt.Point(x1, y1);
	}

	public int getRowCount() {
		// размер в ячейках по ширине
		return (int) Math.round(width/cellSize);
	}

	public int getColCount() {
		// размер в ячейках по длине
		return (int) Math.round(getLength()/cellSize);
	}
	
	public String toString() {
		return number + (name!=null ? " "+name : "" );
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public double getAlpha() {
		return alpha;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		if (height<2f) height = 2f;
		this.height = height;
	}
	
	/**
	 * Locates the cell first. In a corner cell, the nearer of the two edge lines is chosen by
	 * comparing the y distance to the x distance from that corner.
	 */
	public int pointInEdge(Point2D point) {
		// определить, лежит ли точка на границах площадки
		// если нет, то вернуть 0, если да, то
		// 1 - левая граница, 2 - верхняя граница, 3 - правая граница, 4 - нижняя граница
		Point p = getPoint((float)point.getX(), (float)point.getY());
		if (p.x==0) {
			if (p.y==0) {
				if ( Math.abs(point.getY()-this.coords[1]) < Math.abs(point.getX()-this.coords[0]) ) return TOP;
			} else if (p.y>=this.getRowCount()-1) {
				if ( Math.abs(point.getY()-this.coords[7]) < Math.abs(point.getX()-this.coords[6]) ) return BOTTOM;
			}
			return LEFT;
		} else if (p.x>=this.getColCount()-1) {
			if (p.y==0) {
				if ( Math.abs(point.getY()-this.coords[3]) < Math.abs(point.getX()-this.coords[2]) ) return TOP;
			} else if (p.y>=this.getRowCount()-1) {
				if ( Math.abs(point.getY()-this.coords[5]) < Math.abs(point.getX()-this.coords[4]) ) return BOTTOM;
			}
			return RIGHT;
		} else if (p.y==0) {
			return TOP;
		} else if (p.y>=this.getRowCount()-1) {
			return BOTTOM;
		}
		return 0;
	}

	public java.awt.Shape createShape() {
		// по текущим координатам вернуть полигон в виде Shape
		int[] xpoints = new int[4];
		int[] ypoints = new int[4];
		for (int i=0, j=0; i<4; i++, j+=2) {
			xpoints[i] = (int) Math.round(coords[j]);
			ypoints[i] = (int) Math.round(coords[j+1]);
		}
		return new Polygon(xpoints, ypoints, 4);
	}

	@Override
	public int compareTo(CalcArea o) {
		// Subtraction can overflow for numbers with opposite signs of large magnitude.
		return this.getNumber() - o.getNumber();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + number;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CalcArea other = (CalcArea) obj;
		if (number != other.number)
			return false;
		return true;
	}
	
}
