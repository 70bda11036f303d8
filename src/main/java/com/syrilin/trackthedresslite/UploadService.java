package com.syrilin.trackthedresslite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;

/**
 * Uploads each dress's main image and then an XML export on a background thread, reporting
 * progress through sticky broadcasts with action Upload.ACTION_PROGRESS_UPDATE.
 */
public class UploadService extends Service implements Runnable {

    Thread uploader;

    Resources resources;

    String email = null;
    String password = null;
    String oldPassword = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        resources = this.getResources();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // On platforms with onStartCommand, the override below does not call this method, so each
        // start is handled once.
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // The system will not recreate the service after killing it, so handleCommand never gets a
        // null intent from a restart.
        return START_NOT_STICKY;
    }

    public void handleCommand(Intent intent) {
        
        boolean cancel = intent.getBooleanExtra(Upload.EXTRA_CANCEL_UPLOAD, false);
        if (cancel) {
            if (uploader != null) {
                uploader.interrupt();
            }
            Intent sendProgressIntent = new Intent();
            sendProgressIntent.setAction(Upload.ACTION_PROGRESS_UPDATE);
            // A cancel reports ERROR_CANCEL_UPLOAD; run reports ERROR_LOGIN_FAILURE or
            // ERROR_NETWORK_FAILURE. Because the broadcast is sticky, a receiver registered later
            // still gets the last state.
            sendProgressIntent.putExtra(Upload.EXTRA_PROGRESS_ERROR, Upload.ERROR_CANCEL_UPLOAD);
            this.sendStickyBroadcast(sendProgressIntent);
            stopSelf();
        } else {
            // if cancel wasn't set
            // get the user's info from extras; a cancel carries none and leaves them as they are
            email = intent.getStringExtra(Upload.EXTRA_EMAIL);
            password = intent.getStringExtra(Upload.EXTRA_PASSWORD);
            oldPassword = intent.getStringExtra(Upload.EXTRA_OLD_PASSWORD);

            // then  create the thread for export
            uploader = new Thread(this, "uploader");
            uploader.start();
        }
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        // An upload thread that a cancel interrupted reports nothing more, so the cancel stays the
        // last state even when the request that the thread was waiting on ends later.
        if (!Thread.currentThread().isInterrupted()) {
            super.sendStickyBroadcast(intent);
        }
    }

    @Override
    public void run() {

        // Each upload thread walks its own cursor, so a second start can't move or close it.
        Cursor cursor = DDB.getDresses(this);

        try {

            int max = cursor.getCount();

            int count = 0;

            // loop through and upload all of the dresses, until a cancel interrupts this thread
            while (!Thread.currentThread().isInterrupted() && cursor.moveToNext()) {

                // send a notification that we are on the next dress
                Intent sendProgressIntent = new Intent();
                sendProgressIntent.setAction(Upload.ACTION_PROGRESS_UPDATE);
                // Total is max+1 because the export counts as one extra step. With 3 dresses,
                // current goes 0, 1, 2 (one per dress), then 3 while the export is generated, then
                // 4 when done.
                sendProgressIntent.putExtra(Upload.EXTRA_TOTAL_PROGRESS, (max+1));
                sendProgressIntent.putExtra(Upload.EXTRA_CURRENT_PROGRESS, count);
                this.sendStickyBroadcast(sendProgressIntent);
                count++;

                // upload the images
                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                File filesDir =  new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.syrilin.syrilin/files/");
                
                // upload the main image
                // check that storage is mounted and the file exists
                String imageFileName = id + resources.getString(R.string.main_image);
                File mainImageFile = new File(filesDir, imageFileName);
                // If storage is unmounted or the image file is missing, the dress is skipped
                // without an error, but progress still advances.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                        mainImageFile.exists()) {

                    FileInputStream input = new FileInputStream(mainImageFile);
                    try {
                        // The remote name is email_id.jpg; for example, id 7 becomes "<email>_7.jpg".
                        HttpFileUploader.uploadFile(input, (email + "_" + id + ".jpg"), email, password, oldPassword );
                    } finally {
                        input.close();
                    }
                }

            }

            cursor.close();

            // a cancelled upload exports nothing
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // tell the user we are generating the export file
            Intent sendProgressIntent = new Intent();
            sendProgressIntent.setAction(Upload.ACTION_PROGRESS_UPDATE);
            sendProgressIntent.putExtra(Upload.EXTRA_TOTAL_PROGRESS, (max+1));
            sendProgressIntent.putExtra(Upload.EXTRA_CURRENT_PROGRESS, max);
            this.sendStickyBroadcast(sendProgressIntent);

            // marshall the object and save it to the device
            DressExport export = DDB.generateExportObject(this);
            XStream xstream = new XStream();
            String xml = xstream.toXML(export);

            // export the XML to the device
            FileOutputStream fileo = openFileOutput(resources.getString(R.string.xml_file), Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fileo);
            try {
                osw.write(xml);
            } finally {
                osw.close();
            }

            // upload the XML file
            FileInputStream xmlStream = openFileInput(resources.getString(R.string.xml_file));
            try {
                HttpFileUploader.uploadFile(xmlStream, (email + ".xml"), email, password, oldPassword);
            } finally {
                xmlStream.close();
            }

            // notify export is complete
            sendProgressIntent = new Intent();
            sendProgressIntent.setAction(Upload.ACTION_PROGRESS_UPDATE);
            sendProgressIntent.putExtra(Upload.EXTRA_TOTAL_PROGRESS, (max+1));
            sendProgressIntent.putExtra(Upload.EXTRA_CURRENT_PROGRESS, (max+1));
            this.sendStickyBroadcast(sendProgressIntent);

            stopSelf();

        } catch (IOException | NoSuchAlgorithmException | NullPointerException e) {
            // send a notification about the error
            Intent sendProgressIntent = new Intent();
            sendProgressIntent.setAction(Upload.ACTION_PROGRESS_UPDATE);
            sendProgressIntent.putExtra(Upload.EXTRA_PROGRESS_ERROR, Upload.ERROR_NETWORK_FAILURE);
            this.sendStickyBroadcast(sendProgressIntent);
            cursor.close();
            stopSelf();
        } catch (LoginException e) {
            // send a notification about the login error
            Intent sendProgressIntent = new Intent();
            sendProgressIntent.setAction(Upload.ACTION_PROGRESS_UPDATE);
            sendProgressIntent.putExtra(Upload.EXTRA_PROGRESS_ERROR, Upload.ERROR_LOGIN_FAILURE);
            this.sendStickyBroadcast(sendProgressIntent);
            cursor.close();
            stopSelf();
        }
    }
}
