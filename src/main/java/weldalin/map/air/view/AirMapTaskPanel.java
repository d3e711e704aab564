/*
 * Declares the inputs an air-pollution map task panel has to expose: background concentration
 * posts, the calculation variant, meteorological characteristics, wind settings and the inventory
 * list. It also declares paired getters and setters for several parameters. The constructor only
 * passes the task view up to MapTaskPanel, and concrete subclasses supply all storage.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.OND86Calculator;
import weldalin.air.ond86.WindSettings;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.map.CalcVariant;
import weldalin.map.view.MapTaskPanel;

import java.util.Collection;
import java.util.List;

public abstract class AirMapTaskPanel extends MapTaskPanel {

	public AirMapTaskPanel(TaskView taskView) {
		super(taskView);
	}

	public abstract Collection<BackConcPost> getBackConcPosts();

	public abstract CalcVariant getCalcVariant();

	public abstract MeteoChar getMeteoChar();

	public abstract float getE3();

	public abstract void setE3(float e3);

	public abstract float getCityArea();

	public abstract void setCityArea(float cityArea);

	public abstract OND86Calculator.Season getSeason();

	public abstract void setSeason(OND86Calculator.Season season);

	/**
	 * There is a setter for the given temperature only, so the value read here is never written
	 * through this class.
	 */
	public abstract float getTemperature();

	public abstract float getGivenTemperature();

	public abstract void setGivenTemperature(float givenTemperature);

	public abstract int getCountBagSource();

	public abstract void setCountBagSource(int countBagSource);

	public abstract WindSettings getWindSettings();

	public abstract List<Inventory> getInventoryList();

}
