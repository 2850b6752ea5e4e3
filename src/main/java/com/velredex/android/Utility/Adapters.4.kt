package com.velredex.android.Utility

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.DataModels.ThreadUser
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util

class Adapters {



    /**
     * Row for picking users. Tapping it toggles selection, and each change is reported through the
     * selection callback.
     */
    class ChatFriendViewHolder : RecyclerView.ViewHolder {

        /**
         * Mirrors the badge visibility for the current row. The click handler reads it to choose
         * between select and deselect.
         */
        private var selected = false

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var name: TextView? = null
        private var selectedImage: ImageView? = null
        /**
         * Users already chosen when the holder was created. This decides the initial badge state
         * on each bind.
         */
        private var selectedUsers: List<Creator> = emptyList()
        private var interaction: Interfaces.UserSelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.UserSelectionInterface,
            selected : List<Creator>



        ) : super(inflater.inflate(R.layout.cell_friend, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            name = itemView.findViewById(R.id.name)
            selectedImage = itemView.findViewById(R.id.selected_bg)
            selectedUsers = selected

            interaction = iface
        }

        fun bind(post: Creator) {

            avatar?.loadImage(post.avatarUrl)

            // Tapping the avatar is forwarded to the row, so it toggles selection exactly like
            // tapping the row.
            avatar?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    cell?.performClick()
                }

            })


            name?.text = post.name

            // For example, a display name of "abc" is shown as "@abc".
            displayName?.text = String.format("@%s",post.displayName)

            // Selection state must be reset from the shared list on every bind, because a recycled
            // holder still carries the flag and badge of the row it showed before. The check
            // relies on Creator equality.
            if(selectedUsers.contains(post)){
                selected = true
                selectedImage?.visibility = View.VISIBLE
            }else{
                selected = false
                selectedImage?.visibility = View.GONE
            }

            // Each tap flips the local flag and badge at once and then reports the change. The
            // list passed in at construction is only read here, never updated.
            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if(!selected){
                        selectedImage?.visibility = View.VISIBLE
                        selected = true
                        interaction?.userSelected(post)
                    }else{

                        selectedImage?.visibility = View.GONE
                        selected = false
                        interaction?.userDeselected(post)
                    }



                }
            })

        }

    }



    /**
     * Chip for a chosen category.
     */
    class CategoryChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var name: TextView? = null
        private var interaction: Interfaces.CategorySelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.CategorySelectionInterface


        ) : super(inflater.inflate(R.layout.category_chip, parent, false)) {

            cell = itemView
            name = itemView.findViewById(R.id.chip_title)
            interaction = iface
        }

        fun bind(post: Category) {


            name?.text = post.name

            // A tap on the chip reports the category as deselected, never as selected.
            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    interaction?.categoryDeselected(post)
                }
            })

        }

    }



    /**
     * Chip offering a user to tag.
     */
    class TagUserChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var name: TextView? = null
        private var avatar: LyfAvatar? = null
        private var interaction: Interfaces.UserSelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.UserSelectionInterface


        ) : super(inflater.inflate(R.layout.tag_user_chip, parent, false)) {

            cell = itemView
            name = itemView.findViewById(R.id.chip_title)
            avatar = itemView.findViewById(R.id.avatar)
            interaction = iface
        }

        fun bind(post: Creator) {


            name?.text = String.format("@%s",post.displayName)
            avatar?.loadImage(post.avatarUrl)
            avatar?.setFullscreenAction(false)

            // Unlike the chat chip, a tap here reports the user as selected.
            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    interaction?.userSelected(post)
                }
            })

        }

    }




    /**
     * Chip for one country, shown as its name plus a flag built from the code.
     */
    class LocationChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var title: TextView? = null
        private var chipFlag: TextView? = null
        private var interaction: Interfaces.CountrySelectedInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.CountrySelectedInterface


        ) : super(inflater.inflate(R.layout.location_chip, parent, false)) {

            cell = itemView
            title = itemView.findViewById(R.id.chip_title)
            chipFlag = itemView.findViewById(R.id.chip_flag)

            interaction = iface
        }

        fun bind(name: String, code: String) {

            title?.text = String.format("%s",name)
            chipFlag?.text = String.format("%s", Util.countryCodeToEmoji(code))

            // The callback takes the code first and the name second, which is the reverse of
            // bind's parameter order.
            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    interaction?.countrySelected(code,name)
                }
            })

        }

    }






    /**
     * Chip for a user already added to a chat.
     */
    class ChatChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var name: TextView? = null
        private var interaction: Interfaces.UserSelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.UserSelectionInterface


        ) : super(inflater.inflate(R.layout.chat_chip, parent, false)) {

            cell = itemView
            name = itemView.findViewById(R.id.chip_title)
            interaction = iface
        }

        fun bind(post: Creator) {


            name?.text = String.format("@%s",post.displayName)

            // A tap removes the user by reporting a deselection.
            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    interaction?.userDeselected(post)
                }
            })

        }

    }





   

    class MultiUserChatViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var videoCall: ImageView? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup


        ) : super(inflater.inflate(R.layout.cell_multi_user_chat, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            videoCall = itemView.findViewById(R.id.video_call)

        }

        fun bind(post: ThreadUser, context: BaseActivity) {

            avatar?.loadImage(post.avatarUrl)

            displayName?.text = post.name
            videoCall?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    
                }

            })

            avatar?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    
                }

            })

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    
                }
            })


        }

    }



    /**
     * Uses the same cell_friend layout as ChatFriendViewHolder but has no selection state.
     */
    class FriendViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var chatBadge: ImageView? = null
        private var name: TextView? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup


        ) : super(inflater.inflate(R.layout.cell_friend, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            name = itemView.findViewById(R.id.name)
            chatBadge = itemView.findViewById(R.id.chat_badge)

        }

        fun bind(post: Creator, context: BaseActivity, chat: Boolean) {

            avatar?.loadImage(post.avatarUrl)

            name?.text = post.name

            displayName?.text = String.format("@%s",post.displayName)

            avatar?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    
                }

            })

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {

                   
                }
            })

            // Both branches set visibility, so a recycled row never keeps the badge from its
            // previous item.
            if(chat){
                chatBadge?.visibility = View.VISIBLE
            }else{
                chatBadge?.visibility = View.GONE
            }

            chatBadge?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                   
                }
            })

        }

    }






    /**
     * Row showing one user's reaction to a post.
     */
    class ReactionViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var reaction: ImageView? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup


        ) : super(inflater.inflate(R.layout.cell_reaction, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            reaction = itemView.findViewById(R.id.reaction)

        }

        fun bind(post: ReactionBreakdown, context: BaseActivity) {

            avatar?.loadImage(post.avatar_url)

            displayName?.text = String.format("@%s",post.display_name)

            avatar?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    
                }

            })

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                  
                }
            })


            // Only type_id values 1 to 5 load an image. Any other value loads nothing, so the view
            // keeps whatever it showed last.
            when(post.type_id){

                // The cast throws ClassCastException unless the BaseActivity passed in is a
                // FragmentActivity. The !! throws if the layout has no R.id.reaction view.
                1 -> Glide.with(context as FragmentActivity).load(R.drawable.react_1_support).into(reaction!!)

                2 -> Glide.with(context as FragmentActivity).load(R.drawable.react_2_strength).into(reaction!!)


                3 -> Glide.with(context as FragmentActivity).load(R.drawable.react_3_inspire2).into(reaction!!)


                4 -> Glide.with(context as FragmentActivity).load(R.drawable.react_4_respect).into(reaction!!)

                5 -> Glide.with(context as FragmentActivity).load(R.drawable.react_5_relate).into(reaction!!)


            }


        }

    }












}
