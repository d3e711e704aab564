package weldalin.ecosafe.natureuser.client.view;

import java.io.Serializable;
import java.util.EventObject;

/**
 * 
 * Notifies of a new changing of marked(checked) nature users.
 * The changing can be started by adding or removing marked nature user.
 * 
 */
public class NatureUserListChangeEvent extends EventObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is a string key of the nature user, not the user object.
	 */
	private String nu;
	
	/**
	 * true means the user became marked and false means unmarked.
	 */
	private boolean state;
	
	public NatureUserListChangeEvent(Object source, String nu, boolean state) {
		super(source);
		this.nu = nu;
		this.state = state;
	}
	
	/**
	 * Returns changing nature user. 
	 * @return the changing nature user
	 */
	public String getNu() {
		return nu;
	}
	
	/**
	 * Returns state(checked, unchecked) changing nature user. 
	 * @return the state of the changing nature user
	 */
	public boolean getState() {
		return state;
	}
}
