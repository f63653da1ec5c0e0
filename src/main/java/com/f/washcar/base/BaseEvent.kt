package com.f.washcar.base

/**
 * The EventBus payload: code says what happened, type and msg carry its value.
 */
class BaseEvent(val code: Int, val type: Int = 0) {
    var msg: String = ""

    constructor(msg: String, code: Int) : this(code) {
        this.msg = msg
    }
}
