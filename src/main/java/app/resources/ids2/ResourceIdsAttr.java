/*
 * Ten int constants, each named res_ plus its own value in hexadecimal; all share the high bytes
 * 0x7f01, so res_7f01004e equals 0x7f01004e, which is 2130772046.
 */
package app.resources.ids2;

public final class ResourceIdsAttr
{
    
    final public static int res_7f01004e = 2130772046;
    final public static int res_7f01004b = 2130772043;
    final public static int res_7f010055 = 2130772053;
    final public static int res_7f010051 = 2130772049;
    final public static int res_7f010049 = 2130772041;
    final public static int res_7f010052 = 2130772050;
    final public static int res_7f01004d = 2130772045;
    final public static int res_7f01004f = 2130772047;
    final public static int res_7f01004c = 2130772044;
    final public static int res_7f010048 = 2130772040;
}
