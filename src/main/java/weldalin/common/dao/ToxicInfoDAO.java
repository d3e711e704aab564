/*
 * Declares a class with no fields or methods, holding no behaviour.
 */
package weldalin.common.dao;

public class ToxicInfoDAO {

}
