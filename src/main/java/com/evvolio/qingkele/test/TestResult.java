/*
 * Reads a bundled asset file into a string; the constants are asset file names to pass in. The
 * static context must be assigned before getFromAssets is called.
 */
package com.evvolio.qingkele.test;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TestResult {
	public static final String ACTION_taocan = "gettaocan.json";
	public static final String ACTION_Joined = "getjoined.json";
	public static final String ACTION_NEWS = "action_news_result.json";
	public static final String ACTION_Login = "Login.json";
	public static final String ACTION_baseInfo = "getbaseInfo.json";
	public static final String ACTION_getStroeInfo = "getStroeInfo.json";
	public static final String ACTION_LuckyBag = "lucky_bag.json";
	public static final String ACTION_GetLuckyByEid = "getluckbyeid_result.json";
	public static Context context;

	/**
	 * Lines are joined without line breaks, so a file "{", "\"a\":1", "}" yields {"a":1}. On any
	 * exception the stack trace is printed and the text read so far is returned, or an empty
	 * string if the open fails.
	 */
	public static String getFromAssets(String fileName){
	   String Result="";
	   // Try-with-resources closes both readers; the platform default charset decodes the bytes.
	   try (InputStreamReader inputReader=new InputStreamReader(context.getResources().getAssets().open(fileName));
	    BufferedReader bufReader=new BufferedReader (inputReader)) {
	    String line;
	    while((line=bufReader.readLine()) != null)
	    Result += line;
	    } catch (Exception e){e.printStackTrace();
	   }      
	   return Result;
	} 
}
