/*
 * Wraps a single User, held in the user_data field, for login data.
 */
package com.solvotra.qwapp.entity

class LoginEntity(
        val user_data: User
)
