/*
 * Holds one permission record (an integer type, a grant flag, an update time and a purpose text)
 * and converts it to and from a Parcel and a JSON string. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. The JSON helpers catch any exception, log it and
 * return null instead of throwing.
 */
package com.tencent.qqmini.sdk.launcher.model

import android.os.Parcel
import android.os.Parcelable
import com.tencent.qqmini.sdk.launcher.log.QMLog
import org.json.JSONObject

data class Permission(
    /**
     * 合规协议类型
     */
    val type: Int,
    /**
     * 是否授权
     */
    val isGranted: Boolean,
    /**
     * 授权更新时间
     */
    val updateTime: Long,
    /**
     * 申请授权说明
     */
    val purpose: String
) : Parcelable {
    /**
     * Reads int, byte, long, string, matching writeToParcel; the boolean travels as one byte where
     * any nonzero value means granted, and a null string becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeByte(if (isGranted) 1 else 0)
        parcel.writeLong(updateTime)
        parcel.writeString(purpose)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Permission> {
        override fun createFromParcel(parcel: Parcel): Permission {
            return Permission(parcel)
        }

        override fun newArray(size: Int): Array<Permission?> {
            return arrayOfNulls(size)
        }

        private const val KEY_TYPE = "type"
        private const val KEY_IS_GRANTED = "isGranted"
        private const val KEY_UPDATE_TIME = "updateTime"
        private const val KEY_PURPOSE = "purpose"

        /**
         * Returns null for null input or text that is not a JSON object; missing keys take the opt
         * defaults, so "{}" yields Permission(0, false, 0, "").
         */
        fun parseJson(jsonString: String?): Permission? {
            var permission: Permission? = null
            kotlin.runCatching {
                // Null input leaves the block early, so the result stays null and nothing is
                // logged.
                jsonString ?: return@runCatching
                JSONObject(jsonString).also {
                    permission = Permission(
                        type = it.optInt(KEY_TYPE),
                        isGranted = it.optBoolean(KEY_IS_GRANTED),
                        updateTime = it.optLong(KEY_UPDATE_TIME),
                        purpose = it.optString(KEY_PURPOSE)
                    )
                }
            }.onFailure {
                QMLog.e("ChannelUserPrivacy-Permission", "parse json throw", it)
            }
            return permission
        }
    }

    /**
     * Uses the same keys as parseJson, so its output parses back into an equal Permission; on any
     * exception it logs and returns null.
     */
    fun toJsonString(): String? {
        var result: String? = null
        kotlin.runCatching {
            val json = JSONObject()
            json.put(KEY_TYPE, type)
            json.put(KEY_IS_GRANTED, isGranted)
            json.put(KEY_UPDATE_TIME, updateTime)
            json.put(KEY_PURPOSE, purpose)
            result = json.toString()
        }.onFailure {
            QMLog.e("ChannelUserPrivacy-Permission", "to json string throw", it)
        }
        return result
    }
}
