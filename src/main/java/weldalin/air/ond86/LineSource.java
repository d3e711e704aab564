package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.common.UserException;
import weldalin.ecosafe.air.inventory.EmissionSource;

import and.util.Utilities;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Линейный источник рассеивания
 */
public class LineSource extends PointSource
{
	private static final long serialVersionUID = 1L;
	protected float cm1; // вспомогательный максимум
	private double size; // размер
	protected double alpha; // угол между начальной заданной точкой и конечной
	protected Point2D p2; // вторая точка
	protected Point2D pCenter; // центр источника
	protected double sinalpha;
	protected double cosalpha;
	private ArrayList<Point2D> points = new ArrayList<Point2D>();

	/**
	 * @param nuCode nu code 
	 * @param source основные инцентаризационные данные (номер, имя, координаты и т.д.)
	 * @param emissionS выброс
	 * @param sedFactor седиментационный коэффициент
	 * @param p начальная точка 
	 * @param p2 конечная точка
	 */
	public LineSource(OND86Calculator calculator, String nuCode, EmissionSource source,
			double emissionS, float sedFactor, Point2D p, Point2D p2) throws WeldalinException
	{
		super(calculator, nuCode, source, emissionS, sedFactor, p);
		this.p2 = p2;

		// The endpoints are ordered by X, so p is always left of or level with p2; alpha below
		// assumes this.
		if (p.getX() > p2.getX()) {
			this.p = p2; // от точки с меньшим X
			this.p2 = p;
		}
		size = p.distance(p2);

		// Lengths under 1 are rejected, which also prevents dividing by size further on.
		if (size < 1)
			throw new UserException(new StringBuilder("Не определена длина источника №").append(source.getNumber())
					.append(" ").append(source.getName()).toString());

		// alpha comes from the absolute X difference, so it lies in [0, π/2] and the center is
		// built from each endpoint's smaller Y.
		alpha = Math.acos(Math.abs(p.getX() - p2.getX()) / size);
		sinalpha = Math.sin(alpha);
		cosalpha = Math.cos(alpha);
		double l = size / 2; // половина длины источника
		double x, y;
		if (p.getX() <= p2.getX())
			x = Utilities.round(p.getX() + (cosalpha * l), 3); // 3 знака после запятой
		else
			x = Utilities.round(p2.getX() + (cosalpha * l), 3);
		if (p.getY() <= p2.getY())
			y = Utilities.round(p.getY() + (sinalpha * l), 3);
		else
			y = Utilities.round(p2.getY() + (sinalpha * l), 3);
		pCenter = new Point2D.Double(x, y);
		if (this.p.getY() > this.p2.getY())
			sinalpha = -sinalpha; // шаг по Y вниз от начальной точки к конечной
		init(source);
	}

	protected void init(EmissionSource source) throws WeldalinException
	{
		if (source.getAmount() <0.001)
			throw new UserException(new StringBuilder("Не определен объем выбрасываемой газовоздушной смеси для источника №")
					.append(source.getNumber()).append(" ").append(source.getName()).toString());

		calcDiameterAndAmount(source);
	}

	/**
	 * Рассчитываем эквивалентный диаметр и объем выбрасываемой смеси
	 */
	protected void calcDiameterAndAmount(EmissionSource source)
	{
		// Equivalent diameter D = 2·L·V/(L²·w + V), e.g. L=10, V=5, w=1 gives 100/105 ≈ 0.95.
		diameter = (float) (2 * size * source.getAmount() / (Utilities.sqr(size) * source.getRate()
				+ source.getAmount()));
		amount = (float) (Math.PI * Utilities.sqr(diameter) / 4 * source.getRate());
	}

	/**
	 * Расчет источника с поиском максимальной приземной концентрации
	 */
	@Override
	public void calc()
	{
		calc1();
		calcUmXm();
		// The full maximum is stored before getC divides cm among the segments.
		cm1 = cm; // Cохраняет значение cm после расчета
		cmpdk = (float) (getCm() / pdk);
	}

	/**
	 * Расчет фиктивной линии для вычисления Um, Cm, Xm
	 */
	@Override
	protected void calc1()
	{
		super.calc1();
		cm1 = cm; // Cохраняет значение cm после вызова calc1()
	}

