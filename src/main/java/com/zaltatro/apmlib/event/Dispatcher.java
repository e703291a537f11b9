/*
 * Routes events to reporting. submit drops an event when ApmConfig is not initialized or the event
 * is null, then wraps it in a SendTask. Synchronous events run on the caller's thread, and the
 * others go to the shared two-thread TaskExecutor pool. A SendTask tells the event when no network
 * is available, still builds its parameter map, and passes any non-empty map to EventSender with
 * type 0. Throwables from the task are printed rather than propagated.
 */
package com.zaltatro.apmlib.event;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.NetworkUtils;
import com.zaltatro.apmlib.event.util.EventSender;
import com.zaltatro.apmlib.event.util.TaskExecutor;

import java.util.HashMap;

public class Dispatcher {

    private Dispatcher() {
    }

    private volatile static Dispatcher instance;

    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance.
     */
    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }



    public void submit(final EventBase event) {
        if(!ApmConfig.isInitialized()){
            return;
        }
        if(event==null){
            return;
        }
        dispatch(event);
    }

    private void dispatch(EventBase event) {

        SendTask sendTask=new SendTask(event);
        if(event.isSync()){
            sendTask.run();
        }else{
            TaskExecutor.getInstance().execute(sendTask);
        }
    }

    private static class SendTask implements Runnable{

        private EventBase event;
        private SendTask(EventBase event){
            this.event=event;
        }

        @Override
        public void run() {
            try{
                if(!NetworkUtils.isNetworkAvailable(ApmConfig.getContext())){
                    event.onNetworkUnavailable();
                }
                HashMap<String,Object> map=event.buildParams();
                if(map!=null&&map.size()>0){
                    //send
                    EventSender.send(map,0);//数据需要上报时候发送数据
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

}
