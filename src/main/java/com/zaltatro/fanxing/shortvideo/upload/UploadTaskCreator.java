/*
 * Turns one recorded RecordSession into a chain of publish steps: it renders the final video with
 * effects, saves a copy to the gallery, and makes JPEG and animated WebP covers; it then uploads
 * the video, covers and user audio, and a final save request publishes the work. create maps a
 * step name to one of the inner Task classes. Each task reads local paths from the shared session
 * and writes remote links back into it, so later steps such as PublishTask rely on earlier ones
 * having filled it. Every step reports to the shared UploadListener through onProgress codes and
 * onError strings. The upload steps share one helper chain: buildFileKey, then requestUploadAuth,
 * then initUpload for large files, then uploadChunkFile or uploadImageFile. Most finished or
 * failed codes are a step number with bit 0x8000 or 0x4000 set, so 6 | 0x8000 is 32774 and 6 |
 * 0x4000 is 16390, while bare numbers such as 2, 5, 8 or 19 report work under way.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.allinone.logging.LogHelper;
import com.zaltatro.fanxing.common.helper.DecodeModeHelper;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.upload.builder.AudioProcessParamBuilder;
import com.zaltatro.fanxing.shortvideo.upload.builder.MediaProcessBuilder;
import com.zaltatro.fanxing.shortvideo.upload.builder.TranscodingEffectBuilder;
import com.zaltatro.fanxing.shortvideo.upload.builder.VideoUnionBuilder;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadListener;
import com.zaltatro.fanxing.webp.WebPFactory;
import com.zaltatro.fanxing.webp.WebPMuxHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.task.Task;
import com.zaltatro.shortvideo.common.task.TaskCreator;
import com.zaltatro.shortvideo.common.upload.UploadManager;
import com.zaltatro.shortvideo.common.upload.callback.UploadListenerAdapter;
import com.zaltatro.shortvideo.common.upload.model.BaseUpload;
import com.zaltatro.shortvideo.common.util.FileHelper;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.MediaStoreUtils;
import com.zaltatro.shortvideo.common.util.VideoUtils;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMultiSnapshot;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.process.api.MediaProcessApi;
import com.zaltatro.shortvideoapp.common.util.LogHeader;
import com.zaltatro.shortvideoapp.module.distinguishsong.AudioExtractor;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResPaths;
import com.zaltatro.shortvideoapp.module.effect.sound.helper.SoundEffectHelper;
import com.zaltatro.shortvideoapp.module.multishow.MultiShowListCoverHelper;
import com.zaltatro.shortvideoapp.module.player.entity.UploadAuth;
import com.zaltatro.shortvideoapp.module.publish.entity.SvSaveResultEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * prepareTaskParams runs once, in the constructor, so the three builders reflect the session as it
 * was at construction time. transcodeBuilder is kept afterwards and is reconfigured in place by
 * every MergeRecordVideoTask run.
 */
public class UploadTaskCreator implements TaskCreator {

    private final RecordSession session;//录制Session，贯穿整个流程的数据保存
    private TranscodingEffectBuilder paramBuilder;//重编码参数配置
    private AudioProcessParamBuilder audioBuilder;//音频混音配置、增强音量配置等等
    private MediaProcessBuilder transcodeBuilder;//媒体处理配置项
    private UploadListener uploadListener;//上传监听，贯穿整个流程的回调
    /**
     * Log tag for the helper methods and for the verbose report written by reportUploadError.
     */
    private String tag = "SVUploadTaskCreator";

    /**
     * All effect, audio and transcode parameters are built here at once, so the session must
     * already hold its paths, effect lists and mode flags. The listener can be replaced later
     * through setUploadListener.
     */
    public UploadTaskCreator(RecordSession session, UploadListener uploadListener) {
        this.session = session;
        this.uploadListener = uploadListener;
        prepareTaskParams();
    }

    /**
     * 制作、合成阶段配置项，主要是滤镜信息、logo水印、与ffmpeg底层相关的参数配置。
     */
    private void prepareTaskParams() {
        String lyric = session.getLyricPath();
        // Lyric mode becomes 1 only when a lyric path is present, the session asks to show lyrics
        // and isUgcFromTing is false; in every other case 0 goes to setHasLyric.
        int lyricMode = 0;
        if (!TextUtils.isEmpty(lyric) && session.isShowLyric() && !session.isUgcFromTing()) {
            lyricMode = 1;
        }
        // The builder gets the effect list, the user id as watermark id, the logo directory, the
        // lyric path and the session start time cast to int as the offset.
        paramBuilder = new TranscodingEffectBuilder().setEffectList(session.getConvertEffectList())
                .setWaterId(String.valueOf(LoginSession.getUserId()))
                .setWaterPath(DynamicResPaths.getInstance().getLogoMarkDir())
                .setLyricPath(lyric)
                .setHasWaterMark(0)//logo位置
                .setHasLyric(lyricMode)//歌词显示模式
                .setOffset((int) session.getStartMls());
        TranscodingEffectParam effectParam = paramBuilder.build();
        // Width greater than or equal to height, as in 1280x720 or a square 720x720, attaches a
        // PictureParamNode with mode 2 and gaussParam 1.0 to the built params; a portrait 720x1280
        // video gets none.
        if (session.getVideoWidth() >= session.getVideoHeight()) {
            PictureParamNode pictureParamNode = new PictureParamNode();
            pictureParamNode.pictureEffectMode = 2;
            pictureParamNode.gaussParam = 1.0f;
            effectParam.pictureParamNode = pictureParamNode;
        }
        // Filter strength and style are copied only when the session has filter data; otherwise
        // the built param keeps the defaults from TranscodingEffectBuilder.
        if (session.getFilterData() != null) {
            SVFilterDataEntity filterData = session.getFilterData();
            effectParam.filterStrength = filterData.getAndroid_strength();
            effectParam.filterStyle = filterData.getModel();
        }
        // The audio builder is switched on by isAddDJAudio. The accompaniment path, both volume
        // offsets and the audio effect list are filled only in accompany mode, and each track
        // level is mapped to an offset through SoundEffectHelper.
        audioBuilder = new AudioProcessParamBuilder().setEnabled(session.isAddDJAudio());
        if (session.isAccompanyMode()) {
            audioBuilder.setAccompanyPath(session.getAudioPath())
                    .setAccVolume(SoundEffectHelper.getInstance().mapLevelToOffset(session.getAccompanyTrackVolume()))
                    .setRecordVolume(SoundEffectHelper.getInstance().mapLevelToOffset(session.getVoiceTrackVolume()))
                    .setEffectList(session.getConvertAEList());
        }
        // The merge path is the default source, and hardware encoding follows the decode mode.
        // mergeEffect later sets source and output again on this same builder.
        transcodeBuilder = new MediaProcessBuilder().setEffectParam(effectParam)
                .setHardwareEncode(DecodeModeHelper.isDecodeMode())
                .setSourcePath(session.getMergePath());
        // Beat and upload modes target 720x1280 and also overwrite the session's width and height,
        // which PublishTask later sends to the server. Other modes target 540x960 but leave the
        // session's recorded size untouched.
        if (session.isBeatMode() || session.isUploadMode()) {//高分辨率适配
            transcodeBuilder.setTargetWidth(720);
            transcodeBuilder.setTargetHeight(1280);
            session.setVideoWidth(720);
            session.setVideoHeight(1280);
        } else {
            transcodeBuilder.setTargetWidth(540);
            transcodeBuilder.setTargetHeight(960);
        }
        // Passes the built audio parameters to the transcoder so the merge step can mix or adjust
        // the audio.
        if (audioBuilder != null) {
            transcodeBuilder.setAudioParam(audioBuilder.build());
        }
    }

