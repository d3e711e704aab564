/*
 * Tree-table model whose root is a List of ExportInfo, with each deeper node an ExportInfo that
 * has its own children list. It has three columns: a tree column, an icon for the item's state and
 * the caption. Cell values and tooltips come from each item's validity, parent and enabled flags.
 * The state icons are static, loaded on first use and shared by all instances.
 */
package weldalin.common.view;

import weldalin.common.exchange.ExportInfo;

import and.swing.treetable.AbstractTreeTableModel;
import and.swing.treetable.TreeTableModel;

import java.util.List;

import javax.swing.ImageIcon;

public class ExportTableModel extends AbstractTreeTableModel {

	private static ImageIcon invalidIcon;
	
	private static ImageIcon enableIcon;

	private static ImageIcon disableIcon;
	/**
	 * колонка с иконкой дерева
	 */
	public static final int COLUMN_TREE = 0;
	/**
	 * колонка с переключателем включения/отключения
	 */
	public static final int COLUMN_ENABLED = 1;
	/**
	 * колонка с названием 
	 */
	public static final int COLUMN_NAME = 2;
	/**
	 * количество колонок
	 */
	public static final int COLUMN_COUNT = 3;
	//************************************
	private static Class[] cTypes = 
	{TreeTableModel.class, ImageIcon.class, String.class};

	
	//*****************************
	protected ExportTableModel(Object root) {
		super(root);
	}
	//*****************************
	public ExportTableModel(List<ExportInfo> infoList) {
		// setInfoList stores the same list as the root.
		super(infoList);
		setInfoList(infoList);
	}
	
	public void setInfoList(List infoList) {
		root = infoList;
	}
	
	
    //***************************
    public int getColumnCount() {
		return COLUMN_COUNT;  
    }
    //**************************
    public String getColumnName(int column) {
        // Only the name column has a header text; the others get a single space.
        switch (column) {
        case COLUMN_NAME:
        	return "Наименование";
        default: 
            return " ";
        }        
    }
    //***********************************************************************
    private Object getValueAt(int column, ExportInfo info) {
        switch (column) {
        case COLUMN_TREE:
            return "";
        case COLUMN_ENABLED:
        	// An invalid item shows the invalid icon. A valid child that canDisabled forbids shows
        	// an empty cell, matching ExportPanel, which refuses to toggle it. Any other item
        	// shows the enabled or disabled icon.
        	if(info.isValid()){
        		if(info.getParent() != null && !info.canDisabled()){
        			return null;
        		}
        		return info.isEnabled()?getEnabledIcon():getDisabledIcon();
        	}
        	else
            	return getInvalidIcon();
        case COLUMN_NAME:
        	// Children are indented by two spaces; caption X under a parent shows as "  X".
        	return info.getParent() == null ? info.getCaption() : "  "+info.getCaption();
        default:
            return null;
        }        
    }
    //*********************************************************************
	protected Object getInvalidIcon() {
    	if (invalidIcon == null) {
			invalidIcon = new ImageIcon(getClass().getResource("/weldalin/resources/invalid_data.gif"));
		}
        return invalidIcon;
    }
	//*****************************************************************************
	protected Object getEnabledIcon() {
    	if(enableIcon == null) {
			enableIcon = new ImageIcon(getClass().getResource("/weldalin/resources/enable_data.gif"));
    	}
        return enableIcon;
    }
	//*****************************************************************************
	protected Object getDisabledIcon() {
    	if (disableIcon == null) {
			disableIcon = new ImageIcon(getClass().getResource("/weldalin/resources/disable_data.gif"));
		}
        return disableIcon;
	}
	//**********************************************************************
	public String getToolTipText(Object node, int column) {
		ExportInfo info = exportInfo(node);
		switch(column) {
		case COLUMN_ENABLED:
			// An invalid item's error report goes inside html pre, so its line breaks show in the
			// tooltip.
			if(!info.isValid())
				return "<html><pre>"+info.getErrorReport()+"</pre></html>";
			// Top-level items say whether they are selected; children get no tooltip in this
			// column.
			if(info.getParent() == null)
				return info.isEnabled() ? "Выбран" : "Отменен";
			break;
		}
		return null;
	}
	//***************************************************************
	public Class<?> getColumnClass(int columnIndex) {
		// columnIndex must be 0 to 2, or the array lookup throws.
		return cTypes[columnIndex];
	}
	//***************************************************************
	public Object getValueAt(Object node, int column) {
		ExportInfo info = exportInfo(node);
		return getValueAt(column, info);
	}
	//***************************************************************
	protected ExportInfo exportInfo(Object node) {
		// Any node that is not an ExportInfo makes this cast throw.
		return (ExportInfo)node;
	}
	//**********************************************************
	@Override
	public Object getChild(Object parent, int index) {
		// The root list is handled first because it is not an ExportInfo; an item with null
		// children has no child and a count of 0.
		if(parent instanceof List)
			return ((List)parent).get(index);
		if(exportInfo(parent).getChildren() != null)
			return exportInfo(parent).getChildren().get(index);
		return null;
	}
	//*******************************************************************
	@Override
	public int getChildCount(Object parent) {
		if(parent instanceof List)
			return ((List)parent).size();
		if(exportInfo(parent).getChildren()!=null)
			return exportInfo(parent).getChildren().size();
		return 0;
	}
}
