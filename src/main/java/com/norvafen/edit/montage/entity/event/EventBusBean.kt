package com.norvafen.edit.montage.entity.event

/**
 * A tagged EventBus message; tag 10000 asks the pay pages to close.
 */
class EventBusBean(val tag: Int)
