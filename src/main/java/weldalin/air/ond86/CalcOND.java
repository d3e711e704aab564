package weldalin.air.ond86;

import weldalin.common.WeldalinException;
import weldalin.common.CalcProgress;
import weldalin.ecosafe.meteochar.BackConcPost;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Defines a single pollutant's concentration calculation over a CalcArea. It exposes the sources,
 * the result grid, the permissible concentration and per-cell concentration methods. calc fills
 * the whole grid while reporting to a progress callback, and background data is supplied through
 * setBackConcPost.
 */
public interface CalcOND extends Serializable {
	
	public ResultPollutant getPollutant();
	
	public CalcArea getCalcArea();
	
	public AreaPollutant getAreaPollutant();

	public CalcCell[][] getConcArr();

	public float getCPdk(CalcCell p, float u, int angle, float height);
	
	public float getCpdk(CalcCell p, int direction, int iu, float[] vus);

	public CalcCell calcCell(double x, double y, float u);

	public float getWindSpeed();

	public List<PointSource> getSources();

	public PointSource getCalcSource(String severity, int number);

	public double getPdk();

	public void fillCSources(ControlPoint controlPoint);

	public float getCmPdk();

	public CalcCell[][] calc(CalcProgress progress) throws WeldalinException;

	public void setBackConcPost(Collection<BackConcPost> backConcs);
	
}
