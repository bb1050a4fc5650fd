/*
 * Shows a list of games taken from GameCenterHelper, with a back button that finishes the host
 * activity. The layout is inflated and filled only on the first onCreateView. Later calls reuse
 * the cached view, which onDestroyView detaches from its old parent. Tapping a row passes that
 * row's Version to GameCenterHelper.onClick.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.Version;

import java.util.List;

/**
 * 游戏中心
 */
public class GameCenterFragment extends Fragment {

    private View rootView;
    private ListView listView;

    private List<Version> versions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_discovery2, container, false);
            initTitleBar();
            listView = rootView.findViewById(R.id.lv_discovery);
            loadGameList();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initTitleBar() {
        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText("游戏中心");
        rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null){
                    getActivity().finish();
                }
            }
        });
        rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
    }

    /**
     * Leaves the list with no adapter, and so empty, when there is no activity or when the helper
     * returns null or no versions.
     */
    private void loadGameList(){

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        versions = GameCenterHelper.getDiscoveryVersionListData();

        if (versions == null)
            return;

        if (versions.size() == 0)
            return;

        GameListAdapter adapter = new GameListAdapter(getActivity(), versions);
        listView.setAdapter(adapter);


        // Position i indexes versions, the same list object the adapter reads, so the tapped row
        // and the Version passed on match.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Version version = versions.get(i);
                GameCenterHelper.onClick(getActivity(), version, null, false);
            }
        });
    }

    /**
     * Fills rows from a list of Version objects; a null list counts as zero rows.
     */
    class GameListAdapter extends BaseAdapter {

        private Context context;
        private List<Version> versions;

        public GameListAdapter(Context context, List<Version> versions) {
            this.context = context;
            this.versions = versions;
        }

        @Override
        public int getCount() {
            return versions == null ? 0 : versions.size();
        }

        @Override
        public Object getItem(int i) {
            return versions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when the ListView offers no recycled view. The holder stored
            // as the tag avoids repeating findViewById when a row is reused.
            if (view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.discovery_gamelist_item, viewGroup, false);
                viewHolder.icon = view.findViewById(R.id.iv_game_icon);
                viewHolder.name = view.findViewById(R.id.tv_game_name);
                viewHolder.desc = view.findViewById(R.id.tv_game_desc);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Icon, name and description are all set on every call, so a recycled row does not
            // keep the previous game's content.
            Version version = versions.get(i);

            ZalvoTiaApplication.displayImage(viewHolder.icon, version.getIcon_url());

            viewHolder.name.setText(version.getGame_name());
            viewHolder.desc.setText(version.getGame_desc());

            return view;
        }

        class ViewHolder{
            public ImageView icon;
            public TextView name;
            public TextView desc;
        }
    }
}
