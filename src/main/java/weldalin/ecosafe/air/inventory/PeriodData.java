package weldalin.ecosafe.air.inventory;

/**
 * Данные об источнике в отчетном периоде.
 */
public class PeriodData {
	/**
	 * Each value has a matching set flag, so an explicit 0 or false can be told apart from a value
	 * never given.
	 */
	private int kv; //количество часов работы источника
	private boolean setKv = false;
	private long nummet; //количество методов очистки
	private boolean setNumMet = false;
	private boolean inUse; //работа в данный период
	private boolean setInUse = false;
	private int cnt; //колличество источников выбросов
	private boolean setCnt = false;
	private boolean simultaneity; //работа источников одновременна
	private boolean setSimultaneity = false;


	/**
	 * Количество часов работы источника
	 */
	public int getKv() {
		return kv;
	}

	public void setKv(int kv) {
		this.kv = kv;
		this.setKv = true;
	}

	public boolean isSetKv() {
		return setKv;
	}

	/**
	 * Количество методов очистки
	 */
	public long getNumMet() {
		return nummet;
	}

	public void setNumMet(long nummet) {
		this.nummet = nummet;
		this.setNumMet = true;
	}

	public boolean isSetNumMet() {
		return setNumMet;
	}

	/**
	 * Работа в данный период
	 */
	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
		this.setInUse = true;
	}

	public boolean isSetInUse() {
		return setInUse;
	}

	/**
	 * Колличество источников выбросов
	 */
	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
		this.setCnt = true;
	}

	public boolean isSetCnt() {
		return setCnt;
	}

	/**
	 * Работа источников одновременна
	 */
	public boolean isSimultaneity() {
		return this.simultaneity;
	}

	/**
	 * The parameter name does not matter; it sets simultaneity and its flag.
	 */
	public void setSimultaneity(boolean inUse) {
		this.simultaneity = inUse;
		this.setSimultaneity = true;
	}

	public boolean isSetSimultaneity() {
		return setSimultaneity;
	}
}
