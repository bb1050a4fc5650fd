/*
 * Binds a list of anchor PK ranking entries to list rows, each showing a rank number, a nickname,
 * a level badge and a star string. getView fills either a new row or a recycled one through a
 * holder kept in the row's tag. It numbers the row from its position, then colors that number by
 * reading it back from the text view. The badge level is built from the entry's dan and grade.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorPKlevel;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.List;

public class AnchorPkRankAdapter extends BaseAdapter {
    /**
     * Ranking entries in display order. A null list makes getCount report zero rows, and the
     * constructor keeps the caller's list itself, so later changes to it show once the list is
     * redrawn.
     */
    private List<AnchorPKlevel.DataBean.AnchorRankBean> rankList ;
    private  Context context;

    public AnchorPkRankAdapter(Context context,List rankList){
        this.rankList=rankList;
        this.context=context;


    }

    @Override
    public int getCount() {
        return rankList != null ? rankList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAnchorRank(position);
    }

    /**
     * Indexes the list directly, so callers must pass a position below getCount.
     */
    public AnchorPKlevel.DataBean.AnchorRankBean getAnchorRank(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnchorPkRankViewHolder vh = null;
        if (convertView == null) {
            vh = new AnchorPkRankViewHolder();
            convertView = View.inflate(context, R.layout.ns_mb_play_pkhonur_list_item, null);
            vh.nicknameText = (TextView) convertView.findViewById(R.id.tv_rank_nickname);
            vh.levelIcon = (ImageView) convertView.findViewById(R.id.iv_pk_level);
            vh.starText = (TextView) convertView.findViewById(R.id.iv_pk_level_star);
            vh.rankNumText = (TextView) convertView.findViewById(R.id.tv_rank_num);
            convertView.setTag(vh);
        } else {
            vh = (AnchorPkRankViewHolder) convertView.getTag();
        }

        // The rank shown is the position plus one, so position 0 shows "1". setRankColor reads
        // this text back, so it must run after the text is set.
        vh.rankNumText.setText("" + (getItemId(position) + 0x01));
        setRankColor(vh.rankNumText);

        AnchorPKlevel.DataBean.AnchorRankBean rankAnchor = getAnchorRank(position);

        vh.nicknameText.setText(rankAnchor.getNickname());
        // Dan and grade are joined as decimal text and then parsed, e.g. dan 2 and grade 3 give
        // "23" and level 23. Joined text that is not a whole number makes parseInt throw.
        String datestr = "" + rankAnchor.getDan() + rankAnchor.getGrade();
        int level = Integer.parseInt(datestr);
        CommonUtils.setPkRankBadge(vh.levelIcon, level);
        setStarText(rankAnchor.getStar(),vh.starText);

        return convertView;
    }

    /**
     * Writes as many stars as star for values 1 to 6. Any other value writes an empty string,
     * which also clears text left in a recycled row.
     */
    private  void setStarText (int star ,TextView starText){
        String starStr="";
        switch (star){
            case 1:
                starStr="★";
                break;
            case 2:
                starStr="★★";
                break;
            case 3:
                starStr="★★★";
                break;
            case 4:
                starStr="★★★★";
                break;
            case 5:
                starStr="★★★★★";
                break;
            case 6:
                starStr="★★★★★★";
                break;
            default:
                break;
        }

        starText.setText(starStr);
    }

    private void setRankColor(TextView textView) {
        // The first three ranks get their own colors, all others the default one
        int color;
        switch (textView.getText().toString().trim()) {
            case "1":
                color = textView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_first);
                textView.setTextColor(color);
                break;
            case "2":
                color = textView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_second);
                textView.setTextColor(color);
                break;
            case "3":
                color = textView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_thirdly);
                textView.setTextColor(color);
                break;
            default:
                color = textView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_default);
                textView.setTextColor(color);
                break;
        }
    }



    /**
     * Holds the row's child views so that a recycled row skips the findViewById lookups. It is
     * stored in the row's tag.
     */
    class AnchorPkRankViewHolder {
        TextView nicknameText;
        ImageView levelIcon;
        TextView starText;
        TextView rankNumText;
    }
}
