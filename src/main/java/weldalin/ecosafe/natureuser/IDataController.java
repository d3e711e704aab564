/*
 * Empty marker type; ISelectController.setDataController accepts it, and it declares no methods.
 */
package weldalin.ecosafe.natureuser;

public interface IDataController {

}
