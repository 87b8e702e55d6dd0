package com.dalnonia.SMXL.data.rest.model;

/**
 * Facebook login reply for a known user: the same user record as UserResponse.
 */
public class LoginFacebookUserResponse extends UserResponse implements LoginFacebookResponse {

}
