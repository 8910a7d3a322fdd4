/*
 * Downloads an update APK on a background thread, checks that it is signed with the same
 * certificates as the running app, and hands a verified file to the system package installer.
 * doInBackground streams the file into the app's cache directory and publishes progress in
 * kilobytes, which onProgressUpdate passes to the caller's ProgressDialog. It returns the file's
 * absolute path, or null. onPostExecute gets that path on the main thread and, when it is not
 * null, starts an install intent. The caller creates the dialog, but doInBackground dismisses it
 * in its finally block whatever happens.
 */
package com.dalvadex.bpo.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dalvadex.bpo.R;

import org.xutils.common.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DownloadAppService extends AsyncTask<String, Integer, String> {
    private static final String TAG = "UPD";
    /**
     * Used only to name the cached file, so "2.1" gives obtrip2.1.apk.
     */
    private String ver;
    private Context context;
    ProgressDialog pd;

    public DownloadAppService(String ver, Context context,
                              ProgressDialog pd) {

        this.pd = pd;
        this.ver = ver;
        this.context = context;
    }

    protected void onPreExecute() {
    }

    /**
     * The params are ignored, because the URL comes from the http_service_url string resource. The
     * result is null when storage is not mounted, when the signatures differ, or when any
     * exception is thrown.
     */
    protected String doInBackground(String... params) {
        String result = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            //1,下载
            String state = Environment.getExternalStorageState();
            File file = null;
            // The download runs only when external storage reports MEDIA_MOUNTED, even though the
            // file is written to the internal cache directory.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                Log.d(TAG, "有访问权限");
                URL url = new URL(context.getString(R.string.http_service_url) + "/obtripGoGoGo.apk");
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                int max = conn.getContentLength();
                // The maximum is in kilobytes to match the published progress: a 3,145,728-byte
                // response gives 3072.
                pd.setMax(max / 1024);
                inputStream = conn.getInputStream();
                // 存在应用自己的缓存目录，校验签名后别的应用无法替换
                File sd = context.getCacheDir();
                file = new File(sd, "obtrip" + ver + ".apk");
                fileOutputStream = new FileOutputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                byte[] b = new byte[1024];
                int len = 0;
                int total = 0;
                while ((len = bufferedInputStream.read(b)) != -1) {
                    fileOutputStream.write(b, 0, len);
                    total += len;
                    // Progress counts whole kilobytes, so after 2,560 bytes it publishes 2.
                    publishProgress(total / 1024);
                }
                fileOutputStream.close();
                bufferedInputStream.close();
                inputStream.close();
                // The streams are closed first so that PackageManager parses a complete archive. A
                // file that fails the check is deleted and nulled, so the result becomes null.
                if (!hasSameSignature(file)) {
                    Log.d(TAG, "安装包签名不一致");
                    file.delete();
                    file = null;
                }
            } else {
                Log.d(TAG, "无访问权限");
            }
            if (file != null && file.exists() && file.canRead()) {
                result = file.getAbsolutePath();
            } else {
                result = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "下载更新", e);
            // The exception built here is caught at once, so the caller only ever sees a null
            // result.
            try {
                throw new Exception("DownloadAppService");
            } catch (Exception ex) {
            }
        } finally {
            // The streams are closed again here to cover failures that happen before the closes
            // inside the try block.
            IOUtil.closeQuietly(fileOutputStream);
            IOUtil.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
            // The dialog is dismissed on every path, failures included.
            pd.dismiss();
        }
        return result;
    }

    /**
     * Returns true only when the archive's set of signatures equals the installed app's set. It
     * returns false when either set is missing or empty, or when the app's own package is not
     * found.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores order and duplicates: installed {A,B} matches archive {B,A},
            // but {A} does not match {A,B}.
            Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the main thread with doInBackground's result. A null path means nothing is
     * installed.
     */
    protected void onPostExecute(String path) {
        //2,进行安装
        if (path != null) {
            Log.d(TAG, "安装新版本");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apk = new File(path);
            Uri uri;
            // On API 24 and later a content URI from FileProvider, with authority packageName +
            // ".fileprovider", is required. The read grant lets the installer open that URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below API 24 a file URI is used. The installer reads the path directly from the
                // app's private cache, so the file is made readable to everyone.
                apk.setReadable(true, false);// 安装器按路径读取
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // The value is kilobytes downloaded so far.
        int progress = values[0];

        pd.setProgress(progress);
    }
}
