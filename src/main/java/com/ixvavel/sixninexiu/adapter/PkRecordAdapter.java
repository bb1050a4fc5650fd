/*
 * Lists PK records, one row per record, showing its time, its length in minutes, a colored result
 * label and up to three participant avatars. Records arrive through updateRecords, which can first
 * empty the list, and getRecords hands out that same list. An empty list still yields one row,
 * which getView inflates but does not bind.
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
import com.ixvavel.sixninexiu.bean.PKRecord;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class PkRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: updateRecords adds to it and getRecords returns it directly.
     */
    List<PKRecord.PkRecordInfo> pkRecords = new ArrayList<PKRecord.PkRecordInfo>();

    /**
     * context must be an Activity, since getView casts it to reach the layout inflater.
     */
    public PkRecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // At least one row is always shown
        if (pkRecords == null) {
            return 1;
        } else if (pkRecords.size() == 0) {
            return 1;
        }
        return pkRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return pkRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PkRecordViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against parent without attaching lets the row take layout params that fit
            // the list.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.pk_record_list_item, parent, false);
            viewHolder = new PkRecordViewHolder();
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_pk_record_item_date);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_pk_record_item_type);
            viewHolder.resultText = (TextView) convertView.findViewById(R.id.tv_pk_record_item_result);
            viewHolder.pOneAvatar = (CircularImageView) convertView.findViewById(R.id.civ_pk_record_item_pone);
            viewHolder.pTwoAvatar = (CircularImageView) convertView.findViewById(R.id.civ_pk_record_item_ptwo);
            viewHolder.pThreeAvatar = (CircularImageView) convertView.findViewById(R.id.civ_pk_record_item_pthree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PkRecordViewHolder) convertView.getTag();
        }
        // The single row shown for an empty list skips all binding, so it keeps whatever text and
        // images the view already had.
        if (pkRecords != null && pkRecords.size() != 0) {
            PKRecord.PkRecordInfo info = pkRecords.get(position);
            viewHolder.dateText.setText("" + info.getPktime());
            // The length gets a minutes suffix, e.g. 5 becomes "5分钟".
            viewHolder.typeText.setText(info.getLength() + "分钟");
            // pkresult values "0", "1" and "2" select the draw, win and loss labels, each with its
            // own color. Any other value leaves the previous label and color.
            if ("0".equals(info.getPkresult())) {
                viewHolder.resultText.setText("平");
                viewHolder.resultText.setTextColor(viewHolder.resultText.getContext().getResources().getColor(R.color.pk_record_list_item_text_result_t));
            } else if ("1".equals(info.getPkresult())) {
                viewHolder.resultText.setText("胜");
                viewHolder.resultText.setTextColor(viewHolder.resultText.getContext().getResources().getColor(R.color.pk_record_list_item_text_result_y));
            } else if ("2".equals(info.getPkresult())) {
                viewHolder.resultText.setText("负");
                viewHolder.resultText.setTextColor(viewHolder.resultText.getContext().getResources().getColor(R.color.pk_record_list_item_text_result_f));
            }
            List<PKRecord.PkRecordInfo.PkuidBean> pkuid = info.getPkuid();
            // With no participants all avatars are hidden.
            if (pkuid == null || pkuid.size() == 0) {
                viewHolder.pOneAvatar.setVisibility(View.GONE);
                viewHolder.pTwoAvatar.setVisibility(View.GONE);
                viewHolder.pThreeAvatar.setVisibility(View.GONE);
                return convertView;
            } else {
                bindAvatars(viewHolder, pkuid);
            }
        }
        return convertView;
    }

    /**
     * For one to three participants, shows exactly as many avatars as there are participants and
     * fills them in list order. Larger lists match no case, so the avatars are left unchanged.
     */
    private void bindAvatars(PkRecordViewHolder viewHolder, List<PKRecord.PkRecordInfo.PkuidBean> pkuid) {
        switch (pkuid.size()) {
            case 1:
                viewHolder.pOneAvatar.setVisibility(View.VISIBLE);
                viewHolder.pTwoAvatar.setVisibility(View.GONE);
                viewHolder.pThreeAvatar.setVisibility(View.GONE);
                ZalvoTiaApplication.displayImage(viewHolder.pOneAvatar, pkuid.get(0).getHeadimage());
                break;
            case 2:
                viewHolder.pOneAvatar.setVisibility(View.VISIBLE);
                viewHolder.pTwoAvatar.setVisibility(View.VISIBLE);
                viewHolder.pThreeAvatar.setVisibility(View.GONE);
                ZalvoTiaApplication.displayImage(viewHolder.pOneAvatar, pkuid.get(0).getHeadimage());
                ZalvoTiaApplication.displayImage(viewHolder.pTwoAvatar, pkuid.get(0x01).getHeadimage());
                break;
            case 3:
                viewHolder.pOneAvatar.setVisibility(View.VISIBLE);
                viewHolder.pTwoAvatar.setVisibility(View.VISIBLE);
                viewHolder.pThreeAvatar.setVisibility(View.VISIBLE);
                ZalvoTiaApplication.displayImage(viewHolder.pOneAvatar, pkuid.get(0x00).getHeadimage());
                ZalvoTiaApplication.displayImage(viewHolder.pTwoAvatar, pkuid.get(0x01).getHeadimage());
                ZalvoTiaApplication.displayImage(viewHolder.pThreeAvatar, pkuid.get(0x02).getHeadimage());
                break;
            default:
                break;
        }
    }

    /**
     * isClean drops the existing records first. A refresh is requested after a clean and whenever
     * the new batch has entries.
     */
    public void updateRecords(List<PKRecord.PkRecordInfo> records, boolean isClean) {
        if (isClean) {
            pkRecords.clear();
            notifyDataSetChanged();
        }
        if (records != null && records.size() != 0) {
            pkRecords.addAll(records);
            notifyDataSetChanged();
        }
    }

    class PkRecordViewHolder {
        TextView dateText;
        TextView typeText;
        TextView resultText;
        CircularImageView pOneAvatar;
        CircularImageView pTwoAvatar;
        CircularImageView pThreeAvatar;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made to it appear on the next redraw.
     */
    public List<PKRecord.PkRecordInfo> getRecords() {
        return pkRecords;
    }
}