	/**
	 * Количество разбиения источника в зависимости от расстояния и скорости ветра. Не менее 1 сегмента
	 */
	protected int getCountPoints(double x, double u)
	{
		// The segment count grows with the length and √u and falls with distance, e.g. size 10, u
		// 4, x 50 gives 2.
		double v = 5 * size * Math.sqrt(u) / x;
		return Math.max((int) Math.ceil(v), 1);
	}

	public double getSize()
	{
		return size;
	}

	@Override
	public double getTop()
	{
		return Math.min(p.getY(), p2.getY());
	}

	@Override
	public double getLeft()
	{
		return Math.min(p.getX(), p2.getX());
	}

	@Override
	public double getBottom()
	{
		return Math.max(p.getY(), p2.getY());
	}

	@Override
	public double getRight()
	{
		return Math.max(p.getX(), p2.getX());
	}

	/**
	 * Расчитать концентрацию в точке как сумму концентраций от точек разбиения источника
	 * @param x абцисса
	 * @param y ордината
	 * @param u скорость ветра
	 * @param angle направление ветра в радианах
	 * @param height высота точки
	 * @return концентрация
	 */
	@Override
	public synchronized double getC(double x, double y, double u, double angle, float height)
	{
		// Только для отладки
		if (u == 7 && y == -25 && (x == 0 || x == 25) && (Math.toDegrees(angle) == 90 || Math.toDegrees(angle) == 270))
			u = 7; // бряк

		points.clear(); // очищаем, чтобы заполнить по новой
		splitSource(x, y, u);

		int N = points.size();
		// getC overwrites cm with a per-segment share, so cm holds the last per-segment value and
		// not the source maximum.
		cm = cm1 / N; // максимум делится поровну между точками разбиения
		double c = 0;
		for (int i = 0; i < N; i++) {
			Point2D p = points.get(i);
			c += getCi(p.getX(), p.getY(), x, y, u, angle, height);
		}
		
		return c;
	}
	
	/**
	 * Разбиение источника на точки
	 */
	private void splitSource(double x, double y, double u)
	{
		double x1 = getMinDistance(x, y); //  минимальное расстояние по земле от источника до контрольной точки
		int N = getCountPoints(x1, u); // количество разбиения источника
		// The count is capped at 10 and at the length plus one, so the first branch always runs.
		int max = Math.min(10, (int) (size + 1)); // но не больше длины источника
		if (N > max)
			N = max;
		
		// Способ для расчета в 10 точек и меньше
		if (N <= 10000)
		{
			double l = size / N; // размер сегмента
			double y2 = (l / 2) * sinalpha;
			double x2 = (l / 2) * cosalpha;
			double x0 = p.getX() + x2;
			double y0 = p.getY() + y2;

			points.add(new Point2D.Double(x0, y0));

			y2 = l * sinalpha; // для оптимицации lN вычисляем заранее
			x2 = l * cosalpha;

			for (int i = 1; i < N; i++) {
				x0 += x2;
				y0 += y2;
				points.add(new Point2D.Double(x0, y0));
			}
		}
		else
		{
			int count = (int) Math.ceil((double) N / 10); // Вычисляем максимум 10 сегметов источника
			if (count > 10)
				count = 10;
			splitSource(x, y, u, count);
		}
	}

	/**
	 * Разбиение источника на большие сегменты, каждый из которых делится на точки
	 */
	private void splitSource(double x, double y, double u, int count)
	{
		double x0 = p.getX();
		double y0 = p.getY();

		double l = size / count; // размер большого сегмента
		double y2 = l * sinalpha;
		double x2 = l * cosalpha;

		for (int c = 0; c < count; c++) {
			double x1 = x0 + x2;
			double y1 = y0 + y2;
			SplitLine spl = new SplitLine(new Point2D.Double(x0, y0), new Point2D.Double(x1, y1), l);
			spl.splitSource(x, y, u);

			x0 = x1;
			y0 = y1;
		}
	}

	/**
	 * Расчет концентрации для одного элементарного точечного источника
	 */
	protected double getCi(double x0, double y0, double x, double y, double u, double angle, float height)
	{
		Point2D p2 = Utilities.rotatePoint(x0, y0, x, y, angle); // переводим из СК основная в СК для подсчета конкретного направления ветра
		double ox = (y0 - p2.getY()); // координата Ox от начальной точки
		// Only points downwind by more than 0.01 contribute; upwind or coincident points give 0.
		if (ox > 0.01)
		{
			double oy = Math.abs(x0 - p2.getX()); // координата OY от начальной точки
			return height > 2 ? getCy(u, ox, oy, height) : getCy(u, ox, oy);
		}
		return 0;
	}

