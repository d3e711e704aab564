/*
 * Contract for a named window configuration that stores position, size and state. It can also save
 * and restore arbitrary properties through a string form.
 */
package weldalin.common;

import java.awt.Rectangle;

public interface IWindowConfig {
	String TOP = "top";
	String LEFT = "left";
	String WIDTH = "width";
	String HEIGHT = "height";
	String STATE = "state";
	
	/**
	 * Values accepted by setWindowPos and returned by getWindowState.
	 */
	int STATE_NORMAL = 0;
	int STATE_MAX = 1;
	int STATE_MIN = 2;
	
	String getName();
	void setName(String name);
	
	void setProperties(String properties);
	String propertiesToString(); 
	
	void setWindowPos(int top, int left, int width, int height, int state);
	Object getProperty(String name);
	void setProperty(String name, Object value);
	Rectangle getWindowBounds();
	int getWindowState();
}
