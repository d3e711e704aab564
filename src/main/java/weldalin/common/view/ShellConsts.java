/*
 * Shared Tahoma fonts as public static fields: plain and bold at 11, plain at 9.
 */
package weldalin.common.view;

import java.awt.Font;

public class ShellConsts {
	public static Font DEFAULT_FONT = new Font("Tahoma", Font.PLAIN, 11);
	public static Font DEFAULT_BOLD_FONT = new Font("Tahoma", Font.BOLD, 11);
	public static Font DEFAULT_SMALL_FONT = new Font("Tahoma", Font.PLAIN, 9);

}
