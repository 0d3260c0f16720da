/*
 * Holds eight distinct int constants and no code; javac copies each value into every class that
 * reads it, so a changed value needs those readers recompiled.
 */
package app.resources.ids;

public final class ColorIds {
  public static final int RESOURCE_ID_01 = 2131034386;

  public static final int RESOURCE_ID_02 = 2131034383;

  public static final int RESOURCE_ID_03 = 2131034388;

  public static final int RESOURCE_ID_04 = 2131034370;

  public static final int RESOURCE_ID_05 = 2131034385;

  public static final int RESOURCE_ID_06 = 2131034387;

  public static final int RESOURCE_ID_07 = 2131034384;

  public static final int RESOURCE_ID_08 = 2131034369;
}
