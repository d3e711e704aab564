/*
 * Describes a task tied to a dll, a numeric id and optional comma-separated blocks. checkAccess
 * asks a GiasLicData whether the task number exists, in the way chosen by the number of blocks.
 * The block string is split once in the constructor and the result is reused on every check.
 */
package weldalin.common;

/**
 * Задача для начала работы с определенным объектом (котельной, заводом и т.д.)
 *  
 *
 */
public class ItemTaskController extends SimpleTaskController implements DllTaskController {
	
	private String dll;
	private String nodeDescr;
	private int id;
	private String[] block;
	
	public ItemTaskController(String title, String dll, int id, String block, boolean readonly, boolean byYear) {
		this("ItemTask", title, dll, id, block, null, readonly, byYear);
	}
	
	public ItemTaskController(String taskName, String title, String dll, int id, String block, String nodeDescr, boolean readonly, boolean byYear) {
		
		super(taskName, title, null, readonly, byYear);
		this.dll = dll;
		this.id = id;
		this.nodeDescr = nodeDescr;
		// The split does not trim, so "A, B" yields "A" and " B".
		if (block != null) {
			this.block = block.split(",");
		}
	}
	
	@Override
	public String getDll() {
		return dll;
	}

	@Override
	public String getNodeDescr() {
		return nodeDescr;
	}
	
	public int getId() {
		return id;
	}

	public String[] getBlock() {
		return block;
	}

	/**
	 * data must be a GiasLicData, or the cast throws. A null dll denies access. With no blocks or
	 * one block, a single lookup is made and its exception propagates; ",".split gives an empty
	 * array and so an empty block name. With several blocks, access is granted if any block
	 * matches, and a failing lookup counts as no match.
	 */
	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		GiasLicData giasLicData = (GiasLicData) data;
		boolean result = getDll() != null;
		if (result) {
			if (block == null || block.length <= 1) {
				String blockName = null;
				if (block != null) {
					blockName = block.length == 0 ? "" : block[0];
				}
				result = giasLicData.existsTaskNumber(getDll(), blockName, getId());
			} else {
				result = false;
				for (String b : block) {
					try {
						if (giasLicData.existsTaskNumber(getDll(), b, getId())) {
							result = true;
						}
					} catch (WeldalinException e) {
					}
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {
		String blocks = "";
		if (block != null) {
			for (String item : block) {
				blocks += "  " + item;
			}
		}
		return "ItemTask dll=" + getDll() + "  task=" + id + "  desc=" + nodeDescr + "  block=" + blocks;
	}

}
