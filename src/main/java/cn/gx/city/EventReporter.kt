/*
 * Sends analytics events through the Sensors Data SDK, first adding a sort_name property to the
 * caller's JSONObject based on a channel type string. For the linked-topic type, sort_name is
 * built from the current FusionAgent topic as "[prefix]title", and it is skipped when there is no
 * agent or topic. The two typed methods catch any Throwable and log it through CtSdk.log.
 * trackEvent passes its data straight to the SDK without that guard.
 */
package cn.gx.city

import cn.com.zennotor.ct.sdk.CtSdk
import cn.com.zennotor.ct.sdk.fusion.FusionAgent

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject

/**
 * 描述：神策事件上报
 */
object EventReporter {

    /**
     * 按类型补充 sort_name 后上报事件
     * @param type String
     * @param eventNm String
     * @param data JSONObject
     */
    fun trackEventWithType(type: String, eventNm: String, data: JSONObject) {
        try {
            // The first two types add nothing here, and any type not listed is sent unchanged.
            when (type) {
                "市县精选","智荐广西"->{}

                "联动专题" -> {
                    FusionAgent.current()?.let {
                        it.topic()?.let {
                            data.put("sort_name", "[${it.prefix()}]${it.title()}")
                        }
                    }
                }
            }
            // Reached for every type, so the event is sent whether or not sort_name was added.
            SensorsDataAPI.sharedInstance().track(eventNm, data)
        } catch (e: Throwable){
            CtSdk.log("SDK上报事件失败：....."+e.message)
        }
    }

    fun trackReadArticle(type: String, data: JSONObject) {
        try {
            when (type) {
                "市县精选","智荐广西"->{data.put("sort_name", type)}
                "联动专题" -> {
                    FusionAgent.current()?.let {
                        it.topic()?.let {
                            data.put("sort_name", "[${it.prefix()}]${it.title()}")
                        }
                    }
                }
            }
            SensorsDataAPI.sharedInstance().track("readArticle", data)
        } catch (e: Throwable){
            CtSdk.log("SDK上报事件失败：....."+e.message)
        }
    }

    /**
     * No try/catch here, so any exception reaches the caller.
     */
    fun trackEvent(eventNm: String, data: JSONObject) {
        SensorsDataAPI.sharedInstance().track(eventNm, data)
    }
}
