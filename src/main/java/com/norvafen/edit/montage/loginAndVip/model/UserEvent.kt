package com.norvafen.edit.montage.loginAndVip.model

/**
 * Posted when the saved user changes: a login, or a refresh from the server (VIP after a payment).
 */
class UserEvent
