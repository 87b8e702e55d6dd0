package com.dalnonia.SMXL.data.rest.model;

/**
 * Change kinds a record can carry; Gson matches incoming values against the exact constant names.
 */
public enum DatabaseAction {
    INSERT, UPDATE, DELETE
}
