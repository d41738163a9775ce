package com.norvafen.edit.montage.loginAndVip.model

/**
 * The privacy page for this channel; obj.pageUrl is a path under the server's m/ folder.
 */
class PolicyInfoModel {
    var code: Int = 0
    var obj = Obj()

    class Obj {
        var pageUrl: String = ""
    }
}
