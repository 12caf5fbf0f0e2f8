/*
 * Wraps the comment HTTP endpoints for one CommentViewModel: each suspend call builds an EasyHttp
 * POST bound to the view model's lifecycleOwner, fills a request object mostly from its targetId
 * and targetType, executes it and unwraps HttpData.data. Any Throwable is shown with
 * ToastUtils.toastWait and turned into a null, false, "0" or empty result instead of being
 * rethrown. getComments also writes paging, empty and failed flags back onto the view model, so
 * callers read those fields after it returns.
 */
package com.peldavex.ai.comment.data

import com.peldavex.ai.comment.viewmodel.CommentViewModel
import com.peldavex.ai.http.api.CommentAddApi
import com.peldavex.ai.http.api.CommentChildApi
import com.peldavex.ai.http.api.CommentDeleteApi
import com.peldavex.ai.http.api.CommentFirstApi
import com.peldavex.ai.http.api.CommentLikeApi
import com.peldavex.ai.http.api.CommentTopApi
import com.peldavex.ai.http.api.CommentUnLikeApi
import com.peldavex.ai.http.api.CommentUnTopApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.util.ToastUtils
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlin.Result
import kotlin.math.ceil

object CommentApi {
    /**
     * Posts a reply under pid that names oldId as the comment replied to; returns the created
     * child, or null when the call throws or the response has no data.
     */
    suspend fun addReply(
        pid: String?,
        oldId: String?,
        text: String,
        viewModel: CommentViewModel
    ): CommentFirstApi.Child? {
        var bean: CommentFirstApi.Child? = null
        try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentAddApi().apply {
                this.pid = pid
                this.replyId = oldId
                this.targetId = viewModel.targetId
                this.targetType = viewModel.targetType
                this.content = text
            }
            val data: HttpData<CommentFirstApi.Child>? = request.api(api)
                .execute(object : ResponseClass<HttpData<CommentFirstApi.Child>>() {})
            bean = data?.data
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
        }
        return bean
    }

    /**
     * Posts a comment on the view model's target; pid decides both the reply fields sent and which
     * response shape is parsed.
     */
    suspend fun addComment(
        content: String,
        viewModel: CommentViewModel,
        pid: String? = null
    ): CommentFirstApi.ICommentEntity? {
        var bean: CommentFirstApi.ICommentEntity? = null

        try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentAddApi().apply {
                targetId = viewModel.targetId
                targetType = viewModel.targetType
                this.pid = pid
                this.content = content
                // 如果 pid 有值，那么这条评论就是 二级评论，或者说 回复评论
                replyId = pid
            }
            request.api(api)
            // A null or empty pid parses the response as a top-level CommentFirstApi.Data, any
            // other value as a CommentFirstApi.Child; both are returned as ICommentEntity.
            bean = if (pid.isNullOrEmpty()) {
                request.execute(object : ResponseClass<HttpData<CommentFirstApi.Data>>() {})?.data
            } else {
                request.execute(object : ResponseClass<HttpData<CommentFirstApi.Child>>() {})?.data
            }
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
        }
        return bean
    }

    /**
     * Returns true whenever execute completes without throwing; the response body is not
     * inspected.
     */
    suspend fun deleteComment(id: String?, viewModel: CommentViewModel): Boolean {
        return try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentDeleteApi().apply {
                this.id = id
            }
            val data: HttpData<Any>? = request.api(api)
                .execute(object : ResponseClass<HttpData<Any>>() {})
            val bean = data?.data
            true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            false
        }
    }

    /**
     * Loads one page of top-level comments, flattens them with their children and updates the view
     * model's paging flags. The Result is always a success; a failed request yields an empty list
     * with isLoadFailed set, so callers must check that flag to tell an error from an empty page.
     */
    suspend fun getComments(
        currentPage: Int,
        pageSize: Int = 10,
        viewModel: CommentViewModel
    ): Result<List<CommentFirstApi.ICommentEntity>> {
        var bean: CommentFirstApi.Bean? = null
        var success: Boolean
        try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentFirstApi().apply {
                targetId = viewModel.targetId
                targetType = viewModel.targetType
                page = currentPage
                this.pageSize = pageSize

            }
            val data: HttpData<CommentFirstApi.Bean>? = request.api(api)
                .execute(object : ResponseClass<HttpData<CommentFirstApi.Bean>>() {})
            bean = data?.data
            success = true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            success = false
        }
        if (success) {
            viewModel.isLoadFailed = false
            viewModel.commentCountText = bean?.commentCount?.toString()

            // Pages needed = ceil(total / pageSize); e.g. total 25 and pageSize 10 give 3, so page
            // 2 is not last and page 3 is. A missing total counts as 0, which marks any page last.
            viewModel.isLastPage = ceil((bean?.total?.toDouble() ?: 0.0) / pageSize) <= currentPage

            val rv = bean?.dataList
            // An empty page ends paging; only page 1 also marks the whole list empty.
            if (rv.isNullOrEmpty()) {
                if (currentPage == 1) {
                    viewModel.isEmptyData = true
                }
                viewModel.isLastPage = true
                return Result.success(emptyList())
            }

            // Output order is each first-level comment followed directly by its children, e.g. A,
            // A1, A2, B, B1.
            val children = mutableListOf<CommentFirstApi.ICommentEntity>().apply {
                bean?.dataList?.forEach { firstLevelComment ->
                    val allComments = mutableListOf<CommentFirstApi.ICommentEntity>(firstLevelComment)
                    // 这里的返回瑟数据是：所有的评论数据，包括一级评论和它的所有子评论
                    if(!firstLevelComment.children.isNullOrEmpty()){
                        allComments.addAll(firstLevelComment.children.orEmpty())
                    }
                    this.addAll(allComments)
                }
            }
            if (children.isEmpty() && currentPage == 1) {
                viewModel.isEmptyData = true
                viewModel.isLastPage = true
            } else {
                // A page that produced comments clears any empty flag left by an earlier load.
                viewModel.isEmptyData = false
            }
            return Result.success(children)
        } else {
            // failedPage keeps the number of the page that failed, and the empty success below is
            // returned alongside isLoadFailed.
            viewModel.isLoadFailed = true
            viewModel.failedPage = currentPage
        }
        return Result.success(emptyList())
    }

    /**
     * Loads one page of child comments under parent id, three per page by default, returning them
     * paired with the server's total.
     */
    suspend fun getLevel2Comments(
        id: String?,
        contentByComment: String?,
        currentPage: Int,
        pageSize: Int = 3,
        viewModel: CommentViewModel
    ): Result<Pair<List<CommentFirstApi.ICommentEntity>, Int>> {
        var bean: CommentChildApi.Bean? = null
        var success: Boolean
        try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentChildApi().apply {
                setPid(id)
                setPage(currentPage)
                setPageSize(pageSize)
            }
            val data: HttpData<CommentChildApi.Bean>? = request
                .api(api)
                .execute(object : ResponseClass<HttpData<CommentChildApi.Bean>>() {})
            bean = data?.data
            success = true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            success = false
        }
        if (success) {
            // An empty or missing data_list becomes an empty list, and a missing total becomes 0.
            return Result.success(
                (bean?.data_list.takeUnless { it.isNullOrEmpty() }
                    ?: emptyList<CommentFirstApi.Child>()) to (bean?.total ?: 0))
        }
        // A failed request also returns a success holding an empty list and total 0, after the
        // error has been toasted.
        return Result.success(emptyList<CommentFirstApi.ICommentEntity>() to 0)
    }

    /**
     * Likes comment id on the view model's target; returns the new like count as a string and
     * whether the request completed without throwing.
     */
    suspend fun likeComment(id: String?, viewModel: CommentViewModel): Pair<String, Boolean> {
        var bean: CommentLikeApi.Bean? = null
        var success: Boolean
        try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentLikeApi().apply {
                targetId = viewModel.targetId
                commentId = id
            }
            val data: HttpData<CommentLikeApi.Bean>? = request.api(api)
                .execute(object : ResponseClass<HttpData<CommentLikeApi.Bean>>() {})
            bean = data?.data
            success = true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            success = false
        }
        // Falls back to "0" when the call failed or the response lacked a count, so check the
        // Boolean before showing it.
        val likes = bean?.likeCount ?: "0"
        return likes to success
    }

    /**
     * Pins comment id on the target; true means execute did not throw.
     */
    suspend fun pinComment(id: String?, viewModel: CommentViewModel): Boolean {
        return try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentTopApi().apply {
                targetId = viewModel.targetId
                this.id = id
            }
            val data: HttpData<Any>? = request.api(api)
                .execute(object : ResponseClass<HttpData<Any>>() {})
            val bean = data?.data
            true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            false
        }
    }

    /**
     * Sends the unlike request but parses the reply as CommentLikeApi.Bean, returning its like
     * count, or "0", with the success flag just as likeComment does.
     */
    suspend fun unLikeComment(id: String?, viewModel: CommentViewModel): Pair<String, Boolean> {
        var bean: CommentLikeApi.Bean? = null
        var success: Boolean
        try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentUnLikeApi().apply {
                targetId = viewModel.targetId
                this.id = id
            }
            val data: HttpData<CommentLikeApi.Bean>? = request.api(api)
                .execute(object : ResponseClass<HttpData<CommentLikeApi.Bean>>() {})
            bean = data?.data
            success = true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            success = false
        }
        val likes = bean?.likeCount ?: "0"
        return likes to success
    }

    /**
     * Unpins comment id on the target; true means execute did not throw.
     */
    suspend fun unpinComment(id: String?, viewModel: CommentViewModel): Boolean {
        return try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
            val api = CommentUnTopApi().apply {
                targetId = viewModel.targetId
                this.id = id
            }
            val data: HttpData<Any>? = request
                .api(api)
                .execute(object : ResponseClass<HttpData<Any>>() {})
            val bean = data?.data
            true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            false
        }
    }
}
