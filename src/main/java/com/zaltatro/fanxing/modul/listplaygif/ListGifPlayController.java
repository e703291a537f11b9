/*
 * Starts and stops GIF playback for list items only while the list is idle and the controller is
 * active. A scroll listener from bindRecyclerView, or a call to onScrollIdle, schedules a delayed
 * poll on the main thread. The poll pulls tasks from the TaskSource, reconciles them with the held
 * list and starts each one. Any scroll stops and clears all tasks, while pause stops them but
 * keeps the list, so setActive(true) can resume the same set.
 */
package com.zaltatro.fanxing.modul.listplaygif;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListGifPlayController {

    private Handler handler;
    private Runnable pollTask;
    /**
     * Both scrollIdle and active must be true before a poll is posted or any task starts.
     */
    private boolean scrollIdle;
    private boolean active;
    private TaskSource taskSource;

    /**
     * Tasks currently playing or ready to play; reconciled on each poll and emptied when scrolling
     * begins.
     */
    private List<GifPlayTask> tasks = new ArrayList<>();

    public void setTaskSource(TaskSource taskSource) {
        this.taskSource = taskSource;
    }


    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            startPlayTasks();
        }
    }

    public void pause() {
        active = false;
        stopPlayTasks();
    }

    public void onScrollIdle() {
        this.scrollIdle = true;
        // Posts the poll after 2000 ms instead of the scroll listener's 500 ms.
        scheduleStart(true);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollIdle = true;
                    scheduleStart(false);
                } else {
                    scrollIdle = false;
                    stopAndClearTasks();
                }
            }
        });
    }

    private void scheduleStart(boolean force) {
        if (handler == null) {
            // The handler and poll runnable are created lazily on the first schedule and reused
            // afterwards. This is why the stop methods check them for null before cancelling.
            handler = new Handler(Looper.getMainLooper());
            pollTask = new Runnable() {
                @Override
                public void run() {
                    // Rechecks the idle state when the poll runs, because scrolling may have begun
                    // during the delay.
                    if (!scrollIdle) {
                        return;
                    }
                    if (taskSource == null) {
                        return;
                    }
                    updateTasks(tasks, taskSource.getTasks());
                    startPlayTasks();
                }
            };
        }

        if (scrollIdle && active) {
            // Removing before posting keeps at most one poll pending, so repeated idle events just
            // restart the delay.
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, force ? 2000 : 500);
        } else {
            handler.removeCallbacks(pollTask);
        }

    }

    private void updateTasks(List<GifPlayTask> target, List<GifPlayTask> updates) {
        // A null or empty report stops every held task and clears the list.
        if (updates == null || updates.isEmpty()) {
            stopPlayTasks();
            target.clear();
        } else {
            // Drops nulls, then stops and removes tasks no longer reported. For example, target
            // [A, B] with updates [B, C] stops A and leaves [B].
            for (Iterator<GifPlayTask> iterator = target.iterator(); iterator.hasNext(); ) {
                GifPlayTask next = iterator.next();
                if (next == null) {
                    iterator.remove();
                } else {
                    if (!updates.contains(next)) {
                        if (next.getGifPlayable() != null) {
                            next.getGifPlayable().stop();
                        }
                        iterator.remove();
                    }
                }
            }

            // Removes already-held entries from the source's own list, so getTasks must return a
            // mutable list. Continuing the example, updates shrinks to [C] and target ends as [B,
            // C].
            for (Iterator<GifPlayTask> iterator = updates.listIterator(); iterator.hasNext(); ) {
                GifPlayTask next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }
                if (target.contains(next)) {
                    iterator.remove();
                }
            }

            target.addAll(updates);
        }
    }


    /**
     * Calls start on every held task, including tasks an earlier poll already started.
     */
    private void startPlayTasks() {
        if (!active) {
            return;
        }

        if (!scrollIdle) {
            return;
        }
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        FxLogger.log("ListGifPlayController", "startPlayGifTask");
        for (GifPlayTask task : tasks) {
            if (task == null) {
                continue;
            }
            if (task.getGifPlayable() != null) {
                task.getGifPlayable().start();
            }
        }
    }

    /**
     * Cancels any pending poll but keeps the list, unlike stopAndClearTasks.
     */
    private void stopPlayTasks() {
        if (handler != null && pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        FxLogger.log("ListGifPlayController", "stopPlayGifTask");
        for (GifPlayTask task : tasks) {
            if (task == null) {
                continue;
            }
            if (task.getGifPlayable() != null) {
                task.getGifPlayable().stop();
            }
        }
    }

    private void stopAndClearTasks() {
        if (handler != null && pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        FxLogger.log("ListGifPlayController", "stopPlayGifTask");
        // Emptying the list makes the next poll treat every reported task as new.
        for (Iterator<GifPlayTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
            GifPlayTask next = iterator.next();
            if (next != null && next.getGifPlayable() != null) {
                next.getGifPlayable().stop();
            }
            iterator.remove();
        }
    }


    public interface TaskSource {
        List<GifPlayTask> getTasks();
    }
}
