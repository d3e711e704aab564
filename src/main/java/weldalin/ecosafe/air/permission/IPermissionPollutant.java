/*
 * Declares a pollutant entry of a permission: paired Y and S values for PDV and VSV, per-year PDV
 * and VSV values with their counts, a hard flag and a danger class, plus IPollutant data and XML
 * writing.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.XMLWriten;
import weldalin.common.air.IPollutant;

/**
 * Загрязняющее вещество в разрешении.
 */
public interface IPermissionPollutant extends IPollutant, XMLWriten
{	
	double getPdvY();	
	void setPdvY(double pdvY);
	double getPdvS();
	void setPdvS(double pdvS);
	
	double getVsvY();	
	void setVsvY(double vsvY);
	double getVsvS();
	void setVsvS(double vsvS);
	
	boolean isHard();
	
	double getPdv(int year);
	double[] getPdv();
	void setPdv(int year, double pdv);
	double getVsv(int year);
	double[] getVsv();
	void setVsv(int year, double vsv);
	int getDangerClass();
	void setMaxPdvYear(int maxSNPYear);	
	int getPDVCount();
	int getVSVCount();
}
