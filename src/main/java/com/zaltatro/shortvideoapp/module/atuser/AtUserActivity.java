/*
 * Runs the @-user picker screen. Callers start it with a maximum count and an optional preselected
 * list. The activity owns an AtUserPresenterManager, which is the host of this screen. It seeds
 * the shared FollowListState from the intent, then forwards lifecycle calls, generic events and
 * list select callbacks to that manager. On back, it returns the current selection both as an
 * activity result and as a FocusUsersHolder posted on the default EventBus, so callers using
 * either start path get it.
 */
package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.adapter.FollowListAdapter;
import com.zaltatro.shortvideoapp.module.atuser.entity.FocusUsersHolder;
import com.zaltatro.shortvideoapp.module.atuser.model.FollowListState;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AtUserActivity extends BaseUIActivity implements HostProvider, FollowListAdapter.OnSelectListener {

    private AtUserPresenterManager presenterManager;
    private FollowListState state;

    /**
     * Copies the selection into a new ArrayList, because putParcelableArrayListExtra needs an
     * ArrayList. A null selection becomes an empty list, so the extra is always present.
     */
    public static void start(Context context, int maxCount, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedList) {
        Intent intent = new Intent(context, AtUserActivity.class);

        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if(selectedList != null) {
            list.addAll(selectedList);
        }
        intent.putParcelableArrayListExtra("key_select_user_list", list);
        intent.putExtra("key_max_num", maxCount);

        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but the caller gets the selection back in onActivityResult under
     * "key_select_user_list" with RESULT_OK.
     */
    public static void startForResult(Activity activity, int requestCode, int maxCount, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selectedList) {
        Intent intent = new Intent(activity, AtUserActivity.class);

        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if(selectedList != null) {
            list.addAll(selectedList);
        }
        intent.putParcelableArrayListExtra("key_select_user_list", list);
        intent.putExtra("key_max_num", maxCount);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cf);

        // The state service is fetched and filled by initData before dispatchCreate. Presenters
        // that read FollowListState on create therefore already see the max count and the
        // preselected users.
        presenterManager = new AtUserPresenterManager(this);
        state = presenterManager.getService(FollowListState.class);
        initData();

        presenterManager.dispatchCreate();
        presenterManager.dispatchViewCreated(findView(R.id.a0_));

        setHomeAsUpVisible(false);
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to 10 when the caller set no "key_max_num" extra.
        int maxCount = intent.getIntExtra("key_max_num", 10);
        state.setTotal(maxCount);

        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = intent.getParcelableArrayListExtra("key_select_user_list");
        state.setFocusUsers(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenterManager.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenterManager.dispatchPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenterManager.dispatchDestroy();
    }

    @Override
    public Host getHost() {
        return presenterManager;
    }

    @Override
    public void onBackPressed() {
        //返回数据
        Intent data = new Intent();
        // The result always carries a list, empty if the state holds none. The holder posted below
        // instead gets the state's own list reference, which may be null.
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = new ArrayList<>();
        if(state.getFocusUsers() != null) {
            list.addAll(state.getFocusUsers());
        }
        data.putParcelableArrayListExtra("key_select_user_list", list);
        setResult(Activity.RESULT_OK, data);

        // The EventBus post reaches listeners even when the screen was opened with start(), which
        // gives no activity result.
        FocusUsersHolder holder = new FocusUsersHolder();
        holder.focusUsers = state.getFocusUsers();
        EventBus.getDefault().post(holder);

        finish();
        super.onBackPressed();
    }

    //直接发给presenterManager
    @Override
    public void onEvent(int event, Bundle data) {
        presenterManager.onEvent(event, data);
    }

    //列表选中回调
    @Override
    public void onSelectChanged(boolean selected, SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        // The user travels in the bundle under "extra_key_object". A checked item maps to
        // EVENT_FOLLOW_ADDED and an unchecked item to EVENT_FOLLOW_REMOVED, both handled by the
        // presenter manager.
        Bundle data = new Bundle();
        data.putParcelable("extra_key_object", user);
        if(selected) {
            presenterManager.onEvent(AtUserEvents.EVENT_FOLLOW_ADDED, data);
        } else {
            presenterManager.onEvent(AtUserEvents.EVENT_FOLLOW_REMOVED, data);
        }

    }
}
