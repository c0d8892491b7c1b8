/*
 * Exercises DatabaseHandler on its own under Robolectric, with no backend involved. It covers
 * storing match rows with their blocked flag and deleting one by id, reading stored chat messages
 * page by page, and deleting an empty id list from both user tables.
 */
package com.dalvetra.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvetra.pojos.ChatMessageList;
import com.dalvetra.pojos.LikeMatcheddataForListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	/**
	 * A match row with every field the list stores; the image url is only stored, never loaded.
	 */
	private static LikeMatcheddataForListview match(String fbId, String name, boolean blocked) {
		LikeMatcheddataForListview m = new LikeMatcheddataForListview();
		m.setFacebookid(fbId);
		m.setUserName(name);
		m.setImageUrl("http://127.0.0.1/" + fbId + ".png");
		m.setBlock(blocked);
		m.setUserType("1");
		return m;
	}

	@Test
	public void matchListIsStoredWithBlockedUserAndLosesDeletedOne() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		ArrayList<LikeMatcheddataForListview> list = new ArrayList<LikeMatcheddataForListview>(Arrays.asList(
				match("1", "Ann", false), match("2", "Bob", true), match("3", "Cid", false)));
		assertTrue(db.insertMatchList(list, "100"));
		// Deleting by id removes only that row, and the other two keep their insert order.
		assertTrue(db.deleteuserByFaceBookid(new ArrayList<String>(Arrays.asList("3"))));

		ArrayList<LikeMatcheddataForListview> stored = db.getUserFindMatch();
		assertEquals(2, stored.size());
		assertEquals("Ann", stored.get(0).getUserName());
		assertFalse(stored.get(0).isBlock());
		assertEquals("2", stored.get(1).getFacebookid());
		assertTrue(stored.get(1).isBlock());
	}

	@Test
	public void chatPagesRunNewestFirstByNumber() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// Ids 9, 10 and 11 sort as "10", "11", "9" as text but as 9, 10, 11 as numbers, so the
		// page order shows which comparison is used.
		for (String id : new String[] { "9", "10", "11" }) {
			ChatMessageList m = new ChatMessageList();
			m.setStrMessageId(id);
			m.setStrMessage("m" + id);
			m.setStrSenderId("7");
			m.setStrReceiverId("100");
			assertTrue(db.insertMessageData(m));
		}
		// Offset 0 with size 2 gives the two newest, 11 then 10; offset 2 gives the one row left,
		// 9.
		ArrayList<ChatMessageList> page = db.getChatMessages("7", 0, 2);
		assertEquals(2, page.size());
		assertEquals("11", page.get(0).getStrMessageId());
		assertEquals("10", page.get(1).getStrMessageId());
		page = db.getChatMessages("7", 2, 2);
		assertEquals(1, page.size());
		assertEquals("9", page.get(0).getStrMessageId());
	}

	@Test
	public void deletingNoUsersSucceeds() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// An empty id list counts as success for both the match and the ice-breaker tables.
		assertTrue(db.deleteuserByFaceBookid(new ArrayList<String>()));
		assertTrue(db.deleteuserByFaceBookidICE(new ArrayList<String>()));
	}
}
