/*
 * Binds a list of matched users to list rows, each showing name, round photo, last message, unread
 * count and a block marker, and handles two buttons per row. The profile button saves the chosen
 * user's id in the session and opens MatchedUserProfileActivity. The block button changes the
 * local database and the shared matches list at once, then calls userBlock, which starts
 * BackGroundTaskForBlockuser to POST the change. When the reply arrives, the task posts an event,
 * dismisses the dialog held in the adapter's mDialog field, shows a toast and, on success codes,
 * records the operation in the session.
 */
package com.dalvetra.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.iktus.R;
import com.dalvetra.pojos.BlockUserData;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.utility.CircleTransformation;
import com.dalvetra.utility.CommonConstants;
import com.dalvetra.utility.MyEvent;
import com.dalvetra.utility.ServiceURL;
import com.dalvetra.utility.SessionManager;
import com.dalvetra.utility.Ultilities;
import com.dalvetra.utility.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 
 * ChatMatchedDataAdapter and userBlock are use to show Matched user list on screen
 * and making service class of BlockUnblock user.wheather user is blocked for unblock
 * in block user status.
 */
public class ChatMatchedDataAdapter extends ArrayAdapter<LikeMatcheddataForListview> {

    private LayoutInflater mInflater;

    private ProgressDialog mDialog;

    private Context mActivity;

    ArrayList<LikeMatcheddataForListview> matches;

