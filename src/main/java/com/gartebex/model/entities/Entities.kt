/*
 * The client's optional name and photo, and a menu entry's title and click action.
 */
package com.gartebex.model.entities

import android.net.Uri
import androidx.annotation.StringRes

data class ClientInfo(val name: String?, val photoUri: Uri?)

data class MenuItem(@StringRes val titleRes: Int, val onClick: () -> Unit)
