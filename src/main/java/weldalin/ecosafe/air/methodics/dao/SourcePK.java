/*
 * Holds a user, a method number and a source number together as one value, set only through the
 * constructor and read through getters.
 */
package weldalin.ecosafe.air.methodics.dao;

public class SourcePK {

	private String user;
	private int metodic;
	private int number;
	
	public SourcePK(String user, int metodic, int number) {
		this.user = user;
		this.metodic = metodic;
		this.number = number;
	}

	public String getUser() {
		return user;
	}

	public int getMetodic() {
		return metodic;
	}

	public int getNumber() {
		return number;
	}
	
}
