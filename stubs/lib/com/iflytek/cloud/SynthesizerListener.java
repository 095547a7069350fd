/*
 * Stand-in for the iFlytek cloud speech SDK (com.iflytek.cloud; not rebuilt): the callbacks of
 * one startSpeaking call, on the main thread. onCompleted gets null when the text was spoken
 * to the end.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onCompleted(SpeechError error);

    /**
     * The stub synthesizer never calls onEvent.
     */
    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
