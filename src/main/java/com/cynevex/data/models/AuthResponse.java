/*
 * Server reply to an authentication call, filled by Gson and read through getters only. It carries
 * several integer status flags, an action, a message, an optional redirect, a notify value and the
 * User. @Expose matters only to a Gson built to honour it. Such a Gson would skip success and
 * user, which lack the annotation, and would not read hasData from JSON.
 */
package com.cynevex.data.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    private final int success;
    @Expose
    @SerializedName("api_success")
    private final int apiSuccess;
    @Expose
    @SerializedName("action_success")
    private final int actionSuccess;
    @Expose
    private final String action;
    @Expose
    private final String message;
    @Expose
    @Nullable
    private final String redirect;
    @Expose
    private final int notify;
    @Expose(deserialize = false)
    @SerializedName("has_data")
    private final int hasData;
    private final User user;

    public AuthResponse(int success, int apiSuccess, int actionSuccess, String action, String message, @Nullable String redirect, int notify, int hasData, User user) {
        this.success = success;
        this.apiSuccess = apiSuccess;
        this.actionSuccess = actionSuccess;
        this.action = action;
        this.message = message;
        this.redirect = redirect;
        this.notify = notify;
        this.hasData = hasData;
        this.user = user;
    }

    public int getSuccess() {
        return success;
    }

    public int getApiSuccess() {
        return apiSuccess;
    }

    public int getActionSuccess() {
        return actionSuccess;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply carries no redirect.
     */
    @Nullable
    public String getRedirect() {
        return redirect;
    }

    public int getNotify() {
        return notify;
    }

    public int getHasData() {
        return hasData;
    }

    public User getUser() {
        return user;
    }
}
