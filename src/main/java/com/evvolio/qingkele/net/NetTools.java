/*
 * Wraps the app's server calls as static methods: each builds parameters with getCommonParams
 * (getMessageCommonParams for lucky messages), sends them asynchronously through xUtils' x.http(),
 * and reports to a per-call listener whose onFaild gets null after a transport error or the head
 * from ParseResponseHead otherwise. A successful body first passes ParseResponseHead, then a model
 * class parses the payload, and many calls replace a cached table in the DataBaseTools singleton.
 * Login, registration and profile calls share session state through the cached user record and the
 * static MainActivity.user, which later requests read when building parameters or applying
 * results. When isDebugLocal is true a few list and login calls parse bundled asset text
 * synchronously, while the rest only log or do nothing and never notify their listener.
 */
package com.evvolio.qingkele.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvolio.qingkele.activity.ActionDetails;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.db.PayBillModel;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.AdModel;
import com.evvolio.qingkele.model.AddrModel;
import com.evvolio.qingkele.model.CategoryModel;
import com.evvolio.qingkele.model.CurrentCityModel;
import com.evvolio.qingkele.model.GetCityModel;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.model.GoodsCarModel.ErrorEid;
import com.evvolio.qingkele.model.HotWordModel;
import com.evvolio.qingkele.model.InfoModel;
import com.evvolio.qingkele.model.LuckyBagModel;
import com.evvolio.qingkele.model.LuckymessageModel;
import com.evvolio.qingkele.model.NeartEventModel;
import com.evvolio.qingkele.model.RegistCodeModel;
import com.evvolio.qingkele.model.SearchResultModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.ParseResponseHead.AccessResult;
import com.evvolio.qingkele.test.TestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 联网获取数据
 *
 */
public class NetTools {
	/**
	 * Checked at the start of each request method rather than once, so flipping it changes only
	 * calls made afterwards; requests already sent still complete through their HTTP callbacks.
	 */
	public static boolean isDebugLocal = false;

	/**
	 * 获取公共的请求参数
	 *
	 * @param action 动作
	 * @return 请求参数
	 */
	public static RequestParams getCommonParams(String action) {
		// Every request goes to the same script URL; the server picks the handler from the fixed
		// ctrl value and the action argument, and callers add their own fields to the returned
		// object before sending. Identity fields are added only when a user record is cached, so
		// before login the request carries no uid, username or token at all.
		RequestParams params = new RequestParams("http://api.shop-events.example/index.php");
		params.addParameter("ctrl", "site");
		params.addParameter("action", action);
		// The cached user is read fresh on each call, so a login or registration that saves a new
		// record changes the identity sent by the very next request.
		UserInfoModel userModel = DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);
		if (userModel != null) {
			// 客户端类型固定为1
			params.addParameter("client_type", 1);
			params.addParameter("username", userModel.mobile);
			params.addParameter("uid", userModel.uid);
			Log.i("UserInfo", "getCommonParams UserInfo uid "+userModel.uid);
			params.addParameter("thirdPlatform", userModel.thirdPlatform);
			params.addParameter("accessToken",userModel.accessToken);
			Log.i("UserInfo", "getCommonParams UserInfo accessToken added");
			// The version reported to the server is this fixed string, not a value read from the
			// installed package.
			params.addParameter("appVersion","1.0");
			
		}else{
			Log.i("UserInfo", "getCommonParams UserInfo is null");
		}

