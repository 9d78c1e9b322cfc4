/*
 * Reads a JSON array from the asset "promotion/<folder>" and turns each object's "name" and
 * "package" into a PromotionItem. Icons are loaded from the same asset folder and sized to a
 * library dimension. Both loaders return null on any failure.
 */
package oblafen.promo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.common.LibraryResources;
import com.common.io.Streams;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Promotion Loader
 */
public final class PromotionLoader {

  public static List<PromotionItem> loadPromotions(String assetFolder, Context context) {
    List<PromotionItem> promotions = null;
    try {
      // With the "apps" folder, this reads the asset "promotion/apps".
      String fileName = "promotion" + File.separator + assetFolder;
      InputStream inputStream = context.getAssets().open(fileName);
      String json = Streams.readString(inputStream);
      inputStream.close();

      JSONArray jsonApps = new JSONArray(json);
      promotions = new ArrayList<PromotionItem>(jsonApps.length());

      for (int i = 0; i < jsonApps.length(); i++) {
        JSONObject jsonApp = jsonApps.getJSONObject(i);
        PromotionItem app = new PromotionItem();
        // getString throws on a missing key, so one bad entry makes the whole load return null.
        app.label = jsonApp.getString("name");
        app.packageName = jsonApp.getString("package");
        promotions.add(app);
      }

      return promotions;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public static Drawable loadDrawable(String imageFile, Context context) {
    try {
      String fileName = "promotion/" + imageFile;
      InputStream inputStream = context.getAssets().open(fileName);
      Drawable drawable = Drawable.createFromStream(inputStream, fileName);
      inputStream.close();
      int size = context.getResources().getDimensionPixelSize(LibraryResources.Dimens.promotion_icon_size);
      // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds. A
      // size of 48 px gives (0,0,48,48).
      drawable.setBounds(0, 0, size, size);
      return drawable;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * The label is shown in the list. The package name serves both as the icon asset name and as the
   * app to open.
   */
  public static final class PromotionItem {
    String label;
    String packageName;
  }
}
