package com.brivolix.client.jiaoyun.map;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.brivolix.client.jiaoyun.extend.volley.Request;
import com.brivolix.client.jiaoyun.extend.volley.RequestQueue;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.Volley;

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
