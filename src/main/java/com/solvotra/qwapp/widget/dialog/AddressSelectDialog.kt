/*
 * Runs a three-step address picker in an AlertDialog: it lists provinces, then the cities of the
 * chosen province, then that city's districts, loading each level from DiquDao and reporting the
 * chosen ids and names to an AddressCallBack. One adapter serves every level: each row click reads
 * `mode` to learn which level was clicked, stores that level's id and name, swaps the adapter's
 * items for the next level and advances `mode`. showSelect builds the dialog once, and on every
 * call resets the list to provinces and `mode` to 1. If a city has no districts, the choice ends
 * at the city.
 */
package com.solvotra.qwapp.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.entity.AreaBean
import com.solvotra.qwapp.manager.DiquDao
import com.selsaza.core.adapter._BaseAdapter
import com.selsaza.core.utils._Views

class AddressSelectDialog(val activity: Activity) {

    /**
     * Created on the first showSelect and reused after that, so the click handler's !! only runs
     * once the dialog exists.
     */
    private var mSelectAreaDialog: AlertDialog? = null

    private var adapter: _BaseAdapter<AreaBean>? = null

    private var listener:AddressCallBack? = null

    //默认全部不选 -1   0代表什么都不选
    private var provinceId = 0
    private var provinceName: String? = null
    /**
     * Stays -1 until a pass finishes; it then holds a district's region_id, or 0 when the chosen
     * city had no districts.
     */
    private var districtId = -1
    /**
     * The names are forced non-null when the listener is called, which relies on a province and a
     * city having been clicked earlier in the same pass.
     */
    private var districtName: String? = null
    private var cityId = 0
    private var cityName: String? = null

    // 1 province  2 city   3 distInt
    private var mode = 0

    /**
     * Only one listener is kept, and a later call replaces it; with none set, a finished pass just
     * closes the dialog.
     */
    fun setListener(listener: AddressCallBack) {
        this.listener = listener
    }

    fun showSelect(){
        if(mSelectAreaDialog == null){

            // Each row's handler reads the shared mode when it is clicked, not when it is bound,
            // so the same rows act for all three levels.
            adapter = object : _BaseAdapter<AreaBean>(R.layout.lib_list_item_1) {

                override fun bindViewHolder(holder: _BaseAdapter.ViewHolder, position: Int, area: AreaBean) {
                    val textView1 = holder.getView<TextView>(android.R.id.text1)
                    textView1.text = area.region_name

                    holder.rootView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A province was clicked: for example, region_id 5 loads
                            // DiquDao.getCity(activity, 5), and mode moves to 2.
                            if(mode == 1){
                                mSelectAreaDialog!!.setTitle("请选择城市")
                                adapter!!._setItemToUpdate(DiquDao.getCity(activity, area.region_id))
                                provinceId = area.region_id
                                provinceName = area.region_name
                                mode = 2
                            }
                            else if(mode == 2){
                                // The city is stored before the district check so that both
                                // branches below can report it.
                                val result = DiquDao.getCountry(activity, area.region_id)
                                cityId = area.region_id
                                cityName = area.region_name

                                if(result.isNotEmpty()){
                                    mSelectAreaDialog!!.setTitle("请选择区域")
                                    adapter!!._setItemToUpdate(result)
                                    mode = 3
                                }
                                else{
                                    // No districts: the city's name is reported as the district
                                    // name with id 0, and mode returns to 1.
                                    districtId = 0
                                    districtName = area.region_name
                                    mode = 1
                                    listener?.select(provinceId,provinceName!!,cityId,cityName!!,districtId,districtName!!)
                                    mSelectAreaDialog!!.dismiss()
                                }
                            }
                            else{
                                // Any mode other than 1 or 2 means a district was clicked, which
                                // ends the pass.
                                districtId = area.region_id
                                districtName = area.region_name
                                mode = 1
                                listener?.select(provinceId,provinceName!!,cityId,cityName!!,districtId,districtName!!)
                                mSelectAreaDialog!!.dismiss()
                            }
                        }
                    })
                }
            }

            // The null click listener leaves item clicks to the row listeners set in
            // bindViewHolder.
            mSelectAreaDialog = AlertDialog.Builder(activity).setAdapter(adapter,null).create()
        }

        // Runs on every call, so reopening starts again at provinces even if an earlier pass
        // stopped partway.
        adapter?._setItemToUpdate(DiquDao.getProvince(activity))

        mode = 1
        mSelectAreaDialog!!.setTitle("请选择省份")
        mSelectAreaDialog!!.show()


        // The attributes are read after show(), given a height of _Views.getWidth(activity), then
        // assigned back so the window applies them.
        mSelectAreaDialog!!.window!!.attributes.apply {
            height = _Views.getWidth(activity)
        }.also {
            mSelectAreaDialog!!.window!!.attributes = it
        }
    }

    /**
     * Gets all six values in a single call when a pass finishes.
     */
    interface AddressCallBack{
        fun  select(provinceId:Int,provinceName:String,cityId:Int,cityName:String,districtId:Int,districtName:String)
    }


}
