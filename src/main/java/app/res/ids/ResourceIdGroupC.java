/*
 * Four distinct int compile-time constants. Three of them lie between 2131820969 and 2131820982.
 */
package app.res.ids;

public final class ResourceIdGroupC {

    public static final int id7f110005 = 2131820549;
    public static final int id7f1101a9 = 2131820969;
    public static final int id7f1101b6 = 2131820982;
    public static final int id7f1101b5 = 2131820981;
}
