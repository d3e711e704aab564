package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.common.UserException;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.util.Utilities;

import java.awt.Shape;
import java.awt.geom.Point2D;

public class SquareSource extends LineSource {

	private static final long serialVersionUID = 1L;
	protected double square;// плошадь 
	private Point2D.Double[] istP; // Четыре точки прямоугольника
	private double top;// границы прямоугольника
	private double left;
	private double bottom;
	private double right;
	private double cx0;// средняя точка
	private double cy0;

	public SquareSource(OND86Calculator calculator, String nuCode,
			EmissionSource source, double v, float encoding, Point2D p,
			Point2D p2) throws WeldalinException {

		super(calculator, nuCode, source, v, encoding, p, p2);
		// Area is length between the two end points times the source's area width; zero length or
		// zero width rejects the source.
		square = getSize() * source.getAreaWidth();
		if (square == 0) {
		   throw new UserException("Не определена площадь источника №" 
				+ source.getNumber() + " " + source.getName());
		}
        // Вычисление координат четырех точек сторон прямоугольника
		updateRect();
	}

	/**
	 * Определяет диаметр равновеликого круга и количество вещества,
	 * выбрасываемое источником.
	 * 
	 * @param source
	 *            Параметры источника
	 */
	@Override
	protected void calcDiameterAndAmount(EmissionSource source) {

		diameter = source.getDiameter();
		// Amount treats the source as a circle of the given diameter: area pi*d*d/4 times the
		// rate; d=2 gives pi times the rate.
		amount = (float) (Math.PI * Utilities.sqr(diameter) / 4 * getRate());
	}

	public double getSquare() {

		return square;
	}

	protected void updateRect() {

		istP = new Point2D.Double[4];

		for (int i = 0; i < 4; i++) {

			istP[i] = new Point2D.Double(); // Определение точек сторон
		}

		double sh = square / getSize() / 2;
		// sin(pi/2 - asin(a)) equals cos(asin(a)), so dx is half the width times the cosine of the
		// angle to the x axis; dy is the remainder of that half width.
		double dx = Math.sin(Math.PI / 2 - Math.asin(Math.abs(p2.getX()
				- p.getX())
				/ getSize()))
				* sh;
		double dy = Math.sqrt(sh * sh - dx * dx);

		// Signs are set so the offset stays perpendicular to the p to p2 direction whichever way
		// the segment runs.
		if (p.getX() > p2.getX()) {

			dx = -dx;
		}

		if (p.getY() > p2.getY()) {

			dy = -dy;
		}

		// Вычисление координат четырех точек сторон прямоугольника
		istP[0].x = p.getX() + dx;
		istP[3].x = p.getX() - dx;
		istP[1].x = p2.getX() + dx;
		istP[2].x = p2.getX() - dx;
		istP[0].y = p.getY() - dy;
		istP[3].y = p.getY() + dy;
		istP[1].y = p2.getY() - dy;
		istP[2].y = p2.getY() + dy;
		// Вычисление координат верхнего левого и правого нижнего углов
		top = Math.min(Math.min(istP[0].getY(), istP[1].getY()), Math.min(
				istP[2].getY(), istP[3].getY()));
		left = Math.min(Math.min(istP[0].x, istP[1].x), Math.min(istP[2].x,
				istP[3].x));
		bottom = Math.max(Math.max(istP[0].y, istP[1].y), Math.max(istP[2].y,
				istP[3].y));
		right = Math.max(Math.max(istP[0].x, istP[1].x), Math.max(istP[2].x,
				istP[3].x));
		// Вычисление координат центра прямоугольника
		cx0 = p.getX() + (p2.getX() - p.getX()) / 2;
		cy0 = p.getY() + (p2.getY() - p.getY()) / 2;
	}

	@Override
	public double getTop() {
		return top;
	}

	@Override
	public double getLeft() {
		return left;
	}

	@Override
	public double getBottom() {
		return bottom;
	}

