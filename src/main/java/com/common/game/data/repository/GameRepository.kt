package com.common.game.data.repository

import android.os.Build
import com.base.util.ParamsUtil
import com.common.game.data.model.AppVersion
import com.common.game.data.model.CommonFilterResult
import com.common.game.data.model.ResponseData
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.WebUrls

/** The game server's requests, each sent with ParamsUtil's base parameters. */
class GameRepository {

    interface GameApi {
        @POST("api/config")
        suspend fun config(@Body params: JsonObject): JsonObject

        @POST("api/filter")
        suspend fun commonFilter(@Body params: JsonObject): CommonFilterResult

        @POST("api/device")
        suspend fun deviceInfo(@Body params: JsonObject): ResponseData

        @POST("api/ecpm/first")
        suspend fun firstEcpm(@Body params: JsonObject): ResponseData

        @POST("api/ecpm/second")
        suspend fun secondEcpm(@Body params: JsonObject): ResponseData

        @POST("api/version")
        suspend fun version(@Body params: JsonObject): AppVersion
    }

    private val api by lazy {
        Retrofit.Builder().baseUrl(WebUrls.server()).addConverterFactory(GsonConverterFactory.create())
            .build().create(GameApi::class.java)
    }

    /** The config entries that [params] asks for by their keyList; nothing when the request fails. */
    fun fetchConfig(params: () -> JsonObject): Flow<JsonObject> =
        flow { emit(api.config(params())) }.catch { }.flowOn(Dispatchers.IO)

    /** The store filter's answer, or null when the request fails. */
    fun fetchCommonFilter(): Flow<CommonFilterResult?> =
        flow<CommonFilterResult?> { emit(api.commonFilter(ParamsUtil.getBaseParams())) }
            .catch { emit(null) }.flowOn(Dispatchers.IO)

    suspend fun setDeviceInfo() {
        runCatching {
            api.deviceInfo(ParamsUtil.getBaseParams().apply {
                addProperty("brand", Build.BRAND)
                addProperty("model", Build.MODEL)
                addProperty("sdkInt", Build.VERSION.SDK_INT)
            })
        }
    }

    fun firstEcpmFlow(ecpm: Double) = ecpmFlow(ecpm) { api.firstEcpm(it) }

    fun secondEcpmFlow(ecpm: Double) = ecpmFlow(ecpm) { api.secondEcpm(it) }

    /** Reports [ecpm] and gives whether the server took it. */
    private fun ecpmFlow(ecpm: Double, report: suspend (JsonObject) -> ResponseData): Flow<Boolean> =
        flow { emit(report(ParamsUtil.getBaseParams().apply { addProperty("ecpm", ecpm) }).code == 0) }
            .catch { emit(false) }.flowOn(Dispatchers.IO)

    /** The newest version on the server, or null when it can't be asked. */
    suspend fun latestVersion(): AppVersion? = runCatching { api.version(ParamsUtil.getBaseParams()) }.getOrNull()
}
