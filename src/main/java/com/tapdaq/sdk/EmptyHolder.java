/*
 * Declares a package-private class with no fields or methods.
 */
package com.tapdaq.sdk;

class EmptyHolder {
}
