/*
 * Gathers layout resource ids as public static final int constants so other code can name layouts
 * by field instead of raw numbers; it holds no runtime state.
 */
package app.res.ids;

/*
  Идентификаторы ресурсов.
*/
public final class LayoutIds
{
	/**
	 * Each value is a constant expression, so the compiler copies it into every class that reads
	 * it; changing one here takes effect only after those readers are recompiled.
	 */
	public final static int layout_7f03001f = 2130903071;
	
	public final static int layout_7f030392 = 2130903954;
	
	public final static int layout_7f0300e7 = 2130903271;
	
	public final static int layout_7f03003d = 2130903101;
	
	public final static int layout_7f03013e = 2130903358;
	
	/**
	 * Values are unique within the class but unordered and far from contiguous, spanning
	 * 2130903065 to 2130903954, so no code may step from one layout id to another by arithmetic.
	 */
	public final static int layout_7f030019 = 2130903065;
	
	public final static int layout_7f03030b = 2130903819;
	
	public final static int layout_7f030088 = 2130903176;
	
	public final static int layout_7f0300e2 = 2130903266;
	
	public final static int layout_7f030125 = 2130903333;
	
	public final static int layout_7f03003e = 2130903102;
	
	public final static int layout_7f0300dd = 2130903261;
	
	public final static int layout_7f030020 = 2130903072;
	
	public final static int layout_7f0300e0 = 2130903264;
	
	public final static int layout_7f030298 = 2130903704;
	
	public final static int layout_7f030234 = 2130903604;
	
	public final static int layout_7f030021 = 2130903073;
	
	public final static int layout_7f03001a = 2130903066;
	
	public final static int layout_7f03001e = 2130903070;
	
	public final static int layout_7f0302ee = 2130903790;
	
	/**
	 * Adjacent values such as 2130903953 here and 2130903954 above are still separate layouts;
	 * nearness of ids implies no relation.
	 */
	public final static int layout_7f030391 = 2130903953;
	
	public final static int layout_7f0300ab = 2130903211;
	
	public final static int layout_7f030033 = 2130903091;
	
	public final static int layout_7f03003f = 2130903103;
	
	public final static int layout_7f030036 = 2130903094;
	
	public final static int layout_7f030368 = 2130903912;
	
	public final static int layout_7f0302c2 = 2130903746;
	
	public final static int layout_7f03001c = 2130903068;
	
	public final static int layout_7f030023 = 2130903075;
	
	public final static int layout_7f0301ba = 2130903482;
	
	public final static int layout_7f030037 = 2130903095;
	
	public final static int layout_7f0300e1 = 2130903265;
	
	public final static int layout_7f0302c0 = 2130903744;
	
	public final static int layout_7f03002f = 2130903087;
	
	public final static int layout_7f0300b3 = 2130903219;
	
	public final static int layout_7f030146 = 2130903366;
	
	public final static int layout_7f0300df = 2130903263;
	
	public final static int layout_7f030051 = 2130903121;
	
	public final static int layout_7f0302ef = 2130903791;
	

}
