/*
 * Keeps the app's local SQLite data: chat messages, a list of matched users, a parallel list of
 * icebreaker users and rows of image details for the current user. Every public method borrows a
 * connection from one helper shared by all instances, runs its queries, and closes the connection
 * and any cursor in its finally block, so no call order is needed beyond construction. Matched and
 * icebreaker rows are keyed by sender_facebook_id: the insert methods add new users or update
 * existing ones, and later calls change their last message, unread count and blocked flag. Chat
 * rows are found by the friend's id in either the sender or the receiver column. Message ids and
 * numbers are stored as text but compared as numbers.
 */
package com.dalvetra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.pojos.ImageDetail;
import com.dalvetra.pojos.LikeMatcheddataForListview;

import java.util.ArrayList;

/******************************************************************************
 * @file DatabaseHandler.java
 * @brief This class is Main handler for all database operations.
 * 
 *        All database related operations are handled in this class.
 ******************************************************************************/

public class DatabaseHandler {

	/**
	 * Chat table, holding one row per message, with every column stored as VARCHAR text.
	 */
	private static String CHAT_MESSAGE_TABLE = "chat_message_table";

	private static String MESSAGE_ID = "message_id";
	private static String CHAT_MESSAGE = "chat_message";
	
	private static String MESSAGE_DATE = "message_date";
	private static String SENDER_ID = "sender_id";
	private static String RECEIVER_ID = "receiver_id";
	private static String FLAG_FOR_SUCCESS = "message_success";
	/**
	 * Names the icebreaker table, not a chat column; that table reuses the match list column names
	 * below but has no usertype column.
	 */
	private static String ICEBREAKER_USERS="icebreaker_users";

	/**
	 * Match list table, holding one row per other user, found by sender_facebook_id;
	 * insertMatchList updates rather than inserts when that id is already present.
	 */
	private static String MATCH_LIST_TABLE = "match_list_table";
	private static String USER_FACEBOOK_ID = "user_facebook_id";
	private static String SENDER_FACEBOOK_ID = "sender_facebook_id";
	private static String SENDER_PIC_URL = "sender_pic_url";
	private static String SENDER_ID_NAME = "sender_id_name";
	private static String SENDER_ladt = "sender_last_date";
	private static String SENDER_flag = "flag";
	/**
	 * Blocked flag, stored as integer 1 for blocked and 0 otherwise; the readers treat any value
	 * other than 1 as not blocked.
	 */
	private static String ISBLOCKED = "isBLocked";
	private static String USERTYPE = "usertype";
	/**
	 * Last message text; new rows start with an empty string, and the single-user update methods
	 * change it afterwards.
	 */
	private static String LAST_MESSAGE = "lastMessage";
	/**
	 * Unread count, kept as decimal text; new rows start at "0", updateMessage_UnreadCount parses
	 * it and adds one, and updateUnredCount_Zero resets it.
	 */
	private static String UNREAD_COUNT = "unReadMessage";
	
	
	/**
	 * Image table for the current user; the column id is an autoincrement primary key, and
	 * imageorder is the integer that lookups and deletes select on.
	 */
	private static String Current_User_Image_info_TABLE="user_info_table";
	private static String Url="Url";
	private static String imageImafoTavble_columid="colum_id";
	private static String sdcardpath="sdcardpath";
	private static String imageorder="imageoder";
	private static String Image_info_USERFACEBOOKID="user_facebookid";
	private static String MESSAGE_TYPE="message_type";
	/**
	 * Message number, kept as text; getLastMessageNumbers sorts its values into even and odd.
	 */
	private static String  MESSAGE_NUMBER="message_number";
	
	private static String Notification_Table="notification_table";
	private static String Notification_ID="notification_id";
	private static String Notification_Number="notification_number";

private static String Notification_CountTable="ntfcount_table";
private static String NotificationValue_Count="ntf_value";
	

	

	// Database Instance variable.
	static DatabaseHelper mDBHelper = null;
	
	/**
	 * Holds the connection of the current call only; every method reassigns it from the helper and
	 * closes it in finally, so nothing stays open between calls.
	 */
	SQLiteDatabase datumDatabase = null;
	private Context mContext = null;
	
