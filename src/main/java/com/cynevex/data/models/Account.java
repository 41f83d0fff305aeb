/*
 * Request body describing who is signing in or registering, with Gson names in snake_case for the
 * multi-word fields. Each constructor fills only the fields for one kind of request and leaves the
 * rest null. The four kinds are: email alone, email with password, a full registration, and an
 * external login given by type, ID and token. Only the first and last names can change after
 * construction.
 */
package com.cynevex.data.models;

import com.google.gson.annotations.SerializedName;

public class Account {
    private final String email;
    private final String password;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("confirm_password")
    private final String confirmPassword;
    @SerializedName("external_type")
    private final String externalType;
    @SerializedName("external_id")
    private final String externalId;
    @SerializedName("external_token")
    private final String externalToken;

    Account(String email) {
        this.email = email;
        this.password = null;
        this.firstName = null;
        this.lastName = null;
        this.confirmPassword = null;
        this.externalType = null;
        this.externalId = null;
        this.externalToken = null;
    }

    Account(String email, String password) {
        this.email = email;
        this.password = password;
        this.firstName = null;
        this.lastName = null;
        this.confirmPassword = null;
        this.externalType = null;
        this.externalId = null;
        this.externalToken = null;
    }

    /**
     * Arguments come in the order email, password, confirmPassword, firstName, lastName, which
     * differs from the field order. Swapping the middle three would store a name as the
     * confirmation.
     */
    Account(String email, String password, String confirmPassword, String firstName, String lastName ) {
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.confirmPassword = confirmPassword;
        this.externalType = null;
        this.externalId = null;
        this.externalToken = null;
    }

    /**
     * The only public constructor, so code outside the package can build only this external-login
     * form. It takes four strings with email last, which sets it apart from the two-string and
     * five-string package-private forms.
     */
    public Account(String externalType, String externalId, String externalToken, String email ) {
        this.email = email;
        this.password = null;
        this.firstName = null;
        this.lastName = null;
        this.confirmPassword = null;
        this.externalType = externalType;
        this.externalId = externalId;
        this.externalToken = externalToken;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getExternalType() {
        return externalType;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExternalToken() {
        return externalToken;
    }
}
