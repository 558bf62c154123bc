/*
 * Checks a server for a newer app build and, if one exists, asks the user whether to download it.
 * The sub-thread derives a base address from the service url, fetches an update XML, and compares
 * its version attribute with the installed version name, both turned into integers by
 * StringHelp.versionToInteger. If the remote number is larger, it posts a dialog whose confirm
 * button starts ThinkAndroidDownLoader for the matching apk. The method returns before the user
 * answers, so the result only says whether an update was found.
 */
package com.quaralia.androidmobile.bizlogic.update.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.net.download.ThinkAndroidDownLoader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 功能说明：自动更新
 */

public class UpdateTask extends EpointTask {
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * task, so the dialog runnable runs there and not on the sub-thread.
     */
    Handler handler = new Handler();

    public UpdateTask(EpointActivityBase eab, Map<String, Object> params) {
        super(eab, params);
    }

    @Override
    public Object executeInSubThread() {
        final Context con = (Context) getParams().get("context");
        String updatesavepath = getParams().get("updatepath").toString();
        Object apkType = getParams().get("apkType");
        String url = getParams().get("url").toString();
        String updatepath = "updateclient/update_hd.xml";
        String updatepathapk = "updateclient/update_hd.apk";
        // apkType is compared as an Object, so only the String "1" selects the update.xml and
        // update.apk pair; any other value, a missing key or an Integer 1 keeps the _hd names.
        if ("1".equals(apkType)) {
            updatepath = "updateclient/update.xml";
            updatepathapk = "updateclient/update.apk";
        }
        //处理下url，截去/mobile之类的
        String[] ss = url.split("/");
        String downurl = "";
        for (int i = 0; i < (ss.length - 1); i++) {
            downurl += ss[i] + "/";
        }
        final String xmlurl = downurl + updatepath;
        final String apkurl = downurl + updatepathapk;
        String bs = HttpUtil.getHttpBackOrigion(xmlurl);
        String versionStr = StringHelp.getXMLAtt(bs, "version");
        int remoteversion = StringHelp.versionToInteger(versionStr);
        int localversion = StringHelp.versionToInteger(PhoneHelp.getVersionName(con));
        final String updateinfo = StringHelp.getXMLAtt(bs, "updateinfo");
        final String  savepath =updatesavepath;
        boolean hasUpdate = false;
        if (remoteversion > localversion) {
            hasUpdate = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = "\n检测到软件升级,是否立即更新？";
                    if (updateinfo.length() > 0) {
                        msg += "\n" + updateinfo;
                    }
                    AlertDialog ad = new AlertDialog.Builder(con)
                            .setTitle("升级提示")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new ThinkAndroidDownLoader(con, apkurl, savepath + "update.apk").start();
                                }
                            })
                            .setNegativeButton("取消", null).setMessage(msg).create();
                    ad.show();
                }
            });
        }
        return hasUpdate;
    }
}
