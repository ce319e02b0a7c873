/*
 * Downloads the list of business cities, caches it through DataBaseTools, then passes it to
 * CityLisener. The database write happens before the listener call and only for a non-null,
 * non-empty list. Listeners can therefore still receive null or an empty list while the cache
 * stays unchanged. A failed head gives onFaild with that head, a transport error gives
 * onFaild(null), and cancellation reports nothing.
 */
package com.evvolio.qingkele.net;

import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.BussinessCityModel;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetToolsAreas {

    public interface CityLisener {
        public void onSuccess(ArrayList<BussinessCityModel> bussinessCityModels);

        public void onFaild(ParseResponseHead.AccessResult result);
    }

    public static void getCities(final CityLisener lsListener) {

        RequestParams params = NetTools.getCommonParams("geBussinesCities");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                ParseResponseHead.AccessResult ar = ParseResponseHead.parseHead(result);
                if (ar != null && ar.success) {

                    // BussinessCityModel.parseList receives the full response text.
                    ArrayList<BussinessCityModel> busses = BussinessCityModel.parseList(result);
                    if(busses!=null && busses.size() > 0){
                       //存入数据库
                        DataBaseTools.getSingleTon().saveBussinessCities(busses);
                    } 

                    if (lsListener != null) {
                        lsListener.onSuccess(busses);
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
