/*
 * A GiasTaskView whose panel, icon, DLL name and node description are all null, and which is
 * allowed in every case.
 */
package weldalin.tasks;

import weldalin.common.AbstractTaskView;
import weldalin.common.GiasTaskView;

import javax.swing.Icon;

public class GiasTask extends AbstractTaskView implements GiasTaskView
{
	protected Icon createIcon()
	{
		return null;
	}
	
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

    @Override
    public boolean isAllowed() {
        return true;
    }
}
