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

/**
 * Ice-breaker list rows, with the same row layout as ChatMatchedDataAdapter: picture, name, last
 * message and unread badge in front; Profile and Block buttons on the back view that a swipe
 * reveals. Blocking removes the user from the ice-breaker table and the message store at once and
 * tells the server; the server's answer is only shown.
 */
public class ChatIceBreakerDataAdapter extends ArrayAdapter<LikeMatcheddataForListview> {

    private Context mActivity;

    private ProgressDialog mDialog;

    ArrayList<LikeMatcheddataForListview> iceBreakers;

    public ChatIceBreakerDataAdapter(Context context, ArrayList<LikeMatcheddataForListview> iceBreakers) {
        // The caller keeps mutating this same list, so it is shared with super as well.
        super(context, R.layout.matchedlistviewitem, iceBreakers);
        this.mActivity = context;
        this.iceBreakers = iceBreakers;
    }

    @Override
    public int getCount() {
        return iceBreakers.size();
    }

    @Override
    public LikeMatcheddataForListview getItem(int position) {
        return iceBreakers.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.matchedlistviewitem, null);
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

        final LikeMatcheddataForListview item = getItem(position);
        holder.textview.setText(item.getUserName());
        Picasso.with(mActivity).load(item.getImageUrl()).transform(new CircleTransformation())
                .placeholder(R.drawable.default_user_circle).error(R.drawable.default_user_circle)
                .resize(130, 130).into(holder.imageview);
        holder.rlFront.setBackgroundColor(mActivity.getResources().getColor(R.color.lightpink));
        holder.lastMasage.setText(item.getLastMessage());
        // Any count other than "0", null included, shows the badge.
        if (!"0".equals(item.getUnreadCount())) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(item.getUnreadCount());
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
        holder.blocktextview.setVisibility(item.isBlock() ? View.VISIBLE : View.GONE);

        holder.btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager mSessionManager = new SessionManager(mActivity);
                mSessionManager.setMatchedUserFacebookId(item.getFacebookid());
                mSessionManager.setImageIndexForLikeDislike(0);
                Intent mIntent = new Intent(mActivity, MatchedUserProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(CommonConstants.isFromChatScreen, true);
                bundle.putString("matchedUserName", item.getUserName());
                mIntent.putExtras(bundle);
                mActivity.startActivity(mIntent);
            }
        });

        holder.btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isBlock()) {
                    userBlock("3", item.getFacebookid());
                    item.setBlock(false);
                } else {
                    userBlock("4", item.getFacebookid());
                    ArrayList<String> listarray = new ArrayList<String>();
                    listarray.add(item.getFacebookid());
                    DatabaseHandler mDatabaseHandler = new DatabaseHandler(mActivity);
                    mDatabaseHandler.deleteuserByFaceBookidICE(listarray);
                    mDatabaseHandler.deleteMessageByFaceBookid(listarray,
                            new SessionManager(mActivity).getFbId());
                    iceBreakers.remove(item);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * flag "4" blocks and "3" unblocks the user fbId.
     */
    private void userBlock(String flag, String fbId) {
        String sessionToken = new SessionManager(mActivity).getLoginSessionToken();
        String[] params = {sessionToken, Ultilities.getDeviceId(mActivity), fbId, flag};
        new BackGroundTaskForBlockuser().execute(params);
    }

    private class BackGroundTaskForBlockuser extends AsyncTask<String, Void, BlockUserData> {

        private String blockUserfacebookid, userFlag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = Utility.getProgressDialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected BlockUserData doInBackground(String... params) {
            blockUserfacebookid = params[2];
            userFlag = params[3];
            try {
                Ultilities mUltilities = new Ultilities();
                String response = mUltilities.makeHttpRequest(ServiceURL.getBlockUser, "POST",
                        mUltilities.getBlockuserParameter(params));
                Utility.printLog("ICE BLOCK UNBLOCK" + response);
                return new Gson().fromJson(response, BlockUserData.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BlockUserData blockUserData) {
            super.onPostExecute(blockUserData);
            MyEvent myEvent = new MyEvent();
            myEvent.setEventtype(2);
            EventBus.getDefault().post(myEvent);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (blockUserData == null) {
                return;
            }
            int errNum = blockUserData.getErrNum();
            if ((errNum == 52 || errNum == 58) && blockUserData.getErrFlag() == 0) {
                SessionManager sessionManager = new SessionManager(mActivity);
                sessionManager.setisBlocked(true);
                sessionManager.setBlockUserFacebookId(blockUserfacebookid);
                sessionManager.setUserOpreation(userFlag);
                Toast.makeText(mActivity, blockUserData.getErrMsg(), Toast.LENGTH_LONG).show();
            } else if (errNum == 65 && blockUserData.getErrFlag() == 1) {
                Toast.makeText(mActivity, "You have already blocked!!!", Toast.LENGTH_LONG).show();
            } else if (blockUserData.getErrFlag() == 1) {
                Toast.makeText(mActivity, blockUserData.getErrMsg(), Toast.LENGTH_LONG).show();
            }
        }
    }

    class ViewHolder {
        ImageView imageview, blocktextview;
        Button btnBlock, btnProfile;
        TextView textview, lastMasage, unreadCount;
        RelativeLayout rlFront;
    }
}
