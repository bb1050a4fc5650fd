/*
 * Shows a grid of task badges handed in through setBadges, or an empty-state hint when there are
 * none. setBadges must be called before the view is first created: onCreateView inflates the
 * layout only once, initViews looks up the grid and empty-state views, and showBadges reads the
 * stored list at that moment. The inner BadgeAdapter binds each badge's icon, reformatted
 * description, remaining-time text and state label, using formatDesc and updateState from the
 * outer fragment. The inflated root view is kept when the view is destroyed and is detached from
 * its old parent so it can be returned again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AnchorBadgesFragment extends BaseLazyFragment {

    private View rootView;
    /**
     * Supplied by setBadges and read only once, when the view is first built, so later calls do
     * not refresh a grid that is already shown.
     */
    private List<TaskBadge> badges;
    private GridView badgesGrid;
    /**
     * Text put into the empty layout when the badge list is null or empty.
     */
    private String emptyHint;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private String tag= "AnchorBadgesFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and cached; on later calls the same view, with its
        // adapter already set, is returned as is.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.ns_badges_anchor, container, false);
            initViews(rootView);
        }
        return rootView;


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initViews(View root) {
        badgesGrid = (GridView) root.findViewById(R.id.badges_gv);
        emptyLayout = (LinearLayout) root.findViewById(R.id.no_data);
        emptyText = (TextView) root.findViewById(R.id.no_data_text);
        showBadges();
    }

    private void showBadges() {
        // A null list and an empty list both take the empty branch; in this class the empty layout
        // is only made visible here and is never hidden again.
        if (badges == null || badges.size() <= 0){
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(emptyHint);
        } else {
            BadgeAdapter adapter = new BadgeAdapter(badges);
            badgesGrid.setAdapter(adapter);
        }
    }

    /**
     * Adapter over the list given at construction; it uses the outer fragment's activity and its
     * helper methods, so it can only bind rows while the fragment is attached.
     */
    public class BadgeAdapter extends BaseAdapter{

        private List<TaskBadge> badges;

        public BadgeAdapter(List<TaskBadge> badges) {
            this.badges = badges;
        }

        @Override
        public int getCount() {
            return badges.size();
        }

        @Override
        public Object getItem(int position) {
            return badges.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow an item if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View holder pattern: child views are looked up once per inflated row and stored in
            // the row's tag, so recycled rows skip the findViewById calls.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ns_badges_item, null);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_badges_icon);
                viewHolder.descText = (TextView)convertView.findViewById(R.id.tv_badges_desc);
                viewHolder.timeText = (TextView)convertView.findViewById(R.id.tv_badges_time);
                viewHolder.stateText = (TextView)convertView.findViewById(R.id.tv_badges_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TaskBadge taskBadge = badges.get(position);
            ZalvoTiaApplication.displayImage(viewHolder.icon, taskBadge.getUrl(), imageOptions);
            // The description is trimmed here, then formatDesc removes all inner spaces and splits
            // it over two lines.
            String descText = formatDesc(taskBadge.getDesc().trim());
            viewHolder.descText.setText(descText);
            String time = taskBadge.getSur_time();
            // A remaining time equal to the permanent literal gets its own string; any other value
            // is substituted into the formatted time string.
            if ("永久".equals(time)){
                viewHolder.timeText.setText(getActivity().getResources().getString(R.string.badges_item_time_forever));
            } else {
                viewHolder.timeText.setText(getActivity().getResources().getString(R.string.badges_item_time, time));
            }
            // Runs after the time text is set because it hides or shows that same time view
            // depending on the status.
            updateState(viewHolder.stateText, taskBadge.getStatus(), viewHolder.timeText);
            return convertView;
        }

        /**
         * RGB_565 uses two bytes per pixel instead of four for ARGB_8888; one default badge
         * drawable covers loading, an empty URI and failure, images are cached on disk, and
         * IN_SAMPLE_INT decodes at an integer sample factor.
         */
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.badge_default)
                .showImageForEmptyUri(R.drawable.badge_default)
                .showImageOnFail(R.drawable.badge_default)
                .showStubImage(R.drawable.badge_default)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();


        class ViewHolder{
            ImageView icon;
            TextView descText;
            TextView timeText;
            TextView stateText;
        }
    }

    // inserts a line break after the character at the split position of the description
    private String formatDesc(String desc){
        if (TextUtils.isEmpty(desc))
            return "";
        // Spaces are removed before the prefix and length checks, so every split point counts
        // characters without spaces. For example, a description that becomes ABCDEFG is returned
        // as ABCDE, CR LF, then FG; one of exactly five characters gets a trailing line break, and
        // one of four or fewer comes back unchanged.
        String tDesc = desc.replace(" ","");
        if (tDesc.startsWith("七天"))
            tDesc = tDesc.substring(0, 5) + "\r\n" + tDesc.substring(5);
        else if (tDesc.startsWith("累计"))
            tDesc = tDesc.substring(0, 4) + "\r\n" + tDesc.substring(4);
        else if (tDesc.length() > 4)
            tDesc = tDesc.substring(0, 5) + "\r\n" + tDesc.substring(5);
        return tDesc;
    }


    private void updateState(TextView tv,int state,TextView tvTime){
        // Statuses 0 and 1 show the same not-achieved label and make the time INVISIBLE, which
        // keeps its space in the row; status 2 shows the achieved label and the time; any other
        // value changes nothing.
        switch (state){
            case 0:
                tv.setText(getActivity().getResources().getString(R.string.badges_item_state_no));
                tv.setBackgroundResource(R.drawable.badges_stateno_btn);
                tvTime.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv.setText(getActivity().getResources().getString(R.string.badges_item_state_no));
                tv.setBackgroundResource(R.drawable.badges_stateno_btn);
                tvTime.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv.setText(getActivity().getResources().getString(R.string.badges_item_state_ok));
                tv.setBackgroundResource(R.drawable.badges_stateok_btn);
                tvTime.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root view may still be attached to the old container; it is detached so
        // onCreateView can return it into a new one, since a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
    }
    /**
     * Must run before onCreateView first builds the view for these values to be shown.
     */
    public void setBadges(List<TaskBadge> badges,String emptyHint){
        this.badges = badges;
        this.emptyHint = emptyHint;
    }
}
