/*
 * Holds four distinct int constants and no code; javac copies each value into the classes that
 * read it.
 */
package app.resources.ids;

public final class IntegerIds {
  public static final int INTEGER_ID_01 = 2131820981;

  public static final int INTEGER_ID_02 = 2131820969;

  public static final int INTEGER_ID_03 = 2131820982;

  public static final int INTEGER_ID_04 = 2131820549;
}
