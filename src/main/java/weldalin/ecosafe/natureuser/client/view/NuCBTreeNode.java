/*
 * Builds a checkable tree of nature users in which nodes keep little state of their own.
 * Selection, marks, data, dirty and view flags live in the shared ISelectController, keyed by the
 * user id, so all nodes with one id see the same values. Each constructor stores the controllers
 * and then calls initData. initData marks the id as viewed and eagerly creates child nodes from
 * the user's existing child list. The updateNuChilds variants fill a user's child list from
 * NatureUserController, filtered by regions. getChildCount and getChildAt hide children according
 * to the controller's show mode.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.CheckBoxNode;
import weldalin.ecosafe.natureuser.ISelectController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.util.Debug;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * 生態資源資料的帶有 checkBox 資料節點內容。
 * 
 */
public class NuCBTreeNode<E> extends NuTreeNode implements NuCheckBoxNode {
    
    /**
     * Every accessor below delegates to this with the node's user id.
     */
    private ISelectController selectController;
    private NatureUserController nuController;


    /**
     * True when the user held a non-null child list at construction, even an empty one; it is not
     * recomputed later.
     */
    boolean folder;

    public NuCBTreeNode(NuBaseNode parent, INatureUser nu,
            NatureUserController nuController, RegionsList regList, ISelectController selectController) {

        super(parent, nu);
        this.selectController = selectController;
        this.nuController = nuController;
        
        // Runs after both fields are assigned because initData reads selectController and passes
        // it to the child nodes.
        initData(nu);
    }
    
    public NuCBTreeNode(NuBaseNode parent, INatureUser nu, 
                        NatureUserController nuController, 
                        List<String> regList,
                        ISelectController selectController) {

        super(parent, nu);
        this.selectController = selectController;
        this.nuController = nuController;
        
        initData(nu);
    }
    
    public NuCBTreeNode(NuBaseNode parent, INatureUser nu, 
            NatureUserController nuController, 
            String[] regList,
            ISelectController selectController) {

        super(parent, nu);
        this.selectController = selectController;
        this.nuController = nuController;

        initData(nu);
    }

