/*
 * Keeps the signed-in user in memory and as Gson JSON under the key user in the user preferences
 * file. init must run before isLogin or isVip reflect the stored user, since the field starts
 * null. saveUser writes both memory and storage, then posts a UserEvent; refreshUserInfo fetches
 * fresh data with the stored credentials and posts a UserRefreshEvent whether the request
 * succeeds, is refused or fails.
 */
package com.norvafen.edit.montage.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norvafen.edit.montage.App;
import com.norvafen.edit.montage.loginAndVip.model.ApiModel;
import com.norvafen.edit.montage.loginAndVip.model.User;
import com.norvafen.edit.montage.loginAndVip.model.UserEvent;
import com.norvafen.edit.montage.loginAndVip.model.UserRefreshEvent;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/** The signed-in user, kept in SharedPreferences. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private User user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void init() {
        String json = prefs().getString("user", null);
        user = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public boolean isLogin() {
        return user != null;
    }

    /** The signed-in user, or an empty one when nobody is signed in. */
    public User getUser() {
        // A new empty User is returned on each call, so writing to it changes nothing stored.
        return user != null ? user : new User();
    }

    public int getUserId() {
        return getUser().getId();
    }

    public boolean isVip() {
        // isVip is compared with 1, so any other value, or no user at all, counts as not VIP.
        return user != null && user.isVip() == 1;
    }

    public void saveUser(User user) {
        this.user = user;
        prefs().edit().putString("user", new Gson().toJson(user)).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    /** Asks the server for the user's current state (after a payment, say) and saves it. */
    public void refreshUserInfo() {
        User current = getUser();
        RxHttp.postForm("api/getUserInfo")
                .v("username", current.getUsername())
                .v("pwd", current.getPassword())
                .asClass(ApiModel.class)
                .subscribe(model -> {
                    if (model.getCode() == 200) {
                        User fresh = model.getObj();
                        // The password is copied from the old user onto the fresh one so the next
                        // refresh can send it again.
                        fresh.setPassword(current.getPassword());
                        saveUser(fresh);
                    }
                    EventBus.getDefault().post(new UserRefreshEvent());
                }, error -> EventBus.getDefault().post(new UserRefreshEvent()));
    }
}
