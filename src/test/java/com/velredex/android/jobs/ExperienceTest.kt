/*
 * Robolectric tests of experience (Beat) flows. They cover creating one through NewBeatActivity's
 * steps, the topic picker and the description screen. They cover picking covers and media from the
 * Google, YouTube and Vimeo search screens, and opening, following, editing, completing, deleting,
 * sharing, hiding and reporting. Screens are chained by building each next activity from the
 * intent the previous one started. Results go back with receiveResult. Seed data comes from
 * TestSupport.experience, newPost and the test backend's add methods. Outcomes are checked by
 * reading the beat or user back through the user manager.
 */
package com.velredex.android.jobs

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.Activities.EditBeatActivity
import com.velredex.android.Activities.FollowerListActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.NewBeatActivity
import com.velredex.android.Activities.NewBeatDescriptionActivity
import com.velredex.android.Activities.NewBeatTopicPickerActivity
import com.velredex.android.Activities.SelectorActivities.EditBeatDescriptionActivity
import com.velredex.android.Activities.SelectorActivities.GoogleImageSearchActivity
import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.Fragments.BottomSheet.BeatOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.BeatPrivacyPickerBottomSheet
import com.velredex.android.Fragments.BottomSheet.CoverPhotoPickerBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerBeatOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.await
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ExperienceTest {
    /**
     * Read through a getter, so each use sees the current app component.
     */
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * Walks every creation step from the home plus button: title, gallery cover with crop,
     * privacy, topics and description. It then checks the stored beat and the screen the home
     * intent opens.
     */
    @Test
    fun createExperienceFromThePlusButton() {
        TestSupport.signedInUser("create23@example.test")
        val main = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        main.findViewById<View>(R.id.new_beat)!!.performClick()
        // Lets the click's work run, so the started NewBeatActivity intent is recorded before it
        // is read.
        ShadowLooper.idleMainLooper()
        val create = Robolectric.buildActivity(NewBeatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertFalse(create.next.isEnabled)
        create.beatTitle.setText("Learning to cook")
        assertTrue(create.next.isEnabled)
        create.next.performClick()

        create.photoPicker.performClick()
        // The photo step starts with next disabled, and only a finished crop result enables it.
        assertFalse(create.next.isEnabled)
        shadowOf(create.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        create.pickerBottomSheet!!.requireView().findViewById<View>(R.id.select_from_gallery)!!.performClick()
        waitFor { shadowOf(create).peekNextStartedActivityForResult() != null }
        val gallery = shadowOf(create).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        val photo = File(create.cacheDir, "picked.jpg")
        // A real 400×400 JPEG at quality 90 in the cache directory gives the crop screen a
        // decodable image.
        photo.outputStream().use { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val cropRequest = shadowOf(create).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest).setup().get()
        // The first Button in UCrop's view tree is pressed, and its result code and intent are
        // returned as the crop result.
        button(crop.window.decorView)!!.performClick()
        shadowOf(create).receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertTrue(create.next.isEnabled)

        create.next.performClick()
        // The privacy step starts with next disabled until publicPost is chosen.
        assertFalse(create.next.isEnabled)
        create.publicPost.performClick()
        // Drops anything still queued, so the wait below sees only what this next click starts.
        shadowOf(create).clearNextStartedActivities()
        create.next.performClick()
        waitFor { shadowOf(create).peekNextStartedActivity() != null }

        val topics = Robolectric.buildActivity(NewBeatTopicPickerActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()
        waitFor { topics.gridLayout.childCount == 10 }
        assertFalse(topics.nextButton.isEnabled)
        // Three taps leave two selected ids, so the picker holds no more than two here.
        for (i in 0..2) topics.gridLayout.getChildAt(i).performClick()
        assertEquals(2, topics.selectedIds.size)
        topics.nextButton.performClick()

        val describe = Robolectric.buildActivity(NewBeatDescriptionActivity::class.java, shadowOf(topics).nextStartedActivity).setup().get()
        // Typing and then clearing checks that next reacts to the text becoming empty, not just to
        // its first state.
        describe.beatDescription.setText("x")
        describe.beatDescription.setText("")
        assertFalse(describe.nextButton.isEnabled)
        describe.beatDescription.setText("Cooking for one, every day.")
        describe.nextButton.performClick()
        waitFor { shadowOf(describe).peekNextStartedActivity() != null }
        val home = shadowOf(describe).nextStartedActivity

        // The beat passed in the home intent's BEAT extra is fetched again by id, so the
        // assertions read stored values.
        val stored = await(userManager.getBeat((home.getSerializableExtra("BEAT") as Beat).beatId))
        assertEquals("Learning to cook", stored.name)
        assertEquals("Cooking for one, every day.", stored.description)
        assertEquals(2, stored.categories.size)
        // The banner URL must end with a path that holds the new beat's id.
        assertTrue(stored.bannerUrl.endsWith("lyf/banners/${stored.beatId}.jpeg"))
        val opened = Robolectric.buildActivity(MainActivityRework::class.java, home).setup().get()
        // MainActivityRework built from that intent immediately starts BeatDetailActivity.
        assertEquals(BeatDetailActivity::class.java.name, shadowOf(opened).nextStartedActivity.component!!.className)
    }

    /**
     * The cover comes from the Google search screen instead of the gallery, and the anonymous
     * option hands over the chosen mask.
     */
    @Test
    fun createExperienceWithAGoogleCoverAndAnAnonymousMask() {
        TestSupport.signedInUser("create23b@example.test")
        TestSupport.backend.addImage("https://img.example/mountain.jpg", "mountain at dawn", "https://img.example/mountain-t.jpg")
        val create = Robolectric.buildActivity(NewBeatActivity::class.java).setup().get()
        // Masks must be loaded before row 1 of maskFeed is tapped later.
        waitFor { create.avatars.isNotEmpty() }
        create.beatTitle.setText("Climbing again")
        create.next.performClick()
        create.photoPicker.performClick()
        create.pickerBottomSheet!!.requireView().findViewById<View>(R.id.search_google_photos)!!.performClick()
        val search = shadowOf(create).nextStartedActivityForResult
        assertEquals(1003, search.requestCode)
        val google = Robolectric.buildActivity(GoogleImageSearchActivity::class.java, search.intent).setup().get()
        google.searchBox.setText("mountain")
        // Advances the main looper by 500 ms, so search work posted with a delay after typing
        // runs.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { google.searchResults.adapter?.itemCount == 1 }
        TestSupport.row(google.searchResults, 0).performClick()
        shadowOf(create).receiveResult(search.intent, shadowOf(google).resultCode, shadowOf(google).resultIntent)

        // Returning the Google result puts the screen on step 2.
        assertEquals(2, create.currentStep)
        create.anonymousPost.performClick()
        TestSupport.row(create.maskFeed, 1).performClick()
        shadowOf(create).clearNextStartedActivities()
        create.next.performClick()
        val handed = shadowOf(create).nextStartedActivity.getSerializableExtra("BEAT") as Beat
        assertEquals("https://img.example/mountain.jpg", handed.bannerUrl)
        assertEquals(1, handed.permissionTypeId)
        // The handed beat carries the Google image as banner and permissionTypeId 1. Its mask is
        // avatars[1], the same index as the tapped row.
        assertEquals(create.avatars[1].anonymous_avatar_id, handed.anonymousAvatarId)
    }

    /**
     * Depth-first search for the first Button, same as AccountTest's firstButton. It returns null
     * when none is found.
     */
    private fun button(view: View): Button? = view as? Button
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { button(group.getChildAt(it)) } }

    /**
     * Each search screen returns the chosen item in its result under its own key. Each seeded
     * item's text contains "daybreak", so pick finds exactly one.
     */
    @Test
    fun googleYouTubeAndVimeoSearchesHandBackTheChosenItem() {
        TestSupport.signedInUser("media24@example.test")
        TestSupport.backend.addImage("https://img.example/sunrise.jpg", "daybreak over hills", "https://img.example/sunrise-t.jpg")
        TestSupport.backend.addYouTubeVideo("yt123", "daybreak timelapse", "https://img.example/yt.jpg")
        TestSupport.backend.addVimeoVideo("https://vimeo.example/42", "daybreak walk", "https://img.example/v.jpg")

        val google = Robolectric.buildActivity(GoogleImageSearchActivity::class.java).setup().get()
        val image = pick(google, google.searchBox, google.searchResults, google.emptyStateView, "GIMG_ATTACHMENT_KEY")
        // type_id values are asserted as each screen sets them: 5 for Google, 3 for YouTube and 4
        // for Vimeo.
        assertEquals(5, image.type_id)
        assertEquals("https://img.example/sunrise.jpg", image.remoteUri)

        val youtube = Robolectric.buildActivity(YouTubeSearchActivity::class.java).setup().get()
        assertEquals(3, pick(youtube, youtube.searchBox, youtube.searchResults, youtube.emptyStateView, "YOUTUBE_ATTACHMENT_KEY").type_id)
        val byLink = Robolectric.buildActivity(YouTubeSearchActivity::class.java).setup().get()
        byLink.searchBox.setText("https://youtu.be/yt123")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { byLink.searchResults.adapter?.itemCount == 1 }
        TestSupport.row(byLink.searchResults, 0).performClick()
        assertEquals("https://www.youtube.com/watch?v=yt123", (shadowOf(byLink).resultIntent.getSerializableExtra("YOUTUBE_ATTACHMENT_KEY") as LocalAttachmentHolder).remoteUri)

        val vimeo = Robolectric.buildActivity(VimeoSearchActivity::class.java).setup().get()
        val video = pick(vimeo, vimeo.searchBox, vimeo.searchResults, vimeo.emptyStateView, "VIMEO_ATTACHMENT_KEY")
        assertEquals(4, video.type_id)
        assertEquals("https://vimeo.example/42", video.remoteUri)
    }

    /**
     * A query with no hits must show the empty view, and "daybreak" must give one hit and hide it.
     * Tapping that hit finishes the screen, and its LocalAttachmentHolder is read from the result
     * intent under key.
     */
    private fun pick(screen: Activity, box: EditText, results: RecyclerView, empty: ImageView, key: String): LocalAttachmentHolder {
        box.setText("nothing like this")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { results.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, empty.visibility)
        box.setText("daybreak")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { results.adapter?.itemCount == 1 }
        assertEquals(View.GONE, empty.visibility)
        TestSupport.row(results, 0).performClick()
        assertTrue(screen.isFinishing)
        return shadowOf(screen).resultIntent.getSerializableExtra(key) as LocalAttachmentHolder
    }

    /** The home page's "Your Experiences" row, as the signed-in owner sees it. */
    private fun myTiles(main: MainActivityRework): RecyclerView {
        // The feed sections are read only after the loader hides. first() throws if no section is
        // titled "Your Experiences".
        waitFor { main.loader.visibility == View.GONE }
        val section = (0 until main.feed!!.childCount).map { main.feed!!.getChildAt(it) }
                .first { it.findViewById<android.widget.TextView>(R.id.title)?.text == "Your Experiences" }
        return section.findViewById(R.id.feed)!!
    }

    /**
     * The owner opens the beat from its home tile. The edit control shows and the follow control
     * is hidden, with both posts listed.
     */
    @Test
    fun openExperienceFromItsTileAndReadItsPosts() {
        TestSupport.signedInUser("open25@example.test")
        val beat = TestSupport.experience("Running a marathon")
        TestSupport.newPost(beat, "Week one done")
        TestSupport.newPost(beat, "Week two done")
        val main = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        TestSupport.row(myTiles(main), 0).performClick()
        val detail = Robolectric.buildActivity(BeatDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { detail.posts.size == 2 && detail.loader.visibility == View.GONE }
        assertEquals("Running a marathon", detail.beatTitle.text.toString())
        assertEquals(View.VISIBLE, detail.editBeat.visibility)
        assertEquals(View.GONE, detail.followBox.visibility)
        assertEquals(2, detail.beatPosts.adapter!!.itemCount)
    }

    /** [beat] opened by id (as from a link) by the user signed in now. */
    private fun openById(beat: Beat): BeatDetailActivity = launchById(beat).get()

    /**
     * Only BEAT_ID_KEY is passed, so the screen loads the beat itself. It returns once the loader
     * hides, as a controller so callers can recreate.
     */
    private fun launchById(beat: Beat): ActivityController<BeatDetailActivity> {
        val intent = Intent(TestSupport.context, BeatDetailActivity::class.java).putExtra("BEAT_ID_KEY", beat.beatId)
        val detail = Robolectric.buildActivity(BeatDetailActivity::class.java, intent).setup()
        waitFor { detail.get().loader.visibility == View.GONE }
        return detail
    }

    /**
     * A non-owner sees follow instead of edit. Following raises the stored follower count to 1 and
     * adds the beat to the user's following list.
     */
    @Test
    fun followThenUnfollowAfterConfirming() {
        TestSupport.signedInUser("owner26@example.test")
        val beat = TestSupport.experience("Learning the violin")
        TestSupport.signedInUser("viewer26@example.test")
        val detail = openById(beat)
        assertEquals(View.GONE, detail.editBeat.visibility)
        assertEquals(View.VISIBLE, detail.followBox.visibility)

        detail.followBox.performClick()
        waitFor { detail.userFollowsBeat && detail.followerContainer.visibility == View.VISIBLE }
        assertEquals(1, await(userManager.getBeat(beat.beatId)).followerCount)
        assertTrue(await(userManager.remoteUser).following.any { it.beatId == beat.beatId })

        // Unfollowing asks first. After the positive button the screen flag drops at once, while
        // the stored count reaches 0 asynchronously.
        detail.followBox.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(detail.userFollowsBeat)
        waitFor { await(userManager.getBeat(beat.beatId)).followerCount == 0 }
        assertFalse(await(userManager.remoteUser).following.any { it.beatId == beat.beatId })
    }

    /**
     * The follower follows the beat and opens its follower list, which holds only them. A query
     * matching no one empties the list after the delayed search runs.
     */
    @Test
    fun followersListSearchesAsTheUserTypes() {
        TestSupport.signedInUser("owner30@example.test")
        val beat = TestSupport.experience("Moving cities")
        TestSupport.signedInUser("follower30@example.test", displayName = "Quentin")
        val detail = openById(beat)
        detail.followBox.performClick()
        waitFor { detail.followerContainer.visibility == View.VISIBLE }
        detail.followerContainer.performClick()
        val followers = Robolectric.buildActivity(FollowerListActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        waitFor { followers.searchFollowersList.size == 1 }
        assertEquals("Quentin", followers.searchFollowersList[0].displayName)
        followers.searchBox.setText("nobody")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { followers.searchFollowersList.isEmpty() }
    }

    @Test
    fun editExperienceSavesItsChangesAndAsksBeforeLeavingThem() {
        TestSupport.signedInUser("edit27@example.test")
        val beat = TestSupport.experience("Old title")
        val detail = openById(beat)
        // The edit button is pressed only once its listener is set, after the beat has loaded.
        waitFor { detail.posts.isEmpty() && detail.editBeat.hasOnClickListeners() }
        detail.editBeat.performClick()
        val editIntent = shadowOf(detail).nextStartedActivity
        val edit = Robolectric.buildActivity(EditBeatActivity::class.java, editIntent).setup().get()

        // The commenting toggle is stored without save, and allowCommentsFlag must reach 0.
        edit.commentingToggle.toggle(false)
        waitFor { await(userManager.getBeat(beat.beatId)).allowCommentsFlag == 0 }

        edit.editDescripiton.performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        // Description editing is started with request code 1616. Its result is fed back by hand,
        // and aboutBeat then shows the new text.
        assertEquals(1616, request.requestCode)
        val describe = Robolectric.buildActivity(EditBeatDescriptionActivity::class.java, request.intent).setup().get()
        describe.findViewById<EditText>(R.id.beat_name)!!.setText("A new start")
        describe.findViewById<View>(R.id.save)!!.performClick()
        waitFor { describe.isFinishing }
        shadowOf(edit).receiveResult(request.intent, shadowOf(describe).resultCode, shadowOf(describe).resultIntent)
        waitFor { edit.aboutBeat.text.toString() == "A new start" }

        edit.beatTitleInput.setText("New title")
        edit.editPrivacy.performClick()
        edit.privacyBottomSheet.requireView().findViewById<View>(R.id.private_post)!!.performClick()
        // With unsaved title and privacy changes, back shows a prompt, and its negative button
        // keeps the screen open.
        edit.onBackPressed()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(ask.isShowing)
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(edit.isFinishing)

        edit.save.performClick()
        waitFor { edit.isFinishing }
        val stored = await(userManager.getBeat(beat.beatId))
        assertEquals("New title", stored.name)
        assertEquals(2, stored.permissionTypeId)

        // Reuses the first edit intent, so the new screen opens the same beat.
        val again = Robolectric.buildActivity(EditBeatActivity::class.java, editIntent).setup()
        again.get().editPrivacy.performClick()
        again.recreate() // the open sheet comes back on the new screen
        again.get().supportFragmentManager.fragments.filterIsInstance<BeatPrivacyPickerBottomSheet>().last().privatePost.performClick()
        assertEquals(2, again.get().currentPrivacy)
        again.get().changeCoverImage.performClick()
        again.recreate()
        again.get().supportFragmentManager.fragments.filterIsInstance<CoverPhotoPickerBottomSheet>().last().google.performClick()
        assertEquals(1003, shadowOf(again.get()).nextStartedActivityForResult.requestCode)
    }

    /**
     * The owner's tile long-press opens the options sheet, with share checked before and complete
     * after recreation. The detail and edit screens then reactivate the beat and delete it.
     */
    @Test
    fun completeReactivateAndDeleteMyExperience() {
        TestSupport.signedInUser("complete28@example.test")
        val beat = TestSupport.experience("Finishing my thesis")
        val home = Robolectric.buildActivity(MainActivityRework::class.java).setup()
        val main = home.get()
        TestSupport.row(myTiles(main), 0).performLongClick()
        ShadowLooper.idleMainLooper()
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<BeatOptionsBottomSheet>().last()
        sheet.shareBeat.performClick()
        assertEquals("lyf://experience/?key=${beat.beatId}", shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        home.recreate() // the open sheet comes back on the new screen
        home.get().supportFragmentManager.fragments.filterIsInstance<BeatOptionsBottomSheet>().last().completeBeat.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Completing stores statusId 2. Reactivating from EditBeatActivity, whose label must then
        // read "Reactivate Experience", stores statusId 1.
        waitFor { await(userManager.getBeat(beat.beatId)).statusId == 2 }

        val detail = openById(beat)
        waitFor { detail.editBeat.hasOnClickListeners() }
        assertEquals(View.VISIBLE, detail.beatCompleteButton.visibility)
        detail.editBeat.performClick()
        val edit = Robolectric.buildActivity(EditBeatActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("Reactivate Experience", edit.completeBeatText.text.toString())
        edit.completeBeat.performClick()
        waitFor { await(userManager.getBeat(beat.beatId)).statusId == 1 }

        edit.deleteBeat.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { edit.isFinishing }
        // After the confirmed delete, fetching the beat by id fails.
        assertTrue(runCatching { await(userManager.getBeat(beat.beatId)) }.isFailure)
    }

    /**
     * A viewer shares the first beat, opens report, and hides it. The viewer then hides all with
     * the second beat, checking each step through search results.
     */
    @Test
    fun shareHideAndReportSomeoneElsesExperience() {
        TestSupport.signedInUser("owner29@example.test")
        val first = TestSupport.experience("Owner29 first")
        val second = TestSupport.experience("Owner29 second")
        TestSupport.signedInUser("viewer29@example.test")

        val detail = openById(first)
        // The options sheet is opened again for every action, and the newest
        // ViewerBeatOptionsBottomSheet is returned.
        fun options(): ViewerBeatOptionsBottomSheet {
            detail.moreOptions.performClick()
            return detail.supportFragmentManager.fragments.filterIsInstance<ViewerBeatOptionsBottomSheet>().last()
        }
        options().shareExper.performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        val link = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared link, resolved by TestSupport.openLink, must open BeatDetailActivity with
        // this beat's id under BEAT_ID_KEY.
        val opened = TestSupport.openLink(link)
        assertEquals(BeatDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(first.beatId, opened.getStringExtra("BEAT_ID_KEY"))

        options().reportExper.performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.report_content) != null)

        options().hideExper.performClick()
        waitFor { detail.isFinishing }
        // After hiding, a search for "Owner29" returns only the second beat.
        val seen = await(userManager.searchBeats(0, "Owner29", 1, 1)).map { it.name }
        assertEquals(listOf("Owner29 second"), seen)

        val other = launchById(second)
        other.get().moreOptions.performClick()
        other.recreate() // the open sheet comes back on the new screen
        // hideAll on the second beat's sheet, found again after recreation, leaves the same search
        // empty.
        other.get().supportFragmentManager.fragments.filterIsInstance<ViewerBeatOptionsBottomSheet>().last().hideAll.performClick()
        waitFor { other.get().isFinishing }
        assertTrue(await(userManager.searchBeats(0, "Owner29", 1, 1)).isEmpty())
    }
}
