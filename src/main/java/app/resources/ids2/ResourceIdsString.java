/*
 * Five int constants whose names spell their values in hexadecimal, with offsets 0x11c to 0x122 in
 * block 0x7f110000.
 */
package app.resources.ids2;

public final class ResourceIdsString
{
    
    final public static int res_7f110122 = 2131820834;
    final public static int res_7f110121 = 2131820833;
    final public static int res_7f11011d = 2131820829;
    final public static int res_7f11011c = 2131820828;
    final public static int res_7f110120 = 2131820832;
}
