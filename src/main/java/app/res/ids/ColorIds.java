/*
 * Gathers color resource ids as public static int constants that other code reads by name; the
 * class holds no state or behavior.
 */
package app.res.ids;

/*
  Идентификаторы ресурсов.
*/
public final class ColorIds
{
	/**
	 * Being constant expressions, these values are inlined into each reading class at compile
	 * time, so a changed value needs those classes rebuilt.
	 */
	public final static int color_7f0600ff = 2131099903;
	
	public final static int color_7f06024c = 2131100236;
	
	public final static int color_7f0600df = 2131099871;
	
	public final static int color_7f06024e = 2131100238;
	
	public final static int color_7f060100 = 2131099904;
	
	public final static int color_7f06010c = 2131099916;
	
	public final static int color_7f0600e0 = 2131099872;
	
	public final static int color_7f0600ed = 2131099885;
	
	public final static int color_7f060112 = 2131099922;
	
	public final static int color_7f06024f = 2131100239;
	
	public final static int color_7f060113 = 2131099923;
	
	public final static int color_7f0600ec = 2131099884;
	
	public final static int color_7f06010d = 2131099917;
	
	public final static int color_7f06024b = 2131100235;
	
	public final static int color_7f060111 = 2131099921;
	

}
