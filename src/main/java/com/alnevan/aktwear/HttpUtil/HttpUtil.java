/*
 * Sends a form POST with Volley and prints the reply with its round-trip time. volleyPost puts
 * params under the single form field "data" and builds a new RequestQueue on each call. The
 * response listener measures elapsed time against t1, an instance field set just before the queue
 * starts, so timing state is shared by every call on one instance.
 */
package com.alnevan.aktwear.HttpUtil;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    private long t1;


    public static String httpPostRequest(String URL, String params){


        return null;
    }


    private void volleyPost(Context context, final String URL, final String params){


        RequestQueue requestQueue = Volley.newRequestQueue(context);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                float t2 = System.currentTimeMillis() - t1;
                System.out.println("response:"+t2+"ms::"+s);
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.err.println("error:"+volleyError.toString());
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL,listener,errListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String,String>();
                map.put("data",params);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        // t1 is written after the request is queued but before start, and read later when
        // onResponse runs; a second call on the same instance overwrites it, so an earlier reply
        // would be timed from the later start.
        t1 = System.currentTimeMillis();
        requestQueue.start();

    }


}
