/*
 * Represents the signed-in user and converts it to and from a signed JWT. One constructor copies
 * each claim of a decoded token into the field of the same name, and toJWT writes those same claim
 * names back, so the two must be kept in step. Jackson fills the same fields from JSON through the
 * no-arg constructor. isMissingInfo reports whether the profile still lacks any of five fields.
 */
package com.velredex.android.DataModels

import android.util.Base64
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.auth0.jwt.exceptions.JWTCreationException
import com.auth0.jwt.interfaces.DecodedJWT
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import java.util.Date
import javax.annotation.Nullable

class LyfUser : Serializable {

    constructor() {}

    /**
     * A claim that is absent from the token yields null from asInt, asString or asLong, so its
     * nullable field stays null instead of failing.
     */
    constructor(jwt: DecodedJWT) {

        // The token itself is not kept: bearerToken is left empty, and nothing in this class fills
        // it from the token.
        bearerToken = ""
        user_id = jwt.getClaim("user_id").asInt()
        firebase_id = jwt.getClaim("firebase_id").asString()
        email = jwt.getClaim("email").asString()
        avatar_url = jwt.getClaim("avatar_url").asString()
        name = jwt.getClaim("name").asString()
        display_name = jwt.getClaim("display_name").asString()
        location = jwt.getClaim("location").asString()
        birth_date = jwt.getClaim("birth_date").asLong()
        advice = jwt.getClaim("advice").asString()
        memory = jwt.getClaim("memory").asString()
        lesson = jwt.getClaim("lesson").asString()
        status_id = jwt.getClaim("status_id").asInt()
        last_activity_date = jwt.getClaim("last_activity_date").asLong()
        modified_date = jwt.getClaim("modified_date").asLong()
        created_date = jwt.getClaim("created_date").asLong()
    }

    @Nullable
    var bearerToken = ""

    @JsonProperty("user_id")
    var user_id: Int? = null

    @JsonProperty("firebase_id")
    var firebase_id: String? = null

    @JsonProperty("email")
    var email: String? = null

    @JsonProperty("avatar_url")
    var avatar_url: String? = null

    @JsonProperty("name")
    var name: String? = null

    @JsonProperty("display_name")
    var display_name: String? = null

    @JsonProperty("location")
    var location: String? = null

    @JsonProperty("birth_date")
    var birth_date: Long? = null

    @JsonProperty("advice")
    var advice: String? = null

    @JsonProperty("memory")
    var memory: String? = null

    @JsonProperty("lesson")
    var lesson: String? = null

    @JsonProperty("status_id")
    var status_id: Int? = null

    @JsonProperty("last_activity_date")
    var last_activity_date: Long? = null

    @JsonProperty("modified_date")
    var modified_date: Long? = null

    @JsonProperty("created_date")
    var created_date: Long? = null

    /**
     * Returns true when any of location, avatar, advice, memory or lesson is null or empty; name,
     * email and display name are not checked.
     */
    fun isMissingInfo(): Boolean {
        return location.isNullOrEmpty() or avatar_url.isNullOrEmpty() or advice.isNullOrEmpty() or memory.isNullOrEmpty() or lesson.isNullOrEmpty()
    }

    /**
     * Returns the signed token, or an empty string if the library throws JWTCreationException
     * while building or signing it.
     */
    fun toJWT(): String {
        var token = ""
        try {
            // Signs with HMAC-SHA512 using key bytes decoded from a Base64 constant; the resulting
            // token verifies only against that same key.
            val algorithm = Algorithm.HMAC512(Base64.decode("BASE64_JWT_SIGNING_KEY_PLACEHOLDER", Base64.DEFAULT))
            // The expiry is now plus 2 * 604,800,000 ms = 1,209,600,000 ms, which is fourteen
            // days; this product fits in an Int and is then added to the Long time.
            token = JWT.create()
                .withIssuer("API")
                .withExpiresAt(Date(Date().time + 2 * (1000 * 60 * 60 * 24 * 7))) // 2 weeks
                .withSubject("10d52891-540d-11ea-b6c7-02b6e20b49aa")
                .withClaim("user_id", user_id)
                .withClaim("firebase_id", firebase_id)
                .withClaim("email", email)
                .withClaim("avatar_url", avatar_url)
                .withClaim("name", name)
                .withClaim("display_name", display_name)
                .withClaim("location", location)
                .withClaim("birth_date", birth_date)
                .withClaim("advice", advice)
                .withClaim("memory", memory)
                .withClaim("lesson", lesson)
                .withClaim("status_id", status_id)
                .withClaim("last_activity_date", last_activity_date)
                .withClaim("modified_date", modified_date)
                .withClaim("created_date", created_date)
                .sign(algorithm)
        } catch (exception: JWTCreationException) {
            exception.printStackTrace()
        }
        return token
    }
}
