package com.norvafen.edit.montage.loginAndVip.model

/**
 * Posted when a refresh of the user from the server has finished, whatever its outcome.
 */
class UserRefreshEvent
