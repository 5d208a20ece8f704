/*
 * Declares an empty, final, memberless Manifest class in this package.
 */
package com.renmeren.zige;

public final class Manifest {
}
