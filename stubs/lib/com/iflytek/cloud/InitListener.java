/*
 * Stand-in for the iFlytek cloud speech SDK (com.iflytek.cloud; not rebuilt): told when the
 * synthesizer is ready; code 0 means success (the stand-in always reports 0).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
