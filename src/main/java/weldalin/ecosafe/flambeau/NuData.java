/*
 * Groups a flaring declaration payment, an inventory and summary figures. For each it records
 * whether a value was supplied (Check) and whether that value was non-null (Exist).
 */
package weldalin.ecosafe.flambeau;

import weldalin.ecosafe.air.inventory.Inventory;

public class NuData {
	
	private FlambeauDeclPayment payment;
	
	private Inventory inventory;

	private NuSumData nuSumData;
	
	/**
	 * Check true with Exist false means a lookup was made and found nothing; both false means no
	 * setter has run yet.
	 */
	private boolean paymentExist=false,paymentCheck=false;
	private boolean inventoryExist=false,inventoryCheck=false;
	private boolean sumDataExist=false,sumDataCheck=false;
	
	

	public boolean isPaymentExist() {
		return paymentExist;
	}

	/**
	 * The plain flag setters change the flags without touching the held object, so they can
	 * disagree with it.
	 */
	public void setPaymentExist(boolean paymentExist) {
		this.paymentExist = paymentExist;
	}

	public boolean isPaymentCheck() {
		return paymentCheck;
	}

	public void setPaymentCheck(boolean paymentCheck) {
		this.paymentCheck = paymentCheck;
	}

	public boolean isInventoryExist() {
		return inventoryExist;
	}

	public void setInventoryExist(boolean inventoryExist) {
		this.inventoryExist = inventoryExist;
	}

	public boolean isInventoryCheck() {
		return inventoryCheck;
	}

	public void setInventoryCheck(boolean inventoryCheck) {
		this.inventoryCheck = inventoryCheck;
	}

	

	public FlambeauDeclPayment getPayment() {
		return payment;
	}

	/**
	 * Passing null still marks the payment as checked, with paymentExist false.
	 */
	public void setPayment(FlambeauDeclPayment payment) {
		this.payment = payment;
		this.paymentExist=payment!=null;
		this.paymentCheck=true;
	}

	

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Same rule as setPayment: null marks the inventory checked but absent.
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
		this.inventoryExist=inventory!=null;
		this.inventoryCheck=true;
	}

	public NuSumData getNuSumData() {
		return nuSumData;
	}

	/**
	 * Null marks the summary data checked but absent.
	 */
	public void setNuSumData(NuSumData nuSumData) {
		this.nuSumData = nuSumData;
		this.sumDataExist=nuSumData!=null;
		this.sumDataCheck=true;
	}

	public boolean isSumDataExist() {
		return sumDataExist;
	}

	public void setSumDataExist(boolean sumDataExist) {
		this.sumDataExist = sumDataExist;
	}

	public boolean isSumDataCheck() {
		return sumDataCheck;
	}

	public void setSumDataCheck(boolean sumDataCheck) {
		this.sumDataCheck = sumDataCheck;
	}

}
