/*
 * Checks two ways into a live room: a view intent with a room URI handed to MainTabActivity at
 * launch, and a live-start notification built by NotificationIconService and then tapped through
 * NotificationClickReceiver. Each test pulls the started intent from Robolectric's shadow queue
 * and checks the room id in its "bundle" extra; the link test also checks the room type and hosted
 * fragment, the push test the shown start time and the attached anchor info.
 */
package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.service.NotificationIconService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A room link, or a tapped live-start notification, opens that room. */
public class DeepLinkTest extends AccountTest {

	@Test
	public void roomLinkOpensTheRoom() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sixninexiu://room?rid=300001&roomtype=6"));
		// The link is the launch intent, so the main screen handles it while being created;
		// run(500) gives its posted work time to start the room.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
		run(500);
		// Other activities may be started before the room, so intents are skipped until the
		// MBLiveRoomActivity one.
		Intent next = shadowOf(main).getNextStartedActivity();
		while (next != null && !MBLiveRoomActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(main).getNextStartedActivity();
		Bundle b = next.getBundleExtra("bundle");
		assertEquals("300001", b.getString("roomId"));
		assertEquals(6, b.getInt("roomType"));
		// The extra key is spelled "CLASSFRAMENT" as the app reads it; it names the fragment class
		// the room screen hosts.
		assertEquals("com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment", ((Class<?>) next.getSerializableExtra("CLASSFRAMENT")).getName());
	}

	@Test
	public void tappedPushOpensTheRoom() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		com.ixvavel.sixninexiu.bean.AnchorNotification n = new com.ixvavel.sixninexiu.bean.AnchorNotification();
		n.setRoomid("300001");
		n.setRoom_type(0);
		n.setStatus("1");
		// the live-start notification tells the start time (UTC+8): 17:05 UTC is 1:05
		com.ixvavel.sixninexiu.bean.Anchor a = new com.ixvavel.sixninexiu.bean.Anchor();
		// 17 * 3600 + 5 * 60 = 61500 seconds after midnight UTC; adding 8 hours gives 25:05, shown
		// as 1:05.
		a.setTime(17 * 3600 + 5 * 60);
		// handleIntent runs the service's work right away, with the anchor under "data" and the
		// notification bean under "notification".
		Robolectric.buildIntentService(NotificationIconService.class, new Intent().putExtra("data", a).putExtra("notification", n)).create().handleIntent();
		android.app.Notification shown = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("1:05", ((TextView) shown.bigContentView.apply(app, null).findViewById(R.id.anthor_time)).getText().toString());
		Intent click = new Intent();
		click.putExtra("notification", n);
		click.putExtra("pushAppstatus", "online");
		// The receiver is called directly with the application as context, so its start lands on
		// the application's shadow queue, read next.
		new com.ixvavel.sixninexiu.receiver.NotificationClickReceiver().onReceive(app, click);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MBLiveRoomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("300001", next.getBundleExtra("bundle").getString("roomId"));
		// Besides the room id, the bundle carries an AnchorInfo under "mb_anchor" for the same
		// room.
		assertEquals("300001", ((com.ixvavel.sixninexiu.bean.AnchorInfo) next.getBundleExtra("bundle").getSerializable("mb_anchor")).getRid());
	}
}
