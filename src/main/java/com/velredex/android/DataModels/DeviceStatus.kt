/*
 * Holds a device status record under Jackson property names: user, status, type, attempt count,
 * several token strings and device details. Every field starts at 0 or an empty string, so a key
 * missing from the JSON keeps that default.
 */
package com.velredex.android.DataModels

import com.fasterxml.jackson.annotation.JsonProperty

class DeviceStatus {

    @JsonProperty("user_id")
    var user_id = 0

    @JsonProperty("status_id")
    var status_id = 0

    @JsonProperty("type_id")
    var type_id = 0

    @JsonProperty("attempt_count")
    var attempt_count = 0

    @JsonProperty("token")
    var token: String = ""

    @JsonProperty("notification_token")
    var notification_token: String = ""

    @JsonProperty("firebase_token")
    var firebase_token: String = ""

    @JsonProperty("player_id")
    var player_id: String = ""

    @JsonProperty("os_version")
    var os_version: String = ""

    @JsonProperty("app_version")
    var app_version: String = ""

    @JsonProperty("model")
    var model: String = ""
}
