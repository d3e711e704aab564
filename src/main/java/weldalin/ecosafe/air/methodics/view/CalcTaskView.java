/*
 * Task view for one calculation of a methodics header, bound to a parent MethodicsTaskView: it
 * uses the parent's shell, icon and controller, asks the parent to build its panel, and
 * unregisters from the parent when the panel closes. Precision and formula size are forwarded to
 * the MethodicsTaskPanel once it exists.
 */
package weldalin.ecosafe.air.methodics.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;

import javax.swing.Icon;

public class CalcTaskView extends AbstractTaskView {

	private IMethodicsHeader header;
	private MethodicsTaskView parent;
	

	public CalcTaskView( IMethodicsHeader header, MethodicsTaskView parent){
		this.header = header;
		this.parent = parent;
		// Sharing the parent's shell lets createPanel report errors in that same shell.
		this.setTaskShell(parent.getTaskShell());
	}
	
	
	protected Icon createIcon(){
		return parent.getIcon();
	}
	
	@Override
	protected Object createPanel() {
		try {
			// On WeldalinException the error is shown and null is returned in place of a panel.
			return parent.createCalcPanel(this);
		} catch (WeldalinException e) {
			getTaskShell().showError(e);
		}
		return null;
	}
	
	public IMethodicsHeader getHeader() {
		return header;
	}
	
	
	public void panelClosed(Object panel){
		// The parent drops this calculation before the inherited close handling runs.
		parent.removeCalc(this);
		super.panelClosed(panel);
	}
	
	@Override
	public String getToolTipText() {
		if( header != null ){
			// Null source or calculation names become empty strings; with no header the inherited
			// tooltip is used.
			return "<html>" + super.getTitle() 
							+ "<br>  Источник выброса: " + header.getSourceNumber()
							+ " " + (header.getSourceName() == null ? "" : header.getSourceName())
							+ "<br>  Расчет: " + header.getCalcNumber()
							+ " " + (header.getName() == null ? "" : header.getName())
							+ "</html>";
		}		
		return super.getToolTipText();
	}

	@Override
	public String getTitle() {
		return super.getTitle() + "  " + header;
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	@Override
	public Object getController() {
		return parent.getController();
	}


	public MethodicsTaskView getMethodicsTaskView() {
		return parent;
	}
	
	public CallerListener getCallerListener(){
		// Null when the parent has no call parameters.
		return parent.getCallParams() != null ? parent.getCallParams().getListener() : null;
	}


	public void setPrecision( int precision ) {
		// Does nothing until the panel exists and holds a methodics object.
		if( panel != null && ((MethodicsTaskPanel)panel).getMethodics() != null ){
			((MethodicsTaskPanel)panel).getMethodics().setPrecision( precision );
		}
	}
	
	public int getPrecision(){
		if( panel != null && ((MethodicsTaskPanel)panel).getMethodics() != null ){
			return ((MethodicsTaskPanel)panel).getMethodics().getPrecision();
		}
		// Zero means there is no panel or methodics object yet.
		return 0;
	}
	
	public void setFormulaSize( int fSize ){
		if( panel != null ){
			((MethodicsTaskPanel)panel).setFormulaSize(fSize);
			((MethodicsTaskPanel)panel).getCalcPanel();
		}
	}
	
	public int getFormulaSize(){
		if( panel != null ){
			return ((MethodicsTaskPanel)panel).getFormulaSize();
		}
		return 0;
	}
}
