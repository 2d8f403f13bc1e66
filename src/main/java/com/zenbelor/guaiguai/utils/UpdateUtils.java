/*
 * Checks at most once per calendar day whether a newer app version is published through
 * MobclickAgent online config parameters, and if so offers it in a dialog. checkForUpdate compares
 * the stored last-check day with today and records today. It then parses the remote version code
 * against Constant.versionCode and picks the download link for the current client type.
 * showUpdateDialog shows the offer and opens that link in an external viewer when the user
 * confirms.
 */
package com.zenbelor.guaiguai.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.config.UmengConstant;
import com.zenbelor.guaiguai.view.CommonDialog;

public class UpdateUtils {
    @SuppressWarnings("unused")
    public static void checkForUpdate(final Activity context) {
        long updateTime = AccountManager.getUpdateTime();
        long currentTime = System.currentTimeMillis();
        String updateStr = DateUtils.getDateFormat(updateTime, "yyyy-MM-dd");
        String currentStr = DateUtils.getDateFormat(currentTime, "yyyy-MM-dd");
        // Both days are formatted as zero-padded yyyy-MM-dd, so string order matches date order; a
        // positive result means today is later than the last check, so repeated calls on the same
        // day do nothing.
        if (currentStr.compareTo(updateStr) > 0) {
            // save updateTime
            AccountManager.saveUpdateTime(currentTime);
            // check update
            final String versionCodeStr = MobclickAgent.getConfigParams(context, UmengConstant.KEY_VERSION_CODE);
            final String versionName = MobclickAgent.getConfigParams(context, UmengConstant.KEY_VERSION_NAME);
            String forceUpdate = MobclickAgent.getConfigParams(context, UmengConstant.KEY_FORCE_UPDATE);
            final String downloadUrlTeachter = MobclickAgent.getConfigParams(context, UmengConstant.KEY_DOWNLOAD_URL_TEACHER);
            final String downloadUrlParent = MobclickAgent.getConfigParams(context, UmengConstant.KEY_DOWNLOAD_URL_PARENT);
            final String updateDesc = MobclickAgent.getConfigParams(context, UmengConstant.KEY_UPDATE_DESC);

            int curVersionCode = Constant.versionCode;
            // Stays 0 when the remote code is empty or not an integer, so the comparison below
            // fails and no dialog appears; because today was already saved, the next attempt
            // happens on a later day.
            int newVersionCode = 0;
            if (!TextUtils.isEmpty(versionCodeStr)) {
                try {
                    newVersionCode = Integer.parseInt(versionCodeStr);
                } catch (Exception e) {
                }
            }
            if (newVersionCode > curVersionCode) {
                String downloadUrl;
                // 100 is the parent client
                if (Constant.clientType == Constant.USERTYPE_PARENT) {
                    // Parent clients get the parent link; every other client type gets the teacher
                    // link.
                    downloadUrl = downloadUrlParent;
                } else {
                    downloadUrl = downloadUrlTeachter;
                }
                showUpdateDialog(context, versionName, updateDesc, downloadUrl);
            }
        }
    }

    private static void showUpdateDialog(final Activity context, final String versionName, String desc, final String url) {
        // Returns without showing anything when there is no activity or it is already finishing.
        if (context == null || context.isFinishing()) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(context.getString(R.string.update_title, versionName));
        String str = context.getString(R.string.update_content);
        // The remote description, when present, is appended on its own line below the fixed update
        // text.
        if (!TextUtils.isEmpty(desc)) {
            str += "\n" + desc;
        }
        dialog.setType(CommonDialog.TYPE_MESSAGE);
        dialog.setMessage(str);
        dialog.setLeftButton(R.string.next_time, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the download URL to whichever app handles ACTION_VIEW for it, then closes
                // the dialog.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_uri_browsers = Uri.parse(url);
                intent.setData(content_uri_browsers);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setParams(context);
        dialog.show();

    }
}
