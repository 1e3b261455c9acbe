/*
 * Wraps one shared OkHttpClient for text GETs and image loads. getAsyn passes the URL through
 * redirect, queues the call, and hands every outcome to deliver. deliver posts the callback to the
 * main looper and drops it if cancelTag cancelled the call in the meantime. DisplayImageDelegate
 * fetches and decodes a bitmap on OkHttp's threads, then posts only a bitmap that decoded to the
 * view. redirect reads the system property on every request, so a change takes effect from the
 * next request.
 */
package com.welbetec.dota2matcheshistoryapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends the app's GET requests on one OkHttpClient and hands each result to the main thread.
 * When the system property steam.api.url is set (for example http://127.0.0.1:8080), a URL that
 * starts with https://api.steampowered.com goes to that base instead.
 */
public class OkHttpClientManager {
    /**
     * Public so that other code can set the property; AppDriver sets it in the tests.
     */
    public static final String STEAM_API_URL_PROPERTY = "steam.api.url";
    private static final String STEAM_API = "https://api.steampowered.com";

    /**
     * Text and image requests share this one client, so cancelTag looks through all of its calls.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final DisplayImageDelegate mDisplayImageDelegate = new DisplayImageDelegate();

    private OkHttpClientManager() {
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        // The tag is null here; only requests sent with a tag of their own can be targeted by
        // cancelTag.
        getAsyn(url, callback, null);
    }

    /**
     * The body of a 2xx answer goes to onResponse; no answer, or any other status, goes to onError.
     * A request cancelled through its tag calls neither.
     */
    public static void getAsyn(String url, final ResultCallback<String> callback, Object tag) {
        final Request request = new Request.Builder().url(redirect(url)).tag(tag).build();
        final Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks arrive there,
        // not on the main thread. That is why each result goes through deliver.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, final IOException e) {
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 2xx is turned into an IOException, so it reaches
                        // onError just like a network failure. The message carries the code and
                        // the URL.
                        throw new IOException("HTTP " + response.code() + " from " + request.urlString());
                    }
                    // string() reads the whole body into memory. If that read fails, the catch
                    // sends the error on through onFailure.
                    final String body = response.body().string();
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // Sending the failure through onFailure means the caller gets onError on the
                    // main thread, the same way as a connection failure.
                    onFailure(request, e);
                }
            }
        });
    }

    public static void cancelTag(Object tag) {
        // Cancels queued and running calls that have this tag. Results already posted are dropped
        // too, because deliver checks isCanceled when the posted Runnable runs.
        mOkHttpClient.cancel(tag);
    }

    public static DisplayImageDelegate getDisplayImageDelegate() {
        return mDisplayImageDelegate;
    }

    private static String redirect(String url) {
        String base = System.getProperty(STEAM_API_URL_PROPERTY);
        if (base != null && url.startsWith(STEAM_API)) {
            return base + url.substring(STEAM_API.length());
        }
        return url;
    }

    private static void deliver(final Call call, final Runnable result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The cancel check runs on the main thread just before the callback. A cancel that
                // comes after the post but before this point still stops the result.
                if (!call.isCanceled()) {
                    result.run();
                }
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * Shows the image at a URL in an ImageView; a failed fetch leaves the view as it was.
     */
    public static class DisplayImageDelegate {
        public void displayImage(final ImageView view, String url) {
            // No tag is set, so cancelTag cannot stop an image load.
            Request request = new Request.Builder().url(redirect(url)).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.w("OkHttpClientManager", "no image from " + request.urlString() + ": " + e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // An error status gives null, and so does a body that BitmapFactory cannot
                    // decode. In both cases the view keeps its current image.
                    final Bitmap bitmap = response.isSuccessful()
                            ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    // The body is closed on both the success and error paths, which releases the
                    // connection.
                    response.body().close();
                    if (bitmap != null) {
                        // setImageBitmap has to run on the main thread, so the bitmap is posted
                        // there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }
}
