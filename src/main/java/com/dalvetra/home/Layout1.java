/*
 * Runs the match-browsing screen as a support Fragment: a find-match request fills matchedataList,
 * addViewNew builds one swipeable card per match inside swipeviewlayout, and the searching
 * animation gives way to the cards once every card's Picasso load has succeeded or failed. The
 * head of matchedataList is kept in step with the top card, the last child of swipeviewlayout, so
 * drags, the like and dislike buttons and the return from a profile each remove the list head
 * together with that child. Each decision is posted by BackGroundTaskForInviteAction, which starts
 * a new search once no card remains. Server reply codes can instead lead to token renewal, a
 * refresh-dislikes call or a logout dialog, and onResume starts a fresh search unless the user is
 * coming back from chat or from a profile.
 */
package com.dalvetra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.dalvetra.chat.ChatActivity;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.LoginActivity;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.FindMatchData;
import com.dalvetra.pojos.InviteActionData;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.pojos.MatchesData;
import com.dalvetra.pojos.UpdateSessionData;
import com.dalvetra.utility.CircleTransformation;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.Scaler;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Ultilities;
import com.dalvetra.utility.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button of the screen and as the Picasso Callback for every
 * card image, so onClick switches on view ids and onSuccess and onError share one counter across
 * all cards of a batch.
 */
public class Layout1 extends Fragment implements View.OnClickListener, Callback {
	/**
	 * Static, so shared by every instance: counts the refresh-dislikes calls made after a reply
	 * with errNum 21, capped at two and reset to 0 in onPause.
	 */
	private static int callForAfterMatch = 0;
	/**
	 * Scaling factors from Scaler: size[0] multiplies horizontal sizes and size[1] vertical ones,
	 * so a layout value of 450 becomes 450 * size[0] pixels wide and 450 * size[1] pixels high.
	 */
	private double size[];
	/**
	 * Number of cards built by the last addViewNew. The image callbacks compare their count
	 * against it, and onResume compares imageindex against it to decide when a batch is used up;
	 * hideSwipeLayout resets it to 0.
	 */
	private int MatchCount = 0;
	/**
	 * Base values for generated view ids; most add the card index i, so the bar and left half of
	 * card 3 get 5003 and 6003. The ids only need to differ among siblings, because RelativeLayout
	 * resolves RIGHT_OF and ABOVE within one parent.
	 */
	private int mutualLikedId = 5000, mulikediconId = 2000,
			mutulFriendiconId = 1000, userNameid = 3000,
			mutualLikedlayoutid = 6000;
	private BackGroundTaskForFindMatch mFindMatchBackgroundTak;
	private ImageView userProfilImage;
	/**
	 * Facebook id of the match most recently taken off the top of the stack; likeMatchedUser sends
	 * whatever is stored here, so every path sets it before that call.
	 */
	private String machedUserFaceBookid;
	/**
	 * Cards consumed since the last hideSwipeLayout; onResume refetches when it reaches MatchCount
	 * after a card is removed on return from a profile.
	 */
	private int imageindex = 0;
	private RelativeLayout swipeviewlayout, noMatchFound;
	private RelativeLayout likedislikelayout, findingpeopletextlayout,
			invitebuttonlayout;
	private TextView messagetextview;
	private ImageView animatedView;
	private RelativeLayout likeButton, dislikeButton, matchedUserInfoButton;
	private Animation anime;
	/**
	 * Raw screen position of the last ACTION_DOWN on any card. ACTION_UP treats the gesture as a
	 * tap only when the release point equals it exactly: down at (300, 800) and up at (300, 800)
	 * opens the profile, while up at (301, 800) does not.
	 */
	static int xd, yd;
	private int x_cord, y_cord;
	/**
	 * Offset between the finger and the card's left and top margins at ACTION_DOWN, so ACTION_MOVE
	 * can place the card at X - _xDelta and keep the grabbed point under the finger.
	 */
	private int _xDelta, _yDelta;
	private Button inviteButton;
	/**
	 * Set by a search reply with errNum 21 and cleared by one with errNum 20; hideSwipeLayout
	 * reads it to choose between the no-matches text with the invite button and the searching
	 * text.
	 */
	private boolean noMoreMatch = false;
	/**
	 * Half the display width in pixels, taken in onCreateView; the swipe thresholds and the card
	 * rotation are both measured from it.
	 */
	private int screenCenter;
	/**
	 * Starting opacity of every card's like and dislike badges; at 0 both stay invisible until a
	 * drag or a button press raises them.
	 */
	private float alphaValue = 0;
	private int windowwidth;
	private TextView tvRemoveAds, tvMessageCount;
	/**
	 * Matches waiting to be shown, with the head kept on the top card. Every removal from the head
	 * goes with removing the last child of swipeviewlayout, otherwise later gestures would act on
	 * the wrong person.
	 */
	private ArrayList<MatchesData> matchedataList = new ArrayList<MatchesData>();
	private SessionManager sessionMgrObj; // object to get session(sessionToken
											// & deviceid) from session

	private int imageDownloadingCount = 0;
	/**
	 * Decision of the drag in progress: 0 none, 1 dislike after a left drag past its threshold, 2
	 * like after a right drag. ACTION_MOVE sets it and ACTION_UP acts on it and sets it back to 0.
	 */
	private int Likes = 0;
	private ImageView messageiconlayout;
	BackGroundTaskForUpdateToken backGroundTaskForUpdateToken;

	/**
	 * Builds the fragment with the page number and title stored in its arguments under "someInt"
	 * and "someTitle".
	 */
	public static Layout1 newInstance(int page, String title) {
		Layout1 fragmentFirst = new Layout1();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("someTitle", title);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	/**
	 * Inflates the screen, wires every clickable view to onClick, positions the sub-layouts from
	 * the scaling factors and starts the rotating search animation; the cards are added later by
	 * addViewNew once a search answers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sessionMgrObj = new SessionManager(getActivity()); // create session
															// object

		View view = inflater.inflate(R.layout.home_matchscreen_layout, null);
		
		tvRemoveAds = (TextView) view.findViewById(R.id.tvRemoveAds_Layout1);
		tvMessageCount = (TextView) view.findViewById(R.id.tvMessageCount_Layout1);
		messageiconlayout = (ImageView) view
				.findViewById(R.id.messageiconlayout);
		invitebuttonlayout = (RelativeLayout) view
				.findViewById(R.id.invitebuttonlayout);
		findingpeopletextlayout = (RelativeLayout) view
				.findViewById(R.id.findingpeopletextlayout);
		inviteButton = (Button) view.findViewById(R.id.inviteButton);
		// The invite button appears only after a reply with errNum 21, or in hideSwipeLayout when
		// noMoreMatch is set.
		invitebuttonlayout.setVisibility(View.GONE);
		swipeviewlayout = (RelativeLayout) view
				.findViewById(R.id.swipeviewlayout);
		userProfilImage = (ImageView) view.findViewById(R.id.userProfilImage);
		messagetextview = (TextView) view.findViewById(R.id.messagetextview);
		animatedView = (ImageView) view.findViewById(R.id.circleimageview);
		noMatchFound = (RelativeLayout) view.findViewById(R.id.noMatchFound);
		matchedUserInfoButton = (RelativeLayout) view
				.findViewById(R.id.matchedUserInfoButton);
		likeButton = (RelativeLayout) view.findViewById(R.id.likeButton);
		dislikeButton = (RelativeLayout) view.findViewById(R.id.dislikeButton);
		likedislikelayout = (RelativeLayout) view
				.findViewById(R.id.likedislikelayout);

		// MatchedUserInfoButton action
		matchedUserInfoButton.setOnClickListener(this);
		// likeButton
		likeButton.setOnClickListener(this);
		// Dislike Button
		dislikeButton.setOnClickListener(this);
		// Invite Button
		inviteButton.setOnClickListener(this);

		tvRemoveAds.setOnClickListener(this);
		messageiconlayout.setOnClickListener(this);
		tvMessageCount.setOnClickListener(this);

		// Set Layout position for the Relative Layout
		size = Scaler.getScalingFactor(getActivity());
		// Vertical gap between the image block and the searching text, e.g. 70 * 1.5 = 105 pixels
		// when size[1] is 1.5.
		double height = 70 * size[1]; // Calculate the height
		RelativeLayout.LayoutParams findPeoplelayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		findPeoplelayoutParams.addRule(RelativeLayout.BELOW, R.id.imageviewlayout);
		findPeoplelayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		findPeoplelayoutParams.setMargins(0, (int) Math.round(height), 0, 0);
		findingpeopletextlayout.setLayoutParams(findPeoplelayoutParams);

		RelativeLayout.LayoutParams invitlayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		invitlayoutParams.addRule(RelativeLayout.BELOW,
				R.id.findingpeopletextlayout);
		invitlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This 40-pixel gap is applied as is, unlike the other margins here, which go through the
		// scaling factors.
		invitlayoutParams
				.setMargins(0, 40, 0, 0);
		invitebuttonlayout.setLayoutParams(invitlayoutParams);

		// Find the actual width of the device
		WindowManager wm = getActivity().getWindowManager();
		// Display width in pixels; on a 1080-pixel screen screenCenter becomes 540, the reference
		// point of every swipe threshold.
		windowwidth = wm.getDefaultDisplay().getWidth();
		screenCenter = windowwidth / 2;
		// Top margin of the like and dislike row, 500 * size[1] pixels, so the row keeps the same
		// proportion of the screen on every device.
		double heightforLikeLayout = 500 * size[1]; // Calculate the padding
		RelativeLayout.LayoutParams likedislikeparam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		likedislikeparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		likedislikeparam.setMargins(0, (int) Math.round(heightforLikeLayout), 0, 0);
		likedislikelayout.setLayoutParams(likedislikeparam);
		// A failure while loading the user's own avatar is dropped so the rest of the screen still
		// appears.
		try {
			setProfilePick(userProfilImage);
		} catch (Exception e) {

		}
		// Animation on the rotating circle image
		anime = AnimationUtils
				.loadAnimation(getActivity(), R.anim.profile_image_anim1);
		// The rotating circle runs while a search is pending; showSwipeView cancels it and
		// hideSwipeLayout starts it again.
		animatedView.startAnimation(anime);
		anime.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates a card's photo view at 450 by 450 scaled pixels and has Picasso fill it with the
	 * match's picture, decoded at the given smaller size. Passing this as the callback makes every
	 * load, good or failed, count toward showing the stack.
	 */
	private ImageView setImageOnImgeView(double height, double width, String url) {
		// Calculate the image size and the layout size
		double scaledHeight = height * size[1];
		double scaledWidth = width * size[0];
		double layoutHeight = 450 * size[1];
		double layoutWidth = 450 * size[0];

		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
				(int) Math.round(layoutWidth), (int) Math.round(layoutHeight));
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(paramsImage);
		// skipMemoryCache makes each batch fetch the pictures again; the default rectangle is
		// shown while loading and when loading fails.
		Picasso.with(getActivity()).load(url).skipMemoryCache()
				.placeholder(R.drawable.default_user_rectangle)
				.error(R.drawable.default_user_rectangle)
				.resize((int) Math.round(scaledWidth), (int) Math.round(scaledHeight))
				.into(imageView, this);
		return imageView;
	}

