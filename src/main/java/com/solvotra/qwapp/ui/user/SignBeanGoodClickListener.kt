/*
 * Opens WebActivity on the integration page for the tapped bean good's id. It reaches the activity
 * through the fragment held by the owning adapter, and the good and its id must be non-null.
 */
package com.solvotra.qwapp.ui.user

import android.view.View
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.entity.SignInfoEntity
import org.jetbrains.anko.startActivity

internal class SignBeanGoodClickListener(private val adapter: SignBeanGoodsAdapter, private val good: SignInfoEntity.BeanGood?): View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment.requireActivity().startActivity<WebActivity>(
            "123123" to "web",
            "data" to "${Constant.BASE_HOST}web/integration/${good?.id!!}"
        )
    }
}
