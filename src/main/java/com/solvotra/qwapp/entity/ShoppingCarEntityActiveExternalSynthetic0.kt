/*
 * An open class with no members or constructor parameters, open for extension.
 */
package com.solvotra.qwapp.entity

open class ShoppingCarEntityActiveExternalSynthetic0
