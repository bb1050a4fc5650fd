/*
 * Runs the dynamics (posts) features against the backend: praising and commenting from the square,
 * posting a photo dynamic, the notices a user gets about their own posts, replying to a comment,
 * and praising while logged out. Screens are opened through open, which hosts a fragment class in
 * SubPageActivity. Each step waits with run or runUntil before checking both the screen's texts
 * and server.state(), whose praises are keyed by "1:" plus the dynamic id. Several tests rely on
 * the seeded posts and comments, so the reply test removes what it adds.
 */
package com.ixvavel.sixninexiu.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.fragment.DynamicFragment;

import com.ixvavel.sixninexiu.view.photowings.PhotoShareActivity;
import com.ixvavel.sixninexiu.view.photowings.PhtotoWingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The dynamics square, praise and comment, posting a photo dynamic, interaction notices. */
public class DynamicJobsTest extends AppTest {

	/**
	 * Starts SubPageActivity hosting the given fragment class, passed under the extra key
	 * CLASSFRAMENT, and runs it through setup. The 1.5 s wait lets the fragment's first load land
	 * before the caller reads its lists.
	 */
	static SubPageActivity open(Class<?> fragment) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class).putExtra("CLASSFRAMENT", fragment);
		SubPageActivity a = Robolectric.buildActivity(SubPageActivity.class, i).setup().get();
		run(1500);
		return a;
	}

	@Test
	public void squarePraiseAndComment() throws Exception {
		login("alice", "alice123");
		SubPageActivity a = open(DynamicFragment.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The adapter item is the Dynamic bean behind row 0. Its id builds the praise key, and its
		// upnum is compared with the row's count after praising.
		Dynamic first = (Dynamic) list.getAdapter().getItem(0);
		View row = list.getChildAt(0);
		System.out.println("SCREEN square: " + texts(row));
		// praise the first dynamic from its row
		row.findViewById(R.id.ll_freshnews_love).performClick();
		run(1500);
		// Praises are stored under "1:" plus the dynamic id as a collection of user ids, and
		// 10000001 is alice's id in this backend.
		assertTrue(server.state().praises.get("1:" + first.getDynamicid()).contains(10000001L));
		// After the praise, the row's love_num text must match the same bean's upnum, so the count
		// shown and the bean agree.
		assertEquals(String.valueOf(first.getUpnum()), ((TextView) row.findViewById(R.id.love_num)).getText().toString());
		// comment on it from its detail page
		row.findViewById(R.id.ll_freshnews_comment).performClick();
		SubPageActivity detail = follow(a, SubPageActivity.class);
		run(1500);
		System.out.println("SCREEN detail: " + texts(detail.getWindow().getDecorView()));
		detail.findViewById(R.id.bottom_comment_ll).performClick();
		((EditText) detail.findViewById(R.id.live_chat_input)).setText("拍得真好");
		detail.findViewById(R.id.live_chat_send).performClick();
		run(1500);
		System.out.println("SCREEN commented: " + texts(detail.getWindow().getDecorView()));
		assertTrue(server.state().comments.toString(), server.state().comments.toString().contains("拍得真好"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("拍得真好"));
		// The placeholder 暂无人评论 must be gone once the page has a comment.
		assertTrue(!texts(detail.getWindow().getDecorView()).contains("暂无人评论"));
		// 关注动态: luna's first post lists its comment and her reply (seed)
		a.findViewById(R.id.dynamic_button).performClick();
		run(1500);
		ListView followed = (ListView) a.findViewById(R.id.subscribe_list);
		// Adapter positions count header views first, so the search for dynamic 1 starts just
		// after them.
		int at = followed.getHeaderViewsCount();
		while (((Dynamic) followed.getItemAtPosition(at)).getDynamicid() != 1) at++;
		followed.setSelection(at);
		run(500);
		// setSelection scrolls the post into view. The row's child index is its adapter position
		// minus the first visible position; for example, position 5 with position 3 at the top is
		// child 2.
		View post = followed.getChildAt(at - followed.getFirstVisiblePosition());
		System.out.println("SCREEN followed: " + texts(post));
		assertEquals("月光主播 回复了 爱丽丝 : 等你哦", ((TextView) post.findViewById(R.id.dynamic_comment_01)).getText().toString());
		assertEquals("爱丽丝 : 一定到", ((TextView) post.findViewById(R.id.dynamic_comment_02)).getText().toString());
		// its two photos sit in a grid as wide as the screen, less its margin
		assertEquals(a.getResources().getDisplayMetrics().widthPixels - CommonUtils.dip2px(a, 20), post.findViewById(R.id.fl_textAndImage_image).getLayoutParams().width);
		// and its detail page lists the reply
		post.findViewById(R.id.ll_freshnews_comment).performClick();
		java.util.List<String> shown = texts(follow(a, SubPageActivity.class).getWindow().getDecorView());
		System.out.println("SCREEN followed detail: " + shown);
		assertTrue(shown.toString(), shown.contains("回复爱丽丝 : 等你哦") && shown.contains("一定到"));
	}

	@Test
	public void postPhotoDynamic() throws Exception {
		// only anchors post dynamics
		login("luna", "luna123");
		// Writes a 40×30 blue PNG into DCIM/Camera on external storage, so the photo picker has an
		// image to show at grid position 0.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "beach.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SubPageActivity a = open(DynamicFragment.class);
		a.findViewById(R.id.add_dynamic_icon).performClick();
		// The add icon shows a popup menu, and its picture entry opens the picker.
		PopupWindow pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_report_picture).performClick();
		PhtotoWingsActivity picker = follow(a, PhtotoWingsActivity.class);
		run(1000);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		System.out.println("SCREEN picker: " + texts(picker.getWindow().getDecorView()) + " grid " + grid.getChildCount());
		grid.getChildAt(0).findViewById(R.id.id_item_select).performClick();
		picker.findViewById(R.id.photo_select_ok).performClick();
		PhotoShareActivity share = follow(picker, PhotoShareActivity.class);
		// a post needs a line of text
		share.findViewById(R.id.right_btn).performClick();
		assertEquals("发送动态时，请捎上一句话吧！", ShadowToast.getTextOfLatestToast());
		// The count is taken before the valid send, so the wait can detect the new dynamic by the
		// map growing instead of by a fixed delay.
		int before = server.state().dynamics.size();
		((EditText) share.findViewById(R.id.et_photo_dynamic)).setText("海边的下午");
		share.findViewById(R.id.right_btn).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.state().dynamics.size() > before;
			}
		});
		run(1000);
		String posted = server.state().dynamics.values().toString();
		assertTrue(posted, posted.contains("海边的下午"));
		System.out.println("POSTED: " + posted);
		// A successful post closes the share screen.
		assertTrue(share.isFinishing());
		// the square reloads and shows the new post
		run(1500);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The new post comes first in the reloaded square.
		assertEquals("海边的下午", ((Dynamic) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void commentsOnMyDynamics() throws Exception {
		// alice commented on luna's first dynamic (seed), bob praises it; luna sees both from the followed tab's tip
		String bobToken = login("bobby", "bob123").getToken();
		// Praises dynamic 1 as bob directly through the backend's HTTP endpoint with his token.
		// Calling getResponseCode sends the request, and it must answer 200 before luna logs in.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/dynamic/praise/addPraise?subid=1&token=" + bobToken).openConnection();
		assertEquals(200, c.getResponseCode());
		login("luna", "luna123");
		SubPageActivity a = open(DynamicFragment.class);
		a.findViewById(R.id.dynamic_button).performClick();
		run(1500);
		TextView tip = (TextView) a.findViewById(R.id.tv_new_dynamic);
		System.out.println("SCREEN follow tab: " + texts(a.getWindow().getDecorView()));
		// The followed tab's tip must carry a count that contains 1, for the new activity on
		// luna's posts.
		assertTrue(tip.getText().toString(), tip.getText().toString().contains("1"));
		tip.performClick();
		SubPageActivity aboutMe = follow(a, SubPageActivity.class);
		run(1500);
		java.util.List<String> shown = texts(aboutMe.getWindow().getDecorView());
		System.out.println("SCREEN about me: " + shown);
		assertTrue(shown.toString(), shown.contains("一定到"));
		// The request log proves that the about-me screen fetched getWarnCommentList.
		assertTrue(server.state().requests.toString().contains("getWarnCommentList"));
		// the comments on me, then the praises on me
		aboutMe.findViewById(R.id.tv_comment_me).performClick();
		shown = texts(follow(aboutMe, SubPageActivity.class).getWindow().getDecorView());
		System.out.println("SCREEN comments on me: " + shown);
		assertTrue(shown.toString(), shown.contains("一定到") && shown.contains("评论了您"));
		aboutMe.findViewById(R.id.tv_praise_me).performClick();
		run(600);
		SubPageActivity praises = follow(aboutMe, SubPageActivity.class);
		shown = texts(praises.getWindow().getDecorView());
		System.out.println("SCREEN praises on me: " + shown);
		assertTrue(shown.toString(), shown.contains("小波") && shown.contains("今晚八点不见不散"));
		assertTrue(server.state().requests.toString().contains("ucenter/my/praiseMe"));
		// the list's end asks for the next page: it is empty, so paging stops there
		final com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout ptr = praises.findViewById(R.id.ptrpFrameLayout);
		// The first loadMore starts the next page request and returns true. Once that page comes
		// back empty, the footer reads 没有更多了 and a further loadMore returns false.
		assertTrue(ptr.loadMore());
		runUntil(() -> !ptr.isLoadingMore());
		run(300);
		System.out.println("SCREEN praises, next page: " + texts(ptr));
		assertTrue(texts(ptr).contains("没有更多了"));
		assertFalse(ptr.loadMore());
	}

	/** A comment sent from a dynamic's detail page reaches its owner: the tip counts it, 评论我 lists it. */
	@Test
	public void commentFromDetailReachesOwner() throws Exception {
		login("carol", "carol123");
		SubPageActivity a = open(DynamicFragment.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		int pos = 0;
		while (!"新舞蹈排练中".equals(((Dynamic) list.getAdapter().getItem(pos)).getContent())) pos++;
		// getView builds a fresh row for the found position, which may lie outside the visible
		// children, and that row's comment button opens the detail page.
		list.getAdapter().getView(pos, null, list).findViewById(R.id.ll_freshnews_comment).performClick();
		SubPageActivity detail = follow(a, SubPageActivity.class);
		run(1500);
		detail.findViewById(R.id.bottom_comment_ll).performClick();
		((EditText) detail.findViewById(R.id.live_chat_input)).setText("跳得真棒");
		detail.findViewById(R.id.live_chat_send).performClick();
		run(1500);

		// Switching to sunny, the account whose followed-tab tip and 评论我 list must show the
		// comment just sent.
		login("sunny", "sunny123");
		SubPageActivity mine = open(DynamicFragment.class);
		mine.findViewById(R.id.dynamic_button).performClick();
		run(1500);
		TextView tip = (TextView) mine.findViewById(R.id.tv_new_dynamic);
		assertTrue(tip.getText().toString(), tip.getText().toString().contains("1"));
		tip.performClick();
		SubPageActivity aboutMe = follow(mine, SubPageActivity.class);
		aboutMe.findViewById(R.id.tv_comment_me).performClick();
		java.util.List<String> shown = texts(follow(aboutMe, SubPageActivity.class).getWindow().getDecorView());
		System.out.println("SCREEN sunny's comments on me: " + shown);
		assertTrue(shown.toString(), shown.contains("跳得真棒") && shown.contains("评论了您"));
	}

	/** A reply to a dynamic's comment, sent from the dynamics page's input, joins the dynamic's comments. */
	@Test
	public void replyJoinsTheDynamicsComments() throws Exception {
		login("alice", "alice123");
		SubPageActivity a = open(DynamicFragment.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		int pos = 0;
		while (((Dynamic) list.getAdapter().getItem(pos)).getDynamicid() != 1) pos++;
		Dynamic post = (Dynamic) list.getAdapter().getItem(pos);
		// luna's reply "等你哦" is the post's newest comment; alice answers it
		((DynamicFragment) a.getSupportFragmentManager().findFragmentById(R.id.main)).onCommentClick(post, post.getComment().get(0));
		((EditText) a.findViewById(R.id.live_chat_input)).setText("好的呀");
		// The send goes through the dynamics page's own input bar, which the onCommentClick call
		// above set up as a reply to the post's newest comment.
		a.findViewById(R.id.live_chat_send).performClick();
		try {
			run(1500);
			assertTrue(server.state().comments.toString(), server.state().comments.toString().contains("好的呀"));
			// The reply joins the bean's comment list at index 0, ahead of luna's reply.
			assertEquals("好的呀", post.getComment().get(0).getContent());
		} finally {
			// the other jobs read this post's seed comments
			synchronized (server.state()) {
				// The removal runs while holding the server state's monitor, so it cannot
				// interleave with other code locking the same object. It drops every comment with
				// the text 好的呀, leaving the seed's comments as the other tests expect.
				server.state().comments.removeIf(c -> "好的呀".equals(c.get("content").getAsString()));
			}
		}
	}

	@Test
	public void praiseNeedsLogin() throws Exception {
		// Logging out through the account manager means the praise click has no session behind it.
		ZalvoTiaApplication.mAccountManager.logout();
		SubPageActivity a = open(DynamicFragment.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		Dynamic first = (Dynamic) list.getAdapter().getItem(0);
		// Counts the existing praises for the first dynamic, taking a missing key as zero, so the
		// later check can show that the click added none.
		int praises = server.state().praises.containsKey("1:" + first.getDynamicid()) ? server.state().praises.get("1:" + first.getDynamicid()).size() : 0;
		list.getChildAt(0).findViewById(R.id.ll_freshnews_love).performClick();
		run(1000);
		// Without a session, the praise click starts LoginDialogActivity instead of reaching the
		// backend.
		assertEquals(com.ixvavel.sixninexiu.login.LoginDialogActivity.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(praises, server.state().praises.containsKey("1:" + first.getDynamicid()) ? server.state().praises.get("1:" + first.getDynamicid()).size() : 0);
	}
}
