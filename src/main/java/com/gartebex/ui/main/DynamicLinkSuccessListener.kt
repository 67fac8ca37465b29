package com.gartebex.ui.main

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import timber.log.Timber

/** Hands the deep link that opened the app on to the activity's intent. */
class DynamicLinkSuccessListener(private val activity: MainActivity) : OnSuccessListener<PendingDynamicLinkData?> {
    override fun onSuccess(data: PendingDynamicLinkData?) {
        data?.link?.let {
            Timber.d("dynamic link %s", it)
            activity.intent.data = it
        }
    }
}
