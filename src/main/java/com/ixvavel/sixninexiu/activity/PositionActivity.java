/*
 * A two-step place picker that shows provinces from CityCache in one ListView. Tapping a province
 * swaps the same list to its cities, or to its districts for the four municipalities. Tapping an
 * entry in that second list returns "provice" and "city" extras with RESULT_OK and finishes.
 * mSelectProvice is non-null only while the second level is showing, and the back key uses it to
 * step back to the province list.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.PositionAdapter;
import com.ixvavel.sixninexiu.db.CityCache;

import java.util.ArrayList;

public class PositionActivity extends BaseActivity{

	private ArrayList<String> mProvices;
	private ArrayList<String> mCitys;
	private String mSelectProvice;
	private String mSelectCity;
	private ListView listView;
	private PositionAdapter provinceAdapter;
	private PositionAdapter cityAdapter;
	/**
	 * Opened in onCreate and kept open for the activity's lifetime, because the province tap
	 * queries it again; it is closed in onDestroy.
	 */
	private CityCache sqliteHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("选择所在地");
		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.list);
		sqliteHandler = new CityCache(this);
		mProvices = sqliteHandler.getProvinces();
		provinceAdapter = new PositionAdapter(PositionActivity.this, mProvices);
		initList();
	}
	@Override
	public void onBackPressed() {
		// A province has been chosen, so back returns to the province list instead of leaving the
		// screen.
		if(mSelectProvice !=null){
			mSelectProvice = null;
			initList();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sqliteHandler.close();
	}

	@Override
	protected String getActStatisticsTag() {
		return getClass().getSimpleName();
	};
	@Override
	protected void setContentView() {
		setContentView(R.layout.ns_position);
	}
	
	/**
	 * Rebinds the province adapter and its click listener. The city level replaces both, so this
	 * is called from onCreate and again whenever back leaves the city level.
	 */
	private void initList(){
		listView.setAdapter(provinceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//直辖市特殊处理
				mSelectProvice = mProvices.get(position);
				// The four municipalities are matched by name and load districts instead of
				// cities, so the second list holds districts for them.
				if(mSelectProvice.equals("北京") || mSelectProvice.equals("上海") 
						|| mSelectProvice.equals("天津")|| mSelectProvice.equals("重庆")){
					mCitys = sqliteHandler.getMunicipalityDistricts(mProvices.get(position));
				}else{
					mCitys = sqliteHandler.getCities(mProvices.get(position));
				}
				cityAdapter = new PositionAdapter(PositionActivity.this, mCitys);
				listView.setAdapter(cityAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mSelectCity = mCitys.get(position);
						Intent data = new Intent();
						// The caller reads the extras under the keys "provice" and "city", so
						// these strings must match on both sides.
						data.putExtra("provice", mSelectProvice);
						data.putExtra("city", mSelectCity);
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		});

	}
}
