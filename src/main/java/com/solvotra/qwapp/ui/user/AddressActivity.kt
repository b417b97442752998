/*
 * Shows the user's saved addresses in a pull-to-refresh list and opens AddressAppendActivity to
 * add or edit one. The int extra "ASDA" sets the mode once in onCreate. In mode 1, tapping a row
 * returns that AddressEntity to the caller under "data". In any other mode, tapping a row opens
 * the editor. Every editor launch uses request code 11, and a RESULT_OK from the editor reloads
 * the list.
 */
package com.solvotra.qwapp.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.AddressEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleRefreshRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.startActivityForResult

class AddressActivity : BaseActivity() , View.OnClickListener
{
    // Holds the list rows; it is replaced wholesale with each response's data.
    private lateinit var adapter: _BaseRecyclerAdapter<AddressEntity>
    private lateinit var loadData: LoadData<List<AddressEntity>>
    // 1: pick an address and hand it back to the caller
    var mode = 0

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        // A missing intent or extra gives mode 0, so a tap on a row opens the editor.
        mode = intent?.getIntExtra("ASDA",0)?:0
        // initView must run before initRequest so the lateinit adapter exists before the
        // completion callback writes to it.
        initView()
        initRequest()
    }

    private fun initRequest()
    {
        loadData = LoadData(Api.AddressList,this)
        // The listener is given the same refresh layout and loadData, and on success it swaps the
        // adapter's items for the returned list.
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<List<AddressEntity>>(findViewById(R.id.smartRefreshLayout),loadData){
                            override fun __onComplete(request: HttpRequest, data: IHttpResult<List<AddressEntity>>)
                            {
                                adapter._setItemToUpdate(data.data)
                            }
                        })

        loadData._setRequestParams()

        // Triggers the first load through the refresh layout instead of a direct request.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView()
    {
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AddressEntity>(R.layout.item_list_address)
        {
            override fun onBindEmptyViewHolder(holder: _ViewHolder)
            {
                holder.getView<TextView>(R.id.tv_message).text = "您还没有添加收货地址"
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty

            // mode does not change after onCreate, so every bound row takes the same branch and
            // the visibility set here stays consistent when holders are reused.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AddressEntity)
            {
                holder.getView<TextView>(R.id.tv_name).text = s.consignee
                holder.getView<TextView>(R.id.tv_phone).text = s.mobile
                holder.getView<TextView>(R.id.tv_address).text = s.region+"  "+s.address
                // is_default is compared as the string "1"; any other value, including null, hides
                // the default badge.
                if (s.is_default == "1")
                    holder.getView<View>(R.id.tv_default).visibility = View.VISIBLE
                else
                    holder.getView<View>(R.id.tv_default).visibility = View.GONE
                if(mode==1)
                {
                    holder.getView<ImageView>(R.id.iv_arro).visibility = View.GONE
                    holder.getView<ImageView>(R.id.iv_edit).setOnClickListener(object :View.OnClickListener {
                            override fun onClick(v: View?)
                            {
                                startActivityForResult<AddressAppendActivity>(11,"data" to s)
                            }
                        })
                }else
                {
                    holder.getView<ImageView>(R.id.iv_edit).visibility = View.GONE
                }

                holder.rootView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?)
                    {
                            if(mode==1)
                            {
                                // The whole entity is passed back under "data", so the caller
                                // receives the picked address without another request.
                                setResult(Activity.RESULT_OK,Intent().putExtra("data",s))
                                finish()
                            }
                            else
                            {
                    startActivityForResult<AddressAppendActivity>(11,"data" to s)
                    }
                }})
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View)
    {
        when(v.id)
        {
            R.id.tv_add ->
            {
                startActivityForResult<AddressAppendActivity>(11)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the editor's request code 11 with RESULT_OK reloads the list. A cancelled edit
        // changes nothing.
        if(requestCode==11&&resultCode==Activity.RESULT_OK)
        {
            // This result carries no data, so the caller sees RESULT_OK after any saved edit or
            // add, even if no address is picked. In mode 1, a later row tap replaces it with a
            // result that carries the address.
            setResult(Activity.RESULT_OK)
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }
}
