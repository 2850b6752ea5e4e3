/*
 * Shows a single Quote in two TextViews: newInstance stores the quote, and onCreateView copies its
 * text and source into the views.
 */
package com.velredex.android.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velredex.android.DataModels.Quote
import com.velredex.android.R

class QuoteFragment : Fragment() {
    lateinit var content : TextView
    lateinit var author : TextView
    /**
     * Null when the fragment is created without newInstance.
     */
    var quote : Quote? = null

    companion object {
        fun newInstance(quote: Quote): QuoteFragment {
            val fragment = QuoteFragment()
            fragment.quote = quote
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_quote, container, false)

        author = view.findViewById(R.id.author)
        content = view.findViewById(R.id.quote)

        // A missing quote sets both views to empty text instead of leaving whatever the layout
        // defines.
        if(quote != null) {
            author.text = quote!!.source
            content.text = quote!!.text
        } else {
            author.text = ""
            content.text = ""
        }

        return view
    }
}
