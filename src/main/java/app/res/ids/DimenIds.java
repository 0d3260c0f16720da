/*
 * Gathers dimension resource ids as public static final int constants, read by name from
 * elsewhere; nothing here computes or stores state at runtime.
 */
package app.res.ids;

/*
  Идентификаторы ресурсов.
*/
public final class DimenIds
{
	/**
	 * The class declares no constructor, so Java gives it a public no-argument one, yet an
	 * instance would carry nothing since every member is static.
	 */
	public final static int dimen_7f070013 = 2131165203;
	
	/**
	 * No two constants in this class share a value; a duplicate would make two names resolve to
	 * the same resource.
	 */
	public final static int dimen_7f070053 = 2131165267;
	
	public final static int dimen_7f070059 = 2131165273;
	
	public final static int dimen_7f07003f = 2131165247;
	
	public final static int dimen_7f070020 = 2131165216;
	
	public final static int dimen_7f070046 = 2131165254;
	
	/**
	 * The smallest value here is 2131165196 and the largest 2131165273; the fields are declared
	 * out of numeric order, and the range has gaps such as 2131165233 standing alone, so nothing
	 * may assume sorted or contiguous ids.
	 */
	public final static int dimen_7f07000c = 2131165196;
	
	public final static int dimen_7f07004f = 2131165263;
	
	public final static int dimen_7f070057 = 2131165271;
	
	public final static int dimen_7f070027 = 2131165223;
	
	public final static int dimen_7f07003e = 2131165246;
	
	public final static int dimen_7f070040 = 2131165248;
	
	public final static int dimen_7f070021 = 2131165217;
	
	public final static int dimen_7f07002b = 2131165227;
	
	public final static int dimen_7f070054 = 2131165268;
	
	public final static int dimen_7f070014 = 2131165204;
	
	public final static int dimen_7f07003c = 2131165244;
	
	public final static int dimen_7f07004a = 2131165258;
	
	public final static int dimen_7f070058 = 2131165272;
	
	public final static int dimen_7f070049 = 2131165257;
	
	public final static int dimen_7f070015 = 2131165205;
	
	public final static int dimen_7f07000e = 2131165198;
	
	public final static int dimen_7f070010 = 2131165200;
	
	public final static int dimen_7f07004d = 2131165261;
	
	public final static int dimen_7f070052 = 2131165266;
	
	public final static int dimen_7f070029 = 2131165225;
	
	public final static int dimen_7f07001c = 2131165212;
	
	public final static int dimen_7f070024 = 2131165220;
	
	public final static int dimen_7f07001d = 2131165213;
	
	public final static int dimen_7f070051 = 2131165265;
	
	public final static int dimen_7f07004c = 2131165260;
	
	public final static int dimen_7f07000f = 2131165199;
	
	public final static int dimen_7f070016 = 2131165206;
	
	public final static int dimen_7f070048 = 2131165256;
	
	public final static int dimen_7f07001f = 2131165215;
	
	public final static int dimen_7f07003d = 2131165245;
	
	public final static int dimen_7f07004b = 2131165259;
	
	public final static int dimen_7f07001b = 2131165211;
	
	public final static int dimen_7f07002a = 2131165226;
	
	public final static int dimen_7f070056 = 2131165270;
	
	public final static int dimen_7f070047 = 2131165255;
	
	public final static int dimen_7f070031 = 2131165233;
	
	public final static int dimen_7f070055 = 2131165269;
	
	public final static int dimen_7f070026 = 2131165222;
	
	/**
	 * Like every value here, this one is positive and fits an int.
	 */
	public final static int dimen_7f07004e = 2131165262;
	

}
