/*
 * View of the air emissions tab: createPanel builds an AirTaskPanel bound to this view, and
 * createIcon loads air.gif from the classpath.
 */
package weldalin.ecosafe.air;

import weldalin.common.AbstractTaskView;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Вид вкладки "Выбросы в атмосферу".
 */
public class AirTaskView extends AbstractTaskView {

	@Override
	public Object createPanel() {
		return new AirTaskPanel(this);
	}

	@Override
    public Icon createIcon() {
		return new ImageIcon(this.getClass().getResource("/weldalin/resources/air.gif"));
	}
}
