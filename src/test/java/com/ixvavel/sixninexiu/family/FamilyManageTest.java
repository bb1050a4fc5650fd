/*
 * Acts as the family leader carol. openManager goes from the family hall to her family's
 * management page. From there one test opens the member list to change a member's title, and the
 * other opens the notice editor to post a notice. Both tests check the result in the server's
 * family 1 record as well as on screen.
 */
package com.ixvavel.sixninexiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The leader opens her family, then 管理 → 管理成员, and gives a member a higher title (not herself). */
public class FamilyManageTest extends AppTest {

	@Test
	public void leaderGivesMemberATitle() throws Exception {
		login("carol", "carol123");
		SubPageActivity manager = openManager(Robolectric.buildActivity(FamilyActivity.class).setup().get());
		manager.findViewById(R.id.manager).performClick();
		SubPageActivity members = follow(manager, SubPageActivity.class);
		final ListView list = ((StickyListHeadersListView) members.findViewById(R.id.lv_content)).getWrappedList();
		// The member rows load asynchronously. Waiting for 回声 makes sure the rows the loops below
		// scan are laid out.
		runUntil(() -> texts(list).contains("回声"));
		System.out.println("SCREEN FamilyMembers: " + texts(members.getWindow().getDecorView()));
		// titles by the app's mtype: the leader 族长, a plain member 成员
		assertTrue(texts(list).toString(), texts(list).contains("族长"));
		assertTrue(texts(list).toString(), texts(list).contains("成员"));

		// her own row: refused before any request
		int pos = -1;
		// pos ends as the last visible child whose texts include 卡罗. It stays -1 if no row
		// matches.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains("卡罗")) pos = i;
		list.performItemClick(list.getChildAt(pos), pos, pos);
		run(300);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_standard_dialog_confirm).performClick();
		run(300);
		// Choosing her own row and confirming is refused with a toast; no grade is written for
		// her.
		assertEquals("不能设置自己或高于自己的成员", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains("回声")) pos = i;
		list.performItemClick(list.getChildAt(pos), pos, pos);
		run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView grades = (ListView) dialog.findViewById(R.id.family_manager_listView);
		System.out.println("SCREEN grades: " + texts(grades));
		// the list runs 族长 (6) down to 成员 (1): pick 长老 (mtype 4)
		grades.performItemClick(grades.getChildAt(2), 2, 2);
		dialog.findViewById(R.id.txt_standard_dialog_confirm).performClick();
		// The change is sent asynchronously, so the test polls until the key grade_ plus the
		// member's uid appears in the family record.
		runUntil(() -> server.state().families.get(1).has("grade_20000003"));
		// The stored value for this pick is 3.
		assertEquals(3, server.state().families.get(1).get("grade_20000003").getAsInt());
		run(500);
		System.out.println("SCREEN FamilyMembers after: " + texts(list));
		assertTrue(texts(list).toString(), texts(list).contains("长老"));
	}

	/** 管理 → 公告: the leader's notice is saved. */
	@Test
	public void leaderPostsNotice() throws Exception {
		login("carol", "carol123");
		SubPageActivity manager = openManager(Robolectric.buildActivity(FamilyActivity.class).setup().get());
		manager.findViewById(R.id.notice).performClick();
		SubPageActivity edit = follow(manager, SubPageActivity.class);
		System.out.println("SCREEN FamilyNotice: " + texts(edit.getWindow().getDecorView()));
		((android.widget.EditText) edit.findViewById(R.id.family_editor_et)).setText("周六晚八点家族聚会");
		edit.findViewById(R.id.right_tv).performClick();
		// Polls for the success toast, then checks that the notice text reached family 1 on the
		// server.
		runUntil(() -> toastShown("发布成功"));
		assertEquals("周六晚八点家族聚会", server.state().families.get(1).get("notice").getAsString());
	}

	/** From the family hall: my family, then its 管理 (shown to the leader). */
	static SubPageActivity openManager(FamilyActivity hall) {
		// Expects an already set-up hall and waits for it to load before opening my family.
		run(1000);
		hall.findViewById(R.id.family_my_ll).performClick();
		SubPageActivity detail = follow(hall, SubPageActivity.class);
		run(1000);
		// A user who is not shown the manage label on the detail page fails here, before the
		// button is clicked.
		assertEquals(detail.getString(R.string.family_detail_manage), ((android.widget.TextView) detail.findViewById(R.id.right_tv)).getText().toString());
		detail.findViewById(R.id.right_tv).performClick();
		return follow(detail, SubPageActivity.class);
	}
}
