/*
 * Base class for packages that group child packages for both import and export. Its state combines
 * its own enabled flag and import kind with the state of its children. Validity, enablement, XML
 * output, the error report and clearing are all worked out by walking the children. Each added
 * child gets an id built from the parent's id and its position. The children list stays null until
 * the first addChild.
 */
package weldalin.common.exchange;

import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс пакета обработки импортируемых и экспортируемых объектов
 */
public abstract class ParentPackage<E> implements ExportPackage<E>, ImportPackage<E>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * null means no child was ever added; some methods treat null and empty differently (see
	 * isEnabled).
	 */
	protected List<ChildPackage<?>> children;
	private boolean enabled = true;
	/**
	 * New packages start as UPDATE; once the kind becomes INSERT or DELETE, setImportKind no
	 * longer changes it.
	 */
	protected ImportKind importKind = ImportKind.UPDATE;
	private String id;

	public ParentPackage(String id){
		this.id = id;
	}
	

	public String getId(){
		return id;
	}

	@Override
	public String getErrorReport() {
		String result = "";
		if (children == null) return result;
		for(ExportInfo info: children){
			if (info.getErrorReport() != null){
				result += info.getErrorReport() + "\n"; 
			}
		}
		return result;
	}

	@Override
	public ExportInfo getParent() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Needs every child valid, the package's own flag set, and at least one enabled child. A
		// null children list counts as enabled, but an empty one (for example after clear) does
		// not.
		if (isValid() && enabled && childEnabled()){
			return true;
		}
		return false;
	}

	public boolean isValid(){
		if (children != null){
			for (ExportInfo info: children){
				if (!info.isValid()){
					return false;
				}
			}
		}
		return true;
	}
	
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		// The flag is pushed to every child, if any was added.
		if (children == null) return;
		for (ExportInfo info: children){
			info.setEnabled(enable);
		}
	}
	
	private boolean childEnabled() {
		if (children != null){
			for (ExportInfo info: children){
				if (info.isEnabled()){
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	public List<? extends ExportInfo> getChildren() {		
		// Only the first child's parent is checked; if it is null, the parent of every child is
		// set to this package.
		if (children != null && !children.isEmpty() && children.get(0).getParent() == null){
			for(ChildPackage<?> child: children){
				child.setParent(this);
			}
		}
		return children;
	}

	public ExportInfo getChildren(int index)  {
		if (children != null && index >= 0 && index < children.size()){
			return children.get(index);
		} else {
			return null;
		}
	}

	public void addChild(ChildPackage<?> child){
		if (children == null){
			children = new ArrayList<ChildPackage<?>>();
		}
		// Ids follow "parentId#index", where index is the list size before adding; e.g. under
		// parent "42", the third child added becomes "42#2".
		child.setId(getId() + "#" + children.size());
		child.setParent(this);
		children.add(child);
	}

	@Override
	public int getChildCount() {
		return getChildren() != null ? getChildren().size() : 0;
	}
	
	@Override
	public String toXML(){
		String result = "";
		if (children == null) return result;
		for (ExportInfo child: children){
			if (child.isEnabled()) {
				// Only enabled children contribute, each followed by a newline; with no children
				// the result is an empty string.
				result += child.toXML() + "\n" ;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "";
	}

	@Override
	public boolean isNew() {
		if (getImportKind() == ImportKind.INSERT){
			return true;
		}
		return false;
	}

	@Override
	public boolean isDelete() {
		if (getImportKind() == ImportKind.DELETE){
			return true;
		}
		return false;
	}

	@Override
	public void setImportKind(ImportKind importKind) {
		// Checks the kind through getImportKind, which subclasses may override; e.g. after INSERT,
		// setReplace(true) leaves the kind as INSERT.
		if (isNew() || isDelete()) return;
		this.importKind = importKind;
	}
	
	@Override
	public boolean isReplace() {
		if (getImportKind() == ImportKind.REPLACE){
			return true;
		}
		return false;
	}

	@Override
	public void setReplace(boolean replace) {
		setImportKind(replace ? ImportKind.REPLACE : ImportKind.UPDATE);
	}
	
	@Override
	public boolean isUpdate() {
		if (getImportKind() == ImportKind.UPDATE){
			return true;
		}
		return false;
	}
	
	/**
	 * Возвращает признак возможности отключить пакет.
	 */
	@Override
	public boolean canDisabled(){
		return true;
	}
	
	@Override
	public void clear() {
		if (children != null){
			for(ExportPackage<?> ep: children){
				// Each child is cleared before the list is emptied; the list stays non-null, so
				// isEnabled returns false afterwards.
				ep.clear();
			}			
			children.clear();
		}
	}
	
	@Override
	public boolean isDifferent() {
		return false;
	}

	@Override
	public ImportKind getImportKind() {
		return importKind;
	}


	@Override
	public String getStatus() {
		if (isValid()){
			// Reads the field directly rather than through getImportKind, so an override of the
			// getter does not change which pair of labels is chosen.
			if (importKind != null){
				return isEnabled() ? "принят" : "отклонен";
			}
			return isEnabled() ? "выгружен" : "отменен";
		}
		return "ошибки";
	}
}