    /**
     * The anonymous listeners and callbacks below read this field each time they fire, so a
     * replacement also reaches uploads and merges that were started earlier.
     */
    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public Task create(String taskName) {
        // Returns a new task for a known step name, each with a fixed priority from 1 to 17 and
        // each value used once. An unknown name matches no case and returns null. The case strings
        // match the names the tasks pass to super, including the lowercase mergeRecordVideo and
        // MergeCostarVideo without the Task suffix.
        Task task = null;
        switch (taskName) {
            case "MergeWaterMarkTask":
                task = new MergeWaterMarkTask();
                task.setPriority(3);
                break;
            case "MakeVideoCoverTask":
                task = new MakeVideoCoverTask();
                task.setPriority(1);
                break;
            case "MakeCoverTask":
                task = new MakeCoverTask();
                task.setPriority(4);
                break;
            case "MakeWebpImgTask":
                task = new MakeWebpImgTask();
                task.setPriority(5);
                break;
            case "mergeRecordVideo":
                task = new MergeRecordVideoTask();
                task.setPriority(2);
                break;
            case "MergeCostarVideo":
                task = new MergeCostarVideoTask();
                task.setPriority(6);
                break;
            case "UploadCostarFileTask":
                task = new UploadCostarFileTask();
                task.setPriority(7);
                break;
            case "MakeCostarVideoCoverTask":
                task = new MakeCostarVideoCoverTask();
                task.setPriority(8);
                break;
            case "UploadCostarVideoCoverTask":
                task = new UploadCostarVideoCoverTask();
                task.setPriority(9);
                break;
            case "MakeCostarListCoverTask":
                task = new MakeCostarListCoverTask();
                task.setPriority(10);
                break;
            case "UploadCostarListCoverTask":
                task = new UploadCostarListCoverTask();
                task.setPriority(11);
                break;
            case "UploadUserAudioTask":
                task = new UploadUserAudioTask();
                task.setPriority(12);
                break;
            case "UploadVideoTask":
                task = new UploadVideoTask();
                task.setPriority(13);
                break;
            case "UploadVideoCoverTask":
                task = new UploadVideoCoverTask();
                task.setPriority(14);
                break;
            case "UploadGifWebpCoverTask":
                task = new UploadGifWebpCoverTask();
                task.setPriority(15);
                break;
            case "UploadWebpTask":
                task = new UploadWebpTask();
                task.setPriority(16);
                break;
            case "PublishTask":
                task = new PublishTask();
                task.setPriority(17);
                break;
        }
        return task;
    }

    /*********************************************工具方法**********************************************/

