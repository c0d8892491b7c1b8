/*
 * Shows a match screen for a user passed in the intent extras, with a message naming them and both
 * users' pictures loaded as circles. The signed-in user's picture comes from a saved local file
 * when it exists, otherwise from the profile picture URL in SessionManager. Both pictures are
 * sized by Scaler factors so they scale with the screen. One button closes the screen and the
 * other opens ChatActivity for the matched user.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvetra.chat.ChatActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.CircleTransformation;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.SessionManager;

import java.io.File;

public class MatchFound extends Activity {
	private TextView tvMatchedMsg;
	private ImageView ivMyImage, ivMatchImage;
	private String strMatchFbId, strMatchName, strMatchpic;
	private Button btnKeepSwiping, btnSendMessage;
	private SessionManager smManager;
	private double dblArray[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.match_found_layout);

		// The extras are read once, and a missing SENDER_USERNAME shows as "null" in the message
		// below.
		strMatchName = getIntent().getStringExtra("SENDER_USERNAME");
		strMatchFbId = getIntent().getStringExtra("SENDER_FB_ID");
		strMatchpic = getIntent().getStringExtra("SENDER_PIC");

		initialization();
	}// ON_CREATE ENDS

	// INITIALIZATION
	private void initialization() {
		smManager = new SessionManager(MatchFound.this);

		tvMatchedMsg = (TextView) findViewById(R.id.tvMatchedMsg);
		tvMatchedMsg.setText("You and " + strMatchName
				+ " have liked each other.");

		dblArray = Scaler.getScalingFactor(this);

		ivMyImage = (ImageView) findViewById(R.id.ivMyImage_FoundMatch);
		ivMatchImage = (ImageView) findViewById(R.id.ivMatchImage_FoundMatch);
		btnKeepSwiping = (Button) findViewById(R.id.btnKeepSwiping_FoundMatch);
		btnSendMessage = (Button) findViewById(R.id.btnSend_Mesaage_FoundMatch);

		// The match picture's target size is 195 scaled per axis and rounded, so factors of 1.5
		// give 293 by 293 pixels. The default circle is shown while loading and on error.
		Picasso.with(MatchFound.this)
				.load(strMatchpic)
				.transform(new CircleTransformation())
				.placeholder(R.drawable.default_user_circle)
				.error(R.drawable.default_user_circle)
				.resize((int) Math.round(195 * dblArray[0]),
						(int) Math.round(195 * dblArray[1]))
				.into(ivMatchImage);

		File mFileTemp;

		// The file is looked for in external storage when it is mounted, otherwise in the app's
		// internal files directory, under the same relative path.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(
					Environment.getExternalStorageDirectory()
							+ "/Iktus/Media/Images/Profile_Pictures/ProfilePic0.jpg");
		} else {
			mFileTemp = new File(getFilesDir()
					+ "/Iktus/Media/Images/Profile_Pictures/ProfilePic0.jpg");
		}

		double aDblArray[] = Scaler.getScalingFactor(this);
		// The own picture uses 175 instead of 195, so a factor of 1.5 gives 263 pixels.
		double dblWidth = 175 * aDblArray[0];
		double dblHeight = 175 * aDblArray[1];

		// When the file is absent, the stored URL is loaded instead; Picasso shows the default
		// circle if either load fails.
		if (mFileTemp.exists()) {
			Picasso.with(MatchFound.this).load(Uri.fromFile(mFileTemp))
					.transform(new CircleTransformation())
					.placeholder(R.drawable.default_user_circle)
					.error(R.drawable.default_user_circle)
					.resize((int) Math.round(dblWidth), (int) Math.round(dblHeight))
					.into(ivMyImage);
		} else {
			Picasso.with(MatchFound.this).load(smManager.getProfilePicUrl0())
					.transform(new CircleTransformation())
					.placeholder(R.drawable.default_user_circle)
					.error(R.drawable.default_user_circle)
					.resize((int) Math.round(dblWidth), (int) Math.round(dblHeight))
					.into(ivMyImage);
		}

		btnKeepSwiping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing with this scale and translate pair plays the same transition as the
				// back button.
				finish();
				overridePendingTransition(R.anim.activity_open_scale,
						R.anim.activity_close_translate);
			}
		});

		btnSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ChatActivity receives check_for_push "1" and the friend's id, name and picture;
				// this screen then finishes, so pressing back in the chat does not return here.
				Bundle mBundle = new Bundle();
				mBundle.putString("friendfacebookid", strMatchFbId);
				mBundle.putString("check_for_push", "1");
				mBundle.putString("FriendImageUrl", strMatchpic);
				mBundle.putString("FriendName", strMatchName);
				Intent mIntent = new Intent(MatchFound.this, ChatActivity.class);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);

				finish();
				overridePendingTransition(R.anim.activity_open_translate,
						R.anim.activity_close_scale);
			}
		});
	}//INITIALIZATION

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the rest sets the closing animation
		// to match the keep-swiping button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}
}
