/*
 * Builds a Swing tree model whose inner nodes are nature users and whose leaves are numbered
 * emission sources, rooted at one nature-user code. The building constructors pass each owner and
 * source number pair to addSource. addSource finds or creates the owner's node through
 * findNodePath, which walks the owner chain up to the root and caches looked-up NatureUser objects
 * in nuMap, then appends a source leaf there. Nature-user children are kept sorted by code as they
 * are inserted, while source leaves keep input order. Nodes hold no parent link, and a nature-user
 * node's display name is fetched lazily and cached.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.NatureUser;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.NuSourceKey;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Элемент дерева выбора НПО и источников выбросов
 */
public class NuSourceNode implements TreeNode {

    /**
     * Node kinds checked by getAllowsChildren, isLeaf and toString.
     */
    public final static short KIND_NU = 0;
    public final static short KIND_SOURCE = 1;
    
    public String getNuCode() {
		return nuCode;
	}

	public int getSourceNumber() {
		return source;
	}

	/**
	 * Null on source leaves and on nature-user nodes that have no children yet; getChilds creates
	 * it on demand.
	 */
	private Vector<NuSourceNode> childs;
    /**
     * Cache of NatureUser lookups made while placing sources, keyed by nature-user code.
     */
    private Map<String, NatureUser> nuMap;

    private short kind;
    private String nuCode;
    private int source;
    private String nuName;

    private NatureUserController nuController;

    /**
     * Построение дерева выбора
     * 
     * @param nuCode
     * @param natureUserController
     * @param treeData
     */
    public NuSourceNode(String nuCode, NatureUserController natureUserController, Set<NuSourceKey> treeData) {
    	nuController = natureUserController;
        nuMap = new HashMap<String, NatureUser>();
        childs = new Vector<NuSourceNode>();
        this.nuCode = nuCode;
        kind = KIND_NU;
        if (treeData!=null) {
        	// Each key hangs a source leaf under its owner and creates any intermediate owner
        	// nodes on the way.
        	for (NuSourceKey key: treeData) {
        		addSource(key.getNuCode(), key.getSourceNumber());
        	}
        }
    }

    /**
     * Элемент дерева НПО
     * 
     * @param nuCode
     * @param natureUserController
     */
    public NuSourceNode(String nuCode, NatureUserController natureUserController) {
    	nuController = natureUserController;
        kind = KIND_NU;
        this.nuCode = nuCode;
    }

    /**
     * Элемент дерева источников
     * 
     * @param sourceNumber
     * @param natureUserController
     */
    public NuSourceNode(int sourceNumber, NatureUserController natureUserController) {
    	nuController = natureUserController;
        kind = KIND_SOURCE;
        source = sourceNumber;
    }

    /**
     * Построение дерева по списку источников выбросов
     * 
     * @param nuCode
     * @param natureUserController
     * @param sourceList
     */
    public NuSourceNode(String nuCode, NatureUserController natureUserController, List<EmissionSource> sourceList) {
    	nuController = natureUserController;
        childs = new Vector<NuSourceNode>();
        this.nuCode = nuCode;
        kind = KIND_NU;
        if (sourceList!=null) {
        	for (EmissionSource es: sourceList) {
        		addSource(es.getNatureUser().getId(), es.getNumber());
        	}
        }
    }

    private void addSource(String ownerCode, int sourceNumber) {
        // Source leaves are added with no ordering or duplicate check, so a repeated key gives a
        // repeated leaf.
        NuSourceNode parentNewNode = findNodePath(ownerCode);
        parentNewNode.getChilds().add(new NuSourceNode(sourceNumber, nuController));
    }
    
    /**
     * Returns the node for parentCode, recursing first to its owner so the whole chain down from
     * the root exists. Example: with root R, a code B owned by A, which is owned by R, finds or
     * creates A under R, then B under A. Each chain must end at the root code; a lookup that
     * returns null, or a null owner id, ends in a NullPointerException.
     */
    private NuSourceNode findNodePath(String parentCode) {
        if (parentCode.equals(nuCode)) {
            return this;
        }
        NuSourceNode parent, select;
        NatureUser nu = getNuMap().get(parentCode);
        if (nu==null) {
            nu = nuController.findNatureUser(parentCode);
            getNuMap().put(parentCode, nu);
        }
        parent = findNodePath(nu.getOwnerId());
        select = parent.findNode(parentCode);
        if (select==null) {
            select = parent.addNu(parentCode);
        }
        return select;
    }
    
    private Map<String, NatureUser> getNuMap(){
        // Needed because the List-based constructor does not create the map.
        if (nuMap==null) {
            nuMap = new HashMap<String, NatureUser>();
        }
        return nuMap;
    }

    private NuSourceNode addNu(String code) {
        NuSourceNode newNode = new NuSourceNode(code, nuController);
        // Отсортировать по nuCode и вставить на свое место 
        boolean ins=false;
        for (NuSourceNode item: getChilds()) {
            // Source leaves are skipped by the null check. For example, inserting B among nature
            // users A and C puts it before C.
            if (item.nuCode!=null && item.nuCode.compareTo(newNode.nuCode)>0) {
                getChilds().insertElementAt(newNode, getChilds().indexOf(item));
                ins = true;
                // Leaving the loop right after the insert avoids continuing to iterate a Vector
                // that was just modified.
                break;
            }
        }
        // No larger code was found, so the new node goes at the end.
        if (!ins) {
            getChilds().add(newNode);
        }
        return newNode;
    }

    private Vector<NuSourceNode> getChilds() {
        if (childs==null) {
            childs = new Vector<NuSourceNode>();
        }
        return childs;
    }

    private  NuSourceNode findNode(String code) {
        if (childs!=null) {
            for (NuSourceNode item: childs) {
                // Source leaves have a null nuCode, so the comparison is made on the searched code.
                if (code.equals(item.getNuCode())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public Enumeration<NuSourceNode> children() {
        // Returns null, not an empty enumeration, for nodes that have no child list.
        if (childs!=null) {
            return childs.elements(); 
        }
        return null;
    }

    @Override
    public boolean getAllowsChildren() {
        if (kind==KIND_NU) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        if (childs!= null) {
            return childs.get(childIndex);
        }
        return null;
    }

    @Override
    public int getChildCount() {
        if (childs!=null) {
            return childs.size();
        }
        return 0;
    }

    @Override
    public int getIndex(TreeNode node) {
        if (childs!=null) {
            return childs.indexOf(node);
        }
        return -1;
    }

    @Override
    public TreeNode getParent() {
        // Nodes hold no parent reference, so this is null for every node.
        return null;
    }

    @Override
    public boolean isLeaf() {
        if (kind==KIND_SOURCE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        if (kind==KIND_NU) {
            // The name is looked up once and cached. If the lookup finds nothing, null is returned
            // and the lookup repeats on the next call.
            if (nuName==null) {
                NatureUser nu = nuController.findNatureUser(nuCode);
                if (nu!=null) {
                    nuName = nu.getName();
                }
            }
            return nuName;
        } else {
            return Integer.valueOf(source).toString();
        }
    }

}
