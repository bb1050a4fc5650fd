/*
 * Maps share-channel keys to an icon and label for a list of share targets. Five keys are
 * recognised; any other key hides the row's ll_item, although that position still counts in
 * getCount. Every getView call inflates a fresh row.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter
{

    private Context context;
    private List<String> shareTypes;

    public ShareAdapter(Context context, List<String> shareTypes)
    {
        this.shareTypes = shareTypes;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // A null list throws here; an empty list gives zero rows.
        return shareTypes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return shareTypes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored and a new row is inflated for every position.
        convertView = View.inflate(context, R.layout.ns_share_item, null);

        LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        ImageView shareStyle_icon = (ImageView) convertView.findViewById(R.id.shareStyle_icon);
        TextView shareStyle_text = (TextView) convertView.findViewById(R.id.shareStyle_text);

        final String shareKey = shareTypes.get(position);

        // Reset to visible first so only the fallback branch below hides it.
        ll_item.setVisibility(View.VISIBLE);
        if ("wx_frend".equals(shareKey))
        {
            shareStyle_icon.setImageResource(R.drawable.icon_login_wx_original);
            shareStyle_text.setText("微信");
        }
        else if ("wx_circle".equals(shareKey))
        {
            shareStyle_icon.setImageResource(R.drawable.sign_share_wx);
            shareStyle_text.setText("朋友圈");
        }
        else if ("qq_frend".equals(shareKey))
        {
            shareStyle_icon.setImageResource(R.drawable.sign_share_qq);
            shareStyle_text.setText("QQ");
        }
        else if ("qq_zone".equals(shareKey))
        {
            shareStyle_icon.setImageResource(R.drawable.sign_share_qqarea);
            shareStyle_text.setText("QQ空间");
        }
        else if ("wb".equals(shareKey))
        {
            shareStyle_icon.setImageResource(R.drawable.sign_share_sina);
            shareStyle_text.setText("微博");
        }
        else
        {
            ll_item.setVisibility(View.GONE);
        }
        return convertView;
    }
}
