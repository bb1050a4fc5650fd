/*
 * Static Android view helpers: visibility toggles, translationY slide animations, resource lookups
 * by name or digit, and a check of which activity tops the foreground task. Three Fresco loaders
 * share one pattern. Each attaches a BaseControllerListener whose onFinalImageSet receives the
 * decoded ImageInfo, then sets a new controller on the SimpleDraweeView. One family resizes the
 * view's width from the image's aspect ratio, the other stores the ImageInfo as a view tag. The
 * two digit lookups map 0–9 to drawable ids and send any other value to a default image.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixvavel.sixninexiu.R;

import java.lang.reflect.Field;
import java.util.List;

public class ViewImageHelper {
    /**
     * Tolerates null. Both INVISIBLE and GONE count as not visible.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable2(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * Moves the view from the given offset back to 0 over 350 ms. VISIBLE is set only in
     * onAnimationEnd, so the motion is seen only if the view is already shown. A cancelled
     * animation still reaches onAnimationEnd, so the view ends up visible either way.
     */
    public static void slideIn(final View view, float from) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", from, 0).setDuration(350);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Moves the view from 0 to the given offset over 350 ms, then sets it to GONE. The view keeps
     * that translationY afterwards, which is why slideIn starts from an offset back to 0.
     */
    public static void slideOut(final View view, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, to).setDuration(350);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Index 0 holds x and index 1 holds y, in pixels relative to the window, not the screen.
     */
    public static int[] getWindowLocation(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /**
     * Keeps the view's current layout height and sets its width to match the image's aspect ratio.
     * The height must already be an exact pixel size. The LayoutParams object captured here is the
     * one changed later, when the final image arrives.
     */
    public static void loadUrlWithAspectRatio(final SimpleDraweeView imageView, String url) {
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // 当知道了图片尺寸，根据比率计算得出图片宽度
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                // Fresco may pass null ImageInfo. The cast is made here and the null check happens
                // in onImageSized.
                onImageSized(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateSized(id, (ImageInfo) imageInfo);
            }

            public void onImageSized(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // Width = imageWidth × viewHeight / imageHeight, computed in int. For an 800×600
                // image in a 300 px tall view: 800 × 300 / 600 = 400 px.
                layoutParams.width = width * layoutParams.height / height;
                imageView.setLayoutParams(layoutParams);
            }

            // Intermediate (progressive) images are ignored, so the size is set once, from the
            // final image.
            public void onIntermediateSized(String id, @Nullable ImageInfo imageInfo) {
                // do nothing
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        // Animated images such as GIFs start playing as soon as they are set.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(controller);
    }

    /**
     * Same resize-to-aspect-ratio flow as loadUrlWithAspectRatio, but takes an already built Uri
     * instead of parsing a string.
     */
    public static void loadUriWithAspectRatio(final SimpleDraweeView imageView, Uri uri) {
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // 当知道了图片尺寸，根据比率计算得出图片宽度
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                onImageSized(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateSized(id, (ImageInfo) imageInfo);
            }

            public void onImageSized(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                layoutParams.width = width * layoutParams.height / height;
                imageView.setLayoutParams(layoutParams);
            }

            public void onIntermediateSized(String id, @Nullable ImageInfo imageInfo) {
                // do nothing
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        imageView.setController(controller);
    }

    /**
     * Looks up the public static int field with this name in R.drawable through reflection. For a
     * static field the instance passed to getInt is ignored. An unknown name throws, gets logged,
     * and returns 0, which is never a valid resource id.
     */
    public static int getDrawableIdByName(String name) {
        Class<R.drawable> rDrawableClass = R.drawable.class;
        R.drawable drawableR = new R.drawable();
        try {
            Field field = rDrawableClass.getField(name);
            return field.getInt(drawableR);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Loads the image without auto-playing animations. Once the final image is decoded, its
     * ImageInfo is stored on the view so other code can later read the image's width and height
     * through getTag.
     */
    public static void loadImageWithSizeTag(final SimpleDraweeView imageView, String url) {
        imageView.getLayoutParams();
        // 图片加载完成后把图片信息存入tag
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                onImageTagged(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateTagged(id, (ImageInfo) imageInfo);
            }

            public void onImageTagged(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                // The keyed tag slot keeps this value separate from the view's plain tag and from
                // other keyed tags.
                imageView.setTag(R.id.tag_doutu_image_size, imageInfo);
            }

            public void onIntermediateTagged(String id, @Nullable ImageInfo imageInfo) {
                // do nothing
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(false)
                .build();
        imageView.setController(controller);
    }

    /**
     * 判断指定Activity是否位于任务回退栈顶部
     */
    public static boolean isActivityOnTop(Context context, String activityClassName) {
        // Null context, null or empty class name, or no task info all return false.
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(activityClassName)) {
            return false;
        }
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task, whose topActivity is the activity in front. Since
        // Android 5.0 this list is limited to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() <= 0) {
            return false;
        }
        // Compares against the fully qualified class name, so callers must pass a value like
        // Class.getName(), not the simple name.
        if (activityClassName.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a VISIBLE view is changed. A null view is skipped, and an INVISIBLE one stays INVISIBLE
     * instead of becoming GONE.
     */
    public static void hideView(View view) {
        if (ViewImageHelper.isVisible(view)) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe. Also turns an INVISIBLE or GONE view back to VISIBLE.
     */
    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps one digit to its gift-count image. 1, negatives and anything from 10 up all return the
     * image for 1, so multi-digit counts must be split into digits by the caller.
     */
    public static int getLiveGiftCountDrawable(int count) {
        switch (count) {
            case 0:
                return R.drawable.live_gift_count_0;
            case 2:
                return R.drawable.live_gift_count_2;
            case 3:
                return R.drawable.live_gift_count_3;
            case 4:
                return R.drawable.live_gift_count_4;
            case 5:
                return R.drawable.live_gift_count_5;
            case 6:
                return R.drawable.live_gift_count_6;
            case 7:
                return R.drawable.live_gift_count_7;
            case 8:
                return R.drawable.live_gift_count_8;
            case 9:
                return R.drawable.live_gift_count_9;
            case 1:
            default:
                return R.drawable.live_gift_count_1;
        }
    }

    /**
     * 获取倒计时数字图片
     *
     * @param index 数字
     * @return 图片资源id
     */
    public static int getCountdownDrawable(int index) {
        // Maps one digit to its countdown image. 0 and any value outside 1 to 9 return the image
        // for 0.
        switch (index) {
            case 1:
                return R.drawable.gm_countdown_n_1;
            case 2:
                return R.drawable.gm_countdown_n_2;
            case 3:
                return R.drawable.gm_countdown_n_3;
            case 4:
                return R.drawable.gm_countdown_n_4;
            case 5:
                return R.drawable.gm_countdown_n_5;
            case 6:
                return R.drawable.gm_countdown_n_6;
            case 7:
                return R.drawable.gm_countdown_n_7;
            case 8:
                return R.drawable.gm_countdown_n_8;
            case 9:
                return R.drawable.gm_countdown_n_9;
            case 0:
            default:
                return R.drawable.gm_countdown_n_0;
        }
    }
}
