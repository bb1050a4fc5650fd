/*
 * Runs a screen where the user types or picks a phone number, loads the data packs offered for it,
 * and buys one with the account balance. An 11-character number typed into the field calls
 * getFlowList4PhoneNumber, whose success handler fills flowBeanList and draws the size tiles
 * through fillViewData and fillBuyView. A tile click sets selectFlow; a local or national buy
 * click sets selectFloeBean and opens the confirm popup through showBuyAffirm. The popup's buy
 * button calls buyFlow, and on success getUserInfo copies fresh account fields into the shared
 * ZalvoTiaApplication.mUserBase and the balance label. Every edit of the number field resets the
 * tiles, the list and selectFlow.
 */
package com.ixvavel.sixninexiu.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.FlowBean;
import com.ixvavel.sixninexiu.bean.FlowListResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
* <p>标题: 充流量</p>
*/
public class PayFlowActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "PayFlowActivity";
	/**
	 * Supplies the layout; initView looks its views up by id, so the layout must be in place
	 * before initView runs.
	 */
	protected void setContentView() {
		setContentView(R.layout.payflow_layout);
	}
	private EditText ed_phoneNum;
	private ImageView about_phone;
	private TextView tv_money;
	private TextView tv_national_value;
	private TextView tv_national_flowbuy;
	private TextView tv_location_value;
	private TextView tv_location_flowbuy;
	private TextView qq_textview;
	private View flowtype_01;
	private View flowtype_02;
	private View flowtype_03;
	private View flowtype_04;
	private View flowtype_05;
	private View flowtype_06;
	private View rl_loaction;
	private View rl_national;
	private View ll_buy;
	/**
	 * Loading dialog built on the first purchase and reused; both buy callbacks dismiss it when
	 * the activity is not finishing.
	 */
	private Dialog mDilaog; 
	//确认购买界面
	private PopupWindow popbuy;
	/**
	 * popbuyView, popbuy and the popup's child views below are created together on the first
	 * affordable buy click and reused after that, so they stay null until then.
	 */
	private View popbuyView;
	private RelativeLayout rl_pop_parent;
	private LinearLayout ll_pop;
	private ImageView iv_colse;
	private TextView buyflow_phoneNum;
	private TextView buyflow_title;
	private TextView buyflow_value;
	private TextView consume_money;
	private TextView tv_gotobuy;
	/**
	 * One inner list per size tile, in server order; each inner list holds that size's variants,
	 * told apart by getGeograp (1 local, 0 national). Empty means no product list is loaded for
	 * the current number, and the tile clicks check that before selecting.
	 */
	private List<List<FlowBean>> flowBeanList = new ArrayList<List<FlowBean>>();
	/**
	 * Inner list of the tile last selected; fillBuyView shows its prices and the buy buttons
	 * search it for the local or national variant.
	 */
	private List<FlowBean> selectFlow;
	/**
	 * Set by a buy button just before the popup opens; the popup's buy button reads its product
	 * id.
	 */
	private FlowBean selectFloeBean;//当前选中的定制的产品
	protected void onCreate(Bundle savedInstanceState) {
		StatsTracker.recordEventAndSend("96001");
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * Binds the views, shows the balance from the shared user, wires every click to onClick, and
	 * installs the watcher that drives lookups; it ends with noDataInitView so the tiles show
	 * placeholder sizes before any number is entered.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("充流量");
		ed_phoneNum = (EditText) findViewById(R.id.ed_phoneNum);
		about_phone = (ImageView) findViewById(R.id.about_phone);
		tv_money= (TextView) findViewById(R.id.tv_money);
		tv_national_value = (TextView) findViewById(R.id.tv_national_value);
		tv_national_flowbuy = (TextView) findViewById(R.id.tv_national_flowbuy);
		tv_location_value = (TextView) findViewById(R.id.tv_location_value);
		tv_location_flowbuy = (TextView) findViewById(R.id.tv_location_flowbuy);
		qq_textview = (TextView) findViewById(R.id.qq_textview);
		// When the shared user is null the label asks the user to log in again; showBuyAffirm
		// refuses purchases in the same case.
		if (ZalvoTiaApplication.mUserBase!=null) {
			tv_money.setText("九币余额 ："+ZalvoTiaApplication.mUserBase.getMoney());
		}else {
			tv_money.setText("九币余额 ："+"加载失败，请重新登录");
		}
		flowtype_01 = findViewById(R.id.flowtype_01);
		flowtype_02 = findViewById(R.id.flowtype_02);
		flowtype_03 = findViewById(R.id.flowtype_03);
		flowtype_04 = findViewById(R.id.flowtype_04);
		flowtype_05 = findViewById(R.id.flowtype_05);
		flowtype_06 = findViewById(R.id.flowtype_06);
		ll_buy = findViewById(R.id.ll_buy);
		rl_loaction = findViewById(R.id.rl_loaction);
		rl_national = findViewById(R.id.rl_national);
		flowtype_01.setOnClickListener(this);
		flowtype_02.setOnClickListener(this);
		flowtype_03.setOnClickListener(this);
		flowtype_04.setOnClickListener(this);
		flowtype_05.setOnClickListener(this);
		flowtype_06.setOnClickListener(this);
		about_phone.setOnClickListener(this);
		qq_textview.setOnClickListener(this);
		tv_national_flowbuy.setOnClickListener(this);
		tv_location_flowbuy.setOnClickListener(this);
		ed_phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit resets the tiles and drops the product list and the selection. Only
				// exactly 11 characters, once spaces are removed, then trigger a new lookup.
				if (s.toString().replace(" ", "").length()==11) {
					noDataInitView();
					LogUtil2.d("PayFlow", "手机号码 = " + s.toString().replace(" ", ""));
					// Spaces are stripped before the length check, so a 13-character entry with
					// two spaces becomes 11 characters and is sent as the lookup number.
					getFlowList4PhoneNumber(s.toString().replace(" ", ""));
					// Hides the keyboard once a full number has been entered.
					CommonUtils.hideSoftInput(ZalvoTiaApplication.applicationContext);
				}else {
					noDataInitView();
				}
			}
		});
		noDataInitView();
	}

	/**
	 * Resets the six tiles to fixed size labels with no price, hides the buy area, and drops
	 * selectFlow and the list, so tile clicks take the empty-list branch until a lookup succeeds.
	 */
	private void noDataInitView() {
		setInitData(flowtype_01,"300M");
		setInitData(flowtype_02,"500M");
		setInitData(flowtype_03,"1G");
		setInitData(flowtype_04,"2G");
		setInitData(flowtype_05,"4G");
		setInitData(flowtype_06,"8G");
		ll_buy.setVisibility(View.INVISIBLE);
		//清空数据
		selectFlow = null;
		flowBeanList.clear();
	}
	
	/**填充数据*/
	private void setDataItem(View convertView,boolean isSelect,FlowBean bean){
		// Draws one tile for a size tier: name and price from the bean, the recommended badge only
		// when getRecommond is 1, then the selected or normal background and colors. A null bean
		// leaves the tile's previous texts but still restyles it.
		convertView.setVisibility(View.VISIBLE);
		LinearLayout ll_type  = (LinearLayout) convertView.findViewById(R.id.ll_type);
		TextView tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
		TextView tv_type_value= (TextView) convertView.findViewById(R.id.tv_type_value);
		ImageView iv_recommend= (ImageView) convertView.findViewById(R.id.iv_recommend);
		if (bean!=null) {
			tv_type_name.setText(bean.getPackType());
			tv_type_value.setText(bean.getProductPrice());
			iv_recommend.setVisibility(bean.getRecommond()==1?View.VISIBLE:View.GONE);
		}
		tv_type_value.setVisibility(View.VISIBLE);
		ll_type.setBackgroundResource(isSelect?R.drawable.flow_select_shape:R.drawable.flow_normal_shape);
		tv_type_name.setTextColor(isSelect?getResources().getColor(R.color.flow_text_color):getResources().getColor(R.color.black));
		tv_type_value.setTextColor(isSelect?getResources().getColor(R.color.flow_text_color):getResources().getColor(R.color.flow_text_norcolor));
	}
	
	/**填充数据*/
	private void setInitData(View convertView,String pName){
		// Placeholder tile: price hidden with GONE, badge INVISIBLE so it keeps its space, and
		// normal background and text color.
		convertView.setVisibility(View.VISIBLE);
		LinearLayout ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
		TextView tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
		TextView tv_type_value= (TextView) convertView.findViewById(R.id.tv_type_value);
		ImageView iv_recommend=(ImageView) convertView.findViewById(R.id.iv_recommend);
		tv_type_name.setText(pName);
		tv_type_value.setVisibility(View.GONE);
		iv_recommend.setVisibility(View.INVISIBLE);
		ll_type.setBackgroundResource(R.drawable.flow_normal_shape);
		tv_type_name.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**填充数据*/
	private void fillViewData(List<List<FlowBean>> flowBeanList2,int position){
		FlowBean bean;
		// Tile i shows entry i of the list and the tile at index position is highlighted. Index 0
		// is read first, so the list must not be empty; every caller checks that. Lists longer
		// than six use the default branch, which draws only the first six. Example: size 3 and
		// position 1 show tiles 1 to 3 with tile 2 highlighted and hide tiles 4 to 6.
		bean = getFlowBean(flowBeanList2.get(0));
		setDataItem(flowtype_01, position == 0, bean);
		switch (flowBeanList2.size()) {
		case 1:
			flowtype_02.setVisibility(View.INVISIBLE);
			flowtype_03.setVisibility(View.INVISIBLE);
			flowtype_04.setVisibility(View.INVISIBLE);
			flowtype_05.setVisibility(View.INVISIBLE);
			flowtype_06.setVisibility(View.INVISIBLE);
			break;
		case 2:
			bean = getFlowBean(flowBeanList2.get(1));
			setDataItem(flowtype_02, position == 1, bean);
			flowtype_03.setVisibility(View.INVISIBLE);
			flowtype_04.setVisibility(View.INVISIBLE);
			flowtype_05.setVisibility(View.INVISIBLE);
			flowtype_06.setVisibility(View.INVISIBLE);
			break;
		case 3:
			bean = getFlowBean(flowBeanList2.get(1));
			setDataItem(flowtype_02, position == 1, bean);
			bean = getFlowBean(flowBeanList2.get(2));
			setDataItem(flowtype_03, position == 2, bean);
			flowtype_04.setVisibility(View.INVISIBLE);
			flowtype_05.setVisibility(View.INVISIBLE);
			flowtype_06.setVisibility(View.INVISIBLE);
			break;
		case 4:
			bean = getFlowBean(flowBeanList2.get(1));
			setDataItem(flowtype_02, position == 1, bean);
			bean = getFlowBean(flowBeanList2.get(2));
			setDataItem(flowtype_03, position == 2, bean);
			bean = getFlowBean(flowBeanList2.get(3));
			setDataItem(flowtype_04, position == 3, bean);
			flowtype_05.setVisibility(View.INVISIBLE);
			flowtype_06.setVisibility(View.INVISIBLE);
			break;
		case 5:
			bean = getFlowBean(flowBeanList2.get(1));
			setDataItem(flowtype_02, position == 1, bean);
			bean = getFlowBean(flowBeanList2.get(2));
			setDataItem(flowtype_03, position == 2, bean);
			bean = getFlowBean(flowBeanList2.get(3));
			setDataItem(flowtype_04, position == 3, bean);
			bean = getFlowBean(flowBeanList2.get(4));
			setDataItem(flowtype_05, position == 4, bean);
			flowtype_06.setVisibility(View.INVISIBLE);
			break;
		case 6:
			bean = getFlowBean(flowBeanList2.get(1));
			setDataItem(flowtype_02, position == 1, bean);
			bean = getFlowBean(flowBeanList2.get(2));
			setDataItem(flowtype_03, position == 2, bean);
			bean = getFlowBean(flowBeanList2.get(3));
			setDataItem(flowtype_04, position == 3, bean);
			bean = getFlowBean(flowBeanList2.get(4));
			setDataItem(flowtype_05, position == 4, bean);
			bean = getFlowBean(flowBeanList2.get(5));
			setDataItem(flowtype_06, position == 5, bean);
			break;
		default:
			bean = getFlowBean(flowBeanList2.get(1));
			setDataItem(flowtype_02, position == 1, bean);
			bean = getFlowBean(flowBeanList2.get(2));
			setDataItem(flowtype_03, position == 2, bean);
			bean = getFlowBean(flowBeanList2.get(3));
			setDataItem(flowtype_04, position == 3, bean);
			bean = getFlowBean(flowBeanList2.get(4));
			setDataItem(flowtype_05, position == 4, bean);
			bean = getFlowBean(flowBeanList2.get(5));
			setDataItem(flowtype_06, position == 5, bean);
			break;
		}
	}
	
	/**填充数据*/
	private void fillBuyView(List<FlowBean> flowBeanList2){
		// Scans the chosen tier's variants: geograp 1 fills the local price, 0 the national price,
		// and other values are ignored; if two variants share a kind, the later one's price is
		// shown.
		boolean hasLoc = false;
		boolean hasNat = false;
		for (FlowBean bean : flowBeanList2) {
			if (bean.getGeograp()==1) {//本地
				tv_location_value.setText(bean.getProductPrice());
				hasLoc = true;
			}else if(bean.getGeograp()==0){//全国
				tv_national_value.setText(bean.getProductPrice());
				hasNat = true;
			}
		}
		// A missing local row stays INVISIBLE and keeps its space, while a missing national row is
		// GONE and collapses.
		rl_loaction.setVisibility(hasLoc?View.VISIBLE:View.INVISIBLE);
		rl_national.setVisibility(hasNat?View.VISIBLE:View.GONE);
		ll_buy.setVisibility(View.VISIBLE);
	}
	
	/**根据集合获取本地或者全国的javabean*/
	private FlowBean getFlowBean(List<FlowBean> list) {
		// Picks the label bean for a tile: the first local variant if any, else the first entry;
		// null on a null or empty list, which setDataItem accepts.
		if (list!=null && list.size()>0) {
			for (FlowBean flowBean : list) {
				if (flowBean.getGeograp()==1) {
					return flowBean;
				}
			}
			return list.get(0);
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getActStatisticsTag() {
		// The statistics tag is the simple class name, PayFlowActivity.
		return getClass().getSimpleName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_phone:
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			// Opens the contacts picker with request code 2, which onActivityResult matches.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 2);
			break;
		case R.id.flowtype_01:
			// With no list loaded, the warning shows only when the field has text, meaning a
			// number that is incomplete or has not loaded; an empty field stays silent. The six
			// tile cases differ only in index.
			if (flowBeanList.size()==0) {//未输入号码
				if (!TextUtils.isEmpty(ed_phoneNum.getText())) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的手机号");
				}
				return;
			}
			fillViewData(flowBeanList,0);
			if (flowBeanList.size()>0) {
				selectFlow = flowBeanList.get(0);
				fillBuyView(selectFlow);				
			}
			break;
		case R.id.flowtype_02:
			if (flowBeanList.size()==0) {//未输入号码
				if (!TextUtils.isEmpty(ed_phoneNum.getText())) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的手机号");
				}
				return;
			}
			fillViewData(flowBeanList,1);
			if (flowBeanList.size()>1) {
				selectFlow = flowBeanList.get(1);
				fillBuyView(selectFlow);				
			}
			break;
		case R.id.flowtype_03:
			if (flowBeanList.size()==0) {//未输入号码
				if (!TextUtils.isEmpty(ed_phoneNum.getText())) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的手机号");
				}
				return;
			}
			fillViewData(flowBeanList,2);
			if (flowBeanList.size()>2) {
				selectFlow = flowBeanList.get(2);
				fillBuyView(selectFlow);				
			}
			break;
		case R.id.flowtype_04:
			if (flowBeanList.size()==0) {//未输入号码
				if (!TextUtils.isEmpty(ed_phoneNum.getText())) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的手机号");
				}
				return;
			}
			fillViewData(flowBeanList,3);
			if (flowBeanList.size()>3) {
				selectFlow = flowBeanList.get(3);
				fillBuyView(selectFlow);				
			}
			break;
		case R.id.flowtype_05:
			if (flowBeanList.size()==0) {//未输入号码
				if (!TextUtils.isEmpty(ed_phoneNum.getText())) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的手机号");
				}
				return;
			}
			fillViewData(flowBeanList,4);
			if (flowBeanList.size()>4) {
				selectFlow = flowBeanList.get(4);
				fillBuyView(selectFlow);				
			}
			break;
		case R.id.flowtype_06:
			if (flowBeanList.size()==0) {//未输入号码
				if (!TextUtils.isEmpty(ed_phoneNum.getText())) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的手机号");
				}
				return;
			}
			fillViewData(flowBeanList,5);
			if (flowBeanList.size()>5) {
				selectFlow = flowBeanList.get(5);
				fillBuyView(selectFlow);				
			}
			break;
		case R.id.tv_national_flowbuy://全国流量包购买
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			// selectFlow is null after the number field changes, until a new list loads.
			if (selectFlow==null) {
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请选择要购买的流量包");
				return;
			}
			// Same rule as the watcher: the number counts only when it is 11 characters once
			// spaces are removed.
			String nphoneNum = ed_phoneNum.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(nphoneNum) || nphoneNum.length()!=11) {
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的电话号码");
				return;
			}
			// The first national variant is used; if the tier has none the click does nothing, and
			// fillBuyView has already hidden the national row in that case.
			for (FlowBean flowBean : selectFlow) {
				if (flowBean.getGeograp()==0) {//全国
					selectFloeBean = flowBean;//设置当前定制产品值
					showBuyAffirm(v, nphoneNum, flowBean);
					break;
				}
			}
			break;
		case R.id.tv_location_flowbuy://本地流量包购买
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			if (selectFlow==null) {
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请选择要购买的流量包");
				return;
			}
			String lphoneNum = ed_phoneNum.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(lphoneNum) || lphoneNum.length()!=11) {
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请输入正确的电话号码");
				return;
			}
			// The first local variant is used; with none the click does nothing.
			for (FlowBean flowBean : selectFlow) {
				if (flowBean.getGeograp()==1) {//本地
					selectFloeBean = flowBean;//设置当前定制产品值
					showBuyAffirm(v, lphoneNum, flowBean);
					break;
				}
			}
			break;
		// Taps on the popup's backdrop or close icon both dismiss it.
		case R.id.rl_pop_parent://确定购买界面
		case R.id.iv_colse:
			if (CommonUtils.isFastDoubleClick())
				return;
			if (popbuy!=null) {
				popbuy.dismiss();
			}
			break;
		case R.id.tv_gotobuy://购买流量包
			if (CommonUtils.isFastDoubleClick())
				return;
			// The phone number is sent as the field text with spaces removed. The product comes from
			// selectFloeBean as set by the buy button that opened this popup.
			buyFlow(ed_phoneNum.getText().toString().replace(" ", ""),selectFloeBean.getProductId());
			break;
		case R.id.qq_textview://点击联系客服
			if (CommonUtils.isFastDoubleClick())
				return;
			// The label's own text is passed as the chat target, so changing the label in the
			// layout changes who is contacted.
			CommonUtils.openQQChat(this, qq_textview.getText().toString());
			break;
		case R.id.left_btn :
			if (CommonUtils.isFastDoubleClick())
				return;
			finish();
			break;
		default:
			break;
		}
	}

	/**购买界面的弹出框*/
	private void showBuyAffirm(View v, String nphoneNum, FlowBean flowBean) {
		//判断余额够购买不
		if (ZalvoTiaApplication.mUserBase==null) {
			// Without a shared user there is no balance to compare, so no popup is shown.
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "加载失败，请重新登录");
			return;
		}
		// Price digits are compared with the shared balance. Example: a price of "30" with a
		// balance of 25 shows the top-up guide dialog instead of the popup.
		if (getPrice(flowBean.getProductPrice())>ZalvoTiaApplication.mUserBase.getMoney()) {//不够
			PayGuideDialog.show(this);
			return;
		}
		if (popbuyView==null) popbuyView = getLayoutInflater().inflate(R.layout.popupwindow_buyflow,null);
		if (popbuy==null) {
			popbuy = new PopupWindow(popbuyView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			popbuy.setFocusable(true);
			// A non-null background together with outside-touchable lets touches outside the
			// content and the back key dismiss the popup.
			popbuy.setBackgroundDrawable(new BitmapDrawable());
			popbuy.setOutsideTouchable(true);
			rl_pop_parent = (RelativeLayout) popbuyView.findViewById(R.id.rl_pop_parent);
			ll_pop = (LinearLayout) popbuyView.findViewById(R.id.ll_pop);
			iv_colse = (ImageView) popbuyView.findViewById(R.id.iv_colse);
			buyflow_phoneNum = (TextView) popbuyView.findViewById(R.id.buyflow_phoneNum);
			buyflow_title = (TextView) popbuyView.findViewById(R.id.buyflow_title);
			buyflow_value = (TextView) popbuyView.findViewById(R.id.buyflow_value);
			consume_money = (TextView) popbuyView.findViewById(R.id.consume_money);
			tv_gotobuy = (TextView) popbuyView.findViewById(R.id.tv_gotobuy);
			rl_pop_parent.setOnClickListener(this);
			// Setting even a null listener makes the card clickable, so taps on the card are
			// consumed there and do not reach rl_pop_parent's dismiss handler.
			ll_pop.setOnClickListener(null);
			iv_colse.setOnClickListener(this);
			tv_gotobuy.setOnClickListener(this);
		}
		// The texts are refilled on every open because the same popup is reused for each product.
		buyflow_phoneNum.setText(nphoneNum);
		buyflow_title.setText(flowBean.getGeograp()==1?"流量包(本地)":"流量包(全国)");
		buyflow_value.setText(flowBean.getPackType());
		consume_money.setText(flowBean.getProductPrice());
		popbuy.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**获取金额*/
	private long getPrice(String proPrice) {
		// Removes every non-digit character and parses the rest: "20元" gives 20, text with no
		// digits gives 0, and a digit run too long for a long makes parseLong throw.
		Pattern pattern = Pattern.compile("[^0-9]");
		Matcher matcher = pattern.matcher(proPrice);
		String finalValue = matcher.replaceAll("").trim();
		if (TextUtils.isEmpty(finalValue))
			return 0;
		return Long.parseLong(finalValue);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns null data and ends here before any contact query.
		if (requestCode == 2) {// 处理获取到的电话号码
			if(data==null){
				return;
			}
			String[] result = getPhoneContacts(data.getData());

			// Only a found number fills the field; setText fires the watcher, so an 11-character
			// number starts a lookup at once.
			if (result != null && result.length == 2 && result[1] != null) {
				ed_phoneNum.setText(result[1]);
				ed_phoneNum.setSelection(result[1].length());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**得到手机通讯录联系人信息**/
	private String[] getPhoneContacts(Uri uri) {
		// Returns the display name in slot 0 and the contact's first phone number in slot 1, which
		// stays null when the contact has none; returns null when the picked URI yields no row.
		String[] contact = new String[2];
		ContentResolver resolver = getContentResolver();
		// 获得的属于这条记录的一个游标
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// 取得联系人的名字索引
			int numberId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			contact[0] = cursor.getString(numberId);
			// 取得电话号码
			String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// Second query finds the phone rows by contact id; only the first row is read.
			Cursor phone = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { ContactId }, null);
			if (phone != null) {
				if (phone.moveToFirst()) {
					contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phone.close();
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		return contact;
	}
	
	/**
	 * 根据手机号查询
	 */
	public void getFlowList4PhoneNumber(String phoneNum){
		// Sends a GET with the number as telphone; parseResponse turns the body into a
		// FlowListResult and the success handler applies it.
		NSHttpClient mHttpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("telphone", phoneNum);
		mHttpClient.get("https://api.liveshow.example/api/getflow/getFlowList", params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				handleFlowListSuccess(statusCode, headers, rawJsonResponse,(FlowListResult) response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object response) {
				handleFlowListFailure(statusCode, headers, throwable, rawJsonData,(FlowListResult) response);

			}

			@Override
			protected Object parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				// Runs for both success and failure bodies, so both handlers receive the same
				// parsed type.
				return parseFlowList(rawJsonData, isFailure);
			}
			@Override
			public void onStart() {
				super.onStart();
			}

			protected FlowListResult parseFlowList(String rawJsonData,
					boolean isFailure) throws Throwable {
				LogUtil2.d("PayFlow","获取流量列表数据  rawJsonData = "+ rawJsonData);
				Gson gson = new GsonBuilder().create();
				FlowListResult mInfo = null;
				try {
					// Malformed JSON is caught and yields null, and handleFlowListSuccess ignores
					// a null result, leaving the placeholder tiles.
					mInfo = gson.fromJson(rawJsonData, FlowListResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return mInfo;
			}
			/**
			 * 获取流量列表成功回调
			 * @param statusCode
			 * @param headers
			 * @param rawJsonResponse
			 * @param response
			 */
			public void handleFlowListSuccess(int statusCode,
					Header[] headers, String rawJsonResponse,FlowListResult response) {
				// Code 200 with a non-empty list replaces the list and selects the first size.
				// Code 200 with an empty or missing list leaves the placeholder tiles.
				if (response!=null && response.getCode()==200 && response.getData()!=null) {
					if (response.getData().getProductList()!=null && response.getData().getProductList().size()>0) {
						flowBeanList.clear();
						flowBeanList.addAll(response.getData().getProductList());
						//初始化界面
						fillViewData(flowBeanList, 0);
						selectFlow = flowBeanList.get(0);
						fillBuyView(selectFlow);
					}
				}else if (response!=null && response.getCode()==500) {
					// Code 500 gets a maintenance dialog; any other non-null code gets a toast
					// with the code and message.
					CommonUtils.showTipDialog((Activity) PayFlowActivity.this, "温馨提示", "该省份运营商正在维护，请稍等再次尝试", (CommonUtils.OnDialogClickListener) null);
				}else if (response!=null ) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "获取流量商品信息失败,错误码："+ response.getCode()+" = "+response.getMessage());
				}
			}

			/**
			 * 获取流量列表失败回调
			 * @param statusCode
			 * @param headers
			 * @param throwable
			 * @param rawJsonData
			 */
			public void handleFlowListFailure(int statusCode,
					Header[] headers, Throwable throwable, String rawJsonData,FlowListResult response) {
			}
		});
	}
	//购买流量包
	public void buyFlow(String phoneNum,String productId) {
		if (mDilaog==null) {
			// Created once and then reused by later purchases.
			mDilaog = CommonUtils.createLoadingDialog(this, "购买中...", false);
		}
		mDilaog.show();
		NSHttpClient mHttpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// The server receives the number as telphone and the chosen product id.
		params.put("telphone", phoneNum);
		params.put("productId", productId);
		mHttpClient.get("https://api.liveshow.example/api/getflow/rechangeProduct", params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				handleBuySuccess(statusCode, headers, rawJsonResponse,(BaseResultInfo) response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object response) {
				handleBuyFailure(statusCode, headers, throwable, rawJsonData,(BaseResultInfo) response);

			}

			@Override
			protected Object parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				return parseBuyResult(rawJsonData, isFailure);
			}
			@Override
			public void onStart() {
				super.onStart();
			}

			protected BaseResultInfo parseBuyResult(String rawJsonData,
					boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo mInfo = null;
				try {
					mInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return mInfo;
			}
			/**
			 * 购买流量包成功回调
			 * @param statusCode
			 * @param headers
			 * @param rawJsonResponse
			 * @param response
			 */
			public void handleBuySuccess(int statusCode,
					Header[] headers, String rawJsonResponse,BaseResultInfo response) {
				// The dialog is only touched while the activity is not finishing.
				if (! PayFlowActivity.this.isFinishing() && mDilaog!=null && mDilaog.isShowing()) {
					mDilaog.dismiss();
				}
				// Only code 200 closes the popup and refreshes the balance; other codes keep the
				// popup open and show a toast, and a null result only hides the loading dialog.
				if (response!=null && response.getCode()==200) {
					if (popbuy!=null) {
						popbuy.dismiss();
					}
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "购买流量包成功，可通过手机营业厅查询流量");
					//更新余额
					getUserInfo();
				}else if (response!=null ) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "购买流量包失败，code = "+response.getCode() +" message = "+response.getMessage());
				}
			}

			/**
			 * 购买流量包失败回调
			 * @param statusCode
			 * @param headers
			 * @param throwable
			 * @param rawJsonData
			 */
			public void handleBuyFailure(int statusCode,
					Header[] headers, Throwable throwable, String rawJsonData,BaseResultInfo response) {
				// A failed request only hides the loading dialog and shows no message.
				if (! PayFlowActivity.this.isFinishing() && mDilaog!=null && mDilaog.isShowing()) {
					mDilaog.dismiss();
				}
			}
		});
	}
	/**
	 * 查询个人信息，并更新余额
	 * */
	public void getUserInfo(){
		// Skipped when there is no shared user, because the success path writes its fields in
		// place.
		if (ZalvoTiaApplication.mUserBase == null) {
			return ;
		}
		RequestParams params = null;
        NSHttpClient mHttpClient = NSHttpClient.getInstance();
        mHttpClient.setTimeout(1000);
		params = new RequestParams();
		mHttpClient.setURLEncodingEnabled(false);
		mHttpClient.get("https://api.liveshow.example/user/getuserinfo", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonData) {
				if (jsonData != null ) {
					Gson mGson = new Gson();
					try {
						UserInfoResult mResult = mGson.fromJson(jsonData,UserInfoResult.class);
						if (mResult != null && mResult.getData() != null)
						{
							// Code 4101 stores the returned token and leaves the balance alone, or
							// toasts when the token is empty; any other code with data is copied
							// into the shared user.
							if (mResult.getCode() == 4101)
							{
								if (!TextUtils.isEmpty(mResult.getData().getToken()))
								{
									ZalvoTiaApplication.mAccountManager.updateToken(mResult.getData().getToken());
								}
								else {
									ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "token服务器异常");
								}
							}
							else {
								// These fields are copied one by one into the existing shared
								// object rather than replacing it.
								UserBase userBase = mResult.getData();
								ZalvoTiaApplication.mUserBase.setMoney(userBase.getMoney());
								ZalvoTiaApplication.mUserBase.setWealth(userBase.getWealth());
								ZalvoTiaApplication.mUserBase.setTokencoin(userBase.getTokencoin());
								ZalvoTiaApplication.mUserBase.setNextlevelvalues(userBase.getNextlevelvalues());
								ZalvoTiaApplication.mUserBase.setStealthState(userBase.getStealthState());
								ZalvoTiaApplication.mUserBase.setStealthDueTime(userBase.getStealthDueTime());
								ZalvoTiaApplication.mUserBase.setWealthlevel(userBase.getWealthlevel());
								ZalvoTiaApplication.mUserBase.setRid(userBase.getRid());
								ZalvoTiaApplication.mUserBase.setIs_anchor(userBase.getIs_anchor());
								ZalvoTiaApplication.mUserBase.setVipId(userBase.getVipId());
								ZalvoTiaApplication.mUserBase.setPhone(userBase.getPhone());
								ZalvoTiaApplication.mUserBase.setIsCharge(userBase.getIsCharge());
								ZalvoTiaApplication.mUserBase.setIsCert(userBase.getIsCert());
								// Here the label is set with the same "九币余额 ："
								// prefix used when the screen opens.
								tv_money.setText("九币余额 ："+ZalvoTiaApplication.mUserBase.getMoney());
							}
						}
					} catch (Exception e) {
					}
				}
			}

			// A failed request leaves the shared user and the balance label unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String jsonData, Throwable throwable) {

			}

		});

	}
}
