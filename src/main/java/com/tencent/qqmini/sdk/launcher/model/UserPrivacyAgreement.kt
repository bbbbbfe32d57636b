/*
 * Bundles a list of PermissionData with a long interval and sends them through a Parcel, list
 * first and interval second.
 */
package com.tencent.qqmini.sdk.launcher.model

import android.os.Parcel
import android.os.Parcelable

data class UserPrivacyAgreement(
    val permissionData: List<PermissionData>,
    val interval: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(permissionData)
        parcel.writeLong(interval)
    }

    /**
     * Rebuilds the list with PermissionData.CREATOR, the counterpart of writeTypedList; a null
     * list becomes empty, and the interval is read after the list to match the write order.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PermissionData.CREATOR) ?: listOf(),
        parcel.readLong()
    )

    companion object CREATOR : Parcelable.Creator<UserPrivacyAgreement> {
        override fun createFromParcel(parcel: Parcel): UserPrivacyAgreement {
            return UserPrivacyAgreement(parcel)
        }

        override fun newArray(size: Int): Array<UserPrivacyAgreement?> {
            return arrayOfNulls(size)
        }
    }
}
