package com.ixvavel.sixninexiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;

import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import server.ClawMachine;

/**
 * The app's start, as the host does it: launches SplashActivity through the manifest's Application
 * against the backend stand-in, follows the splash to MainTabActivity, prints the texts on screen
 * and writes target/screenshots/start.png. The README's start command runs this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	public static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void splashHandsOnToMainTabs() throws Exception {
		// the host's devices: the claw machines (stand-ins) join their rooms
		for (int rid : server.state().rooms.keySet()) ClawMachine.start(rid);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		run(3000);
		MainTabActivity main = follow(splash, MainTabActivity.class);
		run(2000);
		TabHost tabs = (TabHost) main.findViewById(R.id.tb_main);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());

		List<String> shown = texts(main.getWindow().getDecorView());
		System.out.println("SCREEN MainTabActivity: " + shown);
		screenshot(main, "start.png");
		assertTrue(shown.toString(), shown.contains("首页"));
		ClawMachine.stopAll();
	}
}
