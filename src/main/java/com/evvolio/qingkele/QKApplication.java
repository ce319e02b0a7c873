/*
 * Sets up process-wide state when the app starts: the map SDK, screen size, the preferences
 * wrapper, storage folders, xUtils, the image loader, the local database, push registration and a
 * rounded default avatar. Results are published through public static fields here and through the
 * GlobalConst paths that other code reads. The order in onCreate matters: initSDcard needs
 * sharePreUtil, and initDB and IO_CIRCLE use xUtils classes, so they come after x.Ext.init. The
 * two city lists are filled through listener callbacks or the database, and they stay empty when
 * neither source yields rows.
 */
package com.evvolio.qingkele;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.xszj.mba.imageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.xszj.mba.imageloader.core.ImageLoader;
import com.xszj.mba.imageloader.core.ImageLoaderConfiguration;
import com.xszj.mba.imageloader.core.assist.QueueProcessingType;
import com.xszj.mba.imageloader.core.download.ExtendedImageDownloader;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.BussinessCityModel;
import com.evvolio.qingkele.model.GetCityModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.NetToolsAreas;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.test.TestResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class QKApplication extends Application{
	
	/**
	 * Placeholder sizes that onCreate replaces with the real display size in pixels, taken in the
	 * orientation the device has at startup.
	 */
	public static int WIDTH = 1024;
	public static int HEIGHT = 768;
	public static boolean IS_IN_BAG = false;
	public SharePreUtil    sharePreUtil;
	/**
	 * Null until onCreate decodes R.drawable.defalut_avatar and rounds it with
	 * BitmapUtil.toRoundBitmap.
	 */
	public static Bitmap defalut_circle_avatar = null;
	public static ImageOptions IO_CIRCLE = null;
	/**
	 * The network and database callbacks replace this reference outright, so a caller holding the
	 * old list will not see new cities.
	 */
	public static ArrayList<BussinessCityModel> CITIES = new ArrayList<BussinessCityModel>();
	/**
	 * Only ever appended to, never reassigned, so references held elsewhere stay current.
	 */
	public static ArrayList<GetCityModel> ADDR_CITIES = new ArrayList<GetCityModel>();
	public static String currentCityName = "南宁市";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The map SDK is initialised before any other setup step.
		SDKInitializer.initialize(this);
		WIDTH = this.getResources().getDisplayMetrics().widthPixels;
		HEIGHT = this.getResources().getDisplayMetrics().heightPixels;
		
		// This must exist before initSDcard, which reads the saved storage root from it and writes
		// a new root back.
		sharePreUtil = new SharePreUtil(getApplicationContext(), GlobalConst.SHARE_PRE_FILE_NAME);
		
		TestResult.context = this;
		initSDcard();
		
		MyLog.e(GlobalConst.SDCARD_ROOT);
		MyLog.e(GlobalConst.PATH_IMG_CACHE);
		
		// xUtils must be initialised before initDB builds its DbManager config and before
		// DensityUtil is used for IO_CIRCLE.
		x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
        initBitmapTools();
        initDB();
		WxTools.T().init(this);
		// Registers for push messages with the key from GlobalConst, using the application context
		// so no activity is retained.
		PushManager.startWork(getApplicationContext(), 0, GlobalConst.BAIDU_TUISONG_KEY);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defalut_avatar);
		defalut_circle_avatar = BitmapUtil.toRoundBitmap(bitmap);
		// Circular-crop options for xUtils image loading. The radius is 5dp converted to pixels,
		// for example 10 px on a density-2.0 screen.
		IO_CIRCLE = new ImageOptions.Builder().setRadius(org.xutils.common.util.DensityUtil.dip2px(5.0F)).setCrop(true).setCircular(true).build(); 
		initBitmapTools();
		initcities();
		initAddrcities();
	}
	
	
	
	/**
	 * The database is tried first, and the network is asked only when the database returns null. A
	 * non-null empty list adds nothing and triggers no network fetch.
	 */
	private void initAddrcities() {
		List<GetCityModel> temp = DataBaseTools.getSingleTon().getAddrCities();
		if(temp == null){
			NetTools.getAddrCityData(new NetTools.AreaDataListener() {
				
				@Override
				public void onSuccess(ArrayList<GetCityModel> areaDatats) {
					// A null or empty network result leaves ADDR_CITIES unchanged, and onFaild
					// ignores failures, so the list can stay empty.
					if(areaDatats != null && areaDatats.size() > 0){
						ADDR_CITIES.addAll(areaDatats);
					}
				}
				
				@Override
				public void onFaild(ParseResponseHead.AccessResult ar) {
					
				}
			});
		}else {
			ADDR_CITIES.addAll(temp);
		}
		
	}



	/**
	 * The network is tried first. The stored business cities are read only in onFaild, so a
	 * successful but empty response keeps the previous CITIES and never consults the database.
	 */
	private void initcities() {
		NetToolsAreas.getCities(new NetToolsAreas.CityLisener() {
			
			@Override
			public void onSuccess(ArrayList<BussinessCityModel> cities) {
				if(cities != null && cities.size() > 0){
					CITIES = cities;
				}
			}
			
			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
				List<BussinessCityModel> cities = DataBaseTools.getSingleTon().getBussinessCities();
				if(cities != null && cities.size() > 0){
					CITIES =  (ArrayList<BussinessCityModel>) cities;
				}
			}
		});
		
	}



	private void initBitmapTools() {
		// An eighth of the app's heap limit for the LRU memory cache.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // The loader gets thread priority 5, the LRU cache sized above, the extended downloader
        // and FIFO task order. For example, a 256 MB heap limit gives a 32 MB cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(5)
                .memoryCache(new LRULimitedMemoryCache(memoryCacheSize))
                .imageDownloader(new ExtendedImageDownloader(getApplicationContext()))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
	}


	private void initDB() {
		// Opens "qingkele.db" at version 1 and turns on write-ahead logging each time the database
		// opens. The upgrade listener is empty, so raising the version runs no migration here.
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
        		.setDbName("qingkele.db")
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @SuppressLint("NewApi")
					@Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    	
                    }
                });
		// DataBaseTools keeps this config; the getAddrCities and getBussinessCities reads later in
		// onCreate depend on it.
		DataBaseTools.getSingleTon().initDb(daoConfig);
	}
	
	
	/**
	 * The storage root is chosen once and saved in preferences, and later launches reuse the saved
	 * path. After that, the root, the image cache folder and the database folder are created if
	 * they are missing.
	 */
	private void initSDcard() {
		String strTempPathString="";
		strTempPathString=sharePreUtil.getValue(GlobalConst.SHARE_PRE_PATH_KEY, "");
		if(TextUtils.isEmpty(strTempPathString))
		{
			String[] sdcards = SdcardUtil.getVolumeList(getApplicationContext());
			// Needs at least two volumes. A null array, from a reflection failure, or a single
			// volume falls to the else branch, where PATH_SDCARD keeps its GlobalConst default.
			if(sdcards!=null && 1<sdcards.length)
			{
				GlobalConst.PATH_SDCARD=sdcards[0]+"/";
				GlobalConst.PATH_SDCARD2=sdcards[1]+"/";
				long size1=SdcardUtil.getSdFreeSize(sdcards[0]);
				long size2=SdcardUtil.getSdFreeSize(sdcards[1]);
				// The volume with more free space wins, and a tie goes to the second one. With 500
				// KB free on the first and 800 KB on the second, the second is chosen.
				// getSdFreeSize reports 0 when a volume cannot be read, so that volume loses
				// unless both fail.
				if(size1>size2)
				{
					GlobalConst.SDCARD_ROOT=GlobalConst.PATH_SDCARD+GlobalConst.PATH_TIVNAME;
				}
				else
				{
					GlobalConst.SDCARD_ROOT=GlobalConst.PATH_SDCARD2+GlobalConst.PATH_TIVNAME;
				}
			}
			else
			{
				GlobalConst.SDCARD_ROOT=GlobalConst.PATH_SDCARD+GlobalConst.PATH_TIVNAME;
			}
			sharePreUtil.setValue(GlobalConst.SHARE_PRE_PATH_KEY, GlobalConst.SDCARD_ROOT);
		}
		else
		{
			GlobalConst.SDCARD_ROOT=strTempPathString;
		}
		
		File sdRoot = new File(GlobalConst.SDCARD_ROOT);
		if(!sdRoot.exists())
		{
			// If mkdirs reports failure, the path is checked once more and created again if still
			// absent. The result of that second attempt is not checked.
			if(!sdRoot.mkdirs())
			{
				File temp = new File(GlobalConst.SDCARD_ROOT);
				if (!temp.exists()) {
					temp.mkdirs();
				}
			}
		}
		
		// Unlike the root, the cache paths are recomputed on every launch by appending the
		// GlobalConst subfolder names to SDCARD_ROOT.
		GlobalConst.PATH_IMG_CACHE=GlobalConst.SDCARD_ROOT+GlobalConst.PATH_TIVIMGNAME;
		File sdSav = new File(GlobalConst.PATH_IMG_CACHE);
		if(!sdSav.exists())
		{
			if(!sdSav.mkdirs())
			{
				File temp = new File(GlobalConst.PATH_IMG_CACHE);
				if (!temp.exists()) {
					temp.mkdirs();
				}
			}
		}
		
		GlobalConst.PATH_DB_CACHE=GlobalConst.SDCARD_ROOT+GlobalConst.PATH_TIVDBNAME;
		File sdDb = new File(GlobalConst.PATH_DB_CACHE);
		if(!sdDb.exists())
		{
			if(!sdDb.mkdirs())
			{
				File temp = new File(GlobalConst.PATH_DB_CACHE);
				if (!temp.exists()) {
					temp.mkdirs();
				}
			}
		}
	}
	
	@Override
	public void onLowMemory() {
		// Asks for a garbage collection before passing the low-memory event to the framework.
		System.gc();
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
