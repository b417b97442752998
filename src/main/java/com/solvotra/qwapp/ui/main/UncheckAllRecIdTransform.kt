/*
 * Function object that hands back a cart good's rec_id unchanged, typed as CharSequence.
 */
package com.solvotra.qwapp.ui.main

import com.solvotra.qwapp.entity.ShoppingCarEntity

internal object UncheckAllRecIdTransform :(ShoppingCarEntity.Good) -> CharSequence
{
    override fun invoke(good: ShoppingCarEntity.Good): CharSequence {
        return good.rec_id
    }
}
