package org.cyvolor.shikiapp.shared.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow

/** The signed-in user; comments: the comments on the user's profile. */
data class User(val id: Long, val nickname: String, val avatar: String, val comments: Flow<PagingData<Comment>>)
