/*
 * Parcelable address so AddressItem can travel in Intents and Bundles; writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.torletec.zhuozan.baby.address.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A delivery address; [selected] marks the row picked in the address list and is not sent.
 */
data class AddressItem(
        val id: String,
        val name: String,
        val phone: String,
        val address: String,
        var selected: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(address)
        // The Boolean goes as an Int, 1 or 0; createFromParcel reads any value other than 1 back
        // as false.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AddressItem> {
        override fun createFromParcel(parcel: Parcel) = AddressItem(parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!, parcel.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<AddressItem>(size)
    }
}
