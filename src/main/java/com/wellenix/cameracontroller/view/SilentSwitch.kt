/*
 * A SwitchCompat that can change its checked state without notifying its listener. It keeps its
 * own copy of the listener and detaches it around the change.
 */
package com.wellenix.cameracontroller.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

class SilentSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {


    /**
     * Kept here so that setCheckedSilently can reattach it; the override below updates it on every
     * registration.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    // Without notifyChange the listener is detached while the state changes
    fun setCheckedSilently(checked: Boolean, notifyChange: Boolean) {
        if (!notifyChange) {
            super.setOnCheckedChangeListener(null)
            super.setChecked(checked)
            super.setOnCheckedChangeListener(checkedChangeListener)
        } else {
            super.setChecked(checked)
        }
    }

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedChangeListener = listener
        super.setOnCheckedChangeListener(listener)
    }


    fun setQuietCheck(checked: Boolean) {
        setCheckedSilently(checked, false)
    }


}
