/*
 * Lets the signed-in user enter a new mobile number and country, checks it with the server as they
 * type, and submits a change request that continues to TwoFactorAuthenticationActivity. onCreate
 * calls bindViews, which sets up the listeners, fills in the stored number and country, and
 * schedules validatePhone after each edit. The country picker dialog reports back through
 * countrySelected. The next button sends the request only when changesMade and phoneValidated are
 * both true, and back navigation goes through safeExit, which asks before discarding changes.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.velredex.android.DataModels.Requests.ValidationRequest
import com.velredex.android.DataModels.Responses.Country
import com.velredex.android.DataModels.Responses.CountryListContainer
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.di.UserComponent
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

class ChangeMobileNumberActivity : BaseActivity(), Interfaces.CountrySelectedInterface {
    lateinit var countryCode: TextView
    lateinit var countryCodePicker: ConstraintLayout
    lateinit var phoneEntry: TextInputEditText
    lateinit var phoneContainer: TextInputLayout
    lateinit var phoneCheck: ImageView
    lateinit var phoneSpinner: ProgressBar
    lateinit var nextButton: Button
    lateinit var back: ImageView
    var countryDialog: Dialog? = null
    /**
     * Two-letter country id sent with both the validation and change requests; it stays "US" until
     * the prefill or the picker replaces it.
     */
    var selectedCountryCode = "US"
    /**
     * True only after the server has accepted the current text and country; every edit or country
     * change resets it to false until validatePhone succeeds.
     */
    var phoneValidated = false
    /**
     * Only ever set to true, never back to false, so once a difference has been found, later
     * checks keep it true even if the user restores the original values.
     */
    var changesMade = false

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_mobile_number)
        bindViews()
    }

    // The picker hands over the country's two-letter code; its dialling code comes from phone_codes.
    override fun countrySelected(code: String, name: String) {
        // The whole phone_codes resource is read on each selection. The match ignores case, and an
        // unknown code or a null payload leaves the state unchanged.
        val json = resources.openRawResource(R.raw.phone_codes).bufferedReader().use { it.readText() }
        Gson().fromJson(json, CountryListContainer::class.java).payload
            ?.firstOrNull { it.id.equals(code, ignoreCase = true) }?.let { countrySelected(it) }
    }

    /**
     * Validation is reset and run again right away, because the same digits can pass for one
     * country and fail for another. The country's id and phone must not be null, or the !! throws.
     */
    fun countrySelected(country: Country) {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_popup_v2)
        selectedCountryCode = country.id!!
        // For example, a country whose phone is "44" is shown as "+44".
        countryCode.text = java.lang.String.format("+%s", country.phone!!)
        nextButton.isEnabled = true
        phoneValidated = false
        phoneCheck.visibility = View.GONE
        validatePhone()
        dialogClosed()
    }

    override fun dialogClosed() {
        countryDialog?.dismiss()
    }

    override fun onBackPressed() {
        safeExit()
    }

    fun safeExit() {
        if(userManager!!.user.phone != null){
            // Unlike the next button, this check does not trim the text, so a trailing space
            // counts as a change here.
            if(compareStringForChanges(userManager!!.user.phone,"${phoneEntry.text}")){
                changesMade = true
            }
            // The comparison ignores case, so a stored "us" against a selected "US" is not a
            // change.
            if(compareStringForChanges(selectedCountryCode, userManager!!.user.country_code)){
                changesMade = true
            }
        }else{
            // With no stored phone, any text at all counts as a change, and the country is not
            // considered.
            if(phoneEntry.text != null && phoneEntry.text!!.isNotEmpty()){
                changesMade = true
            }
        }

        if(changesMade){
            val activity = this
            val builder = AlertDialog.Builder(this)
            val dialog = builder.setTitle("Are you sure?")
                    .setMessage("You have unsaved changes. Would you like to leave without saving?")
                    .setNegativeButton("Discard Changes") { di, i ->
                        di.dismiss()
                        // "Discard Changes" finishes the screen; "Stay" only closes the dialog.
                        activity.finish()
                    }
                    .setPositiveButton("Stay") { di, i ->
                        AudioManager.getInstance(activity)?.playSound(R.raw.ui_xbutton)
                        di.dismiss()

                    }
                    .create()

            dialog.show()
            AudioManager.getInstance(activity)?.playSound(R.raw.ui_popup)
        }else{
            finish()
        }
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        val activity = this
        back.setOnClickListener {
            AudioManager.getInstance(activity)?.playSound(R.raw.ui_back)
            safeExit()
        }

        nextButton = findViewById(R.id.next)
        nextButton.setOnClickListener {
            // Same change check as safeExit, but on the trimmed text.
            if(userManager!!.user.phone != null){
                if(compareStringForChanges(userManager!!.user.phone, "${phoneEntry.text}".trim())){
                    changesMade = true
                }
                if(compareStringForChanges(selectedCountryCode, userManager!!.user.country_code)){
                    changesMade = true
                }
            }else{
                if(phoneEntry.text != null && phoneEntry.text!!.isNotEmpty()){
                    changesMade = true
                }
            }
            // An unchanged number, or one that validatePhone has not yet confirmed, shows the
            // toast instead of sending a request.
            if(changesMade && phoneValidated){
                // On success this opens TwoFactorAuthenticationActivity with the trimmed number
                // and country id, and this screen stays on the back stack. Errors are only
                // printed.
                compositeDisposable?.add(userManager!!.requestMobileNumberChange("${phoneEntry.text}".trim(), selectedCountryCode)
                    .subscribe({ response ->

                        val intent = Intent(activity, TwoFactorAuthenticationActivity::class.java)
                        intent.putExtra("CHANGE_EXISTING_MOBILE", true)
                        intent.putExtra("PHONE_NUMBER", "${phoneEntry.text}".trim())
                        intent.putExtra("COUNTRY_CODE", selectedCountryCode)
                        startActivity(intent)
                    }){ e ->
                        e.printStackTrace()
                    }
                )
            }else{
                Toast.makeText(activity, "Unable to submit request.", Toast.LENGTH_LONG).show()
            }
        }

        countryCodePicker = findViewById(R.id.country_code_picker)
        countryCode = findViewById(R.id.country_code)
        countryCodePicker.setOnClickListener {
            Log.e("INFO", "CLICK COUNTRY CODE PICKER")
            // A new dialog is built on each click, and its reference is kept so dialogClosed can
            // dismiss it.
            countryDialog = showCountryPickerDialog(activity)
            countryDialog?.show()
        }

        phoneEntry = findViewById(R.id.phone)

        phoneContainer = findViewById(R.id.phone_container)
        phoneSpinner = findViewById(R.id.email_progress)
        phoneCheck = findViewById(R.id.email_check)

        // The stored phone is placed in the field and its dialling code is found by a
        // case-insensitive id match. If nothing matches, code stays "" and the label shows just
        // "+", while selectedCountryCode keeps "US". The text listener is attached only below, so
        // this prefill starts no validation and phoneValidated stays false.
        if(userManager!!.user != null){
            if(userManager!!.user.phone != null){
                phoneEntry.setText(userManager!!.user.phone)
                val gson = Gson()
                var json =
                    resources.openRawResource(R.raw.phone_codes)
                        .bufferedReader().use { it.readText() }
                val container = gson.fromJson(json, CountryListContainer::class.java)

                var code = ""
                for(country in container.payload!!){
                    if(country.id!!.toLowerCase() == userManager!!.user.country_code.toLowerCase()){
                        selectedCountryCode = country.id!!
                        code = country.phone!!
                        break
                    }
                }

                countryCode.text = java.lang.String.format("+%s", code)
            }
        }

        // Each edit cancels any pending check through clearRunner and schedules a new one 300 ms
        // later, so only the last edit in a quick burst is validated. The isDestroyed guard skips
        // a check that fires after the screen is gone.
        phoneEntry.afterTextChanged {
            nextButton.isEnabled = true
            phoneValidated = false
            phoneCheck.visibility = View.GONE
            // Validate only once typing has paused
            clearRunner()
            runner = Runnable {
                if(!isDestroyed){
                    validatePhone()
                }
            }
            handler?.postDelayed(runner!!, 300)
        }
    }

    fun validatePhone() {
        phoneSpinner.visibility = View.VISIBLE
        phoneCheck.visibility = View.GONE
        // Blank input sends no request and puts the hint back to "Phone Number" in the normal
        // style.
        if (phoneEntry.text?.trim().isNullOrEmpty()) {
            phoneSpinner.visibility = View.GONE
            phoneCheck.visibility = View.GONE
            phoneValidated = false
            setErrorForView(phoneContainer, phoneEntry, "Phone Number", true)
        }else{
            val request = ValidationRequest()
            request.type = "phone"
            request.value = "${phoneEntry.text}".trim()
            request.country_code = selectedCountryCode
            compositeDisposable!!.add(userManager!!.validateValue(request)
                .subscribe({ response ->
                    phoneSpinner.visibility = View.GONE
                    phoneCheck.visibility = View.VISIBLE
                    phoneValidated = true
                    // Success also clears any earlier error look from the field.
                    setErrorForView(phoneContainer, phoneEntry, "Phone Number", true)
                }) { e ->
                    e.printStackTrace()
                    phoneSpinner.visibility = View.GONE
                    phoneCheck.visibility = View.GONE
                    phoneValidated = false
                    if (e is HttpException) {
                        // With no error body the string becomes "null", which has no message, so
                        // the generic text is shown.
                        val body = e.response().errorBody()
                        val response = "${body?.string()}"
                        // The HTTP error body is parsed as JSON, and its "message" field, when
                        // present, becomes the field's hint in error style.
                        val errorResponse = runCatching { ObjectMapper().readTree(response)?.get("message")?.asText() }.getOrNull()
                        setErrorForView(phoneContainer, phoneEntry, errorResponse ?: "An error occurred. Please try again later.", false)

                    } else {
                        setErrorForView(phoneContainer, phoneEntry, "An error occurred. Please try again later.", false)
                    }
                }
            )
        }
    }

    /**
     * In both branches errorText replaces the hint. reset chooses teal text with the regular hint
     * style; otherwise the text turns error red with the error hint style.
     */
    fun setErrorForView(container: TextInputLayout, form: TextInputEditText, errorText: String, reset: Boolean){
        if(reset){
            container.hint = errorText
            form.setTextColor(ContextCompat.getColor(this, R.color.deep_teal))
            container.setHintTextAppearance(R.style.regular_hint)
        }else{
            container.hint = errorText
            form.setTextColor(ContextCompat.getColor(this, R.color.error_red))
            container.setHintTextAppearance(R.style.error_hint)
        }
    }

    /**
     * Returns true when the values differ, ignoring case. A null base differs only from non-empty
     * input. Examples: (null, "") gives false, (null, "555") gives true, ("US", "us") gives false,
     * and ("US", null) gives true.
     */
    fun compareStringForChanges(base:String?, input:String?):Boolean{
        if(base == null){
            if(input != null && input != ""){
                return true
            }
        }else{
            if(input?.toLowerCase() != base.toLowerCase()){
                return true
            }
        }
        return false
    }
}
