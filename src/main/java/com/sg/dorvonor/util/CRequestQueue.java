/*
 * Sends queued POST requests one at a time in insertion order, each through its own
 * HttpPostAsyncTask with this queue as its delegate. addRequest appends a request and starts a
 * send when none is running. requestFinished removes the head only after a success and schedules
 * the next send on the shared timer, so a failed head is retried after a longer pause.
 * requestInProgress and the synchronized methods keep at most one task active between the UI
 * thread and the timer thread.
 */
package com.sg.dorvonor.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CRequestQueue implements HttpPostAsyncTask.HATDelegate{

    private ArrayList<CRequest> networkQueueArr = new ArrayList<>();

    /**
     * Told about each finished request: null error on success, the task's error on failure.
     */
    public CRequestQueueInterface delegate;

    private HttpPostAsyncTask tempRequest;
    public boolean requestInProgress;
    /** One timer thread serves every delayed send; stop cancels it. */
    private Timer timer = new Timer();

    /**
     * Cancelling the timer drops pending sends and retries; the in-flight task is flagged
     * cancelled and detached, so its late result is ignored.
     */
    public synchronized void stop(){
        requestInProgress = false;
        timer.cancel();

        if(tempRequest != null)
        {
            tempRequest.cancel();
            tempRequest.delegate = null;
            tempRequest = null;
        }

        networkQueueArr = null;
    }

    /**
     * The timer thread and the UI thread both come here, so the queue's methods take turns.
     */
    private synchronized void sendRequestIfCan(){

        if(networkQueueArr == null || networkQueueArr.size() == 0)
        {
            return;
        }

        if(requestInProgress)
        {
            return;
        }

        requestInProgress = true;


        // The head is only read, not removed, so it stays first until a successful response
        // removes it.
        CRequest cr = networkQueueArr.get(0);

        tempRequest = new HttpPostAsyncTask(cr.url);
        tempRequest.delegate = this;
        tempRequest.tag = cr.tag;
        tempRequest.object1 = cr;


        Iterator<Map.Entry<String, String>> it = cr.params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> obj = it.next();

            tempRequest.setPostValue(obj.getKey(), obj.getValue());
        }

        tempRequest.execute();
    }

    public synchronized void addRequest(CRequest  aRequest){

        networkQueueArr.add(aRequest);

        sendRequestIfCan();
    }

    public synchronized int queueSize(){
        return networkQueueArr.size();
    }


    @Override
    public synchronized void requestFinished(HttpPostAsyncTask mRequest) {

        // Ignores results that arrive while no send is marked running, for example after stop.
        if (!requestInProgress) {
            Log.d(CRequestQueue.class.getName() , "adkafjhasjkfhk jashfkjsad fsadhfjk sadfjk ladsfsadfksadfls><><>>>><><><>><");
            return;

        }

        if (mRequest.hasError) {
            // failed request stays at the head of the queue and is retried later
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendRequestIfCan();
                }
            }, 5000);
            if (this.delegate != null) {
                this.delegate.onCRequestQueueResponse((CRequest) mRequest.object1, mRequest.error);
            }
            tempRequest.delegate = null;

            tempRequest = null;

            // Clearing the flag last is enough: the scheduled send needs this object's lock, which
            // is held until this method returns.
            requestInProgress = false;

        } else {

            if (networkQueueArr != null && networkQueueArr.size() > 0) {

                // Removes the request just answered, which is still at index 0.
                networkQueueArr.remove(0);
            }


            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendRequestIfCan();
                }
            }, 1000);

            if (this.delegate != null) {
                this.delegate.onCRequestQueueResponse((CRequest) mRequest.object1, null);
            }

            requestInProgress = false;


        }

    }

    public interface CRequestQueueInterface {
        public void onCRequestQueueResponse(CRequest mRequest, Error error);
    }
}
