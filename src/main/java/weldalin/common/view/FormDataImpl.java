/*
 * Holds an INatureUser as the form owner and an arbitrary value, both set once in the constructor
 * and returned as they are by the FormData getters.
 */
package weldalin.common.view;

import weldalin.common.INatureUser;

/**
 * Простейшая реализация интерфейса {@link FormData}.
 */
public class FormDataImpl implements FormData {

	private INatureUser nu;
	private Object value;

	public FormDataImpl(INatureUser nu, Object value)
	{
		this.nu = nu;
		this.value = value;
	}
	
	public Object getFormOwner()
	{
		return this.nu;
	}

	public Object getFormSummation() 
	{
		return this.value;
	}

}
