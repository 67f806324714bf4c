/*
 * Holds the store URI prefix; appending a package id to it gives that package's store listing.
 */
package com.tapdaq.sdk;

enum StoreUrl
{
    BASE("market://details?id=");

    private final String prefix;

    StoreUrl(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public String toString()
    {
        return this.prefix;
    }
}
