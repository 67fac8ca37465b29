package com.gartebex.usecase.history

import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.model.AddressMappers
import com.gartebex.model.entity.ShortOrderInfo
import io.reactivex.Single

class HistoryUseCase(private val repository: GarteBexRepository) {

    /** An order deleted elsewhere, to be dropped from the history list when it shows again. */
    var pendingItemId: Long? = null

    fun fetchPage(lastId: Long?, count: Int): Single<List<ShortOrderInfo>> =
        repository.getOrderHistory(lastId, count).map { page -> page.map { AddressMappers.toShortOrderInfo(it) } }
}
