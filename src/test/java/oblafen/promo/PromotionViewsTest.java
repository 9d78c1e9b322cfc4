/*
 * Checks the promotion adapter's fallbacks: a list name with nothing behind it gives zero rows,
 * and an item whose package is not installed still shows its label.
 */
package oblafen.promo;

import android.content.Context;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PromotionViewsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void missingListGivesNoRowsAndMissingIconNoIcon() {
    assertEquals(0, new PromotionViews.PromotionAdapter(PromotionLoader.loadPromotions("missing", context), context).getCount());

    PromotionLoader.PromotionItem item = new PromotionLoader.PromotionItem();
    item.label = "Other";
    item.packageName = "no.such.app";
    // A null parent is enough here, since the row is only read, not attached.
    TextView row = (TextView) new PromotionViews.PromotionAdapter(Collections.singletonList(item), context).getView(0, null, null);
    assertEquals("Other", row.getText());
    // Index 0 is the left drawable, which stays null for an uninstalled package.
    assertNull(row.getCompoundDrawables()[0]);
  }
}
