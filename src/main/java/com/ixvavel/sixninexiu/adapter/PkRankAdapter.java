/*
 * Shows a PK ranking list. Each row holds a rank number, nickname, PK value, win count and avatar.
 * Data arrives through setRankInfos, which replaces the list and refreshes the adapter. When there
 * is no data, a single empty placeholder row is shown. Rank 1 to 3 get their own text colors,
 * chosen by reading back the rank text just written to the row.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.PKRank;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * pk排行适配器
 */
public class PkRankAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and possibly null until setRankInfos is first called with a non-null list.
     */
    public List<PKRank.PkRankInfo> rankInfos;

    public PkRankAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null or empty list still reports one row, so the list shows one blank placeholder
        // item.
        if (rankInfos == null) {
            return 1;
        } else {
            if (rankInfos.size() == 0) {
                return 1;
            } else {
                return rankInfos.size();
            }


        }

    }

    @Override
    public Object getItem(int position) {
        return rankInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PkRankHolder holder;
        //如果该convertView没有被复用过就调用该方法，若被复用过就可以顺利的else
        if (convertView == null || rankInfos == null || rankInfos.size() == 0) {
            //加载item的布局文件
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.pk_ranking_list_item, parent, false);
            holder = new PkRankHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_ranking);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_nickname);
            holder.pkValues = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_pk_values);
            holder.winNum = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_win_num);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.civ_pk_ranking_item_avatar);
            //给convertView打上标签，是他可以携带一个Object object
            //在此处打上holder标签，这样就把holder实例和convertView做了绑定
            convertView.setTag(holder);
        } else {
            holder = (PkRankHolder) convertView.getTag();
        }
        if (rankInfos == null) {
            return convertView;
        }
        if (rankInfos.size() == 0) {
            return convertView;
        }

        PKRank.PkRankInfo pkRankInfo = rankInfos.get(position);
        // Ranks are 1-based: position 0 shows "1" and position 9 shows "10".
        holder.rank.setText(position + 1 + "");
        // Must run after the rank text is set, because setRankColor reads that text back to choose
        // the color.
        setRankColor(holder.rank);
        holder.nickname.setText("" + pkRankInfo.getNickname());
        //pk值,带数字的字符串的占位符
        holder.pkValues.setText(convertView.getContext().getResources().getString(R.string.pk_ranking_list_pk_values, "" + pkRankInfo.getPrice()));
        //pk胜利值
        holder.winNum.setText(convertView.getContext().getResources().getString(R.string.pk_ranking_list_win_num, "" + pkRankInfo.getWinnum()));
        ZalvoTiaApplication.displayImage(holder.avatar, pkRankInfo.getHeadimage() + "");
        return convertView;
    }

    /**
     * 根据排行设置 排行文字的颜色值
     *
     * @param rankView
     */
    private void setRankColor(TextView rankView) {
        // Works from the displayed text, so "1", "2" and "3" get the top-three colors, and
        // anything else, such as "10", gets the default color.
        String rank = rankView.getText().toString().trim();
        switch (rank) {
            case "1":
                rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_first));
                break;
            case "2":
                rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_second));
                break;
            case "3":
                rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_thirdly));
                break;
            default:
                rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_default));
        }
    }

    /**
     * 将数据刷进适配器
     */
    public void setRankInfos(List<PKRank.PkRankInfo> infos) {
        // A null argument is ignored and the current data is kept; passing an empty list shows the
        // placeholder row instead.
        if (infos == null) {
            return;
        }
        rankInfos = null;
        rankInfos = infos;
        this.notifyDataSetChanged(); //刷新适配器
    }

    /**
     * 返回当前适配的数据源
     */
    public List<PKRank.PkRankInfo> getRankInfos() {
        return rankInfos;
    }

    class PkRankHolder {
        TextView rank;
        TextView nickname;
        TextView pkValues;
        TextView winNum;

        CircularImageView avatar;
    }

}
