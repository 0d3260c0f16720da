/*
 * Sixteen int constants in the 0x7f070000 block (2131165184), each named by its own value in
 * hexadecimal, with offsets between 0x190 and 0x1ca in no sorted order.
 */
package app.resources.ids2;

public final class ResourceIdsDimen
{
    
    final public static int res_7f0701a6 = 2131165606;
    final public static int res_7f07019e = 2131165598;
    final public static int res_7f0701b1 = 2131165617;
    final public static int res_7f0701ae = 2131165614;
    final public static int res_7f070192 = 2131165586;
    final public static int res_7f0701b9 = 2131165625;
    final public static int res_7f0701ca = 2131165642;
    final public static int res_7f0701af = 2131165615;
    final public static int res_7f0701bc = 2131165628;
    final public static int res_7f0701c9 = 2131165641;
    final public static int res_7f0701a5 = 2131165605;
    final public static int res_7f0701c5 = 2131165637;
    final public static int res_7f0701ab = 2131165611;
    final public static int res_7f0701a4 = 2131165604;
    final public static int res_7f0701c4 = 2131165636;
    /**
     * The lowest offset, 0x190, is 400, so 2131165184 + 400 = 2131165584, matching the name.
     */
    final public static int res_7f070190 = 2131165584;
}
