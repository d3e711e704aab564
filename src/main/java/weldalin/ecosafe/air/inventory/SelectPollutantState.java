/*
 * Holds one selectable action for a pollutant row: delete it, keep the earlier data, or fill it
 * from the methodology. Each action has a label and a description, and two methods step through
 * the actions in a cycle.
 */
package weldalin.ecosafe.air.inventory;

public class SelectPollutantState {

	public enum State{

		Delete, Ignore, Fill;

		public String getName(){
			// Labels and descriptions are looked up by ordinal, so both arrays must stay in the
			// same order as the constants.
			return STATE_NAMES[this.ordinal()];
		}

		public String getDescr(){
			return STATE_DESCR[this.ordinal()];
		}

	}

	private static final String[] STATE_NAMES = {"Удалить", "Пропустить", "Заполнить"};
	private static final String[] STATE_DESCR = {
			"Удалить ЗВ",
			"Сохранить ранее введенные данные",
			"Заполнить рассчитанными данными из методики" };

	/**
	 * The state is null until setState is called. getStateOrdinal and switching on a null state
	 * throw NullPointerException.
	 */
	private State state;

	public State getState() {
		return state;
	}

	public void setState( State state ){
		this.state = state;
	}

	public int getStateOrdinal(){
		return this.state.ordinal();
	}

	public void nextState(){
		// Cycles Fill to Ignore, Ignore to Delete, then Delete back to Fill. prevState walks the
		// same cycle in reverse.
		switch( this.state ){
			case Delete:
				state = State.Fill;
				break;
			case Ignore:
				state = State.Delete;
				break;
			case Fill:
				state = State.Ignore;
				break;
		}
	}

	public void prevState(){
		switch( this.state ){
			case Delete:
				state = State.Ignore;
				break;
			case Ignore:
				state = State.Fill;
				break;
			case Fill:
				state = State.Delete;
				break;
		}
	}

	

}