    /**
     * 删除文件
     */
    private void deleteFile(String fileName) {
        // The file is removed only if it exists. A failed removal is printed and ignored, so
        // callers carry on as if the file were gone.
        if (FileUtils2.isFileExists(fileName)) {
            try {
                FileUtils2.removeFile(new File(fileName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取相机文件夹目录
     */
    private File getCameraDir() {
        //拍摄的存放路径，一直为Camera
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // When DCIM exists, its Camera subfolder is returned if present and DCIM itself otherwise;
        // nothing is created on this path.
        if (dir.exists()) {
            final File cameraDir = new File(dir, "Camera");
            if (cameraDir.exists()) {
                return cameraDir;
            } else {
                return dir;
            }
        } else {
            // Without a DCIM directory, falls back to shortvideo/Camera under the external storage
            // root and creates that directory if needed.
            String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera";
            final File cameraDir = new File(cameraPath);
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            return cameraDir;
        }
    }

    /**
     * 文件转md5
     */
    private String getFileMd5(String filePath) {
        // Hashes the file contents. When that gives an empty digest or throws, it falls back to
        // the MD5 of the session id joined with the current time in milliseconds, so the key then
        // differs between calls and no longer identifies the file.
        String md5 = null;
        try {
            md5 = Md5Utils.getFileMd5(FileHelper.getFile(filePath));
            if (TextUtils.isEmpty(md5)) {
                md5 = Md5Utils.md5(session.getSessionId() + System.currentTimeMillis());
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(md5)) {
                md5 = Md5Utils.md5(session.getSessionId() + System.currentTimeMillis());
            }
        }
        return md5;
    }

    /**
     * 切片上传
     */
    private BaseUpload uploadChunkFile(String source, String digest, String auth, final int step, InitUploadResponse response) {
        // Sets up a sequential chunked upload whose id and host come from the initUpload response.
        // The remote file name is the digest key, and the size is read from the source file. A
        // non-numeric upload_id makes Long.valueOf throw NumberFormatException out of this method.
        BaseUpload baseUpload = new BaseUpload();
        baseUpload.uploadId = Long.valueOf(response.getData().getUpload_id());
        baseUpload.host = response.getData().getExternal_host();
        baseUpload.fileName = digest;
        baseUpload.path = source;
        baseUpload.size = FileHelper.getFileSize(source);
        baseUpload.auth = auth;
        baseUpload.step = step;
        baseUpload.isChunkUpload = true;
        baseUpload.isConcurrent = false;
        // Listener codes come from the step: for step 6, startCode is 0x8006 = 32774 and failCode
        // is 0x4006 = 16390; for step 18 they are 32786 and 16402, and for step 17 they are 32785
        // and 16401.
        final int startCode = step | 0x8000;
        final int failCode = step | 0x4000;
        // The listener is registered under uploadId, which the tasks also keep so that stop can
        // cancel the same upload.
        UploadManager.getInstance().addListener(baseUpload.uploadId, new UploadListenerAdapter() {
            @Override
            public void onStart(BaseUpload upload) {
                super.onStart(upload);
                // Start, progress and resume all report startCode. Progress is a float truncated
                // to int, so 47.9 becomes 47.
                uploadListener.onProgress(startCode, 0, null);
            }

            @Override
            public void onProgress(BaseUpload upload, float progress, float speed) {
                super.onProgress(upload, progress, speed);
                uploadListener.onProgress(startCode, (int) progress, null);
            }

            @Override
            public void onError(BaseUpload upload, boolean isConcurrent, String data, int errorCode) {
                super.onError(upload, isConcurrent, data, errorCode);
                // On failure, failCode goes out with the server errorCode and the failure is
                // logged under the upload's step. Then a per-step error string is built by
                // concatenation: step 6 with errorCode 500 gives 8301500, step 18 gives 8305 plus
                // the code, and step 17 gives 8308 plus the code with second argument 2 instead of
                // 3. Other steps raise no onError here.
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", errorCode);
                uploadListener.onProgress(failCode, 0, bundle);
                reportUploadError("上传文件失败", upload.step, data);
                //上传失败，上报统计
                if (step == 18) {
                    uploadListener.onError("8305" + errorCode, 3);
                } else if (step == 6) {
                    uploadListener.onError("8301" + errorCode, 3);
                } else if (step == 17) {
                    uploadListener.onError("8308" + errorCode, 2);
                }
            }

            @Override
            public void onResume(BaseUpload upload) {
                super.onResume(upload);
                // Resume is reported as 100 percent under startCode.
                uploadListener.onProgress(startCode, 100, null);
            }

            @Override
            public void onSuccess(BaseUpload upload) {
                super.onSuccess(upload);
                // On success this listener is unregistered from UploadManager.
                UploadManager.getInstance().removeListener(upload.uploadId);
            }
        });
        // Hands the upload to UploadManager. The calling tasks read link and isNetRetry from the
        // returned object as soon as this returns.
        UploadManager.getInstance().addUpload(baseUpload, false, false);
        return baseUpload;
    }

    /**
     * 生成文件名
     */
    private String buildFileKey(String source, String extendName) {
        // Returns the digest key plus extension, such as the MD5 followed by .mp4. A missing file
        // gives null with no report, so each caller sends its own 16388 (4 | 0x4000). An exception
        // also sends 16388 here, with errorCode 880002.
        try {
            if (FileHelper.isFileExist(source)) {
                String md5 = getFileMd5(source);
                return md5 + "." + extendName;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 880002);
            uploadListener.onProgress(16388, 0, bundle);
            return null;
        }
    }



    /**
     * 图片上传
     */
    private BaseUpload uploadImageFile(String auth, String imgPath, String imgFileName, final String extendName,
                                       long uploadId) {
        // Queues one concurrent, non-chunked image upload under the id the caller chose. The step
        // is fixed at 7, so its codes are 7 | 0x8000 = 32775 on resume and 7 | 0x4000 = 16391 on
        // error. Callers that OR the returned step with 0x4000 on abort therefore also send 16391.
        FxLogger.debug(tag, "uploadImgFile ");
        BaseUpload imgUpload = new BaseUpload();
        imgUpload.auth = auth;
        imgUpload.path = imgPath;
        imgUpload.fileName = imgFileName;
        imgUpload.extendName = extendName;
        imgUpload.step = 7;
        imgUpload.uploadId = uploadId;
        imgUpload.isConcurrent = true;
        UploadManager.getInstance().addListener(imgUpload.uploadId, new UploadListenerAdapter() {
            @Override
            public void onResume(BaseUpload upload) {
                super.onResume(upload);
                uploadListener.onProgress(32775, 100, null);
            }

            @Override
            public void onError(BaseUpload upload, boolean isConcurrent, String data, int errorCode) {
                super.onError(upload, isConcurrent, data, errorCode);
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", errorCode);
                uploadListener.onProgress(16391, 0, bundle);
                // Here the report's code is the server errorCode, whereas uploadChunkFile reports
                // under the upload's step.
                reportUploadError("上传封面", errorCode, data);
            }

            @Override
            public void onSuccess(BaseUpload upload) {
                super.onSuccess(upload);
                UploadManager.getInstance().removeListener(upload.uploadId);
            }
        });
        UploadManager.getInstance().addUpload(imgUpload, false, false);
        return imgUpload;
    }

    /**
     * 合成视频封面
     */
    private boolean makeCover(String videoPath, String coverPath) {
        // Creates the webps directory if needed before VideoSnapshot gets a temporary JPEG path
        // there, named after the current time in milliseconds.
        FxLogger.debug(tag, "makeCover...");
        File dir = new File(AppConfig.webpsDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String tmpThumbPath = AppConfig.webpsDir + System.currentTimeMillis() + ".jpeg";
        VideoSnapshot videoSnapshot = new VideoSnapshot(videoPath, tmpThumbPath, 0);
        FileOutputStream out = null;
        ByteArrayOutputStream baos = null;
        try {
            // Takes the frame at time 0. When VideoSnapshot returns null,
            // ImageUtils.getVideoThumbnail is tried for the same position.
            Bitmap bitmap = videoSnapshot.setMediaTime(0);
            if (null == bitmap) {
                //截图失败时换一种方式取帧
                bitmap = ImageUtils.getVideoThumbnail(videoPath, 0, 0L);
            }
            //写入文件
            if (null != bitmap) {
                out = new FileOutputStream(coverPath);
                // Compresses with a size argument of 150 * 1024 = 153600 bytes and a quality
                // argument of 90, then writes the buffer into the cover file.
                baos = ImageUtils.compressToSize(bitmap, 150 * 1024, 90);
                baos.writeTo(out);
                baos.flush();
            }
            FxLogger.info(tag, "makeCover complete bitmap = " + bitmap);
            // Returns true only when a bitmap was obtained and the cover file exists afterwards.
            // Any exception is printed and gives false, and both streams are closed in finally
            // with close errors ignored.
            return (null != bitmap && FileUtils2.isFileExists(coverPath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }



    /**
     * 上传监听已停止或未登录时返回true
     */
    private boolean checkUploadAborted() {
        // Used right after an upload is queued. Returns true when the listener has disabled
        // further steps or the user is logged out. Short-circuit evaluation means checkLogin, and
        // its progress-9 report, runs only while steps are still enabled.
        if (!uploadListener.isStepEnabled() || !checkLogin()) {
            return true;
        }
        return false;
    }

    /**
     * 登录校验
     */
    private boolean checkLogin() {
        // A logged-out user produces progress code 9 with errorCode 1100001 as a side effect of
        // every check, so a caller that checks twice reports twice.
        FxLogger.debug(tag, "checkLogin");
        if (!LoginSession.isLoggedIn()) {
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", 1100001);
            uploadListener.onProgress(9, 0, bundle);
            return false;
        }
        return true;
    }

    /**
     * 请求上传初始化
     */
    private InitUploadResponse initUpload(String auth, String digest) {
        // Code 5 goes out before MultipartInitiateRequest starts. An exception from initiate is
        // printed and leaves the handler null.
        FxLogger.debug(tag, "initing ....");
        InitUploadResponse initUploadResponse = null;
        uploadListener.onProgress(5, 0, null);
        UploadResponseHandler initiateHandler = null;
        try {
            initiateHandler = new MultipartInitiateRequest(auth, digest).initiate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (initiateHandler != null && initiateHandler.success) {
            initUploadResponse = JsonUtils2.fromJson(initiateHandler.responseBody, InitUploadResponse.class);
        }
        // Failure covers a missing handler, an unsuccessful handler, a body that does not parse
        // and a nonzero error_code. The reported code is 0 with no handler and the HTTP status
        // otherwise; for status 200 it is the body's error_code, so HTTP 200 with error_code 20001
        // reports 20001. Failure sends 16389 (5 | 0x4000) and returns null, and success sends
        // 32773 (5 | 0x8000).
        if (initUploadResponse == null || initUploadResponse.getError_code() != 0) {
            Bundle bundle = createBundle();
            int errorCode = initiateHandler == null ? 0 : initiateHandler.statusCode;
            if (errorCode == 200) {
                errorCode = parseErrorCode(initiateHandler.responseBody);
            }
            bundle.putInt("errorCode", errorCode);
            uploadListener.onProgress(16389, 0, bundle);
            reportUploadError("初始化上传", errorCode, initiateHandler == null ? "" : initiateHandler.responseBody);
            initUploadResponse = null;
        } else {
            uploadListener.onProgress(32773, 100, null);
        }
        return initUploadResponse;
    }

    /**
     * request upload auth.
     */
    private String requestUploadAuth(String fileName, int fileType) {
        // The callers here pass fileType 1 for the video, costar and audio uploads and 2 for the
        // image uploads.
        FxLogger.debug(tag, "auth ....");
        String auth = null;
        int code = -1;
        Map<String, Object> map = new HashMap<>();
        map.put("filename", fileName);
        map.put("filetype", fileType);
        map.put("method", "POST");
        try {
            // execute runs the auth call synchronously on the calling thread. Only an HTTP success
            // whose body has status 1 yields the authorization string, which also sends 32772 (4 |
            // 0x8000).
            Response<BaseResponse<UploadAuth>> response = ServiceLocator
                    .getShortVideoApi().getUploadAuth(map).execute();
            BaseResponse<UploadAuth> httpResponse = response.body();
            if (response.isSuccessful() && httpResponse != null) {
                if (httpResponse.status == 1) {
                    auth = httpResponse.data.authorization;
                    uploadListener.onProgress(32772, 100, null);
                } else {
                    code = httpResponse.errcode;
                    Log.e("z", httpResponse.error);
                }
            } else {
                code = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On any failure the listener gets 16388 (4 | 0x4000) with errorCode -1, while the log
        // report carries the actual code: the server errcode, the HTTP status, or -1 after an
        // IOException.
        if (auth == null) {
            Bundle bundle = createBundle();
            bundle.putInt("errorCode", -1);
            uploadListener.onProgress(16388, 0, bundle);
            reportUploadError("生成digest", code, "filename:" + fileName + "server data:" + auth);
        }
        return auth;
    }

    /**
     * Every bundle built here carries the session as a Parcelable under the key session, so
     * listeners can read its paths and links alongside each code.
     */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("session", session);
        return bundle;
    }

    /**
     * Malformed JSON or a missing error_code key throws JSONException, and the method returns 0.
     */
    private int parseErrorCode(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            return json.getInt("error_code");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds one line with the user id, step label, code and reason and logs it at verbose level.
     * Any Throwable is swallowed, so a reporting failure never interrupts an upload step.
     */
    private void reportUploadError(String step, int code, String message) {
        try {
            String errorMsg = "作品上传失败，" +
                    "kugouid:" + LoginSession.getUserId() +
                    ",step：" + step +
                    ",code:" + code +
                    ",reason:" + message;
            LogHelper.logVerbose(tag, errorMsg);
        } catch (Throwable ignored) {

        }
    }

    /*********************************************内部类**********************************************/

    /**
     * 保存视频到相册
     */
    public class MergeWaterMarkTask extends Task {
        /**
         * Fixed name for the temporary copy: the MD5 of a constant string. Every run therefore
         * deletes and reuses the same .tmp file in the output directory.
         */
        private String tmpFileName;
        /**
         * The final gallery path is kept on the task, so an already successful task can report the
         * same file when it runs again.
         */
        String outputPath = "";

        public MergeWaterMarkTask() {
            super("MergeWaterMarkTask");
            this.tmpFileName = Md5Utils.md5("WATER_TMP_PATH");
        }

        @Override
        public boolean execute() {
            // A task already marked successful only reports 32769 (1 | 0x8000) again with the
            // saved path, instead of copying the video a second time.
            if (isSuccess()) {
                Bundle bundle = createBundle();
                bundle.putString("watermarkLocalPath", outputPath);
                uploadListener.onProgress(32769, 100, bundle);
                return true;
            }
            return mergeWaterMark();
        }

        private boolean mergeWaterMark() {
            FxLogger.verbose("MergeWaterMarkTask", "mergeWaterMark... isRemoveCache = "+session.isRemoveCache());
            // Sessions flagged isRemoveCache skip the gallery copy entirely and count as a
            // success.
            if (session.isRemoveCache()){
                return true;
            }
            if (TextUtils.isEmpty(tmpFileName)) {
                tmpFileName = "WATER_TMP_PATH";
            }
            String mergedFilePath = session.getConvertPath();
            String outputDir = getCameraDir().getAbsolutePath() + File.separator;
            String cachePath = outputDir + tmpFileName + ".tmp";
            deleteFile(cachePath);
            outputPath = outputDir + UUID.randomUUID().toString() + ".mp4";
            // The convert file is copied to the .tmp name first and renamed to a random UUID .mp4
            // only after the copy succeeds, so the final name never points at a partial copy. If
            // the rename fails, the .tmp path is used for the duration, the MediaStore insert, the
            // scan broadcast and the reported path.
            if (FileUtils2.copyFile(mergedFilePath, cachePath)) {//复制成功后再重命名
                boolean success = FileUtils2.renameFile(cachePath, outputPath);
                FxLogger.print("scannerCameraFolder mergeWaterMark " + success + outputPath);
                Context context = AppManager.getApplication();
                long duration = VideoUtils.extractDuration(success ? outputPath : cachePath);
                // Inserting the video into MediaStore and broadcasting a media scan request are
                // what make the new file appear in the gallery.
                MediaStoreUtils.insertVideo(context, success ? outputPath : cachePath, System.currentTimeMillis(), duration);//作为一条视频记录，添加进入系统数据库，在相册才可以看到
                Uri uri = PermissionHelper.getUriForFile(context, new File(success ? outputPath : cachePath));
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                Bundle bundle = createBundle();
                bundle.putString("watermarkLocalPath", success ? outputPath : cachePath);
                if (uploadListener != null) {
                    uploadListener.onProgress(32769, 100, bundle);
                }
            }
            return true;
        }
    }

    /**
     * 制作视频封面
     */
    public class MakeVideoCoverTask extends Task {

        private MakeVideoCoverTask() {
            super("MakeVideoCoverTask");
        }

        @Override
        public boolean execute() throws IOException {
            // A publish count of 0 starts APM tracking through initApm. A higher count marks a
            // retry and goes to onRetry instead.
            if (session.mPubCnt == 0){
                uploadListener.initApm();
            }else {
                uploadListener.onRetry(session.mPubCnt);
            }
            // Multi-show sessions take the helper's cover and others take a frame from the merge
            // file. The bitmap, null when the merge file is missing, and the current video cover
            // path go out with progress code 2. The method returns true unless an IOException is
            // thrown.
            Bitmap thumb = session.isMultiShowMode() ? MultiShowListCoverHelper.getInstance().makeCover(session, false, true) : makeThumbnail();
            Bundle bundle = createBundle();
            bundle.putString("gifLocalPath", session.getVideoCover());
            bundle.putParcelable("thum_bitmap", thumb);
            uploadListener.onProgress(2, 0, bundle);
            return true;
        }

        private Bitmap makeThumbnail() throws IOException {
            FxLogger.debug("MakeVideoCoverTask", "makeThums... isMultiShow = "+session.isMultiShowMode() +
                    " mSession.getMergePath"+session.getMergePath());
            Bitmap frame = null;
            if (session.isMultiShowMode()){//合演模式，截取
                frame = MultiShowListCoverHelper.getInstance().makeCover(session, false, true);
            } else {
                // Without a merge file no frame is taken, and null is returned and passed on in
                // the bundle.
                if (FileUtils2.isFileExists(session.getMergePath())) {
                    frame = ImageUtils.getVideoFrame(session.getMergePath(), 3, 300, 540, 0L);
                } else {
                    FxLogger.debug("MakeVideoCoverTask", " 文件不存在 mSession.getMergePath"+session.getMergePath());
                }
            }
            return frame;
        }

        @Override
        public String toString() {
            return "MakeVideoCoverTask";
        }
    }

    /**
     * 自动合成视频
     */
    public class MergeRecordVideoTask extends Task {
        /**
         * Kept so that stop can detach and cancel the process that is running.
         */
        MediaProcessApi mediaProcessApi = null;
        /**
         * Set by the process callbacks and returned once the latch releases the waiting thread.
         */
        boolean result = false;

        private MergeRecordVideoTask() {
            super("mergeRecordVideo");
        }

        @Override
        public boolean execute() {
            // Already successful: only reports 32770 (2 | 0x8000) again, with an empty Bundle that
            // has no session in it.
            if (isSuccess()) {
                Bundle bundle = new Bundle();
                uploadListener.onProgress(32770, 100, bundle);
                return true;
            }
            return mergeRecordVideo();
        }

        @Override
        public void stop() {
            // The callback is cleared before cancel, which detaches this task's callback, with its
            // latch and result, from the process being cancelled.
            super.stop();
            if (mediaProcessApi != null) {
                mediaProcessApi.setCallback(null);
                mediaProcessApi.cancel();
            }
        }

        /**
         * 合成原视频和音频
         */
        private boolean mergeRecordVideo() {
            FxLogger.debug("mergeRecordVideo", "mergeRecordVideo...");
            // Reset so that a retried run does not return a true left over from an earlier run.
            result = false;
            CountDownLatch latch = new CountDownLatch(1);
            String srcVideo;
            // Multi-show sessions write into the costar recording path, and others into the
            // convert path.
            if (session.isMultiShowMode()){//合演模式使用合演录制的视频
                srcVideo = session.getVideoCostarPath();
            } else {
                srcVideo = session.getConvertPath();
            }
            return result = mergeEffect(session.getMergePath(), srcVideo, latch);
        }


        private boolean mergeEffect(String output, String bgSrc, final CountDownLatch latch) {
            try {
                if (FileUtils2.isFileExists(output)) {
                    // Reconfigures the shared transcodeBuilder: the merge file is the source and
                    // bgSrc receives the output. Audio merging is on, and origin and camera facing
                    // are passed as video info. After start, this thread waits on the latch until
                    // a callback counts it down.
                    mediaProcessApi = transcodeBuilder
                            .setSourcePath(output)
                            .setOutputPath(bgSrc)
                            .setMergeAudio(true)
                            .setVideoInfo(session.getOrigin(), session.getCameraFacing())
                            .setCallback(new IProcessCallback() {
                                @Override
                                public void onProgress(int process) {
                                    if (FxLogger.DEBUG) {
                                        FxLogger.debug("mergeRecordVideo", "mergeEffectWithNormal process+" + process);
                                    }
                                    if (uploadListener != null) {
                                        // Raw process progress goes out as code 2, the bare step
                                        // number of this merge.
                                        uploadListener.onProgress(2, process, null);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (FxLogger.DEBUG) {
                                        FxLogger.debug("mergeRecordVideo", "mergeEffectWithNormal merge completed");
                                    }
                                    if (uploadListener != null) {
                                        uploadListener.onProgress(32770, 100, null);
                                    }
                                    // result is written before countDown, so the thread waiting in
                                    // await reads true when it resumes.
                                    result = true;
                                    latch.countDown();
                                }

                                @Override
                                public void onFailure() {
                                    if (FxLogger.DEBUG) {
                                        FxLogger.debug("mergeRecordVideo", "mergeEffectWithNormal: onFail");
                                    }
                                    // A process failure raises 8101, logs code 881000 and sends
                                    // 16386 (2 | 0x4000) before releasing the latch, so the task
                                    // returns false.
                                    result = false;
                                    if (uploadListener != null) {
                                        uploadListener.onError("8101", 3);
                                        reportUploadError("mergeEffectWithNormal error", 881000, "合成特效失败");
                                        Bundle bundle = createBundle();
                                        bundle.putInt("errorCode", 881000);
                                        uploadListener.onProgress(16386, 0, bundle);
                                    }
                                    latch.countDown();
                                }

                                @Override
                                public void onCancel() {
                                    if (FxLogger.DEBUG) {
                                        FxLogger.debug("mergeRecordVideo", "mergeEffectWithNormal: onCancel");
                                    }
                                    // Cancellation releases the latch without setting result, so
                                    // the task returns the false set at its start.
                                    latch.countDown();
                                }
                            })
                            .build();
                    mediaProcessApi.start();
                } else {
                    // A missing merge file fails at once with the same 8101, 881000 and 16386
                    // reports as a failed process, without waiting on the latch.
                    if (uploadListener != null) {
                        uploadListener.onError("8101", 3);
                        reportUploadError("mergeEffectWithNormal error", 881000, "文件不存在");
                        Bundle bundle = createBundle();
                        bundle.putInt("errorCode", 881000);
                        uploadListener.onProgress(16386, 0, bundle);
                    }
                    return false;
                }
                if (FxLogger.DEBUG){
                    FxLogger.verbose("mergeRecordVideo", "mergeEffect await");
                }
                // Blocks until onSuccess, onFailure or onCancel counts down. An interruption while
                // waiting lands in the catch below.
                latch.await();
            } catch (Throwable e) {
                // When the inherited interruptFlag shows an interruption, the task returns false
                // without raising an error to the listener.
                if (interruptFlag != null && interruptFlag.isInterrupted()) {
                    return false;
                }
                if (FxLogger.DEBUG) {
                    FxLogger.info("mergeRecordVideo", "mergeEffectWithNormal exception");
                }
                e.printStackTrace();
                // Any other throwable is reported like a failed process, with the stack trace as
                // the reason, and the latch is released.
                uploadListener.onError(Integer.valueOf(8101), 3);
                reportUploadError("合成", 881000, Arrays.toString(e.getStackTrace()));
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 881000);
                uploadListener.onProgress(16386, 0, bundle);
                latch.countDown();
                result = false;
            }
            return result;
        }


    }

    /**
     * 制作横屏封面
     */
    public class MakeCoverTask extends Task {

        private MakeCoverTask() {
            super("MakeCoverTask");
        }

        @Override
        public boolean execute() {
            // Skips only when a previous run succeeded and the gif cover file is still on disk;
            // otherwise the cover is made again from the convert path.
            if (isSuccess() && FileUtils2.isFileExists(session.getGifCover())) {
                return isSuccess();
            }
            boolean success = makeCover(session.getConvertPath(), session.getGifCover());
            // Outside multi-show mode, a missing video cover falls back to the gif cover path,
            // which UploadWebpTask later uploads as the video cover.
            if (!session.isMultiShowMode() && !FileHelper.isFileExist(session.getVideoCover())) {//默认封面为横屏封面
                session.setVideoCover(session.getGifCover());
            }
            return success;
        }
    }

    /**
     * 制作webp
     */
    public class MakeWebpImgTask extends Task {


        /**
         * Size argument passed to scaleBitmap for every frame and for the overlay layer, so both
         * match before they are merged.
         */
        private int coverSize =  270;

        private MakeWebpImgTask() {
            super("MakeWebpImgTask");
        }

        @Override
        public boolean execute() {
            // Already successful: only reports 32784 (16 | 0x8000) again with the existing webp
            // cover path.
            if (isSuccess()) {
                Bundle bundle = createBundle();
                bundle.putString("webpImgLocalPath", session.getVideoWebpCover());
                uploadListener.onProgress(32784, 100, bundle);
                return true;
            }
            makeWebpImg(session);
            return true;
        }

        private boolean makeWebpImg(RecordSession session) {
            FxLogger.info("MakeWebpImgTask", "makeWebpImg...");
            boolean result = false;

            // Frames start 50 before the chosen cover time, clamped at 0: a cover start of 2000
            // gives 1950, and a cover start of 30 gives 0.
            long startMls = session.mCoverStartTime - 50L;
            if(startMls < 0){
                startMls = 0;
            }
            // Marker times are startMls times 1000 plus multiples of 50000. For startMls 1950 they
            // are 2,000,000, 2,050,000, 2,100,000, 2,150,000 and 2,200,000, all with the same
            // label.
            long startMarker = 1000 * startMls;
            List<UploadMarker> markerList = new ArrayList<>();
            final long markerItem = 50000;
            markerList.add(new UploadMarker(markerItem + startMarker, "+100+0+0+0-b"));
            markerList.add(new UploadMarker(markerItem * 2 + startMarker, "+100+0+0+0-b"));
            markerList.add(new UploadMarker(markerItem * 3 + startMarker, "+100+0+0+0-b"));
            markerList.add(new UploadMarker(markerItem * 4 + startMarker, "+100+0+0+0-b"));
            markerList.add(new UploadMarker(markerItem * 5 + startMarker, "+100+0+0+0-b"));
            try {
                Bundle bundle = createBundle();
                bundle.putString("webpImgLocalPath", session.getVideoWebpCover());
                // Progress code 16 at 20 marks the start of frame making.
                uploadListener.onProgress(16, 20, bundle);

                Bitmap waterLayer = null;
                // An optional overlay image is decoded and scaled to coverSize once, and later
                // merged into every frame.
                if(FileHelper.isFileExist(session.mCoverLayerPath)){
                    Bitmap bitmap = BitmapFactory.decodeFile(session.mCoverLayerPath);
                    if(bitmap != null) {
                        waterLayer = ImageUtils.scaleBitmap(bitmap, coverSize);
                    }
                }

                String videoPath = session.getConvertPath();
                String outPath = AppConfig.webpsDir + "image";
                File dir = new File(outPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Snapshots of the convert file go under the image prefix in the webps directory
                // and are read back as image1.jpeg to image5.jpeg.
                VideoMultiSnapshot snapshot = new VideoMultiSnapshot(videoPath, outPath);
                snapshot.setParams((int)startMls, 280 + 3, 50);
                snapshot.execute(false);
                // Each frame is read, scaled, overlaid, WebP-encoded with quality argument 70 and
                // written as img1.webp to img5.webp. A null bitmap or a missing output file stops
                // the loop, and result becomes true only after the fifth frame is written.
                for(int i = 0; i < markerList.size(); ++i) {
                    UploadMarker marker = markerList.get(i);
                    Bitmap bitmap = snapshot.decodeFile(AppConfig.webpsDir + "image" + (i + 1) + ".jpeg");
                    if(bitmap == null) {
                        break;
                    }
                    bitmap = ImageUtils.scaleBitmap(bitmap, coverSize);
                    if(bitmap == null) {
                        break;
                    }
                    if(waterLayer != null) {
                        bitmap = ImageUtils.mergeBitmaps(bitmap, waterLayer);
                    }
                    if(bitmap == null) {
                        break;
                    }
                    byte[] data = WebPFactory.nativeEncodeBitmap(bitmap, 70);
                    String imgPath = AppConfig.webpsDir + "img" + (i + 1) + ".webp";
                    FileUtils2.writeBytes(data, imgPath);
                    if(!FileUtils2.isFileExists(imgPath)){
                        break;
                    }
                    marker.setFilePath(imgPath);
                    if(i == markerList.size() - 1){
                        result = true;
                    }
                }
                // Any early stop leaves result false: the task raises 8203, logs 880001 and still
                // sends 32784 with no bundle, then returns false before muxing.
                if (!result) {
                    uploadListener.onError(Integer.valueOf(8203), 3);
                    FxLogger.info("MakeWebpImgTask", "image conver to webp image exception");
                    reportUploadError("生成动图", 880001, "image conver to webp image exception");
                    uploadListener.onProgress(32784, 100, null);
                    return false;
                }
                Bundle progressExtras = createBundle();
                progressExtras.putString("webpImgLocalPath", session.getVideoWebpCover());
                uploadListener.onProgress(16, 80, progressExtras);
                // Deletes any earlier animated cover so that the mux writes a fresh file.
                String webpPath = session.getVideoWebpCover();
                File f = new File(webpPath);
                if (f.exists()) {
                    f.delete();
                }

                // Builds a mux argument list of nine frames in marker order 1, 2, 3, 4, 5, 4, 3,
                // 2, 1, each followed by its label, so the animation runs forward and then back.
                // -o names the session's webp cover as output. The result check above ensures that
                // all five markers have file paths.
                String[] params = {
                        "-frame",
                        markerList.get(0).getFilePath(),
                        markerList.get(0).getLabel(),
                        "-frame",
                        markerList.get(1).getFilePath(),
                        markerList.get(1).getLabel(),
                        "-frame",
                        markerList.get(2).getFilePath(),
                        markerList.get(2).getLabel(),
                        "-frame",
                        markerList.get(3).getFilePath(),
                        markerList.get(3).getLabel(),
                        "-frame",
                        markerList.get(4).getFilePath(),
                        markerList.get(4).getLabel(),
                        "-frame",
                        markerList.get(3).getFilePath(),
                        markerList.get(3).getLabel(),
                        "-frame",
                        markerList.get(2).getFilePath(),
                        markerList.get(2).getLabel(),
                        "-frame",
                        markerList.get(1).getFilePath(),
                        markerList.get(1).getLabel(),
                        "-frame",
                        markerList.get(0).getFilePath(),
                        markerList.get(0).getLabel(),
                        "-o",
                        webpPath
                };
                WebPMuxHelper.nativeWebpMux(params);
                Log.d("MakeWebpImgTask", "makeWebpImg sucesss  " + webpPath);
                Bundle doneExtras = createBundle();
                doneExtras.putString("webpImgLocalPath", session.getVideoWebpCover());
                // Success sends 32784 (16 | 0x8000) with the finished webp path.
                uploadListener.onProgress(32784, 100, doneExtras);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                FxLogger.info("MakeWebpImgTask", "makeWebpImg exception");
                reportUploadError("生成动图", 880001, Arrays.toString(e.getStackTrace()));
            }
            return false;
        }

        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * 合成合演视频
     */
    public class MergeCostarVideoTask extends Task {

        private MergeCostarVideoTask() {
            super("MergeCostarVideo");
        }

        @Override
        public boolean execute() {
            // Already successful: only reports 32787 (19 | 0x8000) again.
            if (isSuccess()) {
                uploadListener.onProgress(32787, 100, null);
                return true;
            }
            return mergeCostarVideo();
        }

        @Override
        public void stop() {
            super.stop();
            FxLogger.debug("==TaskLog==","MergeEffectTask  release");
        }

        private boolean mergeCostarVideo() {
            FxLogger.debug("MergeCostarVideo", "mergeCostarVideo...");
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                // Overlays all multi-show segments into the convert path. Progress goes out as
                // code 19 and success as 32787 (19 | 0x8000); failure raises 8102 and sends 16403
                // (19 | 0x4000).
                VideoUnionApi videoCollageApi = new VideoUnionBuilder().setOverlayInfos(session.getMultiShowAllSegments()).setOutputPath(session.getConvertPath()).setCallback(new IProcessCallback() {
                    @Override
                    public void onProgress(int process) {
                        if (FxLogger.DEBUG) {
                            FxLogger.debug("MergeCostarVideo", "mergeCostarVideo onInfo onProgress" + process);
                        }
                        if (uploadListener != null) {
                            uploadListener.onProgress(19, process, null);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (FxLogger.DEBUG) {
                            FxLogger.debug("MergeCostarVideo", "mergeCostarVideo complate");
                        }
                        if (uploadListener != null) {
                            uploadListener.onProgress(32787, 100, null);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailure() {
                        if (FxLogger.DEBUG) {
                            FxLogger.info("MergeCostarVideo", "mergeCostarVideo onError called with: onFail");
                        }
                        if (uploadListener != null) {
                            uploadListener.onError("8102", 3);
                            reportUploadError("合演合成失败", 881000, "onFail");
                            Bundle bundle = createBundle();
                            bundle.putInt("errorCode", 881000);
                            uploadListener.onProgress(16403, 0, bundle);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onCancel() {
                        if (FxLogger.DEBUG) {
                            FxLogger.info("MergeCostarVideo", "mergeCostarVideo onError called with: onCancel");
                        }

                        latch.countDown();
                    }

                }).build();
                // Attaches a header built from origin and camera facing before executeUnion starts
                // the job.
                videoCollageApi.setCommnet(LogHeader.buildHeader(session.getOrigin(), session.getCameraFacing()));
                videoCollageApi.executeUnion();

                if (FxLogger.DEBUG) {
                    FxLogger.debug("MergeCostarVideo", "mergeCostarVideo getConvertPath: " + session.getConvertPath());
                }
                if (FxLogger.DEBUG) {
                    FxLogger.debug("MergeCostarVideo", "mergeCostarVideo isAccompanyMode: " + session.isAccompanyMode());
                }
                if (FxLogger.DEBUG) {
                    FxLogger.debug("MergeCostarVideo", "mergeCostarVideo await");
                }
                // Waits until one of the callbacks counts the latch down.
                latch.await();
                return true;
            } catch (Exception e) {
                if (FxLogger.DEBUG) {
                    FxLogger.debug("MergeCostarVideo", "mergeCostarVideo exception");
                }
                // An exception raises 8102 and sends 16403 like a failed union, with the stack
                // trace logged as the reason.
                uploadListener.onError(Integer.valueOf(8102), 3);
                e.printStackTrace();
                reportUploadError("合演合成失败", 881000, Arrays.toString(e.getStackTrace()));
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 881000);
                uploadListener.onProgress(16403, 0, bundle);
                latch.countDown();
                return false;
            }
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * 上传合演单独视频
     */
    public class UploadCostarFileTask extends Task {

        private UploadCostarFileTask() {
            super("UploadCostarFileTask");
        }

        @Override
        public boolean execute() {
            // Uploads again unless a previous run succeeded and left a costar file URL. The skip
            // path reports 32786 (18 | 0x8000).
            if (!(isSuccess() && !TextUtils.isEmpty(session.getCostarFileUrl()))) {
                return uploadCostarFile(session);
            }
            uploadListener.onProgress(32786, 100, null);
            return true;
        }

        private boolean uploadCostarFile(RecordSession session) {
            boolean result = true;
            String costarVideoPath = session.getVideoCostarPath();
            // The key is the costar recording's MD5 plus .mp4. A missing file gives null and leads
            // to 8305 and to 16388 with 880002.
            String fileName = buildFileKey(costarVideoPath, "mp4");
            if (fileName == null) {
                FxLogger.info("UploadCostarFileTask", "uploadCostarFile getMd5ByFile exception");
                uploadListener.onError(Integer.valueOf(8305), 3);//合演上传异常
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                reportUploadError("上传合演录制的单独文件", 16388, "uploadCostarFile getMd5ByFile exception");
                return false;
            }
            // Requests auth as file type 1; on failure requestUploadAuth has already sent 16388,
            // and this raises 8305.
            String auth = requestUploadAuth(fileName, 1);
            if (auth == null) {
                FxLogger.info("UploadCostarFileTask", "uploadCostarFile auth failed");
                uploadListener.onError(Integer.valueOf(8305), 3);//合演上传异常
                return false;
            }
            // A failed init has already sent 16389, and this adds 8305.
            InitUploadResponse initUploadResponse = initUpload(auth, fileName);
            if (initUploadResponse == null) {
                FxLogger.info("UploadCostarFileTask", "uploadCostarFile init failed");
                uploadListener.onError(Integer.valueOf(8305), 3);//合演上传异常
                return false;
            }
            // An empty xbssfilename in the init data leads to a chunked upload as step 18. A
            // nonempty one is stored as the remote name without uploading. A failing checkLogin
            // also takes the chunked branch and sends progress 9.
            if (TextUtils.isEmpty(initUploadResponse.getData().getXbssfilename()) || !checkLogin()) {
                BaseUpload upload = uploadChunkFile(session.getVideoCostarPath(), fileName, auth, 18, initUploadResponse);
                // After queuing, an abort check turns a disabled listener or a logout into 16402
                // (18 | 0x4000) with errorCode -1.
                if (checkUploadAborted()) {
                    Bundle bundle = createBundle();
                    bundle.putInt("errorCode", -1);
                    uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                    FxLogger.debug("UploadCostarFileTask", "uploadRecordFile upload failed");
                    result = false;
                    return result;
                }
                // An empty link fails the task without another listener report.
                if (TextUtils.isEmpty(upload.link)) {
                    result = false;
                    return result;
                }
                // Copies the upload's retry flag and link into the session for later steps.
                session.isNetRetry = upload.isNetRetry;
                session.setCostarFileUrl(upload.link);
            } else {
                session.setCostarFileUrl(initUploadResponse.getData().getXbssfilename());
                // This path reports 32774 (6 | 0x8000).
                uploadListener.onProgress(32774, 100, null);
            }
            return result;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * 合演视频封面制作
     */
    public class MakeCostarVideoCoverTask extends Task {

        private MakeCostarVideoCoverTask() {
            super("MakeCostarVideoCoverTask");
        }

        @Override
        public boolean execute() {
            // Makes the costar cover from the costar recording unless a previous run succeeded and
            // the file still exists.
            if (!isSuccess() || !FileUtils2.isFileExists(session.getCostarVideoCover()) ) {//制作合演模式的视频封面
                return makeCover(session.getVideoCostarPath(), session.getCostarVideoCover());
            }
            return isSuccess();
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * 合演封面上传
     */
    public class UploadCostarVideoCoverTask extends Task {

        /**
         * Zero until an upload is queued; stop cancels only a nonzero id.
         */
        private long uploadId;

        private UploadCostarVideoCoverTask() {
            super("UploadCostarVideoCoverTask");
        }

        @Override
        public boolean execute() {
            if (isSuccess()) {
                uploadListener.onProgress(32775, 100, null);
                return true;
            }
            return uploadCostarVideoCover();
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        private boolean uploadCostarVideoCover() {
            String imgPath = session.getCostarVideoCover();
            String fileName = buildFileKey(imgPath, "jpg");

            if (fileName == null) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                return false;
            }
            String auth = requestUploadAuth(fileName, 2);
            if (auth == null) {
                FxLogger.info("UploadCostarVideoCoverTask", "uploadCostarFile cover auth failed");
                uploadListener.onError(Integer.valueOf(8306), 3);
                return false;
            }
            // The current time in milliseconds becomes the UploadManager id of this image upload,
            // which lets stop cancel it.
            uploadId = System.currentTimeMillis();
            BaseUpload upload = uploadImageFile(auth, imgPath, fileName, "jpg", uploadId);
            if (checkUploadAborted()) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", -1);
                // upload.step is 7, so this abort report is 16391, the same code as an image
                // upload error.
                uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                FxLogger.info("UploadCostarVideoCoverTask", "uploadCostarFile cover upload failed");
                uploadListener.onError(Integer.valueOf(8306), 3);
                return false;
            }

            // A null link fails the task without a listener error.
            if (upload.link == null) {
                return false;
            }
            // Stores the uploaded costar cover link in the session.
            session.setCostarVideoCoverUrl(upload.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * 合演列表封面制作
     */
    public class MakeCostarListCoverTask extends Task {

        private MakeCostarListCoverTask() {
            super("MakeCostarListCoverTask");
        }

        @Override
        public boolean execute() throws IOException {
            if (isSuccess()) {
                return true;
            }
            return makeCostarListCover(session);
        }

        private boolean makeCostarListCover(RecordSession session) throws IOException {
            // Starts cover making through the helper and returns true. Failures surface only
            // through the release callback, which raises 8205 and sends 16387 (3 | 0x4000) with
            // errorCode 880001.
            MultiShowListCoverHelper.getInstance().makeCover(session, false, false, new MultiShowListCoverHelper.CoverReleaseListener() {
                @Override
                public void release() {
                    FxLogger.info("MakeCostarListCoverTask", "uploadCostarFile create list cover exception");
                    uploadListener.onError(Integer.valueOf(8205), 3);
                    Bundle errorExtras = createBundle();
                    errorExtras.putInt("errorCode", 880001);
                    uploadListener.onProgress(16387, 0, errorExtras);
                }
            });
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * 合演列表封面上传
     */
    public class UploadCostarListCoverTask extends Task {

        /**
         * Zero until an upload is queued; stop cancels only a nonzero id.
         */
        private long uploadId;

        private UploadCostarListCoverTask() {
            super("UploadCostarListCoverTask");
        }

        @Override
        public boolean execute() {
            if (isSuccess()) {
                uploadListener.onProgress(32775, 100, null);
                return true;
            }
            return uploadCostarListCover(session);
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        /**
         * Uploads the costar list cover JPEG as image type 2 and stores its link. Auth and abort
         * failures raise 8307, and a missing file sends 16388 with 880002.
         */
        public boolean uploadCostarListCover(RecordSession session) {
            String imgPath = session.getCostarListCoverPath();
            String fileName = buildFileKey(imgPath, "jpg");
            if (fileName == null) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                return false;
            }
            String auth = requestUploadAuth(fileName, 2);
            if (auth == null) {
                FxLogger.info("UploadCostarListCoverTask", "uploadCostarFile list cover auth failed");
                uploadListener.onError(Integer.valueOf(8307), 3);
                return false;
            }
            uploadId = System.currentTimeMillis();
            BaseUpload upload = uploadImageFile(auth, imgPath, fileName, "jpg", uploadId);
            if (checkUploadAborted()) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", -1);
                uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                FxLogger.info("UploadCostarListCoverTask", "uploadCostarFile list cover upload failed");
                uploadListener.onError(Integer.valueOf(8307), 3);
                return false;
            }
            if (upload.link == null) {
                return false;
            }
            session.setCostarListCoverUrl(upload.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return session.isMultiShowMode();
        }
    }

    /**
     * 上传用户声音
     */
    public class UploadUserAudioTask extends Task {

        private long uploadId;
        /**
         * Kept so that stop can unsubscribe from the audio extraction.
         */
        private rx.Subscription subscription;

        private UploadUserAudioTask() {
            super("UploadUserAudioTask");
        }

        @Override
        public boolean execute() {
            // Sessions without extracted audio skip this task as a success, with no progress
            // report.
            if (!session.isExtractAudio()) {
                return true;
            }
            if (isSuccess()) {
                uploadListener.onProgress(32785, 100, null);
                return true;
            }
            return uploadUserAudio(session);
        }

        @Override
        public void stop() {
            super.stop();
            // stop ends both the extraction subscription and any queued chunked upload.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        private boolean uploadUserAudio(RecordSession session) {
            // Starts audio extraction and keeps the subscription. The user audio path is then
            // hashed with the .m4a extension.
            subscription = AudioExtractor.getInstance().extractAudio(session, false, true);
            String audioPath = session.getUserAudioPath();
            String fileName = buildFileKey(audioPath, "m4a");
            if (fileName == null) {
                FxLogger.info("UploadUserAudioTask", "uploadUserAudio getMd5ByFile exception");
                uploadListener.onError(Integer.valueOf(8308), 3);
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                reportUploadError("上传用户原声", 16388, "uploadUserAudio getMd5ByFile exception");
                return false;
            }
            String auth = requestUploadAuth(fileName, 1);
            if (auth == null) {
                FxLogger.debug("UploadUserAudioTask", "uploadUserAudio auth failed");
                uploadListener.onError(Integer.valueOf(8308), 3);
                return false;
            }
            InitUploadResponse initUploadResponse = initUpload(auth, fileName);
            if (initUploadResponse == null) {
                FxLogger.debug("UploadUserAudioTask", "uploadUserAudio init failed");
                uploadListener.onError(Integer.valueOf(8308), 3);
                return false;
            }
            if (TextUtils.isEmpty(initUploadResponse.getData().getXbssfilename()) || !checkLogin()) {
                // Here uploadId comes from the init response's upload_id, the same id
                // uploadChunkFile registers, so stop cancels the chunked upload.
                uploadId = Long.valueOf(initUploadResponse.getData().getUpload_id());
                // Step 17 gives codes 32785 and 16401, and chunk errors raise 8308 plus the server
                // code with second argument 2.
                BaseUpload upload = uploadChunkFile(session.getUserAudioPath(), fileName, auth, 17, initUploadResponse);
                // Link and retry flag are stored before the abort check, so an abort still leaves
                // user_audio_filename set in the session.
                if (upload.link == null) {
                    return false;
                }
                session.isNetRetry = upload.isNetRetry;
                session.setUser_audio_filename(upload.link);
                if (checkUploadAborted()) {
                    Bundle bundle = createBundle();
                    bundle.putInt("errorCode", -1);
                    uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                    FxLogger.debug("UploadUserAudioTask", "uploadUserAudio upload failed");
                    return false;
                }
            } else {
                session.setUser_audio_filename(initUploadResponse.getData().getXbssfilename());
                // The server already has this audio: its name is stored and 32785 (17 | 0x8000) is
                // reported.
                uploadListener.onProgress(32785, 100, null);
            }
            return true;
        }
    }

    /**
     * 上传视频文件
     */
    public class UploadVideoTask extends Task {

        private long uploadId;

        private UploadVideoTask() {
            super("UploadVideoTask");
        }

        @Override
        public boolean execute() {
            // Already successful: reports 32774 (6 | 0x8000) without uploading again.
            if (!(isSuccess())) {
                return uploadVideo(session);
            }
            uploadListener.onProgress(32774, 100, null);
            return true;
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        /**
         * Uploads the convert file as step 6. Chunk errors raise 8301 plus the server code inside
         * uploadChunkFile, and this method raises 8301 for key, auth and init failures.
         */
        boolean uploadVideo(RecordSession session) {
            String videoPath = session.getConvertPath();
            String fileName = buildFileKey(videoPath, "mp4");

            if (fileName == null) {
                FxLogger.debug("UploadVideoTask", "uploadRecordFile getMd5ByFile exception");
                uploadListener.onError(Integer.valueOf(8301), 3);
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                return false;
            }
            String auth = requestUploadAuth(fileName, 1);
            if (auth == null) {
                FxLogger.debug("UploadVideoTask", "uploadRecordFile auth failed");
                uploadListener.onError(Integer.valueOf(8301), 3);
                return false;
            }
            InitUploadResponse initUploadResponse = initUpload(auth, fileName);
            if (initUploadResponse == null) {
                FxLogger.debug("UploadVideoTask", "uploadRecordFile init failed");
                uploadListener.onError(Integer.valueOf(8301), 3);
                return false;
            }

            if (TextUtils.isEmpty(initUploadResponse.getData().getXbssfilename()) || !checkLogin()) {
                uploadId = Long.valueOf(initUploadResponse.getData().getUpload_id());
                BaseUpload upload = uploadChunkFile(session.getConvertPath(), fileName, auth, 6, initUploadResponse);
                // A null link sends 16390 (6 | 0x4000) with errorCode -1 and fails the task.
                if (upload.link == null) {
                    Bundle bundle = createBundle();
                    bundle.putInt("errorCode", -1);
                    uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                    FxLogger.debug("UploadVideoTask", "uploadRecordFile upload failed");
                    return false;
                }
                session.isNetRetry = upload.isNetRetry;
                // This link is sent as filename in the publish request.
                session.setVideoFileUrl(upload.link);
                if (checkUploadAborted()) {
                    Bundle bundle = createBundle();
                    bundle.putInt("errorCode", -1);
                    uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                    FxLogger.debug("UploadVideoTask", "uploadRecordFile request complete failed");
                    return false;
                }
            } else {
                session.setVideoFileUrl(initUploadResponse.getData().getXbssfilename());
                uploadListener.onProgress(32774, 100, null);
            }
            return true;
        }
    }

    /**
     * 上传视频封面
     */
    public class UploadVideoCoverTask extends Task {

        private long uploadId;

        private UploadVideoCoverTask() {
            super("UploadVideoCoverTask");
        }

        @Override
        public boolean execute() {
            if (!isSuccess()) {
                return uploadGifCover(session);
            }
            return true;
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        /**
         * 上传横屏封面
         */
        private boolean uploadGifCover(RecordSession session) {
            // Uploads the gif cover JPEG made by MakeCoverTask. Its link is sent as gif in the
            // publish request, and failures raise 8303.
            String imgPath = session.getGifCover();
            String fileName = buildFileKey(imgPath, "jpg");
            if (fileName == null) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                return false;
            }
            String auth = requestUploadAuth(fileName, 2);
            if (auth == null) {
                FxLogger.debug("UploadVideoCoverTask", "uploadVideoCover auth failed");
                uploadListener.onError(Integer.valueOf(8303), 3);
                return false;
            }
            uploadId = System.currentTimeMillis();
            BaseUpload upload = uploadImageFile(auth, imgPath, fileName, "jpg", uploadId);

            if (checkUploadAborted()) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", -1);
                uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                FxLogger.debug("UploadVideoCoverTask", "uploadVideoCover upload failed");
                uploadListener.onError(Integer.valueOf(8303), 3);
                return false;
            }

            if (upload.link == null) {
                uploadListener.onError(Integer.valueOf(8303), 3);
                return false;
            }
            session.setGifCoverUrl(upload.link);
            return true;
        }
    }

    /**
     * 上传封面webp
     */
    public class UploadGifWebpCoverTask extends Task {

        private long uploadId;

        private UploadGifWebpCoverTask() {
            super("UploadGifWebpCoverTask");
        }

        @Override
        public boolean execute() {
            if (!isSuccess()) {
                return uploadGifWebpCover(session);
            }
            return true;
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        boolean uploadGifWebpCover(RecordSession session) {
            // Without a webp file, for example after MakeWebpImgTask failed, the task succeeds
            // without uploading and the session's webp URL stays as it was.
            if (!FileUtils2.isFileExists(session.getVideoWebpCover())) {//没有动图时跳过
                return true;
            }
            String imgPath = session.getVideoWebpCover();
            String fileName = buildFileKey(imgPath, "webp");
            if (fileName == null) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                return false;
            }
            String auth = requestUploadAuth(fileName, 2);
            if (auth == null) {
                FxLogger.debug("UploadGifWebpCoverTask", "uploadVideoCover webp auth failed");
                uploadListener.onError(Integer.valueOf(8304), 3);
                return false;
            }
            uploadId = System.currentTimeMillis();
            BaseUpload upload = uploadImageFile(auth, imgPath, fileName, "webp", uploadId);

            if (checkUploadAborted()) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", -1);
                uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                FxLogger.debug("UploadGifWebpCoverTask", "uploadVideoCover webp upload failed");
                uploadListener.onError(Integer.valueOf(8304), 3);
                return false;
            }

            if (upload.link == null) {
                uploadListener.onError(Integer.valueOf(8304), 3);
                return false;
            }
            // This link is sent as gif_cover in the publish request.
            session.setVideoWebpUrl(upload.link);
            FxLogger.debug("UploadGifWebpCoverTask", "upload webp xbssfilename = " + upload.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * 上传封面
     */
    public class UploadWebpTask extends Task {

        private long uploadId;

        private UploadWebpTask() {
            super("UploadWebpTask");
        }

        @Override
        public boolean execute() {
            if (!isSuccess()) {
                return uploadWebp(session);
            }
            return true;
        }

        @Override
        public void stop() {
            super.stop();
            if (uploadId != 0) {
                UploadManager.getInstance().cancelUpload(uploadId);
            }
        }

        boolean uploadWebp(RecordSession session) {
            // Uploads the session's video cover as a JPEG, which MakeCoverTask may have pointed at
            // the gif cover, and stores its link as the video cover URL. Failures raise 8302.
            String imgPath = session.getVideoCover();
            String fileName = buildFileKey(imgPath, "jpg");
            if (fileName == null) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", 880002);
                uploadListener.onProgress(16388, 0, bundle);
                return false;
            }
            String auth = requestUploadAuth(fileName, 2);
            if (auth == null) {
                FxLogger.debug("UploadWebpTask", "uploadVideoCover listcover auth failed");
                uploadListener.onError(Integer.valueOf(8302), 3);
                return false;
            }
            uploadId = System.currentTimeMillis();
            BaseUpload upload = uploadImageFile(auth, imgPath, fileName, "jpg", uploadId);

            if (checkUploadAborted()) {
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", -1);
                uploadListener.onProgress(upload.step | 0x4000, 0, bundle);
                FxLogger.debug("UploadWebpTask", "uploadVideoCover listcover upload failed");
                uploadListener.onError(Integer.valueOf(8302), 3);
                return false;
            }

            if (upload.link == null) {
                uploadListener.onError(Integer.valueOf(8302), 3);
                return false;
            }
            session.setVideoCoverUrl(upload.link);
            return true;
        }

        @Override
        public boolean isEnabled() {
            return !session.isMultiShowMode();
        }
    }

    /**
     * 作品发布
     */
    public class PublishTask extends Task {

        private PublishTask() {
            super("PublishTask");
        }

        @Override
        public boolean execute() {
            return publish(session);
        }

        private boolean publish(RecordSession session) {
            FxLogger.debug("PublishTask", "publish");
            // Code 8 marks the start of the publish request.
            uploadListener.onProgress(8, 0, null);
            boolean result = true;
            int errorCode = -1;

            Map<String, Object> map = new HashMap<>();
            // Fields come from the login session and from the URLs that earlier upload tasks
            // stored in the session.
            map.put("kugou_id", LoginSession.getUserId());
            map.put("token", LoginSession.getToken());
            map.put("title", session.getVideoTitle());
            map.put("gif", session.getGifCoverUrl());
            map.put("gif_cover", session.getVideoWebpUrl());
            map.put("filename", session.getVideoFileUrl());
            // Duration is divided by 1000 with integer division, so 15500 gives 15.
            map.put("duration", session.getVideoDuration() / 1000L);
            map.put("width", session.getVideoWidth());
            map.put("height", session.getVideoHeight());
            // code_type is 1 only for exactly 960 wide and 540 high. Any other size gives 2,
            // including the 720x1280 set by prepareTaskParams.
            map.put("code_type", session.getVideoWidth() == 960 && session.getVideoHeight() == 540 ? 1 : 2);
            // The city code is sent only when it is non-empty.
            if (!TextUtils.isEmpty(LocationHelper.getInstance(AppManager.getApplication()).getCityCode())) {
                map.put("city_code", LocationHelper.getInstance(AppManager.getApplication()).getCityCode());
            }
            //经度无效时不上传
            double lon = LocationHelper.getInstance(AppManager.getApplication()).getLongitude();
            if(!Double.isNaN(lon) && !Double.isInfinite(lon)) {
                map.put("lon", lon);
            }
            //纬度无效时不上传
            double lat = LocationHelper.getInstance(AppManager.getApplication()).getLatitude();
            if(!Double.isNaN(lat) && !Double.isInfinite(lat)) {
                map.put("lat", lat);
            }
            try {
                // The save request runs synchronously on the calling thread.
                Response<BaseResponse<SvSaveResultEntity>> response = ServiceLocator.getShortVideoApi().saveVideo(map).execute();
                BaseResponse<SvSaveResultEntity> httpResponse = response.body();
                if (response.isSuccessful() && httpResponse != null) {
                    // The upload-finish APM event is submitted for every HTTP success that has a
                    // body, before the status is checked.
                    Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.videoUploadFinish));
                    if (httpResponse.status == 1) {
                        SvSaveResultEntity publishVideoResponse = httpResponse.data;
                        Bundle bundle = createBundle();
                        String id = "";
                        String title = "";
                        // A null data payload still counts as success, with an empty id and title
                        // and no status key in the bundle.
                        if (publishVideoResponse != null) {
                            id = publishVideoResponse.id;
                            title = publishVideoResponse.title;
                            bundle.putInt("status", publishVideoResponse.status);
                        }
                        bundle.putString("id", id);
                        bundle.putString("gif", session.getGifCoverUrl());
                        bundle.putString("link", session.getVideoFileUrl());
                        bundle.putString("title", title);
                        FxLogger.debug("PublishTask", "id = " + id + "GifCoverUrl = " + session.getGifCoverUrl() + " VideoFileUrl = " + session.getVideoFileUrl());
                        // Success sends 32776 (8 | 0x8000) with the new id, title, gif and video
                        // links.
                        uploadListener.onProgress(32776, 100, bundle);
                    } else {
                        errorCode = httpResponse.errcode;
                        result = false;
                    }
                } else {
                    errorCode = response.code();
                    result = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            // Failure raises 8309 joined with the code, such as 8309-1 after an IOException or
            // 8309404 for HTTP 404, with second argument 2. It then sends 16392 (8 | 0x4000) and
            // logs the code.
            if (!result) {
                uploadListener.onError("8309" + errorCode, 2);//作品发布错误
                Bundle bundle = createBundle();
                bundle.putInt("errorCode", errorCode);
                bundle.putString("error_smg", "");
                uploadListener.onProgress(16392, 0, bundle);
                reportUploadError("调用发布接口", errorCode, "");
            }
            return result;
        }
    }
}
