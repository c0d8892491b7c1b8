/*
 * Reuses the parent adapter's row binding and rebinds only the Block button, so everything else
 * about a row comes from ChatMatchedDataAdapter.
 */
package com.dalvetra.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetra.database.DatabaseHandler;
import com.dalvetra.pojos.LikeMatcheddataForListview;
import com.dalvetra.utility.SessionManager;

import java.util.ArrayList;

/**
 * Ice-breaker list rows, bound as ChatMatchedDataAdapter binds its rows: picture, name, last
 * message and unread badge in front; Profile and Block buttons on the back view that a swipe
 * reveals. Blocking removes the user from the ice-breaker table and the message store at once and
 * tells the server through ChatMatchedDataAdapter's task, which shows the answer and, on success,
 * stores the block state in the session.
 */
public class ChatIceBreakerDataAdapter extends ChatMatchedDataAdapter {

    public ChatIceBreakerDataAdapter(Context context, ArrayList<LikeMatcheddataForListview> iceBreakers) {
        super(context, iceBreakers);
    }

    /**
     * A blocked user leaves the ice-breakers, so no row here is blocked and Block only blocks.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds the row and keeps its ViewHolder as the tag, which the cast below
        // relies on.
        View row = super.getView(position, convertView, parent);
        final LikeMatcheddataForListview item = getItem(position);
        ((ViewHolder) row.getTag()).btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the server request first; the local removals below don't wait for its
                // answer.
                userBlock("4", item.getFacebookid());
                ArrayList<String> listarray = new ArrayList<String>();
                listarray.add(item.getFacebookid());
                DatabaseHandler mDatabaseHandler = new DatabaseHandler(getContext());
                mDatabaseHandler.deleteuserByFaceBookidICE(listarray);
                // Messages are removed by the blocked user's id together with the session's own
                // id.
                mDatabaseHandler.deleteMessageByFaceBookid(listarray,
                        new SessionManager(getContext()).getFbId());
                // matches is the parent's list, so removing the item and notifying drops the row
                // at once.
                matches.remove(item);
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
