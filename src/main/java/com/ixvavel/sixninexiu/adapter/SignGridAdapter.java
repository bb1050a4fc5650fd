/*
 * Renders a monthly sign-in calendar: one grid cell per day, each with a coin image and a cover
 * image. refresh, called only from the constructor, copies the sign status, per-day status map,
 * entry count, award map and month length out of SignDataNew, so later changes to that object are
 * not picked up. Cells with an award entry go through bindAward and bindRewardIcon to show a chest
 * from boxIcons; other cells show a coin drawable chosen by level and the day's status. The
 * ShareDialogListener is called during binding when the full-attendance chest qualifies.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.GiftNew;
import com.ixvavel.sixninexiu.bean.SignDataNew;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

public class SignGridAdapter extends BaseAdapter
{

    private SignDataNew signData;
    private Context context;
    private int signStatus;
    /**
     * Holds the number of entries in the status map; bindRewardIcon treats signedCount - 1 as the
     * latest signed day's index.
     */
    private int signedCount;
    private Map<String, Integer> signStatusMap;
    /**
     * Stays 0 when the month-day string is empty, which leaves the grid empty.
     */
    private int monthDays;
    private Map<String, ArrayList<GiftNew>> awardMap;
    private ShareDialogListener shareListener;

    /**
     * Closed and open chest drawables in pairs: for chest type t (1 to 4), the closed icon is at
     * (t - 1) * 2 and the open one at t * 2 - 1, so type 3 uses 4 and 5.
     */
    private int[] boxIcons = {R.drawable.sign_reward_box1_nomal,
            R.drawable.sign_reward_box1_open,
            R.drawable.sign_reward_box2_nomal,
            R.drawable.sign_reward_box2_open,
            R.drawable.sign_reward_box3_nomal,
            R.drawable.sign_reward_box3_open,
            R.drawable.sign_reward_allsign_box_nomal,
            R.drawable.sign_reward_allsign_box_open};

    public SignGridAdapter(Context context, SignDataNew signData, ShareDialogListener listener)
    {
        this.context = context;
        this.signData = signData;
        this.shareListener = listener;
        refresh();
    }

    private void refresh()
    {
        signStatus = signData.getSignStatus();
        signStatusMap = signData.getList();
        signedCount = signData.getList() == null ? 0 : signData.getList().size();
        awardMap = signData.getAwardList();
        if (!TextUtils.isEmpty(signData.getMonthDay()))
        {
            // A non-numeric month-day string throws NumberFormatException here.
            monthDays = Integer.valueOf(signData.getMonthDay());
        }
    }

    @Override
    public int getCount()
    {
        return monthDays;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SignViewHolder holder;
        if (convertView == null)
        {
            holder = new SignViewHolder();
            convertView = View.inflate(context, R.layout.sign_gv_item, null);

            holder.coinView = (ImageView) convertView.findViewById(R.id.iv_sign_gv_item_coin);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_sign_gv_item_cover);

            convertView.setTag(holder);
        }
        else
        {
            holder = (SignViewHolder) convertView.getTag();
        }
        // Awards and statuses are keyed by the zero-based position written as a string, such as
        // "0" for the first cell; only the first gift's type picks the chest.
        ArrayList<GiftNew> awardList = awardMap.get("" + position);
        //签到奖励
        if (awardList != null && awardList.size() > 0)
        {
            String awardType = awardList.get(0).getAwardtype();
            bindAward(awardType, position, holder);
        }
        else
        {
            // A cell without an award starts with the signed look, meaning normal background,
            // signed icon and signed cover; the status branches below override parts of it.
            holder.coinView.setVisibility(View.VISIBLE);
            holder.coinView.setBackgroundResource(R.drawable.sign_gvitem_shape_nomal);
            holder.coinView.setImageResource(R.drawable.sign_signed_icon);
            int padding = CommonUtils.dip2px(context, 6);
            holder.coinView.setPadding(padding, padding, padding, padding);

            holder.coverView.setVisibility(View.VISIBLE);
            holder.coverView.setBackgroundResource(R.drawable.sign_gvitem_shape_cover);
            holder.coverView.setPadding(CommonUtils.dip2px(context, 17), CommonUtils.dip2px(context, 17), CommonUtils.dip2px(context, 3), CommonUtils.dip2px(context, 3));
            holder.coverView.setImageResource(R.drawable.sign_gvitem_signed_icon);

            // Level 4, 3 and 2 each select their own coin drawable; any other level keeps the
            // default one.
            int signLevel = signData.getLevel();
            int coinDrawableResId = R.drawable.sign_100exp_icon;
            if (signLevel == 4)
            {
                coinDrawableResId = R.drawable.sign_1wexp_icon;
            }
            else if (signLevel == 3)
            {
                coinDrawableResId = R.drawable.sign_2000exp_icon;
            }
            else if (signLevel == 2)
            {
                coinDrawableResId = R.drawable.sign_500exp_icon;
            }
            // Statuses 1 and -1 keep the signed look; 0 swaps in the overdue icon and the resign
            // cover on a transparent background; 2 shows today's coin with no cover only when
            // signStatus is 0, otherwise it keeps the signed look.
            if (signStatusMap.get("" + position) != null)
            {
                if (signStatusMap.get("" + position) == 1)
                {//已签到
                }
                else if (signStatusMap.get("" + position) == -1)
                {//未签到

                }
                else if (signStatusMap.get("" + position) == 0)
                {//过期未签到
                    holder.coinView.setImageResource(R.drawable.sign_overdue_icon);
                    int coverPadding = CommonUtils.dip2px(context, 3);
                    holder.coverView.setPadding(coverPadding, coverPadding, coverPadding, coverPadding);
                    holder.coverView.setImageResource(R.drawable.sign_resign_icon);
                    holder.coverView.setBackgroundResource(R.color.transparent);
                }
                else if (signStatusMap.get("" + position) == 2)
                {//今天
                    if (signStatus == 0)
                    {//今天可签到
                        holder.coinView.setBackgroundResource(R.drawable.sign_gvitem_shape_today);
                        holder.coinView.setImageResource(coinDrawableResId);
                        holder.coverView.setVisibility(View.GONE);
                    }
                }
            }
            else
            {//今天以后的日期
                // Days with no status entry show the level coin without a cover.
                holder.coinView.setImageResource(coinDrawableResId);
                holder.coverView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class SignViewHolder
    {
        private ImageView coinView;
        private ImageView coverView;
    }


    /**
     * Hides the cover and clears the background, then sets padding by type: 3 dp for types 1 and
     * 2, 2 dp for type 3, and none for "-1", which maps to chest type 4.
     */
    private void bindAward(String awardType, int position, SignViewHolder holder)
    {
        holder.coinView.setVisibility(View.VISIBLE);
        holder.coinView.setBackgroundResource(R.color.transparent);
        holder.coverView.setVisibility(View.GONE);
        if ("1".equals(awardType))
        {
            int paddig = CommonUtils.dip2px(context, 3);
            holder.coinView.setPadding(paddig, paddig, paddig, paddig);
            bindRewardIcon(awardType, position, holder);
        }
        else if ("2".equals(awardType))
        {
            int paddig = CommonUtils.dip2px(context, 3);
            holder.coinView.setPadding(paddig, paddig, paddig, paddig);
            bindRewardIcon(awardType, position, holder);
        }
        else if ("3".equals(awardType))
        {
            int paddig = CommonUtils.dip2px(context, 2);
            holder.coinView.setPadding(paddig, paddig, paddig, paddig);
            bindRewardIcon(awardType, position, holder);
        }
        else if ("-1".equals(awardType))
        {//allsign
            holder.coinView.setPadding(0, 0, 0, 0);
            bindRewardIcon("4", position, holder);
        }
    }

    private void bindRewardIcon(String awardType, int position, SignViewHolder holder)
    {
        // Only called with "1" to "4", which Integer.valueOf parses into a boxIcons pair index.
        int remoteIconIndex = Integer.valueOf(awardType);
        // Example: signedCount 5 gives index 4, so cell 4 is the latest signed day, cells 0 to 3
        // show open chests and cells 5 and later show closed ones.
        int lastSignedDayIndex = signedCount - 1;
        if (position == lastSignedDayIndex)
        {
            // When today is not yet signed, the latest cell shows a closed chest. After signing,
            // the full-attendance chest stays closed unless chestStatus is 2, and chestStatus 1
            // also calls showShareDia on each bind of that cell.
            if (signData.getSignStatus() != 1)
            {//不是今日已签
                holder.coinView.setImageResource(boxIcons[(remoteIconIndex - 1) * 2]);                   //未开宝箱
            }
            else
            {//已签到的话,再看有没有开
                if ("4".equals(awardType) && signData.getChestStatus() != 2)
                {
                    holder.coinView.setImageResource(boxIcons[(remoteIconIndex - 1) * 2]);                   //未开宝箱
                    if (signData.getChestStatus() == 1 && shareListener != null)
                    {
                        shareListener.showShareDia();
                    }
                }
                else
                {
                    holder.coinView.setImageResource(boxIcons[remoteIconIndex * 2 - 1]);                 //开宝箱
                }
            }
        }
        else if (position <= lastSignedDayIndex)
        {//已签过的天
            holder.coinView.setImageResource(boxIcons[remoteIconIndex * 2 - 1]);                     //已开宝箱
        }
        else if (position > lastSignedDayIndex)
        {//未签到
            holder.coinView.setImageResource(boxIcons[(remoteIconIndex - 1) * 2]);                   //未开宝箱
        }
    }

    /**
     * Implemented by the host to show a share dialog when the full-attendance chest qualifies.
     */
    public interface ShareDialogListener
    {
        void showShareDia();
    }

}
