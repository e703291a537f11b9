/*
 * Gathers device facts for a beauty-rendering report in one lazily created shared instance. The
 * SDK level and a stored CPU description are read at construction. The GL renderer, vendor and
 * version strings are read when setupInGlThread first runs on a thread with a current GL context.
 * CPU frequencies and total memory come from shell commands run in the background. The fields fill
 * in over time, so a report serialized before the background task ends can lack the frequency and
 * memory values; toString turns the whole object into the JSON that ReportRequest sends.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.report;

import android.opengl.GLES20;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideo.common.helper.DeviceInfoHelper;
import com.zaltatro.shortvideo.common.util.StringUtils2;
import com.zaltatro.shortvideo.common.utils.ShellUtils;
import com.zaltatro.shortvideo.common.util.ThreadUtil;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvBeautyReportEntity implements BaseEntity {
    private static final String SAVE_KEY = "key_SvBeautyReportEntity";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SvBeautyReportEntity sReportEntity;

    public String gRenderer;
    public String glVendor;
    public String glVersion;
    public String fps;
    public String cpuMode;
    public String os;
    public String cpuMaxFreq;
    public String cpuCurFreq;
    public String memInfo;
    public MediaInfo mediaInfo;

    /**
     * The process id is appended to each top prefix so that grep keeps only this process's line.
     */
    public static final String CPU_RATE_LEQ_26 = "top -s cpu | grep ";
    /**
     * Asks top for only the PID and %CPU columns, which getCpuRateGeq26 reads as the second
     * space-separated token.
     */
    public static final String CPU_RATE_GEQ_26 = "top -o PID -o %CPU -s 2 | grep ";
    /**
     * The order is fixed: index 0 is the max frequency, 1 the current frequency and 2 the MemTotal
     * line, as setupInGlThread and getTotalMem index them.
     */
    public static final String[] CPU_FREQ_CMDS = new String[]{
            "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
            "cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
            "cat /proc/meminfo | grep MemTotal"};

    protected SvBeautyReportEntity() {
        cpuMode = Build.HARDWARE + Build.BOARD;
        os = String.valueOf(Build.VERSION.SDK_INT);
        // cpuMode ends up holding this stored value, replacing the hardware plus board string set
        // two lines above.
        cpuMode = DeviceInfoHelper.getInstance().getString("cpu_info");
    }

    public static SvBeautyReportEntity getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (sReportEntity == null) {
            synchronized (SvBeautyReportEntity.class) {
                if (sReportEntity == null) {
                    sReportEntity = new SvBeautyReportEntity();
                }
            }
        }
        return sReportEntity;
    }

    public void setupInGlThread() {
        // glGetString needs a current GL context, hence the GL thread. The empty-renderer guard
        // makes this run once, unless the renderer string came back empty, in which case the next
        // call tries again.
        if (TextUtils.isEmpty(gRenderer)) {
            gRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
            glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
            glVersion = GLES20.glGetString(GLES20.GL_VERSION);
            // Shell reads are moved off the GL thread so that rendering is not held up while they
            // run.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    cpuMaxFreq = ShellUtils.exec(CPU_FREQ_CMDS[0]);
                    cpuCurFreq = ShellUtils.exec(CPU_FREQ_CMDS[1]);
                    getTotalMem();
                }
            });
        }
    }

    /**
     * Example: "MemTotal:  3809456 kB" splits at the colon into "MemTotal" and "  3809456 kB", and
     * trimming gives "3809456 kB"; output with no colon leaves memInfo unchanged.
     */
    private void getTotalMem() {
        String totalMem = ShellUtils.exec(CPU_FREQ_CMDS[2]);
        if (!TextUtils.isEmpty(totalMem)) {
            String[] v = totalMem.split(":");
            if (v.length > 1) {
                memInfo = v[1].trim();
            }
        }
    }

    /**
     * Below API 26 (O), the old top syntax is used and its percent text is returned; otherwise the
     * numeric rate is returned as a string.
     */
    private String getCpuRate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getCpuRateLow26();
        }
        return String.valueOf(getCpuRateGeq26());
    }

    private String getCpuRateLow26() {
        String ret = "0%";
        String rate = ShellUtils.exec(CPU_RATE_LEQ_26 + Process.myPid());
        if (!TextUtils.isEmpty(rate)) {
            // matches() needs the whole output to be digits or dots followed by %, as in "12.5%";
            // any other output keeps the "0%" default.
            Pattern pattern = Pattern.compile("[\\d.]+%");
            Matcher matcher = pattern.matcher(rate);
            if (matcher.matches()) {//有匹配,直接输出
                ret = matcher.group();
            }
        }
        return ret;
    }

    /**
     * Example: the output "1234 50.0" splits into "1234" and "50.0", and 50.0 over 8 processors
     * gives 6.25. An unparsable token, or a single token, gives 0.
     */
    private float getCpuRateGeq26() {
        float rate = 0;
        String result = ShellUtils.exec(CPU_RATE_GEQ_26 + Process.myPid());
        if (!TextUtils.isEmpty(result)) {
            String[] cpuInfo = result.split(" ");
            if (cpuInfo.length > 1) {
                rate = StringUtils2.parseFloatOrDefault(cpuInfo[1], 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int processorCount = getCpuProcessors();
                    rate /= processorCount;
                }
            }
        }
        return rate;
    }

    /**
     * Processor count as the runtime reports it at call time, used to scale top's per-process CPU
     * figure.
     */
    private int getCpuProcessors() {
        final int processors = Runtime.getRuntime().availableProcessors();
        return processors;
    }

    /**
     * This JSON text is the report payload placed under "data" by ReportRequest.
     */
    @Override
    public String toString() {
        return JsonUtils2.toJson(this);
    }
}
