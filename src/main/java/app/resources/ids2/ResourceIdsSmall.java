/*
 * One int constant, res_7f0f0053, equal to 0x7f0f0053 (2131689555).
 */
package app.resources.ids2;

public final class ResourceIdsSmall
{
    
    final public static int res_7f0f0053 = 2131689555;
}
