/*
 * Turns touch events on a post row into reaction changes. A press hides the picker and schedules a
 * delayed runnable. Sliding over the picker enlarges the icon under the finger, and lifting either
 * applies that icon's reaction or, for a quick tap, toggles the current one. All gesture state
 * lives in Ref boxes passed in by the caller (upHappened, lastDown, reactionCount, lastTouchedId),
 * so anyone else holding those boxes, including the runnable built from this listener, sees the
 * same values. Every reaction change calls holder.responseIface.reactToPost, edits
 * post.supportTypeId and reactionCount locally, then redraws the response bar and the
 * current-reaction icon and label. ACTION_DOWN must come first to set lastDown, and the picker
 * branches only act once reactBackground is visible, which onTouch never sets itself.
 */
package com.velredex.android.Utility

import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.Glide
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref

// Handles picking a reaction by sliding over the reaction icons, and quick taps on the post.
class BeatPostTouchListener(val holder: Adapters.BeatPostViewHolder,
                                    private val post: Post,
                                    private val beat: Beat?,
                                    private val upHappened: Ref.BooleanRef,
                                    val lastDown: Ref.ObjectRef<Long?>,
                                    val context: BaseActivity,
                                    private val reactionCount: Ref.IntRef,
                                    private val lastTouchedId: Ref.IntRef) : View.OnTouchListener {
    /**
     * Acts only when the beat, taken from post.beat or else the constructor's beat, has a non-null
     * statusId of 1 or less; any other post gets no handling. Every path ends by returning true,
     * so the view consumes the whole gesture and its own onTouchEvent, and with it any click
     * listener, is not reached. The branches test event.action, which carries pointer index bits,
     * so secondary-pointer events compare unequal to DOWN, UP and CANCEL and fall into the final
     * sliding branch.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Runs for every event that reaches the listener, move samples included, so the log gets
        // one entry per sample.
        Log.e("INFO", "TOUCH AREA?")
        // post.beat wins over the beat passed to the constructor; the parameter is only a fallback
        // when the post carries none.
        var b = post.beat
        if (b == null) b = beat
        if (b != null && b.statusId != null) {
            // A statusId of 1, 0 or below enables reactions; for 2 and above onTouch changes
            // nothing but still consumes the event.
            if (b.statusId!! <= 1) {
                // Stops the parent, such as a scrolling list, from intercepting later events of
                // this gesture, so a slide across the picker keeps reaching this listener instead
                // of scrolling the list. It is requested again on every event that passes the
                // status check.
                holder.touchArea?.getParent()?.requestDisallowInterceptTouchEvent(true)
                // These coordinates are relative to the touched view v, not to the screen.
                val x = event.x
                val y = event.y
                // getHitRect fills each rectangle with the icon's bounds in its parent's
                // coordinates, recomputed on every event so an icon resized while sliding is
                // measured at its current size. If an icon view is null its Rect stays empty, and
                // Rect.contains is false for an empty rectangle, so that icon can never match.
                val reaction1TouchBounds = Rect()
                holder.reaction1?.getHitRect(reaction1TouchBounds)
                val reaction2TouchBounds = Rect()
                holder.reaction2?.getHitRect(reaction2TouchBounds)
                val reaction3TouchBounds = Rect()
                holder.reaction3?.getHitRect(reaction3TouchBounds)
                val reaction4TouchBounds = Rect()
                holder.reaction4?.getHitRect(reaction4TouchBounds)
                val reaction5TouchBounds = Rect()
                holder.reaction5?.getHitRect(reaction5TouchBounds)

                 // Covers the whole touch area from its own origin. touchArea is dereferenced with
                 // !!, unlike the icons, so a row without a touch area throws here on every event
                 // that passes the status check. Only the quick-tap test and the dismiss test use
                 // this rectangle.
                 val shareCardTouchBounds = Rect(0, 0,  holder.touchArea!!.getWidth(), holder.touchArea!!.getHeight())

                // A new press starts from a clean picker: every icon, title and the background are
                // hidden, whatever state the previous gesture left.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    holder.react1title?.setVisibility(View.GONE)
                    holder.react2title?.setVisibility(View.GONE)
                    holder.react3title?.setVisibility(View.GONE)
                    holder.react4title?.setVisibility(View.GONE)
                    holder.react5title?.setVisibility(View.GONE)
                    holder.reaction1?.setVisibility(View.GONE)
                    holder.reaction2?.setVisibility(View.GONE)
                    holder.reaction3?.setVisibility(View.GONE)
                    holder.reaction4?.setVisibility(View.GONE)
                    holder.reaction5?.setVisibility(View.GONE)
                    holder.reactBackground?.setVisibility(View.GONE)
                    // upHappened stays false until the matching UP or CANCEL, so code sharing this
                    // box can tell whether the finger is still down.
                    upHappened.element = false
                    // eventTime is in uptime milliseconds; the UP branch subtracts this value to
                    // decide whether the press was a quick tap.
                    lastDown.element = event.eventTime
                   // clearRunner is called while context.runner still holds the previous runnable,
                   // before that field is overwritten with the new one.
                   context.clearRunner()
                    // The runnable receives this listener, which gives it access to holder, post
                    // and the shared Ref boxes.
                    context.runner = LongPressRevealRunnable(this)
                    // Posted 250 ms after the press, the same limit the UP branch uses for a quick
                    // tap: a lift within 250 ms can count as a tap, while a longer hold lets the
                    // runnable run first. If the activity has no handler, nothing is scheduled.
                    if (context.handler != null) {
                        context.handler?.postDelayed(context.runner!!, 250)
                    }
                }
                // CANCEL arrives when the gesture is aborted, for example when a parent takes it
                // over. It hides the picker without changing any reaction. Titles, lastDown and
                // icon sizes are left as they are; the next ACTION_DOWN resets titles and
                // lastDown.
                if (event.action ==  MotionEvent.ACTION_CANCEL) {
                    upHappened.element = true
                    holder.reactBackground?.setVisibility(View.GONE)
                    holder.reaction1?.setVisibility(View.GONE)
                    holder.reaction2?.setVisibility(View.GONE)
                    holder.reaction3?.setVisibility(View.GONE)
                    holder.reaction4?.setVisibility(View.GONE)
                    holder.reaction5?.setVisibility(View.GONE)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    // The branches below are tested in order, icons 1 to 5 first and the quick tap
                    // last, so a lift on a visible icon counts as choosing that icon even within
                    // 250 ms of the press. Each icon branch also needs reactBackground visible, so
                    // lifting over an icon's spot while the picker is hidden falls through to the
                    // tap test.
                    upHappened.element = true
                    if (reaction1TouchBounds.contains(x.toInt(), y.toInt()) && holder.reactBackground?.getVisibility() == View.VISIBLE) {
                        // reactToPost runs before post.supportTypeId changes, so it sees the
                        // reaction held before this choice.
                        holder.responseIface.reactToPost(1, post)
                        // Toggle rules for icon N: picking the current reaction clears it to 0 and
                        // lowers the count; picking from 0 sets N and raises the count. Example
                        // with count 5: from 2, picking 4 gives 4 with count 5; picking 4 again
                        // gives 0 with count 4; then picking 1 gives 1 with count 5.
                        if ((post.supportTypeId != null) && (post.supportTypeId == 1)) {
                            post.supportTypeId = 0
                            reactionCount.element--
                        } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                            reactionCount.element++
                            post.supportTypeId = 1
                        } else {
                            // Reached when supportTypeId is null or holds another reaction. The
                            // count is left alone, so switching reactions still counts as one
                            // reaction from this user.
                            post.supportTypeId = 1
                        }
                        // The response bar hides only when there are no reactions and no comments.
                        // post.commentCount is read with !!, so a null comment count throws here.
                        if (reactionCount.element <= 0 && post.commentCount!! <= 0) {
                            holder.responseBar?.setVisibility(View.GONE)
                        } else {
                            holder.responseBar?.setVisibility(View.VISIBLE)
                            // Builds the comment label: 1 gives "1 Comment", 3 gives "3 Comments",
                            // and 0 gives an empty string.
                            if (holder.commentCount != null) holder.commentCount!!.setText(if (post.commentCount != 0) String.format("%s Comment%s", post.commentCount,
                                    if (post.commentCount!! > 1) "s" else "") else "")
                            // A zero reaction count shows blank text rather than 0.
                            holder.reactCount?.setText(if (reactionCount.element != 0) reactionCount.element.toString() else "")
                        }
                        // Redraws the current-reaction icon, label and colour from supportTypeId:
                        // 0 shows the neutral prompt, and 1 to 5 show the matching reaction. A
                        // value outside 0 to 5 leaves the previous icon and label in place.
                        // currentSupportResponse is used with !!, so it must exist on the row.
                        when (post.supportTypeId) {
                            0 -> {
                                Glide.with(context).load(R.drawable.support_prompt).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Support")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.disabled_button_text))
                            }
                            1 -> {
                                Glide.with(context).load(R.drawable.react_1_support).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Support You")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.another_mint_color))
                            }
                            2 -> {
                                Glide.with(context).load(R.drawable.react_2_strength).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Stay Strong")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_orange))
                            }
                            3 -> {
                                Glide.with(context).load(R.drawable.react_3_inspire2).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Inspired")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_inspire))
                            }
                            4 -> {
                                Glide.with(context).load(R.drawable.react_4_respect).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Respect")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_respect))
                            }
                            5 -> {
                                Glide.with(context).load(R.drawable.react_5_relate).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Relate")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_relate))
                            }
                        }
                    } else if (reaction2TouchBounds.contains(x.toInt(), y.toInt()) && holder.reactBackground?.getVisibility() == View.VISIBLE) {
                        // Same toggle, bar refresh and redraw as icon 1, with N = 2 passed to
                        // reactToPost and stored in supportTypeId.
                        holder.responseIface.reactToPost(2, post)
                        if ((post.supportTypeId != null) && (post.supportTypeId == 2)) {
                            post.supportTypeId = 0
                            reactionCount.element--
                        } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                            reactionCount.element++
                            post.supportTypeId = 2
                        } else {
                            post.supportTypeId = 2
                        }
                        if (reactionCount.element <= 0 && post.commentCount!! <= 0) {
                            holder.responseBar?.setVisibility(View.GONE)
                        } else {
                            holder.responseBar?.setVisibility(View.VISIBLE)
                            if (holder.commentCount != null) holder.commentCount!!.setText(if (post.commentCount != 0) String.format("%s Comment%s", post.commentCount,
                                    if (post.commentCount!! > 1) "s" else "") else "")
                            holder.reactCount?.setText(if (reactionCount.element != 0) reactionCount.element.toString() else "")
                        }
                        when (post.supportTypeId) {
                            0 -> {
                                Glide.with(context).load(R.drawable.support_prompt).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Support")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.disabled_button_text))
                            }
                            1 -> {
                                Glide.with(context).load(R.drawable.react_1_support).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Support You")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.another_mint_color))
                            }
                            2 -> {
                                Glide.with(context).load(R.drawable.react_2_strength).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Stay Strong")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_orange))
                            }
                            3 -> {
                                Glide.with(context).load(R.drawable.react_3_inspire2).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Inspired")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_inspire))
                            }
                            4 -> {
                                Glide.with(context).load(R.drawable.react_4_respect).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Respect")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_respect))
                            }
                            5 -> {
                                Glide.with(context).load(R.drawable.react_5_relate).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Relate")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_relate))
                            }
                        }
                    } else if (reaction3TouchBounds.contains(x.toInt(), y.toInt()) && holder.reactBackground?.getVisibility() == View.VISIBLE) {
                        // Same handling with N = 3; it is reached only when the lift point is
                        // outside icons 1 and 2.
                        holder.responseIface.reactToPost(3, post)
                        if ((post.supportTypeId != null) && (post.supportTypeId == 3)) {
                            post.supportTypeId = 0
                            reactionCount.element--
                        } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                            reactionCount.element++
                            post.supportTypeId = 3
                        } else {
                            post.supportTypeId = 3
                        }
                        if (reactionCount.element <= 0 && post.commentCount!! <= 0) {
                            holder.responseBar?.setVisibility(View.GONE)
                        } else {
                            holder.responseBar?.setVisibility(View.VISIBLE)
                            if (holder.commentCount != null) holder.commentCount!!.setText(if (post.commentCount != 0) String.format("%s Comment%s", post.commentCount,
                                    if (post.commentCount!! > 1) "s" else "") else "")
                            holder.reactCount?.setText(if (reactionCount.element != 0) reactionCount.element.toString() else "")
                        }
                        when (post.supportTypeId) {
                            0 -> {
                                Glide.with(context).load(R.drawable.support_prompt).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Support")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.disabled_button_text))
                            }
                            1 -> {
                                Glide.with(context).load(R.drawable.react_1_support).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Support You")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.another_mint_color))
                            }
                            2 -> {
                                Glide.with(context).load(R.drawable.react_2_strength).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Stay Strong")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_orange))
                            }
                            3 -> {
                                Glide.with(context).load(R.drawable.react_3_inspire2).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Inspired")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_inspire))
                            }
                            4 -> {
                                Glide.with(context).load(R.drawable.react_4_respect).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Respect")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_respect))
                            }
                            5 -> {
                                Glide.with(context).load(R.drawable.react_5_relate).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Relate")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_relate))
                            }
                        }
                    } else if (reaction4TouchBounds.contains(x.toInt(), y.toInt()) && holder.reactBackground?.getVisibility() == View.VISIBLE) {
                        // Same handling with N = 4. For example, a null supportTypeId becomes 4
                        // without touching the count.
                        holder.responseIface.reactToPost(4, post)
                        if ((post.supportTypeId != null) && (post.supportTypeId == 4)) {
                            post.supportTypeId = 0
                            reactionCount.element--
                        } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                            reactionCount.element++
                            post.supportTypeId = 4
                        } else {
                            post.supportTypeId = 4
                        }
                        if (reactionCount.element <= 0 && post.commentCount!! <= 0) {
                            holder.responseBar?.setVisibility(View.GONE)
                        } else {
                            holder.responseBar?.setVisibility(View.VISIBLE)
                            if (holder.commentCount != null) holder.commentCount!!.setText(if (post.commentCount != 0) String.format("%s Comment%s", post.commentCount,
                                    if (post.commentCount!! > 1) "s" else "") else "")
                            holder.reactCount?.setText(if (reactionCount.element != 0) reactionCount.element.toString() else "")
                        }
                        when (post.supportTypeId) {
                            0 -> {
                                Glide.with(context).load(R.drawable.support_prompt).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Support")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.disabled_button_text))
                            }
                            1 -> {
                                Glide.with(context).load(R.drawable.react_1_support).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Support You")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.another_mint_color))
                            }
                            2 -> {
                                Glide.with(context).load(R.drawable.react_2_strength).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Stay Strong")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_orange))
                            }
                            3 -> {
                                Glide.with(context).load(R.drawable.react_3_inspire2).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Inspired")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_inspire))
                            }
                            4 -> {
                                Glide.with(context).load(R.drawable.react_4_respect).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Respect")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_respect))
                            }
                            5 -> {
                                Glide.with(context).load(R.drawable.react_5_relate).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Relate")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_relate))
                            }
                        }
                    } else if (reaction5TouchBounds.contains(x.toInt(), y.toInt()) && holder.reactBackground?.getVisibility() == View.VISIBLE) {
                        // Same handling with N = 5. For example, supportTypeId 5 with count 1
                        // becomes 0 with count 0, which hides the response bar if commentCount is
                        // 0.
                        holder.responseIface.reactToPost(5, post)
                        if ((post.supportTypeId != null) && (post.supportTypeId == 5)) {
                            post.supportTypeId = 0
                            reactionCount.element--
                        } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                            reactionCount.element++
                            post.supportTypeId = 5
                        } else {
                            post.supportTypeId = 5
                        }
                        if (reactionCount.element <= 0 && post.commentCount!! <= 0) {
                            holder.responseBar?.setVisibility(View.GONE)
                        } else {
                            holder.responseBar?.setVisibility(View.VISIBLE)
                            if (holder.commentCount != null) holder.commentCount!!.setText(if (post.commentCount != 0) String.format("%s Comment%s", post.commentCount,
                                    if (post.commentCount!! > 1) "s" else "") else "")
                            holder.reactCount?.setText(if (reactionCount.element != 0) reactionCount.element.toString() else "")
                        }
                        when (post.supportTypeId) {
                            0 -> {
                                Glide.with(context).load(R.drawable.support_prompt).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Support")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.disabled_button_text))
                            }
                            1 -> {
                                Glide.with(context).load(R.drawable.react_1_support).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Support You")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.another_mint_color))
                            }
                            2 -> {
                                Glide.with(context).load(R.drawable.react_2_strength).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Stay Strong")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_orange))
                            }
                            3 -> {
                                Glide.with(context).load(R.drawable.react_3_inspire2).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Inspired")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_inspire))
                            }
                            4 -> {
                                Glide.with(context).load(R.drawable.react_4_respect).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Respect")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_respect))
                            }
                            5 -> {
                                Glide.with(context).load(R.drawable.react_5_relate).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Relate")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_relate))
                            }
                        }
                    } else if (shareCardTouchBounds.contains(x.toInt(), y.toInt()) && (lastDown.element != null) && event.eventTime - (lastDown.element!!) <= 250) {
                        // A quick tap toggles the current reaction, or adds the default one
                        lastDown.element = null
                        // lastDown was cleared just above, so a later UP in the same gesture
                        // cannot be read as a second tap. Example: a down at 1000 and an up at
                        // 1200 give 200, within 250, so this runs; an up at 1300 gives 300, and
                        // only the hiding at the end happens. The sound is skipped if
                        // AudioManager.getInstance returns null.
                        AudioManager.getInstance(context)?.playSound(R.raw.ui_taponsupport)
                        // Unlike the icon branches, reactToPost here runs after supportTypeId is
                        // updated, so it sees the new value. A null supportTypeId matches no case:
                        // there is no reactToPost call and no count change, but the sound still
                        // plays and the display below is still refreshed.
                        when (post.supportTypeId) {
                            // From 0, a tap adds reaction 1 and raises the count.
                            0 -> {
                                holder.responseIface.reactToPost(1, post)
                                reactionCount.element++
                                post.supportTypeId = 1
                            }
                            // Inside case N the first test holds, because the when has already
                            // matched supportTypeId to N. So a tap on a post holding reaction N
                            // clears it to 0, lowers the count and reports N. Example:
                            // supportTypeId 1 with count 4 becomes 0 with count 3.
                            1 -> if ((post.supportTypeId != null) && (post.supportTypeId == 1)) {
                                post.supportTypeId = 0
                                reactionCount.element--
                                holder.responseIface.reactToPost(1, post)
                            } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                                reactionCount.element++
                                post.supportTypeId = 1
                                holder.responseIface.reactToPost(1, post)
                            } else {
                                post.supportTypeId = 1
                                holder.responseIface.reactToPost(1, post)
                            }
                            2 -> if ((post.supportTypeId != null) && (post.supportTypeId == 2)) {
                                post.supportTypeId = 0
                                reactionCount.element--
                                holder.responseIface.reactToPost(2, post)
                            } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                                reactionCount.element++
                                post.supportTypeId = 2
                                holder.responseIface.reactToPost(2, post)
                            } else {
                                post.supportTypeId = 2
                                holder.responseIface.reactToPost(2, post)
                            }
                            // As for case 1: supportTypeId 3 with count 2 becomes 0 with count 1,
                            // and reactToPost receives 3.
                            3 -> if ((post.supportTypeId != null) && (post.supportTypeId == 3)) {
                                post.supportTypeId = 0
                                reactionCount.element--
                                holder.responseIface.reactToPost(3, post)
                            } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                                reactionCount.element++
                                post.supportTypeId = 3
                                holder.responseIface.reactToPost(3, post)
                            } else {
                                post.supportTypeId = 3
                                holder.responseIface.reactToPost(3, post)
                            }
                            4 -> if ((post.supportTypeId != null) && (post.supportTypeId == 4)) {
                                post.supportTypeId = 0
                                reactionCount.element--
                                holder.responseIface.reactToPost(4, post)
                            } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                                reactionCount.element++
                                post.supportTypeId = 4
                                holder.responseIface.reactToPost(4, post)
                            } else {
                                post.supportTypeId = 4
                                holder.responseIface.reactToPost(4, post)
                            }
                            5 -> if ((post.supportTypeId != null) && (post.supportTypeId == 5)) {
                                post.supportTypeId = 0
                                reactionCount.element--
                                holder.responseIface.reactToPost(5, post)
                            } else if ((post.supportTypeId != null) && (post.supportTypeId == 0)) {
                                reactionCount.element++
                                post.supportTypeId = 5
                                holder.responseIface.reactToPost(5, post)
                            } else {
                                post.supportTypeId = 5
                                holder.responseIface.reactToPost(5, post)
                            }
                        }
                        // Same visibility and label refresh as the picker branches, run after the
                        // tap's change.
                        if (reactionCount.element <= 0 && post.commentCount!! <= 0) {
                            holder.responseBar?.setVisibility(View.GONE)
                        } else {
                            holder.responseBar?.setVisibility(View.VISIBLE)
                            if (holder.commentCount != null) holder.commentCount!!.setText(if (post.commentCount != 0) String.format("%s Comment%s", post.commentCount,
                                    if (post.commentCount!! > 1) "s" else "") else "")
                            holder.reactCount?.setText(if (reactionCount.element != 0) reactionCount.element.toString() else "")
                        }
                        // After a tap that cleared a reaction this lands on 0 and shows the
                        // neutral prompt; a tap from 0 lands on 1.
                        when (post.supportTypeId) {
                            0 -> {
                                Glide.with(context).load(R.drawable.support_prompt).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Support")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.disabled_button_text))
                            }
                            1 -> {
                                Glide.with(context).load(R.drawable.react_1_support).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Support You")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.another_mint_color))
                            }
                            2 -> {
                                Glide.with(context).load(R.drawable.react_2_strength).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Stay Strong")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_orange))
                            }
                            3 -> {
                                Glide.with(context).load(R.drawable.react_3_inspire2).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Inspired")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_inspire))
                            }
                            4 -> {
                                Glide.with(context).load(R.drawable.react_4_respect).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("Respect")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_respect))
                            }
                            5 -> {
                                Glide.with(context).load(R.drawable.react_5_relate).into(holder.currentSupportResponse!!)
                                holder.currentSupportText?.setText("I Relate")
                                holder.currentSupportText?.setTextColor(ContextCompat.getColor(context, R.color.react_relate))
                            }
                        }
                    }
                    // Runs after every UP, whether or not anything was chosen: the picker and all
                    // titles close. Icon sizes set while sliding are not reset here, so an icon
                    // enlarged at lift time keeps its larger size until a later sliding event
                    // updates it.
                    holder.reaction1?.setVisibility(View.GONE)
                    holder.reaction2?.setVisibility(View.GONE)
                    holder.reaction3?.setVisibility(View.GONE)
                    holder.reaction4?.setVisibility(View.GONE)
                    holder.reaction5?.setVisibility(View.GONE)
                    holder.react1title?.setVisibility(View.GONE)
                    holder.react2title?.setVisibility(View.GONE)
                    holder.react3title?.setVisibility(View.GONE)
                    holder.react4title?.setVisibility(View.GONE)
                    holder.react5title?.setVisibility(View.GONE)
                    holder.reactBackground?.setVisibility(View.GONE)
                } else if (event.action != MotionEvent.ACTION_DOWN) {
                    // While sliding over the picker, enlarge the reaction under the finger and show its title
                    if (holder.reactBackground?.getVisibility() == View.VISIBLE) {
                        // Each of these is assigned in both arms of its icon's check, because that
                        // icon's layout params are edited in place either way.
                        val lp1: ConstraintLayout.LayoutParams
                        val lp2: ConstraintLayout.LayoutParams
                        val lp3: ConstraintLayout.LayoutParams
                        val lp4: ConstraintLayout.LayoutParams
                        val lp5: ConstraintLayout.LayoutParams
                        // Each icon is tested on its own, so every move resizes all five: the one
                        // under the finger gets 48 and the rest 36, both passed to
                        // Util.convertDpToPixel. The layout params are cast without a null check,
                        // so every reaction view must exist while the picker is visible.
                        if (reaction1TouchBounds.contains(x.toInt(), y.toInt())) {
                            // lastTouchedId holds the last icon the finger entered, and the scroll
                            // sound plays only when that changes, not on every move sample. It is
                            // not reset when the finger leaves all icons. Sliding 2, then a gap,
                            // then back to 2 plays no second sound, while 2 to 3 to 2 plays two.
                            if (lastTouchedId.element != 1) {
                                AudioManager.getInstance(context)?.playSound(R.raw.ui_iconscroll)
                                lastTouchedId.element = 1
                            }
                            // Setting width and height and calling setLayoutParams requests a new
                            // layout, so after that pass the enlarged icon's hit rectangle is
                            // larger on later events.
                            lp1 = holder.reaction1?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp1.height = Util.convertDpToPixel(48f, context)
                            lp1.width = Util.convertDpToPixel(48f, context)
                            holder.reaction1?.setLayoutParams(lp1)
                            holder.react1title?.setVisibility(View.VISIBLE)
                        } else {
                            lp1 = holder.reaction1?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp1.height = Util.convertDpToPixel(36f, context)
                            lp1.width = Util.convertDpToPixel(36f, context)
                            holder.reaction1?.setLayoutParams(lp1)
                            holder.react1title?.setVisibility(View.GONE)
                        }
                        if (reaction2TouchBounds.contains(x.toInt(), y.toInt())) {
                            if (lastTouchedId.element != 2) {
                                AudioManager.getInstance(context)?.playSound(R.raw.ui_iconscroll)
                                lastTouchedId.element = 2
                            }
                            lp2 = holder.reaction2?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp2.height = Util.convertDpToPixel(48f, context)
                            lp2.width = Util.convertDpToPixel(48f, context)
                            holder.reaction2?.setLayoutParams(lp2)
                            holder.react2title?.setVisibility(View.VISIBLE)
                        } else {
                            lp2 = holder.reaction2?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp2.height = Util.convertDpToPixel(36f, context)
                            lp2.width = Util.convertDpToPixel(36f, context)
                            holder.reaction2?.setLayoutParams(lp2)
                            holder.react2title?.setVisibility(View.GONE)
                        }
                        // The icons are tested in the order 1, 2, 4, 5, 3. The order matters only
                        // if rectangles overlap, in which case the last match decides
                        // lastTouchedId and the sound.
                        if (reaction4TouchBounds.contains(x.toInt(), y.toInt())) {
                            if (lastTouchedId.element != 4) {
                                AudioManager.getInstance(context)?.playSound(R.raw.ui_iconscroll)
                                lastTouchedId.element = 4
                            }
                            lp4 = holder.reaction4?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp4.height = Util.convertDpToPixel(48f, context)
                            lp4.width = Util.convertDpToPixel(48f, context)
                            holder.reaction4?.setLayoutParams(lp4)
                            holder.react4title?.setVisibility(View.VISIBLE)
                        } else {
                            lp4 = holder.reaction4?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp4.height = Util.convertDpToPixel(36f, context)
                            lp4.width = Util.convertDpToPixel(36f, context)
                            holder.reaction4?.setLayoutParams(lp4)
                            holder.react4title?.setVisibility(View.GONE)
                        }
                        if (reaction5TouchBounds.contains(x.toInt(), y.toInt())) {
                            if (lastTouchedId.element != 5) {
                                AudioManager.getInstance(context)?.playSound(R.raw.ui_iconscroll)
                                lastTouchedId.element = 5
                            }
                            lp5 = holder.reaction5?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp5.height = Util.convertDpToPixel(48f, context)
                            lp5.width = Util.convertDpToPixel(48f, context)
                            holder.reaction5?.setLayoutParams(lp5)
                            holder.react5title?.setVisibility(View.VISIBLE)
                        } else {
                            lp5 = holder.reaction5?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp5.height = Util.convertDpToPixel(36f, context)
                            lp5.width = Util.convertDpToPixel(36f, context)
                            holder.reaction5?.setLayoutParams(lp5)
                            holder.react5title?.setVisibility(View.GONE)
                        }
                        // Icon 3 is tested last, after 4 and 5.
                        if (reaction3TouchBounds.contains(x.toInt(), y.toInt())) {
                            if (lastTouchedId.element != 3) {
                                AudioManager.getInstance(context)?.playSound(R.raw.ui_iconscroll)
                                lastTouchedId.element = 3
                            }
                            lp3 = holder.reaction3?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp3.height = Util.convertDpToPixel(48f, context)
                            lp3.width = Util.convertDpToPixel(48f, context)
                            holder.reaction3?.setLayoutParams(lp3)
                            holder.react3title?.setVisibility(View.VISIBLE)
                        } else {
                            lp3 = holder.reaction3?.getLayoutParams() as ConstraintLayout.LayoutParams
                            lp3.height = Util.convertDpToPixel(36f, context)
                            lp3.width = Util.convertDpToPixel(36f, context)
                            holder.reaction3?.setLayoutParams(lp3)
                            holder.react3title?.setVisibility(View.GONE)
                        }
                        // Dismisses only when the finger is outside the touch area and outside all
                        // five icons; the icons are tested separately because they can lie outside
                        // the touch area's rectangle. Once reactBackground is gone, later moves
                        // and the UP skip every icon branch.
                        if (!(shareCardTouchBounds.contains(x.toInt(), y.toInt())) && !(reaction1TouchBounds.contains(x.toInt(), y.toInt())) && !(reaction2TouchBounds.contains(x.toInt(), y.toInt())) && !(reaction3TouchBounds.contains(x.toInt(), y.toInt())) && !(reaction4TouchBounds.contains(x.toInt(), y.toInt())) && !(reaction5TouchBounds.contains(x.toInt(), y.toInt()))) {
                            holder.reaction1?.setVisibility(View.GONE)
                            holder.reaction2?.setVisibility(View.GONE)
                            holder.reaction3?.setVisibility(View.GONE)
                            holder.reaction4?.setVisibility(View.GONE)
                            holder.reaction5?.setVisibility(View.GONE)
                            holder.reactBackground?.setVisibility(View.GONE)
                            // Passing false lets the parent intercept events again, so the
                            // surrounding list can take the gesture.
                            holder.touchArea?.getParent()?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
        // Returning true for every event, including ignored posts and unhandled actions, keeps
        // this view the target of the rest of the gesture. Returning false on DOWN would stop
        // later events from arriving here.
        return true
    }

}
