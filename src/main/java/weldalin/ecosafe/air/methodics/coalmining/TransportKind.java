package weldalin.ecosafe.air.methodics.coalmining;

/**
 * Вид транспорта (машины) с удельными выбросами двигателя.
 * Индексы удельных выбросов q: 0 - CO, 1 - NOx, 2 - CH, 3 - C (сажа).
 */
public class TransportKind {

	/** Количество удельных выбросов двигателя: CO, NOx, CH, C. */
	public static final int Q_COUNT = 4;

	private int code;

	private String name;

	/**
	 * Always Q_COUNT slots, all 0 until set. getQ and setQ throw ArrayIndexOutOfBoundsException
	 * for an index outside 0..3.
	 */
	private double[] q = new double[Q_COUNT];

	public TransportKind(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Удельный выброс двигателя.
	 * @param index 0 - CO, 1 - NOx, 2 - CH, 3 - C
	 */
	public double getQ(int index) {
		return q[index];
	}

	public void setQ(int index, double value) {
		q[index] = value;
	}

	public String toString() {
		return name;
	}
}
