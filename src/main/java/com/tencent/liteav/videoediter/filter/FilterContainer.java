/*
 * Selects the overlay bitmaps that are visible at the current timeline position and passes them to
 * a BeautyProcessor, which draws them onto video textures. Callers first supply the background,
 * the subtitle lists and the paster lists through the setters. They then call renderFrame for each
 * frame to choose the layers, and processTexture to render. release sets the processor to null, so
 * it must be the last call.
 */
package com.tencent.liteav.videoediter.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.beauty.BeautyProcessor;
import com.tencent.liteav.videoediter.util.BitmapUtils;
import com.tencent.ugc.TXVideoEditConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FilterContainer {
    private Bitmap                     background;
    private TXVideoEditConstants.TXRect  backgroundRect;
    /**
     * renderFrame stops scanning at the first subtitle whose startTime is not before the current
     * time, so this list must be sorted by ascending startTime.
     */
    private List<TXVideoEditConstants.TXSubtitle> sortedSubtitles;
    /**
     * Unlike sortedSubtitles, every entry is checked on every frame. It starts as an empty list,
     * and the setter may replace it with null, which renderFrame skips.
     */
    private List<TXVideoEditConstants.TXSubtitle>subtitles = new ArrayList<>();
    private List<AnimatedPasters.AnimatedPasterItem> animatedPasters;
    private List<TXVideoEditConstants.TXPaster> pasters;

    private BeautyProcessor beautyFilter;

    public FilterContainer(Context context) {
        beautyFilter = new BeautyProcessor(context, true);
    }

    public void setBitmap(Bitmap bitmap) {
        beautyFilter.setBitmap(bitmap);
    }

    public void setBackground(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
        background = bitmap;
        backgroundRect = rect;
    }

    public void setSubtitles(List<TXVideoEditConstants.TXSubtitle>  subtitles) {
        this.subtitles = subtitles;
    }

    public void setFilterIntensity(float intensity) {
        beautyFilter.setIntensity(intensity);
    }

    public void setSortedSubtitles(List<TXVideoEditConstants.TXSubtitle> sortedSubtitles) {
        this.sortedSubtitles = sortedSubtitles;
    }

    public void setAnimatedPasters(List<AnimatedPasters.AnimatedPasterItem> animatedPasters) {
        this.animatedPasters = animatedPasters;
    }

    public void setPasters(List<TXVideoEditConstants.TXPaster> pasters) {
        this.pasters = pasters;
    }

    /**
     * Builds a new layer list on each call, replacing the previous layers. When isOrginalVideo is
     * true, only the background, if one is set, is kept, so every time-based overlay is left off.
     */
    public void renderFrame(Timeline timeline, boolean isOrginalVideo) {
        LinkedList<BeautyProcessor.Layer> layerList = new LinkedList<>();
        if (background != null) {
            BeautyProcessor.Layer layerItem = buildLayer(background, backgroundRect);
            layerList.add(layerItem);
        }

        if (!isOrginalVideo) {
            // timeline time is in microseconds, overlay times are in milliseconds
            long timeMS = timeline.getTimeUs() / 1000;
            if (sortedSubtitles != null && sortedSubtitles.size() != 0) {
                for (TXVideoEditConstants.TXSubtitle subtitle : sortedSubtitles) {
                    // Shown only strictly after startTime and up to and including endTime. For
                    // example, at 1000 ms a subtitle starting at 1000 ends the scan, while one
                    // spanning 999 to 1000 is added.
                    if (timeMS <= subtitle.startTime) {
                        break;
                    } else if (timeMS > subtitle.startTime && timeMS <= subtitle.endTime) {
                        BeautyProcessor.Layer layerItem = buildLayer(subtitle.titleImage, subtitle.frame);
                        layerList.add(layerItem);
                    }
                }
            }

            if (subtitles != null && subtitles.size() != 0) {
                for (TXVideoEditConstants.TXSubtitle subtitle : subtitles) {
                    // Both bounds are exclusive here. A subtitle spanning 2000 to 3000 ms is added
                    // at 2500 ms but not at 2000 or 3000 ms.
                    if (timeMS > subtitle.startTime && timeMS < subtitle.endTime) {
                        BeautyProcessor.Layer layerItem = buildLayer(subtitle.titleImage, subtitle.frame);
                        layerList.add(layerItem);
                    }
                }
            }

            if (animatedPasters != null && animatedPasters.size() != 0) {
                for (AnimatedPasters.AnimatedPasterItem videoAnimatedPasterData : animatedPasters) {
                    if (timeMS >= videoAnimatedPasterData.startTime && timeMS <= videoAnimatedPasterData.endTime) {
                        // The image is decoded from its file on every frame in which it is
                        // visible. If the file cannot be decoded, only that paster is skipped,
                        // after a log line.
                        Bitmap pasterBitmap = BitmapFactory.decodeFile(videoAnimatedPasterData.path);
                        if (pasterBitmap == null) {
                            TXCLog.e("TXFilterContainer", "animated-paster, pasterBitmap is null, path =  " + videoAnimatedPasterData.path);
                            continue;
                        }
                        if (videoAnimatedPasterData.rotation != 0) {
                            // The rotated bitmap replaces the decoded one before the layer is
                            // built.
                            pasterBitmap = BitmapUtils.rotate(videoAnimatedPasterData.rotation, pasterBitmap);
                            BeautyProcessor.Layer layerItem = buildLayer(pasterBitmap, videoAnimatedPasterData.frame);
                            layerList.add(layerItem);
                        } else {
                            BeautyProcessor.Layer layerItem = buildLayer(pasterBitmap, videoAnimatedPasterData.frame);
                            layerList.add(layerItem);
                        }
                    }
                }
            }

            if (pasters != null && pasters.size() != 0) {
                for (TXVideoEditConstants.TXPaster paster : pasters){
                    // Both bounds are inclusive, so a paster spanning 0 to 500 ms is still shown
                    // at exactly 500 ms.
                    if (timeMS >= paster.startTime && timeMS <= paster.endTime) {
                        BeautyProcessor.Layer layerItem = buildLayer(paster.pasterImage, paster.frame);
                        layerList.add(layerItem);
                    }
                }
            }
        }
        // This call is made even when the list is empty, which clears the overlays from the
        // previous frame.
        beautyFilter.setLayers(layerList);
    }

    public void setInputTexture(int texture) {
        beautyFilter.setInputTexture(texture);
    }

    public void setMatrix(float[] matrix) {
        beautyFilter.setMatrix(matrix);
    }

    /**
     * The processor draws the texture with the layers set by the last renderFrame call and returns
     * the texture it produces.
     */
    public int processTexture(int texture, int width, int height, int isExOESFormat, int isFront, int isScreenPortait) {
        return beautyFilter.processTexture(texture, width, height, isExOESFormat, isFront, isScreenPortait);
    }

    public void release() {
        // The null check lets release be called more than once.
        if (beautyFilter != null) {
            beautyFilter.release();
            beautyFilter = null;
        }
    }

    /**
     * Only x, y and width are taken from rect, and rect must not be null because its fields are
     * read directly.
     */
    private BeautyProcessor.Layer buildLayer(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
        BeautyProcessor.Layer layerItem = new BeautyProcessor.Layer();
        layerItem.bitmap = bitmap;
        layerItem.x = rect.x;
        layerItem.y = rect.y;
        layerItem.width = rect.width;
        return layerItem;
    }
}
