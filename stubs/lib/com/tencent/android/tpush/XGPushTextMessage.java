/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush; not rebuilt): a pass-through
 * (silent) message. See XGPushBaseReceiver for the broadcast that carries it.
 */
package com.tencent.android.tpush;

/**
 * Only custom content is readable; the SDK class also has getTitle and getContent.
 */
public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /** The message's custom key-value content, a JSON object text (or null). */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
