package com.common.game.common

import org.json.JSONObject
import unnamed.EventReporter

/** Page and ad events, reported through EventReporter. */
object PageTracker {
    fun onPageStart(page: String) = EventReporter.report("page_start", JSONObject().put("page", page))

    fun onPageEnd(page: String) = EventReporter.report("page_end", JSONObject().put("page", page))

    fun track(event: String) = EventReporter.report(event, JSONObject())

    object Events {
        fun pageEvent(type: Int, page: String, adPosition: String, state: Int) = EventReporter.report(
            "page_event",
            JSONObject().put("type", type).put("page", page).put("ad_position", adPosition).put("state", state)
        )

        fun adClickEvent(name: String, source: String, adType: Int, adPosition: String, index: Int) =
            EventReporter.report("ad_click", adJson(name, source, adType, adPosition, index))

        fun adShowEvent(name: String, source: String, adType: Int, adPosition: String, index: Int) =
            EventReporter.report("ad_show", adJson(name, source, adType, adPosition, index))

        fun splash(name: String) = EventReporter.report("splash", JSONObject().put("name", name))

        private fun adJson(name: String, source: String, adType: Int, adPosition: String, index: Int) =
            JSONObject().put("name", name).put("source", source).put("ad_type", adType)
                .put("ad_position", adPosition).put("index", index)
    }
}
