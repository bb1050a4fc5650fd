/*
 * Shows a friend list for a two-mode blessing-card exchange: in type 1 each row's button sends an
 * IM request asking that friend for a card; in type 2 it gives the card to the friend. Giving goes
 * through an HTTP post first, and only a code 200 reply sends the IM notice and calls the
 * activity's callback. The card's numeric kind is mapped to a display name once, in the
 * constructor, and that name is used in every message text.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.NewYearActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.FuBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.im.FriendListBean;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class FuGiveAdapter extends BaseAdapter {

    private Context context;
    private List<FriendListBean.DataBean.FriendInfo> friends;
    /**
     * Read when a button is clicked, not when the row is bound, so setType changes what existing
     * buttons do. The button background is only chosen in getView, though, so it updates on the
     * next rebind.
     */
    private int type; //1求福气  2赠送好友福分
    private FuBean fu;
    private NewYearActivity.SendFuCallBack callback;
    private String fuName;
    public FuGiveAdapter(Context context, int type, FuBean fu, List<FriendListBean.DataBean.FriendInfo> friends, NewYearActivity.SendFuCallBack callback) {
        this.context = context;
        this.friends = friends ;
        this.type = type;
        this.fu = fu;
        this.callback = callback;
        // Maps the card kind codes 2 to 6 to display names; any other code leaves fuName null.
        switch (fu.getName()){
            case 2:
                fuName = "平安福";
                break;
            case 3:
                fuName = "和谐福";
                break;
            case 4:
                fuName = "兴旺福";
                break;
            case 5:
                fuName = "敬业福";
                break;
            case 6:
                fuName = "欢乐福";
                break;
        }
    }

    @Override
    public int getCount() {
        return null != friends ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the FriendInfo for the row, and getItemId uses the position itself as the id.
        return friends.get(position);
    }

    public void setType(int type){
        this.type = type ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if(convertView == null) {
            holder = new FriendViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collectfu_friends_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_but) ;
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
        final FriendListBean.DataBean.FriendInfo friend = friends.get(position);
        holder.nameView.setText(friend.getNickname());
        holder.actionView.setBackgroundResource(type == 1?R.drawable.collectfu_askfor : R.drawable.collectfu_send);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps, so a double tap cannot send two requests or
                // two gifts.
                if(CommonUtils.isFastClick()){
                    return ;
                }
                //type=2 是赠送福气  type=1 是求福气
                if(type == 2){
                    giveAwayFu(fu.getName(), friend.getUid());
                }else{
                    // The request text is built from the current user's nickname and the card
                    // name, then sent as an IM message that carries the mode and the card code.
                    String content = ZalvoTiaApplication.mUserBase.getNickname() + "请求赐一张" + fuName;
                    IMUserInfoManager.sendBlessBagMsg(context, friend.getUid(), content, type,fu.getName());
                }
            }
        });
        return convertView;
    }

    /**
     * The parameter fu is the card code and shadows the FuBean field, which is why the success
     * handler reaches the field through FuGiveAdapter.this.
     */
    public void giveAwayFu(final int fu, final String fuid) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams param = new RequestParams();
        param.put("fu",fu);
        param.put("fuid",fuid);
        client.post("http://www.liveshow.example/activity/activity_year2018_fu/setGiveAwayFu", param, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    // A reply that is not valid JSON gives a toast and null, so neither branch in
                    // onSuccess runs and the callback is not called.
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "赠送福数据解析出错");
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo response) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!请重试!");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                // Only code 200 counts as a successful gift: the sender is told, the friend gets
                // an IM notice with the card name, and the activity's callback runs so it can
                // update.
                if (response != null && response.getCode() == 200) {
                    ToastUtils.showShortToast(context, "赠送成功");
                    String content = ZalvoTiaApplication.mUserBase.getNickname() + "赠送了一张" + fuName;
                    IMUserInfoManager.sendBlessBagMsg(context, fuid, content, type, FuGiveAdapter.this.fu.getName());
                    callback.onSuccess();
                } else if (response != null) {
                    // Any other code shows the server's code and message; nothing is sent to the
                    // friend.
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "错误码：" + response.getCode() + " " + response.getMessage());
                }
            }
        });
    }

    /**
     * Caches the name and button views of a recycled friend row.
     */
    class FriendViewHolder {
        TextView nameView;
        TextView actionView;
    }
}
