/*
 * Obtains the device's province, city and district through one of two map SDK clients, falls back
 * to the other client and then to the last saved address, and stores any result both encrypted in
 * SpManager and as WalletApplication attributes. startLocation must run first, because it creates
 * amapClient, which requestLocation and the Baidu listener both start later. requestLocation asks
 * for permissions and then starts whichever provider the static useAmap flag prefers. The AMap
 * listener and BaiduLocationListener share retryCount, so retries and the hand-off between
 * providers are counted in that one field. A success ends in locationCallback.onAMapLocation or
 * onBDLocation, and a total failure ends in onLocationError.
 */
package com.jalberen.jft.presenter2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.presenter.LocationPresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SecurityUtils;
import com.jalberen.jft.utils.SpManager;
import com.permissions.request.PermissionRequester;

public class LocationPresenterImpl implements LocationPresenter {

    private static String TAG = "ah";
    /**
     * Static, so the preferred provider is shared by every instance. It is set true after an AMap
     * success and false after a Baidu success, and requestLocation and both failure paths read it
     * to choose the next step.
     */
    private static boolean useAmap = true;

    private AMapLocationClient amapClient;
    private AMapLocationClientOption amapOption;

    /**
     * Replaced by each initBaidu call and null until the first one, so every use of it comes after
     * initBaidu has run.
     */
    public LocationClient baiduClient = null;
    public BDLocationListener baiduListener = new BaiduLocationListener();

    private Listener locationCallback;
    public Context hostContext;

    private final int maxRetry = 3;
    /**
     * Counts failed or incomplete results for whichever provider is running. A provider is
     * restarted while the count is below maxRetry and abandoned once it reaches maxRetry.
     */
    private int retryCount = 0;

    private String errorLabel = "错误码";
    /**
     * amapError and baiduError stay empty until their provider gives up; useCachedAddress joins
     * them behind errorLabel into the message passed to onLocationError.
     */
    private String amapError = "";
    private String baiduError = "";

    public LocationPresenterImpl(Context context, Listener listener) {

        this.hostContext = context;
        this.locationCallback = listener;

    }

    /**
     * Only configures the AMap client and requests no fix; amapClient.startLocation() later runs
     * from requestLocation or from the Baidu listener, so this must be called before either.
     */
    @Override
    public void startLocation() {

        amapClient = new AMapLocationClient(WalletApplication.getAppContext());//初始化定位
        amapClient.setLocationListener(amapListener);//设置定位回调监听
        //初始化AMapLocationClientOption对象
        amapOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for a single fix with an address, which is why a success calls stopLocation and
        // each retry must call startLocation again; cached locations may be returned.
        amapOption.setNeedAddress(true);
        amapOption.setOnceLocation(true);
        amapOption.setInterval(1000);
        amapOption.setLocationCacheEnable(true);
        //设置定位参数

        amapClient.setLocationOption(amapOption);

    }

    AMapLocationListener amapListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            AppLog.verbose(TAG, "onLocationChanged");
            AppLog.info(TAG, "定位完成!");

            StringBuffer sb = new StringBuffer();

            // Error code 0 means the fix succeeded, but the address can still lack parts, which is
            // checked below before anything is saved.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功
                retryCount = 0;
                amapClient.stopLocation();

                sb.append("定位类型: " + amapLocation.getLocationType() + "\n");
                sb.append("经度: " + amapLocation.getLongitude() + "\n");//获取经度
                sb.append("纬度: " + amapLocation.getLatitude() + "\n");//获取纬度
                sb.append("省: " + amapLocation.getProvince() + "\n");//省信息
                sb.append("市: " + amapLocation.getCity() + "\n");//城市信息
                sb.append("区: " + amapLocation.getDistrict() + "\n");//城区信息
                sb.append("街道: " + amapLocation.getStreet() + "\n");//街道信息
                sb.append("地址: " + amapLocation.getAddress() + "\n");//地址信息
                sb.append("城市编码: " + amapLocation.getCityCode() + "\n");//城市编码
                sb.append("区域编码: " + amapLocation.getAdCode() + "\n");//地区编码

                AppLog.debug("高德定位信息：\n"+sb.toString());

                String province = amapLocation.getProvince();
                String city = amapLocation.getCity();
                String area = amapLocation.getDistrict();
                String street = amapLocation.getStreet();
                String adCD = amapLocation.getAdCode();
                //定位的坐标信息
                //amapLocation.getLatitude() 当前定位的纬度,amapLocation.getLongitude()是当前定位的经度。

                DialogUtils.dismissProgressDialog();

