/*
 * Keeps a signed-in user's short-video drafts as JSON ".draft" files, one per session folder under
 * a per-user drafts directory, and holds a static in-memory list as a cache. loadDrafts scans the
 * folders, parses each draft with Gson, deletes expired ones, sorts the rest newest first and
 * caches the result. saveDraft stamps the draft, makes a cover image from the video's first frame,
 * writes the JSON and moves the draft to the front of the cache. The delete methods remove a
 * session folder or the whole user directory and prune the cache. Each blocking method has an
 * Async wrapper that runs it on the RxJava io scheduler and reports to a DraftListener on the main
 * thread. Each file operation first requires storage permission.
 */
package com.zaltatro.fanxing.shortvideo.draft.cache;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;

import de.greenrobot.event.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;
import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DraftManager {

    private static final String tag = DraftManager.class.getSimpleName();
    /**
     * Shared cache of loaded drafts, newest first. It is null after reset or when a load found no
     * usable draft, and save and delete only touch it once draftsLoaded is true.
     */
    private static List<VideoDraft> drafts = new ArrayList();

    /**
     * Set by the first load that runs while logged in. Until then every method ignores the cache,
     * so a save before any load changes only the disk.
     */
    private volatile boolean draftsLoaded = false;
    /**
     * The storage-permission dialog last shown, kept so a second failed check does not stack
     * another dialog on top.
     */
    private Dialog permissionDialog;

    /**
     * Holder idiom: the singleton is built on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final DraftManager instance = new DraftManager();
    }

    private DraftManager(){
    }

    public static DraftManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Drops the cache and the loaded flag, so the next loadDrafts rescans the current user's
     * directory instead of returning the old list.
     */
    public void reset(){
        drafts = null;
        draftsLoaded = false;
    }

    /**
     * Returns null when permission is missing, nobody is logged in, or no valid draft exists.
     * After the first load it returns the cached list object itself, which later saves and deletes
     * change in place.
     */
    public synchronized List<VideoDraft> loadDrafts() {

        FxLogger.info(tag,"getting drafts");
        if (!checkStoragePermission()) {
            return null;
        }

        // Stays null unless at least one draft survives, so an empty directory yields null rather
        // than an empty list.
        ArrayList<VideoDraft> draftsList = null;
        if (LoginSession.isLoggedIn()) {

            if (draftsLoaded) {
                FxLogger.info(tag,"inited");
                return drafts;
            }

            File draftDir = getDraftDir();
            File[] draftSubFolder = draftDir.listFiles();

            int len = draftSubFolder.length;
            VideoDraft currentDraft;
            for (int i = 0; i < len; ++i) {
                File subFolder = draftSubFolder[i];

                //find the draft info file in subfolder
                File[] draftFile = subFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".draft");
                    }
                });

                if (draftFile != null && draftFile.length > 0) {
                    File file = draftFile[0];

                    currentDraft = null;
                    if (file.exists() && file.isFile()){
                        FileInputStream fis = null;
                        InputStreamReader isr = null;
                        try{
                            fis = new FileInputStream(file.getPath());
                            isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                            // Any parse or read failure is only printed and leaves currentDraft
                            // null. Such a draft is skipped but kept on disk.
                            currentDraft = new GsonBuilder().create().fromJson(isr, VideoDraft.class);
                        }catch(Exception e){
                            e.printStackTrace();
                        }finally{
                            if(isr != null){
                                try {
                                    isr.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if(fis != null){
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    //exclude the problem draft
                    if (currentDraft == null) {
                        continue;
                    }

                    //exclude the expired draft, and delete
                    RecordSession session = currentDraft.getSession();
                    // Expired drafts are removed from disk. deleteDraft is reentrant under this
                    // same lock and leaves the cache alone because draftsLoaded is still false. If
                    // the draft's user id does not match the session, the files stay, but the
                    // draft is still left out of the list.
                    if (session != null && session.isExpired()) {
                        FxLogger.info(tag,"expired");
                        deleteDraft(currentDraft);
                    } else {
                        if (draftsList == null) {
                            draftsList = new ArrayList();
                        }
                        draftsList.add(currentDraft);
                    }
                }
            }

            if (draftsList != null){
                // Descending by create time: with D1 at 100 and D2 at 200 the comparator returns
                // 1, so D2, the newer one, sorts first. Equal times keep their scan order because
                // Collections.sort is stable.
                Collections.sort(draftsList, new Comparator<VideoDraft>() {
                    @Override
                    public int compare(VideoDraft D1, VideoDraft D2) {
                        if (D1.getCreateTime() < D2.getCreateTime()) {
                            return 1;
                        } else if (D2.getCreateTime() < D1.getCreateTime()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            // Even a null result is cached and marked loaded, so later calls return null without
            // rescanning until reset is called.
            drafts = draftsList;
            draftsLoaded = true;
        }

        return draftsList;
    }

    /**
     * The load runs on an io thread and the listener gets the possibly null list on the main
     * thread. If the load throws, SimpleErrorAction receives the error and the listener is not
     * called.
     */
    public void loadDraftsAsync(final DraftListener listener){
        Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                List<VideoDraft> drafts = loadDrafts();
                subscriber.onNext(drafts);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<VideoDraft>>() {
             @Override
             public void call(List<VideoDraft> drafts) {
                 if (listener != null) listener.onDraftsLoaded(drafts);
             }
        }, new SimpleErrorAction());
    }

    /**
     * Path is draftsDir with the user id appended directly, for example draftsDir + "42" for user
     * 42. A plain file at that path is deleted and replaced by a directory. Returns null when
     * nobody is logged in.
     */
    private File getDraftDir() {
        File draftDir = null;
        if (LoginSession.isLoggedIn()) {
            long userId = LoginSession.getUserId();
            String dir = AppConfig.draftsDir + userId;
            draftDir = new File(dir);
            if (draftDir.exists() && !draftDir.isDirectory()) draftDir.delete();
            if (!draftDir.exists()) draftDir.mkdirs();
        }

        return draftDir;
    }

    /**
     * A new draft, meaning one with an empty path, gets <rootFolder>/<sessionId>.draft, and that
     * path is stored on the draft. A saved draft reuses its stored path. Either way the file is
     * deleted and recreated empty so the write starts fresh. A createNewFile failure is only
     * logged; the caller's exists() check catches it.
     */
    private File prepareDraftFile(VideoDraft draft){
        File destFile;

        //if draft is new one,make directory and create file for it
        if (TextUtils.isEmpty(draft.getPath())) {
            File draftFolder = new File(draft.getSession().getRootFolder());
            if(!draftFolder.exists()){
                draftFolder.mkdirs();
            }

            String path = draft.getSession().getSessionId() + ".draft";
            destFile = new File(draftFolder, path);
            draft.setPath(destFile.getAbsolutePath());
        } else {//if old one(update),delete the old one and create new.
            destFile = new File(draft.getPath());
        }
        if (destFile.exists()){
            destFile.delete();
        }

        try {
            destFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            FxLogger.info(tag,"fail create file");
        }

        return destFile;
    }

    /**
     * Needs storage permission, a login and a non-null draft with a session, and returns false
     * otherwise. The draft object is changed in place: user id, create time, cover path and, when
     * new, its file path.
     */
    public synchronized boolean saveDraft(VideoDraft draft) {
        FxLogger.info(tag,"saving draft");
        if (!checkStoragePermission()) {
            return false;
        }

        if (draft == null || !LoginSession.isLoggedIn()) {
            if(draft == null) FxLogger.info(tag,"videodraft null");
            FxLogger.info(tag,"user not login");
            return false;
        }

        if (draft.getSession() == null) {
            return false;
        }

        //set time and userId for this draft
        draft.setUserId(LoginSession.getUserId());
        // Overwriting the create time means a re-saved draft sorts first on the next load,
        // matching its move to the front of the cache below.
        draft.setCreateTime(System.currentTimeMillis());

        //generate the cover image
        generateThumbnail(draft);

        //create new file for json
        File destFile = prepareDraftFile(draft);

        //exclude the exception:fail create json file
        if (destFile == null || !destFile.exists()) {
            return false;
        }

        //save json to file
        String jsonStr = JsonUtils.toJson(draft);
        FxLogger.info(tag,"jsonstr : " + jsonStr);
        FileOutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter writer = null;
        try {
            outputStream = new FileOutputStream(destFile);
            outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            writer = new BufferedWriter(outputStreamWriter);
            // Closing the BufferedWriter first in the finally block flushes the JSON through to
            // the file. The wrapped streams are closed after it.
            writer.write(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
            FxLogger.info(tag,"io exception");
            return false;
        } finally {
            if (writer != null) try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStreamWriter != null) try {
                outputStreamWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStream != null) try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //save succeed,refresh the cached drafts
        if (draftsLoaded) {
            // contains() and remove() find the session's earlier draft (VideoDraft equality is by
            // session id), which moves to the top.
            if (drafts != null && drafts.contains(draft)) {
                drafts.remove(draft);
                drafts.add(0, draft);
            } else {
                // A null cache, meaning the load found nothing, gets a fresh list here.
                if (drafts == null || drafts.isEmpty()) {
                    drafts = new ArrayList();
                }
                // Adding at the front keeps the cache newest first. With a cache of [B, A], saving
                // a new C gives [C, B, A]; re-saving A takes the branch above and gives [A, C, B].
                drafts.add(0, draft);
            }
            FxLogger.info(tag,"mDrafts : " + drafts.toString());
        }

        return true;
    }

    //make the video's thumbnail
    private void generateThumbnail(VideoDraft draft) {

        FxLogger.info(tag,"making local thums...");

        if((draft == null) || (draft.getSession() == null)){
            return;
        }

        // keep the existing cover if its file is still there
        if (!TextUtils.isEmpty(draft.getCoverPath())) {
            File coverFile = new File(draft.getCoverPath());

            if (coverFile.exists() && coverFile.isFile()) {
                return;
            }
        }

        // output path handed to the snapshot
        String bgImgPath = draft.getSession().getRootFolder() + System.currentTimeMillis() + ".jpeg";

        RecordSession session = draft.getSession();

        //get merge video path
        String mergePath = null;
        // The merged video is preferred; without one, the current segment's file is used. With
        // neither, no cover is made and the old coverPath stays.
        if (!TextUtils.isEmpty(session.getMergePath())) {
            mergePath = session.getMergePath();
        } else {
            if (session.getCurrentSegment() != null
                    && !TextUtils.isEmpty(session.getCurrentSegment().path)) {
                mergePath = session.getCurrentSegment().path;
            }
        }
        if (TextUtils.isEmpty(mergePath)) {
            FxLogger.info(tag,"no any video segments...");
            return;
        }

        //take the first frame of the video and scale it down
        Bitmap bitmap = null;
        try {
            VideoSnapshot sp = new VideoSnapshot(mergePath, bgImgPath, 0);
            Bitmap frame = sp.setMediaTime(0);
            if (frame != null) {
                int w = frame.getWidth();
                int h = frame.getHeight();

                Matrix matrix = createScaleMatrix(w,h);
                // Filtered scaling. createBitmap can hand back the source bitmap itself, so the
                // frame is recycled only when a new bitmap was made.
                Bitmap bgBitmap = Bitmap.createBitmap(frame, 0, 0, w, h, matrix, true);
                bitmap = bgBitmap;
                if (bgBitmap != frame && !frame.isRecycled()) {
                    frame.recycle();
                }
                if(bitmap != null){
                    FxLogger.info(tag,"generate thums succeed.w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
                }
            }
        } catch (Exception e) {
            FxLogger.error(tag,"generate background image failed.");
            e.printStackTrace();
        }

        //save the thumbnail as jpeg
        String coverPath = "";
        if (bitmap != null) {
            // The timestamped name gives each new cover its own file. A createNewFile failure is
            // only logged, and the FileOutputStream below still tries to open the file.
            File file = new File(draft.getSession().getRootFolder(), System.currentTimeMillis() + ".jpg");
            if (file.exists()) file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                FxLogger.info(tag,"fail save thumb");
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // compress's result is not checked, so coverPath is set whenever the stream
                // opened.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                coverPath = file.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(coverPath)){
            draft.setCoverPath(coverPath);
        }else {
            //Using the converted coverPath

            String convertPath = draft.getSession().getConvertPath();
            if (FileUtil.isFileExists(convertPath)) {
                draft.setCoverPath(convertPath);
            }
        }
    }

    /**
     * Uniform scale that makes the width 70dp in pixels while keeping the aspect ratio; h is not
     * used. Example: at density 3 the target is 210px, so a 1080x1920 frame scales by about 0.194
     * to roughly 210x373.
     */
    private Matrix createScaleMatrix(int w,int h){
        Matrix matrix = new Matrix();
        float targetPx = DeviceUtils.dpToPx(AppManager.getApplication(),70);
        float scale = targetPx / w * 1.0f;
        matrix.setScale(scale, scale);
        return matrix;
    }

    /**
     * The save runs on an io thread. Back on the main thread it posts DraftEvent(null, 1) whether
     * or not the save worked, then calls the listener. When asked, it also shows a toast saying
     * the draft was saved and can be found on the profile page, or that saving failed.
     */
    public void saveDraftAsync(final VideoDraft draft,
                               final boolean showToast,
                               final DraftListener listener){
        Observable.just(draft).map(new Func1<VideoDraft, Boolean>() {
            @Override
            public Boolean call(VideoDraft draft) {
                return saveDraft(draft);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                EventBus.getDefault().post(new DraftEvent(null, 1));

                if (listener != null) listener.onDraftSaved(success, draft);
                if (showToast) {
                    if (success) {
                        ToastUtils2.show(AppManager.getApplication(),
                                "成功保存草稿，可在个人主页查看");
                    } else {
                        ToastUtils2.show(AppManager.getApplication(),
                                "保存失败");
                    }
                }
            }
        }, new SimpleErrorAction());
    }

    /**
     * Only the draft's owner may delete it. The draft is removed from the cache by equality before
     * its session root folder, which holds both the ".draft" file and its cover, is deleted. The
     * result is FileUtils2's delete result, and the cache entry is gone even if the disk delete
     * fails.
     */
    private synchronized boolean deleteDraft(VideoDraft draft) {
        FxLogger.info(tag,"deleting draft");
        if (draft == null || draft.getSession() == null) {
            return false;
        }

        if (!checkStoragePermission()) {
            return false;
        }

        if (!LoginSession.isLoggedIn() || LoginSession.getUserId() != draft.getUserId()) {
            return false;
        }

        File file = new File(draft.getSession().getRootFolder());

        if(draftsLoaded){
            if(drafts != null){
                drafts.remove(draft);
                FxLogger.info(tag,"mDrafts : " + drafts.toString());
            }
        }

        return FileUtils2.deleteFile(file);
    }

    /**
     * Changes only the cache: no files are touched and no permission is checked. It also does
     * nothing until drafts have been loaded. The DraftEvent is posted on the calling thread.
     */
    public synchronized void removeDraft(VideoDraft draft){
        if (draft == null || draft.getSession() == null) {
            return;
        }

        if (!LoginSession.isLoggedIn() || LoginSession.getUserId() != draft.getUserId()) {
            return;
        }

        if (draftsLoaded) {
            if (drafts != null) {
                // Finds the first cached entry whose session id matches, skipping entries without
                // a session.
                int idx = -1;
                for (int i = 0; i < drafts.size(); i++) {
                    if (drafts.get(i).getSession() != null) {
                        if (drafts.get(i).getSession().getSessionId().equals(draft.getSession().getSessionId())) {
                            idx = i;
                            break;
                        }
                    }
                }
                if (idx >= 0) {
                    drafts.remove(idx);
                }

                // Removes one more entry equal to the draft, if any is left, after the index-based
                // removal.
                drafts.remove(draft);
                FxLogger.info(tag,"mDrafts : " + drafts.toString());

                EventBus.getDefault().post(new DraftEvent(draft, 0));
            }
        }
    }

    /**
     * Posts DraftEvent(draft, 0) on the main thread even when the delete failed. Listeners must
     * check the deleted flag.
     */
    public void deleteDraftAsync(final VideoDraft draft, final DraftListener listener){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean deleted = deleteDraft(draft);
                subscriber.onNext(deleted);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean deleted) {
                FxLogger.info(tag,"delete event posted");
                EventBus.getDefault().post(new DraftEvent(draft, 0));

                if (listener != null) listener.onDraftDeleted(deleted, draft);
            }
        }, new SimpleErrorAction());
    }

    /**
     * Clears the cache in place and keeps draftsLoaded true, so loadDrafts afterwards returns this
     * empty list rather than null. The whole user directory is then deleted; getDraftDir recreates
     * it on its next use.
     */
    public synchronized boolean deleteAllDrafts() {
        if (!checkStoragePermission()) {
            return false;
        }

        boolean success = false;
        if (LoginSession.isLoggedIn()) {

            //empty the cached drafts,
            //and delete all drafts file.
            File file = getDraftDir();

            if (draftsLoaded && drafts != null){
                drafts.clear();
                FxLogger.info(tag,"mDrafts : " + drafts.toString());
            }

            success = FileUtils2.deleteFile(file);
        }

        return success;
    }

    /**
     * Posts DraftEvent(null, 2) on the main thread before the listener, whatever the result.
     */
    public void deleteAllDraftsAsync(final DraftListener listener){
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean success = deleteAllDrafts();
                subscriber.onNext(success);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                EventBus.getDefault().post(new DraftEvent(null, 2));

                if (listener != null) listener.onAllDeleted(success);
            }
        }, new SimpleErrorAction());
    }

    /**
     * Returns true only when both read and write storage are granted, and otherwise returns false
     * at once. Callers often run on io threads, so the dialog is built on the main looper. Any
     * earlier dialog is dismissed there first, so one dialog shows at a time.
     */
    private boolean checkStoragePermission() {
        boolean hasWriteStoragePermission = DeviceUtils.hasPermission(AppManager.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasReadStoragePermission = DeviceUtils.hasPermission(AppManager.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if(hasReadStoragePermission&&hasWriteStoragePermission){
            return true;
        }
        if (permissionDialog!=null&&permissionDialog.isShowing()){
            return false;
        }
        final Activity activity = AppManager.getTopActivity();
        if (activity!=null&&!activity.isFinishing()){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (permissionDialog!=null){
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    // Two-button dialog asking the user to enable storage permission for drafts:
                    // the positive button opens this app's permission settings, and the negative
                    // button just closes the dialog.
                    permissionDialog = DialogUtils.showTwoButtonDialogOptions(activity,
                            "打开存储权限", "打开存储权限才能正常使用草稿功能哦",
                            "去设置", "取消",
                            true,
                            true,
                            new DialogUtils.ButtonListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    dialog.dismiss();
                                    PermissionHelper.openAppPermissionSettings(activity);
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
            });

        }

        return false;
    }

    /**
     * The Async methods call these on the main thread.
     */
    public interface DraftListener{
        void onDraftsLoaded(List<VideoDraft> drafts);
        void onDraftSaved(boolean success, VideoDraft draft);
        void onDraftDeleted(boolean success, VideoDraft draft);
        void onAllDeleted(boolean success);
    }

    /**
     * Empty implementations of every callback. It can be passed where a listener is needed but no
     * reaction is wanted, or subclassed to override only some callbacks.
     */
    public static class NoOpDraftListener implements DraftListener{
        @Override
        public void onDraftsLoaded(List<VideoDraft> drafts) {
        }

        @Override
        public void onDraftSaved(boolean success, VideoDraft draft) {
        }

        @Override
        public void onDraftDeleted(boolean success, VideoDraft draft) {
        }

        @Override
        public void onAllDeleted(boolean success) {
        }
    }
}
