/*
 * Turns a stored draft row into a DraftObjFromEntity and reopens the post editor with it. The edit
 * screen is used for an existing post and the create screen otherwise. The beat travels under BEAT
 * and the draft under DRAFT_KEY.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CreatePostActivity
import com.velredex.android.Activities.EditPostActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.DraftObjFromEntity
import com.velredex.android.Room.DraftEntity

class DraftEditClickListener(private val draft: DraftEntity, private val editPost: Boolean, private val context: BaseActivity, private val beat: Beat) : View.OnClickListener {

    override fun onClick(view: View?) {
        context.apply {
            // Only the beat id, draft id and text are copied from the entity, and every other
            // field keeps DraftObjFromEntity's defaults.
            val draftObjFromEntity = DraftObjFromEntity()
            draftObjFromEntity.apply {
                beat_id = draft.beatId
                draft_id = draft.uid
                text = draft.text
            }
            // editPost picks the editor screen, which also gets the post being edited (the "POST"
            // extra this screen was given). Both branches clear activities above an existing
            // target and finish this screen.
            if (editPost) {
                Intent(this, EditPostActivity::class.java).apply {
                    this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Forwards the POST extra unchanged, so if this screen got none, the editor
                    // receives a null POST.
                    putExtra("POST", context.intent.getSerializableExtra("POST"))
                    putExtra("BEAT", beat)
                    putExtra("DRAFT_KEY", draftObjFromEntity)
                    startActivity(this)
                    // finish() runs after startActivity, so this screen leaves the back stack once
                    // the editor has been launched.
                    finish()
                }
            } else {
                Intent(this, CreatePostActivity::class.java).apply {
                    this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("BEAT", beat)
                    putExtra("DRAFT_KEY", draftObjFromEntity)
                    startActivity(this)
                    finish()
                }
            }
        }
    }

}
