package com.norvafen.edit.montage.loginAndVip.model

/**
 * Posted when the saved user changes (login, logout, VIP).
 */
class UserEvent
