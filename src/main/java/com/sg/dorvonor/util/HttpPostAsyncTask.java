/*
 * Runs one form-encoded POST on a background thread, retries a failed attempt, and hands the
 * finished task back to a delegate on the UI thread. Callers add fields with setPostValue before
 * starting the task. They then read data, hasError and error from the task passed to
 * requestFinished. cancel only sets a flag, which is checked around the network call and before
 * delivery, so a cancelled task delivers nothing.
 */
package com.sg.dorvonor.util;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostAsyncTask extends AsyncTask<String, Integer, Void> {

    public boolean hasError = false;
    public Error error;
    public int tag;
    public boolean isCancelled = false;
    public Object object1;
    public String data = "";
    private String urlString;
    /**
     * Counts total attempts, not extra ones: with 2, a failed attempt is tried once more and then
     * reported.
     */
    public int retryAttempts = 2;
    public HATDelegate delegate;
    private List<NameValuePair> nameValuePairs;

    private HttpPostAsyncTask() {
        nameValuePairs = new ArrayList<NameValuePair>();

    }

    public HttpPostAsyncTask(String aUrlString) {
        this();
        urlString = aUrlString;
    }

    public void setPostValue(String key, String value) {
        nameValuePairs.add(new BasicNameValuePair(key, value));
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * On Honeycomb and later, plain execute runs tasks one after another, so the thread pool
     * executor is named to let this task run beside others.
     */
    public void executeParallel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
            );
        } else {
            execute();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        int tries = 0;
        do {
            // Each attempt resets the outcome, so a success after a failure reports no error and
            // keeps only the last response body.
            hasError = false;
            error = null;
            data = "";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urlString);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // Returning on cancellation leaves hasError false, and onPostExecute then skips
                // the delegate.
                if (isCancelled) {
                    return null;
                }
                HttpResponse response = httpclient.execute(httppost);
                if (isCancelled) {
                    return null;
                }
                // An HTTP error status is a failure, whatever its body holds.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    // HttpResponseException extends ClientProtocolException, so a status of 400 or
                    // above is caught below, gets the general message and counts as a failed
                    // attempt.
                    throw new HttpResponseException(response.getStatusLine().getStatusCode(),
                            response.getStatusLine().getReasonPhrase());
                }
                InputStream inputStream = response.getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                // readLine strips line breaks and they are not added back, so a multi-line body
                // ends up joined into one line.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                data = stringBuilder.toString();

            } catch (ClientProtocolException e) {

                e.printStackTrace();
                hasError = true;
                error = new Error("An error occurred, please try again later!");
            } catch (IOException e) {

                e.printStackTrace();
                hasError = true;
                error = new Error("Unable to connect! please check your internet connection!");
            } finally {
                // Releases the connection on every path, the response's stream with it.
                httpclient.getConnectionManager().shutdown();
            }
            // If the first attempt throws IOException, tries becomes 1 and the loop repeats; a
            // second failure makes tries 2 and ends the loop with hasError still true.
            tries++;
        } while (hasError == true && tries < retryAttempts);

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns.
        if (!isCancelled && delegate != null) {
            delegate.requestFinished(this);
        }
    }

    public static interface HATDelegate {
        public void requestFinished(HttpPostAsyncTask mRequest);
    }
}