	@Override
	public void onError() {
		// A failed load still counts, so one broken picture cannot keep the stack hidden; with
		// three cards the stack shows after the third callback whatever its outcome.
		imageDownloadingCount++;
		if (imageDownloadingCount == MatchCount) {
			showSwipeView();
		}
	}

	@Override
	public void onSuccess() {
		imageDownloadingCount++;

		// The equality test makes showSwipeView run once per batch, when the last of the
		// MatchCount loads reports back.
		if (imageDownloadingCount == MatchCount) {
			showSwipeView();
		}
	}

	/**
	 * Builds the bottom bar of card i: a 450 by 60 scaled strip aligned to the card's bottom and
	 * split into two 225-wide halves. The left half shows a follower icon with a fixed count of
	 * "0"; the right half, placed RIGHT_OF the left one, shows a book icon and the match's shared
	 * likes.
	 */
	private RelativeLayout setMutualLikeAndFrien(MatchesData uModel, int i) {
		double height, width, widthpink;
		RelativeLayout.LayoutParams paramsmutualikeandDislike;
		RelativeLayout mutuallikeandfriend;
		height = 60 * size[1];
		width = 450 * size[0];
		widthpink = 225 * size[0];

		mutuallikeandfriend = new RelativeLayout(getActivity());
		// The id lets setUserNameAndAgeLayout place the name bar ABOVE this strip.
		mutuallikeandfriend.setId(mutualLikedId + i);
		paramsmutualikeandDislike = new RelativeLayout.LayoutParams(
				(int) Math.round(width), (int) Math.round(height));
		paramsmutualikeandDislike.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsmutualikeandDislike.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mutuallikeandfriend.setLayoutParams(paramsmutualikeandDislike);

		// Mutual friend view manage
		// 1.: pink bar
		RelativeLayout mutuafriendlayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams paramsmutuafriendlayout = new RelativeLayout.LayoutParams(
				(int) Math.round(widthpink), LayoutParams.WRAP_CONTENT);
		paramsmutuafriendlayout.addRule(RelativeLayout.CENTER_VERTICAL);
		mutuafriendlayout.setLayoutParams(paramsmutuafriendlayout);
		mutuafriendlayout.setBackgroundResource(R.drawable.pink_bar_right);
		// The right half is laid out RIGHT_OF this id, so it has to be set before that rule is
		// built.
		mutuafriendlayout.setId(mutualLikedlayoutid + i);
		mutuallikeandfriend.addView(mutuafriendlayout);

		// 1.1.: follower icon
		RelativeLayout mutuafriendlayoutChile = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams paramsmutuafriendlayoutChile = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsmutuafriendlayoutChile.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsmutuafriendlayoutChile.addRule(RelativeLayout.CENTER_VERTICAL);
		mutuafriendlayoutChile.setLayoutParams(paramsmutuafriendlayoutChile);
		mutuafriendlayout.addView(mutuafriendlayoutChile);

		ImageView follower_icon = new ImageView(getActivity());
		follower_icon.setId(mutulFriendiconId + i);
		RelativeLayout.LayoutParams paramsfollower_icon = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsfollower_icon.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsfollower_icon.setMargins(15, 0, 0, 0);
		follower_icon.setLayoutParams(paramsfollower_icon);
		mutuafriendlayoutChile.addView(follower_icon);
		follower_icon.setBackgroundResource(R.drawable.follower_icon);

		/**
		 * 1.2. number of mutual friend
		 */
		TextView numberOfmutualFriend = new TextView(getActivity());
		RelativeLayout.LayoutParams paramsnumberOfmutual = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsnumberOfmutual.addRule(RelativeLayout.CENTER_VERTICAL);
		// The count sits to the right of the icon, which is why the icon gets its id before this
		// rule reads it.
		paramsnumberOfmutual.addRule(RelativeLayout.RIGHT_OF,
				follower_icon.getId());
		paramsnumberOfmutual.setMargins(10, 0, 0, 0);
		numberOfmutualFriend.setLayoutParams(paramsnumberOfmutual);
		mutuafriendlayoutChile.addView(numberOfmutualFriend);
		numberOfmutualFriend.setText("0");
		numberOfmutualFriend.setTextColor(Color.rgb(255, 255, 255));

		/**
		 * 2 .:right part of mutual like and dislike
		 */
		RelativeLayout mutualikedayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams paramsmutualikedayout = new RelativeLayout.LayoutParams(
				(int) Math.round(widthpink), LayoutParams.WRAP_CONTENT);
		paramsmutualikedayout.addRule(RelativeLayout.RIGHT_OF,
				mutuafriendlayout.getId());
		paramsmutualikedayout.addRule(RelativeLayout.CENTER_VERTICAL);
		mutualikedayout.setLayoutParams(paramsmutualikedayout);
		mutualikedayout.setBackgroundResource(R.drawable.pink_bar_left);
		mutuallikeandfriend.addView(mutualikedayout);

		/**
		 * 2.1. Like icon
		 */
		RelativeLayout mutualikedayoutChiled = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams paramsmutualikedayoutChiled = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsmutualikedayoutChiled.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsmutualikedayoutChiled.addRule(RelativeLayout.CENTER_VERTICAL);
		mutualikedayoutChiled.setLayoutParams(paramsmutualikedayoutChiled);
		mutualikedayout.addView(mutualikedayoutChiled);

		ImageView book_icon = new ImageView(getActivity());
		book_icon.setId(mulikediconId + 1);
		RelativeLayout.LayoutParams paramsbook_icon = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsbook_icon.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsbook_icon.setMargins(15, 0, 0, 0);
		book_icon.setLayoutParams(paramsfollower_icon);
		mutualikedayoutChiled.addView(book_icon);
		book_icon.setBackgroundResource(R.drawable.book_icon);

		/**
		 * 2.2 .no of mutual like
		 */
		TextView numberOfmutuallikes = new TextView(getActivity());
		RelativeLayout.LayoutParams paramsnumberOfmutuallikes = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsnumberOfmutuallikes.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsnumberOfmutuallikes.addRule(RelativeLayout.RIGHT_OF,
				book_icon.getId());
		paramsnumberOfmutuallikes.setMargins(10, 0, 0, 0);
		numberOfmutuallikes.setLayoutParams(paramsnumberOfmutuallikes);
		mutualikedayoutChiled.addView(numberOfmutuallikes);
		numberOfmutuallikes.setText(" " + uModel.getSharedLikes());
		numberOfmutuallikes.setTextColor(Color.rgb(255, 255, 255));
		/**
		 * End of layout
		 */

		return mutuallikeandfriend;
	}

