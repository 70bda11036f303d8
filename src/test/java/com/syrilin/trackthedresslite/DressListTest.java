/*
 * Checks Main's dress list: row 0 is the new-dress entry, then one row per dress with title,
 * "Designer: " text, price and a picture identified by its centre colour. Dresses added through
 * DDB appear only after Main is paused and resumed, and then in the order the list sorts them.
 */
package com.syrilin.trackthedresslite;

import static com.syrilin.trackthedresslite.Screens.centerColor;
import static com.syrilin.trackthedresslite.Screens.listRows;
import static com.syrilin.trackthedresslite.Screens.row;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the dress list that Main shows at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DressListTest {

   /**
    * Centre-pixel colours of the three example pictures and of the picture shown for a dress that
    * has none.
    */
   static final int A_LINE = 0xFFF8BBD0;
   static final int ASYMMETRIC = 0xFF80DEEA;
   static final int MERMAID = 0xFFFFF176;
   static final int DEFAULT_DRESS = 0xFFBDBDBD;

   /**
    * Checks one list row; the colour is compared as hex strings so a failure prints readable
    * values.
    */
   static void assertRow(LinearLayout root, int index, String title, String designer, String price, int color) {
      DressMenuItem item = row(root, index);
      assertEquals(title, item.getLargeText().getText().toString());
      assertEquals("Designer: " + designer, item.getSmallText().getText().toString());
      assertEquals(price, item.getRightText().getText().toString());
      assertEquals(Integer.toHexString(color), Integer.toHexString(centerColor(item.getFrontImage())));
   }

   @Test
   public void listShowsExamplesThenAddedDressesInTitleOrder() throws Exception {
      ActivityController<Main> controller = Screens.startMain();
      LinearLayout root = listRows(controller.get(), 3);
      assertEquals("New dress", row(root, 0).getLargeText().getText().toString());
      assertRow(root, 1, "Example A-Line", "Track the Dress", "$1,000", A_LINE);
      assertRow(root, 2, "Example Asymmetric", "Track the Dress", "$850.99", ASYMMETRIC);
      assertRow(root, 3, "Example Mermaid", "Track the Dress", "$2100", MERMAID);

      // The first added dress gets title, designer and price; the second is left blank.
      int id = DDB.createDress(RuntimeEnvironment.getApplication());
      DDB.saveAttributeText(RuntimeEnvironment.getApplication(), id, DDB.Dresses.TITLE, "blush lace");
      DDB.saveAttributeText(RuntimeEnvironment.getApplication(), id, DDB.Dresses.DESIGNER, "Vera");
      DDB.saveAttributeText(RuntimeEnvironment.getApplication(), id, DDB.Dresses.PRICE, "$900");
      DDB.createDress(RuntimeEnvironment.getApplication());
      // Pausing and resuming Main makes it reload, so the list is then awaited with five dresses.
      controller.pause().resume();

      root = listRows(controller.get(), 5);
      // The blank dress shows "Untitled dress" with empty designer and price and the default
      // picture; both added dresses come before the examples, pushing A-Line to row 3.
      assertRow(root, 1, "Untitled dress", "", "", DEFAULT_DRESS);
      assertRow(root, 2, "blush lace", "Vera", "$900", DEFAULT_DRESS);
      assertRow(root, 3, "Example A-Line", "Track the Dress", "$1,000", A_LINE);
   }
}
