/*
 * Stand-in for the iFlytek cloud speech SDK (com.iflytek.cloud; not rebuilt): a text-to-speech
 * synthesizer that produces no sound. createSynthesizer reports onInit(0) on the main thread.
 * startSpeaking(text, listener) reports on the main thread: onBufferProgress(100, 0, length),
 * onSpeakBegin, onSpeakProgress in ten steps over a time proportional to the text (60 ms per
 * character, at least 0.5 s, at most 10 s), then onCompleted(null). pauseSpeaking /
 * resumeSpeaking hold and continue the steps (onSpeakPaused / onSpeakResumed); stopSpeaking
 * ends the text without further callbacks. isSpeaking() is true from startSpeaking until the
 * end or stopSpeaking, including while paused.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final int STEPS = 10;
    private static final long MS_PER_CHAR = 60, MIN_MS = 500, MAX_MS = 10000;

    private static SpeechSynthesizer synthesizer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only stored: nothing reads these, so settings such as voice, speed or volume change neither
     * the timing nor the callbacks, while the SDK applies them when synthesizing.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SynthesizerListener listener;
    private int length;
    private int step;
    private long stepMs;
    private boolean speaking;
    private boolean paused;
    /** Counts startSpeaking/stopSpeaking calls, so steps of an earlier text are dropped. */
    private int generation;

    private final Runnable nextStep = new Runnable() {
        @Override
        public void run() {
            if (!speaking || paused) {
                return;
            }
            int gen = generation;
            SynthesizerListener l = listener;
            step++;
            if (l != null) {
                l.onSpeakProgress(step * 100 / STEPS, 0, length * step / STEPS);
            }
            if (gen != generation || !speaking || paused) {
                return;
            }
            if (step < STEPS) {
                handler.postDelayed(this, stepMs);
            } else {
                speaking = false;
                listener = null;
                if (l != null) {
                    l.onCompleted(null);
                }
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** Sets a synthesis parameter; "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /** Speaks the text, replacing whatever was being spoken; 0 (success). */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        handler.removeCallbacks(nextStep);
        final int gen = ++generation;
        this.listener = listener;
        length = text == null ? 0 : text.length();
        step = 0;
        stepMs = Math.max(MIN_MS, Math.min(MAX_MS, length * MS_PER_CHAR)) / STEPS;
        speaking = true;
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || listener == null) {
                    return;
                }
                // Buffering is reported once, already at 100 percent; the SDK reports it in steps
                // as synthesized audio arrives.
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
                if (gen == generation && speaking && !paused) {
                    handler.removeCallbacks(nextStep);
                    handler.postDelayed(nextStep, stepMs);
                }
            }
        });
        // Always 0, and onCompleted here never gets a SpeechError; the SDK returns a nonzero code
        // when speaking cannot start and reports synthesis failures to onCompleted.
        return 0;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(nextStep);
            if (listener != null) {
                listener.onSpeakPaused();
            }
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            if (listener != null) {
                listener.onSpeakResumed();
            }
            handler.removeCallbacks(nextStep);
            handler.postDelayed(nextStep, stepMs);
        }
    }

    public void stopSpeaking() {
        generation++;
        speaking = false;
        paused = false;
        listener = null;
        handler.removeCallbacks(nextStep);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (synthesizer == this) {
                synthesizer = null;
            }
        }
        return true;
    }
}