	/**
	 * Расчет дистанции от точки с координатами x, y до источника (по земле)
	 */
	@Override
	public double getMinDistance(double x, double y)
	{
		double distToP = p.distance(x, y);
		if (distToP == 0)
			return 0;

		double distToP2 = p2.distance(x, y);
		if (distToP2 == 0) // не может быть, но пусть
			return 0;

		// cos(uga) треугольника abc
		double uga = Math.acos((distToP2 * distToP2 + size * size - distToP * distToP) / (2 * distToP2 * size)); // угол a в треугольнике a,b,c

		if (uga >= Math.PI / 2) // если угол a > 90, то расчитать с точки P2
			return distToP2;

		// cos(ugb) треугольника abc
		double ugb = Math.acos((distToP * distToP + size * size - distToP2 * distToP2) / (2 * distToP * size)); // угол b в треугольнике a,b,c

		if (ugb >= Math.PI / 2) // если угол b > 90, то расчитать с точки P
			return distToP;

		// продолжить вычисление расстояния до линии от точки x, y
		double b2 = distToP * Math.sin(ugb);

		return b2;
	}

	/**
	 * Расчет дистанции между двумя точками
	 */
	protected double getMinDistance(double x, double y, double x1, double y1)
	{
		// расстояние не менее 1
		double dx = x - x1;
		double dy = y - y1;
		// The result is at least 1 so that callers dividing by it stay finite.
		return Math.max(1, Math.sqrt(dx * dx + dy * dy));
	}

	@Override
	public boolean intersect(Shape shape)
	{
		// The test checks only the endpoints, so a line crossing the shape with both ends outside
		// gives false.
		if (!shape.contains(p) && !shape.contains(p2))
			return false;
		return true;
	}

	public Point2D getP2()
	{
		return p2;
	}

	private class SplitLine
	{
        private Point2D p;
        private Point2D p2;
        private double size; // длина большого сегмента

        public SplitLine(Point2D p, Point2D p2, double size)
        {
            this.p = p;
            this.p2 = p2;
            this.size = size;
        }

        /**
         * Разбиение большого сегмента на точки
         */
		private void splitSource(double x, double y, double u)
        {
            double x1 = getMinDistance(x, y); // найти минимальное расстояние от точки x,y до сегмента
            double v = 5 * size * Math.sqrt(u) / x1;
            int N = Math.max((int) Math.ceil(v), 1); // количество разбиения сегмента
            if (N > 10)
                N = 10;

            double l = size / N;
            double y2 = (l / 2) * sinalpha;
            double x2 = (l / 2) * cosalpha;
            double x0 = p.getX() + x2;
            double y0 = p.getY() + y2;

            points.add(new Point2D.Double(x0, y0));

            for (int i = 1; i < N; i++)
            {
                double li = l * i;
                y2 = li * sinalpha;
                x2 = li * cosalpha;
                points.add(new Point2D.Double(x0 + x2, y0 + y2));
            }
        }

        /**
         * Расчет дистанции до заданной точки x, y от большого сегмента, заданного отрезком между точками p и p2
         * @return расстояние между точками x,y и сегментом
         */
        private double getMinDistance(double x, double y)
        {
            double distToP = p.distance(x, y);
            double distToP2 = p2.distance(x, y);

            // cos(uga) треугольника abc
            double uga = Math.acos((distToP2 * distToP2 + size * size - distToP * distToP)
                    / (2 * distToP2 * size)); // угол a в треугольнике a,b,c

            if (uga >= Math.PI / 2) // если угол a > 90, то расчитать с точки P2
                return distToP2;

            // cos(ugb) треугольника abc
            double ugb = Math.acos((distToP * distToP + size * size - distToP2 * distToP2)
                    / (2 * distToP * size)); // угол b в треугольнике a,b,c

            if (ugb >= Math.PI / 2) // если угол b > 90, то расчитать с точки P
                return distToP;

            // продолжить вычисление расстояния до линии от точки x, y
            return distToP * Math.sin(ugb);
        }
    }
}
