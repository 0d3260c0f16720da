/*
 * Gathers view ids as public static final int constants so code can refer to views by field name;
 * the class stores nothing at runtime.
 */
package app.res.ids;

/*
  Идентификаторы ресурсов.
*/
public final class ViewIds
{
	/**
	 * Since these are constant expressions, they can serve as case labels in a switch over a view
	 * id; two labels with equal values in one switch would fail to compile.
	 */
	public final static int view_7f09003c = 2131296316;
	
	public final static int view_7f09041c = 2131297308;
	
	/**
	 * Several ids here form near-runs, such as 2131297136 through 2131297144, but the run has a
	 * gap at 2131297138 and its members are declared out of order.
	 */
	public final static int view_7f090371 = 2131297137;
	
	public final static int view_7f090167 = 2131296615;
	
	public final static int view_7f090374 = 2131297140;
	
	public final static int view_7f090036 = 2131296310;
	
	public final static int view_7f0903ca = 2131297226;
	
	public final static int view_7f0901cb = 2131296715;
	
	public final static int view_7f090370 = 2131297136;
	
	public final static int view_7f090373 = 2131297139;
	
	public final static int view_7f09017b = 2131296635;
	
	public final static int view_7f0902d4 = 2131296980;
	
	public final static int view_7f09041d = 2131297309;
	
	public final static int view_7f09003e = 2131296318;
	
	public final static int view_7f090367 = 2131297127;
	
	public final static int view_7f090378 = 2131297144;
	
	public final static int view_7f090377 = 2131297143;
	
	public final static int view_7f090043 = 2131296323;
	
	public final static int view_7f090037 = 2131296311;
	
	public final static int view_7f09003b = 2131296315;
	
	public final static int view_7f0903ae = 2131297198;
	
	public final static int view_7f0903fe = 2131297278;
	
	public final static int view_7f090200 = 2131296768;
	
	public final static int view_7f090069 = 2131296361;
	
	public final static int view_7f09017c = 2131296636;
	
	public final static int view_7f090125 = 2131296549;
	
	public final static int view_7f0903fd = 2131297277;
	
	public final static int view_7f0903aa = 2131297194;
	
	public final static int view_7f090038 = 2131296312;
	
	public final static int view_7f090045 = 2131296325;
	
	public final static int view_7f090376 = 2131297142;
	
	public final static int view_7f090166 = 2131296614;
	
	public final static int view_7f090368 = 2131297128;
	
	public final static int view_7f09038b = 2131297163;
	
	public final static int view_7f090046 = 2131296326;
	
	public final static int view_7f090272 = 2131296882;
	
	public final static int view_7f090436 = 2131297334;
	
	public final static int view_7f090375 = 2131297141;
	
	public final static int view_7f090366 = 2131297126;
	
	public final static int view_7f09042f = 2131297327;
	
	public final static int view_7f09018d = 2131296653;
	
	/**
	 * Like every value in the class, this one is distinct from the rest, so no two names here
	 * alias the same view id.
	 */
	public final static int view_7f0903c9 = 2131297225;
	

}
