/*
 * Shows share dialogs for the page in a host's WebView and sends the chosen content to share
 * modules. requestShareConfig injects script that answers through the JavaScript bridge with a
 * one-time token; a matching answer is parsed on the main handler and drives showShareDialog,
 * while a 300 ms timeout shows the default channel list instead. shareViaItem picks a thumbnail
 * from a preset bitmap, the config image, the host default, the favicon or a bundled drawable,
 * then performShare builds the request. shareBitmap, shareTag and shareFinished are shared by
 * these paths, and the host hears of a dialog closed without a share through message 9.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareBuilder;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareModule;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
    /**
     * Parallel to SHARE_TYPE_IDS: the name at index i selects the task type at the same index, so
     * both arrays must keep the same length and order; for example "onShareQQ" at index 2 maps to
     * type 1.
     */
    private static final String[] SHARE_CALLBACK_NAMES = {"onShareWechat", "onShareTimeline", "onShareQQ", "onShareQzone", "onShareSina", "onShareImage"};
    private static final int[] SHARE_TYPE_IDS = {3, 4, 1, 2, 5, 11};
    private Activity activity;
    private ShareHost host;
    /**
     * Built with no looper argument, so it posts to the thread that created the helper; the bridge
     * callbacks use it to move their work there.
     */
    private Handler mainHandler = new Handler();
    private ShareManager shareService;
    /**
     * When set, a share uses this image as thumbnail and is marked as an image share with
     * shareTag; requestShareConfig and dispatchShareConfig clear it.
     */
    private Bitmap shareBitmap;
    /**
     * Set just before a dialog is dismissed because a share started, so the dismiss listeners do
     * not report message 9 to the host.
     */
    private boolean shareFinished = false;
    private String shareTag;
    // Falls back to the default share dialog when the page does not answer in time
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Clearing the token first makes any later answer from the page mismatch and get
            // dropped, so it cannot open a second dialog.
            ShareHelper.this.pendingToken = null;
            ShareHelper.this.showShareDialog(null);
        }
    };

    public ShareHelper(ShareHost host) {
        this.host = host;
        this.activity = host.getHostActivity();
        this.shareService = AppManager.getShareManager(this.activity);
        WebView webView = host.getWebView();
        if (webView != null) {
            // Registered as "fxshare" so the scripts injected by requestShareConfig can call
            // callbackshare and callbackmp through window.fxshare.
            webView.addJavascriptInterface(new JavaWebShare(), "fxshare");
        }
    }

    public void requestShareConfig() {
        if (this.shareService != null && this.shareService.isEnabled()) {
            WebView webView = this.host.getWebView();
            if (webView != null) {
                // Drops an image left by an earlier bitmap share so this share uses page content.
                this.shareBitmap = null;
                String url = webView.getUrl();
                // A fresh random token per request; the callbacks accept only an answer carrying
                // the current token, so replies to older requests are ignored.
                this.pendingToken = UUID.randomUUID().toString();
                // Article pages on this host expose msg_title, msg_desc, msg_link and msg_cdn_url
                // globals, which the script repacks as title, desc, link and image; other pages
                // must define fxShareConfig.
                if (url != null && (url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com"))) {
                    webView.loadUrl("javascript:window.fxshare.callbackmp(JSON.stringify({\"title\":msg_title.toString(),\"desc\":msg_desc.toString(),\"link\":msg_link.toString(),\"image\":msg_cdn_url.toString()}),\"" + this.pendingToken + "\")");
                } else {
                    webView.loadUrl("javascript:window.fxshare.callbackshare(JSON.stringify(fxShareConfig),\"" + this.pendingToken + "\")");
                }
                // Removing first keeps a single timeout pending when requests repeat; without a
                // matching answer within 300 ms the default dialog opens.
                this.mainHandler.removeCallbacks(this.timeoutTask);
                this.mainHandler.postDelayed(this.timeoutTask, 300);
            }
        }
    }

    private String pendingToken = null;

    public class JavaWebShare implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Runs on the WebView's bridge thread rather than the UI thread, so after the token check
         * it hands parsing and dialog work to mainHandler.
         */
        @JavascriptInterface
        public void callbackshare(final String jsonString, final String token) {
            FxLogger.log("BrowserShare", "-->callbackshare:" + jsonString);
            if (ShareHelper.this.pendingToken != null && ShareHelper.this.pendingToken.equals(token)) {
                ShareHelper.this.pendingToken = null;
                ShareHelper.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper.this.parseShareConfig(jsonString);
                    }
                });
            }
        }

        /**
         * Wraps one article's fields into the shape parseShareConfig expects: a shareList of five
         * channel names, each mapped to the same object. On malformed JSON nothing is posted and
         * the still-pending timeout shows the default dialog.
         */
        @JavascriptInterface
        public void callbackmp(final String jsonString, final String token) {
            FxLogger.log("BrowserShare", "-->callbackmp:" + jsonString);
            if (ShareHelper.this.pendingToken != null && ShareHelper.this.pendingToken.equals(token)) {
                ShareHelper.this.pendingToken = null;
                try {
                    JSONObject shareConfig = new JSONObject();
                    JSONArray shareList = new JSONArray();
                    JSONObject shareObject = new JSONObject(jsonString);
                    shareList.put(0, "onShareWechat");
                    shareList.put(1, "onShareTimeline");
                    shareList.put(2, "onShareQQ");
                    shareList.put(3, "onShareQzone");
                    shareList.put(4, "onShareSina");
                    shareConfig.put("shareList", shareList);
                    shareConfig.put("onShareWechat", shareObject);
                    shareConfig.put("onShareTimeline", shareObject);
                    shareConfig.put("onShareQQ", shareObject);
                    shareConfig.put("onShareQzone", shareObject);
                    shareConfig.put("onShareSina", shareObject);
                    final String strConfig = shareConfig.toString();
                    ShareHelper.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareHelper.this.parseShareConfig(strConfig);
                        }
                    });
                } catch (JSONException ignored) {
                }
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
        }
    }

    /**
     * Cancels the timeout because an answer arrived; unparsable text becomes null, which makes
     * showShareDialog fall back to the default channels.
     */
    private void parseShareConfig(String jsonConfig) {
        this.mainHandler.removeCallbacks(this.timeoutTask);
        JSONObject json;
        try {
            json = new JSONObject(jsonConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        showShareDialog(json);
    }

    /**
     * Linear search over SHARE_CALLBACK_NAMES; an unknown name gives null, otherwise whatever the
     * share manager holds for the paired type.
     */
    private ShareModule findShareItem(String shareName) {
        int i = 0;
        while (true) {
            if (i >= SHARE_CALLBACK_NAMES.length) {
                return null;
            }
            if (SHARE_CALLBACK_NAMES[i].equals(shareName)) {
                return this.shareService.getTask(SHARE_TYPE_IDS[i]);
            }
            i++;
        }
    }

    /**
     * Opens the default channel list with no page config for sharing this bitmap; the type 2 item
     * is left out because shareBitmap is set.
     */
    public void shareWithBitmap(Bitmap bitmap, String tag) {
        this.shareBitmap = bitmap;
        this.shareTag = tag;
        showShareDialog(null);
    }

    /**
     * Centered dialog previewing the bitmap above a horizontal row of channels; picking one shares
     * with shareConfig.
     */
    public void showImageShareDialog(final Bitmap bitmap, String tag, final JSONObject shareConfig) {
        if (this.shareService != null && this.shareService.isEnabled()) {
            this.shareFinished = false;
            this.shareBitmap = bitmap;
            this.shareTag = tag;
            final Dialog dialog = new Dialog(this.activity, R.style.d2);
            Resources r = this.activity.getResources();
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            // Width is screen width minus 80 dp and height follows the bitmap's aspect ratio plus
            // the fu dimension; e.g. a 1080 px screen at density 3 gives 840, and a 600x1200
            // bitmap then gives 1680 plus fu.
            int dialogWidth = DeviceUtils.getScreenWidth(this.activity) - DeviceUtils.dpToPx(this.activity, 80.0f);
            int dialogHeight = (int) (dialogWidth * 1.0d / bmpWidth * bmpHeight + r.getDimension(R.dimen.fu));
            // Room is the screen height minus status bar, the fw and fv dimensions and 120 px;
            // when exceeded, height is clamped and width recomputed from the aspect ratio so the
            // image keeps its proportions.
            int maxHeight = (int) (DeviceUtils.getScreenHeight(this.activity) - DeviceUtils.getStatusBarHeightFromWindow(this.activity) - r.getDimension(R.dimen.fw) - r.getDimension(R.dimen.fv) - 120.0f);
            if (dialogHeight > maxHeight) {
                dialogWidth = (int) ((maxHeight - r.getDimension(R.dimen.fu)) * 1.0d / bmpHeight * bmpWidth);
                dialogHeight = maxHeight;
            }
            View root = this.activity.getLayoutInflater().inflate(R.layout.d_, null);
            ((ImageView) root.findViewById(R.id.nu)).setImageBitmap(bitmap);
            root.findViewById(R.id.n0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            FxHorizontalListView listView = (FxHorizontalListView) root.findViewById(R.id.mx);
            int itemWidth = DeviceUtils.dpToPx(this.activity, 50.0f);
            // Each channel cell is a quarter of the dialog width but at least 50 dp; e.g. 840 / 4
            // = 210 px beats 150 px at density 3.
            final ShareItemAdapter adapter = new ShareItemAdapter(dialogWidth / 4 > itemWidth ? dialogWidth / 4 : itemWidth);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ShareHelper.this.shareViaItem(dialog, shareConfig, (ShareModule) adapter.getItem(position));
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(root);
            // Tells the host through message 9 that the dialog closed without a share;
            // shareViaItem sets shareFinished first when it does share.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!ShareHelper.this.shareFinished) {
                        Message msg = Message.obtain();
                        msg.what = 9;
                        ShareHelper.this.host.sendMessage(msg);
                    }
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = dialogWidth;
            params.height = dialogHeight;
            window.setAttributes(params);
            dialog.show();
        }
    }

    /**
     * Bottom sheet of share channels. With a config, channels come from its shareList in order,
     * and a name counts only if it has its own JSON object and a known task. If none qualify,
     * default types 3, 4, 1, 2 and 5 are shown with no config.
     */
    public void showShareDialog(final JSONObject shareConfig) {
        if (this.shareService != null && this.shareService.isEnabled()) {
            // Reset so that closing the sheet without choosing is reported to the host.
            this.shareFinished = false;
            final int screenWidth = DeviceUtils.getScreenWidth(this.activity);
            final Dialog dialog = new Dialog(this.activity, R.style.d2);
            View root = this.activity.getLayoutInflater().inflate(R.layout.dx, null);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(root);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!ShareHelper.this.shareFinished) {
                        Message msg = Message.obtain();
                        msg.what = 9;
                        ShareHelper.this.host.sendMessage(msg);
                    }
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = screenWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            root.findViewById(R.id.pb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            GridLayout gridLayout = (GridLayout) root.findViewById(R.id.hp);
            // Items split the screen width evenly over the grid columns, e.g. 1080 px over 4
            // columns gives 270 px each.
            int shareItemWidth = screenWidth / gridLayout.getColumnCount();
            boolean hasConfigedItem = false;
            if (shareConfig != null) {
                JSONArray shareList = shareConfig.optJSONArray("shareList");
                for (int i = 0; shareList != null && i < shareList.length(); i++) {
                    String name = shareList.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        JSONObject config = shareConfig.optJSONObject(name);
                        if (config != null) {
                            ShareModule item = findShareItem(name);
                            if (item != null) {
                                hasConfigedItem = true;
                                addShareOption(dialog, gridLayout, shareItemWidth, item, config);
                            }
                        }
                    }
                }
            }
            if (!hasConfigedItem) {
                // Fallback items carry a null config, so performShare takes link and title from
                // the WebView.
                for (ShareModule item : this.shareService.getTasks(3, 4, 1, 2, 5)) {
                    //分享图片时不提供QQ空间
                    if(shareBitmap != null && item.getType() == 2){
                        continue;
                    }
                    addShareOption(dialog, gridLayout, shareItemWidth, item, null);
                }
            }
            dialog.show();
        }
    }

    /**
     * Inflates one grid cell with the task's icon resource and name; a click shares only when
     * ActionThrottle grants it, so rapid taps do not start several shares.
     */
    private void addShareOption(final Dialog dialog, GridLayout gridLayout, int itemWidth, final ShareModule item, final JSONObject config) {
        View shareItemView = this.activity.getLayoutInflater().inflate(R.layout.ar, gridLayout, false);
        shareItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionThrottle.tryAcquire1s()) {
                    ShareHelper.this.shareViaItem(dialog, config, item);
                }
            }
        });
        ((ImageView) shareItemView.findViewById(R.id.e7)).setImageResource(item.getCode());
        ((TextView) shareItemView.findViewById(R.id.e8)).setText(item.getName());

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.activity.getResources().getDisplayMetrics());
        // 12 dp in pixels, used as the gap above each grid cell.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.activity.getResources().getDisplayMetrics());

        GridLayout.LayoutParams itemLayoutParams = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemLayoutParams.topMargin = topMargin;
        gridLayout.addView(shareItemView, itemLayoutParams);
    }

    /**
     * Type 11, paired with onShareImage, is not shared here: the dialog closes and the config goes
     * to the host as message 14. Other types pick a thumbnail and call performShare; dialog is
     * null when called from dispatchShareConfig.
     */
    private void shareViaItem(final Dialog dialog, final JSONObject config, final ShareModule item) {
        if (item.getType() == 11) {
            if (dialog != null) {
                this.shareFinished = true;
                dialog.dismiss();
            }
            Message msg = Message.obtain();
            msg.what = 14;
            msg.obj = config;
            this.host.sendMessage(msg);
            return;
        }
        String imgUrl;
        // A missing "image" key leaves imgUrl null and is only logged.
        if (config != null) {
            imgUrl = null;
            try {
                imgUrl = config.getString("image");
                // Html.fromHtml unescapes entities such as &amp; that the page may send in urls.
                imgUrl = Html.fromHtml(imgUrl).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            imgUrl = null;
        }
        Bitmap sharedBitmap = this.shareBitmap;
        // A preset bitmap wins over any url, so no download is needed.
        if (sharedBitmap != null) {
            performShare(item, config, imgUrl, sharedBitmap);
            if (dialog != null) {
                this.shareFinished = true;
                dialog.dismiss();
            }
            return;
        }
        // Thumbnail fallback order: config image url, host default url, then page favicon, then a
        // bundled drawable.
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = this.host.getDefaultImageUrl();
        }
        if (TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmap = null;
            WebView web = this.host.getWebView();
            if (web != null) {
                bitmap = web.getFavicon();
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.a4_);
            }
            // No image url is passed in this path, only the local bitmap.
            performShare(item, config, null, bitmap);
            if (dialog != null) {
                this.shareFinished = true;
                dialog.dismiss();
            }
            return;
        }
        // The download is asynchronous; the loading dialog stays until a callback below hides it.
        showLoading();
        final String finalImgUrl = imgUrl;
        AppManager.getImageLoader().loadImage(imgUrl, new ImageLoadCallback() {
            @Override
            public void onLoadingFailed(String message, View v, String url) {
                // On failure the favicon, which may be null, stands in as thumbnail; this branch
                // acts only while the host still has a WebView.
                WebView web = ShareHelper.this.host.getWebView();
                if (web != null) {
                    Bitmap icon = web.getFavicon();
                    ShareHelper.this.performShare(item, config, finalImgUrl, icon);
                    if (dialog != null) {
                        ShareHelper.this.shareFinished = true;
                        dialog.dismiss();
                    }
                    ShareHelper.this.hideLoading();
                }
            }

            @Override
            public void onLoadingComplete(String message, View v, Bitmap bitmap) {
                ShareHelper.this.performShare(item, config, finalImgUrl, bitmap);
                if (dialog != null) {
                    ShareHelper.this.shareFinished = true;
                    dialog.dismiss();
                }
                ShareHelper.this.hideLoading();
            }
        });
    }

    /**
     * Needs the host's WebView and returns without sharing when there is none. Each text field is
     * HTML-unescaped, and a missing key leaves it null for the page fallbacks below.
     */
    private void performShare(ShareModule item, JSONObject config, String img, Bitmap icon) {
        WebView web = this.host.getWebView();
        if (web != null) {
            String url = null;
            String title = null;
            String desc = null;
            ShareBuilder shareTask = ShareBuilder.create();
            if (config != null) {
                try {
                    url = Html.fromHtml(config.getString("link")).toString();
                } catch (JSONException e) {
                }
                try {
                    title = Html.fromHtml(config.getString("title")).toString();
                } catch (JSONException e) {
                }
                try {
                    desc = Html.fromHtml(config.getString("desc")).toString();
                } catch (JSONException e) {
                }
                if (config.has("musicLowBandUrl")) {
                    try {
                        shareTask.setLowBandUrl(config.getString("musicLowBandUrl"));
                    } catch (JSONException e) {
                    }
                }
                // Checked after the music url, so a config carrying both ends up with the video
                // url.
                if (config.has("videoLowBandUrl")) {
                    try {
                        shareTask.setLowBandUrl(config.getString("videoLowBandUrl"));
                    } catch (JSONException e) {
                    }
                }
                //分享类型
                if(config.has("type")){
                	shareTask.setType(config.optInt("type"));
                }
            }
            // Fallbacks: page url for the link, page title for the title, and the title again for
            // an empty description.
            if (TextUtils.isEmpty(url)) {
                url = web.getUrl();
            }
            if (TextUtils.isEmpty(title)) {
                title = web.getTitle();
            }
            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            shareTask.setLink(url).setTitle(title).setDescription(desc).setThumbnail(icon).setImageUrl(img).build();
            // Image shares get type 2 and the caller's tag, replacing any type from the config.
            if (this.shareBitmap != null) {
                shareTask.setType(2).setShareTag(this.shareTag);
            }
            item.share(shareTask.build());
        }
    }

    /**
     * Shares at once without a dialog, using the first name in SHARE_CALLBACK_NAMES order that the
     * config contains; e.g. with both onShareQQ and onShareWechat present, onShareWechat wins. It
     * stops at that first name, so if its value is not an object or no task exists, nothing is
     * shared.
     */
    public void dispatchShareConfig(JSONObject shareConfig) {
        // Drops any earlier bitmap so the share uses the config's own image.
        this.shareBitmap = null;
        JSONObject config = null;
        if (shareConfig != null) {
            ShareModule item = null;
            int len = SHARE_CALLBACK_NAMES.length;
            int i = 0;
            while (true) {
                if (i >= len) {
                    break;
                }
                String name = SHARE_CALLBACK_NAMES[i];
                if (shareConfig.has(name)) {
                    item = findShareItem(name);
                    config = shareConfig.optJSONObject(name);
                    break;
                }
                i++;
            }
            if (item != null && config != null) {
                shareViaItem(null, config, item);
            }
        }
    }

    /**
     * Adapter for the image dialog's channel row; its task list of types 3, 4, 1 and 5 is fetched
     * once at creation, so the share manager must be non-null by then.
     */
    class ShareItemAdapter extends BaseAdapter {
        private int itemWidth;
        private List<ShareModule> shareItems = ShareHelper.this.shareService.getTasks(3, 4, 1, 5);

        class ViewHolder {
            public ImageView icon;
            public TextView label;
        }

        public ShareItemAdapter(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        @Override
        public int getCount() {
            // A null list from the manager gives an empty row.
            if (this.shareItems == null) {
                return 0;
            }
            return this.shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (this.shareItems == null) {
                return null;
            }
            return this.shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ShareHelper.this.activity);
                convertView = inflater.inflate(R.layout.ar, null, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, DeviceUtils.dpToPx(ShareHelper.this.activity, 75.0f)));
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.e7);
                LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                imageParam.width = DeviceUtils.dpToPx(ShareHelper.this.activity, 40.0f);
                imageParam.height = DeviceUtils.dpToPx(ShareHelper.this.activity, 40.0f);
                imageParam.topMargin = DeviceUtils.dpToPx(ShareHelper.this.activity, 5.0f);
                holder.label = (TextView) convertView.findViewById(R.id.e8);
                LinearLayout.LayoutParams labelParam = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                holder.label.setSingleLine();
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setTextColor(ShareHelper.this.activity.getResources().getColor(R.color.gb));
                labelParam.topMargin = DeviceUtils.dpToPx(ShareHelper.this.activity, 5.0f);
                labelParam.bottomMargin = DeviceUtils.dpToPx(ShareHelper.this.activity, 5.0f);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareModule item = (ShareModule) getItem(position);
            holder.label.setText(item.getName());
            holder.icon.setImageResource(item.getCode());
            return convertView;
        }
    }

    /**
     * Makes a new message dialog when none exists or the stored one is showing; otherwise shows
     * the stored one again.
     */
    private void showLoading() {
        if (this.progressDialog == null || this.progressDialog.isShowing()) {
            this.progressDialog = DialogUtils.showMessageRes(this.activity, R.string.ge);
        } else {
            this.progressDialog.show();
        }
    }

    /**
     * Dismisses the last stored loading dialog, if any.
     */
    private void hideLoading() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    private Dialog progressDialog = null;
}
