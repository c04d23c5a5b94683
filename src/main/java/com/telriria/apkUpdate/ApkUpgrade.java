/*
 * Checks the server for newer builds of two APKs and, when the published one is newer than what is
 * installed, downloads it to external storage, verifies its MD5 and installs it with a shell pm
 * command. zftUpdate and ADupdate each send an asynchronous request through requestVersion. Their
 * callbacks parse a "fileName,md5" reply, compare the number in the file name with the local
 * version (VersionCheck for this app, ADVersionCheck for another package) and start a
 * FileDownloadThread. That thread reuses an earlier download whose MD5 matches, or enqueues a new
 * download whose callback writes, verifies and installs the file. All network work finishes on
 * OkHttp callback threads, so the public methods return at once.
 */
package com.telriria.apkUpdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.telriria.utils.Config;
import com.telriria.utils.LL;
import com.telriria.utils.ShellUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能：进行apk的升级，条件为：已root的设备
 * <p>
 * 流程为：获取服务器上的版本号比对，判断是否有更新；有：下载；下载成功：校验并安装；失败：记录日志
 */

public class ApkUpgrade {

    /**
     * Used only for PackageManager lookups of installed version codes.
     */
    Context context;
    /**
     * Version-query URLs are built once here from Config.SERVER_URL; each names the APK the server
     * should report on.
     */
    private String zftVersionUrl;
    private String ADVersionUrl;
    public ApkUpgrade(Context context) {
        zftVersionUrl = Config.SERVER_URL + "/adcloud/resourcefile/getNewestApkVersion?apkName=powerpayment-release.apk";
        ADVersionUrl = Config.SERVER_URL + "/adcloud/resourcefile/getNewestApkVersion?apkName=adplayer-release.apk";
        this.context = context;
    }

