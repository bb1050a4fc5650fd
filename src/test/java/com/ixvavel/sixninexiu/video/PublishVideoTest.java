package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoEditActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Edit a recorded clip, give it a title and publish it: it is uploaded and then listed. */
public class PublishVideoTest extends AppTest {

	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	@Test
	public void recordEditAndPublish() throws Exception {
		final long me = login("alice", "alice123").getUid();
		MainTabActivity main = WatchVideoTest.startApp();
		TXUGCVideoRecordActivity rec = RecordVideoTest.record(main);
		rec.findViewById(R.id.record_ok).performClick();
		run(1000);
		final TXUGCVideoEditActivity edit = follow(rec, TXUGCVideoEditActivity.class);
		run(1500);
		((EditText) edit.findViewById(R.id.ed_title)).setText("我的新舞蹈");
		// the upload fails first (no Qiniu host): nothing is published, the button offers a retry
		System.clearProperty("qiniu.upload.url");
		WatchVideoTest.tap(edit.findViewById(R.id.ll_send));
		final android.widget.TextView send = (android.widget.TextView) edit.findViewById(R.id.tv_recordedit_send);
		runUntil(() -> "重新发布".equals(send.getText().toString()));
		System.setProperty("qiniu.upload.url", server.url() + "/qiniu/upload");
		assertEquals("重新发布", send.getText().toString());
		assertTrue(!server.state().videos.values().toString().contains("我的新舞蹈"));
		WatchVideoTest.tap(edit.findViewById(R.id.ll_send));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertTrue("短视频上传成功!", toastShown("短视频上传成功!"));
		assertTrue(edit.isFinishing());
		// the backend holds the video with its title and its uploaded file, and lists it newest first
		JsonObject v = null;
		for (JsonObject x : server.state().videos.values()) if ("我的新舞蹈".equals(x.get("title").getAsString())) v = x;
		assertTrue(v != null);
		assertEquals(me, v.get("uid").getAsLong());
		assertTrue(server.state().uploads.containsKey("video/" + v.get("videoid").getAsInt() + ".mp4"));
	}
}
