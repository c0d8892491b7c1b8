/*
 * Builds one conversation from three sources merged into a single list: rows read from
 * DatabaseHandler, messages fetched from the backend after the last stored id, and pushes received
 * while the screen is visible. Every entry passes through addMessage, which drops repeated ids,
 * stores the entry when asked, appends it to the adapter's list and starts a media download when
 * needed. A sent message appears only after the server's reply gives it an id. onResume and
 * onPause drive setShown, which registers the receiver and sets the session flag together, so a
 * subclass that overrides it changes how pushes are delivered.
 */
package com.dalvetra.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.home.MoreMessage;
import com.dalvetra.home.ViewChatImageAndVideo;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.utility.CircleTransformation;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.UtilitiesDate;
import com.dalvetra.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation with one person: the stored messages, then the newer ones fetched from the
 * backend; typed text and picked GIFs are sent. Message types: "1" text, "2" picture, "3" video.
 * While shown, chat pushes arrive as the in-app broadcast that GcmBroadcastReceiver sends: this
 * person's are shown, another's are counted on that person's row.
 */
public class ChatActivity extends Activity {

	/**
	 * Request code that onActivityResult matches to recognise GifActivity's result.
	 */
	private static final int REQUEST_GIF = 1;
	/** How many stored messages are shown. */
	private static final int STORED_LIMIT = 500;

