/*
 * Sets up install attribution when the app starts and turns the result into stored values that the
 * rest of the app reads through SpUtil: af_status, pid, inv, dramaId and dramaNumber. start
 * decrypts the SDK key, registers a conversion listener with init, and only then calls start to
 * send the launch. Conversion success, conversion or attribution failure and a failed launch each
 * post a StartEvent on EventBus, so a waiting screen can move on. Conversion data is parsed by
 * convertData from the campaign string and, as a fallback, from the query of the af_android_url
 * deep link. The shared instance comes from getInstance.
 */
package com.garratra.video.aa;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.garratra.video.event.StartEvent;
import com.garratra.video.util.AES;

import io.dcloud.uniplugin.utils.SpUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AManager {
    /**
     * Kept encrypted and only turned into the SDK key by AES.decrypt inside start.
     */
    private final String _KEY = "2/qj+Pw+8rh3j73bxc1kAaRobPVK8o7yr+eutKCXsBo=";
    private final String TAG = "AManager";
    private static final AManager instance = new AManager();

    public AManager(){}

    public static AManager getInstance() {
        return instance;
    }

    /**
     * init must run before start so the conversion listener is in place when the launch request
     * returns.
     */
    public void start(Context context) {
        String af_key = AES.decrypt(_KEY);
        // With no key, neither init nor start runs, so no StartEvent comes from here and a waiting
        // screen has to rely on its own timers.
        if (af_key == null){
            return;
        }
        AppsFlyerLib.getInstance().init(af_key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                Log.e(TAG,"onConversionDataSuccess="+conversionDataMap.toString());
                String af_status = SpUtil.getString("af_status","");
                String pid = SpUtil.getString("pid","");
                // Once both af_status and pid are stored, later conversion callbacks return here,
                // so nothing stored changes and no StartEvent is posted.
                if(!TextUtils.isEmpty(af_status) && !TextUtils.isEmpty(pid)){
                    return;
                }
                // A missing af_status key leaves any earlier stored value in place.
                Object statusObj = conversionDataMap.get("af_status");
                if(statusObj != null){
                    SpUtil.put("af_status",String.valueOf(statusObj));
                }
                convertData(conversionDataMap);
                // Posted after convertData, so a subscriber that reacts to the event already finds
                // the stored pid and drama values.
                EventBus.getDefault().post(new StartEvent(System.currentTimeMillis(),"onConversionDataSuccess"));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                // Failures post a StartEvent as well, with the callback name as its text, so
                // subscribers need not wait for a timeout.
                EventBus.getDefault().post(new StartEvent(System.currentTimeMillis(),"onConversionDataFail"));
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Only logged; this callback stores nothing and posts no event.
                Log.e(TAG,"onAppOpenAttribution=" + attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                EventBus.getDefault().post(new StartEvent(System.currentTimeMillis(),"onAttributionFailure"));
            }
        }, context);
        AppsFlyerLib.getInstance().start(context, af_key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDescription) {
                Log.e(TAG, "Launch failed to be sent:\n" +
                        "Error code: " + errorCode + "\n"
                        + "Error description: " + errorDescription);
                // A failed launch posts the error description as the event text.
                EventBus.getDefault().post(new StartEvent(System.currentTimeMillis(),errorDescription));
            }
        });
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * Example: a campaign of "ad--12-3" has no "__", so pid becomes the whole string "ad--12-3";
     * the second "--" piece "12-3" stores dramaId "12" and dramaNumber "3".
     */
    private void convertData(Map<String, Object> conversionDataMap){
        try {
            // A value that is not a String throws here, and the outer catch then skips all of the
            // parsing, including the deep-link fallback.
            String campaign = (String) conversionDataMap.get("campaign");
            String pid = (String) conversionDataMap.get("media_source");
            String inv = (String) conversionDataMap.get("inv");
            if(inv != null){
                SpUtil.put("inv", inv);
            }
            if (!TextUtils.isEmpty(campaign)) {
                // Whenever campaign is non-empty and the split yields at least one piece, the last
                // "__" piece replaces media_source as pid.
                String[] campaignArr = campaign.split("__");
                if (campaignArr.length > 0) {
                    pid = campaignArr[campaignArr.length - 1];
                }
                String[] itemIds = campaign.split("--");
                if(itemIds.length >=2){
                    String[] val = itemIds[1].split("-");
                    // A piece with no "-" stores only dramaId and leaves any earlier dramaNumber
                    // as it was.
                    if(val.length > 1){
                        SpUtil.put("dramaId", val[0]);
                        SpUtil.put("dramaNumber", val[1]);
                    } else{
                        SpUtil.put("dramaId", val[0]);
                    }
                }
            }
            // pid is written only while none is stored, so the first attribution to supply one
            // keeps it.
            if(TextUtils.isEmpty(SpUtil.getString("pid",""))
                    && pid != null){
                SpUtil.put("pid", pid);
            }
            // If campaign, pid or inv is still empty, the af_android_url entry is parsed as a URI
            // and its query parameters take over the same roles.
            if(TextUtils.isEmpty(campaign) || TextUtils.isEmpty(pid) || TextUtils.isEmpty(inv)){
                for (Object key : conversionDataMap.keySet()) {
                    Log.d(TAG, key+"="+conversionDataMap.get(key));
                    if(key.equals("af_android_url")){
                        try{
                            String deepLink = String.valueOf(conversionDataMap.get(key));
                            Uri uri = Uri.parse(deepLink);

                            // Each absent query parameter yields null here and replaces the value
                            // taken from the conversion map.
                            inv = uri.getQueryParameter("inv");
                            pid = uri.getQueryParameter("pid");
                            String mediaSource = uri.getQueryParameter("media_source");
                            campaign = uri.getQueryParameter("campaign");

                            if(inv != null){
                                SpUtil.put("inv", inv);
                            }
                            if (!TextUtils.isEmpty(campaign)) {
                                String[] campaignArr = campaign.split("__");
                                if (campaignArr.length > 0) {
                                    pid = campaignArr[campaignArr.length - 1];
                                    // Keeps media_source in step with the pid derived from the
                                    // campaign, so either fallback below stores the same value.
                                    mediaSource = pid;
                                }
                                String[] itemIds = campaign.split("--");
                                if(itemIds.length >=2){
                                    String[] val = itemIds[1].split("-");
                                    if(val.length > 1){
                                        SpUtil.put("dramaId", val[0]);
                                        SpUtil.put("dramaNumber", val[1]);
                                    } else{
                                        SpUtil.put("dramaId", val[0]);
                                    }
                                }
                            }
                            // The pid query parameter or campaign-derived pid comes first;
                            // media_source is stored only when pid is null.
                            if(TextUtils.isEmpty(SpUtil.getString("pid",""))){
                                if(pid != null){
                                    SpUtil.put("pid", pid);
                                } else if(mediaSource != null){
                                    SpUtil.put("pid", mediaSource);
                                }
                            }
                        } catch (Exception e){
                            // A bad link is only logged; the scan goes on over the remaining keys.
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
