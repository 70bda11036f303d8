package com.syrilin.trackthedresslite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the screens the way Android joins them: started intents become activities. */
final class Screens {

   private Screens() {
   }

   static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Runs the main looper until the condition holds; background threads post to it. */
   static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      while (true) {
         idle();
         if (condition.getAsBoolean()) {
            return;
         }
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         Thread.sleep(20);
      }
   }

   static ActivityController<Main> startMain() {
      return Robolectric.buildActivity(Main.class).setup();
   }

   /** The list rows of Main once the loader has shown them and the pictures of those on screen. */
   static LinearLayout listRows(Main main, int dresses) throws InterruptedException {
      LinearLayout root = main.findViewById(R.id.root);
      waitUntil("the list", () -> root.getChildCount() == dresses + 1
            && ((DressMenuItem) root.getChildAt(Math.min(dresses, 3))).getFrontImage().getDrawable() != null);
      return root;
   }

   static DressMenuItem row(LinearLayout root, int index) {
      return (DressMenuItem) root.getChildAt(index);
   }

   static int centerColor(ImageView image) {
      Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
      return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
   }

   /** Builds the activity that the last startActivity(ForResult) of the parent asked for. */
   static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> parent,
         Class<T> type) {
      Intent intent = shadowOf(parent.get()).getNextStartedActivity();
      if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
         fail("expected " + type.getSimpleName() + " to be started, got " + intent);
      }
      parent.pause();
      ActivityController<T> child = Robolectric.buildActivity(type, intent).setup();
      parent.stop();
      return child;
   }

   /** Hands a finished child's result back to its parent and resumes the parent, as Android does. */
   static void returnTo(ActivityController<? extends Activity> parent, ActivityController<? extends Activity> child) {
      Activity finished = child.get();
      child.pause();
      shadowOf(parent.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
            shadowOf(finished).getResultIntent());
      parent.restart().resume();
      child.stop().destroy();
   }
}
