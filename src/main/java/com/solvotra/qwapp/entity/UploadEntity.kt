/*
 * Declares an empty class with no properties or members.
 */
package com.solvotra.qwapp.entity

class UploadEntity
