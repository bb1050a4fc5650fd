/*
 * Refreshes the cached gift and vehicle resources in the gift directory as one chained run per
 * service start. onStartCommand reads the stored version. For a forced reload it deletes the
 * cached files; otherwise it asks the server for the resource version and continues only if that
 * version is newer. loadGiftList fetches the gift list, and GiftListThread caches one image per
 * gift off the main thread. A post to handler then starts loadGroupResourceList on the service's
 * thread, and GroupResourceThread caches each car resource and saves the new version. isRunning
 * blocks a second run while one is in progress; the end of the chain and its failure branches
 * clear it and stop the service.
 */
package com.ixvavel.sixninexiu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadService extends Service {

	public static final String GET_GIFT_LIST = "com.ixvavel.sixninexiu.service.DownLoadService.getgiftlist";

	private final String TAG = DownLoadService.class.getName();
	/**
	 * Set only by getRemoteGiftVersion; if it is still 0 at the end of a run, the stored version
	 * is not overwritten.
	 */
	private long remoteGiftVersion;
	/**
	 * The version saved by the last completed run, read with a default of 0, so on first use any
	 * positive remote version counts as newer.
	 */
	private long localGiftVersion;
	/**
	 * 礼物缓存目录
	 */
	private File cache;
	private Handler handler=new Handler();
	/**
	 * Passed to each cacheResource call; it is true once the old cache has been cleared for this
	 * run.
	 */
	private boolean needupdate=false;

	@Override
	public void onCreate() {
		super.onCreate();
		cache = CommonUtils.getGiftDir(DownLoadService.this);
		isRunning = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private boolean isRunning;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A start that arrives while a run is in progress is dropped, not queued.
		if (isRunning) {
			return super.onStartCommand(intent, flags, startId);
		}	
		SharedPreferences sp = getSharedPreferences("gift_version", Context.MODE_PRIVATE);
		localGiftVersion = sp.getLong("giftversion", 0);
		isRunning=true;
		// isReload forces a refresh without the version check.
		boolean isupdate=intent.getBooleanExtra("isReload",false);
		if(isupdate){
			 // The caches are cleared and needupdate is set only when the gift directory already
			 // holds a png; an empty directory is simply filled with needupdate false.
			 if(isHavePng(CommonUtils.getGiftDir(DownLoadService.this).getAbsolutePath())){
			     needupdate=true;
				 //下载前先清空该文件
	             ImageLoader.getInstance().clearMemoryCache();//清理图片缓存
	             ImageLoader.getInstance().clearDiskCache();
				 if(CommonUtils.getGiftDir(DownLoadService.this)!=null){
					 delAllFile(CommonUtils.getGiftDir(DownLoadService.this).getAbsolutePath());	
				 }		
				 loadGiftList();
			 }else{
				 needupdate=false;
				 loadGiftList();
			 }	 
		}else{	
			getRemoteGiftVersion();//检测服务器礼物版本
		}		
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取远程礼物更新版本
	 */
	private void getRemoteGiftVersion(){
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		client.get("http://api.showroom.example/common/resourceversion",new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statueCode, Header[] headers,
								  String responseString) {
				if (responseString != null){
					try {
						JSONObject json = new JSONObject(responseString);
						// A missing data field reads as 0, which is not newer than the default
						// stored version of 0, so the run stops.
						remoteGiftVersion=json.optLong("data");
						if(remoteGiftVersion>localGiftVersion){
							//服务器有新的版本,下载前先清空该文件,且下载完成记录版本号。
							needupdate=true;
						    //清理图片缓存
				             ImageLoader.getInstance().clearMemoryCache();
				             ImageLoader.getInstance().clearDiskCache();
							if(CommonUtils.getGiftDir(DownLoadService.this)!=null){
								 delAllFile(CommonUtils.getGiftDir(DownLoadService.this).getAbsolutePath());	
							 }		
							 loadGiftList();													
						}else{
							isRunning = false;
							DownLoadService.this.stopSelf();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isRunning = false;
						DownLoadService.this.stopSelf();
					}
				}else{
					       // With no response body, the version check is skipped and the lists are
					       // loaded without forcing an update.
					       needupdate=false;
						   loadGiftList();
				}
			}

			@Override
			public void onFailure(int statueCode, Header[] headers,
								  String responseString, Throwable throwable) {
				isRunning = false;
				DownLoadService.this.stopSelf();
			}
		});
	}
	/**
	 * 获取礼物
	 */
	private void loadGiftList() {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("type", "1");
		client.get("http://api.showroom.example/index.php/common/getgiftlist",params,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statueCode, Header[] headers, String responseString) {
				if (responseString != null) {
					// Parsing and caching happen on a separate thread rather than in the HTTP
					// callback.
					GiftListThread listThread = new GiftListThread(responseString);
					listThread.start();
				} else {
					isRunning = false;
					DownLoadService.this.stopSelf();
				}
			}

			@Override
			public void onFailure(int statueCode, Header[] headers,String responseString, Throwable throwable) {
				isRunning = false;
				DownLoadService.this.stopSelf();
			}
		});
	}

	/**
	 * 礼物列表写入线程
	 */
	class GiftListThread extends Thread {
		private String json;
		private int retryCount = 0;

		public GiftListThread(String json) {
			this.json = json;
		}

		@Override
		public void run() {
			try {
				JSONObject temp = new JSONObject(json);
				
				// Each entry is parsed into a GiftInfo here only to obtain its gid, which names
				// the cached png.
				JSONArray array = temp.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					GiftInfo info = parseGiftJson(obj);
					//这里缓存存储礼物，同时判断是否需要更新
					CommonUtils.cacheResource(cache, "http://static.showcdn.example/resource/mobile/image/chat/mgift"+info.getGid() + ".png",needupdate);
				}
				LogUtil.error(TAG, "load gift json success");
				// The next request is started through handler, which was created with the service,
				// so it runs on that thread instead of this worker.
				handler.post(new Runnable() {
					@Override
					public void run() {
						//加载组资源
						loadGroupResourceList();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				isRunning = false;
				DownLoadService.this.stopSelf();
			}
		}

	}
	/**
	 * 获取组资源
	 */
	private void loadGroupResourceList() {
			NSHttpClient client = NSHttpClient.getInstance();
			client.setURLEncodingEnabled(false);
			client.get("http://api.showroom.example/index.php/common/getresource",new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statueCode,Header[] headers, String responseString) {
					if (responseString != null) {
						GroupResourceThread listThread = new GroupResourceThread(responseString);
						listThread.start();
					} else {
						isRunning = false;
						DownLoadService.this.stopSelf();
					}
				}

				@Override
				public void onFailure(int statueCode, Header[] headers,String responseString, Throwable throwable) {
					isRunning = false;
					DownLoadService.this.stopSelf();
				}
			});
	}

	/**
	 * 组资源写入线程
	 */
	class GroupResourceThread extends Thread {
		private String json;

		public GroupResourceThread(String json) {
			this.json = json;
		}

		@Override
		public void run() {
			try {
				JSONObject temp = new JSONObject(json);

				int code = temp.optInt("code");
				// Any code other than 200, including a missing code read as 0, ends the run
				// without caching anything or saving the version.
				if (code != 200){
					isRunning = false;
					DownLoadService.this.stopSelf();
					return;
				}
				JSONObject data = temp.getJSONObject("data");
				
				JSONArray carlist = data.getJSONArray("carlist");
				for (int i = 0; i < carlist.length(); i++) {
					JSONObject obj = carlist.getJSONObject(i);
					String jsonUrl=obj.getString("src");
					CommonUtils.cacheResource(cache,jsonUrl,needupdate) ;
				}
				LogUtil.error(TAG, "load group json success");
				// The version is saved only after both lists have been processed, so a run that
				// fails partway is repeated at the next version check.
				if (remoteGiftVersion != 0) {
					SharedPreferences.Editor editor = getSharedPreferences(
							"gift_version", 0).edit();
					editor.putLong("giftversion", remoteGiftVersion);
					editor.commit();
				}
				isRunning = false;
				DownLoadService.this.stopSelf();
			} catch (JSONException e) {
				e.printStackTrace();
				isRunning = false;
				DownLoadService.this.stopSelf();
			}
		}

	}

	/**
	 * 解析礼物Json
	 * @param o
	 * @return
	 */
	private GiftInfo parseGiftJson(JSONObject o) {
		// Returns null for a null object; restype 1 points the resource at a png, 2 at a zip
		// package, and any other restype leaves the resource unset.
		GiftInfo info = null;
		if (o != null) {
			info = new com.ixvavel.sixninexiu.bean.GiftInfo();
			info.setGid(o.optInt("gid"));
			info.setName(o.optString("name"));
			info.setType(o.optInt("type"));
			info.setPrice(o.optInt("price"));

			info.setProfit(o.optInt("profit"));
			info.setTab(o.optInt("tab"));
			info.setNewtab(o.optInt("newtab"));
			info.setRestype(o.optInt("restype"));
			info.setIsshow(o.optInt("isshow"));
			info.setAddtime(o.optLong("addtime"));
			info.setDesc(o.optString("desc"));
			info.setStreamer_num(o.optInt("streamer_num"));
			info.setStreamer_level(o.optInt("streamer_level"));
			info.setX(o.optInt("x"));
			info.setY(o.optInt("y"));
			info.setTarget(o.optInt("target"));
			info.setUsemeans(o.optInt("usemeans"));
			info.setQuantity(o.optInt("quantity"));
			info.setPosition(o.optInt("position"));
			// 如果是静态图加载静态图资源 如果是动态图加载动态图资源
			if (info.getRestype() == 1) {
				info.setResource("http://static.showcdn.example/resource/mobile/image/sendgift/mgift"
						+ info.getGid() + ".png");
			} else if (info.getRestype() == 2) {
				info.setResource("http://static.showcdn.example/resource/mobile/Package/mgift"
						+ info.getGid() + ".zip");
			}
		}
		return info;
	}

	/**
	 * 删除缓存
	 * 
	 * @param path
	 * @return
	 */
	private boolean delAllFile(String path) {
		// Deletes the files in path and, recursively, its subdirectories, but keeps path itself;
		// it returns true only if at least one subdirectory was found, and returns false for a
		// missing path, a plain file or a listing that cannot be read.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		if (tempList == null) {
			return flag;
		}
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Builds child paths correctly whether or not path ends with a separator.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 */
	private void delFolder(String folderPath) {
		// Empties folderPath through delAllFile and then deletes the folder; errors are printed,
		// not thrown.
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 遍历检查是否有png文件
	 * @param path
	 * @return
	 */
	private boolean isHavePng(String path){
		// Checks only the top level of path and matches any name containing ".png", so "a.png.bak"
		// also counts.
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		if (!file.isDirectory()) {
			return false;
		}
		String[] tempList = file.list();
		if(tempList!=null){
			for(int i = 0; i< tempList.length; i++){
				if(tempList[i].contains(".png")){
					return true;
				}
			}
		}
		return false;
	}
	
}
