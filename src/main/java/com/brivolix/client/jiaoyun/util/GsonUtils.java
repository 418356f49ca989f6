/*
 * Wraps Gson with a new instance on every call. Null or blank JSON parses to null, and a null
 * object serialises to an empty string.
 */
package com.brivolix.client.jiaoyun.util;

import com.google.gson.Gson;

/**
 * Container for all GSON-related methods.
 * 
 */
public class GsonUtils
{
	public static <T> T fromJson(String json, Class<T> type)
	{
		if (json == null || json.trim().equals(""))
		{
			return null;
		}
		return new Gson().fromJson(json, type);
	}

	public static String toJson(Object src)
	{
		if (src == null)
		{
			return "";
		}
		return new Gson().toJson(src);
	}
}