    /**
     * Takes the NatureUserController from the select controller; if that lookup throws
     * ServiceLocatorException, the trace is printed, nuController stays null and the node is still
     * built.
     */
    public NuCBTreeNode(NuBaseNode parent, INatureUser nu, 
                        ISelectController selectController ) {
        super(parent, nu);
        
        this.selectController = selectController;
        try {
            this.nuController = selectController.getNatureUserController();
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
       
        initData(nu);
    }

    protected void initData(INatureUser nu) {
        if (nu != null) {
            selectController.setView(nu.getId());
        }
        // A null child list makes a leaf, while a non-null list, even an empty one, makes a folder
        // with a fresh child vector.
        folder = nu != null && nu.getChilds() != null;
        
        if (folder) {
            childs = new Vector<>();
            for (INatureUser natureUser : nu.getChilds()) {
                // Each child gets this node as its parent and runs initData itself, so the whole
                // subtree already loaded is built here in one pass.
                childs.add(createChildNode(natureUser, selectController));
            }
        } else {
            return;
        }
    }
    
    /**
     * Overrides NuTreeNode's factory so a subtree built through the base constructor also gets
     * check-box nodes that share this node's select controller.
     */
    @Override
    protected NuCBTreeNode<E> createChildNode(INatureUser nu,
                                        NatureUserController nuController,
                                        RegionsList regList) {
        return new NuCBTreeNode<E>(this, nu, nuController, regList, selectController);
    }
    
    protected NuCBTreeNode<E> createChildNode(INatureUser nu,
            NatureUserController nuController, List<String> regList) {
        return new NuCBTreeNode<E>(this, nu, nuController, regList,
                selectController);
    }

    protected NuCBTreeNode<E> createChildNode(INatureUser nu,
            NatureUserController nuController, String[] regList) {
        return new NuCBTreeNode<E>(this, nu, nuController, regList,
                selectController);
    }
    
    /**
     * Passes on the controller it is given rather than the field; initData calls it with the
     * field.
     */
    protected NuCBTreeNode<E> createChildNode(INatureUser nu,
            ISelectController selectController) {
        return new NuCBTreeNode<E>(this, nu, selectController);
    }

    @Override
    protected void updateNuChilds(INatureUser nu, 
                                  NatureUserController nuController,
                                  RegionsList regList){
        try {
            // Region codes are set first; if that call or isExistsChilds throws, the outer catch
            // prints the trace and leaves the child list as it was.
            nu.setRegionCodes(nuController.getRegionCodes(nu.getId()));
            if (nuController.isExistsChilds(nu.getId())) {
                try {
                    // A null RegionsList passes null as the selected regions.
                    String[] selectedRegions = regList == null ? null : regList
                            .getSelectedRegions();
                    List<INatureUser> list = nuController.getINatureUserList(
                            selectedRegions,
                            true, nu.getId());
                    // An empty result is stored as null, so the user then counts as having no
                    // children; a failed fetch also stores null.
                    if (list.size() == 0)
                        list = null;
                    nu.setChilds(list);
                } catch (WeldalinException e) {
                    e.printStackTrace();
                    nu.setChilds(null);
                }
            }
        } catch (WeldalinException e) {
            e.printStackTrace();
        }
    }
    
    protected void updateNuChilds(INatureUser nu, NatureUserController nuController,
                    List<String> regList) {
        try {
            nu.setRegionCodes(nuController.getRegionCodes(nu.getId()));
            // regList must be non-null here, and unlike the RegionsList variant this one fetches
            // without asking isExistsChilds first.
            String[] selectedRegions = regList.toArray(new String[regList
                    .size()]);
            List<INatureUser> list = nuController.getINatureUserList(selectedRegions, true,
                    nu.getId());
            if (list.size() == 0)
                list = null;
            nu.setChilds(list);
        } catch (WeldalinException e) {
            e.printStackTrace();
            nu.setChilds(null);
        }
    }
    
    /**
     * Nesting depth for the debug timing lines; space() turns it into that many leading spaces so
     * nested loads print indented.
     */
    int lev = 0;
    private String space(){
        String res="";
        for(int i=0;i<lev;i++)res+=" ";
        return res;
    }
    
    
    protected void updateNuChilds(INatureUser nu, 
                    NatureUserController nuController,
                    String[] regList) {
        try {
            Debug.showTime(space()+"udpateNu start nu.id="+(nu == null ? null : nu.getId()));
            lev++;
            // A null user is replaced with one whose id is empty, which loads the top-level list
            // instead of one parent's children; it becomes this node's user, which holds that list.
            if(nu==null) setNatureUser(nu = new BaseNatureUser(""));
            List<INatureUser> list;
            // For example, a node built with a null user gets an empty id, loads the top-level
            // list and then skips the region-code lookup, which runs only for a non-empty id.
            if ("".equals(nu.getId())) {
                // 上層往下
                list = nuController.getINatureUserTopList(regList, true);
            } else {
                list = nuController.getINatureUserList(regList, true,
                        nu.getId());
            }
            if (list.size() == 0)
                list = null;
            nu.setChilds(list);
            if(!"".equals(nu.getId())){
                nu.setRegionCodes(nuController.getRegionCodes(nu.getId()));
            }
            Debug.showTime(space()+"udpateNu  end nu.id="+nu.getId());
            lev--;
        } catch (WeldalinException e) {
            e.printStackTrace();
            nu.setChilds(null);
        }
    }

    /**
     * Because the checked state lives in the controller, setting it through one node changes it
     * for every node with the same id.
     */
    @Override
    public boolean isSelected() {
        return selectController.isSelected(getNatureUser().getId());
    }

    @Override
    public void setSelected(boolean newValue) {
        selectController.setSelected(getNatureUser().getId(), newValue);
    }

    @Override
    public String getText() {
        return getNatureUser().getName();
    }

    /**
     * Display text is always the user's name, so this setter does nothing.
     */
    @Override
    public void setText(String newValue) {
    }
    
    /**
     * Only the selection state of a CheckBoxNode is copied; any other object is ignored and the
     * user stays the same.
     */
    @Override
    public void setUserObject(Object object) {
        if (object instanceof CheckBoxNode) {
            setSelected(((CheckBoxNode)object).isSelected());
        }
    }

    @Override
    public boolean isExistData() {
        return isDataExists();
    }

    @Override
    public void setExistData(boolean newValue) {
        setDataExists(newValue);
    }

    public boolean isFolder() {
        return folder;
    }

    private String getNuCode() {
        return getNatureUser().getId();
    }

    @Override
    public boolean isMarked() {
        return selectController.isMarked(getNuCode());
    }

    @Override
    public void setMarked(boolean value) {
        selectController.setMarked(getNuCode(), value);
    }

    /**
     * Returns whatever the controller holds for this id, cast to E.
     */
    public E getData() {
        return (E)selectController.getData(getNuCode());
    }

    public void setData(E data) {
        selectController.setData(getNuCode(), data);
    }

    public boolean isDataExists() {
        return selectController.isDataExists(getNuCode());
    }

    public void setDataExists(boolean isDataExists) {
        selectController.setMarked(getNuCode(), isDataExists);
    }

    public boolean isDataLoaded() {
        return selectController.isDataLoaded(getNuCode());
    }

    public void setDataLoaded(boolean isDataLoaded) {
        selectController.setDataLoaded(getNuCode(), isDataLoaded);
    }

    public boolean isView() {
        return selectController.isView(getNuCode());
    }

    /**
     * false calls resetView instead of passing the flag on, in the same way as setDirty below.
     */
    public void setView(boolean isView) {
        if (isView) {
            selectController.setView(getNuCode());
        } else {
            selectController.resetView(getNuCode());
        }
    }

    public boolean isEditable() {
        return selectController.isEditable(getNuCode());
    }

    public void setEditable(boolean isEditable) {
        selectController.setEditable(getNuCode(), isEditable);
    }

    public Object getDataInfo() {
        return selectController.getDataInfo(getNuCode());
    }

    public void setDataInfo(Object dataInfo) {
        selectController.setDataInfo(getNuCode(), dataInfo);
    }

    /**
     * 取得所選取的資料清單。
     * 
     * @return <code>List</code> 本次執行選取的資料清單代碼。
     */
    public List<String> getConfList() {
        return selectController.getConfList();
    }
    /**
     * 設定所選取的資料清單。
     * 
     * @param confList <code>List</code> 要設定成為的選取項目
     */
    public void setConfList(List<String> confList){
        selectController.setConfList(confList);
    }
    /**
     * 此節點的主題資料是否已被更動。
     * 
     * @return <code>true</code> 如果此節點主題資料被更動過。
     */
    public boolean isDirty() {
        return selectController.isDirty(getNuCode());
    }

    /**
     * 設定此節點主題資料是否已被更動。
     * 
     * @param dirty
     *            <code>true</code> 此節點主題資料被更動過。
     */
    public void setDirty( boolean dirty ) {
        if( dirty ){
            selectController.setDirty(getNuCode());
        }else{
            selectController.resetDirty(getNuCode());
        }
    }
    /**
     * 設定此節點的主題資料為已被更動過。
     * 
     */
    public void setDirty() {
        selectController.setDirty(getNuCode());
    }
    /**
     * 重設此節點的主題資料為可以不必再儲存。
     * 
     */
    public void resetDirty() {
        selectController.resetDirty(getNuCode());
    }

    /**
     * With show mode SM_ALL the base class returns children unfiltered; otherwise index counts
     * only visible children and is mapped to a position in childs.
     */
    @Override
    public NuCBTreeNode<E> getChildAt(int index) {
        if (selectController.getShowMode() == ISelectController.SM_ALL )
            return (NuCBTreeNode<E>) super.getChildAt(index);
        
        if (childs == null) {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }
        // Example under SM_DATAEXISTS with index 1 and children a (no data, no children), b and c
        // (both with data): a leaves visibleIndex at -1, b raises it to 0, c raises it to 1 at
        // realIndex 2, so c is returned.
        int realIndex = -1;
        int visibleIndex = -1;
        Enumeration<?> e = childs.elements();
        while (e.hasMoreElements()) {
            @SuppressWarnings("unchecked")
            NuCBTreeNode<E> node = (NuCBTreeNode<E>)e.nextElement();
            
            // A show mode that matches no case counts no child, so getChildCount returns 0 and a
            // non-negative index throws here.
            switch( selectController.getShowMode() ){
            
            // The child's getChildCount applies the same filter one level down, so a branch stays
            // visible while any descendant passes; this walks the subtree on every call.
            case ISelectController.SM_DATAEXISTS:
                /* 只顯示有數據或有可顯示子節點的節點。 */
                if( node.isDataExists() || node.getChildCount()>0 ){
                    visibleIndex++;
                }
                break;
                
            case ISelectController.SM_MARKED:
                /* 只顯示有註記或有可顯示子節點的節點。 */
                if( node.isMarked() || node.getChildCount()>0 ){
                    visibleIndex++;
                }
                break;
            
            case ISelectController.SM_SELECTED:
                /* 只顯示有被選取或有可顯示子節點的節點。 */
                if( node.isSelected() || node.getChildCount()>0  ){
                    visibleIndex++;
                }
                break;
            
            }
            realIndex++;
            if( visibleIndex==index ) return (NuCBTreeNode<E>) childs.elementAt(realIndex);
        }
        // Reached when index is not less than the number of visible children.
        throw new ArrayIndexOutOfBoundsException( "index unmatched" );
    }
    
    @Override
    public int getChildCount() {
        if (selectController.getShowMode() == ISelectController.SM_ALL )
            return super.getChildCount();
        
        // With no children the count is 0, whereas getChildAt throws.
        if (childs == null) {
            return 0;
        }
        int count = 0;
        Enumeration<?> e = childs.elements();
        while (e.hasMoreElements()) {
            @SuppressWarnings("unchecked")
            NuCBTreeNode<E> node = (NuCBTreeNode<E>)e.nextElement();
            
            switch( selectController.getShowMode() ){
            
            case ISelectController.SM_DATAEXISTS:
                /* 只計算有數據或有可顯示子節點的節點。 */
                if( node.isDataExists() || node.getChildCount()>0 ){
                    count++;
                }
                break;
                
            case ISelectController.SM_MARKED:
                /* 只計算有註記或有可顯示子節點的節點。 */
                if( node.isMarked() || node.getChildCount()>0 ){
                    count++;
                }
                break;
            
            case ISelectController.SM_SELECTED:
                /* 只計算有被選取或有可顯示子節點的節點。 */
                if( node.isSelected() || node.getChildCount()>0 ){
                    count++;
                }
                break;
            
            }
        }
        return count;
    }
    
    /**
     * 複製節點，但不複製子節點。
     */
    @Override
    public Object clone() {
        // Clears the copy's child reference so it starts with no children instead of sharing this
        // node's child vector.
        NuCBTreeNode newNode = (NuCBTreeNode)super.clone();
        newNode.childs = null;
        return newNode;
    }



}
