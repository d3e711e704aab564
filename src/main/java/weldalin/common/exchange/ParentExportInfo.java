/*
 * Copies an ExportInfo together with its direct children, storing each child as a new
 * BaseExportInfo. A source without children gives an empty list, never null.
 */
package weldalin.common.exchange;

import java.util.ArrayList;
import java.util.List;

/**
 * Информация об экспорте с копиями дочерних элементов
 */
public class ParentExportInfo extends BaseExportInfo{

	private static final long serialVersionUID = 1L;

	private List<ExportInfo> children = new ArrayList<ExportInfo>();
	
	public ParentExportInfo(ExportInfo info){
		super(info);
		if (info.getChildren() != null){
			for(ExportInfo e: info.getChildren()){
				children.add(new BaseExportInfo(e));
			}
		}
	}

	@Override
	public List<? extends ExportInfo> getChildren() {
		return children;
	}
}
