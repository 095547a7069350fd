/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush; not rebuilt): what the user
 * did with a notification (see XGPushClickedResult.getActionType()).
 */
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0),
    delete(1);

    private final int type;

    NotificationAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
