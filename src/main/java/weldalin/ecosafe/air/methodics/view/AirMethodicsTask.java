/*
 * Task view for the methodics tree: it holds call parameters and two flags, and builds a
 * MethodicsTreePanel that receives this task and the metric-number flag.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.EcoResources;
import weldalin.ecosafe.air.methodics.ICallParam;

import javax.swing.Icon;

public class AirMethodicsTask extends AbstractTaskView {

	private ICallParam callParams; 
	private boolean onlySelectMethodics; 
	private boolean showMetNum;
	
	public AirMethodicsTask() {

	}

	public Object createPanel() {
		// showMetNum is passed by value when the panel is created, so setShowMetNum must be called
		// before this to affect the new panel.
		return new MethodicsTreePanel( this, showMetNum );
	}
	
	public Icon createIcon(){
		return EcoResources.getInstance().getIcon("air.gif");
	}

	public void setCallParams(ICallParam callParams) {
		this.callParams = callParams;
	}

	public ICallParam getCallParams() {
		return callParams;
	}

	public boolean isOnlySelectMethodics() {
		return onlySelectMethodics;
	}

	public void setOnlySelectMethodics(boolean onlySelectMethodics) {
		this.onlySelectMethodics = onlySelectMethodics;
	}
	
	public void setShowMetNum( boolean val ){
		showMetNum = val;
	}
	
	public boolean isShowMetNum() {
		return showMetNum;
	}
}
