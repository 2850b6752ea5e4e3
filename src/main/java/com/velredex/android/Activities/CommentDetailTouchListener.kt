/*
 * Runs a press-and-hold reaction picker on a post detail screen and applies the chosen reaction to
 * the activity's post. A down event hides the picker and posts a runnable that opens it 250 ms
 * later, unless an up or cancel has arrived first. While the picker is open, move events enlarge
 * the icon under the finger and play a scroll sound each time the finger enters a different icon.
 * An up event does one of three things: it applies the icon under the finger, toggles the current
 * reaction on a short tap, or changes nothing; in every case it then closes the picker. State
 * shared with whoever created the listener lives in three Ref holders, while the views, the post,
 * the handler and the pending runnable are all read from and written to the activity.
 */
package com.velredex.android.Activities

import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util

import kotlin.jvm.internal.Ref

/**
 * The three Ref holders are passed in rather than owned, so the caller sees every change the
 * listener makes. upHappened is read later by the delayed runnable to learn whether the finger is
 * still down. reactionCount is the total shown in the response bar and only ever moves by one per
 * toggle. lastTouchedId holds 1 to 5 for the icon the finger last entered during a drag, or -1
 * right after the picker opens.
 */
internal class CommentDetailTouchListener(private val activity: CommentDetailActivity, private val upHappened: Ref.BooleanRef, private val reactionCount: Ref.IntRef, private val lastTouchedId: Ref.IntRef) : View.OnTouchListener {
    /**
     * Always returns true, so the touched view consumes every event of the gesture and keeps
     * receiving its move and up events. This holds even when the status check below skips all
     * handling.
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // Logs at error level on every event the view receives, including each move, so a drag
        // writes many lines.
        Log.e("INFO", "TOUCH AREA?")
        // The status comes from the post's beat when a post is loaded, and from the activity's own
        // beat otherwise. A null status, or any value above 1, skips every picker step while still
        // consuming the event.
        val statusId = (activity.post?.beat ?: activity.beat)?.statusId
        if (statusId != null && statusId <= 1) {

            // Stops the parent from intercepting the rest of this gesture, for example to scroll,
            // so drags across the icons reach this listener. The request is withdrawn only when a
            // drag leaves every tracked rectangle.
            activity.touchArea?.parent?.requestDisallowInterceptTouchEvent(true)

            // x and y are relative to the view this listener is attached to. getHitRect, by
            // contrast, fills each rectangle with an icon's bounds in the coordinates of that
            // icon's parent, and every contains test below compares the two directly.
            val x = event.x
            val y = event.y
            val selectedIconrect = Rect()
            // The rectangle names are shifted by one against the views: selectedIconrect belongs
            // to reaction1, one to reaction2, two to reaction3, three to reaction4 and four to
            // reaction5. A null icon leaves its rectangle empty, and an empty Rect contains no
            // point, so that icon can never be hit.
            activity.reaction1?.getHitRect(selectedIconrect)

            val one = Rect()
            activity.reaction2?.getHitRect(one)
            val two = Rect()
            activity.reaction3?.getHitRect(two)
            val three = Rect()
            activity.reaction4?.getHitRect(three)
            val four = Rect()
            activity.reaction5?.getHitRect(four)
            // Covers the whole touch area in its own coordinates, from 0,0 to its width and
            // height. It decides whether a release counts as a tap, and whether a drag has left
            // every target. touchArea must be non-null here, or the !! throws on every event.
            val reactSupport = Rect(0, 0, activity.touchArea!!.width, activity.touchArea!!.height)
            // A new press first hides every picker view and marks the gesture as not released. A
            // runnable posted for this press can then tell whether the finger is still down when
            // it runs.
            if (event.action == MotionEvent.ACTION_DOWN) {
                activity.react1title?.visibility = View.GONE
                activity.react2title?.visibility = View.GONE
                activity.react3title?.visibility = View.GONE
                activity.react4title?.visibility = View.GONE
                activity.react5title?.visibility = View.GONE
                activity.reaction1?.visibility = View.GONE
                activity.reaction2?.visibility = View.GONE
                activity.reaction3?.visibility = View.GONE
                activity.reaction4?.visibility = View.GONE
                activity.reaction5?.visibility = View.GONE
                activity.reactBackground?.visibility = View.GONE
                upHappened.element = false
                // Records the press time in milliseconds. The release branch measures the tap
                // length against it and clears it after a counted tap.
                activity.lastDown = event.eventTime


                // Called before a new runnable is stored, so activity.runner is replaced only
                // after the previous one has been handed to clearRunner.
                activity.clearRunner()



                // Shows the reaction picker when the finger is still down after the delay
                class TouchRunnable(val listener: CommentDetailTouchListener) : Runnable {
                    // Runs on the activity's handler 250 ms after the press. It does nothing when
                    // upHappened is already true, meaning an up or cancel arrived in the meantime.
                    // Otherwise it hides the touch area and shows the five icons, their titles and
                    // the background; the background's visibility is what later events test to
                    // decide that the picker is open.
                    override fun run() {
                        if (listener.upHappened.element == false) {
                            // An IllegalArgumentException from playing the sound is swallowed, so
                            // the picker still opens, just without the sound.
                            try {
                                AudioManager.getInstance(listener.activity)?.playSound(R.raw.ui_options)

                            } catch (ignored: IllegalArgumentException) {

                            }

                            listener.activity.touchArea?.visibility = View.GONE
                            // Resets the last entered icon to -1, so the first icon the finger
                            // enters after opening always plays the scroll sound, whichever it is.
                            listener.lastTouchedId.element = -1
                            listener.activity.reaction1?.visibility = View.VISIBLE
                            listener.activity.react1title?.visibility = View.VISIBLE
                            listener.activity.reaction2?.visibility = View.VISIBLE
                            listener.activity.react2title?.visibility = View.VISIBLE
                            listener.activity.reaction3?.visibility = View.VISIBLE
                            listener.activity.react3title?.visibility = View.VISIBLE
                            listener.activity.reaction4?.visibility = View.VISIBLE
                            listener.activity.react4title?.visibility = View.VISIBLE
                            listener.activity.reaction5?.visibility = View.VISIBLE
                            listener.activity.react5title?.visibility = View.VISIBLE
                            listener.activity.reactBackground?.visibility = View.VISIBLE
                        }
                    }
                }
                // The runnable is stored on the activity, which is what the next press hands to
                // clearRunner. It reaches upHappened, lastTouchedId and the activity through the
                // listener it keeps.
                activity.runner = TouchRunnable(this)
                // If the activity has no handler, nothing is posted and the picker never opens,
                // but short taps still work through the release branch. The 250 ms here matches
                // the tap window used on release.
                activity.handler?.postDelayed(activity.runner!!, 250)
            }


            // A cancel marks the gesture as ended so a pending runnable will not open the picker.
            // It then hides the icons and background and restores the touch area. No reaction is
            // applied and lastDown is left as it was.
            if (event.action == MotionEvent.ACTION_CANCEL) {

                upHappened.element = true

                activity.reactBackground?.visibility = View.GONE
                activity.reaction1?.visibility = View.GONE
                activity.reaction2?.visibility = View.GONE
                activity.reaction3?.visibility = View.GONE
                activity.reaction4?.visibility = View.GONE
                activity.reaction5?.visibility = View.GONE
                activity.touchArea?.visibility = View.VISIBLE

            } else if (event.action == MotionEvent.ACTION_UP) {
                // Set before anything else, so a runnable that has not run yet sees the gesture as
                // ended and leaves the picker closed.
                upHappened.element = true

                // The icon branches apply only while the background is visible, that is, after the
                // runnable has opened the picker. A quick release over where an icon would sit
                // falls through to the tap test instead. Icons are tested in order 1 to 5, and the
                // first containing rectangle wins.
                if (selectedIconrect.contains(x.toInt(), y.toInt()) && activity.reactBackground?.visibility == View.VISIBLE) {
                    // reactToPost receives the picked type while the post still carries its
                    // previous supportTypeId, because the local state is changed only after this
                    // call.
                    activity.reactToPost(1, activity.post!!)

                    // The toggle has three cases. Picking the current type clears it to 0 and
                    // lowers the count by one. Picking from 0 sets the type and raises the count.
                    // Switching from another type, for example from 3 to 1, replaces the type and
                    // leaves the count unchanged.
                    if (activity.post!!.supportTypeId == 1) {
                        activity.post!!.supportTypeId = 0
                        reactionCount.element--
                    } else if (activity.post!!.supportTypeId == 0) {
                        reactionCount.element++
                        activity.post!!.supportTypeId = 1
                    } else {
                        activity.post!!.supportTypeId = 1
                    }
                    // The bar shows when there is at least one reaction or at least one comment,
                    // and is hidden otherwise. commentCount must be non-null here, or the !!
                    // throws.
                    if (reactionCount.element > 0 || activity.post!!.commentCount!! > 0) {
                        activity.responseBar?.visibility = View.VISIBLE
                        // Example: a commentCount of 1 gives "1 Comment", 3 gives "3 Comments",
                        // and 0 gives an empty string.
                        activity.commentCount?.text = if (activity.post!!.commentCount != 0) String.format("%s Comment%s", activity.post!!.commentCount, if (activity.post!!.commentCount!! > 1) "s" else "") else ""
                        // A zero reaction total shows as empty text rather than "0".
                        activity.reactCount?.text = if (reactionCount.element != 0) "${reactionCount.element}" else ""
                    } else {
                        activity.responseBar?.visibility = View.GONE
                    }
                    // Maps the resulting supportTypeId to the icon, label and colour of the
                    // support button. 0 shows the neutral prompt and 1 to 5 show the matching
                    // reaction; any other value leaves the button as it was.
                    // currentSupportResponse must be non-null, or the !! throws.
                    if (activity.post!!.supportTypeId == 0) {
                            Glide.with(activity).load(R.drawable.support_prompt).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Support"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_button_text))
                    } else if (activity.post!!.supportTypeId == 1) {
                            Glide.with(activity).load(R.drawable.react_1_support).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Support You"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.another_mint_color))
                    } else if (activity.post!!.supportTypeId == 2) {
                            Glide.with(activity).load(R.drawable.react_2_strength).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Stay Strong"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_orange))
                    } else if (activity.post!!.supportTypeId == 3) {
                            Glide.with(activity).load(R.drawable.react_3_inspire2).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Inspired"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_inspire))
                    } else if (activity.post!!.supportTypeId == 4) {
                            Glide.with(activity).load(R.drawable.react_4_respect).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Respect"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_respect))
                    } else if (activity.post!!.supportTypeId == 5) {
                            Glide.with(activity).load(R.drawable.react_5_relate).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Relate"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_relate))
                    }


                } else if (one.contains(x.toInt(), y.toInt()) && activity.reactBackground?.visibility == View.VISIBLE) {
                    // The same toggle as the first icon, with type 2. For example, a current 2
                    // goes to 0 and lowers the count by one, a current 0 goes to 2 and raises it,
                    // and a current 5 goes to 2 and leaves it unchanged.
                    activity.reactToPost(2, activity.post!!)

                    if (activity.post!!.supportTypeId == 2) {
                        activity.post!!.supportTypeId = 0
                        reactionCount.element--

                    } else if (activity.post!!.supportTypeId == 0) {
                        reactionCount.element++
                        activity.post!!.supportTypeId = 2
                    } else {
                        activity.post!!.supportTypeId = 2
                    }
                    if (reactionCount.element > 0 || activity.post!!.commentCount!! > 0) {
                        activity.responseBar?.visibility = View.VISIBLE
                        activity.commentCount?.text = if (activity.post!!.commentCount != 0) String.format("%s Comment%s", activity.post!!.commentCount, if (activity.post!!.commentCount!! > 1) "s" else "") else ""
                        activity.reactCount?.text = if (reactionCount.element != 0) "${reactionCount.element}" else ""
                    } else {
                        activity.responseBar?.visibility = View.GONE
                    }
                    // Copies of this display block appear in every release branch, so a change to
                    // any label, drawable or colour has to be made in all six copies to stay
                    // consistent.
                    if (activity.post!!.supportTypeId == 0) {
                            Glide.with(activity).load(R.drawable.support_prompt).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Support"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_button_text))
                    } else if (activity.post!!.supportTypeId == 1) {
                            Glide.with(activity).load(R.drawable.react_1_support).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Support You"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.another_mint_color))
                    } else if (activity.post!!.supportTypeId == 2) {
                            Glide.with(activity).load(R.drawable.react_2_strength).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Stay Strong"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_orange))
                    } else if (activity.post!!.supportTypeId == 3) {
                            Glide.with(activity).load(R.drawable.react_3_inspire2).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Inspired"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_inspire))
                    } else if (activity.post!!.supportTypeId == 4) {
                            Glide.with(activity).load(R.drawable.react_4_respect).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Respect"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_respect))
                    } else if (activity.post!!.supportTypeId == 5) {
                            Glide.with(activity).load(R.drawable.react_5_relate).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Relate"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_relate))
                    }


                } else if (two.contains(x.toInt(), y.toInt()) && activity.reactBackground?.visibility == View.VISIBLE) {
                    // The same toggle with type 3, hit through the rectangle named two, which
                    // holds reaction3's bounds.
                    activity.reactToPost(3, activity.post!!)
                    if (activity.post!!.supportTypeId == 3) {
                        activity.post!!.supportTypeId = 0
                        reactionCount.element--

                    } else if (activity.post!!.supportTypeId == 0) {
                        reactionCount.element++
                        activity.post!!.supportTypeId = 3
                    } else {
                        activity.post!!.supportTypeId = 3
                    }

                    if (reactionCount.element > 0 || activity.post!!.commentCount!! > 0) {
                        activity.responseBar?.visibility = View.VISIBLE
                        activity.commentCount?.text = if (activity.post!!.commentCount != 0) String.format("%s Comment%s", activity.post!!.commentCount, if (activity.post!!.commentCount!! > 1) "s" else "") else ""
                        activity.reactCount?.text = if (reactionCount.element != 0) "${reactionCount.element}" else ""
                    } else {
                        activity.responseBar?.visibility = View.GONE
                    }
                    if (activity.post!!.supportTypeId == 0) {
                            Glide.with(activity).load(R.drawable.support_prompt).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Support"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_button_text))
                    } else if (activity.post!!.supportTypeId == 1) {
                            Glide.with(activity).load(R.drawable.react_1_support).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Support You"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.another_mint_color))
                    } else if (activity.post!!.supportTypeId == 2) {
                            Glide.with(activity).load(R.drawable.react_2_strength).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Stay Strong"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_orange))
                    } else if (activity.post!!.supportTypeId == 3) {
                            Glide.with(activity).load(R.drawable.react_3_inspire2).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Inspired"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_inspire))
                    } else if (activity.post!!.supportTypeId == 4) {
                            Glide.with(activity).load(R.drawable.react_4_respect).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Respect"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_respect))
                    } else if (activity.post!!.supportTypeId == 5) {
                            Glide.with(activity).load(R.drawable.react_5_relate).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Relate"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_relate))
                    }


                } else if (three.contains(x.toInt(), y.toInt()) && activity.reactBackground?.visibility == View.VISIBLE) {
                    // The same toggle with type 4, hit through the rectangle named three, which
                    // holds reaction4's bounds.
                    activity.reactToPost(4, activity.post!!)
                    if (activity.post!!.supportTypeId == 4) {
                        activity.post!!.supportTypeId = 0
                        reactionCount.element--

                    } else if (activity.post!!.supportTypeId == 0) {
                        reactionCount.element++
                        activity.post!!.supportTypeId = 4
                    } else {
                        activity.post!!.supportTypeId = 4
                    }

                    if (reactionCount.element > 0 || activity.post!!.commentCount!! > 0) {
                        activity.responseBar?.visibility = View.VISIBLE
                        activity.commentCount?.text = if (activity.post!!.commentCount != 0) String.format("%s Comment%s", activity.post!!.commentCount, if (activity.post!!.commentCount!! > 1) "s" else "") else ""
                        activity.reactCount?.text = if (reactionCount.element != 0) "${reactionCount.element}" else ""
                    } else {
                        activity.responseBar?.visibility = View.GONE
                    }
                    if (activity.post!!.supportTypeId == 0) {
                            Glide.with(activity).load(R.drawable.support_prompt).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Support"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_button_text))
                    } else if (activity.post!!.supportTypeId == 1) {
                            Glide.with(activity).load(R.drawable.react_1_support).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Support You"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.another_mint_color))
                    } else if (activity.post!!.supportTypeId == 2) {
                            Glide.with(activity).load(R.drawable.react_2_strength).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Stay Strong"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_orange))
                    } else if (activity.post!!.supportTypeId == 3) {
                            Glide.with(activity).load(R.drawable.react_3_inspire2).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Inspired"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_inspire))
                    } else if (activity.post!!.supportTypeId == 4) {
                            Glide.with(activity).load(R.drawable.react_4_respect).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Respect"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_respect))
                    } else if (activity.post!!.supportTypeId == 5) {
                            Glide.with(activity).load(R.drawable.react_5_relate).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Relate"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_relate))
                    }


                } else if (four.contains(x.toInt(), y.toInt()) && activity.reactBackground?.visibility == View.VISIBLE) {
                    // The same toggle with type 5, hit through the rectangle named four, which
                    // holds reaction5's bounds.
                    activity.reactToPost(5, activity.post!!)
                    if (activity.post!!.supportTypeId == 5) {
                        activity.post!!.supportTypeId = 0
                        reactionCount.element--

                    } else if (activity.post!!.supportTypeId == 0) {
                        reactionCount.element++
                        activity.post!!.supportTypeId = 5
                    } else {
                        activity.post!!.supportTypeId = 5
                    }

                    if (reactionCount.element > 0 || activity.post!!.commentCount!! > 0) {
                        activity.responseBar?.visibility = View.VISIBLE
                        activity.commentCount?.text = if (activity.post!!.commentCount != 0) String.format("%s Comment%s", activity.post!!.commentCount, if (activity.post!!.commentCount!! > 1) "s" else "") else ""
                        activity.reactCount?.text = if (reactionCount.element != 0) "${reactionCount.element}" else ""
                    } else {
                        activity.responseBar?.visibility = View.GONE
                    }
                    if (activity.post!!.supportTypeId == 0) {
                            Glide.with(activity).load(R.drawable.support_prompt).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Support"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_button_text))
                    } else if (activity.post!!.supportTypeId == 1) {
                            Glide.with(activity).load(R.drawable.react_1_support).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Support You"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.another_mint_color))
                    } else if (activity.post!!.supportTypeId == 2) {
                            Glide.with(activity).load(R.drawable.react_2_strength).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Stay Strong"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_orange))
                    } else if (activity.post!!.supportTypeId == 3) {
                            Glide.with(activity).load(R.drawable.react_3_inspire2).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Inspired"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_inspire))
                    } else if (activity.post!!.supportTypeId == 4) {
                            Glide.with(activity).load(R.drawable.react_4_respect).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Respect"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_respect))
                    } else if (activity.post!!.supportTypeId == 5) {
                            Glide.with(activity).load(R.drawable.react_5_relate).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Relate"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_relate))
                    }


                } else if (reactSupport.contains(x.toInt(), y.toInt()) && activity.lastDown != null) {
                    // A short tap toggles the current reaction
                    if (event.eventTime - activity.lastDown!! <= 250) {
                        // Reached when no icon branch matched and the release lies inside the
                        // touch area with a press time still recorded. Only a release within 250
                        // ms of the press counts. For a press at 1000, a release at 1200 gives 200
                        // and toggles, while a release at 1400 gives 400 and changes nothing.
                        // lastDown is cleared so the same press cannot be counted twice.
                        activity.lastDown = null

                        // The tap sound plays before any state changes.
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_taponsupport)

                        // With no current reaction, a tap sets type 1 and raises the count. As in
                        // the icon branches, reactToPost is called before the local change here.
                        if (activity.post!!.supportTypeId == 0) {

                            activity.reactToPost(1, activity.post!!)
                            reactionCount.element++
                            activity.post!!.supportTypeId = 1

                        } else if (activity.post!!.supportTypeId == 1) {
                            // A tap on an existing reaction n from 1 to 5 clears the post to 0 and
                            // lowers the count by one. Here reactToPost(n) is called after the
                            // clear, so it sees supportTypeId 0; the 0 case above calls it first
                            // instead.
                            if (activity.post!!.supportTypeId == 1) {
                                activity.post!!.supportTypeId = 0
                                reactionCount.element--
                            } else if (activity.post!!.supportTypeId == 0) {
                                reactionCount.element++
                                activity.post!!.supportTypeId = 1
                            } else {
                                activity.post!!.supportTypeId = 1
                            }
                            activity.reactToPost(1, activity.post!!)
                        } else if (activity.post!!.supportTypeId == 2) {
                            if (activity.post!!.supportTypeId == 2) {
                                activity.post!!.supportTypeId = 0
                                reactionCount.element--
                            } else if (activity.post!!.supportTypeId == 0) {
                                reactionCount.element++
                                activity.post!!.supportTypeId = 2
                            } else {
                                activity.post!!.supportTypeId = 2
                            }
                            activity.reactToPost(2, activity.post!!)
                        } else if (activity.post!!.supportTypeId == 3) {
                            if (activity.post!!.supportTypeId == 3) {
                                activity.post!!.supportTypeId = 0
                                reactionCount.element--
                            } else if (activity.post!!.supportTypeId == 0) {
                                reactionCount.element++
                                activity.post!!.supportTypeId = 3
                            } else {
                                activity.post!!.supportTypeId = 3
                            }
                            activity.reactToPost(3, activity.post!!)
                        } else if (activity.post!!.supportTypeId == 4) {
                            if (activity.post!!.supportTypeId == 4) {
                                activity.post!!.supportTypeId = 0
                                reactionCount.element--
                            } else if (activity.post!!.supportTypeId == 0) {
                                reactionCount.element++
                                activity.post!!.supportTypeId = 4
                            } else {
                                activity.post!!.supportTypeId = 4
                            }
                            activity.reactToPost(4, activity.post!!)
                        } else if (activity.post!!.supportTypeId == 5) {
                            if (activity.post!!.supportTypeId == 5) {
                                activity.post!!.supportTypeId = 0
                                reactionCount.element--
                            } else if (activity.post!!.supportTypeId == 0) {
                                reactionCount.element++
                                activity.post!!.supportTypeId = 5
                            } else {
                                activity.post!!.supportTypeId = 5
                            }
                            activity.reactToPost(5, activity.post!!)
                        }
                        // Refreshes the response bar and the support button from the new state.
                        // For example, a count of 1 with no comments drops to 0 after a clearing
                        // tap, and the bar is hidden.
                        if (reactionCount.element > 0 || activity.post!!.commentCount!! > 0) {
                            activity.responseBar?.visibility = View.VISIBLE
                            activity.commentCount?.text = if (activity.post!!.commentCount != 0) String.format("%s Comment%s", activity.post!!.commentCount, if (activity.post!!.commentCount!! > 1) "s" else "") else ""
                            activity.reactCount?.text = if (reactionCount.element != 0) "${reactionCount.element}" else ""
                        } else {
                            activity.responseBar?.visibility = View.GONE
                        }
                        if (activity.post!!.supportTypeId == 0) {
                            Glide.with(activity).load(R.drawable.support_prompt).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Support"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.disabled_button_text))
                        } else if (activity.post!!.supportTypeId == 1) {
                            Glide.with(activity).load(R.drawable.react_1_support).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Support You"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.another_mint_color))
                        } else if (activity.post!!.supportTypeId == 2) {
                            Glide.with(activity).load(R.drawable.react_2_strength).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Stay Strong"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_orange))
                        } else if (activity.post!!.supportTypeId == 3) {
                            Glide.with(activity).load(R.drawable.react_3_inspire2).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Inspired"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_inspire))
                        } else if (activity.post!!.supportTypeId == 4) {
                            Glide.with(activity).load(R.drawable.react_4_respect).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "Respect"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_respect))
                        } else if (activity.post!!.supportTypeId == 5) {
                            Glide.with(activity).load(R.drawable.react_5_relate).into(activity.currentSupportResponse!!)
                            activity.currentSupportText?.text = "I Relate"
                            activity.currentSupportText?.setTextColor(ContextCompat.getColor(activity, R.color.react_relate))
                        }
                    }
                }

                // Runs after every up, whichever branch matched or if none did. It closes the
                // picker and brings the touch area back, undoing what the runnable showed.
                activity.reaction1?.visibility = View.GONE
                activity.reaction2?.visibility = View.GONE
                activity.reaction3?.visibility = View.GONE
                activity.reaction4?.visibility = View.GONE
                activity.reaction5?.visibility = View.GONE
                activity.react1title?.visibility = View.GONE
                activity.react2title?.visibility = View.GONE
                activity.react3title?.visibility = View.GONE
                activity.react4title?.visibility = View.GONE
                activity.react5title?.visibility = View.GONE
                activity.reactBackground?.visibility = View.GONE
                activity.touchArea?.visibility = View.VISIBLE
            } else if (activity.reactBackground?.visibility == View.VISIBLE && event.action != MotionEvent.ACTION_DOWN) {
                if (selectedIconrect.contains(x.toInt(), y.toInt())) {
                    // The scroll sound plays only when the finger enters an icon other than the
                    // last one, so moving within a single icon stays silent. lastTouchedId uses
                    // the view's number, for example 1 for reaction1, not the rectangle's name.
                    if (lastTouchedId.element != 1)
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_iconscroll)
                    lastTouchedId.element = 1
                    // The icon under the finger grows to 48 dp and shows its title. This cast
                    // needs the icon to sit in a ConstraintLayout, and a null icon makes it throw,
                    // because a null value cannot be cast to the non-null params type.
                    var params = activity.reaction1?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(48f, activity)
                    params.width = Util.convertDpToPixel(48f, activity)
                    activity.reaction1?.layoutParams = params
                    activity.react1title?.visibility = View.VISIBLE
                } else {
                    // Icons not under the finger are reset to 36 dp on every move, so only the
                    // hovered icon stays enlarged.
                    var params = activity.reaction1?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(36f, activity)
                    params.width = Util.convertDpToPixel(36f, activity)
                    activity.reaction1?.layoutParams = params
                    activity.react1title?.visibility = View.GONE
                }

                // Tests reaction2 through its rectangle one, and records id 2.
                if (one.contains(x.toInt(), y.toInt())) {
                    if (lastTouchedId.element != 2)
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_iconscroll)
                    lastTouchedId.element = 2
                    var params = activity.reaction2?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(48f, activity)
                    params.width = Util.convertDpToPixel(48f, activity)
                    activity.reaction2?.layoutParams = params
                    activity.react2title?.visibility = View.VISIBLE
                } else {
                    var params = activity.reaction2?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(36f, activity)
                    params.width = Util.convertDpToPixel(36f, activity)
                    activity.reaction2?.layoutParams = params
                    activity.react2title?.visibility = View.GONE
                }

                // The icons are handled in the order 1, 2, 4, 5, 3. If rectangles overlap, each
                // later match plays its sound and overwrites lastTouchedId, so the last match
                // decides the stored id.
                if (three.contains(x.toInt(), y.toInt())) {
                    if (lastTouchedId.element != 4)
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_iconscroll)
                    lastTouchedId.element = 4
                    var params = activity.reaction4?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(48f, activity)
                    params.width = Util.convertDpToPixel(48f, activity)
                    activity.reaction4?.layoutParams = params
                    activity.react4title?.visibility = View.VISIBLE
                } else {
                    var params = activity.reaction4?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(36f, activity)
                    params.width = Util.convertDpToPixel(36f, activity)
                    activity.reaction4?.layoutParams = params
                    activity.react4title?.visibility = View.GONE
                }

                // Tests reaction5 through its rectangle four, and records id 5.
                if (four.contains(x.toInt(), y.toInt())) {
                    if (lastTouchedId.element != 5)
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_iconscroll)
                    lastTouchedId.element = 5
                    var params = activity.reaction5?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(48f, activity)
                    params.width = Util.convertDpToPixel(48f, activity)
                    activity.reaction5?.layoutParams = params
                    activity.react5title?.visibility = View.VISIBLE
                } else {
                    var params = activity.reaction5?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(36f, activity)
                    params.width = Util.convertDpToPixel(36f, activity)
                    activity.reaction5?.layoutParams = params
                    activity.react5title?.visibility = View.GONE
                }

                // Tests reaction3 through its rectangle two, and records id 3.
                if (two.contains(x.toInt(), y.toInt())) {
                    if (lastTouchedId.element != 3)
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_iconscroll)
                    lastTouchedId.element = 3
                    var params = activity.reaction3?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(48f, activity)
                    params.width = Util.convertDpToPixel(48f, activity)
                    activity.reaction3?.layoutParams = params
                    activity.react3title?.visibility = View.VISIBLE
                } else {
                    var params = activity.reaction3?.layoutParams as ConstraintLayout.LayoutParams
                    params.height = Util.convertDpToPixel(36f, activity)
                    params.width = Util.convertDpToPixel(36f, activity)
                    activity.reaction3?.layoutParams = params
                    activity.react3title?.visibility = View.GONE
                }


                // Applies when the finger has left both the touch area and every icon rectangle.
                // The icons and background are hidden, so a later release applies no icon, and the
                // parent may intercept again and take over the gesture.
                if (!(reactSupport.contains(x.toInt(), y.toInt())) && !(selectedIconrect.contains(x.toInt(), y.toInt())) && !(one.contains(x.toInt(), y.toInt())) && !(two.contains(x.toInt(), y.toInt())) && !(three.contains(x.toInt(), y.toInt())) && !(four.contains(x.toInt(), y.toInt()))) {

                        activity.reaction1?.visibility = View.GONE
                        activity.reaction2?.visibility = View.GONE
                        activity.reaction3?.visibility = View.GONE
                        activity.reaction4?.visibility = View.GONE
                        activity.reaction5?.visibility = View.GONE

                    activity.reactBackground?.visibility = View.GONE
                    // Lets the parent intercept again, which may then end this gesture for the
                    // listener with a cancel event.
                    activity.touchArea?.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // Consumes the event in every case, including the disabled-status path that did nothing.
        return true
    }
}
