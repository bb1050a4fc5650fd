/*
 * Shows the user's real-name verification state and sends the user on to the next step.
 * findViewsById binds the views and switches to the verified layout when the cached user's isCert
 * flag is 1. onResume then refreshes the cached user's fields from the server through getUserInfo.
 * The start and re-verify buttons open ContractEditActivity for a result, and onActivityResult
 * reads result code 200 or 400 set there to draw the success or failure state. Every branch reads
 * the shared ZalvoTiaApplication.mUserBase object.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.apache.http.Header;

/**
 * 签约
 */
public class ContractActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private Button startVerify;//开始认证、重新认证
    private Button applyVerify;//申请签约
    private Button startLive;//开始直播
    private Button reVerify;//重新认证
    /**
     * Title, text and icon of the status card; findViewsById and onActivityResult rewrite all
     * three together so they never disagree.
     */
    private TextView verifyTitle, verifyContent;
    private ImageView verifyIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setListener runs, because it attaches this activity to the
        // button fields and would otherwise meet null fields.
        findViewsById();
        setListener();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_live_contract);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_verify://开始认证、重新认证
            // Both buttons share one branch, so a first attempt and a retry both open the edit
            // screen with request code 0; onActivityResult looks only at the result code.
            case R.id.btn_reverify:
                Intent intent = new Intent(this, ContractEditActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_apply_verify://申请签约
                Intent intent1 = new Intent(this, AdvertiseActivity.class);
                // The page URL is built at click time from the cached user's uid and token, so it
                // uses the latest values merged in by getUserInfo.
                intent1.putExtra("url", "http://www.showapp.example/mobileapp/mobile_apply?uid=" + ZalvoTiaApplication.mUserBase.getUid() + "&token=" + ZalvoTiaApplication.mUserBase.getToken());
                intent1.putExtra("advertiseMentTitle", "申请签约");
                intent1.putExtra("noShare", true);
                startActivity(intent1);
                break;
            case R.id.btn_start_live://开始直播
                // A null cached user is treated as logged out and the login screen opens;
                // otherwise the live screen opens with its enter animation and this screen
                // finishes, so back does not return here.
                if (ZalvoTiaApplication.mUserBase == null) {
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    startActivity(intentLogin);
                } else {
                    Intent intent2 = new Intent(this, MBPhoneLiveActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.mb_phonelive_activity_open, 0);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 and 400 are the codes ContractEditActivity sets on success and failure; any other
        // code, such as the 0 from a back press, leaves the screen unchanged.
        if (200 == resultCode) {
            verifyTitle.setText("授权成功");
            verifyIcon.setImageResource(R.drawable.my_live_verify_success);
            verifyContent.setText(getResources().getString(R.string.my_live_verify_success));
            startLive.setVisibility(View.VISIBLE);
            applyVerify.setVisibility(View.VISIBLE);
            // Hiding the start button while showing live and apply gives the same verified layout
            // that findViewsById draws.
            startVerify.setVisibility(View.GONE);
        } else {
            if (400 == resultCode) {
                verifyTitle.setText("授权失败");
                // On failure only the start button is relabelled for a retry and shown; apply and
                // live keep whatever visibility they already had.
                startVerify.setText("重新授权");
                startVerify.setVisibility(View.VISIBLE);
                verifyIcon.setImageResource(R.drawable.my_live_verify_fail);
                verifyContent.setText(getResources().getString(R.string.my_live_verify_fail));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs on every resume, including the return from the edit screen, so fields
        // such as isCert stay current for later checks; the views here are not redrawn from the
        // response.
        getUserInfo();

    }

    private void setListener() {
        startVerify.setOnClickListener(this);
        applyVerify.setOnClickListener(this);
        startLive.setOnClickListener(this);
        reVerify.setOnClickListener(this);
    }

    private void findViewsById() {
        title = (TextView) findViewById(R.id.title);
        title.setText("实名认证");
        findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        verifyIcon = (ImageView) findViewById(R.id.iv_verify_icon);
        verifyContent = (TextView) findViewById(R.id.iv_verify_content);
        verifyTitle = (TextView) findViewById(R.id.iv_verify_title);
        startVerify = (Button) findViewById(R.id.btn_start_verify);
        CommonUtils.setClickEffect(startVerify);
        applyVerify = (Button) findViewById(R.id.btn_apply_verify);
        // Apply stays hidden until success is known, either from the cached flag below or from
        // onActivityResult.
        applyVerify.setVisibility(View.GONE);
        CommonUtils.setClickEffect(applyVerify);
        startLive = (Button) findViewById(R.id.btn_start_live);
        CommonUtils.setClickEffect(startLive);
        reVerify = (Button) findViewById(R.id.btn_reverify);
        CommonUtils.setClickEffect(reVerify);

        // Only the cached flag sets the first state: 1 draws the verified layout, and any other
        // value keeps the unverified layout from XML.
        if (ZalvoTiaApplication.mUserBase.getIsCert() == 1) {
            verifyTitle.setText("授权成功");
            verifyIcon.setImageResource(R.drawable.my_live_verify_success);
            verifyContent.setText(getResources().getString(R.string.my_live_verify_success));
            startLive.setVisibility(View.VISIBLE);
            applyVerify.setVisibility(View.VISIBLE);
            startVerify.setVisibility(View.GONE);
        }
    }


    public void getUserInfo() {

        // Nothing is fetched without a cached user, since the response is merged into that object.
        if (ZalvoTiaApplication.mUserBase == null)
            return;

        NSHttpClient mNsHttpClient = NSHttpClient.getInstance();
        mNsHttpClient.setTimeout(1000);
        RequestParams params = new RequestParams();
        mNsHttpClient.setURLEncodingEnabled(false);

        mNsHttpClient.get("http://api.showapp.example/user/getuserinfo", params, new TextHttpResponseHandler() {

            // A failed request is ignored and the cached user keeps its previous values.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    Gson mGson = new Gson();
                    try {
                        // Any parse or field error is caught below and dropped, leaving the cached
                        // user as it was.
                        UserInfoResult mUserBaseResult = mGson.fromJson(responseString, UserInfoResult.class);
                        if (mUserBaseResult != null && mUserBaseResult.getData() != null) {
                            // Code 4101 carries only a token: a non-empty one goes to the account
                            // manager, an empty one raises a toast, and the user fields are not
                            // touched in either case.
                            if (mUserBaseResult.getCode() == 4101) {
                                if (!TextUtils.isEmpty(mUserBaseResult.getData().getToken())) {
                                    ZalvoTiaApplication.mAccountManager.updateToken(mUserBaseResult.getData().getToken());

                                } else {
                                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "token服务器异常");
                                }
                                return;
                            } else {
                                //update mUserBase.
                                UserBase mUserBase = mUserBaseResult.getData();
                                // Listed fields are copied one by one onto the existing cached
                                // object rather than replacing it, so fields not listed, such as
                                // uid and token, keep their local values.
                                ZalvoTiaApplication.mUserBase.setMoney(mUserBase.getMoney());
                                ZalvoTiaApplication.mUserBase.setWealth(mUserBase.getWealth());
                                ZalvoTiaApplication.mUserBase.setTokencoin(mUserBase.getTokencoin());
                                ZalvoTiaApplication.mUserBase.setNextlevelvalues(mUserBase.getNextlevelvalues());
                                ZalvoTiaApplication.mUserBase.setStealthState(mUserBase.getStealthState());
                                ZalvoTiaApplication.mUserBase.setStealthDueTime(mUserBase.getStealthDueTime());
                                ZalvoTiaApplication.mUserBase.setWealthlevel(mUserBase.getWealthlevel());
                                ZalvoTiaApplication.mUserBase.setRid(mUserBase.getRid());
                                ZalvoTiaApplication.mUserBase.setIs_anchor(mUserBase.getIs_anchor());
                                ZalvoTiaApplication.mUserBase.setVipId(mUserBase.getVipId());
                                ZalvoTiaApplication.mUserBase.setPhone(mUserBase.getPhone());
                                ZalvoTiaApplication.mUserBase.setIsCharge(mUserBase.getIsCharge());
                                ZalvoTiaApplication.mUserBase.setIsCert(mUserBase.getIsCert());
                                ZalvoTiaApplication.mUserBase.setPictureState(mUserBase.getPictureState());
                                ZalvoTiaApplication.mUserBase.setPictureDueTime(mUserBase.getPictureDueTime());
                                ZalvoTiaApplication.mUserBase.setDt_ticket(mUserBase.getDt_ticket());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

    }


}
