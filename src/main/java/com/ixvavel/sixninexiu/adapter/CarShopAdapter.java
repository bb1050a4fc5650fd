/*
 * Shows purchasable cars in an expandable list grouped by CarDatas, with two cars per child row,
 * and runs the purchase flow for the car a user taps. Tapping a car's buy area opens a dialog
 * whose state (month or year plan, quantity, recipient) lives in adapter fields that the dialog's
 * listeners, the quantity popup's QuantityAdapter and the request methods all share. The shown
 * price is the plan's unit price times the quantity read back from the quantity text view. Buying
 * for oneself calls buyCar directly. Buying for another account first runs searchAccount and calls
 * buyCar only when that lookup returns code 200.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Car;
import com.ixvavel.sixninexiu.bean.CarDatas;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarShopAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private int screenWidth;
    /**
     * Held as passed; getGroupCount is the only method that checks it for null.
     */
    private List<CarDatas> carGroups;
    private DisplayImageOptions imageOptions;
    private TextView receiverNameView;
    private EditText receiverAccountInput;
    private TextView sendTypeView;
    private TextView monthlyButton;  // 包月
    private TextView yearButton;   //包年
    private TextView timeView;
    private TextView timeUnitView;
    private TextView priceView;     // 价格
    private TextView restMoneyView;  // 剩余的余额
    private TextView buyButton;
    private PopupWindow popupWindow;
    private QuantityAdapter quantityAdapter;
    private ArrayList<String> quantityItems;
    /**
     * Reset to 0 each time the dialog opens. The send-type label toggles it between 0 and 1, and
     * the buy button reads it to choose a direct purchase or an account lookup first.
     */
    private int sendType = 0; //0 给自己    1 给对方
    /**
     * Picks price or year_price in updateTotalPrice and is sent as the purchase request's type
     * parameter. Only showBuyDialog and switchBuyType assign it.
     */
    private int buyType = 0;// 0 monthly   1 yearly
    /**
     * buyType, switchBuyType and updateTotalPrice also compare against the raw values 0 and 1, so
     * these constants must keep those values.
     */
    private static final int TYPE_MONTH = 0;
    private static final int TYPE_YEAR = 1;

    public CarShopAdapter(Activity context, List<CarDatas> groups) {
        inflater = LayoutInflater.from(context);
        activity = context;
        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        carGroups = groups;
        // Every loading, empty-URI and failure state shows the same default car drawable. RGB_565
        // and integer in-sample scaling keep the decoded bitmaps small, and they are cached in
        // memory.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.car_list_adapter_car_default)
                .showImageForEmptyUri(R.drawable.car_list_adapter_car_default)
                .showImageOnFail(R.drawable.car_list_adapter_car_default)
                .showStubImage(R.drawable.car_list_adapter_car_default)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getGroupCount() {
        if (carGroups == null) {
            return 0;
        }
        return carGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each child row holds two cars, so the count is the car count halved and rounded up. For
        // example, 5 cars give 5 / 2 + 1 = 3 rows, the last holding only index 4. A null car list
        // gives 0 rows.
        ArrayList<Car> cars = carGroups.get(groupPosition).getData1();
        int size = cars == null ? 0 : cars.size();
        if (size % 2 == 0) {
            return size / 2;
        }
        return (size / 2) + 1;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return carGroups.get(groupPosition).getTitle();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the car at index childPosition of the group's list, while getChildView shows the
        // cars at indexes 2 * childPosition and 2 * childPosition + 1 for the same position.
        return carGroups.get(groupPosition).getData1().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupHolder groupHodler = null;
        if (convertView == null) {
            groupHodler = new GroupHolder();
            // Inflated without a parent, so the layout params of the XML root are not applied.
            convertView = inflater.inflate(R.layout.shop_car_listview_group, null);
            groupHodler.nameView = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(groupHodler);
        } else {
            groupHodler = (GroupHolder) convertView.getTag();
        }
        groupHodler.nameView.setText(carGroups.get(groupPosition).getTitle());
        // A click listener on the group view makes it consume the tap, so ExpandableListView never
        // gets the group click that would toggle expansion.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截分组点击，分组不折叠
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int gposition, int cposition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.shop_car_listview_child, null);
            // Both half-row holders already exist from ChildHolder's field initializers. This step
            // only looks up their views inside car_left and car_right, which use the same inner
            // ids.
            bindCarItemViews(childHolder.leftCar, convertView.findViewById(R.id.car_left));
            bindCarItemViews(childHolder.rightCar, convertView.findViewById(R.id.car_right));
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // 每行显示两辆车
        ArrayList<Car> group = carGroups.get(gposition).getData1();
        // Row cposition maps to list indexes 2 * cposition and 2 * cposition + 1, so row 2 shows
        // cars 4 and 5. bindCarItem hides a half whose index is past the end.
        int leftPosition = cposition * 2;
        int rightPosition = leftPosition + 1;
        bindCarItem(group, leftPosition, childHolder.leftCar);
        bindCarItem(group, rightPosition, childHolder.rightCar);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private void bindCarItemViews(CarItemHolder viewHolder, View view) {
        viewHolder.container = (LinearLayout) view.findViewById(R.id.shop_car_gridview_ll);
        viewHolder.titleView = (TextView) view.findViewById(R.id.car_title);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.car_img);
        viewHolder.carPriceView = (TextView) view.findViewById(R.id.car_price);
        viewHolder.buyContainer = (RelativeLayout) view.findViewById(R.id.buy_car);
    }


    private void bindCarItem(ArrayList<Car> group, int position, CarItemHolder itemHolder) {
        // An index at or past the end hides the cell with INVISIBLE rather than GONE, so the empty
        // half still takes its space in the row.
        if (group.size() > position) {
            itemHolder.container.setVisibility(View.VISIBLE);
            final Car car = group.get(position);
            itemHolder.titleView.setText(car.getName());
            itemHolder.carPriceView.setText("" + car.getPrice());
            ZalvoTiaApplication.getImageLoaderConfig().displayImage(car.getImgurl(), itemHolder.imageView, imageOptions, null);
            // Type 5 cars keep their cell, but their buy area is invisible and so receives no
            // taps.
            if (car.getType() == 5) {
                itemHolder.buyContainer.setVisibility(View.INVISIBLE);
            } else {
                itemHolder.buyContainer.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on each bind, so a recycled cell always opens the dialog
            // for the car it currently shows. A tap is dropped when CommonUtils.isFastClick
            // returns true.
            itemHolder.buyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    showBuyDialog(activity, car);
                }
            });

        } else {
            itemHolder.container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the plan to monthly and the recipient to self, then builds the dialog and binds its
     * views to the shared fields. Listeners, the initial price and the balance are set only when a
     * user with a nickname is cached.
     */
    private void showBuyDialog(Context context, final Car car) {
        buyType = TYPE_MONTH;
        sendType = 0;   //0 给自己
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        final View view = LayoutInflater.from(context).inflate(R.layout.shop_super_account_dialog, null);
        WindowManager.LayoutParams lp;
        lp = dialog.getWindow().getAttributes();
        // The dialog is nine tenths of the display width; a 1080 pixel display gives 1080 / 10.0 *
        // 9.0 = 972.
        lp.width = (int) (((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 10.0f * 9.0f);
        dialog.getWindow().setAttributes(lp);
        window.setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the account EditText
        // inside this AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // These fields are reassigned on every call, so they always point at the views of the most
        // recently opened dialog.
        receiverNameView = (TextView) view.findViewById(R.id.shop_super_recievername);
        receiverAccountInput = (EditText) view.findViewById(R.id.shop_super_recieveraccount);
        sendTypeView = (TextView) view.findViewById(R.id.shop_super_sendtype);
        monthlyButton = (TextView) view.findViewById(R.id.shop_super_buymonthly);
        yearButton = (TextView) view.findViewById(R.id.shop_super_buyyear);
        timeView = (TextView) view.findViewById(R.id.shop_super_buytime);
        timeUnitView = (TextView) view.findViewById(R.id.shop_super_timeunit);
        priceView = (TextView) view.findViewById(R.id.shop_super_buyprice);
        restMoneyView = (TextView) view.findViewById(R.id.shop_super_restmoney);
        buyButton = (TextView) view.findViewById(R.id.shop_super_buy);
        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getNickname() != null) {
            receiverNameView.setText(ZalvoTiaApplication.mUserBase.getNickname());
            sendTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From 0, the label shows the cleared account input and moves to 1. From 1, it
                    // shows the user's own name again and moves back to 0.
                    switch (sendType) {
                        case 0:    //0 给自己
                            receiverNameView.setVisibility(View.GONE);
                            receiverAccountInput.setVisibility(View.VISIBLE);
                            receiverAccountInput.setText("");
                            sendTypeView.setText(context.getResources().getString(R.string.sendToSelf));
                            sendType = 1; //sendType为1的时候  点击变成发送给自己
                            break;
                        case 1:    // 1 给对方 状态
                            receiverNameView.setVisibility(View.VISIBLE);
                            receiverAccountInput.setVisibility(View.GONE);
                            sendTypeView.setText(context.getResources().getString(R.string.sendToOthers));
                            sendType = 0;  //sendType为0的时候  点击变成发送给对方
                            break;
                    }
                }
            });

            // Only a real change of plan calls switchBuyType, which resets the quantity to 1.
            // Tapping the plan already selected keeps the chosen quantity and just recomputes the
            // price.
            monthlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重置购买时长为初始值
                    if (buyType == TYPE_YEAR) {
                        switchBuyType(TYPE_MONTH);
                    }
                    updateTotalPrice(car);
                }
            });

            // Mirrors the monthly button. Switching to yearly resets the quantity to 1 and limits
            // the choices to 1 or 2.
            yearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重置购买时长为初始值
                    if (buyType == TYPE_MONTH) {
                        switchBuyType(TYPE_YEAR);
                    }
                    updateTotalPrice(car);
                }
            });

            // Created here and filled with monthly quantities to match the buyType reset above.
            // QuantityAdapter reads this same list, so fillQuantityItems refills it in place.
            quantityItems = new ArrayList<String>();
            fillQuantityItems(TYPE_MONTH);

            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new list, popup and QuantityAdapter. The popup matches the
                    // quantity view's width and is shown below it, raised by 5 pixels.
                    ListView listView = new ListView(context);
                    listView.setCacheColorHint(0);
                    listView.setVerticalScrollBarEnabled(false);//去掉右边滑动条
                    listView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    listView.setCacheColorHint(0);
                    listView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_corner));
                    // The focusable flag, together with the background drawable set below, lets a
                    // touch outside the popup dismiss it.
                    popupWindow = new PopupWindow(listView, timeView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    // Stored in a field so that switchBuyType can notify it when the quantity
                    // range changes.
                    quantityAdapter = new QuantityAdapter(car);
                    listView.setAdapter(quantityAdapter);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAsDropDown(timeView, 0, -5);
                }
            });

            // The first price uses the monthly unit price times the quantity already in timeView
            // from the inflated layout.
            updateTotalPrice(car);
            restMoneyView.setText("" + ZalvoTiaApplication.mUserBase.getMoney());
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For another recipient, an empty account stops with a toast. Otherwise the
                    // purchase dialog stays open during the lookup, so searchAccount decides
                    // whether to close it.
                    if (sendType == 1) {
                        //发送给对方，先查询对方靓号
                        targetAccountId = receiverAccountInput.getText().toString().trim();
                        if (TextUtils.isEmpty(targetAccountId)) {
                            CommonUtils.showToast("请输入对方靓号");
                            return;
                        }
                        searchAccount(targetAccountId, car, dialog);
                    } else {
                        // Buying for oneself sends an empty recipient. buyCar reads the plan and
                        // quantity synchronously before the dialog is dismissed.
                        buyCar(car, "");
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Set only by the buy button when sending to another account.
     */
    private String targetAccountId;
    /**
     * Updated by updateTotalPrice for display; the purchase request sends the quantity, not this
     * total.
     */
    long totalPrice;
    /**
     * Shared by both requests and replaced in each onStart, then dismissed when that request's
     * response or failure arrives.
     */
    private Dialog loadingDialog;

    private void updateTotalPrice(Car car) {
        // Parses the quantity back from the view, so timeView must hold an integer; the popup and
        // switchBuyType only ever write 1 to 11. Example: a monthly price of 30 with quantity 3
        // gives 90, and a year price of 300 with quantity 2 gives 600.
        int quantity = Integer.valueOf(timeView.getText().toString().trim());
        totalPrice = (buyType == 0 ? car.getPrice() : car.getYear_price()) * quantity;
        priceView.setText("" + totalPrice);
    }

    private void switchBuyType(int type) {
        // Both cases highlight the chosen button and grey the other, set the unit label, reset the
        // quantity to 1 and refill the shared quantity list. The popup's adapter, if one was
        // created, is notified so it shows the new range.
        switch (type) {
            case 0: //选择了包月
                monthlyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
                monthlyButton.setTextColor(activity.getResources().getColor(R.color.white));
                yearButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
                yearButton.setTextColor(activity.getResources().getColor(R.color.black));
                timeUnitView.setText(activity.getResources().getString(R.string.month));
                timeView.setText("1");
                buyType = 0;//0 包月
                fillQuantityItems(TYPE_MONTH);
                if (quantityAdapter != null) {
                    quantityAdapter.notifyDataSetChanged();
                }
                break;
            case 1:   //选择了包年
                monthlyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
                monthlyButton.setTextColor(activity.getResources().getColor(R.color.black));
                yearButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
                yearButton.setTextColor(activity.getResources().getColor(R.color.white));
                timeUnitView.setText(activity.getResources().getString(R.string.year));
                timeView.setText("1");
                buyType = 1;
                fillQuantityItems(TYPE_YEAR);
                if (quantityAdapter != null) {
                    quantityAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Clears and refills the same list object, so an existing QuantityAdapter keeps seeing it.
     * Months offer 1 to 11 and years 1 to 2; any other type leaves the list unchanged.
     */
    private void fillQuantityItems(int type) {
        switch (type) {
            case TYPE_MONTH:
                quantityItems.clear();
                for (int i = 1; i <= 11; i++) {
                    quantityItems.add(i + "");
                }
                break;
            case TYPE_YEAR:
                quantityItems.clear();
                for (int i = 1; i <= 2; i++) {
                    quantityItems.add(i + "");
                }
                break;
        }
    }

    /**
     * 查询靓号的真实Id
     */
    public void searchAccount(final String account, final Car car, final Dialog dialog) {
        // Proceeds to buyCar only on code 200. Code 4303 shows a confirm dialog and leaves the
        // purchase dialog open so the account can be corrected. A null body, any other code, a
        // parse error or a network failure closes the purchase dialog and shows a toast.
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        String url = "https://api.liveshow.example/shop/searchAccountid";
        params.put("accountid", account);

        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is created here and dismissed first thing in both onSuccess
                // and onFailure.
                loadingDialog = CommonUtils.createLoadingDialog(activity, "查询中...", true);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loadingDialog.dismiss();
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String msg = jsonObject.optString("message");
                        String code = jsonObject.optString("code");
                        LogUtil2.d("buyvip", "searchAccountId：" + "responseString=" + responseString + ";msg=" + msg);
                        if ("200".equals(code)) { // 靓号查询合法
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The account text the user typed is passed on as the recipient.
                            buyCar(car, account);
                        } else if ("4303".equals(code)) {
                            CommonUtils.showConfirmDialog(activity, "确定", "抱歉，您输入的数字id查无此人！", 1,
                                    new CommonUtils.ConfirmCallback() {
                                        @Override
                                        public void confirm(String editText) {

                                        }

                                        @Override
                                        public void cancle() {

                                        }
                                    });
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                CommonUtils.showToast(msg);
                            } else {
                                CommonUtils.showToast("服务端异常！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast("查询失败，请重试！");
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    CommonUtils.showToast("服务端异常！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable arg3) {
                loadingDialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                CommonUtils.showToast("网络连接超时");
            }
        });

    }

    /**
     * 购买车
     */
    private void buyCar(Car car, String account) {
        // Without a cached user, no request is sent.
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showToast("请登录！");
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        String url = "https://api.liveshow.example/shop/buyCar";
        // Parameters are read at call time: gid is the car id, touser is empty for oneself or
        // holds the entered account, type is buyType and times is the quantity text. A yearly plan
        // of 2 therefore sends type 1 and times 2.
        params.put("gid", car.getId());
        params.put("touser", account);
        params.put("type",buyType);
        params.put("times",timeView.getText().toString().trim());
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("buyCar", "start");
                loadingDialog = CommonUtils.createLoadingDialog(activity, "购买中...", true);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("buyCar", "onSuccess" + responseString);
                loadingDialog.dismiss();
                // A null body only closes the loading dialog. A body that is not valid JSON shows
                // the failure toast instead.
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        handleBuyResult(code, jsonObject, car.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.showToast("购买失败，请重试！");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable arg3) {
                Log.e("buyCar", "onFailure" + responseString);
                loadingDialog.dismiss();
                CommonUtils.showToast("网络连接超时");
            }
        });
    }

    private void handleBuyResult(String code, JSONObject jsonObject, String carName) {
        // On code 200, the activity result carries the car name under carName with result code 24.
        // The cached money and tokencoin are overwritten from the first element of data, and a
        // missing or empty array leaves them as they were. Code 4301 opens the pay guide; 4302 and
        // every other code only show a toast.
        if ("200".equals(code)) {  // code  200
            if (activity!=null) {
                CommonUtils.showToast("购买成功");
                Intent intent = new Intent();
                intent.putExtra("carName", "" + carName);
                // The result reaches the calling activity only when this activity finishes.
                activity.setResult(24, intent);
                //更新用户余额
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        if (ZalvoTiaApplication.mUserBase != null) {
                            ZalvoTiaApplication.mUserBase.setMoney(jsonObject1.optLong("money"));
                            ZalvoTiaApplication.mUserBase.setTokencoin(jsonObject1.optLong("tokencoin"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("4301".equals(code)) {
            PayGuideDialog.show(activity);
        } else if ("4302".equals(code)) {
            CommonUtils.showToast("用户未登录");
        } else {
            CommonUtils.showToast("购买失败");
        }
    }

    /**
     * Both half-row holders are created along with the row holder, so bindCarItemViews can fill
     * them directly.
     */
    private static class ChildHolder {
        CarItemHolder leftCar = new CarItemHolder();
        CarItemHolder rightCar = new CarItemHolder();
    }

    private static class CarItemHolder {
        TextView titleView; // 标题
        LinearLayout container;
        ImageView imageView; // 图标
        TextView carPriceView; // 价格
        RelativeLayout buyContainer; // 购买的容器
    }

    private static class GroupHolder {
        TextView nameView;
    }

    /**
     * Lists the enclosing adapter's quantityItems, so its rows change whenever fillQuantityItems
     * refills that list. The car is kept only to recompute the price after a pick.
     */
    public class QuantityAdapter extends BaseAdapter {

        private Car selectedCar;

        public QuantityAdapter(Car car) {
            selectedCar = car;
        }

        @Override
        public int getCount() {
            if (quantityItems == null) {
                return 0;
            }
            return quantityItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (quantityItems == null) {
                return null;
            }
            return quantityItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (quantityItems == null) {
                return 0;
            }
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh; the list holds at most 11 items.
            convertView = LayoutInflater.from(activity).inflate(R.layout.shop_superaccount_dialog_list_item, parent, false);
            TextView textName = (TextView) convertView.findViewById(R.id.tv_name);
            textName.setText(quantityItems.get(position));
            textName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a quantity closes the popup, writes the value into timeView and
                    // recomputes the price, which reads the value back from there.
                    popupWindow.dismiss();
                    timeView.setText(quantityItems.get(position));
                    updateTotalPrice(selectedCar);
                }
            });
            return convertView;
        }
    }

}
