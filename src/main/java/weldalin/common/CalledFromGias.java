/*
 * Entry point that takes an array of command-line style arguments.
 */
package weldalin.common;

public interface CalledFromGias {

	public void run(String[] args);
	
}
