/*
 * Lets the user pick an image, crop it and save it as wallpaper.jpg under the theme root, then
 * closes. onCreate opens a content picker with request 3021. Its result starts
 * SquareImageCropActivity with the picked Uri under request 3022. That result makes a worker
 * thread read the bitmap held by LockerApplication and write it with saveWallpaper, then report to
 * messageHandler, which shows a toast. The static filePath is written by saveWallpaper and read by
 * the handler, so each save comes before the message that uses it.
 */
package com.brinedor.locker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.theme.ThemePathManager;
import com.brinedor.locker.view.crop.SquareImageCropActivity;
import com.brinedor.locker.wallpaper.WallpaperCleaner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalWallpaperSelectorActivity extends FullscreenActivity {

    private ProgressDialog progressDialog;
    /**
     * Static and shared across threads: set on the worker in saveWallpaper, read on the main
     * thread in messageHandler; null until the first save.
     */
    private static String filePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_wallpaper);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // If no app can handle the request, the activity finishes at once.
        try {
            startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at either step, picker or crop, closes this activity and saves nothing; so
        // does a pick with no image or a crop screen that cannot start.
        if (resultCode != Activity.RESULT_OK) {
            finish();
        } else {
            switch (requestCode) {
                case 3021:
                    // A null result intent and a null Uri both end the flow, since there is
                    // nothing to crop.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null ){
                            Intent intent = new Intent();
                            intent.setClass(this, SquareImageCropActivity.class);
                            // Only the Uri goes to the crop screen; case 3022 reads the cropped
                            // image from LockerApplication.getBitmap(), not from the result
                            // intent.
                            intent.setData(uri);
                            try{
                                startActivityForResult(intent, 3022);
                            }catch(ActivityNotFoundException e){
                                e.printStackTrace();
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;

                case 3022:
                    // Shown on the main thread before the worker starts; showProgress returns
                    // early if a dialog is already up or the activity is finishing.
                    showProgress(getResources().getString(R.string.processing_tip) ) ;

                    // Compressing and writing the bitmap runs off the main thread. Each branch
                    // below posts exactly one message to messageHandler, carrying a tip string and
                    // a success flag.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap is reported the same way as a failed save.
                            Bitmap bitmap = ((LockerApplication)getApplication()).getBitmap();
                            if ( bitmap != null ) {
                                if ( saveWallpaper(bitmap) ) {
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tip", getResources().getString(R.string.successful_use_theme));
                                    bundle.putBoolean("success", true);
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tip", getResources().getString(R.string.save_fail));
                                    bundle.putBoolean("success", false);
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putString("tip", getResources().getString(R.string.save_fail));
                                bundle.putBoolean("success", false);
                                msg.setData(bundle);
                                messageHandler.sendMessage(msg);
                            }

                            ((LockerApplication)getApplication()).recycleBitmap();
                            // dismissProgress does nothing once isFinishing() is true, so it has
                            // to come before finish().
                            dismissProgress();
                            finish();
                        }
                    }).start();
                    break;
            }
        }
    }



    /**
     * Created as a field while the activity is built, so it is bound to the main thread's looper
     * and its toasts run there. A success message with a non-empty filePath also notifies
     * WallpaperCleaner.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getBoolean defaults to false, so a message without the flag never reaches
            // WallpaperCleaner.
            if (!TextUtils.isEmpty(filePath) && msg.getData().getBoolean("success", false)) {
                WallpaperCleaner.onWallpaperSaved(filePath, 28);
            }

            Toast.makeText(LocalWallpaperSelectorActivity.this,
                    msg.getData().getString("tip", ""),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Keeps at most one dialog: it returns early when one is showing or the activity is finishing.
     * Any exception from show is logged and swallowed, leaving no dialog.
     */
    protected void showProgress(final String message){
        if (progressDialog != null && progressDialog.isShowing()){
            return;
        }
        if(isFinishing()){
            return;
        }
        try {
            progressDialog = ProgressDialog.show(this, "",message);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can still dismiss the dialog because it is cancelable, but this listener does
            // nothing, so the save keeps running.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgress(){


        // The field is cleared only after a successful dismiss; when the activity is already
        // finishing, the dialog and field are left as they are.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()){
            try{
                progressDialog.dismiss();
                progressDialog = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes to <theme root>/wallpaper.jpg, replacing any earlier file. Returns false when
     * encoding fails or opening or writing the file throws.
     */
    public static boolean saveWallpaper(Bitmap bitmap) {
        boolean result = true;

        String saveFolder = ThemePathManager.getInstance().getRootPath();
        // Set before any write, so filePath names the target even when the save then fails; the
        // handler uses it only on success.
        filePath = saveFolder + "/wallpaper.jpg";

        File dirFile = new File(saveFolder);
        // mkdir creates only the last path level. If the folder still does not exist, opening the
        // stream below throws FileNotFoundException and the method returns false.
        if (!dirFile.exists() ) {
            dirFile.mkdir();
        }

        FileOutputStream outputStream = null;
        File file = new File(filePath);

        try {
            outputStream = new FileOutputStream(file);
            // compress returns its own success flag; quality 100 has no effect on a lossless
            // format such as PNG.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
            // Only this case is also sent to Crashlytics; any other exception is just logged.
            Crashlytics.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closed in finally so the stream is released on every path; a close failure is logged
            // and does not change result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The bitmap is recycled whether or not the save worked, so callers must not draw it
        // afterwards.
        if ( bitmap != null && !bitmap.isRecycled() ) {
            bitmap.recycle();
        }

        return result;
    }

}
