/*
 * Base class for inventory actions; it takes its resources from InventoryResources in place of
 * what EcosafeBaseAction would supply.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.EcosafeBaseAction;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class InventoryBaseAction extends EcosafeBaseAction {

private static final long serialVersionUID = 1L;

public InventoryBaseAction(String name) {
    super(name);
}

public InventoryBaseAction(String name, ActionListener actionListener) {
    super(name, actionListener);
}

public Resources getResource() {
    return InventoryResources.getInstance();
}
    
}
