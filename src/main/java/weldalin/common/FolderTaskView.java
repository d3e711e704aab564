/*
 * Task view node that acts as a folder: it has no icon or panel of its own and is allowed only
 * while it has at least one child view.
 */
package weldalin.common;

import java.util.List;

import javax.swing.Icon;

public class FolderTaskView extends AbstractTaskView {

	@Override
	protected Icon createIcon() {
		return null;
	}

	@Override
	protected Object createPanel() {
		return null;
	}

	@Override
	public boolean isAllowed() {
		List<TaskView> childs = getChilds();
		if (childs!=null && childs.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	@Override		
	public boolean isFolder() {
		return true;
	}

	@Override
	public int getHashCode() {
		return 0;
	}
	
}
