/*
 * Drives the dress screens the way a user taps through them under Robolectric: Main's list opens
 * EditDress, EditDress opens ChooseAttribute and the picture picker, and each child's result goes
 * back through Screens.open and returnTo so the parent reloads as on a device. Tests check both
 * what the screens show and what DDB then holds, reading it through the export object or its
 * cursors. Pictures are stored under external storage by dress id, so tests that touch them first
 * mark storage as mounted. The three seeded dresses fix the list indexes used throughout: row 0
 * opens a new dress and rows 1 to 3 hold the examples.
 */
package com.syrilin.trackthedresslite;

import static com.syrilin.trackthedresslite.Screens.centerColor;
import static com.syrilin.trackthedresslite.Screens.listRows;
import static com.syrilin.trackthedresslite.Screens.open;
import static com.syrilin.trackthedresslite.Screens.returnTo;
import static com.syrilin.trackthedresslite.Screens.row;
import static com.syrilin.trackthedresslite.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 2 to 10: the dress jobs, each driven from Main the way a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class DressJobsTest {

   /**
    * Expected centre-pixel colours of drawn pictures, compared as hex strings so a failure prints
    * readable values.
    */
   static final int SILHOUETTE_A_LINE = 0xFF8481E4;
   static final int SILHOUETTE_SHEATH = 0xFFB5B3EF;
   static final int TRAIN_CATHEDRAL = 0xFF44CFE4;

   final Context context = RuntimeEnvironment.getApplication();

   /**
    * Works for any TextView by id, EditText and Button included, since both extend TextView.
    */
   static String text(Activity activity, int id) {
      return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
   }

   /** Starts Main and opens the editor on list row index (0 is "new dress"). */
   ActivityController<EditDress> openEditor(ActivityController<Main> main, int index) throws Exception {
      // listRows waits until Main shows every dress plus the new-dress row and the visible
      // pictures, because the rows appear only after Main has loaded them.
      LinearLayout root = listRows(main.get(), DDB.countDresses(context));
      row(root, index).getLayout().performClick();
      return open(main, EditDress.class);
   }

   /**
    * The editor's attribute rows are the children of R.id.root in a fixed order: 0 is style, 7 is
    * train and 8 is tear factor, as the seeded-dress test lists them.
    */
   static DressMenuItem attributeRow(EditDress editor, int index) {
      return (DressMenuItem) ((LinearLayout) editor.findViewById(R.id.root)).getChildAt(index);
   }

   @Test
   public void newDressOpensEditorOnABlankDress() throws Exception {
      ActivityController<Main> main = Screens.startMain();
      EditDress editor = openEditor(main, 0).get();

      // Tapping the new-dress row creates the dress before the editor opens, so the count is
      // already 4 and the editor's intent action carries the new id as the text "4".
      assertEquals(4, DDB.countDresses(context));
      assertEquals("4", editor.getIntent().getAction());
      assertEquals("", text(editor, R.id.title));
      assertEquals("", text(editor, R.id.size));
      DressMenuItem style = attributeRow(editor, 0);
      assertEquals("Style", style.getLargeText().getText().toString());
      // A blank dress shows only the attribute label: the small text is gone and no picture is
      // set.
      assertEquals(View.GONE, style.getSmallText().getVisibility());
      assertNull(style.getFrontImage().getDrawable());
   }

   @Test
   public void newDressBeyondTheLiteLimitShowsTooMany() throws Exception {
      // Two more dresses make five; tapping new-dress then shows the too-many dialog instead of
      // starting the editor, and no dress is added.
      DDB.createDress(context);
      DDB.createDress(context);
      ActivityController<Main> main = Screens.startMain();
      row(listRows(main.get(), 5), 0).getLayout().performClick();

      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(dialog.isShowing());
      assertEquals(context.getString(R.string.too_many), shadowOf(dialog).getMessage().toString());
      assertNull(shadowOf(main.get()).getNextStartedActivity());
      assertEquals(5, DDB.countDresses(context));
   }

   @Test
   public void tappingARowOpensItsDressWithFieldsAndAttributes() throws Exception {
      EditDress editor = openEditor(Screens.startMain(), 1).get();

      assertEquals("Example A-Line", text(editor, R.id.title));
      assertEquals("$1,000", text(editor, R.id.price));
      assertEquals("#DR-12345", text(editor, R.id.styleNumber));
      assertEquals("6", text(editor, R.id.size));
      assertEquals("Track the Dress", text(editor, R.id.store));
      assertEquals("Satin", text(editor, R.id.fabric));
      assertEquals("Ivory", text(editor, R.id.color));
      // Label and chosen value of each of the nine rows of the seeded A-Line dress, in row order;
      // every row must also show a picture.
      String[][] expected = {{"Style", "Princess / A-Line"}, {"Neckline", "Strapless"},
            {"Sleeves", "Sleeveless"}, {"Bodice", "Princess-line"}, {"Waist", "None / Princess"},
            {"Skirt", "Overskirt"}, {"Length", "Floor"}, {"Train", "None / Floor Length"},
            {"Tear factor", "Where's the tissues?"}};
      for (int i = 0; i < expected.length; i++) {
         DressMenuItem item = attributeRow(editor, i);
         assertEquals(expected[i][0], item.getLargeText().getText().toString());
         assertEquals(expected[i][1], item.getSmallText().getText().toString());
         assertNotNull(item.getFrontImage().getDrawable());
      }
      // Only the style picture's colour is checked, against the A-Line silhouette colour.
      assertEquals(Integer.toHexString(SILHOUETTE_A_LINE), Integer.toHexString(centerColor(attributeRow(editor, 0).getFrontImage())));
      assertEquals(9, ((LinearLayout) editor.findViewById(R.id.root)).getChildCount());
   }

   @Test
   public void textFieldsSaveOnBlurPauseAndClickAndSaveShowsThemInTheList() throws Exception {
      ActivityController<Main> main = Screens.startMain();
      ActivityController<EditDress> controller = openEditor(main, 2);
      EditDress editor = controller.get();
      int id = Integer.parseInt(editor.getIntent().getAction());
      EditText title = editor.findViewById(R.id.title);
      EditText notes = editor.findViewById(R.id.notes);
      EditText designer = editor.findViewById(R.id.designer);
      EditText price = editor.findViewById(R.id.price);

      // Moving focus from title to notes is what saves the title: the export already shows "Astra"
      // first before any save tap.
      title.requestFocus();
      title.setText("Astra");
      notes.requestFocus();
      assertEquals("Astra", DDB.generateExportObject(context).dresses[0].TITLE);

      notes.setText("Try again in May");
      // Pausing the editor saves the notes typed since the last blur, so the value reaches DDB
      // without a focus change.
      controller.pause().resume();
      assertEquals("Try again in May", exported(id).NOTES);

      // Designer is blurred by focusing price, but price itself is never blurred, so only the save
      // tap stores it; the list's right-hand text then proves it was saved.
      designer.requestFocus();
      designer.setText("Maggie");
      price.requestFocus();
      price.setText("$1,250");
      editor.findViewById(R.id.save).performClick();
      // Save finishes the editor with RESULT_OK; returnTo delivers that result and resumes Main,
      // which reloads its list.
      assertTrue(editor.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
      returnTo(main, controller);

      // Still three dresses, and the retitled one now sits at row 1 with "Designer: " put before
      // the designer's name.
      LinearLayout root = listRows(main.get(), 3);
      DressMenuItem first = row(root, 1);
      assertEquals("Astra", first.getLargeText().getText().toString());
      assertEquals("Designer: Maggie", first.getSmallText().getText().toString());
      assertEquals("$1,250", first.getRightText().getText().toString());
   }

   /**
    * Finds a dress by id in the export, since export order follows titles rather than ids; returns
    * null when no dress has that id.
    */
   Dress exported(int id) {
      DressExport export = DDB.generateExportObject(context);
      for (int i = 0; i < export.count; i++) {
         if (export.dresses[i].id == id) {
            return export.dresses[i];
         }
      }
      return null;
   }

   /** Opens ChooseAttribute from the editor's view, checks the preselection and taps the row for id. */
   static void choose(ActivityController<EditDress> editor, View opener, String table, int selected, int id) {
      // Opening the chooser passes the table name as the intent action, which the first assertion
      // checks.
      opener.performClick();
      ActivityController<ChooseAttribute> chooser = open(editor, ChooseAttribute.class);
      assertEquals(table, chooser.get().getIntent().getAction());
      LinearLayout root = chooser.get().findViewById(R.id.root);
      // Row 0 of the chooser is the "New type" entry, so the chooser has one row more than the
      // table and table row n sits at chooser index n+1.
      assertEquals("New type", row(root, 0).getLargeText().getText().toString());
      Cursor rows = DDB.getAttributes(editor.get(), table);
      assertEquals(rows.getCount() + 1, root.getChildCount());
      DressMenuItem tapped = null;
      // Only the row whose id equals selected may be checked; with selected -1 the test expects no
      // box checked at all.
      for (int i = 1; rows.moveToNext(); i++) {
         int rowId = rows.getInt(0);
         CheckBox box = row(root, i).getCheckBox();
         assertEquals(rowId == selected, box.isChecked());
         if (rowId == id) {
            tapped = row(root, i);
         }
      }
      rows.close();
      // Tapping a row must finish the chooser at once; returnTo then hands its result to the
      // editor, which shows the choice.
      tapped.getLayout().performClick();
      assertTrue(chooser.get().isFinishing());
      returnTo(editor, chooser);
   }

   @Test
   public void sizeButtonChoosesTheSize() throws Exception {
      ActivityController<EditDress> editor = openEditor(Screens.startMain(), 1);
      // Dress 1 starts with size row 4 ("6"); choosing row 10 shows "18" on the button and stores
      // the row id in the button's tag as a string.
      choose(editor, editor.get().findViewById(R.id.size), "size", 4, 10);

      assertEquals("18", text(editor.get(), R.id.size));
      assertEquals("10", ((Button) editor.get().findViewById(R.id.size)).getTag());
   }

   @Test
   public void attributeRowsChooseFromTheirTables() throws Exception {
      ActivityController<EditDress> editor = openEditor(Screens.startMain(), 0);
      int id = Integer.parseInt(editor.get().getIntent().getAction());

      // The new dress has no style, so nothing is preselected; choosing style row 6 shows "Sheath
      // / Column" and the sheath silhouette colour.
      choose(editor, attributeRow(editor.get(), 0).getLayout(), "style", -1, 6);
      DressMenuItem style = attributeRow(editor.get(), 0);
      assertEquals("Sheath / Column", style.getSmallText().getText().toString());
      assertEquals(Integer.toHexString(SILHOUETTE_SHEATH), Integer.toHexString(centerColor(style.getFrontImage())));

      // The train chooser is opened by hand to check a row's picture: index 1, the first train
      // after "New type", has layout weight 55 and the cathedral colour.
      attributeRow(editor.get(), 7).getLayout().performClick();
      ActivityController<ChooseAttribute> trains = open(editor, ChooseAttribute.class);
      DressMenuItem cathedral = row(trains.get().findViewById(R.id.root), 1);
      assertEquals(55f, ((LinearLayout.LayoutParams) cathedral.getFrontImage().getLayoutParams()).weight, 0f);
      assertEquals(Integer.toHexString(TRAIN_CATHEDRAL), Integer.toHexString(centerColor(cathedral.getFrontImage())));
      cathedral.getLayout().performClick();
      returnTo(editor, trains);

      DressMenuItem train = attributeRow(editor.get(), 7);
      assertEquals("Cathedral", train.getSmallText().getText().toString());
      // Both choices reach DDB: the export reads style id 6 and train "Cathedral" for the new
      // dress.
      assertEquals(6, exported(id).STYLE_ID);
      assertEquals("Cathedral", exported(id).TRAIN_STRING);
   }

   /** Stands in for the device's gallery: the media provider maps a content uri to a file. */
   public static class Gallery extends ContentProvider {
      /**
       * Static because setupContentProvider builds the provider from its class, so the test has no
       * instance and sets the path here instead.
       */
      static String path;

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
         // Answers every query, whatever the uri or projection, with one row holding path under
         // MediaStore's DATA column.
         MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
         cursor.addRow(new Object[] {path});
         return cursor;
      }

      @Override
      public String getType(Uri uri) {
         // Reports PNG for every uri; insert, delete and update below change nothing.
         return "image/png";
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
         return null;
      }

      @Override
      public int delete(Uri uri, String selection, String[] args) {
         return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] args) {
         return 0;
      }
   }

   /**
    * Where a dress's main picture lives: the id followed by "_main.jpg" in a fixed directory under
    * external storage, so dress 1 gives 1_main.jpg.
    */
   static File pictureFile(int id) {
      return new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.syrilin.syrilin/files/" + id + "_main.jpg");
   }

   @Test
   public void pickedPictureIsSavedAsJpegAndShown() throws Exception {
      // Mounted storage plus the Gallery provider registered under MediaStore's authority let
      // EditDress resolve the picked uri to the red PNG file.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
      File picked = new File(context.getCacheDir(), "red.png");
      // A 400x300 all-red PNG, so the centre pixel of any copy must be red even after conversion
      // and scaling.
      Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
      red.eraseColor(Color.RED);
      try (FileOutputStream out = new FileOutputStream(picked)) {
         red.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      Gallery.path = picked.getPath();

      ActivityController<Main> main = Screens.startMain();
      ActivityController<EditDress> editor = openEditor(main, 1);
      ImageView image = editor.get().findViewById(R.id.dressImage);
      image.performClick();
      // The tap starts a chooser for a result; the actual request, GET_CONTENT for any image type,
      // rides inside it as EXTRA_INTENT.
      Intent chooser = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
      Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
      assertEquals("image/*", request.getType());

      // Any media uri works because Gallery ignores the uri it is asked for.
      shadowOf(editor.get()).receiveResult(chooser, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("content://media/external/images/media/7")));
      // The picture is copied off the main thread, so the test runs the looper until the shown
      // centre pixel's green drops below 60, which the red copy meets.
      waitUntil("the copied picture", () -> Color.green(centerColor(image)) < 60);

      // The stored file must begin with 0xFF 0xD8, the JPEG start-of-image marker, so the PNG was
      // re-encoded, and DDB records ".jpg" as the extension.
      byte[] head = new byte[2];
      try (FileInputStream in = new FileInputStream(pictureFile(1))) {
         in.read(head);
      }
      assertEquals(0xFF, head[0] & 0xFF);
      assertEquals(0xD8, head[1] & 0xFF);
      assertEquals(".jpg", DDB.getImageExtension(context, 1));
      // Once the picture is set, dress 1's IS_EXAMPLE column reads 0.
      assertEquals(0, exampleFlag(1));

      // After save and return, Main's row 1 must show the red picture as well.
      editor.get().findViewById(R.id.save).performClick();
      returnTo(main, editor);
      int shown = centerColor(row(listRows(main.get(), 3), 1).getFrontImage());
      assertTrue(Integer.toHexString(shown), Color.red(shown) > 200 && Color.green(shown) < 60);
   }

   /**
    * Reads the IS_EXAMPLE column of one dress from the cursor getDress returns, closing the cursor
    * afterwards.
    */
   int exampleFlag(int id) {
      Cursor c = DDB.getDress(context, id);
      c.moveToFirst();
      int example = c.getInt(c.getColumnIndex(DDB.Dresses.IS_EXAMPLE));
      c.close();
      return example;
   }

   @Test
   public void deleteAsksAndCancelKeepsDeleteRemovesDressAndPicture() throws Exception {
      // An empty file at dress 2's picture path is enough to check whether delete removes it.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      ActivityController<Main> main = Screens.startMain();
      ActivityController<EditDress> editor = openEditor(main, 2);
      File picture = pictureFile(2);
      picture.getParentFile().mkdirs();
      assertTrue(picture.createNewFile());

      editor.get().findViewById(R.id.delete).performClick();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(context.getString(R.string.confirmation), shadowOf(dialog).getMessage().toString());
      // The negative button cancels: after the looper runs the dialog is closed, the editor stays
      // open, and the three dresses and the file remain.
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      Screens.idle();
      assertFalse(dialog.isShowing());
      assertFalse(editor.get().isFinishing());
      assertEquals(3, DDB.countDresses(context));
      assertTrue(picture.exists());

      editor.get().findViewById(R.id.delete).performClick();
      // The positive button deletes: the editor finishes with RESULT_OK, the picture file is gone
      // and the dress no longer has an image extension.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      Screens.idle();
      assertTrue(editor.get().isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
      assertFalse(picture.exists());
      assertNull(DDB.getImageExtension(context, 2));
      returnTo(main, editor);

      // Two dresses remain, and Mermaid moves up to row 2 where Asymmetric was.
      LinearLayout root = listRows(main.get(), 2);
      assertEquals("Example A-Line", row(root, 1).getLargeText().getText().toString());
      assertEquals("Example Mermaid", row(root, 2).getLargeText().getText().toString());
   }

   @Test
   public void headerOpensTheWebSite() {
      Main main = Screens.startMain().get();
      // The header tap starts a VIEW intent for the vendor's web address, checked as the intent's
      // data string.
      main.findViewById(R.id.header).performClick();
      Intent web = shadowOf(main).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, web.getAction());
      assertEquals("http://www.appvendor.example", web.getDataString());
   }

   @Test
   public void uploadMenuOpensUploadFromEveryScreen() throws Exception {
      ActivityController<Main> main = Screens.startMain();
      // The upload menu item must start Upload from Main, EditDress and ChooseAttribute; returnTo
      // brings back the first two screens before the next one is opened.
      shadowOf(main.get()).clickMenuItem(R.id.upload);
      returnTo(main, open(main, Upload.class));

      ActivityController<EditDress> editor = openEditor(main, 1);
      shadowOf(editor.get()).clickMenuItem(R.id.upload);
      returnTo(editor, open(editor, Upload.class));

      attributeRow(editor.get(), 1).getLayout().performClick();
      ActivityController<ChooseAttribute> chooser = open(editor, ChooseAttribute.class);
      shadowOf(chooser.get()).clickMenuItem(R.id.upload);
      open(chooser, Upload.class);
   }
}
