/*
 * Keeps app models in one local database through an xUtils DbManager, acting as a cache for ads,
 * categories, user info, cart items, search words and cities. Callers get the instance from
 * getSingleTon, and initDb must run first, because it sets the static manager that every database
 * method uses. Each method catches the database exceptions it handles, prints them, and reports
 * failure as false, null or an empty result instead of throwing. Several list savers empty a table
 * and then insert the items in order, so a failure partway leaves only the rows written before it.
 */
package com.evvolio.qingkele.db;

import android.content.Context;
import android.util.Log;

import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.AdModel;
import com.evvolio.qingkele.model.BussinessCityModel;
import com.evvolio.qingkele.model.CategoryModel;
import com.evvolio.qingkele.model.CurrentCityModel;
import com.evvolio.qingkele.model.GetCityModel;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.model.HotWordModel;
import com.evvolio.qingkele.model.InfoModel;
import com.evvolio.qingkele.model.KeyWordModel;
import com.evvolio.qingkele.model.LuckyBagModel;
import com.evvolio.qingkele.model.MoneyModel;
import com.evvolio.qingkele.model.NotifiModel;
import com.evvolio.qingkele.model.RegistModel;
import com.evvolio.qingkele.model.UserInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DataBaseTools {

	/**
	 * This is static, so all instances share it. It stays null until initDb runs, and any method
	 * that uses it before then throws NullPointerException.
	 */
	private static DbManager localManager;

	/**
	 * This is a private lock object, so outside code cannot hold it and delay getSingleTon.
	 */
	private final static Object OBJ_LOCK = new Object();

	private static DataBaseTools instance = null;

	private DataBaseTools() {
	}

	

	/**
	 * Although this is an instance method, it replaces the shared static manager on every call, so
	 * later calls on any instance use the database built from this config.
	 */
	public void initDb(DbManager.DaoConfig daoConfig){
		localManager = x.getDb(daoConfig);
	}
	
	public static DataBaseTools getSingleTon() {
		// Every call takes the lock, so concurrent first calls still create only one instance.
		synchronized (OBJ_LOCK) {
			if (instance == null) {
				instance = new DataBaseTools();
			}
		};
		return instance;
	}

	/**
	 * save cache for main page
	 */
	public boolean saveAdModels(List<AdModel> objs){
		// False for a null or empty list. Saving stops at the first failure and earlier rows stay:
		// with three ads where the second fails, one row is stored and the method returns false.
		boolean result = true;
		if (objs == null || objs.size() == 0)
			return false;
		for (AdModel obj : objs)
			try {
				localManager.save(obj);
			} catch (DbException e) {
				e.printStackTrace();
				result = false;
				break;
			}
		return result;
	}
	
	public boolean deleteAdModels(){
		boolean ret=true;
		try {
			localManager.delete(AdModel.class);
		} catch (DbException e) {
			e.printStackTrace();
			ret = false;
			
		}
		return ret;
	}
	
	/**
	 * save categorymodels cache
	 */
	public boolean saveCategory(CategoryModel obj){
		// A null model returns false without touching the database.
		boolean result = true;
		if (obj == null){
			result = false;
		}else{
			try {
				localManager.save(obj);
			} catch (DbException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	public boolean saveCategory(List<CategoryModel> objs){
		boolean result = true;
		if (objs == null || objs.size() == 0)
			return false;
		// This uses the same stop-at-first-failure rule as saveAdModels, so a partial list can
		// remain stored.
		for (CategoryModel obj : objs)
			try {
				localManager.save(obj);
			} catch (DbException e) {
				e.printStackTrace();
				result = false;
				break;
			}
		return result;
	}
	
	public boolean deleteCategory(){
		boolean ret=true;
		try {
			localManager.delete(CategoryModel.class);
		} catch (DbException e) {
			e.printStackTrace();
			ret = false;
			
		}
		return ret;
	}
	
	public  List<CategoryModel> getCategoryListCache() {
		List<CategoryModel> categoryList= null;
		try {
			// The result is null only when findAll throws.
			categoryList = localManager.findAll(CategoryModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return categoryList;
	}
	
	/**
	 * delete TypeCache
	 */
	public boolean deleteAllTypeCache(Class<Serializable> cla){
		boolean ret=true;
		try {
			localManager.delete(cla);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
			
		}
		return ret;
	}
	/**
	 * save TypeCache
	 */
	public boolean saveAllTypeCache(Serializable cla){
		// This is the single-item step that saveAllTypeCaches repeats. It returns false instead of
		// throwing when the save fails.
		boolean ret=true;
		try {
			localManager.save(cla);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
			
		}
		return ret;
	}
	/**
	 * save TypeCaches
	 */
	public boolean saveAllTypeCaches(List<Serializable> sers){
		boolean ret=true;
		// False when any single save fails; the others are still tried. A null list throws.
		for (Serializable ser : sers) {
			if (!saveAllTypeCache(ser)) ret = false;
		}
		return ret;
	}
	
	/**
	 * save actionsModels, skipping types 2 and 4
	 */
	public boolean saveActionsModels(List<ActionsModel> sers){
		boolean ret=true;
		// A null list throws NullPointerException. The loop ends at the first failed save, and
		// rows already saved stay.
		for (ActionsModel ser : sers) {
			try {
				if(2!=ser.ptye&&4!=ser.ptye){
					localManager.save(ser);
				}
			} catch (DbException e) {
				ret = false;
				e.printStackTrace();
				break;
			}
		}
		return ret;
	}
	
	public boolean deleteActionsModelsByCid(String cid){
		boolean ret=true;
		try {
			// Only rows whose cid column equals the argument are removed. Other cids stay.
			localManager.delete(ActionsModel.class,WhereBuilder.b("cid","=",cid));
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public List<ActionsModel> getActionsModelsByCid(int cid){
		// The int is turned into its decimal string, so 12 queries cid "12".
		return getActionsModelsByCid(""+cid);
	}
	
	public List<ActionsModel> getActionsModelsByCid(String cid){
		List<ActionsModel> actionsModels = null;
		try {
			// The result is null only when the query throws.
			actionsModels = localManager.selector(ActionsModel.class).where(WhereBuilder.b("cid","=",cid)).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return actionsModels;
	}
	
	public List<AdModel> getAdsCaches(Context context) {
		List<AdModel> ads = null;
		try {
			ads = localManager.findAll(AdModel.class);
			if(ads!=null&&ads.size()>0){
				for (AdModel adModel : ads) {
					// Each loaded ad gets a container built from the given context before the list
					// is returned.
					adModel.ivContainer = AdModel.getAdContainer(context);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ads;
	}
	
	public List<AdModel> getCaches(Class<AdModel> cla) {
		List<AdModel> ads = null;
		try {
			// The list is null if findAll throws.
			ads = localManager.findAll(cla);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ads;
	}
	
	public Serializable getCache(Class<Serializable> cla) {
		Serializable ads = null;
		try {
			// Returns the first stored row of the given class, or null on a read error.
			ads = localManager.findFirst(cla);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ads;
	}
	
	/**
	 * delete UserInfo
	 */
	public boolean deleteUserInfo(){
		boolean ret=true;
		try {
			localManager.delete(UserInfoModel.class);
		} catch (DbException e) {
			e.printStackTrace();
			ret = false;
			
		}
		return ret;
	}
	
	public boolean saveUserInfo(UserInfoModel obj){
		boolean result = true;
		if (obj == null){
			result = false;
		}else{
			try {
				localManager.save(obj);
			} catch (DbException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	public UserInfoModel getUserInfoCache(Class<UserInfoModel> cla) {
		UserInfoModel UserInfo = null;
		try {
			UserInfo = localManager.findFirst(cla);
			if (UserInfo != null)
				Log.i("UserInfo", "get UserInfo from db Ok");
		} catch (DbException e) {
			e.printStackTrace();
		}
		// This never returns null. A missing row or a read error yields a fresh UserInfoModel.
		if(UserInfo==null)
			UserInfo = new UserInfoModel();
		return UserInfo;
	}
	
	/**
	 * delete money
	 */
	public boolean deleteMoneyInfo(){
		boolean ret=true;
		try {
			localManager.delete(MoneyModel.class);
		} catch (DbException e) {
			e.printStackTrace();
			ret = false;
			
		}
		return ret;
	}
	
	/**
	 * Null input returns false. Rows already in the table are not removed first.
	 */
	public boolean saveMoneyInfo(MoneyModel obj){
		boolean result = true;
		if (obj == null){
			result = false;
		}else{
			try {
				localManager.save(obj);
			} catch (DbException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * save registmodel
	 * @param userInfo
	 * @return
	 */
	public boolean saveRegistModel(RegistModel userInfo){
		boolean result = true;
		if (userInfo == null){
			result = false;
		}else{
			try {
				localManager.save(userInfo);
			} catch (DbException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * delete registmodels
	 */
	public boolean deleteRegistModels(){
		boolean result = true;
		try {
			localManager.delete(RegistModel.class);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public void saveUserInfoById(String uid, UserInfoModel userInfo) {
		try {
			// saveOrUpdate inserts the model or updates the row with the same primary key.
			// Failures are only printed and never reach the caller.
			localManager.saveOrUpdate(userInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	/**
	 * delete LuckyBagModel
	 */
	public boolean deleteLuckyBagModel(){
		boolean ret=true;
		try {
			localManager.delete(LuckyBagModel.class);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean saveLuckyBagModel(List<LuckyBagModel> sers){
		boolean ret=true;
		// A null list throws. The loop stops at the first failed save and keeps earlier rows.
		for (LuckyBagModel ser : sers) {
			try {
				localManager.save(ser);
			} catch (DbException e) {
				ret = false;
				e.printStackTrace();
				break;
			}
		}
		return ret;
	}
	
	public boolean deleteGoodsCars(){
		boolean ret=true;
		try {
			localManager.delete(GoodsCarModel.class);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		// Only the table is emptied. The static goodsCarmodels list is untouched, and its size is
		// logged as it stands.
		Log.i("GoodsCar", "remain goodsCarmodels size "+GoodsCarModel.goodsCarmodels.size());
		return ret;
	}
	
	public boolean saveGoodsCars(List<GoodsCarModel> sers){
		boolean ret=true;
		// A non-empty argument clears the table and then saves each entry of the shared static
		// GoodsCarModel.goodsCarmodels list, stopping at the first failure. An empty argument only
		// clears the table, and a null one throws.
		if(sers.size()!=0){
			try {
				localManager.delete(GoodsCarModel.class);
			} catch (DbException e1) {
				// A failed delete marks the result false, but the saves below still run.
				ret = false;
				e1.printStackTrace();
			}
			for(int i=0;i<GoodsCarModel.goodsCarmodels.size();i++){
				
				try {
					Log.i("GoodsCar", "save goods "+GoodsCarModel.goodsCarmodels.get(i).eid+GoodsCarModel.goodsCarmodels.get(i).title);
					localManager.save(GoodsCarModel.goodsCarmodels.get(i));
				} catch (DbException e) {
					ret = false;
					e.printStackTrace();
					break;
				}	
			}
		}else{
			Log.i("GoodsCar", "None to save ,delete GoodsCarModel");
			try {
				localManager.delete(GoodsCarModel.class);
			} catch (DbException e1) {
				ret = false;
				e1.printStackTrace();
			}
		}
		return ret;
	}
	
	public List<GoodsCarModel> getGoodsCarCache(Class<GoodsCarModel> cla) {
		List<GoodsCarModel> goodsCars = null;
		try {
			goodsCars = localManager.findAll(cla);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A read error or null result becomes an empty list, so callers can iterate without a null
		// check.
		if(goodsCars==null){
			goodsCars = new ArrayList<GoodsCarModel>();
		}
		return goodsCars;
	}
	
	public boolean saveInfoList(List<InfoModel> sers){
		boolean ret=true;
		// Works as a full replace: the table is cleared, then the items are inserted in order.
		// Four items with the third failing leave two rows and return false. An empty list just
		// clears the table.
		if(sers.size()!=0){
			try {
				localManager.delete(InfoModel.class);
			} catch (DbException e) {
				ret = false;
				e.printStackTrace();
			}
			for(int i=0;i<sers.size();i++){
				try {
					localManager.save(sers.get(i));
				} catch (DbException e) {
					ret = false;
					e.printStackTrace();
					break;
				}	
			}
		}else{
			Log.i("getInfoList", "None to save ,delete getInfoList");
			try {
				localManager.delete(InfoModel.class);
			} catch (DbException e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public List<InfoModel> getInfoListCache(Class<InfoModel> cla) {
		List<InfoModel> infoModels = null;
		try {
			infoModels = localManager.findAll(cla);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(infoModels==null){
			infoModels = new ArrayList<InfoModel>();
		}
		return infoModels;
	}
	
	public boolean deleteInfoList(){
		boolean ret=true;
		try {
			localManager.delete(InfoModel.class);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public List<NotifiModel> getNotifiCache() {
		List<NotifiModel> infoModels = null;
		try {
			infoModels = localManager.findAll(NotifiModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(infoModels==null){
			infoModels = new ArrayList<NotifiModel>();
		}
		return infoModels;
	}
	
	public void addNotifiCache(NotifiModel nt){
		try {
			// Any exception is printed and swallowed, so the caller cannot tell whether the
			// notification was stored.
			localManager.saveOrUpdate(nt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean deleteNotifiList(){
		boolean ret=true;
		try {
			localManager.delete(NotifiModel.class);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	public boolean saveHotWords(List<HotWordModel> sers){
		boolean ret=true;
		// This uses the same replace-all pattern as saveInfoList: clear, then insert in order
		// until the first failure. An empty list only clears the table.
		if(sers.size()!=0){
			try {
				localManager.delete(HotWordModel.class);
			} catch (DbException e) {
				ret = false;
				e.printStackTrace();
			}
			for(int i=0;i<sers.size();i++){
				try {
					localManager.save(sers.get(i));
				} catch (DbException e) {
					ret = false;
					e.printStackTrace();
					break;
				}	
			}
		}else{
			try {
				localManager.delete(HotWordModel.class);
			} catch (DbException e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public List<HotWordModel> getHotWrodsCache() {
		List<HotWordModel> hotWordModels = null;
		try {
			hotWordModels = localManager.findAll(HotWordModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(hotWordModels==null){
			hotWordModels = new ArrayList<HotWordModel>();
		}
		return hotWordModels;
	}
	
	public boolean deleteHotWords(){
		boolean ret=true;
		try {
			localManager.delete(HotWordModel.class);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * save a new key word, keeping only the latest five
	 */
	public boolean saveKeyWord(KeyWordModel keyWord) {
		// Stays false for a null keyword or when the lookup or first save throws. A word that is
		// already stored counts as success.
		boolean ret = false;
		try {
			if(keyWord!=null){
				// The lookup matches on the keyWord column, so a repeated word is neither saved
				// again nor moved.
				KeyWordModel old =localManager.selector(KeyWordModel.class).where("keyWord", "=",keyWord.keyWord).findFirst();
				if(old==null){
					localManager.save(keyWord);
					ret=true;
					List<KeyWordModel> keyWords = getKeyWordsCache();
					// With more than five rows, the table is cleared and indices 1 to 5 of the
					// findAll result are written back. Index 0 and anything past 5 are dropped, so
					// six rows become five.
					if(keyWords!=null&&keyWords.size()>5){
						clearKeyWord();
						for(int i=1;i<=5;i++){
							try {
								localManager.save(keyWords.get(i));
							} catch (DbException e) {
								e.printStackTrace();
								ret = false;
								break;
							}	
						}
					}
				}else{
					ret = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			Log.i("HotWord", e.toString());
		}
		return ret;
	}

	public List<KeyWordModel> getKeyWordsCache() {
		List<KeyWordModel> keyWords = null;
		try {
			// Reads every stored keyword. saveKeyWord also uses this after each new insert to
			// count rows.
			keyWords = localManager.findAll(KeyWordModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(keyWords==null){
			keyWords = new ArrayList<KeyWordModel>();
		}
		return keyWords;
	}

	public boolean clearKeyWord(){
		boolean ret=true;
		try {
			localManager.delete(KeyWordModel.class);
		} catch (DbException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public List<BussinessCityModel> getBussinessCities() {
		List<BussinessCityModel> infoModels = null;
		try {
			// A read error or null result becomes an empty list.
			infoModels = localManager.findAll(BussinessCityModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(infoModels==null){
			infoModels = new ArrayList<BussinessCityModel>();
		}
		return infoModels;
	}
	
	public void saveBussinessCities(ArrayList<BussinessCityModel> busses){
		try {
			// The delete runs before the loop, so a failed save leaves only the cities saved so
			// far. A null list leaves the table empty. No result reaches the caller.
			localManager.delete(BussinessCityModel.class);
			for (BussinessCityModel bussinessCityModel : busses) {
				localManager.save(bussinessCityModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public CurrentCityModel getCurrentCity() {
		CurrentCityModel infoModels = null;
		try {
			// Returns null on a read error.
			infoModels = localManager.findFirst(CurrentCityModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return infoModels;
	}
	
	public void saveCurrentCityModel(CurrentCityModel busses){
		try {
			// If the save throws after the delete, no current city remains stored.
			localManager.delete(CurrentCityModel.class);
			localManager.save(busses);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public List<GetCityModel> getAddrCities() {
		
		List<GetCityModel> infoModels = null;
		try {
			// Unlike getBussinessCities, this can return null when the read throws.
			infoModels = localManager.findAll(GetCityModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return infoModels;
	}
	
	public void saveAddrCities(ArrayList<GetCityModel> addr){
		try {
			// The table is cleared first, so an exception partway leaves a partial or empty table,
			// and the failure is not reported.
			localManager.delete(GetCityModel.class);
			for (GetCityModel addrCityModel : addr) {
				localManager.save(addrCityModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
