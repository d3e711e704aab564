package weldalin.ecosafe.air.pdv;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.inventory.IControlPoint;
import weldalin.ecosafe.air.inventory.PointKind;

/**
 * Measurement point in the production-control schedule for one pollutant; its kind defaults to
 * SZZ_Point unless it is set.
 */
public class PointGrContr extends PollutantAir implements IControlPoint {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The number is a list position that the caller keeps consistent; it can be changed later
	 * through setNumber.
	 */
	private int number; // номер (позиция в списке или порядок добавления в список)
	private String period; // периодичность
	private String performer; // назначение и местоположение точки замера
	private double x, y; // координаты точки
	private PointKind kind = PointKind.SZZ_Point; // тип точки (расчетная точка, точка на границе жилой зоны, точка контроля на контуре предприятия, ...)
	private short angle; // угол ориентации
	private float u; // скорость и направление ветра (м/с) 


	/**
	 * Конструктор
	 * 
	 * @param number порядковый номер (позиция в списке) 
	 * @param code код вредного вещества
	 * @param name наименование вредного вещества
	 */
	public PointGrContr(int number, int code, String name) {
		this.number = number;
		this.code = code;
		this.name = name;
	}
	
	/**
	 * Конструктор
	 * 
	 * @param number порядковый номер (позиция в списке) 
	 * @param poll вредное вещество
	 */
	public PointGrContr(int number, IPollutantAir poll) {
		this.number = number;
		this.code = poll.getCode();
		this.name = poll.getName();
		this.setConc(poll.getConc());
		this.setEmissionS(poll.getEmissionS());
		this.setEmissionY(poll.getEmissionY());
	}
	
	
	public int getNumber() {
		return number;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPerformer() {
		return performer;
	}

	public void setPerformer(String performer) {
		this.performer = performer;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public PointKind getKind() {
		return kind;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setKind(PointKind kind) {
		this.kind = kind;
	}
	
	public short getAngle() {
		return angle;
	}

	public float getU() {
		return u;
	}

	public void setAngle(short angle) {
		this.angle = angle;
	}

	public void setU(float u) {
		this.u = u;
	}
}
