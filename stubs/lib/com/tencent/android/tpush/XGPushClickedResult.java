/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush; not rebuilt): a notification
 * the user clicked or cleared. See XGPushBaseReceiver for the broadcast that carries it.
 */
package com.tencent.android.tpush;

/**
 * Only the action type and custom content are readable; the SDK class also has getters for id,
 * title and content.
 */
public class XGPushClickedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final int actionType;

    public XGPushClickedResult(long msgId, String title, String content, String customContent, int actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    /** NotificationAction.clicked.getType() or NotificationAction.delete.getType(). */
    public int getActionType() {
        return actionType;
    }

    /** The notification's custom key-value content, a JSON object text (or null). */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
