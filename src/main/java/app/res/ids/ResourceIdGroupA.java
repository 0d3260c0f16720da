/*
 * Eight distinct int compile-time constants from 2131034369 to 2131034388. Any class that reads
 * them has the values inlined, so edits here take effect only where that class is recompiled.
 */
package app.res.ids;

public final class ResourceIdGroupA {

    public static final int id7f050111 = 2131034385;
    public static final int id7f050101 = 2131034369;
    public static final int id7f050112 = 2131034386;
    public static final int id7f050113 = 2131034387;
    public static final int id7f050102 = 2131034370;
    public static final int id7f050110 = 2131034384;
    public static final int id7f05010f = 2131034383;
    public static final int id7f050114 = 2131034388;
}
