/*
 * The activity runs an account form in three branches (new account, existing account and change
 * password), and an integer mode picks the on-screen layout. A valid submission records its email
 * as the last submitted one, switches to an uploading mode and starts UploadService with an intent
 * that carries the email, password and old password. Broadcasts with ACTION_PROGRESS_UPDATE reach
 * the receiver only between onResume and onPause. The receiver moves the progress bar and, on
 * completion or an error code, switches the mode. setMode writes every mode to shared preferences,
 * while the progress counters live only in the saved-instance bundle.
 */
package com.syrilin.trackthedresslite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Upload is the upload screen for creating, using and changing a Track the Dress account
 *
 */
public class Upload extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

   /** Action to be broadcast when service is uploading */
   public static final String ACTION_PROGRESS_UPDATE = "ttdactionprogressupdate";

   /** Extra keys for broadcasts */
   /** Progress update extras */
   public static final String EXTRA_TOTAL_PROGRESS = "ttdextratotalprogress";
   /**
    * The receiver reads these with defaults of 1 for the total, 0 for the current count and 0 for
    * the error, so a broadcast without extras counts as a plain report at 0 of 1.
    */
   public static final String EXTRA_CURRENT_PROGRESS = "ttdextracurrentprogress";
   /**
    * A value of 0 means no error; only the three ERROR_ codes below change the mode, and any other
    * value is ignored by the receiver.
    */
   public static final String EXTRA_PROGRESS_ERROR = "ttdextraprogresserror";

   /** For update of the account */
   public static final String EXTRA_EMAIL = "ttdextraemail";
   public static final String EXTRA_PASSWORD = "ttdextrapassword";
   /**
    * The old password is an empty string for new-account and existing-account submissions, and
    * only the change-password branch fills it from the form.
    */
   public static final String EXTRA_OLD_PASSWORD = "ttdextraoldpassword";

   /** Cancel upload extra */
   public static final String EXTRA_CANCEL_UPLOAD = "ttdextracancelupload";

   /** For progress bars */
   public static final String STATE_TOTAL_PROGRESS = "totalProgress";
   /**
    * These two keys go into the saved-instance bundle, while STATE_MODE and
    * STATE_LAST_SUBMITTED_EMAIL below are shared-preferences keys.
    */
   public static final String STATE_CURRENT_PROGRESS = "currentProgress";

   /** Preference keys for the screen mode and the last submitted email */
   public static final String STATE_MODE = "mode";
   /**
    * The last submitted email is written on every valid submit but copied to STORED_EMAIL only
    * when the receiver sees a completed upload, so a failed or canceled upload leaves the stored
    * email as it was.
    */
   public static final String STATE_LAST_SUBMITTED_EMAIL = "lastsubmittedemail";

   /** Data stored in shared preferences */
   public static final String STORED_EMAIL = "storedEmail";

   /** Error codes */
   public static final int ERROR_LOGIN_FAILURE = 1;
   /**
    * The receiver maps each code to a different mode depending on which uploading mode is active.
    */
   public static final int ERROR_NETWORK_FAILURE = 2;
   public static final int ERROR_CANCEL_UPLOAD = 3;

   /** Upload modes */
   /** New account */
   private static final int MODE_NEW_ACCOUNT = 1;
   /**
    * Modes are only compared for equality; the two-digit values group each variant under its
    * single-digit base, but no code computes on that grouping.
    */
   private static final int MODE_NEW_ACCOUNT_TAKEN = 11;
   private static final int MODE_NEW_ACCOUNT_NETWORK_FAILURE = 12;
   private static final int MODE_NEW_ACCOUNT_UPLOADING = 13;
   /**
    * There is no uploaded variant for a new account: a completed new-account upload lands in
    * MODE_EXISTING_ACCOUNT_UPLOADED.
    */
   private static final int MODE_NEW_ACCOUNT_UPLOAD_CANCELED = 14;

   /** Existing account */
   private static final int MODE_EXISTING_ACCOUNT = 2;
   /**
    * A failed password change also ends here, as does a failed existing-account login.
    */
   private static final int MODE_EXISTING_ACCOUNT_LOGIN_FAILURE = 21;
   private static final int MODE_EXISTING_ACCOUNT_NETWORK_FAILURE = 22;
   private static final int MODE_EXISTING_ACCOUNT_UPLOADING = 23;
   private static final int MODE_EXISTING_ACCOUNT_UPLOADED = 24;
   private static final int MODE_EXISTING_ACCOUNT_UPLOAD_CANCELED = 25;

   /** Change password */
   private static final int MODE_CHANGE_PASSWORD = 3;
   /**
    * Change password has no failure or canceled variants of its own, so its errors and cancels
    * switch to existing-account modes.
    */
   private static final int MODE_CHANGE_PASSWORD_UPLOADING = 31;

   /** Email and password regular expressions */
   private static final String emailRegex = "^([a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+.[a-zA-Z]{2,4})$";
   /**
    * Passwords are 4 to 32 characters of letters, digits and the listed punctuation, with no
    * spaces: "abc" fails on length and "abcd" passes.
    */
   private static final String passwordRegex = "^[a-zA-Z0-9._+\\-`~!@#$%^&*|;:,?=/]{4,32}$";

   /** UI elements */
   TextView instruction;
   /**
    * In the existing-account and change-password modes, emailStatic shows the stored email in
    * place of the hidden email field.
    */
   TextView emailStatic;
   EditText email;
   /**
    * The password fields change roles with the mode: in new account pwd is the password and pwd2
    * its confirmation; in change password pwd is the old password, pwd2 the new one and pwd3 its
    * confirmation.
    */
   EditText pwd;
   EditText pwd2;
   EditText pwd3;
   TextView changePassword;
   TextView resetLink;
   ProgressBar bar;
   TextView status;
   Button upload;

   /** Preferences and resources */
   SharedPreferences settings;
   /**
    * The resources are only used to recolor the two links in onFocusChange.
    */
   Resources res;

   /** Instance states and keys */
   int mode = MODE_NEW_ACCOUNT;
   int currentProgress = 0;
   /**
    * A starting total of 1 makes updateProgressBar compute 0 of 1, which is 0 percent, before any
    * broadcast arrives.
    */
   int totalProgress = 1;
   String lastSubmittedEmail = "";


   /** Broadcast receiver to handle progress updates */
   BroadcastReceiver receiver = new BroadcastReceiver() {

      // Registered without a handler, onReceive runs on the main thread, which lets it change
      // views and call setMode directly.
      @Override
      public void onReceive(Context context, Intent intent) {

         if (intent.getAction().equals(ACTION_PROGRESS_UPDATE)) {

            //Update progress
            totalProgress = intent.getIntExtra(EXTRA_TOTAL_PROGRESS, 1);
            // The values are stored in the fields before the error check, so even an error
            // broadcast overwrites the counters that onSaveInstanceState saves.
            currentProgress = intent.getIntExtra(EXTRA_CURRENT_PROGRESS, 0);
            int error = intent.getIntExtra(EXTRA_PROGRESS_ERROR, 0);

            // Error 0 means a plain progress report. The upload counts as complete once
            // currentProgress reaches or passes totalProgress, e.g. 5 of 5, in an uploading mode:
            // the sticky broadcast of an earlier upload comes again with every registerReceiver.
            if (error == 0) {

               //Update progress bar
               updateProgressBar();

               //Reset on upload complete
               if (currentProgress >= totalProgress && isUploading()) {

                  //Update stored email
                  SharedPreferences.Editor editor = settings.edit();
                  // The email is taken from preferences, not from the form, because clearFields
                  // runs next and the email field is hidden in existing-account modes.
                  editor.putString(STORED_EMAIL, settings.getString(STATE_LAST_SUBMITTED_EMAIL, ""));
                  // The email must be written before setMode, because the uploaded layout reads
                  // STORED_EMAIL to fill emailStatic and the status text.
                  editor.commit();

                  //Reset fields
                  clearFields();

                  //Set mode
                  setMode(MODE_EXISTING_ACCOUNT_UPLOADED);
               }
            }

            //Check for errors on some other screens
            else if (error == ERROR_LOGIN_FAILURE) {
               // Errors act only in an uploading mode, so a late or repeated error broadcast in
               // any other mode is ignored; during a new-account upload, a login failure means the
               // account is taken.
               if (mode == MODE_NEW_ACCOUNT_UPLOADING) {
                  setMode(MODE_NEW_ACCOUNT_TAKEN);
               } else if (mode == MODE_EXISTING_ACCOUNT_UPLOADING) {
                  setMode(MODE_EXISTING_ACCOUNT_LOGIN_FAILURE);
               } else if (mode == MODE_CHANGE_PASSWORD_UPLOADING) {
                  // Clearing first keeps the typed old password out of pwd, which stays visible as
                  // the single password field of the existing-account layout.
                  clearFields();
                  setMode(MODE_EXISTING_ACCOUNT_LOGIN_FAILURE);
               }
            }
            else if (error == ERROR_NETWORK_FAILURE) {
               if (mode == MODE_NEW_ACCOUNT_UPLOADING) {
                  setMode(MODE_NEW_ACCOUNT_NETWORK_FAILURE);
               } else if (mode == MODE_EXISTING_ACCOUNT_UPLOADING) {
                  setMode(MODE_EXISTING_ACCOUNT_NETWORK_FAILURE);
               } else if (mode == MODE_CHANGE_PASSWORD_UPLOADING) {
                  // As with the login failure, the password fields are cleared before switching to
                  // the existing-account layout.
                  clearFields();
                  setMode(MODE_EXISTING_ACCOUNT_NETWORK_FAILURE);
               }
            }
            else if (error == ERROR_CANCEL_UPLOAD) {
               if (mode == MODE_NEW_ACCOUNT_UPLOADING) {
                  setMode(MODE_NEW_ACCOUNT_UPLOAD_CANCELED);
               } else if (mode == MODE_EXISTING_ACCOUNT_UPLOADING) {
                  setMode(MODE_EXISTING_ACCOUNT_UPLOAD_CANCELED);
               } else if (mode == MODE_CHANGE_PASSWORD_UPLOADING) {
                  // Unlike the failure branches, a canceled password change keeps the fields, so
                  // pwd still holds the old password that was typed.
                  setMode(MODE_EXISTING_ACCOUNT_UPLOAD_CANCELED);
               }
            }
         }
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {

      //Remove title bar
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // The title-bar request just above must come before setContentView, which Android requires
      // for window features.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.upload);

      //Get resources and preferences
      res = getResources();
      // The private "settings" file holds the mode, the last submitted email and the stored email.
      settings = getSharedPreferences("settings", MODE_PRIVATE);

      //Get UI elements
      instruction = (TextView) findViewById(R.id.instruction);
      emailStatic = (TextView) findViewById(R.id.emailStatic);
      email = (EditText) findViewById(R.id.email);
      pwd = (EditText) findViewById(R.id.password);
      pwd2 = (EditText) findViewById(R.id.password2);
      pwd3 = (EditText) findViewById(R.id.password3);
      changePassword = (TextView) findViewById(R.id.changePassword);
      resetLink = (TextView) findViewById(R.id.resetLink);
      bar = (ProgressBar) findViewById(R.id.bar);
      status = (TextView) findViewById(R.id.status);
      upload = (Button) findViewById(R.id.upload);

      //Apply listeners
      resetLink.setOnClickListener(this);
      changePassword.setOnClickListener(this);
      upload.setOnClickListener(this);
      // The focus listeners on the two links only recolor them; see onFocusChange.
      resetLink.setOnFocusChangeListener(this);
      changePassword.setOnFocusChangeListener(this);

      //Initialize progress
      bar.setProgress(0);

      //Restore instance state
      if (null != savedInstanceState) {
         // Restores only the progress counters; the mode comes from preferences below. Without a
         // bundle, the bar stays empty until the first progress broadcast.
         restoreProgress(savedInstanceState);
      }

      //If no prior account exists, allow the user to create one
      mode = settings.getInt(STATE_MODE, MODE_NEW_ACCOUNT);
      // The mode is read back from preferences, not from the saved bundle, so the screen reopens
      // in whatever mode setMode last committed, even after the process was killed.
      setMode(mode);
   }

   @Override
   protected void onResume() {

      // This reapplies the layout for the current mode, which onCreate already did on a fresh
      // start, and writes the same mode to preferences again.
      super.onResume();

      //Update display
      setMode(mode);

      //Listen for progress updates
      IntentFilter filter = new IntentFilter();
      filter.addAction(ACTION_PROGRESS_UPDATE);
      // Registering here and unregistering in onPause means no progress or error reaches the
      // screen while it is paused; it catches up only through a broadcast received after the next
      // resume.
      registerReceiver(receiver, filter);
   }

   @Override
   protected void onPause() {

      // The receiver is unregistered before super.onPause, which pairs it with the registration in
      // onResume.
      unregisterReceiver(receiver);
      super.onPause();
   }

   @Override
   protected void onSaveInstanceState(Bundle saveState) {
      super.onSaveInstanceState(saveState);

      //Keep track of progress bar values
      saveState.putInt(STATE_CURRENT_PROGRESS, currentProgress);
      // Only the counters are saved; the mode is kept in preferences by setMode.
      saveState.putInt(STATE_TOTAL_PROGRESS, totalProgress);
   }

   private void restoreProgress(Bundle savedInstanceState) {

      //Update the progress
      currentProgress = savedInstanceState.getInt(STATE_CURRENT_PROGRESS);
      // getInt returns 0 for a missing key, which could pass a total of 0 to updateProgressBar,
      // but onSaveInstanceState writes both keys.
      totalProgress = savedInstanceState.getInt(STATE_TOTAL_PROGRESS);
      // The bar is updated even when the restored mode keeps it hidden.
      updateProgressBar();
   }

   /**
    * Clicks are routed by view id: the upload button's action depends on the mode, and the two
    * links switch branches unless an upload is running.
    */
   @Override
   public void onClick(View v) {

      //If uploading, update screen and start upload service
      if (v.getId() == upload.getId()) {

         //Handle upload
         if ((mode == MODE_NEW_ACCOUNT) ||
             (mode == MODE_NEW_ACCOUNT_TAKEN) ||
             (mode == MODE_NEW_ACCOUNT_NETWORK_FAILURE) ||
             (mode == MODE_NEW_ACCOUNT_UPLOAD_CANCELED)) {

            //Get and validate form inputs
            String addy = email.getText().toString();
            Boolean validEmail = addy.matches(emailRegex);
            String password = pwd.getText().toString();
            String confirm = pwd2.getText().toString();
            // A new account needs the password to match the pattern and to equal its confirmation.
            Boolean validPassword =  password.matches(passwordRegex) &&
                  password.equals(confirm);

            if (validEmail && validPassword) {

               //Save successfully submitted email for subsequent reference
               SharedPreferences.Editor editor = settings.edit();
               // The email is recorded before the service starts; the receiver promotes it to
               // STORED_EMAIL only once the upload completes.
               editor.putString(STATE_LAST_SUBMITTED_EMAIL, addy);
               editor.commit();

               //Change display and initialize upload
               setMode(MODE_NEW_ACCOUNT_UPLOADING);
               // This is an explicit intent for UploadService with no action or data; the old
               // password is empty for a new account.
               Intent intent = new Intent(null, null, this, UploadService.class);
               intent.putExtra(EXTRA_EMAIL, addy);
               intent.putExtra(EXTRA_PASSWORD, password);
               intent.putExtra(EXTRA_OLD_PASSWORD, "");
               startService(intent);
            }

            else {
               //Show the errors
               if (!validEmail) {
                  email.setError(getString(R.string.email_error));
               }
               // A pattern error on the password takes precedence: a mismatch is flagged on pwd2
               // only when the password itself is valid, so "ab" twice flags pwd alone.
               if (!password.matches(passwordRegex)) {
                  pwd.setError(getString(R.string.password_error));
               } else if (!password.equals(confirm)) {
                  pwd2.setError(getString(R.string.password_match_error));
               }
            }
         }

         //Handle submit for existing account
         else if ((mode == MODE_EXISTING_ACCOUNT) ||
                  (mode == MODE_EXISTING_ACCOUNT_LOGIN_FAILURE) ||
                  (mode == MODE_EXISTING_ACCOUNT_NETWORK_FAILURE) ||
                  (mode == MODE_EXISTING_ACCOUNT_UPLOADED) ||
                  (mode == MODE_EXISTING_ACCOUNT_UPLOAD_CANCELED)) {

            //Get and validate form inputs
            String addy = settings.getString(STORED_EMAIL, "");
            // Existing accounts are checked against the stored email, since the email field is
            // hidden in these modes; if it fails the pattern, the error is set on emailStatic.
            Boolean validEmail = addy.matches(emailRegex);
            String password = pwd.getText().toString();
            // This branch has no confirmation field, so only the pattern is checked.
            Boolean validPassword =  password.matches(passwordRegex);

            if (validEmail && validPassword) {

               //Save successfully submitted email for subsequent reference
               SharedPreferences.Editor editor = settings.edit();
               editor.putString(STATE_LAST_SUBMITTED_EMAIL, addy);
               editor.commit();

               //Change display and initialize upload
               setMode(MODE_EXISTING_ACCOUNT_UPLOADING);
               Intent intent = new Intent(null, null, this, UploadService.class);
               intent.putExtra(EXTRA_EMAIL, addy);
               intent.putExtra(EXTRA_PASSWORD, password);
               intent.putExtra(EXTRA_OLD_PASSWORD, "");
               startService(intent);
            }

            else {
               //Show the errors
               if (!validEmail) {
                  emailStatic.setError(getString(R.string.email_error));
               }
               if (!password.matches(passwordRegex)) {
                  pwd.setError(getString(R.string.password_error));
               }
            }
         }

         //Handle submit for password change
         else if (mode == MODE_CHANGE_PASSWORD) {

            //Get and validate form inputs
            String addy = settings.getString(STORED_EMAIL, "");
            // The account is again identified by the stored email, while the three password fields
            // carry the old password, the new one and its confirmation.
            Boolean validEmail = addy.matches(emailRegex);
            String oldPassword = pwd.getText().toString();
            String password = pwd2.getText().toString();
            String newConfirm = pwd3.getText().toString();
            // All three conditions must hold: both passwords match the pattern and the new
            // password equals its confirmation.
            Boolean validPassword =  oldPassword.matches(passwordRegex) &&
                  password.matches(passwordRegex) &&
                  password.equals(newConfirm);

            if (validEmail && validPassword) {

               //Save successfully submitted email for subsequent reference
               SharedPreferences.Editor editor = settings.edit();
               editor.putString(STATE_LAST_SUBMITTED_EMAIL, addy);
               editor.commit();

               //Change display and initialize upload
               setMode(MODE_CHANGE_PASSWORD_UPLOADING);
               Intent intent = new Intent(null, null, this, UploadService.class);
               intent.putExtra(EXTRA_EMAIL, addy);
               intent.putExtra(EXTRA_PASSWORD, password);
               intent.putExtra(EXTRA_OLD_PASSWORD, oldPassword);
               startService(intent);
            }

            else {
               //Show the errors
               if (!validEmail) {
                  email.setError(getString(R.string.email_error));
               }
               // Each failing field gets its own error, and as in the new-account branch, the
               // mismatch error on pwd3 shows only when the new password is valid.
               if (!oldPassword.matches(passwordRegex)) {
                  pwd.setError(getString(R.string.password_error));
               }
               if (!password.matches(passwordRegex)) {
                  pwd2.setError(getString(R.string.password_error));
               } else if (!password.equals(newConfirm)) {
                  pwd3.setError(getString(R.string.password_match_error));
               }
            }
         }
         //Handle upload cancel
         else if (isUploading()) {

            //Cancel the upload service
            Intent intent = new Intent(null, null, this, UploadService.class);
            // The cancel intent carries only this flag; the mode stays uploading until the
            // receiver gets ERROR_CANCEL_UPLOAD, because this branch calls no setMode.
            intent.putExtra(EXTRA_CANCEL_UPLOAD, true);
            startService(intent);
         }
      }

      //If the new account link is touched
      else if (v.getId() == resetLink.getId()) {

         //Don't allow if uploading
         if (!isUploading()) {


            //Reset inputs
            clearFields();

            //Set mode to new account
            setMode(MODE_NEW_ACCOUNT);
         }
      }

      //If the change password link is touched
      else if (v.getId() == changePassword.getId()) {

         //Don't allow if uploading
         if (!isUploading()) {

            //Reset inputs
            clearFields();

            //Set mode to change password
            setMode(MODE_CHANGE_PASSWORD);
         }
      }
   }

   @Override
   public void onFocusChange(View v, boolean hasFocus) {

      //If the new account link is touched
      if (v.getId() == resetLink.getId()) {

         // The link turns white while focused and goes back to the lavender text color when focus
         // leaves.
         if (hasFocus) {
            resetLink.setTextColor(res.getColor(R.color.menu_white));
         } else {
            resetLink.setTextColor(res.getColor(R.color.lavander_text));
         }
      }

      //If the change password account link is touched
      else if (v.getId() == changePassword.getId()) {

         if (hasFocus) {
            changePassword.setTextColor(res.getColor(R.color.menu_white));
         } else {
            changePassword.setTextColor(res.getColor(R.color.lavander_text));
         }
      }
   }

   /*
    * Set the progress bar to match the current progress
    */
   private void updateProgressBar() {

      //Update progress bar
      double fraction = ((double) currentProgress) / ((double) totalProgress);
      // The field keeps the raw count that onSaveInstanceState stores. Example: 3 of 7 gives
      // 42.857..., floored to 42. A total of 0 gives a non-finite fraction in double arithmetic
      // rather than an exception.
      bar.setProgress((int) Math.floor(100 * fraction));
   }

   /*
    * Whether the screen is in one of the three uploading modes
    */
   private boolean isUploading() {
      // This check gates four things: the cancel branch of the upload button, completion handling
      // in the receiver, and both link clicks.
      return (mode == MODE_NEW_ACCOUNT_UPLOADING) ||
             (mode == MODE_EXISTING_ACCOUNT_UPLOADING) ||
             (mode == MODE_CHANGE_PASSWORD_UPLOADING);
   }

   /*
    * Clears all input fields
    */
   private void clearFields() {
      // All four fields are emptied whether or not the current layout shows them.
      email.setText("");
      pwd.setText("");
      pwd2.setText("");
      pwd3.setText("");
   }

   /*
    * Sets the upload screen to match the given mode
    */
   private void setMode(int mode) {

      //Store the new mode
      this.mode = mode;

      //Save the new screen mode
      SharedPreferences.Editor editor = settings.edit();
      // commit writes synchronously on the main thread, which is how onCreate can read the mode
      // back.
      editor.putInt(STATE_MODE, mode);
      editor.commit();

      //Set display
      switch (mode) {

         // Each case sets the widgets its layout depends on; pwd is never hidden by any case, so
         // the existing-account cases leave its visibility alone.
         case MODE_EXISTING_ACCOUNT:

            instruction.setText(R.string.existing_account);

            emailStatic.setVisibility(View.VISIBLE);
            // The stored email changes only after a completed upload, so this shows the last
            // account that uploaded.
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setVisibility(View.GONE);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.VISIBLE);
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            // The status line joins the web_location string with the stored email.
            status.setText(getString(R.string.web_location) + settings.getString(STORED_EMAIL, ""));
            upload.setText(R.string.upload_button);
            break;

         // The new-account cases hide both links, so these modes are left only by an upload that
         // completes and lands in MODE_EXISTING_ACCOUNT_UPLOADED.
         case MODE_NEW_ACCOUNT:

            instruction.setText(R.string.new_account);

            emailStatic.setVisibility(View.GONE);
            email.setHint(R.string.email);
            email.setVisibility(View.VISIBLE);
            email.setEnabled(true);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setHint(R.string.confirm);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setEnabled(true);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.GONE);
            resetLink.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            upload.setText(R.string.upload_button);
            break;

         // This case differs from MODE_NEW_ACCOUNT only in the status text, and the same holds for
         // the network-failure and canceled cases below.
         case MODE_NEW_ACCOUNT_TAKEN:

            instruction.setText(R.string.new_account);

            emailStatic.setVisibility(View.GONE);
            email.setHint(R.string.email);
            email.setVisibility(View.VISIBLE);
            email.setEnabled(true);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setHint(R.string.confirm);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setEnabled(true);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.GONE);
            resetLink.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.account_taken);
            upload.setText(R.string.upload_button);
            break;

         case MODE_NEW_ACCOUNT_NETWORK_FAILURE:

            instruction.setText(R.string.new_account);

            emailStatic.setVisibility(View.GONE);
            email.setHint(R.string.email);
            email.setVisibility(View.VISIBLE);
            email.setEnabled(true);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setHint(R.string.confirm);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setEnabled(true);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.GONE);
            resetLink.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.connection_fail);
            upload.setText(R.string.upload_button);
            break;

         // The fields stay visible but disabled, the bar appears and the button reads cancel,
         // which routes the next click to the cancel branch of onClick.
         case MODE_NEW_ACCOUNT_UPLOADING:

            instruction.setText(R.string.new_account);

            emailStatic.setVisibility(View.GONE);
            email.setHint(R.string.email);
            email.setVisibility(View.VISIBLE);
            email.setEnabled(false);
            pwd.setHint(R.string.password);
            pwd.setEnabled(false);
            pwd2.setHint(R.string.confirm);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setEnabled(false);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.GONE);
            resetLink.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
            upload.setText(R.string.cancel);
            break;

         case MODE_NEW_ACCOUNT_UPLOAD_CANCELED:

            instruction.setText(R.string.new_account);

            emailStatic.setVisibility(View.GONE);
            email.setHint(R.string.email);
            email.setVisibility(View.VISIBLE);
            email.setEnabled(true);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setHint(R.string.confirm);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setEnabled(true);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.GONE);
            resetLink.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.upload_canceled);
            upload.setText(R.string.upload_button);
            break;

         // The existing-account failure and canceled cases differ from MODE_EXISTING_ACCOUNT only
         // in the status text.
         case MODE_EXISTING_ACCOUNT_LOGIN_FAILURE:

            instruction.setText(R.string.existing_account);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setVisibility(View.GONE);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.VISIBLE);
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.wrong_password);
            upload.setText(R.string.upload_button);
            break;

         case MODE_EXISTING_ACCOUNT_NETWORK_FAILURE:

            instruction.setText(R.string.existing_account);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setVisibility(View.GONE);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.VISIBLE);
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.connection_fail);
            upload.setText(R.string.upload_button);
            break;

         // Both links stay visible during the upload, but onClick ignores them while isUploading
         // holds.
         case MODE_EXISTING_ACCOUNT_UPLOADING:

            instruction.setText(R.string.existing_account);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setHint(R.string.password);
            pwd.setEnabled(false);
            pwd2.setVisibility(View.GONE);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.VISIBLE);
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
            upload.setText(R.string.cancel);
            break;

         // The layout matches MODE_EXISTING_ACCOUNT; the separate value only counts as another
         // existing-account mode in onClick.
         case MODE_EXISTING_ACCOUNT_UPLOADED:

            instruction.setText(R.string.existing_account);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setVisibility(View.GONE);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.VISIBLE);
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(getString(R.string.web_location) + settings.getString(STORED_EMAIL, ""));
            upload.setText(R.string.upload_button);
            break;

         case MODE_EXISTING_ACCOUNT_UPLOAD_CANCELED:

            instruction.setText(R.string.existing_account);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setHint(R.string.password);
            pwd.setEnabled(true);
            pwd2.setVisibility(View.GONE);
            pwd3.setVisibility(View.GONE);

            changePassword.setVisibility(View.VISIBLE);
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.upload_canceled);
            upload.setText(R.string.upload_button);
            break;

         // pwd's hint becomes the old-password text here, and every other case sets its own hint
         // for pwd again.
         case MODE_CHANGE_PASSWORD:

            instruction.setText(R.string.change_password);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setVisibility(View.VISIBLE);
            pwd.setHint(R.string.old_password);
            pwd.setEnabled(true);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setHint(R.string.new_password);
            pwd2.setEnabled(true);
            pwd3.setVisibility(View.VISIBLE);
            pwd3.setHint(R.string.new_confirm);
            pwd3.setEnabled(true);

            changePassword.setVisibility(View.GONE);
            // resetLink is the only link shown in this mode, and it leads to the new-account form.
            resetLink.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            upload.setText(R.string.upload_button);
            break;

         case MODE_CHANGE_PASSWORD_UPLOADING:

            instruction.setText(R.string.change_password);

            emailStatic.setVisibility(View.VISIBLE);
            emailStatic.setText(settings.getString(STORED_EMAIL, ""));

            email.setVisibility(View.GONE);
            pwd.setVisibility(View.VISIBLE);
            pwd.setHint(R.string.old_password);
            pwd.setEnabled(false);
            pwd2.setVisibility(View.VISIBLE);
            pwd2.setHint(R.string.new_password);
            pwd2.setEnabled(false);
            pwd3.setVisibility(View.VISIBLE);
            pwd3.setHint(R.string.new_confirm);
            pwd3.setEnabled(false);

            changePassword.setVisibility(View.GONE);
            resetLink.setVisibility(View.VISIBLE);
            // As with the other uploading cases, the bar shows and the button becomes cancel,
            // while all three password fields are disabled.
            bar.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
            upload.setText(R.string.cancel);
            break;
      }
   }
}
