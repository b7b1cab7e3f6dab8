/*
 * Exposes a few stored values and two AppsFlyer calls to the uni-app JavaScript side. The media
 * source is read once and then cached in channel. The drama id, drama number and invite code are
 * removed right after reading, so each stored value is handed out once. Every getter returns its
 * default if reading throws.
 */
package io.dcloud.uniplugin;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.utils.SpUtil;

import java.util.Map;

public class AModule extends UniModule {
    private String channel;

    @UniJSMethod(uiThread = false)
    public String getMediaSource(){
        String defaultSource="timi";
        try {
            if (TextUtils.isEmpty(channel)){
                // SpUtil is consulted only while channel is empty, so after the first non-empty
                // read later calls return the cached value.
                channel= SpUtil.getString("pid","timi");
            }
            return channel;
        }catch (Exception e){
            return defaultSource;
        }
    }

    @UniJSMethod(uiThread = false)
    public String getAdDramaId(){
        try {
            String dramaId = SpUtil.getString("dramaId", "");
            SpUtil.remove("dramaId");
            return dramaId;

        }catch (Exception e){
            return "";
        }
    }

    @UniJSMethod(uiThread = false)
    public int getAdDramaNumber(){
        try {
            String  number = SpUtil.getString("dramaNumber", "1");
            // A stored value such as "abc" makes parseInt throw before the remove, so the catch
            // returns 1 and the key stays stored.
            int dramaNumber=Integer.parseInt(number);
            SpUtil.remove("dramaNumber");
            return dramaNumber;

        }catch (Exception e){
            return 1;
        }
    }

    @UniJSMethod(uiThread = false)
    public String getInviteCode(){
        try {
        String inv = SpUtil.getString("inv", "");
            SpUtil.remove("inv");
        return inv;
        }catch (Exception e){
            return "";
        }
    }

    @UniJSMethod
    public void logEvent(String  eventName, String eventValue){
        Log.e("logEvent",eventName+eventValue);
        // eventValue must be a JSON object string, for example {"level":"3"}, which fastjson turns
        // into the event's value map.
        AppsFlyerLib.getInstance().logEvent(mWXSDKInstance.getContext(), eventName, JSON.parseObject(eventValue, Map.class));
    }

    @UniJSMethod
    public void setUserId(String  userId){
        AppsFlyerLib.getInstance().setCustomerUserId(userId);

    }
}