    /**
     * 支付通用升级
     */
    public void zftUpdate() {
        // The callback runs on an OkHttp worker thread, not on the thread that called zftUpdate.
        requestVersion(zftVersionUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LL.e("TAG", "获取版本号失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as one string, expected as "fileName,md5".
                String data = response.body().string();
                LL.i("TAG", "zft 获取版本返回的数据：" + data);
                // Either reply means nothing is published, so the method stops without starting a
                // download.
                if ("apk not exist".equals(data) || "".equals(data)) {
                    return;
                }
                // Malformed replies end in the catch below: a missing comma fails at index 1, a
                // name without '-' or '.' fails in substring, and a non-numeric version fails in
                // parseInt, all of which are RuntimeExceptions.
                try {
                    String[] versionAndMd5 = data.split(",");
                    //获取  文件名
                    String fileName = versionAndMd5[0];
                    LL.i("TAG", "fileName :--->" + fileName);
                    //根据文件名，取出版本号
                    final String versionNumber = fileName.substring(fileName.lastIndexOf('-') + 1, fileName.lastIndexOf("."));
                    LL.i("TAG", "versionNumber:--->" + versionNumber);
                    //根据文件名组装成  下载地址
                    String downloadUrl = Config.SERVER_URL + "/adcloud/resourcefile/apk_get/" + fileName;
                    LL.i("TAG", "拼接的下载地址为:--->" + downloadUrl);

                    //获取   MD5值
                    final String versionMd5 = versionAndMd5[1];
                    LL.i("TAG", "versionMd5:--->" + versionMd5);

                    //检测版本是否有更新：        有：下载      没有：返回（可以给出提示）
                    if (!VersionCheck(Integer.parseInt(versionNumber))) {
                        LL.i("TAG", "版本号一致，没有更新");
                    } else {
                        LL.i("TAG", "有更新!");
                        if (versionMd5 != null) {
                            LL.i("TAG", "versionMd5不为空，可以开始下载！");
                            // Each detected update starts its own thread; the last path segment of
                            // downloadUrl becomes the saved file name.
                            FileDownloadThread downloadThread = new FileDownloadThread(downloadUrl, versionMd5);
                            downloadThread.start();
                        } else{
                            LL.i("TAG", "MD5值为空");
                        }
                    }
                } catch (RuntimeException e) {
                    LL.e("TAG", "版本数据有误：" + data);
                }
            }
        });
    }


    /**
     * Same parsing and download flow as zftUpdate, but the version check is made against another
     * installed package through ADVersionCheck.
     */
    public void ADupdate() {
        requestVersion(ADVersionUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LL.e("TAG", "AD 获取版本号失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LL.i("TAG", "AD 获取版本返回的数据：" + data);
                if ("apk not exist".equals(data) || "".equals(data)) {
                    return;
                }
                try {
                    String[] versionAndMd5 = data.split(",");
                    //获取  文件名
                    String fileName = versionAndMd5[0];
                    LL.i("TAG", "AD fileName :--->" + fileName);
                    //根据文件名，取出版本号
                    final String versionNumber = fileName.substring(fileName.lastIndexOf('-') + 1, fileName.lastIndexOf("."));
                    LL.i("TAG", "AD versionNumber:--->" + versionNumber);
                    //根据文件名组装成  下载地址
                    String downloadUrl = Config.SERVER_URL + "/adcloud/resourcefile/apk_get/" + fileName;
                    LL.i("TAG", "AD 拼接的下载地址为:--->" + downloadUrl);

                    //获取   MD5值
                    final String versionMd5 = versionAndMd5[1];
                    LL.i("TAG", "AD versionMd5:--->" + versionMd5);

                    //检测版本是否有更新：        有：下载      没有：返回（可以给出提示）
                    if (!ADVersionCheck(Integer.parseInt(versionNumber))) {
                        LL.i("TAG", "AD 版本号一致，没有更新");
                    } else {
                        LL.i("TAG", "AD 有更新!");
                        if (versionMd5 != null) {
                            LL.i("TAG", "AD versionMd5不为空，可以开始下载！");
                            // The AD APK goes through the same download, MD5 check and pm install
                            // path as the payment APK.
                            FileDownloadThread downloadThread = new FileDownloadThread(downloadUrl, versionMd5);
                            downloadThread.start();
                        } else{
                            LL.i("TAG", "AD MD5值为空");
                        }
                    }
                } catch (RuntimeException e) {
                    LL.e("TAG", "AD 版本数据有误：" + data);
                }
            }
        });
    }

    /**
     * 单线程下载文件（文件夹的建立，下载回调，校验与安装）
     */
    private class FileDownloadThread extends Thread {
        private String downloadUrl;
        private String fileName;
        /**
         * Folder "apk" under the external storage root; both the download branch and the
         * existing-file branch read and write SDPath/fileName.
         */
        private String SDPath;
        /**
         * Expected hex digest from the server, compared as an exact string.
         */
        private String MD5;

        private FileDownloadThread(String url, String MD5) {
            this.MD5 = MD5;
            downloadUrl = url;
            //从downloadUrl中得到文件名
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
            // The path is fixed when the thread is built, not when it runs.
            SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk";
        }

        @Override
        public void run() {
            // The thread was created without a Runnable, so Thread.run does nothing here.
            super.run();
            //判断文件是否存在，如果已经存在，校验后直接进行安装，如果还没有下载，先下载再安装
            if (!isFileExists(SDPath, fileName)) {
                //直接下载
                fileDownload(downloadUrl, new Callback() {
                    // Runs on an OkHttp thread after run() has already returned, so this thread
                    // only schedules the download.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LL.d("h_bl", "下载失败：");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[4096];
                        FileOutputStream fos = null;
                        LL.i("TAG", "下载路径为：" + SDPath);
                        //创建文件夹，如果没有
                        if (!isFolderExists(SDPath)) {
                            LL.i("TAG", "文件夹不存在或创建失败！");
                            // The response is closed before returning so its connection is
                            // released even though the body is never read.
                            response.close();
                            return;
                        } else {
                            LL.i("TAG", "文件夹已创建或已存在");
                        }
                        try {
                            //从response中获取一个输入流
                            is = response.body().byteStream();
                            //获取到该文件的大小
                            long total = response.body().contentLength();
                            //创建一个新的文件
                            File file = new File(SDPath, fileName);
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            //下载文件
                            int len = 0;
                            // Copies the body in 4096-byte chunks until read returns -1 at end of
                            // stream.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // For example, sum 2048 of total 8192 gives 25; the value is only
                                // logged.
                                int progress = (int) (sum * 1.0f / total * 100);

                                //可以通过Handler将下载进度传递个进度条
                                LL.i("TAG", "progress=" + progress);
                            }
                            fos.flush();
                            //下载完成
                            LL.i("TAG", "文件下载成功");
                            //进行md5验证
                            if (MD5Verify(file, MD5)) {
                                LL.i("TAG", "文件验证成功");
                                //进行安装
                                //判断是否有权限
                                if (ShellUtils.checkRootPermission()) {
                                    LL.i("TAG", "有权限");
                                    //有权限
                                    String apkPath = SDPath + "/" + fileName;
                                    // The path is single-quoted so spaces or shell characters in
                                    // the file name reach pm as one argument.
                                    String cmd = "pm install -rf " + shellQuote(apkPath);
                                    // The command's output is only logged; a failed install is not
                                    // retried.
                                    ShellUtils.CommandResult commandResult = ShellUtils.execCommand(cmd, true);
                                    LL.i("TAG", "errorMsg" + commandResult.errorMsg);
                                    LL.i("TAG", "successMsg" + commandResult.successMsg);
                                } else {
                                    LL.i("TAG", "没权限");
                                    //无权限
                                }
                            } else {
                                // Deleting the bad file makes the next run download again instead
                                // of taking the existing-file branch.
                                LL.e("TAG", "文件验证失败");
                                //删除已经下载的文件
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LL.e("TAG", "文件下载失败");
                        } finally {
                            // Streams are closed here whether the copy, verification or install
                            // succeeded or threw.
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });
            } else {
                // A file already on disk is checked against the server MD5 before it is installed.
                LL.i("TAG", "升级文件已存在");
                //进行安装
                File file = new File(SDPath + "/" + fileName);
                // getFileMD5 returns null on any read error; MD5.equals(null) is false, so such a
                // file is deleted too.
                String versionMD5 = getFileMD5(file);
                if (MD5.equals(versionMD5)) {
                    //直接进行安装
                    LL.i("TAG", "MD5值与服务器一致，进行安装");
                    String apkPath = SDPath + "/" + fileName;
                    String cmd = "pm install -rf " + shellQuote(apkPath);
                    // This branch runs pm directly, without the checkRootPermission call made
                    // after a fresh download.
                    ShellUtils.CommandResult commandResult = ShellUtils.execCommand(cmd, true);
                    LL.i("TAG", "升级文件存在时，errorMsg" + commandResult.errorMsg);
                    LL.i("TAG", "升级文件存在时，successMsg" + commandResult.successMsg);
                } else {
                    //删除损坏的文件
                    file.delete();
                    // No download is started here; a later update call finds no file and downloads
                    // it again.
                    LL.i("TAG", "MD5值与服务器不一致，删除损坏的安装包");

                }
            }
        }

        /**
         * The local fileName is only logged; the caller's callback writes the file.
         */
        private void fileDownload(String downloadUrl, Callback callback) {
            //取出文件名
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
            LL.i("TAG", "文件名" + fileName);
            LL.i("TAG", "downloadUrl的地址为：" + downloadUrl);
            // A new client is built for each download; enqueue returns immediately.
            OkHttpClient mOkHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(downloadUrl).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(callback);
        }

        /**
         * Maps the whole file read-only and hashes it in one update call; any exception leaves the
         * result null.
         */
        private String getFileMD5(File file) {
            String value = null;
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(byteBuffer);
                // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a
                // digest starting with byte 0x0a gives "0a…" rather than losing the zero.
                BigInteger bi = new BigInteger(1, md5.digest());
                value = String.format("%032x", bi);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return value;
        }

        /**
         * The comparison is case-sensitive, so the server value must be the same 32 lowercase hex
         * characters that getFileMD5 produces.
         */
        private boolean MD5Verify(File file, String versionMd5) {
            String MD5 = getFileMD5(file);
            LL.i("TAG", "从文件获取的MD5值为：--->" + MD5);
            if (MD5 != null && versionMd5 != null) {
                return MD5.equals(versionMd5);
            } else {
                return false;
            }
        }
    }

    /**
     * 将路径用单引号包起来，防止文件名中的特殊字符被shell解释
     */
    private static String shellQuote(String path) {
        // Each embedded quote becomes '\'' so the quoting cannot be closed early, e.g. a'b becomes
        // 'a'\''b'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    /**
     * 判断文件夹是否存在，如果存在就返回true，否则就建立，然后返回true，如果
     * 建立失败，就返回false
     */
    private static boolean isFolderExists(String strFolder) {
        // Returns mkdirs' result when the path is missing, so a failed creation reports false and
        // the caller abandons the download.
        File file = new File(strFolder);

        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;
    }

    /**
     * Checks existence only; the caller checks content through the MD5.
     */
    private static boolean isFileExists(String path, String fileName) {
        File file = new File(path + "/" + fileName);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 得到本地应用当前版本号
     */
    public int getNativeVersion() throws PackageManager.NameNotFoundException {
//        返回包管理器
        PackageManager packageManager = context.getPackageManager();
//        得到本应用包的信息
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        // Version code of this app's own package, compared with the server number in VersionCheck.
        return packInfo.versionCode;
    }

    /**
     * 比较本地版本和服务器版本大小
     */
    private boolean VersionCheck(int versionNumber) {
        // If the lookup throws, the local version stays 0, so any positive server version counts
        // as newer.
        int NativeVersion = 0;
        try {
            NativeVersion = getNativeVersion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LL.i("TAG", "zft本地版本为：" + NativeVersion);
        LL.i("TAG", "zft远程版本为：" + versionNumber);
        // Only a strictly newer server version triggers a download; for local 25 and server 25
        // this returns false.
        if (NativeVersion < versionNumber) {
            // 本地版本与远程版本比较
            return true;
        }
        return false;
    }

    /**
     * Any exception, including the package not being installed, returns false, so no download
     * starts in that case; local 12 with server 13 returns true, local 12 with server 12 returns
     * false.
     */
    private boolean ADVersionCheck(int versionNumber) {
        try {
            int Version = getVersionCode(context, "com.usw.adplayer");
            LL.i("TAG", "AD 本地应用版本号: " + Version);
            if (Version >= versionNumber) {
                // 本地版本是否大于等于远程版本
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 得到应用版本号
     */
    private int getVersionCode(Context context, String packageName) throws Exception {
//        返回包管理器
        PackageManager packageManager = context.getPackageManager();
//        得到本应用包的信息
        PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
        // Throws when the named package is not installed, which ADVersionCheck turns into "no
        // update".
        return packInfo.versionCode;
    }

    /**
     * 向指定的服务器地址请求版本号
     *
     * @param versionUrl 获取版本号的URl
     * @param callback   回调onFailure失败；onResponse 成功
     */
    private void requestVersion(String versionUrl, Callback callback) {
        // A new client is built per request; the call is queued and its result arrives later on
        // the given callback.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(versionUrl).build();
        Call call = mOkHttpClient.newCall(request);

        //请求加入调度
        call.enqueue(callback);
    }
}
