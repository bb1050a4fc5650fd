/*
 * Shows a floating content panel over a live room. The first show() inflates the ViewStub into a
 * FrameLayout and posts events that hide the background view and the close button. It then slides
 * the layout up from just below the screen and puts in a fragment picked by an integer type. A tap
 * on the layout calls hide(), which slides the panel down and posts the matching show events. When
 * that animation ends, it removes the hosted fragment and sets the layout GONE. The
 * slideOutAnimator field ties the two animations together, so a slide-in started during a
 * slide-out keeps the panel and its new fragment.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.ActiveFansFragment;
import com.ixvavel.sixninexiu.fragment.AudienceFragment;
import com.ixvavel.sixninexiu.fragment.GuardListFragment;
import com.ixvavel.sixninexiu.fragment.LiveNowFragment;
import com.ixvavel.sixninexiu.fragment.RoomRankFragment;
import com.ixvavel.sixninexiu.fragment.SongPanelFragment;
import com.ixvavel.sixninexiu.fragment.WwjRoomDetailFragment;

public class LiveFloatPanel implements View.OnClickListener {
    private Context context;
    private FrameLayout floatLayout;
    /**
     * Passed as the callback to AudienceFragment and RoomRankFragment, and asked for the room info
     * once in the constructor.
     */
    private LiveRoomHost roomProvider;
    private ViewStub viewStub;
    private FragmentManager fragmentManager;
    /**
     * Read once in the constructor; createFragment takes the rid, credit level, nickname and room
     * type from it.
     */
    private RoomInfo roomInfo;
    /**
     * Non-null only while a slide-out runs; slideIn clears it so that slide-out's end callback
     * does not remove the fragment or hide the view.
     */
    private ObjectAnimator slideOutAnimator;

    public static final int FRAGMENT_TYPE_1 = 1;
    public static final int FRAGMENT_TYPE_2 = 2;
    public static final int FRAGMENT_TYPE_3 = 3;
    public static final int FRAGMENT_TYPE_4 = 4;
    public static final int FRAGMENT_TYPE_5 = 5;
    public static final int FRAGMENT_TYPE_6 = 6;
    public static final int FRAGMENT_TYPE_7 = 7;


    public LiveFloatPanel(Context context, ViewStub viewStub, LiveRoomHost provider, FragmentManager fragmentManager) {
        this.context = context;
        this.viewStub = viewStub;
        this.roomProvider = provider;
        this.fragmentManager = fragmentManager;
        this.roomInfo = provider.getRoomInfo();
    }


    /**
     * Inflation runs only on the first call, because floatLayout stays non-null afterwards and a
     * ViewStub can be inflated just once.
     */
    public void show(int type, Bundle bundle) {
        if (floatLayout == null) {
            viewStub.setLayoutResource(R.layout.mb_live_content_float_layout);
            floatLayout = (FrameLayout) viewStub.inflate();
            floatLayout.setOnClickListener(this);
        }
        floatLayout.setVisibility(View.VISIBLE);
        EventBus.getInstance().post("action_hide_background_view", EventBus.DEFAULT_CODE, null);
        EventBus.getInstance().post("action_hide_mblive_close_btn", EventBus.DEFAULT_CODE, null);
        // Starts the panel at the screen height plus 10dp in pixels, so it begins fully below the
        // visible area.
        slideIn(floatLayout, ZalvoTiaApplication.getScreenHeight(context) + CommonUtils.dip2px(context, 10.0F));
        replaceFragment(type, bundle);
    }


    /**
     * Returns null for any type outside 1 to 7, or when reflective instantiation throws;
     * replaceFragment then commits nothing.
     */
    public Fragment createFragment(int type) {
        Fragment fragment = null;
        try {
            switch (type) {
                // Types 1 and 6 build their own arguments, but replaceFragment replaces them with
                // the caller's bundle whenever show() is given a non-null one.
                case FRAGMENT_TYPE_1:
                    fragment = SongPanelFragment.class.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt("LEVEL", roomInfo.getCreditlevel());
                    bundle.putString("ROOMID", roomInfo.getRid() + "");
                    bundle.putString("NICKNAME", roomInfo.getNickname());
                    fragment.setArguments(bundle);
                    break;
                case FRAGMENT_TYPE_2:
                    fragment = GuardListFragment.class.newInstance();
                    break;
                case FRAGMENT_TYPE_3:
                    fragment = AudienceFragment.class.newInstance();
                    ((AudienceFragment) fragment).setCallback(roomProvider, 1);
                    break;
                case FRAGMENT_TYPE_4:
                    fragment = LiveNowFragment.class.newInstance();
                    break;
                case FRAGMENT_TYPE_5:
                    fragment = ActiveFansFragment.class.newInstance();
                    ((ActiveFansFragment) fragment).setRoomId(roomInfo.getRid() + "");
                    break;
                case FRAGMENT_TYPE_6:
                    fragment = RoomRankFragment.class.newInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("rid", roomInfo.getRid() + "");
                    bundle1.putInt("type", roomInfo.getRoomType());
                    fragment.setArguments(bundle1);
                    ((RoomRankFragment) fragment).setCallbacks(roomProvider, this);
                    break;
                case FRAGMENT_TYPE_7:
                    fragment = WwjRoomDetailFragment.class.newInstance();
                    break;
            }
        } catch (InstantiationException ie) {
            ie.printStackTrace();
            return null;
        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
            return null;
        }
        return fragment;

    }

    /**
     * Acts only once the layout is inflated and visible; a second tap during a slide-out starts a
     * new one, and only that newer animator's end removes the fragment.
     */
    public void hide() {
        if (floatLayout != null && ViewImageHelper.isVisible(floatLayout)) {
            slideOut(floatLayout, ZalvoTiaApplication.getScreenHeight(context) + CommonUtils.dip2px(context, 10.0F));
            EventBus.getInstance().post("action_show_background_view", EventBus.DEFAULT_CODE, null);
            EventBus.getInstance().post("action_show_mblive_close_btn", EventBus.DEFAULT_CODE, null);
        }
    }

    /**
     * Removes whatever fragment holds fl_content_float; when the container is empty, the
     * transaction is left uncommitted.
     */
    public void removeFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_content_float);
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Replaces any fragment already in the container, so calling show() again while open swaps the
     * content without sliding out.
     */
    public void replaceFragment(int type, Bundle bundle) {
        Fragment fragment = createFragment(type);
        if (fragment != null && bundle != null){
            fragment.setArguments(bundle);
        }
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_content_float, fragment);
            transaction.commit();
        }

    }

    @Override
    public void onClick(View view) {
        hide();
    }

    public void slideIn(final View view, float yDistance) {
        // The field is cleared before cancel because cancelling a running animator invokes
        // onAnimationEnd. The slide-out's end check then fails, leaving the panel visible and the
        // newly added fragment in place.
        if (slideOutAnimator != null) {
            ObjectAnimator running = slideOutAnimator;
            slideOutAnimator = null;
            running.cancel();
        }
        // Moves the view from yDistance pixels down back to its laid-out position over 350 ms.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", yDistance, 0);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                // Restores visibility here, since a finished slide-out leaves the layout GONE.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        oa.setDuration(350);
        oa.start();
    }

    /**
     * Stores its animator in slideOutAnimator before starting, so the end callback can tell
     * whether it is still the current slide-out.
     */
    public void slideOut(final View view, float yDistance) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", 0, yDistance);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Skips cleanup for a slide-out that slideIn cancelled or a later hide()
                // superseded.
                if (slideOutAnimator != arg0) {
                    return;
                }
                slideOutAnimator = null;
                removeFragment();
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        oa.setDuration(350);
        slideOutAnimator = oa;
        oa.start();
    }

    /**
     * Stays true throughout a slide-out, because the layout is set GONE only when that animation
     * ends.
     */
    public boolean isShowing() {
        return ViewImageHelper.isVisible(floatLayout);
    }

}
