/*
 * Holds a single int constant, which javac copies into every class that reads it.
 */
package app.resources.ids;

public final class LayoutIds {
  public static final int LAYOUT_ID = 2130968576;
}
