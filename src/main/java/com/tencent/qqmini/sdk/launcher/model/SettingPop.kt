/*
 * Holds a title and a body text and converts them to and from a Parcel and a JSON string.
 * Conversions follow the pattern in Permission: fixed field order in the Parcel, and JSON errors
 * are logged and turned into null. A parsed object can still be unusable, so callers check valid()
 * before relying on it.
 */
package com.tencent.qqmini.sdk.launcher.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.tencent.qqmini.sdk.launcher.log.QMLog
import org.json.JSONObject

data class SettingPop(
    val title: String,
    val text: String
) : Parcelable {
    /**
     * Reads title and then text, the same order writeToParcel uses; null strings become "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only if both strings are non-empty; for example, SettingPop("a", "") returns false.
     */
    fun valid(): Boolean {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)
    }

    companion object CREATOR : Parcelable.Creator<SettingPop> {
        override fun createFromParcel(parcel: Parcel): SettingPop {
            return SettingPop(parcel)
        }

        override fun newArray(size: Int): Array<SettingPop?> {
            return arrayOfNulls(size)
        }

        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"

        /**
         * Missing keys become "", so "{}" gives a non-null SettingPop for which valid() is false;
         * null or malformed input gives null.
         */
        fun parseJson(jsonString: String?): SettingPop? {
            var pop: SettingPop? = null
            kotlin.runCatching {
                jsonString ?: return@runCatching
                JSONObject(jsonString).also {
                    pop = SettingPop(
                        title = it.optString(KEY_TITLE),
                        text = it.optString(KEY_TEXT)
                    )
                }
            }.onFailure {
                QMLog.e("ChannelUserPrivacy-SettingPop", "parse json throw", it)
            }
            return pop
        }
    }

    /**
     * Writes the same keys that parseJson reads; returns null and logs if building the JSON
     * throws.
     */
    fun toJsonString(): String? {
        var result: String? = null
        kotlin.runCatching {
            val json = JSONObject()
            json.put(KEY_TITLE, title)
            json.put(KEY_TEXT, text)
            result = json.toString()
        }.onFailure {
            QMLog.e("ChannelUserPrivacy-SettingPop", "to json string throw", it)
        }
        return result
    }
}
