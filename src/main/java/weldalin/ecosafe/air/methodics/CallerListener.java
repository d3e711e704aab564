package weldalin.ecosafe.air.methodics;

/**
 * Listener вызова методики удаленно.
 */
public interface CallerListener {
	
	/**
	 * Receives text messages from a remotely called method.
	 */
	void write(String message);

}
