/*
 * Describes a substance by code and name, with a danger class, a norm flag and norm documents,
 * each added with a remark.
 */
package weldalin.common.air;

import weldalin.common.ISubstance;

import java.util.List;

public interface IPollutant extends ISubstance {
	int getCode();
	
	String getName();
	
	Object clone();
	
	void setNormDoc(long normDoc);	

	long getNormDoc();
	
	void setNorm(boolean norm);
	
	boolean isNorm();
	
	boolean isNorm(Long nmd);

	List<Long> getNormDocs();
	
	void addNormDoc(Long nmd, String rem);
		
	int getDangerClass();
}
