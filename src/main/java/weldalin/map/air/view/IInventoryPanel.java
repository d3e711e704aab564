/*
 * Contract for a panel that manages emission inventories. It loads its data from task parameters
 * and a calculation variant, exposes its actions, and reports and changes the selected source to
 * selection listeners. It also adds emission sources and switches or updates the inventory in use.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.InventorySource;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.CalcVariant;

import and.dbcomp.dao.DaoException;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

public interface IInventoryPanel {

	/**
	 * Both this method and updateInventory can throw DaoException, so callers have to handle
	 * data-access failures.
	 */
	public void setTaskParams(TaskParams taskParams, CalcVariant calcVariant)
			throws DaoException;

	public List<Action> getActions();

	public void addSelectionListener(ListSelectionListener l);

	public InventorySource getSelectedSource();

	public void updateSources();

	public void setSelectedSource(InventorySource source);

	public List<Inventory> getInventoryList();

	public Inventory getInventory();

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener);

	public void addSource(EmissionSource newSource);

	public void setInventoryList(Inventory inv);

	public void updateInventory(Inventory selectedInventory)
			throws DaoException;
}
