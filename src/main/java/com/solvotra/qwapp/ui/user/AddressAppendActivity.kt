/*
 * Form screen that adds a delivery address, or edits or deletes one passed in the launching
 * intent's "data" extra. onCreate reads that extra before initView and initRequest, because both
 * branch on whether it is null. Null means add mode: the delete button is hidden and saveData
 * posts to Api.AddAddress. Otherwise the fields are prefilled and saveData posts to
 * Api.UpdateAddress. The region dialog writes province, city and district ids into shared fields,
 * and onClick checks the inputs before sending them through saveData. Each successful request sets
 * RESULT_OK and finishes the activity.
 */
package com.solvotra.qwapp.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.AddressEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.widget.dialog.AddressSelectDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_address_append.*
import org.jetbrains.anko.alert

class AddressAppendActivity : BaseActivity()
{
    /**
     * Region ids are held as strings because they go straight into request parameters. They come
     * either from the edited entity or from the dialog's Int ids via toString.
     */
    private var provinceId : String ? = null
    private var cityId : String ? = null
    private var districtId : String ? = null
    /**
     * Stays null in add mode, so the save request then sends a null "address_id".
     */
    private var addressId : String ? = null
    var data : AddressEntity? = null
    lateinit var delData : LoadData<Void>
    private lateinit var saveData : LoadData<AddressEntity>
    private lateinit var selectAddressDialog : AddressSelectDialog

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        // The safe cast gives null for a missing extra or one that is not an AddressEntity, and
        // that null selects add mode.
        data = intent?.getSerializableExtra("data") as? AddressEntity

        initView()
        initRequest()
    }

    private fun initRequest()
    {
        delData = LoadData(Api.DelAddress, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this)
        {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>)
            {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // Only the add path hands the saved entity back to the caller under "data". The update
        // path returns RESULT_OK with no extras.
        when(data)
        {
            null -> {
                saveData = LoadData(Api.AddAddress, this)
                saveData._setOnLoadingListener(object : SimpleProgressRequestListener<AddressEntity>(this)
                {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressEntity>)
                    {
                        showToast(result.message)
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", result.data))
                        finish()
                    }
                })
            }
            else -> {
                saveData = LoadData(Api.UpdateAddress, this)
                saveData._setOnLoadingListener(object : SimpleProgressRequestListener<AddressEntity>(this)
                {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressEntity>)
                    {
                        showToast(result.message)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
        }
    }

    private fun initView()
    {
        tv_address.setOnClickListener(this)
        tv_del.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_default.setOnClickListener(this)

        selectAddressDialog = AddressSelectDialog(this).apply {
            setListener(object : AddressSelectDialog.AddressCallBack {
                // Picking a region replaces all three ids at once, overwriting any values
                // prefilled from the edited entity.
                override fun select(provinceId: Int, provinceName: String, cityId: Int, cityName: String, districtId: Int, districtName: String) {
                    tv_address.text = "$provinceName $cityName $districtName"

                    this@AddressAppendActivity.provinceId = provinceId.toString()
                    this@AddressAppendActivity.cityId = cityId.toString()
                    this@AddressAppendActivity.districtId = districtId.toString()
                }
            })
        }

        if (data == null)
            tv_del.visibility = View.GONE
        else
        {
            tv_del.visibility = View.VISIBLE

            data?.let {
                addressId = it.address_id
                edit_name.setText(it.consignee)
                edit_phone.setText(it.mobile)
                tv_address.text = "${it.province_name} ${it.city_name} ${it.district_name}"
                provinceId = it.province
                cityId = it.city
                districtId = it.district
                edit_address.setText(it.address)
                // The default flag is stored as the string "1"; any other value, including null,
                // leaves the toggle unselected.
                tv_default.isSelected = it.is_default == "1"
            }
        }
    }

    override fun onClick(v: View)
    {
        when(v.id)
        {
            R.id.tv_address -> {
                selectAddressDialog.showSelect()
            }

            R.id.tv_del -> {
                // The delete request is sent only after the user confirms. Cancel just closes the
                // dialog.
                alert {
                    message = "确认删除么"
                    positiveButton(android.R.string.ok) { delData._refreshData("SELSAZA" to data?.address_id) }
                    negativeButton(android.R.string.cancel) { }
                }.show()
            }

            R.id.tv_default -> {
                // The view's own selected state holds the default flag, and the confirm branch
                // reads it back when saving.
                tv_default.isSelected = !tv_default.isSelected
            }

            R.id.tv_confirm -> {
                // Checks run in form order and return at the first failure with a toast, so each
                // tap shows at most one message.
                val name = edit_name.text.toString()
                if (name.isBlank())
                {
                    showToast("请输入收货人")
                    return
                }

                val phone = edit_phone.text.toString()
                if (phone.isBlank())
                {
                    showToast("请输入收货人电话")
                    return
                }

                // Only districtId is tested; provinceId and cityId are sent as they stand.
                if (districtId.isNullOrBlank())
                {
                    showToast("请选择省市区")
                    return
                }

                val address = edit_address.text.toString()
                if (address.isBlank())
                {
                    showToast("请输入收货地址")
                    return
                }

                // is_default is encoded as "1" or "0", the same encoding initView reads, so the
                // toggle is restored correctly the next time this address is edited.
                saveData._refreshData( "address_id" to addressId,
                                    "consignee" to name,
                                    "mobile" to phone,
                                    "province" to provinceId,
                                    "city" to cityId,
                                    "district" to districtId,
                                    "address" to address,
                                    "is_default" to if (tv_default.isSelected) "1" else "0")
            }

            else -> {}
        }
    }
}
