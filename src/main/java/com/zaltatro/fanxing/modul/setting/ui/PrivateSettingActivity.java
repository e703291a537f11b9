/*
 * Builds the permission settings list by inflating one row for each entry of permissionTitles. The
 * rows read the same index from the other three arrays, so those arrays must have at least as many
 * entries. Tapping a row's description opens a detail page, with the DEBUG_INSTANCE preference
 * choosing between the two URL arrays. Tapping the row itself asks for permissions through
 * PermissionHelper, and a separate link opens the privacy agreement in a browser.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.config.AgreementUrls;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

public class PrivateSettingActivity extends BaseActivity {
    public static final String[] permissionTitles = {
        "允许示例应用查看电话信息",
        "允许示例应用访问相机",
        "允许示例应用访问您的相册信息",
        "允许示例应用访问麦克风权限",
        "允许示例应用使用文件存储和访问功能"
    };

    /**
     * Each entry is HTML; the font tag colours the trailing link text once it passes through
     * Html.fromHtml.
     */
    public static final String[] permissionDescriptions = {
        "用于获取设备信息 <font color=\"#89C4FE\">查看详细电话权限使用规则</font>",
        "用于拍摄照片、拍摄视频 <font color=\"#89C4FE\">查看详细相机权限使用规则</font>",
        "用于上传图片或视频 <font color=\"#89C4FE\">查看详细相册权限使用规则</font>",
        "用于录制视频 <font color=\"#89C4FE\">查看详细麦克风权限使用规则</font>",
        "用于上传或下载图片或视频功能 <font color=\"#89C4FE\">查看详细文件存储和访问权限使用规则</font>",
    };

    /**
     * Opened when the DEBUG_INSTANCE preference is true; entry i belongs to permission i.
     */
    public static final String[] privacyPageUrls = {
        "https://docs.example/702ac490-ee8a-11ea-ad21-ff7389b3ed4c/index.html",
        "https://docs.example/ad5aad80-ee8a-11ea-ad21-ff7389b3ed4c/index.html",
        "https://docs.example/dd4537e0-ee8a-11ea-ad21-ff7389b3ed4c/index.html",
        "https://docs.example/0cb986f0-f414-11ea-b64c-95e9dc56fbc7/index.html",
        "https://docs.example/fc629c80-ee8a-11ea-ad21-ff7389b3ed4c/index.html"
    };

    /**
     * Opened when DEBUG_INSTANCE is false or unset, using the same index as the title.
     */
    public static final String[] activityPageUrls = {
        "https://events.example/vo-activity/702ac490-ee8a-11ea-ad21-ff7389b3ed4c/index.html",
        "https://events.example/vo-activity/ad5aad80-ee8a-11ea-ad21-ff7389b3ed4c/index.html",
        "https://events.example/vo-activity/dd4537e0-ee8a-11ea-ad21-ff7389b3ed4c/index.html",
        "https://events.example/vo-activity/0cb986f0-f414-11ea-b64c-95e9dc56fbc7/index.html",
        "https://events.example/vo-activity/fc629c80-ee8a-11ea-ad21-ff7389b3ed4c/index.html"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);

        bindClick(R.id.acp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout permissionsLayout = (LinearLayout) findView(R.id.vg);
        for (int i = 0; i < permissionTitles.length; i++) {
            // Passing the parent without attaching lets the row use the parent's layout params; it
            // is added explicitly further down.
            View permissionItemView = LayoutInflater.from(this).inflate(R.layout.f5, permissionsLayout, false);
            ((TextView) permissionItemView.findViewById(R.id.vh)).setText(permissionTitles[i]);
            TextView descriptionView = (TextView) permissionItemView.findViewById(R.id.vb);
            descriptionView.setText(Html.fromHtml(permissionDescriptions[i]));
            // Copies the loop index into a final variable so each click listener keeps its own
            // row's index.
            final int index = i;
            descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is read on every tap, so a change takes effect without
                    // reopening the screen.
                    Boolean debug = (Boolean) PrefsUtils.get(AppManager.getApplication(), "DEBUG_INSTANCE", false);
                    if (debug) {
                        PageNavigator.openWebPage(v.getContext(), privacyPageUrls[index]);
                    } else {
                        PageNavigator.openWebPage(v.getContext(), activityPageUrls[index]);
                    }
                }
            });
            permissionsLayout.addView(permissionItemView);
            permissionItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the throttle refuses, the tap is dropped, so rapid taps do not stack
                    // permission requests.
                    if (!ActionThrottle.tryAcquire800ms()) {
                        return;
                    }
                    // Every row makes the same request; the row's index is not passed to the
                    // helper.
                    PermissionHelper.with(PrivateSettingActivity.this).request();
                }
            });
        }
        bindClick(R.id.z5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement URL is fetched at click time from AgreementUrls rather than taken
                // from the arrays above.
                PageNavigator.openBrowser(PrivateSettingActivity.this, AgreementUrls.getPrivateAgreementUrl(), false);
            }
        });
    }
}
