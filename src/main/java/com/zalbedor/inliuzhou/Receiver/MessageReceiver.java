/*
 * Handles callbacks from the push SDK for registration, unregistration, tag changes, notification
 * display and clicks, and pass-through messages. Most callbacks only build a short status text and
 * write it through LogUtils. The one path with real work is a clicked notification: its custom
 * JSON is parsed into a bundle_main, whose "act" picks either a mini-program launch or an activity
 * that receives the other fields as extras. The class holds no instance fields, so each callback
 * works only from its arguments.
 */
package com.zalbedor.inliuzhou.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalbedor.inliuzhou.Model.bundle_main;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.zalbedor.inliuzhou.Utils.Utils;
import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    // logcat中输出使用的LogTag
    public static final String LogTag = "MessageReceiver";

    public static final String TEST_ACTION = "com.qq.xgdemo.activity.TEST_ACTION";
    public static final String UPDATE_LISTVIEW_ACTION = "com.qq.xgdemo.activity.UPDATE_LISTVIEW";

    // 注册结果
    @Override
    public void onRegisterResult(final Context context, final int errorCode, final XGPushRegisterResult message) {
        // 注册的结果，返回到LogCat中
        if (context == null || message == null) {
            return;
        }

        String text = "";
        // An errorCode of 0 means success and logs the token; any other value is treated as
        // failure.
        if (errorCode == 0) {
            text = "注册成功1. token：" + message.getToken();
            setIsPushOn(true);
        } else {
            // Concatenation calls toString on the result object, so its summary precedes the error
            // code in the log.
            text = message + "注册失败，错误码：" + errorCode;
            show(context,"开启推送失败，请进入设置中手动打开或者尝试重启APP");
        }
        LogUtils.d(LogTag,text);
    }

    // 反注册结果
    @Override
    public void onUnregisterResult(final Context context, final int errorCode) {
        if (context == null) {
            return;
        }

        String text = "";
        // As with registration, only 0 counts as success; any other code takes the failure branch.
        if (errorCode == 0) {
            text = "反注册成功";
            setIsPushOn(false);
        } else {
            text = "反注册失败" + errorCode;
            show(context,"关闭推送失败，请重试");
        }
        LogUtils.d(LogTag,text);
    }

    // 设置标签结果
    @Override
    public void onSetTagResult(final Context context, final int errorCode, final String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // Tag set and delete results are only logged, with the tag name quoted in the text.
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        LogUtils.d(LogTag,text);
    }

    // 删除标签结果
    @Override
    public void onDeleteTagResult(final Context context, final int errorCode, final String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        LogUtils.d(LogTag,text);
    }

    // 查询标签结果
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        LogUtils.d(LogTag,"action - onQueryTagsResult, errorCode:" + errorCode + ", operateName:" + operateName + ", data: " + data);
    }

    // 通知展示
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // A null context or result skips logging entirely.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        String text = "您有1条新消息" + ", " + "通知被展示 ， " + notifiShowedRlt.toString()+", PushChannel:"+notifiShowedRlt.getPushChannel();
        LogUtils.d(LogTag,text);

    }



    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // A click and a delete each set the log text; any other action type leaves the text empty,
        // and an empty line is still logged.
        if (message.getActionType() == NotificationAction.clicked.getType()) {
            text = "通知被打开 :" + message;

            // 获取自定义key-value
            String customContent = message.getCustomContent();
            LogUtils.d(LogTag,customContent);
            // Null or empty custom content skips parsing, so the click is only logged.
            if (customContent != null && customContent.length() != 0) {
                try {
                    // Fields whose keys are absent keep whatever bundle_main initializes them to.
                    bundle_main bp=new bundle_main();
                    JSONObject obj = new JSONObject(customContent);
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case skips the field.
                    if (!obj.isNull("act")) {
                        String value1 = obj.getString("act");
                        bp.act=value1;
                    }
                    if ( obj.isNull("nID")) {
                    }else{
                        // getString coerces non-string values, so nID may arrive as a JSON number
                        // or a string.
                        String value2= obj.getString("nID");
                        if ( value2==null) {
                            bp.nID=0;
                        }else{
                            // For example, "42" becomes 42, while "abc" throws
                            // NumberFormatException; the catch below then ends the handler before
                            // any launch.
                            bp.nID=Integer.parseInt(value2);
                        }
                    }

                    if (!obj.isNull("nURL")) {
                        String value3= obj.getString("nURL");
                        // Both URL fields go through Utils.escapeURL before they are stored.
                        bp.nURL=Utils.escapeURL(value3);
                    }
                    if (!obj.isNull("nString")) {
                        String value4= obj.getString("nString");
                        bp.nString=value4;
                    }
                    if (!obj.isNull("nPic")) {
                        String value5= obj.getString("nPic");
                        bp.nPic=Utils.escapeURL(value5);
                    }
                    LogUtils.d(LogTag,"act:"+bp.act);
                    LogUtils.d(LogTag,"nID:"+bp.nID);
                    LogUtils.d(LogTag,"nURL:"+bp.nURL);
                    LogUtils.d(LogTag,"nString:"+bp.nString);
                    LogUtils.d(LogTag,"nPic:"+bp.nPic);
                    // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
                    // Activity, and startActivity from such a context needs a new task.
                    Intent intent=new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle =new Bundle();
                    if(bp.act!=null){
                        // The act value is mapped to a class name; a null act or a null mapping
                        // result means nothing is launched.
                        String callClass=Utils.changeTagName(bp.act);
                        if(callClass!=null){
                            // This special name sends nURL to Utils.openWxApplet instead of
                            // starting an activity, and the other fields are not used.
                            if(callClass.equals("com.zalbedor.WxApplet")){
                                Utils.openWxApplet(context,bp.nURL);
                            }else{
                                // setClassName with a Context resolves callClass within this app's
                                // own package.
                                intent.setClassName(context,callClass);
                                bundle.putInt("nID",bp.nID);	//put it in a new bundle to parcel
                                bundle.putString("nURL",bp.nURL);
                                bundle.putString("nString",bp.nString);
                                bundle.putString("nPic",bp.nPic);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(LogTag,"Exception:"+e.toString());
                }
            }
        } else if (message.getActionType() == NotificationAction.delete.getType()) {
            text = "通知被清除 :" + message;
        }

        LogUtils.d(LogTag,text);
    }
    // 不做任何提示
    private void show(Context context, String text) {
    }

    // 处理透传消息
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Unlike the other callbacks, message is not checked for null before use here.
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                // Only the "key" entry of the custom content is read; malformed JSON is caught,
                // and the message text is still logged afterwards.
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtils.d(LogTag,"get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LogUtils.d(LogTag,text);

    }

    /**
     * Account and attribute results are accepted and ignored.
     */
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {

    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attribute) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {

    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attribute) {

    }

    // 推送开关状态不做保存
    public void setIsPushOn(boolean isOn) {
    }
}
