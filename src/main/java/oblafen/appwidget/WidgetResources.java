/*
 * Holds fixed resource ids for the widget's layout and icon view.
 */
package oblafen.appwidget;

public final class WidgetResources {
  public static final class LayoutIds {
    public static final int appwidget = 2130903040;
  }

  public static final class ViewIds {
    public static final int icon = 2131492875;
  }
}
