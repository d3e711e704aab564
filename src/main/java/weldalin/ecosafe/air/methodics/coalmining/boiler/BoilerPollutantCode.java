/*
 * Names the pollutant groups reported for a coal boiler.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

public enum BoilerPollutantCode {
	NOx,
	CO,
	SO2,
	ash,
	coke,
	benzapyrene
}
