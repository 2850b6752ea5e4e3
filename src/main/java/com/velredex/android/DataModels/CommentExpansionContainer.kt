/*
 * Holds the open state and loaded reply page count for one comment thread.
 */
package com.velredex.android.DataModels

class CommentExpansionContainer(
) {
    var expanded: Boolean = true
    var parent_comment: Comment? = null
    var parent_comment_id: String? = null
    var pagesLoaded = 0
}
