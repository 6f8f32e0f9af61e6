/*
 * Holds a response with a code, a message and a nested policy object, all non-null by default.
 */
package com.telmelio.puszz.pictu.entity

class PolicyInfoModel {
    var code: Int = 0
    var msg: String = ""
    var obj: PolicyInfoObjModel = PolicyInfoObjModel()
    override fun toString(): String {
        return "PolicyInfoModel(code=$code, msg='$msg', obj=$obj)"
    }
}
