/*
 * Builds a 360x480 list cover for a multi-show recording and saves it as a compressed file at the
 * session's cover path. It draws one frame from each clip into a grid: two 180x480 columns, or a
 * 2x2 grid of 180x240 cells. makeCover drives the flow. It sizes the frames, takes each clip's
 * first frame (VideoSnapshot first, MediaMetadataRetriever as fallback), center-crops it with
 * fitBitmapToRect and places it with computeGridRect. With three clips a label image fills the
 * fourth cell. One optional CoverReleaseListener is held in shared state and told to release on
 * the null-return paths and on caught extraction or save errors.
 */
package com.zaltatro.shortvideoapp.module.multishow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.SparseArray;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.utils.FileHelper;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResPaths;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MultiShowListCoverHelper {

    /**
     * Created lazily under a class lock, so every caller shares this instance and its single
     * listener map.
     */
    private static MultiShowListCoverHelper instance;
    private static final int COVER_WIDTH = 360;
    private static final int COVER_HEIGHT = 480;
    private static final int COVER_QUARTIC_WIDTH = 180;
    private static final int COVER_QUARTIC_HEIGHT = 240;
    /**
     * Height-to-width ratio applied to frames; e.g. a 180-wide cell gives round(320.0) = 320 tall.
     */
    private static final float RATIO = 1.7777778F;
    /**
     * Image drawn into the empty fourth cell when there are exactly three clips.
     */
    public static final String labelIconPath = DynamicResPaths.getInstance().getCostarDir() + "/dk_pub_label_icon_hy_180x240.png";
    /**
     * Holds at most one listener at a time, because registerListener clears the map before adding.
     */
    private SparseArray<CoverReleaseListener> listeners = new SparseArray<>();

    protected MultiShowListCoverHelper() {
        super();
    }

    public static MultiShowListCoverHelper getInstance() {
        if (instance == null) {
            synchronized (MultiShowListCoverHelper.class) {
                if (instance == null) {
                    instance = new MultiShowListCoverHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any listener left from an earlier call; a null listener just leaves the map empty.
     */
    private void registerListener(CoverReleaseListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.put(listener.hashCode(), listener);
        }
    }

    /**
     * Notifies each held listener and empties the map, so a second release in the same run does
     * nothing.
     */
    private void releaseListeners() {
        final int size = listeners.size();
        for (int i = 0; i < size; i++) {
            CoverReleaseListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.release();
            }
        }
        listeners.clear();
    }

    public Bitmap makeCover(RecordSession session, boolean isCostar, boolean needDetail) throws IOException {
        return makeCover(session, isCostar, needDetail, null);
    }

    public Bitmap makeCover(RecordSession session, boolean isCostar, boolean needDetail, CoverReleaseListener listener) throws IOException {
        // Registered before the null check so that even the null-session exit releases the
        // caller's listener.
        registerListener(listener);
        if (session == null) {
            releaseListeners();
            return null;
        }
        String coverPath = session.getCostarListCoverPath();
        FxLogger.debug("MultiShowListCoverHelper", "makeMultiShowCover: coverPath=" + coverPath);
        final int coverWidth = COVER_WIDTH;
        final int coverHeight = COVER_HEIGHT;
        Bitmap cover = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cover);
        Rect destRect = new Rect();
        List<SVMultiShowVideoEntity> entityList = session.getMultiShowVideos();
        int validSize = entityList.size();
        // Odd clip counts are rounded up to even so the grid has whole rows; 3 becomes 4 and 1
        // becomes 2.
        int size = validSize % 2 != 0 ? validSize + 1 : validSize;
        FxLogger.debug("MultiShowListCoverHelper", "makeMultiShowCover: size = " + size);
        // An empty clip list exits with null before anything is drawn or saved, releasing the
        // listener.
        if (entityList.isEmpty()) {
            releaseListeners();
            return null;
        }
        // More than two clips use 240-high quarter cells; one or two clips use full-height 480
        // columns.
        final int scaledHeight = size > 2 ? COVER_QUARTIC_HEIGHT : coverHeight;
        final int scaledWidth = Math.round((float) scaledHeight / RATIO);
        final int ratioHeight = Math.round((float) COVER_QUARTIC_WIDTH * RATIO);
        FxLogger.debug("MultiShowListCoverHelper", "makeMultiShowCover: scaledSize=[" + COVER_QUARTIC_WIDTH + "," + scaledHeight + "]"
                + " ratioSize = [" + scaledWidth + "," + ratioHeight + "]"
        );
        // size the extracted frame so that it covers at least one grid cell
        int transHeight;
        int transWidth;
        // Two-column case: scaledHeight 480 and ratioHeight 320 fits, so frames are 270x480
        // (scaledWidth 270 exceeds 180). Quarter case: 320 exceeds 240, so frames are 180x320. In
        // both cases the frame is at least as large as the 180-wide cell in each direction, so
        // fitBitmapToRect only crops.
        if (ratioHeight <= scaledHeight) {
            transHeight = scaledHeight;
            transWidth = scaledWidth <= COVER_QUARTIC_WIDTH ? COVER_QUARTIC_WIDTH : scaledWidth;
        } else {
            transHeight = ratioHeight;
            transWidth = COVER_QUARTIC_WIDTH;
        }
        FxLogger.debug("MultiShowListCoverHelper", "makeMultiShowCover: transSize=[" + transWidth + "," + transHeight + "]");
        for (SVMultiShowVideoEntity entity : entityList) {
            Bitmap videoFrame;
            // Mode 1 clips have their own file; any other mode takes the frame from the session's
            // costar or merged video, depending on isCostar.
            if (entity.mode == 1) {
                videoFrame = extractVideoFrame(entity.localPath, transWidth, transHeight);
            } else {
                String videoPath = isCostar ? session.getVideoCostarPath() : session.getMergePath();
                videoFrame = extractVideoFrame(videoPath, transWidth, transHeight);
            }
            // A clip whose frame could not be extracted leaves its cell as the blank bitmap
            // background.
            if (videoFrame != null && !videoFrame.isRecycled()) {
                // video_index is 1-based; e.g. the third clip of four maps to index 2, the
                // bottom-left cell. Clips sharing an index draw over the same cell.
                int index = (entity.video_index - 1) % size;
                destRect = computeGridRect(index, COVER_QUARTIC_WIDTH, scaledHeight, destRect);
                FxLogger.debug("MultiShowListCoverHelper", "makeMultiShowCover: destRect = " + destRect.toShortString());
                // fitBitmapToRect recycles videoFrame and returns a crop of the cell's size, so
                // this draw does no scaling.
                canvas.drawBitmap(fitBitmapToRect(videoFrame, destRect), null, destRect, null);
            }
        }
        // Three clips with indexes 1-3 fill cells 0-2; the label goes in cell 3, the bottom-right
        // quarter at (180,240)-(360,480).
        if (validSize == 3) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = COVER_QUARTIC_WIDTH;
            options.outHeight = scaledHeight;
            options.inDither = true;
            InputStream in;
            try {
                in = FileUtils2.openInputStream(MultiShowListCoverHelper.labelIconPath);
            } catch (Exception e) {
                // A label image that cannot be opened aborts the whole cover, not only the label.
                releaseListeners();
                FxLogger.error("MultiShowListCoverHelper", "makeMultiShowCover: ", e.toString());
                return null;
            }
            if (in != null) {
                try {
                    Bitmap labelIcon = BitmapFactory.decodeStream(in, null, options);
                    destRect = computeGridRect(validSize, COVER_QUARTIC_WIDTH, scaledHeight, destRect);
                    FxLogger.debug("MultiShowListCoverHelper", "makeMultiShowCover: rect = " + destRect.toShortString());
                    if (labelIcon != null) {
                        canvas.drawBitmap(labelIcon, null, destRect, null);
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Bitmap result;
        if (needDetail) {
            result = Bitmap.createBitmap(cover);
        } else {
            result = cover;
        }
        // Save failures are handled inside saveCover; the bitmap is returned either way.
        saveCover(cover, coverPath);
        // The success path drops the listener without calling release.
        listeners.clear();
        return result;
    }

    /**
     * Tries a VideoSnapshot at time 0 first, scales it to the requested size and deletes its
     * temporary image. Only when that yields nothing does it fall back to MediaMetadataRetriever,
     * which may also return null.
     */
    private Bitmap extractVideoFrame(String localPath, int width, int height) throws IOException {
        String imagePath = newSnapshotPath();
        VideoSnapshot snapshot = new VideoSnapshot(localPath, imagePath, 0);
        snapshot.setOutputPath(imagePath);
        Bitmap source = snapshot.setMediaTime(0);
        Bitmap result = null;
        if (source != null) {
            result = Bitmap.createScaledBitmap(source, width, height, true);
        }
        FileHelper.deleteFile(imagePath);
        if (result == null) {
            result = extractFrameByRetriever(localPath, width, height);
        }
        return result;
    }

    /**
     * Temporary image path in AppConfig.webpsDir, creating the directory if needed; the
     * millisecond timestamp is appended directly to the directory string.
     */
    private String newSnapshotPath() {
        String webPCacheDir = AppConfig.webpsDir;
        File temp = new File(webPCacheDir);
        if (!temp.exists()) {
            temp.mkdirs();
        }
        StringBuilder builder = new StringBuilder()
                .append(webPCacheDir)
                .append(System.currentTimeMillis())
                .append(".jpeg");
        return builder.toString();
    }

    /**
     * Reads the frame at time 0, scales it and recycles the unscaled frame. Any Throwable is
     * logged and releases the listener, and the method returns instead of throwing, so makeCover
     * carries on with the other clips.
     */
    private Bitmap extractFrameByRetriever(String url, int width, int height) throws IOException {
        Bitmap result = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(url);
            Bitmap tmp = retriever.getFrameAtTime(0);
            result = tmp;
            if (tmp != null) {
                result = Bitmap.createScaledBitmap(tmp, width, height, true);
                tmp.recycle();
            }
        } catch (Throwable thr) {
            FxLogger.info("MultiShowListCoverHelper", thr.toString());
            releaseListeners();
        } finally {
            // Released in finally so the retriever is freed on both the success and failure paths.
            if (retriever != null) {
                retriever.release();
            }
        }
        return result;
    }

    /**
     * Lays out two columns filled row by row; e.g. index 3 with 180x240 cells gives column 1, row
     * 1, i.e. (180,240,360,480). The passed Rect is reused and returned; null allocates a new one.
     */
    private Rect computeGridRect(int index, int gridWidth, int gridHeight, Rect destRect) {
        if (destRect == null) {
            destRect = new Rect();
        }
        int gridIndex = index % 2;
        int row = index / 2;
        int x1 = gridIndex * gridWidth;
        int y1 = row * gridHeight;
        int width = gridWidth;
        int height = gridHeight;
        destRect.set(x1, y1, x1 + width, y1 + height);
        return destRect;
    }

    /**
     * Compresses the cover through ImageUtils.compressToSize and writes the bytes to path. An
     * IOException is logged and releases the listener; errors while closing are ignored.
     */
    private void saveCover(Bitmap cover, String path) {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            fos = new FileOutputStream(path);
            baos = ImageUtils.compressToSize(cover, 153600, 65);
            baos.writeTo(fos);
            baos.flush();
        } catch (IOException e) {
            FxLogger.info("MultiShowListCoverHelper", e.toString());
            releaseListeners();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Center-crops to the rect size. The scale is chosen so the bitmap covers the whole rect, and
     * the overflow is split evenly; e.g. a 180x320 frame into 180x240 scales by 1 and shifts up
     * 40. The input is recycled. A null or recycled bitmap, or a null rect, is returned unchanged.
     */
    private Bitmap fitBitmapToRect(Bitmap bitmap, Rect rect) {
        if (bitmap == null || bitmap.isRecycled() || rect == null)
            return bitmap;

        final int sw = bitmap.getWidth();
        final int sh = bitmap.getHeight();
        final int dw = rect.width();
        final int dh = rect.height();

        float s = 1.0F, dx = 0, dy = 0;
        // Compares aspect ratios by cross-multiplying: true when the source is relatively wider,
        // so height sets the scale and x is offset; e.g. 270x480 into 180x480 gives dx = -45.
        if (sw * dh > dw * sh) {
            s = (float) dh / sh;
            dx = (dw - sw * s) * 0.5F;
        } else {
            s = (float) dw / sw;
            dy = (dh - sh * s) * 0.5F;
        }

        FxLogger.debug("MultiShowListCoverHelper", "scaledTrans: " + s);
        FxLogger.debug("MultiShowListCoverHelper", "scaledTrans [dx,dy]=: [" + dx + "," + dy + "]");

        final Matrix transform = new Matrix();
        transform.setScale(s, s);

        int transX = Math.round(dx);
        int transY = Math.round(dy);
        transform.postTranslate(transX, transY);

        // The result has the rect's size, so only the centered part of the scaled bitmap lands in
        // it.
        Bitmap tmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(tmp);
        canvas.drawBitmap(bitmap, transform, null);
        bitmap.recycle();

        return tmp;
    }

    /**
     * Called when cover generation stops early or fails; listeners are keyed by hashCode and
     * cleared once released or when generation ends.
     */
    public interface CoverReleaseListener {
        void release();
    }
}
