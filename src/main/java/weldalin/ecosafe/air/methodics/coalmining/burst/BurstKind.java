package weldalin.ecosafe.air.methodics.coalmining.burst;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Вид масс взрыва.
 */
public class BurstKind {
    /**
     * Code of the standard kind.
     */
    public static final int STANDART_CODE = 0;
    
    private int code;
    private String name;
    private Map<Integer, BurstQ> burstQMap = new TreeMap<Integer, BurstQ>();

    public BurstKind(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * A fallback applies only when the solidity exceeds the largest key; a
     * gap inside the range returns null.
     */
    public BurstQ getBurstQ(int solidity) {
        BurstQ result = burstQMap.get(solidity);
        // beyond the table: fall back to the entry with the largest solidity
        if (result == null && !burstQMap.isEmpty()
                && solidity > (Integer)burstQMap.keySet().toArray()[burstQMap.size() - 1]) {
            // The TreeMap keeps keys sorted, so the last element is the largest solidity.
            Integer maxKey = (Integer)burstQMap.keySet().toArray()[burstQMap.size() - 1];
            result = burstQMap.get(maxKey);
        }
        return result;
    }
    
    /**
     * A later entry with the same solidity replaces the earlier one.
     */
    public void add(BurstQ burstQ) {
        burstQMap.put(burstQ.getSolidity(), burstQ);
    }
    
    public Collection<BurstQ> getBurstQList() {
        return burstQMap.values();
    }
    
    public void setBurstQList(Collection<BurstQ> coll) {
        burstQMap.clear();
        for (BurstQ bq : coll) {
            burstQMap.put(bq.getSolidity(), bq);
        }
    }
    
    @Override
    public String toString() {
        return getName();
    }
}
