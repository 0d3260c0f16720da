/*
 * Gathers style resource ids as public static final int constants read by name elsewhere; the
 * class has no methods or state.
 */
package app.res.ids;

/*
  Идентификаторы ресурсов.
*/
public final class StyleIds
{
	public final static int style_7f0c000b = 2131492875;
	
	public final static int style_7f0c0013 = 2131492883;
	
	/**
	 * No two constants share a value; as constant expressions they are inlined into callers, so
	 * readers must be rebuilt after any change.
	 */
	public final static int style_7f0c0000 = 2131492864;
	
	public final static int style_7f0c0018 = 2131492888;
	
	public final static int style_7f0c0015 = 2131492885;
	
	/**
	 * This value lies well apart from the rest, which fall between 2131492864 and 2131492891.
	 */
	public final static int style_7f0c011e = 2131493150;
	
	public final static int style_7f0c000c = 2131492876;
	
	public final static int style_7f0c000d = 2131492877;
	
	public final static int style_7f0c0002 = 2131492866;
	
	public final static int style_7f0c0005 = 2131492869;
	
	public final static int style_7f0c0019 = 2131492889;
	
	public final static int style_7f0c0010 = 2131492880;
	
	public final static int style_7f0c0016 = 2131492886;
	
	public final static int style_7f0c0011 = 2131492881;
	
	public final static int style_7f0c0003 = 2131492867;
	
	public final static int style_7f0c000e = 2131492878;
	
	public final static int style_7f0c0012 = 2131492882;
	
	public final static int style_7f0c000f = 2131492879;
	
	public final static int style_7f0c001b = 2131492891;
	
	public final static int style_7f0c0017 = 2131492887;
	

}
