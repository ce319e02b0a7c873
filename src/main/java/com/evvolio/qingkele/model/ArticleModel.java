/*
 * Builds a help-center article from JSON, with title, description and content read through
 * SuperModel.optString. Any exception during parsing is printed and turns into a null result.
 */
package com.evvolio.qingkele.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 帮助页面中心文章 *
 *
 */
public class ArticleModel extends SuperModel {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String description = "";
	public String content = "";

	/**
	 * 新建一个ArticleModel对象 *
	 * 
	 * @param jsonstr
	 *        对应的json字符串
	 * @return 如果jsonstr为空或者json解析出错则会返回一个null,否则返回一个新的
	 *         ArticleModel对象
	 */
	public static ArticleModel newInstance(String jsonstr)
	{
		if(TextUtils.isEmpty(jsonstr))
		{
			return null;
		}
		ArticleModel model= null;
		try {
			JSONObject json = new JSONObject(jsonstr);
			model = new ArticleModel();
			model.title = SuperModel.optString(json, "title");
			model.description = SuperModel.optString(json, "description");
			model.content = SuperModel.optString(json, "content");
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}
		
		return model;
	}
}
