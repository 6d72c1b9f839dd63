/*
 * Bodies for connect, fallback connect, disconnect and refresh requests, plus several
 * property-less classes. All are read and written by one shared ApiSerializer whose mapper ignores
 * unknown JSON fields.
 */
package com.jetbrains.codeWithMe.model

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlin.reflect.KClass

enum class Transport { Direct, Relay }

/**
 * Serializes as a one-field object: StringValue("x") becomes {"value":"x"}, and a null wrapper
 * becomes JSON null.
 */
data class StringValue(val value: String)

data class ConnectBody(val sessionId: String, val token: String, val transport: Transport, val clientId: String,
                       val clientMoniker: StringValue?, val userSubject: StringValue?)

data class ConnectFallbackBody(val transport: Transport, val clientId: String)

data class DisconnectBody(val sessionId: String, val token: String, val transport: Transport, val connectionTimeMs: Long,
                          val disconnectReason: String, val clientId: String, val clientMoniker: StringValue?, val userSubject: StringValue?)

data class DisconnectInfo(val transport: Transport, val connectionTimeMs: Long, val disconnectReason: String, val clientId: String)

data class RefreshBody(val sessionId: String, val token: String)

/**
 * Has no properties. Because unknown properties are ignored, fromJson reads any JSON object into
 * an empty instance.
 */
class SendRequestBody
class SendRequestResponse
class StatusRequestBody
class StatusResponse
class TokenResponse

/** JSON form of the lobby API bodies. */
class ApiSerializer private constructor(private val mapper: ObjectMapper) {
  fun toJson(value: Any): String = mapper.writeValueAsString(value)
  /**
   * Extra fields are skipped. A missing field for a non-null parameter without a default makes the
   * Kotlin module throw.
   */
  fun <T : Any> fromJson(json: String, type: KClass<T>): T = mapper.readValue(json, type.java)

  companion object {
    private val instance = ApiSerializer(jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false))
    fun instance(): ApiSerializer = instance
  }
}
