/*
 * Empty interface with no members, so it serves only as a type.
 */
package com.dalnonia.SMXL.data.rest.model;

public interface LoginFacebookResponse {

}
