package com.ixvavel.sixninexiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 / J3: the family hall from Discovery, then a family's page: apply, cancel the application. */
public class FamilyTest extends AppTest {

	@Test
	public void hallListsFamiliesAndDetailAppliesAndCancels() throws Exception {
		login("bobby", "bob123");
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		discovery.findViewById(R.id.discovery_family).performClick();
		FamilyActivity hall = follow(discovery, FamilyActivity.class);
		final ListView list = (ListView) hall.findViewById(R.id.listview);
		runUntil(() -> texts(list).contains("月影家族"));
		System.out.println("SCREEN FamilyHall: " + texts(hall.getWindow().getDecorView()));
		assertTrue(texts(list).contains("星光家族"));

		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.item_left) != null) row = list.getChildAt(i);
		row.findViewById(R.id.item_left).performClick();
		SubPageActivity detail = follow(hall, SubPageActivity.class);
		run(1000);
		System.out.println("SCREEN FamilyDetail: " + texts(detail.getWindow().getDecorView()));
		final TextView action = (TextView) detail.findViewById(R.id.right_tv);
		String fidName = ((TextView) detail.findViewById(R.id.family_name_tv)).getText().toString();
		int fid = fidName.contains("星光") ? 1 : 2;

		action.performClick();
		run(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> action.getText().toString().equals(detail.getString(R.string.family_exit_apply)));
		assertTrue(server.state().families.get(fid).getAsJsonArray("applicants").contains(new JsonPrimitive(10000002L)));

		action.performClick();
		run(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> action.getText().toString().equals(detail.getString(R.string.family_apply_join)));
		assertEquals(0, server.state().families.get(fid).getAsJsonArray("applicants").size());
		assertEquals(detail.getString(R.string.family_apply_join), action.getText().toString());
	}

	@Test
	public void hallSearchAndRankings() throws Exception {
		login("carol", "carol123");
		FamilyActivity hall = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		run(1000);
		hall.findViewById(R.id.family_search_fl).performClick();
		SubPageActivity search = follow(hall, SubPageActivity.class);
		((android.widget.EditText) search.findViewById(R.id.family_search_input)).setText("星光");
		search.findViewById(R.id.family_search_btn).performClick();
		final ListView found = (ListView) search.findViewById(R.id.listview);
		runUntil(() -> texts(found).contains("星光家族"));
		System.out.println("SCREEN FamilySearch: " + texts(search.getWindow().getDecorView()));
		assertTrue(texts(found).contains("星光家族"));
		assertTrue(!texts(found).contains("月影家族"));

		hall.findViewById(R.id.family_rank_ll).performClick();
		SubPageActivity rank = follow(hall, SubPageActivity.class);
		run(1500);
		System.out.println("SCREEN FamilyRank: " + texts(rank.getWindow().getDecorView()));
		assertTrue(texts(rank.getWindow().getDecorView()).toString(), texts(rank.getWindow().getDecorView()).contains("月影家族"));
	}

	@Test
	public void createFamilyRefusedBelowWealthLevelThenStepsThrough() throws Exception {
		login("bobby", "bob123");
		FamilyActivity hall = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		run(1000);
		hall.findViewById(R.id.right_tv).performClick();
		SubPageActivity create = follow(hall, SubPageActivity.class);
		System.out.println("SCREEN FamilyCreate: " + texts(create.getWindow().getDecorView()));
		create.findViewById(R.id.family_surebtn).performClick();
		run(1500);
		// bob's wealth level is below 5: no name step
		assertTrue(create.findViewById(R.id.family_createname).getVisibility() != View.VISIBLE);
		assertEquals("财富等级达到5级才能创建家族", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		server.state().userByAccount("bobby").addProperty("wealth", 12000);
		server.state().userByAccount("bobby").addProperty("money", 2000);
		create.findViewById(R.id.family_surebtn).performClick();
		runUntil(() -> create.findViewById(R.id.family_createname).getVisibility() == View.VISIBLE);
		((android.widget.EditText) create.findViewById(R.id.family_username_et)).setText("追风家族");
		((android.widget.EditText) create.findViewById(R.id.family_badgename_et)).setText("追风");
		create.findViewById(R.id.family_surebtn).performClick();
		runUntil(() -> create.findViewById(R.id.family_introduce_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, create.findViewById(R.id.family_introduce_ll).getVisibility());
		System.out.println("SCREEN FamilyCreate notice step: " + texts(create.getWindow().getDecorView()));
	}
}
