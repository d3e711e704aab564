package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.INatureUser;

import java.io.Serializable;
import java.util.EventObject;

/**
 * 
 * Notifies of a change of the current nature user.
 *  <p>
 *  
 *  After this event the {@link #getNewNu()} can be <code>null</code>. It
 *   means that the panel is no longer active.
 * 
 */
public class NatureUserEvent extends EventObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * It may be null when the panel has no current user.
	 */
	private INatureUser newNu;
	
	public NatureUserEvent(Object source, INatureUser newNu) {
		super(source);
		this.newNu = newNu;
	}
	
	/**
	 * Returns current nature user. 
	 * @return the current nature user or <code>null</code> if
	 *  there is not current nature user.
	 */
	public INatureUser getNewNu() {
		return newNu;
	}
}