		// 坐标
		CurrentCityModel cm = DataBaseTools.getSingleTon().getCurrentCity();
		// Location fields come from the stored current city and do not depend on login; with no
		// stored city none of lon, lat, cityid or areaid is sent.
		if (cm != null) {
			// A NaN longitude or latitude is left out rather than sent, and each coordinate is
			// checked on its own, so a request can carry one without the other.
			if (!Double.isNaN(cm.lon)) {
				params.addParameter("lon", cm.lon);
			}
			if (!Double.isNaN(cm.lat)) {
				params.addParameter("lat", cm.lat);
			}
			// 城市
			params.addParameter("cityid", cm.cid);
			// 区域
			if(cm.getAreaObjs() != null && cm.getAreaObjs().size() > 0) {
				// The saved position is folded into the area list with a remainder, so a position
				// past the end wraps round: with 3 areas and pos 4 the index is 4 % 3 = 1. The
				// size check above rules out a zero divisor and an empty list.
				params.addParameter("areaid", cm.getAreaObjs().get(cm.pos % cm.getAreaObjs().size()).aid);
			}
		}
		return params;
	}

	/**
	 * 获取公共的信息请求参数
	 *
	 * @param action 动作
	 * @return 请求参数
	 */
	public static RequestParams getMessageCommonParams(String action) {
		// Builds the same parameters as getCommonParams except in the anonymous case, where an
		// explicit uid of "0" is added so the server always receives a uid; getLuckyMessage is its
		// only caller in this class.
		RequestParams params = new RequestParams("http://api.shop-events.example/index.php");
		params.addParameter("ctrl", "site");
		params.addParameter("action", action);
		UserInfoModel userModel = DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);
		if (userModel != null) {
			// 客户端类型固定为1
			params.addParameter("client_type", 1);
			params.addParameter("username", userModel.mobile);
			params.addParameter("uid", userModel.uid);
			Log.i("UserInfo", "getCommonParams UserInfo uid "+userModel.uid);
			params.addParameter("thirdPlatform", userModel.thirdPlatform);
			params.addParameter("accessToken",userModel.accessToken);
			Log.i("UserInfo", "getCommonParams UserInfo accessToken added");
			params.addParameter("appVersion","1.0");

		}else{
			params.addParameter("uid", "0");
			Log.i("UserInfo", "getCommonParams UserInfo is null");
		}

		// 坐标
		CurrentCityModel cm = DataBaseTools.getSingleTon().getCurrentCity();
		if (cm != null) {
			if (!Double.isNaN(cm.lon)) {
				params.addParameter("lon", cm.lon);
			}
			if (!Double.isNaN(cm.lat)) {
				params.addParameter("lat", cm.lat);
			}
			// 城市
			params.addParameter("cityid", cm.cid);
			// 区域
			if(cm.getAreaObjs() != null && cm.getAreaObjs().size() > 0) {
				params.addParameter("areaid", cm.getAreaObjs().get(cm.pos % cm.getAreaObjs().size()).aid);
			}
		}
		return params;
	}

	/**
	 * 获取广告信息
	 * 
	 * @param context
	 * @param lsListener
	 */
	public static void getAd(final Context context, final AdListener lsListener) {
		// Does nothing in debug mode. The context is handed to AdModel.parseList, and the listener
		// sees whatever list it returns.
		if(!isDebugLocal) {
			RequestParams params = getCommonParams("getadList");
			x.http().get(params, new CommonCallback<String>() {

				// Cancelling the request produces no listener callback, so a screen waiting on one
				// never hears back.
				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					// A network or HTTP failure is reported with a null head, so listeners must
					// accept null and can tell a transport error from a server rejection by it.
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					// A null head or one with success false goes straight to onFaild with that
					// head; only a successful head leads to parsing the list.
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							List<AdModel> ads = AdModel.parseList(arg0, context);
							// The cache update sits inside the listener check, so a call made with
							// a null listener neither notifies anyone nor stores anything.
							if (lsListener != null) {
								if (ads != null && ads.size() > 0) {
									// Stored ads are replaced only when the new list has entries:
									// an empty answer keeps the previous ads, and deleting before
									// saving leaves only the latest list in the table.
									DataBaseTools.getSingleTon().deleteAdModels();
									DataBaseTools.getSingleTon().saveAdModels(ads);
								}
								// onSuccess also receives an empty list, so callers must cope with
								// having no ads to show.
								lsListener.onSuccess(ads);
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
			});
		}
	}

	/**
	 * 获取活动分类
	 * @param lsListener
	 */
	public static void getCategorylist(final CategoryListener lsListener) {
		if(!isDebugLocal){
			// Same flow as getAd for activity categories: the category table is replaced only by a
			// non-empty answer and only when a listener is given.
			RequestParams params = getCommonParams("getCategory");
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							List<CategoryModel> category = CategoryModel.parseList(arg0);
							if (lsListener != null) {
								if (category != null && category.size() > 0) {
									DataBaseTools.getSingleTon().deleteCategory();
									DataBaseTools.getSingleTon().saveCategory(category);
								}
								lsListener.onSuccess(category);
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
				});
		}
	}

	/**
	 * 获取活动列表
	 * 
	 * @param cid
	 *            类别id
	 * @param page
	 *            当前页码
	 * @param pageCount
	 *            页面大小
	 * @param lsListener
	 *            结果回调
	 */
	public static void getActions(final int cid, int page, int pageCount, final ActionsListener lsListener) {
		// In debug mode the asset text is parsed right away, so the listener runs before this
		// method returns; otherwise it runs later from the HTTP callback. Both paths go through
		// parseActionResult, so caching behaves the same.
		if(isDebugLocal) {
			String result = TestResult.getFromAssets(TestResult.ACTION_NEWS);
			parseActionResult(result, cid, lsListener);
		} else {
			RequestParams params = getCommonParams("getEventList");
			// cid is sent to filter the list and is also kept final for the callback, which needs
			// it to clear the cached actions of that category.
			params.addParameter("cid", cid);
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);
			Log.i("actionDetail", params.toString());
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					parseActionResult(arg0, cid, lsListener);
				}

			});
		}
	}

	/**
	 * 获取活动列表
	 * 
	 * @param cid
	 *            类别id
	 * @param page
	 *            当前页码
	 * @param pageCount
	 *            页面大小
	 * @param lsListener
	 *            结果回调
	 */
	public static void getCidGoodActions(final int cid, int page, int pageCount, final ActionsListener lsListener) {
		if(isDebugLocal) {
			String result = TestResult.getFromAssets(TestResult.ACTION_NEWS);
			parseActionResult(result, cid, lsListener);
		} else {
			// Differs from getActions only in its action name; results go through the same
			// parseActionResult, so a non-empty answer replaces the actions cached under that cid
			// whichever of the two calls stored them.
			RequestParams params = getCommonParams("getcidgoodlist");
			params.addParameter("cid", cid);
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					parseActionResult(arg0, cid, lsListener);
				}

			});
		}
	}

	/**
	 * 解析活动列表结果
	 * 
	 * @param result
	 * @param cid
	 * @param lsListener
	 */
	private static void parseActionResult(String result, int cid, ActionsListener lsListener) {
		// Shared result handler for both action-list calls and their debug paths; a JSONException
		// from the list parser becomes onFaild with the successful head instead of escaping to the
		// HTTP callback.
		AccessResult ar = ParseResponseHead.parseHead(result);
		Log.i("willopen", result);
		if (ar != null && ar.success) {
			try {
				List<ActionsModel> actionsModels = ActionsModel.parseList(result);
				if (lsListener != null) {
					if (actionsModels != null && actionsModels.size() > 0) {
						// 删除相关的缓存
						DataBaseTools.getSingleTon().deleteActionsModelsByCid(cid + "");
						DataBaseTools.getSingleTon().saveActionsModels(actionsModels);
					}
					// An empty list still reaches onSuccess, and in that case the cache is left
					// untouched.
					lsListener.onSuccess(actionsModels);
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
	 * Accepts the id as text: null or empty fails at once with a null head, and text
	 * Integer.parseInt rejects, such as "12a", is caught and also ends in onFaild(null). The catch
	 * wraps the whole int overload call, so any exception thrown synchronously there, including
	 * one from a listener in debug mode, is also turned into onFaild(null).
	 */
	static public void getLuckByeid(String eid, final LuckyListener lsListener) {
		if (TextUtils.isEmpty(eid)) {
			if (lsListener != null) {
				lsListener.onFaild(null);
			}
		 } else {
			try {
				getLuckByeid(Integer.parseInt(eid), lsListener);
			}catch (Exception e){
				if (lsListener != null) {
					lsListener.onFaild(null);
				}
			}
		}
	}
	/**
	 * 获取手气结果
	 *
	 * @param eid
	 *            活动id
	 * @param lsListener
	 *            结果回调
	 */
	public static void getLuckByeid(final int eid, final LuckyListener lsListener) {
		// In debug mode the bundled lucky-result asset is parsed immediately; otherwise the id is
		// sent as eid and the answer handled in the HTTP callback.
		if(isDebugLocal) {
			String result = TestResult.getFromAssets(TestResult.ACTION_GetLuckyByEid);
			parseLuckyResult(result, eid, lsListener);
		} else {
			RequestParams params = getCommonParams("getResultByEid");
			params.addParameter("eid", eid);
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					parseLuckyResult(arg0, eid, lsListener);
				}

			});
		}
	}

	/**
	 * 解析手气结果
	 *
	 * @param result
	 * @param eid
	 * @param lsListener
	 */
	private static void parseLuckyResult(String result, int eid, LuckyListener lsListener) {
		// Builds one ActionsModel through newInstance4Lucky and hands it to the listener without
		// touching any cache; a JSONException becomes onFaild with the successful head.
		AccessResult ar = ParseResponseHead.parseHead(result);
		if (ar != null && ar.success) {
			try {
				ActionsModel actionsModel = ActionsModel.newInstance4Lucky(result);
				if (lsListener != null) {
					lsListener.onSuccess(actionsModel);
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
	 * 获用户信息
	 */
	public static void getUserInfo(final UserInfoModel userModel, final UserInfoListener lsListener) {
		// Fills the caller's model in place rather than creating a new one, then stores it under
		// its own uid; addAddr, changeAddr and deleteAddr call this with MainActivity.user and no
		// listener to refresh the shared user after an address change.
		Log.i("UserInfo","in getUserInfo");
		if(!isDebugLocal){
			// The request identifies the user through the cached record read by getCommonParams,
			// not through the userModel argument, which only receives the parsed answer.
			RequestParams params = getCommonParams("getUserInfo");
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					Log.i("UserInfo","http get getUserInfo OK");
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							Log.i("UserInfo","parse result");
							UserInfoModel.parse(userModel,arg0);
							if (userModel != null) {
								Log.i("UserInfo","save db");
								DataBaseTools.getSingleTon().saveUserInfoById(userModel.uid,userModel);
								Log.i("UserInfo","save db OK");
								if (lsListener != null) {
									Log.i("UserInfo","call success");
									lsListener.onSuccess(userModel);
								}
							}

						} catch (JSONException e) {
							if (lsListener != null) {
								Log.i("UserInfo","call onFaild");
								lsListener.onFaild(ar);
							}
						}

					} else {
						if (lsListener != null) {
							Log.i("UserInfo","AccessResult faile "+(ar != null ? ar.err : null));
							lsListener.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * 获用户余额信息
	 */
	public static void getMoney(final MoneyListener lsListener) {
		// Applies the parsed balance to the static MainActivity.user, which must therefore be set
		// by the time the answer arrives, and persists that object under its uid.
		Log.i("Money","in getMoney");
		if(!isDebugLocal){
			RequestParams params = getCommonParams("getMoney");
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					Log.i("Money","http get getMoney OK"+arg0);
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							Log.i("Money","http get parse restul");
							// A result of -1 is treated as failure and sent to onFaild with the
							// successful head; any other value, including 0, counts as the
							// balance. The test is exact float equality, so only -1.0 itself takes
							// the failure branch.
							float Money = UserInfoModel.Moneyparse(MainActivity.user,arg0);
							if (Money!=-1) {
								Log.i("Money","save db Money "+MainActivity.user.credit);
								// The balance is persisted by rewriting the whole shared user
								// object under its uid, not by updating a single field.
								DataBaseTools.getSingleTon().saveUserInfoById(MainActivity.user.uid,MainActivity.user);
								Log.i("Money","save db OK");
								if (lsListener != null) {
									Log.i("Money","call success");
									lsListener.onSuccess(Money);
								}
							} else if (lsListener != null) {
								lsListener.onFaild(ar);
							}

						} catch (JSONException e) {
							if (lsListener != null) {
								Log.i("Money","call onFaild");
								lsListener.onFaild(ar);
							}
						}

					} else {
						if (lsListener != null) {
							lsListener.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * 解析登录结果
	 *
	 * @param result
	 * @param lsListener
	 */
	private static void parseLoginResult(String result, LoginListener lsListener) {
		// Shared by both Login paths. On a parsed user the whole user table is cleared before
		// saving, so it holds a single record, and MainActivity.user is pointed at the new object
		// for later calls such as getMoney and changePassword.
		AccessResult ar = ParseResponseHead.parseHead(result);
		if (ar != null && ar.success) {
			try {
				Log.i("UserInfo","http get Login restul");
				UserInfoModel user = UserInfoModel.Loginparse(result);
				if (user!=null) {
					Log.i("UserInfo","deleteUserInfo");
					DataBaseTools.getSingleTon().deleteUserInfo();
					Log.i("UserInfo","saveUserInfo");
					DataBaseTools.getSingleTon().saveUserInfo(user);
					MainActivity.user = user;
				}
				// A null parse result still reaches onSuccess, with the cache and
				// MainActivity.user left as they were, so listeners must check the user for null.
				if (lsListener != null) {
					lsListener.onSuccess(user);
				}
			} catch (JSONException e) {
				if (lsListener != null) {
					Log.i("UserInfo","call onFaild");
					lsListener.onFaild(ar);
				}
			}
		} else {
			Log.i("UserInfo","parseHead "+(ar != null ? ar.err : null));
			if (lsListener != null) {
				lsListener.onFaild(ar);
			}
		}
	}

	/**
	 * 用户登录
	 */
	public static void Login(String username, String passWord, UserInfoModel user, final LoginListener lsListener) {
		// The debug path feeds parseLoginResult the same asset that getLuckBag uses in debug mode.
		if(isDebugLocal) {
			String result = TestResult.getFromAssets(TestResult.ACTION_LuckyBag);
			parseLoginResult(result, lsListener);
		} else {
			// Built on the common parameters, so a session already cached also contributes its own
			// identity fields next to the login fields added here.
			RequestParams params = getCommonParams("login");
			params.addParameter("username", username);
			params.addParameter("pwd", passWord);
			// The platform is the given user's thirdPlatform, or 1 when no user is passed.
			if (user!=null){
				params.addParameter("platform", user.thirdPlatform);
			}else{
				params.addParameter("platform", 1);
			}


			// Sent as POST, like the other calls that change account or order state, while plain
			// queries in this class use GET.
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					lsListener.onFaild(null);
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					Log.i("UserInfo","http get Login OK");
					parseLoginResult(arg0, lsListener);
				}

			});
		}
	}

	/**
	 * 获用验证码
	 */
	public static void getRegistCode(String strPhoneNo,
									final getRegistCodeListener lsListener) {
		// Sends the phone number for a registration code and passes the parsed RegistCodeModel on
		// without caching it; getChangePassWordCode differs only in its action name and in logging
		// the body.
		Log.i("getRegistCode","in getRegistCode");
		if(!isDebugLocal){
			RequestParams params = getCommonParams("getRegistCode");
			params.addParameter("mobile", strPhoneNo);
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {

					Log.i("getRegistCode","http get getRegistCode OK");
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							Log.i("getRegistCode","http get parse restul");
							RegistCodeModel RegistCode = RegistCodeModel.parse(arg0);
							if (lsListener != null) {
								lsListener.onSuccess(RegistCode);
							}
						} catch (JSONException e) {
							if (lsListener != null) {
								Log.i("getRegistCode","call onFaild");
								lsListener.onFaild(ar);
							}
						}

					} else {
						if (lsListener != null) {
							lsListener.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * 解析并缓存用户数据
	 */
	private static void parseRegistResult(String arg0, RegistListener lsListener) {
		// Handles answers from both UserRegist and setPassword: a parsed user replaces the whole
		// cached user table, while a null parse result goes to onFaild with the successful head.
		// Unlike parseLoginResult it leaves MainActivity.user unchanged, so code reading that
		// field still sees the previous object.
		AccessResult ar = ParseResponseHead.parseHead(arg0);
		if (ar != null && ar.success) {
			try {
				Log.i("getRegistCode","http get parse restul");
				UserInfoModel User = UserInfoModel.Register(arg0);
				if (User != null) {
					//删除原表记录
					Log.i("getRegistCode","save db");
					DataBaseTools.getSingleTon().deleteUserInfo();
					Log.i("getRegistCode","delete db Ok");
					DataBaseTools.getSingleTon().saveUserInfo(User);
					Log.i("getRegistCode","save db OK");
					if(lsListener != null) {
						lsListener.onSuccess(User);
					}
				} else if (lsListener != null) {
					lsListener.onFaild(ar);
				}
			} catch (JSONException e) {
				if (lsListener != null) {
					Log.i("getRegistCode","call onFaild");
					lsListener.onFaild(ar);
				}
			}
		} else {
			if(lsListener != null) {
				Log.i("getRegistCode","Regist faile "+(ar != null ? ar.err : null));
				lsListener.onFaild(ar);
			}
		}
	}

	/**
	 * 用户注册
	 */
	public static void UserRegist(String strPhoneNo,String password,String verCode,String uname,
								  final RegistListener lsListener) {
		Log.i("getRegistCode","in Regis");
		if(!isDebugLocal){
			// The platform is fixed at 1 and regisCode carries the code the user entered; the
			// answer goes through parseRegistResult.
			RequestParams params = getCommonParams("reg");
			params.addParameter("mobile", strPhoneNo);
			params.addParameter("pwd", password);
			params.addParameter("platform", 1);
			params.addParameter("regisCode", verCode);
			params.addParameter("uname", uname);

			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onSuccess(String arg0) {
					Log.i("getRegistCode","http get Regist OK");
					parseRegistResult(arg0, lsListener);
				}
			});
		}
	}

	/**
	 * 用验证码重设密码
	 */
	public static void setPassword(String strPhoneNo,String password,String verCode,
								   final RegistListener lsListener) {
		Log.i("getRegistCode","in Regis");
		if(!isDebugLocal){
			// Same fields as UserRegist without uname; because the same parser handles the answer,
			// a successful reset also replaces the cached user with the one returned.
			RequestParams params = getCommonParams("setpwd");
			params.addParameter("mobile", strPhoneNo);
			params.addParameter("pwd", password);
			params.addParameter("platform", 1);
			params.addParameter("regisCode", verCode);

			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onSuccess(String arg0) {
					Log.i("getRegistCode","http get Regist OK");
					parseRegistResult(arg0, lsListener);
				}
			});
		}
	}

	/*
	 * 用户登出，删除数据库中的用户信息
	 */
	public static void Logout() {
		// Only clears the local user table: no request is sent and MainActivity.user keeps its
		// value, while getCommonParams stops adding identity fields from the next call on.
		DataBaseTools.getSingleTon().deleteUserInfo();
	}

	/*
	 * 解析抽奖列表
	 */
	private static void parseLuckyBagResult(String result, LuckyBagListener lsListener) {
		// Same pattern as parseActionResult, but the lucky-bag table is cleared as a whole rather
		// than per category, and only when the new list is non-empty and a listener is given.
		Log.i("luckybag","ParseResponseHead result:"+result );
		AccessResult ar = ParseResponseHead.parseHead(result);
		if (ar != null && ar.success) {
			try {
				Log.i("luckybag","parseList");
				List<LuckyBagModel> luckyBagModels = LuckyBagModel.parseList(result);
				if (lsListener != null) {
					if (luckyBagModels != null && luckyBagModels.size() > 0) {
						// 删除相关的缓存
						DataBaseTools.getSingleTon().deleteLuckyBagModel();
						DataBaseTools.getSingleTon().saveLuckyBagModel(luckyBagModels);
					}
					lsListener.onSuccess(luckyBagModels);
				}
			} catch (JSONException e) {
				if (lsListener != null) {
					lsListener.onFaild(ar);
				}
			}
		} else {
			Log.i("luckybag","ParseResponseHead err" );
			if (lsListener != null) {
				lsListener.onFaild(ar);
			}
		}

	}

	/*
	 * 获取抽奖列表
	 * @param LuckyOnlyFlag true时请求getLuckyonly，否则请求getLuckyInfo
	 * @param page
	 * @param pageCount
	 */
	public static void getLuckBag(Boolean LuckyOnlyFlag,int page,int pageCount,final LuckyBagListener lsListener){

		// Outside debug mode the boxed flag is unboxed at the branch below, so passing null throws
		// NullPointerException; true selects getLuckyonly and false getLuckyInfo, with the same
		// paging fields for both.
		if(isDebugLocal) {
			Log.i("luckybag","isDebugLocal parseLuckyBagResult");
			String result = TestResult.getFromAssets(TestResult.ACTION_LuckyBag);
			parseLuckyBagResult(result, lsListener);
		} else {
			RequestParams params;
			if (LuckyOnlyFlag) {
				params = getCommonParams("getLuckyonly");
			} else {
				params = getCommonParams("getLuckyInfo");
			}
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);
			Log.i("actionDetail", params.toString());
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					Log.i("myInformation", "getLuckyInfo"+arg0);
					parseLuckyBagResult(arg0, lsListener);
				}

			});
		}
	}

	/**
	 * As with the other listeners here, onFaild receives null after a transport error and
	 * otherwise the head from ParseResponseHead, which can itself be null.
	 */
	public interface AreaDataListener {
		public void onSuccess(ArrayList<GetCityModel> citys);

		public void onFaild(AccessResult ar);
	}

	public interface LuckyMessageListener {
		public void onSuccess(ArrayList<LuckymessageModel> messages);

		public void onFaild(AccessResult ar);
	}

	public interface HotWordListener {
		public void onSuccess(List<HotWordModel> hotWords);

		public void onFaild(AccessResult ar);
	}

	public interface SearchListener {
		public void onSuccess(List<SearchResultModel> results);

		public void onFaild(AccessResult ar);
	}

	public interface AddrListener {
		public void onSuccess(AddrModel addrModel);

		public void onFaild(AccessResult ar);
	}

	public interface GetInfoListListen {
		public void onSuccess(List<InfoModel> infoModels);

		public void onFaild(AccessResult ar);
	}

	public interface updateUserInfoListenner {
		public void onSuccess();

		public void onFaild(AccessResult ar);
	}

	public interface changPasswordListenner {
		public void onSuccess();

		public void onFaild(AccessResult ar);
	}

	public interface LuckyBagListener {
		public void onSuccess(List<LuckyBagModel> luckyBagModels);

		public void onFaild(AccessResult ar);
	}

	/**
	 * 携带结果的回调
	 *
	 */
	public interface AdListener {
		public void onSuccess(List<AdModel> ads);

		public void onFaild(AccessResult ar);
	}
	/**
	 * 携带结果的回调
	 *
	 */
	public interface LoginListener {
		/**
		 * onSuccess may receive null when the login body parses to no user; see parseLoginResult.
		 */
		public void onSuccess(UserInfoModel userInfo);
		public void onFaild(AccessResult ar);
	}
	/**
	 * 注册时需要验证码，回调验证码
	 *
	 */
	public interface getRegistCodeListener {
		public void onSuccess(RegistCodeModel registCode);
		public void onFaild(AccessResult ar);
	}
	/**
	 * 注册回调获取用户信息
	 *
	 */
	public interface RegistListener {
		/**
		 * Shared by registration and password reset; onSuccess receives the user object that was
		 * just written to the cache.
		 */
		public void onSuccess(UserInfoModel user);
		public void onFaild(AccessResult ar);
	}
	/**
	 * 获取用户个人信息
	 */
	public interface UserInfoListener {
		/**
		 * onSuccess receives the very object passed to getUserInfo, after it has been filled in
		 * and saved.
		 */
		public void onSuccess(UserInfoModel userInfo);
		public void onFaild(AccessResult ar);
	}
	/**
	 * 获取用户余额
	 */
	public interface MoneyListener {
		/**
		 * The balance reported here is never exactly -1, because getMoney routes that value to
		 * onFaild.
		 */
		public void onSuccess(float money);
		public void onFaild(AccessResult ar);
	}
	/**
	 * 获活动类型回调
	 *
	 */
	public interface CategoryListener {
		public void onSuccess(List<CategoryModel> category);

		public void onFaild(AccessResult ar);
	}

	/**
	 * 携带结果的回调
	 *
	 */
	public interface ActionsListener {
		public void onSuccess(List<ActionsModel> actionsModels);

		public void onFaild(AccessResult ar);
	}

	/**
	 * 携带结果的回调
	 *
	 */
	public interface LuckyListener {
		/**
		 * Delivers a single ActionsModel for one event rather than a list.
		 */
		public void onSuccess(ActionsModel actionsModel);

		public void onFaild(AccessResult ar);
	}

	/*
	 * 发送提交订单的数据 OK 失败
	 */
	public static void CommitBill(final CommitBillListener lsListener) {
		// The whole body is skipped when no listener is given, so nothing is sent. The cart
		// parameter is a JSON array written by hand from GoodsCarModel.goodsCarmodels, or from the
		// single buy-now item when ActionDetails.buyNow is set.
		if (lsListener != null) {
			Log.i("GoodsCar","GoodsCarModel.goodsCarmodels.size "+GoodsCarModel.goodsCarmodels.size());
			if (isDebugLocal) {
				Log.i("GoodsCar","isD7ebugLocal CommitBill");
			} else {
				RequestParams params = getCommonParams("submitGoods");

				// One JSONObject is reused for every item; put overwrites eid and goodscount on
				// each pass, so each toString yields only the current item.
				JSONObject jsonRoot = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				String finalString = "[";

				if (ActionDetails.buyNow == false) {
					// Each item appends its object followed by a comma, and the last one by the
					// closing bracket instead: with numeric ids, items 7 with count 2 and 9 with
					// count 1 give [{"eid":7,"goodscount":2},{"eid":9,"goodscount":1}].
					for (int i = 0; i < GoodsCarModel.goodsCarmodels.size(); i++) {
						try {
							jsonRoot.put("eid", GoodsCarModel.goodsCarmodels.get(i).eid);
							jsonRoot.put("goodscount", GoodsCarModel.goodsCarmodels.get(i).submitcount);
							Log.i("GoodsCar", "goods " + i + "eid:" + GoodsCarModel.goodsCarmodels.get(i).eid + "submitcount:" + GoodsCarModel.goodsCarmodels.get(i).submitcount);
							Log.i("GoodsCar",jsonRoot.toString());
							finalString = finalString + jsonRoot.toString();
							if (i < GoodsCarModel.goodsCarmodels.size() - 1) {
								finalString = finalString + ",";
							} else {
								finalString = finalString + "]";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					//buyNow
					try {
						// Buy-now ignores the cart and always orders one unit of
						// ActionDetails.buyNowAm.
						jsonRoot.put("eid", ActionDetails.buyNowAm.eid);
						jsonRoot.put("goodscount",1);
						finalString = finalString + jsonRoot.toString();
						finalString = finalString + "]";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Log.i("GoodsCar",finalString.toString());
				// The array goes out as one text field named cart, not as separate parameters.
				params.addParameter("cart",finalString.toString());


				x.http().post(params, new CommonCallback<String>() {
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						lsListener.onFaild(null);
					}

					@Override
					public void onSuccess(String arg0) {
						Log.i("GoodsCar","paseCommitBill onSuccess: "+arg0);
						// Uses parseCommitBillHead instead of parseHead and then branches on its
						// code: 0 is handled as full success, passing the body to paseCommitBill
						// and no error list; 1 as partial success, handing over
						// pasePartCommitBill's ErrorEid list with the head; any other code fails.
						AccessResult ar = ParseResponseHead.parseCommitBillHead(arg0);
						if (ar != null && ar.success) {
							if (ar.code == 0){
								Log.i("GoodsCar","goto paseCommitBill ");
								GoodsCarModel.paseCommitBill(arg0);
								lsListener.onSuccess(ar,null);
							}else if(ar.code == 1){
								Log.i("GoodsCar","goto paseCommitBill part OK");
								ArrayList<ErrorEid> errorEids = GoodsCarModel.pasePartCommitBill(arg0);
								lsListener.onSuccess(ar,errorEids);
							}else {
								if (lsListener != null) {
									lsListener.onFaild(ar);
								}
							}
						} else {
							Log.i("GoodsCar","paseCommitBill parseHead err");
							if (lsListener != null) {
								lsListener.onFaild(ar);
							}
						}

					}

					@Override
					public void onCancelled(CancelledException arg0) {

					}

					@Override
					public void onFinished() {

					}
				});
			}
		}
	}

	/**
	 * errorEids is null after code 0 and holds the items returned by pasePartCommitBill after code
	 * 1; ar is the commit head in both cases.
	 */
	public interface CommitBillListener {
		public void onSuccess(AccessResult ar, ArrayList<ErrorEid> errorEids);
		public void onFaild(AccessResult ar);
	}

	/**
	 * Carries no data; success means both the response head and PayBillModel.pasePayBill accepted
	 * the answer.
	 */
	public interface PayListener {
		public void onSuccess();
		public void onFaild(AccessResult ar);
	}

	/*
	 * 发送支付的数据 OK 失败
	 */
	public static void PayBill(final PayListener lsListener) {
		// Pays the order identified by GoodsCarModel.subid, so the result depends on that static
		// field holding the intended id at call time; the pay type is a fixed value. After a
		// successful head, success still needs pasePayBill to accept the body, otherwise onFaild
		// gets the successful head.
		if (isDebugLocal) {
			Log.i("pay","isDebugLocal CommitBill");
		} else {
			RequestParams params = getCommonParams("payment");
			params.addParameter("paymentid",GoodsCarModel.subid);
			params.addParameter("paytype","open_acout");

			x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					Log.i("pay","paseCommitBill somethin err");
					Log.i("pay",arg0.toString());
					if (lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onSuccess(String arg0) {
					Log.i("pay","PayBill onSuccess "+arg0);
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("pay","goto paseCommitBill ");
						if (PayBillModel.pasePayBill(arg0)) {
							Log.i("pay","paseCommitBill OK");
							lsListener.onSuccess();
						}else{
							Log.i("pay","paseCommitBill faile");
							lsListener.onFaild(ar);
						}
					} else {
						Log.i("pay","paseCommitBill parseHead err");
						if (lsListener != null) {
							lsListener.onFaild(ar);
						}
					}

				}

				@Override
				public void onCancelled(CancelledException arg0) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * The old and new passwords go out by POST; when paseChangePassword accepts the body for
	 * MainActivity.user, the user table is cleared and that object saved as its only record.
	 */
	public static void changePassword(String oldPassword,String newPassword,
									  final changPasswordListenner ls) {
		if(isDebugLocal) {
			Log.i("password","isDebugLocal changePassword");
		} else {
			RequestParams params = getCommonParams("updatePwd");
			params.addParameter("oldpwd", oldPassword);
			params.addParameter("newpwd", newPassword);

			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success){
						Log.i("password","http changePassword return OK");
						Log.i("password",arg0);
						// After a good head, the boolean from paseChangePassword alone decides
						// success; false leads to onFaild with that head.
						if (UserInfoModel.paseChangePassword(MainActivity.user,arg0)==true)
						{
							Log.i("password","deleteUserInfo");
							DataBaseTools.getSingleTon().deleteUserInfo();
							Log.i("password","saveUserInfo");
							DataBaseTools.getSingleTon().saveUserInfo(MainActivity.user);
							ls.onSuccess();
						}else{
							ls.onFaild(ar);
						}
					} else {
						Log.i("password","changePassword parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * A null or empty name returns without a request or callback. On success the same
	 * clear-and-save of MainActivity.user as in changePassword follows.
	 */
	public static void updateUserInfo(String newName,
									  final updateUserInfoListenner ls) {
		if (!TextUtils.isEmpty(newName)) {
			if (isDebugLocal) {
				Log.i("UpdateUser", "isDebugLocal changePassword");
			} else {
				RequestParams params = getCommonParams("updateUserInfo");
				params.addParameter("uname", newName);
				x.http().post(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						ls.onFaild(null);
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String arg0) {
						AccessResult ar = ParseResponseHead.parseHead(arg0);
						if (ar != null && ar.success) {
							Log.i("UpdateUser", "http updateUserInfo return OK");
							Log.i("UpdateUser", arg0);
							if (UserInfoModel.paseUpdateUser(MainActivity.user, arg0) == true) {
								Log.i("UpdateUser", "deleteUserInfo");
								DataBaseTools.getSingleTon().deleteUserInfo();
								Log.i("UpdateUser", "saveUserInfo");
								DataBaseTools.getSingleTon().saveUserInfo(MainActivity.user);
								ls.onSuccess();
							} else {
								ls.onFaild(ar);
							}
						} else {
							Log.i("UpdateUser", "updateUserInfo parseHead err");
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Notifies the listener before replacing the stored info list, and any non-null list counts as
	 * success, so an empty answer reaches onSuccess and also empties the cache.
	 */
	public static void getInfoList(final GetInfoListListen ls) {
		if(isDebugLocal) {
			Log.i("getInfoList","isDebugLocal getInfoList");
		} else {
			RequestParams params = getCommonParams("getInfoList");

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success){
						Log.i("getInfoList","http getInfoList return OK");
						Log.i("getInfoList",arg0);
						List<InfoModel> infoModels = InfoModel.paseList(arg0);
						if (infoModels!=null&&infoModels.size()>=0) {
							if (ls != null) {
								ls.onSuccess(infoModels);
							}
							DataBaseTools.getSingleTon().deleteInfoList();
							DataBaseTools.getSingleTon().saveInfoList(infoModels);
						}else{
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("getInfoList","getInfoList parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * Adds tid to filter the list but ends the same way, calling the same no-argument
	 * deleteInfoList and then saving the filtered result.
	 */
	public static void getInfoList(String tid,final GetInfoListListen ls) {
		if(isDebugLocal) {
			Log.i("getInfoList","isDebugLocal getInfoList");
		} else {
			RequestParams params = getCommonParams("getInfoList");
			params.addParameter("tid",tid);

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success){
						Log.i("getInfoList","http getInfoList return OK");
						Log.i("getInfoList",arg0);
						List<InfoModel> infoModels = InfoModel.paseList(arg0);
						if (infoModels!=null&&infoModels.size()>=0) {
							if (ls != null) {
								ls.onSuccess(infoModels);
							}
							DataBaseTools.getSingleTon().deleteInfoList();
							DataBaseTools.getSingleTon().saveInfoList(infoModels);
						}else{
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("getInfoList","getInfoList parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * Sends only when address, city id and area id are all non-empty; otherwise it returns without
	 * calling the listener. The explicit cityid and areaid are added after any that
	 * getCommonParams set from the current city.
	 */
	public static void addAddr(String srtAddr,String strcityId,String strAreaId,
							   final AddrListener ls) {
		if (!TextUtils.isEmpty(srtAddr) && !TextUtils.isEmpty(strcityId)
				&& !TextUtils.isEmpty(strAreaId)) {
			if (isDebugLocal) {
				Log.i("Addr", "isDebugLocal addAddr");
			} else {
				RequestParams params = getCommonParams("addAddress");
				params.addParameter("newAddress", srtAddr);
				params.addParameter("cityid", strcityId);
				params.addParameter("areaid", strAreaId);
				Log.i("Addr", params.toString());
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						if (ls != null) {
							ls.onFaild(null);
						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String arg0) {
						AccessResult ar = ParseResponseHead.parseHead(arg0);
						if (ar != null && ar.success) {
							Log.i("Addr", "http addAddr return OK");
							Log.i("Addr", arg0);
							AddrModel addrModels = AddrModel.pase(arg0);
							// After a parsed answer the listener runs first, then getUserInfo
							// refreshes MainActivity.user in place and re-saves it with no
							// listener, so the outcome of that refresh is never reported.
							if (addrModels != null) {
								if (ls != null) {
									ls.onSuccess(addrModels);
								}
								// 刷新用户信息
								NetTools.getUserInfo(MainActivity.user, null);
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} else {
							Log.i("Addr", "addAddr parseHead err");
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Unlike addAddr there is no check on the inputs; addressID selects the stored address to
	 * overwrite, and success handling matches addAddr, including the background user refresh.
	 */
	public static void changeAddr(String addrId,String strAddr,String strCid,
								  String strAreaid,
								  final AddrListener ls) {
		if (isDebugLocal) {
			Log.i("Addr", "isDebugLocal changeAddr");
		} else {
			RequestParams params = getCommonParams("updateAddress");
			params.addParameter("addressID", addrId);
			params.addParameter("newAddress", strAddr);
			params.addParameter("cityid", strCid);
			params.addParameter("areaid", strAreaid);

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("Addr", "http changeAddr return OK");
						Log.i("Addr", arg0);
						AddrModel addrModels = AddrModel.pase(arg0);
						if (addrModels != null) {
							if (ls != null) {
								ls.onSuccess(addrModels);
							}
							// 刷新用户信息
							NetTools.getUserInfo(MainActivity.user, null);
						} else {
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("Addr", "changeAddr parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});

		}
	}

	/**
	 * Only null is rejected, so an empty id is still sent. Success handling matches addAddr,
	 * including the background user refresh.
	 */
	public static void deleteAddr(String addrId, final AddrListener ls) {
		if (addrId != null) {
			if (isDebugLocal) {
				Log.i("Addr", "isDebugLocal deleteAddr");
			} else {
				RequestParams params = getCommonParams("deleteAddress");
				params.addParameter("addressID", addrId);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
						if (ls != null) {
							ls.onFaild(null);
						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String arg0) {
						AccessResult ar = ParseResponseHead.parseHead(arg0);
						if (ar != null && ar.success) {
							Log.i("Addr", "http deleteAddr return OK");
							Log.i("Addr", arg0);
							AddrModel addrModels = AddrModel.pase(arg0);
							if (addrModels != null) {
								if (ls != null) {
									ls.onSuccess(addrModels);
								}
								// 刷新用户信息
								NetTools.getUserInfo(MainActivity.user, null);
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} else {
							Log.i("Addr", "deleteAddr parseHead err");
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * The hot-word table is replaced before the listener runs, even when the list is empty, and
	 * the replacement happens whether or not a listener was given.
	 */
	public static void getHotWord(final HotWordListener ls) {
		if (isDebugLocal) {
			Log.i("HotWord", "isDebugLocal deleteAddr");
		} else {
			RequestParams params = getCommonParams("getHotWord");
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("HotWord", "http getHotWord return OK");
						Log.i("HotWord", arg0);
						try {
							List<HotWordModel> hotWords = HotWordModel.paselist(arg0);
							if (hotWords != null) {
								DataBaseTools.getSingleTon().deleteHotWords();
								DataBaseTools.getSingleTon().saveHotWords(hotWords);
								if (ls != null) {
									for (int i = 0; i < hotWords.size(); i++) {
										Log.i("HotWord", "hotword " + hotWords.get(i).hotword);
									}
									ls.onSuccess(hotWords);
								}
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("HotWord", "getHotWord parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * Paged keyword search; results go only to the listener and are never cached, and a
	 * JSONException becomes onFaild with the successful head.
	 */
	public static void searchKeyword(String string, int page, int pageCount, final SearchListener ls) {
		if (isDebugLocal) {
			Log.i("search", "isDebugLocal searchKeyword");
		} else {
			RequestParams params = getCommonParams("searchKeyword");
			params.addParameter("keyword", string);
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("search", "http search return OK");
						Log.i("search", arg0);
						try {
							List<SearchResultModel> results = SearchResultModel.paselist(arg0);
							if (results != null) {
								if (ls != null) {
									ls.onSuccess(results);
								}
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("search", "search parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}
	/**
	 * 获取附近活动列表
	 *
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param page
	 *            当前页码
	 * @param pageCount
	 *            页面大小
	 * @param lsListener
	 *            结果回调
	 */
	public static void getNeartEventList(double lat, double lon, int page,
										 int pageCount, final NeartEventListener lsListener) {
		// The caller's coordinates are sent as text from Double.toString, e.g. 31.2 becomes
		// "31.2", and are added after any lat and lon that getCommonParams set from the stored
		// city. Results are not cached.
		if (!isDebugLocal) {
			RequestParams params = getCommonParams("getNeartEventList");
			params.addParameter("lat", Double.toString(lat));
			params.addParameter("lon", Double.toString(lon));
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);
			Log.i("map", "getNeartEventList " + params.toString());

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							List<NeartEventModel> nes = NeartEventModel.parseList(arg0);
							if (lsListener != null) {
								lsListener.onSuccess(nes);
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
			});
		}
	}

	public interface NeartEventListener {
		public void onSuccess(List<NeartEventModel> nes);

		public void onFaild(AccessResult ar);
	}

	/**
	 * Lists the goods of one shop through getgoodlist, reusing SearchResultModel.paselist and the
	 * SearchListener of searchKeyword, with the same paging and no caching.
	 */
	public static void getGoodShop(String shopid, int page, int pageCount, final SearchListener ls) {
		if (isDebugLocal) {
			Log.i("search", "isDebugLocal searchKeyword");
		} else {
			RequestParams params = getCommonParams("getgoodlist");
			params.addParameter("shopid", shopid);
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("search", "http getgoodlist return OK");
						Log.i("search", arg0);
						try {
							List<SearchResultModel> results = SearchResultModel.paselist(arg0);
							if (results != null) {
								if (ls != null) {
									ls.onSuccess(results);
								}
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("search", "search parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * The city list is stored with saveAddrCities with no delete step beforehand, and before the
	 * listener is notified.
	 */
	public static void getAddrCityData(final AreaDataListener ls) {
		if (isDebugLocal) {
			Log.i("AddrCity", "isDebugLocal AddrCity");
		} else {
			RequestParams params = getCommonParams("getcitylist");

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("AddrCity", "http AddrCity return OK");
						Log.i("AddrCity", arg0);
						try {
							ArrayList<GetCityModel> citys = GetCityModel.paselist(arg0);
							if (citys != null) {
								DataBaseTools.getSingleTon().saveAddrCities(citys);
								if (ls != null) {
									ls.onSuccess(citys);
								}
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("AddrCity", "AddrCity parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * Built with getMessageCommonParams, so a guest still sends uid "0". It is the only call in
	 * this class whose onCancelled reports failure, with a null head.
	 */
	public static void getLuckyMessage(int page, int pageCount, final LuckyMessageListener ls) {
		if (!isDebugLocal) {
			RequestParams params = getMessageCommonParams("luckmessage");
			params.addParameter("page", page);
			params.addParameter("pageCount", pageCount);

			Log.i("luckyMessage", "getLuckyMessage http" + params.toString());

			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if (ls != null) {
						ls.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						Log.i("luckyMessage", "getLuckyMessage return OK");
						Log.i("luckyMessage", arg0);
						try {
							ArrayList<LuckymessageModel> messages = LuckymessageModel.paselist(arg0);
							if (messages != null) {
								if (ls != null) {
									ls.onSuccess(messages);
								}
							} else {
								if (ls != null) {
									ls.onFaild(ar);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (ls != null) {
								ls.onFaild(ar);
							}
						}
					} else {
						Log.i("luckyMessage", "getLuckyMessage parseHead err");
						if (ls != null) {
							ls.onFaild(ar);
						}
					}
				}
			});
		}
	}

	/**
	 * 获用验证码(忘记密码)
	 */
	public static void getChangePassWordCode(String strPhoneNo, final getRegistCodeListener lsListener){
		// Mirrors getRegistCode with the getpasswd action and the same RegistCodeModel parsing;
		// the whole response body is logged on arrival.
		Log.i("getRegistCode","in getRegistCode");
		if(!isDebugLocal){
			RequestParams params = getCommonParams("getpasswd");
			params.addParameter("mobile", strPhoneNo);
			x.http().get(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					if(lsListener != null) {
						lsListener.onFaild(null);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {

					Log.i("getRegistCode","http get getRegistCode OK "+arg0);
					AccessResult ar = ParseResponseHead.parseHead(arg0);
					if (ar != null && ar.success) {
						try {
							Log.i("getRegistCode","http get parse restul");
							RegistCodeModel RegistCode = RegistCodeModel.parse(arg0);
							if (lsListener != null) {
								lsListener.onSuccess(RegistCode);
							}
						} catch (JSONException e) {
							if (lsListener != null) {
								Log.i("getRegistCode","call onFaild");
								lsListener.onFaild(ar);
							}
						}

					} else {
						if (lsListener != null) {
							lsListener.onFaild(ar);
						}
					}
				}
			});
		}
	}

}
