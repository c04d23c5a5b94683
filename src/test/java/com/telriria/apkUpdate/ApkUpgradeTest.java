/*
 * Runs ApkUpgrade against TestServer. Each test sets the "FILE,MD5" answer for one apkName, and
 * every apk_get download returns the text APK. Outcomes are read from what ApkUpgrade logs, which
 * Robolectric's ShadowLog holds, and from the files in the apk folder of external storage.
 */
package com.telriria.apkUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.telriria.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ApkUpgradeTest {

    /** An apk whose MD5 begins with a zero. */
    private static final String APK = "apk 12";
    /**
     * Thirty-two hex digits with the leading zero kept, given after the comma in the version
     * answers.
     */
    private static final String APK_MD5 = "0d8e47663be2c2a8bd080e68e0c8f045";

    private final Application app = RuntimeEnvironment.getApplication();
    private File apkFolder;
    private TestServer server;
    private ApkUpgrade apkUpgrade;

    /**
     * The TestServer constructor points Config.SERVER_URL at itself, so it has to be built before
     * ApkUpgrade.
     */
    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.answer("apk_get", APK);
        apkUpgrade = new ApkUpgrade(app);
        // The folder that ApkUpgrade downloads into and installs from.
        apkFolder = new File(Environment.getExternalStorageDirectory(), "apk");
    }

    @After
    public void tearDown() throws Exception {
        server.server.shutdown();
    }

    /** Waits for a log line that holds the text. */
    private void awaitLog(String text) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 s), over every log line of the test so far.
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no log with " + text);
    }

    /** What the stand-in su answers to the install of this file. */
    private String installed(String fileName) {
        // The text expected in the install log: successMsg, then the pm install -rf command with
        // the apk's full path in single quotes.
        return "successMsgpm install -rf '" + apkFolder + "/" + fileName + "'";
    }

    @Test
    public void newerPaymentApkIsDownloadedCheckedAndInstalledThroughSu() throws Exception {
        // 117 counts as newer than the payment app's own version, while 116, in the last test,
        // does not.
        server.answer("apkName=powerpayment-release", "powerpayment-release-117.apk," + APK_MD5);
        apkUpgrade.zftUpdate();
        // The download path is apk_get followed by the file name taken from the version answer.
        assertTrue(server.await("apk_get").getPath().endsWith("/DMCenter/adcloud/resourcefile/apk_get/powerpayment-release-117.apk"));
        awaitLog(installed("powerpayment-release-117.apk"));
        // The saved file holds exactly the bytes that TestServer served.
        assertEquals(APK, new String(Files.readAllBytes(new File(apkFolder, "powerpayment-release-117.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void newerAdPlayerApkIsDownloaded() throws Exception {
        // Registers com.usw.adplayer at versionCode 5, so the offered version 6 counts as newer.
        PackageInfo adPlayer = new PackageInfo();
        adPlayer.packageName = "com.usw.adplayer";
        adPlayer.versionCode = 5;
        shadowOf(app.getPackageManager()).installPackage(adPlayer);
        server.answer("apkName=adplayer-release", "adplayer-release-6.apk," + APK_MD5);
        apkUpgrade.ADupdate();
        server.await("apk_get/adplayer-release-6.apk");
        awaitLog(installed("adplayer-release-6.apk"));
        assertTrue(new File(apkFolder, "adplayer-release-6.apk").exists());
    }

    @Test
    public void apkFailingTheMd5CheckIsDeleted() throws Exception {
        // An MD5 that differs from the MD5 of the served bytes.
        server.answer("apkName=powerpayment-release", "powerpayment-release-117.apk,ffffffffffffffffffffffffffffffff");
        apkUpgrade.zftUpdate();
        awaitLog("文件验证失败");
        // Gives the deletion that follows the failure log time to happen.
        Thread.sleep(300);
        assertFalse(new File(apkFolder, "powerpayment-release-117.apk").exists());
    }

    @Test
    public void apkAlreadyThereIsCheckedAndInstalledWithoutDownload() throws Exception {
        // mkdirs returns false if the folder is already there, so the test starts from a folder it
        // made itself.
        assertTrue(apkFolder.mkdirs());
        Files.write(new File(apkFolder, "powerpayment-release-117.apk").toPath(), APK.getBytes(StandardCharsets.UTF_8));
        server.answer("apkName=powerpayment-release", "powerpayment-release-117.apk," + APK_MD5);
        apkUpgrade.zftUpdate();
        // The install log of a file already present carries this prefix before the usual install
        // text.
        awaitLog("升级文件存在时，" + installed("powerpayment-release-117.apk"));
        // The MD5 matched the existing file, so nothing was downloaded.
        assertEquals(0, server.all("apk_get").size());
    }

    @Test
    public void versionAnswerWithoutFileNameAndMd5IsLoggedInsteadOfThrown() throws Exception {
        // A JSON answer has no comma to split into a file name and an MD5.
        server.answer("apkName=powerpayment-release", "{\"code\":500}");
        apkUpgrade.zftUpdate();
        awaitLog("版本数据有误");
    }

    @Test
    public void versionNotNewerOrMissingApkDownloadsNothing() throws Exception {
        // No answer has been set yet, so TestServer replies "apk not exist" to
        // getNewestApkVersion.
        apkUpgrade.zftUpdate();
        // Waiting for the first request before changing the answer keeps that request from getting
        // the 116 answer.
        server.await("apkName=powerpayment-release");
        server.answer("apkName=powerpayment-release", "powerpayment-release-116.apk," + APK_MD5);
        apkUpgrade.zftUpdate();
        awaitLog("版本号一致，没有更新");
        // Leaves time for a download, so the count below would see one.
        Thread.sleep(300);
        assertEquals(0, server.all("apk_get").size());
    }
}