	/*
	 * @brief Constructor, creates the shared database helper on first use.
	 */
	public DatabaseHandler(Context aContext) {
		this.mContext = aContext;
		// The helper is created once and kept in the static field, so every later handler shares
		// it, and only the context passed by the first construction is used.
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext);
		}

	}

	/**
	 * @brief Delete all rows of the chat, match list, image and icebreaker tables.
	 */
	public void clearDataBase() {
		// Rows are removed with no where clause, so the tables stay in place but are empty
		// afterwards.
		datumDatabase = mDBHelper.getWritableDatabase();
		datumDatabase.delete(CHAT_MESSAGE_TABLE, null, null);
		datumDatabase.delete(MATCH_LIST_TABLE, null, null);
		datumDatabase.delete(Current_User_Image_info_TABLE, null, null);
		datumDatabase.delete(ICEBREAKER_USERS, null, null);
	}

	/**
	 * @brief Inner helper class which creates and upgrades database tables
	 *        if required.
	 * */

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context aContext) {
			// Opens the database file named "Iktus" at schema version 1; onCreate runs only when
			// that file does not exist yet, and a version change routes through onUpgrade.
			super(aContext, "Iktus", null, 1);
		}

		/**
		 * @brief Create the chat message, match list, user image and
		 *        icebreaker user tables.
		 * @param db
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// All chat columns are text, so message ids and numbers have to be cast or parsed
			// wherever they are compared as numbers.
			db.execSQL("create table " + CHAT_MESSAGE_TABLE + " (" + SENDER_ID
					+ " VARCHAR," + RECEIVER_ID + " VARCHAR," + CHAT_MESSAGE
					+ " VARCHAR," + FLAG_FOR_SUCCESS + " VARCHAR,"
					+ MESSAGE_DATE + " VARCHAR," + MESSAGE_ID
					+ " VARCHAR," + MESSAGE_NUMBER + " VARCHAR," + MESSAGE_TYPE
					+ " VARCHAR)");
			db.execSQL("create table " + MATCH_LIST_TABLE + " ("
					+ USER_FACEBOOK_ID + " VARCHAR," + SENDER_FACEBOOK_ID
					+ " VARCHAR," + SENDER_PIC_URL + " VARCHAR,"
					+ SENDER_ID_NAME + " VARCHAR," + SENDER_ladt + " VARCHAR,"
					+ LAST_MESSAGE+" VARCHAR,"
					+USERTYPE + " VARCHAR,"
					+ UNREAD_COUNT + " VARCHAR," + ISBLOCKED + " integer,"
					+ SENDER_flag + " VARCHAR)");
			// Only this table declares a primary key; the column id grows by one on each insert
			// and is read back into ImageDetail.
			db.execSQL("create table " + Current_User_Image_info_TABLE + " ("
					+ imageImafoTavble_columid + " integer primary key autoincrement,"
					 + Image_info_USERFACEBOOKID + " VARCHAR," +Url+ " VARCHAR," +sdcardpath + " VARCHAR," +
					 imageorder + " integer)");
			
			// Has the same columns as the match list except usertype, which is why
			// insertIcebreakerUser never puts that column.
			db.execSQL("create table " + ICEBREAKER_USERS + " ("
				+ USER_FACEBOOK_ID + " VARCHAR," + SENDER_FACEBOOK_ID
				+ " VARCHAR," + SENDER_PIC_URL + " VARCHAR,"
				+ SENDER_ID_NAME + " VARCHAR," + SENDER_ladt + " VARCHAR,"
				+ LAST_MESSAGE+" VARCHAR,"
			     + UNREAD_COUNT + " VARCHAR," + ISBLOCKED + " integer,"
				+ SENDER_flag + " VARCHAR)");

		}

		/**
		 * @brief Upgrade just runs table creation again.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	
	
	//*****************************************Image Url From Sqllite*****************************************//
	
	
	public long addImagedetal(ArrayList<ImageDetail> imagelist) {
		return 0;
	}
	
	public String[] updateOrInsertImagepath(ImageDetail imageDetail )

	{
		return new String[0];
	}
	
	
	/**
	 * Looks up the url for exactly two image orders, imageOrde[0] and imageOrde[1], so the
	 * argument needs at least two entries. When an order matches several rows, the url of the last
	 * row is kept. Any SQLite error makes the whole result null.
	 */
	public String[] getSelectedImageUrlByImageOrder(int[] imageOrde) {
		String[] imageUrl= new String[2];
		Cursor cursor = null;
		try {
			datumDatabase = mDBHelper.getReadableDatabase();
			String whereClause = imageorder + " =?";
			String[] columns = {Url};
			// The null check in the condition ends the loop once a missing order has set imageUrl
			// to null; for example, orders {3,5} with no row for 3 return null without ever
			// querying 5.
			for(int i=0; imageUrl != null && i<imageUrl.length; i++){
			String[] whereArgs = { "" + imageOrde[i] };
			// Closes the previous order's cursor before a new one replaces it; the last cursor is
			// closed in finally.
			if (cursor != null) {
				cursor.close();
			}
			cursor = datumDatabase.query(Current_User_Image_info_TABLE, columns,
					whereClause, whereArgs, null, null, null);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				do {
					String url = cursor.getString(0);
					
					imageUrl[i] = url;
					
					
				} while (cursor.moveToNext());
			}
			else
				imageUrl= null;
		}

	   }catch (SQLiteException e) {

		 
		imageUrl = null;
	}

	catch (SQLException e) {
		imageUrl = null;

	} finally {

		// Close the database connection.

		if (datumDatabase != null) {
			datumDatabase.close();
		}
		
		// Close the Cursor after use.
		if (cursor != null) {
			cursor.close();
		}
	}
		return imageUrl;

	}
	
	/**
	 * Returns every image row as an ImageDetail. An empty table or an SQLite error gives null
	 * rather than an empty list, so callers must check for null.
	 */
	public ArrayList<ImageDetail> getImageDetail(){
		ArrayList<ImageDetail> infoList= null;
		Cursor cursor = null;
		try {
			datumDatabase = mDBHelper.getReadableDatabase();
			
			String[] columns = {imageorder,sdcardpath,Url,imageImafoTavble_columid};
			cursor = datumDatabase.query(Current_User_Image_info_TABLE, columns,
					null, null, null, null, null);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				infoList= new ArrayList<ImageDetail>();
				do {

					 ImageDetail imageDetail= new ImageDetail();

					// Indexes 0 to 3 follow the order of the columns array above, so reordering
					// that array means changing these reads too.
					int imagerOrder= cursor.getInt(0);
					String sdcardpath= cursor.getString(1);
					String Url=cursor.getString(2);
					int clumeid =cursor.getInt(3);
					
					
                   imageDetail.setImageOrder(imagerOrder);
                   imageDetail.setSdcardpath(sdcardpath);
                   imageDetail.setImageUrl(Url);
                   imageDetail.setCoulumid(clumeid);
                   infoList.add(imageDetail);

		} while (cursor.moveToNext());

	}

	}catch (SQLiteException e) {

		infoList= null;
}

