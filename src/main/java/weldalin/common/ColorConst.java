/*
 * Shared colour constants: a money background and a gray shade.
 */
package weldalin.common;

import java.awt.Color;

public class ColorConst {

    public static final Color moneyColor = new Color(0xC0DCC0);
    public static final Color grayColor = new Color(236, 233, 216); // ECE9D8
}
