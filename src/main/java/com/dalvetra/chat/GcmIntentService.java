/*
 * Turns incoming Google Cloud Messaging intents into system notifications. onHandleIntent acts
 * only on ordinary message intents with non-empty extras, and passes the payload and extras to a
 * NotificationHelper. The helper rewrites the text for media types, picks the target screen from
 * the "action" extra and posts the notification. Before posting, it calls the outer
 * storeMessageCount, which stores each notification id in one of ten rotating SessionManager slots
 * and cancels the notification whose id it overwrites. The SessionManager notification counter is
 * shared state: storeMessageCount advances it, and the chat and admin branches then read it for
 * the delete intent.
 */
package com.dalvetra.chat;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvetra.home.MoreMessage;
import com.dalvetra.iktus.R;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Utility;

public class GcmIntentService extends IntentService {
	
	private static final String TAG = "GcmIntentService";
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
    public GcmIntentService(String name) {
        super(name);
    }

	public GcmIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);
		
		if(!extras.isEmpty()) {
			
			// Send errors and deleted-message notices are ignored
			if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				
			} else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				
			}else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				
				// The text shown defaults to the "payload" extra; sendNotification may replace it
				// for image and video messages.
				String message = null;
				if(extras != null)
					message= extras.getString("payload");
				
				NotificationHelper notHelp=new NotificationHelper(getApplicationContext());
				// The same extras bundle is passed on, and the helper adds keys to it in place
				// before attaching it to the notification's intent.
				notHelp.sendNotification(message,extras);
				
			}
		}
	}
	
	/**
	 * Inner, non-static class so its code can reach the enclosing service, both for
	 * storeMessageCount and for unregistering the receiver.
	 */
	public  class NotificationHelper {
		private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Utility.printLog("HURRRRRRRRRRRRRRRRRRRRRRRA");
				GcmIntentService.this.unregisterReceiver(this);
			}
		};
		private Context context;
		
		public NotificationHelper() {
			
		}

		public NotificationHelper(Context cntx) {
			context = cntx;
		}
		
		@SuppressWarnings("deprecation")
		private void sendNotification( String msg, Bundle extras) {
		    int icon = R.drawable.ic_launcher;
		    
		    NotificationManager notificationManager = (NotificationManager)
		            context.getSystemService(Context.NOTIFICATION_SERVICE);

		    String strSenderName = extras.getString("sname");

		    String messageType=extras.getString("type");
		    
		    // Types "2" and "3" replace the payload text, so type "2" gives "<sname> has sent you
		    // an image"; other types keep the payload.
		    if("2".equals(messageType))
		    	msg = strSenderName+" has sent you an image";
		    else if("3".equals(messageType))
		    	msg = strSenderName+" has sent you a video";
		    
		    String title = context.getString(R.string.app_name);
		    Utility.printLog("TIME STAMP IS"+(int)(System.currentTimeMillis()/1000));
		    // Seconds since the epoch plus a random 0 to 999. For example, 1,000,000 seconds and a
		    // random 412 give id 1,000,412. Ids from nearby seconds can coincide, such as
		    // 1,000,001 with a random 411.
		    int uniqueId = (int)(Math.random()*1000)+(int)(System.currentTimeMillis()/1000);
		    // Called before any branch decides whether to post, so it rotates a slot, and may
		    // cancel an older notification, even when nothing new is shown.
		    storeMessageCount(context, uniqueId);
		    // Only text and icon are set here; setLatestEventInfo in each branch adds the title,
		    // the text and the content intent.
		    Notification notification = new Notification.Builder(context)
	                .setContentText(msg)
	                .setSmallIcon(icon)
	                .getNotification();
		    	
		    String action=extras.getString("action");
		    /**
		     * Here we have to put a condition that if notification message is related to
		     * chat message then we have to distinguish it and send to screen
		     * accordingly
		     */
		    if(action.equals("3")||action.equals("2")||action.equals("5")){
		    	// Actions 2, 3 and 5 open ChatActivity. The extras gain MATCH_OR_ICE ("1" for
		    	// action 2, "2" for action 5, none for 3), a check_for_push flag and the
		    	// notification id, and they travel as the PUSH_MESSAGE_BUNDLE extra.
		    	Intent notificationIntent = new Intent(context,ChatActivity.class);
		    	 
		    	if(action.equals("2")){
			    	extras.putString("MATCH_OR_ICE", "1");//MATCH
			    }else if(action.equals("5")){
			    	extras.putString("MATCH_OR_ICE", "2");//Ice 
			    }
		    	extras.putString("check_for_push", "2");
		    	extras.putString("UniqueId",String.valueOf(uniqueId));
		    	notificationIntent.putExtra("PUSH_MESSAGE_BUNDLE",extras);
		    	
		    	// getActivity uses request code 0, so the random prefix plus the id makes the
		    	// action unique; without it, a new notification could match an earlier
		    	// PendingIntent and reuse its old extras.
		    	notificationIntent.setAction(String.valueOf((int)(Math.random()*1000))+uniqueId);
		    	// FLAG_ONE_SHOT lets this content intent fire only once.
		    	PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_ONE_SHOT);
		    	notification.setLatestEventInfo(context, title,msg, intent);
			    
		     	SessionManager sm=new SessionManager(context);
				// Reads the counter after storeMessageCount advanced it, then adds one without the
				// modulo: a stored 4 becomes 5 there and "6" here, and a stored 9 becomes 0 and
				// then "1".
				int notiCount	=	sm.getNotificationCounter();
				notiCount=notiCount+1;
				Bundle delBundle=new Bundle();
				delBundle.putString("NotiNo", String.valueOf(notiCount));
				Intent delIntent=new Intent(context, DeleteIntent.class);
				delIntent.putExtra("delBundle",delBundle);
				// Request code uniqueId keeps each notification's delete broadcast distinct;
				// DeleteIntent receives delBundle when the user dismisses the notification.
				PendingIntent pendintIntent		=	PendingIntent.getBroadcast(context, uniqueId, delIntent, 0);
				notification.deleteIntent		=	pendintIntent;
				 // Sound and vibration use the system defaults.
				 notification.defaults |= Notification.DEFAULT_SOUND;
			        notification.defaults |= Notification.DEFAULT_VIBRATE;

			        notificationManager.notify(uniqueId, notification);
		    }else if(action.equals("6")){
		    	// Action 6 opens MoreMessage with CLAIM_FREE set to "1"; this branch sets no
		    	// delete intent and passes none of the push extras.
		    	Intent notificationIntent = new Intent(context, MoreMessage.class);
		    	notificationIntent.putExtra("CLAIM_FREE", "1");
		         notificationIntent.setAction(String.valueOf((int)(Math.random()*1000))+uniqueId);
		         notification.setLatestEventInfo(context, title,msg, PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_ONE_SHOT));
				   
			        notification.defaults |= Notification.DEFAULT_SOUND;
			        notification.defaults |= Notification.DEFAULT_VIBRATE;
					notificationManager.notify(uniqueId, notification);
			    	}else if(action.equals("99")){
			        // Action 99 opens AdminChat, with check_for_push, UniqueId and a delete intent
			        // set as in the chat branch.
			        Intent notificationIntent = new Intent(context, AdminChat.class);
			    if(action.equals("2")){
			    	extras.putString("MATCH_OR_ICE", "1");//MATCH
			    }else if(action.equals("5")){
			    	extras.putString("MATCH_OR_ICE", "2");//Ice 
			    }
			    
			    extras.putString("check_for_push", "2");
			    extras.putString("UniqueId",String.valueOf(uniqueId));
			    notificationIntent.putExtra("PUSH_MESSAGE_BUNDLE",extras);
			   
			    notificationIntent.setAction(String.valueOf((int)(Math.random()*1000))+uniqueId);
			    PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_ONE_SHOT);
			    notification.setLatestEventInfo(context, title,msg, intent);
			   
				SessionManager sm=new SessionManager(context);
				int notiCount	=	sm.getNotificationCounter();
				notiCount=notiCount+1;
				Bundle delBundle=new Bundle();
				delBundle.putString("NotiNo", String.valueOf(notiCount));
				Intent delIntent=new Intent(context, DeleteIntent.class);
				delIntent.putExtra("delBundle",delBundle);
				PendingIntent pendintIntent		=	PendingIntent.getBroadcast(context, uniqueId, delIntent, 0);
				notification.deleteIntent		=	pendintIntent;
				 notification.defaults |= Notification.DEFAULT_SOUND;
			        notification.defaults |= Notification.DEFAULT_VIBRATE;

			        notificationManager.notify(uniqueId, notification);
			    }
		}
	}
	
	/**
	 * Keeps recent notification ids in ten SessionManager slots, notiNumber0 to notiNumber9,
	 * reused round-robin. The counter moves to (counter+1)%10, so 9 becomes 0, and that slot gets
	 * uniqueId. A slot holding "0" counts as empty; any other value is parsed as an older id and
	 * cancelled, which removes the notification recorded ten calls earlier. synchronized on the
	 * service stops the counter's read-advance-write from interleaving.
	 */
	public   synchronized  void storeMessageCount(Context context,int uniqueId){
		SessionManager sm=new SessionManager(context);
		 int notiCount	=	sm.getNotificationCounter();
		 notiCount	=	(notiCount+1)%10;
		 sm.setNotificationCounter(notiCount);
		 String myNoti=sm.getNotification("notiNumber"+notiCount);
		if("0".equals(myNoti)){
			 sm.setNotification("notiNumber"+notiCount,String.valueOf(uniqueId));
		}else {
			// Slot already used: cancel the older notification before reusing it
			String oldId=sm.getNotification("notiNumber"+notiCount);
			NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancel(Integer.parseInt(oldId));
			sm.setNotification("notiNumber"+notiCount,String.valueOf(uniqueId));
		}
		 
	}
	
}
