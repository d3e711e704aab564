/*
 * Holds five integer counts, a list of oktmo strings kept free of duplicates, and the load and
 * objectONVreport flags for one data set. add merges another instance into this one by summing
 * each count and appending only the oktmo entries not already present, so several instances can be
 * rolled into one total. clear zeroes the counts and empties the list but leaves both flags
 * unchanged.
 */
package weldalin.ecosafe.air.f2tp;

import java.util.ArrayList;
import java.util.List;

public class NuF2tpDataInfo {
	private int permitCount;
	private int  emissionSourceCount;
	private int flareCount;
	private int paymentCount;
	private int pngCount;
	private List<String> oktmoList;
	
	private boolean load = false;
	private boolean objectONVreport = false;
	
	public NuF2tpDataInfo() {
		oktmoList = new ArrayList<String>();
	}
	
	public int getPermitCount() {
		return permitCount;
	}
	public void setPermitCount(int permitCount) {
		this.permitCount = permitCount;
	}
	public int getEmissionSourceCount() {
		return emissionSourceCount;
	}
	public void setEmissionSourceCount(int emissionSourceCount) {
		this.emissionSourceCount = emissionSourceCount;
	}
	public int getFlareCount() {
		return flareCount;
	}
	public void setFlareCount(int flareCount) {
		this.flareCount = flareCount;
	}
	public int getPaymentCount() {
		return paymentCount;
	}
	public void setPaymentCount(int paymentCount) {
		this.paymentCount = paymentCount;
	}
	public int getPngCount() {
		return pngCount;
	}
	public void setPngCount(int pngCount) {
		this.pngCount = pngCount;
	}

	public List<String> getOktmoList() {
		return oktmoList;
	}

	/**
	 * Stores the given list by reference; if it is null, the addOktmo methods, clear and add throw
	 * NullPointerException.
	 */
	public void setOktmoList(List<String> oktmoList) {
		this.oktmoList = oktmoList;
	}
	
	/**
	 * The contains check is a linear scan, and the list keeps first-insertion order.
	 */
	public void addOktmo(String oktmo) {
		if (!oktmoList.contains(oktmo)) {
			oktmoList.add(oktmo);
		}
	}

	/**
	 * Each entry is checked against the list as it grows, so duplicates inside oktmos itself are
	 * also dropped; a null oktmos throws NullPointerException.
	 */
	public void addOktmo(List<String> oktmos) {
        	for (String oktmo : oktmos) {
			if (!oktmoList.contains(oktmo)) {
				oktmoList.add(oktmo);
			}
		}
	}
	
	public void clear() {
		permitCount = 0;
		emissionSourceCount = 0;
		flareCount = 0;
		paymentCount = 0;
		pngCount = 0;
		oktmoList.clear();
	}

	/**
	 * A null argument is ignored, and the flags are not merged. Counts are summed as int, so a
	 * total past Integer.MAX_VALUE wraps around. Example: 3 permits plus 2 permits gives 5, and
	 * oktmo lists [a,b] and [b,c] give [a,b,c].
	 */
	public void add(NuF2tpDataInfo newDataInfo) {
		if (newDataInfo == null) {
			return;
		}
		permitCount += newDataInfo.getPermitCount();
		emissionSourceCount += newDataInfo.getEmissionSourceCount();
		flareCount += newDataInfo.getFlareCount();
		paymentCount += newDataInfo.getPaymentCount();
		pngCount += newDataInfo.getPngCount();
		addOktmo(newDataInfo.getOktmoList());
	}
	
	public boolean isLoad() {
		return load;
	}

	public void setLoad(boolean load) {
		this.load = load;
	}

	public boolean isObjectONVreport() {
		return objectONVreport;
	}

	public void setObjectONVreport(boolean objectONVreport) {
		this.objectONVreport = objectONVreport;
	}

}
