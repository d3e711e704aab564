package weldalin.ecosafe.air.methodics;

/**
 * Listener вызова методики удаленно.
 * В сигнатуре возвращается {@code IMethodics}.
 */
public interface CallerListenerExt extends CallerListener {
	
	/**
	 * An overload that hands over the method object itself rather than text.
	 */
	void write(IMethodics method);

}
