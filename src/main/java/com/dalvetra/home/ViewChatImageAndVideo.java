/*
 * Shows the image attached to a chat message. The file name arrives in the "imageName" extra and
 * is looked up in Iktus/Media/Photos, on external storage when it is mounted and otherwise in the
 * app's private files. onCreate reads the extras and calls initialization, which binds the views
 * and then calls getFilePaths to load the picture with Picasso. Tapping the title area or pressing
 * back closes the screen with a scale and translate exit animation.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.Utility;

import java.io.File;

public class ViewChatImageAndVideo extends Activity {

    private ImageView ivChatMsgImage;
    private LinearLayout llMain;
    private String msgImageName = "", msgType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_chat_image_video_msg);
        msgImageName = getIntent().getStringExtra("imageName");
        msgType = getIntent().getStringExtra("msgType");
        initialization();
    }


    private void initialization() {
        ivChatMsgImage = (ImageView) findViewById(R.id.ivChatMsgImage);
        llMain = (LinearLayout) findViewById(R.id.llJixchatTitle);
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
        });
        getFilePaths();
    }


    /**
     * Loads the image only when both the directory and the named file exist. If either is missing,
     * it only logs, and ivChatMsgImage stays empty. The image is resized to 225x200, with a square
     * default drawable shown while loading or on error.
     */
    public void getFilePaths() {
        File mFile = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFile = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Photos/");

        } else {
            mFile = new File(getFilesDir() + "/Iktus/Media/Photos/");
        }

        if (mFile.isDirectory()) {
            Utility.printLog("Directory Exist: " + mFile);
            File imageFile = new File(mFile, msgImageName);
            if (imageFile.exists()) {
                Utility.printLog("File Exist:" + imageFile);
                Picasso.with(this).load(Uri.fromFile(imageFile)).placeholder(R.drawable.default_user_square).error(R.drawable.default_user_square).resize(225, 200).into(ivChatMsgImage);
            } else {
                Utility.printLog("File not exist: " + imageFile);
            }
        } else {
            Utility.printLog("Directory doesn't Exist: " + mFile);
        }
    }

    /**
     * Besides finishing, the override applies the same custom exit animation as the title tap.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
