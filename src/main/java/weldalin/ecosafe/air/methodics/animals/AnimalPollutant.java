package weldalin.ecosafe.air.methodics.animals;

import java.io.Serializable;

/**
 * Удельное выделение вещества источником выделения по периодам года
 * (теплый, переходный, холодный), г/с на 1 ц живой массы.
 */
public class AnimalPollutant implements Serializable {

	private static final long serialVersionUID = 1L;

	private EmissionSource source;

	private int code;

	private String name;

	private double warm;

	private double transitive;

	private double cold;

	/**
	 * The Integer code is unboxed into an int, so passing null throws NullPointerException;
	 * setCode behaves the same.
	 */
	public AnimalPollutant(EmissionSource source, Integer code, String name) {
		this.source = source;
		this.code = code;
		this.name = name;
	}

	/** Код вещества. */
	public int getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	/** ID источника выделения. */
	public int getId() {
		// The pollutant has no id of its own; it reports its source's id and needs a non-null
		// source.
		return source.getId();
	}

	public EmissionSource getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Теплый период. */
	public double getWarm() {
		return warm;
	}

	public void setWarm(double warm) {
		this.warm = warm;
	}

	/** Переходный период. */
	public double getTransitive() {
		return transitive;
	}

	public void setTransitive(double transitive) {
		this.transitive = transitive;
	}

	/** Холодный период. */
	public double getCold() {
		return cold;
	}

	public void setCold(double cold) {
		this.cold = cold;
	}

	/** Удельное выделение в заданный период. */
	public double getQ(Period period) {
		// Any period other than warm or transitional yields the cold value, so a new Period
		// constant would silently use cold rates.
		switch (period) {
		case Теплый:
			return warm;
		case Переходный:
			return transitive;
		default:
			return cold;
		}
	}
}
