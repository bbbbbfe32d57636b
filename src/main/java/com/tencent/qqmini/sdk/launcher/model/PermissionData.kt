/*
 * Pairs a Permission with its SettingPop and sends both through a Parcel as nested parcelables,
 * written and read in the same order.
 */
package com.tencent.qqmini.sdk.launcher.model

import android.os.Parcel
import android.os.Parcelable

data class PermissionData(
    val permission: Permission,
    val pop: SettingPop
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(permission, flags)
        parcel.writeParcelable(pop, flags)
    }

    /**
     * Reads permission first, then pop, matching writeToParcel; a null nested read is replaced by
     * an empty placeholder, so both properties are never null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Permission::class.java.classLoader) ?: Permission(0, false, 0L, ""),
        parcel.readParcelable(SettingPop::class.java.classLoader) ?: SettingPop("", "")
    )

    companion object CREATOR : Parcelable.Creator<PermissionData> {
        override fun createFromParcel(parcel: Parcel): PermissionData {
            return PermissionData(parcel)
        }

        override fun newArray(size: Int): Array<PermissionData?> {
            return arrayOfNulls(size)
        }
    }
}
