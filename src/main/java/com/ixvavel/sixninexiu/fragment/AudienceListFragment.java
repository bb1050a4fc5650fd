/*
 * Shows the audience of a live room in a list and opens a user card when a row is tapped. After
 * setRoomInfo and onCreateView, loadAudience fetches the room's user list and turns each entry
 * into a UserBase with parseUser. It drops users with a stealth card, sorts the rest with
 * UserComparator, pads them from fillerUsers up to audienceLimit and installs a new
 * AudienceAdapter. Later enter, exit and kick events from the room are applied to that adapter by
 * the onUser methods. The loading layout is shown while a request runs and hidden when it ends.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AudienceAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.UserComparator;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AudienceListFragment extends Fragment {

    private ListView listView;
    private AudienceAdapter adapter;
    private View loadingLayout;
    /**
     * Rows for the current load; cleared at the start of every successful response and handed to a
     * new AudienceAdapter at its end.
     */
    private ArrayList<UserBase> audienceList = new ArrayList<UserBase>();
    /**
     * Extra users appended after the real audience to pad the list up to audienceLimit; only a
     * leading part of it is used, in its own order.
     */
    private ArrayList<UserBase> fillerUsers = new ArrayList<UserBase>();
    /**
     * Target row count for padding; when the parsed audience already reaches it, no filler users
     * are added.
     */
    private int audienceLimit;
    /**
     * Room whose audience is loaded; it supplies rid for the request and the room id passed to the
     * user card dialog.
     */
    private LiveRoomHost roomInfo;
    /**
     * Created in initViews and reused for every row click to show the card of the tapped user.
     */
    private MbOperationDialog userCardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.ns_live_audience_listview, container, false);
        initViews(v);
        return v;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must be called before loadAudience, or no rid is sent; the row click handler also reads
     * roomInfo.getRoomId().
     */
    public void setRoomInfo(LiveRoomHost info) {
        this.roomInfo = info;
    }

    private void initViews(View v) {
        userCardHelper = new MbOperationDialog();
        listView = (ListView) v.findViewById(R.id.listview);
        loadingLayout = v.findViewById(R.id.loading_layout);
    }

    /**
     * Requests the room's user list and rebuilds the list view from the answer; it touches
     * listView, so it only works once onCreateView has run.
     */
    public void loadAudience() {
        NSHttpClient hc = NSHttpClient.getInstance();
        hc.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // rid and token are sent only when present, while os and offset are always 1 and 0.
        if (roomInfo != null) {
            params.put("rid", roomInfo.getRoomId());
        }
        params.put("os", "1");
        params.put("offset", "0");
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }

        hc.get("https://api.liveapp.example/room/getuserlist", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading layout for the duration of the request; both result callbacks
                // hide it first.
                setLoading(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setLoading(false);
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                setLoading(false);
                // Cleared before any parsing, so a null body or a non-200 code leaves audienceList
                // empty while the old adapter stays on screen.
                audienceList.clear();
                if (responseString == null)
                    return;
                try {

                    JSONObject obj = new JSONObject(responseString);
                    // optString turns a numeric code into text as well, so both 200 and "200"
                    // pass.
                    if (!"200".equals(obj.optString("code"))) {
                        ToastUtils.showToast(getActivity(), "初始化信息失败，请重试");
                        return;
                    }

                    // A missing data object makes the next line throw NullPointerException, which
                    // lands in the catch below and shows the failure toast.
                    JSONObject data = obj.optJSONObject("data");
                    JSONObject user = data.optJSONObject("user");
                    // user is an object keyed by arbitrary names; names() is null when it has no
                    // keys, which skips the loop and leaves an empty list before padding.
                    if (user != null && user.names() != null) {
                        int len = user.names().length();
                        for (int i = 0; i < len; i++) {
                            // Each value must be an object with a nested user object;
                            // getJSONObject throws on the first entry that is not, abandoning the
                            // rest of the parse with the users read so far still in audienceList.
                            JSONObject u = user.getJSONObject((String) user.names().get(i));
                            JSONObject js = u.getJSONObject("user");
                            // weight comes from the entry, not the nested user, and is set after
                            // parseUser, replacing the identity value parseUser stored as weight.
                            int weight = u.optInt("weight");
                            UserBase goldFish = parseUser(js);

                            // users with a stealth card are hidden from the list
                            if (goldFish.getStealthCard() != 1) {
                                goldFish.setWeight(weight);
                                audienceList.add(goldFish);
                            }
                        }

                    }
                    // Asks the JDK sort to use the older merge sort rather than TimSort, which
                    // throws IllegalArgumentException when a comparator breaks its contract; the
                    // property is process-wide.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(audienceList, UserComparator.getInstance());

                    // Free slots left under audienceLimit, never negative. Example: a limit of 20
                    // with 15 visible users gives 5; with only 3 filler users the next step caps
                    // it to 3, and 3 are appended after the sorted audience.
                    int count = audienceLimit - audienceList.size() <= 0 ? 0 : audienceLimit - audienceList.size();
                    if (fillerUsers != null && fillerUsers.size() != 0) {
                        count = count > fillerUsers.size() ? fillerUsers.size() : count;
                        audienceList.addAll(fillerUsers.subList(0, count));
                    }
                    // A fresh adapter on each successful load; until the first one exists, the
                    // onUser methods do nothing.
                    adapter = new AudienceAdapter(roomInfo, audienceList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // The click body is posted to the list's message queue, so it runs
                            // after the current touch dispatch returns.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Guests get the login prompt instead of a user card.
                                    if (ZalvoTiaApplication.mUserBase == null) {
                                        CommonUtils.showLoginDialog(getActivity(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));

                                        return;
                                    }
                                    // Read from the adapter, not audienceList, because enter and
                                    // exit events change the adapter's rows after loading; the
                                    // list has no header views, so position indexes it directly.
                                    final UserBase u_click = adapter.getUsers().get(position);

                                    // The first int argument is 2 when the viewer's managerLevel
                                    // is above 0 and 3 otherwise.
                                    userCardHelper.showOperationDialog(getActivity(), ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 5, null, u_click,
                                            roomInfo.getRoomId(), "",
                                            null, null, null, roomInfo, 0);
                                }
                            });

                        }
                    });

                } catch (Exception ex) {
                    // Any parse or view error ends here; the old adapter, if any, is refreshed and
                    // the failure toast is shown.
                    ex.printStackTrace();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    ToastUtils.showToast(getActivity(), "初始化信息失败，请重试");
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The opt getters fall back to 0 or an empty string for missing keys, so an incomplete user
     * object still yields a UserBase; the weight taken from identity here is replaced by the
     * caller with the entry's weight.
     */
    private UserBase parseUser(JSONObject json) throws JSONException {
        UserBase goldFish = new UserBase();
        goldFish.setUid(json.optLong("uid"));
        goldFish.setAccountid(json.optString("accountid"));
        goldFish.setNickname(json.optString("nickname"));
        goldFish.setAvatarUrl120(json.optString("headimage120"));
        goldFish.setMoney(json.optInt("money"));
        goldFish.setTokencoin(json.optInt("tokencoin"));
        goldFish.setVipId(json.optInt("vipId"));
        goldFish.setViplevel(json.optInt("viplevel"));
        goldFish.setCarId(json.optInt("carId"));
        goldFish.setWealth(json.optLong("wealth"));
        goldFish.setOs(json.optInt("os"));
        goldFish.setStealthCard(json.optInt("stealthCard"));
        goldFish.setManagerLevel(json.optInt("managerlevel"));
        goldFish.setWeight(json.optInt("identity"));
        goldFish.setCredit(json.optString("credit"));
        return goldFish;
    }

    /**
     * Live room events are applied to the adapter in place; before the first successful load the
     * adapter is null and they are ignored.
     */
    public void onUserEnter(ChatMessage msg) {
        if (adapter != null)
            adapter.addUser(msg);
    }

    public void onUserExit(ChatMessage msg) {
        if (adapter != null)
            adapter.removeUser(msg.getUid());
    }

    /**
     * A kick removes the message's destination user, while an exit removes the message's own uid.
     */
    public void onUserKicked(ChatMessage msg) {
        if (adapter != null)
            adapter.removeUser(msg.getDstuid());
    }

    /**
     * Null-checked because the layout is only found in onCreateView, and a request may report back
     * without it.
     */
    public void setLoading(boolean show) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}
