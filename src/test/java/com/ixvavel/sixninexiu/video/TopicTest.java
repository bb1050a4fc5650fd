package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;

import java.util.List;

import org.junit.Test;

/** From a video's topic tag open the topic page, see its videos and join it (the recorder gets the topic). */
public class TopicTest extends AppTest {

	/** frames only as the clock moves (run()): the feed animates for ever, so a frame-driven idle would never end */
	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	@Test
	public void openTopicSeeVideosAndJoin() throws Exception {
		login("alice", "alice123");
		MainTabActivity main = WatchVideoTest.startApp();
		View page = WatchVideoTest.page(main.getWindow().getDecorView(), 2);
		assertEquals("#舞蹈挑战", ((TextView) page.findViewById(R.id.tv_topic)).getText().toString());
		WatchVideoTest.tap(page.findViewById(R.id.ll_topic));
		RecordVideoTest.cover(main);
		SubPageActivity topic = follow(main, SubPageActivity.class);
		run(2000);
		List<String> shown = texts(topic.getWindow().getDecorView());
		System.out.println("SCREEN topic: " + shown);
		assertEquals("#舞蹈挑战", ((TextView) topic.findViewById(R.id.toolbar_title)).getText().toString());
		assertTrue(shown.toString(), shown.contains("跳出你的节奏"));
		// the topic's videos (2 and 7) are listed, the others not
		assertTrue(shown.toString(), shown.contains("已有900人围观") && shown.contains("已有700人围观"));
		assertTrue(shown.toString(), !shown.contains("已有410人围观"));
		assertTrue(server.state().requests.toString().contains("getTopicList"));

		// join: the recorder opens for this topic
		topic.findViewById(R.id.tv_start_live).performClick();
		Intent next = shadowOf(topic).getNextStartedActivity();
		assertEquals(TXUGCVideoRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("actid", -1));
	}
}
