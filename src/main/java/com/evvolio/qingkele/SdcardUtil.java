/*
 * Static helpers over Android's StatFs, Environment and StorageManager. They report the free or
 * total size of a path in kilobytes, test whether more than a given number of megabytes is free,
 * and list storage volume paths. The space and volume methods catch every exception themselves, so
 * callers only see failure as 0, false or null.
 */
package com.evvolio.qingkele;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 *	使用方法都是根据返回是否对象是否为null或者值是否为false
 *
 */
public class SdcardUtil 
{

	/**
	 * 是否有sd卡
	 * @return
	 */
	public static boolean hasSdcard()
	{
		// True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	 
	 /**
	  * 指定目录的剩余空间大小
	  */  
	 public static long getSdFreeSize(String path){  
		 // Stays 0 when StatFs throws, which callers cannot tell apart from a full volume.
		 long fValue = 0;
	  try{  
	   // Counts only blocks available to apps. For example, 1000 free blocks of 4096 bytes give
	   // 4,096,000 bytes, which is 4000 KB after dividing by 1024.
	   StatFs sf = new StatFs(path);  
	   // 获取单个数据块的大小(Byte)  
	   long blockSize = sf.getBlockSize();  
	   // 空闲的数据块的数量  
	   long freeBlocks = sf.getAvailableBlocks();  
	   // 返回SD卡空闲大小  
	   fValue = (freeBlocks * blockSize)/1024;    //单位KB
	  }  
	  catch (Exception e){  
	   e.printStackTrace();  
	  }
	  return fValue;
	 }  

	 
	 /**
	  * 指定目录的总空间大小
	  */  
	 public static long getSdAllSize(String path) {

		 long fValue = 0;
	  try{  
	   // Same method as getSdFreeSize, but with the total block count. For example, 2000 blocks of
	   // 4096 bytes give 8000 KB.
	   StatFs sf = new StatFs(path);  
	   // 获取单个数据块的大小(Byte)  
	   long blockSize = sf.getBlockSize();  
	   // 数据块的总数量  
	   long blockCount = sf.getBlockCount();  
	   // 返回SD卡总大小  
	   fValue = (blockCount * blockSize)/1024;    //单位KB
	  }  
	  catch (Exception e){  
	   e.printStackTrace();  
	  }
	  return fValue;
	 }
	 
	 /**判断手机是否有SD卡空间,返回true的就表示有SD卡**/
	 
	 public static boolean isAvaiableSpace(int sizeMb){
	  // Checks the primary external storage directory. Whole megabytes are truncated and the
	  // comparison is strict: 25,600 blocks of 4096 bytes is exactly 100 MB, so sizeMb 100 gives
	  // false and 99 gives true.
	  boolean ishasSpace = false;  
	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
	   try{  
	    String sdcard = Environment.getExternalStorageDirectory().getPath();  
	    StatFs statFs = new StatFs(sdcard);  
	    long blockSize = statFs.getBlockSize();  
	    long blocks = statFs.getAvailableBlocks();  
	    long availableSpare = (blocks*blockSize)/(1024*1024);   //MB
	    if(availableSpare > sizeMb)
	        ishasSpace = true; 
	      }
	   catch (Exception e){  
	    e.printStackTrace();  
	   }  
	  }  
	  return ishasSpace;  
	 } 
	 
	 
	 /**判断SD卡路径空间是否有空间,返回true的就表示有SD卡**/
	 
	 public static boolean isAvaiableSpace(String path, int sizeMb){
	  boolean ishasSpace = false;  
	  // Even when path points somewhere else, the primary external storage must also be mounted. A
	  // null path returns false without calling StatFs.
	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && path != null){  
	   try{  
	    StatFs statFs = new StatFs(path);  
	    long blockSize = statFs.getBlockSize();  
	    long blocks = statFs.getAvailableBlocks();  
	    long availableSpare = (blocks*blockSize)/(1024*1024);   //MB
	    if(availableSpare > sizeMb)
	        ishasSpace = true; 
	      }
	   catch (Exception e){  
	    e.printStackTrace();  
	   }  
	  }  
	  return ishasSpace;  
	 }
	 
	 
	 /**
	  * 获取多个sdcard卡
	  * @param ctx
	  * @return
	  */
	 public static String[]  getVolumeList(Context ctx){
          StorageManager storageManager = (StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);
          try {
        	  // getVolumePaths is hidden from the public SDK, so it is looked up and called
        	  // through reflection on the system StorageManager.
        	  Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", new Class[0]);
        	  getVolumePathsMethod.setAccessible(true);
        	  Object invoke = getVolumePathsMethod.invoke(storageManager, new Object[0]);
        	  for (int i = 0; i < ((String[]) invoke).length; i++) {
        	  }
        	  // The array comes back exactly as the platform returned it. Any exception along the
        	  // way ends in the null returned below.
        	  return (String[]) invoke;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	 }
}
