package com.jallebex.sbazar;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends POST requests through one Volley queue made per instance and reports each answer or error
 * to the IResult callback. Volley delivers both on the main thread.
 */
public class VolleyService {
    IResult mResultCallback;
    RequestQueue queue;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        queue = Volley.newRequestQueue(context);
    }

    // Posts the params as form fields and answers through the callback with the same request id
    public void postData(int requestId, String url, HashMap<String, String> params) {
        queue.add(new StringRequest(Request.Method.POST, url,
                response -> mResultCallback.notifySuccess(requestId, response),
                error -> mResultCallback.notifyError(requestId, error)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends the map returned here as the form-encoded body of the POST.
                return params;
            }
        });
    }
}
