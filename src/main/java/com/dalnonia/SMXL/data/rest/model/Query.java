/*
 * Three constants that Gson matches by name from query_operation text.
 */
package com.dalnonia.SMXL.data.rest.model;

public enum Query {

    C,

    U,

    D;

}
