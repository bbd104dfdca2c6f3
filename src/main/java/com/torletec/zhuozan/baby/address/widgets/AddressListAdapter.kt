/*
 * Shows a list of addresses, each row with name and phone, the address, a checkmark, an edit icon
 * and a delete button. Edit and delete taps hand the result of the item's copy() to the caller
 * through the callbacks, and delete also passes the row position. When supportSelection is on,
 * tapping a row toggles a single selection. That selection is kept twice, as the index
 * selectedItemId and as each item's selected flag. Clicks, rmPos and refresh update both together
 * so the row drawing matches getSelectedItemData.
 */
package com.torletec.zhuozan.baby.address.widgets

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.address.model.AddressItem

class AddressListAdapter(val context: Context, var addressData: ArrayList<AddressItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var supportSelection = false
    var onEditClickCallback: ((AddressItem) -> Unit)? = null
    var onDeleteClickCallback: ((AddressItem, Int) -> Unit)? = null
    /**
     * Index into addressData of the selected row, or -1 for none, so it must be shifted whenever
     * rows before it are removed.
     */
    var selectedItemId = -1
        private set

    /**
     * Returns the element held in the list itself, or null when nothing is selected.
     */
    fun getSelectedItemData() = if (selectedItemId == -1) null else addressData[selectedItemId]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderAddress {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address_list, parent, false)
        return ViewHolderAddress(view)
    }


    override fun getItemCount() = addressData.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = addressData[position]
        val viewHolder = holder as ViewHolderAddress
        viewHolder.userInfoTv.text = "${item.name}   ${item.phone}"
        viewHolder.addAddressTv.text = item.address

        //初始化各个View的显示效果
        updateItem(viewHolder, item.selected)

        viewHolder.editAddressIv.setOnClickListener {
            // adapterPosition is -1 while the row is being removed or is not yet laid out, so such
            // taps are ignored.
            holder.adapterPosition.takeIf { it >= 0 }?.let {
                onEditClickCallback?.invoke(addressData[it].copy())
            }
        }

        viewHolder.viewItem.setOnClickListener {
            //不支持选择
            if (!supportSelection) return@setOnClickListener
            holder.adapterPosition.takeIf { it >= 0 }?.let {
                // Tapping the selected row again clears the selection, while tapping any other row
                // moves it there.
                if (selectedItemId == it) {
                    selectedItemId = -1
                    item.selected = false
                    notifyItemChanged(it)
                } else {
                    //取消之前的选择
                    if (selectedItemId >= 0) {
                        addressData[selectedItemId].selected = false
                        notifyItemChanged(selectedItemId)
                    }
                    selectedItemId = it
                    item.selected = true
                    notifyItemChanged(it)
                }
            }
        }

        viewHolder.btnDelete.setOnClickListener {
            holder.adapterPosition.takeIf { it >= 0 }?.let {
                // The position is passed along so the caller can hand it back to rmPos after
                // deleting.
                onDeleteClickCallback?.invoke(addressData[it].copy(), it)
            }
        }

    }

    /**
     * 删除指定位置的Item
     */
    fun rmPos(position: Int) {
        addressData.removeAt(position)
        notifyItemRemoved(position)
        //如果可以选择
        if (supportSelection) {
            // Suppose row 3 is selected. Deleting row 1 shifts it up to 2, deleting row 3 clears
            // it, and deleting row 5 leaves it at 3.
            when {
                position == selectedItemId -> selectedItemId = -1
                position < selectedItemId -> --selectedItemId
            }//如果删除的item的位置选择的Item的位置重合
            //已选择item删除的item位于选择的item之前
        }
    }

    /**
     * 清除选择
     */
    fun refresh() {
        selectedItemId = -1
        addressData.forEach { it.selected = false }
        // A full rebind is used because any row's flag may have changed.
        notifyDataSetChanged()
    }

    /**
     * 更新各个Item的显示效果
     */
    private fun updateItem(holder: ViewHolderAddress, selected: Boolean) {
        if (selected) {
            holder.selectIv.visibility = View.VISIBLE
            holder.userInfoTv.setTextColor(ContextCompat.getColor(context, R.color.dada_green_3))
        } else {
            holder.selectIv.visibility = View.GONE
            holder.userInfoTv.setTextColor(ContextCompat.getColor(context, R.color.dada_black_8))
        }

    }

    inner class ViewHolderAddress(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewItem = itemView.findViewById<ViewGroup>(R.id.content)
        val userInfoTv = itemView.findViewById<AppCompatTextView>(R.id.userInfoTv)
        val selectIv = itemView.findViewById<AppCompatImageView>(R.id.selectIv)
        val addAddressTv = itemView.findViewById<AppCompatTextView>(R.id.addAddressTv)
        val editAddressIv = itemView.findViewById<AppCompatImageView>(R.id.editAddressIv)
        val btnDelete = itemView.findViewById<AppCompatButton>(R.id.btnDelete)
    }

}
