/*
 * Shows a list of singers grouped by index letter, next to a side letter bar that both follows
 * scrolling and drives it. onCreate reads the title, area type and sex type from the launching
 * Intent, wires the list, letter bar and tip view, then fetches the singer groups. showCatalogs
 * flattens the groups into one list with a header row per group and hands the section data to the
 * adapter and the letter bar. While scrolling, the bar highlights the current group; touching the
 * bar jumps the list and briefly shows the letter in an overlay. A child result with request code
 * 1001 is passed straight back to this activity's caller.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogGroupEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerIndexData;
import com.zaltatro.fanxing.shortvideo.song.protocol.SingerListProtocol;
import com.zaltatro.fanxing.shortvideo.view.LetterListView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingerCatalogsListActivity extends BaseUIActivity {

    /**
     * Letter selected in the bar when the row checked during scrolling is null or has an empty
     * singerLetter.
     */
    public String hotLetter = "热";
    private ListView listView;
    private SingerAdapter adapter;
    private TextView tipView;
    private LetterListView2 letterListView;
    /**
     * Last letter pushed to the bar from scrolling, so selectLetter runs only when the group
     * changes and not on every scroll callback.
     */
    private String lastLetter = "";
    private boolean resumed;    //activity是否可见
    /**
     * Posts hideTipTask on the main thread; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    private String title = "";
    private String areaType = "";
    /**
     * Falls back to 1 when the Intent has no "sex_type" extra.
     */
    private int sexType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpVisible(true);
        setContentView(R.layout.or);
        title = getIntent().getStringExtra("title");
        areaType = getIntent().getStringExtra("area_type");
        sexType = getIntent().getIntExtra("sex_type", 1);
        initViews();
        loadCatalogs();
    }

    /**
     * Removing every pending callback stops hideTipTask from touching tipView after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * listView must be looked up before setupListeners attaches the scroll listener to it. The
     * adapter is created afterwards, which is why onScroll first checks it for null. A missing
     * "cur_record_duration" extra reaches the adapter as -1.
     */
    private void initViews() {
        setTitle(title);
        listView = (ListView) findViewById(R.id.atc);
        setupListeners();
        initPlaceholder();
        int recordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        adapter = new SingerAdapter(this);
        adapter.setRecordDuration(recordDuration);
        listView.setAdapter(adapter);
    }


    private void setupListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Scrolling only moves the bar once onResume has run and the adapter holds rows. It
            // reads the row one before firstVisibleItem. If that row has a letter, its first
            // character is selected, for example "B" for singerLetter "B". Otherwise hotLetter is
            // selected.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (adapter == null) {
                    return;
                }
                if (resumed && adapter.getCount() > 0) {
                    Singer item = (Singer) adapter.getItem(firstVisibleItem - 1);
                    if (item != null && item.singerLetter.length() > 0) {
                        String firstLetter = item.singerLetter.substring(0, 1);
                        if (!TextUtils.isEmpty(firstLetter)) {
                            if (!firstLetter.equals(lastLetter)) {
                                letterListView.selectLetter(firstLetter);
                            }
                            lastLetter = firstLetter;
                        }
                    } else {
                        letterListView.selectLetter(hotLetter);
                        lastLetter = hotLetter;
                    }
                }
            }
        });
        letterListView = (LetterListView2) findViewById(R.id.atd);
        letterListView.setVisibility(View.VISIBLE);
        letterListView
                .setOnTouchingLetterChangedListener(new LetterListView2.OnTouchingLetterChangedListener() {

                    // The adapter turns the touched letter into a data position. Adding the header
                    // count turns that into a ListView position, because ListView positions
                    // include header views. The tip is shown, and any pending hide is cancelled
                    // and posted again for 500 ms. As a result, the tip disappears half a second
                    // after the last letter change.
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        int position = adapter.getPositionForSection(s);
                        listView.setSelection(position + listView.getHeaderViewsCount());
                        // Single capital letters A–Z get larger text and padding than any other
                        // label, such as hotLetter.
                        if (s.matches("[A-Z]"))//是否是字母
                        {
                            tipView.setTextSize(50);
                            tipView.setPadding(20, 0, 0, 0);//设置滑动字母的位置
                        } else {
                            tipView.setTextSize(30);
                            tipView.setPadding(10, 0, 0, 0);//设置滑动字母的位置
                        }
                        tipView.setText(s);
                        tipView.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(hideTipTask);
                        handler.postDelayed(hideTipTask, 500);
                    }

                    @Override
                    public void onTouchingLetterReleased() {
                    }
                });
        initTipView();
    }

    private void initTipView() {
        tipView = (TextView) findViewById(R.id.ate);
        tipView.setVisibility(View.GONE);
    }

    /**
     * Posted through handler to hide the letter overlay after the touch delay.
     */
    private class HideTipRunnable implements Runnable {

        @Override
        public void run() {
            tipView.setVisibility(View.GONE);
        }
    }

    private HideTipRunnable hideTipTask = new HideTipRunnable();

    /**
     * The result arrives in catalogCallback, which can issue the same request again.
     */
    private void loadCatalogs() {
        new SingerListProtocol(getApplicationContext()).fetchSingers(true, areaType, sexType, catalogCallback);
    }

    HttpProtocol.ArrayListCallback<SingerCatalogGroupEntity> catalogCallback = new HttpProtocol.ArrayListCallback<SingerCatalogGroupEntity>() {

        // Only a short toast is shown, and the list keeps whatever it already holds.
        @Override
        public void onNetworkError() {//网络错误
            Toast.makeText(getApplicationContext(), getString(R.string.bg), Toast.LENGTH_SHORT).show();
        }

        // When the failed response came from the cache, the same request is sent again with this
        // callback.
        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            //如果是从cache加载的数据，那么接着再请求一次
            if (isFromCache()) {
                new SingerListProtocol(getApplicationContext()).fetchSingers(true, areaType, sexType, catalogCallback);
            }
        }

        // Cached data is shown at once, and a second fetch with the same callback is started to
        // replace it. An empty or null list leaves the adapter untouched.
        @Override
        public void onListSuccess(List<SingerCatalogGroupEntity> list) {
            //如果是从cache加载的数据，那么接着再请求一次
            if (isFromCache()) {
                new SingerListProtocol(getApplicationContext()).fetchSingers(true, areaType, sexType, catalogCallback);
            }
            if (list != null && list.size() > 0) {
                showCatalogs(list);
            }
        }

    };

    /**
     * Each group title is cut to its first character to form the section key. A header row whose
     * name and singerLetter are that key is inserted before the group's singers. Every singer is
     * stamped with the same key, and the header's index in the flat list is recorded. Example:
     * groups "AB" with two singers and "C" with one give sections [A, C], rows [A, s1, s2, C, s3]
     * and positions {A=0, C=3}. If two titles share a first character, the later header position
     * replaces the earlier one in the map.
     */
    private void showCatalogs(List<SingerCatalogGroupEntity> list) {
        if (list != null && list.size() > 0) {
            String[] sections = new String[list.size()];
            List<Singer> singers = new ArrayList<Singer>();
            HashMap<String, Integer> positionOfSection = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) {
                SingerCatalogGroupEntity group = list.get(i);
                String title = group.title;
                if (title.length() > 1) {
                    title = title.substring(0, 1);
                }
                sections[i] = title;

                //每个分组前插入一个字母标题项
                Singer singer = new Singer();
                singer.name = title;
                singer.singerLetter = title;
                positionOfSection.put(title, singers.size());
                singers.add(singer);

                for (Singer se : group.singers) {
                    se.singerLetter = title;
                    singers.add(se);
                }
            }
            SingerIndexData singerIndexData = new SingerIndexData();
            singerIndexData.sectionPositions = positionOfSection;
            singerIndexData.singers = singers;
            singerIndexData.sections = sections;
            adapter.setData(singerIndexData);
            letterListView.setLetters(sections);
            letterListView.requestLayout();
            // The first section is highlighted so the bar matches the top of the freshly loaded
            // list.
            letterListView.selectLetter(sections[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful child result with code 1001 is forwarded unchanged to this activity's
        // caller. The activity then closes without a transition animation.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    private void initPlaceholder() {
    }

}
