/*
 * Groups listener contracts as nested interfaces of an otherwise empty class, so each one is named
 * as Interfaces.X. An implementer must define every member except
 * CountrySelectedInterface.closeDialog, which has a body. Two of the interfaces declare no members
 * at all.
 */
package com.velredex.android.Util

import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Post

import java.io.File

/**
 * Callbacks through which sheets, dialogs, adapters and uploads report back to the screen that
 * opened them.
 */
class Interfaces {
    interface AvatarPhotoInterface {
        fun pickFromGallery()
        fun captureFromCamera()
    }

    /**
     * Selecting and deselecting are separate calls with no getter, so the implementer must track
     * the current choice itself.
     */
    interface CategorySelectionInterface {
        fun categorySelected(category: Category)
        fun categoryDeselected(category: Category)
    }

    interface CommentReplyInterface {
        fun replyClicked(comment: Comment)
        fun mentionUser(user: Creator)
    }

    /**
     * closeDialog only forwards to dialogClosed, so overriding dialogClosed changes what both
     * close paths do.
     */
    interface CountrySelectedInterface {
        fun countrySelected(code: String, name: String)
        fun dialogClosed()

        /**
         * The picker's close buttons: the dialog closes as after a choice.
         */
        fun closeDialog() = dialogClosed()
    }

    interface CoverPhotoInterface {
        fun pickFromGallery()
        fun pickFromGoogle()
    }

    interface DataInterface {
        fun refreshData()
        fun refreshDataInBackground()
        fun refreshUser()
    }

    /**
     * This is a single setter, so the implementer holds the flag itself.
     */
    interface ExpectingReaction {
        fun setExpectingReaction(expect: Boolean)
    }

    interface ExtendTimeInterface {
        fun useFromBalance()
        fun purchaseCoins()
    }

    interface FingerprintInterface {
        fun fingerprintPass()
        fun fingerprintFail()
        fun fingerprintUnavailable()
        fun fingerprintAvailable()
    }

    interface FriendRequestInterface {
        fun addFriend(user: Creator)
        fun declineFriend(user: Creator)
    }

    interface MaskSelectionInterface {
        fun maskSelected(mask: AnonymousAvatar)
    }

    /**
     * Declares nothing, so implementing it adds a type and no behaviour; the same holds for
     * PurchaseVideoInterface.
     */
    interface NotificationInterface

    interface PopupAcknowledgeInterface {
        fun acknowledge()
    }

    interface PrivacySelectionInterface {
        fun privacySelected(privacy: Int, maskId: Int)
    }

    interface PurchaseVideoInterface

    interface ReactionInterface {
        fun reactToPost(value: Int, post: Post)
        fun reactToComment(value: Int, comment: Comment)
    }

    /**
     * uploadSuccess carries both the resulting url and the file name, while uploadFailed carries
     * no reason.
     */
    interface UploadInterface {
        fun uploadSuccess(url: String, fileName: String)
        fun uploadFailed()
    }

    interface UserSelectionInterface {
        fun userSelected(user: Creator)
        fun userDeselected(user: Creator)
    }

    interface VideoEditInterface {
        fun trimFinished(output: File)
    }

    interface inAppPurchaseInterface {
        fun updateSubStatus(status: Int)
        fun newSubscription(sku: String)
        fun newPurchase(sku: String, useNow: Boolean)
    }
}
