/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

class UnusedHolder {
}
