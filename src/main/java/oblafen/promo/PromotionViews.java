/*
 * Renders promoted apps in a dialog and opens the chosen one. The adapter shows each item as a
 * TextView with its label and an icon read from the asset named by its package. The click listener
 * takes the same list, so dialog position i maps to the same item in both. Picking a row hands
 * that item's package to MarketLauncher.
 */
package oblafen.promo;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.LibraryResources;
import com.common.MarketLauncher;

import java.util.List;

import oblafen.promo.PromotionLoader.PromotionItem;

public final class PromotionViews {
  public static final class PromotionAdapter extends BaseAdapter {
    private List<PromotionItem> items;
    private Context context;

    public PromotionAdapter(List<PromotionItem> items, Context context) {
      this.items = items;
      this.context = context;
    }

    @Override
    public final int getCount() {
      // A null list yields zero rows.
      return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
      return null;
    }

    @Override
    public final long getItemId(int position) {
      return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      // A recycled view is reused as is. Only newly inflated views get the dark-text change.
      TextView view = (TextView) convertView;

      if (view == null) {
        view = (TextView) View.inflate(this.context, LibraryResources.Layouts.promotion_item, null);

        // Dark text on pre-Honeycomb devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
          view.setTextColor(Color.BLACK);
        }
      }

      PromotionItem promotion = items.get(position);
      view.setText(promotion.label);
      // The icon is read from assets on every bind. A null result leaves the row with text only.
      Drawable dwIcon = PromotionLoader.loadDrawable(promotion.packageName, this.context);
      view.setCompoundDrawables(dwIcon, null, null, null);

      return view;
    }
  }

  /**
   * Opens the promoted app that was picked in the dialog.
   */
  public static final class PromotionClickListener implements DialogInterface.OnClickListener {
    final List<PromotionItem> items;
    final Context context;

    public PromotionClickListener(List<PromotionItem> items, Context context) {
      this.items = items;
      this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dlg, int pos) {
      // pos is the tapped row's index, the same position the adapter used to draw it.
      MarketLauncher.openApp(items.get(pos).packageName, context);
    }
  }

}