    /**
     * The same list is handed to ArrayAdapter and kept in matches; getCount, getItem and the block
     * handler all read or change this field, so removing from it changes the rows shown.
     */
    public ChatMatchedDataAdapter(Context context, ArrayList<LikeMatcheddataForListview> matches) {
        super(context, R.layout.matchedlistviewitem, matches);
        this.mActivity = context;
        this.mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        this.matches = matches;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public LikeMatcheddataForListview getItem(int position) {
        return matches.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row view is inflated only when the list has no recycled view to offer; otherwise the
        // ViewHolder stored as its tag is reused, so every field set below must be set on each
        // call or an old row's state would remain.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.matchedlistviewitem, null);
            holder.imageview = (ImageView) convertView.findViewById(R.id.userimage);
            holder.textview = (TextView) convertView.findViewById(R.id.userName);
            holder.lastMasage = (TextView) convertView.findViewById(R.id.lastmessage);
            holder.blocktextview = (ImageView) convertView.findViewById(R.id.blocktextview);
            holder.btnBlock = (Button) convertView.findViewById(R.id.btnBlock);
            holder.btnProfile = (Button) convertView.findViewById(R.id.btnProfile);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.tvUnread);
            holder.rlFront = (RelativeLayout) convertView.findViewById(R.id.front);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each child view's id is overwritten with the row position; from here on, the holder is
        // the way back to these views, not their layout ids.
        holder.btnProfile.setId(position);

        holder.btnBlock.setId(position);

        holder.textview.setId(position);

        holder.imageview.setId(position);

        holder.lastMasage.setId(position);
        holder.blocktextview.setId(position);
        holder.textview.setText(getItem(position).getUserName());

        // Picasso crops the photo to a circle and resizes it to 130 by 130 pixels, showing the
        // default circle while loading and when loading fails.
        Picasso.with(mActivity).load(getItem(position).getImageUrl()).transform(new CircleTransformation())
                .placeholder(R.drawable.default_user_circle).error(R.drawable.default_user_circle)
                .resize(130, 130).into(holder.imageview);

        holder.btnProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The matched user's id and an image index reset to 0 are written to the session
                // before the profile screen starts, and the extras tell that screen it was opened
                // from chat.
                SessionManager mSessionManager = new SessionManager(mActivity);
                mSessionManager.setMatchedUserFacebookId(getItem(position).getFacebookid());
                mSessionManager.setImageIndexForLikeDislike(0);
                Intent mIntent = new Intent(mActivity, MatchedUserProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(CommonConstants.isFromChatScreen, true);
                bundle.putString("matchedUserName", getItem(position).getUserName());
                mIntent.putExtras(bundle);
                mActivity.startActivity(mIntent);
            }
        });
        // Rows whose user type is "2" lose both buttons and get a blue background; both branches
        // set visibility and colour, so a recycled row never keeps the look of the row it showed
        // before.
        if("2".equals(getItem(position).getUserType())){
            holder.btnBlock.setVisibility(View.GONE);
            holder.btnProfile.setVisibility(View.GONE);
            holder.rlFront.setBackgroundColor(mActivity.getResources().getColor(R.color.blue));
        }else{
            holder.btnBlock.setVisibility(View.VISIBLE);
            holder.btnProfile.setVisibility(View.VISIBLE);
            holder.rlFront.setBackgroundColor(mActivity.getResources().getColor(R.color.lightpink));
        }
        // The block state is read once when the row is bound, and the click handler uses this
        // snapshot along with the captured position.
        final boolean blocked = getItem(position).isBlock();
        holder.btnBlock.setOnClickListener(new View.OnClickListener() {

                                              @Override
                                              public void onClick(View v) {

                                                  Utility.printLog("Click Coming");


                                                  Utility.printLog("Blocked State : " + blocked);
                                                  ArrayList<String> listarray = new ArrayList<String>();
                                                  listarray.add(getItem(position).getFacebookid());

                                                  // A blocked row sends flag "3" and sets the user's
                                                  // database entry to 0 while the row stays in the
                                                  // list; an unblocked row sends flag "4", deletes the
                                                  // user and that user's messages from the database
                                                  // and removes the row. For example, blocking row 2
                                                  // of 5 leaves 4 rows, and the old rows 3 and 4 move
                                                  // up to 2 and 3.
                                                  if (blocked == true) {
                                                      userBlock("3", getItem(position).getFacebookid());
                                                      // Call Unblock
                                                      DatabaseHandler mDatabaseHandler=new DatabaseHandler(mActivity);
                                                      mDatabaseHandler.updateByFaceBookId(listarray,0);
                                                      matches.get(position).setBlock(false);
                                                      notifyDataSetChanged();
                                                  } else {
                                                     
                                                      userBlock("4", getItem(position).getFacebookid());
                                                      SessionManager sessionManager = new SessionManager(mActivity);
                                                      String userFacebookid  = sessionManager.getFbId();
                                                      DatabaseHandler mDatabaseHandler=new DatabaseHandler(mActivity);
                                                        mDatabaseHandler.deleteuserByFaceBookid(listarray);
                                                    mDatabaseHandler.deleteMessageByFaceBookid(listarray,userFacebookid);
                                                      // The entry is marked blocked before it is taken out
                                                      // of the list.
                                                      matches.get(position).setBlock(true);
                                                      matches.remove(position);
                                                      notifyDataSetChanged();
                                                      //Call Block
                                                  }

                                              }
                                          }
        );
        // Any exception while filling the message or unread count is only logged, so the row is
        // still returned.
        try {
            holder.lastMasage.setText(getItem(position).getLastMessage());

            // The count is compared as a string, so any value other than exactly "0" shows the
            // badge with that text.
            if (!"0".equals(getItem(position).getUnreadCount())) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(getItem(position).getUnreadCount());
            } else {
                holder.unreadCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utility.printLog("getView  Exception " + e);
        }


        // The block marker follows the item's current state, not the snapshot captured for the
        // click handler.
        if (getItem(position).isBlock()) {
            holder.blocktextview.setVisibility(View.VISIBLE);
        } else {
            holder.blocktextview.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * call Blockuser to send user into parameter server
     */
    void userBlock(String userflag, String fbId) {
        // The parameter order is session token, device id, target user id, flag; doInBackground
        // reads the target at index 2 and the flag at index 3, so this order must stay the same.
        SessionManager sessionManager = new SessionManager(mActivity);
        String sessionToken = sessionManager.getLoginSessionToken();
        String deviceid = Ultilities.getDeviceId(mActivity);
        String blockingUserFBId = fbId;
        String flag = userflag;
        String[] params = {sessionToken, deviceid, blockingUserFBId, flag};
        new BackGroundTaskForBlockuser().execute(params);
    }

    /**
     * Server Calling Methods
     */

    private class BackGroundTaskForBlockuser extends AsyncTask<String, Void, Void> {

        /**
         * State filled in doInBackground and read in onPostExecute; flagForSuccess starts true and
         * is cleared only by an exception.
         */
        private List<NameValuePair> blockuserparamlist;
        private Ultilities mUltilities = new Ultilities();
        private String blockuserResponse;
        private boolean flagForSuccess = true;
        private BlockUserData blockUserData;
        private String blockUserfacebookid, userFlage;

        /**
         * Show progress dialog In onPreExecute method
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the adapter's field, not in the task, and cannot be dismissed
            // by the user, so it stays up until onPostExecute runs.
            mDialog = com.dalvetra.utility.Utility.getProgressDialog(mActivity);
            mDialog.setMessage("Please wait..");
            mDialog.setCancelable(false);
            mDialog.show();

        }

        /**
         * create parameter using ULTILITY class
         */
        @Override
        protected Void doInBackground(String... params) {

            try {
                // The target id and flag are kept so that a successful reply can store them in the
                // session.
                blockUserfacebookid = params[2];
                userFlage = params[3];
                blockuserparamlist = mUltilities.getBlockuserParameter(params);

                // The parameters carry the session token, so they are not logged
                Utility.printLog("Sending Parameters for flag: " + userFlage);
                /** Json response from the server **/
                blockuserResponse = mUltilities.makeHttpRequest(ServiceURL.getBlockUser, "POST",
                        blockuserparamlist);
                Utility.printLog("BLOCK UNBLOCK" + blockuserResponse);
                Gson gson = new Gson();
                // Parsing Gson Response using Pojos Class
                blockUserData = gson.fromJson(blockuserResponse, BlockUserData.class);

            } catch (Exception e) {

                // Any failure, including network or parse errors, clears the flag, so
                // onPostExecute skips every session update and only tells the user.
                flagForSuccess = false;
            }
            // Results travel through the task's fields instead of the return value.
            return null;
        }

        /**
         * Cancel Progress Dialog and fetch data from block user
         */
        // After getting a reply from server//
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Post an event to the EventBus
            MyEvent myEvent = new MyEvent();
            // The event of type 1 is posted before any check, so subscribers hear about every
            // finished request, whether it succeeded or failed.
            myEvent.setEventtype(1);
            EventBus.getDefault().post(myEvent);

            if (mDialog != null) {
                mDialog.dismiss();
                mDialog.cancel();
            }
            try {
                // No reply (makeHttpRequest gives null on a network error) counts as a failure.
                if (flagForSuccess && blockUserData != null) {
                    // Only error number 52 or 58 with error flag 0 counts as success and records
                    // the operation; this check is a separate if, so a 52 reply also runs the
                    // chain below, where nothing else matches it.
                    if (blockUserData.getErrNum() == 52 && blockUserData.getErrFlag() == 0) {
                        Toast.makeText(mActivity, blockUserData.getErrMsg(), Toast.LENGTH_LONG).show();

                        // Remember the block operation in the session
                        SessionManager sessionManager = new SessionManager(mActivity);
                        sessionManager.setisBlocked(true);
                        sessionManager.setBlockUserFacebookId(blockUserfacebookid);
                        sessionManager.setUserOpreation(userFlage);
                    }
                    if (blockUserData.getErrNum() == 58 && blockUserData.getErrFlag() == 0) {
                        Toast.makeText(mActivity, blockUserData.getErrMsg(), Toast.LENGTH_LONG).show();

                        // Remember the block operation in the session
                        SessionManager sessionManager = new SessionManager(mActivity);
                        sessionManager.setisBlocked(true);
                        sessionManager.setBlockUserFacebookId(blockUserfacebookid);
                        sessionManager.setUserOpreation(userFlage);
                    } else if (blockUserData.getErrNum() == 37 && blockUserData.getErrFlag() == 1) {

                        Toast.makeText(mActivity, blockUserData.getErrMsg(), Toast.LENGTH_LONG).show();
                    } else if (blockUserData.getErrNum() == 1 && blockUserData.getErrFlag() == 1) {

                        Toast.makeText(mActivity, blockUserData.getErrMsg(), Toast.LENGTH_LONG).show();
                    } else if (blockUserData.getErrNum() == 65 && blockUserData.getErrFlag() == 1) {

                        // Code 65 shows fixed text instead of the server's message.
                        Toast.makeText(mActivity, "You have already blocked!!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The row and the database have already changed, so the user is told that the
                    // server did not take the block or unblock.
                    Toast.makeText(mActivity, "Server error", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // An exception while showing toasts or writing the session is only printed, so the
                // user gets no message in that case.
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the views of one row so recycled rows skip the lookups; it is stored as the row view's
     * tag.
     */
    class ViewHolder {

        ImageView imageview, blocktextview;
        Button btnBlock, btnProfile;
        TextView textview, lastMasage, unreadCount;
        RelativeLayout rlFront;
    }
}
