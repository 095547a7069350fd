/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush; not rebuilt): the receiver
 * the app extends. There is no push service here; whatever plays its part sends one of these
 * broadcasts to the app's subclass (registered in the manifest for both actions):
 *
 * action "com.tencent.android.xg.vip.action.PUSH_MESSAGE" (ACTION_PUSH_MESSAGE), a pass-through
 *   message -> onTextMessage(ctx, new XGPushTextMessage(title, content, customContent))
 *
 * action "com.tencent.android.xg.vip.action.FEEDBACK" (ACTION_FEEDBACK), extra "type" (String):
 *   "register"          -> onRegisterResult(ctx, errorCode, new XGPushRegisterResult(token))
 *   "unregister"        -> onUnregisterResult(ctx, errorCode)
 *   "set_tag" / "delete_tag"             -> onSetTagResult / onDeleteTagResult(ctx, errorCode, tagName)
 *   "query_tags"        -> onQueryTagsResult(ctx, errorCode, data, operateName)
 *   "set_account" / "delete_account"     -> onSetAccountResult / onDeleteAccountResult(ctx, errorCode, account)
 *   "set_attribute" / "delete_attribute" -> onSetAttributeResult / onDeleteAttributeResult(ctx, errorCode, attribute)
 *   "showed"            -> onNotificationShowedResult(ctx, XGPushShowedResult(msgId, title, content, customContent, pushChannel))
 *   "clicked"           -> onNotificationClickedResult(ctx, XGPushClickedResult(msgId, title, content, customContent, actionType))
 *
 * Extras (all optional): "errorCode" int (default 0), "token", "tagName", "data", "operateName",
 * "account", "attribute", "title", "content", "customContent" (String; the JSON object text that
 * getCustomContent() returns), "msgId" long, "pushChannel" int, "actionType" int (default
 * NotificationAction.clicked.getType(), 0; NotificationAction.delete is 1).
 * Other actions and types are ignored.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String customContent = intent.getStringExtra("customContent");
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
            return;
        }
        String type = intent.getStringExtra("type");
        if (!ACTION_FEEDBACK.equals(intent.getAction()) || type == null) {
            return;
        }
        int errorCode = intent.getIntExtra("errorCode", 0);
        long msgId = intent.getLongExtra("msgId", 0L);
        switch (type) {
            case "register":
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case "unregister":
                onUnregisterResult(context, errorCode);
                break;
            case "set_tag":
                onSetTagResult(context, errorCode, intent.getStringExtra("tagName"));
                break;
            case "delete_tag":
                onDeleteTagResult(context, errorCode, intent.getStringExtra("tagName"));
                break;
            case "query_tags":
                onQueryTagsResult(context, errorCode, intent.getStringExtra("data"), intent.getStringExtra("operateName"));
                break;
            case "set_account":
                onSetAccountResult(context, errorCode, intent.getStringExtra("account"));
                break;
            case "delete_account":
                onDeleteAccountResult(context, errorCode, intent.getStringExtra("account"));
                break;
            case "set_attribute":
                onSetAttributeResult(context, errorCode, intent.getStringExtra("attribute"));
                break;
            case "delete_attribute":
                onDeleteAttributeResult(context, errorCode, intent.getStringExtra("attribute"));
                break;
            case "showed":
                onNotificationShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent,
                        intent.getIntExtra("pushChannel", 0)));
                break;
            case "clicked":
                onNotificationClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent,
                        intent.getIntExtra("actionType", NotificationAction.clicked.getType())));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);
}
