/*
 * Base for the array- and list-backed section models: it holds the shared F2tpDetails reference
 * and decides editability for the subclasses' isCellEditable, and setF2tp swaps the form without
 * firing any table event.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.ecosafe.air.f2tp.F2tpDetails;

import javax.swing.table.AbstractTableModel;

public abstract class F2tpSModel extends AbstractTableModel{
	private static final long serialVersionUID = 1L;

	protected F2tpDetails f2tp;
	
	public F2tpSModel(F2tpDetails f2tp){
		this.f2tp = f2tp;
	}
	
	protected boolean isEditable() {
		return f2tp != null && f2tp.getNuCode() != null && f2tp.getNuCode().length() > 0;
	}

	public F2tpDetails getF2tp() {
		return f2tp;
	}

	public void setF2tp(F2tpDetails f2tp) {
		this.f2tp = f2tp;
	}
}
