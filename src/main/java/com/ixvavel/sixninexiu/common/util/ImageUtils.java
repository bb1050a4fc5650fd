/*
 * Prepares images for display and upload, and sends them to the backend. Local files are decoded
 * in two passes: decodeSampledBitmap reads the bounds, gets a scale from calculateInSampleSize,
 * then decodes. saveCompressedImage writes that result as a JPEG into a directory and returns its
 * path or null. composeQrPoster layers a QR code, a portrait and a circle bitmap onto a copy of a
 * poster. uploadImageAsync builds a multipart POST on a background thread, executeUpload sends it
 * and reports to the caller's Handler with one of the MSG_UPLOAD_ codes, and getMimeType supplies
 * the part's content type from the file extension.
 */
package com.ixvavel.sixninexiu.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageUtils {

    //图片上传成功回调
    public static final int MSG_UPLOAD_SUCCESS = 1000;
    //图片上传失败回调
    public static final int MSG_UPLOAD_FAILED = 1001;
    //图片上传错误回调
    public static final int MSG_UPLOAD_ERROR = 1002;

    /**
     * 小图压缩
     */
    private static final int SAMPLE_TYPE_SMALL = 0;

    /**
     * 大图压缩
     */
    private static final int SAMPLE_TYPE_LARGE = 1;

    /**
     * 小图最大尺寸
     */
    private static final int SMALL_MAX_SIZE = 200;

    /**
     * 大图最大尺寸
     */
    private static final int LARGE_MAX_SIZE = 1024;

    /**
     * 压缩图片并保存获得路径
     */
    public static String saveCompressedImage(int photo, String imagePath, String saveDir) {
        // photo is passed on as the sample type: 0 bounds the image to 200 px, 1 to 1024 px, and
        // any other value decodes at full size. A null bitmap from an unreadable file ends the
        // call with null before the directory is touched.
        Bitmap bitmap = decodeSampledBitmap(photo, imagePath);
        if (bitmap == null)
            return null;
        File dir = new File(saveDir);
        // mkdir creates only the last directory level; if a parent is missing it fails quietly,
        // opening the stream below throws FileNotFoundException, and the method returns null.
        if (!dir.exists())
            dir.mkdir();
        // The file name is the current time in milliseconds, so two saves into the same directory
        // within one millisecond share a path and the later one overwrites the earlier.
        String savePath = saveDir + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(savePath);
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 keeps full JPEG detail; the size reduction comes only from the sampled
            // decode.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return savePath;
    }

    /**
     * 二维码海报生成
     */
    public static Bitmap composeQrPoster(Bitmap poster, Bitmap qrCode, Bitmap userPortrait, Bitmap mCircleBitmap) {
        if (poster == null || poster.isRecycled() || qrCode == null || qrCode.isRecycled() || userPortrait == null || userPortrait.isRecycled() || mCircleBitmap == null || mCircleBitmap.isRecycled()) {
            LogUtil2.e("QRcord", "二维码生成失败！！");
            return null;
        }
        // Drawing happens on a mutable ARGB_8888 copy, so the caller's poster bitmap is left
        // unchanged.
        Bitmap bgBitmap = poster.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bgBitmap);

        // The QR code is drawn at its own size into the bottom-left corner; a 1000 px tall poster
        // and a 300 px code give the rectangle (0, 700, 300, 1000).
        int qrcodeTop = poster.getHeight() - qrCode.getHeight();
        Rect rectQrCode = new Rect(0, qrcodeTop, qrCode.getWidth(), poster.getHeight());
        canvas.drawBitmap(qrCode, new Rect(0, 0, qrCode.getWidth(), qrCode.getHeight()), rectQrCode, null);

        int headerLeft = (poster.getWidth() - userPortrait.getWidth()) / 2;
        // The portrait is centred horizontally, with its bottom edge raised above the poster
        // bottom by CommonUtils.dip2px(..., 8.0F).
        int headerTop = poster.getHeight() - userPortrait.getHeight() - CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 8.0F);
        Rect rectUserPortrait = new Rect(headerLeft, headerTop, (poster.getWidth() + userPortrait.getWidth()) / 2, headerTop + userPortrait.getHeight());
        canvas.drawBitmap(userPortrait, new Rect(0, 0, userPortrait.getWidth(), userPortrait.getHeight()), rectUserPortrait, null);

        int nicknameLeft = (poster.getWidth() - mCircleBitmap.getWidth()) / 2;
        // The circle bitmap is centred on the portrait both ways and drawn after it, so it lies on
        // top. With poster height 1000, portrait 120, circle 140 and an 8 dp offset of 24 px, the
        // portrait spans 856 to 976 and the circle 846 to 986, both centred at 916.
        int nicknameTop = poster.getHeight() - CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 8.0F) - (userPortrait.getHeight() + mCircleBitmap.getHeight()) / 2;
        Rect rectNickname = new Rect(nicknameLeft, nicknameTop, (poster.getWidth() + mCircleBitmap.getWidth()) / 2, nicknameTop + mCircleBitmap.getHeight());
        canvas.drawBitmap(mCircleBitmap, new Rect(0, 0, mCircleBitmap.getWidth(), mCircleBitmap.getHeight()), rectNickname, null);

        return bgBitmap;
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap source, float rate) {
        // filter=true smooths the result; rate 0.5 turns a 400x300 source into 200x150.
        Matrix matrix = new Matrix();
        matrix.postScale(rate, rate);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * 压缩图片
     *
     * @param type   压缩尺寸
     * @param source 图片路径
     */
    public static Bitmap decodeSampledBitmap(int type, String source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode only reads the header into outWidth and
        // outHeight and allocates no pixels. If the file cannot be decoded these are set to -1,
        // the sample size stays 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (type == SAMPLE_TYPE_SMALL)
            inSampleSize = calculateInSampleSize(width, height, SMALL_MAX_SIZE);
        else if (SAMPLE_TYPE_LARGE == type)
            inSampleSize = calculateInSampleSize(width, height, LARGE_MAX_SIZE);

        // The same options object is reused, so the flag must be reset or the second decode would
        // also return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(source, options);
    }

    public static int calculateInSampleSize(int width, int height, int reqSize) {
        int inSampleSize = 1;
        // Images within reqSize on both sides decode at full size. For 3000x2000 with reqSize
        // 1024, the width ratio is round(2.93)=3 and the height ratio round(1.95)=2, so 3 is
        // returned. Because of rounding, a 1100 px side (ratio 1.07) still gives 1. The decoder
        // also lowers values that are not powers of two, so the decoded size can exceed reqSize.
        if (height > reqSize || width > reqSize) {
            // Calculate ratios of height and width to the requested size
            final int heightRatio = Math.round((float) height / (float) reqSize);
            final int widthRatio = Math.round((float) width / (float) reqSize);
            // Choose the larger ratio as inSampleSize value
            inSampleSize = heightRatio;
            if (inSampleSize < widthRatio)
                inSampleSize = widthRatio;
        }
        return inSampleSize;
    }


    /**
     * 异步上传图片到服务器
     *
     * @param url       上传服务器地址
     * @param uploadImg 图片地址
     */
    public static void uploadImageAsync(final String url, final String uploadImg, final Handler handler) {

        // The request runs on a new thread and results come back only through handler messages.
        // Exceptions while building the request are printed and no message is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(com.ixvavel.sixninexiu.common.net.NSHttpClient.backendUrl(url));
                // The same random boundary is set in the header and in the entity so the server
                // can split the multipart body.
                String boundary = "---------------" + UUID.randomUUID().toString();
                post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
                try {
                    MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName("UTF-8"));
                    // The text after the last dot is taken as the extension; with no dot, the
                    // whole path is looked up as one.
                    String mimeType = getMimeType(uploadImg.substring(uploadImg.lastIndexOf(".") + 1));
                    me.addPart("upload_file", new FileBody(new File(uploadImg), mimeType));
                    post.setEntity(me);
                    executeUpload(post, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private static void executeUpload(HttpPost post, Handler handler) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // Connect and read timeouts are both 15000 ms; a timeout surfaces as an IOException
            // and yields MSG_UPLOAD_ERROR.
            client.getParams().setParameter("http.connection.timeout", 15000);
            client.getParams().setParameter("http.socket.timeout", 15000);
            HttpResponse res = client.execute(post);
            // Only status 200 counts as success; any other code, 201 included, is reported as
            // failed with the code in arg1 and no body.
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String jsonData = EntityUtils.toString(res.getEntity());
                LogUtil2.i("UploadImage", "上传文件结束");
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPLOAD_SUCCESS;
                msg.arg1 = res.getStatusLine().getStatusCode();
                msg.obj = jsonData;
                handler.sendMessage(msg);
            } else {
                LogUtil2.i("UploadImage", "上传文件失败");
                LogUtil2.d("UploadImage", "Register Http Response Status Code:" + res.getStatusLine().getStatusCode());
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPLOAD_FAILED;
                msg.arg1 = res.getStatusLine().getStatusCode();
                handler.sendMessage(msg);
            }
        } catch (IllegalStateException e) {
            LogUtil2.i("UploadImage", "上传文件失败，IllegalStateException == " + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil2.i("UploadImage", "上传文件失败，IOException == " + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = MSG_UPLOAD_ERROR;
            handler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            // Shutting the connection manager down releases this one-off client's connections on
            // every path, including exceptions passed up to the caller's thread.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 获取文件mimeType
     */
    public static String getMimeType(String filename) {
        // The argument is an extension without the dot, such as jpg, not a full file name.
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);
        if (contentType == null) {
            if ("amr".equals(filename))
                contentType = "audio/amr-wb";
        }
        if (contentType == null) {
            contentType = "*/*";
        }
        return contentType;
    }
}
