/*
 * Account data carried inside AuthResponse, with every field mapped by Gson to an explicit
 * snake_case name. All fields are final and can only be read through getters. Points are stored as
 * a long. acceptedTerms and askForReferral are plain ints rather than booleans, so callers test
 * them as numbers.
 */
package com.cynevex.data.models;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("account_id")
    private final int accountId;
    @SerializedName("email")
    private final String email;
    @SerializedName("api_key")
    private final String apiKey;
    @SerializedName("points")
    private final long points;
    @SerializedName("referral_code")
    private final String referralCode;
    @SerializedName("accepted_terms")
    private final int acceptedTerms;
    @SerializedName("ask_for_referral")
    private final int askForReferral;

    public User(int accountId, String email, String apiKey, long points, String referralCode, int acceptedTerms, int askForReferral) {
        this.accountId = accountId;
        this.email = email;
        this.apiKey = apiKey;
        this.points = points;
        this.referralCode = referralCode;
        this.acceptedTerms = acceptedTerms;
        this.askForReferral = askForReferral;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getApiKey() {
        return apiKey;
    }

    public long getPoints() {
        return points;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getAcceptedTerms() {
        return acceptedTerms;
    }

    public int getAskForReferral() {
        return askForReferral;
    }
}
