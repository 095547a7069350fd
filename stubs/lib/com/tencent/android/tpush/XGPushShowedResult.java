/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush; not rebuilt): a notification
 * that was shown. See XGPushBaseReceiver for the broadcast that carries it.
 */
package com.tencent.android.tpush;

/**
 * Only the push channel is readable; the SDK class also exposes id, title and content getters.
 */
public class XGPushShowedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final int pushChannel;

    public XGPushShowedResult(long msgId, String title, String content, String customContent, int pushChannel) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.pushChannel = pushChannel;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