	/**
	 * friendFbId keys every database call and request; myFbId decides which side a row is drawn
	 * on. friendImageUrl stays null when the screen is opened from a notification, so no picture
	 * is loaded then.
	 */
	protected String friendFbId, friendName, friendImageUrl, myFbId;
	/** The chat is an ice-breaker: the ice-breaker list's row is updated instead of the match's. */
	protected boolean isIce;
	/**
	 * Set only from the normal launch extras; when the screen is opened from a notification it
	 * keeps its default of false.
	 */
	private boolean isBlocked;
	protected SessionManager sessionManager;
	protected DatabaseHandler dbHandler;
	/**
	 * The adapter's backing list, in display order. addMessage is the only place that appends to
	 * it, and its duplicate check walks the whole list, so each add costs time in proportion to
	 * the messages already shown.
	 */
	private ArrayList<ChatMessageList> messages = new ArrayList<ChatMessageList>();
	private MessageAdapter adapter;
	private EditText etMessage;
	/**
	 * Created in initialization and registered or unregistered by setShown, so it must exist
	 * before the first onResume.
	 */
	private BroadcastReceiver pushReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_screen);
		sessionManager = new SessionManager(this);
		dbHandler = new DatabaseHandler(this);
		myFbId = sessionManager.getFbId();

		Bundle extras = getIntent().getExtras();
		Bundle push = extras.getBundle("PUSH_MESSAGE_BUNDLE");
		// The push bundle is used only when its check flag is "2"; any other value, or a missing
		// bundle, falls back to the regular extras.
		if (push != null && "2".equals(push.getString("check_for_push"))) {
			// Opened from a notification: GcmIntentService's bundle names the sender.
			friendFbId = push.getString("sfid");
			friendName = push.getString("sname");
			// MATCH_OR_ICE "2" marks an ice-breaker; any other value is treated as a match.
			isIce = "2".equals(push.getString("MATCH_OR_ICE"));
		} else {
			friendFbId = extras.getString("friendfacebookid");
			friendName = extras.getString("FriendName");
			friendImageUrl = extras.getString("FriendImageUrl");
			isBlocked = extras.getBoolean("checkifuserblock");
			// On a normal launch, the ice-breaker flag comes from the global flag in
			// CommonConstants, not from the intent.
			isIce = CommonConstants.Send_to_ICE_not_Match;
		}
		// Must run before any message is added, because addMessage calls
		// adapter.notifyDataSetChanged.
		initialization();

		ArrayList<ChatMessageList> stored = dbHandler.getChatMessages(friendFbId, 0, STORED_LIMIT);
		// Stored newest first; shown oldest first, by number (the ids are stored as text).
		Collections.sort(stored, new Comparator<ChatMessageList>() {
			@Override
			public int compare(ChatMessageList a, ChatMessageList b) {
				// Numeric order puts "9" before "10", where text order would put "10" first; a
				// non-numeric id makes Long.valueOf throw NumberFormatException.
				return Long.valueOf(a.getStrMessageId()).compareTo(Long.valueOf(b.getStrMessageId()));
			}
		});
		for (ChatMessageList m : stored) {
			// store is false because these rows are already in the database, and no last-message
			// update is made for them.
			addMessage(m, false);
		}
		// Opening the chat clears the unread count on the ice-breaker row or the match row,
		// whichever this chat belongs to.
		if (isIce) {
			dbHandler.updateUnredCount_ZeroICE(friendFbId);
		} else {
			dbHandler.updateUnredCount_Zero(friendFbId);
		}
		// The fetch is asynchronous; its handler runs later, and any fetched message whose id is
		// already shown is skipped.
		getChatMessages();
	}

	private void initialization() {
		TextView tvName = (TextView) findViewById(R.id.tvFriendName_chat);
		tvName.setText(friendName);
		// The picture loads only when a URL came with the launch extras; otherwise the layout's
		// own image stays.
		if (friendImageUrl != null && friendImageUrl.length() > 0) {
			Picasso.with(this).load(friendImageUrl).transform(new CircleTransformation())
					.placeholder(R.drawable.default_user_circle).error(R.drawable.default_user_circle)
					.into((ImageView) findViewById(R.id.ivFriendPic_chat));
		}
		etMessage = (EditText) findViewById(R.id.etMessage_chat);
		adapter = new MessageAdapter(this, messages);
		((ListView) findViewById(R.id.lvMessages_chat)).setAdapter(adapter);

		((Button) findViewById(R.id.btnSend_chat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etMessage.getText().toString().trim();
				// An empty text sends nothing.
				if (text.length() > 0) {
					// The field is cleared only after the server accepts the message, in
					// sendMessage_handler, so a failed send keeps the typed text.
					sendMessage(text, "1");
				}
			}
		});
		((Button) findViewById(R.id.btnGif_chat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked GIF's URL comes back through onActivityResult and is sent as type
				// "2".
				startActivityForResult(new Intent(ChatActivity.this, GifActivity.class), REQUEST_GIF);
			}
		});

		// Runs on the main thread for each broadcast received while the screen is shown, so it may
		// touch the list directly.
		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String sender = intent.getStringExtra("MESSAGE_FOR_PUSH_FACEBOOKID");
				String type = intent.getStringExtra("MESSAGE_FOR_PUSH_MESSAGE_TYPE");
				String text = intent.getStringExtra("MESSAGE_FOR_PUSH");
				// A text push reads "name:text".
				if ("1".equals(type)) {
					// Only the first colon splits: "name:hi there" gives "hi there" and "name:a:b"
					// gives "a:b". With no colon, indexOf returns -1 and the whole text is kept.
					text = text.substring(text.indexOf(":") + 1);
				}
				// This person's messages are shown here; another's are counted on their row, as
				// GcmBroadcastReceiver counts them while no chat is open (action "5": ice-breaker).
				if (friendFbId.equals(sender)) {
					// Goes through addPushMessage, which stores and shows the message and updates
					// this chat's row only when the id is new.
					addPushMessage(intent.getStringExtra("MESSAGE_FOR_PUSH_MESSAGEID"), text,
							intent.getStringExtra("MESSAGE_FOR_PUSH_SENDERNAME"),
							UtilitiesDate.getLocalTime(intent.getStringExtra("MESSAGE_FOR_PUSH_DATETIME")), type);
				} else {
					// Every non-text type is summarised as "Image", videos included.
					String lastMessage = "1".equals(type) ? text : "Image";
					if ("5".equals(intent.getStringExtra("MESSAGE_FOR_PUSH_ACTION"))) {
						dbHandler.updateMessage_UnreadCountICE(sender, lastMessage);
					} else {
						dbHandler.updateMessage_UnreadCount(sender, lastMessage);
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from GifActivity or the viewer registers again the
		// receiver that onPause removed.
		setShown(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the receiver is registered exactly between the two calls, which
		// unregisterReceiver needs.
		setShown(false);
	}

	/**
	 * While shown, GcmBroadcastReceiver hands this person's pushes to the screen instead of
	 * notifying.
	 */
	protected void setShown(boolean shown) {
		// The flag and the receiver change together, so the session never reports the chat as open
		// while nothing is listening.
		sessionManager.setFirstScreen(shown);
		if (shown) {
			registerReceiver(pushReceiver, new IntentFilter("com.embed.anddroidpushntificationdemo11.push"));
		} else {
			unregisterReceiver(pushReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the global flag before the activity finishes, so it is already true when the screen
		// underneath resumes.
		CommonConstants.coming_From_Chat = true;
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing result intent sends nothing.
		if (requestCode == REQUEST_GIF && resultCode == RESULT_OK && data != null) {
			// A GIF is sent as type "2", the picture type, so it is drawn and downloaded like a
			// picture.
			sendMessage(data.getStringExtra(GifAdapter.GIF_URL), "2");
		}
	}

	/**
	 * A pushed message from this person, shown and stored.
	 */
	protected void addPushMessage(String mid, String text, String senderName, String dateTime, String type) {
		ChatMessageList m = new ChatMessageList();
		m.setStrMessageId(mid);
		m.setStrMessage(text);
		m.setStrSenderId(friendFbId);
		m.setStrReceiverId(myFbId);
		m.setStrSendername(senderName);
		// A null time, which AdminChat passes, falls back to the device's current time in now()'s
		// format.
		m.setStrDateTime(dateTime != null ? dateTime : now());
		// Flag "1" is set on every message this class builds, whether pushed, sent or fetched.
		m.setStrFlagForMessageSuccess("1");
		m.setMessageType(type);
		// The row's last message changes only for an id not already shown, so a repeated push
		// doesn't rewrite it.
		if (addMessage(m, true)) {
			updateLastMessage(m);
		}
	}

	/**
	 * Shows a message (stored first when asked); a message already shown is skipped. Pictures and
	 * videos are downloaded into the media folder for the viewer. Returns whether it was added.
	 */
	private boolean addMessage(ChatMessageList m, boolean store) {
		for (ChatMessageList shown : messages) {
			// A null id never matches, so a message without an id is always added, even a second
			// time.
			if (m.getStrMessageId() != null && m.getStrMessageId().equals(shown.getStrMessageId())) {
				return false;
			}
		}
		if (store) {
			// Only new messages reach this line, since repeated ids return above; the rows loaded
			// at start pass store as false.
			dbHandler.insertMessageData(m);
		}
		messages.add(m);
		adapter.notifyDataSetChanged();
		// The file name is the URL's last path segment: a URL ending in "/b/pic.gif" gives
		// "pic.gif". An existing file with that name skips the download, so two media items with
		// the same last segment share one file.
		if (isMedia(m) && !new File(mediaFolder(), fileName(m)).exists()) {
			// The download runs off the main thread; the list already shows the item, loading
			// pictures from the URL rather than from this file.
			new DownloadMedia().execute(m.getStrMessage(), fileName(m));
		}
		return true;
	}

	private void updateLastMessage(ChatMessageList m) {
		// Videos and GIFs are both recorded on the row as "Image".
		String lastMessage = "1".equals(m.getMessageType()) ? m.getStrMessage() : "Image";
		if (isIce) {
			dbHandler.updateLastMsg_SnglUserICE(friendFbId, lastMessage);
		} else {
			dbHandler.updateLastMsg_SnglUser(friendFbId, lastMessage);
		}
	}

	private void sendMessage(final String message, final String msgType) {
		// Both checks come before the request, so nothing is sent for a blocked user or while
		// offline.
		if (isBlocked) {
			Toast.makeText(this, "You have blocked this user", Toast.LENGTH_LONG).show();
			return;
		}
		if (!Utility.isConnectingToInternet(this)) {
			Utility.internetConnectivityAlertDialog(this);
			return;
		}
		// Uses the shared queue from Utility; the POST body is the form parameters that getParams
		// builds.
		RequestQueue volleyRequest = Utility.getRequestQueue(this);
		StringRequest myReq = new StringRequest(Request.Method.POST, ServiceURL.sendMessage_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("sendMessage response " + response);
						// Volley delivers the response on the main thread, so the handler may
						// update views.
						sendMessage_handler(response, message, msgType);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the typed text stays in the field, since it is
						// cleared only on success.
						Toast.makeText(ChatActivity.this, "Message not sent", Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionManager.getLoginSessionToken());
				kvPair.put("ent_dev_id", Utility.getDeviceId(ChatActivity.this));
				// The recipient is always the open chat's friendFbId; the sender is identified by
				// the session token and the device id.
				kvPair.put("ent_user_fbid", friendFbId);
				kvPair.put("ent_message", message);
				kvPair.put("ent_msg_type", msgType);
				return kvPair;
			}
		};
		volleyRequest.add(myReq);
	}

	private void sendMessage_handler(String response, String message, String msgType) {
		SendMessageResponse sendResponse = new Gson().fromJson(response, SendMessageResponse.class);
		// Success needs both errNum 80 and statusNumber 0; any other combination shows the
		// server's statusMessage.
		if (sendResponse.getErrNum() == 80 && sendResponse.getStatusNumber() == 0) {
			ChatMessageList m = new ChatMessageList();
			// The server's mid becomes the id, so if the same message later arrives in a fetch,
			// addMessage skips it.
			m.setStrMessageId(sendResponse.getMid());
			m.setStrMessage(message);
			m.setStrSenderId(myFbId);
			m.setStrReceiverId(friendFbId);
			m.setStrSendername(sessionManager.getFirstName());
			// Uses the device's local time, whereas fetched messages carry the server time
			// converted by getLocalTime.
			m.setStrDateTime(now());
			m.setStrFlagForMessageSuccess("1");
			m.setMessageType(msgType);
			addMessage(m, true);
			updateLastMessage(m);
			// After each successful send, the reply's remaining-message count replaces the stored
			// one.
			sessionManager.setRemainingMessages(sendResponse.getRemMsgs());
			if ("1".equals(msgType)) {
				// Only text clears the field; sending a GIF leaves any draft text in place.
				etMessage.setText("");
			}
		} else {
			Toast.makeText(this, sendResponse.getStatusMessage(), Toast.LENGTH_LONG).show();
			// No credits left: more messages can be had there.
			if (sendResponse.getErrNum() == 74) {
				startActivity(new Intent(this, MoreMessage.class));
			}
		}
	}

	/**
	 * Fetches the messages newer than the last one stored, and stores and shows them.
	 */
	private void getChatMessages() {
		if (!Utility.isConnectingToInternet(this)) {
			return;
		}
		// Read before the request is queued, so getParams sends the id as it was when the fetch
		// began.
		final String lastMessageId = dbHandler.getChatMessageid(friendFbId);
		RequestQueue volleyRequest = Utility.getRequestQueue(this);
		StringRequest myReq = new StringRequest(Request.Method.POST, ServiceURL.getChatMessages_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.printLog("getChatMessages response " + response);
						getChatMessages_handler(response);
					}
				}, new Response.ErrorListener() {
					// Fetch failures are silent, and the stored messages stay on screen.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected HashMap<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> kvPair = new HashMap<String, String>();
				kvPair.put("ent_sess_token", sessionManager.getLoginSessionToken());
				kvPair.put("ent_dev_id", Utility.getDeviceId(ChatActivity.this));
				kvPair.put("ent_user_fbid", friendFbId);
				kvPair.put("ent_msg_id", lastMessageId);
				return kvPair;
			}
		};
		volleyRequest.add(myReq);
	}

	private void getChatMessages_handler(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			// errNum is compared here as a string, unlike the parsed int in sendMessage_handler;
			// anything other than "81" leaves the list unchanged.
			if (!"81".equals(jsonObj.getString("errNum"))) {
				return;
			}
			JSONArray list = jsonObj.getJSONArray("messages");
			// Oldest first: the last one added is the row's last message.
			ChatMessageList newest = null;
			// getString throws JSONException for a missing field, which ends the loop: earlier
			// messages stay added, later ones are skipped, and the row is not updated.
			for (int i = 0; i < list.length(); i++) {
				JSONObject msg = list.getJSONObject(i);
				ChatMessageList m = new ChatMessageList();
				m.setStrMessageId(msg.getString("mid"));
				m.setStrMessage(msg.getString("msg"));
				m.setStrSenderId(msg.getString("sfid"));
				m.setStrReceiverId(msg.getString("rfid"));
				m.setStrSendername(msg.getString("sname"));
				m.setStrDateTime(UtilitiesDate.getLocalTime(msg.getString("dt")));
				m.setStrFlagForMessageSuccess("1");
				m.setMessageType(msg.getString("mt"));
				if (addMessage(m, true)) {
					newest = m;
				}
			}
			if (newest != null) {
				// Makes one row update per fetch, using the last new message in array order.
				updateLastMessage(newest);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String now() {
		// Local time on a 24-hour clock with seconds, which is the text form kept in strDateTime.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The Photos media folder that ViewChatImageAndVideo reads.
	 */
	private File mediaFolder() {
		// Uses external storage when it is mounted and the app's private files directory
		// otherwise; the two paths differ, so a file downloaded under one is not found while the
		// other is in use.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory() + "/Iktus/Media/Photos/");
		}
		return new File(getFilesDir() + "/Iktus/Media/Photos/");
	}

	private static boolean isMedia(ChatMessageList m) {
		// Type "1" and any unknown type are treated as text.
		return "2".equals(m.getMessageType()) || "3".equals(m.getMessageType());
	}

	private static String fileName(ChatMessageList m) {
		// The same name is used both to save the download and to tell the viewer which file to
		// open.
		return Uri.parse(m.getStrMessage()).getLastPathSegment();
	}

	private class DownloadMedia extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the URL and params[1] the file name, in the order addMessage passes
			// them.
			Utility.addBitmapToSdCardFromURL(params[0], new File(mediaFolder(), params[1]));
			return null;
		}
	}

	private class MessageAdapter extends ArrayAdapter<ChatMessageList> {

		MessageAdapter(Context context, ArrayList<ChatMessageList> list) {
			// Shares the activity's messages list, so appends to it show after
			// notifyDataSetChanged.
			super(context, R.layout.chat_row, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets the visibility, content and listener
			// of both views.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_row, parent, false);
			}
			final ChatMessageList m = getItem(position);
			TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage_chatRow);
			ImageView ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture_chatRow);
			// Own messages on the right, the friend's on the left.
			((LinearLayout) convertView).setGravity(myFbId.equals(m.getStrSenderId()) ? Gravity.RIGHT : Gravity.LEFT);
			if (!isMedia(m)) {
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(m.getStrMessage());
				ivPicture.setVisibility(View.GONE);
				// Clearing the listener stops a recycled media row from opening the viewer when it
				// shows a text message.
				ivPicture.setOnClickListener(null);
			} else {
				tvMessage.setVisibility(View.GONE);
				ivPicture.setVisibility(View.VISIBLE);
				if ("3".equals(m.getMessageType())) {
					// Cancelling stops an earlier picture load for this recycled view from
					// overwriting the play icon.
					Picasso.with(getContext()).cancelRequest(ivPicture);
					ivPicture.setImageResource(R.drawable.play_btn);
				} else {
					Picasso.with(getContext()).load(m.getStrMessage()).placeholder(R.drawable.default_user_square)
							.error(R.drawable.default_user_square).into(ivPicture);
				}
				ivPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer receives only the file name and the type, so it finds a file
						// only after DownloadMedia has saved it.
						Intent intent = new Intent(ChatActivity.this, ViewChatImageAndVideo.class);
						intent.putExtra("imageName", fileName(m));
						intent.putExtra("msgType", m.getMessageType());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
