/*
 * Contract shared by the point, line and rectangle graphics of emission sources. It ties a graphic
 * to its source and inventory, exposes its two end coordinates and lets the layer reposition it
 * and toggle its label.
 */
package weldalin.map.layer.sources;

import weldalin.air.ond86.InventorySource;
import weldalin.ecosafe.air.inventory.Inventory;

import java.awt.Color;
import java.awt.Paint;

public interface EmissionSourceGraphic {
    final static Paint fillColor = Color.red;
    final static Paint selectedColor = Color.yellow;
    InventorySource getEmissionSource();
    void setEmissionSource(InventorySource emissionSource);
	Inventory getInventory();
	void setInventory(Inventory inventory);
	double getLon1();
	double getLat1();
	double getLon2();
	double getLat2();
	/**
	 * The layer passes {lat1, lon1, lat2, lon2} for point and line graphics. Rectangles get a
	 * radian polygon of four corners plus a closing corner.
	 */
	void set(double[] coords);
    void setHasLabel(boolean hasLabel);
}
