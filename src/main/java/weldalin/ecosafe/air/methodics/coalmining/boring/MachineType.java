package weldalin.ecosafe.air.methodics.coalmining.boring;

import java.util.ArrayList;
import java.util.List;

/**
 * Типы машин
 */
public class MachineType {
	private int code;
	private String name;		// Наименование
	/**
	 * Indexed by Solidity ordinal; reordering that enum changes which stored value is read.
	 */
	private double[] throughput = new double[Mineral.Solidity.values().length];	// Значения производительности
	private List<DustQ> dustQ;	// Значения удельного выделения пыли от станка q

	public static final int STANDART_CODE = 3;

	/**
	 * Конструктор для новых записей
	 */
	public MachineType(int code, String name) {
		this.code = code;
		this.name = name;		
	}

	/**
	 * Возвращает код
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Возвращает наименование
	 */
	public String getName() {
		return name;
	}

	/**
	 * Устанавливает название
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Возвращает производительность для заданной крепости породы
	 */
	public double getThroughput(Mineral.Solidity solidity) {
		return throughput[solidity.ordinal()];
	}

	/**
	 * Устанавливает производительность
	 */
	public void setThroughput(Mineral.Solidity solidity, double value) {
		throughput[solidity.ordinal()] = value;
	}

	/**
	 * Устанавливает список опорных данных по q
	 */
	public void setDustQList(List<DustQ> list) {
		dustQ = list;
	}
    
	/**
	 * Возвращает список опорных данных по q. Создает список, если он не существует
	 */
	public List<DustQ> getDustQList() {
		if (dustQ == null) {
			dustQ = new ArrayList<DustQ>();
		}
		return dustQ;
	}

	/**
	 * Возвращает значение удельного выделения пыли от станка q
	 * @param mineral тип пустой породы
	 * @param ds средство пылеподавления
	 * @return
	 */
	public double getQ(Mineral mineral, Machinetool.DustSuppression ds) {
		// A missing rock entry is created with all-zero q, so unknown pairs give 0 rather than an
		// error.
		DustQ q = getDustQ(mineral);
		return q.getQ()[ds.ordinal()];
	}
	
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Выдает данные по q, создавая запись, если её нет
	 * @param mineral
	 * @return
	 */
	public DustQ getDustQ(Mineral mineral) {
		// Entries are matched by rock code; a new entry is added to the list but not stored by
		// this method.
		for (DustQ q : getDustQList()) {
			if (q.getMineral() == mineral.getCode())
			return q;
		}
		DustQ q = new DustQ(getCode(), mineral.getCode());
		getDustQList().add(q);
		return q;
	}
}
