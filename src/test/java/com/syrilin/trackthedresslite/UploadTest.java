/*
 * Exercises the Upload screen with UploadService and a local HTTP server from the uploader
 * package, started on the port of the ttd.uploadURL system property and storing files in a
 * temporary folder. Each upload taps the button, hands the started service intent to a Robolectric
 * service, then runs the main looper until the button reads "Upload" again. Tests cover new and
 * existing accounts, changing the password, cancelling mid-upload across activity recreation, an
 * unreachable server, and which form the screen shows. The cancel test swaps the server for a bare
 * socket so it can hold requests and answer them in a chosen order.
 */
package com.syrilin.trackthedresslite;

import static com.syrilin.trackthedresslite.Screens.open;
import static com.syrilin.trackthedresslite.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import uploader.UploadServer;

/** Jobs 11 to 16: the Upload screen, UploadService and HttpFileUploader against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

   /**
    * The server names each account's folder after this email and puts it before every stored file
    * name.
    */
   static final String EMAIL = "bride@example.com";

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   final Context context = RuntimeEnvironment.getApplication();
   /**
    * Started only by tests that need it; stopServer shuts it after each test so the port is free
    * for the next.
    */
   HttpServer server;
   ActivityController<Upload> controller;
   /**
    * Built once per test and then reused, so later start commands reach the same service and its
    * uploader thread.
    */
   ServiceController<UploadService> service;

   /**
    * The port of the upload URL the app is configured with, so the server listens where the
    * service connects.
    */
   static int port() throws Exception {
      return new URL(System.getProperty("ttd.uploadURL")).getPort();
   }

   File startServer() throws Exception {
      // Uploads land in the temporary folder, which JUnit removes after the test.
      server = UploadServer.start(port(), folder.getRoot());
      return folder.getRoot();
   }

   @After
   public void stopServer() {
      // Tests without a server, such as the unreachable one, leave this null.
      if (server != null) {
         server.stop(0);
      }
   }

   Upload openUpload() {
      ActivityController<Main> main = Screens.startMain();
      shadowOf(main.get()).clickMenuItem(R.id.upload);
      // Upload is reached through Main's upload menu item, and controller keeps its
      // ActivityController so tests can recreate it.
      controller = open(main, Upload.class);
      return controller.get();
   }

   static void type(Upload upload, int id, String text) {
      ((EditText) upload.findViewById(id)).setText(text);
   }

   static String text(Upload upload, int id) {
      return ((TextView) upload.findViewById(id)).getText().toString();
   }

   static CharSequence error(Upload upload, int id) {
      return ((TextView) upload.findViewById(id)).getError();
   }

   static void tap(Upload upload, int id) {
      upload.findViewById(id).performClick();
   }

   /** Starts the service the way Android does for the intent that Upload started last. */
   void runService(Upload upload) {
      // Each tap of Upload or Cancel starts the service with a new intent; the first call creates
      // the service and later ones only send startCommand to that instance, as Android does for a
      // running service.
      Intent intent = shadowOf(upload).getNextStartedService();
      assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
      if (service == null) {
         service = Robolectric.buildService(UploadService.class, intent).create();
      }
      service.withIntent(intent).startCommand(0, 1);
   }

   /** Taps Upload and runs the service until the screen leaves its uploading mode. */
   void upload(Upload upload) throws Exception {
      // The label turns to "Cancel" at once, before the service runs, and back to "Upload" only
      // when the service reports the end.
      tap(upload, R.id.upload);
      assertEquals("Cancel", text(upload, R.id.upload));
      runService(upload);
      waitUntil("the upload to end", () -> text(upload, R.id.upload).equals("Upload"));
   }

   void newAccount(Upload upload, String email, String password) throws Exception {
      type(upload, R.id.email, email);
      type(upload, R.id.password, password);
      type(upload, R.id.password2, password);
      upload(upload);
   }

   /**
    * Writes raw bytes at a dress's picture path as pictureFile gives it; the upload must deliver
    * them unchanged.
    */
   static void writePicture(int id, byte[] data) throws Exception {
      File file = DressJobsTest.pictureFile(id);
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(data);
      }
   }

   @Test
   public void newAccountValidatesThenUploadsPicturesAndExport() throws Exception {
      File stored = startServer();
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // These bytes are written for dresses 1 and 3 and must come back byte for byte; dress 2 has
      // no file, so nothing is stored for it.
      byte[] picture = {(byte) 0xFF, (byte) 0xD8, 0, 1, 2, (byte) 0x80, 13, 10, (byte) 0xFF, (byte) 0xD9};
      writePicture(1, picture);
      writePicture(3, picture);
      Upload upload = openUpload();
      assertEquals(upload.getString(R.string.new_account), text(upload, R.id.instruction));

      // An empty email and a short password give field errors; then mismatched passwords flag
      // password2, and no service is started.
      type(upload, R.id.password, "abc");
      tap(upload, R.id.upload);
      assertEquals(upload.getString(R.string.email_error), error(upload, R.id.email));
      assertEquals(upload.getString(R.string.password_error), error(upload, R.id.password));
      type(upload, R.id.email, EMAIL);
      type(upload, R.id.password, "secret1");
      type(upload, R.id.password2, "secret2");
      tap(upload, R.id.upload);
      assertEquals(upload.getString(R.string.password_match_error), error(upload, R.id.password2));
      assertNull(shadowOf(upload).getNextStartedService());

      type(upload, R.id.password2, "secret1");
      upload(upload);

      // The server keeps each picture as email_id.jpg and the export as email.xml in the account
      // folder; the XML must hold all three seeded titles.
      File account = new File(stored, EMAIL);
      assertArrayEquals(picture, Files.readAllBytes(new File(account, EMAIL + "_1.jpg").toPath()));
      assertArrayEquals(picture, Files.readAllBytes(new File(account, EMAIL + "_3.jpg").toPath()));
      assertFalse(new File(account, EMAIL + "_2.jpg").exists());
      String xml = new String(Files.readAllBytes(new File(account, EMAIL + ".xml").toPath()), "UTF-8");
      assertTrue(xml, xml.contains("<TITLE>Example A-Line</TITLE>") && xml.contains("<TITLE>Example Asymmetric</TITLE>")
            && xml.contains("<TITLE>Example Mermaid</TITLE>"));
      // Success leaves the bar at 100, shows the web location followed by the email, and saves the
      // email in the "settings" preferences under STORED_EMAIL.
      assertEquals(100, ((ProgressBar) upload.findViewById(R.id.bar)).getProgress());
      assertEquals(upload.getString(R.string.web_location) + EMAIL, text(upload, R.id.status));
      assertEquals(EMAIL, text(upload, R.id.emailStatic));
      assertEquals(EMAIL, upload.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(Upload.STORED_EMAIL, ""));
   }

   @Test
   public void existingAccountNeedsItsPasswordAndATakenEmailIsRefused() throws Exception {
      File stored = startServer();
      Upload upload = openUpload();
      newAccount(upload, EMAIL, "secret1");
      // The export is deleted so that its return proves a later upload went through.
      File xml = new File(stored, EMAIL + "/" + EMAIL + ".xml");
      assertTrue(xml.delete());

      // After a new account the screen is in existing-account mode, so only the password is typed;
      // a wrong one is refused and nothing is stored.
      type(upload, R.id.password, "wrong1");
      upload(upload);
      assertEquals(upload.getString(R.string.wrong_password), text(upload, R.id.status));
      assertFalse(xml.exists());

      type(upload, R.id.password, "secret1");
      upload(upload);
      assertEquals(upload.getString(R.string.web_location) + EMAIL, text(upload, R.id.status));
      assertTrue(xml.exists());

      // The reset link goes back to the new-account form; registering the same email again is
      // refused as taken, with the email field still shown.
      tap(upload, R.id.resetLink);
      newAccount(upload, EMAIL, "other1");
      assertEquals(upload.getString(R.string.account_taken), text(upload, R.id.status));
      assertEquals(View.VISIBLE, upload.findViewById(R.id.email).getVisibility());
   }

   @Test
   public void changePasswordValidatesChangesAndFallsBackOnFailure() throws Exception {
      startServer();
      Upload upload = openUpload();
      newAccount(upload, EMAIL, "secret1");

      // Change-password mode asks for the old password, then the new one in password2 and
      // password3; a mismatch flags password3 and starts no service.
      tap(upload, R.id.changePassword);
      assertEquals(upload.getString(R.string.change_password), text(upload, R.id.instruction));
      type(upload, R.id.password, "secret1");
      type(upload, R.id.password2, "newpass");
      type(upload, R.id.password3, "newpas");
      tap(upload, R.id.upload);
      assertEquals(upload.getString(R.string.password_match_error), error(upload, R.id.password3));
      assertNull(shadowOf(upload).getNextStartedService());

      type(upload, R.id.password3, "newpass");
      upload(upload);
      // After the change the old password is refused and the new one accepted.
      assertEquals(upload.getString(R.string.web_location) + EMAIL, text(upload, R.id.status));
      type(upload, R.id.password, "secret1");
      upload(upload);
      assertEquals(upload.getString(R.string.wrong_password), text(upload, R.id.status));
      type(upload, R.id.password, "newpass");
      upload(upload);
      assertEquals(upload.getString(R.string.web_location) + EMAIL, text(upload, R.id.status));

      // A change with a wrong old password falls back to the existing-account form with the
      // wrong-password status, an emptied password field and password3 hidden.
      tap(upload, R.id.changePassword);
      type(upload, R.id.password, "secret1");
      type(upload, R.id.password2, "third33");
      type(upload, R.id.password3, "third33");
      upload(upload);
      assertEquals(upload.getString(R.string.existing_account), text(upload, R.id.instruction));
      assertEquals(upload.getString(R.string.wrong_password), text(upload, R.id.status));
      assertEquals("", text(upload, R.id.password));
      assertEquals(View.GONE, upload.findViewById(R.id.password3).getVisibility());
   }

   /** Reads a request that the silent server holds and answers it with the page; an empty one counts as stored. */
   static void answer(Socket request, String page) throws Exception {
      // Reads header lines up to the blank one, keeping the Content-Length value, then reads that
      // many body bytes, so the reply is written only after the whole request has arrived.
      DataInputStream in = new DataInputStream(request.getInputStream());
      int length = 0;
      for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
         if (line.toLowerCase().startsWith("content-length:")) {
            // substring(15) skips the 15 characters of "content-length:" before the number.
            length = Integer.parseInt(line.substring(15).trim());
         }
      }
      in.readFully(new byte[length]);
      // The reply states the page's length and Connection: close, so the client reads exactly the
      // page and then sees the socket close.
      request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length()
            + "\r\nConnection: close\r\n\r\n" + page).getBytes("US-ASCII"));
      request.close();
   }

   @Test
   public void cancelWhileUploadingKeepsProgressAcrossRecreateStopsTheUploadAndAllowsANewOne() throws Exception {
      // With pictures only for dresses 2 and 3, each upload here makes three requests, the last of
      // which the test treats as the export.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      writePicture(2, new byte[] {1, 2, 3});
      writePicture(3, new byte[] {4, 5, 6});
      // The socket takes the server's port but never answers by itself, so each request waits
      // until answer is called; accept gives up after ten seconds.
      try (ServerSocket silent = new ServerSocket(port())) {
         silent.setSoTimeout(10000);
         Upload upload = openUpload();
         type(upload, R.id.email, EMAIL);
         type(upload, R.id.password, "secret1");
         type(upload, R.id.password2, "secret1");
         tap(upload, R.id.upload);
         runService(upload);
         Socket request = silent.accept();
         ProgressBar bar = upload.findViewById(R.id.bar);
         // The bar reaches 25 while the first request is still held; the uploader thread is kept
         // so the test can later check that it ends.
         waitUntil("the second dress", () -> bar.getProgress() == 25);
         Thread cancelled = service.get().uploader;

         // Recreating the activity must keep the bar at 25 and the Cancel label, since the upload
         // runs in the service rather than the screen.
         upload = controller.recreate().get();
         assertEquals(25, ((ProgressBar) upload.findViewById(R.id.bar)).getProgress());
         assertEquals("Cancel", text(upload, R.id.upload));
         // Cancel shows the canceled status and restores the Upload label as soon as the looper
         // runs, while the old thread is still blocked on the held request.
         tap(upload, R.id.upload);
         runService(upload);
         Screens.idle();
         assertEquals(upload.getString(R.string.upload_canceled), text(upload, R.id.status));
         assertEquals("Upload", text(upload, R.id.upload));

         // A new upload starts while the cancelled one still waits for the server.
         tap(upload, R.id.upload);
         runService(upload);
         // The new upload's first request arrives before the old one is answered; answering the
         // old one must then let its thread end within ten seconds.
         Socket again = silent.accept();
         answer(request, "");
         cancelled.join(10000);
         assertFalse("the cancelled upload goes on", cancelled.isAlive());

         // That one is cancelled while it sends the export, and a third starts before the export ends.
         answer(again, "");
         answer(silent.accept(), "");
         // The third request is held while this upload is cancelled and another started, and the
         // newest one's first request is accepted before the held export is answered.
         Socket export = silent.accept();
         cancelled = service.get().uploader;
         tap(upload, R.id.upload);
         runService(upload);
         Screens.idle();
         tap(upload, R.id.upload);
         runService(upload);
         again = silent.accept();
         answer(export, "");
         // The cancelled thread ends, and its ending must not reset the screen: the label stays
         // "Cancel" for the upload still running.
         cancelled.join(10000);
         Screens.idle();
         assertEquals("the cancelled upload reports done", "Cancel", text(upload, R.id.upload));

         // Answering the newest upload's three requests lets it finish with the success status.
         answer(again, "");
         answer(silent.accept(), "");
         answer(silent.accept(), "");
         Upload screen = upload;
         waitUntil("the new upload to end", () -> text(screen, R.id.upload).equals("Upload"));
         assertEquals(upload.getString(R.string.web_location) + EMAIL, text(upload, R.id.status));
      }
   }

   @Test
   public void unreachableServerShowsConnectionFail() throws Exception {
      // No server listens on the port, so the service reports a connection failure and no email is
      // stored.
      Upload upload = openUpload();
      newAccount(upload, EMAIL, "secret1");
      assertEquals(upload.getString(R.string.connection_fail), text(upload, R.id.status));
      assertEquals("", upload.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(Upload.STORED_EMAIL, ""));
   }

   @Test
   public void linksSwitchFormsChangeColourAndTheModeSurvivesRecreate() throws Exception {
      startServer();
      Upload upload = openUpload();
      // The change-password link stays hidden until an account exists; after one, recreate keeps
      // the existing-account form.
      assertEquals(View.GONE, upload.findViewById(R.id.changePassword).getVisibility());
      newAccount(upload, EMAIL, "secret1");
      upload = controller.recreate().get();
      assertEquals(upload.getString(R.string.existing_account), text(upload, R.id.instruction));

      TextView link = upload.findViewById(R.id.changePassword);
      // The link takes focus and is drawn in menu_white while focused and lavander_text once focus
      // moves on.
      assertTrue(link.requestFocus());
      assertEquals(upload.getColor(R.color.menu_white), link.getCurrentTextColor());
      upload.findViewById(R.id.resetLink).requestFocus();
      assertEquals(upload.getColor(R.color.lavander_text), link.getCurrentTextColor());

      // Change-password mode, with password3 shown and the email as static text, also survives
      // recreate; the reset link then returns to the new-account form.
      link.performClick();
      upload = controller.recreate().get();
      assertEquals(upload.getString(R.string.change_password), text(upload, R.id.instruction));
      assertEquals(View.VISIBLE, upload.findViewById(R.id.password3).getVisibility());
      assertEquals(EMAIL, text(upload, R.id.emailStatic));

      tap(upload, R.id.resetLink);
      assertEquals(upload.getString(R.string.new_account), text(upload, R.id.instruction));
      assertEquals(View.VISIBLE, upload.findViewById(R.id.email).getVisibility());
      assertEquals(View.GONE, upload.findViewById(R.id.password3).getVisibility());
   }
}
