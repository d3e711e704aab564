/*
 * A base sortable table model over a list of greenhouse-gas source rows. It holds shared captions
 * for the emission columns and one switch that makes the whole table editable or read-only.
 */
package weldalin.ecosafe.hotbedgas.view;

import weldalin.ecosafe.hotbedgas.HgSource;

import and.swing.AbstractSortedModel;

import java.util.List;

public abstract class AbtsractHgTableModel<E extends HgSource> extends AbstractSortedModel<E>
{
	private static final long serialVersionUID = 1L;
	public static final String EMISSION_N2O = "Годовой выброс N2O тыс.тонн/год";
	public static final String EMISSION_CH4 = "Годовой выброс метана тыс.тонн/год";
	public static final String EMISSION_CO2 = "Годовой выброс CO2 тыс.тонн/год";

	public static final String ALL_CO2 = "Всего выбросы парниковых газов в CO2 эквиваленте, тыс.тонн";

	/**
	 * Keeps the caller's list reference as given.
	 */
	private List<E> list;
	/**
	 * False by default, so new models are read-only until setEditable(true) is called.
	 */
	private boolean editable;

	public AbtsractHgTableModel(List<E> list)
	{
		this.list = list;
	}

	public List<E> getList()
	{
		return list;
	}



	public boolean isEditable()
	{
		return editable;
	}
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * Row and column are ignored. Every cell shares the single editable flag.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return isEditable();
	}
}
