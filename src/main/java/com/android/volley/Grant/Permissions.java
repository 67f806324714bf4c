/*
 * Three permission states, with a separate one for a missing permission.
 */
package com.android.volley.Grant;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND;
}
