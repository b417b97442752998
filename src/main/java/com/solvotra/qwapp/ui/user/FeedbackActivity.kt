/*
 * Collects a feedback message, a contact string and one category picked from a grid, then posts
 * them through a LoadData request for Api.FeedBack. onCreate sets up the views and then creates
 * the request, and both run before any click can reach onClick, so the lateinit submitData is
 * ready when submit is pressed. The category grid and the submit handler share selectIndex:
 * tapping a category writes its code there, and submitting reads it. When the request completes,
 * the result message is shown, RESULT_OK is set and the screen closes.
 */
package com.solvotra.qwapp.ui.user

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    // Created in initRequest, which also attaches the listener that closes the screen on
    // completion.
    private lateinit var submitData: LoadData<Void>
    // Each entry pairs a visible label with the code sent to the server; the codes are distinct
    // and not in list order, so the selection is tracked by code rather than by position.
    private var tags = arrayListOf(
        mapOf("name" to "购买咨询", "value" to "4"),
        mapOf("name" to "订单查询", "value" to "2"),
        mapOf("name" to "物流查询", "value" to "0"),
        mapOf("name" to "售后服务", "value" to "3"),
        mapOf("name" to "产品使用", "value" to "7"),
        mapOf("name" to "商城建议", "value" to "5"),
        mapOf("name" to "商务合作", "value" to "9")
    )
    // Holds a category code, not a list index: the default 4 matches the first entry's value, so
    // that category starts selected.
    var selectIndex: Int = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.FeedBack, this)
        // The listener is built with this activity as its argument; only completion is overridden
        // here.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        edit_message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Refreshed after every edit, so twelve typed characters show as 12/500.
                tv_max.text = "${s?.length}/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // Clicks on the submit button go to this activity's onClick override.
        tv_submit.setOnClickListener(this)

        recyclerView.adapter = object : _BaseRecyclerAdapter<Map<String, String>>(
            R.layout.item_grid_feedback,
            tags
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Map<String, String>) {
                holder.getView<TextView>(R.id.tv_name).apply {
                    text = s["name"]
                    // A row is selected when its code equals selectIndex; a missing value gives
                    // null, which never matches.
                    isSelected = selectIndex == s["value"]?.toInt()
                }
                // The listener is set again on each bind, so a reused view always captures the
                // item it currently shows.
                holder.getView<TextView>(R.id.tv_name).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        selectIndex = s["value"]!!.toInt()
                        // Rebinding every row clears the old highlight and marks the new one;
                        // because the codes are distinct, exactly one row stays selected.
                        notifyDataSetChanged()
                    }
                })
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                val content = edit_message.text.toString()
                // Whitespace-only text counts as blank, so no request is sent and a prompt asks
                // for content instead.
                if (content.isBlank()) {
                    showToast("请输入反馈内容")
                    return
                }
                val contactCode = edit_account.text.toString()
                // The category code goes under the key SELSAZA; the contact field is sent as
                // typed, even when empty.
                submitData._refreshData(
                    "SELSAZA" to selectIndex,
                    "contact_code" to contactCode,
                    "content" to content
                )
            }
        }
    }
}
