package unnamed

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

object EventReporter {
    fun report(event: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().track(event, properties)
    }
}
