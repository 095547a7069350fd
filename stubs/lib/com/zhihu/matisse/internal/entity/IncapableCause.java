/*
 * Part of the Matisse replacement (see com.zhihu.matisse.Matisse): why a filter rejects an item,
 * and how the message is shown (TOAST and DIALOG both show a toast here; NONE shows nothing).
 */
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    public static final int TOAST = 0;
    public static final int DIALOG = 1;
    public static final int NONE = 2;

    private final int form;
    private final String message;

    public IncapableCause(String message) {
        this(TOAST, message);
    }

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public int getForm() {
        return form;
    }

    public String getMessage() {
        return message;
    }
}
