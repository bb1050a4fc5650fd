/*
 * Lists incoming PK requests with the sender's nickname, a type label, the duration in minutes and
 * the time, and forwards accept or refuse taps to an OnPkRespondListener with the request's pkid.
 * The adapter keeps the list it was given, and replaceData refills that same list in place before
 * notifying the view.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.PKListBean;

import java.util.List;

/**
 * PK 消息中心列表适配器
 *
 *
 */
public class PkListAdapter extends BaseAdapter {

    /**
     * Shared with the caller: replaceData clears and refills this object, and getCount assumes it
     * is non-null.
     */
    private List<PKListBean.DataBean.PklistBean> pkList;

    private Context context;

    private OnPkRespondListener listener;

    public PkListAdapter(Context context, List<PKListBean.DataBean.PklistBean> pkList, OnPkRespondListener listener) {
        this.pkList = pkList;
        this.context = context;
        this.listener = listener;
    }

    public void replaceData(List<PKListBean.DataBean.PklistBean> list) {
        // A null list is ignored, which leaves the current rows in place and skips the refresh.
        if (list != null) {
            pkList.clear();
            pkList.addAll(list);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView nicknameView;
        TextView durationView;
        TextView timeView;
        TextView typeView;
        Button acceptButton;
        Button refuseButton;
    }

    public interface OnPkRespondListener {
        /**
         * isAccept is true for the accept button and false for the refuse button.
         */
        public void onRespond(String requestId, boolean isAccept);
    }

    @Override
    public int getCount() {
        return pkList.size();
    }

    @Override
    public Object getItem(int position) {
        return pkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final PKListBean.DataBean.PklistBean bean = pkList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mbplay_pk_message_item, null);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_message_nickname);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_message_duration);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_message_type);
            holder.acceptButton = (Button) convertView.findViewById(R.id.bt_accept);
            holder.refuseButton = (Button) convertView.findViewById(R.id.bt_refuse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry returns the row without binding text or listeners.
        if (bean == null) return convertView;

        holder.nicknameView.setText(bean.getSrcnickname());

        // Type codes 3, 2, 1 and 8 each get their own label, and any other code shows the plain PK
        // label.
        if (3 == bean.getType()) {
            holder.typeView.setText("全平台PK");
        } else if(2 == bean.getType()) {
            holder.typeView.setText("同等级PK");
        } else if(1 == bean.getType()) {
            holder.typeView.setText("指定PK");
        } else if(8 == bean.getType()){
            holder.typeView.setText("财神PK");
        } else {
            holder.typeView.setText("PK");
        }

        // Duration is shown with a minutes suffix; for example, 5 becomes "5分钟".
        holder.durationView.setText(bean.getDuration() + "分钟");
        holder.timeView.setText(bean.getPktime());

        // Both listeners capture this row's bean and are replaced on every bind, so a recycled row
        // responds for the request it now shows.
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRespond(bean.getPkid(), true);
            }
        });
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRespond(bean.getPkid(), false);
            }
        });

        return convertView;
    }
}
