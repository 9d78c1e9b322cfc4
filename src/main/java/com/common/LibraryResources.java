/*
 * Nested classes group the fixed int constants by kind, one dimension and one layout, for code
 * outside the generated resources.
 */
package com.common;

/**
 * Resource ids for the promotion dialog's rows, pinned in res/values/public.xml.
 */
public final class LibraryResources {
  public static final class Dimens {
    public static final int promotion_icon_size = 2131165184;
  }

  public static final class Layouts {
    public static final int promotion_item = 2130903041;
  }
}