	// when user have a video on album, then show a play button
	// on the userImage
	private RelativeLayout setVideoPlay(final RelativeLayout uModuleLayout,
			final MatchesData uModel, final int i) {
		/**
		 * (on uImage) 1.: Play button layout
		 */
		RelativeLayout userVideo = new RelativeLayout(getActivity());
		// The container is returned and added to the card whether or not there is a video, so
		// every card keeps the same child order: imageLike ends at index 4 and imageDislike at
		// index 5, which onClick depends on.
		RelativeLayout.LayoutParams paramsVideo = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Placed against the card's right edge, just above the name bar passed in.
		paramsVideo.addRule(RelativeLayout.ABOVE, uModuleLayout.getId());
		paramsVideo.setMargins(0, 0, 5, 5);
		userVideo.setLayoutParams(paramsVideo);
		// Both null and an empty string count as no video, leaving the container empty.
		if (null != uModel.getVideo() && !"".equals(uModel.getVideo())) {
			/**
			 * Inside play button layout 1. : Play button
			 */
			ImageView VideoIcon = new ImageView(getActivity());
			RelativeLayout.LayoutParams paramsVideoIcon = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsVideoIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
			VideoIcon.setBackgroundResource(R.drawable.play_btn);
			VideoIcon.setLayoutParams(paramsVideoIcon);
			VideoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Keeps the card's ancestors from taking over the touch while the play button
					// handles it.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					Uri fileUri = Uri.parse(uModel.getVideo());
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(fileUri, "video/*");
					startActivity(intent);

				}
			});
			userVideo.addView(VideoIcon);

		}
		return userVideo;
	}

	/**
	 * Builds card i's gray bar, 450 by 50 scaled, placed ABOVE the given strip: first name and age
	 * on the left, a camera icon and the photo count on the right. addViewNew adds it to the card,
	 * and the video container is then laid out ABOVE it.
	 */
	private RelativeLayout setUserNameAndAgeLayout(
			RelativeLayout uModuleLayout, MatchesData uModel, int i) {

		double height, width, margin;
		// Layout for image and camera
		RelativeLayout UserNameAndAgeLayout, UserNameAndAgeLayoutChild, UserNameAndAgeLayoutChild1;
		RelativeLayout.LayoutParams paramsUserNameAndAgeLayout, paramsUserNameAndAgeLayoutChild, paramsUserNameAndAgeLayoutChild1;
		height = 50 * size[1];
		width = 450 * size[0];
		margin = 20 * size[0];

		UserNameAndAgeLayout = new RelativeLayout(getActivity());
		paramsUserNameAndAgeLayout = new RelativeLayout.LayoutParams(
				(int) Math.round(width), (int) Math.round(height));
		paramsUserNameAndAgeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsUserNameAndAgeLayout.addRule(RelativeLayout.ABOVE,
				uModuleLayout.getId());
		UserNameAndAgeLayout.setBackgroundResource(R.drawable.gray_bar);
		UserNameAndAgeLayout.setLayoutParams(paramsUserNameAndAgeLayout);

		// child 1: inside main layer of in image view left side text
		UserNameAndAgeLayoutChild = new RelativeLayout(getActivity());
		paramsUserNameAndAgeLayoutChild = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsUserNameAndAgeLayoutChild
				.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsUserNameAndAgeLayoutChild.setMargins((int) Math.round(margin), 0,
				0, 0);
		UserNameAndAgeLayoutChild.setLayoutParams(paramsUserNameAndAgeLayoutChild);
		UserNameAndAgeLayout.addView(UserNameAndAgeLayoutChild);

		// child 1: for Username
		TextView UserName = new TextView(getActivity());
		UserName.setTextColor(Color.rgb(255, 255, 255));
		// The age is placed RIGHT_OF this id, so the name view needs its id before the age rule is
		// built.
		UserName.setId(userNameid + i);
		RelativeLayout.LayoutParams paramsUserName = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsUserName.addRule(RelativeLayout.CENTER_VERTICAL);
		UserName.setLayoutParams(paramsUserName);
		UserName.setText(uModel.getFirstName());
		UserNameAndAgeLayoutChild.addView(UserName);

		// child 1: for Age
		TextView UserAge = new TextView(getActivity());
		UserAge.setTextColor(Color.rgb(255, 255, 255));
		RelativeLayout.LayoutParams paramsUserAge = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsUserAge.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsUserAge.addRule(RelativeLayout.RIGHT_OF, UserName.getId());
		paramsUserAge.setMargins(10, 0, 0, 0);
		UserAge.setLayoutParams(paramsUserAge);
		UserAge.setText("" + uModel.getAge());
		UserNameAndAgeLayoutChild.addView(UserAge);

		// child 2: inside main layer of in image view right side
		UserNameAndAgeLayoutChild1 = new RelativeLayout(getActivity());
		paramsUserNameAndAgeLayoutChild1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsUserNameAndAgeLayoutChild1
				.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsUserNameAndAgeLayoutChild1
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsUserNameAndAgeLayoutChild1.setMargins(0, 0, 0, 0);
		UserNameAndAgeLayoutChild1
				.setLayoutParams(paramsUserNameAndAgeLayoutChild1);
		UserNameAndAgeLayout.addView(UserNameAndAgeLayoutChild1);

		// Camera Icon
		ImageView cameraIcon = new ImageView(getActivity());
		RelativeLayout.LayoutParams paramscameraIcon = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramscameraIcon.addRule(RelativeLayout.CENTER_VERTICAL);
		paramscameraIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cameraIcon.setBackgroundResource(R.drawable.camera_icon);
		// The icon and the photo count both align to the right edge; their margins of 40 and 20
		// scaled pixels put the count between the icon and the edge.
		paramscameraIcon.setMargins(0, 0, (int) Math.round(40 * size[0]), 0);
		cameraIcon.setLayoutParams(paramscameraIcon);
		UserNameAndAgeLayoutChild1.addView(cameraIcon);

		// number of photos
		TextView nuberofphoto = new TextView(getActivity());
		nuberofphoto.setTextColor(Color.rgb(255, 255, 255));
		double marginRight = 20 * size[0];
		RelativeLayout.LayoutParams paramsnuberofphoto = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsnuberofphoto.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsnuberofphoto.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsnuberofphoto.setMargins(0, 0, (int) Math.round(marginRight), 0);
		nuberofphoto.setLayoutParams(paramsnuberofphoto);
		nuberofphoto.setText("" + uModel.getImgCnt());
		UserNameAndAgeLayoutChild1.addView(nuberofphoto);
		// Every card's bar gets id 12; this works because the video container's ABOVE rule is
		// resolved only among the siblings of the same card.
		UserNameAndAgeLayout.setId(12);

		return UserNameAndAgeLayout;

	}

	/**
	 * Turns matchedataList into a stack of cards. Each card gets a photo, bottom bar, name bar,
	 * video container and two hidden badges, plus a drag listener, and is inserted at index 1 of
	 * swipeviewlayout. Each insert at index 1 pushes earlier cards upward, so matches A, B, C
	 * leave the children as [base, C, B, A] and A, the list head, is the last child and drawn on
	 * top.
	 */
	private void addViewNew() {

		double height, width, topmargin, leftmargin, rightmargin, bottommargin;
		size = Scaler.getScalingFactor(getActivity());
		// Both counters must be in place before the loads start, since each Picasso callback
		// compares against them.
		MatchCount = matchedataList.size();

		imageDownloadingCount = 0;
		// main user layout
		for (int i = 0; i < matchedataList.size(); i++) {

			// Only the list head, the top card, drives the message icon.
			if (i == 0) {

				Date lastActiveDateTime = null;

				try {
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// ladt is read as "yyyy-MM-dd HH:mm:ss" in the device zone; a null or
					// differently shaped value throws, is printed, and leaves lastActiveDateTime
					// null.
					lastActiveDateTime = dateTimeFormat.parse(matchedataList.get(0).getLadt());

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
						"yyyy-MMM-dd HH:mm:ss");
				dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

				// DEFAULT TIME
				SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
						"yyyy-MMM-dd HH:mm:ss");
				Date d = new Date();
				try {
					// Formats now in GMT and reads the text back in the device zone, giving a Date
					// whose wall clock shows GMT. Its difference with ladt is then the real
					// elapsed time when ladt is written in GMT; e.g. ladt three hours behind GMT
					// passes 10800 seconds to Utility.getHours.
					d = dateFormatLocal.parse(dateFormatGmt.format(new Date()));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// The seconds since the top match was last active go to Utility.getHours. Below 5
				// the icon blinks, below 96 it shows the normal icon, and otherwise the yellow
				// one. A missing or unreadable ladt leaves the icon as it is.
				if (lastActiveDateTime != null) {
					String lastActive = Utility.getHours((d.getTime() - lastActiveDateTime.getTime()) / 1000);
					if (Long.parseLong(lastActive)<5) {

					
						messageiconlayout.setImageResource(R.drawable.blinkimageblink);
		                // The blinking drawable is set first so getDrawable returns that
		                // AnimationDrawable, which has to be started explicitly.
		                AnimationDrawable frameAnimation = (AnimationDrawable) messageiconlayout.getDrawable();
		                frameAnimation.start();
		                
					} else if (Long.parseLong(lastActive)<96) {
						messageiconlayout.setImageResource(R.drawable.homescreen_notification_icon);
						
					} else {
						messageiconlayout.setImageResource(R.drawable.homescreen_notification_icon_yellow);
						
					}
				}
			}

			height = 450 * size[1];
			width = 450 * size[0];
			leftmargin = 25 * size[0];
			topmargin = 10 * size[1];
			rightmargin = 25 * size[0];
			bottommargin = 0;
			// Stops building when the fragment is detached and getActivity returns null; cards
			// already added stay in the stack.
			FragmentActivity mFragmentActivity = getActivity();
			if (mFragmentActivity == null)
				return;
			// Relative Layout
			final RelativeLayout myRelView = new RelativeLayout(mFragmentActivity);
			RelativeLayout.LayoutParams paramsmyRelView = new RelativeLayout.LayoutParams(
					(int) Math.round(width), (int) Math.round(height));
			paramsmyRelView.setMargins((int) Math.round(leftmargin),
					(int) Math.round(topmargin), (int) Math.round(rightmargin),
					(int) bottommargin);
			myRelView.setLayoutParams(paramsmyRelView);
			myRelView.setTag(i);

			// 1. set the profile picture of user in
			ImageView imageView = setImageOnImgeView(150, 150,
					matchedataList.get(i).getpPic());
			myRelView.addView(imageView);

			// 2.set mutual friend and mutual likes and
			// return a layout for mutual like
			RelativeLayout setMutualLikeAndFriend = setMutualLikeAndFrien(
					matchedataList.get(i), i);

			// 3rd . set user name an age
			RelativeLayout userNameAndAgeLayout = setUserNameAndAgeLayout(
					setMutualLikeAndFriend, matchedataList.get(i), i);

			// 4th . check user has video

			RelativeLayout VideoPlay = setVideoPlay(userNameAndAgeLayout,
					matchedataList.get(i), i);
			// set main layout relative View in views
			// then relative view for user
			myRelView.addView(setMutualLikeAndFriend);
			myRelView.addView(userNameAndAgeLayout);
			myRelView.addView(VideoPlay);

			// like icon
			final Button imageLike = new Button(getActivity());
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLike.setLayoutParams(params1);
			imageLike.setBackgroundResource(R.drawable.like_btn);
			imageLike.setX((float) (80.0 * size[0]));
			imageLike.setY((float) (80.0 * size[1]));
			imageLike.setAlpha(alphaValue);
			myRelView.addView(imageLike);

			// cancel icon
			final Button imageDislike = new Button(getActivity());
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageDislike.setLayoutParams(params2);
			imageDislike.setBackgroundResource(R.drawable.no_btn);
			imageDislike.setX((float) (250.0 * size[0]));
			imageDislike.setY((float) (80.0 * size[1]));
			imageDislike.setAlpha(alphaValue);
			myRelView.addView(imageDislike);

			// chaeck for like and dislike
			myRelView.setOnTouchListener(new View.OnTouchListener() {
				// The listener keeps its own copy of the card's scaled size and margins so a
				// released card without a decision can snap back to its resting spot.
				double height, width, topmargin, leftmargin, rightmargin;
				{
					height = 450 * size[1];
					width = 450 * size[0];
					leftmargin = 25 * size[0];
					topmargin = 10 * size[1];
					rightmargin = 25 * size[0];
				}

				public boolean onTouch(final View view, MotionEvent event) {
					// Stops ancestors from intercepting the gesture while the card is dragged;
					// ACTION_UP hands interception back.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					x_cord = (int) event.getRawX();
					y_cord = (int) event.getRawY();
					final int X = (int) event.getRawX();
					final int Y = (int) event.getRawY();

					// Masking with ACTION_MASK strips the pointer index bits, so a second finger
					// arrives as ACTION_POINTER_DOWN and is ignored.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						xd = X;
						yd = Y;
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
								.getLayoutParams();
						// Remembers how far the finger is from the card's left margin so the card
						// does not jump on the first move.
						_xDelta = X - lParams.leftMargin;
						_yDelta = Y - lParams.topMargin;
						break;

					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
						x_cord = (int) event.getRawX();
						y_cord = (int) event.getRawY();

						// No decision: the card returns to its margins with no tilt, and a release
						// exactly at the press point counts as a tap that opens the top match's
						// profile.
						if (Likes == 0) {
							myRelView.setX((int) Math.round(leftmargin));
							myRelView.setY((int) Math.round(topmargin));
							myRelView.setRotation(0);
							if ((x_cord == xd) && (y_cord == yd)) {

								// send user to matched user info
								// screen

								viewMatchedUserProfile();
							}

						} else if (Likes == 1) {
							// Left drag past the threshold: the list head and this card go
							// together, the stack is hidden if empty, and a dislike is sent with
							// the remaining child count; a count of 1 means only the base child is
							// left, which later starts a new search.
							Likes = 0;
							int viewCount = swipeviewlayout.getChildCount();
							// 1st get user
							// detail using face book id
							MatchesData uModel = matchedataList.get(0);
							machedUserFaceBookid = uModel.getFbId();
							matchedataList.remove(0);
							swipeviewlayout.removeView(myRelView);
							imageindex = imageindex + 1;

							if (matchedataList.size() <= 0) {
								hideSwipeLayout();
							}
							String matchAction = CommonConstants.isDisliked;
							likeMatchedUser(matchAction, swipeviewlayout.getChildCount());
							// The removed card loses its listener so no further events act on it.
							myRelView.setOnTouchListener(null);

						} else if (Likes == 2) {
							// Right drag: the same steps as the dislike branch but sending a like;
							// likeMatchedUser itself refuses a like from a guest.
							Likes = 0;
							// 1st get user
							// detail using face book id
							MatchesData uModel = matchedataList.get(0);
							machedUserFaceBookid = uModel.getFbId();
							matchedataList.remove(0);
							swipeviewlayout.removeView(myRelView);
							imageindex = imageindex + 1;
							if (matchedataList.size() <= 0) {
								hideSwipeLayout();
							}
							String matchAction = CommonConstants.isLiked;

							likeMatchedUser(matchAction, swipeviewlayout.getChildCount());
							myRelView.setOnTouchListener(null);
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						x_cord = (int) event.getRawX();
						y_cord = (int) event.getRawY();
						// testx is the card's left edge before this move; the card then moves to X
						// - _xDelta.
						int testx = (int) myRelView.getX();
						myRelView.setX(X - _xDelta);
						// Worked thresholds for a 1080-pixel display, screenCenter 540: a left
						// edge at 270 or more counts as a like and shows the like badge fully.
						// Otherwise the dislike badge shows once the card's middle is left of 405;
						// with size[0] at 1.5 the card is 675 wide, so its left edge must be below
						// 67.5. Between those bounds Likes stays 0 and the card snaps back on
						// release.
						if (testx >= (screenCenter) - (screenCenter / 2)) {

							// The tilt grows with the finger's distance from the screen center:
							// clockwise right of center, counter-clockwise left of it.
							myRelView.setRotation((float) ((x_cord - screenCenter) * (.01227184630308513)));
							if (testx >= (screenCenter)
									- (screenCenter / 1.9)) {
								imageLike.setAlpha(1);
								Likes = 2;

							} else {
								Likes = 0;
								if (testx / 255 < 0.8) {
									imageLike.setAlpha(testx / 255.0f);
								} else {

									imageLike.setAlpha(0.9f);
								}
							}
							// Only one badge is visible at a time: moving right hides the dislike
							// badge and moving left hides the like badge.
							imageDislike.setAlpha(0);

						} else {

							myRelView.setRotation((float) ((x_cord - screenCenter) * (.01227184630308513)));
							if ((testx + (width / 2)) < (screenCenter / 2+ screenCenter / 4)) {
								imageDislike.setAlpha(1);
								Likes = 1;
							} else {
								Likes = 0;
								imageDislike.setAlpha(0);
							}
							imageLike.setAlpha(0);
						}
						break;
					}
					return true;
				}
			});
			// Index 1 keeps child 0 of swipeviewlayout beneath every card and needs that child to
			// exist; downloadImage leaves it in place when it clears the old cards.
			swipeviewlayout.addView(myRelView, 1);

		}

	}

	/**
	 * Opens the top match's profile for non-guests. The match's Facebook id and the top card's
	 * child index are stored in SessionManager; on return, onResume uses that index to drop the
	 * card when getIsInviteActionSucess is true. Any failure, such as get(0) throwing on an empty
	 * list, is swallowed and nothing opens.
	 */
	private void viewMatchedUserProfile() {

		// Guests, marked by "1" from getIsGuest, get the logout prompt instead of the profile.
		if ("1".equals(sessionMgrObj.getIsGuest())) {
			Utility.logOutGuest("Alert", "You can only left swipe in guest mode, to send matches login with your fb account.", getActivity());

		} else {

			try {
				int viewCount = swipeviewlayout.getChildCount();
				MatchesData uModel = matchedataList.get(0);
				// The top card is the last child, so its index is the child count minus one; with
				// the base child and three cards that is 3.
				int selectedImageIndex = viewCount - 1;
				machedUserFaceBookid = uModel
						.getFbId();
				SessionManager mSessionManager = new SessionManager(
						getActivity());
				mSessionManager.setMatchedUserFacebookId(machedUserFaceBookid);
				mSessionManager
						.setImageIndexForLikeDislike(selectedImageIndex);
				Intent matchedUserProfileIntent = new Intent(getActivity(),
						MatchedUserProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean(CommonConstants.isFromChatScreen, false);
				matchedUserProfileIntent.putExtra("matchedUserName", uModel.getFirstName());
				matchedUserProfileIntent.putExtras(bundle);
				startActivity(matchedUserProfileIntent);
				getActivity().overridePendingTransition(
						R.anim.activity_open_translate,
						R.anim.activity_close_scale);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Shows the user's own saved avatar, cropped to a circle, in the header image. The file is
	 * looked up on external storage when it is mounted and in the app's private files folder
	 * otherwise; if it is absent nothing is loaded and the view keeps its layout image.
	 */
	private void setProfilePick(ImageView userProfilImage2) {

		String state = Environment.getExternalStorageState();
		final File mFileTemp;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory()
					+ "/Iktus/Media/Images/Profile_Pictures/ProfilePic0.jpg");
		} else {
			mFileTemp = new File(getActivity().getFilesDir()
					+ "/Iktus/Media/Images/Profile_Pictures/ProfilePic0.jpg");
		}

		boolean isFilePresent = mFileTemp.exists();

		if (isFilePresent) {
			try {
				Picasso.with(getActivity())
						.load(mFileTemp)
						.transform(new CircleTransformation())
						.placeholder(R.drawable.default_user_circle)
						.error(R.drawable.default_user_circle)
						.resize((int) Math.round(size[1] * 170),
								(int) Math.round(size[1] * 170))
						.into(userProfilImage2);
			} catch (OutOfMemoryError mOutOfMemoryError) {
				// An OutOfMemoryError raised while setting up the load is printed and ignored,
				// leaving the header without the avatar.
				mOutOfMemoryError.printStackTrace();
			}
		}

	}

	/**
	 * Starts a match search when the device reports connectivity, otherwise only shows a toast.
	 * The task reference is kept so onStop can cancel the search.
	 */
	private void findMatch() {

		if (Utility.isConnectingToInternet(getActivity())) {
			mFindMatchBackgroundTak = new BackGroundTaskForFindMatch();
			// From Honeycomb on, the task runs on the thread pool so it does not wait behind other
			// AsyncTasks, which run one at a time by default there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mFindMatchBackgroundTak.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				mFindMatchBackgroundTak.execute();

		} else {
			Toast.makeText(getActivity(), "No Internet Connection",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears the stack down to its base child and rebuilds it from matchedataList, or shows the
	 * searching view when the list is empty. isMatchedFound is set true here and cleared when
	 * showSwipeView runs after the images report back.
	 */
	private void downloadImage() {
		try {
			int removeViewindex;
			int viewcount = swipeviewlayout.getChildCount();
			viewcount = swipeviewlayout.getChildCount();
			int k = 0;
			if (swipeviewlayout.getChildCount() > 1) {
				// Removing from the end keeps index 0 as the base child; with four children, three
				// removals leave one.
				while (swipeviewlayout.getChildCount() > 1) {
					removeViewindex = swipeviewlayout.getChildCount() - 1;
					swipeviewlayout.removeViewAt(removeViewindex);
					k = k + 1;
				}
			}
			CommonConstants.isMatchedFound = true;
			if (null != matchedataList && matchedataList.size() > 0) {
				addViewNew();
			} else {
				hideSwipeLayout();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the searching state for the card stack: the circle animation is cancelled and reset so
	 * hideSwipeLayout can restart it from the beginning, and isMatchedFound goes back to false.
	 */
	private void showSwipeView() {
		anime.cancel();
		anime.reset();
		animatedView.clearAnimation();
		swipeviewlayout.setVisibility(View.VISIBLE);
		noMatchFound.setVisibility(View.GONE);
		animatedView.setVisibility(View.GONE);
		CommonConstants.isMatchedFound = false;

	}

	// get updated token
	private void getUpdateSessionToken() {

		// Runs the token renewal, whose reply either stores a new token and repeats the search or
		// shows the logout dialog; the reference is kept so onStop and onDestroy can cancel it.
		backGroundTaskForUpdateToken = new BackGroundTaskForUpdateToken();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			backGroundTaskForUpdateToken
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			backGroundTaskForUpdateToken.execute();

	}

	/**
	 * Shows a dialog that back cannot dismiss; its OK button clears all stored session data, opens
	 * the login screen with CLEAR_TOP and finishes the host activity, so the user has to sign in
	 * again.
	 */
	private void ErrorMessage(String strHead, String strMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(strHead);
		builder.setMessage(strMsg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				SessionManager mSessionManager = new SessionManager(
						getActivity());
				mSessionManager.clearSharedPrefs();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	
	/**
	 * Shows an OK-only, non-cancelable message without touching session state. Any exception while
	 * building it, such as a detached fragment with no activity, is swallowed so a late search
	 * reply cannot crash the screen.
	 */
	private void ErrorMessageRequesTimeOut(String strHead, String strMsg) {
		try {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(strHead);
		builder.setMessage(strMsg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		
		} catch (Exception e) {
			
		}
	}

	/**
	 * Dispatches every click of the screen by view id; without connectivity nothing runs and the
	 * connectivity dialog appears instead. The like and dislike buttons take the same bookkeeping
	 * as a drag but animate the top card out instead of following the finger.
	 */
	@Override
	public void onClick(View view) {
		MatchesData uModel;
		if (Utility.isConnectingToInternet(getActivity())) {
			switch (view.getId()) {
			case R.id.inviteButton:

				// Shares a fixed invitation text through any app that accepts plain text.
				Intent invitefriendsIntent = new Intent(Intent.ACTION_SEND);
				invitefriendsIntent.setType("text/plain");
				String shareBody = "I have recommended you as a member of Iktus, you can start the application process by visting https://play.google.com/store/apps/details?id=com.dalvetra.vegas";
				invitefriendsIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(invitefriendsIntent,
						"Invite Friends"));

				break;
			case R.id.dislikeButton:

				if (null != likeButton && null != dislikeButton
						&& null != matchedataList && matchedataList.size() > 0) {
					// All three buttons stay disabled until onAnimationEnd re-enables them, so a
					// second tap cannot start another removal mid-animation. With no match left
					// nothing is removed and the buttons stay enabled.
					dislikeButton.setEnabled(false);
					likeButton.setEnabled(false);
					matchedUserInfoButton.setEnabled(false);

					// The top card is the last child, and child 5 of a card is its dislike badge
					// as built in addViewNew, so that badge is shown fully while the card flies
					// off.
					int viewCount = swipeviewlayout.getChildCount();

					if (null != matchedataList && matchedataList.size() > 0) {
						uModel = matchedataList.get(0);

						machedUserFaceBookid = uModel.getFbId();
						// The list head goes now and the card only when the animation ends, so for
						// the 800 milliseconds of flight the list is one entry shorter than the
						// stack.
						matchedataList.remove(0);
						int removeViewindex = 0;
						RelativeLayout animatedview = null;

						if (viewCount > 1) {

							removeViewindex = viewCount - 1;
							animatedview = (RelativeLayout) swipeviewlayout
									.getChildAt(removeViewindex);

							Button imageDislike = (Button) animatedview
									.getChildAt(5);

							imageDislike.setAlpha(1);

						}

						imageindex = imageindex + 1;

						animatedview.setOnTouchListener(null);
						// false selects the leftward fly-out and a dislike request.
						rotedandRansletAnimation(false, removeViewindex, animatedview);
					}

				}

				break;

			case R.id.likeButton:

				// Guests can only dislike. A like is refused before any state changes; with no
				// match left, as on the dislike path, nothing happens.
				if ("1".equals(sessionMgrObj.getIsGuest())) {
					Utility.logOutGuest("Alert", "You can only left swipe in guest mode, to send matches login with your fb account.", getActivity());
				} else if (null != matchedataList && matchedataList.size() > 0) {

					/**
					 * first hide two animating icon
					 */

					likeButton.setEnabled(false);
					dislikeButton.setEnabled(false);
					matchedUserInfoButton.setEnabled(false);
					// Same bookkeeping as the dislike branch, except that child 4, the like badge,
					// is shown and the card flies right.
					int viewCount = swipeviewlayout.getChildCount();
					uModel = matchedataList.get(0);

					machedUserFaceBookid = uModel.getFbId();

					matchedataList.remove(0);

					int removeViewindex = 0;
					RelativeLayout animatedview = null;

					if (viewCount > 1) {
						removeViewindex = viewCount - 1;
						animatedview = (RelativeLayout) swipeviewlayout
								.getChildAt(removeViewindex);

						Button imageLike = (Button) animatedview.getChildAt(4);
						imageLike.setAlpha(1);

					}

					imageindex = imageindex + 1;

					animatedview.setOnTouchListener(null);

					rotedandRansletAnimation(true, removeViewindex, animatedview);

				}

				break;

			case R.id.matchedUserInfoButton:

				// Guests get the logout prompt; everyone else goes through viewMatchedUserProfile.
				if ("1".equals(sessionMgrObj.getIsGuest())) {

					Utility.logOutGuest("Alert", "You can only left swipe in guest mode, to send matches login with your fb account.", getActivity());
				} else {


					viewMatchedUserProfile();

				}

				break;

			case R.id.messageiconlayout:

				try {

					if ("1".equals(sessionMgrObj.getIsGuest())) {

						Utility.logOutGuest("Alert", "You can only left swipe in guest mode, to send matches login with your fb account.", getActivity());
					} else {
						// Sets the shared flag, then opens chat with the top match, passing its
						// Facebook id, picture and first name with the fixed "1", "5" and index 0
						// extras. With no match shown, get(0) throws, the catch prints it and
						// nothing opens.
						CommonConstants.Send_to_ICE_not_Match = true;

						uModel = matchedataList.get(0);

						machedUserFaceBookid = uModel.getFbId();
						Bundle mBundle = new Bundle();
						mBundle.putString("friendfacebookid",
								machedUserFaceBookid);
						mBundle.putString("check_for_push", "1");
						mBundle.putString("check_for_fiveMessage", "5");
						mBundle.putString("FriendImageUrl", uModel.getpPic());
						mBundle.putString("FriendName", uModel.getFirstName());

						mBundle.putInt("selectedindex", 0);
						Intent mIntent = new Intent(getActivity(),
								ChatActivity.class);
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
						getActivity().overridePendingTransition(
								R.anim.activity_open_translate,
								R.anim.activity_close_scale);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.tvRemoveAds_Layout1:
				
				// Red marks the link as pressed; the buttons of the follow-up dialogs set it back
				// to holo blue.
				tvRemoveAds.setTextColor(getResources().getColor(R.color.red));
				alert_RemoveAds();
				break;

			case R.id.tvMessageCount_Layout1:
				
				// Both color changes happen within this one click handler, before the next draw,
				// and startActivity returns at once.
				tvMessageCount.setTextColor(getResources().getColor(R.color.red));
				Intent moreMessages=new Intent(getActivity(),MoreMessage.class);
				startActivity(moreMessages);
				tvMessageCount.setTextColor(getResources().getColor(R.color.holo_blue_bright));
			
				
				break;
				
			default:
				break;
			}
		} else {
			Utility.internetConnectivityAlertDialog(getActivity());
		}
	}

	/**
	 * Flies the given card off screen, right for a like and left for a dislike, then removes it
	 * and sends the decision. The rotation pivots at the card's top center and reaches 20 degrees
	 * while the card moves 1.5 parent widths, e.g. 1620 pixels in a 1080-pixel parent, over 800
	 * milliseconds; the tilt begins 50 milliseconds late.
	 */
	private void rotedandRansletAnimation(final boolean isLiked, final int viewindex,
			final RelativeLayout relativeLayout) {
		AnimationSet snowMov1;
		if (isLiked) {
			// true makes the rotation and the translation share one interpolator.
			snowMov1 = new AnimationSet(true);
			RotateAnimation rotate1 = new RotateAnimation(0.0f, 20.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			rotate1.setStartOffset(50);
			rotate1.setDuration(800);

			snowMov1.addAnimation(rotate1);

			TranslateAnimation trans1 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1.5f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			trans1.setDuration(800);

			snowMov1.addAnimation(trans1);

		} else {
			snowMov1 = new AnimationSet(true);
			RotateAnimation rotate1 = new RotateAnimation(0.0f, -20.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			rotate1.setStartOffset(50);
			rotate1.setDuration(800);

			snowMov1.addAnimation(rotate1);

			TranslateAnimation trans1 = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0f,
					TranslateAnimation.RELATIVE_TO_PARENT, -1.5f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			trans1.setDuration(800);

			snowMov1.addAnimation(trans1);

		}

		// startAnimation only schedules the animation, so the listener attached right after is in
		// place before it can end.
		relativeLayout.startAnimation(snowMov1);
		snowMov1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// The list head was removed before the animation, so an empty list here means this
				// was the last card and the searching view comes back.
				if (matchedataList.size() <= 0) {
					hideSwipeLayout();
				}
				dislikeButton.setEnabled(true);
				likeButton.setEnabled(true);
				matchedUserInfoButton.setEnabled(true);

				// viewindex was the last child's index, so after removal it equals the remaining
				// child count; passing it makes 1 mean only the base child is left, which prompts
				// a new search once the server answers.
				swipeviewlayout.removeViewAt(viewindex);
				if (isLiked)
					likeMatchedUser(CommonConstants.isLiked,viewindex);
				else			
					likeMatchedUser(CommonConstants.isDisliked,viewindex);
			}
		});
	}

	/**
	 * Returns to the searching state: stack hidden, circle animating, imageindex and MatchCount
	 * back to 0. The message shows the no-matches text with the invite button when noMoreMatch is
	 * set and "Finding People Near You" otherwise; isMatchedFound is cleared only in the first
	 * case.
	 */
	private void hideSwipeLayout() {
		
		swipeviewlayout.setVisibility(View.GONE);
		noMatchFound.setVisibility(View.VISIBLE);
		animatedView.setVisibility(View.VISIBLE);
		animatedView.startAnimation(anime);
		messagetextview.setText("There's no one new around you");
		if (noMoreMatch) {
			noMoreMatch = true;
			messagetextview
					.setText("No matches in the vicinity! Please modifyi your search criteria!");
			invitebuttonlayout.setVisibility(View.VISIBLE);
			CommonConstants.isMatchedFound = false;

		} else {
			messagetextview.setText("Finding People Near You");
		}

		imageindex = 0;
		MatchCount = 0;
	}

	// service for user Action like dislike block

	private class BackGroundTaskForInviteAction extends
			AsyncTask<String, Void, Void> {
		/**
		 * Posts one like or dislike. The params are session token, device id, match id, action and
		 * remaining child count, the last one kept in childCount for onPostExecute.
		 */
		private String inviteActionResponse;
		private List<NameValuePair> inviteactionparamlist;
		private Ultilities mUltilities = new Ultilities();
		private InviteActionData mActionData;
		private String childCount;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				// params[4] has to be present; likeMatchedUser passes five values.
				childCount = params[4];
				inviteactionparamlist = mUltilities.getInviteActionParameter(params);
				inviteActionResponse = mUltilities.makeHttpRequest(ServiceURL.inviteaction_url, "POST", inviteactionparamlist);

				Gson gson = new Gson();
				mActionData = gson.fromJson(inviteActionResponse,InviteActionData.class);

				
					// A reply with errNum 55 stores the other person in the local match list with
					// flag "3", the current GMT time as ladt and blocked set false, and makes
					// onPostExecute open MatchFound. Spaces in the picture address are encoded as
					// %20 first.
					if ( null != mActionData && mActionData.getErrNum()==55) {
						String imageName = mActionData.getpPic().replace(" ", "%20");
						ArrayList<LikeMatcheddataForListview> matchlist = new ArrayList<LikeMatcheddataForListview>();
						LikeMatcheddataForListview objMatchData = new LikeMatcheddataForListview();
						objMatchData.setFacebookid(mActionData.getuFbId());
						objMatchData.setUserName(mActionData.getuName());
						objMatchData.setFlag("3");
						objMatchData.setImageUrl(imageName);
						objMatchData.setBlock(false);
						Ultilities mUltilitie = new Ultilities();
						String curenttime = mUltilitie.getTimeInGmtFormate();
						objMatchData.setladt(curenttime);
						objMatchData.setBlock(false);
						matchlist.add(objMatchData);
						// The database write runs on the background thread, filed under the
						// current user's Facebook id from the session.
						DatabaseHandler objDatabaseHandler = new DatabaseHandler(getActivity());
						SessionManager mSessionManager =new SessionManager(getActivity());
						String userFaceBookid = mSessionManager.getFbId();
						objDatabaseHandler.insertMatchList(matchlist, userFaceBookid);
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		
			// A child count of "1" means no card is left, so a new search starts once the server
			// has answered.
			if("1".equals(childCount))
				findMatch();
		
			// The MatchFound screen receives the other person's Facebook id, name and picture from
			// the reply.
			if(null != mActionData && mActionData.getErrNum()==55){
				Intent matchIntent =new Intent(getActivity(),MatchFound.class);
				matchIntent.putExtra("SENDER_FB_ID",mActionData.getuFbId());
				matchIntent.putExtra("SENDER_USERNAME",mActionData.getuName());
				matchIntent.putExtra("SENDER_PIC",mActionData.getpPic());
				startActivity(matchIntent);
			}
		}

	
	}

	/**
	 * Called after the top match leaves the stack. It refreshes the message icon from the new
	 * head's ladt, may show a Chartboost interstitial when the stack is empty and, unless a guest
	 * tries to like, posts the action with the remaining child count. The match id comes from
	 * machedUserFaceBookid; a null or empty id skips the request.
	 */
	private void likeMatchedUser(String action, int child) {
		
		// With no match left, or a missing or unreadable ladt, the icon keeps its current image.
		if(matchedataList.size()>0){
			
			Date lastActiveDateTime=null;
	
			try {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
	
			
			
				lastActiveDateTime = dateTimeFormat.parse(matchedataList.get(0).getLadt());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
				"yyyy-MMM-dd HH:mm:ss");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	
		// DEFAULT TIME
		SimpleDateFormat dateFormatLocal = new SimpleDateFormat(
				"yyyy-MMM-dd HH:mm:ss");
		Date d = new Date();
		try {
			d = dateFormatLocal.parse(dateFormatGmt.format(new Date()));
		} catch (ParseException e) {
	
			e.printStackTrace();
		}
	
		if (lastActiveDateTime != null) {
		String lastActive = Utility.getHours((d.getTime() - lastActiveDateTime.getTime()) / 1000);
		if (Long.parseLong(lastActive) < 5) {
		
			
			messageiconlayout.setImageResource(R.drawable.blinkimageblink);
            AnimationDrawable frameAnimation = (AnimationDrawable) messageiconlayout.getDrawable();
            frameAnimation.start();
		} else if (Long.parseLong(lastActive) < 96) {
			
			messageiconlayout.setImageResource(R.drawable.homescreen_notification_icon);
		} else {
			
			messageiconlayout.setImageResource(R.drawable.homescreen_notification_icon_yellow);
		}
		}
		}
		
		// Ads show when the stored ad-free span in seconds is shorter than the time since it was
		// stored: span 3600 and stored 4000 seconds ago gives 3600 < 4000, so the interstitial
		// shows, but only when no match is left. Both stored values must be numeric strings, since
		// parseLong throws otherwise.
		SessionManager sm = new SessionManager(
				getActivity());
		String timetoremove = sm.getRemoveAds();
		String timeofupdate = sm.getRemoveAdsTime();
		long timeNow = (System.currentTimeMillis() / 1000);
		long i = Long.parseLong(String.valueOf(timeNow))
				- Long.parseLong(timeofupdate);
		if (Long.parseLong(timetoremove) < i) {
			if(!(matchedataList.size()>0))
			Chartboost.showInterstitial("Default");
			
		}
		// A guest's like reaches here only from a drag, because the like button is refused
		// earlier; it gets the logout prompt and no request.
		if(CommonConstants.isLiked.equals(action)&&"1"
				.equals(sessionMgrObj.getIsGuest())){
			Utility.logOutGuest("Alert", "You can only left swipe in guest mode, to send matches login with your fb account.", getActivity());
		}else{
		String sessionToke = new SessionManager(getActivity())
		.getLoginSessionToken();
		String devieceId = Utility.getDeviceId(getActivity());
		String MatchedUserFacebookId = machedUserFaceBookid;
		String userAction = action;
		if (null != MatchedUserFacebookId
				&& MatchedUserFacebookId.length() > 0) {

			// The child count travels as text and comes back as childCount in the task.
			String[] params = {sessionToke, devieceId,
					MatchedUserFacebookId, userAction,
					String.valueOf(child) };
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new BackGroundTaskForInviteAction().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				new BackGroundTaskForInviteAction().execute(params);

		}
		}
	}
	
	/**
	 * Refreshes the message count and, when the avatar changed, clears Picasso's cache and reloads
	 * it. Coming back from chat leaves the stack alone, coming back from a profile removes only
	 * the card acted on there, and any other resume drops every card and starts a new search.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (Utility.isConnectingToInternet(getActivity())) {
		tvMessageCount.setText("Message Count:" + sessionMgrObj.getRemainingMessages() + "*");
		if (CommonConstants.profileImageChanged) {

			if (getActivity() != null) {
				PicassoTools.clearCache(Picasso.with(getActivity()));
				setProfilePick(userProfilImage);
				CommonConstants.profileImageChanged = false;
			}
		}
		if (CommonConstants.coming_From_Chat) {
			CommonConstants.coming_From_Chat = false;
		} else {
			int removeViewindex;
			int viewcount;
			int k;
			try {
			if (!CommonConstants.isFromMatchedUSerProfile) {

				if (Utility.isConnectingToInternet(getActivity())) {
					viewcount = swipeviewlayout.getChildCount();
					if (swipeviewlayout.getChildCount() > 1) {
						k = 0;
						// One card per list entry: each pass removes the last child and the list
						// head, so three matches and four children leave only the base child.
						while (matchedataList.size() > 0) {
							removeViewindex = swipeviewlayout.getChildCount() - 1;
							swipeviewlayout.removeViewAt(removeViewindex);
							matchedataList.remove(0);
							k = k + 1;
						}
						hideSwipeLayout();
						findMatch();
					} else {
						hideSwipeLayout();
						findMatch();
					}

				}
				
			} else {

				CommonConstants.coming_From_Chat = false;
				CommonConstants.isFromMatchedUSerProfile = false;
				SessionManager mSessionManager = new SessionManager(
						getActivity());

				// The stored index was the top card's when the profile opened. The flag is cleared
				// at once so a later resume does not remove a second card, and the batch is
				// refetched when imageindex reaches MatchCount, e.g. on the third of three cards.
				if (mSessionManager.getIsInviteActionSucess()) {
					mSessionManager.setIsInviteActionSucess(false);
					int imageindexToRemove = mSessionManager
							.getImageIndexForLikeDislike();
					imageindex = imageindex + 1;

					swipeviewlayout.removeViewAt(imageindexToRemove);
					matchedataList.remove(0);
					if (imageindex == MatchCount) {
						hideSwipeLayout();
						findMatch();
					}

				} else {
					mSessionManager.getIsBlocked();
				}

			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The rater runs only when getIsGuest is "2". Its stored counter cycles from 1 to 8,
			// since (n % 8) + 1 turns 8 into 1, and the dialog opens at 2, 4 and 8; "0" and "Done"
			// stop it.
			if (CommonConstants.show_AppRater
					&& "2".equals(sessionMgrObj.getIsGuest())) {
				CommonConstants.show_AppRater = false;
				if ("0".equals(sessionMgrObj.getAppRater())
						|| "Done".equals(sessionMgrObj.getAppRater())) {
					// do nothing
				} else {
					if ("2".equals(sessionMgrObj.getAppRater())
							|| "4".equals(sessionMgrObj.getAppRater())
							|| "8".equals(sessionMgrObj.getAppRater())) {
						if (getActivity() != null) {
							Utility.showRateDialog(getActivity());
						}

					}
					int appRateCount = (Integer.parseInt(sessionMgrObj
							.getAppRater()) % 8) + 1;
					sessionMgrObj.setAppRater(String.valueOf(appRateCount));
				}

			}
		}
	}else{
		Utility.internetConnectivityAlertDialog(getActivity());			
		}
	
	}

	@Override
	public void onPause() {
		super.onPause();

		// Resetting the static counter allows up to two more refresh-dislikes calls after the
		// screen comes back.
		callForAfterMatch = 0;

	}

	private class BackGroundTaskForUpdateToken extends
			AsyncTask<String, Void, Void> {
		private SessionManager mSessionManager; // object to
		// get session
		private List<NameValuePair> updateTokenparameterlist;
		private Ultilities mUltilities = new Ultilities();
		private UpdateSessionData mUpdateSessionData;

		private String updatedTokenResponse;
		private String deviceid, sessionToken, facebookId;

		/**
		 * The session manager is made in the constructor, on the thread that creates the task,
		 * before the background work begins.
		 */
		public BackGroundTaskForUpdateToken() {
			mSessionManager = new SessionManager(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Sends the current token, device id and Facebook id; the parsed reply lands in
				// mUpdateSessionData and stays null when the request or the parsing throws.
				this.deviceid = Utility.getDeviceId(getActivity());
				this.sessionToken = this.mSessionManager
						.getLoginSessionToken();
				this.facebookId = this.mSessionManager.getFbId();
				String updateTokenParameter[] = {this.sessionToken, deviceid,
						this.facebookId };
				updateTokenparameterlist = mUltilities
						.getUpdateTokeParameter(updateTokenParameter);
				updatedTokenResponse = mUltilities.makeHttpRequest(
						ServiceURL.UpdateToken_url, "POST",
						updateTokenparameterlist);
				Gson gson = new Gson();
				this.mUpdateSessionData = gson.fromJson(updatedTokenResponse,
						UpdateSessionData.class);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			// Cancelled as the screen goes after the server renewed the token: the old one no
			// longer works, so the new one is kept for the next search.
			if (mUpdateSessionData != null && mUpdateSessionData.getErrNum() == 59
					&& mUpdateSessionData.getErrFlag() == 0) {
				this.mSessionManager.setLoginSessionToken(mUpdateSessionData.getToken());
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try {

				// errNum 59 with errFlag 0 stores the new token and repeats the search, 60 with
				// errFlag 1 shows the logout dialog, and other codes do nothing. A null reply
				// throws here and the catch finishes the host activity.
				if (mUpdateSessionData.getErrNum() == 59
						&& mUpdateSessionData.getErrFlag() == 0) {
					this.mSessionManager
							.setLoginSessionToken(mUpdateSessionData.getToken());
					findMatch();
				} else if (mUpdateSessionData.getErrNum() == 60
						&& mUpdateSessionData.getErrFlag() == 1) {
					ErrorMessage("Alert", mUpdateSessionData.getErrMsg());
				}

			} catch (Exception ex) {
				getActivity().finish();
			}

		}

	}

	private class BackGroundTaskForFindMatch extends
			AsyncTask<String, Void, Void> {
		/**
		 * Fetches matches for the current session from the guest endpoint when getIsGuest is "1"
		 * and from the member endpoint otherwise, and routes the reply in onPostExecute.
		 */
		private List<NameValuePair> findMatchNameValuePairList;
		private Ultilities mUltilities = new Ultilities();
		private String findMathchResponse;
		/**
		 * Stays true unless building or sending the request throws; onPostExecute then shows the
		 * timeout message.
		 */
		private boolean success = true;
		private String deviceid, sessionToken;
		private SessionManager mSessionManager;
		private FindMatchData mFindMatchData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// create session manager
				
				this.mSessionManager = new SessionManager(getActivity());
				// getDeviceid
				this.deviceid = Utility.getDeviceId(getActivity());
				// get login session token
				this.sessionToken = this.mSessionManager.getLoginSessionToken();

				String findMatchParamere[] = {this.sessionToken,this.deviceid, "1" };

				// prepare params
				
				findMatchNameValuePairList = mUltilities.getFindMatchParameter(findMatchParamere);

				// findMatch servie api call for result
				if ("1".equals(sessionMgrObj.getIsGuest()))
					findMathchResponse = mUltilities.makeHttpRequest(ServiceURL.findMatchesGuest, "POST", findMatchNameValuePairList);
				else
					findMathchResponse = mUltilities.makeHttpRequest(ServiceURL.findMatch_url, "POST", findMatchNameValuePairList);
			} catch (Exception e) {
				this.success = false;

			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (this.success) {

					if (null != this.findMathchResponse) {
						Gson gson = new Gson();
						mFindMatchData = gson.fromJson(this.findMathchResponse,
								FindMatchData.class);
						if (null != mFindMatchData) {
							// Reply codes: 21/1 shows the server's message with the invite button,
							// 9/1 the logout dialog, 31/1 starts token renewal, which repeats the
							// search on success, and 20/0 replaces the list and rebuilds the
							// stack. Any other combination changes nothing.
							if (mFindMatchData.getErrNum() == 21
									&& mFindMatchData.getErrFlag() == 1) {
								noMoreMatch = true;
								swipeviewlayout.setVisibility(View.GONE);
								messagetextview.setText(mFindMatchData
										.getErorrMassage());
								invitebuttonlayout.setVisibility(View.VISIBLE);
								CommonConstants.isMatchedFound = false;
								// At most two refresh-dislikes calls between pauses; onPause
								// resets the static counter.
								if (callForAfterMatch < 2) {
									callForAfterMatch = callForAfterMatch + 1;
									new AfterNoMatch().execute();
								}
							} else if (mFindMatchData.getErrNum() == 9
									&& mFindMatchData.getErrFlag() == 1) {
								ErrorMessage("Alert",
										mFindMatchData.getErorrMassage());
								CommonConstants.isMatchedFound = false;
							} else if (mFindMatchData.getErrNum() == 31
									&& mFindMatchData.getErrFlag() == 1) {

								getUpdateSessionToken();
							} else if (mFindMatchData.getErrNum() == 20
									&& mFindMatchData.getErrFlag() == 0) {

								// Clearing first leaves the list holding only this reply, matching
								// downloadImage, which removes the old cards before building new
								// ones.
								matchedataList.clear();
								matchedataList.addAll(mFindMatchData
										.getMatches());
								noMoreMatch = false;
								downloadImage();

							}
						}
					} else {
						// A null reply starts another search right away.
						Toast.makeText(getActivity(),"Server error",Toast.LENGTH_LONG).show();
						findMatch();
					}
				} else {

					messagetextview.setText("There's no one new around you");
					ErrorMessageRequesTimeOut("Alert ", "Request timeout else");
					CommonConstants.isMatchedFound = false;
				}
			} catch (Exception ex) {
				messagetextview.setText("There's no one new around you");
				ErrorMessageRequesTimeOut("Alert ", "Error!..please try again.");

			}

		}

		/**
		 * Inner class of the search task, so onPostExecute can create it directly. It posts token
		 * and device id to the refresh-dislikes endpoint and searches again when the reply has
		 * errNum "26" and errFlag "0"; any other reply or a parse failure leaves the screen as it
		 * is.
		 */
		private class AfterNoMatch extends AsyncTask<Void, Void, Void> {
			private Ultilities mUltilities = new Ultilities();
			private List<NameValuePair> afterNoMatch;
			private String afterNoMatchResponse;

			private String deviceid, sessionToken;
			private SessionManager mSessionManager;

			@Override
			protected Void doInBackground(Void... params) {
				// Skipped when detached, leaving afterNoMatchResponse null so onPostExecute does
				// nothing.
				if (getActivity() != null) {
					
					mSessionManager = new SessionManager(getActivity());
					// getDeviceid
					deviceid = Utility.getDeviceId(getActivity());
					// get login session token
					sessionToken = mSessionManager.getLoginSessionToken();
					String[] noMatchParam = {sessionToken, deviceid };
					// prepare params
					afterNoMatch = mUltilities.getAfterNoMatch(noMatchParam);

					// refresh dislikes service api call for result
					afterNoMatchResponse = mUltilities.makeHttpRequest(
							ServiceURL.refreshDisLikes, "POST", afterNoMatch);

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (null != afterNoMatchResponse) {
					try {
						JSONObject response = new JSONObject(
								afterNoMatchResponse);
						String errNum = response.getString("errNum");
						String errFlag = response.getString("errFlag");

						if ("26".equals(errNum) && "0".equals(errFlag)) {

							findMatch();

						}
					} catch (Exception e) {
					}

				}
				super.onPostExecute(result);
			}

		}
	}

	/**
	 * Cancels the search task if one was ever created; the token task is cancelled here only when
	 * mFindMatchBackgroundTak is null.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (mFindMatchBackgroundTak != null)
				mFindMatchBackgroundTak.cancel(true);
			else if (backGroundTaskForUpdateToken != null)
				backGroundTaskForUpdateToken.cancel(true);
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A token renewal that ends after a stop starts the search again itself; one still
		// running when the screen goes ends with it, before it would touch the gone activity.
		if (backGroundTaskForUpdateToken != null)
			backGroundTaskForUpdateToken.cancel(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
	/**
	 * Offers two ways to drop the ads; each button closes this dialog and opens the matching
	 * follow-up dialog.
	 */
	private void alert_RemoveAds() {
		final Dialog deleteDialog = new Dialog(getActivity());
		deleteDialog.setTitle("Remove Ads");
		deleteDialog.setContentView(R.layout.alert_removeads);

		Button btnCancel=(Button)deleteDialog.findViewById(R.id.btnRemoveAds_Free);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				alert_RemoveAdsTapjoy();		
			}
		});
		
		
		Button btnDone=(Button)deleteDialog.findViewById(R.id.btnRemoveAds_Paid);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				alert_RemoveAdsPurchase();
			}
		});
		
		deleteDialog.show();

	}
	
	
	/**
	 * Both buttons set the link color back to holo blue; only OK goes on to open the MoreMessage
	 * screen.
	 */
	private void alert_RemoveAdsTapjoy() {
		final Dialog deleteDialog = new Dialog(getActivity());
		deleteDialog.setTitle("Remove Ads");
		deleteDialog.setContentView(R.layout.alert_removeads_tapjoy);

		Button btnCancel=(Button)deleteDialog.findViewById(R.id.btnCancel_Removeads_tapjoy);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvRemoveAds.setTextColor(getResources().getColor(R.color.holo_blue_bright));
				deleteDialog.dismiss();
				
				
			}
		});
		
		
		Button btnDone=(Button)deleteDialog.findViewById(R.id.btnOk_Removeads_tapjoy);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvRemoveAds.setTextColor(getResources().getColor(R.color.holo_blue_bright));
				Intent removeAds=new Intent(getActivity(),MoreMessage.class);
				deleteDialog.dismiss();
				startActivity(removeAds);
			}
		});
		
		deleteDialog.show();

	}
	
	/**
	 * Same shape as alert_RemoveAdsTapjoy with the purchase layout; OK also opens MoreMessage.
	 */
	private void alert_RemoveAdsPurchase() {
		final Dialog deleteDialog = new Dialog(getActivity());
		deleteDialog.setTitle("Remove Ads");
		deleteDialog.setContentView(R.layout.alert_removeads_purchase);

		Button btnCancel=(Button)deleteDialog.findViewById(R.id.btnCancel_Removeads_purchase);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvRemoveAds.setTextColor(getResources().getColor(R.color.holo_blue_bright));
				deleteDialog.dismiss();
				
				
			}
		});
		
		
		Button btnDone=(Button)deleteDialog.findViewById(R.id.btnOk_Removeads_purchase);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvRemoveAds.setTextColor(getResources().getColor(R.color.holo_blue_bright));
				Intent removeAds=new Intent(getActivity(),MoreMessage.class);
				deleteDialog.dismiss();
				startActivity(removeAds);
			}
		});
		
		deleteDialog.show();

	}
}