	@Override
	public double getRight() {
		return right;
	}

	/**
	 * @param x1
	 *            Минимальное расстояние до центральной точки эквивалентной окр.
	 * @param u
	 *            Скорость ветра
	 * @return Количество точек, в которые нужно разбить прямоугольник
	 */
	@Override
	protected int getCountPoints(double x1, double u) {

		// Split count grows with area and wind speed and falls with the square of distance, capped
		// at 100; area 4, u 1, x1 10 gives ceil(1)=1.
		return (int) Math.min(100, Math.ceil(25 * square * u / x1 / x1));
	}

	@Override
	protected void calcUmXm() {

		super.calcUmXm();
	}

	@Override
	public double getC(double x1, double y1, double u, double angle,
			float height) {

		double x = getMinDistance(cx0, cy0, x1, y1);
		int N = 1; // N1 – количество точек расчёта концентрации на прямоугольнике
		// Расстояние, на котором площадь источника
		// можно заменить эквивалентным точечным источником
		double xmax = 5 * Math.sqrt(square * u);

		if (x < xmax) {
			N = getCountPoints(x, u);
		}

		// cm is set per point before any call to getCi, since each sub-point carries an equal
		// share of cm1.
		cm = cm1 / N;
		if (N == 1) {

			return getCi(cx0, cy0, x1, y1, u, angle, height);
		}

		// Размеры небольших прямоугольников
		double s = square / N;
		double h = istP[0].distance(istP[1]);
		double w = istP[0].distance(istP[3]);

		// Предварительный размер небольшого прямоугольника
		double hl = Math.sqrt(s); // hl прирост
		double wl = hl; // wl прирост

		// If a square cell would not fit one side, that side is clamped and the other stretched to
		// keep the cell area s.
		if (hl > h) {

			hl = h;
			wl = s / hl;
		} else if (wl > w) {

			wl = w;
			hl = s / wl;
		}

		// Координаты точки относительно вершины istP[0]
		double x2;
		double y2;
		int k = istP[0].y <= istP[1].y ? 1 : -1;// 1 -вверх. -1-вниз
		int n = 0;// номер точки
		Point2D[] points = new Point2D[N + 1];// дипазон N почему то +1
		// Starts half a cell in and centres the grid, spreading the leftover width equally on both
		// sides.
		double row = wl / 2 + (w - (int) (w / wl) * wl) / 2;

		// Both loops stop at n <= N, so at most N+1 points are stored; the array is sized N+1 for
		// that.
		while (row < w && n <= N) {

			double x0 = istP[0].x - row * Math.abs(sinalpha);
			double y0 = istP[0].y + row * cosalpha * k;
			double col = hl / 2 + (h - (int) (h / hl) * hl) / 2;

			while (col < h && n <= N) {

				x2 = col * cosalpha;
				y2 = col * Math.abs(sinalpha);
				points[n++] = new Point2D.Double(x0 + x2, y0 + y2 * k);
				col += hl;
			}

			row += wl;
		}

		// The grid may yield a different count than N, so cm is reset to the real number of points
		// before summing.
		cm = cm1 / n;// новая средняя концентрация так как точек меньше	
		double c = 0.0;
		for (int i = 0; i < n; i++) {

			c += getCi(points[i].getX(), points[i].getY(), x1, y1, u, angle,
					height);
		}
          // Суммарная концентрация, создаваемая источником, в точке
	    return c;
	}

	/**
	 * Проверяет, попадает ли в фигуру хотя бы одна из точек источника.
	 */
	@Override
	public boolean intersect(Shape rect) {

		// Checks only the two end points and four corners, so a shape lying wholly inside the
		// rectangle without containing any of them is not reported.
		if (rect.contains(p) || rect.contains(p2) || rect.contains(istP[0])
				|| rect.contains(istP[1]) || rect.contains(istP[2])
				|| rect.contains(istP[3])) {

			return true;
		}

		return false;
	}
}
