/*
 * Tests DDB against the database that Robolectric gives the app: the seeded attribute tables and
 * example dresses, how new ids are handed out, what lookups return for ids that don't exist, and
 * what the export object carries. Each test counts on starting from the three seeded dresses, so
 * the counts below are fixed numbers, not values read back.
 */
package com.syrilin.trackthedresslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the rules of the data layer that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DdbTest {

   final Context context = RuntimeEnvironment.getApplication();

   /**
    * Counts a table's rows through getAttributes and closes the cursor before returning, as every
    * test here does with the cursors DDB hands out.
    */
   int rows(String table) {
      Cursor c = DDB.getAttributes(context, table);
      int count = c.getCount();
      c.close();
      return count;
   }

   @Test
   public void schemaAndSeedAppearOnceAndAgainAfterDeleteDatabase() {
      // The ten table names and their seeded row counts are paired by index, so both arrays must
      // change together.
      String[] tables = {"size", "tear", "style", "neckline", "sleeves", "bodice", "waist", "skirt", "length", "train"};
      int[] counts = {22, 5, 6, 15, 19, 14, 6, 21, 10, 9};
      for (int i = 0; i < tables.length; i++) {
         assertEquals(tables[i], counts[i], rows(tables[i]));
      }
      assertEquals(3, DDB.countDresses(context));
      // With three seeded dresses the new one gets id 4, and adding a dress leaves the attribute
      // tables as they were (size stays at 22).
      int id = DDB.createDress(context);
      assertEquals(4, id);
      assertEquals(4, DDB.countDresses(context));
      assertEquals(22, rows("size"));

      // deleteDatabase brings back the seed: three dresses again, dress 4 gone so its image
      // extension is null, and the attribute tables refilled.
      DDB.deleteDatabase(context);
      assertEquals(3, DDB.countDresses(context));
      assertNull(DDB.getImageExtension(context, id));
      assertEquals(9, rows("train"));
   }

   @Test
   public void unknownIdsGiveEmptyAnswersAndChangeNothing() {
      // An id of -1 gives empty text and -1 as image, while a real size row has text but image 0,
      // so sizes carry no picture.
      assertEquals("", DDB.getAttributeText(context, "neckline", -1));
      assertEquals(-1, DDB.getAttributeImage(context, "neckline", -1));
      assertEquals(0, DDB.getAttributeImage(context, "size", 4));
      assertEquals("6", DDB.getAttributeText(context, "size", 4));
      assertEquals(R.drawable.neckline_strapless, DDB.getAttributeImage(context, "neckline", 12));
      // Seeded train row 1 and missing row 99 both read as not editable.
      assertFalse(DDB.getAttributeIsEditable(context, "train", 1));
      assertFalse(DDB.getAttributeIsEditable(context, "train", 99));
      // A missing dress gives a null image extension, while seeded dress 1 gives an empty one, so
      // null and "" mean different things to callers.
      assertNull(DDB.getImageExtension(context, 99));
      assertEquals("", DDB.getImageExtension(context, 1));

      // Writes and a delete aimed at dress 99, which does not exist, must neither create it nor
      // touch the others: the count stays 3 and the first exported title is still a seeded one.
      DDB.saveAttributeChoice(context, 99, DDB.Dresses.NECKLINE, 3);
      DDB.saveAttributeText(context, 99, DDB.Dresses.TITLE, "ghost");
      DDB.deleteDress(context, 99);
      assertEquals(3, DDB.countDresses(context));
      assertEquals("Example A-Line", DDB.generateExportObject(context).dresses[0].TITLE);
   }

   @Test
   public void exportCarriesEveryDressInTitleOrderWithIdsAndTexts() {
      // The dress titled "apple" is expected at index 0, ahead of all three seeded titles; its
      // unset neckline exports as id -1 with an empty string.
      int id = DDB.createDress(context);
      DDB.saveAttributeText(context, id, DDB.Dresses.TITLE, "apple");
      DDB.saveAttributeChoice(context, id, DDB.Dresses.TRAIN, 2);

      DressExport export = DDB.generateExportObject(context);
      assertEquals(4, export.count);
      Dress apple = export.dresses[0];
      assertEquals(id, apple.id);
      assertEquals(2, apple.TRAIN_ID);
      assertEquals("Chapel", apple.TRAIN_STRING);
      assertEquals(-1, apple.NECKLINE_ID);
      assertEquals("", apple.NECKLINE_STRING);

      // The seeded mermaid dress ends up last of the four, with its texts and attribute strings as
      // stored; its skirt id 21 reads as "Trumpet".
      Dress mermaid = export.dresses[3];
      assertEquals("Example Mermaid", mermaid.TITLE);
      assertEquals(3, mermaid.id);
      assertEquals("#EXE78910", mermaid.STYLE_NUMBER);
      assertEquals("$2100", mermaid.PRICE);
      assertEquals("Taffeta", mermaid.FABRIC);
      assertEquals("Mermaid / Fishtail / Trumpet", mermaid.STYLE_STRING);
      assertEquals("Trumpet", mermaid.SKIRT_STRING);
      assertEquals(21, mermaid.SKIRT_ID);
      assertEquals("Where's the tissues?", mermaid.TEAR_FACTOR_STRING);
   }
}
