/*
 * Shows the settings screen: the signed-in user's first name, the stored profile picture drawn
 * twice (as a banner rectangle and as a circle), and entries that open other screens. onCreateView
 * inflates the layout and wires every view through intialization, which ends by calling setPic.
 * onResume calls setPic again only when CommonConstants.profileImageChanged is set, and first
 * clears Picasso's cache so the rewritten file is read again. Every click goes through onClick,
 * which checks connectivity before starting any activity. A Flurry session is opened in onResume
 * and closed in onPause.
 */
package com.dalvetra.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.CircleTransformation;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private TextView tvUserName, tvProfilePreferences, tvContactUs, tvAppSettings, tvShare;
    private ImageView ivRearImage, ivProfileImage;
    private RelativeLayout rlUserProfile;
    private SessionManager sessionMgrObj;
    private File mFileTemp;


    /**
     * Builds the fragment with its page number and title put into the arguments Bundle under the
     * keys "someInt" and "someTitle". setArguments has to happen before the fragment is attached.
     */
    public static SettingFragment newInstance(int page, String title) {
        SettingFragment fragmentFirst = new SettingFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onEndSession in onPause, so each period in which the screen is resumed
        // counts as one analytics session.
        FlurryAgent.onStartSession(getActivity());

        // The same file path is reused for every profile picture, so Picasso's memory cache would
        // keep returning the old bitmap. Clearing the cache before setPic makes Picasso decode the
        // new file. getActivity() is null while the fragment is detached, and Picasso.with needs a
        // Context.
        if (CommonConstants.profileImageChanged) {
            if (getActivity() != null) {
                PicassoTools.clearCache(Picasso.with(getActivity()));
                setPic();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_frag_screen, container, false);
        intialization(view);
        return view;
    }

    /**
     * Finds each view in the inflated layout and registers this fragment as click listener on the
     * profile row and the four text entries. It fills the name from SessionManager, then loads the
     * picture. setPic must come after the lookups because it draws into ivRearImage and
     * ivProfileImage.
     */
    @SuppressLint("NewApi")
    private void intialization(View view) {

        sessionMgrObj = new SessionManager(getActivity());

        rlUserProfile = (RelativeLayout) view.findViewById(R.id.rlUserProfile);
        rlUserProfile.setOnClickListener(this);
        ivRearImage = (ImageView) view.findViewById(R.id.ivRearImage);
        ivProfileImage = (ImageView) view.findViewById(R.id.ivUserProfileImage);
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvUserName.setText(sessionMgrObj.getFirstName());

        tvProfilePreferences = (TextView) view.findViewById(R.id.tvProfilePref);
        tvProfilePreferences.setOnClickListener(this);
        tvAppSettings = (TextView) view.findViewById(R.id.tvAppSettings);
        tvAppSettings.setOnClickListener(this);
        tvContactUs = (TextView) view.findViewById(R.id.tvContactUs);
        tvContactUs.setOnClickListener(this);
        tvShare = (TextView) view.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(this);

        setPic();
    }

    /**
     * Picks the picture location: the external storage root when it is mounted, otherwise the
     * app's private files directory, with the same relative path in both cases. The chosen file is
     * kept in mFileTemp. When no file is there, only a log line is written and the image views
     * keep whatever the layout gave them.
     */
    private void setPic() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Images/Profile_Pictures/ProfilePic0.jpg");
        } else {
            mFileTemp = new File(getActivity().getFilesDir() + "/Iktus/Media/Images/Profile_Pictures/ProfilePic0.jpg");
        }

        if (mFileTemp.exists()) {
            Utility.printLog("IS FILE EXIST");
            try {
                // The same file is loaded twice: resized to 225x125 for the rear banner, and
                // resized to 130x130 and cut to a circle by CircleTransformation for the avatar.
                // Each load uses a placeholder and error drawable that matches its shape.
                Picasso.with(getActivity()).load(mFileTemp).placeholder(R.drawable.default_user_rectangle).error(R.drawable.default_user_rectangle).resize(225, 125).into(ivRearImage);
                Picasso.with(getActivity()).load(mFileTemp).transform(new CircleTransformation()).placeholder(R.drawable.default_user_circle).error(R.drawable.default_user_circle).resize(130, 130).into(ivProfileImage);
            } catch (OutOfMemoryError e) {
            }
        } else {
            Utility.printLog("FILE NOT EXIST");
        }

    }


    /**
     * Every tap first checks for a network connection. When offline, no screen opens and the
     * connectivity alert dialog is shown instead, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        if (Utility.isConnectingToInternet(getActivity())) {
            switch (v.getId()) {
                case R.id.tvAppSettings:
                    Intent myIntent = new Intent(getActivity(), AppSettingsActivity.class);
                    getActivity().startActivity(myIntent);
                    // Every entry opens its activity with the same enter and exit animations.
                    // overridePendingTransition has to follow startActivity to apply to that
                    // transition.
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    break;

                case R.id.tvContactUs:
                    Intent myIntent1 = new Intent(getActivity(), MoreMessage.class);
                    getActivity().startActivity(myIntent1);
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    break;

                case R.id.tvProfilePref:
                    Intent myIntent2 = new Intent(getActivity(), ProfilePrefActivity.class);
                    getActivity().startActivity(myIntent2);
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    break;

                case R.id.rlUserProfile:
                    Intent MyProfileActivityIntent = new Intent(getActivity(), MyProfileActivity.class);
                    startActivity(MyProfileActivityIntent);
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    break;

                case R.id.tvShare:
                    Intent myIntent3 = new Intent(getActivity(), ChartBooster.class);
                    getActivity().startActivity(myIntent3);
                    getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    break;

                default:
                    break;
            }

        } else {
            Utility.internetConnectivityAlertDialog(getActivity());
        }
    }

    /**
     * Shows a dialog without a title bar that offers three choices. Each choice builds an
     * ACTION_SEND email intent with a fixed recipient and body and its own subject, opens a
     * chooser of mail clients, then dismisses the dialog.
     */
    private void contactUsAlert() {

        /** Create an Dialog object and set Content View for same **/

        final Dialog contactUsDialog = new Dialog(getActivity());

        // requestWindowFeature must be called before setContentView, or the framework throws.
        contactUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactUsDialog.setContentView(R.layout.contact_us_popup_screen);
        TextView tvReportAnIssue = (TextView) contactUsDialog.findViewById(R.id.tvReportAnIssue);
        TextView tvMakeSuggestion = (TextView) contactUsDialog.findViewById(R.id.tvMakeSuggestion);
        TextView tvPartnerWithUs = (TextView) contactUsDialog.findViewById(R.id.tvPartnerWithUs);

        tvReportAnIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] emailarray = new String[] {"contact@company.example"};

                final Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that accept email messages.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, emailarray);
                email.putExtra(Intent.EXTRA_SUBJECT, "Report an issue");
                email.putExtra(Intent.EXTRA_TEXT, "Iktus!");

                startActivity(Intent.createChooser(email, "Choose an Email client :"));

                // Dismissed after the chooser is launched, so the dialog is already gone when the
                // user returns from the mail app.
                contactUsDialog.dismiss();

            }
        });

        tvMakeSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] emailarray = new String[] {"contact@company.example"};

                final Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, emailarray);
                email.putExtra(Intent.EXTRA_SUBJECT, "Make a suggestion");
                email.putExtra(Intent.EXTRA_TEXT, "Iktus!");

                startActivity(Intent.createChooser(email, "Choose an Email client :"));

                contactUsDialog.dismiss();


            }
        });

        tvPartnerWithUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] emailarray = new String[] {"contact@company.example"};

                final Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, emailarray);
                email.putExtra(Intent.EXTRA_SUBJECT, "partner with us");
                email.putExtra(Intent.EXTRA_TEXT, "Iktus!");

                startActivity(Intent.createChooser(email, "Choose an Email client :"));

                contactUsDialog.dismiss();


            }
        });

        contactUsDialog.show();
    }

}
