/*
 * Application subclass that sets up process-wide services at startup and holds shared state that
 * other code reaches through static methods. onCreate installs the crash handler and stores the
 * instance returned by getInstance and getContext. It then initialises the image loader, the
 * key-value cache, xUtils, the local database and the WeChat and QQ SDKs, and starts
 * SecurityContextService. It also registers a lifecycle callback that counts started activities to
 * detect when the app comes to the foreground. The static myCache and daoConfig are shared with
 * loginOut and upgradeDb, which post work that clears the cache, the data tables, push and the
 * media directories. The activities list holds registered activities so that removeAll can finish
 * them.
 */
package com.dalvadex.bpo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.OSS;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.app.cache.MyCache;
import com.dalvadex.bpo.app.exception.AppException;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.DaoMaster;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.service.SecurityContextService;
import com.dalvadex.bpo.service.UpdateUserProfileService;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.PermissionUtils;
import com.dalvadex.bpo.utils.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyApp extends Application {
    /**
     * Assigned in onCreate. getInstance and getContext return null before then.
     */
    private static MyApp instance;

    /**
     * Static so that the static loginOut and upgradeDb can clear it.
     */
    private static MyCache myCache;

    /**
     * A Vector, and every method that uses it is synchronized. It is created in onCreate, so
     * register, unregister and removeAll assume it is non-null.
     */
    private List<Activity> activities;

    /**
     * Built by initDb. Static code opens the database again with x.getDb(daoConfig).
     */
    public static DbManager.DaoConfig daoConfig;
    /**
     * Changing this value makes the upgrade listener call upgradeDb, which wipes the data tables
     * instead of migrating them.
     */
    public static final int DB_VER = 68;
    /**
     * Number of activities that have started and not yet stopped. A change from 0 to 1 means the
     * app has come to the foreground.
     */
    private int mCount;

    /**
     * 微信SDK接口
     */
    public IWXAPI api;
    /**
     * QQ登录接口
     */
    public Tencent mTencent;

    /**
     * 阿里云上传图片接口
     */
    public OSS oss;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so that failures in the later setup steps reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());
        instance = this;
        initImageLoader(this);
        myCache = MyCache.get(getApplicationContext());
        // initDb runs after this because it opens the database through xUtils' x.getDb.
        x.Ext.init(this);
        initDb();
        //获取微信注册api
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid), true);
        }
        // The app is registered with the WeChat API on every process start.
        api.registerApp(getString(R.string.wx_appid));

        //获取QQ登录api
        mTencent = Tencent.createInstance(getResources().getString(R.string.qq_appid),
                this.getApplicationContext());

        //启动安全上下文服务
        Intent intent = new Intent(this, SecurityContextService.class);
        startService(intent);

        initActiivty();
        MobclickAgent.setEnableEventBuffer(false);

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // When one activity opens another, the new one starts before the old one stops, so
                // the count stays at 1 or more and no foreground event fires.
                mCount--;

            }

            @Override
            public void onActivityStarted(final Activity activity) {
                mCount++;
                //应用进入前台
                if (mCount == 1) {

                    // The latest stored location may be null. The request then carries only the
                    // token, if there is one.
                    LocationData loc = LocationDataDao.getLatestLocation();
                    //上传app使用信息
                    RequestParams params = new RequestParams(
                            getString(R.string.http_service_url) + "/app/group/v2/aar");
                    // Each location field is sent only when it is non-empty. Latitude and
                    // longitude are sent whenever a location exists.
                    if (!StringUtils.isEmpty(LoginDao.getToken())) {
                        params.addBodyParameter("access_token", LoginDao
                                .getToken());
                    }

                    if (loc != null) {
                        params.addBodyParameter("lng", String.valueOf(loc.getLng()));
                        params.addBodyParameter("lat", String.valueOf(loc.getLat()));
                        if (!StringUtils.isEmpty(loc.getStreet())) {
                            params.addBodyParameter("str", loc.getStreet());
                        }
                        if (!StringUtils.isEmpty(loc.getCity())) {
                            params.addBodyParameter("ct", loc.getCity());
                        }
                        if (!StringUtils.isEmpty(loc.getProv())) {
                            params.addBodyParameter("prov", loc.getProv());
                        }
                        if (!StringUtils.isEmpty(loc.getCty())) {
                            params.addBodyParameter("sta", loc.getCty());
                        }
                    }
                    HttpUtil.getInstance().HttpPost(params, null, null);


                    //首个activity为MainAct且已保存语言设置时，按保存的语言重新启动MainAct
                    if (activity instanceof MainAct
                            && AppConfigDao.getData("APP_LANGUAGE") != null
                            && AppConfigDao.getData("MAIN_INDEX") != null) {

                        Resources resources = getResources();// 获得res资源对象
                        Configuration config = resources.getConfiguration();// 获得设置对象
                        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
                        //设置手机系统的语言和AppConfig中保存的语言一致
                        config.locale = new Locale(AppConfigDao
                                .getData("APP_LANGUAGE"));
                        // The locale is changed on the application's resources and MainAct is then
                        // recreated, so its views load with the saved language.
                        // FLAG_ACTIVITY_NEW_TASK is required because the new activity is started
                        // from the Application context.
                        resources.updateConfiguration(config, dm);

                        //结束当前activity
                        activity.finish();
                        //再次启动新的activity
                        Intent intent = new Intent(activity, MainAct.class);
                        intent.putExtra("noAd", "noAd");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }


                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {


            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {


            }

            @Override
            public void onActivityDestroyed(Activity activity) {


            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
            }
        });

    }

    /**
     * 全局上下文
     *
     * @return MyApp
     */
    public static MyApp getInstance() {
        return instance;
    }

    /**
     * ImageLoader初始化
     *
     * @param mContext Context
     */
    public static void initImageLoader(Context mContext) {
        // Loads images first-in first-out on 2 threads, holds bitmaps in a weak-reference memory
        // cache, and keeps up to 1000 disk files named by the MD5 of the image key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext).threadPriority(1)
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileCount(1000).threadPoolSize(2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 初始化数据库
     */
    public void initDb() {
        // The database file "obtrip" lives in the app's internal files directory.
        daoConfig = new DbManager.DaoConfig().setDbName("obtrip")
                .setDbDir(new File(getApplicationContext().getFilesDir().getAbsolutePath()))
                .setDbVersion(DB_VER).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // Any difference in version leads to upgradeDb.
                        if (oldVersion != newVersion) {
                            upgradeDb(db);
                        }
                    }
                });
        // Opening the database here lets any version upgrade run during startup.
        x.getDb(daoConfig);
    }


    /**
     * Posts the cleanup to a Handler on the calling thread's Looper, so it must be called from a
     * thread that has one, such as the main thread. Any exception silently stops the remaining
     * steps.
     */
    public static void loginOut() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // 清空本地缓存
                    myCache.clear();
                    // 清数据库
                    DbManager db = x.getDb(daoConfig);
                    // The login tables are dropped here. DaoMaster.deleteDataTable then removes
                    // the data tables.
                    db.dropTable(LoginUser.class);
                    db.dropTable(LoginResponse.class);
                    DaoMaster.deleteDataTable(db);

                    JPushInterface.stopPush(getContext());
                    ImageLoader.getInstance().clearMemoryCache();
                    AppConfigDao.delete();
                    if (AppConfigDao.getData("GOODS_ORDER_UNHANDLER") != null) {
                        AppConfigDao.delete("GOODS_ORDER_UNHANDLER");
                    }
                    // 删除音频文件目录
                    File amrDir = new File(Const.AMR_SAVE_PATH);
                    // listFiles returns null when the directory is missing. Only direct children
                    // are deleted, and files that cannot be written are skipped.
                    File[] amrFils = amrDir.listFiles();
                    if (amrFils != null && amrFils.length > 0) {
                        for (int i = 0; i < amrFils.length; i++) {
                            if (amrFils[i].exists() && amrFils[i].canWrite()) {
                                amrFils[i].delete();
                            }
                        }
                    }
                    // 删除视频文件目录
                    File amrDir2 = new File(Const.VCR_SAVE_PATH);
                    File[] amrFils2 = amrDir2.listFiles();
                    if (amrFils2 != null && amrFils2.length > 0) {
                        for (int i = 0; i < amrFils2.length; i++) {
                            if (amrFils2[i].exists() && amrFils2[i].canWrite()) {
                                amrFils2[i].delete();
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * 数据库（版本/表)更新
     *
     * @param oldDb 数据库
     */
    public static void upgradeDb(final DbManager oldDb) {
        // Works like loginOut, but it keeps the login tables, deletes media only when write
        // permission is held, and ends by starting UpdateUserProfileService with the stored token.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // 清空本地缓存
                    myCache.clear();
                    DaoMaster.deleteDataTable(oldDb);
                    JPushInterface.stopPush(getContext());
                    ImageLoader.getInstance().clearMemoryCache();
                    if (PermissionUtils.hasCanWrite(getContext())) {
                        // 清空音频文件目录
                        File amrDir = new File(Const.AMR_SAVE_PATH);
                        File[] amrFils = amrDir.listFiles();
                        if (amrFils != null && amrFils.length > 0) {
                            for (int i = 0; i < amrFils.length; i++) {
                                if (amrFils[i].exists() && amrFils[i].canWrite()) {
                                    amrFils[i].delete();
                                }
                            }
                        }
                        // 清视频文件目录
                        File amrDir2 = new File(Const.VCR_SAVE_PATH);
                        File[] amrFils2 = amrDir2.listFiles();
                        if (amrFils2 != null && amrFils2.length > 0) {
                            for (int i = 0; i < amrFils2.length; i++) {
                                if (amrFils2[i].exists() && amrFils2[i].canWrite()) {
                                    amrFils2[i].delete();
                                }
                            }
                        }
                    }


                    // This runs after the tables are cleared, and LoginDao's token is read at that
                    // point.
                    Intent intent = new Intent(getContext(), UpdateUserProfileService.class);
                    intent.putExtra("token", LoginDao.getToken());
                    getContext().startService(intent);

                } catch (Exception e) {
                }
            }
        });
    }

    // 网络是否连接
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available.
        return ni != null && ni.isAvailable();
    }

    // 判断当前网络是否为wifi
    public boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only the WiFi type counts; mobile, ethernet and no network all give false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    /**
     * 判断是否安装了QQ客户端
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for QQ's package name.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * On API 24, isMethodsCompat(24) is true and isMethodsCompat(26) is false.
     */
    public static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 获取软件包信息
     *
     * @return PackageInfo
     */
    public PackageInfo getPackageInfo() {
        // Never returns null. If lookup fails it returns an empty PackageInfo whose fields keep
        // their default values.
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null)
            info = new PackageInfo();
        return info;
    }

    public static Context getContext() {
        return instance;
    }

    public JSONObject getCache(String key) {
        return myCache.getAsJSONObject(key);
    }

    public String getCacheString(String key) {
        return myCache.getAsString(key);
    }

    public void saveCache(String key, JSONObject value) {
        // Passes 60 * 60 = 3600 as the time argument.
        myCache.put(key, value, 60 * 60);
    }

    public void saveCache(String key, JSONObject value, int time) {
        myCache.put(key, value, time);
    }

    public void saveCache(String key, String value, int time) {
        myCache.put(key, value, time);
    }

    public void saveCache(String key, String value) {
        myCache.put(key, value);
    }

    public void saveCache(String key, Bitmap value) {
        myCache.put(key, value);
    }

    public Bitmap getCacheBitmap(String key) {
        return myCache.getAsBitmap(key);
    }

    public void saveCacheObject(String key, Serializable value) {
        // Passes -1 as the time argument, the only put in this class that does so.
        myCache.put(key, value, -1);
    }

    public Serializable getCacheObject(String key) {
        return (Serializable) myCache.getAsObject(key);
    }

    public void removeCache(String key) {
        myCache.remove(key);
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    /**
     * 初始化activity容器
     */
    private void initActiivty() {
        if (activities == null) {
            activities = new Vector<Activity>();

        }
    }

    /**
     * 注册activity
     *
     * @param activity Activity
     */
    public synchronized void register(Activity activity) {
        activities.add(activity);
    }

    /**
     * 注销activity
     *
     * @param activity Activity
     */
    public synchronized void unregister(Activity activity) {
        // Removes the activity and finishes it unless it is already finishing. An empty list
        // returns at once.
        if (activities.size() == 0) {
            return;
        }
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 注销全部activity
     */
    public synchronized void removeAll() {
        if (activities.size() == 0) {
            return;
        }
        // 通过循环，把集合中的所有Activity销毁
        Activity acy;
        // Iterator.remove avoids a ConcurrentModificationException. Only activities that were not
        // already finishing are taken out of the list.
        for (Iterator<Activity> i = activities.iterator(); i.hasNext(); ) {
            acy = i.next();
            if (!acy.isFinishing()) {
                acy.finish();
                i.remove();
            }
        }

    }

    /**
     * 结束所有Activity
     *
     * @param app MyApp
     */
    public void intentToChat(MyApp app) {
        // 销毁所有Activity
        app.removeAll();
        // Finishes the registered activities through removeAll on the given instance, then asks
        // the JVM to collect garbage.
        System.gc();
    }


    //获取app默认语言
    public static Locale getSystemLacate() {
        // Returns the saved language if one is stored. Otherwise it returns only the system
        // language code, so zh_CN gives a Locale of "zh" with no country.
        String lang = AppConfigDao.getData("APP_LANGUAGE");
        if (!StringUtils.isEmpty(lang)) {
            return new Locale(lang);
        } else {
            return new Locale(Locale.getDefault().getLanguage());
        }
    }
}