                // 定位地址不完整，尝试BaiduMap定位
                if ( TextUtils.isEmpty(province) ||
                     TextUtils.isEmpty(city) ||
                     TextUtils.isEmpty(area) ){

                    // An incomplete AMap address is not retried on AMap: Baidu starts at once with
                    // retryCount already reset above, and nothing is saved or reported here.
                    initBaidu();
                    // 开始定位
                    baiduClient.start();
                    return;

                }else{

                    // Stored as "province,city,district,street"; for example A, B, C and D give
                    // "A,B,C,D". useCachedAddress reads this same key back when both providers
                    // fail.
                    String localAddr = province + "," + city + "," + area + "," +  street;
                    SpManager.saveEncryptedValue("tradeAddress",  localAddr);
                    SpManager.saveEncryptedValue("LATITUDE", String.valueOf(amapLocation.getLatitude()));
                    SpManager.saveEncryptedValue("LONTITUDE", String.valueOf(amapLocation.getLongitude()));

                    // These attributes mirror the saved values and add LOCALPROVINCE, LOCALCITY
                    // and ADCD, which are not persisted and so are not restored by
                    // useCachedAddress.
                    WalletApplication.getInstance().setAttribute("tradeAddress",localAddr);
                    WalletApplication.getInstance().setAttribute("LOCALPROVINCE",province);
                    WalletApplication.getInstance().setAttribute("LOCALCITY",city);
                    WalletApplication.getInstance().setAttribute("LATITUDE", String.valueOf(amapLocation.getLatitude()));
                    WalletApplication.getInstance().setAttribute("LONTITUDE", String.valueOf(amapLocation.getLongitude()));
                    WalletApplication.getInstance().setAttribute("ADCD",adCD);

                    // 通知信息更新
                    locationCallback.onAMapLocation(amapLocation);

                    // 设置标志，下次定位时优先使用高德
                    useAmap = true;
                }

            } else {
                AppLog.debug("mapLocation-高德开始第【" + retryCount + "】次定位");

                //定位失败
                sb.append("高德定位失败" + "\n");
                sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
                sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
                sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");

                AppLog.info("mapLocation-" + sb.toString());

                // With maxRetry 3, failures arriving with retryCount 0, 1 and 2 each restart AMap
                // and raise the count; the next one, arriving with 3, gives up.
                if (retryCount < maxRetry) {

                    amapClient.startLocation();

                } else {

                    amapClient.stopLocation();

                    // Recorded before switching so that the final error message names the AMap
                    // code; for example, code 4 gives "GD:4".
                    amapError = "GD" + ":" + amapLocation.getErrorCode();

                    // If AMap is the preferred provider, Baidu has not run yet in this round and
                    // gets its turn; otherwise Baidu already ran first, so the saved address is
                    // used.
                    if (useAmap) {

                        //高德失败，立即换百度定位。
                        retryCount = 0;
                        initBaidu();
                        baiduClient.start();

                    } else {

                        useCachedAddress();

                    }

                }
                // Runs after every failure branch, so a reset to 0 above leaves the count at 1
                // when the next attempt starts.
                retryCount++;
            }
        }
    };

    /**
     * Builds a new Baidu client on each call and registers the shared baiduListener on it; callers
     * must then call baiduClient.start(), as each caller here does.
     */
    public void initBaidu(){

        baiduClient = new LocationClient(WalletApplication.getAppContext());

        //注册监听函数
        baiduClient.registerLocationListener(baiduListener);

        LocationClientOption baiduOption = new LocationClientOption();
        //设置定位模式为高精度
        baiduOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置返回经纬度坐标类型为百度经纬度坐标
        baiduOption.setCoorType("bd09ll");
        baiduOption.setScanSpan(1000);
        baiduOption.setIsNeedAddress(true);

        baiduOption.setOpenGps(true);

        baiduOption.setLocationNotify(true);

        baiduOption.setIsNeedLocationDescribe(true);

        baiduOption.setIsNeedLocationPoiList(true);

        baiduOption.setNeedDeviceDirect(false);

        baiduOption.setIgnoreCacheException(false);

        baiduOption.setIsNeedAltitude(false);

        baiduClient.setLocOption(baiduOption);

    }

    /**
     * hostContext must be an Activity because of the cast. If permission is denied, nothing
     * follows: no dialog, no fix and no callback. When useAmap is true, amapClient must already
     * exist from startLocation.
     */
    @Override
    public void requestLocation() {

        // 申请定位权限后开始定位
        new PermissionRequester((Activity) hostContext)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {

                    if (granted) {

                        DialogUtils.showProgressDialog(hostContext, CommonUtils.getStringResource(hostContext, R.string.location_ing));
                        SecurityUtils.restartLoginCountDown();

                        if(useAmap){
                            amapClient.startLocation();
                        }else{
                            initBaidu();
                            baiduClient.start();
                        }

                    }

                });

    }

    /**
     * 定位失败时，查询上一次定位信息
     * */
    private void useCachedAddress(){

        // Resets retryCount for the next request and reports the joined error. For example, if
        // only AMap recorded code 4, the message is "错误码:GD:4-". It then restores the saved
        // address and coordinates, but only if an address was saved before.
        AppLog.debug("****************************地图定位失败****************************");

        retryCount = 0;

        StringBuilder error = new StringBuilder();

        error.append(errorLabel).append(":").append(amapError).append("-").append(baiduError);

        locationCallback.onLocationError(error.toString());

        DialogUtils.dismissProgressDialog();

        String address      = SpManager.getDecryptedStringOrEmpty("tradeAddress");
        String latitude     = SpManager.getDecryptedStringOrEmpty("LATITUDE");
        String lontitude    = SpManager.getDecryptedStringOrEmpty("LONTITUDE");

        if (!TextUtils.isEmpty(address)) {

            WalletApplication.getInstance().setAttribute("tradeAddress",address);
            WalletApplication.getInstance().setAttribute("LATITUDE",latitude);
            WalletApplication.getInstance().setAttribute("LONTITUDE",lontitude);

        }
    }

    /**
     * A null report or type 167 goes straight to the saved address without retrying. An incomplete
     * address retries or hands over to AMap. A complete address is saved the same way as the AMap
     * result.
     */
    public class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // 167 为服务端定位失败
            if(null != location && location.getLocType() != 167){

                StringBuffer sb = new StringBuffer(256);

                sb.append("BD-定位类型: ");
                sb.append(location.getLocType());

                sb.append("\nBD-经度: ");
                sb.append(location.getLongitude());

                sb.append("\nBD-纬度: ");
                sb.append(location.getLatitude());

                sb.append("\nBD-省: ");
                sb.append(location.getProvince());

                sb.append("\nBD-市: ");
                sb.append(location.getCity());

                sb.append("\nBD-区: ");
                sb.append(location.getDistrict());

                sb.append("\nBD-街道: ");
                sb.append(location.getStreet());

                sb.append("\nBD-地址: ");
                sb.append(location.getAddrStr());
                sb.append("\n");

                AppLog.debug("百度定位： " + sb.toString());

                String province = location.getProvince();
                String city     = location.getCity();
                String area     = location.getDistrict();
                String street   = location.getStreet();

                // Uses the same completeness rule as AMap: province, city and district must all be
                // non-empty, and street is not checked.
                if(TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)){

                    AppLog.debug("mapLocation-百度开始第【" + retryCount + "】次定位");

                    // Uses the same count rule as the AMap listener: restart while retryCount is
                    // below 3, then give up.
                    if(retryCount < maxRetry){

                        baiduClient.start();

                    }else{

                        // Unregistering before stopping keeps further periodic reports from this
                        // client out of the listener.
                        baiduClient.unRegisterLocationListener(baiduListener);
                        baiduClient.stop();

                        baiduError = "BD_LTC" + ":" + location.getLocType();
                        // The mirror of the AMap choice: when AMap is preferred, it already ran
                        // this round, so the saved address is used; otherwise AMap gets its turn.
                        if(useAmap){

                            useCachedAddress();

                        }else{

                            //百度定位失败，立即换高德定位。
                            retryCount = 0;
                            amapClient.startLocation();

                        }

                    }
                    retryCount ++ ;
                    // Keeps an incomplete result from being saved or reported.
                    return;
                }

                DialogUtils.dismissProgressDialog();

                String localAddr =  province + "," + city + "," + area + "," + street;

                SpManager.saveEncryptedValue("tradeAddress", localAddr);
                SpManager.saveEncryptedValue("LATITUDE", String.valueOf(location.getLatitude()));
                SpManager.saveEncryptedValue("LONTITUDE", String.valueOf(location.getLongitude()));

                WalletApplication.getInstance().setAttribute("tradeAddress",localAddr);
                WalletApplication.getInstance().setAttribute("LOCALPROVINCE",province);
                WalletApplication.getInstance().setAttribute("LOCALCITY",city);
                WalletApplication.getInstance().setAttribute("LATITUDE", String.valueOf(location.getLatitude()));
                WalletApplication.getInstance().setAttribute("LONTITUDE", String.valueOf(location.getLongitude()));

                // Makes Baidu the first choice for the next requestLocation on any instance.
                useAmap = false;

                locationCallback.onBDLocation(location);

                // Stopped after a complete result because the 1000 ms scan span would otherwise
                // keep reporting.
                baiduClient.stop();

            }else{

                useCachedAddress();

            }

        }
    }
}
