/*
 * Sends Volley requests through a single request queue that is built from the application context
 * on first use and reused afterwards, setting a non-null tag on each request before queueing it.
 */
package com.brivolix.client.jiaoyun.map;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestSender
{
	private static final String TAG = RequestSender.class.getSimpleName();

	private static RequestQueue requestQueue;

	public static <T> void addToRequestQueue(Request<T> request, Object tag)
	{
		if (tag != null)
		{
			request.setTag(tag);
		}
		if (requestQueue == null)
		{
			requestQueue = Volley.newRequestQueue(JiaoYunApplication.getContext());
		}
		requestQueue.add(request);
	}
}
