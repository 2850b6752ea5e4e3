package com.velredex.android.Activities

import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.CommentResponse
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Post
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList

/**
 * Implementing these five callback interfaces means this activity must supply every member each of
 * them declares.
 */
class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {
    /**
     * These are read-only List types, so changing their contents means assigning a new list rather
     * than editing the current one.
     */
    var following: List<Beat> = ArrayList()
    var commentResponses: List<CommentResponse> = ArrayList()
    var commentID: String = ""
    var replyId: String = ""

    // Tag User Functionality
    var mentions: List<Creator> = ArrayList()
    /**
     * -1 can never be a real index, so it cannot be mistaken for an actual tag position.
     */
    var tagIndex = -1
    var tagMode = false

    //Top L1 Comment & respective replies
    private var comments: List<Comment> = ArrayList()

    //UI/Bound Child Arrays
    private var expanded: List<CommentExpansionContainer> = ArrayList()
    var currentlyLoading = false
    /**
     * Paging starts at zero.
     */
    private var currentPageNo = 0

    private var post: Post? = null
    private var beat: Beat? = null
    var userFollowsBeat = false
    var deleting = false

    private var openKeyboard = false
    private var loadedAllComments = false
    private var goToCommentID: String? = null

    /**
     * Null means no value has been recorded yet, so readers must handle the null case.
     */
    var lastDown: Long? = null

    var replyComment: Comment? = null
    var mostRecentCommentResponse: CommentResponse? = null

    /**
     * UI Components
     */
    lateinit var back: ImageView
    /**
     * Every lateinit view in this class throws UninitializedPropertyAccessException if it is read
     * before being assigned. The nullable views instead need safe calls.
     */
    lateinit var postContentText: TextView
    private lateinit var commentCount: TextView
    lateinit var postDisplayName: TextView
    lateinit var postAvatar: LyfAvatar
    private lateinit var responseBar : ConstraintLayout
    lateinit var date: TextView
    lateinit var postContentImage: RoundedImageView
    private var postContentPhotoHolder: LinearLayout? = null
    private var postContentPhotoRoll: HorizontalScrollView? = null
    lateinit var postVideoOverlay: ConstraintLayout
    lateinit var postVideoSource: ImageView
    lateinit var nestedScrollView: NestedScrollView
    private lateinit var reactCount: TextView
    lateinit var moreOptions: ImageView
    lateinit var share: LinearLayout
    lateinit var viewAllComments: TextView
    private lateinit var reactBackground: ImageView
    private var reactions: LinearLayout? = null
    /**
     * The reaction views come in five numbered sets of container, image and count. Adding or
     * removing a set means changing every one of its fields together.
     */
    lateinit var react1Container: LinearLayout
    private lateinit var reaction1: ImageView
    lateinit var react1Count: TextView
    private lateinit var reaction2: ImageView
    lateinit var react2Container: LinearLayout
    lateinit var react2Count: TextView
    private lateinit var reaction3: ImageView
    lateinit var react3Container: LinearLayout
    lateinit var react3Count: TextView
    private lateinit var reaction4: ImageView
    lateinit var react4Container: LinearLayout
    lateinit var react4Count: TextView
    private lateinit var reaction5: ImageView
    lateinit var react5Container: LinearLayout
    lateinit var react5Count: TextView
    var commentText: EditText? = null
    var commentPost: TextView? = null
    lateinit var responseContainer: LinearLayout
    var quickAttachComment: ImageView? = null
    lateinit var attachmentRecyclerView: RecyclerView
    var tagUserFeed: RecyclerView? = null
    private var forceScroll = false
    lateinit var beatComments: RecyclerView
    private var shouldScroll = false
    private var touchArea: ConstraintLayout? = null

    private var support: LinearLayout? = null
    private var currentSupportResponse: ImageView? = null
    private var currentSupportText: TextView? = null
    private var commentPrompt: LinearLayout? = null
    private var reactPrompt: LinearLayout? = null
    private var react1Image: ImageView? = null
    private var react1title: TextView? = null
    private var react2Image: ImageView? = null
    private var react2title: TextView? = null
    private var react3Image: ImageView? = null
    private var react3title: TextView? = null
    private var react4Image: ImageView? = null
    private var react4title: TextView? = null
    private var react5Image: ImageView? = null
    private var react5title: TextView? = null
    private var comment: LinearLayout? = null

    var expandCommentMediaOptions: ImageView? = null
    var attachYoutubeIcon : ImageView? = null
    var attachVimeoIcon : ImageView? = null
    var attachmentOptionsExpanded = false
    var attachGalleryIcon : ImageView? = null
    var attachCameraIcon : ImageView? = null
    private var HyperlinkTitle: TextView? = null
    private var HyperlinkDesc: TextView? = null
    private var HyperlinkContainer: ConstraintLayout? = null
    private var HyperlinkImage: ImageView? = null

}
