/*
 * A task view implementing GiasTaskView that supplies no panel, DLL name, node description or
 * icon; each of these getters returns null.
 */
package weldalin.tasks;

import weldalin.common.AbstractTaskView;
import weldalin.common.GiasTaskView;

import javax.swing.Icon;

public class ExportTask
	extends AbstractTaskView
	implements GiasTaskView
{
	@Override
	protected Object createPanel() {
		return null;
	}

	public String getDll() {
		return null;
	}

	public String getNodeDescr() {
		return null;
	}

	protected Icon createIcon() {
		return null;
	}
}
