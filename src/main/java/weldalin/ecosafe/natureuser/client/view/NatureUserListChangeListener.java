package weldalin.ecosafe.natureuser.client.view;

import java.util.EventListener;

/**
 * 
 * Listener for changes of marked(checked) nature users.
 * <p>
 * 
 * When this listener is notified, it will receive a 
 * {@link weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent}
 * object that identifies the changed nature user.
 *
 * @see weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent
 */
public interface NatureUserListChangeListener extends EventListener {
	
	/**
	 * Invoked when a new changing of marked 
	 * (checked or unchecked) nature user has occured.
	 * @param e the changing nature user event
	 */
	void natureUserListChange(NatureUserListChangeEvent e);

}
