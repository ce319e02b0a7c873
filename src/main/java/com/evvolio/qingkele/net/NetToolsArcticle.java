/*
 * Requests an article's detail from getInfoDetail and delivers the parsed ArticleModel through
 * ArticleLisener. A successful head leads to onSuccess, a failed or unparseable head to onFaild
 * with that head, and a transport error to onFaild(null); cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.model.ArticleModel;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsArcticle {

    public interface ArticleLisener {
        public void onSuccess(ArticleModel article);

        public void onFaild(ParseResponseHead.AccessResult result);
    }

    /**
     * The article id is sent under the "questionid" parameter.
     */
    public static void getContent(String aid, final ArticleLisener lsListener) {
        RequestParams params = NetTools.getCommonParams("getInfoDetail");
        params.addParameter("questionid", aid);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // Parsing runs inside the xUtils success callback. ArticleModel.newInstance
                // receives the full response text, and nothing here catches an exception it
                // throws.
                ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);

                if (ar != null && ar.success) {
                    //信息解析
                    ArticleModel am = ArticleModel.newInstance(result);
                    if (lsListener != null) {
                        lsListener.onSuccess(am);
                    }

                } else {
                    if (lsListener != null) {
                        lsListener.onFaild(ar);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (lsListener != null) {
                    lsListener.onFaild(null);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
