/*
 * Runs a search screen where a query can come from the typed field, a keyword tag or a history
 * row, and each path opens SearchResultActivity with the text under the key "data". A sorted
 * TreeSet holds the search history. It is filled from default shared preferences under "history"
 * when the screen is created, shown in historyAdapter in reverse sort order, and written back on
 * each pause.
 */
package com.solvotra.qwapp.ui.goods

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.manager.UserInfoManager
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import java.util.TreeSet

import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.startActivity

class SearchActivity : BaseActivity() {

    private lateinit var tagAdapter: _BaseRecyclerAdapter<String>
    private lateinit var historyAdapter: _BaseRecyclerAdapter<String>
    /**
     * Sorted history set. Its add result tells whether a query is new, so a repeated query is not
     * prepended to the visible list twice.
     */
    private var tree = TreeSet<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
        initData()
    }

    private fun initView() {
        tv_cancel.setOnClickListener(this)

        historyAdapter = object :
            _BaseRecyclerAdapter<String>(R.layout.item_list_search_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(R.id.tv_name).text = s
                holder.getView<TextView>(R.id.tv_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        tree.add(s)
                        startActivity<SearchResultActivity>("data" to s)

                    }
                })
                // Removes the row from the adapter and from the set, so the entry is gone from
                // preferences after the next onPause.
                holder.getView<View>(R.id.iv_del).setOnClickListener {
                    _removeItemToUpdate(s)
                    tree.remove(s)
                }
            }
        }
        recyclerViewHistory.adapter = historyAdapter

        tagAdapter = object :
            _BaseRecyclerAdapter<String>(R.layout.item_grid_search_tag, UserInfoManager.keyword) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(R.id.tv_name).text = s
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only a string not yet in the set is inserted at the top of the history
                        // list; tapping the same tag twice adds one row.
                        if (tree.add(s)) {

                            historyAdapter._addItemToUpdate(0, s);
                        }
                        startActivity<SearchResultActivity>("data" to s)
                    }

                })
            }
        }
        recyclerViewTag.adapter = tagAdapter

        edit_query.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //1.校验，2.存history，3.跳转
                    val s = edit_query.text.toString()
                    // A blank query is consumed without saving or navigating, and returning true
                    // marks the action as handled.
                    if (s.isBlank()) return true
                    if (tree.add(s)) {
                        historyAdapter._addItemToUpdate(0, s);
                    }
                    startActivity<SearchResultActivity>("data" to s)


                }
                // Returning false for other actions, and after a search, leaves the rest of the
                // editor action handling to run.
                return false
            }
        })
    }

    private fun initData() {
        // The empty default covers the first launch. The stored strings are copied into tree by
        // addAll.
        var histories = PreferenceManager.getDefaultSharedPreferences(this)
            .getStringSet("history", LinkedHashSet<String>())!!
        this.tree.addAll(histories)
        // Reversing the sorted list shows, for example, {"a","b"} as b first, then a.
        this@SearchActivity.historyAdapter._setItemToUpdate(
            tree.toList().reversed()
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> finish()
        }
    }

    override fun onPause() {
        super.onPause()
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Saving on every pause keeps the history when leaving the screen, including when it opens
        // SearchResultActivity.
        sp.edit().putStringSet("history", tree).apply()
    }

}
