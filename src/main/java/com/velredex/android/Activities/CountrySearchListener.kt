/*
 * Filters the country picker as the user types by rebuilding the visible name and code lists from
 * the full lists, then refreshing the feed's adapter. The two visible lists must stay aligned
 * index by index, since a row's name and code come from the same position.
 */
package com.velredex.android.Activities

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class CountrySearchListener(
    private val searchBox: Ref.ObjectRef<*>,
    private val searchCountries: Ref.ObjectRef<*>,
    private val countries: Ref.ObjectRef<*>,
    private val searchCodes: Ref.ObjectRef<*>,
    private val codes: Ref.ObjectRef<*>,
    private val countryFeed: Ref.ObjectRef<*>
) : Function1<String, Unit> {
    // Filters the country list (and the matching codes) by the search box text
    override fun invoke(it: String) {
        // The query is read from the search box, not the argument; null or empty text restores
        // both full lists in their original order.
        if ((searchBox.element as EditText).text == null || (searchBox.element as EditText).text.length == 0) {
            (searchCountries.element as kotlin.collections.MutableList<*>).clear()
            (searchCountries.element as kotlin.collections.MutableList<String>).addAll(
                (countries.element as List<String>)
            )
            (searchCodes.element as kotlin.collections.MutableList<*>).clear()
            (searchCodes.element as kotlin.collections.MutableList<String>).addAll(
                (codes.element as List<String>)
            )
            (countryFeed.element as RecyclerView).adapter?.notifyDataSetChanged()
        } else {
            (searchCountries.element as kotlin.collections.MutableList<*>).clear()
            (searchCodes.element as kotlin.collections.MutableList<*>).clear()
            // Matching is a case-insensitive substring test, so typing "an" keeps both "Canada"
            // and "Japan".
            for (country in (countries.element as List<String>)) {
                if (country.toLowerCase()
                        .contains((searchBox.element as EditText).text.toString().toLowerCase())
                ) {
                    (searchCountries.element as kotlin.collections.MutableList<String>).add(country)
                    // The code is found through the name's first index in the full list, so
                    // duplicate names would both get the first one's code.
                    val pos: Int =
                        (countries.element as List<String>).indexOf(country)
                    val code: String =
                        (codes.element as List<String>).get(pos)
                    (searchCodes.element as kotlin.collections.MutableList<String>).add(code)
                }
            }
            ((countryFeed.element as RecyclerView).adapter)?.notifyDataSetChanged()
        }
    }
}
