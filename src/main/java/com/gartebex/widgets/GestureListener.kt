package com.gartebex.widgets

import android.view.GestureDetector
import android.view.MotionEvent

/** Reports a fling on the chat message as its closing. */
class GestureListener(private val callbacks: Callbacks) : GestureDetector.SimpleOnGestureListener() {

    interface Callbacks {
        fun onChatClosed()
    }

    override fun onDown(e: MotionEvent) = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        callbacks.onChatClosed()
        return true
    }
}
