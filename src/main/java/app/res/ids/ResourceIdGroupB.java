/*
 * Twelve distinct int compile-time constants. Readers inline their values, so a change here needs
 * those readers recompiled.
 */
package app.res.ids;

public final class ResourceIdGroupB {

    public static final int id7f10000c = 2131755020;
    public static final int id7f100002 = 2131755010;
    public static final int id7f10000d = 2131755021;
    public static final int id7f10000e = 2131755022;
    public static final int id7f100009 = 2131755017;
    public static final int id7f10000b = 2131755019;
    public static final int id7f100011 = 2131755025;
    public static final int id7f100012 = 2131755026;
    public static final int id7f10000a = 2131755018;
    public static final int id7f10000f = 2131755023;
    /**
     * Only this value, 2131755030, and 2131755010 stand apart. The other ten run without a gap
     * from 2131755017 to 2131755026.
     */
    public static final int id7f100016 = 2131755030;
    public static final int id7f100010 = 2131755024;
}
