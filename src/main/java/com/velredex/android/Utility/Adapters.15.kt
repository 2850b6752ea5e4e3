package com.velredex.android.Utility

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Notification
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat

class Adapters {

	// Notification row holder: binds one notification to its views.
	class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * The pattern gives, for example, "Monday at 3:05PM": the weekday name, the 12-hour time,
		 * and AM or PM with no space.
		 */
		private val sdf = SimpleDateFormat("EEEE 'at' h:mma")

		private val content = itemView.findViewById<TextView>(R.id.content)
		private val timestamp = itemView.findViewById<TextView>(R.id.date)
		private val avatar = itemView.findViewById<LyfAvatar>(R.id.avatar)
		private val actions = itemView.findViewById<LinearLayout>(R.id.actions)
		private val responseImage = itemView.findViewById<ImageView>(R.id.response_image)
		private val add = itemView.findViewById<Button>(R.id.add)
		private val delete = itemView.findViewById<Button>(R.id.delete)

		fun bind(beat: Notification, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
			// Holders are recycled, so every bind first hides the action row and the response
			// image. Only types 1 and 15 show them again.
			actions?.visibility = View.GONE
			val builder = SpannableStringBuilder()
			responseImage?.visibility = View.GONE
			// Both branches set a colour so a recycled row never keeps the previous item's unread
			// shading.
			if(beat.viewed_flag != 1) {
				itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.footer_grey))
			}
			else {
				itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color))
			}
			when(beat.type_id) {
				//Lyf Request
				1 -> {
					actions?.visibility = View.VISIBLE
					avatar?.loadImage(beat.user.avatarUrl)
					// Only statuses 1 (check) and 3 (red X) replace the buttons. Any other status
					// leaves the add and delete buttons visible.
					when(beat.user.friendStatus) {
						1 -> {
							actions?.visibility = View.GONE
							responseImage?.visibility = View.VISIBLE
							responseImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green_circle_check))
						}
						3 -> {
							actions?.visibility = View.GONE
							responseImage?.visibility = View.VISIBLE
							responseImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red_x))
						}

					}
					//DELETE
					delete?.setOnClickListener {
						// The button stays disabled while the request is pending to block repeat
						// taps. Both callbacks enable it again.
						delete?.isEnabled = false
						context.deleteRequest(beat, object : Interfaces.GenericCallback {
							// Here the JSONArray callback is handled as success and the JSONObject
							// callback as failure.
							override fun onDataCallback(data:JSONArray) {
								delete?.isEnabled = true
								if(iface != null) {
									// Status 3 matches the red X branch above. The row only shows
									// it once it is bound again.
									beat.setFriendStatus(3)
									iface.requestUnfriended()
								}
							}

							override fun onDataCallback(data: JSONObject) {
								Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show()
								delete?.isEnabled = true
							}
						})
					}
					//ADD
					add?.setOnClickListener {
						add?.isEnabled = false
						context.acceptFriend(beat, object : Interfaces.GenericCallback {
							override fun onDataCallback(data:JSONArray) {
								iface.requestFriended()
								// Status 1 matches the green check branch. As with delete, the row
								// changes only on its next bind.
								beat.setFriendStatus(1)
								add?.isEnabled = true
							}

							override fun onDataCallback(data: JSONObject) {
								Toast.makeText(context, "Error connecting to server", Toast.LENGTH_SHORT).show()
								add?.isEnabled = true
							}
						})
					}
					// The trailing space separates the name from the message appended after the
					// switch. The mint span covers the name and the space, so the combined text
					// reads as the name, a space, then the message.
					var str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					// Clicking a type 1 row opens the profile without marking the notification
					// read.
					itemView.setOnClickListener {
						context.loadProfile(beat.user, beat.user.userId)
					}
				}
				2 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadBeat(beat.beat, context)
					}
				}
				3 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadPost(beat.beat, beat.post, context)
					}
				}
				4 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadComment(beat.beat, beat.post, beat.comment, context)
					}
				}
				5 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadBeat(beat.beat, context)
					}
				}
				6, 12, 13, 14 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadComment(beat.beat, beat.post, beat.comment, context)
					}
				}
				7 -> {
					// Types 7, 9, 16 and 17 add no name prefix, so the row shows only the message.
					avatar?.loadDrawable(ContextCompat.getDrawable(context, R.drawable.system_avatar))
					// Clicking does nothing for this type
					itemView.setOnClickListener { }
				}
				8 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadThread(beat.thread, context)
					}
				}
				9 -> {
					avatar?.loadDrawable(ContextCompat.getDrawable(context, R.drawable.lyf_link))
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadThread(beat.thread, context)
					}
				}
				10 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadThread(beat.thread, context)
					}
				}
				11 -> {
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					avatar?.loadImage(beat.user.avatarUrl)
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadBeat(beat.beat, context)
					}
				}
				15 -> {
					avatar?.loadImage(beat.user.avatarUrl)
					actions?.visibility = View.GONE
					responseImage?.visibility = View.VISIBLE
					responseImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green_circle_check))
					val str = SpannableString(beat.user.displayName + " ")
					val mintColor = context.getColor(R.color.bright_mint)
					str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
					builder.append(str)
					itemView.setOnClickListener {
						// Unlike the other types, this one loads the profile before marking the
						// notification read.
						loadProfile(beat.user, beat.user.userId, context)
						context.setNotificationRead(beat)
					}
				}
				16, 17 -> {
					avatar?.loadDrawable(ContextCompat.getDrawable(context, R.drawable.system_avatar))
					itemView.setOnClickListener {
						context.setNotificationRead(beat)
						loadBeat(beat.beat, context)
					}
				}
			}
			// Every type, including ones the switch does not match, ends with the message text.
			// Unmatched types get no name prefix.
			builder.append(SpannableString(beat.message))
			this.content?.text = builder
			timestamp?.text = sdf.format(beat.created_date)
		}
	}
}
