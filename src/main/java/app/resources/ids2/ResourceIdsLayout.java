/*
 * Twenty-one int constants in the 0x7f0c0000 block (2131492864), each named res_ plus its own
 * value in hexadecimal.
 */
package app.resources.ids2;

public final class ResourceIdsLayout
{
    
    /**
     * The offsets cover 0xf2 through 0x107 except 0xf8, which is twenty-two slots less one. The
     * first listed, 0xf7 = 247, gives 2131492864 + 247 = 2131493111.
     */
    final public static int res_7f0c00f7 = 2131493111;
    final public static int res_7f0c00f4 = 2131493108;
    final public static int res_7f0c00fc = 2131493116;
    final public static int res_7f0c00fa = 2131493114;
    final public static int res_7f0c00f3 = 2131493107;
    final public static int res_7f0c0104 = 2131493124;
    final public static int res_7f0c00fd = 2131493117;
    final public static int res_7f0c0102 = 2131493122;
    final public static int res_7f0c00fb = 2131493115;
    final public static int res_7f0c00fe = 2131493118;
    final public static int res_7f0c0105 = 2131493125;
    final public static int res_7f0c0101 = 2131493121;
    final public static int res_7f0c0107 = 2131493127;
    final public static int res_7f0c0103 = 2131493123;
    final public static int res_7f0c00f6 = 2131493110;
    final public static int res_7f0c0100 = 2131493120;
    final public static int res_7f0c00f9 = 2131493113;
    final public static int res_7f0c00f5 = 2131493109;
    final public static int res_7f0c00ff = 2131493119;
    final public static int res_7f0c0106 = 2131493126;
    final public static int res_7f0c00f2 = 2131493106;
}
