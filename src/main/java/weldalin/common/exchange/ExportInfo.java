/*
 * Contract for one node in a tree of exchange results: identity, caption, an enabled switch,
 * validity with its error report, access to children and parent, an XML form and a status text.
 */
package weldalin.common.exchange;

import java.io.Serializable;
import java.util.List;

public interface ExportInfo extends Serializable {

	public String getId();
	
	public String getKind();
	
	public boolean isEnabled();
	
	public void setEnabled(boolean enable);

	public String getCaption();
	
	public boolean isValid();
	
	public String getErrorReport();
	
	public List<? extends ExportInfo> getChildren();
	
	public int getChildCount();
	
	public ExportInfo getChildren(int index);
	
	public ExportInfo getParent();
	
	public String toXML();
	
	boolean canDisabled();

	String getStatus();
	
}
