package weldalin.ecosafe.natureuser.client.view;

import java.util.EventListener;

/**
 * 
 * Listener for changes of the current nature user on a panel.
 * <p>
 * 
 * When this listener is notified, it will receive a {@link NatureUserEvent} 
 * object that identifies the new nature user.
 *
 * @see NatureUserEvent
 */
public interface NatureUserListener extends EventListener {
	
	/**
	 * Invoked when a new changing of current nature user on a panel 
	 * has occured.
	 * @param e the changing nature user
	 */
	void natureUserChange(NatureUserEvent e);

}
