/*
 * Declares entry points for opening, showing and selecting methodics for an owner object and an
 * ICallParam. Two calls return lists of Long, selectSingleMethodics returns one Long, and each can
 * throw WeldalinException.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.WeldalinException;

import java.util.List;

/**
 * Оболочка для открытия и выбора методик.
 */
public interface MethodicsShell {

	void openWindow(Object owner, ICallParam callParams) throws WeldalinException;
	List<Long> showMethodics(Object owner, ICallParam callParams) throws WeldalinException;
	List<Long> selectMethodics(Object owner, ICallParam callParams) throws WeldalinException;
	Long selectSingleMethodics(Object owner, ICallParam callParams) throws WeldalinException;
	void selectNameMethodics(Object owner, ICallParam callParams) throws WeldalinException;
	
}
