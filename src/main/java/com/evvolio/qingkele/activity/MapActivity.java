/*
 * Shows a Baidu map centered on the device, with a marker for each nearby shop event.
 * initOurLayout sets up a reverse geocoder for the street label, a location client reporting every
 * second, and a marker click handler. Every location report updates the location dot. Only the
 * first report centers the map, fetches the street and loads one page of nearby events. Events
 * that have a shop id, title and coordinates become markers and are kept in mNes, which the click
 * handler searches by title to open that shop. onDestroy stops location and sets mMapView to null,
 * which pending callbacks check before touching the map.
 */
package com.evvolio.qingkele.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.VersionInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.NeartEventModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BaseActivity {
	private final String Tag = "map";

	public static void lauchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MapActivity.class);
		context.startActivity(intent);
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker = null;
	/**
	 * Location arrives every second, but this flag limits centering, geocoding and the event
	 * request to the first report.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private SDKReceiver mReceiver = null;
	private MapStatus.Builder mapBuilder = null;
	/**
	 * Always requests page 1 with 20 events; nothing here changes either value.
	 */
	private int page = 1, pageCount = 20;

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_map);
		setBackBtn(R.id.BackButton);
		Log.i("map", "baidu map Ver " + VersionInfo.getApiVersion()); // 获取版本号
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// The SDK reports its key check and network state with these actions; SDKReceiver only
		// logs them.
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		tVMyLocation = (TextView) this.findViewById(R.id.my_location);
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A null or failed result hides the location label; success shows "当前位置:" followed
				// by street and street number.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					tVMyLocation.setVisibility(View.GONE);
					return;
				}
				Log.i("map", "in onGetReverseGeoCodeResult "
						+ result.getAddress());
				Log.i("map",
						"city " + result.getAddressDetail().city
								+ result.getAddressDetail().district);
				tVMyLocation.setVisibility(View.VISIBLE);
				tVMyLocation.setText("当前位置:"
						+ result.getAddressDetail().street
						+ result.getAddressDetail().streetNumber);
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}
		});
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedLocationPoiList(true);
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// A 1000 ms scan span makes the client report repeatedly, not once.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 定位图层初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = null;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		mapBuilder = new MapStatus.Builder();
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});
		BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.i(Tag, "marker title " + marker.getTitle());
				// Opens the first event whose title equals the marker's title, passing its shop id
				// and title. It returns true only on a match, so markers not in mNes get the map's
				// default handling.
				boolean isInNes = false;
				for (int i = 0; i < mNes.size(); i++) {
					if (TextUtils.equals(marker.getTitle(), mNes.get(i).title)) {
						 GoodShopActivity.lauchSelf(MapActivity.this,mNes.get(i).shopid,mNes.get(i).title);
						isInNes = true;
						break;
					}
				}
				return isInNes;
			}
		};
		mBaiduMap.setOnMarkerClickListener(listener);
	}

	private class myOverlay extends OverlayOptions {

	}

	private TextView tVMyLocation = null;
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Holds only the events that got markers, in the order added, for the click handler's title
	 * lookup.
	 */
	List<NeartEventModel> mNes = new ArrayList<NeartEventModel>();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The dot uses the fix's radius as accuracy and a fixed direction of 100.
			refreshUi.post(new Runnable() {

				@Override
				public void run() {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
				}
			});
			// The flag is flipped before the post, so later reports skip this block even if the
			// posted work has not run yet.
			if (isFirstLoc) {
				isFirstLoc = false;
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						// The screen may have been left before this runs.
						if (mMapView == null)
							return;
						LatLng ll = new LatLng(location.getLatitude(), location
								.getLongitude());
						// Centers on the first fix at zoom 13 through the shared builder.
						mapBuilder.target(ll).zoom(13.0f);
						Log.i(Tag, "map level " + mMapView.getMapLevel());
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory
								.newMapStatus(mapBuilder.build()));
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(ll));
						NetTools.getNeartEventList(location.getLatitude(),
								location.getLongitude(), page, pageCount,
								new NetTools.NeartEventListener() {

									@Override
									public void onSuccess(
											List<NeartEventModel> nes) {
										// The list is emptied first, then refilled only with
										// events that got a marker. All four fields must be
										// non-empty, and lat and lon must parse as numbers for
										// Double.valueOf.
										mNes.clear();
										for (int i = 0; i < nes.size(); i++) {
											if (!TextUtils
													.isEmpty(nes.get(i).shopid)
													&& !TextUtils
															.isEmpty(nes.get(i).title)
													&& !TextUtils
															.isEmpty(nes.get(i).lat)
													&& !TextUtils
															.isEmpty(nes.get(i).lon)) {
												Log.i(Tag, "nes " + i
														+ nes.get(i).shopid
														+ nes.get(i).title
														+ nes.get(i).lat
														+ nes.get(i).lon);
												double lat = Double
														.valueOf(nes.get(i).lat);
												double lon = Double
														.valueOf(nes.get(i).lon);
												LatLng ll = new LatLng(lat,
														lon);
												final View view = getLayoutInflater()
														.inflate(
																R.layout.item_map_overlay,
																null);
												TextView tvShopTitle = (TextView) view
														.findViewById(R.id.map_shop);
												tvShopTitle
														.setText(nes.get(i).title);
												// The overlay layout carrying the shop title is
												// rendered into the marker image; bd keeps the last
												// one built.
												bd = BitmapDescriptorFactory
														.fromView(view);
												OverlayOptions oo = new MarkerOptions()
														.position(ll)
														.icon(bd)
														.draggable(true)
														.title(nes.get(i).title);
												((MarkerOptions) oo)
														.animateType(MarkerOptions.MarkerAnimateType.grow);
												Marker marker = (Marker) mBaiduMap
														.addOverlay(oo);
												mNes.add(nes.get(i));
											}
										}

									}

									@Override
									public void onFaild(ParseResponseHead.AccessResult ar) {
										// On failure the list is emptied, so no marker click finds
										// a matching event.
										mNes.clear();
									}
								});
					}
				});
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.i("map", "action: " + s);
			if (s.equals("permission check error")) {
				Log.i("map", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s
					.equals("permission check ok")) {
				Log.i("map", "key 验证成功! 功能可以正常使用");
			} else if (s
					.equals("network error")) {
				Log.i("map", "网络出错");
			}
		}
	}

	BitmapDescriptor bd = null;
	GeoCoder mSearch = null;

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mSearch.destroy();
		// Setting the view to null makes later location reports and still-queued first-fix work
		// return early instead of using the destroyed map.
		mMapView = null;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
