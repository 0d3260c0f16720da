/*
 * Holds twelve distinct int constants and no code, declared out of numeric order. Each is a
 * compile-time constant that javac copies into its readers, so editing a value means recompiling
 * those readers.
 */
package app.resources.ids;

public final class StringIds {
  public static final int STRING_ID_01 = 2131755021;

  public static final int STRING_ID_02 = 2131755018;

  public static final int STRING_ID_03 = 2131755025;

  public static final int STRING_ID_04 = 2131755023;

  public static final int STRING_ID_05 = 2131755017;

  public static final int STRING_ID_06 = 2131755026;

  public static final int STRING_ID_07 = 2131755024;

  public static final int STRING_ID_08 = 2131755030;

  public static final int STRING_ID_09 = 2131755020;

  public static final int STRING_ID_10 = 2131755022;

  public static final int STRING_ID_11 = 2131755019;

  public static final int STRING_ID_12 = 2131755010;
}