catch (SQLException e) {
	infoList= null;

} finally {

	// Close the database connection.

	if (datumDatabase != null) {
		datumDatabase.close();
	}
	
	// Close the Cursor after use.
	if (cursor != null) {
		cursor.close();
	}
}
	
	return infoList;
	}
	
	
	public ArrayList<String> getSelectedImagesUrl( final String[] imageOrders) {
		ArrayList<String> arrayOfImage = new ArrayList<String>();
		return arrayOfImage;
	}
	
	/***************************************ImageDetail from list of image orders****************************/
	public ArrayList<ImageDetail> getImageDetailByImageOrder(String[] imagrderarray) {

		// Starts with an empty list, so unlike getImageDetail a lookup that matches nothing
		// returns an empty list; only an SQLite error returns null.
		ArrayList<ImageDetail> infoList = new ArrayList<ImageDetail>();
		Cursor cursor = null;
		try {
			datumDatabase = mDBHelper.getReadableDatabase();
		
			
			String[] columns = { imageorder, sdcardpath, Url,
					imageImafoTavble_columid };
			String whereClause = imageorder + " =?";
			// Results follow the order of the input array, and every row matching an order is
			// added; for example, input {"2","1"} with one row each yields the order-2 detail
			// first, then the order-1 detail.
			for (int i = 0; i < imagrderarray.length; i++) {

				String imageOrderFormUser = imagrderarray[i];
				String[] whereArgs = { imageOrderFormUser };
				// Closes the cursor of the previous order before it is replaced; the final cursor
				// is closed in finally.
				if (cursor != null) {
					cursor.close();
				}
				cursor = datumDatabase.query(Current_User_Image_info_TABLE,
						columns, whereClause, whereArgs, null, null, null);

				if ((cursor != null) && (cursor.moveToFirst())
						&& (cursor.getCount() > 0)) {
					do {

						ImageDetail imageDetail = new ImageDetail();

						int imagerOrder = cursor.getInt(0);
						String sdcardpath = cursor.getString(1);
						String Url = cursor.getString(2);
						int clumeid = cursor.getInt(3);

						imageDetail.setImageOrder(imagerOrder);
						imageDetail.setSdcardpath(sdcardpath);
						imageDetail.setImageUrl(Url);
						imageDetail.setCoulumid(clumeid);
						infoList.add(imageDetail);

					} while (cursor.moveToNext());

				}

			}
		} catch (SQLiteException e) {

			infoList = null;
		}

		catch (SQLException e) {
			infoList = null;

		} finally {

			// Close the database connection.

			if (datumDatabase != null) {
				datumDatabase.close();
			}

			// Close the Cursor after use.
			if (cursor != null) {
				cursor.close();
			}
		}


		return infoList;
	}
	
	
	
	/**
	 * Deletes the image rows whose imageorder equals any of the given values, with one delete per
	 * value. The result turns true once a delete returns without an exception, even if that delete
	 * matched no row. An empty array therefore returns false, and an SQLite error returns false
	 * after the earlier deletes have already taken effect.
	 */
	public boolean deleteImagedetail(String[] imageOrderArray) {

		boolean isDeleted = false;
		Cursor cursor = null;
		try {
			datumDatabase = mDBHelper.getReadableDatabase();
			
			String whereClause = imageorder + " =?";
			for(int i=0; i<imageOrderArray.length; i++){
		
		// This local hides the column-name field of the same name, but whereClause was built from
		// the field before the loop, so the column in the where clause stays correct.
		String imageorder = imageOrderArray[i];
		
		
		String[] whereArgs = {imageorder};

			datumDatabase.delete(Current_User_Image_info_TABLE, whereClause,
					whereArgs);
			isDeleted = true;

	   }

	}catch (SQLiteException e) {

		isDeleted = false;
}

catch (SQLException e) {
	isDeleted = false;

} finally {

	// Close the database connection.

	if (datumDatabase != null) {
		datumDatabase.close();
	}
	
	// Close the Cursor after use.
	if (cursor != null) {
		cursor.close();
	}
}
	
	return isDeleted;
	}
	
	

	/**
	 * Removes every image row and returns true unless SQLite throws.
	 */
	public boolean deleteUserData() {

		boolean isDeleted = false;
		Cursor cursor = null;
		try {
			datumDatabase = mDBHelper.getReadableDatabase();
			
			datumDatabase.delete(Current_User_Image_info_TABLE, null, null);

			isDeleted = true;

	  

	}catch (SQLiteException e) {

		isDeleted = false;
}

catch (SQLException e) {
	isDeleted = false;

} finally {

	// Close the database connection.

	if (datumDatabase != null) {
		datumDatabase.close();
	}
	
	// Close the Cursor after use.
	if (cursor != null) {
		cursor.close();
	}
}
	
	return isDeleted;
	}
	//***********************************************************//
	

	/**
	 * @brief Insert Message data to Database.
	 * @return return true on sucess and false on failure
	 */
	public boolean insertMessageData(ChatMessageList objMessageData) {
		// Starts true and drops to false only when the insert throws, because insertOrThrow
		// reports failure as an exception rather than as a -1 return.
		boolean detailsStored = true;

		datumDatabase = mDBHelper.getWritableDatabase();
		try {
			
			ContentValues values = new ContentValues();
			values.put(MESSAGE_NUMBER, objMessageData.getStrMessageNumber());
			values.put(MESSAGE_TYPE, objMessageData.getMessageType());
			values.put(MESSAGE_ID, objMessageData.getStrMessageId());
			values.put(CHAT_MESSAGE, objMessageData.getStrMessage());
			values.put(MESSAGE_DATE, objMessageData.getStrDateTime());
			values.put(SENDER_ID, objMessageData.getStrSenderId());
			values.put(RECEIVER_ID, objMessageData.getStrReceiverId());
			values.put(FLAG_FOR_SUCCESS,
					objMessageData.getStrFlagForMessageSuccess());
			// Every exception is caught here, not only SQLite ones, so a null objMessageData,
			// which fails in the first getter, also yields false.
			datumDatabase.insertOrThrow(CHAT_MESSAGE_TABLE, null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
			detailsStored= false;
		}

		finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
		}
		return detailsStored;
	}

	







	/**
	 * @brief Delete user data from Database.
	 */
	public boolean deleteuserByFaceBookid(ArrayList<String> liArrayList) {
		// Returns true when the delete statement runs without throwing, whether or not any row
		// matched. A null list throws before the try is reached.
		boolean isSuccesss = false;
		String strId = "";
		String[] ids = new String[liArrayList.size()];

		// one bind placeholder per user id, separated by commas
		for (int i = 0; i < liArrayList.size(); i++) {
			strId += "?,";
			ids[i] = liArrayList.get(i);
		}
		// an empty list leaves "in ()", which matches no row
		strId = strId.substring(0, Math.max(0, strId.length() - 1));
		try {

			datumDatabase = mDBHelper.getWritableDatabase();
			// Example: ids a, b and c give strId "?,?,?", so the statement ends "in (?,?,?)" and
			// the three ids are bound in that order from ids.
			String strQuery = "delete from " + MATCH_LIST_TABLE + " where "
					+ SENDER_FACEBOOK_ID + " in (" + strId + ")";
			datumDatabase.execSQL(strQuery, ids);
			isSuccesss = true;

		} catch (Exception e) {
			isSuccesss = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
		}

		return isSuccesss;
	}
	

	
	
	/**
	 * Runs the same placeholder-list delete as deleteuserByFaceBookid, against the icebreaker
	 * table instead of the match list.
	 */
	public boolean deleteuserByFaceBookidICE(ArrayList<String> liArrayList) {
		boolean isSuccesss = false;
		String strId = "";
		String[] ids = new String[liArrayList.size()];

		// one bind placeholder per user id, separated by commas
		for (int i = 0; i < liArrayList.size(); i++) {
			strId += "?,";
			ids[i] = liArrayList.get(i);
		}
		// an empty list leaves "in ()", which matches no row
		strId = strId.substring(0, Math.max(0, strId.length() - 1));
		try {

			datumDatabase = mDBHelper.getWritableDatabase();
			String strQuery = "delete from " + ICEBREAKER_USERS + " where "
					+ SENDER_FACEBOOK_ID + " in (" + strId + ")";
			datumDatabase.execSQL(strQuery, ids);
			isSuccesss = true;

		} catch (Exception e) {
			isSuccesss = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
		}

		return isSuccesss;
	}
	

	/**
	 * @brief Delete chat messages sent to or received from the given users.
	 */
	public boolean deleteMessageByFaceBookid(ArrayList<String> liArrayList,
			String Reciverid) {
		// Removes every message in which a listed user is either the sender or the receiver, with
		// one delete per id. The result is true after the first delete that does not throw, so an
		// empty list returns false.
		boolean isSuccesss = false;

		datumDatabase = mDBHelper.getWritableDatabase();
		try {
			 
			for (int i = 0; i < liArrayList.size(); i++) {
				String strId=liArrayList.get(i);
			
				datumDatabase.delete(CHAT_MESSAGE_TABLE,
				SENDER_ID +" = ? OR " + RECEIVER_ID+" = ?",
				new String[] { strId,strId });
			
			
				isSuccesss = true;
			}
		} catch (Exception e) {
			isSuccesss = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
		}
		return isSuccesss;
	}

	/**
	 * Clears all chat rows and returns true unless SQLite throws.
	 */
	public boolean deleteMessageTable() {
		datumDatabase = mDBHelper.getWritableDatabase();
		boolean isSuccesss = false;
		try {
			datumDatabase.delete(CHAT_MESSAGE_TABLE, null, null);
			isSuccesss = true;

		} catch (Exception e) {
			isSuccesss = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
		}
		return isSuccesss;
	}

	/**
	 * @brief Update the blocked state of the given users in the match list.
	 */
	public boolean updateByFaceBookId(ArrayList<String> liArrayList,
			int userOpration) {
		// Writes userOpration into isBLocked for each listed sender id; readers treat 1 as blocked
		// and anything else as not blocked. A null or empty list returns false without writing.
		// Otherwise the method returns true even when an id matched no row, because the row count
		// each update returns plays no part in the result.
		boolean isSuccesss = false;
		try {
			if (liArrayList != null) {
				if (liArrayList.size() > 0) {
					datumDatabase = mDBHelper.getWritableDatabase();
					for (int i = 0; i < liArrayList.size(); i++) {
						ContentValues values = new ContentValues();

						values.put(ISBLOCKED, userOpration);

						String whereClause = SENDER_FACEBOOK_ID + " =?";
						String[] whereArgs = { liArrayList.get(i) };
						long rowsUpdated = datumDatabase.update(
								MATCH_LIST_TABLE, values, whereClause,
								whereArgs);
					}
					isSuccesss = true;
				}
			}
		} catch (Exception e) {
			isSuccesss = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
		}

		return isSuccesss;
	}

	/**
	 * @brief Insert or update match list users in Database.
	 */
	public boolean insertMatchList(
			ArrayList<LikeMatcheddataForListview> matchlist, String usrFacebookId) {

		// Upserts each user by sender_facebook_id, using a lookup to decide between update and
		// insert, and an empty list returns true. The first update that changes no row, or insert
		// that fails, stops the loop and returns false. No transaction wraps the loop, so users
		// handled before the failure stay written.
		boolean detailsStored = true;
		Cursor mCursor1 = null;
		datumDatabase = mDBHelper.getWritableDatabase();
		try {
			for (int i = 0; i < matchlist.size(); i++) {
				LikeMatcheddataForListview matcheddataForListview = matchlist
						.get(i);
				String fbId = matcheddataForListview.getFacebookid();
				if (mCursor1 != null) {
					mCursor1.close();
				}
				mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
						+ MATCH_LIST_TABLE
						+ " WHERE    sender_facebook_id=? ",
						new String[] { fbId });
				ContentValues values = new ContentValues();
				// The boolean blocked state becomes 1 or 0 to fit the integer column, which the
				// readers turn back into a boolean.
				boolean isBlock = matcheddataForListview.isBlock();
				int intValueforIsBlock;
				if (isBlock) {
					intValueforIsBlock = 1;
				} else {
					intValueforIsBlock = 0;
				}
				values.put(USER_FACEBOOK_ID, usrFacebookId);
				values.put(SENDER_FACEBOOK_ID,
						matcheddataForListview.getFacebookid());
				values.put(SENDER_PIC_URL,
						matcheddataForListview.getImageUrl());
				values.put(SENDER_ID_NAME, matcheddataForListview.getUserName());
				values.put(SENDER_ladt, matcheddataForListview.getladt());
				values.put(SENDER_flag, matcheddataForListview.getFlag());
				values.put(ISBLOCKED, intValueforIsBlock);
				values.put(USERTYPE, matcheddataForListview.getUserType());
			
				// An update leaves the unread count and last message as they are, because values
				// holds neither of them; only the insert branch below sets them.
				if ((mCursor1 != null && mCursor1.getCount() > 0)) {
					// #### update existing row for this facebook id ####
					String whereClause1 = SENDER_FACEBOOK_ID + " =?";
					String[] whereArgs1 = { fbId + "" };
					long rowsUpdated = datumDatabase.update(MATCH_LIST_TABLE,
							values, whereClause1, whereArgs1);
					if (rowsUpdated <= 0) {
						detailsStored = false;
						break;
					}
				} else {
					// #### insert new row for this facebook id ####
					values.put(UNREAD_COUNT, "0");
					values.put(LAST_MESSAGE,"");
					// insertOrThrow throws rather than returning -1, so a failed insert normally
					// reaches the catch; the returncode check still treats a row id of 0 or less
					// as a failure.
					long returncode = datumDatabase.insertOrThrow(
							MATCH_LIST_TABLE, null, values);
					if (returncode <= 0) {
						detailsStored = false;
						break;

					}
				}
			}

		} catch (SQLiteException e) {
			detailsStored = false;
		} catch (Exception e) {
			e.printStackTrace();
			detailsStored = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if (mCursor1 != null) {
				mCursor1.close();
			}
		}
		return detailsStored;

	}
	
	
	
	/**
	 * @brief Insert or update icebreaker users in Database.
	 */
	public boolean insertIcebreakerUser(
			ArrayList<LikeMatcheddataForListview> matchlist, String usrFacebookId) {

		// Performs the same upsert as insertMatchList against the icebreaker table, but without
		// usertype, because that table has no such column.
		boolean detailsStored = true;
		Cursor mCursor1 = null;
		datumDatabase = mDBHelper.getWritableDatabase();
		try {
			for (int i = 0; i < matchlist.size(); i++) {
				LikeMatcheddataForListview matcheddataForListview = matchlist
						.get(i);
				String fbId = matcheddataForListview.getFacebookid();
				if (mCursor1 != null) {
					mCursor1.close();
				}
				mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
						+ ICEBREAKER_USERS
						+ " WHERE    sender_facebook_id=? ",
						new String[] { fbId });
				ContentValues values = new ContentValues();
				boolean isBlock = matcheddataForListview.isBlock();
				int intValueforIsBlock;
				if (isBlock) {
					intValueforIsBlock = 1;
				} else {
					intValueforIsBlock = 0;
				}
				values.put(USER_FACEBOOK_ID, usrFacebookId);
				values.put(SENDER_FACEBOOK_ID,
						matcheddataForListview.getFacebookid());
				values.put(SENDER_PIC_URL,
						matcheddataForListview.getImageUrl());
				values.put(SENDER_ID_NAME, matcheddataForListview.getUserName());
				values.put(SENDER_ladt, matcheddataForListview.getladt());
				values.put(SENDER_flag, matcheddataForListview.getFlag());
				values.put(ISBLOCKED, intValueforIsBlock);
			
				if ((mCursor1 != null && mCursor1.getCount() > 0)) {
					// #### update existing row for this facebook id ####
					String whereClause1 = SENDER_FACEBOOK_ID + " =?";
					String[] whereArgs1 = { fbId + "" };
					long rowsUpdated = datumDatabase.update(ICEBREAKER_USERS,
							values, whereClause1, whereArgs1);
					if (rowsUpdated <= 0) {
						detailsStored = false;
						break;
					}
				} else {
					// #### insert new row for this facebook id ####
					values.put(UNREAD_COUNT, "0");
					values.put(LAST_MESSAGE,"");
					long returncode = datumDatabase.insertOrThrow(
							ICEBREAKER_USERS, null, values);
					if (returncode <= 0) {
						detailsStored = false;
						break;

					}
				}
			}

		} catch (SQLiteException e) {
			detailsStored = false;
		} catch (Exception e) {
			e.printStackTrace();
			detailsStored = false;
		} finally {
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if (mCursor1 != null) {
				mCursor1.close();
			}
		}
		return detailsStored;

	}

	/**
	 * @brief fetch user find match list data from Database.
	 */

	public ArrayList<LikeMatcheddataForListview> getUserFindMatch() {
		// Reads every match list row. It returns null, not an empty list, when the table is empty
		// or SQLite throws, so callers must check for null.
		ArrayList<LikeMatcheddataForListview> infoList = null;

		Cursor cursor = null;
		try {

			datumDatabase = mDBHelper.getReadableDatabase();
			String query = "select "
					+ SENDER_FACEBOOK_ID
					+ ","
					+ SENDER_PIC_URL
					+ ","
					+ SENDER_ID_NAME
					+ ","
					+ ISBLOCKED
					+ ","
					+ LAST_MESSAGE+","+UNREAD_COUNT+","+USERTYPE
					+" from "
					+ MATCH_LIST_TABLE;
			cursor = datumDatabase.rawQuery(query, null);
			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				infoList = new ArrayList<LikeMatcheddataForListview>();
				do {
					LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();
					// Columns are found by name, so the order of the select list above can change
					// freely; only an isBLocked value equal to 1 maps to blocked.
					int isBlock = cursor.getInt(cursor.getColumnIndex(ISBLOCKED));
					if (isBlock == 1) {
						matcheddataForListview.setBlock(true);
					} else {
						matcheddataForListview.setBlock(false);
					}
					matcheddataForListview.setFacebookid(cursor.getString(cursor
							.getColumnIndex(SENDER_FACEBOOK_ID)));
					matcheddataForListview.setImageUrl(cursor.getString(cursor
							.getColumnIndex(SENDER_PIC_URL)));
					matcheddataForListview.setUserName(cursor.getString(cursor
							.getColumnIndex(SENDER_ID_NAME)));
					
					matcheddataForListview.setUnreadCount(cursor.getString(cursor
							.getColumnIndex(UNREAD_COUNT)));
					matcheddataForListview.setLastMessage(cursor.getString(cursor
							.getColumnIndex(LAST_MESSAGE)));
					matcheddataForListview.setUserType(cursor.getString(cursor
							.getColumnIndex(USERTYPE)));
					infoList.add(matcheddataForListview);

				} while (cursor.moveToNext());

			} else {
				if (cursor != null) {
					cursor.getCount();
				}
			}
		} catch (SQLiteException e) {
			infoList = null;
		}

		catch (SQLException e) {
			infoList = null;

		} finally {
			if (datumDatabase != null)
				datumDatabase.close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;	}



	/**
	 * @brief fetch icebreaker user list data from Database.
	 */

	public ArrayList<LikeMatcheddataForListview> getUserFindMatchICE() {
		// Performs the same read as getUserFindMatch on the icebreaker table and leaves usertype
		// unset; the same null-on-empty rule applies.
		ArrayList<LikeMatcheddataForListview> infoList = null;

		Cursor cursor = null;
		try {

			datumDatabase = mDBHelper.getReadableDatabase();
			String query = "select "
					+ SENDER_FACEBOOK_ID
					+ ","
					+ SENDER_PIC_URL
					+ ","
					+ SENDER_ID_NAME
					+ ","
					+ ISBLOCKED
					+ ","
					+ LAST_MESSAGE+","+UNREAD_COUNT
					+" from "
					+ ICEBREAKER_USERS;
			cursor = datumDatabase.rawQuery(query, null);
			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				infoList = new ArrayList<LikeMatcheddataForListview>();
				do {
					LikeMatcheddataForListview matcheddataForListview = new LikeMatcheddataForListview();
					// These locals reuse the names of the static column constants and hide them,
					// so the column lookups must qualify the constants with DatabaseHandler.
					// ISBLOCKED is not hidden and needs no prefix.
					String SENDER_FACEBOOK_ID=cursor.getString(cursor
							.getColumnIndex(DatabaseHandler.SENDER_FACEBOOK_ID));
					String SENDER_PIC_URL=cursor.getString(cursor
							.getColumnIndex(DatabaseHandler.SENDER_PIC_URL));
					String SENDER_ID_NAME=cursor.getString(cursor
							.getColumnIndex(DatabaseHandler.SENDER_ID_NAME));
					String UNREAD_COUNT=cursor.getString(cursor
							.getColumnIndex(DatabaseHandler.UNREAD_COUNT));
					String LAST_MESSAGE=cursor.getString(cursor
							.getColumnIndex(DatabaseHandler.LAST_MESSAGE));
					int isBlock =cursor.getInt(cursor.getColumnIndex(ISBLOCKED));
					if (isBlock== 1) {
						
						matcheddataForListview.setBlock(true);
					} else {
						
						matcheddataForListview.setBlock(false);
					}
					matcheddataForListview.setFacebookid(SENDER_FACEBOOK_ID);
					matcheddataForListview.setImageUrl(SENDER_PIC_URL);
					matcheddataForListview.setUserName(SENDER_ID_NAME);
					
					matcheddataForListview.setUnreadCount(UNREAD_COUNT);
					matcheddataForListview.setLastMessage(LAST_MESSAGE);
					infoList.add(matcheddataForListview);

				} while (cursor.moveToNext());

			} else {
				if (cursor != null) {
					cursor.getCount();
				}
			}
		} catch (SQLiteException e) {
			infoList = null;
		}

		catch (SQLException e) {
			infoList = null;

		} finally {
			if (datumDatabase != null)
				datumDatabase.close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;	}


	
	/**
	 * @brief fetch the picture url of a matched user from Database.
	 */
	
	public LikeMatcheddataForListview getSenderDetail(String sendderFacebookid) {

		// Returns an object with only the picture url set, taken from the last matching row when
		// there are several; it returns null when no row matches or SQLite throws.
		LikeMatcheddataForListview matcheddataForListview = null;
		Cursor cursor = null;
		try {

			datumDatabase = mDBHelper.getReadableDatabase();
			String quary = "SELECT  " + SENDER_PIC_URL + "  FROM "
					+ MATCH_LIST_TABLE + " where " + " " + SENDER_FACEBOOK_ID
					+ "=?";	cursor = datumDatabase.rawQuery(quary, new String[] { String.valueOf(sendderFacebookid) });
			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				do {
					matcheddataForListview = new LikeMatcheddataForListview();
					matcheddataForListview.setImageUrl(cursor.getString(cursor
							.getColumnIndex(SENDER_PIC_URL)));

				} while (cursor.moveToNext());

			}

		} catch (SQLiteException e) {
			matcheddataForListview = null;
		}

		catch (SQLException e) {
			matcheddataForListview = null;

		} finally {
			if (datumDatabase != null)
				datumDatabase.close();
			if (cursor != null) {
				cursor.close();
			}
		}		return matcheddataForListview;	}

	

	
	/**
	 * Get chat message from database and return into listview
	 */

	public ArrayList<ChatMessageList> getChatMessages(String strFriendFBId,
			int start, int limit) {

		// Returns one page of the conversation with strFriendFBId, newest first, matching rows
		// where the friend is either sender or receiver. The list is never null; SQLite errors are
		// printed, and whatever was read before the error is returned.
		ArrayList<ChatMessageList> listChatMessage = new ArrayList<ChatMessageList>();

		Cursor cursor = null;
		try {
			datumDatabase = mDBHelper.getReadableDatabase();

			// Ids are cast to integer for ordering so that "10" sorts above "9". The clause limit
			// ?,? takes the offset first and then the count; for example, start 20 and limit 20
			// return the 21st to 40th newest messages.
			String MY_QUERY = "SELECT * FROM " + " " + CHAT_MESSAGE_TABLE
					+ " cmt " + "where " + "cmt." + SENDER_ID + "=?"
					+ " or " + "cmt." + RECEIVER_ID + "=?"
					+ " " + "order by " + "CAST(" + MESSAGE_ID + " AS INTEGER) "
					+ "desc" + " limit ?,?";
			// The four arguments bind in order: the friend id twice for the two placeholders in
			// the where clause, then start and limit as text.
			String[] whereArgs = { String.valueOf(strFriendFBId), String.valueOf(strFriendFBId),
					String.valueOf(start), String.valueOf(limit) };

			

			cursor = datumDatabase.rawQuery(MY_QUERY, whereArgs);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				do {
					ChatMessageList ObjChatMessage = new ChatMessageList();

					ObjChatMessage.setStrMessage(cursor
							.getString(cursor
									.getColumnIndex(DatabaseHandler.CHAT_MESSAGE)));

					ObjChatMessage.setStrDateTime(cursor
							.getString(cursor
									.getColumnIndex(DatabaseHandler.MESSAGE_DATE)));

					ObjChatMessage.setStrReceiverId(cursor
							.getString(cursor
									.getColumnIndex(DatabaseHandler.RECEIVER_ID)));

					ObjChatMessage.setStrSenderId(cursor
							.getString(cursor
									.getColumnIndex(DatabaseHandler.SENDER_ID)));

					ObjChatMessage.setStrMessageId(cursor
							.getString(cursor.getColumnIndex(MESSAGE_ID)));

					ObjChatMessage
							.setStrFlagForMessageSuccess(cursor.getString(cursor.getColumnIndex(FLAG_FOR_SUCCESS)));
					ObjChatMessage
					.setMessageType(cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
					ObjChatMessage.setStrMessageNumber(cursor
									.getString(cursor
											.getColumnIndex(MESSAGE_NUMBER)));
					listChatMessage.add(ObjChatMessage);
					
					

				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}

			// Close the Cursor after use.
			if (cursor != null) {
				cursor.close();
			}
		}

		return listChatMessage;

	}


	/**
	 * Returns the largest numeric message id in the conversation as text, or "0" when the
	 * conversation has no message with a usable id.
	 */
	public String getChatMessageid(String strFriendFBId) {

		Cursor cursor = null;
		String messageID = "0";

		try {
			datumDatabase = mDBHelper.getReadableDatabase();

			// This query orders ids as text, so "9" comes before "10"; the loop below does not
			// depend on that order and keeps the numeric maximum instead.
			String MY_QUERY = "SELECT * FROM " + " " + CHAT_MESSAGE_TABLE
					+ " cmt " + "where " + "cmt." + SENDER_ID + "=?"
					+ " or " + "cmt." + RECEIVER_ID + "=?"
					+ " " + "order by " + MESSAGE_ID + " "
					+ "desc";
			String[] whereArgs = { String.valueOf(strFriendFBId), String.valueOf(strFriendFBId) };

			cursor = datumDatabase.rawQuery(MY_QUERY, whereArgs);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				do {

					String id = cursor.getString(cursor
							.getColumnIndex(MESSAGE_ID));
					// Skips null ids and the literal text "null". Example: ids "9" then "10" give
					// 0<9 and then 9<10, ending at "10". A non-numeric id throws
					// NumberFormatException, which the SQLite catches here do not stop.
					if (id != null && !"null".equalsIgnoreCase(id)) {
						if (Long.parseLong(messageID) < Long.parseLong(id)) {
							messageID = id;
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}

			// Close the Cursor after use.
			if (cursor != null) {
				cursor.close();
			}
		}

		return messageID;

	}

	
	/**
	 * Fills one ChatMessageList from the row with the highest numeric message id. With no rows, or
	 * after an SQLite error, it returns the object still empty, never null.
	 */
	public ChatMessageList getChatLastMessage(String strFriendFBId) {

		Cursor cursor = null;

		ChatMessageList ObjChatMessage = new ChatMessageList();
			try {
			datumDatabase = mDBHelper.getReadableDatabase();
			String MY_QUERY = "SELECT * FROM " + " " + CHAT_MESSAGE_TABLE
					+ " cmt " + "where " + "cmt." + SENDER_ID + "=?"
					+ " or " + "cmt." + RECEIVER_ID + "=?"
					+ " " + "order by " + MESSAGE_ID + " "
					+ "desc";
			String[] whereArgs = { String.valueOf(strFriendFBId), String.valueOf(strFriendFBId) };

			cursor = datumDatabase.rawQuery(MY_QUERY, whereArgs);

			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				String messageID = "0";

				do {
					String id = cursor.getString(cursor
							.getColumnIndex(MESSAGE_ID));
					if (id != null && !"null".equalsIgnoreCase(id)) {
						// The comparison is strict, so among rows sharing the top id the first one
						// read wins, and later rows never overwrite its fields.
						if (Long.parseLong(messageID) < Long.parseLong(id)) {
							messageID = id;
							ObjChatMessage.setStrMessage(cursor
									.getString(cursor
											.getColumnIndex(DatabaseHandler.CHAT_MESSAGE)));

							ObjChatMessage.setStrDateTime(cursor
									.getString(cursor
											.getColumnIndex(DatabaseHandler.MESSAGE_DATE)));

							ObjChatMessage.setStrReceiverId(cursor
									.getString(cursor
											.getColumnIndex(DatabaseHandler.RECEIVER_ID)));

							ObjChatMessage.setStrSenderId(cursor
									.getString(cursor
											.getColumnIndex(DatabaseHandler.SENDER_ID)));

							ObjChatMessage
									.setStrMessageId(cursor.getString(cursor
											.getColumnIndex(MESSAGE_ID)));

							ObjChatMessage.setMessageType(cursor.getString(cursor
									.getColumnIndex(MESSAGE_TYPE)));
							ObjChatMessage
									.setStrFlagForMessageSuccess(cursor
											.getString(cursor
													.getColumnIndex(FLAG_FOR_SUCCESS)));
							ObjChatMessage.setStrMessageNumber(cursor
									.getString(cursor
											.getColumnIndex(MESSAGE_NUMBER)));
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}

			// Close the Cursor after use.
			if (cursor != null) {
				cursor.close();
			}
		}

		return ObjChatMessage;

	}
	
	
	public String getLastMessageTimeToken(String strFriendFBId) {
		return "";

	}
	/*
	 * get the highest even and the highest odd message number of the chat
	 * with the given user, defaulting to -2 and -1
	 */

	public String[] getLastMessageNumbers(String strFriendFbId) {
		Cursor cursor = null;
		String messageNumbers[] = new String[2];
		// The defaults keep each slot's parity, with -2 even and -1 odd, and they are returned
		// unchanged for a chat with no numbered messages.
		messageNumbers[0] = "-2";
		messageNumbers[1] = "-1";
		try {
			
			datumDatabase = mDBHelper.getReadableDatabase();
			// There is no order by here, because the loop scans every row for both maxima anyway.
			String MY_QUERY = "SELECT * FROM " + " " + CHAT_MESSAGE_TABLE
					+ " cmt " + "where " + "cmt." + SENDER_ID + "=?"
					+ " or " + "cmt." + RECEIVER_ID + "=?";
			String[] whereArgs = { String.valueOf(strFriendFbId), String.valueOf(strFriendFbId) };

			cursor = datumDatabase.rawQuery(MY_QUERY, whereArgs);
			
			if ((cursor != null) && (cursor.moveToFirst())
					&& (cursor.getCount() > 0)) {
				do {
					String id = cursor.getString(cursor
							.getColumnIndex(MESSAGE_NUMBER));
					if (id != null && !"null".equalsIgnoreCase(id)) {
						

						// Example: numbers 3, 4, 7 and 10 leave {"10","7"}. In Java the remainder
						// of an odd negative number is -1, not 0, so negative odd numbers still go
						// to the odd slot.
						if(Long.parseLong(id) % 2 == 0){
							if (Long.parseLong(id) > Long.parseLong(messageNumbers[0])) {
								messageNumbers[0] = id;
							} 
						} else {
							if (Long.parseLong(id) > Long.parseLong(messageNumbers[1])) {
								messageNumbers[1] = id;
							}
						}
					}

				} while (cursor.moveToNext());
			}
			
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}

			// Close the Cursor after use.
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageNumbers;
	}
	
	/**
	 * Sets the last message of one matched user. An id with no row leaves the table untouched
	 * without reporting it, and SQLite errors are swallowed.
	 */
	public void updateLastMsg_SnglUser(String friendFbId,String lastMessage) {

		Cursor mCursor1 = null ;
		try {
			
			datumDatabase = mDBHelper.getWritableDatabase();
		 mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
					+ MATCH_LIST_TABLE
					+ " WHERE    sender_facebook_id=? ",
					new String[] { friendFbId });
			
			ContentValues values = new ContentValues();
			values.put(LAST_MESSAGE, lastMessage);
			

			// getCount does not need moveToFirst, so this existence check works without
			// positioning the cursor.
			if ((mCursor1 != null && mCursor1.getCount() > 0)) {
				// #### update existing row for this facebook id ####
				String whereClause1 = SENDER_FACEBOOK_ID + " =?";
				String[] whereArgs1 = { friendFbId + "" };
				long rowsUpdated = datumDatabase.update(MATCH_LIST_TABLE,
						values, whereClause1, whereArgs1);
			} 
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if(mCursor1!=null){
			mCursor1.close();}
		}

	}
	
	
	/**
	 * Adds one to the stored unread count and stores the new last message in a single update. It
	 * returns the number of rows changed, or 0 when the user has no row or SQLite throws.
	 */
	public long updateMessage_UnreadCount(String friendFbId,String message) {
		long rowsUpdated=0;
		Cursor mCursor1 = null ;
		try {
			datumDatabase = mDBHelper.getWritableDatabase();
		 mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
					+ MATCH_LIST_TABLE
					+ " WHERE    sender_facebook_id=? ",
					new String[] { friendFbId });
			
		
			if ((mCursor1 != null && mCursor1.moveToFirst()&&mCursor1.getCount() > 0)) {
				// Reads the count from the first matching row only; if an id appears more than
				// once, every matching row receives that row's count plus one.
				String unreadCount = mCursor1.getString(mCursor1.getColumnIndex(UNREAD_COUNT));
				// Example: a stored "4" becomes "5". The count is text, so a value that is not a
				// whole number throws NumberFormatException, which the SQLite catches do not stop.
				long unreadCountl=Long.parseLong(unreadCount);
				unreadCountl=unreadCountl+1;
				unreadCount=String.valueOf(unreadCountl);
				ContentValues values = new ContentValues();
				values.put(LAST_MESSAGE, message);
				values.put(UNREAD_COUNT,unreadCount);
				// #### update existing row for this facebook id ####
				String whereClause1 = SENDER_FACEBOOK_ID + " =?";
				String[] whereArgs1 = { friendFbId + "" };
				rowsUpdated = datumDatabase.update(MATCH_LIST_TABLE,
						values, whereClause1, whereArgs1);
			} 
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if(mCursor1!=null){
			mCursor1.close();}
		}
		return rowsUpdated;

	}
	
	
	/**
	 * Resets the unread count of one matched user to "0" and does nothing when no row exists for
	 * that id.
	 */
	public void updateUnredCount_Zero(String friendFbId) {

		
		Cursor mCursor1 = null ;
		try {
			datumDatabase = mDBHelper.getWritableDatabase();
		 mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
					+ MATCH_LIST_TABLE
					+ " WHERE    sender_facebook_id=? ",
					new String[] { friendFbId });
			
			
			if ((mCursor1 != null && mCursor1.moveToFirst()&&mCursor1.getCount() > 0)) {
				
				ContentValues values = new ContentValues();
				
				values.put(UNREAD_COUNT,"0");
				// #### update existing row for this facebook id ####
				String whereClause1 = SENDER_FACEBOOK_ID + " =?";
				String[] whereArgs1 = { friendFbId + "" };
				long rowsUpdated = datumDatabase.update(MATCH_LIST_TABLE,
						values, whereClause1, whereArgs1);
			} 
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if(mCursor1!=null){
			mCursor1.close();}
		}

	}
	
	
	//**********************************************Icebreaker user table
	
	
	public void updateLastMsg_SnglUserICE(String friendFbId,String lastMessage) {

		// Icebreaker counterpart of updateLastMsg_SnglUser, with the same silent no-op when the id
		// has no row.
		Cursor mCursor1 = null ;
		try {
			
			datumDatabase = mDBHelper.getWritableDatabase();
		 mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
					+ ICEBREAKER_USERS
					+ " WHERE    sender_facebook_id=? ",
					new String[] { friendFbId });
			
			ContentValues values = new ContentValues();
			values.put(LAST_MESSAGE, lastMessage);
			if ((mCursor1 != null && mCursor1.getCount() > 0)) {
				// #### update existing row for this facebook id ####
				String whereClause1 = SENDER_FACEBOOK_ID + " =?";
				String[] whereArgs1 = { friendFbId + "" };
				long rowsUpdated = datumDatabase.update(ICEBREAKER_USERS,
						values, whereClause1, whereArgs1);
			} 
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if(mCursor1!=null){
			mCursor1.close();}
		}

	}
	
	
	public void updateMessage_UnreadCountICE(String friendFbId,String message) {
		// Icebreaker counterpart of updateMessage_UnreadCount; it returns nothing, so callers
		// cannot tell whether a row changed.
		Cursor mCursor1 = null ;
		try {
			datumDatabase = mDBHelper.getWritableDatabase();
		 mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
					+ ICEBREAKER_USERS
					+ " WHERE    sender_facebook_id=? ",
					new String[] { friendFbId });
			if ((mCursor1 != null && mCursor1.moveToFirst()&&mCursor1.getCount() > 0)) {
				String unreadCount = mCursor1.getString(mCursor1.getColumnIndex(UNREAD_COUNT));
				long unreadCountl=Long.parseLong(unreadCount);
				unreadCountl=unreadCountl+1;
				unreadCount=String.valueOf(unreadCountl);
				ContentValues values = new ContentValues();
				values.put(LAST_MESSAGE, message);
				values.put(UNREAD_COUNT,unreadCount);
				// #### update existing row for this facebook id ####
				String whereClause1 = SENDER_FACEBOOK_ID + " =?";
				String[] whereArgs1 = { friendFbId + "" };
				long rowsUpdated = datumDatabase.update(ICEBREAKER_USERS,
						values, whereClause1, whereArgs1);
			} 
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if(mCursor1!=null){
			mCursor1.close();}
		}

	}
	
	
	public void updateUnredCount_ZeroICE(String friendFbId) {
        // Icebreaker counterpart of updateUnredCount_Zero, which sets the stored count back to "0"
        // only for an existing row.
        Cursor mCursor1 = null ;
		try {
			datumDatabase = mDBHelper.getWritableDatabase();
		 mCursor1 = datumDatabase.rawQuery("SELECT * FROM "
					+ ICEBREAKER_USERS
					+ " WHERE    sender_facebook_id=? ",
					new String[] { friendFbId });
			
			
			if ((mCursor1 != null && mCursor1.moveToFirst()&&mCursor1.getCount() > 0)) {
				ContentValues values = new ContentValues();
				values.put(UNREAD_COUNT,"0");
				// #### update existing row for this facebook id ####
				String whereClause1 = SENDER_FACEBOOK_ID + " =?";
				String[] whereArgs1 = { friendFbId + "" };
				long rowsUpdated = datumDatabase.update(ICEBREAKER_USERS,
						values, whereClause1, whereArgs1);
			} 
		} catch (SQLiteException e) {

		}

		catch (SQLException e) {

		} finally {
			// Close the database connection.
			if (datumDatabase != null) {
				datumDatabase.close();
			}
			if(mCursor1!=null){
			mCursor1.close();}
		}

	}
}
