/*
 * Builds a Swing tree of nature users fetched from a NatureUserController and keeps per-code
 * selection and data state for it. The constructor resolves the topmost owner, stores the base
 * code and region, then builds the full tree, indexing every node by nature user id in nodeMap.
 * When the current region later differs from the region the full tree was built for,
 * getTreeNuModel returns a lazily built copy that keeps only branches reaching a leaf of that
 * region. Flags such as selected, marked, data and dirty live in NodeInfo records kept in infoMap
 * by code and created on first write, and selection changes are announced to
 * NatureUserListChangeListener instances. Code lists are gathered from nodeMap or by walking a
 * subtree, and come back in hash order rather than tree order.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.DirtyMarker;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.ecosafe.natureuser.client.view.NuCBTreeNode;
import weldalin.natureuser.request.NatureUserControllerBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectController
        implements ISelectController {
    protected static final Logger log = LoggerFactory.getLogger(SelectController.class);

    /**
     * Per-code state record held in infoMap, apart from the tree nodes, so clearing nodeMap for a
     * rebuild leaves it in place; a fresh record has view true and every other flag false or null.
     */
    public class NodeInfo {
        private boolean selected = false;
        private boolean marked = false;
        private boolean dataExists = false;
        private boolean view = true;
        private Object data = null;
        private Object dataInfo = null;
        private boolean dirty = false;
        private boolean dataLoaded = false;
        private boolean editable = false;

        public boolean isSelected() {
            return selected;
        }

        /**
         * Any call marks the record dirty, even when the value does not change, and it stays dirty
         * until resetDirty or setDirty(false).
         */
        public void setSelected(boolean value) {
            this.selected = value;
            this.dirty = true;
        }

        public boolean isMarked() {
            return marked;
        }

        public void setMarked(boolean marked) {
            this.marked = marked;
        }

        public boolean isDataExists() {
            return dataExists;
        }

        public void setDataExists(boolean dataExists) {
            this.dataExists = dataExists;
        }

        public boolean isView() {
            return view;
        }

        public void setView(boolean view) {
            this.view = view;
        }

        public Object getData() {
            return data;
        }

        /**
         * A non-null value sets dataExists, but passing null leaves the flag as it was, so
         * clearing the data does not clear the existence flag.
         */
        public void setData(Object data) {
            this.data = data;
            if (data != null)
                this.dataExists = true;
        }

        public boolean isDirty() {
            if (this.dirty) return true;
            return false;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        public void setDirty() {
            this.dirty = true;

        }

        public void resetDirty() {
            this.dirty = false;
        }

        public boolean isDataLoaded() {
            return dataLoaded;
        }

        public void setDataLoaded(boolean dataLoaded) {
            this.dataLoaded = dataLoaded;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public Object getDataInfo() {
            return dataInfo;
        }

        public void setDataInfo(Object dataInfo) {
            this.dataInfo = dataInfo;
        }
    }

    /**
     * The create methods return this type, which lets setShowMode cast the current model and call
     * reload on it.
     */
    private class TreeNuModel
            extends DefaultTreeModel {
        private static final long serialVersionUID = 1L;

        /**
         * Builds a one-node model whose root wraps the controller's base nature user.
         */
        public TreeNuModel(ISelectController selectController) {
            super(new NuCBTreeNode<NodeInfo>(null, selectController.getBaseNatureUser(), selectController));
        }

        public TreeNuModel(NuCBTreeNode<NodeInfo> root) {
            super(root);
        }

    }

    private boolean regFilter;
    private String baseNuCode;// root node of model
    private NatureUser baseNatureUser;
    private NuCBTreeNode<NodeInfo> baseNode;
    private NatureUser rootNatureUser;
    private TreeModel treeModel;
    /**
     * NodeInfo records by nature user code; never cleared in this class, so state outlives tree
     * rebuilds.
     */
    private HashMap<String, NodeInfo> infoMap;
    private int selecteNodeMode;
    private int markedNodeMode;
    private NatureUserController natureUserController;
    protected transient EventListenerList listenerList = new EventListenerList();
    /**
     * Nature user id to node of the full tree; filled by createTreeNuModel and updateChildNodes,
     * and the source for getNuNode and the recursive subtree methods.
     */
    private Map<String, NuCBTreeNode<NodeInfo>> nodeMap;
    private boolean folderCheckData;
    private String[] regions;
    private boolean dirty;
    private int showMode;
    private String currentReg;
    /**
     * Snapshot of nodeMap values taken on first use and not refreshed afterwards.
     */
    private ArrayList<NuCBTreeNode<NodeInfo>> allNodeList;
    /**
     * Cache for getBaseNodeList, dropped whenever setBaseNuCode runs.
     */
    private ArrayList<NuCBTreeNode<NodeInfo>> baseNodeList;
    private String parentCode;
    /**
     * Starts empty so that the first setCurrentRegionCode call adopts its value as the base
     * region.
     */
    private String baseReg = "";
    /**
     * True when currentReg equals baseReg, meaning the unfiltered treeModel is the one to show.
     */
    private boolean isBaseReg;
    private TreeModel regModel;// filtered model for currentReg
    private List<String> confList;
    /**
     * Root of the full tree; getNuNode also returns it for a null or empty code.
     */
    private NuCBTreeNode<NodeInfo> root;
    private boolean checkExistData;
    private boolean checkView;

    /**
     * The region must be set before getTreeNuModel so that it becomes baseReg, isBaseReg turns
     * true and the full tree is built for it; for example ("", "R1") sets baseReg and currentReg
     * to "R1" and builds treeModel under a synthetic root with an empty code.
     */
    public SelectController(String nuCode, String regionCode) {
        calcParentCode(nuCode);
        this.setBaseNuCode(nuCode);
        this.setCurrentRegionCode(regionCode);
        getTreeNuModel();

    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * Walks up the owner chain of nuCode to the topmost nature user and stores its id as parent code;
     * an empty or null nuCode gives an empty parent code.
     * @param nuCode
     * @return parentCode
     */
    public String calcParentCode(String nuCode) {
        // Each step up the chain is one lookup, and the loop ends at the user whose ownerId is
        // null; on ServiceLocatorException the trace is printed and "" is returned while
        // parentCode keeps its earlier value.
        INatureUser nu;
        try {
            if (!"".equals(nuCode) && nuCode != null) {

                nu = getNatureUserController().findINatureUser(nuCode);
                while (nu.getOwnerId() != null) {
                    nu = getNatureUserController().findINatureUser(nu.getOwnerId());
                }

                this.setParentCode(nu.getId());

                return parentCode;
            } else {
                this.setParentCode("");
                return "";
            }
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public TreeModel getTreeNuModel() {
        // Each model is built once and cached; a null result from a failed build is not cached, so
        // the next call tries again.
        if (isBaseReg) {
            if (treeModel == null) {
                treeModel = createTreeNuModel();
            }
            return treeModel;
        } else {
            // we have a region so we need a filtered treeModel if different
            if (regModel == null) {
                regModel = createRegTreeModel();
            }
            return regModel;
        }

    }

    /**
     * Reads treeModel, so the full tree must already exist; the root is always kept, so a region
     * that matches no leaf yields a model holding only the cloned root.
     */
    private TreeModel createRegTreeModel() {
        log.info("createRegTreeModel  ");
        NuCBTreeNode<NodeInfo> root = (NuCBTreeNode<NodeInfo>) treeModel.getRoot();
        NuCBTreeNode<NodeInfo> newRoot = (NuCBTreeNode<NodeInfo>) root.clone();
        NuCBTreeNode<NodeInfo> node, newNode;
        for (int i = 0; i < root.getChildCount(); i++) {
            node = root.getChildAt(i);
            newNode = getRegChildNode(node);
            if (newNode != null)
                newRoot.add(newNode);
        }
        log.info("createRegTreeModel  " + newRoot);

        return new TreeNuModel(newRoot);
    }

    /**
     * Copies the node if it is a leaf whose nature user has the current region, or if any of its
     * children qualifies; otherwise returns null.
     * @param node
     * @return copied node or null
     */
    private NuCBTreeNode<NodeInfo> getRegChildNode(NuCBTreeNode<NodeInfo> node) {
        // Example: inner node P with leaves L1, whose region codes contain currentReg, and L2,
        // whose codes do not; L1's copy is added to P's copy and returned, and L2 gives null; if P
        // had only L2, P would be dropped even when its own codes contain the region, and a leaf
        // with null region codes is always dropped.
        NuCBTreeNode<NodeInfo> newNode = (NuCBTreeNode<NodeInfo>) node.clone(), newChild, child;
        if (node.isLeaf()) {
            // check nature and return only true nodes
            if (node.getNatureUser().getRegionCodes() != null && node.getNatureUser().getRegionCodes().contains(currentReg)) {
                return newNode;
            } else
                return null;
        } else {
            // check if child is valid then newNode is valid
            for (int i = 0; i < node.getChildCount(); i++) {
                child = node.getChildAt(i);
                newChild = getRegChildNode(child);
                if (newChild != null) {
                    newNode.add(newChild);
                }
            }
            if (newNode.getChildCount() > 0)
                return newNode;
        }
        return null;
    }

    private Map<String, NuCBTreeNode<NodeInfo>> getNodeMap() {
        if (nodeMap == null) {
            nodeMap = new HashMap<String, NuCBTreeNode<NodeInfo>>();
        }
        return nodeMap;
    }

    /**
     * Collects the node and its descendants into the map by id; a null node or one without a
     * nature user ends the descent for that whole branch, and a repeated id keeps the node visited
     * last.
     */
    private void fillNodeMap(Map<String, NuCBTreeNode<NodeInfo>> map, NuCBTreeNode<NodeInfo> node) {
        Enumeration childs;
        if (node == null || node.getNatureUser() == null)
            return;
        map.put(node.getNatureUser().getId(), node);
        childs = node.children();
        if (childs != null) {
            while (childs.hasMoreElements()) {
                fillNodeMap(map, (NuCBTreeNode<NodeInfo>) childs.nextElement());
            }
        }
    }

    /**
     * Registers the node, then returns it when it has no owner; otherwise the owner is fetched and
     * wrapped in a new node set as this node's parent, and that new node is not put in nodeMap.
     */
    private NuCBTreeNode<NodeInfo> findParentNode(NuCBTreeNode<NodeInfo> node) throws ServiceLocatorException {
        getNodeMap().put(node.getNatureUser().getId(), node);
        if (node.getNatureUser().getOwnerId() == null || "".equals(node.getNatureUser().getOwnerId())) {
            // node is base node
            return node;
        } else {
            NatureUser parent = getNatureUserController().findNatureUser(node.getNatureUser().getOwnerId());

            NuCBTreeNode<NodeInfo> result = new NuCBTreeNode<NodeInfo>(null, parent, this);
            node.setParent(result);
            return result;
        }
    }

    /**
     * Depth-first load of the node's children for the current region; skipping codes already in
     * nodeMap stops duplicates and repeated visits, and on error the trace is printed while the
     * children added so far stay.
     */
    protected void updateChildNodes(NuCBTreeNode<NodeInfo> node) {
        try {
            List<INatureUser> list = getNatureUserController().getNatureUserByAll(new String[]{this.currentReg}, true, (NatureUser) node.getNatureUser(),
                                                                                  false, true);
            NuCBTreeNode<NodeInfo> newNode;
            for (INatureUser item : list) {
                if (getNuNode(item.getId()) == null) {
                    newNode = new NuCBTreeNode<NodeInfo>(node, item, this);
                    node.add(newNode);
                    getNodeMap().put(item.getId(), newNode);
                    updateChildNodes(newNode);
                }
            }
        } catch (ServiceLocatorException | WeldalinException e) {
            e.printStackTrace();
        }

    }

    /**
     * Owners must come before their children in the fetched list; example with base "" and list A
     * (no owner), B (owner A), C (owner X, not fetched): A goes under the synthetic root because
     * getNuNode("") returns root, B under A, and C under root because X is not in nodeMap; with
     * base "A" on a first build, A becomes the root itself.
     */
    protected TreeModel createTreeNuModel() {
        try {
            // Records the region this full tree is built for, which setCurrentRegionCode later
            // compares against.
            setBaseReg(currentReg);
            getNodeMap().clear();
            List<INatureUser> list = ((NatureUserControllerBean) getNatureUserController()).getTreeNatureUserList(getBaseNuCode(),
                                                                                                                  getCurrentRegionCode(), true);
            NuCBTreeNode<NodeInfo> owner, node;
            node = null;
            if ("".equals(this.getBaseNuCode())) {
                // root is base
                BaseNatureUser nu = new BaseNatureUser("");
                root = new NuCBTreeNode<NodeInfo>(null, nu, this);
                node = root;
                getNodeMap().put(node.getNatureUser().getId(), node);
            }
            String ownerCode;
            for (INatureUser nu : list) {
                // create node
                ownerCode = nu.getOwnerId();
                if (ownerCode == null)
                    ownerCode = "";
                owner = getNuNode(ownerCode);
                if (owner == null) {
                    // base
                    if (root == null) {
                        root = new NuCBTreeNode<NodeInfo>(null, nu, this);
                        node = root;
                        getNodeMap().put(node.getNatureUser().getId(), node);
                    } else {
                        node = new NuCBTreeNode<NodeInfo>(root, nu, this);
                        root.add(node);
                        getNodeMap().put(node.getNatureUser().getId(), node);
                    }
                } else {
                    node = new NuCBTreeNode<NodeInfo>(owner, nu, this);
                    owner.add(node);
                    getNodeMap().put(node.getNatureUser().getId(), node);
                }
            }

            return new TreeNuModel(root);
        } catch (ServiceLocatorException | WeldalinException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setBaseReg(String currentReg) {
        this.baseReg = currentReg;
    }

    private String getBaseReg() {
        return baseReg;
    }

    private void updateTreeModel() {

    }

    public String getBaseNuCode() {
        return baseNuCode;
    }

    /**
     * Null becomes "", and the cached base user and base list are dropped; the tree is not
     * rebuilt, so a new code must already be in nodeMap for getBaseNode and getBaseNodeList to
     * find it.
     */
    public void setBaseNuCode(String value) {

        if (value == null)
            baseNuCode = "";
        else
            baseNuCode = value;

        baseNatureUser = null;
        baseNodeList = null;

    }

    @Override
    public NatureUser getBaseNatureUser() {
        // An empty code gives a synthetic user with an empty id; otherwise the cached user is
        // fetched again whenever its id differs from baseNuCode, and a failed lookup falls back to
        // rootNatureUser.
        if (baseNatureUser == null && "".equals(baseNuCode))
            baseNatureUser = new BaseNatureUser("");

        else if (baseNatureUser == null || !baseNatureUser.getId().equals(baseNuCode)) {
            try {
                baseNatureUser = getNatureUserController().findNatureUser(baseNuCode);
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
                baseNatureUser = this.rootNatureUser;
            }
        }
        return baseNatureUser;
    }

    public NuCBTreeNode<NodeInfo> getBaseNode() {
        // Recomputed when nothing is cached or the cached node's id differs from baseNuCode; a
        // code missing from nodeMap leaves baseNode null, so the lookup runs again on the next
        // call.
        if (baseNode == null || !baseNode.getNatureUser().getId().equals(baseNuCode)) {
            if ((baseNuCode == null || "".equals(baseNuCode))) {
                baseNode = root;
            }
            else
                baseNode = getNuNode(baseNuCode);
        }
        return baseNode;
    }

    /**
     * Returns null for an unknown code; null and "" both map to root rather than to a map entry.
     */
    public NuCBTreeNode<NodeInfo> getNuNode(String nuCode) {
        if (nuCode != null && !"".equals(nuCode))
            return getNodeMap().get(nuCode);
        else
            return root;
    }

    /**
     * Nodes added to or removed from nodeMap after the first call, as in a rebuild, do not show up
     * in this list.
     */
    public List<NuCBTreeNode<NodeInfo>> getAllNodeList() {
        if (allNodeList == null) {
            allNodeList = new ArrayList<NuCBTreeNode<NodeInfo>>();

            allNodeList.addAll(getNodeMap().values());
        }
        return allNodeList;
    }

    public List<String> getAllCodeList() {
        List<String> allCodeList = new ArrayList<String>();
        for (NuCBTreeNode<NodeInfo> node : getAllNodeList()) {
            allCodeList.add(node.getNatureUser().getId());
        }
        return allCodeList;
    }

    /**
     * && binds tighter than ||, so in NO_NODE_CHECK mode with allCheck true every node's id is
     * taken, and in any other mode only nodes whose isSelected is true are.
     */
    public List<String> getAllSelectCodeList(boolean allCheck) {
        List<String> allCodeList = new ArrayList<String>();
        for (NuCBTreeNode<NodeInfo> node : getAllNodeList()) {
            // select node mode 2 with allCheck takes every node
            if (node.isSelected() || selecteNodeMode == NO_NODE_CHECK && allCheck) {
                allCodeList.add(node.getNatureUser().getId());
            }
        }
        return allCodeList;
    }

    public List<String> getAllSelectCodeList() {
        return getAllSelectCodeList(true);
    }

    public List<NuCBTreeNode<NodeInfo>> getBaseNodeList() {
        NuCBTreeNode<NodeInfo> baseNode;
        // With an empty base code the subtree starts at the root of whichever model getTreeNuModel
        // returns, which may be the region copy; otherwise it starts at the nodeMap entry.
        if (baseNodeList == null) {
            baseNodeList = new ArrayList<NuCBTreeNode<NodeInfo>>();
            Map<String, NuCBTreeNode<NodeInfo>> map = new HashMap<String, NuCBTreeNode<NodeInfo>>();
            if (baseNuCode == null || "".equals(baseNuCode))
                baseNode = (NuCBTreeNode<NodeInfo>) getTreeNuModel().getRoot();
            else
                baseNode = getNuNode(baseNuCode);
            fillNodeMap(map, baseNode);
            baseNodeList.addAll(map.values());
        }

        return baseNodeList;

    }

    public List<String> getBaseCodeList() {
        List<String> baseCodeList = new ArrayList<String>();
        for (NuCBTreeNode node : getBaseNodeList()) {
            baseCodeList.add(node.getNatureUser().getId());
        }
        return baseCodeList;
    }

    public List<String> getBaseSelectCodeList(boolean allCheck) {
        List<String> baseCodeList = new ArrayList<String>();
        for (NuCBTreeNode node : getBaseNodeList()) {
            if (node.isSelected() || selecteNodeMode == NO_NODE_CHECK && allCheck) {
                baseCodeList.add(node.getNatureUser().getId());
            }
        }
        return baseCodeList;
    }

    public List<String> getBaseSelectCodeList() {
        return getBaseSelectCodeList(true);
    }

    /**
     * Built fresh on every call; an unknown code gives an empty list because fillNodeMap ignores a
     * null node, and a null or empty code gives every node under root.
     */
    public List<NuCBTreeNode> getNuNodeList(String nuCode) {
        List<NuCBTreeNode> nuNodeList = new ArrayList<NuCBTreeNode>();
        NuCBTreeNode baseNode;
        {
            nuNodeList = new ArrayList<NuCBTreeNode>();
            Map<String, NuCBTreeNode<NodeInfo>> map = new HashMap<String, NuCBTreeNode<NodeInfo>>();
            baseNode = getNuNode(nuCode);
            fillNodeMap(map, baseNode);
            nuNodeList.addAll(map.values());
        }

        return nuNodeList;

    }

    public List<String> getNuCodeList(String nuCode) {
        List<String> baseCodeList = new ArrayList<String>();
        for (NuCBTreeNode node : getNuNodeList(nuCode)) {
            baseCodeList.add(node.getNatureUser().getId());
        }
        return baseCodeList;
    }

    public List<String> getNuSelectCodeList(String nuCode, boolean allCheck) {
        List<String> baseCodeList = new ArrayList<String>();
        for (NuCBTreeNode node : getNuNodeList(nuCode)) {
            if (node.isSelected() || selecteNodeMode == NO_NODE_CHECK && allCheck) {
                baseCodeList.add(node.getNatureUser().getId());
            }
        }
        return baseCodeList;
    }

    public List<String> getNuSelectCodeList(String nuCode) {
        return getNuSelectCodeList(nuCode, true);
    }

    @Override
    public NatureUser getBaseNatureUser(String nuCode) throws ServiceLocatorException {
        return getNatureUserController().findNatureUser(nuCode);
    }

    /**
     * Ignores the controller passed in.
     */
    @Override
    public void setDataController(IDataController controller) {

    }

    protected Map<String, NodeInfo> getInfoMap() {
        if (infoMap == null)
            infoMap = new HashMap<String, NodeInfo>();
        return infoMap;
    }

    /**
     * With force false, an unknown code returns null and nothing is stored; with force true a
     * default record is created and kept.
     */
    private NodeInfo getNodeInfo(String nuCode, boolean force) {
        NodeInfo info = getInfoMap().get(nuCode);
        if (info == null && force) {
            info = new NodeInfo();
            getInfoMap().put(nuCode, info);
        }
        return info;
    }

    @Override
    public boolean isSelected(String nuCode) {
        // A code with no record counts as not selected.
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.isSelected() : false;
    }

    @Override
    public void setSelected(String nuCode, boolean value) {
        getNodeInfo(nuCode, true).setSelected(value);
        this.setDirty();
        fireSelectionListChange();
    }

    @Override
    public void unsetSelectedAll() {
        // Only codes that already have a record are touched, and unlike setSelected no event is
        // fired.
        for (NodeInfo info : getInfoMap().values()) {
            info.setSelected(false);
        }
        this.setDirty();
    }

    @Override
    public void setSelectedAll() {
        for (NodeInfo info : getInfoMap().values()) {
            info.setSelected(true);
        }
        this.setDirty();
    }

    @Override
    public boolean isDataExists(String nuCode) {
        // With checking off, every code counts as having data, whatever its record says.
        if (!isCheckExistData())
            return true;
        NodeInfo info = getNodeInfo(nuCode, false);

        return info != null ? info.isDataExists() : false;
    }

    public boolean isCheckExistData() {
        return checkExistData;
    }

    public void setCheckExistData(boolean value) {
        this.checkExistData = value;
    }

    @Override
    public void setDataExists(String nuCode, boolean value) {
        getNodeInfo(nuCode, true).setDataExists(value);

    }

    @Override
    public boolean isView(String nuCode) {
        // With checking on, a code with no record reports false even though a fresh NodeInfo
        // starts with view true; calling setView or resetView creates the record.
        if (!isCheckView())
            return true;
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.isView() : false;
    }

    public boolean isCheckView() {
        return checkView;
    }

    public void setCheckView(boolean value) {
        this.checkView = value;
    }

    @Override
    public void setView(String nuCode) {
        getNodeInfo(nuCode, true).setView(true);
    }

    @Override
    public void resetView(String nuCode) {
        getNodeInfo(nuCode, true).setView(false);
    }

    @Override
    public boolean isMarked(String nuCode) {
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.isMarked() : false;
    }

    @Override
    public void setMarked(String nuCode, boolean value) {
        getNodeInfo(nuCode, true).setMarked(value);

    }

    @Override
    public Object getData(String nuCode) {
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.getData() : null;
    }

    @Override
    public void setData(String nuCode, Object data) {
        // NodeInfo.setData already sets dataExists for non-null data; this also sets the loaded
        // flag, and null data leaves both flags unchanged.
        getNodeInfo(nuCode, true).setData(data);
        if (data != null) {
            this.setDataLoaded(nuCode, true);
            this.setDataExists(nuCode, true);
        }
    }

    @Override
    public boolean isDataLoaded(String nuCode) {
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.isDataLoaded() : false;
    }

    @Override
    public void setDataLoaded(String nuCode, boolean isDataLoaded) {
        getNodeInfo(nuCode, true).setDataLoaded(isDataLoaded);
    }

    @Override
    public Object getDataInfo(String nuCode) {
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.getDataInfo() : null;
    }

    @Override
    public void setDataInfo(String nuCode, Object dataInfo) {
        getNodeInfo(nuCode, true).setDataInfo(dataInfo);
    }

    @Override
    public boolean isEditable(String nuCode) {
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.isEditable() : false;
    }

    @Override
    public void setEditable(String nuCode, boolean isEditable) {
        getNodeInfo(nuCode, true).setEditable(isEditable);
    }

    @Override
    public boolean isDirty(String nuCode) {
        NodeInfo info = getNodeInfo(nuCode, false);
        return info != null ? info.isDirty() : false;
    }

    @Override
    public void resetDirty(String nuCode) {
        getNodeInfo(nuCode, true).setDirty(false);
    }

    @Override
    public void setDirty(String nuCode) {
        getNodeInfo(nuCode, true).setDirty(true);

    }

    @Override
    public boolean isDirty() {
        // True when the controller flag is set or any node in the cached all-node list reports
        // dirty.
        if (this.dirty)
            return true;

        for (NuCBTreeNode<NodeInfo> node : getAllNodeList()) {
            if (node.isDirty())
                return true;
        }
        return false;
    }

    @Override
    public void setSelectedDataExists() {
        // Each existing record becomes selected exactly when it has data, then a single
        // list-change event is fired.
        for (NodeInfo info : getInfoMap().values()) {
            info.setSelected(info.isDataExists());
        }
        fireSelectionListChange();
    }

    // for the node and all nodes below it
    @Override
    public void setSelectedDataExists(String nuCode) {
        Enumeration childs;
        // Children are taken from the node in nodeMap, that is from the full tree, and each child
        // is handled again by its id.
        NuCBTreeNode node = getNuNode(nuCode);
        // A code in the subtree without a record gets one here, and no event is fired.
        NodeInfo info = getNodeInfo(nuCode, true);
        info.setSelected(info.isDataExists());

        childs = node.children();
        if (childs != null) {
            while (childs.hasMoreElements()) {
                setSelectedDataExists(((NuCBTreeNode<NodeInfo>) childs.nextElement()).getNatureUser().getId());
            }
        }

    }

    // for the node and all nodes below it
    @Override
    public void unsetSelectedAll(String nuCode) {
        // As in setSelectedDataExists, a node in the subtree without a record gets one.
        NuCBTreeNode node = getNuNode(nuCode);
        NodeInfo info = getNodeInfo(nuCode, true);
        info.setSelected(false);

        // Recursion runs through the full-tree node of each child code, clearing selection without
        // firing an event.
        Enumeration childs = node.children();
        if (childs != null) {
            while (childs.hasMoreElements()) {
                unsetSelectedAll(((NuCBTreeNode<NodeInfo>) childs.nextElement()).getNatureUser().getId());
            }
        }

    }

    // for the node and all nodes below it
    @Override
    public void setSelectedAll(String nuCode) {
        NuCBTreeNode node = getNuNode(nuCode);
        // Like the clearing variant, this creates missing records, selects the whole subtree and
        // fires no event.
        NodeInfo info = getNodeInfo(nuCode, true);
        info.setSelected(true);

        Enumeration childs = node.children();
        if (childs != null) {
            while (childs.hasMoreElements()) {
                setSelectedAll(((NuCBTreeNode) childs.nextElement()).getNatureUser().getId());
            }
        }

    }

    @Override
    public void addNatureUserListChangeListener(NatureUserListChangeListener listener) {
        listenerList.add(NatureUserListChangeListener.class, listener);
    }

    @Override
    public void removeNatureUserListChangeListener(NatureUserListChangeListener listener) {
        listenerList.remove(NatureUserListChangeListener.class, listener);
    }

    /**
     * EventListenerList stores class and listener in alternating slots, so the loop starts at the
     * second-to-last entry and steps by two.
     */
    protected void fireSelectionChange(NatureUserListChangeEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == NatureUserListChangeListener.class) {
                ((NatureUserListChangeListener) listeners[i + 1]).natureUserListChange(e);
            }
        }
    }

    @Override
    public void fireSelectionChange(String nuCode, boolean value) {
        // Unlike fireSelectionListChange, this event names one code and its new value.
        fireSelectionChange(new NatureUserListChangeEvent(this, nuCode, value));
    }

    public void fireSelectionListChange() {
        fireSelectionChange(new NatureUserListChangeEvent(this, null, false));
    }

    @Override
    public int getSelectNodeMode() {
        return this.selecteNodeMode;
    }

    public void setSelectNodeMode(int value) {
        selecteNodeMode = value;
    }

    @Override
    public int getMarkedNodeMode() {
        return this.markedNodeMode;
    }

    public void setMarkedNodeMode(int value) {
        this.markedNodeMode = value;
    }

    @Override
    public void setFolderCheckData(boolean value) {
        folderCheckData = value;

    }

    @Override
    public boolean isFolderCheckData() {
        return folderCheckData;
    }

    @Override
    public String[] getRegions() {
        return regions;
    }

    public void setRegions(String[] regions) {
        this.regions = regions;
    }

    @Override
    public NatureUserController getNatureUserController() throws ServiceLocatorException {
        // The service is looked up once through ServiceLocatorFactory and cached for later calls.
        if (natureUserController == null) {
            natureUserController =
                (NatureUserController)ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
        }
        return natureUserController;
    }

    @Override
    public boolean isDataDirty() {
        // The first node in nodeMap whose data implements DirtyMarker and reports dirty ends the
        // search; data of any other type is ignored.
        for (Object item : getNodeMap().values()) {
            NuCBTreeNode node = (NuCBTreeNode)item;
            if (node.getData() instanceof DirtyMarker) {
                if (((DirtyMarker)node.getData()).isDirty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isDataDirty(String nuCode) {
        // Reads the data stored in the code's record, so a code with no record or with data that
        // is not a DirtyMarker reports false.
        Object data = getData(nuCode);
        if (data instanceof DirtyMarker) {
            if (((DirtyMarker)data).isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setExistDataList(List<String> checkDataList) {
        // Every code gets a record with dataExists true, and one event is fired after all of them
        // rather than one per code.
        for (String item : checkDataList) {
            setDataExists(item, true);
        }
        fireSelectionListChange(); //need to update gui
    }

    @Override
    public void setShowMode(int mode) {
        // Reloads whichever model getTreeNuModel returns, building it first if needed, so views
        // redraw for the new mode.
        showMode = mode;
        ((TreeNuModel)getTreeNuModel()).reload();
    }

    @Override
    public int getShowMode() {
        return showMode;
    }

    @Override
    public boolean isRegFilter() {
        return regFilter;
    }

    @Override
    public void setRegFilter(boolean value) {
        this.regFilter = value;
        updateTreeModel();

    }

    @Override
    public String getCurrentRegionCode() {
        return currentReg;
    }
    
    @Override
    public void setCurrentRegionCode(String value) {
        // Example: base region "A", then setting "B" makes isBaseReg false and drops regModel, so
        // the next getTreeNuModel builds a copy filtered for "B"; setting "A" again returns the
        // cached full tree, and setting the same value twice keeps the cached copy.
        if (getBaseReg().equals("")) {
            setBaseReg(value);
        }
        if (currentReg == null || !currentReg.equals(value)) {
            currentReg = value;
            isBaseReg = getBaseReg().equals(currentReg);

            regModel = null;
        }
    }

    /**
     * An unknown code gives false, and a null or empty code asks about root.
     */
    public boolean isExistChilds(String nuCode) {
        NuCBTreeNode node = getNuNode(nuCode);
        return node != null ? !node.isLeaf() : false;
    }

    @Override
    public List<String> getConfList() {
        return this.confList;
    }

    @Override
    public void setConfList(List<String> confList) {
        this.confList = confList;

    }

    @Override
    public void setDirty() {
        dirty = true;
    }

    @Override
    public void resetDirty() {
        dirty = false;

    }

    @Override
    public void setNew() {

    }

    @Override
    public void resetNew() {

    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public void setDeleted() {

    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public void resetDeleted() {

    }

    @Override
    public int getAllNuCount() {
        // select node mode 0 counts leaves only
        if (getSelectNodeMode() == LEAF_NODE_CHECK) {
            int cnt = 0;
            for (NuCBTreeNode<NodeInfo> node : getNodeMap().values()) {
                if (node.isLeaf())
                    cnt++;
            }
            return cnt;
        } else
            return getAllNodeList().size();
    }

    @Override
    public int getSelectNuCount() {
        // Passes allCheck true, so in NO_NODE_CHECK mode this equals the number of nodes in the
        // cached list.
        return getAllSelectCodeList().size();
    }
}
