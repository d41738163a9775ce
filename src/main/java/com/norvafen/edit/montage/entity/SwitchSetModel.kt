/*
 * Wraps a code, a message and a SwitchSetData payload, each with a non-null default.
 */
package com.norvafen.edit.montage.entity

class SwitchSetModel  {
    var code :Int = 0
    var msg  =""
    var data = SwitchSetData()
}
