/*
 * Builds task pipelines from a TaskCreator whose tasks log their name and thread. A task whose
 * name starts with "stop" stops its owning pipeline during execute, and one whose name starts with
 * "bad" reports failure. One test runs a ChainTask on a worker thread and expects it to pause
 * after the group-5 task until releaseBarrier is called. A second runs a TaskPipeline
 * synchronously and expects both group-2 tasks off the main thread before the group-4 task, with
 * the failure reported to observers. A third checks that a stop inside a task keeps the remaining
 * tasks from running.
 */
package com.zaltatro.shortvideo.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zaltatro.shortvideo.common.task.chain.ChainListener;
import com.zaltatro.shortvideo.common.task.chain.ChainTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The upload chain as UploadTask builds it: tasks made by name, run group by group, held at the
 * group-5 barrier until released, and stopped between tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskPipelineTest {

    /**
     * Tasks run on other threads, so the logs are synchronized lists and are copied before being
     * compared.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> threads = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The owner array is filled with the pipeline in the same statement that builds the creator,
     * so tasks can reach the pipeline that is created around them.
     */
    private TaskCreator creator(final TaskPipeline[] owner) {
        return new TaskCreator() {
            @Override
            public Task create(final String name) {
                return new Task(name) {
                    @Override
                    public boolean execute() {
                        ran.add(name);
                        threads.add(Thread.currentThread().getName());
                        if (name.startsWith("stop")) {
                            // stop is called from inside a running task, which is how the test
                            // checks that stopping between tasks works.
                            owner[0].stop();
                        }
                        // Returning false is what marks a task as failed.
                        return !name.startsWith("bad");
                    }
                };
            }
        };
    }

    @Test
    public void chainHoldsAtTheMergeGroupUntilReleased() throws Exception {
        final ChainTask chain = new ChainTask("bus");
        chain.withTaskCreator(creator(new TaskPipeline[]{chain}))
                .addTask("cover", 4)
                .addTask("merge", 5)
                .addTask("publish", 4);
        final CountDownLatch held = new CountDownLatch(1);
        // The latch opens on the first onResult, and the assertions after it expect cover and
        // merge done and the chain paused, so that call must come when the chain holds.
        chain.addChainListener(new ChainListener() {
            @Override
            public void onResult(Task task) {
                held.countDown();
            }
        });
        // startAll and setEnabled(true) are both called before start.
        chain.startAll();
        chain.setEnabled(true);
        // start does not return while the chain is held, so it runs on its own thread and the test
        // thread stays free to release it.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                chain.start();
            }
        });
        worker.start();

        assertTrue(held.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList("cover", "merge"), new ArrayList<>(ran));
        assertTrue(chain.isPaused());

        // Releasing lets publish run, and join waits up to 5 s for start to return.
        chain.releaseBarrier();
        worker.join(5000);
        // publish was added with group 4 after merge, and it must still run only after the
        // release.
        assertEquals(java.util.Arrays.asList("cover", "merge", "publish"), new ArrayList<>(ran));
        assertFalse(chain.isFailed());
    }

    @Test
    public void parallelGroupFinishesBeforeTheNextGroupAndFailureIsRecorded() {
        TaskPipeline pipeline = new TaskPipeline("p");
        // upA and badUpB share group 2, and publish is in group 4.
        pipeline.withTaskCreator(creator(new TaskPipeline[]{pipeline}))
                .addTask("upA", 2)
                .addTask("badUpB", 2)
                .addTask("publish", 4);
        final List<String> failed = new ArrayList<>();
        pipeline.addObserver(new TaskObserver() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTaskStart(Task task) {
            }

            @Override
            public void onTaskFinished(Task task, boolean success) {
                if (!success) {
                    failed.add(task.getName());
                }
            }
        });
        pipeline.startAll();
        pipeline.runSync();

        // publish must be third, after both group-2 tasks, whatever order those two ran in.
        assertEquals(3, ran.size());
        assertEquals("publish", ran.get(2));
        // Even under runSync the first task must not run on the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), threads.get(0));
        assertTrue(pipeline.isFailed());
        // The observer records only tasks that finished with success false, so exactly the bad
        // task appears.
        assertEquals(Collections.singletonList("badUpB"), failed);
    }

    @Test
    public void stopSkipsTheTasksNotYetStarted() {
        TaskPipeline pipeline = new TaskPipeline("p");
        pipeline.withTaskCreator(creator(new TaskPipeline[]{pipeline}))
                .addTask("stopMerge", 4)
                .addTask("upload", 4)
                .addTask("publish", 1);
        pipeline.startAll();
        pipeline.runSync();

        // stopMerge stops the pipeline while it runs, and neither upload nor publish may run
        // afterwards.
        assertEquals(Collections.singletonList("stopMerge"), ran);
        assertTrue(pipeline.isInterrupted());
    }
}
