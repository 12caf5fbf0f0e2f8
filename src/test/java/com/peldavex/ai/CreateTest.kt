/*
 * Drives the app's character screens under Robolectric and checks the results on the test server
 * through server.aisOf and on the home and mine tabs. A new character goes through the create
 * tab's image screen, then the form. fillForm sets the texts, a category, tags from a dialog and a
 * voice picked in a second activity. submit confirms and waits for the form to finish. Activities
 * started for a result are launched by hand with Ui.start, and their result is passed back with
 * receiveResult. The edit, delete and animation tests start from characters made directly on the
 * server with ownAi, then work from the mine tab's list.
 */
package com.peldavex.ai

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.resource.R
import app.settings.SaveDataHelper
import app.storage.FileHelper
import audio.AudioPlayer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.peldavex.ai.common.activity.ImageSelectPagerActivity
import com.peldavex.ai.ui.activity.AddSoundActivity
import com.peldavex.ai.ui.activity.AiCreateActivity
import com.peldavex.ai.ui.activity.AiCreateImageActivity
import com.peldavex.ai.ui.activity.HomeActivity
import com.peldavex.ai.ui.activity.ImageCropActivity
import com.peldavex.ai.ui.fragment.HomeFeaturedFragment
import com.peldavex.ai.ui.fragment.HomeFeaturedListFragment
import com.peldavex.ai.ui.fragment.HomeFragment
import com.yalantis.ucrop.UCropFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Creating, editing, deleting and drafting AI characters, from the create tab and the mine tab. */
class CreateTest : AppTest() {
    /**
     * Clicks the navigation item at [position]; as these tests use it, 0 opens the home feed, 2
     * the image screen and 4 the mine tab. The wait is needed because holders are bound only after
     * layout, so the holder is looked up again after the wait.
     */
    private fun tab(home: HomeActivity, position: Int) {
        val nav = home.findViewById<RecyclerView>(R.id.rvNavigation)
        Ui.waitUntil("tab $position") { nav.findViewHolderForAdapterPosition(position) != null }
        nav.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Clicks the item at [position] of the list once it is shown. */
    private fun clickItem(list: RecyclerView, position: Int) {
        Ui.waitUntil("item $position of the list") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Gathers the texts shown on the whole activity through Screens.screenTexts; used to see a
     * deleted role disappear.
     */
    private fun texts(activity: Activity) = Screens.screenTexts(activity)

    /** The create tab: picks a sex, describes the image, generates it and confirms; the form's intent. */
    private fun generateImage(home: HomeActivity, sex: Int): Intent {
        tab(home, 2)
        // The create tab starts the image screen, but Robolectric only records that start, so the
        // screen is launched here from the recorded intent.
        val image = Ui.start(AiCreateImageActivity::class.java, Ui.nextStarted(home))
        generate(image, sex)
        // Confirming on the image screen starts the form; the intent it records carries the
        // imageUrl the form reads.
        return Ui.nextStarted(image)
    }

    /** On the image screen: clicks the sex at [sex], describes the image, generates it and confirms. */
    private fun generate(image: AiCreateImageActivity, sex: Int) {
        clickItem(image.findViewById(R.id.rvSexList), sex)
        image.findViewById<EditText>(R.id.edtImageDescription).setText("长发少女")
        image.findViewById<View>(R.id.llBtnGenerate).performClick()
        // Generating opens a dialog listing the results; the !! fails the test at once if no
        // dialog appears.
        val dialog = Ui.showingDialog()!!
        // The dialog's list is a ConcatAdapter; its second part holds the generated images, so
        // confirming waits until that part has at least one item.
        val images = (dialog.findViewById<RecyclerView>(R.id.rvList).adapter as ConcatAdapter).adapters[1]
        Ui.waitUntil("a generated image") { images.itemCount > 0 }
        dialog.findViewById<View>(R.id.tvBtnConfirm).performClick()
    }

    /**
     * Launches the form from [intent]. In these tests imageUrl and sex start a new character, id
     * loads an existing one, and no extras restore a saved draft.
     */
    private fun form(intent: Intent) = Ui.start(AiCreateActivity::class.java, intent)

    /**
     * A new-character intent that skips image generation: the form gets the URL and the sex 女
     * directly.
     */
    private fun formIntent(imageUrl: String) = Intent().putExtra("imageUrl", imageUrl).putExtra("sex", "女")

    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /** Fills every field of the form: texts, the first category, a role tag and a voice. */
    private fun fillForm(form: AiCreateActivity, name: String) {
        text(form, R.id.edtName, name)
        text(form, R.id.edtIntroduction, "会画画的旅行者")
        text(form, R.id.edtSettings, "性格开朗，喜欢讲旅途中的故事")
        text(form, R.id.edtOpenRemark, "你好，想听我的旅行故事吗？")
        val categories = form.findViewById<RecyclerView>(R.id.rvCategoryList)
        // The categories arrive later, so the list is empty at first; clicking the first one makes
        // the counter read 1/3.
        Ui.waitUntil("the role categories") { categories.adapter!!.itemCount > 0 }
        clickItem(categories, 0)
        assertEquals("1/3", form.findViewById<TextView>(R.id.tvCategoryNum).text.toString())

        // Tapping the tag row opens the tag dialog, whose list has the header at position 0 and
        // tag groups after it; the wait asks for more than two items before a group is used.
        clickItem(form.findViewById(R.id.rvTagList), 0)
        val tagsDialog = Ui.showingDialog()!!
        val groups = tagsDialog.findViewById<RecyclerView>(R.id.rv_list)
        Ui.waitUntil("the role tags") { groups.adapter!!.itemCount > 2 }
        Ui.waitUntil("a tag group") { groups.findViewHolderForAdapterPosition(1) != null }
        // Picks the first tag of the group at position 1; the check further down expects it to be
        // 温柔.
        clickItem(groups.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.rvTags), 0)
        // a tag of one's own: the header's "自定义" entry asks for its name
        val header = groups.findViewHolderForAdapterPosition(0)!!.itemView as RecyclerView
        // The header's last item is the custom entry, so the index is itemCount - 1; with three
        // items in the header that is position 2.
        clickItem(header, header.adapter!!.itemCount - 1)
        val input = Ui.showingDialog()!!
        input.findViewById<EditText>(R.id.edt_input).setText("吃货")
        input.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // The custom tag appears in the header only after the input dialog is confirmed, so the
        // wait comes before the tag dialog is confirmed.
        Ui.waitUntil("the new tag in the header") { Screens.texts(header).contains("吃货") }
        tagsDialog.findViewById<View>(R.id.tv_btn_confirm).performClick()
        // Both the picked group tag and the custom tag must reach the form's tag row.
        Ui.waitUntil("the chosen tags on the form") { Screens.texts(form.findViewById(R.id.rvTagList)).containsAll(listOf("温柔", "吃货")) }

        form.findViewById<View>(R.id.sllBtnAddSound).performClick()
        // The voice picker is started for a result and Robolectric does not run it, so it is
        // launched from the recorded request. Its result is then delivered with receiveResult,
        // using the request's intent so the form can match its request code.
        val request = shadowOf(form).nextStartedActivityForResult
        val picker = Ui.start(AddSoundActivity::class.java, request.intent)
        val voice = Ui.voices(picker).findViewHolderForAdapterPosition(0)!!.itemView
        // The voice's name is kept to check the form's sound label after the result comes back.
        val name = voice.findViewById<TextView>(R.id.tv_name).text.toString()
        voice.findViewById<View>(R.id.ivSelected).performClick()
        Ui.voiceTab(picker).findViewById<View>(R.id.tv_btn_confirm).performClick()
        // Confirming must finish the picker; only then does it hold a result code and intent to
        // hand back.
        assertTrue(picker.isFinishing)
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(form.findViewById<TextView>(R.id.tvAddSound).text.contains(name))
    }

    /**
     * Confirms the form, accepts the dialog that follows and waits until the form is finishing;
     * callers read the server right after this returns.
     */
    private fun submit(form: AiCreateActivity) {
        // a user taps again while the form still loads what the character holds
        Ui.waitUntil("the confirm dialog") { form.findViewById<View>(R.id.tvBtnConfirm).performClick(); Ui.showingDialog() != null }
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        Ui.waitUntil("the form to close") { form.isFinishing }
    }

    /** A complete character of this account, made on the server. */
    private fun ownAi(email: String, name: String): String = server.addAi(email, JsonObject().apply {
        // Returns the id the server gives the record. Building it on the server skips the image
        // and form screens, so the test starts from an existing character with one tag, one role
        // tag and timbre 3.
        addProperty("nickname", name)
        addProperty("sex", "女")
        addProperty("introduction", "简介")
        addProperty("settings", "设定")
        addProperty("open_remark", "开场白")
        addProperty("timbre_id", "3")
        addProperty("auth_status", "0")
        add("tags", JsonArray().apply { add("恋爱") })
        add("role_tags", JsonArray().apply { add(JsonObject().apply { addProperty("id", "101"); addProperty("name", "温柔"); addProperty("title", "温柔") }) })
    })

    /** The list on screen that shows [name], if any. */
    private fun listShowing(view: View, name: String): RecyclerView? = when {
        // A list is returned as soon as its texts include [name]; a list that does not match is
        // searched like any other group.
        view is RecyclerView && Screens.texts(view).contains(name) -> view
        // Only visible groups are searched, so hidden pages are skipped; children are tried in
        // order and the first match wins, and any other view gives null.
        view is ViewGroup && view.visibility == View.VISIBLE -> (0 until view.childCount).firstNotNullOfOrNull { listShowing(view.getChildAt(it), name) }
        else -> null
    }

    /** The mine tab's role list, once it shows [name]. */
    private fun rolesShowing(home: HomeActivity, name: String): RecyclerView {
        tab(home, 4)
        // The search runs once in the wait and again to return the list, because the wait yields
        // only true or false.
        Ui.waitUntil("$name in my roles") { listShowing(home.window.decorView, name) != null }
        return listShowing(home.window.decorView, name)!!
    }

    /** The home tab's feed, paged on, shows the card of [name]; returns the card. */
    private fun feedShows(home: HomeActivity, name: String): HomeFeaturedListFragment {
        tab(home, 0)
        var pager: ViewPager2? = null
        Ui.waitUntil("the feed") {
            // takeIf keeps pager null until its adapter has items, so the wait keeps polling until
            // the feed has loaded.
            pager = home.findViewById<ViewPager2>(R.id.vpPager2)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
            pager != null
        }
        // single() fails the test unless exactly one HomeFragment, and within it exactly one
        // HomeFeaturedFragment, is attached.
        val feed = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<HomeFeaturedFragment>().single()
        var card: HomeFeaturedListFragment? = null
        Ui.waitUntil("$name in the feed") {
            // Each poll moves to four cards before the end, or to 0 with fewer than four. With 6
            // cards it goes to index 2; as more cards load it moves further, until a card named
            // [name] is attached.
            pager!!.currentItem = maxOf(0, pager!!.adapter!!.itemCount - 4) // the feed loads its next page there
            // Cards are child fragments of the feed; one matches when its view's tvName text
            // equals [name].
            card = feed.childFragmentManager.fragments.filterIsInstance<HomeFeaturedListFragment>()
                .firstOrNull { it.view?.findViewById<TextView>(R.id.tvName)?.text == name }
            card != null
        }
        return card!!
    }

    /** The more button of the first role opens the editing menu; picks [item]. */
    private fun menu(roles: RecyclerView, item: String) {
        // The first role is the one used; in these tests each account owns only the character made
        // with ownAi.
        Ui.waitUntil("the first role") { roles.findViewHolderForAdapterPosition(0) != null }
        roles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivBtnMore).performClick()
        val menu = Ui.showingDialog()!!.findViewById<RecyclerView>(R.id.rvList)
        // The wait requires the exact three entries in this order, so the index taken from the
        // same list below matches the row shown.
        Ui.waitUntil("the editing menu") { Screens.texts(menu) == listOf("编辑智能体", "删除智能体", "设为动画") }
        clickItem(menu, listOf("编辑智能体", "删除智能体", "设为动画").indexOf(item))
    }

