/*
 * Holds forty-two int constants and no code; all forty-two values are distinct, and their
 * declaration order is not their numeric order. Every one is a compile-time constant, so javac
 * copies the number into each class that reads it, and a changed value takes effect there only
 * after that class is recompiled.
 */
package app.resources.ids;

public final class ViewIds {
  /**
   * Because no two values here are equal, any set of these constants can label the cases of one
   * switch; giving a new constant an existing value would make such a switch fail to compile.
   */
  public static final int VIEW_ID_01 = 2131296318;

  public static final int VIEW_ID_02 = 2131297144;

  public static final int VIEW_ID_03 = 2131297277;

  public static final int VIEW_ID_04 = 2131297140;

  public static final int VIEW_ID_05 = 2131296312;

  public static final int VIEW_ID_06 = 2131297308;

  public static final int VIEW_ID_07 = 2131297142;

  public static final int VIEW_ID_08 = 2131296361;

  public static final int VIEW_ID_09 = 2131296325;

  public static final int VIEW_ID_10 = 2131296311;

  public static final int VIEW_ID_11 = 2131297309;

  public static final int VIEW_ID_12 = 2131296768;

  public static final int VIEW_ID_13 = 2131297136;

  public static final int VIEW_ID_14 = 2131297139;

  public static final int VIEW_ID_15 = 2131297226;

  public static final int VIEW_ID_16 = 2131297225;

  public static final int VIEW_ID_17 = 2131296549;

  public static final int VIEW_ID_18 = 2131296653;

  public static final int VIEW_ID_19 = 2131297194;

  public static final int VIEW_ID_20 = 2131297278;

  public static final int VIEW_ID_21 = 2131296326;

  public static final int VIEW_ID_22 = 2131297141;

  public static final int VIEW_ID_23 = 2131296614;

  public static final int VIEW_ID_24 = 2131296882;

  public static final int VIEW_ID_25 = 2131296636;

  public static final int VIEW_ID_26 = 2131297198;

  public static final int VIEW_ID_27 = 2131297126;

  public static final int VIEW_ID_28 = 2131296715;

  public static final int VIEW_ID_29 = 2131297163;

  public static final int VIEW_ID_30 = 2131297327;

  public static final int VIEW_ID_31 = 2131297128;

  public static final int VIEW_ID_32 = 2131296316;

  public static final int VIEW_ID_33 = 2131297127;

  public static final int VIEW_ID_34 = 2131296635;

  public static final int VIEW_ID_35 = 2131297334;

  public static final int VIEW_ID_36 = 2131296323;

  public static final int VIEW_ID_37 = 2131296315;

  public static final int VIEW_ID_38 = 2131296615;

  public static final int VIEW_ID_39 = 2131297137;

  public static final int VIEW_ID_40 = 2131296980;

  public static final int VIEW_ID_41 = 2131297143;

  /**
   * The values fall into two bands, 2131296310 to 2131296980 and 2131297126 to 2131297334;
   * VIEW_ID_42 holds the smallest of all.
   */
  public static final int VIEW_ID_42 = 2131296310;
}
