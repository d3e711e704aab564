/*
 * Declares an empty public class with no fields or methods.
 */
package weldalin.common;

public class EICode {
}