    @Test
    fun aReferencePictureShapesTheGeneratedImage() {
        val home = Ui.home("reference@example.com")
        tab(home, 2)
        val image = Ui.start(AiCreateImageActivity::class.java, Ui.nextStarted(home))
        // Tapping the add area starts the image picker for a result; only its target class is
        // checked, and the pick itself is simulated with a paths extra.
        image.findViewById<View>(R.id.flImageAdd).performClick()
        val picker = shadowOf(image).nextStartedActivityForResult
        assertEquals(ImageSelectPagerActivity::class.java.name, picker.intent.component!!.className)
        // The picture is fetched from the server's static files into the cache, so a real file
        // path can be returned as the pick.
        val picture = File(image.cacheDir, "ref.png").apply { writeBytes(URL(server.host() + "static/ref.png").readBytes()) }
        shadowOf(image).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("paths", arrayListOf(picture.path)))
        // The delete button becomes visible once a reference picture is set.
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.ivBtnImageDel).visibility)
        generate(image, 1)
        // The URL is the imageUrl extra of the form intent recorded after generating.
        val url = Ui.nextStarted(image).getStringExtra("imageUrl")!!

        // the image handed to the form is the one made from the picture the app sent
        assertArrayEquals(picture.readBytes(), server.referenceOf(url))
    }

    @Test
    fun createdCharacterIsOnTheServerInMyRolesAndInTheFeed() {
        val home = Ui.home("create@example.com")
        val form = form(generateImage(home, 1))
        fillForm(form, "旅行画家")
        // The voice label is kept so the reopened form can be compared with it at the end.
        val voice = form.findViewById<TextView>(R.id.tvAddSound).text.toString()
        submit(form)

        // single(): the account must own exactly one character after one submit.
        val ai = server.aisOf("create@example.com").single()
        assertEquals("旅行画家", ai.get("nickname").asString)
        assertEquals("女", ai.get("sex").asString)
        assertEquals("恋爱", ai.getAsJsonArray("tags")[0].asString)
        val tags = ai.getAsJsonArray("role_tags").map { it.asJsonObject }
        // Both the group tag and the custom tag are stored, and each must carry a non-empty id,
        // the custom one included.
        assertEquals(setOf("温柔", "吃货"), tags.map { it.get("name").asString }.toSet())
        assertTrue(tags.none { it.get("id").asString.isEmpty() })
        // The stored value is compared as the server keeps it, with {host} left as written.
        assertTrue(ai.get("bg_image").asString.startsWith("{host}uploads/"))
        // the card speaks the opening remark in the chosen voice, at its speed 1.0 (2646 samples a character)
        feedShows(home, "旅行画家").requireView().findViewById<View>(R.id.llBtnAudio).performClick()
        // Playback is detected by the player's current path lying in the app's audio directory.
        Ui.waitUntil("the opening remark playing") { AudioPlayer.getInstance().currentPath?.startsWith(FileHelper.getAudioDir(home)) == true }
        // The remark has 13 characters, so the file must be 44 + 13 × 2646 × 2 = 68840 bytes.
        assertEquals(44L + "你好，想听我的旅行故事吗？".length * 2646 * 2, File(AudioPlayer.getInstance().currentPath).length())
        // Waits until the new character shows in the mine tab.
        rolesShowing(home, "旅行画家")
        // Opening the form with only the id makes it load the character, so the voice label must
        // come back the same.
        val edit = form(Intent().putExtra("id", ai.get("id").asString))
        Ui.waitUntil("the voice in the form") { edit.findViewById<TextView>(R.id.tvAddSound).text.toString() == voice }
    }

    @Test
    fun changingTheImageOfACharacterKeepsItsSex() {
        Ui.home("change@example.com")
        val id = ownAi("change@example.com", "换形象")
        val form = form(Intent().putExtra("id", id))
        // The fields fill in after the form opens; waiting on the name ensures the character has
        // loaded before its image is changed.
        Ui.waitUntil("the character in the form") { form.findViewById<EditText>(R.id.edtName).text.toString() == "换形象" }
        form.findViewById<View>(R.id.tvBtnChangeImage).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        val image = Ui.start(AiCreateImageActivity::class.java, request.intent)
        generate(image, 0) // 男 is locked for a character that exists: 女 stays
        // Started for a result from the form, the image screen finishes after confirming instead
        // of starting a new form.
        Ui.waitUntil("the image screen to close") { image.isFinishing }
        shadowOf(form).receiveResult(request.intent, shadowOf(image).resultCode, shadowOf(image).resultIntent)
        submit(form)

        val ai = server.aisOf("change@example.com").single()
        assertEquals("女", ai.get("sex").asString)
        // image_desc holds the description typed on the image screen.
        assertEquals("长发少女", ai.get("image_desc").asString)
        assertTrue(ai.get("bg_image").asString.startsWith("{host}uploads/"))
    }

    @Test
    fun croppedAvatarBecomesTheCharactersHead() {
        // Sex index 0 here; the check at the end expects 男.
        val form = form(generateImage(Ui.home("crop@example.com"), 0))
        form.findViewById<View>(R.id.flBtnCrop).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        val crop = Ui.start(ImageCropActivity::class.java, request.intent)
        // The crop view lives in UCropFragment; the test waits for it to be added before
        // confirming.
        Ui.waitUntil("the crop screen") { crop.supportFragmentManager.findFragmentByTag(UCropFragment.TAG)?.isAdded == true }
        crop.findViewById<View>(R.id.tvBtnConfirm).performClick()
        Ui.waitUntil("the cropped picture") { crop.isFinishing }
        shadowOf(form).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        fillForm(form, "方形头像")
        submit(form)

        val ai = server.aisOf("crop@example.com").single()
        assertEquals("男", ai.get("sex").asString)
        // The cropped head is stored under its own image id, different from the background's.
        assertNotEquals(ai.get("bg_image_id").asString, ai.get("head_image_id").asString)
    }

    @Test
    fun missingFieldsAreRefusedBeforeAnyRequest() {
        Ui.home("missing@example.com")
        val form = form(formIntent(server.host() + "static/x.png"))
        text(form, R.id.edtName, "半成品")
        // Only the name is typed; the image URL and sex come from the intent.
        form.findViewById<View>(R.id.tvBtnConfirm).performClick()

        // The toast names each missing field in this order; the name and image are not listed
        // because both are set.
        assertEquals("请补充：简介、人物区分、人物标签、人物设定、开场白、声音", ShadowToast.getTextOfLatestToast())
        // The server holds no character for the account afterwards.
        assertTrue(server.aisOf("missing@example.com").isEmpty())
    }

    @Test
    fun draftSurvivesLeavingAndComingBack() {
        Ui.home("draft@example.com")
        val url = server.host() + "static/draft.png"
        val first = form(formIntent(url))
        text(first, R.id.edtName, "草稿角色")
        text(first, R.id.edtIntroduction, "还没写完")
        // Backing out of a partly filled form asks whether to save a draft; confirming saves it
        // and closes the form.
        first.onBackPressed()
        assertTrue(Screens.texts(Ui.showingDialog()!!.window!!.decorView).contains("是否保存为草稿？"))
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertTrue(first.isFinishing)

        // A form opened with no extras restores the saved draft into its fields.
        val again = form(Intent())
        assertEquals("草稿角色", again.findViewById<EditText>(R.id.edtName).text.toString())
        assertEquals("还没写完", again.findViewById<EditText>(R.id.edtIntroduction).text.toString())
        // The draft also keeps the image URL from the first form's intent.
        assertEquals(url, SaveDataHelper.getDraftAiInfo()!!.draftsImageUrl)
    }

    @Test
    fun editingFromMyRolesRenamesTheCharacter() {
        val home = Ui.home("edit@example.com")
        val id = ownAi("edit@example.com", "旧名字")
        // The menu's edit entry starts the form with the character's id as an extra.
        menu(rolesShowing(home, "旧名字"), "编辑智能体")
        val next = Ui.nextStarted(home)
        assertEquals(id, next.getStringExtra("id"))
        val form = form(next)
        Ui.waitUntil("the character in the form") { form.findViewById<EditText>(R.id.edtName).text.toString() == "旧名字" }
        text(form, R.id.edtName, "新名字")
        submit(form)

        assertEquals("新名字", server.aisOf("edit@example.com").single().get("nickname").asString)
    }

    @Test
    fun deletingFromTheMenuRemovesTheCharacter() {
        val home = Ui.home("delete@example.com")
        ownAi("delete@example.com", "要删除的")
        menu(rolesShowing(home, "要删除的"), "删除智能体")
        // Deleting asks for confirmation before anything is removed.
        assertTrue(Screens.texts(Ui.showingDialog()!!.window!!.decorView).contains("确定删除该智能体吗？"))
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        // texts(home) reads the whole screen, so the name must be gone from every visible view.
        Ui.waitUntil("the character to leave my roles") { !texts(home).contains("要删除的") }
        assertTrue(server.aisOf("delete@example.com").isEmpty())
        // Some toast must show; its text is not checked.
        assertFalse(ShadowToast.getTextOfLatestToast().isNullOrEmpty())
    }

    @Test
    fun settingAsAnimationBuysAVideoForTheCharacter() {
        val home = Ui.home("video@example.com")
        // The account starts with 100 credit2; 60 remain after the purchase, so the video costs
        // 40.
        server.changeCredit("video@example.com", "credit2", 100, "测试")
        ownAi("video@example.com", "动画角色")
        menu(rolesShowing(home, "动画角色"), "设为动画")
        Ui.waitUntil("the price of a video") {
            // The confirm dialog is recognised by a text containing 生成视频, which shows the price.
            Ui.showingDialog()?.let { d -> Screens.texts(d.window!!.decorView).any { it.contains("生成视频") } } == true
        }
        Ui.showingDialog()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()

        // The credit is polled on the server until the purchase has gone through.
        Ui.waitUntil("the purchase") { server.userInfo("video@example.com").get("credit2").asString == "60" }
    }
}
