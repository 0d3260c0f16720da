/*
 * Eleven int constants in the 0x7f050000 block (2131034112), each name spelling its value in
 * hexadecimal; 0x258 is 600, so res_7f050258 equals 2131034712.
 */
package app.resources.ids2;

public final class ResourceIdsMain
{
    
    final public static int res_7f050258 = 2131034712;
    final public static int res_7f050245 = 2131034693;
    final public static int res_7f050261 = 2131034721;
    final public static int res_7f05025e = 2131034718;
    final public static int res_7f050242 = 2131034690;
    final public static int res_7f050264 = 2131034724;
    final public static int res_7f05025f = 2131034719;
    final public static int res_7f05024f = 2131034703;
    final public static int res_7f05025c = 2131034716;
    final public static int res_7f050248 = 2131034696;
    final public static int res_7f05023b = 2131034683;
}
