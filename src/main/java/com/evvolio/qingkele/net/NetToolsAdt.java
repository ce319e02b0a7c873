/*
 * Fetches event data (basic info, packages, store details and joined entries) and hands the parsed
 * models to a caller-supplied listener. Each public get method either reads a canned response from
 * assets when NetTools.isDebugLocal is set, or sends an xUtils GET built from
 * NetTools.getCommonParams; both paths end in the same private parse method. A parse method calls
 * onSuccess only when ParseResponseHead reports success and model parsing succeeds. Otherwise
 * onFaild receives the parsed head, which may itself be null. Transport errors call onFaild(null),
 * and a cancelled request notifies nobody.
 */
package com.evvolio.qingkele.net;

import android.util.Log;

import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.JoinedModel;
import com.evvolio.qingkele.model.StoreInfo;
import com.evvolio.qingkele.model.TaocanModel;
import com.evvolio.qingkele.test.TestResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsAdt {

    /**
     * A null argument to onFaild means the request itself failed, not that the server rejected it.
     * The other listener interfaces below follow the same rule.
     */
    public interface GetJoinedLisener {
        public void onSuccess(List<JoinedModel> joinedModels);

        public void onFaild(ParseResponseHead.AccessResult result);
    }

    public interface GetTaocanInfoLisener {
        public void onSuccess(List<TaocanModel> taocans);

        public void onFaild(ParseResponseHead.AccessResult result);
    }

    public interface ActionBaseInfoLisener {
        public void onSuccess(ActionsModel am);

        public void onFaild(ParseResponseHead.AccessResult result);
    }

    public interface GetStoreInfoInfoLisener {
        public void onSuccess(StoreInfo am);

        public void onFaild(ParseResponseHead.AccessResult result);
    }

    /**
     * Asks getEventInfo for type basicInfo, so this method shares an endpoint with getTaocanInfo
     * and differs only in the type parameter.
     */
    public static void getActionBaseInfo(String eid, final ActionBaseInfoLisener lsListener) {

        // In debug mode there is no network call: the asset text is parsed and the listener is
        // called before this method returns.
        if (NetTools.isDebugLocal) {
            String result = TestResult.getFromAssets(TestResult.ACTION_baseInfo);
            parseBaseInfo(result, lsListener);
            return;
        }

        RequestParams params = NetTools.getCommonParams("getEventInfo");
        params.addParameter("type", "basicInfo");
        params.addParameter("eid", eid);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("GoodsCar", "getActionBaseInfo " + result);
                parseBaseInfo(result, lsListener);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (lsListener != null) {
                    // A null head tells the listener that no server answer arrived at all.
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

    /**
     * Unlike the other parsers, this one passes only the "content" field to ActionsModel and
     * catches only JSONException.
     */
    private static void parseBaseInfo(String result, final ActionBaseInfoLisener lsListener) {
        // flatten quotes and line breaks inside the <span> fragment so the JSON stays parseable
        int start = result.indexOf("<span");
        int end = result.indexOf("</span>");
        // Only the first "<span" to "</span>" range is rewritten, and the closing tag stays in the
        // unchanged tail. For example, <span class="a">x\ny</span> becomes <span
        // class='a'>xy</span>.
        if (-1 < start && -1 < end) {
            String starts = result.substring(0, start);
            String ends = result.substring(start, end);
            String left = result.substring(end, result.length());
            ends = ends.replaceAll("\"", "'").replaceAll("\r", "").replaceAll("\n", "");
            result = starts + ends + left;
        }
        // The head is parsed from the rewritten text, so both the success check and the content
        // below see the flattened fragment.
        ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
        if (ar != null && ar.success) {
            //content
            try {
                JSONObject objectroot = new JSONObject(result);
                // When content is absent, optString gives "", and that empty string is still
                // passed to ActionsModel.newInstance.
                String jsonStr = objectroot.optString("content");
                ActionsModel am = ActionsModel.newInstance(jsonStr);
                if (lsListener != null) {
                    lsListener.onSuccess(am);
                }
            } catch (JSONException e) {
                if (lsListener != null) {
                    lsListener.onFaild(ar);
                }
            }
        } else {
            if (lsListener != null) {
                lsListener.onFaild(ar);
            }
        }


    }

    /**
     * Uses the same getEventInfo endpoint with type setInfo; id is sent as eid.
     */
    public static void getTaocanInfo(String id, final GetTaocanInfoLisener lsListener) {

        if (NetTools.isDebugLocal) {
            String result = TestResult.getFromAssets(TestResult.ACTION_taocan);
            parseTaocanInfo(result, lsListener);
            return;
        }
        RequestParams params = NetTools.getCommonParams("getEventInfo");
        params.addParameter("type", "setInfo");
        params.addParameter("eid", id);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                parseTaocanInfo(result, lsListener);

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

    private static void parseTaocanInfo(String result, final GetTaocanInfoLisener lsListener) {
        ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
        if (ar != null && ar.success) {
            try {
                // The whole response, not just a content field, goes to TaocanModel.parseList. Any
                // exception it throws is turned into onFaild with the successful head.
                List<TaocanModel> taocans = TaocanModel.parseList(result);

                if (lsListener != null) {
                    lsListener.onSuccess(taocans);
                }

            } catch (Exception e) {
                if (lsListener != null) {
                    lsListener.onFaild(ar);
                }
            }
        } else {
            if (lsListener != null) {
                lsListener.onFaild(ar);
            }
        }
    }

    /**
     * storeID is sent under the same name to the getStoreInfo endpoint.
     */
    public static void getStoreInfo(String storeID, final GetStoreInfoInfoLisener lsListener) {
        if (NetTools.isDebugLocal) {
            String result = TestResult.getFromAssets(TestResult.ACTION_getStroeInfo);
            parseStoreInfo(result, lsListener);
            return;
        }

        RequestParams params = NetTools.getCommonParams("getStoreInfo");
        params.addParameter("storeID", storeID);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                parseStoreInfo(result, lsListener);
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

    private static void parseStoreInfo(String result, final GetStoreInfoInfoLisener lsListener) {
        ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
        if (ar != null && ar.success) {
            try {
                // StoreInfo.newInstance receives the full response text. Any exception it throws
                // becomes onFaild with the head.
                StoreInfo am = StoreInfo.newInstance(result);

                if (lsListener != null) {
                    lsListener.onSuccess(am);
                }

            } catch (Exception e) {
                if (lsListener != null) {
                    lsListener.onFaild(ar);
                }
            }
        } else {
            if (lsListener != null) {
                lsListener.onFaild(ar);
            }
        }

    }

    /**
     * id is sent as eid to the getJoinedInfo endpoint.
     */
    public static void getJoinedInfo(String id, final GetJoinedLisener lsListener) {

        if (NetTools.isDebugLocal) {
            String result = TestResult.getFromAssets(TestResult.ACTION_Joined);
            parseJoined(result, lsListener);
            return;
        }

        RequestParams params = NetTools.getCommonParams("getJoinedInfo");
        params.addParameter("eid", id);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("actionDetail", result);
                parseJoined(result, lsListener);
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

    private static void parseJoined(String result, final GetJoinedLisener lsListener) {
        ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
        if (ar != null && ar.success) {
            try {
                // JoinedModel.parseList receives the full response, and any exception it throws is
                // reported through onFaild.
                List<JoinedModel> joines = JoinedModel.parseList(result);
                if (lsListener != null) {
                    lsListener.onSuccess(joines);
                }
            } catch (Exception e) {
                if (lsListener != null) {
                    lsListener.onFaild(ar);
                }
            }
        } else {
            if (lsListener != null) {
                lsListener.onFaild(ar);
            }
        }


    }
}
